/*
 * Worker for one game-server connection that dispatches queued messages to NIOPubDataServer. Add
 * appends under the lock to the list selected by m_NowIndex. run swaps m_NowIndex under the same
 * lock and drains the list it took outside the lock, so producers keep adding to the other list.
 * MsgRun reads each message's fields in the order the sender wrote them. CloseThread clears
 * m_Start and waits for the loop to end.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PubDataConstance;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.ServerId;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgRunThread implements Runnable{
	JavaLog m_log = NIOPubDataServer.m_log;
	/**
	 * Volatile so the run loop sees CloseThread's stop request.
	 */
	volatile boolean m_Start = false;
	Thread m_Thread = null;
	
	@SuppressWarnings("unchecked")
	LinkedList<RecvMsg>[] m_Msg = new LinkedList[2];
	int m_NowIndex = 0;
	Lock m_Lock = new ReentrantLock();
	int m_Index;
	int m_Serial;
    NIOPubDataServer m_PubDataServer;
	
	MsgRunThread(NIOPubDataServer server, int index, int serial){
		m_PubDataServer = server;
		m_Index = index;
		m_Serial = serial;
		m_Msg[0] = new LinkedList<RecvMsg>();
		m_Msg[1] = new LinkedList<RecvMsg>();
	}
	
	void Add(final int index, final int serial, RecvMsg msg){
		m_Lock.lock();
		m_Msg[m_NowIndex].add(msg);
		m_Lock.unlock();
	}
	void Start(){
		m_Start = true;
		m_Thread = new Thread(this, "MsgRunThread");
		m_Thread.start();
	}
	void CloseThread() throws InterruptedException{
		m_Start = false;
		m_Thread.join();
	}
	
	public void run() {
		
		while(m_Start)
		{
			try
			{
			
				LinkedList<RecvMsg> list = null;
				m_Lock.lock();
				// Swaps only when there is work. Example: with m_NowIndex 0 holding 3 messages,
				// list takes m_Msg[0] and m_NowIndex becomes 1, so new Adds land in m_Msg[1] while
				// the 3 are processed.
				if(m_Msg[m_NowIndex].size() > 0){
					list = m_Msg[m_NowIndex];
					if(m_NowIndex == 0)
						m_NowIndex = 1;
					else 
						m_NowIndex = 0;
				}
				m_Lock.unlock();
				if(list != null){
					// The taken list is emptied completely, so it is empty again when the next
					// swap hands it back to producers.
					while(list.size() > 0){
						RecvMsg no = list.remove();
						// A per-message catch lets one failing message be logged without dropping
						// the rest of the batch.
						try{
							MsgRun(no);
							no.Clear();
							no = null;
						}catch(Exception e){
							m_log.error(e, e);
						}
					}
				}
				// A 1 ms pause keeps an empty queue from spinning the CPU.
				Thread.sleep(1);
			}catch(InterruptedException e){
				m_log.error(e, e);
			} catch (Throwable e) {
				m_log.error(e, e);
			}
		}
	}
	
	void MsgRun(RecvMsg msg) throws InterruptedException{
		// Each case must read fields in exactly the order and types the sender wrote; a mismatch
		// misreads every later field.
		switch(msg.GetType()){
    	case PubDataConstance.PLAYER_LOAD:
    	{
    		//加载玩家数据
    		String sname = msg.GetString();
    		String name = msg.GetString();
    		String account = msg.GetString();
			m_PubDataServer.playerLoad(sname, name, account);
    	}
    	break;
    	case PubDataConstance.PLAYER_LEAVE:
    	{
    		//玩家离开
    		String name = msg.GetString();
    		m_PubDataServer.playerLeave(name);
    	}
    	break;
    	case PubDataConstance.SCENE_ADD:
    	{
    		//增加场景
    		String sname = msg.GetString();
    		String entryip = msg.GetString();
    		int entryport = msg.GetInt();
    		int sceneid = msg.GetInt();
    		ServerId sid = new ServerId(entryip, entryport);
    		m_PubDataServer.sceneAdd(sname, sid, sceneid);
    	}
    	break;
    	case PubDataConstance.MSG_TO_GAMESERVER:
    	{
    		//转发消息
    		String sname = msg.GetString();
    		String send = msg.GetString();
    		int type = msg.GetInt();
    		byte[] message = msg.GetByte();
			m_PubDataServer.msgToGameServer(sname, send, type, message);
    	}
    	break;
    	case PubDataConstance.MSG_TO_ALL_GAMESERVER:
    	{
    		//广播消息
    		String sname = msg.GetString();
    		int type = msg.GetInt();
    		byte[] message = msg.GetByte();
			m_PubDataServer.msgToAllGameServer(sname, type, message);
    	}
    	break;
    	case PubDataConstance.SET_TIME:
    	{
    		//设置时间
    		long time = msg.GetLong();
			m_PubDataServer.setTime(time);
    	}
    	break;
    	case PubDataConstance.CLOSE_PDSERVER:
    	{
    		//关闭
			m_PubDataServer.closeServer(1);
    	}
    	break;
    	case PubDataConstance.SAVE_PUBDATA:
    	{
    		//保存
			m_PubDataServer.Save();
    	}
    	break;
    	case PubDataConstance.CLIENT_MESSAGE:
    	{
    		//域消息
    		int domain = msg.GetInt();
    		String from = msg.GetString();
    		int type = msg.GetInt();
    		byte[] message = msg.GetByte();
			m_PubDataServer.clientMessage(domain, from, type, message);
    	}
    	break;
    	}
	}
}
