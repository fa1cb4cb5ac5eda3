/*
 * Runs one gamedb process for all tests, started on fresh game and log databases before them and
 * closed after. Each test sends typed messages through the peer and reads the answer picked out by
 * client index (Reply) or by role name (ReplyNamed); where gamedb writes without answering, the
 * test polls the database until the rows change. Each test uses its own account and role names in
 * the shared databases.
 */
package com.d2.serv.gamedb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.test.Db;
import com.d2.serv.test.Proc;

/** Jobs 1-5 and 7-9 of issue 3 against one gamedb process (deldays 3, no player-log split). */
class GamedbTest {
	static final String DB = "t_gamedb", GAME = DB + "_game", LOG = DB + "_log";
	/**
	 * One day in milliseconds, 24*60*60*1000 = 86,400,000; the long literal keeps the product and
	 * later multiples in long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Set by Start; stays null if the Gamedb constructor throws, which Stop checks.
	 */
	static Gamedb g;

	@BeforeAll
	static void Start() throws Exception {
		Gamedb.Fresh(GAME, LOG);
		g = new Gamedb(Gamedb.Settings(DB));
	}

	@AfterAll
	static void Stop() throws Exception {
		if (g != null)
			g.close();
	}

	/** A role written straight into the game DB. */
	static void Role(String name, String account, String uid, long deltime) throws Exception {
		// Fixed columns (serverid game1, position 1.5, 2.5, -3, model {1,2,3}, data {9,8}) are
		// what Enter and Delete compare replies and archive rows against; a deltime of 0 leaves
		// the role unmarked for deletion.
		Db.Sql(GAME, "INSERT INTO role (name, account, uid, serverid, x, y, z, rolemodel, roledata, deltime, createtime)"
				+ " VALUES (?, ?, ?, 'game1', 1.5, 2.5, -3, ?, ?, ?, 1000)", name, account, uid, new byte[] { 1, 2, 3 },
				new byte[] { 9, 8 }, deltime);
	}

	@Test
	void Time() throws Exception {
		long before = System.currentTimeMillis();
		g.Send(6);
		// Type 6 is answered with type 5 holding gamedb's clock as epoch milliseconds; one second
		// of slack on each side covers the time between the reads.
		long t = g.m_Peer.Expect(5).GetLong();
		assertTrue(t >= before - 1000 && t <= System.currentTimeMillis() + 1000, "time " + t);
	}

	@Test
	void Login() throws Exception {
		Db.Sql(GAME, "INSERT INTO account (account, password) VALUES ('lg1', 'secret')");
		int[] res = new int[3];
		String[] psw = { "secret", "nope", "secret" };
		String[] acc = { "lg1", "lg1", "lg-unknown" };
		for (int i = 0; i < 3; i++) {
			g.Send(9, 100 + i, 7, "10.0.0.1", acc[i], psw[i]);
			// Reply has already consumed the client index, so reading resumes at the echoed second
			// int and address.
			RecvMsg rm = g.Reply(34, 100 + i);
			assertEquals(7, rm.GetInt());
			assertEquals("10.0.0.1", rm.GetString());
			assertEquals(acc[i], rm.GetString());
			res[i] = rm.GetInt();
		}
		// Right password gives 0, wrong password -99011, unknown account -99007.
		assertArrayEquals(new int[] { 0, -99011, -99007 }, res);
	}

	@Test
	void RoleList() throws Exception {
		g.Send(0, 200, 1, "rl-none", -1, 0);
		// As in every later Reply, the first int read here follows the client index that Reply has
		// already consumed.
		RecvMsg rm = g.Reply(1, 200);
		assertEquals(1, rm.GetInt());
		assertEquals(0, rm.GetInt());
		assertEquals("rl-none", rm.GetString());

		Role("RlOne", "rl-one", "x-1", 0);
		g.Send(0, 201, 1, "rl-one", -1, 0);
		rm = g.Reply(1, 201);
		rm.GetInt();
		assertEquals(1, rm.GetInt());
		assertEquals("RlOne", rm.GetString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, rm.GetByte());

		// An account whose state is 1 is refused: the list request is answered with type 34 and
		// code -99003 instead of type 1.
		Db.Sql(GAME, "INSERT INTO account (account, password, state) VALUES ('rl-killed', 'p', 1)");
		Role("RlKilled", "rl-killed", "x-2", 0);
		g.Send(0, 202, 1, "rl-killed", -1, 0);
		rm = g.Reply(34, 202);
		rm.GetInt();
		rm.GetString();
		assertEquals("rl-killed", rm.GetString());
		assertEquals(-99003, rm.GetInt());
	}

	@Test
	void CreateRole() throws Exception {
		g.Send(1, 300, 1, "Maker");
		// Type 1 checks a name: 1 means free, 2 means taken, answered as type 2.
		RecvMsg rm = g.Reply(2, 300);
		rm.GetInt();
		assertEquals(1, rm.GetInt(), "name free");

		byte[] model = { 5, 6, 7 };
		g.Send(2, 301, 1, "Maker", "cr1", "", model);
		rm = g.Reply(1, 301);
		rm.GetInt();
		assertEquals(1, rm.GetInt());
		assertEquals("Maker", rm.GetString());
		assertArrayEquals(model, rm.GetByte());
		List<List<Object>> row = Db.Sql(GAME, "SELECT account, uid, serverid, deltime FROM role WHERE name='Maker'");
		assertEquals("cr1", row.get(0).get(0));
		String uid = (String) row.get(0).get(1);
		assertTrue(uid.matches("tg-\\d+"), uid);
		assertEquals("", row.get(0).get(2));
		assertEquals(0L, ((Number) row.get(0).get(3)).longValue());
		// The uid is the servergroup tg plus a serial, and roleserial holds the next one: uid
		// tg-41 leaves roleserial at "42".
		int serial = Integer.parseInt(uid.substring(3));
		assertEquals(String.valueOf(serial + 1),
				Db.Sql(GAME, "SELECT keyvalue FROM keyvalue WHERE keyname='roleserial'").get(0).get(0));

		g.Send(1, 302, 1, "Maker");
		rm = g.Reply(2, 302);
		rm.GetInt();
		assertEquals(2, rm.GetInt(), "name taken");
		// Creating with a taken name is answered as type 2 with code 2, and no role row is written
		// for cr2.
		g.Send(2, 303, 1, "Maker", "cr2", "", model);
		rm = g.Reply(2, 303);
		rm.GetInt();
		assertEquals(2, rm.GetInt(), "create with a taken name");
		assertEquals(0, Db.Sql(GAME, "SELECT * FROM role WHERE account='cr2'").size());
	}

	@Test
	void Enter() throws Exception {
		Db.Sql(GAME, "INSERT INTO account (account, password, gmlevel, adult) VALUES ('en1', 'p', 3, 0)");
		Role("Enterer", "en1", "tg-900", 0);
		// The list request carries adult flag 1 and time 600; the enter reply reports these rather
		// than the account's adult column 0, while the gm level 3 comes from the account.
		g.Send(0, 400, 1, "en1", 1, 600);
		g.Reply(1, 400);
		g.Send(4, 401, 2, "Enterer", "");
		RecvMsg rm = g.Reply(4, 401);
		assertEquals(2, rm.GetInt());
		assertEquals("Enterer", rm.GetString());
		assertEquals("en1", rm.GetString());
		assertEquals("tg-900", rm.GetString());
		assertEquals("game1", rm.GetString());
		assertEquals(1.5f, rm.GetFloat());
		assertEquals(2.5f, rm.GetFloat());
		assertEquals(-3f, rm.GetFloat());
		assertArrayEquals(new byte[] { 1, 2, 3 }, rm.GetByte());
		assertArrayEquals(new byte[] { 9, 8 }, rm.GetByte());
		assertEquals(3, rm.GetInt(), "gm level");
		assertEquals(1, rm.GetInt(), "adult");
		assertEquals(600, rm.GetInt(), "adult time");
		assertEquals(0, rm.GetInt(), "flag");

		// 15 sets the role's switch key: a full read with another key (402) or with the key once used (404) is
		// refused, and logged; the key (403) is served, and after the leave's save ("" drops the key) an enter (405)
		g.Send(15, "Enterer", "tok");
		g.Send(4, 402, 2, "Enterer", "bad");
		g.Send(4, 403, 2, "Enterer", "tok");
		g.Send(4, 404, 2, "Enterer", "tok");
		g.Send(5, "Enterer", "en1", "tg-900", "game1", 1.5f, 2.5f, -3f, 3, 1, new byte[] { 1, 2, 3 }, new byte[] { 9, 8 }, "", 600);
		g.Send(4, 405, 2, "Enterer", "");
		// Reading the next two type-4 replies in order shows 402 and 404 got none, only the served
		// key and the enter after the save.
		assertEquals(403, g.m_Peer.Expect(4).GetInt());
		assertEquals(405, g.m_Peer.Expect(4).GetInt());
		g.m_Proc.Expect("name: Enterer pws: tok,read role all info error");
		// 21 kicks the account's role out of the switch keys
		g.Send(21, "en1");
		g.m_Proc.Expect("kick db player success en1");
	}

	@Test
	void StartAndConsoleEnd() throws Exception {
		// a second gamedb on the port in use cannot listen: it stops instead of running on without it
		try (Proc p = new Proc("gamedb2", "com.d2.serv.gamedb.Main", g.m_Proc.m_Settings)) {
			p.WaitExit(30000);
		}
		// no console (stdin at its end): the console loop ends without an exception and the server runs on
		g.m_Proc.CloseConsole();
		// A reply here shows gamedb still handles messages after its console input ended.
		g.Sync();
		assertFalse(g.m_Proc.Sees("Exception in thread \"main\" java.lang.NullPointerException", 1000));
	}

	@Test
	void Delete() throws Exception {
		// inside the grace period: 7 with the seconds left; 17 cancels and answers 1
		g.Send(2, 500, 1, "Goner", "de1", "", new byte[] { 1 });
		g.Reply(1, 500);
		// Type 16 marks the role for deletion; the grace is 3 days, so the list answers 7 with
		// about 259,200 seconds left, allowing a minute for the round trip.
		g.Send(16, 501, 1, "Goner", "de1", "", 0);
		g.Send(0, 502, 1, "de1", -1, 0);
		RecvMsg rm = g.Reply(7, 502);
		rm.GetInt();
		int left = rm.GetInt();
		assertTrue(left > 3 * 86400 - 60 && left <= 3 * 86400, "seconds left " + left);
		g.Send(17, 503, 1, "de1");
		rm = g.Reply(1, 503);
		rm.GetInt();
		assertEquals(1, rm.GetInt());
		assertEquals("Goner", rm.GetString());
		g.Send(0, 504, 1, "de1", -1, 0);
		rm = g.Reply(1, 504);
		rm.GetInt();
		assertEquals(1, rm.GetInt(), "deletion cancelled");

		// past the grace period (deletion time set in the DB 4 days back): archived, deleted, 9 to the game
		Role("Gone", "de2", "tg-901", System.currentTimeMillis() - 4 * DAY);
		g.Send(0, 505, 1, "de2", -1, 0);
		rm = g.m_Peer.Expect(9);
		assertEquals("Gone", rm.GetString());
		assertEquals("de2", rm.GetString());
		assertEquals("tg-901", rm.GetString());
		rm = g.Reply(1, 505);
		rm.GetInt();
		assertEquals(0, rm.GetInt(), "no role left");
		assertEquals(0, Db.Sql(GAME, "SELECT * FROM role WHERE name='Gone'").size());
		List<List<Object>> arch = Db.Sql(GAME, "SELECT uid, account, roledata FROM delrole WHERE name='Gone'");
		assertEquals(1, arch.size());
		assertEquals("tg-901", arch.get(0).get(0));
		assertEquals("de2", arch.get(0).get(1));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) arch.get(0).get(2));
	}

	@Test
	void PurseAndGifts() throws Exception {
		Db.Sql(GAME, "INSERT INTO purse (account, purse) VALUES ('pu1', 100)");
		g.Send(12, "pu1", "Payer");
		assertEquals(100, g.ReplyNamed(6, "Payer").GetInt());
		g.Send(13, "pu1", 30);
		// Spending 30 of 100 gets no reply, so the purse is polled until it reads 70.
		Gamedb.Poll(GAME, r -> ((Number) r.get(0).get(0)).intValue() == 70, "SELECT purse FROM purse WHERE account='pu1'");
		g.Send(12, "pu1", "Payer");
		assertEquals(70, g.ReplyNamed(6, "Payer").GetInt());

		// Type 19 answers with the earliest time's gifts only: time 5, count 2, g1 and g2; type 20
		// with time 5 removes those, leaving g3 at time 9.
		Db.Sql(GAME, "INSERT INTO gift (account, time, gift) VALUES ('gf1', 5, 'g1'), ('gf1', 5, 'g2'), ('gf1', 9, 'g3')");
		g.Send(19, "gf1", "Gifted");
		RecvMsg rm = g.ReplyNamed(8, "Gifted");
		assertEquals(5, rm.GetInt());
		assertEquals(2, rm.GetInt());
		assertEquals("g1", rm.GetString());
		assertEquals("g2", rm.GetString());
		g.Send(20, "gf1", 5);
		Gamedb.Poll(GAME, r -> r.size() == 1, "SELECT gift FROM gift WHERE account='gf1'");
		g.Send(19, "gf1", "Gifted");
		rm = g.ReplyNamed(8, "Gifted");
		assertEquals(9, rm.GetInt());
		assertEquals(1, rm.GetInt());
		assertEquals("g3", rm.GetString());
	}

	@Test
	void Logs() throws Exception {
		g.Send(7, "Logger", "tg-7", 250, "f", "k1", "k2", "k3", "k4", "a note");
		List<List<Object>> r = Gamedb.Poll(LOG, x -> x.size() == 1,
				"SELECT uid, type, find, key1, key4, note FROM playerlog1 WHERE name='Logger'");
		assertEquals(List.of("tg-7", 250, "f", "k1", "k4", "a note"), r.get(0));
		g.Send(8, "cfg1", "tg-7", 3, "Logger", "f2", "n2");
		r = Gamedb.Poll(LOG, x -> x.size() == 1, "SELECT config, type, user, find, note FROM itemlog WHERE uid='tg-7'");
		assertEquals(List.of("cfg1", 3, "Logger", "f2", "n2"), r.get(0));
		g.Send(14, "gm1", "/kick x", "n3");
		r = Gamedb.Poll(LOG, x -> x.size() == 1, "SELECT com, note FROM gmcomlog WHERE account='gm1'");
		assertEquals(List.of("/kick x", "n3"), r.get(0));

		g.Send(10);
		// Types 10 and 11 count a player in and out, seen as playercount 1 then 0 in the log
		// database's other table.
		Gamedb.Poll(LOG, x -> x.size() == 1 && "1".equals(x.get(0).get(0)), "SELECT keyvalue FROM other WHERE keyname='playercount'");
		Thread.sleep(20);
		g.Send(11);
		Gamedb.Poll(LOG, x -> x.size() == 1 && "0".equals(x.get(0).get(0)), "SELECT keyvalue FROM other WHERE keyname='playercount'");
	}
}
