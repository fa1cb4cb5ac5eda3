/*
 * Holds one domain's settings as filled in by Config. IsSave and IsSaveLog are true once a data or
 * log table name has been set; toString labels the server class as msgProcessor.
 */
package com.d2.serv.pubdata.Domain;

public class DomainConfig{
	/**
	 * Position of the domain in the pubdata.alldomains list, kept even when earlier domains are
	 * switched off.
	 */
	private int index;
	private String name;
	private String m_ServerClass;
	private String initializer;
	private String m_DbTableName;
	private String m_LogDbTableName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String GetServerClass() {
		return m_ServerClass;
	}

	public void SetServerClass(String serverclass) {
		this.m_ServerClass = serverclass;
	}

	public String getInitializer() {
		return initializer;
	}

	public void setInitializer(String initializer) {
		this.initializer = initializer;
	}
	
	public String getTableName() {
		return m_DbTableName;
	}

	public void SetDbTableName(String tableName) {
		this.m_DbTableName = tableName;
	}
	
	public void SetLogDbTableName(String logname)
	{
		m_LogDbTableName = logname;
	}
	
	public String GetLogDbTableName()
	{
		return m_LogDbTableName;
	}
	
	public boolean IsSave()
	{
		// Config calls SetDbTableName only for a real table name, so a missing or "null" table
		// keeps this false.
		return m_DbTableName != null;
	}
	
	public boolean IsSaveLog()
	{
		return m_LogDbTableName !=null;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DomainConfig");
		sb.append("{index=").append(index);
		sb.append(", name='").append(name).append('\'');
		sb.append(", msgProcessor='").append(m_ServerClass).append('\'');
		sb.append(", initializer='").append(initializer).append('\'');
		sb.append(", tableName='").append(m_DbTableName).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
