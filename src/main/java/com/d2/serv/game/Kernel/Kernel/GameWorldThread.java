/*
 * Runs the single game-world thread: each pass takes a batch of MsgNode items from the kernel's
 * world message list, then fires due world timers. Role load builds or reuses the player object
 * and queues it to its scene's message list, role deletion unregisters it and queues a delete, and
 * the command, custom, sysinfo and message-box types swap a role name for the player or its TalkID
 * and forward to that player's scene. The thread shares the kernel's masters; it locks
 * ObjectMaster around object add and delete, and each scene's message list around every add.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameMsgDefine;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class GameWorldThread implements Runnable {
	JavaLog m_log = NIOGameServer.m_log;
	volatile boolean m_Start = false;
	Thread m_Thread = null;
	
	Kernel m_Kernel;
	MsgList m_GameWorldMsgList;
	SceneMaster m_SceneMaster;
	ClientMaster m_ClientMaster;
	ObjectMaster m_ObjectMaster;
	ClassMaster m_ClassMaster;
	AreaMaster m_AreaMaster;
	PropertyIndex m_PropertyIndex;
	HeartFuncMaster m_HeartFuncMaster;
	/**
	 * Time of the last timer sweep; HeartRun only sweeps once more than GAMEWORLDHEART_FREQUENCY
	 * ms have passed since it.
	 */
	long m_HeartLastTime = System.currentTimeMillis();
	GameWorldHeartMaster m_GameWorldHeartMaster = new GameWorldHeartMaster();
	int m_ATime = 569203200;//成年不被检查时间
	GameWorldThread(Kernel kernel) {
		m_Kernel = kernel;
		m_GameWorldMsgList = kernel.m_GameWorldMsgList;
		m_SceneMaster = kernel.m_SceneMaster;
		m_ClientMaster = kernel.m_ClientMaster;
		m_ObjectMaster = kernel.m_ObjectMaster;
		m_ClassMaster = kernel.m_ClassMaster;
		m_AreaMaster = kernel.m_AreaMaster;
		m_PropertyIndex = kernel.m_PropertyIndex;
		m_HeartFuncMaster = kernel.m_HeartFuncMaster;
	}
	void Start() {
		m_Start = true;
		m_Thread = new Thread(this,"gameworld");
		m_Thread.start();
	}
	void CloseThread() throws InterruptedException {
		m_Start = false;
		m_Thread.join();
	}
	long GetThreadId() {
		return m_Thread.getId();
	}
	public void run() {
		while (m_Start) {
			LinkedList<Object> msg = null;
			// The batch is taken under the list's lock, and the finally releases it even if taking
			// the batch throws.
			try {
				m_GameWorldMsgList.Lock();
				msg = m_GameWorldMsgList.GetMultiMsg();
			}
			catch (Throwable e) {
				m_log.error(e, e);
			}
			finally {
				m_GameWorldMsgList.UnLock();
			}
			try {
				if (msg != null) {
					while (msg.size() > 0) {
						try {
							// Each message has its own try, so one failing handler is logged and
							// the rest of the batch still runs.
							_GameWorldThread((MsgNode)msg.remove());
						} catch (InterruptedException e) {
							m_log.error(e, e);
						}
						catch (Throwable e) {
							m_log.error(e, e);
						}
					}
				}
				// Runs every pass, even when no batch arrived, so timers keep firing while the
				// queue is idle.
				HeartRun();
				Thread.sleep(1L);
			} catch (InterruptedException e) {
				m_log.error(e, e);
			}
			catch (Throwable e) {
				m_log.error(e, e);
			}
		}
	}
	void _GameWorldThread(MsgNode msg) throws InterruptedException {
		switch (msg.m_Type)  {
		case GameMsgDefine.GAMEWORLD_ROLE_LOAD:{
			// The load message is positional: 0 TalkID, 1 name, 2 account, 4 server id, 5 and 7 x
			// and z, 8 and 9 model and data, 10 ip, 11 password, 13 to 15 gm level, adult and
			// adult time.
			String account = msg.m_Msg.StringValue(2);
			TalkID userid  =  (TalkID)msg.m_Msg.OtherValue(0);
			String ip = msg.m_Msg.StringValue(10);
			String psw = msg.m_Msg.StringValue(11);
			FIXEDNESSID player = m_ClientMaster.GetObject(account);
			if (player != null && player != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//角色以登陆，只更新索引即可
				m_log.info("object LOAD_REPEAT:" + account);
				// On the repeat path the two trailing entries are dropped and the player appended
				// before the node goes to the scene as SCENE_ROLE_LOAD_REPEAT.
				msg.m_Msg.Pop();
				msg.m_Msg.Pop();
				m_ClientMaster.UpData(account,ip,userid);
				m_ObjectMaster.SetTalkID(player,userid);
				m_ObjectMaster.SetConfig(player,ip);
				m_ObjectMaster.SetAccount(player,account);
				//对象已添加，消息转入相应的场景
				MsgNode scenemsg = new MsgNode(msg.m_Msg);
				scenemsg.m_Type  =  GameMsgDefine.SCENE_ROLE_LOAD_REPEAT;
				msg.m_Msg.AddObject(player);
				int sceneid = m_ObjectMaster.GetSceneID(player);
				m_SceneMaster.LockSceneMsg(sceneid);
				m_SceneMaster.AddSceneMsg(sceneid,scenemsg);
				m_SceneMaster.UnLockSceneMsg(sceneid);
				break;
			}
			// The new object is created under the ObjectMaster lock, as every add and delete here
			// is.
			m_ObjectMaster.Lock();
			player = m_ObjectMaster.AddObject();//角色未登陆，需要添加角色数据
			m_ObjectMaster.UnLock();		
			String name = msg.m_Msg.StringValue(1);
			msg.m_Msg.StringValue(3);
			String serverid = msg.m_Msg.StringValue(4);

			float x = msg.m_Msg.FloatValue(5);
			msg.m_Msg.FloatValue(6);
			float z = msg.m_Msg.FloatValue(7);

			byte[] rolemodel = (byte[]) msg.m_Msg.OtherValue(8);
			byte[] roledata = (byte[]) msg.m_Msg.OtherValue(9);
			int gmlevel = msg.m_Msg.IntValue(13);
			int adult = msg.m_Msg.IntValue(14);
			int adultTime = msg.m_Msg.IntValue(15);
			msg.m_Msg.Pop();
			msg.m_Msg.Pop();

			// Each failure undoes what was registered before it: a failed scene mapping deletes
			// the object, and a failed connection mapping also drops the name mapping and clears
			// the switch flag.
			if (m_ClientMaster.SetRoleScene(name, player) != true) {
				m_ObjectMaster.Lock();
				m_ObjectMaster.DelObject(player);
				m_ObjectMaster.UnLock();
				return;
			}
			if(m_ClientMaster.SetRole(userid,player) != true){
				m_ObjectMaster.Lock();
				m_ObjectMaster.DelObject(player);
				m_ObjectMaster.UnLock();
				m_ClientMaster.DelRole(name);
				NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(name,"");
				return;
			}
			m_ObjectMaster.SetX(player,	x);//角色位置
			m_ObjectMaster.SetZ(player,	z);

			m_ObjectMaster.SetTalkID(player,userid);
			int playerindex = m_ClassMaster.m_PlayerClassIndex;   //创建者是类型是player
			m_ObjectMaster.SetClassIndex(player,playerindex);
			m_ObjectMaster.SetConfig(player,ip);
			m_ObjectMaster.SetPsw(player, psw);// psw
			m_ObjectMaster.SetAccount(player, account);
			m_ObjectMaster.SetGmLevel(player, gmlevel);
			m_ObjectMaster.SetAdultTime(player, adultTime);
			if (Config.m_Adult == 0) {//未开启成年检查，全部视为成年
				m_ObjectMaster.SetAdult(player, 1);
			}
			else {
				// With checking on, an adult value of 0 stays 0; a nonzero value is kept only when
				// GetGameWorldNow() minus it is strictly greater than m_ATime, so a difference
				// equal to m_ATime still gives 0.
				if (adult == 0) {
					m_ObjectMaster.SetAdult(player, 0);
				}
				else if (m_Kernel.GetGameWorldNow() - adult > m_ATime) {
					m_ObjectMaster.SetAdult(player, adult);
				}
				else {
					m_ObjectMaster.SetAdult(player, 0);//防沉迷检查
				}
			}
			// Property and record slots are added in the class's order, so slot positions match
			// the player class definition.
			int propertycount = m_ClassMaster.GetClassPropertyCount(playerindex);
			for (int i = 0; i < propertycount; i++) {
				m_ObjectMaster.AddProperty(player,m_ClassMaster.GetPropertyType(playerindex, i));
			}
			int recordcount  =  m_ClassMaster.GetRecordCount(playerindex);
			for (int i = 0; i < recordcount; i++) {
				m_ObjectMaster.AddRecord(player);
			}

			if (serverid.length() <= 0) {//当前为空，说明以前未登陆过
				//创建角色数据
				BinaryBuf binbuf = new BinaryBuf(rolemodel);
				VarList var  =  new VarList();
				var.AddInt(3);
				for(int i = 0; i < binbuf.size(); i++) {
					switch(binbuf.getType(i)){
					case TypeDefine.PROPERTY_TYPE_INT:
						var.AddInt(binbuf.getInt(i));
						break;
					case TypeDefine.PROPERTY_TYPE_FLOAT:
						var.AddFloat(binbuf.getFloat(i));
						break;
					case TypeDefine.PROPERTY_TYPE_STRING:
						var.AddString(binbuf.getString(i));
						break;
					}
				}
				// OnCreateRole runs before OnFirstLogin, which gets a fresh list holding only 1.
				m_ClassMaster.OnCreateRole(player,var);
				var.Clear();
				var.AddInt(1);
				m_ClassMaster.OnFirstLogin(player, player, var);
				var.Clear();
				var = null;
			}
			//设置角色名
			m_Kernel.SetString(player,m_PropertyIndex.m_NameIndex, name); 
			//找到对象（player）需要转入的场景
			//设置连接所在角色对应的场景
			MsgNode scenemsg = new MsgNode(msg.m_Msg);
			scenemsg.m_Type  =  GameMsgDefine.SCENE_ROLE_LOAD;
			msg.m_Msg.AddObject(player);
			// Position is re-read after the creation callbacks, so any position they set is what
			// picks the area and scene.
			x = m_ObjectMaster.PosX(player);
			z = m_ObjectMaster.PosZ(player);
			int areaindex = m_AreaMaster.FindPosIndex(x,z);
			int sceneid = m_AreaMaster.GetAreaScene(areaindex);
			// A scene not started here sends the player to the server that owns the scene, then
			// undoes the object, connection and name mappings.
			if (m_SceneMaster.IsStart(sceneid) != true) {
				NIOGameServer.m_LogicServer.SwitchToServer(userid,name,m_SceneMaster.GetSceneServerName(sceneid),true);
				m_ObjectMaster.Lock();
				m_ObjectMaster.DelObject(player);
				m_ObjectMaster.UnLock();
				m_ClientMaster.DelObject(userid);
				m_ClientMaster.DelRole(name);
				return;
			}
			m_ObjectMaster.SetSceneID(player, sceneid);
			//消息转入相应的场景
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, scenemsg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
			// The database and shared-data load notices go out only after the node is queued to a
			// started scene.
			NIOGameServer.m_GameDBFunc.PlayerLoad();
			NIOGameServer.m_PubDataFunc.PlayerLoad(NIOGameServer.m_ServerName, name, account);
			break;
		}
		case GameMsgDefine.GAMEWORLD_DEL_ROLE:{
			// Entry 0 is the player object; when it is the empty id the role is unmapped by the
			// name at entry 1 and nothing is queued.
			FIXEDNESSID player = msg.m_Msg.ObjectValue(0);
			if (player == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				m_ClientMaster.DelRole(msg.m_Msg.StringValue(1));
				break;
			}
			msg.m_Msg.IntValue(1);
			msg.m_Msg.StringValue(2);
			String name = m_ObjectMaster.QueryString(player, m_Kernel.m_PropertyIndex.m_NameIndex);
			m_ObjectMaster.GetAccount(player);
			m_ObjectMaster.GetConfig(player);
			m_ClientMaster.DelRole(name);
			int sceneid = m_ObjectMaster.GetSceneID(player);

			//发送到场景，并等待返回
			MsgNode scenemsg = new MsgNode(msg.m_Msg);
			scenemsg.m_Type  =  GameMsgDefine.SCENE_OBJECT_DEL;
			m_log.info("del role in gameworld thread id:sceneid:" + sceneid + " name:" + name);
			// A player with no scene cannot be queued to one, so the delete node goes to the
			// kernel's pending deletions instead.
			if (sceneid != -1) {
				m_SceneMaster.LockSceneMsg(sceneid);
				m_SceneMaster.AddSceneMsg(sceneid, scenemsg);
				m_SceneMaster.UnLockSceneMsg(sceneid);
			}
			else {
				m_log.info("gameworldthread player sceneid -1" + player.toString() + "," + name);
				m_Kernel.AddDelRole(scenemsg);
			}
			//删除影射及角色记录
			NIOGameServer.m_PubDataFunc.PlayerLeave(name);
			NIOGameServer.m_GameDBFunc.PlayerLeave();
		}
		break;
		case GameMsgDefine.GAMEWORLD_COMMAND:{//服务器数据发给客户端
			// The last entry is the role name; an unknown name drops the message, otherwise the
			// name is replaced by the player object and the same node is retyped and queued to the
			// player's scene.
			String name = msg.m_Msg.StringValue(msg.m_Msg.Size() - 1);
			FIXEDNESSID player = m_ClientMaster.GetRole(name);
			if (player ==  FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				break;
			}
			msg.m_Msg.Pop();
			msg.m_Msg.AddObject(player);
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_COMMAND;
			int sceneid = m_ObjectMaster.GetSceneID(player);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		break;
		case GameMsgDefine.GAMEWORLD_CUSTOM:{//客户端数据发给服务器
			String name = msg.m_Msg.StringValue(msg.m_Msg.Size() - 1);
			FIXEDNESSID player = m_ClientMaster.GetRole(name);
			if (player == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				break;
			}
			msg.m_Msg.Pop();
			// Same pattern as the command case, but the scene gets the player's TalkID instead of
			// the object.
			msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID(player));
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_CUSTOM;
			int sceneid = m_ObjectMaster.GetSceneID(player);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		break;
		case GameMsgDefine.GAMEWORLD_SYSINFO:{
			String name = msg.m_Msg.StringValue(msg.m_Msg.Size() - 1);
			FIXEDNESSID player = m_ClientMaster.GetRole(name);
			if (player == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				break;
			}
			msg.m_Msg.Pop();
			msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID(player));
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_SYSINFO;
			int sceneid = m_ObjectMaster.GetSceneID(player);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		break;
		case GameMsgDefine.GAMEWORLD_ADDHEART:{
			// The timer message holds the index, the period in ms and the number of fires, with -1
			// for no limit.
			int index  =  msg.m_Msg.IntValue(0);
			int time  =  msg.m_Msg.IntValue(1);
			int count = msg.m_Msg.IntValue(2);
			// Registering an index again resets that timer: its count starts again and it starts
			// from now.
			ObjHeart h = m_GameWorldHeartMaster.AddHeart(index);
			h.m_HeartIndex = index;
			h.m_Frequency  =  time;
			h.m_OldTime = System.currentTimeMillis();
			h.m_MaxCount  =  count;
			h.m_Count  =  count;
		}
		break;
		case GameMsgDefine.GAMEWORLD_REMOVEHEART:{
			int index = msg.m_Msg.IntValue(0);
			m_GameWorldHeartMaster.DelHeart(index);
		}
		break;
		case GameMsgDefine.GAMEWORLD_MSGBOX:{
			String name = msg.m_Msg.StringValue(msg.m_Msg.Size() - 1);
			FIXEDNESSID player = m_ClientMaster.GetRole(name);
			if (player == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				break;
			}
			msg.m_Msg.Pop();
			msg.m_Msg.AddObject(player);
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_MESSAGEBOX;
			int sceneid =m_ObjectMaster.GetSceneID(player);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		break;
		case GameMsgDefine.GAMEWORLD_COMMAND_ACCOUNT:{//服务器数据发给客户端
			String name = msg.m_Msg.StringValue(msg.m_Msg.Size() - 1);
			// Looks the player up by account with GetObject instead of by role name, then forwards
			// as a normal command.
			FIXEDNESSID player = m_ClientMaster.GetObject(name);
			if (player ==  FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {//对象错误
				break;
			}
			msg.m_Msg.Pop();
			msg.m_Msg.AddObject(player);
			msg.m_Type = GameMsgDefine.SCENE_OBJECT_COMMAND;
			int sceneid = m_ObjectMaster.GetSceneID(player);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		break;
		default:break;
		}
	}
	/**
	 * Sweeps timers at most once per GAMEWORLDHEART_FREQUENCY ms, walking the list from the end so
	 * a timer removed during the walk does not shift the entries still to be visited.
	 */
	void HeartRun() throws InvocationTargetException, IllegalAccessException {
		long now = System.currentTimeMillis();
		if (now - m_HeartLastTime > GameConfigDefine.GAMEWORLDHEART_FREQUENCY) {
			m_HeartLastTime = now;
			for (int i = m_GameWorldHeartMaster.GetHeartCount() - 1; i >= 0; i--)  {
				ObjHeart h = m_GameWorldHeartMaster.GetHeart(i);
				// A timer is due once the elapsed time reaches its period, and m_OldTime is set to
				// now rather than advanced by the period; with period 1000, last fire at 0 and a
				// sweep at 1030, the next fire is due at 2030.
				if (now  - h.m_OldTime >= h.m_Frequency) {
					Method func = m_HeartFuncMaster.GetFunc(h.m_HeartIndex);
					// With no function registered for the index the timer is left as is and
					// checked again on every sweep.
					if (func != null) {
						long oldtime = h.m_OldTime;
						int heartcount  =  h.m_Count;
						h.m_OldTime  =  now;
						// An m_MaxCount of -1 repeats forever. Otherwise m_Count starts at the
						// count from case 7 and the fire that takes it to 0 removes the timer.
						if (h.m_MaxCount != -1) {
							h.m_Count--;
							if (h.m_Count <= 0) {
								m_GameWorldHeartMaster.DelHeart(h.m_HeartIndex);
							}
						}
						// The function is called statically with the empty object id, the previous
						// fire time and the count before the decrement; with a count of 3 it gets
						// 3, 2 and 1, and it still runs on the fire that removes the timer.
						func.invoke(null, FIXEDNESSID_INIT.FIXEDNESSID_INIT(), oldtime, heartcount);
					}
				}
			}
		}
	}
}
