package com.d2.serv.ServerPublic;

import java.util.Arrays;

/**
 * An outgoing message: int32 type, then the fields in the order they are added, all little-endian.
 * A string is int32 n, n bytes and one 0 byte; AddByte is int32 n and n bytes. The buffer grows past
 * the size the caller reserved; GetData()[0..GetSize()) is what goes on the wire.
 */
public class SendMsg {
	byte[] m_Data;
	int m_Size = 4;

	public SendMsg(int size) {
		m_Data = new byte[Math.max(size, 0) + 4];
	}

	void Reserve(int n) {
		if (m_Size + n > m_Data.length)
			m_Data = Arrays.copyOf(m_Data, Math.max(m_Data.length * 2, m_Size + n));
	}

	void PutInt(int pos, int v) {
		m_Data[pos] = (byte) v;
		m_Data[pos + 1] = (byte) (v >> 8);
		m_Data[pos + 2] = (byte) (v >> 16);
		m_Data[pos + 3] = (byte) (v >> 24);
	}

	public void SetType(int type) {
		PutInt(0, type);
	}

	public void AddInt(int v) {
		Reserve(4);
		PutInt(m_Size, v);
		m_Size += 4;
	}

	public void AddFloat(float v) {
		AddInt(Float.floatToRawIntBits(v));
	}

	public void AddLong(long v) {
		AddInt((int) v);
		AddInt((int) (v >>> 32));
	}

	public void AddString(String s) {
		AddString(s.getBytes());
	}

	public void AddString(byte[] b) {
		AddByte(b);
		Reserve(1);
		m_Data[m_Size++] = 0;
	}

	public void AddByte(byte[] b) {
		int n = b == null ? 0 : b.length;
		AddInt(n);
		Reserve(n);
		if (n > 0)
			System.arraycopy(b, 0, m_Data, m_Size, n);
		m_Size += n;
	}

	public byte[] GetData() {
		return m_Data;
	}

	public int GetSize() {
		return m_Size;
	}

	public void Clear() {
		m_Data = new byte[4];
		m_Size = 4;
	}
}
