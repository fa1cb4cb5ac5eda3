package com.d2.serv.ServerPublic;

/**
 * An incoming message in the layout of SendMsg: the type is read from the first int into m_Type,
 * the fields are then read in the order they were written.
 */
public class RecvMsg {
	public int m_Type;
	byte[] m_Data;
	int m_Pos = 4;

	public RecvMsg() {
		m_Data = new byte[0];
	}

	public RecvMsg(byte[] buf, int len) {
		m_Data = java.util.Arrays.copyOf(buf, len);
		m_Type = GetIntAt(0);
	}

	int GetIntAt(int pos) {
		if (pos + 4 > m_Data.length)
			throw new IndexOutOfBoundsException("read past the end of message " + m_Type);
		return (m_Data[pos] & 0xff) | (m_Data[pos + 1] & 0xff) << 8 | (m_Data[pos + 2] & 0xff) << 16 | (m_Data[pos + 3] & 0xff) << 24;
	}

	public int GetType() {
		return m_Type;
	}

	public int GetInt() {
		int v = GetIntAt(m_Pos);
		m_Pos += 4;
		return v;
	}

	public float GetFloat() {
		return Float.intBitsToFloat(GetInt());
	}

	public long GetLong() {
		long low = GetInt() & 0xffffffffL;
		return low | (long) GetInt() << 32;
	}

	public byte[] GetByte() {
		int n = GetInt();
		if (n < 0 || m_Pos + n > m_Data.length)
			throw new IndexOutOfBoundsException("bad length " + n + " in message " + m_Type);
		byte[] b = java.util.Arrays.copyOfRange(m_Data, m_Pos, m_Pos + n);
		m_Pos += n;
		return b;
	}

	public String GetString() {
		String s = new String(GetByte());
		m_Pos++;
		return s;
	}

	public void Clear() {
		m_Data = new byte[0];
		m_Pos = 0;
	}
}
