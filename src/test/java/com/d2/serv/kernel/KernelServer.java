package com.d2.serv.kernel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import com.d2.serv.test.Suite;

/**
 * gamedb, a game server that loads the test module (the tests' kt folder comes first on its classpath) and the entry
 * stand-in; with pubdata also the pubdata server (shipped settings, the Example domain) the game connects to.
 */
class KernelServer extends Suite {
	KernelServer(String db, boolean pubdata) throws Exception {
		super(db, pubdata, null, Module("kt"), 0, 0);
	}

	/** Logs account acc in as client (index 1, serial) and enters the game with its role name (created at level 7). */
	void Enter(String acc, int serial, String name) throws InterruptedException {
		Enter(m_Entry, acc, name, ",\"Level\":7", 1, serial);
	}

	/** Runs an operation of the test module (client custom 10 with the op name and extra typed values). */
	void Op(int serial, String op, String parm, String type) {
		m_Entry.Send("client 1 " + serial + " 54 {\"customid\":10,\"parm\":{\"0\":\"" + op + "\"" + parm + "},\"type\":{\"0\":3" + type + "}}");
	}

	void Op(String op) {
		Op(1, op, "", "");
	}

	/** Waits up to 10 s for a condition (gamedb and the game handle messages on several threads, in no fixed order). */
	static void Until(String what, Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, what);
	}
}
