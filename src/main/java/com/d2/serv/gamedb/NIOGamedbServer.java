/*
 * Serves game-database requests for a game server: it loads the port, server name, log settings
 * and two database pools (game data and logs) from the server properties, then starts a
 * RoleInfoThread worker before any network traffic. Some request handlers query the game database
 * and answer at once through GameServerFunc. Others wrap their arguments in a MsgNode tagged with
 * a MsgTypeDefine type and queue it on the worker. The remaining methods read, write or send role
 * rows. Shared state includes the online player counter, the online and total-role caps set by
 * LicFile, the cached role serial and the cached database role total.
 */
package com.d2.serv.gamedb;

import com.d2.db.core.DbConnPoolImpl;
import com.d2.db.serv.gamedb.GameDBConn;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.LoginReturnDefine;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.util.ArrayList;

public class NIOGamedbServer 
{
	/**
	 * Static, but assigned only in the constructor, so any use before an instance exists sees
	 * null.
	 */
	public static JavaLog m_log;
	private Config m_cfg;
	private GameDBConn m_db;
	private GameDBConn m_Logdb;
	/**
	 * Cached next role serial; 0 tells createRole to load it from the "roleserial" key first.
	 */
	private Integer m_Serial = new Integer(0);
	public String m_GameDBName;
	JavaDmServer m_JavaDmNet;
	GameServerFunc m_GameServerFunc = new GameServerFunc();
	/**
	 * Read from gamedb.PORT and handed to JavaDmServer.main by StartServer.
	 */
	int m_Port;
	
	//玩家记数器
	Integer m_PlayerCount = new Integer(0);
	//记录数据库中玩家个数
	int m_DbPlayerCount = -1;
	/**
	 * Starts at 0, so the first PlayerLoad or PlayerLeave passes the interval check and writes at
	 * once.
	 */
	long m_PlayerCountLastTime = 0;
	
	/**
	 * Online cap: 0 means no cap. Only LicFile sets it, and PcuFull and readRoleAllInfo check it
	 * against m_PlayerCount.
	 */
	int m_Pcu = 0;
	/**
	 * Total-role cap: 0 means no cap. createRole checks it against m_DbPlayerCount.
	 */
	int m_AllRoleNum = 0;
	
	RoleInfoThread m_RoleInfoThread;
	
	/**
	 * The order matters: the name is read before the log because the log is named with it, and
	 * m_cfg must exist before the log settings and both pools, which come from it. The worker
	 * starts last, once both database connections exist.
	 */
	NIOGamedbServer()
	{
		PropsFile props = Props.instance().getServProps();
		m_Port = props.getInt("gamedb.PORT");
		m_GameDBName = props.get("gamedb.NAME");
		m_log = new JavaLog("",m_GameDBName);
	
		m_cfg = new Config(Props.instance().getServProps());
		m_log.SetLogConfig(m_cfg.m_Log, true);
		
		// m_db holds accounts, roles, gifts, purse and keys; m_Logdb holds player, item and GM
		// logs and the "playercount" key.
		m_db = new GameDBConn(new DbConnPoolImpl(m_cfg.getDbConfig(),m_log));
		m_Logdb = new GameDBConn(new DbConnPoolImpl(m_cfg.GetLogDbConfig(),m_log));
		
		m_RoleInfoThread = new RoleInfoThread(this); 
		m_RoleInfoThread.Start();
	}
	/**
	 * Must run before CloseServer, which calls Close on m_JavaDmNet and would meet null otherwise.
	 */
	boolean StartServer() throws InterruptedException
	{
		m_JavaDmNet = new JavaDmServer();
		return m_JavaDmNet.main(this,m_Port);
	}
	/**
	 * A flag of 1 logs a manual close and any other value an automatic one. The stored player
	 * count is then reset to 0, the worker and network are stopped, and the JVM exits with status
	 * 1, so this never returns normally.
	 */
	void CloseServer(int flag) throws InterruptedException
	{
		if(flag == 1)
			m_log.trace("close wait......");
		else
			m_log.trace("auto close wait......");
		
		ClearPlayerCount();
		m_RoleInfoThread.CloseThread();
		m_JavaDmNet.Close();
		// The three-second pause comes before System.exit, so work still running after the close
		// calls gets that long to finish.
		Thread.sleep(3000);
		System.exit(1);
	}
	
	/**
	 * A null stored password gives ACCOUNT_ERR; otherwise the result is LOGIN_SUCCESS or
	 * ACCOUNT_OR_PSW_ERR depending on passwordEquals.
	 */
	void ClientLogin(TalkID stid,TalkID tid,String account,String psw,String ip)
	{
		String dbpsw = m_db.clientLogin(account);
		if(dbpsw == null) 
		{
			m_GameServerFunc.ClientLoginReturn(stid,tid,account,LoginReturnDefine.ACCOUNT_ERR,ip,psw,-1);
		}
		else
		{
			if(passwordEquals(dbpsw, psw))
				m_GameServerFunc.ClientLoginReturn(stid,tid,account,LoginReturnDefine.LOGIN_SUCCESS,ip,psw,-1);
			else
				m_GameServerFunc.ClientLoginReturn(stid,tid,account,LoginReturnDefine.ACCOUNT_OR_PSW_ERR,ip,psw,-1);
		}
	}
	
	/**
	 * Every character pair is XORed into diff, so diff stays 0 only if all pairs match; for
	 * example "ab" against "ac" gives 'b'^'c' = 1, so false. The loop always runs the full length.
	 * A null given password or a length mismatch returns false early; stored must be non-null.
	 */
	private static boolean passwordEquals(String stored,String given)
	{
		if(given == null || stored.length() != given.length())
			return false;
		int diff = 0;
		for(int i = 0; i < stored.length(); i++)
			diff |= stored.charAt(i) ^ given.charAt(i);
		return diff == 0;
	}
	
	/** True, after answering 34 with res 3, when the player cap (PCU) from the licence is reached. */
	boolean PcuFull(TalkID stid,TalkID userid,String account)
	{
		// Unboxes m_PlayerCount. With m_Pcu = 100, a count of 100 is already full.
		if((m_PlayerCount >= m_Pcu) && (m_Pcu != 0))
		{
			m_GameServerFunc.ClientLoginReturn(stid,userid,account,3,"","",-1);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when the cap is not full and the account has at least one role. When the
	 * cap is full, PcuFull has already replied. With no roles, a ReadRoleReturn carrying that
	 * count and null name and model is sent.
	 */
	boolean ThreadreadRoleInfo(TalkID stid,TalkID userid,String account)
	{
		if(PcuFull(stid,userid,account))
			return false;
		int count = m_db.getRoleCount(account);
		if(count > 0)
			return true;
		m_log.info(account + " no role!");
		m_GameServerFunc.ReadRoleReturn(stid,userid,count,null,null,account);
		return false;
	}
	
	void DelRoleCallBack(TalkID stid,RoleData rd)
	{
		m_GameServerFunc.DelRoleCallBack(stid,rd.name,rd.account,rd.uid);
	}
	
	void RoleBeDel(TalkID stid,TalkID userid,int deltime)
	{
		m_GameServerFunc.BeDelRole(stid,userid, deltime);
	}
	
	/**
	 * Always reports a count of 1.
	 */
	void ThreadSendRoleInfo(TalkID stid,TalkID userid,RoleData rd)
	{
		m_GameServerFunc.ReadRoleReturn(stid,userid,1,rd.name,rd.rolemodel,rd.account);
	}
	
	void readRoleInfo(TalkID stid,TalkID userid,String account,int adult,int adultTime)
	{
		m_log.info(account + " readroleinfo");
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.READROLE_INFO;
		mn.stid = stid;
		mn.userid = userid;
		mn.vstr = account;
		// Two ints are packed into one string, for example -1 and 0 become "-1_0".
		mn.msg = adult + "_" + adultTime;
		m_RoleInfoThread.AddNode(mn);
	}
	
	/**
	 * readRoleAccount fills values in a fixed order (name, uid, serverid, x, y, z, model, deltime,
	 * createtime) and returns the role blob. The casts unbox, so a null in slots 3 to 5, 7 or 8
	 * throws. From GetGmLevel, slot 0 is used as gmlevel, slot 1 as adult and slot 2 as state.
	 */
	RoleData ReadRoleDataAccount(String account,int adult,int adultTime)
	{
		Object values[] = new Object[9];
		byte roleinfo[] = m_db.readRoleAccount(account,values);
		
		String name = (String)values[0];
		String uid = (String)values[1];
		String serverid = (String)values[2];
		float x = (Float)values[3];
		float y = (Float)values[4];
		float z = (Float)values[5];
		byte rolemodel[] = (byte[]) values[6];
		long deltime = (Long)values[7];
		long createtime = (Long)values[8];
		
		int gmValues[] = m_db.GetGmLevel(account);
		RoleData rd = new RoleData();
		rd.name = name;
		rd.account = account;
		rd.uid = uid;
		rd.serverid = serverid;
		rd.x = x;
		rd.y = y;
		rd.z = z;
		rd.rolemodel = rolemodel;
		rd.roledata = roleinfo;
		rd.gmlevel = gmValues[0];
		// -1 means keep the stored adult value; createRole passes -1.
		if(adult != -1)
		{
			rd.adult = adult;
		}
		else
		{
			rd.adult = gmValues[1];
		}
		rd.state = gmValues[2];
		rd.deltime = deltime;
		rd.createtime = createtime;
		rd.adultTime = adultTime;
		return rd;
	}
	
	/**
	 * Same layout as ReadRoleDataAccount except that slot 0 holds the account. Adult always comes
	 * from the database, and adultTime keeps its default 0.
	 */
	RoleData ReadRoleDataName(String name)
	{
		Object values[] = new Object[9];
		byte roleinfo[] = m_db.readRoleAllInfo(name, values);
		
		String account = (String)values[0];
		String uid = (String)values[1];
		String serverid = (String)values[2];
		float x = (Float)values[3];
		float y = (Float)values[4];
		float z = (Float)values[5];
		byte rolemodel[] = (byte[]) values[6];
		long deltime = (Long)values[7];
		long createtime = (Long)values[8];
		
		int gmValues[] = m_db.GetGmLevel(account);
		RoleData rd = new RoleData();
		rd.name = name;
		rd.account = account;
		rd.uid = uid;
		rd.serverid = serverid;
		rd.x = x;
		rd.y = y;
		rd.z = z;
		rd.rolemodel = rolemodel;
		rd.roledata = roleinfo;
		rd.gmlevel = gmValues[0];
		rd.adult = gmValues[1];
		rd.state = gmValues[2];
		rd.deltime = deltime;
		rd.createtime = createtime;
		return rd;
	}
	
	void checkName(TalkID sid,TalkID userid,String name)
	{
		// 1 when checkName accepts the name, 2 when it refuses it.
		int res = 1;
		if(m_db.checkName(name) == false)
			res = 2;
		m_GameServerFunc.CheckNameReturn(sid,userid,res);
	}
	
	void createRole(TalkID sid,TalkID userid,String name,String account,String uid,byte roleinfo[])
	{
		// -1 marks "not loaded": the total is read from the database once and then raised by 1
		// after each successful create.
		if(m_DbPlayerCount == -1)
		{
			m_DbPlayerCount = m_db.getAllRoleCount();
		}
		
		// With a cap of 5000 and 5000 roles stored, the reply is code 6 and nothing is created.
		if((m_DbPlayerCount >= m_AllRoleNum) && (m_AllRoleNum != 0))
		{
			m_GameServerFunc.CheckNameReturn(sid,userid,6);
			return;
		}
		
		if(m_db.checkName(name) == false)
		{
			m_GameServerFunc.CheckNameReturn(sid,userid,2);
			return;
		}
		
		if(m_Serial == 0)
		{
			String value = m_db.getKeyValue("roleserial");
			if(value == null)
			{
				m_db.createKey("roleserial", "0");
				value = m_db.getKeyValue("roleserial");
			}
			m_Serial = Integer.valueOf(value);
		}
		// Post-increment: with m_Serial at 41, ser is 41, uid becomes the group followed by "41",
		// and 42 is saved. The caller's uid argument is always replaced.
		int ser = m_Serial++;
		uid = m_cfg.GetGroup() + ser;
		
		// Saved before the insert, so a failed createRole still uses up the serial.
		m_db.saveKeyValue("roleserial", m_Serial.toString());
		m_log.info("create role:" + name);
		if(m_db.createRole(name, account, uid, roleinfo) == false)
		{
			m_GameServerFunc.CheckNameReturn(sid,userid,2);
			return;
		}
		m_DbPlayerCount += 1;
		// Rereads the new role through the worker, with adult -1 so the stored value is used.
		readRoleInfo(sid,userid,account,-1,0);
	}
	
	void DelRole(TalkID serverid,TalkID tid,String name,String account,String uid,int f)
	{
		// The list holds name, account, uid and f, in that order.
		ArrayList<Object> parm = new ArrayList<Object>(3);
		parm.add(name);
		parm.add(account);
		parm.add(uid);
		parm.add(f);
		
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.DEL_ROLE;
		mn.stid = serverid;
		mn.userid = tid;
		mn.msg = parm;
		m_RoleInfoThread.AddNode(mn);
	}
	
	void ClearDelRoleTime(TalkID serverid,TalkID tid,String account)
	{
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.CLEAR_DEL_ROLE_TIME;
		mn.stid = serverid;
		mn.userid = tid;
		mn.vstr = account;
		m_RoleInfoThread.AddNode(mn);
	}
	
	void readRoleAllInfo(TalkID serversid,TalkID userid,String name,String vstr)
	{
		// The online cap is checked only when vstr is empty; a non-empty vstr is queued without
		// that check.
		if(vstr.length() <= 0)
		{
			if((m_PlayerCount >= m_Pcu) && (m_Pcu != 0))
			{
				m_GameServerFunc.ClientLoginReturn(serversid,userid,name,3,"","",-1);
				return;
			}	
		}
		
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.READROLE_ALLINFO;
		mn.stid = serversid;
		mn.userid = userid;
		mn.msg = name;
		mn.vstr = vstr;
		m_RoleInfoThread.AddNode(mn);
	}
	
	void AccountBeKill(TalkID serversid,TalkID userid,String account)
	{
		// Replies with login code -99003 and no password.
		m_GameServerFunc.ClientLoginReturn(serversid, userid, account, -99003, "", "", -1);
	}
	
	void ThreadSendRoleAllInfo(TalkID serversid,TalkID userid,RoleData rd,int flag)
	{
		m_GameServerFunc.ReadRoleAllInfoReturn(serversid,userid,rd.name,rd.account,rd.uid,rd.serverid,rd.x,rd.y,rd.z,rd.rolemodel,rd.roledata,rd.gmlevel,rd.adult,rd.adultTime,flag);
	}
	
	/**
	 * Copies the arguments into a RoleData, with vstr stored as switchserverstr, and queues
	 * SAVE_ROLEDATA. No stid or userid is set on the node.
	 */
	void saveRoleInfo(String name,String account,String uid,String serverid,float x,float y,float z,int gmlevel,int adult,byte rolemodel[],byte roledata[],String vstr,int adultTime)
	{
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.SAVE_ROLEDATA;
		
		RoleData rd = new RoleData();
		rd.name = name;
		rd.account = account;
		rd.uid = uid;
		rd.serverid = serverid;
		rd.x = x;
		rd.y = y;
		rd.z = z;
		rd.gmlevel = gmlevel;
		rd.adult = adult;
		rd.rolemodel = rolemodel;
		rd.roledata = roledata;
		rd.switchserverstr = vstr;
		rd.adultTime = adultTime;
		mn.msg = rd;
		
		m_RoleInfoThread.AddNode(mn);
	}
	
	void ChangeSwitchServerFlag(String name,String vstr)
	{
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.CHANGE_SWITCHSERVER_FLAG;
		
		// The list holds name, then vstr.
		ArrayList<String> parm = new ArrayList<String>(2);
		parm.add(name);
		parm.add(vstr);
		mn.msg = parm;
		m_RoleInfoThread.AddNode(mn);
	}
	
	void KickDbPlayer(String account)
	{
		MsgNode mn = new MsgNode();
		mn.type = MsgTypeDefine.KICK_DB_PLAYER;
		mn.vstr = account;
		m_RoleInfoThread.AddNode(mn);
	}
	
	void ThreadSaveRoleInfo(RoleData rd)
	{
		// Passes deltime, account and adult, but not uid, gmlevel, adultTime or switchserverstr.
		m_db.saveRoleInfo(rd.name,rd.serverid,rd.x,rd.y,rd.z,rd.rolemodel,rd.roledata,rd.deltime,rd.account,rd.adult);
	}
	
	void DelRole(String name)
	{
		m_db.DelRole(name);
	}
	
	boolean SaveToDelRole(RoleData rd)
	{
		return m_db.SaveToDelRole(rd.name,rd.uid,rd.account,rd.serverid,rd.x,rd.y,rd.z,rd.rolemodel,rd.roledata,rd.createtime,rd.deltime);
	}
	
	void GetTimer(TalkID sid)
	{
		m_GameServerFunc.SetTime(sid, System.currentTimeMillis());
	}
	void SetAllTime()
	{
		m_GameServerFunc.SetAllTime(System.currentTimeMillis());
	}
		
	void savePlayerLog(String name,String uid,int type,String find,String key1,String key2,String key3,String key4,String note)
	{
		int t = 1;
		// With split tables on, types outside 0 to 5000 are dropped and the suffix is type/100 +
		// 1: type 1234 gives 12.34, so 12, then 13; type 5000 gives 51. With splitting off, the
		// suffix is always "1".
		if(m_cfg.GetSplitTable() == 1)
		{
			if(type < 0)
				return;
			if(type > 5000)
				return;
			
			t = (int)(type*0.01) + 1;
		}
			
		m_Logdb.savePlayerLog(name,uid,type,find,key1,key2,key3,key4,note,String.valueOf(t));
	}
	
	void saveItemLog(String config,String uid,int type,String user,String find,String note)
	{
		m_Logdb.saveItemLog(config, uid, type, user, find, note);
	}
	
	void ClearPlayerCount()
	{
		// Only resets an existing key; it never creates one.
		if(m_Logdb.GetOtherKeyCount("playercount") > 0)
			m_Logdb.SaveOtherValue("playercount",String.valueOf(0));
	}
	
	void PlayerLoad()
	{
		// The counter changes on every call, but the database write happens at most once per
		// configured interval. A later write after the interval carries the changes made in
		// between.
		m_PlayerCount++;
		long now = System.currentTimeMillis();
		//按配置的间隔写一次
		if((now - m_PlayerCountLastTime) > m_cfg.GetPlayerCountTime())
		{
			m_PlayerCountLastTime = now;
		}
		else
			return;
		
		// Creates the key on the first write and updates it afterwards.
		if(m_Logdb.GetOtherKeyCount("playercount") <= 0)
			m_Logdb.CreateOtherKey("playercount", m_PlayerCount.toString());
		else
			m_Logdb.SaveOtherValue("playercount",m_PlayerCount.toString());
	}
	
	void PlayerLeave()
	{
		// Mirrors PlayerLoad with a decrement and the same interval-limited write.
		m_PlayerCount--;
		
		long now = System.currentTimeMillis();
		//按配置的间隔写一次
		if((now - m_PlayerCountLastTime) > m_cfg.GetPlayerCountTime())
		{
			m_PlayerCountLastTime = now;
		}
		else
			return;
		
		if(m_Logdb.GetOtherKeyCount("playercount") <= 0)
			m_Logdb.CreateOtherKey("playercount", m_PlayerCount.toString());
		else
			m_Logdb.SaveOtherValue("playercount",m_PlayerCount.toString());
	}
	
	void QueryPurse(TalkID serversid,String account,String name)
	{
		// Replies to the server with the account's purse value, addressed by role name.
		int value = m_db.GetAccountPurse(account);
		m_GameServerFunc.AccountPurseReturn(serversid, name,value);
	}
	
	void DecPurse(String account,int decvalue)
	{
		// decvalue is passed to UpDataPurse unchanged.
		m_db.UpDataPurse(account, decvalue);
	}
	
	void SaveGmComLog(String account,String com,String note)
	{
		m_Logdb.SaveGmComLog(account, com, note);
	}
	
	void LicFile(int pcu,int allrolenum)
	{
		// A cap only ever tightens: 0 (no cap) or a negative value never lifts or raises one in force.
		if((pcu > 0) && ((m_Pcu == 0) || (pcu < m_Pcu)))
			m_Pcu = pcu;
		
		if((allrolenum > 0) && ((m_AllRoleNum == 0) || (allrolenum < m_AllRoleNum)))
			m_AllRoleNum = allrolenum;
	}
	
	void QueryGift(TalkID serversid,String account,String name)
	{
		ArrayList<Object> giftlist = m_db.GetGift(account);
		if(giftlist != null)
		{
			// The last entry of the gift list is an Integer time; it is removed and sent
			// separately. A null list sends no reply.
			int time = (Integer)giftlist.get(giftlist.size() - 1);
			giftlist.remove(giftlist.size() - 1);
			m_GameServerFunc.PlayerGift(serversid, name, giftlist, time);	
		}
	}
	
	void DelGift(String account,int time)
	{
		m_db.DelGift(account, time);
	}
}
