/*
 * Keeps an in-memory index of online players. Each PlayerInfo is reachable by player name and by
 * account, so lookups in either direction return the hosting server name or the other key.
 */
package com.d2.serv.pubdata.Domain;

import java.util.HashMap;
import java.util.Map;

public class PlayerMaster {
	public class PlayerInfo {
		String name;			// 玩家名字
		String account;			// 玩家账号
		String servername;		// 服务名字
	}

	Map<String, PlayerInfo> m_Player = new HashMap<String, PlayerInfo>();	// 玩家信息根据名字
	Map<String, PlayerInfo> m_Account = new HashMap<String, PlayerInfo>();	// 玩家信息根据账号

	String GetPlayerServerId(String name) {
		PlayerInfo p = m_Player.get(name);
		if (p == null)
			return null;
		return p.servername;
	}

	String GetPlayerServerIdAccount(String account) {
		PlayerInfo p = m_Account.get(account);
		if (p == null)
			return null;
		return p.servername;
	}

	/**
	 * Both maps point at the same PlayerInfo. An existing name or account key is overwritten, and
	 * the method returns true in every case.
	 */
	boolean AddPlayer(String name, String account, String sid) {
		PlayerInfo p = new PlayerInfo();
		p.name = name;
		p.account = account;
		p.servername = sid;
		m_Player.put(name, p);
		m_Account.put(account, p);
		return true;
	}

	String GetAccount(String name) {
		PlayerInfo p = m_Player.get(name);
		if (p == null)
			return null;
		return p.account;
	}

	String GetAccountName(String account) {
		PlayerInfo p = m_Account.get(account);
		if (p == null)
			return null;
		return p.name;
	}

	/**
	 * Removes by name, then drops the account key taken from the removed record. An unknown name
	 * changes nothing but still returns true.
	 */
	boolean RemovePlayer(String name) {
		PlayerInfo p = m_Player.remove(name);
		if (p != null)
			m_Account.remove(p.account);
		return true;
	}

	/**
	 * Returns the internal map itself, so changes made through it change this index.
	 */
	Map<String, PlayerInfo> GetAllPlayer() {
		return m_Player;
	}
}
