package com.d2.serv.pubdata;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;

/**
 * The tests' domain server: field "F" with int "P", string "S" and record "R" (int, string). A game
 * server's message (SendToDomain type) makes it call a part of IDomain; what it reads back goes to
 * every game server as message 24 of the same type.
 */
public class PdTestDomainServer implements IDomainServer {
	static IDomain s_Domain;

	public void InitServer(IDomain domain) {
		s_Domain = domain;
		domain.CreateField("F");
		domain.CreateProperty(0, "P", 1, true, true);
		domain.CreateProperty(0, "S", 3, true, true);
		domain.CreateRecord(0, "R", 10, true, true, new int[] { 1, 3 });
		domain.DeclareHeart(0, PdTestDomainServer.class, "Beat");
	}

	public static void Beat(Integer field, Long old, Integer count) {
		VarList v = new VarList();
		v.AddInt(count);
		s_Domain.BroadcastMsgToGameServer(12, v);
	}

	public void DomainMessage(IDomain d, int type, String from, VarList var) {
		VarList out = new VarList();
		switch (type) {
		case 10: // live changes
			d.SetString(0, 1, "x");
			d.CreateField("G");
			d.CreateProperty(0, "Q", 2, true, true);
			d.SetFloat(0, 2, 1.5f);
			d.AddRecordRows(0, 0, -1, Row(7, "a"));
			d.AddRecordRows(0, 0, -1, Row(8, "b"));
			VarList bad = new VarList(); // refused: one column short
			bad.AddInt(9);
			d.AddRecordRows(0, 0, -1, bad);
			d.SetRecordInt(0, 0, 0, 0, 70);
			d.RemoveRecordRows(0, 0, 1);
			d.ClearRecord(0, 0);
			out.AddString(d.QueryString(0, 1));
			out.AddFloat(d.QueryFloat(0, 2));
			FIXEDNESSID id = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone(); // an object property and column, not public
			id.m_Index = 4;
			d.CreateProperty(0, "O", 5, false, false);
			d.SetObject(0, 3, id);
			d.CreateRecord(0, "RO", 5, false, false, new int[] { 5 });
			VarList obj = new VarList();
			obj.AddObject(id);
			d.AddRecordRows(0, 1, -1, obj);
			out.AddInt(d.QueryObject(0, 3).m_Index);
			out.AddInt(d.FindRecordObject(0, 1, 0, id));
			break;
		case 11: // logs
			d.SaveDomainLog(3, "dfind", "dnote");
			d.SavePlayerLog("bob", 4, "pfind", "k1", "k2", "k3", "k4", "pnote");
			break;
		case 12: // heartbeat, three beats 50 ms apart
			d.AddHeartBeatCount(0, 0, 50, 3);
			return;
		case 13: // script
			out.AddString(String.valueOf(d.JsRunFun("pdtest.js", "add", new Object[] { 2, 3 })));
			break;
		case 14: // to a player's server, by name and by account
			d.CommandByPlayerName(var.StringValue(0), 501, Row(1, "c"));
			d.CustomByPlayerName(var.StringValue(0), 502, null);
			d.SysInfoByPlayerName(var.StringValue(0), 2, "STR", Row(5, "s"));
			d.ShowMsgBoxByPlayerName(var.StringValue(0), 503, 1, "BOX", null, new VarList());
			d.CommandByPlayerAccount(var.StringValue(1), 504, null);
			d.CustomByPlayerAccount(var.StringValue(1), 505, null);
			return;
		case 15: // removals: field World (as Example's) and property P go; the others are still found
			d.CreateField("World");
			d.CreateField("H");
			d.RemoveField(d.FindField("World"));
			d.RemoveProperty(0, d.FindPropertyIndex(0, "P"));
			out.AddInt(d.FindField("H"));
			out.AddInt(d.FindPropertyIndex(0, "S"));
			break;
		}
		d.BroadcastMsgToGameServer(type, out);
	}

	static VarList Row(int i, String s) {
		VarList v = new VarList();
		v.AddInt(i);
		v.AddString(s);
		return v;
	}
}
