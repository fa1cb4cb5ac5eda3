/*
 * Stand-in for the maker's database library (not to be had): reads <prefix>.url, <prefix>.user and
 * <prefix>.password from the settings; absent keys are no error until a connection is asked for.
 */
package com.d2.db.core;

import com.d2.util.PropsFile;

public class DbConnConfigFile implements DbConnConfig {
	final String m_Url;
	final String m_User;
	final String m_Password;

	public DbConnConfigFile(PropsFile props, String prefix) {
		m_Url = props.get(prefix + ".url");
		m_User = props.get(prefix + ".user", "");
		m_Password = props.get(prefix + ".password", "");
	}

	public String getUrl() {
		return m_Url;
	}

	public String getUser() {
		return m_User;
	}

	public String getPassword() {
		return m_Password;
	}
}
