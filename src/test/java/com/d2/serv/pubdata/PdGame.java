package com.d2.serv.pubdata;

import java.util.ArrayList;
import java.util.List;

import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.test.Lines;
import com.d2.serv.test.Peer;

/**
 * A game server's side of the pubdata link, as a Peer: it shakes hands (10000) under a name and
 * keeps every message pubdata sends as a line "TYPE [field, field, ...]" (blobs as [v, v, ...]),
 * which the tests wait for by regex like a Proc's output.
 */
class PdGame extends Lines implements AutoCloseable {
	final Peer m_Peer;

	// field layouts of the messages pubdata sends: i int, s string, b blob, v typed by the int before
	static final String[] LAYOUT = new String[40];
	static {
		LAYOUT[10] = "iss"; LAYOUT[11] = "iis"; LAYOUT[12] = "ii"; LAYOUT[13] = "iiisiv"; LAYOUT[14] = "iii";
		LAYOUT[15] = "iiiiv"; LAYOUT[16] = "iiisii"; LAYOUT[18] = "iiiib"; LAYOUT[20] = "iiii"; LAYOUT[21] = "iiiiib";
		LAYOUT[22] = "iii"; LAYOUT[23] = "is"; LAYOUT[24] = "iib"; LAYOUT[25] = "sss"; LAYOUT[26] = "ss";
		LAYOUT[27] = "issi"; LAYOUT[28] = "sib"; LAYOUT[29] = "b"; LAYOUT[30] = "b"; LAYOUT[31] = "b"; LAYOUT[37] = "b";
	}

	PdGame(int port, String name) throws Exception {
		super(name);
		m_Peer = new Peer(port);
		m_Peer.Expect(10000);
		m_Peer.Send(10000, 1, name);
		Thread t = new Thread(() -> {
			try {
				for (RecvMsg rm; (rm = m_Peer.Recv(600000)) != null;)
					Add(Line(rm));
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static String Line(RecvMsg rm) {
		int type = rm.GetType();
		List<Object> f = new ArrayList<Object>();
		String layout = type < LAYOUT.length && LAYOUT[type] != null ? LAYOUT[type] : "";
		for (char c : layout.toCharArray())
			if (c == 'i')
				f.add(rm.GetInt());
			else if (c == 's')
				f.add(rm.GetString());
			else if (c == 'b') {
				BinaryBuf buf = new BinaryBuf(rm.GetByte());
				List<Object> v = new ArrayList<Object>();
				for (int i = 0; i < buf.size(); i++)
					v.add(buf.getValue(i));
				f.add(v);
			} else {
				int t = (Integer) f.get(f.size() - 1);
				f.add(t == 1 ? (Object) rm.GetInt() : t == 2 ? (Object) rm.GetFloat() : t == 3 ? rm.GetString() : null);
			}
		return type + " " + f;
	}

	/** Sends a message as the game server does (fields Integer, Float, Long, String, byte[]). */
	void Send(int type, Object... fields) throws Exception {
		m_Peer.Send(type, fields);
	}

	/** The BinaryBuf blob of the values, as the game packs a VarList. */
	static byte[] Blob(Object... values) {
		BinaryBuf buf = new BinaryBuf();
		for (Object v : values)
			if (v instanceof Integer)
				buf.addInt((Integer) v);
			else
				buf.addString((String) v);
		return buf.Package();
	}

	@Override
	public void close() throws Exception {
		m_Peer.close();
	}
}
