package com.d2.db.serv.pubdata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.d2.db.core.DbConnPool;
import com.d2.db.core.DbException;
import com.d2.serv.pubdata.Domain.NIOPubDataServer;

/**
 * The pubdata server's data layer. Each saving domain keeps one row per field (field_name, data)
 * in its own table <domain>.dbtable of the pubdata database; domain logs go to <domain>.logdbtable
 * and player logs to playerlog<suffix> of the pubdata log database (src/main/sql/pubdata*.sql).
 * Table names come from the settings; values are always parameters.
 */
public class PubDataDBConn {
	final Map<String, DbConnPool> m_DataPools;
	final Map<String, String> m_DataTables;
	final Map<String, DbConnPool> m_LogPools;
	final Map<String, String> m_LogTables;

	public PubDataDBConn(Map<String, DbConnPool> dataPools, Map<String, String> dataTables,
			Map<String, DbConnPool> logPools, Map<String, String> logTables) {
		m_DataPools = dataPools;
		m_DataTables = dataTables;
		m_LogPools = logPools;
		m_LogTables = logTables;
	}

	/** The stored blobs of the domain's fields (one byte[] each), in the order they were first saved. */
	public List<Object> loadDomain(String domain) throws DbException {
		List<Object> list = new ArrayList<Object>();
		DbConnPool pool = m_DataPools.get(domain);
		Connection conn = null;
		try {
			conn = pool.getConnection();
			try (PreparedStatement ps = conn.prepareStatement("SELECT data FROM " + m_DataTables.get(domain) + " ORDER BY id");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					list.add(rs.getBytes(1));
			}
		} catch (SQLException e) {
			throw new DbException("load domain " + domain, e);
		} finally {
			pool.release(conn);
		}
		return list;
	}

	/** Writes (inserts or replaces) one field's blob. */
	public void SaveFields(String domain, String fieldName, byte[] blob) {
		Update(m_DataPools.get(domain), "INSERT INTO " + m_DataTables.get(domain)
				+ " (field_name, data) VALUES (?, ?) ON DUPLICATE KEY UPDATE data = VALUES(data)", fieldName, blob);
	}

	/** Deletes a removed field's row from its domain's table. */
	public void DelField(String domain, String fieldName) {
		Update(m_DataPools.get(domain), "DELETE FROM " + m_DataTables.get(domain) + " WHERE field_name = ?", fieldName);
	}

	public void SavePlayerLog(String domain, String name, int type, String find, String key1, String key2,
			String key3, String key4, String note, long time, String tableSuffix) {
		Update(m_LogPools.get(domain), "INSERT INTO playerlog" + tableSuffix
				+ " (domain, name, type, find, key1, key2, key3, key4, note, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				domain, name, type, find, key1, key2, key3, key4, note, time);
	}

	public void SaveDomainLog(String domain, int type, String find, String note, long time) {
		Update(m_LogPools.get(domain), "INSERT INTO " + m_LogTables.get(domain) + " (type, find, note, time) VALUES (?, ?, ?, ?)",
				type, find, note, time);
	}

	void Update(DbConnPool pool, String sql, Object... parms) {
		Connection conn = null;
		try {
			conn = pool.getConnection();
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				for (int i = 0; i < parms.length; i++)
					ps.setObject(i + 1, parms[i]);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			NIOPubDataServer.m_log.error(sql, e);
		} finally {
			pool.release(conn);
		}
	}
}
