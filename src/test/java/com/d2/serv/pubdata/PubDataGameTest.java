package com.d2.serv.pubdata;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.d2.serv.test.Db;
import com.d2.serv.test.Proc;

/**
 * gamedb, pubdata with the shipped example domain and a real game server (shipped settings, the
 * pdmodule test module first on its classpath), each its own process.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PubDataGameTest {
	Proc m_GameDb, m_Pd, m_Game;
	PdGame m_G0;

	@BeforeAll
	void Start() throws Exception {
		Db.Fresh("d2t_pdg_game", "game");
		Db.Fresh("d2t_pdg_log", "log");
		Db.Fresh("d2t_pdg_pd", "pubdata");
		Db.Fresh("d2t_pdg_pdlog", "pubdatalog");
		int dbPort = Proc.FreePort(), pdPort = Proc.FreePort();
		Properties s = Proc.Settings("gamedb");
		s.setProperty("gamedb.PORT", "" + dbPort);
		s.setProperty("gameDb.url", Db.SERVER + "d2t_pdg_game");
		s.setProperty("logDb.url", Db.SERVER + "d2t_pdg_log");
		m_GameDb = new Proc("gamedb", "com.d2.serv.gamedb.Main", s);
		m_GameDb.Expect("server start");
		s = Proc.Settings("pubdata");
		s.setProperty("pubdataserver.PORT", "" + pdPort);
		s.setProperty("pubdatadb.url", Db.SERVER + "d2t_pdg_pd");
		s.setProperty("pubdatalogdb.url", Db.SERVER + "d2t_pdg_pdlog");
		m_Pd = new Proc("pubdata", "com.d2.serv.pubdata.Domain.Main", s);
		m_Pd.Expect("server start! port");
		m_G0 = new PdGame(pdPort, "g0"); // sets Counter to 7 before the game server comes
		m_G0.Send(2, 0, "g0", 1, PdGame.Blob(7));
		m_G0.Expect("^24 \\[0, 1, \\[7\\]\\]");
		s = Proc.Settings("game");
		s.setProperty("game.PORT", "" + Proc.FreePort());
		s.setProperty("gamedbport", "" + dbPort);
		s.setProperty("pd1port", "" + pdPort);
		String cp = System.getProperty("java.class.path");
		File pdm = new File(getClass().getResource("/pdm/res/Resource/LogicModule.ini").toURI()).getParentFile().getParentFile().getParentFile();
		System.setProperty("java.class.path", pdm + File.pathSeparator + cp);
		try {
			m_Game = new Proc("game", "com.d2.serv.game.Kernel.Kernel.Main", s);
		} finally {
			System.setProperty("java.class.path", cp);
		}
	}

	@AfterAll
	void Stop() throws Exception {
		for (AutoCloseable c : new AutoCloseable[] { m_Game, m_G0, m_Pd, m_GameDb })
			if (c != null)
				c.close();
	}

	/** Jobs 1 and 3 from the game: the mirrored domain gives pubdata's value, and SendToDomain is answered (24 → OnDoSelect). */
	@Test
	void GameSubscribesAndTalks() throws Exception {
		m_Game.Expect("PDM ready Example 0 Counter=7", 30000);
		m_Game.Expect("PDM message \\{0\\},\\{1\\},\\{12\\} Counter=12");
	}
}
