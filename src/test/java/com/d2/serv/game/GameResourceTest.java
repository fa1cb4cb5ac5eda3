package com.d2.serv.game;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

/** gamedb and a game server started on resources changed by a folder first on its classpath (or another RESOURCE). */
class GameResourceTest {
	/** npcrecord.ini naming a record that the Npc class lacks, before its ConfRec: logged and skipped, the server starts. */
	@Test
	void UnknownRecord() throws Exception {
		try (Proc db = Suite.GameDb("d2t_gres", null); Proc game = Suite.Game(db, null, null, Suite.Module("grec"))) {
			game.Expect("not find rec:NoRec");
			game.Expect("GameServer started on Port");
		}
	}

	/**
	 * A world.ini without units, a world under three cells wide and a missing ClassInfo.dat each stop the start before
	 * the network opens, as a port in use stops it; close then ends the server.
	 */
	@Test
	void FailedStart() throws Exception {
		try (Proc db = Suite.GameDb("d2t_gres", null)) {
			for (Object[] c : new Object[][] { { "gworld", null }, { "gsmall", null }, { null, Suite.Props("RESOURCE", "/gnone") },
					{ null, Suite.Props("game.PORT", db.m_Settings.getProperty("gamedb.PORT")) } })
				try (Proc game = Suite.Game(db, null, (Properties) c[1], c[0] == null ? null : Suite.Module((String) c[0]))) {
					game.Send("close");
					game.WaitExit(20000);
					assertFalse(game.Lines().stream().anyMatch(l -> l.contains("GameServer started")), String.valueOf(c[0] != null ? c[0] : c[1]));
				}
		}
	}
}
