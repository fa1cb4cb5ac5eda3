/*
 * Queues incoming messages from other threads and applies them one at a time, on a dedicated
 * worker thread, to the NIOGameServer. Two lists act as a double buffer. Add appends to the list
 * at m_NowIndex under m_Lock. run flips m_NowIndex under the same lock, then drains the detached
 * list without holding it, so callers of Add are never blocked while messages run. MsgRun reads
 * each message's fields in an order fixed by its type and hands them to the matching server
 * method. Start must be called before anything is processed.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PubDataMsgThread implements Runnable {
	JavaLog m_log;
	/**
	 * Volatile so the worker loop sees the false written by CloseThread from another thread.
	 */
	volatile boolean m_Start=false;
	Thread m_Thread=null;
	/**
	 * One list receives new messages while the other is being drained by run.
	 */
	LinkedList<RecvMsg>[] m_Msg=new LinkedList[2];
	/**
	 * Index of the receiving list; it is read and flipped only while m_Lock is held.
	 */
	int m_NowIndex=0;
	Lock m_Lock=new ReentrantLock();
	
	NIOGameServer m_GameServer;
	
	PubDataMsgThread(NIOGameServer server)
	{
		m_Msg[0]=new LinkedList<RecvMsg>();
		m_Msg[1]=new LinkedList<RecvMsg>();
		
		m_GameServer=server;
		m_log=NIOGameServer.m_log;
	}
	
	void Start()
	{
		m_Start=true;
		m_Thread  = new Thread(this,"PubDataMsgThread");
		m_Thread.start();
	}
	
	/**
	 * Blocks until the loop exits, which is after the batch in progress has run. Messages still in
	 * the receiving list at that point are not processed.
	 */
	void CloseThread() throws InterruptedException 
	{
		m_Start=false;		
		m_Thread.join();
	}
	
	void Add(RecvMsg msg)
	{
		m_Lock.lock();		
		m_Msg[m_NowIndex].addLast(msg);
		m_Lock.unlock();	
	}


	@Override
	public void run() {
		while(m_Start)
		{
			LinkedList<RecvMsg> list=null;
		
			m_Lock.lock();
			// On an empty poll the index stays put and list stays null, so nothing is swapped.
			if(m_Msg[m_NowIndex].size()>0)//有消息
			{
				list=m_Msg[m_NowIndex];//使用当前队列前面拿出消息处理
				
				// Example: index 0 holds 3 messages, so list becomes m_Msg[0] and the index
				// becomes 1. Later Add calls go to m_Msg[1] while those 3 run outside the lock.
				if(m_NowIndex==0)//记录当前队列，下次用另一个队列接受数据
				{
					m_NowIndex=1;
				}
				else
				{
					m_NowIndex=0;
				}
			}
			m_Lock.unlock();
			
			if(list!=null)//执行消息
			{
				// The drained list is empty before the next swap can make it the receiving list
				// again, because only this single thread flips the index.
				while(list.size()>0)
				{
					// A failing message is logged and the next one still runs.
					try{
						MsgRun(list.removeFirst());

					}catch(Exception e)
					{
						m_log.error(e,e);
					}		
				}
			}
			try {
				// Keeps an idle loop from spinning the CPU.
				Thread.sleep(1);//休息下
			} catch (InterruptedException e) {
				m_log.error(e,e);
			}
		}		
	}
	
	/**
	 * Int, float and string types take one read each. Object takes three ints in the order tier,
	 * index, serial. Any other type reads nothing and returns null.
	 */
	Object GetTypeValueInRm(RecvMsg rm,int type)
	{
		Object value=null;
		switch(type)
		{
		case TypeDefine.PROPERTY_TYPE_INT://int
			value=rm.GetInt();			
			break;
		case TypeDefine.PROPERTY_TYPE_FLOAT://float
			value=rm.GetFloat();
			break;
		case TypeDefine.PROPERTY_TYPE_STRING://string
			value=rm.GetString();
			break;
		case TypeDefine.PROPERTY_TYPE_OBJECT://FIXEDNESSID
			FIXEDNESSID v=FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
			v.m_Tier=rm.GetInt();
			v.m_Index=rm.GetInt();
			v.m_Serial=rm.GetInt();
			value=v;
			break;
		}
		return value;
	}
	
	
	/**
	 * Fields must be read in exactly the order the sender wrote them, since each Get call consumes
	 * the next value. An unmatched type reads and forwards nothing but is still timed and cleared.
	 */
	void MsgRun(RecvMsg rm)
	{
		long begintime=System.currentTimeMillis();
		switch(rm.GetType())
		{
		case GameConstance.ADD_DOMAIN:
		{
			int index=rm.GetInt();
			String name=rm.GetString();
			String servername=rm.GetString();		
			m_GameServer.addDomain(index, name,servername);
		}
			break;
		case GameConstance.ADD_DOMAIN_FIELD:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			String fieldname=rm.GetString();		
			m_GameServer.addDomainField(index, fieldindex, fieldname);
		}
			break;
		case GameConstance.REMOVE_DOMAIN_FIELD:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			m_GameServer.removeDomainField(index, fieldindex);
		}
		break;
		case GameConstance.ADD_DOMAIN_PROPERTY:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int proindex=rm.GetInt();
			String name=rm.GetString();
			// The type is read first because it decides what GetTypeValueInRm reads next.
			int type=rm.GetInt();
			Object value=GetTypeValueInRm(rm, type);
			m_GameServer.addDomainProperty(index, fieldindex, proindex, name, type, value);
		}
			break;
		case GameConstance.REMOVE_DOMAIN_PROPERTY:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int proindex=rm.GetInt();
			m_GameServer.removeDomainProperty(index, fieldindex, proindex);
		}
			break;
		case GameConstance.SET_DOMAIN_PROPERTY_VALUE:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int proindex=rm.GetInt();
			int type=rm.GetInt();
			Object value=GetTypeValueInRm(rm, type);
			m_GameServer.setDomainPropertyValue(index, fieldindex, proindex, value);
		}
			break;
		case GameConstance.ADD_DOMAIN_RECORD:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			String name=rm.GetString();
			int maxrows=rm.GetInt();
			// The column count is followed by that many type ints. For example, clos=3 reads three
			// more ints into clostype[0..2], and clos=0 gives an empty array.
			int clos=rm.GetInt();
			int[] clostype=new int[clos];
			for(int i=0;i<clos;++i)
			{
				clostype[i]=rm.GetInt();
			}
			m_GameServer.addDomainRecord(index, fieldindex, recindex, name, maxrows, clos, clostype);
		}
			break;
		case GameConstance.REMOVE_DOMAIN_RECORD:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			m_GameServer.removeDomainRecord(index, fieldindex, recindex);		
		}
			break;
		case GameConstance.ADD_DOMAIN_RECORD_ROWS:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			int row=rm.GetInt();
			byte[] value=rm.GetByte();
			m_GameServer.addDomainRecordRows(index, fieldindex, recindex, row, value);		
		}
			break;
		case GameConstance.SET_DOMAIN_RECORD_ROWS:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			int row=rm.GetInt();
			byte[] value=rm.GetByte();
			m_GameServer.setDomainRecordRows(index, fieldindex, recindex, row, value);		
		}
			break;
		case GameConstance.DEL_DOMAIN_RECORD_ROWS:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			int rows=rm.GetInt();		
			m_GameServer.delDomainRecordRows(index, fieldindex, recindex, rows);		
		}
			break;
		case GameConstance.SET_DOMAIN_RECORD_VALUE:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			int row=rm.GetInt();
			int clo=rm.GetInt();
			byte[] value=rm.GetByte();
			m_GameServer.setDomainRecordValue(index, fieldindex, recindex, row, clo, value);		
		}
			break;
		case GameConstance.CLEAR_DOMAIN_RECORD:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			m_GameServer.clearDomainRecord(index, fieldindex, recindex);		
		}
			break;	
		case GameConstance.DOMAIN_SEND_OVER:
		{
			int index=rm.GetInt();
			m_GameServer.DomainSendOver(index);
		}
			break;	
		case GameConstance.FROM_DOMAIN:
		{
			int index=rm.GetInt();
			int msgtype=rm.GetInt();
			byte[] value=rm.GetByte();
			m_GameServer.fromDomain(index, msgtype, value);	
		}
			break;	
		case GameConstance.PLAYER_LOAD_GAME:
		{
			String name=rm.GetString();
			String account=rm.GetString();
			String servername=rm.GetString();
			m_GameServer.playerLoadGame(name, account,servername);	
		}
			break;	
		case GameConstance.PLAYER_LEAVE_GAME:
		{
			String name=rm.GetString();
			String account=rm.GetString();
			m_GameServer.playerLeaveGame(name, account);	
		}
			break;	
		case GameConstance.ADD_SCENE_SERVICEID:
		{
			int sceneid=rm.GetInt();
			String servername=rm.GetString();
			String entryip=rm.GetString();
			int entryport=rm.GetInt();
			m_GameServer.addSceneServiceId(sceneid, servername, entryip, entryport);	
		}
			break;	
		case GameConstance.FROM_GAME_SERVER:
		{
			String from=rm.GetString();
			int type=rm.GetInt();
			byte[] message=rm.GetByte();
			m_GameServer.fromGameServer(from, type, message);
		}
			break;
		case GameConstance.COMMAND_BY_PLAYERNAME:
		{
			byte[] message=rm.GetByte();
			m_GameServer.commandByPlayerName(message);
		}
			break;
		case GameConstance.CUSTOM_BY_PLAYERNAME:
		{
			byte[] message=rm.GetByte();
			m_GameServer.customByPlayerName(message);
		}
			break;
		case GameConstance.SYSINFO_BY_PLAYERNAME:
		{
			byte[] message=rm.GetByte();
			m_GameServer.sysinfoByPlayerName(message);
		}			
			break;
			
		case GameConstance.ADD_DOMAIN_RECORD_CLO:
		{
			int index=rm.GetInt();
			int fieldindex=rm.GetInt();
			int recindex=rm.GetInt();
			int clo=rm.GetInt();
			int type=rm.GetInt();
			m_GameServer.AddDomainRecordClo(index, fieldindex, recindex, clo, type);
		}
		break;
		case GameConstance.SHOWMSGBOX_BY_PLAYERNAME:
		{
			byte[] message=rm.GetByte();
			m_GameServer.ShowMsgBoxByPlayer(message);
		}
		break;
		case 10002:
		{
			NIOGameServer.m_InteriorFunc.GameServerRead();
		}
			break;
		}
		long endtime=System.currentTimeMillis();
		// The time covers the server call too. For example, a begin of 1000 and an end of 1620
		// gives 620, which is logged with the message type.
		long tf=endtime-begintime;
		if(tf>500)
		{
			m_log.info("pubdatamsgthread msg time > 500 :"+rm.GetType()+" time:"+tf);
		}
		// Runs only after every field has been read, since rm is not used again once this returns.
		rm.Clear();
		rm=null;
	}
}
