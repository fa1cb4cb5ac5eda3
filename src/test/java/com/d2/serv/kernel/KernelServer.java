package com.d2.serv.kernel;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.d2.serv.test.Db;
import com.d2.serv.test.Proc;

/**
 * gamedb, a game server that loads the test module (the tests' LogicModule.ini comes first on its
 * classpath) and the entry stand-in, with a player "hero" of account acc in scene 0; with pubdata also the
 * pubdata server (shipped settings, the Example domain) the game connects to.
 */
class KernelServer implements AutoCloseable {
	final Proc m_GameDb, m_Game, m_Entry;
	Proc m_Pd;
	final String m_Db;

	KernelServer(String db) throws Exception {
		this(db, false);
	}

	KernelServer(String db, boolean pubdata) throws Exception {
		m_Db = db;
		Db.Fresh(db + "_game", "game");
		Db.Fresh(db + "_log", "log");
		int dbPort = Proc.FreePort(), gamePort = Proc.FreePort();
		Properties s = Proc.Settings("gamedb");
		s.setProperty("gamedb.PORT", "" + dbPort);
		s.setProperty("gameDb.url", Db.SERVER + db + "_game");
		s.setProperty("logDb.url", Db.SERVER + db + "_log");
		m_GameDb = new Proc("gamedb", "com.d2.serv.gamedb.Main", s);
		m_GameDb.Expect("server start");
		int pdPort = Proc.FreePort();
		if (pubdata) {
			Db.Fresh(db + "_pd", "pubdata");
			Db.Fresh(db + "_pdlog", "pubdatalog");
			s = Proc.Settings("pubdata");
			s.setProperty("pubdataserver.PORT", "" + pdPort);
			s.setProperty("pubdatadb.url", Db.SERVER + db + "_pd");
			s.setProperty("pubdatalogdb.url", Db.SERVER + db + "_pdlog");
			m_Pd = new Proc("pubdata", "com.d2.serv.pubdata.Domain.Main", s);
			m_Pd.Expect("server start! port");
		}
		s = Proc.Settings("game");
		s.setProperty("game.PORT", "" + gamePort);
		s.setProperty("gamedbport", "" + dbPort);
		s.setProperty("pd1port", "" + pdPort);
		String cp = System.getProperty("java.class.path");
		File kt = new File(KernelServer.class.getResource("/kt/res/Resource/LogicModule.ini").toURI()).getParentFile().getParentFile().getParentFile();
		System.setProperty("java.class.path", kt + File.pathSeparator + cp);
		try {
			m_Game = new Proc("game", "com.d2.serv.game.Kernel.Kernel.Main", s);
		} finally {
			System.setProperty("java.class.path", cp);
		}
		m_Game.Expect("GameServer started");
		m_GameDb.Expect("GameServer connect success");
		m_Entry = new Proc("entry", "standin.EntryStandIn", null, "127.0.0.1", "" + gamePort, "0", "0");
		m_Entry.Expect("CONNECTED");
	}

	/** Logs account acc in as client (index 1, serial) and enters the game with its role name. */
	void Enter(String acc, int serial, String name) throws InterruptedException {
		m_Entry.Send("login " + acc + " pw 1 " + serial);
		if (m_Entry.Expect("RECV 51 1 " + serial).contains("\"rolecount\":0")) {
			m_Entry.Send("client 1 " + serial + " 51 {\"type\":2,\"name\":\"" + name + "\",\"Level\":7}");
			m_Entry.Expect("RECV 51 1 " + serial + " .*\"rolecount\":1");
		}
		m_Entry.Send("client 1 " + serial + " 52 {\"name\":\"" + name + "\"}");
		m_Entry.Expect("RECV 75 1 " + serial);
	}

	/** Runs an operation of the test module (client custom 10 with the op name and extra typed values). */
	void Op(int serial, String op, String parm, String type) {
		m_Entry.Send("client 1 " + serial + " 54 {\"customid\":10,\"parm\":{\"0\":\"" + op + "\"" + parm + "},\"type\":{\"0\":3" + type + "}}");
	}

	void Op(String op) {
		Op(1, op, "", "");
	}

	/** Waits up to 10 s for a condition (gamedb and the game handle messages on several threads, in no fixed order). */
	static void Until(String what, Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, what);
	}

	@Override
	public void close() {
		for (Proc p : new Proc[] { m_Entry, m_Game, m_Pd, m_GameDb })
			if (p != null)
				p.close();
	}
}
