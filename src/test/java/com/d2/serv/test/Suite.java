package com.d2.serv.test;

import java.io.File;
import java.util.Properties;

/**
 * gamedb (fresh databases NAME_game and NAME_log), optionally pubdata (fresh NAME_pd and NAME_pdlog), the game server
 * and the entry stand-in, each started as its own process on free ports. The game runs the shipped
 * conf/game.properties with the changes given, a test module's folder first on its classpath if given; the entry
 * reports the licence caps pcu and allrolenum. The static methods start each program alone.
 */
public class Suite implements AutoCloseable {
	public final String m_GameDb, m_LogDb;
	public final Proc m_GameDbProc, m_Pd, m_Game;
	public Proc m_Entry;

	public Suite(String name, Properties gameChanges, int pcu, int allrolenum) throws Exception {
		this(name, false, gameChanges, null, pcu, allrolenum);
	}

	public Suite(String name, boolean pubdata, Properties gameChanges, File module, int pcu, int allrolenum) throws Exception {
		m_GameDb = name + "_game";
		m_LogDb = name + "_log";
		m_GameDbProc = GameDb(name, null);
		m_Pd = pubdata ? PubData(name, null) : null;
		m_Game = Game(m_GameDbProc, m_Pd, gameChanges, module);
		m_GameDbProc.Expect("GameServer connect success");
		m_Game.Expect("GameServer started on Port");
		StartEntry(pcu, allrolenum);
	}

	/** Starts an entry stand-in and waits until it has the game's 10000. */
	public Proc StartEntry(int pcu, int allrolenum) throws Exception {
		return m_Entry = Entry(m_Game, pcu, allrolenum);
	}

	/** Logs the account in as client (index, serial); returns the role list line (RECV 51 ...). */
	public String Login(String account, int index, int serial) throws InterruptedException {
		return Login(m_Entry, account, index, serial);
	}

	/** Logs in, creates the role if the account has none, enters the scene; returns the player's own 53 line. */
	public String Enter(String account, String role, int index, int serial) throws InterruptedException {
		return Enter(m_Entry, account, role, "", index, serial);
	}

	@Override
	public void close() {
		for (Proc p : new Proc[] { m_Entry, m_Game, m_Pd, m_GameDbProc })
			if (p != null)
				p.close();
	}

	/** Settings of the keys and values given in pairs. */
	public static Properties Props(String... pairs) {
		Properties p = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			p.setProperty(pairs[i], pairs[i + 1]);
		return p;
	}

	/** gamedb's settings: the shipped conf/gamedb.properties on a free port and databases NAME_game and NAME_log, with the changes. */
	public static Properties GameDbSettings(String name, Properties changes) throws Exception {
		Properties s = Proc.Settings("gamedb");
		s.setProperty("gamedb.PORT", String.valueOf(Proc.FreePort()));
		s.setProperty("gameDb.url", Db.SERVER + name + "_game");
		s.setProperty("logDb.url", Db.SERVER + name + "_log");
		if (changes != null)
			s.putAll(changes);
		return s;
	}

	/** Starts gamedb with the settings and waits until it listens. */
	public static Proc GameDb(Properties settings) throws Exception {
		Proc p = new Proc("gamedb", "com.d2.serv.gamedb.Main", settings);
		p.Expect("server start! port" + settings.getProperty("gamedb.PORT"));
		return p;
	}

	/** Starts gamedb on fresh databases NAME_game and NAME_log (GameDbSettings). */
	public static Proc GameDb(String name, Properties changes) throws Exception {
		Db.Fresh(name + "_game", "game");
		Db.Fresh(name + "_log", "log");
		return GameDb(GameDbSettings(name, changes));
	}

	/** pubdata's settings: the shipped conf/pubdata.properties on a free port and databases NAME_pd and NAME_pdlog, with the changes. */
	public static Properties PubDataSettings(String name, Properties changes) throws Exception {
		Properties s = Proc.Settings("pubdata");
		s.setProperty("pubdataserver.PORT", String.valueOf(Proc.FreePort()));
		s.setProperty("pubdatadb.url", Db.SERVER + name + "_pd");
		s.setProperty("pubdatalogdb.url", Db.SERVER + name + "_pdlog");
		if (changes != null)
			s.putAll(changes);
		return s;
	}

	/** Starts pubdata with the settings and waits until it listens. */
	public static Proc PubData(Properties settings) throws Exception {
		Proc p = new Proc("pubdata", "com.d2.serv.pubdata.Domain.Main", settings);
		p.Expect("server start! port" + settings.getProperty("pubdataserver.PORT"));
		return p;
	}

	/** Starts pubdata on fresh databases NAME_pd and NAME_pdlog (PubDataSettings). */
	public static Proc PubData(String name, Properties changes) throws Exception {
		Db.Fresh(name + "_pd", "pubdata");
		Db.Fresh(name + "_pdlog", "pubdatalog");
		return PubData(PubDataSettings(name, changes));
	}

	/** pubdata's port. */
	public static int PdPort(Proc pd) {
		return Integer.parseInt(pd.m_Settings.getProperty("pubdataserver.PORT"));
	}

	/**
	 * Starts a game server (named by its game.NAME) without waiting: the shipped conf/game.properties on a free port,
	 * connected to the gamedb and the pubdata (none: a free port) with the changes; module, if not null, comes first
	 * on its classpath.
	 */
	public static Proc Game(Proc gamedb, Proc pd, Properties changes, File module) throws Exception {
		Properties s = Proc.Settings("game");
		s.setProperty("game.PORT", String.valueOf(Proc.FreePort()));
		s.setProperty("gamedbport", gamedb.m_Settings.getProperty("gamedb.PORT"));
		s.setProperty("pd1port", String.valueOf(pd != null ? PdPort(pd) : Proc.FreePort()));
		if (changes != null)
			s.putAll(changes);
		return new Proc(module, s.getProperty("game.NAME"), "com.d2.serv.game.Kernel.Kernel.Main", s);
	}

	/** The test resource folder (e.g. kt, whose res/Resource/LogicModule.ini loads a test module), for Game. */
	public static File Module(String folder) throws Exception {
		return new File(Suite.class.getResource("/" + folder).toURI());
	}

	/** Starts an entry stand-in for the game reporting the caps, and waits until it has the game's 10000. */
	public static Proc Entry(Proc game, int pcu, int allrolenum) throws Exception {
		Proc entry = new Proc("entry-" + game.m_Settings.getProperty("game.NAME"), "standin.EntryStandIn", null, "127.0.0.1",
				game.m_Settings.getProperty("game.PORT"), String.valueOf(pcu), String.valueOf(allrolenum));
		entry.Expect("^RECV 10000 ");
		return entry;
	}

	/** Logs the account in through the entry as client (index, serial); returns the role list line (RECV 51 ...). */
	public static String Login(Proc entry, String account, int index, int serial) throws InterruptedException {
		entry.Send("login " + account + " pw " + index + " " + serial);
		entry.Expect("^RECV 44 " + index + " " + serial + " " + account + " 0$");
		return entry.Expect("^RECV 51 " + index + " " + serial + " ");
	}

	/**
	 * Logs in, creates the role (with the extra JSON fields, e.g. ,"Level":7) if the account has none, enters the
	 * scene; returns the player's own 53 line.
	 */
	public static String Enter(Proc entry, String account, String role, String fields, int index, int serial) throws InterruptedException {
		String tid = index + " " + serial;
		if (Login(entry, account, index, serial).contains("\"rolecount\":0")) {
			entry.Send("client " + tid + " 51 {\"type\":2,\"name\":\"" + role + "\"" + fields + "}");
			entry.Expect("^RECV 51 " + tid + " \\{\"rolecount\":1,.*\"name\":\"" + role + "\"");
		}
		entry.Send("client " + tid + " 52 {\"name\":\"" + role + "\"}");
		// 70 is sent by the login thread, the player by the scene thread: either may come first
		int seen = entry.m_Seen;
		entry.Expect("^RECV 70 " + tid + " ");
		entry.m_Seen = seen;
		String self = entry.Expect("^RECV 53 " + tid + " \\{\"isself\":true");
		entry.Expect("^RECV 75 " + tid);
		return self;
	}
}
