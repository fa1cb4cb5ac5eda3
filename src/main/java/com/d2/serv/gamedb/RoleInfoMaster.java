/*
 * Keeps in-memory role caches. Each added RoleData is stamped with addtime and stored under both
 * its name and its account, and removal clears both entries. Separate maps hold a key string per
 * name and a creation stamp in seconds per account. GetCreateRoleAdult consumes that stamp and
 * reports whether one was present.
 */
package com.d2.serv.gamedb;

import java.util.HashMap;

public class RoleInfoMaster 
{
	HashMap<String,RoleData> m_RoleData = new HashMap<String,RoleData>();
	HashMap<String,RoleData> m_RoleAccountData = new HashMap<String,RoleData>();
	HashMap<String,Integer> m_CreateRoleAdult = new HashMap<String,Integer>();
	HashMap<String,String> m_RoleKey = new HashMap<String,String>();
	
	void AddRoleData(RoleData r)
	{
		r.addtime = System.currentTimeMillis();
		m_RoleData.put(r.name, r);
		// A later role with the same account replaces the earlier entry in this map only; the name
		// map keeps both.
		m_RoleAccountData.put(r.account, r);
	}
	
	RoleData GetRoleData(String name)
	{
		return m_RoleData.get(name);
	}
	
	RoleData GetAccountRoleData(String account)
	{
		return m_RoleAccountData.get(account);
	}
	
	void RemoveRoleData(RoleData rd)
	{
		m_RoleData.remove(rd.name);
		// Removal uses the record's own name and account, so both maps lose the entries stored for
		// it.
		m_RoleAccountData.remove(rd.account);
	}
	
	void SetRoleKey(String name,String key)
	{
		m_RoleKey.put(name, key);
	}
	
	String GetNameKey(String name)
	{
		return m_RoleKey.get(name);
	}
	
	void RemoveRoleKey(String name)
	{
		m_RoleKey.remove(name);
	}
	
	void AddCreateRoleAdult(String account)
	{
		// The stamp is the current time in seconds, computed through a float multiply.
		m_CreateRoleAdult.put(account, (int)(System.currentTimeMillis()*0.001F));
	}
	
	boolean GetCreateRoleAdult(String account)
	{
		// Removing the entry makes the check one-shot: a second call for the same account returns
		// false.
		Integer i = m_CreateRoleAdult.remove(account);
		if(i == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
