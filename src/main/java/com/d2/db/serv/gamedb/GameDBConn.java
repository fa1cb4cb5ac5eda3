package com.d2.db.serv.gamedb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;

import com.d2.db.core.DbConnPool;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.gamedb.NIOGamedbServer;

/**
 * gamedb's data layer over a DbConnPool. One instance serves the game DB (accounts, roles, the
 * deleted-role archive, key/value, purse, gifts) and another the log DB (player logs, item log,
 * GM command log, the "other" key/value); the tables are in src/main/sql/game.sql and log.sql.
 *
 * Every call takes its own pooled connection, so an instance may be used from several threads at
 * once. Every value goes in as a statement parameter; the only text put into SQL is the player-log
 * table number, which is checked to be 1..51. No method throws a checked exception: a database
 * failure is logged and reported through the return value (null, false, 0, or unset values),
 * except GetGmLevel, which throws rather than report a killed account as a live one.
 */
public class GameDBConn {
	/** Player-log tables are playerlog1 .. playerlog51 (splittable=1 maps type 0..5000 to type/100+1). */
	public static final int PLAYER_LOG_TABLES = 51;

	final DbConnPool m_Pool;

	public GameDBConn(DbConnPool pool) {
		m_Pool = pool;
	}

	interface Work<T> {
		T run(Connection c) throws SQLException;
	}

	/** Runs work on a pooled connection; on a database failure logs it and returns fail. */
	<T> T with(String what, T fail, Work<T> work) {
		Connection c = null;
		try {
			c = m_Pool.getConnection();
			return work.run(c);
		} catch (SQLException e) {
			error(what, e);
			return fail;
		} finally {
			m_Pool.release(c);
		}
	}

	static void error(String what, Throwable e) {
		JavaLog log = NIOGamedbServer.m_log;
		if (log != null)
			log.error("db " + what + ": " + e, e);
		else
			e.printStackTrace();
	}

	static PreparedStatement prepare(Connection c, String sql, Object... parms) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < parms.length; i++)
			ps.setObject(i + 1, parms[i]);
		return ps;
	}

	/** Runs an INSERT/UPDATE/DELETE; returns the rows it changed. */
	static int update(Connection c, String sql, Object... parms) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, parms)) {
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row as an int, or def when there is no row. */
	static int queryInt(Connection c, int def, String sql, Object... parms) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, parms); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : def;
		}
	}

	/** The first column of the first row as a string, or null when there is no row. */
	static String queryString(Connection c, String sql, Object... parms) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, parms); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static byte[] bytes(byte[] b) {
		return b == null ? new byte[0] : b;
	}

	// ---------------------------------------------------------------- game DB: accounts

	/** The stored password of the account, or null if there is no such account (or the DB fails). */
	public String clientLogin(String account) {
		return with("clientLogin", null, c -> queryString(c, "SELECT password FROM account WHERE account=?", account));
	}

	/**
	 * {gmlevel, adult, state} of the account; {0, 0, 0} when there is no account row (the game may run
	 * without logins). state 1 means the account is killed. Throws (unchecked) if the DB fails, so a
	 * role is never served without this check.
	 */
	public int[] GetGmLevel(String account) {
		int[] v = with("GetGmLevel", null, c -> {
			try (PreparedStatement ps = prepare(c, "SELECT gmlevel, adult, state FROM account WHERE account=?", account);
					ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) } : new int[] { 0, 0, 0 };
			}
		});
		if (v == null)
			throw new IllegalStateException("gm level of " + account + " could not be read");
		return v;
	}

	/** The account's balance (0 if it has none). */
	public int GetAccountPurse(String account) {
		return with("GetAccountPurse", 0, c -> queryInt(c, 0, "SELECT purse FROM purse WHERE account=?", account));
	}

	/** Lowers the account's balance by decvalue; false if the account has no purse row. */
	public boolean UpDataPurse(String account, int decvalue) {
		return with("UpDataPurse", false, c -> update(c, "UPDATE purse SET purse=purse-? WHERE account=?", decvalue, account) > 0);
	}

	/**
	 * The gifts of the account's earliest gift time: their strings, then that time as an Integer as
	 * the last element; null if the account has none.
	 */
	public ArrayList<Object> GetGift(String account) {
		return with("GetGift", null, c -> {
			try (PreparedStatement ps = prepare(c,
					"SELECT gift, time FROM gift WHERE account=? AND time=(SELECT MIN(time) FROM gift WHERE account=?) ORDER BY id",
					account, account); ResultSet rs = ps.executeQuery()) {
				ArrayList<Object> list = new ArrayList<Object>();
				int time = 0;
				while (rs.next()) {
					list.add(rs.getString(1));
					time = rs.getInt(2);
				}
				if (list.isEmpty())
					return null;
				list.add(Integer.valueOf(time));
				return list;
			}
		});
	}

	/** Deletes the account's gifts of that time. */
	public boolean DelGift(String account, int time) {
		return with("DelGift", false, c -> update(c, "DELETE FROM gift WHERE account=? AND time=?", account, time) > 0);
	}

	// ---------------------------------------------------------------- game DB: roles

	/** Number of roles of the account (0 also when the DB fails). */
	public int getRoleCount(String account) {
		return with("getRoleCount", 0, c -> queryInt(c, 0, "SELECT COUNT(*) FROM role WHERE account=?", account));
	}

	/** Total number of roles. */
	public int getAllRoleCount() {
		return with("getAllRoleCount", 0, c -> queryInt(c, 0, "SELECT COUNT(*) FROM role"));
	}

	/** True if no role has the name. */
	public boolean checkName(String name) {
		return with("checkName", false, c -> queryInt(c, 0, "SELECT COUNT(*) FROM role WHERE name=?", name) == 0);
	}

	static final String ROLE_COLUMNS = "uid, serverid, x, y, z, rolemodel, roledata, deltime, createtime";

	/** Fills values[1..8] from a row that starts with name or account, then ROLE_COLUMNS; returns roledata. */
	static byte[] readRole(Connection c, String sql, String key, Object[] values) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, key); ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				return null;
			String serverid = rs.getString(3);
			values[0] = rs.getString(1);
			values[1] = rs.getString(2);
			values[2] = serverid == null ? "" : serverid;
			values[3] = Float.valueOf(rs.getFloat(4));
			values[4] = Float.valueOf(rs.getFloat(5));
			values[5] = Float.valueOf(rs.getFloat(6));
			values[6] = bytes(rs.getBytes(7));
			values[7] = Long.valueOf(rs.getLong(9));
			values[8] = Long.valueOf(rs.getLong(10));
			return bytes(rs.getBytes(8));
		}
	}

	/**
	 * The account's role: values = {String name, String uid, String serverid, Float x, Float y,
	 * Float z, byte[] rolemodel, Long deltime, Long createtime}; returns roledata. With no role the
	 * values stay unset and null is returned.
	 */
	public byte[] readRoleAccount(String account, Object[] values) {
		return with("readRoleAccount", null,
				c -> readRole(c, "SELECT name, " + ROLE_COLUMNS + " FROM role WHERE account=?", account, values));
	}

	/** As readRoleAccount, by role name, with values[0] the role's account. */
	public byte[] readRoleAllInfo(String name, Object[] values) {
		return with("readRoleAllInfo", null,
				c -> readRole(c, "SELECT account, " + ROLE_COLUMNS + " FROM role WHERE name=?", name, values));
	}

	/**
	 * A new role: roleinfo (the creation data) is kept as its rolemodel, serverid "" (never entered),
	 * position 0, no roledata, no deletion. False if the name, uid or account already has a role.
	 */
	public boolean createRole(String name, String account, String uid, byte[] roleinfo) {
		return with("createRole", false, c -> {
			try {
				return update(c, "INSERT INTO role (name, account, uid, serverid, x, y, z, rolemodel, roledata, deltime, createtime)"
						+ " VALUES (?, ?, ?, '', 0, 0, 0, ?, NULL, 0, ?)", name, account, uid, bytes(roleinfo),
						System.currentTimeMillis()) == 1;
			} catch (SQLIntegrityConstraintViolationException e) {
				return false;
			}
		});
	}

	/** Writes the role (by name) and the account's adult value. */
	public boolean saveRoleInfo(String name, String serverid, float x, float y, float z, byte[] rolemodel, byte[] roledata,
			long deltime, String account, int adult) {
		return with("saveRoleInfo", false, c -> {
			int n = update(c, "UPDATE role SET serverid=?, x=?, y=?, z=?, rolemodel=?, roledata=?, deltime=? WHERE name=?",
					serverid == null ? "" : serverid, x, y, z, bytes(rolemodel), roledata, deltime, name);
			update(c, "UPDATE account SET adult=? WHERE account=?", adult, account);
			return n > 0;
		});
	}

	/** Deletes the role row. */
	public boolean DelRole(String name) {
		return with("DelRole", false, c -> update(c, "DELETE FROM role WHERE name=?", name) > 0);
	}

	/** Copies a role into the deleted-role archive; false if that fails. */
	public boolean SaveToDelRole(String name, String uid, String account, String serverid, float x, float y, float z,
			byte[] rolemodel, byte[] roledata, long createtime, long deltime) {
		return with("SaveToDelRole", false, c -> update(c,
				"INSERT INTO delrole (name, uid, account, serverid, x, y, z, rolemodel, roledata, createtime, deltime, archivetime)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				name, uid, account, serverid == null ? "" : serverid, x, y, z, rolemodel, roledata, createtime, deltime,
				System.currentTimeMillis()) == 1);
	}

	// ---------------------------------------------------------------- game DB: key/value

	/** The value of the key, or null if it is absent. */
	public String getKeyValue(String key) {
		return with("getKeyValue", null, c -> queryString(c, "SELECT keyvalue FROM keyvalue WHERE keyname=?", key));
	}

	/** Adds the key unless it exists. */
	public boolean createKey(String key, String value) {
		return with("createKey", false, c -> update(c, "INSERT IGNORE INTO keyvalue (keyname, keyvalue) VALUES (?, ?)", key, value) > 0);
	}

	/** Sets the key's value (adding the key if it is absent). */
	public boolean saveKeyValue(String key, String value) {
		return with("saveKeyValue", false, c -> update(c,
				"INSERT INTO keyvalue (keyname, keyvalue) VALUES (?, ?) ON DUPLICATE KEY UPDATE keyvalue=VALUES(keyvalue)", key, value) > 0);
	}

	// ---------------------------------------------------------------- log DB

	/** Inserts a player log into playerlog<tableSuffix>; a suffix outside 1..51 is refused. */
	public boolean savePlayerLog(String name, String uid, int type, String find, String key1, String key2, String key3, String key4,
			String note, String tableSuffix) {
		int t;
		try {
			t = Integer.parseInt(tableSuffix.trim());
		} catch (RuntimeException e) {
			t = -1;
		}
		if (t < 1 || t > PLAYER_LOG_TABLES) {
			error("savePlayerLog", new IllegalArgumentException("no player log table " + tableSuffix));
			return false;
		}
		String sql = "INSERT INTO playerlog" + t + " (name, uid, type, find, key1, key2, key3, key4, note) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		return with("savePlayerLog", false, c -> update(c, sql, name, uid, type, find, key1, key2, key3, key4, note) == 1);
	}

	public boolean saveItemLog(String config, String uid, int type, String user, String find, String note) {
		return with("saveItemLog", false, c -> update(c,
				"INSERT INTO itemlog (config, uid, type, user, find, note) VALUES (?, ?, ?, ?, ?, ?)", config, uid, type, user, find, note) == 1);
	}

	public boolean SaveGmComLog(String account, String com, String note) {
		return with("SaveGmComLog", false, c -> update(c, "INSERT INTO gmcomlog (account, com, note) VALUES (?, ?, ?)", account, com, note) == 1);
	}

	/** Number of "other" rows with the key (0 also when the DB fails). */
	public int GetOtherKeyCount(String key) {
		return with("GetOtherKeyCount", 0, c -> queryInt(c, 0, "SELECT COUNT(*) FROM other WHERE keyname=?", key));
	}

	/** Adds the key, or sets its value if it exists. */
	public boolean CreateOtherKey(String key, String value) {
		return with("CreateOtherKey", false, c -> update(c,
				"INSERT INTO other (keyname, keyvalue) VALUES (?, ?) ON DUPLICATE KEY UPDATE keyvalue=VALUES(keyvalue)", key, value) > 0);
	}

	public boolean SaveOtherValue(String key, String value) {
		return with("SaveOtherValue", false, c -> update(c, "UPDATE other SET keyvalue=? WHERE keyname=?", value, key) > 0);
	}
}
