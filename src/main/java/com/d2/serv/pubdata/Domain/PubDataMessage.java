/*
 * Carries one queued message: a type code, a sender name, an engine flag, and parameters as a
 * VarList that is either supplied directly or decoded from a raw byte body.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

public class PubDataMessage {
	private int m_type;
	private String m_msgFrom;
	private VarList m_Parm;
	private boolean m_IsEngine = false;

	void Clear() {
		// Empties the list and then drops it, so GetMsg returns null afterwards.
		if (m_Parm != null) {
			m_Parm.Clear();
		}
		m_Parm = null;
	}

	public void SetEngine() {
		m_IsEngine = true;
	}

	boolean IsEngine() {
		return m_IsEngine;
	}

	public int getType() {
		return m_type;
	}
	public void setType(int type) {
		m_type = type;
	}

	public String getMsgFrom() {
		return m_msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		m_msgFrom = msgFrom;
	}

	public VarList GetMsg() {
		return m_Parm;
	}

	public void AddParm(VarList parm) {
		// Replaces any earlier parameters rather than appending to them.
		m_Parm = parm;
	}

	public void AddParm(byte[] messageBody) {
		BinaryBuf buf = new BinaryBuf(messageBody);
		m_Parm = new VarList();
		// Copies each element by its type code 1, 2, 3 or 5. Any other code throws, leaving m_Parm
		// holding only the elements decoded so far.
		for (int i = 0; i < buf.size(); i++) {
			switch (buf.getType(i)) {
			case 1: // int
				m_Parm.AddInt(buf.getInt(i));
				break;
			case 2: // float
				m_Parm.AddFloat(buf.getFloat(i));
				break;
			case 3: // string
				m_Parm.AddString(buf.getString(i));
				break;

			case 5: // object
				m_Parm.AddObject(buf.getObject(i));
				break;

			default:
				throw new RuntimeException("Bad message!");
			}
		}
		buf.Clear();
		buf = null;
	}
}
