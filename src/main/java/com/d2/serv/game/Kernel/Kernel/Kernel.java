package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Kernel implements IKernel
{
	JavaLog m_log = NIOGameServer.m_log;

	ModuleMaster m_ModuleMaster = new ModuleMaster();
	ClassMaster m_ClassMaster = new ClassMaster();
	ObjectModelMaster m_ObjectModelMaster=new ObjectModelMaster();
	AreaMaster m_AreaMaster = new AreaMaster();
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	SceneMaster m_SceneMaster = new SceneMaster();
	ClientMaster m_ClientMaster=new ClientMaster();
	DomainMaster m_DomainMaster=new DomainMaster();
	Lock m_DomainLock=new ReentrantLock();
	HeartFuncMaster m_HeartFuncMaster = new HeartFuncMaster();
	OnceCallBackMaster m_OnceCallBaxkMaster = new OnceCallBackMaster();
	ThreadMaster m_ThreadMaster = new ThreadMaster(this);
	JsMaster m_JsMaster = new JsMaster();
	ChannelMaster m_ChannelMaster=new ChannelMaster();

	MsgList m_GameWorldMsgList = new MsgList();
	
	SaveMsg m_SaveMsg = new SaveMsg();

	String m_WorkPath;
	String m_ScriptPath;

	// 黑名单
	List<String> m_BlackName = new ArrayList<String>();

	// 属性索引管理器
	PropertyIndex m_PropertyIndex = new PropertyIndex();
	
	long m_TimerDifference;
	
	public int GetGameWorldNow(){
		// Milliseconds are shifted by the stored offset, then truncated to whole seconds in an
		// int. For example, a clock of 7,000,500 ms with an offset of 2,000 gives 7,002 s.
		return (int)(0.001*(System.currentTimeMillis()+m_TimerDifference));
	}
	
	void SetTimerDifference(long time){
		// Stores the offset that makes the local clock read as `time` at this moment. For example,
		// time 10,000 and a local 7,000 give 3,000, which GetGameWorldNow adds back.
		m_TimerDifference=time-System.currentTimeMillis();
	}
	
	public void Trace(String value){
		m_log.error(value);
	}
	
	//第一个场景的id
	int m_FirstStartScene = -1;

	int datagather;
	
	void setWorkPath(String path,String scriptpath){
		m_WorkPath=path;
		m_ScriptPath=scriptpath;
	}
	
	public String GetWorkPath(){
		return m_WorkPath;
	}

	public String GetServerName(){
		return NIOGameServer.m_ServerName;
	}
	
	public int GetServerID(){
		return NIOGameServer.m_ServiceID;
	}

	/**
	 * Every module the creator reports is registered under its own name. The result is always
	 * true.
	 */
	boolean AddModule(IModuleCreator module)
	{
		int modulecount = module.GetModuleCount();
		for(int i = 0; i < modulecount; i++)
		{
			IModule im = module.GetModule(i);
			String modulename=module.GetModuleName(i);
			m_ModuleMaster.AddModule(im,modulename);
		}

		return true;
	}
	
	public IModule FindModule(String modulename){
		return m_ModuleMaster.GetModule(modulename);
	}
	
	
	//运行脚本文件 函数名 参数
	public Object JsRunFun(String scriptFile,String funcName,Object []inparams){
		// The work path, script path and file name are joined with no separator added, so any
		// separator must already end m_WorkPath and m_ScriptPath.
		String jspath=this.m_WorkPath+this.m_ScriptPath+scriptFile;
		return  m_JsMaster.callJsFunc(jspath,funcName,inparams);
	}
	
	//重新加载脚本文件
	public void ReLoadScript(String scriptFile){
		String jspath=this.m_WorkPath+this.m_ScriptPath+scriptFile;
		m_JsMaster.ReLoadScript(jspath);
	}
	
	void InitializeModule(){
		m_ModuleMaster.InitializeModule(this);
	}
	
	void ThreadInitialize()
	{
		m_ModuleMaster.ThreadInitialize(this);
		try {
			m_ClassMaster.CallBackFuncTaxis();
		} catch (CloneNotSupportedException e) {
			m_log.error(e,e);
		}
	}
	
	// 声明心跳
	public boolean DeclareHeart(int index,Class userclass,String funcname)
	{
		Method method=null;
		try {
			// Heart callbacks must be public with the signature (FIXEDNESSID, Long, Integer). If
			// the lookup fails, the error is logged and null is still passed on to DeclareHeart.
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Long.class,Integer.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_HeartFuncMaster.DeclareHeart(index,method);
	}
	
	// 添加客户端心跳
	public boolean AddClientHeartBeat(FIXEDNESSID player, int index, int time)
	{
		return AddClientHeartBeatCount(player, index, time, -1);
	}
	
	// 添加客户端心跳
	public boolean AddClientHeartBeatCount(FIXEDNESSID player, int index, int time, int count)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(player))
		{
			return false;
		}

		Method func=m_HeartFuncMaster.GetFunc(index);
	
		if(func == null)
			return false;		
		
		//判断线程是否一致
		if(!IsInThread(player))
		{
			//不允许给其他线程的对象加心跳
			return false;
		}

		// Client hearts are accepted only for objects whose Type is 2.
		if(Type(player) != 2)
		{
			return false;
		}

		//检查同类心跳
		ObjHeart objheart = m_ObjectMaster.FindHeart(player,index);

		if(objheart == null)
		{
			objheart=m_ObjectMaster.AddHeart(player,index);
			if(objheart==null){
				return false;
			}
		}
		
		//通知客户端
		PlatObject po = new PlatObject();
		po.put("heartindex", index);
		po.put("frequency", time);
		po.put("count", count);
		//玩家id，发送数据
		SendToClient(71,m_ObjectMaster.GetTalkID(player), po.toString());

		objheart.m_Count = 0;
		objheart.m_MaxCount = count;
		objheart.m_Frequency = time;
		objheart.m_HeartIndex = index;
		// Client hearts get serial -2, while object hearts store the value returned by the scene,
		// so the two kinds can be told apart.
		objheart.m_HeartSerial = -2;
		objheart.m_OldTime = System.currentTimeMillis();

		return true;
	}
	
	public boolean AddGameWorldHeart(int index, int time)
	{
		return AddGameWorldHeart(index, time, -1);
	}

	// 添加世界心跳
	public boolean AddGameWorldHeart(int index, int time, int count)
	{
		Method func=m_HeartFuncMaster.GetFunc(index);
	
		if(func == null)
			return false;		
		
		// World hearts are only queued here, as type 7 with index, time and count in that order.
		// True means the message was queued, not that the heart was added.
		MsgNode msg = new MsgNode();
		msg.m_Type = 7;
		msg.m_Msg.AddInt(index);
		msg.m_Msg.AddInt(time);
		msg.m_Msg.AddInt(count);
		
		Peek(msg);
		
		return true;
	}
	
	public boolean RemoveGameWorldHeart(int index) {
		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false;
		
		MsgNode msg = new MsgNode();
		msg.m_Type = 8;
		msg.m_Msg.AddInt(index);
		
		Peek(msg);

		return true;
	}
	
	public boolean AddHeartBeat(FIXEDNESSID obj, int index, int time)
	{
		return AddHeartBeatCount(obj, index, time, -1);
	}

	// 添加心跳
	public boolean AddHeartBeatCount(FIXEDNESSID obj, int index, int time, int count)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
		{
			return false;
		}

		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false;		
		
		//判断线程是否一致
		if(!IsInThread(obj))
		{
			//不允许给其他线程的对象加心跳
			return false;
		}

		int com=0;

		// Scene registration happens only for objects with a parent or of Type 1. Otherwise the
		// serial stays 0. A -1 from the scene aborts before any object heart is created.
		if(m_ObjectMaster.Parent(obj) != FIXEDNESSID_INIT.FIXEDNESSID_INIT() || Type(obj) == 1)
		{
			int sceneid = m_ObjectMaster.GetSceneID(obj);
			com=m_SceneMaster.AddHeart(sceneid,index,obj);
			if(com == -1)
				return false;
		}

		ObjHeart objheart = m_ObjectMaster.FindHeart(obj,index);

		if(objheart == null)
		{
			objheart=m_ObjectMaster.AddHeart(obj,index);
			if(objheart==null){
				return false;
			}
		}
		
		objheart.m_Count = 0;
		objheart.m_MaxCount = count;
		objheart.m_Frequency = time;
		objheart.m_HeartIndex = index;
		objheart.m_HeartSerial = com;
		objheart.m_OldTime = System.currentTimeMillis();
		
		return true;
	}

	// 判断心跳是否存在
	public boolean FindHeartBeat(FIXEDNESSID obj, int index)
	{

		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
		{
			return false;
		}

		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false;		
		
		//判断线程是否一致
		if(!IsInThread(obj))
		{
			return false;
		}
		
		if(!m_ObjectMaster.Exists(obj))
		 return false;

		return m_ObjectMaster.FindHeart(obj,index) != null ;
	}
	
	// 移除客户端心跳
	public boolean RemoveClientHeartBeat(FIXEDNESSID player, int index)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(player))
		{
			return false;
		}

		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false; 
		
		if(!IsInThread(player))
		{
			return false;
		}
		
		if(Type(player)!=2){
			return false;
		}

		boolean res = m_ObjectMaster.RemoveHeart(player, index);
		
		if(res){
			PlatObject po = new PlatObject();
			po.put("heartindex", index);
			SendToClient(72,m_ObjectMaster.GetTalkID(player), po.toString());
		}
		
		return res;
	}
	
	void ClientHeartRun(TalkID uid,int heartindex){
		FIXEDNESSID player = m_ClientMaster.GetObject(uid);
		// The player mapping may return the INIT id, null, or an object that no longer exists. In
		// all three cases the heart tick is dropped.
		if(player == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player==null || !m_ObjectMaster.Exists(player))
			return;
		
		MsgNode msg=new MsgNode();
		msg.m_Type=13;
		msg.m_Msg.AddInt(heartindex);
		msg.m_Msg.AddObject(player);
		
		int sceneid = m_ObjectMaster.GetSceneID(player);
		// The heart tick is handed to the player's scene queue as type 13 (index, then player).
		// The scene message lock is held only around the add.
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid,msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
	}

	// 移除心跳
	public boolean RemoveHeartBeat(FIXEDNESSID obj, int index)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
			{
			return false;
		}

		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false; 
		
		if(!IsInThread(obj))
		{
			return false;
		}
		
		return m_ObjectMaster.RemoveHeart(obj, index);
	}

	// 声明属性回调
	public boolean DeclareProCallBack(int index,Class userclass, String funcname)
	{
		Method method=null;
		try {
			// Property callbacks must take (FIXEDNESSID, Object).
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Object.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_OnceCallBaxkMaster.DeclarePropertyFunc(index,method);
	}

	// 声明表回调
	public boolean DeclareRecordCallBack(int index,Class userclass, String funcname)
	{
		Method method=null;
		try {
			// Record callbacks must take (FIXEDNESSID, Integer, Integer, Integer).
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Integer.class,Integer.class,Integer.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_OnceCallBaxkMaster.DeclareRecordFunc(index,method);
	}

	// 给属性添加回调
	public boolean AddProCallBack(FIXEDNESSID obj, int proindex, int index)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
			{
			return false;
		}

		Method func=m_OnceCallBaxkMaster.GetPropertyFunc(index);
		
		if(func == null)
			return false;

		if(!IsInThread(obj))
		{
			return false;
		}

		m_ObjectMaster.AddProCallBack(obj, proindex, index);

		return true;
	}
	
	// 给表添加回调
	public boolean AddRecordCallBack(FIXEDNESSID obj, int recindex, int index)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
		{
			return false;
		}

		Method func=m_OnceCallBaxkMaster.GetRecordFunc(index);
	
		if(func == null)
			return false;

		if(!IsInThread(obj))
		{
			return false;
		}

		m_ObjectMaster.AddRecordCallBack(obj, recindex, index);
		return true;
	}

	// 声明消息框回调
	public boolean AddMsgBoxCallBack(int msgboxid,Class userclass,String funcname)
	{
		Method method=null;
		try {
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Integer.class,Integer.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_OnceCallBaxkMaster.DeclareMsgBoxFunc(msgboxid,method);
	}

	// 声明对象模型事件
	public boolean AddCallBack(String classname, String callname,int priority,Class userclass,String FuncName)
	{
		Method method=null;
		try {
			// Event callbacks share the (FIXEDNESSID, FIXEDNESSID, VarList) signature. Unlike
			// AddCommand, a failed lookup still forwards null.
			method = userclass.getMethod(FuncName,FIXEDNESSID.class,FIXEDNESSID.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		
		return m_ClassMaster.AddCallBackBack(classname, callname,priority,method);
	}

	// 声明对象模型命令
	public boolean AddCommand(String classname, int cmdid,int priority,Class userclass,String FuncName)
	{
		Method method=null;
		try {
			method = userclass.getMethod(FuncName,FIXEDNESSID.class,FIXEDNESSID.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		// A missing command method is rejected here, so ClassMaster never receives null.
		if(method==null){
			m_log.error("not find "+userclass.getName()+" "+FuncName);
			return false;
		}
		
		return m_ClassMaster.AddCommand(classname, cmdid, priority, method);
	}
	
	// 声明自定义命令
	public boolean AddCustom(int customid,int priority,Class userclass,String FuncName){
		Method method=null;
		try {
			method = userclass.getMethod(FuncName,FIXEDNESSID.class,FIXEDNESSID.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		if(method==null){
			m_log.error("not find "+userclass.getName()+" "+FuncName);
			return false;
		}
		return m_ClassMaster.AddCustom(customid,priority,method);
	}
	
	// 设置周期执行函数的频率
	public boolean SetCustomFrequency(int customid,long frequency){
		return m_ClassMaster.SetCustomFrequency(customid,frequency);
	}
	
	// 向某个对象发送命令
	public boolean Command(FIXEDNESSID obj, int cmdid, VarList args)
	{
		if(!Exists(obj)){
			return false;
		}
		// Commands to class type 1 are queued to the scene and run later as type 5 (cmdid, then
		// target). All other commands run immediately on the calling thread.
		if(m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj)) == 1){
			//发送给场景的，放到场景里面进行处理
			int sceneid=m_ObjectMaster.GetSceneID(obj);
			
			MsgNode msg =new MsgNode(args);
			msg.m_Type=5;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddObject(obj);
			
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}else{
			m_ClassMaster.Command(m_ObjectMaster.GetClassIndex(obj), cmdid,obj, null, args);
		}
		
		return true;
	}

	boolean CommandByKen(FIXEDNESSID obj, int cmdid, VarList parm)
	{
		//发送给对象所在区域的玩家
		if(!Exists(obj)){
			return false;
		}
		int areaindex = m_ObjectMaster.GetAreaIndex(obj);
		int sceneid = m_ObjectMaster.GetSceneID(obj);
		
		// CommandToArea does no locking of its own, so the caller holds the scene message lock for
		// the whole area walk.
		m_SceneMaster.LockSceneMsg(sceneid);
		CommandToArea(areaindex,cmdid,parm);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		return true;
	}

	void CommandToArea(int areaindex,int cmdid, VarList parm)
	{
		if(m_AreaMaster.GetPlayerCount(areaindex) > 0)
		{
			// BeginReadPlayer starts the cursor. Every GetPlayer call advances it, including for
			// skipped players, and null ends the walk.
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			while(player != null)
			{
				//发送给玩家的，每个玩家都有一个拷贝
				if(!m_ObjectMaster.Exists(player)){
					player = m_AreaMaster.GetPlayer(areaindex);
					continue;
				}

				VarList var = new VarList();
				// Each player gets its own copy of the arguments so the queued messages share no
				// VarList. parm must be non-null.
				var.Unite(parm, 0, parm.Size()-1);

				MsgNode msg=new MsgNode(var);
				msg.m_Type=5;
				msg.m_Msg.AddInt(cmdid);
				msg.m_Msg.AddObject(player);

				int sceneid = m_ObjectMaster.GetSceneID(player);

				m_SceneMaster.AddSceneMsg(sceneid, msg);

				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}

	}

	public boolean CommandByName(String name, int cmdid, VarList args)
	{
		String servername = m_ClientMaster.GetPlayerInServer(name);
		if(servername == null)
			return false;

		// For a player on this server, the command is queued as type 3 with cmdid, then name.
		// Otherwise it is forwarded as message kind 2.
		if(servername.equals(NIOGameServer.m_ServerName))
		{
			// 在本服务器上
			MsgNode msg = new MsgNode(args);
			msg.m_Type=3;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(name);

			Peek(msg);
		}
		else
		{
			//在其他服务器上面
			
			BinaryBuf binarybuf=new BinaryBuf();
			// The wire layout is [0, name, cmdid, typed args...]. CommandByPlayer reads the same
			// indexes on the receiving side.
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(cmdid);

			if(null!=args)
			{
				for(int i=0;i<args.Size();i++)
				{
					binarybuf.addTypeValue(args.Type(i), args.GetValue(i));
				}
			}
			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,servername,2,binarybuf.Package());
		}
		
		return true;
	}

	public boolean CommandByAccount(String account, int cmdid, VarList parm)
	{
		String servername = m_ClientMaster.GetAccountInServer(account);
		if(servername == null)
			return false;

		if(servername.equals(NIOGameServer.m_ServerName))
		{
			// 在本服务器上
			MsgNode msg = new MsgNode(parm);
			// Account commands use type 10 locally and message kind 12 remotely, with the same
			// layout as the name variant.
			msg.m_Type=10;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(account);

			Peek(msg);
		}
		else
		{
			//在其他服务器上面
			BinaryBuf binarybuf=new BinaryBuf();
			binarybuf.addInt(0);
			binarybuf.addString(account);
			binarybuf.addInt(cmdid);

			if(null!=parm)
			{
				for(int i=0;i<parm.Size();i++)
				{
					binarybuf.addTypeValue(parm.Type(i), parm.GetValue(i));
				}
			}
			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,servername,12,binarybuf.Package());
			binarybuf.Clear();
			binarybuf=null;
		}

		return true;
	}

	public boolean CommandByScene(float x, float z, int cmdid, VarList parm)
	{
		int areaindex = m_AreaMaster.FindPosIndex(x, z);
		// The target scene is the one owning the area at (x, z). If that scene is not started
		// here, the command goes to the server found for that position with y 0.
		int sceneid = m_AreaMaster.GetAreaScene(areaindex);
		if(m_SceneMaster.IsStart(sceneid))
		{
			FIXEDNESSID scene = m_SceneMaster.GetScene(sceneid);
			
			MsgNode msg = new MsgNode(parm);
			msg.m_Type=5;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddObject(scene);
			
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		else
		{
			//在其它服务器上面
			String sid = GetSceneServerId(x,0,z);

			// 向其它游戏服务器发送消息
			BinaryBuf binarybuf=new BinaryBuf();
			// The layout is [0, sceneid, cmdid, typed args...], sent as message kind 13 and read
			// back by CommandByScene(BinaryBuf).
			binarybuf.addInt(0);
			binarybuf.addInt(sceneid);
			binarybuf.addInt(cmdid);
			
			if(null!=parm)
			{
				for(int i=0;i<parm.Size();i++)
				{
					binarybuf.addTypeValue(parm.Type(i), parm.GetValue(i));
				}
			}

			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,sid,13,binarybuf.Package());
			binarybuf.Clear();
			binarybuf=null;
		}

		return true;
	}

	boolean CommandByScene(BinaryBuf binbuf)
	{
		// Index 0 is a leading placeholder int that is read and ignored. Arguments start at index
		// 3.
		binbuf.getInt(0);
		int sceneid=binbuf.getInt(1);
		int cmdid=binbuf.getInt(2);

		VarList var=new VarList();
		for(int i=3; i<binbuf.size(); i++)
		{
			var.AddTypeValue(binbuf.getType(i), binbuf.getValue(i));
		}

		FIXEDNESSID scene = m_SceneMaster.GetScene(sceneid);
		
		MsgNode msg = new MsgNode(var);
		msg.m_Type=5;
		msg.m_Msg.AddInt(cmdid);
		msg.m_Msg.AddObject(scene);
		
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		binbuf.Clear();
		binbuf=null;

		return true;
	}

	boolean CommandByPlayer(BinaryBuf binbuf)
	{
		binbuf.getInt(0);
		String name  = binbuf.getString(1);

		String servername = m_ClientMaster.GetPlayerInServer(name);
		if(servername == null)
			return false;

		// If the player is no longer on this server, the command is dropped, but true is still
		// returned.
		if(servername.equals(NIOGameServer.m_ServerName))
		{
			int cmdid=binbuf.getInt(2);

			VarList var=new VarList();

			for(int i=3; i<binbuf.size(); i++)
			{
				var.AddTypeValue(binbuf.getType(i), binbuf.getValue(i));
			}

			MsgNode msg = new MsgNode(var);
			msg.m_Type = 3;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(name);

			Peek(msg);
		}
		binbuf.Clear();
		binbuf = null;

		return true;
	}

}
