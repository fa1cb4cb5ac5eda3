/*
 * Runs a worker thread that takes messages queued from the entry side and dispatches each to the
 * game server by type. Other threads call Add, which appends to the active one of two lists under
 * a lock. The worker swaps the active index under that lock, then drains the old list without
 * holding it, so producers and the worker never share a list. Start launches the worker;
 * CloseThread clears the flag and waits for it to exit.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.TalkID;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FromEntryThread implements Runnable
{
	JavaLog m_log;
	NIOGameServer m_GameServer; // 服务器指针
	
	//所有从Entry过来的消息全部复制到m_Msg里面
	volatile boolean m_Start=false;
	Thread m_Thread=null;
	@SuppressWarnings("unchecked")
	LinkedList<RecvMsg>[] m_Msg=new LinkedList[2];
	/**
	 * Index of the list that Add writes to; read and changed only while m_Lock is held.
	 */
	int m_NowIndex=0;
	Lock m_Lock=new ReentrantLock();
	
	FromEntryThread(NIOGameServer server)
	{
		m_Msg[0]=new LinkedList<RecvMsg>();
		m_Msg[1]=new LinkedList<RecvMsg>();
		
		m_GameServer = server;
		m_log = NIOGameServer.m_log;
	}
	void Start()
	{
		m_Start=true;
		m_Thread=new Thread(this,"FromEntryThread");
		m_Thread.start();
	}
	void CloseThread() throws InterruptedException
	{
		m_Start=false;
		m_Thread.join();
	}
	void Add(RecvMsg msg)
	{
		m_Lock.lock();
		m_Msg[m_NowIndex].add(msg);
		m_Lock.unlock();
	}
	public void run()
	{
		while(m_Start)
		{
			LinkedList<RecvMsg> list=null;
			m_Lock.lock();
			// Swap only when the active list has messages. The drained list is emptied before the
			// next pass can hand it back to producers.
			if(m_Msg[m_NowIndex].size()>0)
			{
				list=m_Msg[m_NowIndex];
				if(m_NowIndex==0)
				{
					m_NowIndex=1;
				}
				else
				{
					m_NowIndex=0;
				}
			}
			m_Lock.unlock();
			if(list!=null)
			{
				while(list.size()>0)
				{
					// Each message is caught on its own, so a failing one is logged and the rest
					// of the batch still runs.
					try
					{
						FromEntry(list.remove());
					}
					catch (ServiceException e)
					{
						m_log.error(e,e);
					}
					catch (Exception e)
					{
						m_log.error(e,e);
					}
				}
			}
			
			try
			{
				// A one-millisecond pause each pass keeps the loop from spinning when nothing
				// arrives.
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				m_log.error(e,e);
			}
			
		}
	}
	 
	void FromEntry(RecvMsg msg) throws ServiceException
	{
		switch(msg.GetType())
		// 把消息中的数据包分别进行处理
		{
		case GameConstance.CLIENT_WEB_LOGIN:// key登录
		{
			
			// Reads must follow the sender's field order: strings first, then the index and serial
			// that form the TalkID.
			String key = msg.GetString();
			String ip = msg.GetString();
			int index=msg.GetInt();
			int serial=msg.GetInt();
			TalkID id=new TalkID(index,serial);
			m_GameServer.clientWebLogin(key,id,ip);
			
		}
		break;
		
		
			
		case GameConstance.CLIENT_CONNECT://  收到登录消息
		{
			String account = msg.GetString();
			String psw = msg.GetString();
			String ip = msg.GetString();
			int index=msg.GetInt();
			int serial=msg.GetInt();
			TalkID id=new TalkID(index,serial);
			m_GameServer.clientLogin(account,psw,id,ip);// 客户端登录
			
		}
		break;

		case GameConstance.CLIENT_SWITCH_SERVER:// 切换服务器
		{
			String account = msg.GetString();
			String psw = msg.GetString();
			String ip = msg.GetString();
			int index=msg.GetInt();
			int serial=msg.GetInt();
			TalkID id=new TalkID(index,serial);
			m_GameServer.clientSwitchServer(id,account,psw,ip);			
			
		}
		break;
			
		case GameConstance.CLIENT_DISCONNECT:// 客户端与Entry断开链接
		{
			int index=msg.GetInt();
			int serial=msg.GetInt();
			TalkID id=new TalkID(index,serial);
			m_GameServer.clientDisconnect(id);
			
		}
		break;
		
		case GameConstance.DISPATCH:// 接收到客户端数据包
		{
			
			// Unlike the other cases, the TalkID parts and the message type come before the
			// string.
			int index=msg.GetInt();
			int serial=msg.GetInt();
			int type=msg.GetInt();
			TalkID id=new TalkID(index,serial);
			String jsobj = msg.GetString();
			m_GameServer.dispatch(type,id,jsobj);
			
		}
		break;
		
		default:
			break;
		}

		
	}
}
