/*
 * Bounded FIFO of PubDataMessage holding at most 40*1024 = 40960 entries. Its methods take no lock
 * themselves: callers bracket them with Lock and UnLock.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgList {
	JavaLog m_log = NIOPubDataServer.m_log;
	LinkedList<PubDataMessage> m_Msg = new LinkedList<PubDataMessage>();
	Lock m_Lock = new ReentrantLock();
	int m_MaxMsgCount = 40*1024;
	
	public void Lock(){
		m_Lock.lock();
	}
	public void UnLock(){
		m_Lock.unlock();
	}
	
	public boolean AddMsg(PubDataMessage msg)
	{
		// When the list is full the message is rejected and logged, and the caller gets false.
		if (m_Msg.size() >= m_MaxMsgCount) {
			m_log.error("pubdata msglist is full!");
			return false;
		}

		m_Msg.addLast(msg);
		return true;
	}
	
	/**
	 * Hands over the whole list and installs an empty one, so the caller owns the batch; returns
	 * null when empty.
	 */
	LinkedList<PubDataMessage> GetMultiMsg()
	{
		if (m_Msg.size() <= 0) {
			return null;
		}
		LinkedList<PubDataMessage> msg = m_Msg;
		m_Msg = new LinkedList<PubDataMessage>();
		return msg;
	}
	
	PubDataMessage GetMsg()
	{
		if (m_Msg.size() <= 0) {
			return null;
		}
		return m_Msg.removeFirst();
	}
}
