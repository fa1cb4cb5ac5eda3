/*
 * Logic module that exercises kernel calls and prints each result as a "KT ..." line on stdout,
 * where the kernel tests read it. Initialize stores the kernel and declares heartbeats, property,
 * record and message-box callbacks and a custom frequency. ThreadInitialize then uses that stored
 * kernel to resolve property and record indexes into static fields and to register class-event and
 * custom handlers. Client custom 10 reaches Op, which switches on its first string, and some
 * operations share static objects: NpcEntry saves the NPC that "delnpc" destroys.
 */
package com.d2.serv.kernel.testmodule;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * The logic module of the kernel tests, loaded by the real game server through the tests'
 * LogicModule.ini. It prints "KT ..." lines on the game's stdout; client custom 10 runs the
 * operation named by its first (string) parameter, custom 11 is throttled.
 */
public class Main extends IModuleCreator implements IModule {
	/**
	 * Set in Initialize and used by every handler and by ThreadInitialize, which ignores its own
	 * parameter, so Initialize has to run first.
	 */
	static IKernel K;
	/**
	 * Filled by ThreadInitialize; NpcEntry reads the NPC config row only when R_CONF is not
	 * negative.
	 */
	static int P_INTA, P_FLOATA, P_STRA, P_OBJA, P_LEVEL, R_TEMP, R_CONF, R_SAVE, R_ICONF;
	/**
	 * Static, so only the NPC loaded last is kept for "delnpc"; the two items are kept by "box".
	 */
	static FIXEDNESSID m_Npc, m_Item1, m_Item2;

	public Main() {
		RegisterModule(this, "test");
	}

	/**
	 * Joins the parts with single spaces after "KT": Out("OnLoad", 1) prints "KT OnLoad 1", and a
	 * VarList prints through its toString.
	 */
	static void Out(Object... parts) {
		StringBuilder sb = new StringBuilder("KT");
		for (Object p : parts)
			sb.append(' ').append(p);
		System.out.println(sb);
	}

	public boolean Initialize(IKernel kernel) {
		K = kernel;
		// Heart ids 1, 2 and 3 all go to Heart; the "heart" operation starts one of each.
		K.DeclareHeart(1, Main.class, "Heart");
		K.DeclareHeart(2, Main.class, "Heart");
		K.DeclareHeart(3, Main.class, "Heart");
		// Id 1 here is the one "prop" passes to AddProCallBack, as the record callback id is the
		// one "rec" and "results" pass.
		K.DeclareProCallBack(1, Main.class, "ProCb");
		K.DeclareRecordCallBack(1, Main.class, "RecCb");
		// Box id 5 is the one "msgbox" and "results" show.
		K.AddMsgBoxCallBack(5, Main.class, "MsgBox");
		// Custom 11 gets a 60000 frequency, so of two quick sends only one reaches Freq.
		K.SetCustomFrequency(11, 60000);
		Out("Initialize");
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {
		int player = K.FindClass("Player");
		P_INTA = K.FindPropertyIndex(player, "IntA");
		P_FLOATA = K.FindPropertyIndex(player, "FloatA");
		P_STRA = K.FindPropertyIndex(player, "StrA");
		P_OBJA = K.FindPropertyIndex(player, "ObjA");
		P_LEVEL = K.FindPropertyIndex(player, "Level");
		R_TEMP = K.FindRecordIndex(player, "TempRec");
		R_CONF = K.FindRecordIndex(K.FindClass("Npc"), "ConfRec");
		R_SAVE = K.FindRecordIndex(player, "SaveRec");
		R_ICONF = K.FindRecordIndex(K.FindClass("Item"), "ConfRec");
		// Added out of order on purpose; they fire by priority 1, 2, 3, and Load3 returning 0
		// stops the chain before Load4.
		K.AddCallBack("Player", "OnLoad", 3, Main.class, "Load3");
		K.AddCallBack("Player", "OnLoad", 1, Main.class, "Load1");
		K.AddCallBack("Player", "OnLoad", 2, Main.class, "Load2");
		K.AddCallBack("Player", "OnLoad", 4, Main.class, "Load4");
		K.AddCallBack("Player", "OnLoadAfter", 2, Main.class, "LoadAfter");
		K.AddCallBack("Player", "OnEntry", 2, Main.class, "Entry");
		K.AddCallBack("Player", "OnLeave", 2, Main.class, "Leave");
		K.AddCallBack("Player", "OnOffLine", 2, Main.class, "OffLine");
		K.AddCallBack("Player", "OnDoSelect", 2, Main.class, "DoSelect");
		K.AddCallBack("Scene", "OnAdd", 2, Main.class, "Add");
		K.AddCallBack("Scene", "OnRemove", 2, Main.class, "Remove");
		K.AddCallBack("Npc", "OnLoad", 2, Main.class, "NpcEntry");
		K.AddCallBack("Npc", "OnSelect", 2, Main.class, "Select");
		K.AddCallBack("GameWorld", "OnCreateRole", 2, Main.class, "CreateRole");
		// The GameWorld events carry other jobs here: OnCreate the purse, OnEntry the gift,
		// OnLeave a role deletion, OnSelect a domain being added, OnDoSelect a domain message.
		K.AddCallBack("GameWorld", "OnCreate", 2, Main.class, "Purse");
		K.AddCallBack("GameWorld", "OnEntry", 2, Main.class, "Gift");
		K.AddCallBack("GameWorld", "OnLeave", 2, Main.class, "DelRole");
		K.AddCallBack("GameWorld", "OnSelect", 2, Main.class, "DomainAdd");
		K.AddCallBack("GameWorld", "OnDoSelect", 2, Main.class, "DomainMsg");
		K.AddCustom(10, 1, Main.class, "Op");
		K.AddCustom(11, 1, Main.class, "Freq");
		// Printed after the "Initialize" line, which is how the order of the two calls is checked.
		Out("ThreadInitialize", P_INTA, R_TEMP);
		return true;
	}

	public boolean Destroy() {
		return true;
	}

	public static int Load1(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnLoad", 1);
		return 1;
	}

	public static int Load2(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnLoad", 2);
		return 1;
	}

	public static int Load3(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnLoad", 3);
		// The 0 ends the OnLoad chain, so "KT OnLoad 4" is never printed.
		return 0;
	}

	public static int Load4(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnLoad", 4);
		return 1;
	}

	public static int LoadAfter(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// A box index that FindBoxIndex returns here shows that "bag" and "bank" came back from
		// the save.
		Out("OnLoadAfter", K.QueryInt(self, P_LEVEL), K.FindBoxIndex(self, "bag"), K.FindBoxIndex(self, "bank"));
		return 1;
	}

	public static int Entry(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnEntry", K.GetSceneID(self));
		return 1;
	}

	public static int Leave(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// The scene is taken from sender, not self.
		Out("OnLeave", K.GetSceneID(sender));
		return 1;
	}

	public static int OffLine(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnOffLine");
		return 1;
	}

	public static int Add(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnAdd", K.GetClassIndex(sender));
		return 1;
	}

	public static int Remove(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnRemove", K.GetClassIndex(sender));
		return 1;
	}

	public static int NpcEntry(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// Kept for "delnpc" to destroy.
		m_Npc = self;
		Out("NpcEntry");
		if (R_CONF >= 0)
			Out("conf", K.QueryConfigRecordInt("n2001", R_CONF, 0, 0), K.QueryConfigRecordFloat("n2001", R_CONF, 0, 1),
				K.QueryConfigRecordString("n2001", R_CONF, 0, 2));
		return 1;
	}

	// 53 on the NPC: a menu with one entry goes to the player (65); the player's OnDoSelect closes it (66)
	public static int Select(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnSelect", args.IntValue(0));
		// The menu is built between BeginMenu and EndMenu and sent to sender, the selecting
		// player; the player's OnDoSelect closes it.
		K.BeginMenu(self);
		K.AddMenu(self, "kt.menu", 1, new VarList());
		K.EndMenu(self, sender);
		return 1;
	}

	public static int DoSelect(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnDoSelect", args.IntValue(0));
		K.CloseMenu(self);
		return 1;
	}

	// mode 1: one create field / role-list label; 2: its value on save; 3: the new role's values; 4: create-screen defaults
	public static int CreateRole(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// Values added to args are the answer to the caller: mode 1 adds 1 and "Level", mode 3
		// with a value of 7 sets Level to 7 and prints "KT OnCreateRole 3 7".
		int mode = args.IntValue(0);
		if (mode == 1) {
			args.AddInt(1);
			args.AddString("Level");
		} else if (mode == 2)
			args.AddInt(K.QueryInt(self, P_LEVEL));
		else if (mode == 3) {
			K.SetInt(self, P_LEVEL, args.IntValue(1));
			Out("OnCreateRole", 3, args.IntValue(1));
		} else if (mode == 4)
			args.AddString("kt.default");
		return 1;
	}

	public static int Purse(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnPurse", args);
		return 1;
	}

	public static int Gift(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnGift", args);
		return 1;
	}

	public static int DelRole(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnDelRole", args);
		return 1;
	}

	// a domain's World.Counter and its Notes rows (first row's string) from the game's mirror
	static String Domain(int d) {
		// Looks up the domain's World field, its Notes record and its Counter property on each
		// call; with no Notes rows the result is just "Counter=0 Notes=0".
		int f = K.FindDomainField(d, "World"), r = K.FindDomainRecordIndex(d, f, "Notes");
		int rows = K.GetDomainRecordRows(d, f, r);
		return "Counter=" + K.QueryDomainInt(d, f, K.FindDomainPropertyIndex(d, f, "Counter")) + " Notes=" + rows
				+ (rows > 0 ? " " + K.QueryDomainRecordString(d, f, r, 0, 0) : "");
	}

	public static int DomainAdd(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// args hold the domain's name and its index; FindDomain of the name is printed next to the
		// index so the two can be compared.
		Out("OnDomainAdd", args.StringValue(0), args.IntValue(1), K.FindDomain(args.StringValue(0)), Domain(args.IntValue(1)));
		return 1;
	}

	public static int DomainMsg(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("OnDomainMessage", args, Domain(args.IntValue(0)));
		return 1;
	}

	public static void Heart(FIXEDNESSID obj, Long old, Integer count) {
		// A null object marks a game-world heartbeat.
		Out("Heart", obj.IsNull() ? "world" : "obj", count);
	}

	public static void ProCb(FIXEDNESSID obj, Object old) {
		Out("ProCb", old);
	}

	public static void RecCb(FIXEDNESSID obj, Integer type, Integer row, Integer col) {
		Out("RecCb", type, row, col);
	}

	public static void MsgBox(FIXEDNESSID player, Integer box, Integer res, VarList args) {
		// ExistsMsgBox is asked after the answer, so it shows whether the box still exists.
		Out("MsgBox", box, res, args.StringValue(0), K.ExistsMsgBox(player, box));
	}

	public static int Freq(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		Out("Freq");
		return 1;
	}

	/**
	 * Integer, Float and String map to their add calls; anything else is cast to FIXEDNESSID, so
	 * another type throws ClassCastException.
	 */
	static VarList Vars(Object... vs) {
		VarList v = new VarList();
		for (Object o : vs)
			if (o instanceof Integer)
				v.AddInt((Integer) o);
			else if (o instanceof Float)
				v.AddFloat((Float) o);
			else if (o instanceof String)
				v.AddString((String) o);
			else
				v.AddObject((FIXEDNESSID) o);
		return v;
	}

	public static int Op(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// An unknown name matches no case and still returns 1.
		String op = args.StringValue(0);
		switch (op) {
		case "prop":
			// The callback is added before the set, so ProCb receives the old value 0.
			K.AddProCallBack(self, P_INTA, 1);
			K.SetInt(self, P_INTA, 5);
			K.SetFloat(self, P_FLOATA, 1.5f);
			K.SetString(self, P_STRA, "abc");
			K.SetObject(self, P_OBJA, self);
			Out(op, K.QueryInt(self, P_INTA), K.QueryFloat(self, P_FLOATA), K.QueryString(self, P_STRA),
					K.QueryObject(self, P_OBJA).equals(self));
			break;
		case "rec":
			K.AddRecordCallBack(self, R_TEMP, 1);
			// Row -1 appends; values go in column order int, float, string, object.
			K.AddRecordRows(self, R_TEMP, -1, Vars(1, 1.5f, "a", self));
			K.AddRecordRows(self, R_TEMP, -1, Vars(2, 2.5f, "b", self));
			// Row 0 column 0 becomes 9 and row 1 is deleted, leaving one row: "KT rec 1 9 a".
			K.SetRecordInt(self, R_TEMP, 0, 0, 9);
			K.DelRecordRows(self, R_TEMP, 1);
			Out(op, K.GetRecordRows(self, R_TEMP), K.QueryRecordInt(self, R_TEMP, 0, 0), K.QueryRecordString(self, R_TEMP, 0, 2));
			// Cleared so later operations start from an empty TempRec.
			K.ClearRecord(self, R_TEMP);
			break;
		case "heart":
			// Each id matches one declared in Initialize.
			K.AddHeartBeatCount(self, 1, 300, 3);
			K.AddGameWorldHeart(2, 100, 2);
			K.AddClientHeartBeatCount(self, 3, 100, 2);
			break;
		case "js":
			// Passes 2 and 3 to the script's add; the server name and the world time follow.
			Out(op, K.JsRunFun("kt.js", "add", new Object[] { 2, 3 }), K.GetServerName(), K.GetGameWorldNow());
			break;
		case "custom":
			K.Custom(self, 20, Vars(self, "x"));
			K.SysInfo(self, 2, "kt.info", Vars("p"));
			break;
		case "msgbox":
			K.ShowMsgBox(self, 5, 1, "kt.ask", Vars("q"), Vars(7));
			break;
		case "results":
			K.AddRecordCallBack(self, R_TEMP, 1);
			K.AddRecordRows(self, R_TEMP, -1, Vars(31, 1.5f, "a", self));
			K.AddRecordRows(self, R_TEMP, -1, Vars(32, 2.5f, "b", self));
			Out("insert");
			// Inserting at row 0 with two rows present must report row 0 to RecCb.
			K.AddRecordRows(self, R_TEMP, 0, Vars(33, 3.5f, "c", self));
			K.ClearRecord(self, R_TEMP);
			// An unknown player name and an unknown config, each printed as its result.
			Out(op, K.FindPlayer("nobody"), K.CreateObject("n9999", 50, 50));
			K.ShowMsgBox(self, 5, 1, "kt.ask", Vars("q"), Vars(7));
			break;
		// boxes lying in the scene: a swap inside one box, then a destroy; a move out of a box the player sees into
		// one nobody sees; an item cloned after its model row changed; a packed item whose last value is ""
		case "items": {
			// Two four-slot boxes lying in the player's scene.
			FIXEDNESSID scene = K.GetScene(self), box = K.CreateBox(scene, "kt_a", "Box", 4), other = K.CreateBox(scene, "kt_b", "Box", 4);
			FIXEDNESSID a = K.Create("i3001"), b = K.Create("i3001");
			K.PutInBox(box, a, 0);
			K.PutInBox(box, b, 1);
			// After the swap a sits in slot 1 and b in slot 0, so destroying a must empty slot 1
			// and leave b in slot 0.
			K.ExchangeBoxItem(a, b);
			K.DestroySelf(a);
			Out("swap", K.GetBoxItem(box, 0).equals(b), K.GetBoxItem(box, 1).IsNull());
			K.AddView(self, box, 2);
			// b moves from the viewed box into one nobody views; its index and serial are printed
			// so the deletion sent to the player can be matched.
			Out("ground", K.PutInBox(other, b, 0), b.m_Index, b.m_Serial);
			K.RemoveView(self, 2);
			FIXEDNESSID c = K.Create("i3001");
			// The item's config row is changed before cloning; the clone should hold that one row
			// with 8.
			K.SetRecordInt(c, R_ICONF, 0, 0, 8);
			c = K.CloneObject(c);
			Out("clone", K.GetRecordRows(c, R_ICONF), K.QueryRecordInt(c, R_ICONF, 0, 0));
			FIXEDNESSID u = K.DePackItem("i3001,2,BoxPos,0,Amount,1,1,ConfRec,1,3,7,1.5,,");
			// The brackets make an empty trailing string visible as "[]".
			Out("unpack", K.GetRecordRows(u, R_ICONF), K.QueryRecordInt(u, R_ICONF, 0, 0), "[" + K.QueryRecordString(u, R_ICONF, 0, 2) + "]");
			break;
		}
		case "saverec": {
			int rows = K.GetRecordRows(self, R_SAVE);
			// "-" stands in when SaveRec has no rows.
			Out(op, rows, rows > 0 ? K.QueryRecordString(self, R_SAVE, 0, 1) : "-");
			break;
		}
		case "boxshown":
			Out(op, K.ExistsMsgBox(self, 5));
			break;
		case "npc":
			K.CreateObject("n2001", 50, 50);
			break;
		case "delnpc":
			Out(op, K.DestroySelf(m_Npc));
			break;
		case "move":
			Out(op, K.MoveTo(self, args.FloatValue(1), args.FloatValue(2)));
			break;
		case "box": {
			// Both boxes belong to the player with ten slots; the items start in bag slots 0 and
			// 1.
			FIXEDNESSID bag = K.CreateBox(self, "bag", "Box", 10), bank = K.CreateBox(self, "bank", "Box", 10);
			m_Item1 = K.Create("i3001");
			m_Item2 = K.Create("i3001");
			K.PutInBox(bag, m_Item1, 0);
			K.PutInBox(bag, m_Item2, 1);
			K.AddView(self, bag, 0);
			K.AddView(self, bank, 1);
			boolean put = K.PutInBox(bank, m_Item1, 0);
			// Moving item1 to bank slot 0 and then exchanging puts item1 back in bag slot 1 and
			// item2 in bank slot 0, which the four flags check.
			boolean ex = K.ExchangeBoxItem(m_Item1, m_Item2);
			Out(op, put, ex, K.GetBoxItem(bag, 1).equals(m_Item1), K.GetBoxItem(bank, 0).equals(m_Item2));
			// Only the bank view is removed; the bag stays viewed.
			K.RemoveView(self, 1);
			break;
		}
		case "purse":
			K.QueryPurse(self);
			// QueryPurse and QueryGift answer through the Purse and Gift handlers.
			K.DecPurse(self, 3);
			K.QueryGift(self);
			K.SavePlayerLog(self, 1, "kt", "a", "b", "c", "d", "e");
			K.SaveItemLog(K.Create("i3001"), 2, "kt", "f", "n");
			K.SaveGmLog(K.GetAccount(self), "kt", "gm");
			break;
		case "send":
			K.CustomByName("other", 21, Vars("n"));
			K.SysInfoByName("other", 2, "kt.name", Vars("n"));
			K.CustomByKen(self, 22, Vars("k"));
			K.SysInfoByKen(self, 2, "kt.area", Vars("k"));
			K.CustomByWorld(23, Vars("w"));
			K.SysInfoByWorld(2, "kt.world", Vars("w"));
			break;
		case "chan":
			Out(op, K.CreateChannel(5), K.AddChannelRole(5, self), K.ChannelRoleExists(5, self), K.CustomByChannel(5, 24, Vars("c")),
					K.SysInfoByChannel(5, 2, "kt.chan", Vars("c")));
			break;
		case "unchan":
			Out(op, K.RemoveChannelRole(5, self), K.ChannelRoleExists(5, self));
			break;
		case "domain":
			// Sends message 1 with the value 5 to the Example domain; the answer arrives in
			// DomainMsg.
			K.SendToDomain(K.FindDomain("Example"), 1, Vars(5));
			break;
		case "delgift":
			K.DelGift(self, args.IntValue(1));
			break;
		case "delrole":
			K.DelRole(self, args.IntValue(1));
			break;
		}
		return 1;
	}
}
