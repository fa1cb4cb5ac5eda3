package com.d2.serv.ServerPublic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** PlatObject compared with PlatObjects. */
class PlatObjectTest {
	/** A wrapper equals itself and one of equal content, and is ordered against another by the contents. */
	@Test
	void Compare() {
		PlatObject a = new PlatObject("{\"x\":1}"), same = new PlatObject("{\"x\":1}"), big = new PlatObject("{\"x\":1,\"y\":2}");
		assertTrue(a.equals(a));
		assertTrue(a.equals(same));
		List<PlatObject> list = new ArrayList<PlatObject>();
		list.add(a);
		assertTrue(list.remove(same));
		assertEquals(0, a.compareTo(same));
		assertEquals(1, big.compareTo(a));
	}
}
