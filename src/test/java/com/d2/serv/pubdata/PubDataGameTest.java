package com.d2.serv.pubdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.d2.serv.test.Db;
import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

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
		m_GameDb = Suite.GameDb("d2t_pdg", null);
		m_Pd = Suite.PubData("d2t_pdg", null);
		m_Pd.CloseConsole();
		m_G0 = new PdGame(Suite.PdPort(m_Pd), "g0"); // sets Counter to 7 before the game server comes
		m_G0.Send(2, 0, "g0", 1, PdGame.Blob(7));
		m_G0.Expect("^24 \\[0, 1, \\[7\\]\\]");
		m_Game = Suite.Game(m_GameDb, m_Pd, null, Suite.Module("pdm"));
	}

	@AfterAll
	void Stop() throws Exception {
		for (AutoCloseable c : new AutoCloseable[] { m_Game, m_G0, m_Pd, m_GameDb })
			if (c != null)
				c.close();
	}

	/**
	 * Jobs 1 and 3 from the game: the mirrored domain gives pubdata's value, and SendToDomain is answered (24 →
	 * OnDoSelect); pubdata, its console at an end, runs on without an error.
	 */
	@Test
	void GameSubscribesAndTalks() throws Exception {
		m_Game.Expect("PDM ready Example 0 Counter=7", 30000);
		m_Game.Expect("PDM message \\{0\\},\\{1\\},\\{12\\} Counter=12");
		assertTrue(m_Pd.Lines().stream().noneMatch(l -> l.contains("NullPointerException")));
	}

	/** Start: a second pubdata on the port in use stops instead of running on without it. */
	@Test
	void PortInUse() throws Exception {
		Db.Fresh("d2t_pdport_pd", "pubdata");
		Db.Fresh("d2t_pdport_pdlog", "pubdatalog");
		try (Proc p = new Proc("pubdata2", "com.d2.serv.pubdata.Domain.Main",
				Suite.PubDataSettings("d2t_pdport", Suite.Props("pubdataserver.PORT", String.valueOf(Suite.PdPort(m_Pd)))))) {
			assertEquals(1, p.WaitExit(30000));
		}
	}
}
