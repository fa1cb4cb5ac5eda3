package com.d2.serv.test;

import java.util.Properties;

/**
 * gamedb (fresh databases NAME_game and NAME_log), the game server and the entry stand-in, each started as its own
 * process on free ports. The game runs the shipped conf/game.properties with the changes given; the entry reports the
 * licence caps pcu and allrolenum.
 */
public class Suite implements AutoCloseable {
	public final String m_GameDb, m_LogDb;
	public final Properties m_GameDbSettings, m_GameSettings;
	public final Proc m_GameDbProc, m_Game;
	public Proc m_Entry;

	public Suite(String name, Properties gameChanges, int pcu, int allrolenum) throws Exception {
		m_GameDb = name + "_game";
		m_LogDb = name + "_log";
		Db.Fresh(m_GameDb, "game");
		Db.Fresh(m_LogDb, "log");
		m_GameDbSettings = Proc.Settings("gamedb");
		m_GameDbSettings.setProperty("gamedb.PORT", String.valueOf(Proc.FreePort()));
		m_GameDbSettings.setProperty("gameDb.url", Db.SERVER + m_GameDb);
		m_GameDbSettings.setProperty("logDb.url", Db.SERVER + m_LogDb);
		m_GameSettings = Proc.Settings("game");
		m_GameSettings.setProperty("game.PORT", String.valueOf(Proc.FreePort()));
		m_GameSettings.setProperty("gamedbport", m_GameDbSettings.getProperty("gamedb.PORT"));
		if (gameChanges != null)
			m_GameSettings.putAll(gameChanges);
		m_GameDbProc = new Proc("gamedb", "com.d2.serv.gamedb.Main", m_GameDbSettings);
		m_GameDbProc.Expect("server start!");
		m_Game = new Proc("game", "com.d2.serv.game.Kernel.Kernel.Main", m_GameSettings);
		m_GameDbProc.Expect("GameServer connect success");
		m_Game.Expect("GameServer started on Port");
		StartEntry(pcu, allrolenum);
	}

	/** Starts an entry stand-in and waits until it has the game's 10000. */
	public Proc StartEntry(int pcu, int allrolenum) throws Exception {
		m_Entry = new Proc("entry", "standin.EntryStandIn", null, "127.0.0.1", m_GameSettings.getProperty("game.PORT"),
				String.valueOf(pcu), String.valueOf(allrolenum));
		m_Entry.Expect("^RECV 10000 ");
		return m_Entry;
	}

	/** Logs the account in as client (index, serial); returns the role list line (RECV 51 ...). */
	public String Login(String account, int index, int serial) throws InterruptedException {
		m_Entry.Send("login " + account + " pw " + index + " " + serial);
		m_Entry.Expect("^RECV 44 " + index + " " + serial + " " + account + " 0$");
		return m_Entry.Expect("^RECV 51 " + index + " " + serial + " ");
	}

	/** Logs in, creates the role if the account has none, enters the scene; returns the player's own 53 line. */
	public String Enter(String account, String role, int index, int serial) throws InterruptedException {
		String tid = index + " " + serial;
		if (Login(account, index, serial).contains("\"rolecount\":0")) {
			m_Entry.Send("client " + tid + " 51 {\"type\":2,\"name\":\"" + role + "\"}");
			m_Entry.Expect("^RECV 51 " + tid + " .*\"name\":\"" + role + "\"");
		}
		m_Entry.Send("client " + tid + " 52 {\"name\":\"" + role + "\"}");
		m_Entry.Expect("^RECV 70 " + tid + " ");
		String self = m_Entry.Expect("^RECV 53 " + tid + " \\{\"isself\":true");
		m_Entry.Expect("^RECV 75 " + tid);
		return self;
	}

	@Override
	public void close() {
		if (m_Entry != null)
			m_Entry.close();
		m_Game.close();
		m_GameDbProc.close();
	}
}
