package com.d2.serv.gamedb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.ServerType;
import com.d2.serv.test.Db;
import com.d2.serv.test.Peer;
import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

/** gamedb started as its own process on test databases, with a game-server peer that has done the handshake. */
class Gamedb implements AutoCloseable {
	final Proc m_Proc;
	final Peer m_Peer;

	/** Fresh game and log databases from the shipped schema (src/main/sql/game.sql, log.sql). */
	static void Fresh(String gameDb, String logDb) throws Exception {
		Db.Fresh(gameDb, "game");
		Db.Fresh(logDb, "log");
	}

	/** The shipped settings (conf/gamedb.properties) on a free port and the databases NAME_game and NAME_log, servergroup tg. */
	static Properties Settings(String name) throws Exception {
		return Suite.GameDbSettings(name, Suite.Props("servergroup", "tg", "playercounttime", "0"));
	}

	/** Starts gamedb, connects as game server game1: gamedb's 10000 first, then ours. */
	Gamedb(Properties settings) throws Exception {
		m_Proc = Suite.GameDb(settings);
		m_Peer = new Peer(Integer.parseInt(settings.getProperty("gamedb.PORT")));
		RecvMsg hello = m_Peer.Expect(10000);
		assertEquals(ServerType.SERVER_GAMEDB, hello.GetInt());
		assertEquals(settings.getProperty("gamedb.NAME"), hello.GetString());
		m_Peer.Send(10000, ServerType.SERVER_GAME, "game1");
	}

	void Send(int type, Object... fields) throws IOException {
		m_Peer.Send(type, fields);
	}

	/**
	 * Waits until gamedb has handled what was sent before on its message thread 0 (types 6-11, 14, 18,
	 * 21): types 0-5, 12-13, 15-17 and 19-20 run on thread 1, so their order against thread 0 is not kept.
	 */
	void Sync() throws IOException {
		m_Peer.Send(6);
		m_Peer.Expect(5);
	}

	/** The next reply of the type whose first int (the client's index) is idx; read on from the serial. */
	RecvMsg Reply(int type, int idx) throws IOException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			RecvMsg rm = m_Peer.Expect(type, Math.max(1, end - System.currentTimeMillis()));
			if (rm.GetInt() == idx)
				return rm;
		}
	}

	/** The next reply of the type whose first string is name (replies without a client id). */
	RecvMsg ReplyNamed(int type, String name) throws IOException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			RecvMsg rm = m_Peer.Expect(type, Math.max(1, end - System.currentTimeMillis()));
			if (rm.GetString().equals(name))
				return rm;
		}
	}

	/** Runs the query until its rows pass the check (gamedb writes without a reply); returns them. */
	static List<List<Object>> Poll(String db, Predicate<List<List<Object>>> ok, String sql, Object... parms) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			List<List<Object>> rows = Db.Sql(db, sql, parms);
			if (ok.test(rows))
				return rows;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("rows of " + sql + " still " + rows);
			Thread.sleep(100);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			m_Peer.close();
		} finally {
			m_Proc.close();
		}
	}
}
