/*
 * Starts a background thread at construction, which keeps calling ClientConnect with m_Index and
 * the interior IP and port and ends once a call succeeds. The address is copied from
 * JavaDmClient.m_Cfg once, in the constructor.
 */
package com.d2.serv.game.Kernel.Kernel;

public class ConnectThread implements Runnable
{  
    JavaDmClient m_JavaDmClient;
    
    Thread m_Thread = null;    
    int m_Index;
    String m_IP;
    int m_Port;
     
    ConnectThread(JavaDmClient client, 
    		int index)
    {
    	m_JavaDmClient = client;
    	
    	m_Index = index;
    	m_IP = JavaDmClient.m_Cfg.m_InteriorIP;
    	m_Port = JavaDmClient.m_Cfg.m_InteriorPort;
    	
    	m_Thread = new Thread(this);
    	m_Thread.start();
    }  
    
    public void run()
    {
    	while(true)
    	{
    		try {
    			// Each attempt waits 1 s first, and a failure adds 10 s, so retries come about
    			// every 11 s; interrupts are printed and ignored.
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		if(JavaDmClient.DmNetClient.ins.ClientConnect(m_Index, m_IP, m_Port))
    		{
    			break;
    		}
    		
    		JavaDmClient.m_log.trace("cant connect interior!");
			try {
    			Thread.sleep(10000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }    
}
