package com.d2.serv.pubdata;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

/**
 * gamedb, pubdata (the tests' domain T) and two real game servers, game1 running scene 0 (x 0-300)
 * and game2 scene 1 (x 300-600) by the pdm scene/<game.NAME>/scene.ini files, each with the pdmodule
 * test module and its own entry stand-in. hero1 (acc1) plays on game1; hero2 (acc2) is switched to
 * game2 by the first test. The module's custom 30 runs an operation (see pdmodule.Main.Op).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PubDataTwoGameTest {
	Proc m_GameDb, m_Pd, m_Game1, m_Game2, m_Entry1, m_Entry2;
	int m_EntryPort2;

	@BeforeAll
	void Start() throws Exception {
		m_GameDb = Suite.GameDb("d2t_pd2", Suite.Props("gameservercount", "2"));
		m_Pd = Suite.PubData("d2t_pd2", Suite.Props("pubdata.alldomains", "T", "pubdata.domains", "1", "T", PdTestDomainServer.class.getName()));
		m_Game1 = Game("game1", Proc.FreePort());
		m_Game2 = Game("game2", m_EntryPort2 = Proc.FreePort());
		m_Entry1 = Suite.Entry(m_Game1, 0, 0);
		m_Entry2 = Suite.Entry(m_Game2, 0, 0);
		Suite.Enter(m_Entry1, "acc1", "hero1", "", 1, 1);
	}

	Proc Game(String name, int entryPort) throws Exception {
		Proc game = Suite.Game(m_GameDb, m_Pd, Suite.Props("game.NAME", name, "entryport", "" + entryPort), Suite.Module("pdm"));
		game.Expect("GameServer started on Port", 30000);
		game.Expect("PDM ready T 0");
		return game;
	}

	/** The module's custom 30 for client (index 1, serial 1): op and string arguments ("#n" = int n). */
	static void Op(Proc entry, String op, String... args) {
		StringBuilder parm = new StringBuilder("\"0\":\"" + op + "\""), type = new StringBuilder("\"0\":3");
		for (int i = 0; i < args.length; i++) {
			boolean n = args[i].startsWith("#");
			parm.append(",\"" + (i + 1) + "\":" + (n ? args[i].substring(1) : "\"" + args[i] + "\""));
			type.append(",\"" + (i + 1) + "\":" + (n ? 1 : 3));
		}
		entry.Send("client 1 1 54 {\"customid\":30,\"parm\":{" + parm + "},\"type\":{" + type + "}}");
	}

	/** Waits until each regex has matched one of the next output lines, in any order (they come from several threads). */
	static void ExpectAll(Proc p, String... regexes) throws InterruptedException {
		List<String> left = new ArrayList<String>(Arrays.asList(regexes));
		while (!left.isEmpty()) {
			String line = p.Expect("(?:" + String.join(")|(?:", left) + ")");
			for (int i = 0; i < left.size(); i++)
				if (Pattern.compile(left.get(i)).matcher(line).find()) {
					left.remove(i);
					break;
				}
		}
	}

	@AfterAll
	void Stop() {
		for (Proc p : new Proc[] { m_Entry1, m_Entry2, m_Game1, m_Game2, m_Pd, m_GameDb })
			if (p != null)
				p.close();
	}

	/**
	 * Issue 5 job 7 (and 27): hero2, made on game1, moves into scene 1 and gets 100 with a token and
	 * game2's registered entry address; the switch login (7) with it enters hero2 on game2.
	 */
	@Test
	@Order(1)
	void SwitchServer() throws Exception {
		Suite.Enter(m_Entry1, "acc2", "hero2", "", 2, 1);
		m_Entry1.Send("client 2 1 54 {\"customid\":30,\"parm\":{\"0\":\"move\",\"1\":350,\"2\":50},\"type\":{\"0\":3,\"1\":1,\"2\":1}}");
		String sw = m_Entry1.Expect("^RECV 100 2 1 ");
		assertTrue(sw.matches(".*\"ip\":\"127.0.0.1\",\"port\":\"" + m_EntryPort2 + "\",\"account\":\"acc2\".*"), sw);
		String token = sw.replaceAll(".*\"psw\":\"(\\d+)\".*", "$1");
		// as a client would, switch once game1 has let hero2 go (hero1 sees it leave: its save to gamedb is queued before);
		// the switch record (G2G 1) goes through pubdata and may still reach game2 after the client: it is closed (49) and retries
		m_Entry1.Expect("^RECV 57 1 1 ");
		String line = "";
		for (int i = 0; i < 20 && !line.startsWith("RECV 53"); i++, Thread.sleep(100)) {
			m_Entry2.Send("switch acc2 " + token + " 1 1");
			line = m_Entry2.Expect("^RECV (49|53) 1 1");
		}
		assertTrue(line.contains("\"isself\":true"), line);
		m_Entry2.Expect("^RECV 75 1 1");
	}

	/**
	 * Issue 5 job 6: game2's CustomByName / SysInfoByName (6 → 28) reach hero1's entry on game1 as
	 * 59 / 67, CustomByWorld (7) every entry as 46; the domain's by-name and by-account messages
	 * (29, 30, 31, 37) reach hero2 on game2.
	 */
	@Test
	@Order(2)
	void GameToGame() throws Exception {
		Op(m_Entry2, "byname", "hero1");
		ExpectAll(m_Entry1, "^RECV 59 1 1 \\{\"customid\":31,\"parm\":.*game2", "^RECV 67 1 1 .*\"strid\":\"pdm.sys\".*game2");
		Op(m_Entry1, "world");
		m_Entry2.Expect("^RECV 46 59 \\{\"customid\":32,.*game1");
		m_Entry1.Expect("^RECV 46 59 \\{\"customid\":32,.*game1");
		Op(m_Entry1, "domain", "hero2", "acc2");
		ExpectAll(m_Game2, "PDM cmd player acc2 \\{1\\},\\{c\\}", "PDM cmd player acc2 $");
		ExpectAll(m_Entry2, "^RECV 59 1 1 \\{\"customid\":502", "^RECV 67 1 1 .*\"strid\":\"STR\"", "^RECV 68 1 1 .*BOX",
				"^RECV 59 1 1 \\{\"customid\":505");
	}

	/**
	 * Issue 7 job 9: AddCommand handlers run for Command, CommandByName, CommandByAccount and
	 * CommandByScene, on this server and on the other one (CommandByAccount there is G2G 12).
	 */
	@Test
	@Order(3)
	void Commands() throws Exception {
		Op(m_Entry1, "self");
		m_Game1.Expect("PDM cmd player acc1 \\{self\\},\\{game1\\}");
		Op(m_Entry1, "cmdname", "hero1");
		m_Game1.Expect("PDM cmd player acc1 \\{byname\\},\\{game1\\}");
		Op(m_Entry1, "cmdname", "hero2");
		m_Game2.Expect("PDM cmd player acc2 \\{byname\\},\\{game1\\}");
		Op(m_Entry1, "byaccount", "acc1");
		m_Game1.Expect("PDM cmd player acc1 \\{byaccount\\},\\{game1\\}");
		Op(m_Entry1, "byaccount", "acc2");
		m_Game2.Expect("PDM cmd player acc2 \\{byaccount\\},\\{game1\\}");
		Op(m_Entry1, "byscene", "#50", "#50");
		m_Game1.Expect("PDM cmd scene 0 \\{byscene\\},\\{game1\\}");
		Op(m_Entry1, "byscene", "#350", "#50");
		m_Game2.Expect("PDM cmd scene 1 \\{byscene\\},\\{game1\\}");
	}

	/** Issue 5 job 5: hero1 on game1 is known to game2 through pubdata (25), and no longer once it left (26). */
	@Test
	@Order(4)
	void Presence() throws Exception {
		Op(m_Entry2, "where", "hero1");
		m_Game2.Expect("PDM where hero1 true");
		m_Entry1.Send("leave 1 1");
		for (long end = System.currentTimeMillis() + 10000; ; ) {
			Op(m_Entry2, "where", "hero1");
			if (m_Game2.Expect("PDM where hero1 ").endsWith("false"))
				break;
			assertTrue(System.currentTimeMillis() < end, "game2 still knows hero1");
			Thread.sleep(100);
		}
	}

	/** Issue 5 job 7: acc2, online on game2, logging in on game1 gets 73 there and is kicked on game2. */
	@Test
	@Order(5)
	void KickElsewhere() throws Exception {
		m_Entry1.Send("login acc2 pw 3 1");
		m_Entry1.Expect("^RECV 73 3 1 \\{\"type\":1\\}");
		m_Entry2.Expect("^RECV 49 1 1");
	}
}
