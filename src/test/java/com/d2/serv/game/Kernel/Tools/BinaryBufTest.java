package com.d2.serv.game.Kernel.Tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** BinaryBuf called directly. */
class BinaryBufTest {
	// an appended buffer's entries are copies: a change on either side stays there
	@Test
	void AppendCopies() {
		BinaryBuf a = new BinaryBuf();
		a.addInt(1);
		BinaryBuf b = new BinaryBuf();
		b.addBinaryBuf(a);
		b.setInt(0, 2);
		assertEquals(1, a.getInt(0));
		assertEquals(2, b.getInt(0));
	}
}
