package com.d2.serv.gamedb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.test.Db;

/**
 * Save (job 6) and close (job 1): the deferred save reaches the DB at close and a new gamedb reads it back; a save
 * still queued when gamedb stops by itself reaches the DB too.
 */
class GamedbSaveCloseTest {
	static final String DB = "t_gamedbsave", GAME = DB + "_game", LOG = DB + "_log";

	@Test
	void SaveReachesDbAtClose() throws Exception {
		Gamedb.Fresh(GAME, LOG);
		Properties p = Gamedb.Settings(DB);
		byte[] model = { 4, 4 }, data = { 7, 7, 7 };
		try (Gamedb g = new Gamedb(p)) {
			g.Send(2, 1, 1, "Saver", "sv1", "", new byte[] { 1 });
			g.Reply(1, 1);
			g.Send(4, 2, 1, "Saver", "");
			RecvMsg rm = g.Reply(4, 2);
			rm.GetInt();
			rm.GetString();
			rm.GetString();
			String uid = rm.GetString();

			g.Send(10);
			g.Send(5, "Saver", "sv1", uid, "game1", 10f, 20f, 30f, 0, 1, model, data, "", 0);
			// the cache serves the save at once, the DB gets it later
			g.Send(4, 3, 1, "Saver", "k");
			rm = g.Reply(4, 3);
			rm.GetInt();
			rm.GetString();
			rm.GetString();
			rm.GetString();
			assertEquals("game1", rm.GetString());
			assertNull(Db.Sql(GAME, "SELECT roledata FROM role WHERE name='Saver'").get(0).get(0), "saved before the cache's heart");
			Gamedb.Poll(LOG, x -> x.size() == 1 && "1".equals(x.get(0).get(0)), "SELECT keyvalue FROM other WHERE keyname='playercount'");

			g.m_Proc.Send("close");
			g.m_Proc.WaitExit(20000);
		}
		List<Object> row = Db.Sql(GAME, "SELECT serverid, x, y, z, rolemodel, roledata FROM role WHERE name='Saver'").get(0);
		assertEquals(List.of("game1", 10f, 20f, 30f), row.subList(0, 4));
		assertArrayEquals(model, (byte[]) row.get(4));
		assertArrayEquals(data, (byte[]) row.get(5));
		assertEquals("0", Db.Sql(LOG, "SELECT keyvalue FROM other WHERE keyname='playercount'").get(0).get(0), "count cleared at close");

		// a new gamedb reads the saved role from the DB
		try (Gamedb g = new Gamedb(Gamedb.Settings(DB))) {
			g.Send(0, 4, 1, "sv1", -1, 0);
			g.Reply(1, 4);
			g.Send(4, 5, 1, "Saver", "");
			RecvMsg rm = g.Reply(4, 5);
			rm.GetInt();
			assertEquals("Saver", rm.GetString());
			rm.GetString();
			rm.GetString();
			assertEquals("game1", rm.GetString());
			assertEquals(10f, rm.GetFloat());
			assertEquals(20f, rm.GetFloat());
			assertEquals(30f, rm.GetFloat());
			assertArrayEquals(model, rm.GetByte());
			assertArrayEquals(data, rm.GetByte());

			// a save still queued when the last game server leaves (gamedb then stops by itself) reaches the DB too:
			// meanwhile the role thread waits on the locked role table in the read before it
			try (Connection c = DriverManager.getConnection(Db.SERVER + GAME, "root", ""); Statement st = c.createStatement()) {
				st.execute("LOCK TABLES role WRITE");
				g.Send(0, 6, 1, "sv-none", -1, 0);
				g.m_Proc.Expect("sv-none readroleinfo in roleinfothread begin");
				g.Send(5, "Saver", "sv1", "", "game2", 10f, 20f, 30f, 0, 1, model, data, "", 0);
				g.Send(12, "sv1", "Saver");
				g.ReplyNamed(6, "Saver");
				g.m_Peer.close();
				g.m_Proc.Expect("auto close wait");
				Thread.sleep(1000);
			}
			g.m_Proc.WaitExit(20000);
		}
		assertEquals("game2", Db.Sql(GAME, "SELECT serverid FROM role WHERE name='Saver'").get(0).get(0));
	}
}
