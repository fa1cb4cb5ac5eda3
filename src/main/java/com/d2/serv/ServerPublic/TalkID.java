package com.d2.serv.ServerPublic;

/**
 * A connection of the native transport: its slot index and the slot's serial. Compares by value.
 */
public class TalkID {
	public int m_Index;
	public int m_Serial;

	public TalkID(int index, int serial) {
		m_Index = index;
		m_Serial = serial;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TalkID && ((TalkID) o).m_Index == m_Index && ((TalkID) o).m_Serial == m_Serial;
	}

	@Override
	public int hashCode() {
		return m_Index * 31 + m_Serial;
	}

	@Override
	public String toString() {
		return "[" + m_Index + "," + m_Serial + "]";
	}
}
