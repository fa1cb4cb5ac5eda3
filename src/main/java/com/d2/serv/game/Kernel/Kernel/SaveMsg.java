/*
 * A lock-guarded queue of SaveNode entries. Producers call AddMsg, and a consumer takes either the
 * whole batch with GetMultiMsg or one entry with GetMsg.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SaveMsg{
	LinkedList<SaveNode> m_Msg=new LinkedList<SaveNode>();
	Lock m_Lock=new ReentrantLock();		
	
	void AddMsg(SaveNode msg)//添加消息
	{
		m_Lock.lock();		
		try {
			m_Msg.addLast(msg);
		}finally{
			m_Lock.unlock();			
		}
	}
	
	LinkedList<SaveNode> GetMultiMsg()
	{
		m_Lock.lock();		
		try {
			if(m_Msg.size()<=0)
				return null;
			// Swapping in a fresh list means AddMsg can no longer reach the returned batch, so the
			// caller drains it without the lock. An empty queue returns null.
			LinkedList<SaveNode> sn=m_Msg;//返回队列消息，并替换空队列
			m_Msg=new LinkedList<SaveNode> ();
			return sn;
		}finally{
			m_Lock.unlock();			
		}
	}
	
	SaveNode GetMsg()
	{
		m_Lock.lock();		
		try {
			if(m_Msg.size()<=0)
				return null;
			return m_Msg.remove();
		}finally{
			m_Lock.unlock();			
		}
	}	
}
