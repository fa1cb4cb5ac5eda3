package com.d2.serv.pubdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.d2.serv.test.Db;
import com.d2.serv.test.Peer;
import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

/**
 * pubdata started as its own process (shipped settings; domains Example = the shipped example and
 * T = PdTestDomainServer), with two game servers g1 and g2 on its port (PdGame) speaking the game
 * server's side of the wire.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PubDataTest {
	static final String NAME = "d2t_pubdata", DB = NAME + "_pd", LOGDB = NAME + "_pdlog";
	Properties m_Settings;
	Proc m_Pd;
	PdGame m_G1, m_G2;

	@BeforeAll
	void Start() throws Exception {
		Db.Fresh(DB, "pubdata");
		Db.Fresh(LOGDB, "pubdatalog");
		m_Settings = Suite.PubDataSettings(NAME, Suite.Props("pubdata.alldomains", "Example,T", "pubdata.domains", "1,1",
				"T", PdTestDomainServer.class.getName(), "T.logdbtable", "pd_example_log", "savetime", "0"));
		m_Pd = Suite.PubData(m_Settings);
		m_G1 = new PdGame(Port(), "g1");
		m_G2 = new PdGame(Port(), "g2");
	}

	int Port() {
		return Integer.parseInt(m_Settings.getProperty("pubdataserver.PORT"));
	}

	@AfterAll
	void Stop() throws Exception {
		m_G1.close();
		m_G2.close();
		m_Pd.close();
	}

	/** Job 1: a subscribing game server gets each domain's snapshot, then 23; links dropped before their 10000 don't close pubdata. */
	@Test
	@Order(1)
	void Subscription() throws Exception {
		for (int i = 0; i < 2; i++)
			try (Peer p = new Peer(Port())) {
				p.Expect(10000);
			}
		assertFalse(m_Pd.Sees("auto close", 3000), "pubdata closes while g1 and g2 are on");
		m_G1.Expect("^10 \\[0, Example, pd1\\]");
		m_G1.Expect("^11 \\[0, 0, World\\]");
		m_G1.Expect("^13 \\[0, 0, 0, Counter, 1, 0\\]");
		m_G1.Expect("^16 \\[0, 0, 0, Notes, 100, 2\\]");
		m_G1.Expect("^23 \\[0, g1\\]");
		m_G1.Find("^13 \\[1, 0, 1, S, 3, \\]");
		m_G1.Find("^23 \\[1, g1\\]");
		m_G2.Find("^23 \\[1, g2\\]");
	}

	/** Job 2: property, field, property and row changes in a domain reach every subscribed server. */
	@Test
	@Order(2)
	void LiveChanges() throws Exception {
		m_G2.Find("^23 \\[1, g2\\]");
		m_G1.Send(2, 1, "g1", 10, PdGame.Blob());
		for (PdGame g : new PdGame[] { m_G1, m_G2 }) {
			g.Expect("^15 \\[1, 0, 1, 3, x\\]");
			g.Expect("^11 \\[1, 1, G\\]");
			g.Expect("^13 \\[1, 0, 2, Q, 2, 0.0\\]");
			g.Expect("^15 \\[1, 0, 2, 2, 1.5\\]");
			g.Expect("^18 \\[1, 0, 0, -1, \\[7, a\\]\\]");
			g.Expect("^18 \\[1, 0, 0, -1, \\[8, b\\]\\]");
			assertTrue(g.Expect("^(18|21) \\[1,").startsWith("21 [1, 0, 0, 0, 0, [70]]"), "a refused row is not announced");
			g.Expect("^20 \\[1, 0, 0, 1\\]");
			g.Expect("^22 \\[1, 0, 0\\]");
			g.Expect("^24 \\[1, 10, \\[x, 1.5, 4, 0\\]\\]");
		}
	}

	/** Job 3: SendToDomain reaches the example's DomainMessage; its answer goes to the sender only. */
	@Test
	@Order(3)
	void Messages() throws Exception {
		m_G1.Send(2, 0, "g1", 1, PdGame.Blob(5));
		m_G1.Expect("^15 \\[0, 0, 0, 1, 5\\]");
		m_G1.Expect("^18 \\[0, 0, 0, -1, \\[g1, 5\\]\\]");
		m_G1.Expect("^24 \\[0, 1, \\[5\\]\\]");
		m_G2.Expect("^18 \\[0, 0, 0, -1, \\[g1, 5\\]\\]");
		m_G2.Send(2, 1, "g2", 13, PdGame.Blob()); // a broadcast, after which g2 must not have had g1's answer
		m_G2.Expect("^24 \\[1, 13,");
		assertTrue(m_G2.Lines().stream().noneMatch(l -> l.startsWith("24 [0, 1,")));
	}

	/** Job 8: heartbeats fire their count, and JsRunFun returns the script function's value. */
	@Test
	@Order(4)
	void HeartsAndScript() throws Exception {
		m_G1.Send(2, 1, "g1", 12, PdGame.Blob());
		m_G1.Expect("^24 \\[1, 12, \\[0\\]\\]");
		m_G1.Expect("^24 \\[1, 12, \\[1\\]\\]");
		m_G1.Expect("^24 \\[1, 12, \\[2\\]\\]");
		m_G1.Send(2, 1, "g1", 13, PdGame.Blob());
		m_G1.Expect("^24 \\[1, 13, \\[5(\\.0)?\\]\\]");
	}

	/** Job 5: players and scenes of one server are told to the others, and replayed to a newcomer. */
	@Test
	@Order(5)
	void PresenceAndScenes() throws Exception {
		m_G1.Send(3, "g1", "Alice", "acc1");
		m_G1.Send(5, "g1", "127.0.0.1", 9201, 3);
		m_G2.Expect("^25 \\[Alice, acc1, g1\\]");
		m_G2.Expect("^27 \\[3, g1, 127.0.0.1, 9201\\]");
		try (PdGame g3 = new PdGame(Port(), "g3")) {
			g3.Expect("^25 \\[Alice, acc1, g1\\]");
			g3.Expect("^27 \\[3, g1, 127.0.0.1, 9201\\]");
		}
		m_G1.Send(3, "g1", "Bob", "acc2");
		m_G1.Send(4, "Bob");
		m_G2.Expect("^26 \\[Bob, acc2\\]");
	}

	/** Job 6: game-to-game messages (6 to one, 7 to all) and a domain's by-name / by-account messages. */
	@Test
	@Order(6)
	void GameToGame() throws Exception {
		m_G1.Send(6, "g1", "g2", 3, PdGame.Blob(1, "x"));
		m_G2.Expect("^28 \\[g1, 3, \\[1, x\\]\\]");
		m_G2.Send(7, "g2", 7, PdGame.Blob(9));
		m_G1.Expect("^28 \\[g2, 7, \\[9\\]\\]");
		m_G2.Expect("^28 \\[g2, 7, \\[9\\]\\]");
		m_G2.Send(2, 1, "g2", 14, PdGame.Blob("Alice", "acc1"));
		m_G1.Expect("^29 \\[\\[0, Alice, 501, 1, c\\]\\]");
		m_G1.Expect("^30 \\[\\[0, Alice, 502\\]\\]");
		m_G1.Expect("^31 \\[\\[0, Alice, 2, STR, -1, 5, s\\]\\]");
		m_G1.Expect("^37 \\[\\[0, Alice, 503, 1, BOX, 0\\]\\]");
		m_G1.Expect("^29 \\[\\[0, Alice, 504\\]\\]");
		m_G1.Expect("^30 \\[\\[0, Alice, 505\\]\\]");
	}

	/** Job 4: logs are written; fields are saved on the game's save (10) and on close, and come back. */
	@Test
	@Order(7)
	void Persistence() throws Exception {
		m_G1.Send(2, 1, "g1", 11, PdGame.Blob());
		assertEquals("dnote", Wait(LOGDB, "SELECT note FROM pd_example_log WHERE type = 3 AND find = 'dfind'"));
		assertEquals("pnote", Wait(LOGDB, "SELECT note FROM playerlog1 WHERE domain = 'T' AND name = 'bob' AND type = 4 AND key4 = 'k4'"));
		m_G1.Send(10);
		Wait(DB, "SELECT id FROM pd_example WHERE field_name = 'World'");
		m_G1.Send(2, 0, "g1", 1, PdGame.Blob(2));
		m_G1.Expect("^24 \\[0, 1, \\[7\\]\\]");
		m_Pd.Send("close");
		m_Pd.WaitExit(30000);
		m_G1.close();
		m_G2.close();
		m_Pd = Suite.PubData(m_Settings);
		m_G1 = new PdGame(Port(), "g1");
		m_G2 = new PdGame(Port(), "g2");
		m_G1.Expect("^13 \\[0, 0, 0, Counter, 1, 7\\]");
		m_G1.Expect("^18 \\[0, 0, 0, 0, \\[g1, 5\\]\\]");
		m_G1.Expect("^18 \\[0, 0, 0, 1, \\[g1, 7\\]\\]");
	}

	/**
	 * Removed fields and properties leave gaps that lookups and a newcomer's snapshot step over; a removed field's row
	 * goes from its own domain's table alone (T saving in pd_t, Example's World stays).
	 */
	@Test
	@Order(8)
	void Removals() throws Exception {
		m_Pd.Send("close");
		m_Pd.WaitExit(30000);
		m_G1.close();
		m_G2.close();
		Db.Sql(DB, "CREATE TABLE pd_t LIKE pd_example");
		m_Settings.setProperty("T.dbtable", "pd_t");
		m_Pd = Suite.PubData(m_Settings);
		m_G1 = new PdGame(Port(), "g1");
		m_G1.Expect("^23 \\[1, g1\\]"); // subscribed to T, so T's answer reaches it
		m_G1.Send(2, 1, "g1", 15, PdGame.Blob());
		m_G1.Expect("^24 \\[1, 15, \\[2, 1\\]\\]");
		m_G2 = new PdGame(Port(), "g2");
		m_G2.Expect("^23 \\[1, g2\\]");
		m_Pd.Send("close");
		m_Pd.WaitExit(30000);
		assertEquals(1, Db.Sql(DB, "SELECT id FROM pd_example WHERE field_name = 'World'").size());
	}

	static Object Wait(String db, String sql) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<List<Object>> rows = Db.Sql(db, sql);
			if (!rows.isEmpty())
				return rows.get(0).get(0);
			Thread.sleep(200);
		}
		throw new AssertionError("no row for " + sql);
	}
}
