package com.d2.serv.interior;

import java.nio.file.Files;
import java.nio.file.Path;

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
 * The game's interior (platform) jobs: gamedb, pubdata and the game (islogin=1, platformlogin=1,
 * logic module com.d2.serv.interior.platform) as processes, driven through the entry and interior
 * stand-ins. The interior is started after the game, and restarted once.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InteriorTest {
	Proc m_Gamedb, m_Pd, m_Game, m_Interior, m_Entry;
	String m_InteriorPort, m_Accounts;

	@BeforeAll
	void Start() throws Exception {
		m_Gamedb = Suite.GameDb("d2i", null);
		m_Pd = Suite.PubData("d2i", null);
		m_InteriorPort = String.valueOf(Proc.FreePort());
		// the test module's LogicModule.ini comes first on the game's classpath
		Path mod = Files.createTempDirectory("d2-interior-module");
		Files.createDirectories(mod.resolve("res/Resource"));
		Files.writeString(mod.resolve("res/Resource/LogicModule.ini"), "[module]\nm1=com.d2.serv.interior.platform\n");
		// two pubdata slots: the first (pd0) is down, the second is pubdata pd1
		m_Game = Suite.Game(m_Gamedb, m_Pd, Suite.Props("interiorip", "127.0.0.1", "interiorport", m_InteriorPort, "islogin", "1",
				"platformlogin", "1", "pdservercount", "2", "pd1name", "pd0", "pd1port", String.valueOf(Proc.FreePort()), "pd2name", "pd1",
				"pd2ip", "127.0.0.1", "pd2port", String.valueOf(Suite.PdPort(m_Pd))), mod.toFile());
		m_Game.Expect("GameServer started on Port", 30000);

		Path accounts = Files.createTempFile("d2-interior-accounts", ".txt");
		Files.writeString(accounts, "acc1 pw1\nacc2 pw2\nacc3 pw3 key3\nacc5 pw5\nacc6 pw6\nacc7 pw7\n");
		m_Accounts = accounts.toString();
		m_Interior = new Proc("interior", "standin.InteriorStandIn", null, m_InteriorPort, m_Accounts);
		m_Interior.Expect("RECV 10000 1 game1", 30000);
		m_Entry = Suite.Entry(m_Game, 100, 100);
	}

	@AfterAll
	void Stop() {
		for (Proc p : new Proc[] { m_Entry, m_Interior, m_Game, m_Pd, m_Gamedb })
			if (p != null)
				p.close();
	}

	/** Job 4: the entry's licence report goes to the connected pubdata (11), whose 10002 makes the game report ready (4). */
	@Test
	@Order(1)
	void GameReady() throws Exception {
		m_Interior.Expect("^RECV 4$");
	}

	/** Job 2: entry 6 → interior 1 → 5 → 44 and the role list; a wrong password gives the interior's code. */
	@Test
	@Order(2)
	void PlatformLogin() throws Exception {
		m_Entry.Send("login acc1 pw1 1 1");
		m_Interior.Expect("^RECV 1 acc1 pw1 1 1 127.0.0.1$");
		m_Entry.Expect("^RECV 44 1 1 acc1 0$");
		m_Entry.Expect("^RECV 51 1 1 .*\"rolecount\":0");
		m_Entry.Send("login acc2 bad 2 2");
		m_Entry.Expect("^RECV 44 2 2 acc2 -99011$");
	}

	/** Job 3: entry 5 with a web key → interior 2 → 5 → login. */
	@Test
	@Order(2)
	void WebLogin() throws Exception {
		m_Entry.Send("weblogin key3 3 3");
		m_Interior.Expect("^RECV 2 key3 3 3 127.0.0.1$");
		m_Entry.Expect("^RECV 44 3 3 acc3 0$");
		m_Entry.Expect("^RECV 51 3 3 .*\"account\":\"acc3\"");
	}

	/** Job 5: a player leaving is reported to the interior (3). */
	@Test
	@Order(2)
	void Leave() throws Exception {
		Login("acc5", 5);
		m_Entry.Send("leave 5 5");
		m_Interior.Expect("^RECV 3 acc5 127.0.0.1$");
	}

	/** Job 6: a platform message (1) reaches GameWorld OnPlatformMessage, whose module answers with 0. */
	@Test
	@Order(2)
	void PlatformMessage() throws Exception {
		m_Interior.Send("msg hello");
		m_Interior.Expect("^RECV 0 echo hello$");
	}

	/** Job 6: kick (2) closes the client; kick with the DB flag (6) closes it and tells gamedb (21). */
	@Test
	@Order(2)
	void Kick() throws Exception {
		Login("acc6", 6);
		m_Interior.Send("kick acc6");
		m_Entry.Expect("^RECV 49 6 6$");
		Login("acc7", 7);
		m_Interior.Send("kickdb acc7");
		m_Entry.Expect("^RECV 49 7 7$");
		m_Gamedb.Expect("kick db player .*acc7");
	}

	/** Job 1: a restarted interior is connected to again (ConnectThread). */
	@Test
	@Order(3)
	void Reconnect() throws Exception {
		m_Interior.close();
		m_Interior = new Proc("interior", "standin.InteriorStandIn", null, m_InteriorPort, m_Accounts);
		m_Interior.Expect("RECV 10000 1 game1", 30000);
	}

	/** Job 6: server control 4: types 1/2 → 46 with 77, type 3 → 26, type 4 shuts the game down. */
	@Test
	@Order(4)
	void ServerControl() throws Exception {
		m_Interior.Send("control 1 5");
		m_Entry.Expect("^RECV 46 77 \\{\"type\":1,\"parm\":5\\}$");
		m_Interior.Send("control 3 0");
		m_Entry.Expect("^RECV 26$");
		m_Interior.Send("control 4 0");
		m_Game.WaitExit(20000);
	}

	void Login(String account, int index) throws Exception {
		m_Entry.Send("login " + account + " pw" + account.substring(3) + " " + index + " " + index);
		m_Entry.Expect("^RECV 44 " + index + " " + index + " " + account + " 0$");
	}
}
