package com.d2.serv.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.test.Db;

/** IKernel jobs through one running gamedb + game server + entry stand-in, driven by the test module. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KernelModuleTest {
	KernelServer m_S;

	@BeforeAll
	void Start() throws Exception {
		m_S = new KernelServer("k7_mod", false);
		m_S.Enter("acc", 1, "hero");
	}

	@AfterAll
	void Stop() {
		if (m_S != null)
			m_S.close();
	}

	List<String> Kt(String prefix) {
		return m_S.m_Game.Lines().stream().filter(l -> l.startsWith("KT " + prefix)).collect(Collectors.toList());
	}

	// job 1: module life and class events in priority order, a 0 stops the chain; role creation fields and role list
	@Test
	void Events() throws Exception {
		List<String> all = Kt("");
		assertTrue(all.indexOf("KT Initialize") < all.indexOf("KT ThreadInitialize 8 1"), all.toString());
		assertEquals(List.of("KT OnLoad 1", "KT OnLoad 2", "KT OnLoad 3"), Kt("OnLoad ").subList(0, 3));
		assertEquals("KT OnCreateRole 3 7", Kt("OnCreateRole").get(0));
		assertTrue(Kt("OnAdd").size() > 0 && Kt("OnEntry 0").size() > 0 && Kt("OnLoadAfter 7").size() > 0, all.toString());
		assertTrue(m_S.m_Entry.Lines().stream().anyMatch(l -> l.matches("RECV 51 1 1 .*\"rolecount\":0.*kt.default.*")));
		assertTrue(m_S.m_Entry.Lines().stream().anyMatch(l -> l.matches("RECV 51 1 1 .*\"Level\":7.*")));
		// the example module is loaded as well and greets the player
		assertTrue(m_S.m_Entry.Lines().stream().anyMatch(l -> l.contains("\"strid\":\"example.welcome\"")));
	}

	// job 2: property set/query of each type, public change to the client, callback with the old value
	@Test
	void Properties() throws Exception {
		m_S.Op("prop");
		m_S.m_Game.Expect("KT ProCb 0");
		m_S.m_Game.Expect("KT prop 5 1.5 abc true");
		m_S.m_Entry.Expect("RECV 55 1 1 .*\"IntA\":5");
	}

	// job 3: record rows and values, the client told, record callback (model records: ObjectsAndScenes)
	@Test
	void Records() throws Exception {
		m_S.Op("rec");
		m_S.m_Game.Expect("KT RecCb 5 0 4");
		m_S.m_Game.Expect("KT RecCb 1 0 0");
		m_S.m_Game.Expect("KT RecCb 3 1 -1");
		m_S.m_Game.Expect("KT rec 1 9 a");
		m_S.m_Game.Expect("KT RecCb 4 -1 -1");
		m_S.m_Entry.Expect("RECV 5[67] 1 1 .*TempRec");
	}

	// job 6: custom frequency, message box shown and answered, custom/sysinfo object parameters
	@Test
	void ClientPackets() throws Exception {
		for (int i = 0; i < 2; i++)
			m_S.m_Entry.Send("client 1 1 54 {\"customid\":11,\"parm\":{},\"type\":{}}");
		m_S.Op("msgbox");
		m_S.m_Entry.Expect("RECV 68 1 1 .*\"msgboxid\":5");
		m_S.m_Entry.Send("client 1 1 55 {\"msgboxid\":5,\"res\":1,\"parm\":{\"0\":\"yes\"},\"type\":{\"0\":3}}");
		m_S.m_Game.Expect("KT MsgBox 5 1 yes");
		assertEquals(1, Kt("Freq").size());
		m_S.Op("custom");
		m_S.m_Entry.Expect("RECV 59 1 1 \\{\"customid\":20,\"parm\":\\{\"0\":\\{\"obj1\"");
		m_S.m_Entry.Expect("RECV 67 1 1 \\{\"type\":2,\"strid\":\"kt.info\",\"parm\":\\{\"0\":\"p\"\\}\\}");
	}

	// FindPlayer of an unknown name and CreateObject of an unknown config are false, an insert at row 0 reports row 0,
	// a box shown exists until it is answered
	@Test
	void KernelResults() throws Exception {
		m_S.Op("results");
		m_S.m_Game.Expect("KT insert");
		assertEquals("KT RecCb 5 0 4", m_S.m_Game.Expect("KT RecCb"));
		m_S.m_Game.Expect("KT results false false");
		m_S.m_Entry.Expect("RECV 68 1 1 .*\"msgboxid\":5");
		m_S.Op("boxshown");
		m_S.m_Game.Expect("KT boxshown true");
		m_S.m_Entry.Send("client 1 1 55 {\"msgboxid\":5,\"res\":1,\"parm\":{\"0\":\"yes\"},\"type\":{\"0\":3}}");
		m_S.m_Game.Expect("KT MsgBox 5 1 yes false");
	}

	// boxes in the scene: a swap in one box keeps each item's slot, so a destroy frees its own; a move out of a box
	// deletes the item at the box's viewers; a clone has its source's rows alone; a packed trailing "" unpacks
	@Test
	void ItemsAndBoxes() throws Exception {
		m_S.Op("items");
		assertEquals("KT swap true true", m_S.m_Game.Expect("KT swap"));
		String[] g = m_S.m_Game.Expect("KT ground").split(" ");
		assertEquals("true", g[2]);
		m_S.m_Entry.Expect("RECV 57 1 1 (?=.*\"obj2\":" + g[3] + "\\b)(?=.*\"obj3\":" + g[4] + "\\b)", 5000);
		assertEquals("KT clone 1 8", m_S.m_Game.Expect("KT clone"));
		assertEquals("KT unpack 1 7 []", m_S.m_Game.Expect("KT unpack"));
	}

	// a saved record whose columns no longer match the class is passed over, and the records after it are restored
	@Test
	void OldSave() throws Exception {
		BinaryBuf model = new BinaryBuf(), data = new BinaryBuf();
		model.addInt(7);
		for (Object v : new Object[] { 0, 2, "TempRec", 2, 1, 3, 1, 5, "x", "SaveRec", 3, 1, 3, 1, 1, 8, "kept", 9, 0 })
			if (v instanceof String)
				data.addString((String) v);
			else
				data.addInt((Integer) v);
		Db.Sql(m_S.m_GameDb, "INSERT INTO role (name, account, uid, serverid, rolemodel, roledata) VALUES (?, ?, ?, ?, ?, ?)", "old",
				"acc9", "9-9", "game1", model.Package(), data.Package());
		m_S.Enter("acc9", 8, "old");
		m_S.Op(8, "saverec", "", "");
		assertEquals("KT saverec 1 kept", m_S.m_Game.Expect("KT saverec"));
		m_S.m_Entry.Send("leave 1 8");
		m_S.m_Game.Expect("KT OnOffLine");
	}

	// jobs 6 and 7: object, client and world heartbeats fire as often as their counts say
	@Test
	void Hearts() throws Exception {
		m_S.Op("heart");
		m_S.m_Entry.Expect("RECV 71 1 1 .*\"heartindex\":3");
		for (int i = 0; i < 4; i++) {
			Thread.sleep(150);
			m_S.m_Entry.Send("client 1 1 56 {\"heartindex\":3}");
		}
		m_S.m_Game.Expect("KT Heart world 1", 15000);
		List<String> obj = Kt("Heart obj");
		obj.sort(null);
		assertEquals(List.of("KT Heart obj 1", "KT Heart obj 1", "KT Heart obj 2", "KT Heart obj 2", "KT Heart obj 3"), obj);
		assertEquals(List.of("KT Heart world 2", "KT Heart world 1"), Kt("Heart world"));
	}

	// job 12: a script function's value, server facts
	@Test
	void ScriptAndFacts() throws Exception {
		m_S.Op("js");
		String line = m_S.m_Game.Expect("KT js 5(\\.0)? game1 ");
		long now = Long.parseLong(line.substring(line.lastIndexOf(' ') + 1));
		assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) < 60, line);
	}

	// job 4: an NPC created in the scene and deleted, players seeing each other, moves in the scene and to scene 1
	@Test
	void ObjectsAndScenes() throws Exception {
		m_S.Op("npc");
		String npc = m_S.m_Entry.Expect("RECV 53 1 1 .*\"classname\":\"Npc\"");
		m_S.m_Game.Expect("KT NpcEntry");
		m_S.m_Game.Expect("KT conf 4 2.5 conf"); // job 3: the NPC model's ConfRec row (npc/npcrecordvalue.ini)
		m_S.m_Entry.Send("login acc2 pw 1 2");
		m_S.m_Entry.Expect("RECV 51 1 2");
		m_S.m_Entry.Send("client 1 2 51 {\"type\":2,\"name\":\"other\",\"Level\":1}");
		m_S.m_Entry.Expect("RECV 99 1 2");
		m_S.m_Entry.Send("client 1 2 52 {\"name\":\"other\"}");
		m_S.m_Entry.Expect("RECV 53 1 1 .*\"Name\":\"other\"");
		m_S.m_Entry.Send("client 1 1 53 {\"objid\":" + npc.substring(npc.indexOf("\"objid\":") + 8, npc.indexOf("},") + 1) + ",\"type\":4}");
		m_S.m_Game.Expect("KT OnSelect 4");
		m_S.m_Game.Expect("KT OnDoSelect 4");
		m_S.m_Entry.Expect("RECV 65 1 1 .*kt.menu");
		m_S.m_Entry.Expect("RECV 66 1 1");
		m_S.Op("delnpc");
		m_S.m_Game.Expect("KT delnpc true");
		m_S.m_Entry.Expect("RECV 57 1 1");
		m_S.Op(1, "move", ",\"1\":150.5,\"2\":50.5", ",\"1\":2,\"2\":2");
		m_S.m_Game.Expect("KT move true");
		m_S.Op(1, "move", ",\"1\":350.5,\"2\":50.5", ",\"1\":2,\"2\":2");
		m_S.m_Game.Expect("KT OnLeave 0");
		m_S.m_Game.Expect("KT OnEntry 1");
		m_S.m_Entry.Expect("RECV 57 1 2");
		m_S.m_Entry.Send("leave 1 2");
		m_S.m_Game.Expect("KT OnOffLine");
	}

	// job 11: purse and gift from gamedb (rows put in the DB), logs in the log DB; a role marked for deletion is
	// offered back at the next login (76) and kept by 57, one marked past the grace period is deleted (OnDelRole)
	@Test
	void RoleServices() throws Exception {
		String game = m_S.m_GameDb, log = m_S.m_LogDb;
		Db.Sql(game, "INSERT INTO purse (account, purse) VALUES (?, ?)", "acc3", 10);
		Db.Sql(game, "INSERT INTO gift (account, time, gift) VALUES (?, ?, ?)", "acc3", 77, "g1");
		m_S.Enter("acc3", 4, "rich");
		m_S.Op(4, "purse", "", "");
		KernelServer.Until("purse and gift", () -> Kt("On").containsAll(List.of("KT OnPurse {rich},{10}", "KT OnGift {rich},{77},{g1}")));
		m_S.Op(4, "delgift", ",\"1\":77", ",\"1\":1");
		m_S.Op(4, "purse", "", "");
		KernelServer.Until("purse lowered", () -> Kt("OnPurse").contains("KT OnPurse {rich},{7}"));
		KernelServer.Until("gift deleted", () -> Db.Sql(game, "SELECT 1 FROM gift").isEmpty());
		for (String t : new String[] { "playerlog1 WHERE name = 'rich'", "itemlog WHERE config = 'i3001'", "gmcomlog WHERE account = 'acc3'" })
			KernelServer.Until(t, () -> !Db.Sql(log, "SELECT 1 FROM " + t).isEmpty());
		m_S.Enter("acc4", 5, "gone");
		m_S.Op(4, "delrole", ",\"1\":0", ",\"1\":1");
		m_S.Op(5, "delrole", ",\"1\":1", ",\"1\":1");
		m_S.m_Entry.Expect("RECV 49 1 [45]");
		m_S.m_Entry.Expect("RECV 49 1 [45]");
		m_S.m_Entry.Send("leave 1 4");
		m_S.m_Entry.Send("leave 1 5");
		m_S.m_Game.Expect("KT OnOffLine");
		m_S.m_Game.Expect("KT OnOffLine");
		m_S.m_Entry.Send("login acc3 pw 1 6");
		m_S.m_Entry.Expect("RECV 76 1 6 \\{\"deltime\":259[12]");
		m_S.m_Entry.Send("client 1 6 57 {\"name\":\"rich\"}");
		m_S.m_Entry.Expect("RECV 51 1 6 .*\"rolecount\":1");
		m_S.m_Entry.Send("login acc4 pw 1 7");
		m_S.m_Game.Expect("KT OnDelRole \\{gone\\},\\{acc4\\}");
		m_S.m_Entry.Expect("RECV 51 1 7 .*\"rolecount\":0");
	}

	// job 5: boxes and items made, moved and exchanged, the client told; they come back at the next login
	@Test
	@Order(Integer.MAX_VALUE)
	void BoxesSavedAndLoaded() throws Exception {
		m_S.Op("box");
		m_S.m_Game.Expect("KT box true true true true");
		m_S.m_Entry.Expect("RECV 60 1 1 .*\"view\":0");
		m_S.m_Entry.Expect("RECV 69 1 1");
		m_S.m_Entry.Send("leave 1 1");
		m_S.m_Game.Expect("KT OnOffLine");
		Thread.sleep(10500); // an account may log in again only 10 s after its last login
		m_S.Enter("acc", 3, "hero");
		m_S.m_Game.Expect("KT OnLoadAfter 7 [01] [01]");
	}
}
