/*
 * Implements IKernel for one game server by putting checks, client messages and callbacks around
 * the storage held in the master objects. Thread ownership runs through almost everything:
 * IsInThread lets a caller touch an object only from the thread whose id ObjectMaster stores for
 * it, or when the object has no parent. Exists includes that test, so a read from the wrong thread
 * gets a default value instead of data. Work meant for another thread is passed on as a MsgNode,
 * either into one scene's queue under LockSceneMsg/UnLockSceneMsg or into the game world queue
 * through Peek. Work meant for another server goes as a BinaryBuf whose field order the matching
 * decode method (CommandByPlayer, SysInfoByPlayer, ShowMsgBoxByPlayer and the like) reads back by
 * index, and Save writes a nested binary layout that DeSave reads back in the same order.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameMsgDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameTalkDefine;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Kernel of one game server: owns its class, model, area, object, scene, client and domain masters
 * and ties them together. It checks each read and write against the object and its class, stores
 * the value through ObjectMaster, sends the change to clients and then runs the property or record
 * callback; it moves objects between scenes and broadcasts within areas and scenes; it routes
 * commands, custom and system-info messages to an object, an area, a player by name, a channel or
 * every server, either queueing a MsgNode on a scene or packing a BinaryBuf for the other game
 * servers. Domain changes are queued to every started scene and then applied to the local domain
 * copy. Record and property column types are coded 1 int, 2 float, 3 string and 5 object, and the
 * cast used for each code must match it.
 */
public class Kernel implements IKernel
{
	/**
	 * Uses the same logger object as NIOGameServer, so kernel errors and server errors go through
	 * one JavaLog.
	 */
	JavaLog m_log = NIOGameServer.m_log;

	/**
	 * Holds the modules added by AddModule, keyed by name for FindModule; InitializeModule and
	 * ThreadInitialize pass this kernel to them.
	 */
	ModuleMaster m_ModuleMaster = new ModuleMaster();
	/**
	 * Class table holding types, property and record definitions, event callbacks, commands and
	 * customs; most object methods look up the object's class index here before reading or writing
	 * anything.
	 */
	ClassMaster m_ClassMaster = new ClassMaster();
	/**
	 * Item, NPC and scene templates keyed by config number; Create and GetConfigModel choose the
	 * table from the first letter of a config string.
	 */
	ObjectModelMaster m_ObjectModelMaster=new ObjectModelMaster();
	/**
	 * Maps positions to area indexes and area indexes to scene ids, and lists the players and NPCs
	 * in each area so broadcasts can walk them.
	 */
	AreaMaster m_AreaMaster = new AreaMaster();
	/**
	 * Per-object storage for properties, records, parent and children, boxes, views, hearts, owner
	 * thread id and scene id. AddObject and DelObject are called under its Lock.
	 */
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	/**
	 * Scenes and their message queues; each hand-off to a scene in this class locks that scene's
	 * messages, appends, and unlocks.
	 */
	SceneMaster m_SceneMaster = new SceneMaster();
	/**
	 * Links TalkIDs to accounts and player objects, and records which server each player name and
	 * account is on, which the ...ByName and ...ByAccount routes consult.
	 */
	ClientMaster m_ClientMaster=new ClientMaster();
	/**
	 * Local copy of domain data. AddDomain and the lookups by domain name guard it with
	 * m_DomainLock; the per-domain edits and queries use DomainMaster.Lock(index) instead.
	 */
	DomainMaster m_DomainMaster=new DomainMaster();
	Lock m_DomainLock=new ReentrantLock();
	/**
	 * Heart handlers declared by index through DeclareHeart; each heart method asks GetFunc(index)
	 * first and fails when no handler is declared there.
	 */
	HeartFuncMaster m_HeartFuncMaster = new HeartFuncMaster();
	/**
	 * Property, record and message-box callbacks declared by index. They are invoked with a null
	 * target, so the declared methods have to be static.
	 */
	OnceCallBackMaster m_OnceCallBackMaster = new OnceCallBackMaster();
	/**
	 * Built with this kernel; CreateGameWorld starts its game world, scene, role-deletion and save
	 * threads and CloseServer stops them.
	 */
	ThreadMaster m_ThreadMaster = new ThreadMaster(this);
	/**
	 * Runs script functions for JsRunFun and reloads files for ReLoadScript, given full paths
	 * built from m_WorkPath and m_ScriptPath.
	 */
	JsMaster m_JsMaster = new JsMaster();
	/**
	 * Channel ids and their member TalkIDs; the channel methods change this table first and tell
	 * the entry side only when the local change succeeds.
	 */
	ChannelMaster m_ChannelMaster=new ChannelMaster();

	/**
	 * Queue for the game world side, filled by Peek under the list's own lock; when AddMsg reports
	 * it full the message is dropped and only an error is logged.
	 */
	MsgList m_GameWorldMsgList = new MsgList();
	
	/**
	 * Save adds one SaveNode here per player save.
	 */
	SaveMsg m_SaveMsg = new SaveMsg();

	/**
	 * Base directory; JsRunFun and ReLoadScript join it, m_ScriptPath and the file name with plain
	 * concatenation, so any separators must already be part of the stored values.
	 */
	String m_WorkPath;
	String m_ScriptPath;

	// 黑名单
	List<String> m_BlackName = new ArrayList<String>();

	// 属性索引管理器
	PropertyIndex m_PropertyIndex = new PropertyIndex();
	
	/**
	 * Milliseconds added to the local clock to get game world time; set by SetTimerDifference and
	 * read by GetGameWorldNow.
	 */
	long m_TimerDifference;
	
	/**
	 * Game world time in whole seconds: local milliseconds plus the offset, scaled by 0.001 and
	 * truncated by the int cast. Example: local 1,000,000,500 ms with an offset of 2,000 gives
	 * 1,000,002.5 and returns 1,000,002.
	 */
	public int GetGameWorldNow(){
		return (int)(0.001*(System.currentTimeMillis()+m_TimerDifference));
	}
	
	/**
	 * Stores how far the given time is from the local clock, so GetGameWorldNow afterwards follows
	 * the given clock. Example: a time 5,000 ms ahead of local time stores an offset of 5,000.
	 */
	void SetTimerDifference(long time){
		m_TimerDifference=time-System.currentTimeMillis();
	}
	
	/**
	 * Script trace text is written at error level, not at trace or info level.
	 */
	public void Trace(String value){
		m_log.error(value);
	}
	
	//第一个场景的id
	int m_FirstStartScene = -1;

	/**
	 * Plain value read and written only through getDatagather and setDatagather at the end of the
	 * class.
	 */
	int datagather;
	
	/**
	 * Stores the two path parts that the script methods prefix to every script file name.
	 */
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
	 * Registers each module the creator reports, indexes 0 to GetModuleCount()-1, under the name
	 * the creator gives for that index. Always returns true; what happens to a repeated name is up
	 * to ModuleMaster.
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
		// Example: work path "/srv/", script path "js/" and file "a.js" give "/srv/js/a.js"; no
		// separator is added between the parts.
		String jspath=this.m_WorkPath+this.m_ScriptPath+scriptFile;
		return  m_JsMaster.callJsFunc(jspath,funcName,inparams);
	}
	
	//重新加载脚本文件
	public void ReLoadScript(String scriptFile){
		String jspath=this.m_WorkPath+this.m_ScriptPath+scriptFile;
		m_JsMaster.ReLoadScript(jspath);
	}
	
	/**
	 * Passes this kernel to ModuleMaster for the modules' first setup; ThreadInitialize is the
	 * second step.
	 */
	void InitializeModule(){
		m_ModuleMaster.InitializeModule(this);
	}
	
	/**
	 * Runs the modules' thread setup, then has ClassMaster sort its callbacks with
	 * CallBackFuncSort. A CloneNotSupportedException from the sort is logged and setup continues
	 * without it.
	 */
	void ThreadInitialize()
	{
		m_ModuleMaster.ThreadInitialize(this);
		try {
			m_ClassMaster.CallBackFuncSort();
		} catch (CloneNotSupportedException e) {
			m_log.error(e,e);
		}
	}
	
	// 声明心跳
	public boolean DeclareHeart(int index,Class userclass,String funcname)
	{
		// The handler must be a public method with parameters (FIXEDNESSID, Long, Integer), found
		// by getMethod. When it is missing the error is logged and null is passed on, so whether
		// anything is registered at this index is decided by HeartFuncMaster.DeclareHeart.
		Method method=null;
		try {
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Long.class,Integer.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_HeartFuncMaster.DeclareHeart(index,method);
	}
	
	// 添加客户端心跳
	public boolean AddClientHeartBeat(FIXEDNESSID player, int index, int time)
	{
		// Client heart with count -1; the count is stored in the heart entry and sent to the
		// client unchanged.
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

		// After the existence test the index must have a declared handler, the calling thread must
		// own the player and the object must be a player. Each failed check returns false before
		// anything is stored or sent.
		Method func=m_HeartFuncMaster.GetFunc(index);
	
		if(func == null)
			return false;		
		
		//判断线程是否一致
		if(!IsInThread(player))
		{
			//不允许给其他线程的对象加心跳
			return false;
		}

		// The beat is announced to the player's client below through its TalkID, so objects that
		// are not players are refused even with a declared handler.
		if(Type(player) != TypeDefine.TYPE_PLAYER)
		{
			return false;
		}

		//检查同类心跳
		ObjHeart objheart = m_ObjectMaster.FindHeart(player,index);

		// An existing entry for the same index is reused, so a second call resets count, frequency
		// and start time instead of adding a second entry.
		if(objheart == null)
		{
			objheart=m_ObjectMaster.AddHeart(player,index);
			if(objheart==null){
				return false;
			}
		}
		
		//通知客户端
		PlatObject po = new PlatObject();
		// The client gets the index, frequency and count as a PlatObject string before the
		// server-side entry is filled in; the message is built from the arguments, so this order
		// does not change its content.
		po.put("heartindex", index);
		po.put("frequency", time);
		po.put("count", count);
		//玩家id，发送数据
		SendToClient(GameTalkDefine.SERVER_ADD_HEART,m_ObjectMaster.GetTalkID(player), po.toString());

		objheart.m_Count = count;
		objheart.m_MaxCount = count;
		objheart.m_Frequency = time;
		objheart.m_HeartIndex = index;
		// Client hearts get serial -2, while AddHeartBeatCount writes 0 or the value returned by
		// SceneMaster.AddHeart into this field.
		objheart.m_HeartSerial = -2;
		// Start time for the frequency, taken from the local millisecond clock.
		objheart.m_OldTime = System.currentTimeMillis();

		return true;
	}
	
	public boolean AddGameWorldHeart(int index, int time)
	{
		// Same as the three-argument form with count -1.
		return AddGameWorldHeart(index, time, -1);
	}

	// 添加世界心跳
	public boolean AddGameWorldHeart(int index, int time, int count)
	{
		// Only the declared handler is checked here; the heart itself is added wherever the game
		// world side handles GAMEWORLD_ADDHEART, with index, time and count in that order.
		Method func=m_HeartFuncMaster.GetFunc(index);
	
		if(func == null)
			return false;		
		
		MsgNode msg = new MsgNode();
		msg.m_Type = GameMsgDefine.GAMEWORLD_ADDHEART;
		msg.m_Msg.AddInt(index);
		msg.m_Msg.AddInt(time);
		msg.m_Msg.AddInt(count);
		
		// Returns true even when Peek finds the queue full and drops the message, which is only
		// logged.
		Peek(msg);
		
		return true;
	}
	
	public boolean RemoveGameWorldHeart(int index) {
		// Like AddGameWorldHeart, only the handler declaration is checked; true means a
		// GAMEWORLD_REMOVEHEART message carrying the index was offered to the game world queue.
		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false;
		
		MsgNode msg = new MsgNode();
		msg.m_Type = GameMsgDefine.GAMEWORLD_REMOVEHEART;
		msg.m_Msg.AddInt(index);
		
		Peek(msg);

		return true;
	}
	
	public boolean AddHeartBeat(FIXEDNESSID obj, int index, int time)
	{
		// Object heart with count -1.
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

		// Checks run in order: object stored, handler declared at index, calling thread owns the
		// object. Any failure returns false before the scene or the object is touched.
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

		// Objects attached to a parent, and scene objects themselves, are also registered with
		// their scene's heart list. A parentless non-scene object only gets the ObjHeart entry
		// below, with serial 0.
		if(m_ObjectMaster.Parent(obj) != FIXEDNESSID_INIT.FIXEDNESSID_INIT() || Type(obj) == TypeDefine.TYPE_SCENE)
		{
			int sceneid = m_ObjectMaster.GetSceneID(obj);
			com=m_SceneMaster.AddHeart(sceneid,index,obj);
			// -1 from the scene refuses the heart, and no ObjHeart entry is made.
			if(com == -1)
				return false;
		}

		// As with client hearts, an existing entry for this index is reused and all its fields are
		// overwritten below.
		ObjHeart objheart = m_ObjectMaster.FindHeart(obj,index);

		if(objheart == null)
		{
			objheart=m_ObjectMaster.AddHeart(obj,index);
			if(objheart==null){
				return false;
			}
		}
		
		objheart.m_Count = count;
		objheart.m_MaxCount = count;
		objheart.m_Frequency = time;
		objheart.m_HeartIndex = index;
		// Stores what SceneMaster.AddHeart returned for this object, or 0 when the scene was not
		// involved.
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

		// An undeclared index or a call from a thread that does not own the object answers false,
		// the same as a missing heart.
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

		// True only when ObjectMaster still holds an entry for this index on the object.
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

		// Same checks as AddClientHeartBeatCount, in the same order, including the player type
		// test below.
		Method func=m_HeartFuncMaster.GetFunc(index);
		
		if(func == null)
			return false; 
		
		if(!IsInThread(player))
		{
			return false;
		}
		
		if(Type(player)!=TypeDefine.TYPE_PLAYER){
			return false;
		}

		// The client is told only when an entry was actually removed, so removing an absent heart
		// sends nothing and returns false.
		boolean res = m_ObjectMaster.RemoveHeart(player, index);
		
		if(res){
			PlatObject po = new PlatObject();
			po.put("heartindex", index);
			SendToClient(GameTalkDefine.SERVER_REMOVE_HEART,m_ObjectMaster.GetTalkID(player), po.toString());
		}
		
		return res;
	}
	
	/**
	 * Handles a tick reported by a client: the TalkID is mapped back to its player and the tick is
	 * passed to the player's scene as SCENE_CLIENT_HEARTRUN with heart index, then player. Unknown
	 * clients, FIXEDNESSID_INIT() and players no longer stored are dropped silently.
	 */
	void ClientHeartRun(TalkID uid,int heartindex){
		FIXEDNESSID player = m_ClientMaster.GetObject(uid);
		if(player == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player==null || !m_ObjectMaster.Exists(player))
			return;
		
		MsgNode msg=new MsgNode();
		msg.m_Type=GameMsgDefine.SCENE_CLIENT_HEARTRUN;
		msg.m_Msg.AddInt(heartindex);
		msg.m_Msg.AddObject(player);
		
		int sceneid = m_ObjectMaster.GetSceneID(player);
		// The scene's message lock is held only around the append, as in the other single-message
		// hand-offs to a scene.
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

		// Unlike RemoveClientHeartBeat there is no type check and no client message; only the
		// ObjectMaster entry is removed, and its result is returned.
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
			// Property callbacks must be public methods taking (FIXEDNESSID, Object); ProCallBack
			// later calls them with the changed object and the value it had before.
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Object.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		// A missing method has already been logged; null reaches OnceCallBackMaster, whose answer
		// is returned.
		return m_OnceCallBackMaster.DeclarePropertyFunc(index,method);
	}

	// 声明表回调
	public boolean DeclareRecordCallBack(int index,Class userclass, String funcname)
	{
		Method method=null;
		try {
			// Record callbacks take (FIXEDNESSID, Integer, Integer, Integer); RecordCallBack
			// passes the change type, the row and the column in that order.
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Integer.class,Integer.class,Integer.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_OnceCallBackMaster.DeclareRecordFunc(index,method);
	}

	// 给属性添加回调
	public boolean AddProCallBack(FIXEDNESSID obj, int proindex, int index)
	{
		//判断是否有效
		if(!m_ObjectMaster.Exists(obj))
			{
			return false;
		}

		// Binds a declared property callback to one property of one object. The callback index
		// must be declared and the caller must own the object; proindex itself is not
		// range-checked here.
		Method func=m_OnceCallBackMaster.GetPropertyFunc(index);
		
		if(func == null)
			return false;

		if(!IsInThread(obj))
		{
			return false;
		}

		// ProCallBack reads this binding back with GetProCallBack, where -1 means nothing is
		// bound.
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

		// Binds a declared record callback to one record of the object; RecordCallBack reads it
		// back with GetRecordCallBack, -1 meaning nothing is bound.
		Method func=m_OnceCallBackMaster.GetRecordFunc(index);
	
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
			// Message-box handlers take (FIXEDNESSID, Integer, Integer, VarList); CallMsgBoxFunc
			// passes player, box id, result and the parameters the client returned.
			method = userclass.getMethod(funcname,FIXEDNESSID.class,Integer.class,Integer.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		return m_OnceCallBackMaster.DeclareMsgBoxFunc(msgboxid,method);
	}

	// 声明对象模型事件
	public boolean AddCallBack(String classname, String callname,int priority,Class userclass,String FuncName)
	{
		Method method=null;
		try {
			// Event handlers have the same (FIXEDNESSID, FIXEDNESSID, VarList) shape as commands
			// and customs. Unlike AddCommand and AddCustom, a missing method is not refused here:
			// null goes on to ClassMaster.AddCallBack.
			method = userclass.getMethod(FuncName,FIXEDNESSID.class,FIXEDNESSID.class,VarList.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}
		
		return m_ClassMaster.AddCallBack(classname, callname,priority,method);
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
		// A missing method is refused here with a log line naming the class and method, so
		// ClassMaster does not receive null from this path.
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
		// Customs are registered by custom id and priority only, with no class name, unlike
		// commands.
		return m_ClassMaster.AddCustom(customid,priority,method);
	}
	
	// 设置周期执行函数的频率
	public boolean SetCustomFrequency(int customid,long frequency){
		return m_ClassMaster.SetCustomFrequency(customid,frequency);
	}
	
	// 向某个对象发送命令
	public boolean Command(FIXEDNESSID obj, int cmdid, VarList args)
	{
		// Exists also requires the calling thread to own obj, so a command for an object of
		// another thread is refused with false.
		if(!Exists(obj)){
			return false;
		}
		// Scene objects get the command through their scene's queue as SCENE_OBJECT_COMMAND, with
		// cmdid and the scene object added to a node built from args. Any other object runs the
		// command at once on this thread with a null sender.
		if(m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj)) == TypeDefine.TYPE_SCENE){
			//发送给场景的，放到场景里面进行处理
			int sceneid=m_ObjectMaster.GetSceneID(obj);
			
			MsgNode msg =new MsgNode(args);
			msg.m_Type=GameMsgDefine.SCENE_OBJECT_COMMAND;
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

	/**
	 * Sends the command to each stored player in obj's area as a separate SCENE_OBJECT_COMMAND.
	 * obj's scene lock is held around the whole loop because CommandToArea appends without
	 * locking; each message still goes to the queue of the scene its receiving player is in.
	 */
	boolean CommandByKen(FIXEDNESSID obj, int cmdid, VarList parm)
	{
		//发送给对象所在区域的玩家
		if(!Exists(obj)){
			return false;
		}
		int areaindex = m_ObjectMaster.GetAreaIndex(obj);
		int sceneid = m_ObjectMaster.GetSceneID(obj);
		
		m_SceneMaster.LockSceneMsg(sceneid);
		CommandToArea(areaindex,cmdid,parm);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		return true;
	}

	/**
	 * Callers hold a scene message lock while this runs. Each stored player gets a new VarList
	 * copied from parm over indexes 0 to Size()-1, so no two queued messages share a list.
	 */
	void CommandToArea(int areaindex,int cmdid, VarList parm)
	{
		if(m_AreaMaster.GetPlayerCount(areaindex) > 0)
		{
			// BeginReadPlayer starts a walk over the area's players; GetPlayer returns them one at
			// a time and null at the end, so both branches of the loop must call it again to
			// advance.
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			while(player != null)
			{
				//发送给玩家的，每个玩家都有一个拷贝
				if(!m_ObjectMaster.Exists(player)){
					player = m_AreaMaster.GetPlayer(areaindex);
					continue;
				}

				// The copy is made per player because each MsgNode carries its own list; parm must
				// not be null, as Size() is read.
				VarList var = new VarList();
				var.Unite(parm, 0, parm.Size()-1);

				MsgNode msg=new MsgNode(var);
				msg.m_Type=GameMsgDefine.SCENE_OBJECT_COMMAND;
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
		// The player registry says which server holds the name; null means no server is known for
		// it and the call returns false.
		String servername = m_ClientMaster.GetPlayerInServer(name);
		if(servername == null)
			return false;

		if(servername.equals(NIOGameServer.m_ServerName))
		{
			// 在本服务器上
			MsgNode msg = new MsgNode(args);
			msg.m_Type=GameMsgDefine.GAMEWORLD_COMMAND;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(name);

			// On this server the command goes to the game world queue as GAMEWORLD_COMMAND with
			// cmdid and the name added to the argument list.
			Peek(msg);
		}
		else
		{
			//在其他服务器上面
			
			BinaryBuf binarybuf=new BinaryBuf();
			// Buffer layout [0, name, cmdid, args...]; CommandByPlayer reads it back, skipping the
			// leading 0 and taking the name at 1, cmdid at 2 and arguments from 3.
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(cmdid);

			if(null!=args)
			{
				for(int i=0;i<args.Size();i++)
				{
					// Each argument keeps its type code so the receiving side can rebuild the list
					// with AddTypeValue.
					binarybuf.addTypeValue(args.Type(i), args.GetValue(i));
				}
			}
			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,servername,GameMsgDefine.G2G_COMMAND_BY_NAME,binarybuf.Package());
		}
		
		return true;
	}

	public boolean CommandByAccount(String account, int cmdid, VarList parm)
	{
		// Same routing as CommandByName keyed by account; the remote layout [0, account, cmdid,
		// args...] is what CommandByPlayerAccount reads back.
		String servername = m_ClientMaster.GetAccountInServer(account);
		if(servername == null)
			return false;

		if(servername.equals(NIOGameServer.m_ServerName))
		{
			// 在本服务器上
			MsgNode msg = new MsgNode(parm);
			msg.m_Type=GameMsgDefine.GAMEWORLD_COMMAND_ACCOUNT;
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
			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,servername,GameMsgDefine.G2G_COMMAND_BY_ACCOUNT,binarybuf.Package());
			binarybuf.Clear();
			binarybuf=null;
		}

		return true;
	}

	/**
	 * Routes by world position: the position gives an area and the area a scene id. If that scene
	 * is started on this server the command goes to the scene object's queue; otherwise it is
	 * packed and sent to the server GetSceneServerId names for the same position.
	 */
	public boolean CommandByScene(float x, float z, int cmdid, VarList parm)
	{
		int areaindex = m_AreaMaster.FindPosIndex(x, z);
		int sceneid = m_AreaMaster.GetAreaScene(areaindex);
		if(m_SceneMaster.IsStart(sceneid))
		{
			FIXEDNESSID scene = m_SceneMaster.GetScene(sceneid);
			
			MsgNode msg = new MsgNode(parm);
			msg.m_Type=GameMsgDefine.SCENE_OBJECT_COMMAND;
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
			// Layout [0, sceneid, cmdid, args...], read back by CommandByScene(BinaryBuf).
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

			NIOGameServer.m_PubDataFunc.MsgToGameServer(NIOGameServer.m_PubDataSceneName, NIOGameServer.m_ServerName,sid,GameMsgDefine.G2G_COMMAND_BY_SCENE,binarybuf.Package());
			binarybuf.Clear();
			binarybuf=null;
		}

		return true;
	}

	/**
	 * Unpacks the layout from CommandByScene(x, z, ...): index 0 is skipped, 1 is the scene id, 2
	 * the command and 3 onward the arguments. Whether the scene is started is not checked again
	 * here; the message goes to that scene's queue addressed to the scene object.
	 */
	boolean CommandByScene(BinaryBuf binbuf)
	{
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
		msg.m_Type=GameMsgDefine.SCENE_OBJECT_COMMAND;
		msg.m_Msg.AddInt(cmdid);
		msg.m_Msg.AddObject(scene);
		
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		// The buffer is cleared after use, so callers must not read it afterwards.
		binbuf.Clear();
		binbuf=null;

		return true;
	}

	/**
	 * Decodes [0, name, cmdid, args...]. The name is looked up again on arrival: if the player is
	 * now registered on another server the command is dropped and true still returned; an unknown
	 * name returns false without clearing the buffer.
	 */
	boolean CommandByPlayer(BinaryBuf binbuf)
	{
		binbuf.getInt(0);
		String name  = binbuf.getString(1);

		String servername = m_ClientMaster.GetPlayerInServer(name);
		if(servername == null)
			return false;

		if(servername.equals(NIOGameServer.m_ServerName))
		{
			int cmdid=binbuf.getInt(2);

			VarList var=new VarList();

			for(int i=3; i<binbuf.size(); i++)
			{
				var.AddTypeValue(binbuf.getType(i), binbuf.getValue(i));
			}

			MsgNode msg = new MsgNode(var);
			msg.m_Type = GameMsgDefine.GAMEWORLD_COMMAND;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(name);

			Peek(msg);
		}
		binbuf.Clear();
		binbuf = null;

		return true;
	}

	/**
	 * Same as CommandByPlayer with an account in place of the name; a local hit is queued as
	 * GAMEWORLD_COMMAND_ACCOUNT.
	 */
	boolean CommandByPlayerAccount(BinaryBuf binbuf)
	{
		binbuf.getInt(0);
		String	account=binbuf.getString(1);
		
		String servername = m_ClientMaster.GetAccountInServer(account);
		if ( servername==null) {
			return false;
		}
		if ( servername.equals(NIOGameServer.m_ServerName) ) {
			int cmdid =binbuf.getInt(2);
			VarList var = new VarList();
			for(int i=3;i<binbuf.size();++i) {
				var.AddTypeValue( binbuf.getType(i) , binbuf.getValue(i) );
			}
			MsgNode msg = new MsgNode( var );
			msg.m_Type = GameMsgDefine.GAMEWORLD_COMMAND_ACCOUNT;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(account);
			Peek( msg );
		}
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	/**
	 * Sends a custom message to one player's client. From a thread for which IsInThread passes it
	 * is built and sent at once; from any other thread it is queued to the player's scene as
	 * SCENE_OBJECT_CUSTOM with the player's TalkID.
	 */
	public boolean Custom(FIXEDNESSID obj, int custom, VarList args)
	{
		if( m_ObjectMaster.Exists(obj) == false ) {
			return false;
		}
		if( Type(obj) != TypeDefine.TYPE_PLAYER  ) {
			return false;
		}
		// IsInThread also passes for a parentless object, so a player without a parent is sent to
		// directly from any thread.
		if( IsInThread(obj)) {
			PlatObject po = new PlatObject();
			// The client gets {customid, parm}, where parm is a PlatObject string keyed by
			// argument position. Example: custom 7 with arguments 3 and 1.5 gives customid 7 and
			// parm {0:3, 1:1.5}.
			po.put("customid", custom);
			PlatObject propertyjs = new PlatObject();
			// A null args still sends the message, with parm holding no entries.
			if( args!=null ) {
				for ( int i=0;i<args .Size();++i) {
					// Entries of type 5 hold a FIXEDNESSID and are sent as the string form of an
					// object whose obj1, obj2 and obj3 are its tier, index and serial; keys are
					// argument positions.
					if ( args.Type(i) == TypeDefine.PROPERTY_TYPE_OBJECT ) {
						FIXEDNESSID vo = args.ObjectValue(i);
						PlatObject vobj = new PlatObject();
						vobj.put("obj1", vo.m_Tier);
						vobj .put("obj2", vo.m_Index);
						vobj.put("obj3",vo. m_Serial);
						propertyjs.put(i, vobj.toString());
					}
					else {
						propertyjs.put(i, args.GetValue(i));
					}
				}
			}
			po.put("parm",propertyjs.toString());
			SendToClient(
					GameTalkDefine.SERVER_CUSTOM,
					m_ObjectMaster.GetTalkID(obj),
					po.toString());
			po.clear();
			po=null;
		} else {
			MsgNode msg = new MsgNode(args);
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_CUSTOM;
			msg.m_Msg.AddInt(custom);
			// The queued message carries the player's TalkID as its last entry rather than the
			// player object.
			msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID(obj));
			int sceneid = m_ObjectMaster.GetSceneID( obj );
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid,msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		
		return true;
	}

	/**
	 * Sends the custom to each stored player in obj's area through CustomToArea, holding obj's
	 * scene lock for the whole loop. Fails only when obj is missing or owned by another thread.
	 */
	public boolean CustomByKen(FIXEDNESSID obj, int custom, VarList args)
	{
		if ( Exists( obj ) == false ) {
			return false;
		}
		int areaindex = m_ObjectMaster.GetAreaIndex( obj );
		int sceneid = m_ObjectMaster.GetSceneID( obj );
		m_SceneMaster.LockSceneMsg(sceneid);
		CustomToArea( areaindex , custom , args );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;	
	}
	
	/**
	 * Same as CustomByKen, but the area comes from a position; -1 from FindPosIndex is refused
	 * with false.
	 */
	boolean CustomByPos(float x, float z, int custom, VarList args)
	{
		int areaindex = m_AreaMaster.FindPosIndex( x , z );
		if ( areaindex == -1 ) {
			return false;
		}
		
		int sceneid = m_AreaMaster.GetAreaScene( areaindex );
		m_SceneMaster.LockSceneMsg(sceneid);
		CustomToArea( areaindex , custom , args );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	/**
	 * Sent to every game server with buffer [customid, args...], which has no leading 0 unlike the
	 * name-routed buffers; CustomToWorld reads the id at 0 and the arguments from 1.
	 */
	public boolean CustomByWorld(int customid, VarList args)
	{
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(customid);
		if( args != null )
			for( int i=0;i<args.Size();++i)							
			{
				binarybuf.addTypeValue(args.Type(i),args.GetValue(i));
			}
							
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					GameMsgDefine.G2G_CUSTOM_BY_WORLD, 
					binarybuf.Package());
		binarybuf.Clear(); binarybuf=null;
		return true;
	}

	/**
	 * Turns a CustomByWorld buffer into one SERVER_CUSTOM message for all clients of the entry
	 * side. Arguments are re-keyed from 0: buffer [12, 3, "x"] gives customid 12 and parm {0:3,
	 * 1:"x"}; object arguments are written as their obj1/obj2/obj3 string, as in Custom.
	 */
	void CustomToWorld( BinaryBuf binarybuf)
	{
		PlatObject po = new PlatObject();
		po.put("customid", binarybuf.getInt(0));
		PlatObject propertyjs = new PlatObject();
		for ( int i=1;i<binarybuf.size();++i) {
			if ( binarybuf.getType(i) == TypeDefine.PROPERTY_TYPE_OBJECT) {
				FIXEDNESSID vo = binarybuf.getObject(i);
				PlatObject vobj = new PlatObject();
				vobj.put("obj1", vo.m_Tier);
				vobj.put("obj2", vo.m_Index);
				vobj.put("obj3", vo .m_Serial);
				propertyjs.put(i-1, vobj.toString());
			} else {
				propertyjs.put(i-1,  binarybuf.getValue(i));
			}
		}
		po.put("parm",propertyjs.toString());
		propertyjs.clear();propertyjs=null;
		NIOGameServer.m_EntryFunc.SendToAll(GameTalkDefine.SERVER_CUSTOM, po.toString());
		
		binarybuf.Clear();binarybuf=null;
		po.clear();po=null;
	}
	
	// Callers hold the scene message lock while this runs.
	void CustomToArea(int areaindex, int custom, VarList parm)
	{
		// Each player gets its own copy of parm and its own SCENE_OBJECT_CUSTOM addressed by
		// TalkID, queued to the scene that player is in.
		if ( m_AreaMaster.GetPlayerCount( areaindex ) > 0 ) {
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer( areaindex );
			while ( player!=null ) {
				if ( !m_ObjectMaster.Exists(player) ) {
					player = m_AreaMaster.GetPlayer( areaindex );
					continue;
				}
				VarList var = new VarList();
				var.Unite(parm,0,parm.Size()-1);
				MsgNode msg = new MsgNode(var);
				msg.m_Type = GameMsgDefine.SCENE_OBJECT_CUSTOM;
				msg.m_Msg.AddInt( custom );
				msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));

				int sceneid = m_ObjectMaster.GetSceneID( player );
				m_SceneMaster.AddSceneMsg(sceneid, msg );
				
				player = m_AreaMaster.GetPlayer( areaindex );
			}
		}
	}

	/**
	 * Entry point for a custom sent by a client. Ids below 0 or at or above MAX_CUSTOM_COUNT are
	 * refused, as are unknown clients and players no longer stored. The message goes to the
	 * player's scene as SCENE_CLIENT_CUSTOM carrying the player object, not the TalkID.
	 */
	boolean CustomFromClient(TalkID userid, int custom, VarList args)
	{
		if ( custom < 0 || custom >= GameConfigDefine.MAX_CUSTOM_COUNT )
			return false;
		
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		if (player==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || null==player|| m_ObjectMaster.Exists(player)==false)
		{
			return false;
		}							
			MsgNode msg = new MsgNode(args);
			msg.m_Type = GameMsgDefine.SCENE_CLIENT_CUSTOM;
			msg.m_Msg.AddInt( custom );
			msg.m_Msg.AddObject(player);
			
			int sceneid = m_ObjectMaster.GetSceneID( player );
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg );
			m_SceneMaster.UnLockSceneMsg(sceneid);
			return true;		
	}
	
	/**
	 * Local players get GAMEWORLD_CUSTOM through the game world queue; remote ones get [0, name,
	 * customid, args...], which CustomByPlayer reads back. The remote path reads args.Size(), so
	 * args must not be null there.
	 */
	public boolean CustomByName(String name, int customid, VarList args)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode( args );
			msg.m_Type = GameMsgDefine.GAMEWORLD_CUSTOM;
			msg.m_Msg.AddInt(customid);
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(customid);
			for( int i=0;i<args.Size();++i)
				binarybuf.addTypeValue(args.Type(i),args.GetValue(i));
			
			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName, 
						NIOGameServer.m_ServerName, 
						sid, 
						GameMsgDefine.G2G_CUSTOM_BY_NAME, 
						binarybuf.Package());
			binarybuf.Clear(); binarybuf=null;
		}
		return true;
	}
	
	/**
	 * The channel must exist in the local table; the buffer [channel, customid, parm...] then goes
	 * to every game server. parm is read without a null check, so it must not be null.
	 */
	public boolean CustomByChannel(int channel, int customid, final VarList parm)
	{
		if( m_ChannelMaster.Exists(channel) == false ) {
			return false;
		}
		
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(channel);
		binarybuf.addInt(customid);
		for(int i=0;i<parm.Size();++i)							
		{						
			binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		}
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					GameMsgDefine.G2G_CUSTOM_BY_CHANNEL,  
					binarybuf.Package());
		binarybuf.Clear();binarybuf=null;
		
		return true;			
	}
	
	/**
	 * Decodes [0, name, customid, args...] like CommandByPlayer: a player now on another server is
	 * dropped with true, an unknown name returns false.
	 */
	boolean CustomByPlayer(BinaryBuf binbuf)
	{
		binbuf.getInt(0);
		String	name=binbuf.getString(1);

		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			int customid =binbuf.getInt(2);
			VarList var = new VarList();
			for(int i=3;i<binbuf.size();++i) {
				var.AddTypeValue( binbuf.getType(i) , binbuf.getValue(i) );
			}
			MsgNode msg = new MsgNode( var );
			msg.m_Type = GameMsgDefine.GAMEWORLD_CUSTOM;
			msg.m_Msg.AddInt(customid);
			msg.m_Msg.AddString(name);
			Peek( msg );
		}
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	/**
	 * delay -1 means no delay is sent.
	 */
	public boolean SysInfo(FIXEDNESSID player,int type,final String strid,final VarList parm)
	{
		return SysInfoDelay( player , type , -1 , strid , parm );
	}
	
	public boolean SysInfoDelay(FIXEDNESSID player,int type,int delay,final String strid,final VarList parm)
	{
		if( m_ObjectMaster.Exists(player) == false ) {
			return false;
		}
		if( Type(player) != TypeDefine.TYPE_PLAYER ) {
			return false;
		}
		
		// Negative delays other than -1 are refused; 0 passes here, while SysInfoByChannelDelay
		// refuses 0.
		if ( delay != -1 && delay < 0 ) {
			return false;
		}		
		
		// Queued to the player's scene as SCENE_OBJECT_SYSINFO: parm, then type, strid, delay and
		// the player's TalkID.
		MsgNode msg = new MsgNode(parm);
		msg.m_Type = GameMsgDefine.SCENE_OBJECT_SYSINFO;
		msg.m_Msg.AddInt( type );
		msg.m_Msg.AddString(strid);
		msg.m_Msg.AddInt( delay );
		msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));
		int sceneid = m_ObjectMaster.GetSceneID( player );
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		return true;
	}
	
	public boolean SysInfoByKen(FIXEDNESSID obj,int type,final String strid,final VarList parm)
	{
		return SysInfoByKenDelay(obj, type, -1, strid , parm );
	}
	
	/**
	 * Same delay rule as SysInfoDelay, then the message goes to each player in obj's area under
	 * obj's scene lock.
	 */
	public boolean SysInfoByKenDelay(FIXEDNESSID obj,int type,int delay,final String strid,final VarList parm)
	{
		if ( Exists( obj ) == false ) {
			return false;
		}
		if ( delay != -1 && delay < 0 ) {
			return false;
		}
		int areaindex = m_ObjectMaster.GetAreaIndex( obj );
		int sceneid = m_ObjectMaster.GetSceneID( obj );
		m_SceneMaster.LockSceneMsg(sceneid);
		SysInfoToArea( areaindex , type , delay , strid , parm );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	/**
	 * Has no delay parameter: -1 is passed for every player in the area.
	 */
	boolean SysInfoByPos(float x, float z, int type, final String strid, final VarList parm)
	{
		int areaindex = m_AreaMaster.FindPosIndex( x , z );
		if ( areaindex == -1 ) {
			return false;
		}
		
		int sceneid = m_AreaMaster.GetAreaScene( areaindex );
		m_SceneMaster.LockSceneMsg(sceneid);
		SysInfoToArea( areaindex , type , -1 , strid , parm );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	// Callers hold the scene message lock while this runs.
	void SysInfoToArea(int areaindex, int type, int delay, final String strid, final VarList parm)
	{
		// Each stored player gets its own copy of parm; players that no longer exist are skipped
		// while the walk still advances.
		if ( m_AreaMaster.GetPlayerCount( areaindex ) > 0 ) {
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer( areaindex );
			while ( player!=null ) {
				if ( !m_ObjectMaster.Exists(player) ) {
					player = m_AreaMaster.GetPlayer( areaindex );
					continue;
				}
				VarList var = new VarList();
				var.Unite(parm,0,parm.Size()-1);					
				MsgNode msg = new MsgNode(var);
				msg.m_Type = GameMsgDefine.SCENE_OBJECT_SYSINFO;
				msg.m_Msg.AddInt( type );
				msg.m_Msg.AddString(strid);
				msg.m_Msg.AddInt( delay );
				msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));
				
				int sceneid = m_ObjectMaster.GetSceneID( player );
				m_SceneMaster.AddSceneMsg(sceneid, msg);
				
				player = m_AreaMaster.GetPlayer( areaindex );
			}
			
		}
	}
	
	public boolean SysInfoByName(final String name, int type, final String strid, final VarList parm)
	{
		return SysInfoByNameDelay( name , type , -1 , strid , parm );
	}
	
	/**
	 * The delay is not range-checked on this path. Remote layout [0, name, type, strid, delay,
	 * parm...], which SysInfoByPlayer reads back with parameters from index 5.
	 */
	public boolean SysInfoByNameDelay(final String name, int type, int delay, final String strid, final VarList parm)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode(parm);
			msg.m_Type = GameMsgDefine.GAMEWORLD_SYSINFO;
			msg.m_Msg.AddInt( type );
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddInt( delay );
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(type);
			binarybuf.addString(strid);
			binarybuf.addInt(delay);

			for(int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));

			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName , 
						NIOGameServer.m_ServerName , 
						sid, 
						GameMsgDefine.G2G_SYSINFO_BY_NAME, 
						binarybuf.Package());

			binarybuf.Clear(); binarybuf=null;	
		}
		return true;
	}
	
	/**
	 * Example: [0, name, 2, strid, -1, 8] gives type 2, delay -1 and one parameter 8, queued as
	 * GAMEWORLD_SYSINFO when the name is registered on this server.
	 */
	boolean SysInfoByPlayer(BinaryBuf binbuf)
	{
		
		binbuf.getInt(0);
		String	name=binbuf.getString(1);

		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			int type = binbuf.getInt(2);
			String strid = binbuf.getString(3);
			int delay = binbuf.getInt(4);
			VarList var = new VarList();
			for(int i=5;i<binbuf.size();++i)
				var.AddTypeValue(binbuf.getType(i),binbuf.getValue(i));

			MsgNode msg = new MsgNode( var );
			msg.m_Type = GameMsgDefine.GAMEWORLD_SYSINFO;
			msg.m_Msg.AddInt( type );
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddInt( delay );
			msg.m_Msg.AddString(name);
			Peek( msg );
			
		}
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	public boolean SysInfoByChannel(int channel, int type, final String strid, final VarList parm)
	{
		return SysInfoByChannelDelay( channel , type , -1 , strid , parm );
	}
	
	/**
	 * Layout [channel, type, strid, delay, parm...], sent to every game server once the channel
	 * exists locally.
	 */
	public boolean SysInfoByChannelDelay(int channel, int type, int delay, final String strid, final VarList parm)
	{
		if( m_ChannelMaster.Exists(channel) ==false ) {
			return false;
		}
		// Here 0 is refused as well: only -1 or a positive delay passes.
		if ( delay != -1 && delay <= 0 ) 
			return false;
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(channel);
		binarybuf.addInt(type);
		binarybuf.addString(strid);
		binarybuf.addInt(delay);
		if(parm!=null)
            for(int i=0;i<parm.Size();++i)
            binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
				
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					GameMsgDefine.G2G_SYSINFO_BY_CHANNEL, 
					binarybuf.Package());
		
		binarybuf.Clear();binarybuf=null;
		return true;
	}
	
	public boolean SysInfoByWorld(int type, final String strid, final VarList parm)
	{
		return SysInfoByWorldDelay( type , -1 , strid , parm );
	}
	
	/**
	 * No checks; layout [type, strid, delay, parm...] sent to every game server and read back by
	 * SysInfoToWorld.
	 */
	public boolean SysInfoByWorldDelay(int type, int delay, final String strid, final VarList parm)
	{
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(type);
		binarybuf.addString(strid);
		binarybuf.addInt(delay);
		if( parm != null )
			for(int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					GameMsgDefine.G2G_SYSINFO_BY_WORLD, 
					binarybuf.Package());
		
		binarybuf.Clear();binarybuf=null;
		return true;
	}
	
	/**
	 * Builds one SERVER_SYSINFO for all clients: type, strid, delay only when it is not -1, and
	 * parm keyed from 0. Example: [1, id, -1, 5] gives type 1, strid id, parm {0:5} and no delay
	 * key.
	 */
	boolean SysInfoToWorld( BinaryBuf binarybuf)
	{
		PlatObject po = new PlatObject();
		po.put("type", binarybuf.getValue(0));
		po.put("strid", binarybuf.getValue(1) );
		Integer delay = binarybuf.getInt(2);
		if ( delay.intValue() != -1 ) {
			po.put("delay",delay);
		} 
		
		PlatObject parmpo = new PlatObject();
		for( int i=3;i<binarybuf.size();++i){
			parmpo.put(i-3,binarybuf.getValue(i));
		}
		po.put("parm",parmpo.toString());
		parmpo.clear();parmpo=null;
		NIOGameServer.m_EntryFunc.SendToAll(GameTalkDefine.SERVER_SYSINFO, po.ToString());
		
		po.clear();po=null;
		return true;
	}
	
	
	
	/**
	 * True only for a stored player that has this box id registered in ObjectMaster; the thread
	 * owner is not checked.
	 */
	public boolean ExistsMsgBox(FIXEDNESSID player, int msgboxid)
	{
		if ( !m_ObjectMaster.Exists( player ) ) {
			return false;
		}
		if ( Type(player) != TypeDefine.TYPE_PLAYER ) {
			return false;
		}
		return m_ObjectMaster.HaveMsgBoxID(player, msgboxid );
	}
	
	/**
	 * Queues the box to the player's scene as SCENE_OBJECT_MESSAGEBOX: box id, type, strid, info,
	 * param and then the player; each list travels as one entry.
	 */
	public boolean ShowMsgBox(FIXEDNESSID player, int msgboxid, int type, final String strid, final VarList info, final VarList param)
	{
		if( m_ObjectMaster.Exists(player) == false ) {
			return false;
		}
		if ( Type(player) != TypeDefine.TYPE_PLAYER ) {
			return false;
		}
		
		MsgNode msg = new MsgNode();
		msg.m_Type = GameMsgDefine.SCENE_OBJECT_MESSAGEBOX;
		msg.m_Msg.AddInt(msgboxid);
		msg.m_Msg.AddInt(type);
		msg.m_Msg.AddString(strid);
		msg.m_Msg.AddOther(info);
		msg.m_Msg.AddOther(param);
		msg.m_Msg.AddObject(player);
		
		int sceneid = m_ObjectMaster.GetSceneID( player );
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	/**
	 * In both this method and ShowMsgBox the first list argument is added first, so here parm
	 * comes before info. Remote layout [0, name, msgboxid, type, strid, parm.Size(), parm...,
	 * info...]; the size lets ShowMsgBoxByPlayer split the two lists.
	 */
	boolean ShowMsgBoxByName(String name, int msgboxid, int type,String strid, final VarList parm, final VarList info)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode();
			msg.m_Type = GameMsgDefine.GAMEWORLD_MSGBOX;
			msg.m_Msg.AddInt(msgboxid);
			msg.m_Msg.AddInt(type);
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddOther(parm);
			msg.m_Msg.AddOther(info);
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(msgboxid);
			binarybuf.addInt(type);
			binarybuf.addString(strid);
			binarybuf.addInt(parm.Size());

			for (int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));

			for(int i=0;i<info.Size();++i)
				binarybuf.addTypeValue(info.Type(i),info.GetValue(i));
			
			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName, 
						NIOGameServer.m_ServerName, 
						sid, 
						GameMsgDefine.G2G_SHOW_MSGBOX, 
						binarybuf.Package());

			binarybuf.Clear(); binarybuf=null;
		}
		return true;
	}

	// Shows a message box to a player, if the player is on this server
	boolean ShowMsgBoxByPlayer(BinaryBuf binbuf)
	{
		// Example: two parm values and one info value sit at indexes 6, 7 and 8; parmcount 2 sends
		// 6 and 7 to var and everything from 8 to info.
		binbuf.getInt(0);  
		String name = binbuf.getString(1);	// ·¢ËÍ¶ÔÏó
		// ²éÑ¯·¢ËÍ¶ÔÏóÊÇ·ñÔÚÏß
		String sid = m_ClientMaster.GetPlayerInServer(name); 
		if(sid == null){
			return false; 	
		}
		if(sid.equals(NIOGameServer.m_ServerName) ) {
			// GameServer
			int msgboxid = binbuf.getInt(2); 
			int parmcount = binbuf.getInt(5);
			VarList var = new VarList(); 
			for(int i = 6 ; i < parmcount+6 ; ++i){
				var.AddTypeValue(binbuf.getType(i), binbuf.getValue(i)); 
			}
			VarList info = new VarList();
			for(int i = 6+parmcount ; i < binbuf.size() ; ++i){
				info.AddTypeValue(binbuf.getType(i), binbuf.getValue(i)); 
			}
			MsgNode msg = new MsgNode(); 
			msg.m_Type = GameMsgDefine.GAMEWORLD_MSGBOX;
			msg.m_Msg.AddInt(msgboxid);
			msg.m_Msg.AddInt(binbuf.getInt(3));
			msg.m_Msg.AddString(binbuf.getString(4));
			msg.m_Msg.AddOther(var);
			msg.m_Msg.AddOther(info);
			msg.m_Msg.AddString(name);
			Peek(msg); 
		}
		binbuf.Clear(); 
		binbuf = null; 
		return true; 
	}
	
	/**
	 * A client's answer to a box, queued to the player's scene as SCENE_OBJECT_MSGBOXRETURN with
	 * box id, result and player; unknown clients and players no longer stored are dropped.
	 */
	void MsgBoxReturn(TalkID userid , int msgboxid , int res , VarList parm)
	{
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		if(player==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player==null){
			return;
		}
		if(!m_ObjectMaster.Exists(player)){
			return;
		}
		MsgNode msg = new MsgNode(parm);
		msg.m_Type = GameMsgDefine.SCENE_OBJECT_MSGBOXRETURN;
		msg.m_Msg.AddInt(msgboxid);
		msg.m_Msg.AddInt(res);
		msg.m_Msg.AddObject(player); 
		int sceneid = m_ObjectMaster.GetSceneID(player);
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
	}
	
	/**
	 * Invokes the handler declared for the box id as a static method, boxing the ints to match its
	 * Integer parameters. An exception from the handler arrives wrapped in
	 * InvocationTargetException and is only logged; an undeclared id does nothing.
	 */
	void CallMsgBoxFunc(FIXEDNESSID player, int msgboxid, int res, VarList parm)
	{
		Method func = m_OnceCallBackMaster.GetMsgBoxFunc(msgboxid);
		if(func!=null){
			try {
				func.invoke(null, player, msgboxid, res, parm);
			} catch (IllegalAccessException e) {
				m_log.error(e, e);
			} catch (InvocationTargetException e) {
				m_log.error(e, e);
			}
		}
	}
	
	/**
	 * Stores the coordinate only: no area change, no client message and no property callback,
	 * unlike MoveTo.
	 */
	public boolean SetX(FIXEDNESSID self,float x)
	{
		if(!Exists(self)){
			return false;
		}
		m_ObjectMaster.SetX(self, x);
		return true;
	}
	
	public boolean SetZ(FIXEDNESSID self,float z)
	{
		if(!Exists(self)){
			return false;
		}
		m_ObjectMaster.SetZ(self, z);
		return true; 
	}
	
	/**
	 * 0.0 for an object that is missing or owned by another thread, which cannot be told apart
	 * from a real position of 0.0.
	 */
	public float PosX(FIXEDNESSID self)
	{
		if(!Exists(self)){
			return 0.0f;
		}
		return m_ObjectMaster.PosX(self);
	}
	
	public float PosZ(FIXEDNESSID self)
	{
		if(!Exists(self)){
			return 0.0f;
		}
		return m_ObjectMaster.PosZ(self); 
	}

	/**
	 * Stored and owned by the calling thread, or parentless; most public methods gate on this, so
	 * a null or foreign object reads as absent.
	 */
	public boolean Exists(FIXEDNESSID self)
	{
		if(self==null){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		return IsInThread(self);
	}
	
	// ÉèÖÃÒþ²Ø
	public boolean Hide(FIXEDNESSID obj , int type)	
	{
		// ÉèÖÃÒþ²ØÀàÐÍ 
		if(type<TypeDefine.HIDE_NORMAL || type>TypeDefine.HIDE_VANISH){
			// Only codes from HIDE_NORMAL to HIDE_VANISH inclusive are accepted.
			return false;
		}
		if(!Exists(obj)){
			return false;
		}
		// ËÄÖÖ×´Ì¬Ö»ÄÜÓÐÒ»ÖÖ°É 
		if(m_ObjectMaster.GetHide(obj) == type){
			// Setting the state the object already has returns false and sends nothing.
			return false;
		}
		// ÏÞÖÆ²»ÄÜÒþ²ØµÄÀàÐÍ 
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
		// Boxes, items and scenes cannot be hidden, and the object must sit directly in a scene
		// that the calling thread can see.
		if(objtype==TypeDefine.TYPE_BOX 
			||objtype==TypeDefine.TYPE_ITEM 
			||objtype==TypeDefine.TYPE_SCENE){
			return false;
		}
		// ±ØÐë´æÔÚÓÚ³¡¾°ÄÚ 
		FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
		if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return false;
		}
		if(!Exists(parent)) {
			return false; 			
		}
		// ×ÓÎïÌåÕýÈ·ÐÔ¼ì²â,³¡¾°Ö»ÄÜÓÐÍæ¼Ò£¬NPC,Êó±êÈý¸ö×ÓÀà 
		int parenttype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(parent));
		if(parenttype != TypeDefine.TYPE_SCENE) {
			return false; 
		}
		// Èç¹ûÖ®Ç°²»Ïû³ý¿Í»§¶ËÏÔÊ¾,Ôò·¢ËÍÏû³ý´ÓÖÜÎ§ÇøÓò
		if(m_ObjectMaster.GetHide(obj) != TypeDefine.HIDE_NORMAL){
			// An object not in HIDE_NORMAL is currently sent to nearby clients, so they are told
			// to delete it first; the area broadcasts skip HIDE_NORMAL objects.
			int areaindex = m_ObjectMaster.GetAreaIndex(obj);
			DelObjectToAboutArea(areaindex, obj); 
		}
		// Only the state is stored here; no client receives the object again from this method.
		m_ObjectMaster.SetHide(obj, type); 
		return true; 
	}
	
	public int GetHide(FIXEDNESSID obj)
	{
		// Òþ²ØÀàÐÍ
		if(!Exists(obj)){ 
			// A missing or foreign object reports HIDE_VANISH.
			return TypeDefine.HIDE_VANISH;
		}
		return m_ObjectMaster.GetHide(obj);
	}
	
	/**
	 * Brings a hidden object back to HIDE_NO, with the same type and scene-parent rules as Hide. A
	 * HIDE_NORMAL object is broadcast to its area again; a HIDE_VANISH object goes through
	 * PlayerMutualAboutArea, which also sends nearby players and NPCs to it.
	 */
	public boolean Show(FIXEDNESSID obj)
	{
		if(!Exists(obj)){
			return false;
		}
		
		// ÀàÐÍÏÔÊ¾Óë·ñ¼ì²â 
		int hide = m_ObjectMaster.GetHide(obj); 
		if(hide==TypeDefine.HIDE_NO){
			return false; 
		}
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
		if(objtype==TypeDefine.TYPE_BOX 
			||objtype==TypeDefine.TYPE_ITEM
			||objtype==TypeDefine.TYPE_SCENE){
			return false;
		}
		// ±ØÐë´æÔÚÓÚ³¡¾°ÄÚ 
		FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
		if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return false;
		}
		if(!Exists(parent)) {
			return false; 			
		}
		// ×ÓÎïÌåÕýÈ·ÐÔ¼ì²â,³¡¾°Ö»ÄÜÓÐÍæ¼Ò£¬NPC,Êó±êÈý¸ö×ÓÀà 
		int parenttype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(parent));
		if(parenttype != TypeDefine.TYPE_SCENE) {
			return false; 
		}
		// ±ê¼ÇÓìÖÖ
		int areaindex = m_ObjectMaster.GetAreaIndex(obj);
		// Change marks the cached send string stale, so the broadcast below builds a fresh one
		// carrying the new state.
		m_ObjectMaster.Change(obj);
		m_ObjectMaster.SetHide(obj, TypeDefine.HIDE_NO);
		// ¸ø¿Í»§¶Ë·¢ËÍÒÑÏÔÊ¾ÏûÏ¢
		if(hide == TypeDefine.HIDE_NORMAL){
			ObjectBroadcastAboutArea(areaindex, obj); 
		}else if(hide == TypeDefine.HIDE_VANISH){
			// ½öÍâ¹Û¶ÔÍæ¼ÒºÍÍæ¼Ò¶Ô×ÔÉíÓëÖÜÎ§ÏÔÊ¾
			PlayerMutualAboutArea(areaindex, m_ObjectMaster.GetTalkID(obj), obj , true); 
		}
		return true; 
	}
	
	/**
	 * Compares the calling thread's id with the owner id ObjectMaster holds for the object. Any
	 * object without a parent passes from any thread.
	 */
	boolean IsInThread(FIXEDNESSID self)
	{
		long threadid = Thread.currentThread().getId();
		long ownerthreadid = m_ObjectMaster.GetThreadID(self);
		return threadid==ownerthreadid || m_ObjectMaster.Parent(self) == FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	
	/**
	 * FIXEDNESSID_INIT() for FIXEDNESSID_INIT() itself and for missing or foreign objects.
	 */
	public FIXEDNESSID Parent(FIXEDNESSID self)
	{
		if(self==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || !Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		return m_ObjectMaster.Parent(self);
	}
	
	// »ñÈ¡Ö¸¶¨¶ÔÏó»ñÈ¡ÓÎÏ·ÊÀ½çµÄ¸¸¶ÔÏó(Íæ¼Ò)
	public FIXEDNESSID GetGameWorldParent(FIXEDNESSID self)
	{
		if(self==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || !Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		// Walks up at most three parents and returns the highest object below a scene, or the top
		// of a chain that ends without one; a parentless object returns itself. Example: item in
		// box in player in scene moves item, box, player, sees the scene and returns player; a
		// deeper chain returns FIXEDNESSID_INIT().
		FIXEDNESSID current = self; 
		FIXEDNESSID parent = m_ObjectMaster.Parent(self);
		int i  = 3;
		while(i-- !=0) {
			if(Type(parent)==TypeDefine.TYPE_SCENE || parent==FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
				return current; 
			}
			current = parent; 
			parent = m_ObjectMaster.Parent(parent); 
		}
		return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	
	// ÉèÖÃÀàÊý¾Ý³¤¶È(+»ù´¡ÀàGameWorld)
	boolean SetClassCount(int size)
	{
		// Reserves one slot past the given count for the built-in GameWorld class: size 10 makes
		// 11 slots and puts GameWorld, with type 32, at index 10. Only the SetClassCount result is
		// returned; the SetClass result is not.
		boolean res = m_ClassMaster.SetClassCount(size+1);
		SetClass(size, "GameWorld", 32, 0, 0); 	// ÖÐ¼ÓÈëÓÎÏ·ÊÀ½ç×é¼þ 
		return res;
	}
	void InitPropertyIndex()
	{
		// Caches property indexes by name: Sex, Constellation and Nation from MoveObject, Name and
		// SelectFlag from the player class, BoxName from the base box class and BoxPos from Item.
		// It must run after those classes and properties are registered, or the cached values are
		// whatever FindPropertyIndex returns for a missing name.
		int moveclassindex = m_ClassMaster.FindClass("MoveObject");
		m_PropertyIndex.m_SexIndex = m_ClassMaster.FindPropertyIndex(moveclassindex, "Sex");
		m_PropertyIndex.m_Constellation = m_ClassMaster.FindPropertyIndex(moveclassindex, "Constellation");
		m_PropertyIndex.m_Nation = m_ClassMaster.FindPropertyIndex(moveclassindex, "Nation");
		int playerclassindex = m_ClassMaster.m_PlayerClassIndex;
		m_PropertyIndex.m_NameIndex = m_ClassMaster.FindPropertyIndex(playerclassindex, "Name");
		m_PropertyIndex.m_SelectFlag = m_ClassMaster.FindPropertyIndex(playerclassindex, "SelectFlag");
		m_PropertyIndex.m_BoxName = m_ClassMaster.FindPropertyIndex(m_ClassMaster.m_BoxClassIndex, "BoxName");
		int itemindex = m_ClassMaster.FindClass("Item");
		m_PropertyIndex.m_BoxPos = m_ClassMaster.FindPropertyIndex(itemindex, "BoxPos");
	}
	
	boolean SetClass(int classindex , String name , int type , int parent , int childcount)
	{
		return m_ClassMaster.AddClass(classindex, name, type, parent, childcount);
	}
	
	int FindClassIndex(String classname)
	{
		return m_ClassMaster.FindClass(classname);
	}
	
	boolean AddChild(int index, int child){
		return m_ClassMaster.AddChild(index, child);
	}
	
	void SetClassPropertyCount(int index, int size)
	{
		m_ClassMaster.SetPropertyCount(index, size);
	}
	
	boolean AddClassProperty(int index,int property,String name,int type,int Public,int Private,int save,int atonce)
	{
		// The flags are reordered: Public, Private and save arrive in that order but reach
		// ClassMaster.AddProperty as save, Public, Private.
		return m_ClassMaster.AddProperty(index, property, name, type, save, Public, Private, atonce);
	}
	
	public int FindPropertyIndex(FIXEDNESSID self , String name)
	{
		// No existence or thread check; the class index is read for any id ObjectMaster knows.
		return m_ClassMaster.FindPropertyIndex(m_ObjectMaster.GetClassIndex(self), name);
	}
	
	public int FindPropertyIndex(int index, String name)
	{
		return m_ClassMaster.FindPropertyIndex(index, name);
	}
	
	public int GetPropertyType(int classindex , int propertyindex)
	{
		return m_ClassMaster.GetPropertyType(classindex, propertyindex); 
	}
	
	public int GetPropertyType(FIXEDNESSID obj , int propertyindex)
	{
		if(!Exists(obj)){
			// 0 when the object is missing or foreign.
			return 0;
		}
		return m_ObjectMaster.PropertyType(obj, propertyindex);
	}
	
	void SetClassRecordCount(int classindex,int size)
	{
		m_ClassMaster.SetRecordCount(classindex, size);
	}
	
	/**
	 * Registers a record's shape: name, save and private flags, column count, maximum rows and key
	 * column; AddClassRecordClo then gives each column its type code.
	 */
	void AddClassRecord(int classindex,int index,String name,int save,int Private,int clo,int maxrows,int key)
	{
		m_ClassMaster.AddRecord(classindex, index, name, save, Private, clo, maxrows, key);
	}
	
	/**
	 * Column type codes are the property codes (int, float, string, object) that the record
	 * methods test before each cast.
	 */
	void AddClassRecordClo(int classindex , int index , int type)
	{
		m_ClassMaster.AddRecordClo(classindex, index, type);
	}
	
	int GetClassRecordClos(int classindex , int index)
	{
		return m_ClassMaster.GetRecordClos(classindex, index);
	}
	
	int GetClassRecordCloType(int classindex , int index , int clo)
	{
		return m_ClassMaster.GetRecordClosType(classindex, index, clo);
	}
	
	public int FindRecordIndex(FIXEDNESSID self, String recname)
	{
		return m_ClassMaster.FindRecordIndex(m_ObjectMaster.GetClassIndex(self), recname);
	}
	
	public int FindRecordIndex(int index, String recname)
	{
		return m_ClassMaster.FindRecordIndex(index, recname);
	}
	
	// ÉèÖÃ³¡¾°NPC¹²ÏíÆ¤·ô Êý¾ÝÄ£°å 
	boolean AddSceneModel(int config , ObjectModelEntity scenemodel)
	{
		// A config number already used for a scene model is refused, so the first model registered
		// under a number is kept; the NPC and item versions below follow the same rule.
		if(m_ObjectModelMaster.FindSceneConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddSceneModel(config, scenemodel); 
		return true;
	}
	
	boolean AddNpcModel(int config,ObjectModelEntity scenemodel)
	{
		if(m_ObjectModelMaster.FindNpcConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddNpcModel(config, scenemodel);
		return true;
	}
	
	ObjectModelEntity FindNpcModel(int config)
	{
		return m_ObjectModelMaster.GetNpcModel(config);
	}
	
	ObjectModelEntity FindItemModel(int config)
	{
		return m_ObjectModelMaster.GetItemModel(config);
	}
	
	boolean AddItemModel(int config, ObjectModelEntity itemmodel)
	{
		if(m_ObjectModelMaster.FindItemConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddItemModel(config, itemmodel);
		return true;
	}
	
	// dimensionÎªÓìÖÖ¿é´óÐ¡(Í¬Ò»ÓìÖÖÖÐ£¬°²Éè·þÎñ¿Í·þÎïÌåÍ¬²½ÏÞÖÆ(Ë®Æ½¾àÀëÇøÓò)
	boolean SetWorldInfo(int left , int top ,int right ,int bottom , int dimension)
	{
		// Hands the world bounds and the dimension value to AreaMaster, which FindPosIndex relies
		// on for every position lookup.
		return m_AreaMaster.SetWorldInfo(left, top, right, bottom, dimension);
	}
	
	/**
	 * Assigns a scene id to the areas in a rectangle; CreateGameWorld later registers each area
	 * with the scene it names.
	 */
	boolean SetAreaScene(int left,int top,int right,int bottom,int sceneid)
	{
		return m_AreaMaster.SetAreaScene(left, top, right, bottom, sceneid);
	}
	
	
	// ³¡¾°ID
	public int GetSceneID(FIXEDNESSID scene)
	{
		// No thread check here; -1 for an object that is not stored.
		if(!m_ObjectMaster.Exists(scene)){
			return -1; 
		}
		return m_ObjectMaster.GetSceneID(scene);
	}
	
	/**
	 * Only players known to this server's ClientMaster by name; FindPlayerGameWorld asks the
	 * cross-server registry instead.
	 */
	public boolean FindPlayer(String name)
	{
		return m_ClientMaster.GetRole(name) != FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	
	// check whether the player is in some game world
	public boolean FindPlayerGameWorld(String name)
	{
		// Uses the registry filled by PlayerLoadGame, so it is true for a player on any server.
		return m_ClientMaster.GetPlayerInServer(name)!=null;
	}
	
	boolean FindAccountGameWorld(String account)
	{
		return m_ClientMaster.GetAccountInServer(account) != null;
	}
	
	/**
	 * Only players. The client connection is closed first, then the database side is asked to
	 * delete the role by TalkID, name, account and UID with parm.
	 */
	public boolean DelRole(FIXEDNESSID self,int parm)
	{
		if(!Exists(self)){
			return false;
		}
		if(m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self)) != TypeDefine.TYPE_PLAYER){
			return false;
		}
		String name = m_ObjectMaster.QueryString(self, m_PropertyIndex.m_NameIndex);
		String account = m_ObjectMaster.GetAccount(self);
		String uid = m_ObjectMaster.UID(self);
		TalkID tid = m_ObjectMaster.GetTalkID(self);
		NIOGameServer.m_EntryFunc.CloseClient(tid); 
		NIOGameServer.m_GameDBFunc.DelRole(tid, name, account, uid, parm);
		return true;
	}
	
	public FIXEDNESSID GetPlayer(String name)
	{
		// SceneMaster keeps players by name; null is turned into FIXEDNESSID_INIT() so callers
		// compare against one value.
		FIXEDNESSID res = m_SceneMaster.GetPlayer(name);
		if(res == null){
			return  FIXEDNESSID_INIT.FIXEDNESSID_INIT(); 
		}
		return res;
	}
	
	// »ñÈ¡¿Í»§¶Ë»òµÇÂ¼·þ»ñÈ¡µÄÒ»Ð©ÐÅÏ¢
	public String GetAccount(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		return m_ObjectMaster.GetAccount(player);
	}
	
	public String GetIP(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		// Returns the value ObjectMaster.GetConfig holds for the player.
		return m_ObjectMaster.GetConfig(player); 
	}
	
	public String GetPsw(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		return m_ObjectMaster.GetPsw(player);
	}
	
	public int GetGmLevel(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetGmLevel(player);
	}
	
	public int GetAdult(FIXEDNESSID player)
	{ 
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetAdult(player);
	}
	
	public int GetAdultTime(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetAdultTime(player);
	}
	
	/**
	 * Only sends the purse request with account and name and returns true; no purse value comes
	 * back from this call.
	 */
	public boolean QueryPurse(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex); 
		NIOGameServer.m_GameDBFunc.QueryPurse(account, name); 
		return true; 
	}
	
	/**
	 * decvalue is passed to the database side as given, with no range check.
	 */
	public boolean DecPurse(FIXEDNESSID player,int decvalue)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		NIOGameServer.m_GameDBFunc.DecPurse(account, decvalue);
		return true;
	}
	
	public boolean QueryGift(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex); 
		NIOGameServer.m_GameDBFunc.QueryGift(account, name);
		return true; 
	}
	
	public boolean DelGift(FIXEDNESSID player,int time)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		NIOGameServer.m_GameDBFunc.DelGift(account, time);
		return true;  
	}
	
	/**
	 * Passes a purse value to scripts by firing the GameWorld class's OnCreate with (name, value)
	 * and null objects; the GameWorld class's events carry several external replies this way.
	 */
	void PurseReturn(String name , int value)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddInt(value);
		m_log.info(name + " callback OnCreate Purse:"+value);
		m_ClassMaster.OnCreate(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	

	/**
	 * Fires the GameWorld class's OnEntry with name, time and then one string per gift in list
	 * order.
	 */
	void GiftReturn(String name , ArrayList<String> giftlist , int time)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddInt(time);
		for(int i = 0 ; i < giftlist.size() ; ++ i ) {
			varlist.AddString(giftlist.get(i));
		}
		m_ClassMaster.OnEntry(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	
	/**
	 * Fires the GameWorld class's OnLeave with name, account and UID.
	 */
	void DelRoleCallBack(String name , String account , String uid)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddString(account);
		varlist.AddString(uid);
		m_ClassMaster.OnLeave(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	
	
	// ÊôÐÔ±ä»¯»Øµ÷ º¯Êý
	void ProCallBack(FIXEDNESSID self,int index,Object oldvalue) 
	{
		// -1 means no callback was bound with AddProCallBack. The handler is called statically
		// with the object and its old value; exceptions from it are logged and do not undo the
		// change already stored and sent.
		int procallindex = m_ObjectMaster.GetProCallBack(self, index); 
		if(procallindex!=-1){ 
			Method func = m_OnceCallBackMaster.GetPropertyFunc(procallindex);
			try {
				func.invoke(null, new Object[] {self , oldvalue});
			} catch (IllegalAccessException e) {
				m_log.error(e, e);
			} catch (InvocationTargetException e) {
				m_log.error(e, e);
			}
		}
	}
	
	
	@Override
	public String toString() {
		
		return super.toString();
	}

	/**
	 * Decides who hears about a property change; parentless objects tell nobody. A public property
	 * of an object not in HIDE_NORMAL goes to everyone who can see it: a box's viewers, or the
	 * players around a non-box object standing in a scene. Anything else goes only to an owning
	 * player, and only for public or private properties of a player, a box held by a player, or an
	 * item whose top holder is a player.
	 */
	void SendPropertyChange(FIXEDNESSID self, int index, Object value){
		if(m_ObjectMaster.Parent(self) == FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
			return;
		}
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if(m_ClassMaster.GetPropertyPublic(classindex, index) == 1 && m_ObjectMaster.GetHide(self) != TypeDefine.HIDE_NORMAL){
			// Marks the object changed so the next GetObjectString rebuilds its cached public
			// string.
			m_ObjectMaster.Change(self);
			
			if(m_ClassMaster.GetClassType(classindex) == TypeDefine.TYPE_BOX){
				// send to every player viewing this object
				PlatObject po = new PlatObject();
				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				// The message is {objid, <property name>: value}; the key is the property's name,
				// not its index.
				po.put(m_ClassMaster.GetPropertyName(classindex, index), value);
				
				String postr = po.toString();
				for(int i= 0;i<m_ObjectMaster.GetBoxViewPlayerCount(self);++i){
					SendToClient(GameTalkDefine.SERVER_OBJECT_PROPERTY_CHANGE,m_ObjectMaster.GetTalkID(m_ObjectMaster.GetBoxViewPlayer(self,i)),postr);
				}
				
				po.clear();
				po = null;
				
			}else{
				FIXEDNESSID parent = m_ObjectMaster.Parent(self);
				// A non-box object whose parent is not a scene is not broadcast from this branch.
				if(Type(parent) != TypeDefine.TYPE_SCENE){
					return;
				}
				int areaindex = m_ObjectMaster.GetAreaIndex(self);
				// A negative area index sends nothing.
				if(areaindex < 0){
					return;
				}
				
				PlatObject po = new PlatObject();
				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				po.put(m_ClassMaster.GetPropertyName(classindex, index), value);
				
				try {
					MsgBroadcastAboutArea(areaindex, GameTalkDefine.SERVER_OBJECT_PROPERTY_CHANGE, po, self);
				} catch (ServiceException e) {
					m_log.error(e,e);
					
				}
				
				po.clear();
				po = null;
			}
		}else{
			if(m_ClassMaster.GetPropertyPublic(classindex,index) != 1 && m_ClassMaster.GetPropertyPrivate(classindex,index)!=1){
				return;
			}
			//条件判断,只发给对应的玩家
			if(m_ClassMaster.GetClassType(classindex) != TypeDefine.TYPE_PLAYER &&
					m_ClassMaster.GetClassType(classindex) != TypeDefine.TYPE_BOX &&
					m_ClassMaster.GetClassType(classindex) != TypeDefine.TYPE_ITEM){
				return;
			}
			FIXEDNESSID sendobj = self;
			if(m_ClassMaster.GetClassType(classindex) == TypeDefine.TYPE_BOX){
				// A box reports to its direct parent, which must be a player.
				sendobj = Parent(self);
				if(Type(sendobj) != TypeDefine.TYPE_PLAYER){
					return;
				}
			}
			
			if(m_ClassMaster.GetClassType(classindex) == TypeDefine.TYPE_ITEM){
				// An item reports to the top holder found by GetGameWorldParent, such as the
				// player for an item in that player's box.
				sendobj = GetGameWorldParent(self);
				if(Type(sendobj) != TypeDefine.TYPE_PLAYER){
					return;
				}
			}
			PlatObject po = new PlatObject();
			PlatObject por = PlatObjectUtils.from(self);
			po.put("objid", por.toString());
			po.put(m_ClassMaster.GetPropertyName(classindex,index), value);
			SendToClient(GameTalkDefine.SERVER_OBJECT_PROPERTY_CHANGE,m_ObjectMaster.GetTalkID(sendobj),po.toString());
			
			po.clear();
			po = null;
			por.clear();
			por =null;
			
		}
	}
	
	public boolean SetInt(FIXEDNESSID self, int index, int value) {
		// Writes an info line whenever the IsWaitPurse index is set, before any check runs.
		if(index == com.d2.serv.game.Public.PropertyIndex.IsWaitPurse) {
			m_log.info("-----玩家等待钱包设置，value: " + value);
		}
		// Thread ownership is checked before existence here, the reverse of SetString and
		// SetObject; both must pass.
		if(!IsInThread(self)){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		// The old value is read first so ProCallBack can pass it on. Clients are told before the
		// callback runs, and neither happens when ObjectMaster refuses the write.
		int oldvalue = m_ObjectMaster.QueryInt(self,index);
		if(m_ObjectMaster.SetInt(self,index,value) == false){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetFloat(FIXEDNESSID self, int index, float value) {
		if(!IsInThread(self)){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		float oldvalue = m_ObjectMaster.QueryFloat(self,index);
		if(!m_ObjectMaster.SetFloat(self,index,value)){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetString(FIXEDNESSID self, int index, String value) {
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		String oldvalue = m_ObjectMaster.QueryString(self,index);
		if(!m_ObjectMaster.SetString(self,index,value)){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetObject(FIXEDNESSID self, int index, FIXEDNESSID value) {
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		FIXEDNESSID oldvalue = m_ObjectMaster.QueryObject(self,index);
		if(!m_ObjectMaster.SetObject(self,index,value)){
			return false;
		}
		
		// Clients receive the new object id as a PlatObject string, while the callback receives
		// the old FIXEDNESSID itself.
		PlatObject povalue = PlatObjectUtils.from(value);
		SendPropertyChange(self,index,povalue.toString());
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean IncInt(FIXEDNESSID self, int index, int inc) {
		// An increment of 0 returns false without touching anything, so no message or callback
		// follows.
		if(inc == 0 ){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		
		int oldvalue = m_ObjectMaster.QueryInt(self,index);
		// Plain int addition, so it wraps on overflow. Example: old 5 with inc -2 stores 3, sends
		// 3 and gives the callback 5.
		int res = oldvalue + inc;
		if(!m_ObjectMaster.SetInt(self,index,res)){
			return false;
		}
		
		SendPropertyChange(self,index,res);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	/**
	 * 0 for a missing or foreign object, the same as a stored 0.
	 */
	public int QueryInt(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return 0;
		}
		if(!IsInThread(self)){
			return 0;
		}
		return m_ObjectMaster.QueryInt(self,index);
	}
	
	public float QueryFloat(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return (float)0.0;
		}
		if(!IsInThread(self)){
			return (float)0.0;
		}
		return m_ObjectMaster.QueryFloat(self,index);
	}
	
	public String QueryString(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return "";
		}
		if(!IsInThread(self)){
			return "";
		}
		return m_ObjectMaster.QueryString(self,index);
	}
	
	public FIXEDNESSID QueryObject(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(!IsInThread(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		return m_ObjectMaster.QueryObject(self,index);
	}

	/**
	 * Unlike GetPropertyType(FIXEDNESSID, int), there is no existence or thread check.
	 */
	int PropertyType(FIXEDNESSID self, int index){
		return m_ObjectMaster.PropertyType(self, index);
	}
	
	int PropertyIndex(FIXEDNESSID self, String name){
		int classindex = m_ObjectMaster.GetClassIndex(self);
		return m_ClassMaster.FindPropertyIndex(classindex, name);    
	}
	    
	/**
	 * The at-once flag comes from the class definition, not from the object.
	 */
	int PropertyAtOnce(FIXEDNESSID self, int index){
	    int classindex = m_ObjectMaster.GetClassIndex(self); 
	    return m_ClassMaster.GetPropertyAtonce(classindex, index);    
	}
	
	//config
	ObjectModelEntity GetConfigModel(String config){
		
		// The first character picks the model table (i item, n NPC, s scene) and the rest is
		// parsed as a decimal number, so "n1001" looks up NPC model 1001. Strings shorter than two
		// characters and unknown letters return null; a non-numeric rest makes Integer.parseInt
		// throw NumberFormatException before the letter is checked.
		if(config.length() < 2){
			return null;
		}
		String prefix = config.substring(0,1);
		
		int conf = Integer.parseInt(config.substring(1,config.length()));
		ObjectModelEntity model = null;
		
		switch (prefix.toCharArray()[0]) {
			case 'i':
				model = m_ObjectModelMaster.GetItemModel(conf);
				break;
			case 'n':
				model = m_ObjectModelMaster.GetNpcModel(conf);
				break;
			case 's':
				model = m_ObjectModelMaster.GetSceneModel(conf);
				break;
			default:
				return null;
		}
		return model;
	}
	
	/**
	 * -1 when the config has no model.
	 */
	public int GetConfigClassIndex(String config){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return -1;
		}
		return model.GetClassIndex();
	}

	public int QueryConfigInt(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}		
		
		int classindex = model.GetClassIndex();
		
		// The type comes from the model's class, and the stored value is cast only when that type
		// is int; a missing value reads as 0.
		if(m_ClassMaster.GetPropertyType(classindex, index) != TypeDefine.PROPERTY_TYPE_INT){
			return 0;
		}
		
		Object v = model.GetConfigValue(index);
		if (v == null) {
			return 0;
		}
		// Casting Object to int unboxes through Integer, so the stored value must be an Integer.
		return (int) v;
	}
	
	public float QueryConfigFloat(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return (float)0.0;
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetPropertyType(classindex, index) != TypeDefine.PROPERTY_TYPE_FLOAT){
			return (float)0.0;
		}
		
		Object v = model.GetConfigValue(index);
		if(v == null){
			return (float)0.0;
		}
		return (float) v;
	}
	
	public String QueryConfigString(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return "";
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetPropertyType(classindex, index) != TypeDefine.PROPERTY_TYPE_STRING){
			return "";
		}
		
		Object v = model.GetConfigValue(index);
		if(v == null){
			return "";
		}
		return (String) v;
	}

	/**
	 * Row count of a model record; 0 when the config has no model.
	 */
	public int GetConfigRecordRows(String config, int recindex){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}
		return model.GetRecRows(recindex);
	}

	public int QueryConfigRecordInt(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}
	
		int classindex = model.GetClassIndex();
	
		// The class's column type guards the cast, as in the property lookups above.
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_INT){
			return 0;
		}	
	
		Object v = model.GetConfigRecValue(recindex, row, clo);
		if(v == null){
			return 0;
		}
		return (int) v;
	}

	public float QueryConfigRecordFloat(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return (float) 0.0;
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_FLOAT){
			return (float)0.0;
		}
		
		Object v = model.GetConfigRecValue(recindex, row, clo);
		if(v == null){
			return (float) 0.0;
		}
		return (float) v;
	}

	public String QueryConfigRecordString(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return "";
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_STRING){
			return "";
		}
		
		Object v = model.GetConfigRecValue(recindex, row, clo);
		if(v == null){
			return "";
		}
		return (String) v;
	}

	/**
	 * Looks up the callback bound with AddRecordCallBack (-1 for none) and calls it statically
	 * with (self, type, row, clo); exceptions from it are logged only.
	 */
	void RecordCallBack(FIXEDNESSID self, int recindex, int type, int row, int clo){
		    int reccallindex = m_ObjectMaster.GetRecordCallBack(self, recindex);
		    if (reccallindex != -1) {
		        Method func = m_OnceCallBackMaster.GetRecordFunc(reccallindex);
		        try {
					func.invoke(null, self, type, row, clo);
				} catch (IllegalAccessException e) {
					m_log.error(e,e);
				} catch (InvocationTargetException e) {
					m_log.error(e,e);
				}
		    }
		}

	/**
	 * Record changes go only to the player at the top of self's holder chain, found by
	 * GetGameWorldParent; records of anything not held by a player are not sent. Every message has
	 * objid, recname and type; SETVALUE adds row, clo and value, SETROWS and ADDROWS add row and
	 * rowsvalue, DELROWS adds row, and other types such as a clear send only the three base
	 * fields.
	 */
	void SendRecordChange(FIXEDNESSID self, int recindex, int row, int clo, 
		        int type, Object value){
		    FIXEDNESSID sendobj = GetGameWorldParent(self);
		    if (Type(sendobj) != TypeDefine.TYPE_PLAYER) {
		        return ;
		    }
		    
		    PlatObject po = new PlatObject();
		    PlatObject objid = PlatObjectUtils.from(self);
		    po.put("objid",objid.toString());
		    objid.clear();
		    objid = null;
		    
		    int classindex = m_ObjectMaster.GetClassIndex(self);
		    po.put("recname",m_ClassMaster.GetRecordName(classindex, recindex));
		    po.put("type",type);
		    
		    switch (type) {
		        case TypeDefine.RECORD_CALLBACK_SETVALUE:{
		        	po.put("row",row);
		        	po.put("clo", clo);
		        	po.put("value",value);
		        }
		        break;
		        case TypeDefine.RECORD_CALLBACK_SETROWS:{
		        	po.put("row",row);
		            PlatObject rowjs = new PlatObject();
		            String c="c";
		            VarList var = (VarList)value;
		            // For row messages clo carries the column count and value the VarList, keyed
		            // c0, c1, and so on: three columns give c0, c1 and c2. Object columns are sent
		            // as their PlatObject string.
		            for (int i=0; i<clo; ++i) {
		                String cx = c + Integer.toString(i);
		                if (var.Type(i) == TypeDefine.PROPERTY_TYPE_OBJECT) {
		                	FIXEDNESSID vid = var.ObjectValue(i);
		                	PlatObject vobj = PlatObjectUtils.from(vid);
		                	rowjs.put(cx,vobj.toString());
		                } else {
		                	rowjs.put(cx,var.GetValue(i));
		                }
		            }
		            
		            po.put("rowsvalue",rowjs.toString());
		            rowjs.clear();
		            rowjs = null;
		        }
		        break;
		        case TypeDefine.RECORD_CALLBACK_DELROWS:{
		        	po.put("row", row);
		        }
		        break;
		        case TypeDefine.RECORD_CALLBACK_ADDROWS:{
		        	po.put("row", row);
		            PlatObject rowjs = new PlatObject();
		            String c="c";
		            VarList var = (VarList)value;
		            for (int i=0; i<clo; ++i) {
		                String cx = c + Integer.toString(i);
		                if (var.Type(i) == TypeDefine.PROPERTY_TYPE_OBJECT) {
		                	FIXEDNESSID vid = var.ObjectValue(i);
		                	PlatObject vobj = PlatObjectUtils.from(vid);
		                	rowjs.put(cx,vobj.toString());
		                } else {
		                	rowjs.put(cx,var.GetValue(i));
		                }
		            }
		            
		            po.put("rowsvalue",rowjs.toString());
		            rowjs.clear();
		            rowjs = null;
		        }
		        break;
				default:
					break;
		    }
		    
		    SendToClient(GameTalkDefine.SERVER_OBJECT_RECORD_CHANGE, 
		            m_ObjectMaster.GetTalkID(sendobj), po.toString());
		    
		    po.clear();
		    po = null;
		}

	public boolean AddRecordRows(FIXEDNESSID self, int recindex, int rows, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    // Checks in order: record index within the class's record count and defined, current rows
	    // below the record's maximum, rows either -1 or a position from 0 to the current row
	    // count, one value per column with matching type, and for keyed records a key value not
	    // already present. Any failure returns false with nothing changed.
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    int row = m_ObjectMaster.GetRecordRows(self, recindex);
	    if (row >= m_ClassMaster.GetRecordMaxRows(classindex, recindex)) {
	        return false;
	    }
	    // rows equal to the current count is allowed. Example: with 4 rows, rows 4 or -1 both
	    // write the new values at row 4, and rows 1 writes them at row 1.
	    if ((rows != -1) && (rows < 0 || rows > m_ObjectMaster.GetRecordRows(self, recindex))) {
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    if (value.Size() != clos) {
	        return false;
	    }
	    for (int i=0; i<clos; i++) {
	        if (m_ClassMaster.GetRecordClosType(classindex, recindex, i) != value.Type(i)) {
	            return false;
	        }
	    }
	    
	    int key = m_ClassMaster.GetRecordKey(classindex, recindex);
	    if(key != -1 && (m_ObjectMaster.FindRecordKey(self, recindex, value.GetValue(key)))){
	    	return false;
	    }
	    // The row is created first, then the values are appended column by column into row r.
	    m_ObjectMaster.AddRecordRows(self, recindex, rows);
	    // -1 appends at the end
	    int r = rows;
	    if (r == -1) {
	        r = m_ObjectMaster.GetRecordRows(self, recindex) - 1;
	    }
	    for (int i=0; i<clos; i++) {
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case TypeDefine.PROPERTY_TYPE_INT:{
					m_ObjectMaster.AddRecordValue(self, recindex, r, value.IntValue(i));
				}
				break;

				case TypeDefine.PROPERTY_TYPE_FLOAT:{
					m_ObjectMaster.AddRecordValue(self, recindex, r, value.FloatValue(i));
				}
				break;

				case TypeDefine.PROPERTY_TYPE_STRING:{
					m_ObjectMaster.AddRecordValue(self, recindex, r, value.StringValue(i));
				}
				break;

				case TypeDefine.PROPERTY_TYPE_OBJECT:{
					m_ObjectMaster.AddRecordValue(self, recindex, r, value.ObjectValue(i));
				}
				break;

				default:{
					m_log.error("addrecord rows type err!");
				}
				break;
			}
	    }
	    if (key != -1) {
	        // The key column's value is mapped to row r so later key checks and FindRecordKey can
	        // find it.
	        m_ObjectMaster.AddRecordValueMap(self, recindex, r, value.GetValue(key));
	    }
	    if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
	        // The client message receives rows as passed, which is -1 for an append. The callback
	        // receives the row written.
	        SendRecordChange(self,recindex,rows, clos, TypeDefine.RECORD_CALLBACK_ADDROWS, value);
	    }
	    RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_ADDROWS,r, clos);
	    return true;
	}

	/**
	 * Replaces a whole existing row: row must be in 0 to rows-1 and value must match the columns
	 * one for one. The client hears of it only for private records, and the callback runs either
	 * way with the column count as clo.
	 */
	public boolean SetRecordRows(FIXEDNESSID self, int recindex, int row, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    if(row < 0 || row >= m_ObjectMaster.GetRecordRows(self, recindex)){
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    if (value.Size() != clos) {
	        return false;
	    }
	    for (int i=0; i<clos; i++) {
	        if (m_ClassMaster.GetRecordClosType(classindex, recindex, i) != value.Type(i)) {
	            return false;
	        }
	    }
	    
	    for (int i=0; i<clos; i++) {
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case TypeDefine.PROPERTY_TYPE_INT:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.IntValue(i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_FLOAT:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.FloatValue(i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_STRING:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.StringValue(i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_OBJECT:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.ObjectValue(i));
				}
				break;
				default:{
					
				}
				break;		
			}
	    }
	    
	    if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
	    	SendRecordChange(self, recindex, row, clos, TypeDefine.RECORD_CALLBACK_SETROWS, value);
	    }
	    
	    RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_SETROWS, row, clos);
	    return true;
	}
		
	/**
	 * Appends the row's values to the caller's list after whatever it already holds; the list is
	 * not cleared, and each value is cast by its column type.
	 */
	public boolean  QueryRecordRowsValue(FIXEDNESSID self, int recindex, int row, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    if(row < 0 || row >= m_ObjectMaster.GetRecordRows(self, recindex)){
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    
	    for (int i=0; i<clos; ++i) {
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case TypeDefine.PROPERTY_TYPE_INT:{
					value.AddInt((int) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_FLOAT:{
					value.AddFloat(
		                    (float) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_STRING:{
					value.AddString(
		                    (String) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case TypeDefine.PROPERTY_TYPE_OBJECT:{
					value.AddObject(
		                    (FIXEDNESSID) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				default:{
					
				}
				break;		
			}
	    }
	    
	    
	    return true;
	}

	/**
	 * An empty record returns true at once, with no client message and no callback. Otherwise the
	 * rows are cleared, a private record tells the owning player with row and clo -1, and the
	 * callback runs.
	 */
	public boolean ClearRecord(FIXEDNESSID self, int recindex) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (m_ObjectMaster.GetRecordRows(self, recindex) <= 0)
			return true;
		m_ObjectMaster.ClearRecord(self, recindex);
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, -1, -1, TypeDefine.RECORD_CALLBACK_CLEAR, null);
		// 响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_CLEAR, -1, -1);
		return true;
	}

	public boolean DelRecordRows(FIXEDNESSID self, int recindex, int row) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		// For a keyed record the map entry is removed first, while the key value can still be read
		// from the row.
		int key = m_ClassMaster.GetRecordKey(classindex, recindex);
		if (key != -1)
			m_ObjectMaster.DelRecordValueMap(self, recindex, m_ObjectMaster.GetRecordValue(self, recindex, row, key));
		if (!m_ObjectMaster.DelRecordRows(self, recindex, row))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, -1, TypeDefine.RECORD_CALLBACK_DELROWS, null);
		// 回调响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_DELROWS, row, -1);
		return true;
	}

	/**
	 * -1 for a missing or foreign object, so it can be told apart from an empty record.
	 */
	public int GetRecordRows(FIXEDNESSID self, int recindex) {
		if (!Exists(self))
			return -1;
		return m_ObjectMaster.GetRecordRows(self, recindex);
	}

	/**
	 * No checks; the class of any id ObjectMaster knows is used.
	 */
	public int GetRecordClosType(FIXEDNESSID self, int index, int clo) {
		return m_ClassMaster.GetRecordClosType(m_ObjectMaster.GetClassIndex(self), index, clo);
	}

	public int GetRecordClos(FIXEDNESSID self, int index) {
		return m_ClassMaster.GetRecordClos(m_ObjectMaster.GetClassIndex(self), index);
	}

	/**
	 * Each index is range-checked and the column must be typed int; the client message for private
	 * records and the callback follow the same order as in the row methods.
	 */
	public boolean SetRecordInt(FIXEDNESSID self, int recindex, int row, int clo, int value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_INT)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, TypeDefine.RECORD_CALLBACK_SETVALUE, value);
		// 回调响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_SETVALUE, row, clo);
		return true;
	}

	public boolean SetRecordFloat(FIXEDNESSID self, int recindex, int row, int clo, float value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_FLOAT)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, TypeDefine.RECORD_CALLBACK_SETVALUE, value);
		// 回调响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_SETVALUE, row, clo);
		return true;
	}

	public boolean SetRecordString(FIXEDNESSID self, int recindex, int row, int clo, String value) {
		// A null string is refused before any other check.
		if (value == null)
			return false;
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_STRING)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, TypeDefine.RECORD_CALLBACK_SETVALUE, value);
		// 回调响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_SETVALUE, row, clo);
		return true;
	}

	public boolean SetRecordObject(FIXEDNESSID self, int recindex, int row, int clo, FIXEDNESSID value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}

		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_OBJECT)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
			// The client gets the object id as a PlatObject string; the stored value is the
			// FIXEDNESSID itself.
			PlatObject vobj = PlatObjectUtils.from(value);
			SendRecordChange(self, recindex, row, clo, TypeDefine.RECORD_CALLBACK_SETVALUE, vobj.toString());
		}
		// 回调响应
		RecordCallBack(self, recindex, TypeDefine.RECORD_CALLBACK_SETVALUE, row, clo);
		return true;
	}

	/**
	 * 0 for any failed check, which cannot be told apart from a stored 0; the cast unboxes the
	 * stored Integer.
	 */
	public int QueryRecordInt(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return 0;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return 0;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return 0;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return 0;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return 0;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_INT)
			return 0;
		return (Integer)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public float QueryRecordFloat(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return 0;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return 0;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return 0;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return 0;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return 0;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_FLOAT)
			return 0;
		return (Float)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public String QueryRecordString(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return "";
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return "";
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return "";
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return "";
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return "";
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_STRING)
			return "";
		return (String)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public FIXEDNESSID QueryRecordObject(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != TypeDefine.PROPERTY_TYPE_OBJECT)
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		return (FIXEDNESSID)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	/**
	 * Only keyed records can answer true; for a record without a key column the result is false
	 * whatever v is. There is no existence or thread check.
	 */
	public boolean FindRecordKey(FIXEDNESSID self, int recindex, Object v)
	{
		int classindex = m_ObjectMaster.GetClassIndex(self);
		int key = m_ClassMaster.GetRecordKey(classindex, recindex);
		if (key == -1)
			return false;
		return m_ObjectMaster.FindRecordKey(self, recindex, v);
	}

	/**
	 * Linear scan returning the first row whose column equals value, or -1. The column type is not
	 * checked, so the column must hold Integers.
	 */
	public int FindRecordInt(FIXEDNESSID self, int recindex, int clo, int value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value == (Integer)m_ObjectMaster.GetRecordValue(self, recindex, i, clo))
				return i;
		}
		return -1;
	}

	/**
	 * Exact float equality, unlike FindDomainRecordFloat's 0.01 tolerance: 0.1f does not match a
	 * stored 0.10001f here.
	 */
	public int FindRecordFloat(FIXEDNESSID self, int recindex, int clo, float value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value == (Float)m_ObjectMaster.GetRecordValue(self, recindex, i, clo))
				return i;
		}
		return -1;
	}

	/**
	 * value.equals is used, so value must not be null.
	 */
	public int FindRecordString(FIXEDNESSID self, int recindex, int clo, String value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value.equals(m_ObjectMaster.GetRecordValue(self, recindex, i, clo)))
				return i;
		}
		return -1;
	}

	public int FindRecordObject(FIXEDNESSID self, int recindex, int clo, FIXEDNESSID value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value.equals(m_ObjectMaster.GetRecordValue(self, recindex, i, clo)))
				return i;
		}
		return -1;
	}

	/**
	 * 0 for FIXEDNESSID_INIT() and for missing or foreign objects; otherwise the type code of the
	 * object's class.
	 */
	public int Type(FIXEDNESSID self) {
		if (self == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return 0;
		}
		if (!Exists(self)) {
			return 0;
		}
		return m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));
	}

	public int FindClass(String classname) {
		return m_ClassMaster.FindClass(classname);
	}

	public int GetClassIndex(FIXEDNESSID obj) {
		if (!Exists(obj)) {
			return -1;
		}
		return m_ObjectMaster.GetClassIndex(obj);
	}

	/**
	 * Asks ClassMaster whether the object's class index is a child of classindex.
	 */
	public boolean IsClass(FIXEDNESSID obj, int classindex) {
		if (!Exists(obj)) {
			return false;
		}
		int objclass = m_ObjectMaster.GetClassIndex(obj);
		return m_ClassMaster.IsChildClass(classindex, objclass);
	}

	public FIXEDNESSID Create(String config) {
		return Create(config, true);
	}

	/**
	 * Builds an object from a config string: the letter picks the model table and the number the
	 * model. The id is allocated under the ObjectMaster lock, every class property is added in
	 * index order with its type, the model's values are written on top, every class record is
	 * added empty and the model's rows are copied in. No parent, scene or thread id is set here.
	 */
	private FIXEDNESSID Create(String config, boolean fireevents) {
		if (config.length() < 2) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		// 首字符决定模型类型，其后为配置编号
		String prefix = config.substring(0, 1);
		// Same parsing as GetConfigModel, including the exception for a non-numeric rest.
		int conf = Integer.parseInt(config.substring(1, config.length()));
		ObjectModelEntity model = null;
		switch (prefix.toCharArray()[0]){
			case 'i':
				model = m_ObjectModelMaster.GetItemModel(conf);
				break;
			case 'n':
				model = m_ObjectModelMaster.GetNpcModel(conf);
				break;
			case 's':
				model = m_ObjectModelMaster.GetSceneModel(conf);
				break;
			default:
				return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		if (model == null) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		m_ObjectMaster.Lock();
		FIXEDNESSID newid = m_ObjectMaster.AddObject();
		m_ObjectMaster.UnLock();
		int modelclassindex = model.GetClassIndex();
		m_ObjectMaster.SetClassIndex(newid, modelclassindex);
		m_ObjectMaster.SetConfig(newid, config);
		int propertycount = m_ClassMaster.GetClassPropertyCount(modelclassindex);
		int recordcount = m_ClassMaster.GetRecordCount(modelclassindex);
		// 从类中初始化
		// 新建属性
		for (int i = 0; i < propertycount; i++) {
			// Properties are added in class order so property i of the object is property i of the
			// class.
			m_ObjectMaster.AddProperty(newid, m_ClassMaster.GetPropertyType(modelclassindex, i));
		}
		// 根据模型加值
		// 属性
		for (int i = 0; i < model.GetPropertyCount(); i++) {
			// Only properties the model lists are set; the others keep what AddProperty gave them.
			switch (m_ClassMaster.GetPropertyType(modelclassindex, model.GetPropertyIndex(i))) {
			case TypeDefine.PROPERTY_TYPE_INT:
				m_ObjectMaster.SetInt(newid, model.GetPropertyIndex(i), (Integer)model.GetPropertyValue(i));
				break;
			case TypeDefine.PROPERTY_TYPE_FLOAT:
				m_ObjectMaster.SetFloat(newid, model.GetPropertyIndex(i), (Float)model.GetPropertyValue(i));
				break;
			case TypeDefine.PROPERTY_TYPE_STRING:
				m_ObjectMaster.SetString(newid, model.GetPropertyIndex(i), (String)model.GetPropertyValue(i));
				break;
			case TypeDefine.PROPERTY_TYPE_OBJECT:
				m_ObjectMaster.SetObject(newid, model.GetPropertyIndex(i),
						(FIXEDNESSID)model.GetPropertyValue(i));
				break;
			}
		}
		// 新建列表
		for (int i = 0; i < recordcount; i++) {
			m_ObjectMaster.AddRecord(newid);
		}
		// 加表格
		int valuereccount = model.GetRecordCount();
		for (int i = 0; i < valuereccount; i++) {
			// 表格Index
			int recindex = model.GetRecIndex(i);
			// Model row j is added at index j and filled with one value per class column, in
			// column order.
			for (int j = 0; j < model.GetIndexRecRows(i); j++) {
				// 加一行
				m_ObjectMaster.AddRecordRows(newid, recindex, j);
				// 填充行内容
				for (int k = 0; k < m_ClassMaster.GetRecordClos(modelclassindex, recindex); k++) {
					// 加一列
					m_ObjectMaster.AddRecordValue(newid, recindex, j, model.GetRecValue(i, j, k));
				}
			}
		}
		// 调用OnCreate事件
		if (fireevents) {
			// Items get OnLoad, OnCreate and OnLoadAfter in that order; other classes get only
			// OnCreate. DeSave passes false so none of these fire during a load.
			if (m_ClassMaster.GetClassType(modelclassindex) == TypeDefine.TYPE_ITEM) {
				m_ClassMaster.OnLoad(modelclassindex, newid, newid, null);
			}
			m_ClassMaster.OnCreate(modelclassindex, newid, newid, null);
			if (m_ClassMaster.GetClassType(modelclassindex) == TypeDefine.TYPE_ITEM) {
				m_ClassMaster.OnLoadAfter(modelclassindex, newid, newid, null);
			}
		}
		return newid;
	}

	/**
	 * The position must fall in an area whose scene id is 0 or more. The object is created, with
	 * its events firing on this thread, its scene id is set and SCENE_OBJECT_LOAD with object, x,
	 * z and scene id is queued to that scene. Whether the scene is started here is not checked,
	 * unlike the parentless-NPC path of MoveTo.
	 */
	public boolean CreateObject(String config, float x, float z) {
		int areaindex = m_AreaMaster.FindPosIndex(x, z);
		if (areaindex == -1) {
			return false;
		}
		int sceneid = m_AreaMaster.GetAreaScene(areaindex);
		if (sceneid >= 0) {
			FIXEDNESSID newid = Create(config);
			if (newid == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
				return false;
			m_ObjectMaster.SetSceneID(newid, sceneid);
			MsgNode node = new MsgNode();
			node.m_Type = GameMsgDefine.SCENE_OBJECT_LOAD;
			node.m_Msg.AddObject(newid);
			node.m_Msg.AddFloat(x);
			node.m_Msg.AddFloat(z);
			node.m_Msg.AddInt(sceneid);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, node);
			m_SceneMaster.UnLockSceneMsg(sceneid);
			return true;
		}
		return false;
	}

	/**
	 * Players are not cloned. The clone is created from the same config, so its creation events
	 * fire, and then every property is copied straight through ObjectMaster with no client
	 * messages and no callbacks. Parent, boxes and children are not copied.
	 */
	public FIXEDNESSID CloneObject(FIXEDNESSID obj) {
		if (!Exists(obj)) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (Type(obj) == TypeDefine.TYPE_PLAYER) {
			// 类型为2的对象不克隆
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		String config = m_ObjectMaster.GetConfig(obj);
		FIXEDNESSID cloneobj = Create(config);
		int classindex = m_ObjectMaster.GetClassIndex(obj);
		// 值复制
		for (int i = 0; i < m_ClassMaster.GetClassPropertyCount(classindex); i++) {
			switch (m_ClassMaster.GetPropertyType(classindex, i)) {
			case TypeDefine.PROPERTY_TYPE_INT:
				m_ObjectMaster.SetInt(cloneobj, i, m_ObjectMaster.QueryInt(obj, i));
				break;
			case TypeDefine.PROPERTY_TYPE_FLOAT:
				m_ObjectMaster.SetFloat(cloneobj, i, m_ObjectMaster.QueryFloat(obj, i));
				break;
			case TypeDefine.PROPERTY_TYPE_STRING:
				m_ObjectMaster.SetString(cloneobj, i, m_ObjectMaster.QueryString(obj, i));
				break;
			case TypeDefine.PROPERTY_TYPE_OBJECT:
				m_ObjectMaster.SetObject(cloneobj, i, m_ObjectMaster.QueryObject(obj, i));
				break;
			}
		}
		// 表复制
		for (int i = 0; i < m_ClassMaster.GetRecordCount(classindex); i++) {
			// The rows Create took from the model go, so row j of the clone is row j of the source.
			m_ObjectMaster.ClearRecord(cloneobj, i);
			// Rows are appended and filled from the source row by row and column by column.
			for (int j = 0; j < m_ObjectMaster.GetRecordRows(obj, i); j++) {
				// 加一行
				m_ObjectMaster.AddRecordRows(cloneobj, i, -1);
				// 填充行内容
				for (int k = 0; k < m_ClassMaster.GetRecordClos(classindex, i); k++) {
					// 加一列
					m_ObjectMaster.AddRecordValue(cloneobj, i, j, m_ObjectMaster.GetRecordValue(obj, i, j, k));
				}
			}
		}
		return cloneobj;
	}

	/**
	 * Builds a bare box with class, empty properties and records, capacity and name. There is no
	 * parent and no event; the public CreateBox and DeSave add those.
	 */
	FIXEDNESSID CreateBox(String boxname,int boxclassindex,int capacity)
	{
		FIXEDNESSID newid;
		m_ObjectMaster.Lock();
		newid = m_ObjectMaster.AddObject();
		m_ObjectMaster.UnLock();
		
		m_ObjectMaster.SetClassIndex(newid, boxclassindex);
		
		int propertycount = m_ClassMaster.GetClassPropertyCount(boxclassindex);
		int recordcount = m_ClassMaster.GetRecordCount(boxclassindex);
		
		// 对象添加属性
		for (int i = 0; i < propertycount; i++)
		{
			m_ObjectMaster.AddProperty(newid, m_ClassMaster.GetPropertyType(boxclassindex,i));
		}
		
		// 对象添加表格
		for (int i = 0; i < recordcount; i++)
		{
			m_ObjectMaster.AddRecord(newid);
		}
		
		// 设置箱子容量与名称
		m_ObjectMaster.SetMaxChildCount(newid, capacity);
		m_ObjectMaster.SetString(newid, m_PropertyIndex.m_BoxName, boxname);

		return newid;
		
	}
	
	/**
	 * Creates a named box under parent. Capacity must be positive, the caller must own parent and
	 * the name must be unused among parent's boxes; an unknown class name falls back to the base
	 * box class.
	 */
	public FIXEDNESSID CreateBox(FIXEDNESSID parent,String boxname, String boxclass, int capacity)
	{
		if(capacity <= 0 )
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		if(!m_ObjectMaster.Exists(parent))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(!IsInThread(parent))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(m_ObjectMaster.FindBoxIndex(parent, boxname) != -1)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		int boxclassindex = m_ClassMaster.FindClass(boxclass);
		if (boxclassindex == -1)
		{
			boxclassindex = m_ClassMaster.m_BoxClassIndex;
		}
		FIXEDNESSID newid = CreateBox(boxname,boxclassindex,capacity);
		
		m_ObjectMaster.AddBox(parent, newid, boxname);

		m_ObjectMaster.AddParent(newid, parent);
		
		int parentclassindex = m_ObjectMaster.GetClassIndex(parent);
		// Events fire in this order: parent's OnAdd, the base box class's OnEntry (the base class
		// even for a derived box), then OnLoad, OnCreate and OnLoadAfter on the box's own class.
		m_ClassMaster.OnAdd(parentclassindex, parent, newid,null);
		int boxindex = m_ClassMaster.m_BoxClassIndex;
		m_ClassMaster.OnEntry(boxindex,newid,parent,null);
		
		m_ClassMaster.OnLoad(boxclassindex,newid, newid,null);
		m_ClassMaster.OnCreate(boxclassindex, newid, newid,null);
		m_ClassMaster.OnLoadAfter(boxclassindex,newid,newid,null);

		return newid;
	}
	
	public int FindBoxIndex(FIXEDNESSID id, String name)
	{
		if(!Exists(id))
		{
			return -1;
		}
		
		return m_ObjectMaster.FindBoxIndex(id, name);
	}
	
	public FIXEDNESSID GetBox(FIXEDNESSID id, int index)
	{
		if(!Exists(id))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return m_ObjectMaster.GetBox(id, index);
	}
	
	public int GetBoxCapacity(FIXEDNESSID box)
	{
		if(!Exists(box))
		{
			return 0;
		}
		
		return m_ObjectMaster.GetMaxChildCount(box);
	}

	/**
	 * Replays the player's open views to its client for view slots 0 to 66. For each box found the
	 * player is added again as a viewer, the box and its items are sent with selfchild set, and
	 * SERVER_ADD_VIEW {objid, box, view} follows.
	 */
	void SendAllViewToClient(FIXEDNESSID player)
	{
		for(int i = 0;i < 67;i++)
		{
			FIXEDNESSID box = m_ObjectMaster.GetViewBox(player, i);
			if(box != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
			{
				m_ObjectMaster.AddBoxViewPlayer(box, player);

				// 发送窗口箱子
				SendObjectToClient(m_ObjectMaster.GetTalkID(player), box, false, true);
				
				PlatObject po = new PlatObject();
				PlatObject objpo = PlatObjectUtils.from(player);
				PlatObject boxpo = PlatObjectUtils.from(box);
				
				po.put("objid", objpo.toString());
				objpo.clear();
				objpo = null;
				
				po.put("box", boxpo.toString());
				boxpo.clear();
				boxpo = null;
				
				po.put("view", i);
				
				// 添加窗口
				SendToClient(GameTalkDefine.SERVER_ADD_VIEW, m_ObjectMaster.GetTalkID(player), po.toString());
				
				po.clear();
				po = null;
			}
		}
	}
	
	/**
	 * Both ids must be visible and be a player and a box. Client messages go out only when
	 * ObjectMaster accepts the view; true is returned either way.
	 */
	public boolean AddView(FIXEDNESSID player, FIXEDNESSID box, int view)
	{
		if(!Exists(player)) return false;
		if(Type(player) != TypeDefine.TYPE_PLAYER) return false;
		if(!Exists(box)) return false;
		if(Type(box) != TypeDefine.TYPE_BOX) return false;
		
		if(m_ObjectMaster.AddView(player, view, box))
		{
			m_ObjectMaster.AddBoxViewPlayer(box, player);

			// 发送窗口箱子
			SendObjectToClient(m_ObjectMaster.GetTalkID(player), box, false, true);
			
			PlatObject po = new PlatObject();
			PlatObject objpo = PlatObjectUtils.from(player);
			PlatObject boxpo = PlatObjectUtils.from(box);
			
			po.put("objid", objpo.toString());
			objpo.clear();
			objpo = null;
			
			po.put("box", boxpo.toString());
			boxpo.clear();
			boxpo = null;
			
			po.put("view", view);
			
			// 添加窗口
			SendToClient(GameTalkDefine.SERVER_ADD_VIEW, m_ObjectMaster.GetTalkID(player), po.toString());
		}
		
		return true;
	}
	
	/**
	 * A null TalkID is ignored, so callers may pass the TalkID of any object.
	 */
	void SendToClient(int type, TalkID userid, String platObject)
	{
		if(userid == null) return;
		NIOGameServer.m_EntryFunc.SendToEntry(type,userid,platObject);
	}
	
	void SendToAll(int type, PlatObject platObject)
	{
		NIOGameServer.m_EntryFunc.SendToAll(type, platObject.ToString());
	}
	
	/**
	 * The player leaves the box's viewer list whenever the view holds a visible box, even if
	 * ObjectMaster then refuses to remove the view; SERVER_REMOVE_VIEW goes out only when it does.
	 * Returns true for any visible player.
	 */
	public boolean RemoveView(FIXEDNESSID player, int view)
	{
		
		if(!Exists(player)) return false;
		
		FIXEDNESSID box = m_ObjectMaster.GetViewBox(player, view);
		if(Exists(box))
		{
			m_ObjectMaster.RemoveBoxViewPlayer(box, player);
		}
		
		if(m_ObjectMaster.RemoveView(player, view))
		{
			PlatObject po = new PlatObject();
			PlatObject objpo = PlatObjectUtils.from(player);
			
			po.put("objid", objpo.toString());
			objpo.clear();
			objpo = null;
			
			po.put("view", view);
			
			// 剔除窗口
			SendToClient(GameTalkDefine.SERVER_REMOVE_VIEW, m_ObjectMaster.GetTalkID(player), po.toString());
			
			po.clear();
			po = null;
		}
		return true;
	}
	
	public boolean FindView(FIXEDNESSID player,int view)
	{
		if(!Exists(player)) return false;
		return (m_ObjectMaster.GetViewBox(player, view) != FIXEDNESSID_INIT.FIXEDNESSID_INIT());
	}
	
	public FIXEDNESSID GetViewBox(FIXEDNESSID player, int view)
	{
		if(!Exists(player)) return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		
		return m_ObjectMaster.GetViewBox(player, view);
	}
	
	/**
	 * No checks on player; SendToClient drops the message when ObjectMaster gives no TalkID.
	 */
	public boolean OpenUI(FIXEDNESSID player,String ui)
	{
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(player);
		
		po.put("objid", objpo.toString());
		po.put("ui", ui);
		
		SendToClient(GameTalkDefine.SERVER_ADD_UI, m_ObjectMaster.GetTalkID(player), po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	public boolean CloseUI(FIXEDNESSID player,String ui)
	{
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(player);
		
		po.put("objid", objpo.toString());
		po.put("ui", ui);
		
		SendToClient(GameTalkDefine.SERVER_REMOVE_UI, m_ObjectMaster.GetTalkID(player), po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	/**
	 * Starts collecting a menu for an NPC in its scene; AddTitle, AddMenu and AddTaskMenu add to
	 * it and EndMenu sends it. SceneMaster.GetMenu takes only the scene id.
	 */
	public boolean BeginMenu(FIXEDNESSID npc)
	{
		if(!Exists(npc))
			return false;
		
		if(Type(npc) != TypeDefine.TYPE_NPC)
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		m_SceneMaster.BeginMenu(sceneid,npc);
		
		return true;
	}
	
	public boolean AddTitle(FIXEDNESSID npc, String strid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddTitle(sceneid,npc,strid,parm);
	}
	
	public boolean AddTaskMenu(FIXEDNESSID npc, String strid, int menuid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddTaskMenu(sceneid,npc,strid,menuid,parm);
	}
	
	public boolean AddMenu(FIXEDNESSID npc, String strid, int menuid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddMenu(sceneid,npc,strid,menuid,parm);
	}

	public boolean EndSelfMenu(FIXEDNESSID npc,FIXEDNESSID player)
	{
		return EndMenu(npc,player,false);
	}
	
	public boolean EndMenu(FIXEDNESSID npc,FIXEDNESSID player)
	{
		return EndMenu(npc,player,true);
	}
	
	/**
	 * With flag set the NPC class's OnCreateMenu runs first with the player's SelectFlag, so
	 * handlers can add entries before the menu is read. The menu is sent only when it was begun
	 * for this NPC. Example with two entries: {npc, title:{strid, param}, menu:{0:{strid, type,
	 * param}, 1:{...}}}, where type is the menu id.
	 */
	private boolean EndMenu(FIXEDNESSID npc,FIXEDNESSID player,boolean flag)
	{
		if(!Exists(npc)) return false;
		if(!Exists(player)) return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		int classindex = m_ObjectMaster.GetClassIndex(npc);
		
		if(flag)
		{
			VarList var = new VarList();
			var.AddInt(m_ObjectMaster.QueryInt(player,m_PropertyIndex.m_SelectFlag));
			m_ClassMaster.OnCreateMenu(classindex,npc,player,var);
		}
		
		NpcMenu npcmenu = m_SceneMaster.GetMenu(sceneid);
		
		if(!npcmenu.m_Npc.equals(npc)) return false;

		PlatObject po = new PlatObject();
		PlatObject npcpo = PlatObjectUtils.from(npc);
		
		po.put("npc", npcpo.toString());
		npcpo.clear();
		npcpo = null;
		
		
		PlatObject titlepo = new PlatObject();
		
		titlepo.put("strid", npcmenu.GetTitleString());

		VarList titleparm = npcmenu.GetTitleParm();
		PlatObject titleparmpo = new PlatObject();
		if(titleparm != null)
		{
			for(int i = 0;i < titleparm.Size();i++)
			{
				titleparmpo.put(i, titleparm.GetValue(i));
			}
		}
		
		titlepo.put("param", titleparmpo.toString());
		titleparmpo.clear();
		titleparmpo = null;
		
		po.put("title", titlepo.toString());
		titlepo.clear();
		titlepo = null;

		
		PlatObject menupo = new PlatObject();
		for(int i = 0;i < npcmenu.GetMenuCount();i++)
		{
			PlatObject menuen = new PlatObject();
			
			menuen.put("strid", npcmenu.GetMenuString(i));
			
			VarList menuparm = npcmenu.GetMenuParm(i);
			PlatObject menuparmpo = new PlatObject();
			if(menuparm != null)
			{
				for(int j = 0;j < menuparm.Size();j++)
				{
					menuparmpo.put(j, menuparm.GetValue(j));
				}
			}

			menuen.put("type", npcmenu.GetMenuId(i));
			menuen.put("param", menuparmpo.toString());
			menuparmpo.clear();
			menuparmpo = null;
			
			menupo.put(i, menuen.toString());
			menuen.clear();
			menuen = null;
		}
		po.put("menu", menupo.toString());
		menupo.clear();
		menupo = null;
		
		SendToClient(GameTalkDefine.SERVER_ADD_MENU,
				m_ObjectMaster.GetTalkID(player),
				po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	public boolean CloseMenu(FIXEDNESSID player)
	{
		SendToClient(GameTalkDefine.SERVER_CLOSE_MENU, m_ObjectMaster.GetTalkID(player), "");
		return true;
	}
	
	/**
	 * index must be a slot from 0 to capacity-1; an empty slot returns whatever
	 * ObjectMaster.GetChild gives for it.
	 */
	public FIXEDNESSID GetBoxItem(FIXEDNESSID box,int index)
	{
		if(!Exists(box))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		if(index < 0 || index >= m_ObjectMaster.GetMaxChildCount(box))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return m_ObjectMaster.GetChild(box, index);
	}
	
	/**
	 * Lists occupied slots in the order ObjectMaster keeps the children; an unseen box gives an
	 * empty list.
	 */
	public VarList GetBoxItemPos(FIXEDNESSID box)
	{
		VarList pos = new VarList();
		if(!Exists(box))
		{
			return pos;
		}
		
		int count = m_ObjectMaster.GetChildCount(box);
		
		for(int i = 0;i < count;i++)
		{
			pos.AddInt(m_ObjectMaster.GetChildPos(box, i));
		}
		
		return pos;
	}
	
	/**
	 * True when the item's direct parent is the box.
	 */
	public boolean FindBoxItem(FIXEDNESSID box,FIXEDNESSID item)
	{
		if(!Exists(box))
		{
			return false;
		}
		
		if(!Exists(item))
		{
			return false;
		}
		
		return m_ObjectMaster.Parent(item).equals(box);
	}
	
	/**
	 * Moves an item into a free slot of a box from wherever it is. Both must be visible, the item
	 * must be an item and the box a box, and the slot must be free and within capacity.
	 */
	public boolean PutInBox(FIXEDNESSID box, FIXEDNESSID item, int index)
	{
		// 目标对象无效
		if(!Exists(box))
		{
			return false;
		}
		
		// 移动的物品无效
		if(!Exists(item))
		{
			return false;
		}
		
		// 移动物品非物品
		int type = Type(item);
		if(type != TypeDefine.TYPE_ITEM)
		{
			return false;
		}
		
		// 移动到的对象须是箱子
		int boxtype = Type(box);
		if(boxtype != TypeDefine.TYPE_BOX)
		{
			return false;
		}
		
		// 超出箱子范围
		if(index < 0 || index >= m_ObjectMaster.GetMaxChildCount(box))
		{
			return false;
		}
			
		FIXEDNESSID olditem = m_ObjectMaster.GetChild(box, index);
		
		// 箱子指定位置不为空
		if(olditem != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			return false;
		}
		
		
		FIXEDNESSID parent = m_ObjectMaster.Parent(item);
		
		FIXEDNESSID boxparent = m_ObjectMaster.Parent(box);
		
		int parentClassIndex = m_ObjectMaster.GetClassIndex(parent);
		
		int parenttype = Type(parent);
		int boxparenttype = Type(boxparent);
		
		// All viewers get the same SERVER_OBJECT_PARENT_CHANGE payload {objid, parent: box,
		// index}.
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(item);
		PlatObject boxpo = PlatObjectUtils.from(box);
		
		po.put("objid", objpo.toString());
		objpo.clear();
		objpo = null;
		
		po.put("parent", boxpo.toString());
		boxpo.clear();
		boxpo = null;
		
		po.put("index", index);
		
		// The old slot is read before the SetInt below overwrites it, because a move out of a box
		// later removes the item by this old slot.
		int oldindex = m_ObjectMaster.QueryInt(item, m_PropertyIndex.m_BoxPos);
		
		m_ObjectMaster.SetInt(item, m_PropertyIndex.m_BoxPos, index);
		
		boolean issamebox = false;

		String postr = po.toString();
		
		po.clear();
		po = null;
		
		// Within one box only the slot changes; viewers are told only when it moved, and no leave,
		// remove, add or entry events fire later.
		if(box.equals(parent))
		{
			if(oldindex != index)
			{
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box);i++)
				{
					SendToClient(GameTalkDefine.SERVER_OBJECT_PARENT_CHANGE,
							m_ObjectMaster.GetTalkID(m_ObjectMaster.GetBoxViewPlayer(box, i)),
							postr);
				}
			}
			issamebox = true;
		}
		else
		{
			
			// An item with no parent, or any item entering a box that stands in a scene, is first
			// sent whole to the box's viewers.
			if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || boxparenttype == TypeDefine.TYPE_SCENE)
			{
				// 发送物品信息给打开箱子的玩家
				ObjectSendToBoxViewList(box,item);
			}
			
			if(boxparenttype == TypeDefine.TYPE_SCENE)  
			{	
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
				{
					FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box, i);
					// 通知打开箱子的玩家
					SendToClient(GameTalkDefine.SERVER_OBJECT_PARENT_CHANGE,
							m_ObjectMaster.GetTalkID(role),
							postr);
				}
			}
			// 移动到其他位置
			else
			{
				// Viewers who could not see the item's old box get the item itself before the
				// parent change.
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
				{
					FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box, i);
					
					// 物品原在箱子中且玩家看不到原箱子时，先把物品发送到客户端
					if(parenttype == TypeDefine.TYPE_BOX && 
							!m_ObjectMaster.FindBoxViewPlayer(parent, role))
					{
						SendObjectToClient(m_ObjectMaster.GetTalkID(role), item, false, true);
					}
					
					// 通知打开箱子的玩家
					SendToClient(GameTalkDefine.SERVER_OBJECT_PARENT_CHANGE,
							m_ObjectMaster.GetTalkID(role),
							postr
						);
				}
			}
			
			// 物品原在箱子中时，从只看得到原箱子的玩家处删除物品
			if(parenttype == TypeDefine.TYPE_BOX)
			{
				// Viewers of the old box who do not view the new one are told to delete the item.
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(parent); i++)
				{
					FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(parent, i);
					if(!m_ObjectMaster.FindBoxViewPlayer(box, role))
					{
						DelObjectToClient(m_ObjectMaster.GetTalkID(role), item);
					}
				}
			}
		}
		
		// The item is placed in the new slot before it leaves the old one. In a same-box move the
		// target slot was checked empty, so the old slot always differs and RemoveChild below
		// clears only the old entry.
		m_ObjectMaster.AddChild(box, item,index);

		// 支持箱子到箱子的移动
		if(parenttype == TypeDefine.TYPE_BOX)
		{
			// An item leaving a box of class CLASS_CARDBOX keeps its old slot entry there; any
			// other box frees the old slot.
			if(parentClassIndex != ClassIndex.CLASS_CARDBOX)
			{
				m_ObjectMaster.RemoveChild(parent, oldindex);
			}

			if(!issamebox)
			{
				m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(item),item,parent,null);
				m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent),parent,item,null);
			}
		}
		// 不同父目录时
		else if(parent != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			// A parent that is not a box releases the item by id rather than by slot.
			m_ObjectMaster.RemoveChild(parent, item);
			
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(item),item,parent,null);
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent),parent,item,null);
		}
		
		// The new parent is set after the leave and remove events have run with the old one.
		m_ObjectMaster.AddParent(item, box);
		
		if(!issamebox)
		{
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box),box,item,null);
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item),item,box,null);
		}
		
		return true;
	}

	/**
	 * Swaps two items that each sit in a box into each other's slot. Across two boxes the parents
	 * are swapped and OnRemove, OnAdd and OnEntry fire for both; OnLeave does not. Viewers of box1
	 * who do not view box2 get item2 first, viewers of box2 who do not view box1 get item1 first,
	 * and each viewer gets the exchange message once.
	 */
	public boolean ExchangeBoxItem(FIXEDNESSID item1, FIXEDNESSID item2) {
		if (!Exists(item1))
			return false;
		if (!Exists(item2))
			return false;

		FIXEDNESSID box1 = m_ObjectMaster.Parent(item1);
		FIXEDNESSID box2 = m_ObjectMaster.Parent(item2);

		int box1type = Type(box1);
		if (box1type != TypeDefine.TYPE_BOX)
			return false;

		int box2type = Type(box2);
		if (box2type != TypeDefine.TYPE_BOX)
			return false;
		PlatObject po = new PlatObject();

		PlatObject item1po = PlatObjectUtils.from(item1);
		PlatObject item2po = PlatObjectUtils.from(item2);

		po.put("item1", item1po.toString());
		item1po.clear();
		item1po = null;

		po.put("item2", item2po.toString());
		item2po.clear();
		item2po = null;

		int pos1 = m_ObjectMaster.QueryInt(item1, m_PropertyIndex.m_BoxPos);
		int pos2 = m_ObjectMaster.QueryInt(item2, m_PropertyIndex.m_BoxPos);

		String postr = po.toString();
		po.clear();
		po = null;
		// Inside one box only the slots (and each item's BoxPos) are exchanged; no parent change or
		// onremove/onadd/onentry events fire, and viewers get message 69 only.
		if (box1.equals(box2)) {
			m_ObjectMaster.SetChild(box1, item2, pos1);
			m_ObjectMaster.SetInt(item2, m_PropertyIndex.m_BoxPos, pos1);
			m_ObjectMaster.SetChild(box2, item1, pos2);
			m_ObjectMaster.SetInt(item1, m_PropertyIndex.m_BoxPos, pos2);

			// 发送到客户端
			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box1); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box1, i);
				SendToClient(GameTalkDefine.SERVER_EXCHANGEBOXITEM, m_ObjectMaster.GetTalkID(role), postr);
			}
		} else {
			m_ObjectMaster.SetChild(box1, item2, pos1);
			m_ObjectMaster.SetInt(item2, m_PropertyIndex.m_BoxPos, pos1);

			m_ObjectMaster.SetChild(box2, item1, pos2);
			m_ObjectMaster.SetInt(item1, m_PropertyIndex.m_BoxPos, pos2);

			m_ObjectMaster.AddParent(item1, box2);
			m_ObjectMaster.AddParent(item2, box1);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(box1), box1, item1, null);
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(box2), box2, item2, null);

			// 触发onadd
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box1), box1, item2, null);
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box2), box2, item1, null);

			// 触发onentry
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item1), item1, box2, null);
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item2), item2, box1, null);

			// 发送到客户端
			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box1); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box1, i);
				if (!m_ObjectMaster.FindBoxViewPlayer(box2, role)) {
					SendObjectToClient(m_ObjectMaster.GetTalkID(role), item2, false, true);
				}
				SendToClient(GameTalkDefine.SERVER_EXCHANGEBOXITEM, m_ObjectMaster.GetTalkID(role), postr);
			}

			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box2); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box2, i);
				if (!m_ObjectMaster.FindBoxViewPlayer(box1, role)) {
					SendObjectToClient(m_ObjectMaster.GetTalkID(role), item1, false, true);
					// 最后才发送消息到客户端
					SendToClient(GameTalkDefine.SERVER_EXCHANGEBOXITEM, m_ObjectMaster.GetTalkID(role), postr);
				}
			}
		}
		return true;
	}

	public String GetConfig(FIXEDNESSID self) {
		if (!Exists(self))
			return "";

		return m_ObjectMaster.GetConfig(self);
	}

	public String GetUID(FIXEDNESSID obj) {
		if (!Exists(obj))
			return "";

		return m_ObjectMaster.UID(obj);
	}

	/**
	 * Only items may have their UID set this way.
	 */
	public boolean SetUID(FIXEDNESSID item, String uid) {
		if (!Exists(item))
			return false;

		if (m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(item)) != TypeDefine.TYPE_ITEM)
			return false;

		m_ObjectMaster.SetUID(item, uid);

		return true;
	}

	public boolean SavePlayerLog(FIXEDNESSID player, int type, String find, String key1, String key2, String key3,
			String key4, String note) {
		if (!Exists(player))
			return false;

		if (Type(player) != TypeDefine.TYPE_PLAYER)
			return false;

		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex);
		String uid = m_ObjectMaster.UID(player);
		NIOGameServer.m_GameDBFunc.SavePlayerLog(name, uid, type, find, key1, key2, key3, key4, note);

		return true;
	}

	public boolean SavePlayerLog(String name, int type, String find, String key1, String key2, String key3, String key4,
			String note) {
		// For a player who is not online the UID field is the literal NoOnLine.
		NIOGameServer.m_GameDBFunc.SavePlayerLog(name, "NoOnLine", type, find, key1, key2, key3, key4, note);

		return true;
	}

	public boolean SaveItemLog(FIXEDNESSID item, int type, String user, String find, String note) {
		if (!Exists(item))
			return false;

		if (Type(item) != TypeDefine.TYPE_ITEM)
			return false;

		String config = m_ObjectMaster.GetConfig(item);
		String uid = m_ObjectMaster.UID(item);
		NIOGameServer.m_GameDBFunc.SaveItemLog(config, uid, type, user, find, note);

		return true;
	}

	public boolean SaveGmLog(String account, String com1, String note) {
		NIOGameServer.m_GameDBFunc.SaveGmComLog(account, com1, note);

		return true;
	}

	/**
	 * Deletes an object and everything under it, children first: a box's items by slot, other
	 * objects' children through the child iterator, then the object's boxes, then the object
	 * itself under the ObjectMaster lock. No events or client messages are sent here; DestroySelf
	 * sends them before calling this.
	 */
	void DelObject(FIXEDNESSID self) {
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));

		if (type == TypeDefine.TYPE_BOX) {
			int boxchildcount = m_ObjectMaster.GetChildCount(self);

			for (int i = 0; i < boxchildcount; i++) {
				int pos = m_ObjectMaster.GetChildPos(self, i);
				FIXEDNESSID item = m_ObjectMaster.GetBoxChild(self, pos);
				if (item != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
					DelObject(item);
			}
		} else {
			m_ObjectMaster.BeginReadChild(self);
			FIXEDNESSID child = m_ObjectMaster.GetChild(self);

			while (child != null) {
				DelObject(child);

				child = m_ObjectMaster.GetChild(self);
			}
		}

		int boxcount = m_ObjectMaster.GetBoxCount(self);

		for (int i = 0; i < boxcount; i++) {
			FIXEDNESSID box = m_ObjectMaster.GetBox(self, i);
			DelObject(box);
		}
		m_ObjectMaster.Lock();
		m_ObjectMaster.DelObject(self);
		m_ObjectMaster.UnLock();
	}

	/**
	 * Scenes and players cannot be destroyed this way, and the caller must own the object.
	 */
	public boolean DestroySelf(FIXEDNESSID self) {
		if (!m_ObjectMaster.Exists(self))
			return false;

		if (!IsInThread(self))
			return false;

		int type = Type(self);

		if (type == TypeDefine.TYPE_SCENE || type == TypeDefine.TYPE_PLAYER) {
			return false;
		}

		FIXEDNESSID parent = m_ObjectMaster.Parent(self);

		// A parentless object is removed from ObjectMaster directly, without events and without
		// the recursive DelObject, so its children and boxes are not visited on this path.
		if (parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			m_ObjectMaster.Lock();
			boolean res = m_ObjectMaster.DelObject(self);
			m_ObjectMaster.UnLock();

			return res;
		}

		int parenttype = Type(parent);

		// In a scene a box's deletion is sent to the whole scene, while any other object leaves
		// its area and the players around it are told.
		if (parenttype == TypeDefine.TYPE_SCENE) {
			if (type == TypeDefine.TYPE_BOX) {
				DelObjectBroadcastScene(parent, self);
			} else {
				int areaindex = m_ObjectMaster.GetAreaIndex(self);
				m_AreaMaster.DelObject(areaindex, self, type);

				// 发送给可以看到它的人这个物品被删除
				DelObjectToAboutArea(areaindex, self);
			}

			m_ObjectMaster.RemoveChild(parent, self);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent), parent, self, null);

			// 触发onleave
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(self), self, parent, null);
		} else {
			// A held object is deleted on the clients of its top holder: each player of the scene
			// if the holder is a scene, else the owning player. It leaves its parent by its BoxPos
			// slot.
			FIXEDNESSID sceneparent = GetGameWorldParent(self);
			int sceneparenttype = Type(sceneparent);

			if (sceneparenttype == TypeDefine.TYPE_SCENE) {
				DelObjectBroadcastScene(sceneparent, self);
			} else if (sceneparenttype == TypeDefine.TYPE_PLAYER) {
				DelObjectToClient(m_ObjectMaster.GetTalkID(sceneparent), self);
			}

			int oldpos = m_ObjectMaster.QueryInt(self, m_PropertyIndex.m_BoxPos);
			m_ObjectMaster.RemoveChild(parent, oldpos);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent), parent, self, null);

			// 触发onleave
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(self), self, parent, null);
		}

		// OnDestroy runs after OnRemove and OnLeave while the object still exists; DelObject then
		// removes it with everything it holds.
		m_ClassMaster.OnDestroy(m_ObjectMaster.GetClassIndex(self), self, self, null);
		DelObject(self);

		return true;
	}

	/**
	 * The top holder is returned when it is a scene; otherwise the scene is looked up by the
	 * holder's scene id.
	 */
	public FIXEDNESSID GetScene(FIXEDNESSID self) {
		if (!Exists(self))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();

		FIXEDNESSID sceneparent = GetGameWorldParent(self);
		int type = Type(sceneparent);

		if (type == TypeDefine.TYPE_SCENE)
			return sceneparent;

		return m_SceneMaster.GetScene(m_ObjectMaster.GetSceneID(sceneparent));
	}

	/**
	 * Moves a player or NPC owned by the caller; an object with scene id -1 is refused.
	 */
	public boolean MoveTo(FIXEDNESSID self, float x, float z) {
		if (!m_ObjectMaster.Exists(self))
			return false;

		if (!IsInThread(self))
			return false;

		int objtype = Type(self);

		if (objtype != TypeDefine.TYPE_PLAYER && objtype != TypeDefine.TYPE_NPC) {
			return false;
		}

		// 如果oldsceneid是-1，跳过
		int oldsceneid = m_ObjectMaster.GetSceneID(self);

		if (oldsceneid == -1)
			return false;

		if (m_ObjectMaster.Parent(self) != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			// 首先判断目标位置和起始位置是否一样
			float mx = m_ObjectMaster.PosX(self);
			float mz = m_ObjectMaster.PosZ(self);
			// A move of at most 0.001 on x and 0.0001 on z counts as no move and returns false:
			// from x 10 to 10.0005 with z unchanged is refused.
			if ((Math.abs(mx - x) <= 0.001f) && (Math.abs(mz - z) <= 0.0001)) {
				return false;
			}

			// 执行移动
			int oldareaindex = m_ObjectMaster.GetAreaIndex(self);
			int newareaindex = m_AreaMaster.FindPosIndex(x, z);
			int newsceneid = m_AreaMaster.GetAreaScene(newareaindex);

			m_ObjectMaster.SetX(self, x);
			m_ObjectMaster.SetZ(self, z);

			// 发送到客户端
			if (objtype == TypeDefine.TYPE_PLAYER) {
				PlatObject po = new PlatObject();

				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				por.clear();
				por = null;
				po.put("x", x);
				po.put("z", z);
				try {
					// A player not in HIDE_NORMAL has its new position broadcast to the old area,
					// itself included; a HIDE_NORMAL player tells only its own client.
					if (m_ObjectMaster.GetHide(self) != TypeDefine.HIDE_NORMAL)
						MsgBroadcastAboutArea(oldareaindex, GameTalkDefine.SERVER_OBJECT_POS_CHANGE, po, self);
					else
						SendToClient(GameTalkDefine.SERVER_OBJECT_POS_CHANGE, m_ObjectMaster.GetTalkID(self), po.toString());
				} catch (ServiceException e) {
					m_log.error(e, e);
				}

				po.clear();
				po = null;
			}

			// 开始判断新的位置和旧位置的场景是否一样
			if (newsceneid == oldsceneid) {
				try {
					ChangeArea(self, oldareaindex, newareaindex);
				} catch (ServiceException e) {
					m_log.error(e, e);
				}
			} else {
				m_SceneMaster.RemovePlayer(oldsceneid, m_ObjectMaster.QueryString(self, m_PropertyIndex.m_NameIndex));

				ChangeScene(self, oldareaindex, oldsceneid, newareaindex, newsceneid);
			}
		} else {
			// A parentless object is placed this way only if it is an NPC; it is then loaded into
			// the scene of the target position.
			if (objtype != TypeDefine.TYPE_NPC)
				return false;

			int areaindex = m_AreaMaster.FindPosIndex(x, z);

			if (areaindex == -1)
				return false;

			int sceneid = m_AreaMaster.GetAreaScene(areaindex);

			if (sceneid >= 0) {
				m_ObjectMaster.SetAreaIndex(self, areaindex);
				m_ObjectMaster.SetSceneID(self, sceneid);

				// When the target scene does not run on this server the NPC is destroyed and false
				// returned.
				if (!m_SceneMaster.IsStart(sceneid)) {
					DestroySelf(self);

					return false;
				}

				// 发送消息
				MsgNode node = new MsgNode();

				node.m_Type = GameMsgDefine.SCENE_OBJECT_LOAD;
				node.m_Msg.AddObject(self);
				node.m_Msg.AddFloat(x);
				node.m_Msg.AddFloat(z);
				node.m_Msg.AddInt(sceneid);

				// 发送到场景
				m_SceneMaster.LockSceneMsg(sceneid);
				m_SceneMaster.AddSceneMsg(sceneid, node);
				m_SceneMaster.UnLockSceneMsg(sceneid);
			}
		}

		return true;
	}

	boolean AddScene(int sceneid, FIXEDNESSID scene, boolean isrun) {
		m_ObjectMaster.SetSceneID(scene, sceneid);
		return m_SceneMaster.AddScene(sceneid, scene, isrun);
	}

	/**
	 * Must run after the world and area scenes are set: each area is registered with its scene,
	 * then the game world, scene, role-deletion and save threads start in that order, and last the
	 * GameWorld class's load event fires.
	 */
	boolean CreateGameWorld() throws InvocationTargetException, IllegalAccessException {
		int areacount = m_AreaMaster.GetAreaCount();

		for (int i = 0; i < areacount; i++) {
			m_SceneMaster.AddArea(m_AreaMaster.GetAreaScene(i), i);
		}

		// 开启gameworld
		m_ThreadMaster.StartGameWorld();

		// 开启场景
		m_ThreadMaster.StartScene();

		// 开启删除角色线程
		m_ThreadMaster.StartDelRole();

		// 开启保存线程
		m_ThreadMaster.StartSave();

		// 触发gameworld的onload
		m_ClassMaster.OnGameWorldOnLoad();

		return true;
	}

	int GetSceneMaxCount() {
		return m_SceneMaster.GetSceneMaxCount();
	}

	boolean IsStart(int sceneid) {
		return m_SceneMaster.IsStart(sceneid);
	}

	/**
	 * Appends to the game world queue under its lock. A full queue drops the message with an error
	 * log, and the caller is not told.
	 */
	void Peek(MsgNode msg) {
		m_GameWorldMsgList.Lock();

		if (!m_GameWorldMsgList.AddMsg(msg))
			m_log.error("gameworld msglist is full");

		m_GameWorldMsgList.UnLock();
	}

	void AddDelRole(MsgNode msg) {
		m_ThreadMaster.m_DelRoleThread.AddDelRole(msg);
	}

	/**
	 * Passes to ClassMaster.OnCreateRole; Save uses it to collect extra role values.
	 */
	boolean CreateRole(FIXEDNESSID obj, VarList args) {
		return m_ClassMaster.OnCreateRole(obj, args);
	}

	/**
	 * Writes one object block: the class name (left out for the player class), the saved property
	 * count, name and value of each saved property, the saved record count, and for each saved
	 * record its name, column count, column types, row count and values row by row. Values are
	 * written for int, float and string types.
	 */
	void SaveObjectProperty(FIXEDNESSID obj, BinaryBuf binarybuf, int classindex) {
		// 不保存玩家的类名
		if (classindex != m_ClassMaster.m_PlayerClassIndex) {
			String classname = m_ClassMaster.GetClassName(classindex);
			binarybuf.addString(classname);
		}

		// 保存属性
		int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
		int savepropertycount = m_ClassMaster.GetSavePropertyCount(classindex);

		binarybuf.addInt(savepropertycount);

		for (int i = 0; i < propertycount; i++) {
			if (m_ClassMaster.GetPropertySave(classindex, i)) {
				binarybuf.addString(m_ClassMaster.GetPropertyName(classindex, i));

				switch (m_ClassMaster.GetPropertyType(classindex, i)) {
				case TypeDefine.PROPERTY_TYPE_INT: {
					binarybuf.addInt(m_ObjectMaster.QueryInt(obj, i));
				}
					break;
				case TypeDefine.PROPERTY_TYPE_FLOAT: {
					binarybuf.addFloat(m_ObjectMaster.QueryFloat(obj, i));
				}
					break;
				case TypeDefine.PROPERTY_TYPE_STRING: {
					binarybuf.addString(m_ObjectMaster.QueryString(obj, i));
				}
					break;
				default:
					break;
				}
			}
		}

		// 保存表格内容
		int recordcount = m_ClassMaster.GetRecordCount(classindex);
		int saverecordcount = m_ClassMaster.GetSaveRecordCount(classindex);

		binarybuf.addInt(saverecordcount);

		for (int i = 0; i < recordcount; i++) {
			if (m_ClassMaster.GetRecordSave(classindex, i)) {
				String recname = m_ClassMaster.GetRecordName(classindex, i);
				binarybuf.addString(recname);

				// 保存列信息
				int clos = m_ClassMaster.GetRecordClos(classindex, i);
				binarybuf.addInt(clos);

				for (int j = 0; j < clos; j++) {
					binarybuf.addInt(m_ClassMaster.GetRecordClosType(classindex, i, j));
				}

				int rows = m_ObjectMaster.GetRecordRows(obj, i);
				binarybuf.addInt(rows);

				for (int j = 0; j < rows; j++) {
					for (int k = 0; k < clos; k++) {
						switch (m_ClassMaster.GetRecordClosType(classindex, i, k)) {
						case TypeDefine.PROPERTY_TYPE_INT:
							binarybuf.addInt((Integer) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						case TypeDefine.PROPERTY_TYPE_FLOAT:
							binarybuf.addFloat((Float) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						case TypeDefine.PROPERTY_TYPE_STRING:
							binarybuf.addString((String) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one SaveNode for a player and queues it on m_SaveMsg. m_RoleData holds the player
	 * block, the box count, per box its name, capacity, block (class name first) and child count,
	 * and per child its config, UID and block (class name first); DeSave reads this order back.
	 */
	boolean Save(FIXEDNESSID player, String vstr) {
		// CanSave gates the whole save; false means nothing is queued.
		if (!m_ObjectMaster.CanSave(player))
			return false;

		int classindex = m_ClassMaster.m_PlayerClassIndex;
		int type = m_ClassMaster.GetClassType(classindex);

		if (type != TypeDefine.TYPE_PLAYER)
			return false;

		// 保存数据
		SaveNode node = new SaveNode();

		// 保存基础属性和表格属性
		node.m_RoleData = new BinaryBuf();
		SaveObjectProperty(player, node.m_RoleData, classindex);

		// 保存所有仓库
		int boxcount = m_ObjectMaster.GetBoxCount(player);
		node.m_RoleData.addInt(boxcount);

		for (int i = 0; i < boxcount; i++) {
			FIXEDNESSID box = m_ObjectMaster.GetBox(player, i);
			int boxclassindex = m_ObjectMaster.GetClassIndex(box);

			// 仓库名字
			node.m_RoleData.addString(m_ObjectMaster.QueryString(box, m_PropertyIndex.m_BoxName));

			// 仓库容量
			int cap = m_ObjectMaster.GetMaxChildCount(box);
			node.m_RoleData.addInt(cap);

			// 仓库内容
			SaveObjectProperty(box, node.m_RoleData, boxclassindex);

			// 保存子物品
			int childcount = m_ObjectMaster.GetChildCount(box);
			node.m_RoleData.addInt(childcount);

			for (int j = 0; j < childcount; j++) {
				int pos = m_ObjectMaster.GetChildPos(box, j);
				FIXEDNESSID child = m_ObjectMaster.GetBoxChild(box, pos);

				if (child != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
					int childclassindex = m_ObjectMaster.GetClassIndex(child);

					// 配置名称
					node.m_RoleData.addString(m_ObjectMaster.GetConfig(child));

					// 保存物品唯一ID
					node.m_RoleData.addString(m_ObjectMaster.UID(child));

					// 保存物品属性
					SaveObjectProperty(child, node.m_RoleData, childclassindex);
				}
			}
		}

		// Handlers add extra role values after the CREATE_ROLE_SAVE marker; entries from index 1
		// on go into m_RoleModel for int, float and string types.
		VarList var = new VarList();
		var.AddInt(TypeDefine.CREATE_ROLE_SAVE);
		CreateRole(player, var);

		node.m_RoleModel = new BinaryBuf();

		for (int i = 1; i < var.Size(); i++) {
			switch (var.Type(i)) {
			case TypeDefine.PROPERTY_TYPE_INT:
				node.m_RoleModel.addInt(var.IntValue(i));
				break;
			case TypeDefine.PROPERTY_TYPE_FLOAT:
				node.m_RoleModel.addFloat(var.FloatValue(i));
				break;
			case TypeDefine.PROPERTY_TYPE_STRING:
				node.m_RoleModel.addString(var.StringValue(i));
				break;
			default:
				break;
			}
		}

		node.m_Name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex);
		node.m_Account = m_ObjectMaster.GetAccount(player);
		node.m_ServerId = NIOGameServer.m_ServerName;
		node.m_Uid = m_ObjectMaster.UID(player);
		node.m_x = m_ObjectMaster.PosX(player);
		node.m_y = m_ObjectMaster.PosY(player);
		node.m_z = m_ObjectMaster.PosZ(player);
		node.m_GmLevel = m_ObjectMaster.GetGmLevel(player);
		node.m_Adult = m_ObjectMaster.GetAdult(player);
		int adultTime = m_ObjectMaster.GetAdultTime(player);
		// A non-negative adult time gains the seconds since NowLoginTime: stored 3,600, login at
		// 1,000 and now 1,600 save 4,200. A negative time is saved unchanged.
		if (adultTime >= 0) {
			int now = GetGameWorldNow();
			adultTime += now - QueryInt(player, com.d2.serv.game.Public.PropertyIndex.NowLoginTime);
		}
		node.m_AdultTime = adultTime;
		node.m_Vstr = vstr;

		m_SaveMsg.AddMsg(node);

		return true;
	}

	/**
	 * Reads past one object block without storing anything, in the order SaveObjectProperty writes
	 * it minus the class name, which the caller has already read. Keeps the buffer aligned when a
	 * class or config cannot be used.
	 */
	void JumpSaveProperty(BinaryBuf savebuf)
	{
		int propertycount = (Integer)savebuf.getValue();
		for(int i = 0; i < propertycount; i ++)
		{
			String propertyname = (String)savebuf.getValue();
			savebuf.GetValueType();
			savebuf.getValue();
		}
		//读取record
		int recordcount = (Integer)savebuf.getValue();
		for(int i = 0; i < recordcount; i ++)
		{
			String recordname = (String)savebuf.getValue();
			int clos = (Integer)savebuf.getValue();
			for (int j = 0; j < clos; j ++)
			{
				savebuf.getValue();
			}
			int rows = (Integer)savebuf.getValue();
			for(int r = 0; r < rows; r ++)
			{
				for (int c = 0; c < clos; c++)
				{
					savebuf.getValue();
				}
			}
		}
	}
	
	/**
	 * Restores one object block, matching by name. A property is set only when the class still has
	 * it with the same type; a record only when name, column count and every column type still
	 * match. Mismatched entries are still read so the buffer position stays right, and with
	 * FIXEDNESSID_INIT() as obj the block is only consumed.
	 */
	boolean DeSaveProperty(FIXEDNESSID obj, BinaryBuf savebuf, int classindex)
	{
		int propertycount = (Integer)savebuf.getValue();
		for(int i = 0; i < propertycount; i ++)
		{
			String propertyname = (String)savebuf.getValue();
			int protype = savebuf.GetValueType();
			Object value = savebuf.getValue();
			int proindex = m_ClassMaster.FindPropertyIndex(classindex, propertyname);
			if(proindex != -1)
			{
				int nowtype = m_ClassMaster.GetPropertyType(classindex, proindex);
				if(nowtype == protype)
				{
					switch (nowtype)
					{
						case TypeDefine.PROPERTY_TYPE_INT:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetInt(obj, proindex, (Integer)value);	
							}
							break;
						case TypeDefine.PROPERTY_TYPE_FLOAT:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetFloat(obj, proindex, (Float)value);
							}
							break;
						case TypeDefine.PROPERTY_TYPE_STRING:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetString(obj, proindex, (String)value);	
							}
							break;	
					}
				}
			}		
		}
		//读取record
		int recordcount = (Integer)savebuf.getValue();
		for(int i = 0; i < recordcount; i ++)
		{
			String recordname = (String)savebuf.getValue();
			int clos = (Integer)savebuf.getValue();
			int recindex = m_ClassMaster.FindRecordIndex(classindex, recordname);
			if(recindex != -1)
			{
				boolean matches = true;
				if(clos != m_ClassMaster.GetRecordClos(classindex, recindex))
				{
					matches = false;
				}
				// 列类型需全部读出，保持缓冲区位置正确
				for (int j = 0; j < clos; j ++)
				{
					int clostype = (Integer)savebuf.getValue();
					if(matches && clostype != m_ClassMaster.GetRecordClosType(classindex, recindex, j))
					{
						matches = false;
					}
				}
				int rows = (Integer)savebuf.getValue();
				int key = m_ClassMaster.GetRecordKey(classindex, recindex);
				for(int j = 0; j < rows; j ++)
				{
					if(matches)
					{
						if(obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
						{
							// Each saved row is appended and then filled by its saved index j.
							m_ObjectMaster.AddRecordRows(obj, recindex, -1);
						}
					}
					for (int k = 0; k < clos; k++)
					{
						Object value = savebuf.getValue();
						if(matches)
						{
							if(obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.AddRecordValue(obj, recindex, j, value);
							}	
						}						
					}
					// A key of -1 means the record gets no value-map entry for its rows, nor does a
					// row that was not added.
					if(matches && obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT() && key != -1)
					{
						m_ObjectMaster.AddRecordValueMap(obj, recindex, j, m_ObjectMaster.GetRecordValue(obj, recindex, j, key));
					}
				}
			}
			else
			{
				//record消息不存在
				for (int j = 0; j < clos; j ++)
				{
					savebuf.getValue();
				}
				int rows = (Integer)savebuf.getValue();
				for(int r = 0; r < rows; r ++)
				{
					for (int c = 0; c < clos; c++)
					{
						savebuf.getValue();
					}
				}
			}
		}		
		return true;
	}
	
	//从存档数据恢复角色属性、容器及容器内物品
	void DeSave(FIXEDNESSID player, byte[] roledata, String name)
	{
		// Null or empty data leaves the player untouched. The name argument replaces the saved
		// Name once the properties are loaded.
		if(roledata != null && roledata.length > 0)
		{
			int classindex = m_ClassMaster.m_PlayerClassIndex;
			BinaryBuf savebuf = new BinaryBuf(roledata);
			DeSaveProperty(player, savebuf, classindex);
			m_ObjectMaster.SetString(player, m_PropertyIndex.m_NameIndex, name);
			int boxcount = (Integer)savebuf.getValue();
			for(int i = 0; i < boxcount; i ++)
			{
				String boxname = (String)savebuf.getValue();
				int cap = (Integer)savebuf.getValue();
				String classname = (String)savebuf.getValue();
				// A box class that no longer exists is skipped with all its children through
				// JumpSaveProperty.
				int boxclassindex = m_ClassMaster.FindClass(classname);
				if(boxclassindex == -1)
				{
					//容器类不存在，跳过容器及其子对象
					JumpSaveProperty(savebuf);
					int childcount = (Integer)savebuf.getValue();
					for(int j = 0; j < childcount; j ++)
					{
						String config = (String)savebuf.getValue();
						String uid = (String)savebuf.getValue();
						String childclassname = (String)savebuf.getValue();
						JumpSaveProperty(savebuf);
					}
				}
				else
				{
					// Box load order: bare box, OnLoad, link to the player, restore its block,
					// OnLoadAfter.
					FIXEDNESSID box = CreateBox(boxname, boxclassindex, cap);
					m_ClassMaster.OnLoad(boxclassindex, box, box, null);
					m_ObjectMaster.AddParent(box, player);
					m_ObjectMaster.AddBox(player, box, boxname);
					DeSaveProperty(box, savebuf, boxclassindex);
					m_ClassMaster.OnLoadAfter(boxclassindex, box, box, null);
					int childcount = (Integer)savebuf.getValue();
					for(int j = 0; j < childcount; j ++)
					{
						String config = null;
						// A failed config read is logged and the loop goes on with a null config.
						try
						{
							config = (String)savebuf.getValue();
						}
						catch(Throwable e)
						{
							m_log.error(e, e);
						}
						String uid = (String)savebuf.getValue();
						String childclassname = (String)savebuf.getValue();
						int childclassindex = m_ClassMaster.FindClass(childclassname);
						if(childclassindex == -1)
						{
							JumpSaveProperty(savebuf);
						}
						else
						{
							// Created without events; the item is placed at the slot restored from
							// its own BoxPos property, and OnLoadAfter fires last.
							FIXEDNESSID child = Create(config, false);
							if(child == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								JumpSaveProperty(savebuf);
							}
							else
							{
								m_ObjectMaster.SetUID(child, uid);
								m_ClassMaster.OnLoad(childclassindex, child, child, null);
								DeSaveProperty(child, savebuf, childclassindex);
								int itemboxpos = m_ObjectMaster.QueryInt(child, m_PropertyIndex.m_BoxPos);
								m_ObjectMaster.AddChild(box, child, itemboxpos);
								m_ObjectMaster.AddParent(child, box);
								m_ClassMaster.OnLoadAfter(childclassindex, child, child, null);
							}
						}
					}
				}
			}
			return;
		}
	}
	
	public void AddBlackName(String blackname)
	{
		m_BlackName.add(blackname);
	}
	
	//检测name是否有屏蔽字符
	boolean CheckName(String name)
	{
		// Substring test against each blacklist entry: with entry abc the name xabcx is refused.
		for(int i = 0; i < m_BlackName.size(); i++)
		{
			if(name.indexOf(m_BlackName.get(i)) != -1)
			{
				//有屏蔽字符
				return false;
			}
		}
		return true;
	}
	
	//添加账号
	void AddClient(TalkID userid)
	{
		m_ClientMaster.AddClient(userid);
	}
	//设置玩家账号
	void SetClientAccount(TalkID userid, String account,String ip,String psw)
	{	
		m_ClientMaster.SetClient(userid, account,ip,psw);
	}
	TalkID FindUser(String account)
	{
		return m_ClientMaster.FindUser(account);
	}
	
	String GetClientIP(TalkID userid)
	{
		return m_ClientMaster.GetClientIP(userid);
	}
	String GetClientPsw(TalkID userid)
	{
		return m_ClientMaster.GetClientPsw(userid);
	}
	
	boolean FindClient(String account)
	{
		return m_ClientMaster.FindClient(account);
	}
	boolean FindClient(TalkID userid)
	{
		return m_ClientMaster.FindClient(userid);
	}
	

	//切换服务器时下线角色
	void DelClientInThreadSwitchServer(FIXEDNESSID player,int sceneid,String vstr)
	{
		// Steps run in this order: the client link is removed, OnOffLine runs with
		// OFFLINE_SWITCHSERVER, the thread id is set to 0, a GAMEWORLD_DEL_ROLE with
		// FIXEDNESSID_INIT() and the name is queued, the player leaves its scene, the save is
		// queued, and then the object leaves its area, is deleted on nearby clients and destroyed.
		TalkID tid = m_ObjectMaster.GetTalkID(player);
		m_ClientMaster.DelObject(tid);
		VarList parm = new VarList();
		parm.AddInt(TypeDefine.OFFLINE_SWITCHSERVER);
		m_ClassMaster.OnOffLine(player, player, parm);
		m_ObjectMaster.SetThreadId(player,0L);
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.GAMEWORLD_DEL_ROLE;
		node.m_Msg.AddObject(FIXEDNESSID_INIT.FIXEDNESSID_INIT());
		node.m_Msg.AddString(m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex));
		Peek(node);
		FIXEDNESSID scene = m_SceneMaster.GetScene(sceneid);
    	m_ObjectMaster.RemoveChild(scene, player);
    	m_ObjectMaster.RemoveParent(player);
    	m_SceneMaster.RemovePlayer(sceneid, m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex));
		
		//存档
		long begintime = System.currentTimeMillis();
		Save(player,vstr);
		long endtime = System.currentTimeMillis();
		// The save time in milliseconds goes to standard output, not to the log.
		System.out.println("save palyer time :"+(endtime - begintime) );
		//销毁角色
		int areaindex = m_ObjectMaster.GetAreaIndex(player);
		m_AreaMaster.DelObject(areaindex, player,2);
		DelObjectToAboutArea(areaindex,player);
		DelObject(player);
	}
	
	boolean DelClient(TalkID userid,int reason,String vstr)
	{
		// With reason 1 and both login settings on, the platform is told the account disconnected,
		// with the client IP when one is known.
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		// 下线通知平台
		if (1==reason&&NIOGameServer.m_cfg.GetIsLogin()&&NIOGameServer.m_cfg.GetPlatformLogin()) {
			String account = m_ClientMaster.GetAccount(userid);
			if(account!=null){
				String ip = m_ClientMaster.GetClientIP(userid);
				if(ip==null) ip="";
				NIOGameServer.m_InteriorFunc.ClientDisConnect(account,ip);
			}
		}
		
		// The client link is removed before the role deletion is queued; the queued
		// GAMEWORLD_DEL_ROLE carries player, reason and vstr. Without a bound player the result is
		// false.
		boolean res = m_ClientMaster.DelObject(userid);
		if(player != null && player != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			if(m_ObjectMaster.Exists(player))
			{
				MsgNode node = new MsgNode();
				node.m_Type = GameMsgDefine.GAMEWORLD_DEL_ROLE;
				node.m_Msg.AddObject(player);
				node.m_Msg.AddInt(reason);
				node.m_Msg.AddString(vstr);          
				Peek(node);
			}
			return res;
		}
		else
		{                   
			return false;
		}		
	}
	
	//角色退出
	void DelAll()
	{
		// Disconnects each known client with reason 1.
		ArrayList<TalkID> arr = m_ClientMaster.GetAllTalkID();
		for(int i = 0; i < arr.size(); i ++)
		{
			TalkID id = arr.get(i);
			DelClient(id, 1,"");			
		}
	}
	//关闭服务器
	void CloseServer()
	{
		// World and scene threads stop first, each stored player is saved, then the role-deletion
		// and save threads stop and the process exits with status 1.
		m_ThreadMaster.StopGameWorld();
		m_ThreadMaster.StopScene();
		ArrayList<FIXEDNESSID> arr = m_ClientMaster.GetAllObject();
		for(int i = 0; i < arr.size(); i ++)
		{
			FIXEDNESSID player = arr.get(i);
			if(player != null && m_ObjectMaster.Exists(player))
			{
				Save(player,"");
			}
		}
		m_ThreadMaster.StopDelRole();
		m_ThreadMaster.StopSave();
		System.exit(1);
		
	}
	// 创建频道
	public boolean CreateChannel(int channel)
	{
		// The entry side is told only after the local channel table accepts the change; the other
		// channel methods follow the same rule.
		if (!m_ChannelMaster.AddChannel(channel))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelCreate(channel);
		return true;
	}
	
	// 销毁频道
	public boolean DestroyChannel(int channel)
	{
		if (!m_ChannelMaster.DelChannel(channel))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelDestroy(channel);
		return true;
	}
	
	// 添加频道容器成员
	public boolean AddChannelRole(int channel, FIXEDNESSID role)
	{
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= TypeDefine.TYPE_PLAYER)
		{
			return false;
		}
		// Membership is kept by the player's TalkID, so only player objects are accepted.
		if (!m_ChannelMaster.AddPlayer(channel,m_ObjectMaster.GetTalkID(role)))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelAddPlayer(channel, m_ObjectMaster.GetTalkID(role));
		return true;
	}
	
	// 移除频道容器成员
	public boolean RemoveChannelRole(int channel, FIXEDNESSID role)
	{
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= TypeDefine.TYPE_PLAYER)
		{
			return false;
		}
		if (!m_ChannelMaster.DelPlayer(channel, m_ObjectMaster.GetTalkID(role)))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelDelPlayer(channel,m_ObjectMaster.GetTalkID(role));
		return true;
	}
	
	// 检查频道容器成员是否存在
	public boolean ChannelRoleExists(int channel, FIXEDNESSID role)
	{
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= TypeDefine.TYPE_PLAYER)
		{
			return false;
		}
		return m_ChannelMaster.IsIn(channel, m_ObjectMaster.GetTalkID(role));
	}
	
	/**
	 * Each started scene gets the same MsgNode instance in its queue, then the local copy is
	 * updated under m_DomainLock. The domain edits below follow this pattern with
	 * DomainMaster.Lock(index) for the local copy.
	 */
	void AddDomain(int index, String name,String servername)
	{
		m_log.trace(name + " DomainServr Add!!");
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAIN);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddString(name);
		node.m_Msg.AddString(servername);   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		m_DomainLock.lock();
		m_DomainMaster.AddDomain(index,name,servername);
		m_DomainLock.unlock();
	}
	
	/**
	 * Fires the GameWorld class's OnSelect with the domain's name and index.
	 */
	void DomainSendOver(int index)
	{
		String name = m_DomainMaster.GetDomainName(index);
		VarList var = new VarList();
		var.AddString(name);
		var.AddInt(index);
		m_log.trace(name + " add success!");
		m_ClassMaster.OnSelect(m_ClassMaster.m_GameWorldClassIndex, null, null, var);
	}
	
	/**
	 * Scenes that are not started get no message; the local copy is changed under that domain's
	 * own lock.
	 */
	void AddDomainField(int index, int fieldindex, String name)
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAINFIELD);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddString(name);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddDomainField(index, fieldindex, name);
		m_DomainMaster.UnLock(index);
	}
	
	void RemoveDomainField(int index, int fieldindex)
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINFIELD);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.RemoveDomainField(index, fieldindex);
		m_DomainMaster.UnLock(index);
	}
	
	//域管理器
	  
	int FindDomainIndex(String name)
	{
		// A scene thread reads its own scene's copy; any other thread, for which
		// GetThisThreadSceneId returns -1, reads the local copy under m_DomainLock.
		int sceneid = m_SceneMaster.GetThisThreadSceneId();
		if(sceneid == -1)
		{
			m_DomainLock.lock();
			int res = m_DomainMaster.FindDomainIndex(name);
			m_DomainLock.unlock();
			return res;
		}
		return m_SceneMaster.FindDomainIndex(sceneid, name);
	}
	
	void AddDomainProperty(int index, int fieldindex, int proindex, String name, int type, Object value)
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAINPROPERTY);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		node.m_Msg.AddString(name);
		node.m_Msg.AddInt(type);
		node.m_Msg.AddOther(value);        
		

		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddProperty(index, fieldindex, proindex, name, type, value);
		m_DomainMaster.UnLock(index);
	}

	
	void RemoveDomainProperty(int index, int fieldindex, int proindex)
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINPROPERTY);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.RemoveProperty(index, fieldindex, proindex);
		m_DomainMaster.UnLock(index);
	}

	
	void SetDomainPropertyValue(int index, int fieldindex, int proindex, Object value)
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_SETDOMAINPROVALUE);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		node.m_Msg.AddOther(value);        
		   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.SetPropertyValue(index, fieldindex, proindex, value);
		m_DomainMaster.UnLock(index);
	}

	
	void AddDomainRecord(int index, int fieldindex, int recindex, String name, int maxrows, int clos, int clostype[])
	{
		MsgNode node = new MsgNode();
		node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
		node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORD);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(recindex);
		node.m_Msg.AddString(name);
		node.m_Msg.AddInt(maxrows);
		node.m_Msg.AddInt(clos);
		// The column type array is queued as one entry, the same array object for every scene.
		node.m_Msg.AddOther(clostype);          
		   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddRecord(index, fieldindex, recindex, name, maxrows, clos, clostype);
		m_DomainMaster.UnLock(index);
	}

    void AddDomainRecordClo(int index,int fieldindex,int recindex, int clo,int type) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORDCLO);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(clo);
        node.m_Msg.AddInt(type);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.AddRecordClo(index, fieldindex, recindex, clo, type);
        m_DomainMaster.UnLock(index);
    }

    void RemoveDomainRecord(int index,int fieldindex,int recindex) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINRECORD);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.RemoveRecord(index,fieldindex,recindex);
        m_DomainMaster.UnLock(index);
    }

    /**
     * The row values array is queued as one entry, shared by every scene's message and by the
     * local copy.
     */
    void AddDomainRecordRows(int index,int fieldindex,int recindex, int row,Object[] value) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORDROWS);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.AddRecordRows(index, fieldindex, recindex, row, value);
        m_DomainMaster.UnLock(index);
    }

    void DelDomainRecordRows(int index,int fieldindex,int recindex,int rows) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_DELDOMAINRECORDROWS);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(rows);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.DelRecordRows(index, fieldindex, recindex, rows);
        m_DomainMaster.UnLock(index);
    }

    void SetDomainRecordRows(int index,int fieldindex,int recindex,int row,Object[] value) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_SETDOMAINRECORDROWS);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.SetRecordRows(index, fieldindex, recindex, row, value);
        m_DomainMaster.UnLock(index);
    }

    void SetDomainRecordValue(int index,int fieldindex,int recindex,int row,int clo,Object value){
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_SETDOMAINRECORDVALUE);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddInt(clo);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.SetRecordValue(index, fieldindex, recindex, row, clo, value);
        m_DomainMaster.UnLock(index);
    }

    void ClearDomainRecord(int index,int fieldindex,int recindex) {
        MsgNode node = new MsgNode();
        node.m_Type = GameMsgDefine.SCENE_CLIENT_DOMAIN;
        node.m_Msg.AddInt(GameMsgDefine.DOMAIN_SCENE_CLEARDOMAINRECORD);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.ClearRecord(index, fieldindex, recindex);
        m_DomainMaster.UnLock(index);
    }

    String GetAccount(TalkID userid){
        return m_ClientMaster.GetAccount(userid);
    }

    /**
     * Packs an item's saved data as comma-separated text: config, saved property count, name and
     * value pairs, saved record count, then per record name, rows, columns and values row by row,
     * each followed by a comma. Example: config i100 with one int property Lv of 3 and no records
     * gives i100,1,Lv,3,0, with rows written before columns, unlike the binary save.
     */
    public String PackItem(FIXEDNESSID item) {
        if (!Exists(item))
            return "";
        int classindex = m_ObjectMaster.GetClassIndex(item);
        if (m_ClassMaster.GetClassType(classindex) != TypeDefine.TYPE_ITEM) {
            return "";
        }
        String sep = ",";
        int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
        int savepropertycount = m_ClassMaster.GetSavePropertyCount(classindex);
        StringBuilder str = new StringBuilder();
        str.append(m_ObjectMaster.GetConfig(item));
        str.append(sep);
        str.append(savepropertycount);
        str.append(sep);
        for (int i = 0; i < propertycount; i++) {
            if (m_ClassMaster.GetPropertySave(classindex, i)) {
                str.append(m_ClassMaster.GetPropertyName(classindex, i));
                str.append(sep);
                int protype = m_ClassMaster.GetPropertyType(classindex, i);
                switch (protype) {
                    case TypeDefine.PROPERTY_TYPE_INT:
                        str.append(m_ObjectMaster.QueryInt(item,i));
                        str.append(sep);
                        break;
                    case TypeDefine.PROPERTY_TYPE_FLOAT:
                        str.append(m_ObjectMaster.QueryFloat(item,i));
                        str.append(sep);
                        break;
                    case TypeDefine.PROPERTY_TYPE_STRING:
                        str.append(m_ObjectMaster.QueryString(item,i));
                        str.append(sep);
                        break;
                    default:
                        break;
                }
            }
        }
        int recordcount = m_ClassMaster.GetRecordCount(classindex);
        int saverecordcount = m_ClassMaster.GetSaveRecordCount(classindex);
        str.append(saverecordcount);
        str.append(sep);
        for (int i = 0; i < recordcount; i++) {
            if (m_ClassMaster.GetRecordSave(classindex, i)) {
                str.append(m_ClassMaster.GetRecordName(classindex, i));
                str.append(sep);
                int rows = m_ObjectMaster.GetRecordRows(item, i);
                str.append(rows);
                str.append(sep);
                int clos = m_ClassMaster.GetRecordClos(classindex, i);
                str.append(clos);
                str.append(sep);
                for (int r = 0; r < rows; r++) {
                    for (int j = 0; j < clos; j++) {
                        str.append(m_ObjectMaster.GetRecordValue(item, i, r, j));
                        str.append(sep);
                    }
                }
            }
        }
        return str.toString();
    }

    public FIXEDNESSID DePackItem(String packstr) {
        // The limit -1 keeps trailing empty strings, so a last value "" is read; the comma after
        // the last value adds one empty element that is never read.
        String[] str = packstr.split(",", -1);
        // Example: i100,1,Lv,3,0, splits into i100, 1, Lv, 3, 0 and one trailing empty element;
        // property 0's name is at index 2, its value at 3, and readindex 4 lands on the record
        // count 0.
        int readindex = 0;
        String config = str[readindex];
        // The item is created with its events firing before any packed value is applied.
        FIXEDNESSID item = Create(config);
        if (item == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        int classindex = m_ObjectMaster.GetClassIndex(item);
        int saveprocount = Integer.valueOf(  str[1]);
        for (int i = 0; i < saveprocount; i++) {
            // Property i's name is at 2i+2 and its value at 2i+3, so an unknown name is skipped by
            // the index arithmetic alone.
            String proname = str[2 * i + 2];
            int proindex = m_ClassMaster.FindPropertyIndex(classindex, proname);
            if (proindex != -1) {
                int protype = m_ClassMaster.GetPropertyType(classindex, proindex);
                switch (protype) {
                    case TypeDefine.PROPERTY_TYPE_INT:
                        int value = Integer.valueOf(str[2 * i + 3]);
                        m_ObjectMaster.SetInt(item, proindex, value);
                        break;
                    case TypeDefine.PROPERTY_TYPE_FLOAT:
                        float fvalue = Float.valueOf(str[2 * i + 3]);
                        m_ObjectMaster.SetFloat(item, proindex, fvalue);
                        break;
                    case TypeDefine.PROPERTY_TYPE_STRING:
                        m_ObjectMaster.SetString(item,proindex,str[2*i+3]);
                        break;
                    default:
                        break;
                }
            }
        }
        // The record count follows the last property pair.
        readindex = saveprocount * 2 + 2;
        int saverecordcount = Integer.valueOf(str[readindex]);
        for (int i = 0; i < saverecordcount; i++) {
            String recname = str[readindex + 1];
            int rows = Integer.valueOf(str[readindex+2]);
            int clos =Integer.valueOf( str[readindex+3]);
            int recindex = m_ClassMaster.FindRecordIndex(classindex, recname);
            // skip the record header (name, rows, clos) and its values
            if (recindex == -1) {
                readindex += 3 + rows * clos;
                continue;
            }
            int nowclos = m_ClassMaster.GetRecordClos(classindex, recindex);
            if (clos != nowclos) {
                readindex += 3 + rows * clos;
                continue;
            }
            m_ObjectMaster.ClearRecord(item,recindex);
            // readindex now points at the column count, so row values start at readindex+1.
            // Example: 1,Rec,2,1,5,6 with the count at R reads name R+1, two rows, one column,
            // then 5 at R+4 and 6 at R+5.
            readindex += 3;
            for (int r = 0; r < rows; r++) {
                m_ObjectMaster.AddRecordRows(item,recindex,-1);
                for (int j = 0; j < clos; j++) {
                    int clostype = m_ClassMaster.GetRecordClosType(classindex, recindex, j);
                    switch (clostype) {
                        case TypeDefine.PROPERTY_TYPE_INT:
                            int  tempvalue = Integer.valueOf(str[readindex+j+1]);
                            m_ObjectMaster.AddRecordValue(item,recindex,r,tempvalue);
                            break;
                        case TypeDefine.PROPERTY_TYPE_FLOAT:
                            float value = Float.valueOf(str[readindex+j+1]);
                            m_ObjectMaster.AddRecordValue(item,recindex,r,value);
                            break;
                        case TypeDefine.PROPERTY_TYPE_STRING:
                            m_ObjectMaster.AddRecordValue(item,recindex,r,str[readindex+j+1]);
                            break;
                        case TypeDefine.PROPERTY_TYPE_OBJECT:
                            // Object columns get FIXEDNESSID_INIT() whatever text was packed.
                            m_ObjectMaster.AddRecordValue(item,recindex,r, FIXEDNESSID_INIT.FIXEDNESSID_INIT());
                            break;
                        default:
                            break;
                    }
                }
                readindex += clos;
            }
        }
        return item;
    }

    /**
     * Fills po with the client view of one object; self means the player's own object and
     * selfchild something the player holds. With neither flag only public properties go out and
     * the change flag is cleared, because GetObjectString caches this public form. A HIDE_NORMAL
     * object is left empty unless self is set.
     */
    public void CompressObject(FIXEDNESSID obj,PlatObject po,boolean self,boolean selfchild){
        //表示不需要关注
        if (m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL && !self) {
            return;
        }
        if(!self && !selfchild){
            m_ObjectMaster.NoChange(obj);
        }
        po.put("isself",self);
        PlatObject object = PlatObjectUtils.from(obj);
        po.put("objid",object.toString());
        object.clear();
        object = null;
        int selftype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
        po.put("objtype", selftype);
        po.put("classname",m_ClassMaster.GetClassName(m_ObjectMaster.GetClassIndex(obj)));
        po.put("config",m_ObjectMaster.GetConfig(obj));

        FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
        PlatObject parentpo = PlatObjectUtils.from(parent);
        po.put("parent",parentpo.toString());
        parentpo.clear();
        parentpo = null;

        PlatObject allbox = new PlatObject();
        // box is sent as an empty object string.
        po.put("box",allbox.toString());
        allbox = null;

        //如果是容器需要赋值PO的方法
        if (selftype == TypeDefine.TYPE_BOX){
            // Boxes add their capacity and a map from slot to child id.
            PlatObject child = new PlatObject();
            int cap = m_ObjectMaster.GetMaxChildCount(obj);
            po.put("cap",cap);
            int childcount = m_ObjectMaster.GetChildCount(obj);
            for (int i = 0; i < childcount; i++) {
                int pos = m_ObjectMaster.GetChildPos(obj, i);
                FIXEDNESSID childid = m_ObjectMaster.GetBoxChild(obj,pos);
                if (childid != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
                    PlatObject childpo = PlatObjectUtils.from(childid);
                    child.put(pos,childpo.toString());
                }
            }
            po.put("child",child.toString());
            child.clear();
            child = null;
        }

        po.put("x",m_ObjectMaster.PosX(obj));
        po.put("z",m_ObjectMaster.PosZ(obj));


        int classindex = m_ObjectMaster.GetClassIndex(obj);
        int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
        // The loop stops once the expected number of properties is written: the public count for
        // others, the private count for self and held objects, which take both public and private
        // properties.
        int writepropertycount = 0;
        if(!self && !selfchild)
            writepropertycount = m_ClassMaster.GetPublicPropertyCount(classindex);
        else
            writepropertycount = m_ClassMaster.GetPrivatePropertyCount(classindex);

        PlatObject propertyjs = new PlatObject();
        int j = 0;
        for (int i = 0; i < propertycount && j < writepropertycount; i++) {
            if(!self && !selfchild){
                if(m_ClassMaster.GetPropertyPublic(classindex,i) == 1){
                    String propertyname = m_ClassMaster.GetPropertyName(classindex, i);
                    int type = m_ClassMaster.GetPropertyType(classindex, i);
                    switch (type) {
                        case TypeDefine.PROPERTY_TYPE_INT:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryInt(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_FLOAT:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryFloat(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_STRING:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryString(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_OBJECT:
                            FIXEDNESSID value = m_ObjectMaster.QueryObject(obj,i);
                            PlatObject objectvalue = PlatObjectUtils.from(value);
                            propertyjs.put(propertyname,objectvalue.toString());
                            break;
                        default:
                            break;
                    }
                    j++;
                }
            }
            else{
                if(m_ClassMaster.GetPropertyPrivate(classindex,i) == 1 || m_ClassMaster.GetPropertyPublic(classindex,i) == 1){
                    String propertyname = m_ClassMaster.GetPropertyName(classindex, i);
                    int type = m_ClassMaster.GetPropertyType(classindex, i);
                    switch (type) {
                        case TypeDefine.PROPERTY_TYPE_INT:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryInt(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_FLOAT:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryFloat(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_STRING:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryString(obj, i));
                            break;
                        case TypeDefine.PROPERTY_TYPE_OBJECT:
                            FIXEDNESSID tempobj = m_ObjectMaster.QueryObject(obj,i);
                            PlatObject objectvalue = PlatObjectUtils.from(tempobj);
                            propertyjs.put(propertyname,objectvalue.toString());
                            break;
                        default:
                            break;
                    }
                    j++;
                }
            }
        }
        po.put("property",propertyjs.toString());
        propertyjs.clear();
        propertyjs = null;

        int recordcount = m_ClassMaster.GetRecordCount(classindex);
        PlatObject allrecordjs = new PlatObject();
        // Records are included only when selfchild is set without self, keyed r0, r1, ... and c0,
        // c1, ...; records with no rows are left out. A player's own records are sent by
        // SendRecordToClient instead.
        if(!self && selfchild){
            for (int i = 0; i < recordcount; i++) {
                PlatObject recordjs = new PlatObject();
                if(m_ClassMaster.GetRecordPrivate(classindex,i) == 1){
                    String recordname = m_ClassMaster.GetRecordName(classindex, i);
                    int clos = m_ClassMaster.GetRecordClos(classindex, i);
                    int rows = m_ObjectMaster.GetRecordRows(obj, i);
                    String r = "r";
                    String c = "c";
                    int x = 0;
                    for (int j1 = 0; j1 < rows; j1++) {
                        PlatObject rowsjs = new PlatObject();
                        String rx = r+Integer.toString(j1);
                        x = 0;
                        for (int k = 0; k < clos; k++) {
                            String cx = c+Integer.toString(x);
                            x++;
                            switch (m_ClassMaster.GetRecordClosType(classindex,i,k)) {
                                case TypeDefine.PROPERTY_TYPE_INT:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case TypeDefine.PROPERTY_TYPE_FLOAT:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case TypeDefine.PROPERTY_TYPE_STRING:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case TypeDefine.PROPERTY_TYPE_OBJECT:
                                    FIXEDNESSID value = (FIXEDNESSID)m_ObjectMaster.GetRecordValue(obj,i,j1,k);
                                    PlatObject valuejs = PlatObjectUtils.from(value);
                                    rowsjs.put(cx,valuejs.toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                        recordjs.put(rx,rowsjs.toString());
                    }
                    if(rows > 0){
                        allrecordjs.put(recordname,recordjs.toString());
                    }
                }
            }
        }
        po.put("record",allrecordjs.toString());
        allrecordjs.clear();
        allrecordjs = null;
    }

    /**
     * The y coordinate is not used; only x and z pick the area.
     */
    boolean SceneIsRun(float x,float y,float z){
        int areaindex = m_AreaMaster.FindPosIndex(x, z);
        int sceneid = m_AreaMaster.GetAreaScene(areaindex);
        return m_SceneMaster.IsStart(sceneid);
    }

    /**
     * True when scene 0 is started on this server.
     */
    boolean IsMaster(){
        return m_SceneMaster.IsStart(0);
    }

    String GetSceneServerId(float x,float y,float z){
        int areaindex = m_AreaMaster.FindPosIndex(x, z);
        int sceneid = m_AreaMaster.GetAreaScene(areaindex);
        return m_SceneMaster.GetSceneServerName(sceneid);
    }

    /**
     * Moves the area bookkeeping, then makes the object and its new area known to each other:
     * players both ways through PlayerMutualAboutArea, other objects one way. SERVER_READY then
     * goes to the object's TalkID; SendToClient drops it when that is null.
     */
    void ChangeArea(FIXEDNESSID object, int oldareaindex, int newareaindex) throws ServiceException {
        int objtype = Type(object);
        m_ObjectMaster.SetAreaIndex(object,newareaindex);
        m_AreaMaster.DelObject(oldareaindex,object,objtype);
        m_AreaMaster.AddObject(newareaindex,object,objtype);
        // 进去一个新区域需要广播附近其他对象给他知道
        TalkID tid = m_ObjectMaster.GetTalkID(object);
        if (objtype == TypeDefine.TYPE_PLAYER){
            PlayerMutualAboutArea(newareaindex, m_ObjectMaster.GetTalkID(object), object,true);
        }
        else{
            ObjectBroadcastAboutArea(newareaindex,object);
        }
        SendToClient(GameTalkDefine.SERVER_READY,tid,"");
    }

	/**
	 * Writes thread id and scene id for an object and what it holds: an item itself; a player or
	 * NPC, its boxes, their items and itself. Other types are left unchanged.
	 */
	void ChangeAllChildThread(FIXEDNESSID object,long threadid,int sceneid){
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(object));
	    if(type == TypeDefine.TYPE_ITEM){
	    	m_ObjectMaster.SetThreadId(object, threadid);
	    	m_ObjectMaster.SetSceneID(object,sceneid);
	    	return;
	    }
	    if(type==TypeDefine.TYPE_NPC || type ==TypeDefine.TYPE_PLAYER){
	    	// box
	    	int boxcount = m_ObjectMaster.GetBoxCount(object);
	    	for(int i=0;i<boxcount;i++){
	    		FIXEDNESSID box = m_ObjectMaster.GetBox(object,i);
	    		m_ObjectMaster.GetMaxChildCount(box);
	    		int childcount = m_ObjectMaster.GetChildCount(box);
	    		for(int j=0;j<childcount;j++){
	    			int pos = m_ObjectMaster.GetChildPos(box,j);
	    			FIXEDNESSID child = m_ObjectMaster.GetBoxChild(box, pos);
					if(child!=FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
						m_ObjectMaster.SetThreadId(child, threadid);
						m_ObjectMaster.SetSceneID(child,sceneid); 
					}

				 
	    		}
	    		m_ObjectMaster.SetThreadId(box, threadid);
	    		m_ObjectMaster.SetSceneID(box,sceneid);
			}
			//自己也
			m_ObjectMaster.SetThreadId(object, threadid);
			m_ObjectMaster.SetSceneID(object,sceneid);
	    }
	}
	/**
	 * When the target scene is not started here the object leaves the old scene; a player is
	 * handed over through SwitchToServer and disconnected with OFFLINE_SWITCHSERVER when that
	 * returns a non-empty string, and anything else is deleted. Otherwise ChangeAllChildThread
	 * first writes the values shown, the object leaves the old scene with OnLeave and OnRemove,
	 * and SCENE_OBJECT_SWITCH_SCENE is queued to the new scene.
	 */
	void ChangeScene(FIXEDNESSID object,int oldareaindex,int oldsceneid,int newareaindex,int newsceneid){
		int type = Type(object);
		
	    if(!m_SceneMaster.IsStart(newsceneid)){
			m_ObjectMaster.RemoveChild(m_SceneMaster.GetScene(oldsceneid), object);
			m_ObjectMaster.RemoveParent( object);
			if(type == TypeDefine.TYPE_PLAYER){
	    		String gamesid = m_SceneMaster.GetSceneServerName(newsceneid);
	    		if(gamesid == null){
	    			m_log.error("!!!!!!!!!!!!!!!!!!!!!not find service sceneid:"+newsceneid);
	    		}
	    		TalkID userid = m_ObjectMaster.GetTalkID(object);
	    		m_ClientMaster.GetAccount(userid);

	    		String vstr = NIOGameServer.m_LogicServer.SwitchToServer(userid,
                        m_ObjectMaster.QueryString(object,m_PropertyIndex.m_NameIndex),gamesid,false);
				if(vstr.length() > 0 ){
					DelClient(userid,TypeDefine.OFFLINE_SWITCHSERVER,vstr);
				}
			}else{
	    		m_AreaMaster.DelObject(oldareaindex, object,type);
				DelObjectToAboutArea(oldareaindex,object);
				DelObject(object);
			}
			return;
		}
		
		ChangeAllChildThread(object,-16,-1);

		FIXEDNESSID oldscene = m_SceneMaster.GetScene(oldsceneid);
	    
		m_ObjectMaster.RemoveChild(oldscene, object);
		m_ObjectMaster.SetAreaIndex(object, newareaindex);
		
		int classindex = m_ObjectMaster.GetClassIndex(object);
		int sceneindex = m_ObjectMaster.GetClassIndex(oldscene);
		
		m_ClassMaster.OnLeave(classindex,object,oldscene,null);
		m_ClassMaster.OnRemove(sceneindex,oldscene,object,null);
		m_AreaMaster.DelObject(oldareaindex, object,type);
		
		MsgNode node = new MsgNode();
		node.m_Msg.AddObject(object);
		node.m_Type = GameMsgDefine.SCENE_OBJECT_SWITCH_SCENE;
		node.m_Msg.AddInt(oldsceneid);
		node.m_Msg.AddInt(oldareaindex);
		node.m_Msg.AddInt(newsceneid);
		node.m_Msg.AddInt(newareaindex);
		
		m_SceneMaster.LockSceneMsg(newsceneid);
		// The scene id is set while the new scene's queue is locked, just before the message is
		// added.
		m_ObjectMaster.SetSceneID(object, newsceneid);
		m_SceneMaster.AddSceneMsg(newsceneid,node);
		m_SceneMaster.UnLockSceneMsg(newsceneid);
	}

	/**
	 * Box contents are sent before the box itself; with self set, the object's private records
	 * follow through SendRecordToClient.
	 */
	void SendObjectToClient(TalkID userid,FIXEDNESSID obj,boolean self,boolean selfchild){
		
		if(m_ObjectMaster.Exists(obj) == false){
			return;
		}

		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL && !self){
			return;
		}
		
		int type = Type(obj);
		if(type == TypeDefine.TYPE_BOX){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);
				FIXEDNESSID child = m_ObjectMaster.GetBoxChild(obj,pos);
				 if(child != FIXEDNESSID_INIT.FIXEDNESSID_INIT() ){
					 SendObjectToClient(userid,child,false,selfchild);
				 }
			}
		}
		String sendstr = GetObjectString(obj,self,selfchild);
		SendToClient(GameTalkDefine.SERVER_GAMEWORLD_INFO,userid,sendstr);
		if(self){
			// send record
			SendRecordToClient(obj);
		}
		
		
	}
	/**
	 * Sends each private record that has rows to the object's own TalkID as one message: {r0:{c0,
	 * c1, ...}, r1: ..., recname, objid, type RECORD_ADDRECORD}.
	 */
	void SendRecordToClient(FIXEDNESSID obj){
		int classindex = m_ObjectMaster.GetClassIndex(obj);

		//record
		int recordcount = m_ClassMaster.GetRecordCount(classindex);
		for(int i=0;i<recordcount;i++){
			PlatObject recordjs = new PlatObject(); 
			if(m_ClassMaster.GetRecordPrivate(classindex, i)!=1)
				continue;
		
		 	String recordname = m_ClassMaster.GetRecordName(classindex,i);

			
			
			int clos = m_ClassMaster.GetRecordClos(classindex, i);
			int rows = m_ObjectMaster.GetRecordRows(obj,i);
			if(rows<=0) continue;
			String r = "r";
			String c= "c";
			int x = 0;
			for (int j = 0; j < rows; j++) {
				PlatObject rowsjs = new PlatObject();

				String rx = r+Integer.toString(j);
				x=0;
				for(int k=0;k<clos;k++){
					String cx = c + Integer.toString(x);
					x++;
				   
					switch(m_ClassMaster.GetRecordClosType(classindex, i, k))
					{
					case TypeDefine.PROPERTY_TYPE_INT:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					case TypeDefine.PROPERTY_TYPE_FLOAT:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					case TypeDefine.PROPERTY_TYPE_STRING:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					case TypeDefine.PROPERTY_TYPE_OBJECT:
					{
						FIXEDNESSID value =(FIXEDNESSID)m_ObjectMaster.GetRecordValue(obj,i,j,k);
						PlatObject valuejs = PlatObjectUtils.from(value);
						rowsjs.put(cx,valuejs.toString());
					}break;
                    default:break;
					}
				}

				recordjs.put(rx,rowsjs.toString());
				rowsjs.clear();
				rowsjs = null;
			}

			recordjs.put("recname", recordname);
			PlatObject por = PlatObjectUtils.from(obj);
			recordjs.put("objid", por.toString()); // own id 
			por.clear();
			por = null;


			recordjs.put("type", TypeDefine.RECORD_ADDRECORD);

			SendToClient(GameTalkDefine.SERVER_OBJECT_RECORD_CHANGE,m_ObjectMaster.GetTalkID(obj),recordjs.toString());
			recordjs.clear();
			recordjs = null;
		}
	}
	/**
	 * Self and held views are built fresh every time. The public view is rebuilt only when the
	 * object is marked changed; CompressObject then clears the mark and the new string is cached
	 * for later callers.
	 */
	String GetObjectString(FIXEDNESSID obj,boolean self,boolean selfchild){
		
		String res;
		if(self || selfchild){
			PlatObject po = new PlatObject();
			CompressObject(obj,po,self,selfchild);
			return po.toString();
		}
		
		if(m_ObjectMaster.IsChange(obj)){
			
			PlatObject po = new PlatObject();
			CompressObject(obj,po,self,selfchild);
			res = po.toString();
			if(self == false && selfchild == false){
				m_ObjectMaster.SetSendString(obj, res);
			}
			return res;
		}

			
			
		return m_ObjectMaster.GetSendString(obj);
		
	}

	void PlayerMutualAboutArea(int areaindex,TalkID userid,FIXEDNESSID obj,boolean sendself){
		String postr = GetObjectString(obj,false,false);
		PlayerMutualArea(areaindex, userid, postr, obj,sendself);
	}

	void DelObjectToClient(TalkID userid,FIXEDNESSID obj){
		PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
		po.put("objid", pobj.toString());
		pobj.clear();
		pobj = null;
		SendToClient(GameTalkDefine.SERVER_DELETE_OBJECT,userid,po.toString());
		po.clear();
		po = null;
	}
	/**
	 * HIDE_NORMAL objects are skipped, matching the area broadcasts that do not send them.
	 */
	void DelObjectToAboutArea(int areaindex,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL)
			return;
		
	    PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
	    po.put("objid",pobj.toString());
     	pobj.clear();
		pobj = null;
	    String postr = po.toString();
		po.clear();
		po = null;
	    DelObjectToArea(areaindex,postr,obj);
	}
	/**
	 * The object itself is skipped, and players in HIDE_VANISH are not told about objects that are
	 * not NPCs.
	 */
	void DelObjectToArea(int areaindex,String po,FIXEDNESSID self){
		
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));
		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(self)){
					
					if(type != TypeDefine.TYPE_NPC && m_ObjectMaster.GetHide(player)==TypeDefine.HIDE_VANISH){
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
			 
					SendToClient(GameTalkDefine.SERVER_DELETE_OBJECT,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
	}
	/**
	 * For each other stored player in the area: unless me is HIDE_VANISH, that player is sent to
	 * userid's client; if me is not HIDE_NORMAL and sendself is set, me is sent to that player
	 * unless they are HIDE_VANISH. Each NPC in the area is then sent to userid, with
	 * SendObjectToClient leaving out HIDE_NORMAL ones.
	 */
	void PlayerMutualArea(int areaindex,TalkID userid,String po,FIXEDNESSID me,boolean sendself){

		int hide = m_ObjectMaster.GetHide(me);

		if(m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(me)){
					if(hide != TypeDefine.HIDE_VANISH){
						SendObjectToClient(userid,player,false,false);
					}
					if(hide != TypeDefine.HIDE_NORMAL){
						if(sendself && m_ObjectMaster.GetHide(player) != TypeDefine.HIDE_VANISH)
							SendToClient(GameTalkDefine.SERVER_GAMEWORLD_INFO,m_ObjectMaster.GetTalkID(player),po);
					}
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}

		if(m_AreaMaster.GetNpcCount(areaindex)>0 ){
			m_AreaMaster.BeginReadNpc(areaindex);
			FIXEDNESSID npc = m_AreaMaster.GetNpc(areaindex);
			while(npc != null ){
				SendObjectToClient(userid,npc,false,false);
				npc = m_AreaMaster.GetNpc(areaindex);
			}
		}
		
	}
	/**
	 * Builds the item's held view once and sends the same string to each viewer of the box.
	 */
	void ObjectSendToBoxViewList(FIXEDNESSID box, FIXEDNESSID item)
	{
		String postr = GetObjectString(item,false,true);
		for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
		{	
			SendToClient(GameTalkDefine.SERVER_GAMEWORLD_INFO, m_ObjectMaster.GetTalkID(m_ObjectMaster.GetBoxViewPlayer(box,i)), postr);
		}
	}
	
	/**
	 * A box's items are broadcast to the scene before the box itself.
	 */
	void ObjectBroadcastScene(FIXEDNESSID scene,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL)
			return;
		
		int type = Type(obj);
		if(type == TypeDefine.TYPE_BOX){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);
				ObjectBroadcastScene(scene,m_ObjectMaster.GetBoxChild(obj,pos));
			}
		}
		String postr = GetObjectString(obj,false,false);
		int sceneid = m_ObjectMaster.GetSceneID(scene);
		MsgBroadcastToScene(sceneid,GameTalkDefine.SERVER_GAMEWORLD_INFO,postr);

	}
	 
	void DelObjectBroadcastScene(FIXEDNESSID scene,FIXEDNESSID obj){
		
		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL)
			return;
		
		PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
		po.put("objid",pobj.toString());
		pobj.clear();
		pobj = null;
		int sceneid = m_ObjectMaster.GetSceneID(scene);
		MsgBroadcastToScene(sceneid,GameTalkDefine.SERVER_DELETE_OBJECT,po.toString());
		po.clear();
		po = null;
	}
	 
	void ObjectBroadcastAboutArea(int areaindex,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL)
			return;

		int type = Type(obj);
		if(type == TypeDefine.TYPE_BOX){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);

				ObjectBroadcastAboutArea(areaindex,m_ObjectMaster.GetBoxChild(obj,pos));
			}
		}
		
		String postr = GetObjectString(obj,false,false);
		try {
			ObjectBroadcastToArea(GameTalkDefine.SERVER_GAMEWORLD_INFO,areaindex,postr,obj);
		} catch (ServiceException e) {
			m_log.error(e, e);
		}
		
	}
	
	/**
	 * Same visibility rules as DelObjectToArea: the object itself is skipped, and HIDE_VANISH
	 * players get no message about objects that are not NPCs.
	 */
	void ObjectBroadcastToArea(byte type,int areaindex,String po,FIXEDNESSID obj)
			throws ServiceException{
		
		if(m_ObjectMaster.GetHide(obj) == TypeDefine.HIDE_NORMAL)
			return;


		int objtype = Type(obj);
		
		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);
			
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(obj)){
					
					if(objtype != TypeDefine.TYPE_NPC && m_ObjectMaster.GetHide(player)==TypeDefine.HIDE_VANISH){
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
					
					SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
	}
	
	void MsgBroadcastAboutArea(int areaindex,byte type,PlatObject po,FIXEDNESSID self)
			throws ServiceException{
		String postr = po.toString();
		MsgBroadcastToArea(areaindex,type,postr,self);
	}
	 
	/**
	 * Unlike ObjectBroadcastToArea, self is included: a HIDE_VANISH player still receives a
	 * non-NPC object's message when that object is the player itself.
	 */
	void MsgBroadcastToArea(int areaindex,byte type,String po,FIXEDNESSID self){
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));

		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			 
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player)){
					
					if(objtype != TypeDefine.TYPE_NPC && m_ObjectMaster.GetHide(player)==TypeDefine.HIDE_VANISH && self.equals(player)==false){
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
					SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
		 
	} 
	 
	/**
	 * Sends to each player of each area of the scene, with no existence or hide checks.
	 */
	void MsgBroadcastToScene(int sceneid,byte type,String po){
		int areacount = m_SceneMaster.GetAreaCount(sceneid);
		for(int i=0;i<areacount;i++){

			int areaindex = m_SceneMaster.GetArea(sceneid,i);
			FIXEDNESSID player = null;
			m_AreaMaster.BeginReadPlayer(areaindex);	
			while(true){
				
				player = m_AreaMaster.GetPlayer(areaindex);
				if(player == null)
					break;

				SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
			}
			
		}
	}

	/**
	 * Queued to the selecting player's scene as SCENE_SELECT_OBJECT with player, target and type;
	 * the target is not checked here.
	 */
	void SelectObject(TalkID userid,FIXEDNESSID object,int type){
		FIXEDNESSID player = this.m_ClientMaster.GetObject(userid);
		if(player == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player == null)
			return;
		MsgNode msg = new MsgNode();
		msg.m_Type = GameMsgDefine.SCENE_SELECT_OBJECT;
		msg.m_Msg.AddObject(player);
		msg.m_Msg.AddObject(object);
		msg.m_Msg.AddInt(type);

		//player
		int sceneid = m_ObjectMaster.GetSceneID(player);

        m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid,msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
	}
   
	/**
	 * Same lookup as FindDomainIndex.
	 */
	public int FindDomain(String domain){
		int sceneid = m_SceneMaster.GetThisThreadSceneId();
		if(sceneid == -1){
			m_DomainLock.lock();
			int res = m_DomainMaster.FindDomainIndex(domain);
			m_DomainLock.unlock();
			return res;
		}
		return m_SceneMaster.FindDomainIndex(sceneid,domain);
	    }
public int FindDomainField(int index,String name){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		int res = m_DomainMaster.FindDomainField(index,name);
		m_DomainMaster.UnLock(index);
		return res;
	}
	return m_SceneMaster.FindDomainField(sceneid,index,name);
    }
public  int FindDomainPropertyIndex(int domainindex,int fieldindex,String name){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(domainindex);
		int res = m_DomainMaster.FindPropertyIndex(domainindex,fieldindex,name);
		m_DomainMaster.UnLock(domainindex);
		return res;
	}
	return m_SceneMaster.FindPropertyIndex(sceneid,domainindex,fieldindex,name);
    }
public int GetDomainPropertyType(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		int res = m_DomainMaster.GetPropertyType(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	return m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex);
    }
/**
 * Each branch checks the type before casting and returns 0 on a mismatch; on the local path the
 * lock is released on both returns.
 */
public int QueryDomainInt(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1 ){
		m_DomainMaster.Lock(index);
		
		if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_INT){
			m_DomainMaster.UnLock(index);
			return 0;
		}

		int res = (Integer)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	
	if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_INT)
		return 0;
	return (Integer)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    } 
public float QueryDomainFloat(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_FLOAT){
			m_DomainMaster.UnLock(index);
			return 0;
		}
		float res = (Float)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_FLOAT)
		return 0;
	return (Float)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }   

    public String QueryDomainString(int index,int fieldindex,int proindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            // 区域
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_STRING)
            {
                m_DomainMaster.UnLock(index);
                return "";
            }
            String res=(String)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_STRING)
        {
            return "";
        }
        return (String)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }

    public FIXEDNESSID QueryDomainObject(int index,int fieldindex,int proindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_OBJECT)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            FIXEDNESSID res=(FIXEDNESSID)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
            m_DomainMaster.UnLock(index);
            return res;
        }

        // 场景
        if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=TypeDefine.PROPERTY_TYPE_OBJECT)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        return (FIXEDNESSID)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }

    public int FindDomainRecordIndex(int index,int fieldindex,String name)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            int res=m_DomainMaster.FindRecordIndex(index,fieldindex,name);
            m_DomainMaster.UnLock(index);
            return res;
        }
        return m_SceneMaster.FindRecordIndex(sceneid,index,fieldindex,name);
    }

    public int GetDomainRecordRows(int domain,int fieldindex,int recindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(domain);
            int res=m_DomainMaster.GetRecordRows(domain,fieldindex,recindex);
            m_DomainMaster.UnLock(domain);
            return res;
        }
        return m_SceneMaster.GetRecordRows(sceneid,domain,fieldindex,recindex);
    }

    public int GetDomainRecordClosType(int index,int fieldindex,int recindex,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            int res=m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        return m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo);
    }

    public int QueryDomainRecordInt(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_INT)
            {
                m_DomainMaster.UnLock(index);
                return 0;
            }
            // row must be below the row count, otherwise 0 is returned.
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return 0;
            }
            int res=(Integer)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_INT)
        {
            return 0;
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return 0;
        }
        return (Integer)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public float QueryDomainRecordFloat(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_FLOAT)
            {
                m_DomainMaster.UnLock(index);
                return 0.0f;
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return 0.0f;
            }
            float res=(Float)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_FLOAT)
        {
            return 0.0f;
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return 0.0f;
        }
        return (Float)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public String QueryDomainRecordString(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_STRING)
            {
                m_DomainMaster.UnLock(index);
                return "";
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return "";
            }
            String res=(String)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_STRING)
        {
            return "";
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return "";
        }
        return (String)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public FIXEDNESSID QueryDomainRecordObject(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_OBJECT)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            FIXEDNESSID res=(FIXEDNESSID)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_OBJECT)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        return (FIXEDNESSID)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    /**
     * No type or row checks; values are appended to var with their column types.
     */
    public boolean QueryDomainRecordRowsValue(int index,int fieldindex,int recindex,int row,VarList var)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            for(int i=0;i<m_DomainMaster.GetDomainRecordClos(index,fieldindex,recindex);i++)
            {
                var.AddTypeValue(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,i),m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,i));
            }
            m_DomainMaster.UnLock(index);
            return true;
        }

        for(int i=0;i<m_SceneMaster.GetDomainRecordClos(sceneid,index,fieldindex,recindex);i++)
        {
            var.AddTypeValue(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,i),m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,i));
        }
        return true;
    }

    public int FindDomainRecordInt(int index,int fieldindex,int recindex,int clo,int value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_INT)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                int v=(Integer)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                if(v==value)
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_INT)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            int v=(Integer)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v==value)
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordFloat(int index,int fieldindex,int recindex,int clo,float value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_FLOAT)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                float v=(Float)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                // Floats match within 0.01: a search for 0.1 finds a stored 0.105.
                if(Math.abs(v-value)<0.01f)
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_FLOAT)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            float v=(Float)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(Math.abs(v-value)<0.01f)
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordString(int index,int fieldindex,int recindex,int clo,String value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_STRING)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                String v=(String)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                if(v.equals(value))
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_STRING)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            String v=(String)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v.equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordObject(int index,int fieldindex,int recindex,int clo,FIXEDNESSID value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_OBJECT)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                FIXEDNESSID v=(FIXEDNESSID)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                if(v.equals(value))
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=TypeDefine.PROPERTY_TYPE_OBJECT)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            FIXEDNESSID v=(FIXEDNESSID)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v.equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * false when the domain has no known server; otherwise parm is packed with its type codes and
     * sent to that server with this server's name.
     */
    public boolean SendToDomain(int index,int type,VarList parm)
    {
        String servername=m_DomainMaster.GetServiceName(index);
        if(servername!=null)
        {
            BinaryBuf tempbuf=new BinaryBuf();
            if(parm!=null)
            {
                for(int i=0;i<parm.Size();i++)
                {
                    tempbuf.addTypeValue(parm.Type(i),parm.GetValue(i));
                }
            }
            NIOGameServer.m_PubDataFunc.ClientMessage(servername,index,NIOGameServer.m_ServerName,type,tempbuf.Package());
            tempbuf.Clear();
            tempbuf=null;
            return true;
        }
        return false;
    }

    // 将区域消息解包后交给游戏世界类处理
    void FromDomain(int index,int msgtype,byte[] value)
    {
        // The GameWorld class's OnDoSelect receives [index, msgtype, values...]; values with any
        // other type code are dropped.
        BinaryBuf tempbuf=new BinaryBuf(value);
        VarList varlist=new VarList();
        varlist.AddInt(index);
        varlist.AddInt(msgtype);
        for(int i=0;i<tempbuf.size();i++)
        {
            switch(tempbuf.getType(i))
            {
                case TypeDefine.PROPERTY_TYPE_INT:
                    varlist.AddInt(tempbuf.getInt(i));
                    break;
                case TypeDefine.PROPERTY_TYPE_FLOAT:
                    varlist.AddFloat(tempbuf.getFloat(i));
                    break;
                case TypeDefine.PROPERTY_TYPE_STRING:
                    varlist.AddString(tempbuf.getString(i));
                    break;
                case TypeDefine.PROPERTY_TYPE_OBJECT:
                    varlist.AddObject(tempbuf.getObject(i));
                    break;
                default:
                    break;
            }
        }
        tempbuf.Clear();
        tempbuf=null;
        m_ClassMaster.OnDoSelect(m_ClassMaster.m_GameWorldClassIndex,null,null,varlist);
    }

    // 将内部消息交给游戏世界类处理
    void FromInterior(String msg)
    {
        VarList varlist=new VarList();
        varlist.AddString(msg);
        // Fires the GameWorld class's OnDestroy with the message text as its only argument.
        m_ClassMaster.OnDestroy(m_ClassMaster.m_GameWorldClassIndex,null,null,varlist);
    }

    // 登陆消息
    void PlayerLoadGame(String name,String account,String servername)
    {
        // Fills the cross-server registry that the ...ByName and ...ByAccount routes and
        // FindPlayerGameWorld consult.
        m_ClientMaster.AddPlayerInServer(name, account,servername);
    }

    // 离开消息
    void PlayerLeaveGame(String name,String account)
    {
        m_ClientMaster.RemovePlayerInServer(name,account);
    }

    // 设置场景所在服务器名
    void SetSceneServerName(int sceneid,String servername)
    {
        m_SceneMaster.SetSceneServerName(sceneid,servername);
    }

    public boolean SendToPlatform(String msg)
    {
        // Returns false without sending while JavaDmClient.m_InteriorIndex is -1.
        if(JavaDmClient.m_InteriorIndex==-1)
        {
            return false;
        }

        NIOGameServer.m_InteriorFunc.SendToInterior(msg);
        return true;
    }

    public int getDatagather() {
        return datagather;
    }

    public void setDatagather(int datagather) {
        this.datagather = datagather;
    }

    /**
     * Passes straight to ObjectMaster by slot, with no existence, thread or event handling.
     */
    public boolean RemoveChild(FIXEDNESSID id,int index)
    {
        return m_ObjectMaster.RemoveChild(id,index);
    }
}
