/*
 * Creates, starts and stops the kernel's worker threads: one game-world thread, one save thread,
 * one role-deletion thread and one thread per running scene. Each Stop method closes the thread
 * made by its Start method and logs, rather than rethrows, an interrupt while waiting. Because
 * each field is set only in its Start method, a Stop must follow the matching Start.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ThreadMaster
{
    JavaLog      m_log          = NIOGameServer.m_log;
    boolean      m_Start        = false;
    GameWorldThread m_GameWorldThread;
    SaveThread   m_SaveThread;
    List<SceneThread> m_SceneThread = new ArrayList<SceneThread>();
    Kernel       m_Kernel;
    DelRoleThread      m_DelRoleThread;
    
    
    ThreadMaster( Kernel kernel )
    {
    	m_Kernel = kernel;
    }
    
    void StartGameWorld()
    {
    	m_GameWorldThread = new GameWorldThread( m_Kernel );
    	m_GameWorldThread.Start();
    }

    void StopGameWorld()
    {
    	try
		{
			m_GameWorldThread.CloseThread();
		} catch (InterruptedException e)
		{
			m_log.error(e,e);
		}
    }
    
    void StartSave()
    {
    	m_SaveThread = new SaveThread( m_Kernel );
    	m_SaveThread.Start();
    }
    

    void StartDelRole()
    {
    	m_DelRoleThread = new DelRoleThread( m_Kernel );
    	m_DelRoleThread.Start();
    }
    
    void StopDelRole()
    {
    	try
		{
			m_DelRoleThread.CloseThread();
		} catch (InterruptedException e)
		{
			m_log.error(e,e);
		}
    }
    

    
    
    void StopSave()
    {
    	try
		{
			m_SaveThread.CloseThread();
		} catch (InterruptedException e)
		{
			m_log.error(e,e);
		}
    }
    
    void StartScene() throws InvocationTargetException, IllegalAccessException
    {
    	// Scene indexes run from 0 to GetSceneMaxCount()-1. Empty slots and scenes not marked
    	// started get no thread, and each new thread's id is written back to the scene master.
    	int maxscenecount = m_Kernel.m_SceneMaster.GetSceneMaxCount();
    	for ( int i = 0; i < maxscenecount; i++ )
    	{
    		if ( !m_Kernel.m_SceneMaster.IsSceneNull(i) )
    		{
    			if ( !m_Kernel.m_SceneMaster.IsStart(i) )
    			{
    				continue;
    			}
    			SceneThread scenethread = new SceneThread( m_Kernel , i );
    			m_SceneThread.add(scenethread);
    			scenethread.Start();
    			m_Kernel.m_SceneMaster.SetThreadId(i, scenethread.GetThreadId() );
    		}
    	}
    }
    
    void StopScene()
    {
    	// Closes the scene threads one after another in start order; an interrupt on one is logged
    	// and the loop moves on to the next.
    	for ( int i = 0; i < m_SceneThread.size(); i++ )
    	{
    		SceneThread scenethread = m_SceneThread.get(i);
    		try
			{
				scenethread.CloseThread();
			} catch (InterruptedException e)
			{
				m_log.error(e,e);
			}
    	}
    }
}
