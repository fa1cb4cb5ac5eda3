package com.d2.serv.gamedb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.d2.serv.ServerPublic.RecvMsg;

/** The licence caps from 18 (jobs 3 and 4) and the split player log (job 9), in a gamedb of their own. */
class GamedbCapsTest {
	static final String DB = "t_gamedbcap", GAME = DB + "_game", LOG = DB + "_log";

	static int Res(Gamedb g, int type, int idx) throws Exception {
		RecvMsg rm = g.Reply(type, idx);
		rm.GetInt();
		if (type == 34) {
			rm.GetString();
			rm.GetString();
		}
		return rm.GetInt();
	}

	@Test
	void CapsStayInForce() throws Exception {
		Gamedb.Fresh(GAME, LOG);
		Properties p = Gamedb.Settings(DB);
		p.setProperty("splittable", "1");
		try (Gamedb g = new Gamedb(p)) {
			g.Send(18, 1, 2);
			g.Sync();
			// role cap 2: the third role is refused with 6, and a later 18 with 0 (no cap) or more does not lift it
			g.Send(2, 1, 1, "CapA", "ca", "", new byte[] { 1 });
			assertEquals(1, Res(g, 1, 1));
			g.Send(2, 2, 1, "CapB", "cb", "", new byte[] { 1 });
			assertEquals(1, Res(g, 1, 2));
			g.Send(2, 3, 1, "CapC", "cc", "", new byte[] { 1 });
			assertEquals(6, Res(g, 2, 3));
			g.Send(18, 0, 0);
			g.Send(18, 50, 50);
			g.Sync();
			g.Send(2, 4, 1, "CapC", "cc", "", new byte[] { 1 });
			assertEquals(6, Res(g, 2, 4));
			assertEquals(2, Gamedb.Poll(GAME, r -> true, "SELECT name FROM role").size());

			// player cap 1 with one player in: role list (cached account or not) and enter answer 34 with 3
			g.Send(10);
			g.Sync();
			g.Send(0, 5, 1, "ca", -1, 0);
			assertEquals(3, Res(g, 34, 5));
			g.Send(0, 6, 1, "zz", -1, 0);
			assertEquals(3, Res(g, 34, 6));
			g.Send(4, 7, 1, "CapA", "");
			assertEquals(3, Res(g, 34, 7));
			// the player leaves: the list is served again
			g.Send(11);
			g.Sync();
			g.Send(0, 8, 1, "ca", -1, 0);
			assertEquals(1, Res(g, 1, 8));

			// splittable=1: type 250 goes to playerlog3, type 5001 nowhere
			g.Send(7, "Splitter", "u", 250, "f", "", "", "", "", "n");
			g.Send(7, "Splitter", "u", 5001, "f", "", "", "", "", "n");
			g.Send(7, "Splitter", "u", 1, "f", "", "", "", "", "n");
			List<List<Object>> r = Gamedb.Poll(LOG, x -> x.size() == 1, "SELECT type FROM playerlog1 WHERE name='Splitter'");
			assertEquals(1, r.get(0).get(0));
			r = Gamedb.Poll(LOG, x -> x.size() == 1, "SELECT type FROM playerlog3 WHERE name='Splitter'");
			assertEquals(250, r.get(0).get(0));
			int n = 0;
			for (int t = 1; t <= 51; t++)
				n += Gamedb.Poll(LOG, x -> true, "SELECT type FROM playerlog" + t + " WHERE name='Splitter'").size();
			assertEquals(2, n, "5001 is dropped");
		}
	}
}
