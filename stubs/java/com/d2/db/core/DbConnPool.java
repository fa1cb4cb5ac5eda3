/*
 * Stand-in for the maker's database library (not to be had): hands out JDBC connections.
 * A connection taken with getConnection goes back with release.
 */
package com.d2.db.core;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbConnPool {
	Connection getConnection() throws SQLException;

	void release(Connection conn);

	void close();
}
