/*
 * Queues incoming game database requests from any thread and runs them one at a time on a single
 * worker thread. Callers hand over a connection index, a serial and a message through Add, which
 * appends the request under a lock to whichever of two lists is current. The worker loop swaps the
 * current list under the same lock, then drains the old list outside it, so producers only wait
 * for a swap and never for database work. MsgRun reads each message's fields in order and calls
 * the matching NIOGamedbServer method, usually passing the sender's TalkID. Start must be called
 * before queued nodes get handled, and CloseThread stops the loop.
 */
package com.d2.serv.gamedb;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.GamedbConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.TalkID;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgRunThread implements Runnable
{
	/**
	 * Holds one queued request: the sender's connection index and serial, from which MsgRun builds
	 * the reply TalkID, and the undecoded message.
	 */
	private class DbNode
	{
		int 		m_Index;
		int 		m_Serial;

		RecvMsg		m_RecvMsg;
	}

	JavaLog		m_log;
	volatile boolean	m_Start;
	Thread		m_Thread;

	/**
	 * Two queues used in turn; m_NowIndex picks the one Add writes to, and only the worker touches
	 * the other one while it drains it. Both lists and the index are guarded by m_Lock.
	 */
	LinkedList<DbNode>[]	m_Msg;
	int			m_NowIndex;
	Lock		m_Lock;
	NIOGamedbServer m_GameDbServer;

	/**
	 * Sets up both queues empty with index 0 current; the thread is not created until Start is
	 * called.
	 */
	MsgRunThread(NIOGamedbServer server)
	{
		m_log = NIOGamedbServer.m_log;

		m_Start = false;
		m_Thread = null;

		m_Msg = new LinkedList[2];
		m_NowIndex = 0;
		m_Lock = new ReentrantLock();
		m_Msg[0] = new LinkedList<>();
		m_Msg[1] = new LinkedList<>();
		m_GameDbServer = server;
	}

	void Start()
	{
		m_Start = true;

		m_Thread = new Thread(this, "MsgRunThread");
		m_Thread.start();
	}

	/**
	 * Clears the flag and waits for the worker to leave its loop. The worker finishes the batch it
	 * is draining, and nodes still queued are left unprocessed. Calling this before Start fails
	 * because m_Thread is still null.
	 */
	void CloseThread() throws InterruptedException
	{
		m_Start = false;
		m_Thread.join();
	}

	/**
	 * Can be called from any thread; the node lands at the tail of the current queue, so requests
	 * run in the order they were added.
	 */
	void Add(int index,int serial,RecvMsg msg)
	{
		DbNode node = new DbNode();
		node.m_Index = index;
		node.m_Serial = serial;
		node.m_RecvMsg = msg;
		m_Lock.lock();
		m_Msg[m_NowIndex].add(node);
		m_Lock.unlock();
	}

	public void run()
	{
		while ( m_Start )
		{
			LinkedList<DbNode> list = null;

			// swap the two queues so new messages go to the other one while this batch is processed
			try
			{
				m_Lock.lock();
				// An empty current queue leaves list null and m_NowIndex unchanged, so this pass
				// only sleeps.
				if ( m_Msg[m_NowIndex].size() > 0 )
				{
					list = m_Msg[m_NowIndex];
					// Flips 0 to 1 or 1 to 0. After this, Add fills the other list while this one
					// is drained below without holding the lock.
					if ( m_NowIndex == 0 )
					{
						m_NowIndex = 1;
					}
					else
					{
						m_NowIndex = 0;
					}
				}
			}
			catch(Throwable e )
			{
				m_log.error(e, e);
			}
			finally
			{
				m_Lock.unlock();
			}

			if ( list != null )
			{
				// Draining empties the list fully, so it is empty again by the time the next swap
				// makes it current.
				while ( list.size() > 0 )
				{
					DbNode no = list.remove();
					// Each message has its own try, so a failing request is logged and the rest of
					// the batch still runs.
					try
					{
						MsgRun(no.m_Index,no.m_Serial,no.m_RecvMsg);
					}
					catch(ServiceException e)
					{
						m_log.error(e, e);
					}
					catch(Exception e)
					{
						m_log.error(e, e);
					}
				}
			}

			try
			{
				// Sleeps one millisecond on every pass, even after a batch, so an idle loop does
				// not spin.
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				m_log.error(e, e);
			}
		}
	}

	/**
	 * Dispatches on the message type. Each case must read fields in exactly the order the sender
	 * wrote them, since GetInt, GetString, GetFloat and GetByte consume the message in sequence.
	 * Unknown types fall to default and are ignored.
	 */
	void MsgRun(int index,int serial,RecvMsg msg) throws ServiceException
	{
		switch(msg.GetType())
		{
		case GamedbConstance.READ_ROLE_INFO_DB:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String account = msg.GetString();
			int adult = msg.GetInt();
			int adultTime = msg.GetInt();
			// tid addresses the connection the request came in on, and userid the player
			// identified inside the payload.
			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.readRoleInfo(tid,userid,account,adult,adultTime);
		}
		break;
		case GamedbConstance.CHECK_NAME_DB:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String name = msg.GetString();
			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.checkName(tid,userid,name);
		}
		break;
		case GamedbConstance.CREATE_ROLE_DB:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String name = msg.GetString();
			String account = msg.GetString();
			String uid = msg.GetString();
			byte [] roleinfo = msg.GetByte();
			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.createRole(tid,userid,name,account,uid,roleinfo);
		}
		break;
		case GamedbConstance.READ_ROLE_ALLINFO:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();

			String name = msg.GetString();
			String vstr = msg.GetString();

			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.readRoleAllInfo(tid,userid,name,vstr);
		}
		break;
		// Reads no reply ids from the payload and builds no TalkID, unlike the read and create
		// cases.
		case GamedbConstance.SAVE_ROLE_INFO:
		{
			String name = msg.GetString();
			String account = msg.GetString();
			String uid = msg.GetString();
			String serverid = msg.GetString();
			float x = msg.GetFloat();
			float y = msg.GetFloat();
			float z = msg.GetFloat();
			int gmlevel = msg.GetInt();
			int adult = msg.GetInt();
			byte[] rolemodel = msg.GetByte();
			byte[] roledata = msg.GetByte();
			String vstr = msg.GetString();
			int adultTime = msg.GetInt();

			m_GameDbServer.saveRoleInfo(name, account,uid, serverid,
								x, y, z,
								gmlevel,adult,
								rolemodel,
								roledata,vstr,adultTime);

		}
		break;
		// Needs no payload; only the sender's TalkID is passed on.
		case	GamedbConstance.GET_TIMER:
		{
			TalkID tid = new TalkID(index,serial);
			m_GameDbServer.GetTimer(tid);
		}
		break;
		case  GamedbConstance.SAVE_PLAYER_LOG:
		{
			String name = msg.GetString();
			String uid = msg.GetString();
			int type = msg.GetInt();
			String find = msg.GetString();
			String key1 = msg.GetString();
			String key2 = msg.GetString();
			String key3 = msg.GetString();
			String key4 = msg.GetString();
			String note = msg.GetString();

			m_GameDbServer.savePlayerLog(name,uid,type,find,key1,key2,key3,key4,note);
		}
		break;
		case    GamedbConstance.SAVE_ITEM_LOG:
		{
			String config = msg.GetString();
			String uid = msg.GetString();
			int type = msg.GetInt();
			String user = msg.GetString();
			String find = msg.GetString();
			String note = msg.GetString();

			m_GameDbServer.saveItemLog(config,uid,type,user,find,note);
		}
		break;
		case  GamedbConstance.CLIENT_LOGIN:
		{

			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String ip = msg.GetString();
			String account = msg.GetString();
			String psw = msg.GetString();
			m_GameDbServer.ClientLogin(new TalkID(index,serial),new TalkID(tidindex,tidserial),account,psw,ip);
		}
		break;
		case GamedbConstance.PLAYER_LOAD:
		{
			m_GameDbServer.PlayerLoad();
		}
		break;
		case GamedbConstance.PLAYER_LEAVE:
		{
			m_GameDbServer.PlayerLeave();
		}
		break;
		case	GamedbConstance.QUERY_PLAYER_PURSE:
		{
			String account = msg.GetString();
			String name = msg.GetString();

			m_log.info(account + " " + name + " query purse!");
			m_GameDbServer.QueryPurse(new TalkID(index,serial) , account,name);
		}
		break;
		case  GamedbConstance.DEC_PLAYER_PURSE:
		{
			String account = msg.GetString();
			int decvalue = msg.GetInt();
			m_GameDbServer.DecPurse(account,decvalue);
		}
		break;
		case	GamedbConstance.SAVE_GMCOM_LOG:
		{
			String account = msg.GetString();
			String com = msg.GetString();
			String note = msg.GetString();
			m_GameDbServer.SaveGmComLog(account,com,note);
		}
		break;
		case GamedbConstance.CHANGE_SWITCHSERVER_FLAG:
		{
			String name = msg.GetString();
			String vstr = msg.GetString();
			m_GameDbServer.ChangeSwitchServerFlag(name,vstr);
		}
		break;
		case GamedbConstance.DEL_ROLE:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String name = msg.GetString();
			String account = msg.GetString();
			String uid = msg.GetString();
			int parm = msg.GetInt();
			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.DelRole(tid, userid, name, account, uid, parm);
		}
		break;
		case GamedbConstance.CLEAR_DEL_ROLE_TIME:
		{
			int tidindex = msg.GetInt();
			int tidserial = msg.GetInt();
			String account = msg.GetString();
			TalkID tid = new TalkID(index,serial);
			TalkID userid = new TalkID(tidindex,tidserial);
			m_GameDbServer.ClearDelRoleTime(tid,userid,account);
		}
		break;
		// Reads two ints and passes them to LicFile.
		case	18:
		{
			int pcu = msg.GetInt();
			int allnum = msg.GetInt();

			m_GameDbServer.LicFile(pcu,allnum);
		}
		break;
		case	GamedbConstance.QUERY_PLAYER_GIFT:
			{
				String account = msg.GetString();
				String name	= msg.GetString();

				m_log.info(account + " " + name + " query gift!");
				m_GameDbServer.QueryGift(new TalkID(index, serial), account, name);
			}
			break;
		case	GamedbConstance.DEL_PLAYER_GIFT:
			{
				String account = msg.GetString();
				int time = msg.GetInt();
				m_GameDbServer.DelGift(account, time);
			}
			break;
		case	GamedbConstance.KICK_DB_PLAYER:
			{
				String account = msg.GetString();
				m_GameDbServer.KickDbPlayer(account);
			}
			break;
		// An interruption while closing the server is logged and not rethrown, so the loop carries
		// on with the next node.
		case GamedbConstance.CLOSE_DB:
			try {
				m_GameDbServer.CloseServer(2);
			} catch (InterruptedException e) {
				m_log.error(e,e);
			}
			break;

		default:
			break;
		}
	}
}
