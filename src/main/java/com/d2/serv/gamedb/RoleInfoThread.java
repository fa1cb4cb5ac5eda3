/*
 * Queues role-info requests from other threads and runs them one at a time on one worker thread,
 * which keeps a cache of role data in m_RoleInfoMaster. AddNode appends a node under m_Lock. Each
 * pass of run takes the whole queue under the lock, runs every node through RunNode outside the
 * lock, then calls Heart and sleeps 1 ms. Heart saves and evicts cache entries older than 120
 * seconds, at most once a minute. Start must be called before CloseThread, which waits for the
 * worker to drain the queue and save what is cached.
 */
package com.d2.serv.gamedb;

import com.d2.serv.ServerPublic.JavaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Worker that handles role info requests one at a time. m_RoleInfoMaster is only touched from this
 * worker thread, by run, RunNode and Heart.
 */
public class RoleInfoThread implements Runnable
{
	JavaLog		m_log				= NIOGamedbServer.m_log;
	RoleInfoMaster m_RoleInfoMaster	= new RoleInfoMaster();
	/**
	 * Volatile so that the worker loop sees the false written by CloseThread from another thread.
	 */
	volatile boolean	m_Start			= false;
	Thread		m_Thread			= null;

	NIOGamedbServer	m_GamedbServer		= null;
	LinkedList<MsgNode>	m_MsgList		= new LinkedList<MsgNode>();
	Lock				m_Lock			= new ReentrantLock();
	/**
	 * Starts at 0, so the first Heart call runs a save pass at once.
	 */
	long				m_LastSaveTime	= 0;

	RoleInfoThread(NIOGamedbServer gamedbserver)
	{
		this.m_GamedbServer = gamedbserver;
	}

	void Start()
	{
		m_Start = true;
		m_Thread = new Thread(this, "roleinfothread");
		m_Thread.start();
	}

	/**
	 * Clears the loop flag and waits. The worker runs the nodes still queued and saves every cached
	 * role before join returns.
	 */
	void CloseThread() throws InterruptedException
	{
		m_Start = false;
		m_Thread.join();
	}

    /**
     * Any thread may call this. The warning above 5000 nodes is only logged, and the node stays
     * queued; if add throws, size stays 0 and no warning is logged.
     */
    void AddNode(MsgNode mn)
    {
        int size = 0;
        try {
            m_Lock.lock();

            m_MsgList.add(mn);

            size = m_MsgList.size();
        } catch (Throwable t) {
            m_log.error(t,t);
        } finally {
            m_Lock.unlock();
        }
        if(size > 5000)
        {
            m_log.error("role info list size:" + size);
        }
    }

	public void run()
	{
		try {
			LinkedList<MsgNode> list = null;
			// After stop, passes go on until one finds the queue empty, so the nodes queued before
			// (role saves among them) are run.
			while (m_Start || list != null) {
				list = null;
				try {
					m_Lock.lock();
					if (m_MsgList.size() > 0) {
						// The full list is handed over and replaced, not copied, so producers hold
						// the lock only briefly and no node runs under it.
						list = m_MsgList;
						m_MsgList = new LinkedList<MsgNode>();
					}
				} catch (Throwable t) {
                    m_log.error(t,t);
				} finally {
					m_Lock.unlock();
				}

				if (list != null) {
					while (list.size() > 0) {
						try {
                            // A node that throws is logged and the loop goes on with the next one,
                            // so one bad request does not drop the rest of the batch.
                            RunNode(list.remove());
						} catch (Throwable t) {
                            m_log.error(t,t);
						}
					}
				}

				try {
					Heart();
					Thread.sleep(1);
				} catch (Throwable t) {
                    m_log.error(t,t);
				}
			}

			// Every cached role is saved after the loop; a save that throws is logged and the
			// others still run.
			for (Iterator<Map.Entry<String, RoleData>> it = m_RoleInfoMaster.m_RoleData.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, RoleData> entry = it.next();
				try {
					RoleData rd = entry.getValue();
					m_GamedbServer.ThreadSaveRoleInfo(rd);
				} catch (Throwable t) {
                    m_log.error(t,t);
				}
			}
		} catch (Throwable t) {
            m_log.error(t,t);
		}
	}

	/**
	 * Dispatches on mn.type; unknown types are ignored. For READROLE_INFO, an adult value of -1
	 * means none was given, so the cached adult and adultTime are left as they are.
	 */
	void RunNode(MsgNode mn)
	{
		switch (mn.type) {
		case MsgTypeDefine.READROLE_INFO:{
				String account = mn.vstr;
				// mn.msg must be "adult_adultTime", for example "1_3600" gives adult 1 and
				// adultTime 3600; a missing part throws and is caught by run.
				String[] adultStr = ((String) mn.msg).split("_");
				int adult = Integer.valueOf(adultStr[0]);
				int adultTime = Integer.valueOf(adultStr[1]);
				// When no adult value was given and the account was marked earlier by
				// AddCreateRoleAdult, it is treated as adult 1.
				if(adult == -1 && m_RoleInfoMaster.GetCreateRoleAdult(account))
				{
					adult = 1;
				}
                m_log.info(account + " readroleinfo in roleinfothread begin");
				RoleData rd = m_RoleInfoMaster.GetAccountRoleData(account);
				if (rd == null) {
					// When ThreadreadRoleInfo returns false, no role info is sent from here; a
					// given nonzero adult value is remembered for the account.
					if (m_GamedbServer.ThreadreadRoleInfo(mn.stid, mn.userid, account) == false) {
						if(adult != 0 && adult != -1)
						{
							m_RoleInfoMaster.AddCreateRoleAdult(account);
						}
						break;
					}else{
						rd = m_GamedbServer.ReadRoleDataAccount(account, adult, adultTime);
						m_RoleInfoMaster.AddRoleData(rd);
					}
				}else{
					// A cached account meets the player cap too.
					if (m_GamedbServer.PcuFull(mn.stid, mn.userid, account)) {
						break;
					}
					if(adult != -1)
					{
						rd.adult = adult;
						rd.adultTime = adultTime;
					}
				}

				// A role with state 1 gets AccountBeKill instead of its info.
				if (rd.state == 1){
					m_GamedbServer.AccountBeKill(mn.stid, mn.userid,account);
					break;
				}

				if (rd.deltime != 0){
					// Grace period: with m_DelDays 7 and deltime two days ago, t is five days,
					// 432000000 ms, and RoleBeDel gets 432000 seconds.
					if (System.currentTimeMillis() - rd.deltime < (Config.m_DelDays * 24*60*60*1000)){
						long t = ((Config.m_DelDays * 24*60*60*1000)-(System.currentTimeMillis() - rd.deltime));
						m_GamedbServer.RoleBeDel(mn.stid, mn.userid,(int) (0.001f * t));

						break;
					}else{
						// The role is written to the deleted-role store first; if that fails
						// nothing is deleted and the request stops.
						if(m_GamedbServer.SaveToDelRole(rd) == false)
						{
							break;
						}
						
						m_GamedbServer.DelRole(rd.name);
						m_RoleInfoMaster.RemoveRoleKey(rd.name);
						m_RoleInfoMaster.RemoveRoleData(rd);
						// Tell the game server that asked (type 9) that the role is gone.
						m_GamedbServer.DelRoleCallBack(mn.stid, rd);
						if (m_GamedbServer.ThreadreadRoleInfo(mn.stid, mn.userid, account) == false){
							break;
						}else{
							rd = m_GamedbServer.ReadRoleDataAccount(account, adult, adultTime);
							m_RoleInfoMaster.AddRoleData(rd);
						}
					}
				}
				m_log.info(account + " readroleinfo in roleinfothread end");
				// Role info is sent only when none of the checks above ended the request.
				m_GamedbServer.ThreadSendRoleInfo(mn.stid, mn.userid, rd);
			}
			break;
		case MsgTypeDefine.READROLE_ALLINFO:{
				String name = (String) mn.msg;
				String k = m_RoleInfoMaster.GetNameKey(name);
				if (k != null) {
					// "-1" is the key set below when full info was sent. A mismatch is logged and
					// the request is refused.
					if (k.equals("-1")) {
                        m_log.error("name: " + name + " pws: " + k + ",read role all info error!");
						break;
					}

					if (!mn.vstr.equals(k)) {
                        m_log.error("name: " + name + " pws: " + k + ",read role all info error!");
						break;
					}
				}
				RoleData rd = m_RoleInfoMaster.GetRoleData(name);
				if (rd == null) {
					// A role that is not cached is read from the database only when vstr is not
					// empty; that length is also passed on to ThreadSendRoleAllInfo.
					if (mn.vstr.length() > 0) {
						rd = m_GamedbServer.ReadRoleDataName(name);
					}
				}

				if (rd != null) {
					if (rd.deltime == 0) {
						// Roles with a nonzero deltime get nothing. The "-1" key stays until
						// SAVE_ROLEDATA, CHANGE_SWITCHSERVER_FLAG or KICK_DB_PLAYER replaces or
						// removes it.
						m_RoleInfoMaster.SetRoleKey(rd.name, "-1");

						m_GamedbServer.ThreadSendRoleAllInfo(mn.stid, mn.userid, rd, mn.vstr.length());
					}
				}
			}
			break;
		case MsgTypeDefine.SAVE_ROLEDATA:{
				RoleData rd = (RoleData) mn.msg;
				// The incoming data replaces the cached copy, but a pending deletion time on the
				// cached copy is carried over so it is not lost.
				RoleData oldrd = m_RoleInfoMaster.GetRoleData(rd.name);
				if (oldrd != null) {
					if (oldrd.deltime != 0) {
						rd.deltime = oldrd.deltime;
					}
				}
				m_RoleInfoMaster.AddRoleData(rd);
				// A non-empty switchserverstr becomes the name key, "-2" leaves the key as it is,
				// and an empty string removes it.
				if (rd.switchserverstr.length() > 0) {
					if (!rd.switchserverstr.equals("-2")) {
						m_RoleInfoMaster.SetRoleKey(rd.name, rd.switchserverstr);
					}
				} else {
					m_RoleInfoMaster.RemoveRoleKey(rd.name);
				}
			}
			break;
		case MsgTypeDefine.CHANGE_SWITCHSERVER_FLAG:{
				ArrayList<String> parm = (ArrayList<String>) mn.msg;
				String name = parm.get(0);
				String vstr = parm.get(1);
				if (vstr.length() > 0) {
					m_RoleInfoMaster.SetRoleKey(name, vstr);
				} else {
					m_RoleInfoMaster.RemoveRoleKey(name);
				}
			}
			break;
		case MsgTypeDefine.DEL_ROLE:{
				ArrayList<Object> parm = (ArrayList<Object>) mn.msg;
				String name = (String) parm.get(0);
				String account = (String) parm.get(1);
				String uid = (String) parm.get(2);
				Integer f = (Integer) parm.get(3);

				RoleData rd = m_RoleInfoMaster.GetRoleData(name);
				if (rd == null) {
					// A cache miss reads by account with adult -1 and time 0. A role whose account
					// differs from the request is left unchanged.
					rd = m_GamedbServer.ReadRoleDataAccount(account, -1, 0);
					m_RoleInfoMaster.AddRoleData(rd);
				}

				if (rd.account.equals(account) == false) {
					break;
				}

				// f == 1 moves deltime back 3 days, so the grace check of READROLE_INFO ends 3 days
				// sooner. Any other f starts the full period.
				if (f == 1) {
					// 259200000 ms = 3 days
					rd.deltime = System.currentTimeMillis() - (f) * 259200000;
				} else {
					rd.deltime = System.currentTimeMillis();
				}
			}
			break;
		case MsgTypeDefine.CLEAR_DEL_ROLE_TIME:{
				String account = mn.vstr;
				RoleData rd = m_RoleInfoMaster.GetAccountRoleData(account);
				if (rd == null) {
					rd = m_GamedbServer.ReadRoleDataAccount(account, -1, 0);
					m_RoleInfoMaster.AddRoleData(rd);
				}
				// Only a pending deletion is cleared, and the role info is then sent again.
				if (rd.deltime == 0) {
					break;
				}
				rd.deltime = 0;
				m_GamedbServer.ThreadSendRoleInfo(mn.stid, mn.userid, rd);
			}
			break;
		case MsgTypeDefine.KICK_DB_PLAYER:{
				String account = mn.vstr;
				RoleData rd = m_RoleInfoMaster.GetAccountRoleData(account);
				if(rd != null)
				{
					// Only the name key is removed; the cached role data stays.
					m_RoleInfoMaster.RemoveRoleKey(rd.name);
                    m_log.info("kick db player success " + account);
				}else{
                    m_log.info("kick db player err " + account);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts save passes: 1440 passes at least 60 s apart put at least 24 hours between SetAllTime
	 * calls.
	 */
	int m_SaveCount = 0;
	void Heart()
	{
		long now = System.currentTimeMillis();
		if (now - m_LastSaveTime > 60000) {
			m_LastSaveTime = now;
			m_SaveCount++;
			if(m_SaveCount >= 1440)
			{
				m_GamedbServer.SetAllTime();
				m_SaveCount = 0;
			}
			for (Iterator<Map.Entry<String, RoleData>> it = m_RoleInfoMaster.m_RoleData.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, RoleData> entry = it.next();
				try {
					RoleData rd = entry.getValue();
					// Entries added more than 120 s ago are saved and then removed through the
					// iterator and from the account map. If the save throws, the entry stays and
					// is tried again next pass.
					if (now - rd.addtime > 120*1000) {
						m_GamedbServer.ThreadSaveRoleInfo(rd);
						it.remove();
						m_RoleInfoMaster.m_RoleAccountData.remove(rd.account);
                        m_log.info("save role data:" + rd.name);
					}
				} catch (Throwable t) {
                    m_log.error(t,t);
				}
			}
		}
	}
}
