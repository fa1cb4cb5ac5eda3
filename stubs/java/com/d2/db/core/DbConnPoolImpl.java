/*
 * Stand-in for the maker's database library (not to be had): a small pool of JDBC connections from
 * the MariaDB driver, opened lazily; a connection that is no longer valid is dropped.
 */
package com.d2.db.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;

import com.d2.serv.ServerPublic.JavaLog;

public class DbConnPoolImpl implements DbConnPool {
	final DbConnConfig m_Config;
	final JavaLog m_Log;
	final ArrayDeque<Connection> m_Idle = new ArrayDeque<Connection>();

	public DbConnPoolImpl(DbConnConfig config, JavaLog log) {
		m_Config = config;
		m_Log = log;
	}

	public Connection getConnection() throws SQLException {
		while (true) {
			Connection conn;
			synchronized (m_Idle) {
				conn = m_Idle.poll();
			}
			if (conn == null)
				return DriverManager.getConnection(m_Config.getUrl(), m_Config.getUser(), m_Config.getPassword());
			if (conn.isValid(2))
				return conn;
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}
	}

	public void release(Connection conn) {
		if (conn == null)
			return;
		try {
			if (!conn.getAutoCommit())
				conn.setAutoCommit(true);
		} catch (SQLException e) {
			try {
				conn.close();
			} catch (SQLException e2) {
			}
			return;
		}
		synchronized (m_Idle) {
			m_Idle.push(conn);
		}
	}

	public void close() {
		synchronized (m_Idle) {
			for (Connection conn : m_Idle)
				try {
					conn.close();
				} catch (SQLException e) {
					if (m_Log != null)
						m_Log.error(e, e);
				}
			m_Idle.clear();
		}
	}
}
