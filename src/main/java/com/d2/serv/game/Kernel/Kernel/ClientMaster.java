/*
 * Tracks connected clients and player locations behind per-map locks. AddClient gives each
 * connection an AccountInfo keyed by its TalkID. SetClient fills in account, ip and password and
 * also keys the same object by the lowercased account name; SetRole attaches the role id, UpData
 * moves an account's entry to a new TalkID, and DelObject drops both keys. Separate maps, each
 * with its own lock, map lowercased role names to role ids and lowercased player and account names
 * to a server name. Methods that take both account locks take m_AccountLock before
 * m_AccountInfoLock.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ClientMaster {
	//外部接口
	
	private class AccountInfo{
		String account;
		String ip;
		TalkID talkid;
		FIXEDNESSID role;
		String psw;
	}
	
	/**
	 * Guards m_Account, keyed by lowercased account name; only connections that went through
	 * SetClient appear there.
	 */
	Lock m_AccountLock = new ReentrantLock();
	HashMap<String,AccountInfo> m_Account = new HashMap<String,AccountInfo>();
	
	/**
	 * Guards m_AccountInfo, keyed by TalkID; it holds every connection from AddClient on, whether
	 * bound to an account or not.
	 */
	Lock m_AccountInfoLock = new ReentrantLock();
	HashMap<TalkID,AccountInfo> m_AccountInfo = new HashMap<TalkID,AccountInfo>();
	
	Lock m_RoleSceneLock = new ReentrantLock();
	HashMap<String,FIXEDNESSID> m_RoleScene = new HashMap<String,FIXEDNESSID>();
	
	Lock m_PlayerServiceIdLock = new ReentrantLock();
	Lock m_AccountServiceIdLock = new ReentrantLock();
	private HashMap<String,String> m_PlayerServiceId = new HashMap<String,String>();
	private HashMap<String,String> m_AccountServiceId = new HashMap<String,String>();
	
	
	/**
	 * Registers a bare connection; calling it again with the same id replaces the earlier record.
	 */
	void AddClient(TalkID userid) {
		AccountInfo accountinfo = new AccountInfo();
		accountinfo.talkid = userid;
		m_AccountInfoLock.lock();
		m_AccountInfo.put(userid,accountinfo);
		m_AccountInfoLock.unlock();
	}
	
	void SetClient(TalkID user_id
			,String szAccount
			,String ip
			,String psw) {
		// The account name and the password are both lowercased before they are stored.
		String s_n = szAccount.toLowerCase();
		String s_psw = psw.toLowerCase();
		m_AccountLock.lock();
		m_AccountInfoLock.lock();
		AccountInfo accountinfo = m_AccountInfo.get(user_id);
		// An id never passed to AddClient is ignored, and no account mapping is created.
		if(accountinfo == null) {
			m_AccountInfoLock.unlock();
			m_AccountLock.unlock();
			return;
		}
		accountinfo.account = s_n;
		accountinfo.talkid = user_id;
		accountinfo.ip = ip;
		accountinfo.psw = s_psw;
		
		// An account already bound to another connection is rebound here, while the older
		// connection keeps its own TalkID entry.
		m_Account.put(s_n, accountinfo);
		m_AccountInfoLock.unlock();
		m_AccountLock.unlock();
	}
	
	/**
	 * The lookup ignores case and returns null when the account was never bound or has been
	 * removed.
	 */
	TalkID FindUser(String account) {
		String s_n = account.toLowerCase();
		m_AccountLock.lock();
		try
		{
			AccountInfo aci = m_Account.get(s_n);
			if(aci == null) return null;
			return aci.talkid;
		}
		finally {
			m_AccountLock.unlock();
		}
	}
	
	/**
	 * Returns null for an unknown id and also before SetClient has set the ip.
	 */
	String GetClientIP(TalkID user_id) {
		m_AccountInfoLock.lock();
		AccountInfo aif = m_AccountInfo.get(user_id);
		if(aif == null) {
			m_AccountInfoLock.unlock();
			return null;
		}
		String ip = aif.ip;
		m_AccountInfoLock.unlock();
		return  ip;
	}
	
	/**
	 * Returns the password as SetClient stored it, which is lowercased, or null for an unknown id
	 * or before SetClient.
	 */
	String GetClientPsw(TalkID user_id) {
		m_AccountInfoLock.lock();
		AccountInfo aif = m_AccountInfo.get(user_id);
		if(aif == null) {
			m_AccountInfoLock.unlock();
			return null;
		}
		String psw = aif.psw;
		m_AccountInfoLock.unlock();
		return  psw;
	}
	
	boolean FindClient(String account) {
		String s_n = account.toLowerCase();
		m_AccountLock.lock();
		try
		{
			return (m_Account.get(s_n) != null);
		}
		finally {
			m_AccountLock.unlock();
		}
	}
	
	boolean FindClient(TalkID user_id) {
		m_AccountInfoLock.lock();
		try
		{
			return (m_AccountInfo.get(user_id) != null);
		}
		finally {
			m_AccountInfoLock.unlock();
		}
	}
	
	/**
	 * Returns false when the id has no record; otherwise the role is seen through both maps
	 * because the record is shared.
	 */
	boolean SetRole(TalkID user_id
			,FIXEDNESSID role) {
		m_AccountInfoLock.lock();
		try
		{
			AccountInfo ro = m_AccountInfo.get(user_id);
			if(ro == null) return false;
			ro.role = role;
			return true;
		}
		finally {
			m_AccountInfoLock.unlock();
		}
	}
	
	
	public String GetAccount(TalkID userid)
	{
		m_AccountInfoLock.lock();
		try
		{
			AccountInfo account = m_AccountInfo.get(userid);
			if(account == null)
				return null;

			return account.account;
		}
		finally {
			m_AccountInfoLock.unlock();
		}

	}
	
	
	/**
	 * Counts connections, including those not yet bound to an account.
	 */
	public int GetPlayerCount()
	{
		m_AccountInfoLock.lock();
		try
		{
			return m_AccountInfo.size();
		}
		finally {
			m_AccountInfoLock.unlock();
		}
		
		
	}
	
	/**
	 * Moves an existing account's record from its old TalkID key to the new one and updates its
	 * ip. An unknown account changes nothing, and the new TalkID is not registered.
	 */
	void UpData(String ac
			,String ip
			,TalkID talkid)
	{
		m_AccountLock.lock();
		m_AccountInfoLock.lock();
		try
		{
			String ac_l = ac.toLowerCase();
			AccountInfo account = m_Account.get(ac_l);

			if(account != null) {
				account.ip = ip;
				account.account = ac_l;
				m_AccountInfo.remove(account.talkid);
				account.talkid = talkid;
				m_AccountInfo.put(talkid, account);
				m_Account.put(ac_l, account);
			}
		}
		finally
		{
			m_AccountInfoLock.unlock();
			m_AccountLock.unlock();
		}

	}
	
	
	/**
	 * Returns the FIXEDNESSID_INIT value for an unknown account, but otherwise the role field
	 * itself, which stays null until SetRole runs.
	 */
	FIXEDNESSID GetObject(String Ac)
	{
		m_AccountLock.lock();
		try
		{
			AccountInfo account = m_Account.get(Ac.toLowerCase());

			if(account == null)
				return FIXEDNESSID_INIT.FIXEDNESSID_INIT();

			return account.role;
		}
		finally
		{
			m_AccountLock.unlock();
		}

	}
	
	FIXEDNESSID GetObject(TalkID talkid)
	{
		m_AccountInfoLock.lock();
		try
		{
			AccountInfo account = m_AccountInfo.get(talkid);
			if(account == null)
				return FIXEDNESSID_INIT.FIXEDNESSID_INIT();

			return account.role;
		}
		finally
		{
			m_AccountInfoLock.unlock();
		}

	}
	
	/**
	 * Copies the keys into a new list while holding the lock, so the caller can iterate after the
	 * lock is released.
	 */
	ArrayList<TalkID> GetAllTalkID()
	{
		m_AccountInfoLock.lock();
		try {
			ArrayList<TalkID> res = new ArrayList<TalkID>();
			Iterator<Map.Entry<TalkID, AccountInfo>> iter = m_AccountInfo.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<TalkID, AccountInfo> entry = iter.next(); 
			    TalkID id = entry.getKey(); 
			    res.add(id);
			}
			
			return res;
		}
		finally {
			m_AccountInfoLock.unlock();
		}
		
	}

	/**
	 * Holds one entry per connection, with null for connections that have no role.
	 */
	ArrayList<FIXEDNESSID> GetAllObject()
	{
		m_AccountInfoLock.lock();
		try
		{
			ArrayList<FIXEDNESSID> res = new ArrayList<FIXEDNESSID>();		
			Iterator<Map.Entry<TalkID, AccountInfo>> iter = m_AccountInfo.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<TalkID, AccountInfo> entry = iter.next(); 
			    AccountInfo acc = entry.getValue(); 
			    res.add(acc.role); 
			}
			
			return res;
		}
		finally {
			m_AccountInfoLock.unlock();
		}

	}
	
	
	boolean DelObject(TalkID talkid){
		m_AccountLock.lock();
		m_AccountInfoLock.lock();
		try
		{
			// Returns false for an unknown id. Otherwise the account-name entry is dropped too, if
			// one was bound and still names this connection.
			AccountInfo del = m_AccountInfo.remove(talkid);
			if(del == null)
				return false;

			if(del.account != null)
			{
				m_Account.remove(del.account, del);
			}
		}
		finally
		{
			m_AccountInfoLock.unlock();
			m_AccountLock.unlock();
		}

		return true;
	}
	//设置或获取一个角色的编号
    boolean SetRoleScene(String name,FIXEDNESSID role) {
    	
    	// The first mapping for a name wins: a later call for the same name leaves it unchanged
    	// and still returns true.
    	m_RoleSceneLock.lock();
    	try
		{
    		String u_n = name.toLowerCase();
        	FIXEDNESSID info = m_RoleScene.get(u_n);
        	if(info != null)
        		return true;
        	
        	m_RoleScene.put(u_n, role);
        	
		}
		finally
		{
			m_RoleSceneLock.unlock();
		}
    	
    	
    	
    	return true;
    }
    
    /**
     * Returns false when the lowercased name has no mapping.
     */
    boolean DelRole(String name) {
    	
    	m_RoleSceneLock.lock();
    	try
		{
    		String u_n = name.toLowerCase();
        	FIXEDNESSID info = m_RoleScene.get(u_n);
        	if(info == null)
        		return false;
        	
        	m_RoleScene.remove(u_n);
        	
		}
		finally
		{
			m_RoleSceneLock.unlock();
		}
    	
    	return true;
    }
    
    FIXEDNESSID GetRole(String name) {
    
    	// Returns the FIXEDNESSID_INIT value when no role is mapped under the lowercased name.
    	String u_n = name.toLowerCase();
    	
    	m_RoleSceneLock.lock();
    	try
		{
    		FIXEDNESSID info = m_RoleScene.get(u_n);
    		if(info == null)
    			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
    		
    		return m_RoleScene.get(u_n);
		}
		finally
		{
			m_RoleSceneLock.unlock();
		}
    	
    	
    }
    
    /**
     * Each map is updated under its own lock, so a reader can briefly see the player entry without
     * the account entry. An existing entry for either key is overwritten, and the result is always
     * true.
     */
    boolean AddPlayerInServer(String name,String account,String servername) {
    	
    	String u_n = name.toLowerCase();
    	String u_a = account.toLowerCase();
    	
    	m_PlayerServiceIdLock.lock();
    	m_PlayerServiceId.put(u_n, servername);
    	m_PlayerServiceIdLock.unlock();
    	
    	m_AccountServiceIdLock.lock();
    	m_AccountServiceId.put(u_a, servername);
    	m_AccountServiceIdLock.unlock();
    	
    	return true;
    }
    
    /**
     * Removes both entries, each under its own lock; absent keys are ignored and true is still
     * returned.
     */
    boolean RemovePlayerInServer(String name,String account) {
    	
    	String u_n = name.toLowerCase();
    	String u_a = account.toLowerCase();
    	
    	m_PlayerServiceIdLock.lock();
    	m_PlayerServiceId.remove(u_n);
    	m_PlayerServiceIdLock.unlock();
    	
    	m_AccountServiceIdLock.lock();
    	m_AccountServiceId.remove(u_a);
    	m_AccountServiceIdLock.unlock();
    	
    	return true;
    	
    }
    
    /**
     * Returns null when the player's server has not been recorded.
     */
    String GetPlayerInServer(String name) {
    	
    	String u_n = name.toLowerCase();
    	
    	String res;
    	m_PlayerServiceIdLock.lock();
    	res = m_PlayerServiceId.get(u_n);
    	m_PlayerServiceIdLock.unlock();
    	
    	return res;
    }
    
    String GetAccountInServer(String account) {
    	String u_a = account.toLowerCase();
    	
    	String res;
    	m_AccountServiceIdLock.lock();
    	res = m_AccountServiceId.get(u_a);
    	m_AccountServiceIdLock.unlock();
    	
    	return res;
    }
	
}
