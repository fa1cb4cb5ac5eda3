package com.d2.serv.game;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.d2.serv.test.Db;
import com.d2.serv.test.Proc;
import com.d2.serv.test.Suite;

/** The game with islogin=1 (gamedb checks passwords) behind an entry that reports the caps pcu=1, allrolenum=1. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameLoginCapsTest {
	Suite m_Suite;
	Proc m_Entry;

	@BeforeAll
	void Start() throws Exception {
		Properties p = new Properties();
		p.setProperty("islogin", "1");
		m_Suite = new Suite("d2t_gamecaps", p, 1, 1);
		m_Entry = m_Suite.m_Entry;
		for (String account : new String[] { "acc1", "acc2", "acc3", "acc4" })
			Db.Sql(m_Suite.m_GameDb, "INSERT INTO account (account, password) VALUES (?, 'pw')", account);
	}

	@AfterAll
	void Stop() {
		m_Suite.close();
	}

	/** Job 2: with islogin=1 a wrong password gets 44 with -99011, the right one 44 with 0. */
	@Test
	@Order(1)
	void PasswordChecked() throws Exception {
		m_Entry.Send("login acc1 wrong 1 1");
		m_Entry.Expect("^RECV 44 1 1 acc1 -99011$");
		m_Suite.Login("acc1", 1, 2);
	}

	/** Job 7: the player past the PCU cap gets 44 with 3; the role past the role cap (acc4, still at its role list) gets 52 with 6. */
	@Test
	@Order(2)
	void LicenceCapsHold() throws Exception {
		m_Suite.Login("acc4", 4, 1);
		m_Suite.Enter("acc2", "first1", 2, 1);
		m_Entry.Send("login acc3 pw 3 1");
		m_Entry.Expect("^RECV 44 3 1 acc3 3$");
		m_Entry.Send("client 4 1 51 {\"type\":2,\"name\":\"second1\"}");
		m_Entry.Expect("^RECV 52 4 1 \\{\"type\":1,\"res\":6\\}");
	}

	/** Job 7: the caps hold when gamedb connects after the entry reported them (a game, the entry, then gamedb). */
	@Test
	@Order(3)
	void CapsSentToGamedbStartedLater() throws Exception {
		String port = String.valueOf(Proc.FreePort());
		try (Proc game = Suite.Game(m_Suite.m_GameDbProc, null, Suite.Props("gamedbport", port), null)) {
			game.Expect("GameServer started on Port");
			try (Proc entry = Suite.Entry(game, 1, 1); Proc gamedb = Suite.GameDb("d2t_gamecapslate", Suite.Props("gamedb.PORT", port))) {
				gamedb.Expect("GameServer connect success");
				// gamedb's answer to the game's handshake comes a moment later: until then a login gets no role list
				int i = 0;
				do
					entry.Send("login probe" + ++i + " pw 9 " + i);
				while (!entry.Sees("^RECV 51 9 " + i + " ", 1000));
				Suite.Enter(entry, "late1", "late1", "", 1, 1);
				entry.Send("login late2 pw 2 1");
				entry.Expect("^RECV 44 2 1 late2 3$");
			}
		}
	}

	/** Start: at the end of its console input (a start with no console) the game runs on without an exception. */
	@Test
	@Order(4)
	void ConsoleEndKeepsServing() throws Exception {
		m_Suite.m_Game.CloseConsole();
		m_Entry.Send("login acc1 wrong 5 1");
		m_Entry.Expect("^RECV 44 5 1 acc1 -99011$");
		assertFalse(m_Suite.m_Game.Sees("NullPointerException", 1000));
	}
}
