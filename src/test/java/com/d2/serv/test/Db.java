package com.d2.serv.test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The MariaDB on this machine: fresh test databases from the shipped schema, and queries on them. */
public class Db {
	public static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";

	/** Drops and creates the database, then loads the shipped schema file (src/main/sql/NAME.sql) into it. */
	public static String Fresh(String db, String schema) throws SQLException, IOException {
		String sql = new String(Files.readAllBytes(Paths.get("src/main/sql", schema + ".sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + db);
			st.execute("CREATE DATABASE " + db + " DEFAULT CHARACTER SET utf8mb4");
			st.execute("USE " + db);
			for (String s : sql.replaceAll("(?m)^--.*$", "").split(";"))
				if (!s.trim().isEmpty())
					st.execute(s);
		}
		return SERVER + db;
	}

	/** Runs a statement with parameters on the database; returns the rows of a query (each a list of columns). */
	public static List<List<Object>> Sql(String db, String sql, Object... parms) throws SQLException {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Connection c = DriverManager.getConnection(SERVER + db, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parms.length; i++)
				ps.setObject(i + 1, parms[i]);
			if (ps.execute())
				try (ResultSet rs = ps.getResultSet()) {
					while (rs.next()) {
						List<Object> row = new ArrayList<Object>();
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
							row.add(rs.getObject(i));
						rows.add(row);
					}
				}
		}
		return rows;
	}
}
