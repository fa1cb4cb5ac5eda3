/*
 * Buffers messages from the database side and decodes them on one worker thread, calling the
 * matching NIOGameServer callback for each message type. Add appends to the list chosen by
 * m_NowIndex. Under the lock, run takes that list and flips the index, so producers fill the other
 * list while the worker drains the taken one without holding the lock. Start must run before
 * CloseThread, which clears m_Start and joins the worker.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.TalkID;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GameDBMsgThread implements Runnable{
	JavaLog m_log;
	volatile boolean m_Start = false;
	Thread m_Thread = null;
	/**
	 * Two queues used as a double buffer: m_NowIndex picks the one Add writes to, and the other is
	 * either being drained by the worker or already empty.
	 */
	LinkedList<RecvMsg> []m_Msg = new LinkedList[2] ;
	int m_NowIndex = 0;
	/**
	 * Guards only m_NowIndex and the append and swap; a list the worker has taken is read without
	 * the lock because producers no longer write to it.
	 */
	Lock m_Lock = new ReentrantLock();
	NIOGameServer  m_GameServer;
	GameDBMsgThread(NIOGameServer server) {
		m_Msg [0] = new LinkedList<RecvMsg>();
		m_Msg [1] = new LinkedList<RecvMsg>();
		m_GameServer = server;
		m_log = NIOGameServer.m_log;
	}
	void Start() {
		m_Start = true;
		m_Thread = new Thread(this,"FromEntryThread");
		m_Thread.start();
	}
	void CloseThread() throws InterruptedException {
		m_Start = false;
		m_Thread.join();
	}
	/**
	 * Callable from any thread; the lock keeps the append from racing with the index flip in run.
	 */
	void Add(RecvMsg msg) {
		m_Lock.lock();
		m_Msg[m_NowIndex].add(msg);
		m_Lock.unlock();
	}
	public void run() {
		while (m_Start == true) {
			LinkedList<RecvMsg> list = null;

			m_Lock.lock();
			// The index flips only when the current list has messages, so an idle pass hands
			// nothing over; the list flipped back to was fully drained in an earlier pass, so it
			// is empty again.
			if (m_Msg[m_NowIndex].size() > 0) {
				list = m_Msg[m_NowIndex];
				if (m_NowIndex == 0) {
					m_NowIndex = 1;
				}
				else {
					m_NowIndex = 0;
				}
			}
			m_Lock.unlock();
			if (list != null) {
				// Each message has its own try, so a throwing handler is logged and the rest of
				// the batch still runs.
				while (list.size() > 0) {
					try {
						MsgRun(list.remove());
					} catch (ServiceException e) {
						m_log.error(e,e);
					}
					catch (Exception e) {
						m_log.error(e,e);
					}
				}
			}
			// The 1 ms pause keeps an idle loop from spinning. m_Start is checked only between
			// passes, so CloseThread waits for the current batch to finish.
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				m_log.error(e,e);
			}
		}
	}
	/**
	 * Each case reads fields in a fixed order with the Get calls, so the order must match the
	 * order the sender wrote them; unknown types fall to default and read nothing.
	 */
	void MsgRun(RecvMsg rm) throws ServiceException {
		switch(rm.GetType()){
		// Type -1 shuts the server down with argument 2; an interrupt here is printed rather than
		// logged.
		case -1:
			{
				try {
					m_GameServer.closeServer(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
		case GameConstance.READ_ROLE_RETURN:{
			int uindex = rm.GetInt();
			int userial = rm.GetInt();
				
			int rolecount = rm.GetInt();
			// The connection is identified by the index and serial pair read first.
			TalkID tid = new TalkID(uindex,userial);
			// With no roles the message carries the account instead of a name and model, and the
			// missing arguments go as null; for example rolecount 0 calls readRoleReturn(tid, 0,
			// null, null, account).
			if(rolecount <= 0){
				String account = rm.GetString();
				m_GameServer.readRoleReturn(tid,rolecount,null,null,account);
			}else{
				String name = rm.GetString();
				byte[] rolemodel = rm.GetByte();
				m_GameServer.readRoleReturn(tid,rolecount,name,rolemodel,  null);
			}
				
		}
		break;
		case GameConstance.CHECK_NAME_RETURN:{
			int index = rm.GetInt();
			int serial = rm.GetInt();
			TalkID tid = new TalkID(index,serial);
			int res = rm.GetInt();
			
			m_GameServer.checkNameReturn(tid,res);
			break;
		}
		case GameConstance.READ_ROLE_ALL_INFO_RETURN:{
			int index = rm.GetInt();
			int serial = rm.GetInt();
			String name = rm.GetString();
			String account = rm.GetString();
			String uid = rm.GetString();
			String serverid = rm.GetString();

			float x = rm.GetFloat();
			float y = rm.GetFloat();
			float z = rm.GetFloat();

			byte[] rolemodel = rm.GetByte();
			byte[] roledata = rm.GetByte();
			int gmlevel = rm.GetInt();
			int adult = rm.GetInt();
			int adultTime = rm.GetInt();
			int flag = rm.GetInt();
			TalkID tid = new TalkID(index,serial);
			m_GameServer.readRoleAllInfoReturn(tid, 				//TalkID uid,
				name,			//String name,
				account,		//String account,
				uid ,			//String uid,
				serverid,		//String serverid,
				x,y,z,			//float x,float y,float z,
				rolemodel,	//byte[] rolemodel,
				roledata	,	//byte[] roledate,
				gmlevel		,	//int gmlevel,
				adult,          //int adult
				adultTime,		//int adulttime
				flag
			);
			break;
		}
		case GameConstance.SET_TIME:{
			long time = rm.GetLong();
			m_GameServer.setTime(time);
			break;
		}
		case GameConstance.PLAYER_PURSE:{
			String name = rm.GetString();
			int money = rm.GetInt();
			m_GameServer.PlayerAccountPurseReturn(name, money);
			break;
		}
		case GameConstance.ROLE_BE_DEL:{
			int index = rm.GetInt();
			int serial = rm.GetInt();
			int deltime = rm.GetInt();
			m_GameServer.RoleBeDel(new TalkID(index,serial), deltime);
			break;
		}
		
		case GameConstance.PLAYER_GIFT:{
			String name = rm.GetString();
			int time = rm.GetInt();
			// The gift count is followed by that many strings; a count of zero or less gives an
			// empty list.
			int size = rm.GetInt();
			ArrayList<String> giftlist = new ArrayList<String>();
			for(int i = 0;i < size;i ++){
				giftlist.add(rm.GetString());
			}
			
			
			m_GameServer.PlayerGiftReturn(name,giftlist,time);
			break;
		}
		case GameConstance.ROLE_BE_DEL_CALLBACK:{
			String name = rm.GetString();
			String account = rm.GetString();
			String uid = rm.GetString();
			m_GameServer.DelRoleCallBack(name,account,uid);
			break;
		}
		
		
		case GameConstance.CLIENT_LOGIN_RETURN:{
			int index = rm.GetInt();
			int serial = rm.GetInt();
			String ip = rm.GetString();
			String account = rm.GetString();
			int res = rm.GetInt();
			String psw = rm.GetString();
			rm.GetInt();//gm_level不使用
			
			m_GameServer.clientLoginReturn(
				account,			//String account,
				res,					//int res,
				new TalkID(index,serial),			//TalkID linkid
				ip,
				psw,
				-1,
				0);
			
			break;
		}
		
		default:
			break;
		
		}
		// Runs after every case, including default and the shutdown case, so each message's buffer
		// is cleared once handled.
		rm.Clear();
		rm = null;
	}
}
