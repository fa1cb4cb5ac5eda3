/*
 * Reads the pubdata server settings from a PropsFile: the domain list, two DB connection configs
 * and a set of static tuning values. The two comma lists pubdata.alldomains and pubdata.domains
 * must have the same length, or the process logs and exits. m_DomainsConfig keeps one slot per
 * listed domain, null when it is switched off, so a slot index equals its position in
 * pubdata.alldomains; m_DomainConfigMap holds only enabled domains by name. Each constructor call
 * overwrites the static fields, so the last Config built decides them.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.db.core.DbConnConfig;
import com.d2.db.core.DbConnConfigFile;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.util.PropsFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {
	JavaLog m_log =NIOPubDataServer.m_log;
	private List<DomainConfig> m_DomainsConfig;
	private Map<String, DomainConfig> m_DomainConfigMap = new HashMap<String, DomainConfig>();
	private int m_flushInterval;
	private DbConnConfig m_DbConnConfig;
	private DbConnConfig m_LogDbConnConfig;
	private int m_IsPlayer = 0;
	private String m_ServerName;
	public static String m_Resource;
	public static String m_ScriptPath;
	static int m_Debug;
	static int m_GameServerCount = 1;
	static int m_PlayerLogSplit= 0;
	static int m_RecvBufSize = 5;
	static int m_RecvBufCount = 10240;
	static int m_SaveTime = 5;
	static boolean m_Log = true;
	public Config(PropsFile props) {
		List<String> allDomains = props.getList("pubdata.alldomains", ",");
		List<String> domainSwitch = props.getList("pubdata.domains", ",");
		if (allDomains.size() != domainSwitch.size()) {
			m_log.error("Domain config error!!!");
            System.exit(1);
		}
		m_DbConnConfig = new DbConnConfigFile(props, "pubdatadb");
		m_LogDbConnConfig = new DbConnConfigFile(props, "pubdatalogdb");
		m_DomainsConfig = new ArrayList<DomainConfig>(allDomains.size());
		for (int i = 0; i < allDomains.size(); i++) {
			// Only a trimmed "1" enables a domain: alldomains "a,b,c" with domains "1,0,1" gives
			// [a, null, c], indexes 0 and 2.
			if(domainSwitch.get(i).trim().equals("1")){
			DomainConfig domain = new DomainConfig();
			domain.setIndex(i);
			String name = allDomains.get(i);
			domain.setName(name);
			// A missing key and the literal "null" both mean no table, which leaves IsSave or
			// IsSaveLog false.
			String dbtable = props.get(name + ".dbtable", "null");
			String logdbtable = props.get(name + ".logdbtable", "null");
			// The server class is read from the key equal to the domain name itself.
			domain.SetServerClass(props.get(name));
			m_DomainsConfig.add(domain);
			m_DomainConfigMap.put(name, domain);
			if (dbtable != null && !dbtable.equals("null")) {
				domain.SetDbTableName(dbtable);
			}
			if (logdbtable != null && !logdbtable.equals("null")) {
				domain.SetLogDbTableName(logdbtable);
			}
			} else {
				m_DomainsConfig.add(null);
			}
		}
		m_flushInterval = props.getInt("pubdata.flushInterval", 20);
		props.get("pubdataserver.TYPE");
		m_ServerName = props.get("pubdataserver.NAME"); 
		m_Resource = props.get("RESOURCE");
		m_ScriptPath = props.get("SCRIPT");
		m_IsPlayer = props.getInt("player");
		m_Debug = props.getInt("debug", 0);
		m_GameServerCount = props.getInt("gameservercount",1);
		m_PlayerLogSplit = props.getInt("splittable",0);
		m_RecvBufSize = props.getInt("recvbufsize", 5);
		m_RecvBufCount = props.getInt("recvbufcount", 10240);
		m_SaveTime = props.getInt("savetime", 5);
		// m_Log is true only when "log" is "info", which is also the default.
		m_Log = props.get("log","info").equals("info");
	}
	
	public String GetServerName()
	{
		return m_ServerName;
	}
	
	public  Map<String, DomainConfig> GetDomainConfigMap()
	{
		return m_DomainConfigMap;
	}
	
	/**
	 * Only enabled domains with a table are included, keyed by domain name.
	 */
	public Map<String,String> getDomainDbTableMap() {
		Map<String,String> tableMap = new HashMap<String, String>();
		for (DomainConfig domain : m_DomainsConfig) {
			if (domain != null && domain.IsSave()) {
				tableMap.put(domain.getName(), domain.getTableName());
			}
		}
		return tableMap;
	}

	public Map<String,String> getDomainLogDbTableMap() {
		Map<String,String> tableMap = new HashMap<String, String>();
		for (DomainConfig domain : m_DomainsConfig) {
			if (domain != null && domain.IsSaveLog()) {
				tableMap.put(domain.getName(), domain.GetLogDbTableName());
			}
		}
		return tableMap;
	}	
	
	public  DbConnConfig getDbConnConfig() {
		return m_DbConnConfig;
	}
	
	public  DbConnConfig getLogDbConnConfig() {
		return m_LogDbConnConfig;
	}

	/**
	 * domain must name an enabled domain; the map has no entry for any other name.
	 */
	public String getTableConfig(String domain) {
		return m_DomainConfigMap.get(domain).getTableName();
	}

	public List<DomainConfig> getDomains() {
		return m_DomainsConfig;
	}
	
	public int getFlushInterval() {
		return m_flushInterval;
	}
	
	public boolean IsPlayer() {
		return m_IsPlayer == 1;
	}
}
