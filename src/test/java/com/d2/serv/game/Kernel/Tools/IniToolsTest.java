package com.d2.serv.game.Kernel.Tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/** Ini and Tools called directly. */
class IniToolsTest {
	/** A loaded file reports itself loaded; a section named twice is one section holding the keys of both. */
	@Test
	void Load() {
		Ini ini = new Ini("twice.ini");
		assertTrue(ini.LoadIniFile());
		assertTrue(ini.TestLoad());
		assertEquals(2, ini.GetSectionCount());
		assertEquals("1", ini.GetKeyValue("a", "x", ""));
		assertEquals("3", ini.GetKeyValue("a", "z", ""));
		assertEquals("2", ini.GetKeyValue("b", "y", ""));
	}

	/** ReadInt and ReadString read all their bytes from a stream that gives one byte per read. */
	@Test
	void ShortReads() throws IOException {
		byte[] data = { 0x04, 0x03, 0x02, 0x01, 'a', 'b', 'c', 0x05, 0, 0, 0 };
		InputStream slow = new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		DataInputStream in = new DataInputStream(slow);
		assertEquals(0x01020304, Tools.ReadInt(in));
		assertEquals("abc", Tools.ReadString(in, 3));
		assertEquals(5, Tools.ReadInt(in));
	}
}
