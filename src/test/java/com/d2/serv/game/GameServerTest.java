package com.d2.serv.game;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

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

/** gamedb, the game server (islogin=0, no caps) and the entry stand-in as processes; the shipped example module. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameServerTest {
	Suite m_Suite;
	Proc m_Entry;

	@BeforeAll
	void Start() throws Exception {
		m_Suite = new Suite("d2t_game", null, 0, 0);
		m_Entry = m_Suite.m_Entry;
	}

	@AfterAll
	void Stop() {
		m_Suite.close();
	}

	/** Job 1: every resource loads without a complaint and the entry got the game's 10000 with the game time. */
	@Test
	@Order(1)
	void StartLoadsResourcesAndAnswersTheEntry() {
		String hello = m_Entry.Lines().stream().filter(l -> l.startsWith("RECV 10000 ")).findFirst().get();
		long now = Long.parseLong(hello.split(" ")[3]);
		assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) < 60, hello);
		for (String line : m_Suite.m_Game.Lines())
			assertFalse(line.contains("err") || line.contains("not find") || line.contains("Exception"), line);
	}

	/** Jobs 2 and 3: with islogin=0 any password is let in (44 with 0); an account without a role gets 51 with rolecount 0. */
	@Test
	@Order(2)
	void LoginWithoutCheckListsNoRole() throws Exception {
		m_Entry.Send("login nobody anything 2 1");
		m_Entry.Expect("^RECV 44 2 1 nobody 0$");
		m_Entry.Expect("^RECV 51 2 1 \\{\"rolecount\":0");
	}

	/** Job 4: the name check (bad length 4, free 1), create (99 + 51), a taken name 52 with 2. */
	@Test
	@Order(3)
	void NameCheckAndCreateRole() throws Exception {
		m_Suite.Login("creator", 3, 1);
		m_Entry.Send("client 3 1 51 {\"type\":1,\"name\":\"abc\"}");
		m_Entry.Expect("^RECV 52 3 1 \\{\"type\":1,\"res\":4\\}");
		m_Entry.Send("client 3 1 51 {\"type\":1,\"name\":\"maker1\"}");
		m_Entry.Expect("^RECV 52 3 1 \\{\"type\":1,\"res\":1\\}");
		m_Entry.Send("client 3 1 51 {\"type\":2,\"name\":\"maker1\"}");
		m_Entry.Expect("^RECV 99 3 1 maker1$");
		m_Entry.Expect("^RECV 51 3 1 \\{\"rolecount\":1,.*\"name\":\"maker1\"");
		m_Suite.Login("copier", 4, 1);
		m_Entry.Send("client 4 1 51 {\"type\":2,\"name\":\"maker1\"}");
		m_Entry.Expect("^RECV 52 4 1 \\{\"type\":1,\"res\":2\\}");
	}

	/** Job 5: select the role: 70, the player's and the scene's 53, 75; the same account again while online gets 73. */
	@Test
	@Order(4)
	void EnterSceneAndSecondLogin() throws Exception {
		String self = m_Suite.Enter("walker", "walker1", 5, 1);
		assertTrue(self.contains("\"classname\":\"Player\"") && self.contains("\"Name\":\"walker1\""), self);
		List<String> lines = m_Entry.Lines();
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("RECV 53 5 1 ") && l.contains("\"classname\":\"Scene\"") && l.contains("\"config\":\"s1001\"")));
		m_Entry.Send("login walker pw 6 1");
		m_Entry.Expect("^RECV 73 6 1 \\{\"type\":1\\}");
	}

	/** Job 6: leave (8) saves the role through gamedb; logging in again lists it (99 + 51) and brings the saved value back. */
	@Test
	@Order(5)
	void LeaveSavesTheRole() throws Exception {
		m_Suite.Enter("saver", "saver1", 7, 1);
		m_Entry.Send("client 7 1 54 {\"customid\":1,\"parm\":{\"0\":4242},\"type\":{\"0\":1}}");
		m_Entry.Expect("^RECV 67 7 1 .*example.saveint.*4242");
		m_Entry.Send("leave 7 1");
		m_Suite.m_Game.Expect("scene del player:saver1");
		m_Entry.Send("login saver pw 7 2");
		m_Entry.Expect("^RECV 99 7 2 saver1$");
		m_Entry.Expect("^RECV 51 7 2 .*\"name\":\"saver1\"");
		m_Entry.Send("client 7 2 52 {\"name\":\"saver1\"}");
		String self = m_Entry.Expect("^RECV 53 7 2 \\{\"isself\":true");
		assertTrue(self.contains("\"SaveInt\":4242"), self);
	}

	/**
	 * Jobs 6 and 1: a dropped entry saves its players (the value comes back through a new entry); then `close` saves
	 * the players online, stops the game, and gamedb writes the role to the database.
	 */
	@Test
	@Order(100)
	void EntryDropAndCloseSave() throws Exception {
		m_Suite.Enter("dropper", "dropper1", 8, 1);
		m_Entry.Send("client 8 1 54 {\"customid\":1,\"parm\":{\"0\":5151},\"type\":{\"0\":1}}");
		m_Entry.Expect("^RECV 67 8 1 .*example.saveint.*5151");
		m_Entry.close();
		m_Suite.m_Game.Expect("scene del player:dropper1");
		m_Entry = m_Suite.StartEntry(0, 0);
		String self = m_Suite.Enter("dropper", "dropper1", 8, 2);
		assertTrue(self.contains("\"SaveInt\":5151"), self);
		m_Entry.Send("client 8 2 54 {\"customid\":1,\"parm\":{\"0\":74565},\"type\":{\"0\":1}}");
		m_Entry.Expect("^RECV 67 8 2 .*example.saveint.*74565");
		m_Suite.m_Game.Send("close");
		m_Suite.m_Game.WaitExit(20000);
		m_Suite.m_GameDbProc.Expect("auto close wait");
		byte[] value = { 0x45, 0x23, 0x01, 0x00 };
		long end = System.currentTimeMillis() + 10000;
		while (!Contains((byte[]) Db.Sql(m_Suite.m_GameDb, "SELECT roledata FROM role WHERE name=?", "dropper1").get(0).get(0), value)) {
			assertTrue(System.currentTimeMillis() < end, "role not saved with SaveInt 74565");
			Thread.sleep(200);
		}
	}

	static boolean Contains(byte[] data, byte[] part) {
		for (int i = 0; data != null && i + part.length <= data.length; i++)
			if (java.util.Arrays.equals(data, i, i + part.length, part, 0, part.length))
				return true;
		return false;
	}
}
