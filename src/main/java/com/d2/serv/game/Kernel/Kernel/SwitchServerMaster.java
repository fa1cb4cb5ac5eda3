/*
 * Keeps the pending server-switch records that other game servers announce, and checks them when
 * the player logs in on this server. Records enter through AddSwitchClient with an arrival time.
 * DelSwitchClient and TestSwitchClient each also sweep out records older than
 * GameConfigDefine.MAX_SWITCHSERVER_WAITTIME, and every record they drop clears that name's switch
 * flag in the game database. The record list is guarded by m_Lock; a separate map of send nodes
 * keyed by uid is guarded by m_SendLock.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SwitchServerMaster
{
	public class SendSwitchNode
	{
		public PlatObject po;
	}
	
	/**
	 * One pending switch: character name, account, the password checked at login, the account
	 * password passed on after a match, the key and value given by the sending server, and the
	 * arrival time used for expiry.
	 */
	private class SwitchServerClient
	{
		String m_Name;
		String m_Account;
		String m_Psw;
		String m_AccountPsw;
		int    m_Key;
		int    m_Value;
		long   m_Time;
	}

	List<SwitchServerClient> m_SwitchClientInfo = new ArrayList<SwitchServerClient>();
	Lock                     m_Lock             = new ReentrantLock();

	Map<String, SendSwitchNode> m_SendNode = new HashMap<String, SendSwitchNode>();
	Lock                        m_SendLock = new ReentrantLock();

    JavaLog m_log = NIOGameServer.m_log;
    
    /**
     * Removes the node instead of reading it, so a second call for the same uid returns null.
     */
    public SendSwitchNode GetSendNode( String uid )
    {
    	m_SendLock.lock();
    	SwitchServerMaster.SendSwitchNode ss = m_SendNode.remove(uid);
    	m_SendLock.unlock();
    	return ss;
    }
    
    void AddSwitchClient( String name , String account , String psw , String accountpsw , int key , int value )
    {
    	m_Lock.lock();
    	SwitchServerClient client = new SwitchServerClient();
    	client.m_Name         = name;
    	client.m_Account      = account;
    	client.m_Psw          = psw;
    	client.m_Key = key;
    	client.m_Value = value;
    	client.m_AccountPsw   = accountpsw;
    	client.m_Time         = System.currentTimeMillis();
    	m_SwitchClientInfo.add(client);
    	m_Lock.unlock();
    }
    
    /**
     * Besides dropping every record for the account (there may be several), this also expires
     * stale records of any account; each drop clears that name's switch flag in the database.
     */
    void DelSwitchClient( String account )
    {
    	long now = System.currentTimeMillis();
    	
    	m_Lock.lock();
    	// Walks backwards so remove(i) shifts only entries already visited.
    	for ( int i = m_SwitchClientInfo.size() - 1; i >= 0; i-- )
    	{
    		if ( now - m_SwitchClientInfo.get(i).m_Time > GameConfigDefine.MAX_SWITCHSERVER_WAITTIME )
    		{
    			m_log.info( "switch server time out:" + m_SwitchClientInfo.get(i).m_Name );
        		NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(m_SwitchClientInfo.get(i).m_Name,"");
    			m_SwitchClientInfo.remove(i);
    			continue;
    		}
    		
    		if ( account.equals( m_SwitchClientInfo.get(i).m_Account ) )
    		{
        		NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(m_SwitchClientInfo.get(i).m_Name,"");
    			m_SwitchClientInfo.remove(i);
    			// 可能有多个
    			continue;
    		}
    	}
    	m_Lock.unlock();
    }
    
    public String TestSwitchClient( String account , String psw , VarList var )
    {
    	SwitchServerClient nowclient = null;
    	long now = System.currentTimeMillis();
    	
    	m_Lock.lock();
    	// The backwards walk visits newer records first. Each further match replaces nowclient and
    	// clears the switch flag of the record it replaces, so the oldest matching record wins and
    	// the rest are dropped.
    	for ( int i = m_SwitchClientInfo.size() - 1; i >= 0; i-- )
    	{
    		if ( now - m_SwitchClientInfo.get(i).m_Time > GameConfigDefine.MAX_SWITCHSERVER_WAITTIME )
    		{
    			m_log.info( "switch server time out:" + m_SwitchClientInfo.get(i).m_Name );
        		NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(m_SwitchClientInfo.get(i).m_Name,"");
    			m_SwitchClientInfo.remove(i);
    			continue;
    		}
    		
    		if ( account.equals( m_SwitchClientInfo.get(i).m_Account ) )
    		{
    			// 可能有多个
    			if ( nowclient != null )
    				NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(nowclient.m_Name,"");
    			nowclient = m_SwitchClientInfo.remove(i);
    		}
    	}
    	m_Lock.unlock();
    	
    	// Returns null both when nothing matched and when the password differs. In the second case
    	// the record has already been removed, so the switch has to be announced again.
    	if ( nowclient == null )
    	{
    		return null;
    	}

    	if ( !psw.equals( nowclient.m_Psw ) )
    	{
    		NIOGameServer.m_GameDBFunc.ChangeSwitchServerFlag(nowclient.m_Name,"");
    		return null;
    	}
 
    	// On success the account and its password are appended to var, and the character name is
    	// the return value.
    	var.AddString(nowclient.m_Account);
    	var.AddString(nowclient.m_AccountPsw);
    	return nowclient.m_Name;
    }
}
