/*
 * Runs the game logic of one scene on its own thread. run() loads the scene object, then loops
 * until m_Start is cleared: it takes the scene's queued messages as a batch under the SceneMaster
 * message lock, dispatches each one through _SceneThread, runs scene heartbeats in HeartRun and
 * periodic player saves in HeartSave, then sleeps 1 ms. The master objects are the Kernel's shared
 * instances, so every scene thread works on the same object, area and class data. Start must be
 * called before run, GetThreadId or CloseThread, because m_Thread is only assigned there.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameMsgDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameTalkDefine;
import com.d2.serv.game.Kernel.Tools.Tools;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

//场景逻辑线程，一个场景独立一个逻辑线程

public class SceneThread implements Runnable{

	JavaLog m_log=NIOGameServer.m_log;
	
	/**
	 * Volatile so that a write by CloseThread on another thread is seen by the loop in run, which
	 * exits after finishing its current pass.
	 */
	volatile boolean m_Start=false;//关闭线程需要
	Thread m_Thread=null;//当前线程
	
	int m_SceneId=-1;//场景ID
	Kernel m_Kernel;
	FIXEDNESSID m_Scene;//场景对象
	SceneMaster m_SceneMaster;//场景管理
	HeartFuncMaster m_HeartFuncMaster;//心跳函数管理
	ObjectMaster m_ObjectMaster;//对象管理器
	ClassMaster m_ClassMaster;//类管理员
	AreaMaster m_AreaMaster;//区域管理器
	PropertyIndex m_PropertyIndex;//属性索引器
	
	/**
	 * Base time for the 10-minute check in HeartSave; the constructor sets it ahead of the current
	 * time.
	 */
	long m_LastSaveTime=0;
	
	/**
	 * Time of the last player-count log line, used to log about once every 300 seconds.
	 */
	long m_printftime=System.currentTimeMillis();
	
	/**
	 * Copies the master references from the kernel rather than building new ones, so this thread
	 * shares all object, area and class state with the other scene threads.
	 */
	SceneThread(Kernel kernel,int sceneid)
	{
		m_SceneId=sceneid;
		m_Kernel=kernel;
		
		m_SceneMaster=kernel.m_SceneMaster;
		m_HeartFuncMaster=kernel.m_HeartFuncMaster;
		m_ObjectMaster=kernel.m_ObjectMaster;
		m_ClassMaster=kernel.m_ClassMaster;
		m_AreaMaster=kernel.m_AreaMaster;
		m_PropertyIndex=kernel.m_PropertyIndex;
		
		// Pushes the first save check later by a Tools.RandInt(10,60000) millisecond offset, since
		// HeartSave only fires once now minus this value exceeds ten minutes.
		m_LastSaveTime=System.currentTimeMillis()+Tools.RandInt(10,60000);
	}
	
	/**
	 * m_Start is set before the thread starts so that the while loop in run sees true on its first
	 * check.
	 */
	void Start()
	{
		m_Start=true;
		m_Thread=new Thread(this,m_SceneId+" scene");
		m_Thread.start();
	}
	/**
	 * Blocks until run returns; the loop only notices the cleared flag at the top of a pass, so
	 * the caller waits for the current batch to finish.
	 */
	void CloseThread() throws InterruptedException
	{
		m_Start=false;
		m_Thread.join();
	}
	long GetThreadId()
	{
		return m_Thread.getId();
	}
	
	public void run()
	{
		// The scene is tagged with this thread's id and scene id and registered with SceneMaster
		// before OnLoad and OnLoadAfter fire, so those events run with the ids already in place.
		m_Scene=m_SceneMaster.GetScene(m_SceneId);//查询场景对象
		m_ObjectMaster.SetThreadId(m_Scene,m_Thread.getId());//更新场景的线程ID
		m_ObjectMaster.SetSceneID(m_Scene,m_SceneId);//更新场景的场景ID
		m_SceneMaster.AddThreadScene(m_Thread.getId(), m_SceneId);//添加线程对应的场景ID
		//触发游戏场景的创建流程
		int classindex=m_ObjectMaster.GetClassIndex(m_Scene);
		m_ClassMaster.OnLoad(classindex,m_Scene,m_Scene,null);//场景载入事件
		m_ClassMaster.OnLoadAfter(classindex,m_Scene,m_Scene,null);//场景载入后事件
		
		while(m_Start)
		{
			LinkedList<Object> node=null;
			try
			{
				// Only the fetch of the batch happens under the lock; the messages are processed
				// after UnLockSceneMsg, so other threads can keep queueing for this scene while
				// the batch runs.
				m_SceneMaster.LockSceneMsg(m_SceneId);
				node=m_SceneMaster.GetSceneMultiMsg(m_SceneId);
			}
			catch (Throwable e) 
			{
				m_log.error(e, e);
			}
			finally
			{
				m_SceneMaster.UnLockSceneMsg(m_SceneId);
			}
			// Sampled once per pass and shared by the log check, HeartRun and HeartSave.
			long time=System.currentTimeMillis();
			if(time-m_printftime>300*1000)
			{
				m_log.info(m_SceneId+" scene player count:"+m_SceneMaster.GetPlayerCount(m_SceneId));
				m_printftime=time;
			}
			try
			{
				if(node!=null)//客户端消息
				{
					// A batch above 10000 messages is only logged; all of it is still processed in
					// this pass.
					if(node.size()>10000)
						m_log.error(m_SceneId+" scene msg size:"+node.size());
					while(node.size()>0)
					{
						// Each message has its own try so that one failing handler does not drop
						// the rest of the batch.
						try
						{
							_SceneThread((MsgNode)node.remove());
						}
						catch (Exception e) 
						{
							m_log.error(e,e);
						}
					}
				}

				// Any exception from HeartRun goes to the outer catch, so that pass skips
				// HeartSave and the sleep; the thread itself keeps looping.
				HeartRun(time);

				HeartSave(time);//场景心跳保存
				Thread.sleep(1);
			}
			catch (Exception e) 
			{
				m_log.error(e,e);
			}
		}
	}

	/**
	 * Dispatches one queued message by m_Type. m_Msg is a VarList whose positions depend on the
	 * type; several handlers read trailing entries with Size()-1, Size()-2 and so on, then Pop
	 * them so the callee receives only the leading arguments.
	 */
	void _SceneThread(MsgNode msg)
	{
		if(msg==null)
			return;
			
		switch(msg.m_Type)
		{
		// Layout: 0 TalkID, 1 name, 2 role password, 3 account, 4 login server, 5 to 7 position, 8
		// model bytes, 9 saved role data, 10 ip, 11 account password, 12 debug flag, 13 gm level,
		// 14 the player object.
		case GameMsgDefine.SCENE_ROLE_LOAD:
			{
				TalkID userid=(TalkID)msg.m_Msg.OtherValue(0);//玩家用户ID
				String name=msg.m_Msg.StringValue(1);//角色名
				String pwd=msg.m_Msg.StringValue(2);//角色密码
				String uid=msg.m_Msg.StringValue(3);//帐号名
				String serverid=msg.m_Msg.StringValue(4);//登陆服务器名
				float x=msg.m_Msg.FloatValue(5);
				float y=msg.m_Msg.FloatValue(6);
				float z=msg.m_Msg.FloatValue(7);
				byte rolemodel[]=(byte[])msg.m_Msg.OtherValue(8);
				byte roledata[]=(byte[])msg.m_Msg.OtherValue(9);
				String ip=msg.m_Msg.StringValue(10);
				String accountpsw=msg.m_Msg.StringValue(11);
				int debugflag=msg.m_Msg.IntValue(12);
				int gmlevel=msg.m_Msg.IntValue(13);
				FIXEDNESSID player=msg.m_Msg.ObjectValue(14);

				// The x and z read from the message are replaced by the object's stored position,
				// so the area lookup below uses the stored position.
				x=m_ObjectMaster.PosX(player);
				z=m_ObjectMaster.PosZ(player);
				
				// The player and its children are moved to this thread and scene before any of
				// their state is changed here.
				m_Kernel.ChangeAllChildThread(player,m_Thread.getId(),m_SceneId);

				m_ObjectMaster.SetUID(player,uid);//设置登陆帐号
				// Setting the save time to now keeps HeartSave from saving this player until
				// NIOGameServer.m_SaveTime has passed.
				m_ObjectMaster.SetSaveTime(player,System.currentTimeMillis());//初始化存盘时间

				m_ObjectMaster.SetString(player,m_PropertyIndex.m_NameIndex,name);
				int areaindex=m_AreaMaster.FindPosIndex(x,z);//获得当前位置的区域id
				m_ObjectMaster.SetAreaIndex(player,areaindex);//设置对象所处的区域ID

				//触发游戏对象的创建流程
				m_ClassMaster.OnLoad(m_ClassMaster.m_PlayerClassIndex,player,m_Scene,null);//玩家载入事件
				// OnLoad has already fired before the player is linked to the scene, SceneMaster
				// and its area; the saved data is decoded after linking and before OnAdd and
				// OnEntry.
				m_ObjectMaster.AddParent(player,m_Scene);//设置场景为其父亲
				m_ObjectMaster.AddChild(m_Scene,player);//把玩家加入场景
				m_SceneMaster.AddPlayer(m_SceneId,name,player);//把当前玩家加入到场景进行统一管理
				m_AreaMaster.AddObject(areaindex,player,2);//把玩家放入到区域中

				// A decode failure is logged and CantSave is applied to the player, but the load
				// still continues to the entry events and client updates.
				try
				{//解码
					m_Kernel.DeSave(player, roledata, name);
				}
				catch (Exception e) 
				{	
					m_log.error("desave err! name:"+name);
					m_log.error(e, e);
					m_ObjectMaster.CantSave(player);
				}
				
				m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(m_Scene),m_Scene,player,null);//场景增加玩家事件
				m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(player),player,m_Scene,null);//玩家进入场景事件
				// Client order: the player to its own user, then mutual notices with nearby areas,
				// then the scene object.
				m_Kernel.SendObjectToClient(userid,player,true,false);//把当前玩家发送给当前用户
				m_Kernel.PlayerMutualAboutArea(areaindex,userid,player,true);//相关区域间的对象相互通知
				m_Kernel.SendObjectToClient(m_ObjectMaster.GetTalkID(player),m_Scene,false,false);//把当前场景发送给当前用户
				// An empty login server name triggers OnFirstLogin with a one-entry VarList
				// holding 2.
				if(serverid.length()<=0)
				{
					VarList var=new VarList();
					var.AddInt(2);
					m_ClassMaster.OnFirstLogin(player,player,var);
				}
				
				VarList loadlist=new VarList();
				// The debug flag is the only argument OnLoadAfter receives.
				loadlist.AddInt(debugflag);
				m_ClassMaster.OnLoadAfter(m_ClassMaster.m_PlayerClassIndex,player,m_Scene,loadlist);//玩家载入事件结束事件
				// SERVER_READY, with an empty body, is always the last step of a load.
				m_Kernel.SendToClient(GameTalkDefine.SERVER_READY,userid,"");//通知网关自己的载入事件已完成
			}
			break;
		// Resends an already loaded player to a client without firing load events; the player is
		// the last entry, and the message is ignored unless that player's thread id is this scene
		// thread.
		case GameMsgDefine.SCENE_ROLE_LOAD_REPEAT:
			{
				TalkID userid=(TalkID)msg.m_Msg.OtherValue(0);
				
				FIXEDNESSID player=msg.m_Msg.ObjectValue(msg.m_Msg.Size()-1);
				long threadid=m_ObjectMaster.GetThreadID(player);
				if(threadid!=m_Thread.getId())
					return;
				
				
				float x=m_ObjectMaster.PosX(player);
				float z=m_ObjectMaster.PosZ(player);
				
				
				int areaindex=m_AreaMaster.FindPosIndex(x,z);//获得当前位置的区域id
				m_Kernel.SendObjectToClient(userid,player,true,false);//把当前玩家发送给当前用户
				// Passes false here where the first load passes true, and adds SendAllViewToClient
				// for the views.
				m_Kernel.PlayerMutualAboutArea(areaindex,userid,player,false);//相关区域间的对象相互通知

				m_Kernel.SendObjectToClient(m_ObjectMaster.GetTalkID(player),m_Scene,false,false);//把当前场景发送给当前用户

				m_Kernel.SendAllViewToClient(player);//添加View
				m_Kernel.SendToClient(GameTalkDefine.SERVER_READY,userid,"");//通知网关自己的载入事件已完成
				
			}

			break;
		// Layout: 0 object, 1 old scene id, 2 load parameter, 3 new scene id, 4 new area index;
		// the area index is taken from the message rather than from the position.
		case GameMsgDefine.SCENE_OBJECT_SWITCH_SCENE://ADD_OBJTOSCENE                        
			{
				FIXEDNESSID object=msg.m_Msg.ObjectValue(0);//添加的对象
				if(!m_ObjectMaster.Exists(object))
					break;

				int oldsceneid=msg.m_Msg.IntValue(1);//原场景id
				int lp=msg.m_Msg.IntValue(2);//载入参数lp
				int newsceneid=msg.m_Msg.IntValue(3);//新场景id
				int newareaindex=msg.m_Msg.IntValue(4);//新区域

				m_Kernel.ChangeAllChildThread(object,m_Thread.getId(),newsceneid);
				
				int objtype=m_Kernel.Type(object);

				m_AreaMaster.AddObject(newareaindex,object,objtype);//把对象放入到区域中

				m_ObjectMaster.AddChild(m_Scene,object);//把对象加入场景

				m_ObjectMaster.AddParent(object,m_Scene);//设置场景为其父亲

				m_ObjectMaster.Change(object);//更改对象
				// Type 2 is the player type, matching the 2 used when ROLE_LOAD adds a player to
				// its area; players are also registered in SceneMaster under their name property.
				if(objtype == 2)//如果是玩家
				{
		        	m_SceneMaster.AddPlayer(m_SceneId,m_ObjectMaster.QueryString(object,m_Kernel.m_PropertyIndex.m_NameIndex),object);//把当前玩家加入到场景进行统一管理
				}

				int objclassindex=m_ObjectMaster.GetClassIndex(object);
				int sceneclassindex=m_ObjectMaster.GetClassIndex(m_Scene);
				
				m_ClassMaster.OnAdd(sceneclassindex,m_Scene,object,null);//场景增加对象事件
				m_ClassMaster.OnEntry(objclassindex,object,m_Scene,null);//对象进入场景事件

				if (objtype == 2)
					m_Kernel.PlayerMutualAboutArea(newareaindex,m_ObjectMaster.GetTalkID(object),object,true);//相关区域间的对象相互通知
				else
					m_Kernel.ObjectBroadcastAboutArea(newareaindex,object);
				
				// Each of the object's hearts is registered in the new scene's heart list; a
				// serial is kept only when AddHeart does not return -1. Entries still in the old
				// scene's list no longer pass that thread's checks in HeartRun and are deleted
				// there.
				if(m_ObjectMaster.GetHeartCount(object)>0)//如果存在心跳
				{
					m_ObjectMaster.BeginHeart(object);
					for(ObjHeart heart=m_ObjectMaster.GetHeart(object);heart!=null;heart=m_ObjectMaster.GetHeart(object))
					{
						int heartserial=m_SceneMaster.AddHeart(newsceneid,heart.m_HeartIndex,object);
						if(heartserial!=-1)
							heart.m_HeartSerial=heartserial;
					}
				}
				m_Kernel.SendObjectToClient(m_ObjectMaster.GetTalkID(object),m_Scene,false,false);//把当前场景发送给当前用户
				// The old scene object is deleted on the client only after the new scene has been
				// sent.
				m_Kernel.DelObjectToClient(m_ObjectMaster.GetTalkID(object),m_SceneMaster.GetScene(oldsceneid));//把原场景里的对象删除
				if (objtype == 2)
					m_Kernel.SendToClient(GameTalkDefine.SERVER_READY,m_ObjectMaster.GetTalkID(object),"");//通知网关自己的载入事件已完成
			}
			break;
		// Layout: 0 object, 1 x, 2 z; only x and z are set, and the area comes from FindPosIndex
		// on them.
		case GameMsgDefine.SCENE_OBJECT_LOAD://对象进入新场景的新区域
			{
				FIXEDNESSID object=msg.m_Msg.ObjectValue(0);//添加的对象
				if(!m_ObjectMaster.Exists(object))
					break;

				float x=msg.m_Msg.FloatValue(1);
				float z=msg.m_Msg.FloatValue(2);

				int areaindex=m_AreaMaster.FindPosIndex(x,z);//获得当前位置的区域id
				m_AreaMaster.GetAreaScene(areaindex);//查询场景

				int objtype=m_Kernel.Type(object);

				m_Kernel.ChangeAllChildThread(object,m_Thread.getId(),m_SceneId);
				m_ObjectMaster.SetX(object,x);
				m_ObjectMaster.SetZ(object,z);

				m_AreaMaster.AddObject(areaindex,object,objtype);//把对象放入到区域中
				m_ObjectMaster.AddChild(m_Scene,object);//把对象加入场景
				// The parent is read before AddParent replaces it. When it is the FIXEDNESSID_INIT
				// value (compared by reference), the object also gets OnLoad and OnLoadAfter, with
				// itself as both arguments, before OnAdd and OnEntry.
				FIXEDNESSID oldscene=m_ObjectMaster.Parent(object);

	 			m_ObjectMaster.AddParent(object,m_Scene);//设置场景为其父亲
				
				int objclassindex=m_ObjectMaster.GetClassIndex(object);
				int sceneclassindex=m_ObjectMaster.GetClassIndex(m_Scene);

				if(m_ObjectMaster.GetHeartCount(object)>0)//如果存在心跳
				{
					m_ObjectMaster.BeginHeart(object);
					for(ObjHeart heart=m_ObjectMaster.GetHeart(object);heart!=null;heart=m_ObjectMaster.GetHeart(object))
					{
						int heartserial=m_SceneMaster.AddHeart(m_SceneId,heart.m_HeartIndex,object);
						if(heartserial!=-1)
							heart.m_HeartSerial=heartserial;
					}
				}

		 		// The area broadcast goes out before any of the class events fire.
		 		m_Kernel.ObjectBroadcastAboutArea(areaindex,object);
				
				if(oldscene==FIXEDNESSID_INIT.FIXEDNESSID_INIT())
				{
					m_ClassMaster.OnLoad(objclassindex,object,object,null);//对象载入事件
			        m_ClassMaster.OnLoadAfter(objclassindex,object,object,null);//对象载入结束事件
				}
				m_ClassMaster.OnAdd(sceneclassindex,m_Scene,object,null);//场景增加对象事件
				m_ClassMaster.OnEntry(objclassindex,object,m_Scene,null);//对象进入场景事件
				if (objtype == 2)
					m_Kernel.SendToClient(GameTalkDefine.SERVER_READY,m_ObjectMaster.GetTalkID(object),"");//通知网关自己的载入事件已完成
			}
			break;
		// The last entry is the object and the one before it the command id. For example [a, b, 7,
		// obj] calls Command with id 7 and arguments [a, b] after the two Pops.
		case GameMsgDefine.SCENE_OBJECT_COMMAND://自定义命令
			{
				FIXEDNESSID object=msg.m_Msg.ObjectValue(msg.m_Msg.Size()-1);//添加的对象
				if(!m_ObjectMaster.Exists(object) || !m_Kernel.IsInThread(object))
					break;
				int cmdid=msg.m_Msg.IntValue(msg.m_Msg.Size()-2);//弹出额外的对象
				msg.m_Msg.Pop();
				msg.m_Msg.Pop();

				m_ClassMaster.Command(m_ObjectMaster.GetClassIndex(object),cmdid,object,null,msg.m_Msg);
			}
			break;
		case GameMsgDefine.SCENE_OBJECT_CUSTOM:
			{
				// Layout: values, then customid, then the TalkID last. Entries of type 5 are
				// objects and are sent as Tier, Index and Serial fields. The rest are sent as is,
				// as message 59.
				TalkID tid=(TalkID)msg.m_Msg.OtherValue(msg.m_Msg.Size()-1);
				
				PlatObject po=new PlatObject();
				
				int customid=msg.m_Msg.IntValue(msg.m_Msg.Size()-2);
				po.put("customid", customid);
				
				PlatObject propertyjs=new PlatObject();
				// Keys are the argument positions. For example [v0, obj, 12, tid] gives customid
				// 12 and parm keys 0 (v0 as is) and 1 (the object's three fields as a string).
				for(int i=0;i<msg.m_Msg.Size()-2;i++)
				{
					if(msg.m_Msg.Type(i)==5)//对象类型
					{
						FIXEDNESSID vo=msg.m_Msg.ObjectValue(i);
						PlatObject vobj=new PlatObject();
						vobj.put("obj1", vo.m_Tier);
						vobj.put("obj2", vo.m_Index);
						vobj.put("obj3", vo.m_Serial);
						propertyjs.put(i, vobj.toString());
					}
					else
					{
						propertyjs.put(i, msg.m_Msg.GetValue(i));
					}
				}
				
				po.put("parm", propertyjs.toString());
				propertyjs.clear();
				propertyjs=null;

				m_Kernel.SendToClient(GameTalkDefine.SERVER_CUSTOM,tid,po.toString());
				po.clear();
				po=null;

				
			}
			break;
		// If the player's recorded scene differs from this one, the same message is queued on that
		// scene under its lock; a scene id of -1 hands it to Kernel.AddDelRole instead. Only the
		// owning scene runs the removal below.
		case GameMsgDefine.SCENE_OBJECT_DEL://从场景删除
			{
				FIXEDNESSID player=msg.m_Msg.ObjectValue(0);//获得玩家对象
				String name=m_ObjectMaster.QueryString(player,m_Kernel.m_PropertyIndex.m_NameIndex);
				int nowsceneid=m_ObjectMaster.GetSceneID(player);
				m_log.info("scene del player:"+name+","+nowsceneid);
				if(nowsceneid!=m_SceneId)
				{
					if(nowsceneid!=-1)
					{
						m_SceneMaster.LockSceneMsg(nowsceneid);
						m_SceneMaster.AddSceneMsg(nowsceneid, msg);
						m_SceneMaster.UnLockSceneMsg(nowsceneid);
					}
					else
					{
						m_log.info("scenethread player sceneid -1"+player.toString());
						m_Kernel.AddDelRole(msg);
					}
				}
				else
				{
					// Layout: 0 player, 1 removal reason, 2 the string passed to Kernel.Save.
					int reason=msg.m_Msg.IntValue(1);//获得删除的原因
					String vstr=msg.m_Msg.StringValue(2);
		
					VarList parm=new VarList();
					parm.AddInt(reason);
		
					// OnOffLine fires while the player is still in the scene; then the thread id
					// is set to 0, the player is unlinked and saved, and it is removed from its
					// area before the object and its children are deleted.
					m_ClassMaster.OnOffLine(player,player,parm);//下线事件
		
					m_ObjectMaster.SetThreadId(player,0);
		
					m_ObjectMaster.RemoveChild(m_Scene,player);//把玩家从场景中移除
					m_ObjectMaster.RemoveParent(player);
			   		m_SceneMaster.RemovePlayer(m_SceneId,name);//从场景中移除
		
		    		m_Kernel.Save(player,vstr);
					int areaindex=m_ObjectMaster.GetAreaIndex(player);

					m_AreaMaster.DelObject(areaindex,player,2);//从区域中把玩家对象移除
					m_Kernel.DelObjectToAboutArea(areaindex,player);//追杀相关区域的对象通知玩家删吧

					m_Kernel.DelObject(player);//删除整个对象和子对象
				}
			}
			break;
		case GameMsgDefine.SCENE_CLIENT_CUSTOM://计时器触发的自定义事件
			{
				FIXEDNESSID object=msg.m_Msg.ObjectValue(msg.m_Msg.Size()-1);//添加的对象
				int customid=msg.m_Msg.IntValue(msg.m_Msg.Size()-2);//计数器ID
				if(!m_ObjectMaster.Exists(object) || !m_Kernel.IsInThread(object))
					break;
				// With a frequency above zero, calls closer together than that many ms are
				// dropped. For example fre 500, last 1000: at now 1300 dec is 300 and the call is
				// dropped; at 1600 it runs and 1600 is stored. A frequency of zero or less never
				// throttles.
				long fre=m_ClassMaster.GetCustomFrequency(customid);

				if(fre>0)
				{
					long now=System.currentTimeMillis();
					long old=m_ObjectMaster.GetCustomFrequency(object,customid);
					long dec=now-old;
					if(dec<fre)
						break;
					m_ObjectMaster.SetCustomFrequency(object,customid,now);
				}
				
					
				// After popping the object and the id, Custom receives only the leading arguments.
				msg.m_Msg.Pop();//弹出对象
				msg.m_Msg.Pop();//弹出计数器ID

				m_ClassMaster.Custom(m_ObjectMaster.GetClassIndex(object),customid,object,null,msg.m_Msg);
			}
			break;
		case GameMsgDefine.SCENE_SELECT_OBJECT:
			{
				FIXEDNESSID player=msg.m_Msg.ObjectValue(0);//选择对象的玩家
				FIXEDNESSID object=msg.m_Msg.ObjectValue(1);//被选择对象
				int type=msg.m_Msg.IntValue(2);//操作类型
				
				if(!m_Kernel.Exists(player) || !m_Kernel.Exists(object))
					break;
				
				VarList var=new VarList();
				var.AddInt(type);
				
				// The operation type is stored on the player before OnSelect fires on the selected
				// object and OnDoSelect on the player; both receive [type].
				m_ObjectMaster.SetInt(player,m_PropertyIndex.m_SelectFlag,type);
				m_ClassMaster.OnSelect(m_ObjectMaster.GetClassIndex(object),object,player,var);
				m_ClassMaster.OnDoSelect(m_ObjectMaster.GetClassIndex(player),player,object,var);
			}
			break;
		case GameMsgDefine.SCENE_OBJECT_SYSINFO:
			{
				// Read from the end: TalkID, delay, string id, type. For [p0, p1, 3, "s", -1, tid]
				// the type is 3, parm holds keys 0 and 1, and a delay of -1 leaves the delay key
				// out.
				TalkID tid=(TalkID)msg.m_Msg.OtherValue(msg.m_Msg.Size()-1);
				
				PlatObject po=new PlatObject();
				
				int delay=msg.m_Msg.IntValue(msg.m_Msg.Size()-2);
				String strid=msg.m_Msg.StringValue(msg.m_Msg.Size()-3);
				int type=msg.m_Msg.IntValue(msg.m_Msg.Size()-4);
				po.put("type",type);
				po.put("strid",strid);
				PlatObject parmpo=new PlatObject();
				for(int i=0;i<msg.m_Msg.Size()-4;i++)
				{
					parmpo.put(i, msg.m_Msg.GetValue(i));
				}
				po.put("parm",parmpo.toString());
				parmpo.clear();
				parmpo=null;
				if(delay!=-1)
					po.put("delay",delay);
				m_Kernel.SendToClient(GameTalkDefine.SERVER_SYSINFO,tid,po.toString());
				po.clear();
				po=null;
			}
			break;
		case GameMsgDefine.SCENE_OBJECT_MESSAGEBOX:
			{
				// The object is last, while the box fields sit at fixed positions 0 to 4; a null
				// parm or info list still sends an empty object for strparm, parm and ptype.
				FIXEDNESSID object=msg.m_Msg.ObjectValue(msg.m_Msg.Size()-1);//弹出玩家
				if(!m_ObjectMaster.Exists(object) || !m_Kernel.IsInThread(object))
					break;

				PlatObject po=new PlatObject();
				int msgboxid=msg.m_Msg.IntValue(0);
				int type=msg.m_Msg.IntValue(1);
				String strid=msg.m_Msg.StringValue(2);
				VarList parm=(VarList)msg.m_Msg.OtherValue(3);
				VarList info=(VarList)msg.m_Msg.OtherValue(4);
				
				po.put("type",type);

				po.put("strid",strid);
				
				po.put("msgboxid",msgboxid);
				
				PlatObject strparmpo=new PlatObject();
				if(parm!=null)
				{
					for(int i=0;i<parm.Size();i++)
					{
						strparmpo.put(i, parm.GetValue(i));
					}
				}
				po.put("strparm",strparmpo.toString());
				strparmpo.clear();
				strparmpo=null;
				PlatObject parmpo=new PlatObject();
				PlatObject parmpotype=new PlatObject();
				if(info!=null)
				{
					for(int i=0;i<info.Size();i++)
					{
						parmpo.put(i, info.GetValue(i));
						parmpotype.put(i,info.Type(i));
					}
				}
				po.put("parm",parmpo.toString());
				parmpo.clear();
				parmpo=null;

				po.put("ptype", parmpotype.toString());
				parmpotype.clear();
				parmpotype=null;
				// The box id is recorded on the object before the box is sent, so a later
				// MSGBOXRETURN can remove it.
				m_ObjectMaster.AddMsgBoxID(object,msgboxid);
				m_Kernel.SendToClient(GameTalkDefine.SERVER_SHOWMESSAGEBOX,m_ObjectMaster.GetTalkID(object),po.toString());

				po.clear();
				po=null;
			}

			break;
		case GameMsgDefine.SCENE_OBJECT_MSGBOXRETURN:
			{
				// Read from the end: object, result, box id; the three Pops leave only the leading
				// entries for CallMsgBoxFunc.
				FIXEDNESSID object=msg.m_Msg.ObjectValue(msg.m_Msg.Size()-1);//弹出玩家
				if(!m_ObjectMaster.Exists(object) || !m_Kernel.IsInThread(object))
					break;

				int res=msg.m_Msg.IntValue(msg.m_Msg.Size()-2);
			    int msgboxid=msg.m_Msg.IntValue(msg.m_Msg.Size()-3);


				msg.m_Msg.Pop();
				msg.m_Msg.Pop();
				msg.m_Msg.Pop();
				m_ObjectMaster.RemoveMsgBox(object,msgboxid);
				m_Kernel.CallMsgBoxFunc(object,msgboxid,res,msg.m_Msg);
			}
			break;
		// Client-driven heart tick: only hearts whose serial is -2 are run here, while hearts with
		// a scene serial are left to HeartRun.
		case GameMsgDefine.SCENE_CLIENT_HEARTRUN:
			{
				int heartindex=msg.m_Msg.IntValue(0);//心跳类型
				FIXEDNESSID player=msg.m_Msg.ObjectValue(1);//弹出玩家
				
				if(!m_ObjectMaster.Exists(player) || !m_Kernel.IsInThread(player))//检查对象是否合法
					break;

				//心跳必须存在
				java.lang.reflect.Method func=m_HeartFuncMaster.GetFunc(heartindex);//查询函数
				if(func==null)//如果函数不存在
					break;
				ObjHeart objheart=m_ObjectMaster.FindHeart(player,heartindex);//查询当前对象的心跳
				if(objheart==null)//心跳对象不存在
					break;	
				/// 和场景心跳同步
				if(objheart.m_HeartSerial!=-2)
					break;
				long now=System.currentTimeMillis();
				// For example a frequency of 1000 with a last run at 5000 ignores a tick at 5600.
				if(now-objheart.m_OldTime<objheart.m_Frequency)
					break;

				long oldtime=objheart.m_OldTime;
				int heartcount=objheart.m_Count;

				objheart.m_OldTime=now;

				// A max count of -1 means unlimited. Otherwise the count drops before the call, so
				// with a count of 1 the heart is removed yet the function still runs once with
				// heartcount 1 and the previous time.
				if(objheart.m_MaxCount!=-1)//如果不是无限循环
				{
					objheart.m_Count--;
					if(objheart.m_Count<=0)
					{
						m_ObjectMaster.RemoveHeart(player,heartindex);//删除心跳
					}
				}

				try
				{
					// Heart functions are invoked as static methods taking the object, the
					// previous run time and the count before this run.
					func.invoke(null, player,oldtime,heartcount);//触发函数
				} 
				catch (IllegalAccessException e) 
				{
					m_log.error(e, e);
				} 
				catch (InvocationTargetException e) 
				{
					m_log.error(e, e);
				}
			}
			break;
		case GameMsgDefine.SCENE_CLIENT_DOMAIN:
			Domain(msg.m_Msg);
			break;
		default:
			break;
		}
		msg=null;
	}

	/**
	 * Runs only when SceneMaster.IsRun says the scene is due. For each heart index that has a
	 * function, it updates the scene's list for that index, then walks it with BeginReadHeart and
	 * GetHeart until null. Entries for missing objects are only skipped; entries whose game-world
	 * parent is null or on another thread, whose object no longer has that heart, or whose serial
	 * differs from the object's heart are passed to DelHeart. An exception thrown by a heart
	 * function leaves the rest of this pass's hearts until the next due run.
	 */
	void HeartRun(long now)throws InvocationTargetException, IllegalAccessException
	{
		if(m_SceneMaster.IsRun(m_SceneId,now))//如果现在已经应该执行了
		{
			///////////////////////////////////////////////////////////////////////
			/////////////////////////场景心跳//////////////////////////////////////
			///////////////////////////////////////////////////////////////////////
			for(int i=0;i<GameConfigDefine.MAX_HEART_FUNCCOUNT;i++)
			{
				java.lang.reflect.Method func=m_HeartFuncMaster.GetFunc(i);//查找心跳函数
				if(func!=null)//如果心跳函数不为空
				{
					m_SceneMaster.UpdateHeart(m_SceneId,i);//心跳更新
					if(m_SceneMaster.GetHeartCount(m_SceneId,i)>0)//如果场景的心跳还存在
					{
						m_SceneMaster.BeginReadHeart(m_SceneId,i);//开始读取心跳对象
						
						HeartEntity heart=null;
						while(true)
						{
							heart=m_SceneMaster.GetHeart(m_SceneId,i);//获得心跳信息
							if(heart==null)
								break;
		
							//当前对象不存在
							if(!m_ObjectMaster.Exists(heart.obj))
								continue;//忽略
							//当前对象不在当前逻辑线程
							FIXEDNESSID parent=m_Kernel.GetGameWorldParent(heart.obj);
							if(parent==null)
								m_SceneMaster.DelHeart(m_SceneId,i);
							else if(m_Thread.getId()!=m_ObjectMaster.GetThreadID(parent))
								m_SceneMaster.DelHeart(m_SceneId,i);
							else
							{
								ObjHeart objheart=m_ObjectMaster.FindHeart(heart.obj,i);
								if(objheart==null)
									m_SceneMaster.DelHeart(m_SceneId,i);//心跳删除
		                        else if(heart.serial!=objheart.m_HeartSerial)
									m_SceneMaster.DelHeart(m_SceneId,i);//心跳不同步
								else
								{
									// Same frequency rule as the client tick: an entry that is too
									// soon stays in the list and is checked again on a later run.
									if(now-objheart.m_OldTime<objheart.m_Frequency)
									continue;

									long oldtime=objheart.m_OldTime;
									int heartcount=objheart.m_Count;

									objheart.m_OldTime=now;
									// A finite heart reaching zero is removed both from the object
									// and from the scene list, and the function is still called
									// one last time.
									if(objheart.m_MaxCount!=-1)
									{
										objheart.m_Count--;
										if(objheart.m_Count<=0)
										{
											m_ObjectMaster.RemoveHeart(heart.obj,i);//删除心跳
											m_SceneMaster.DelHeart(m_SceneId,i);
										}
									}
									func.invoke(null, heart.obj,oldtime,heartcount);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every 10 minutes it walks each area of the scene and saves, with "-2", those players whose
	 * last save is older than NIOGameServer.m_SaveTime and whose TalkID maps back to this same
	 * object in the client master. The save time is reset even when no save happens, so such a
	 * player is checked again only after another m_SaveTime.
	 */
	void HeartSave(long now)
	{
		if(now-m_LastSaveTime>10*60*1000)//10分钟存盘一次,10*60*1000
		{
			m_LastSaveTime=now;
			//遍历场景中的所有玩家存盘
			int count=m_SceneMaster.GetAreaCount(m_SceneId);
			for(int i=0;i<count;i++)
			{
				int areaindex=m_SceneMaster.GetArea(m_SceneId,i);
				if(m_AreaMaster.GetPlayerCount(areaindex)>0)
				{
					m_AreaMaster.BeginReadPlayer(areaindex);
					for(FIXEDNESSID player=m_AreaMaster.GetPlayer(areaindex);player!=null;player=m_AreaMaster.GetPlayer(areaindex))
					{
						if(m_ObjectMaster.Exists(player))
						{
							long savetime=m_ObjectMaster.GetSaveTime(player);
							if(now-savetime>NIOGameServer.m_SaveTime)//玩家最后存盘时间如果超过设定
							{
								TalkID tid=m_ObjectMaster.GetTalkID(player);//获得当前玩家的客户端用户ID
								if(tid!=null)//通道如果存在
								{
									if(m_Kernel.m_ClientMaster.GetObject(tid).equals(player))
									{
										///如果和当前玩家发送过来的对象相同，那么把玩家存盘
										m_Kernel.Save(player,"-2");
									}
								}
								m_ObjectMaster.SetSaveTime(player,now);//把当前对象的自动存盘时间设置为现在				
							}
						}
					}
				}
			}
		}
		
		
	}


	
	
	/**
	 * Entry 0 selects the domain operation and the following positions depend on it; every change
	 * is applied to this scene's copy in SceneMaster.
	 */
	void Domain(VarList msg)
	{
		int type = msg.IntValue(0);
		switch (type) 
		{
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAIN://添加域
			{
				int index = msg.IntValue(1);
				String name = msg.StringValue(2);
				String servername = msg.StringValue(3);
				m_SceneMaster.AddDomain(m_SceneId, index, name, servername);
			}
				break;
			case GameMsgDefine.DOMAIN_SCENE_SENDOVER://域添加完成
			{
				int index = msg.IntValue(1);
				// SENDOVER fires OnSelect on the game-world class with null objects and [name,
				// index] to report that the domain is complete.
				String name = m_SceneMaster.GetDomainName(m_SceneId, index);
				VarList var=new VarList();
				var.AddString(name);
				var.AddInt(index);
				m_log.trace(name+" add success!");
				m_ClassMaster.OnSelect(m_ClassMaster.m_GameWorldClassIndex,null,null,var);
			}
				break;
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAINFIELD://添加域字段
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				String name = msg.StringValue(3);
				m_SceneMaster.AddDomainField(m_SceneId, index, fieldindex, name);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINFIELD://删除域字段
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				m_SceneMaster.RemoveDomainField(m_SceneId, index, fieldindex);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAINPROPERTY://添加域属性
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int proindex = msg.IntValue(3);
				String name = msg.StringValue(4);
				int protype = msg.IntValue(5);
				Object value = msg.OtherValue(6);
				m_SceneMaster.AddDomainProperty(m_SceneId, index, fieldindex, proindex, name, protype, value);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINPROPERTY://删除域属性
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int proindex = msg.IntValue(3);
				m_SceneMaster.RemoveDomainProperty(m_SceneId, index, fieldindex, proindex);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_SETDOMAINPROVALUE://设置域属性值
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int proindex = msg.IntValue(3);
				Object value = msg.OtherValue(4);
				m_SceneMaster.SetDomainPropertyValue(m_SceneId, index, fieldindex, proindex, value);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORD://添加域表
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				String name = msg.StringValue(4);
				int maxrows = msg.IntValue(5);
				int clos = msg.IntValue(6);
				int[] clostype = (int[]) msg.OtherValue(7);
				m_SceneMaster.AddDomainRecord(m_SceneId, index, fieldindex, recindex, name, maxrows, clos, clostype);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORDCLO://添加域表列
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				int clo=msg.IntValue(4);
				int clo_type=msg.IntValue(5);
				m_SceneMaster.AddDomainRecordClo(m_SceneId, index, fieldindex, recindex,clo,clo_type);
			}
			break;

			case GameMsgDefine.DOMAIN_SCENE_REMOVEDOMAINRECORD://删除域表
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				m_SceneMaster.RemoveDomainRecord(m_SceneId, index, fieldindex, recindex);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_ADDDOMAINRECORDROWS://添加域表行
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				int	row=msg.IntValue(4);
				Object[] value=(Object[])msg.OtherValue(5);
				m_SceneMaster.AddDomainRecordRows(m_SceneId, index, fieldindex, recindex,row,value);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_DELDOMAINRECORDROWS://删除域表行
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				int	rows=msg.IntValue(4);
				
				m_SceneMaster.DelDomainRecordRows(m_SceneId, index, fieldindex, recindex,rows);
			}
			break;
			
			case GameMsgDefine.DOMAIN_SCENE_SETDOMAINRECORDROWS://设置域表行
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				int	row=msg.IntValue(4);

				Object[] value=(Object[])msg.OtherValue(5);
				m_SceneMaster.SetDomainRecordRows(m_SceneId, index, fieldindex, recindex,row,value);
			}
			break;
			case GameMsgDefine.DOMAIN_SCENE_SETDOMAINRECORDVALUE://设置域表单元值
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				int row=msg.IntValue(4);
				int	clo=msg.IntValue(5);
				Object value=(Object)msg.OtherValue(6);
				
				m_SceneMaster.SetDomainRecordValue(m_SceneId, index, fieldindex, recindex,row,clo,value);
			}
			break;

			case GameMsgDefine.DOMAIN_SCENE_CLEARDOMAINRECORD://清空域表
			{
				int index = msg.IntValue(1);
				int fieldindex = msg.IntValue(2);
				int recindex = msg.IntValue(3);
				m_SceneMaster.ClearDomainRecord(m_SceneId, index, fieldindex, recindex);
				break;
			}
			default:
				break;
		}
	}
}
