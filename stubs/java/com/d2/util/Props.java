/*
 * Stand-in for the maker's settings library (not to be had): Props.instance().getServProps() loads the
 * Java properties file named by the system property serv.props (default serv.properties in the
 * working directory), once.
 */
package com.d2.util;

public class Props {
	static final Props m_Instance = new Props();
	PropsFile m_ServProps;

	public static Props instance() {
		return m_Instance;
	}

	public synchronized PropsFile getServProps() {
		if (m_ServProps == null)
			m_ServProps = new PropsFile(System.getProperty("serv.props", "serv.properties"));
		return m_ServProps;
	}
}
