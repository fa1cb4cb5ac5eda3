/*
 * Runs a named background thread that, every 2 s, scans a locked list of pending role-deletion
 * messages and hands each on to the message queue of the scene its player is in. Entries whose
 * player has no scene stay queued for the next pass. Start must come before CloseThread, which
 * clears the run flag and waits for a final pass that saves each still-pending player through
 * Kernel.Save.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DelRoleThread implements Runnable
{    	
	JavaLog m_log = NIOGameServer.m_log;
	/**
	 * Volatile so the loop sees the write from CloseThread without taking the lock.
	 */
	volatile boolean m_Start = false;
	Thread m_Thread = null; 
	Lock m_Lock = new ReentrantLock();
	ArrayList<MsgNode> m_DelList = new ArrayList<MsgNode>();
	
	Kernel m_Kernel;
	ObjectMaster m_ObjectMaster;
	SceneMaster m_SceneMaster;	
	
	DelRoleThread(Kernel kernel)
	{
		m_Kernel = kernel;
		m_ObjectMaster = m_Kernel.m_ObjectMaster;
		m_SceneMaster = m_Kernel.m_SceneMaster;
	}
	
	void Start()
	{
		m_Start = true;
		m_Thread = new Thread(this, "delrolethread");   		
		m_Thread.start();		
	}
	
	void CloseThread() throws InterruptedException
	{
		m_Start = false;
		m_Thread.join();
	}

    long GetThreadId()
    {
    	return m_Thread.getId();
    }
    
    void AddDelRole(MsgNode m)
    {
    	m_Lock.lock();
    	
    	m_DelList.add(m);
    	
    	m_Lock.unlock(); 
    }	
	
	@Override
	public void run()
	{
		while(m_Start)
		{
			try{
				m_Lock.lock();
				// Walks backwards so that removing entry i does not shift the entries still to be
				// visited.
				for(int i = m_DelList.size() - 1; i >= 0; i--)
				{
					if(_DelRoleThread(m_DelList.get(i)))
					{
						try
						{
							m_log.info("delrole saveplayer " + m_DelList.get(i).m_Msg.ObjectValue(0).toString());
							m_DelList.remove(i);
						}
						catch(Throwable throwable)
						{
							m_log.error(throwable,throwable);
						}						
					}
				}
			}
			catch(Throwable throwable)
	        {    			
				// An exception from one entry ends this pass early; the finally block still
				// releases the lock, and the later entries wait for the next pass.
				m_log.error(throwable,throwable);
	        }	
			finally
			{
				m_Lock.unlock(); 
			}
			
			try
			{
				Thread.sleep(2000); 
			}
			catch(InterruptedException e)
			{
				m_log.error(e,e);
			}
		}
		
		// Save whatever is still pending once the thread is stopped
		for(int i = 0; i < m_DelList.size(); i++)
		{
			try
			{
				m_Kernel.Save(m_DelList.get(i).m_Msg.ObjectValue(0), "");
			}
			catch(Throwable throwable)
	        {    			
				m_log.error(throwable,throwable);
	        }			
		}
	}
	
	// Returns true when the entry can be dropped from the pending list
	boolean _DelRoleThread(MsgNode msg)
	{
		FIXEDNESSID player = msg.m_Msg.ObjectValue(0);
		
		if(!m_ObjectMaster.Exists(player))
		{
			return true;
		}
		
		int sceneid = m_ObjectMaster.GetSceneID(player);
        if(sceneid != -1)
        {
        	// The hand-off happens under the scene's message lock, and returning true then lets
        	// run drop the entry.
        	m_SceneMaster.LockSceneMsg(sceneid);
        	
        	m_SceneMaster.AddSceneMsg(sceneid, msg);
        	
        	m_SceneMaster.UnLockSceneMsg(sceneid);
        	        	
        	return true;
        }
		
		// The player exists but has no scene (-1), so the entry is kept and retried.
		return false;
	}
}
