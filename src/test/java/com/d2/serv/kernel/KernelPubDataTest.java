package com.d2.serv.kernel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** IKernel jobs that route through pubdata: gamedb + pubdata (Example domain) + game server + entry, two players. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class KernelPubDataTest {
	KernelServer m_S;
	String m_Add;

	@BeforeAll
	void Start() throws Exception {
		m_S = new KernelServer("k7_pd", true);
		m_Add = m_S.m_Game.Expect("KT OnDomainAdd", 30000);
		m_S.Enter("acc", 1, "hero");
		m_S.Enter("acc2", 2, "other");
	}

	@AfterAll
	void Stop() {
		if (m_S != null)
			m_S.close();
	}

	/** Waits until each pattern matches some line the entry printed. */
	void Seen(String... patterns) throws Exception {
		for (String p : patterns)
			KernelServer.Until("entry line " + p, () -> m_S.m_Entry.Lines().stream().anyMatch(l -> l.matches(p)));
	}

	// job 8: custom and system info to a player by name, to the area, to the world (46) and to a channel (47), the
	// channel made and its members told to the entry (48: 1 create, 3 add, 4 remove)
	@Test
	void Messages() throws Exception {
		m_S.Op("send");
		Seen("RECV 59 1 2 \\{\"customid\":21,\"parm\":\\{\"0\":\"n\"\\}\\}", "RECV 67 1 2 .*\"strid\":\"kt.name\".*",
				"RECV 59 1 1 \\{\"customid\":22.*", "RECV 59 1 2 \\{\"customid\":22.*", "RECV 67 1 [12] .*kt.area.*",
				"RECV 46 59 \\{\"customid\":23.*", "RECV 46 67 .*kt.world.*");
		m_S.Op("chan");
		m_S.m_Game.Expect("KT chan true true true true true");
		Seen("RECV 48 5 1", "RECV 48 5 3 1 1", "RECV 47 5 59 \\{\"customid\":24,\"parm\":\\{\"0\":\"c\"\\}\\}", "RECV 47 5 67 .*kt.chan.*");
		m_S.Op("unchan");
		m_S.m_Game.Expect("KT unchan true false");
		Seen("RECV 48 5 4 1 1");
	}

	// job 10: the domain's add (OnDomainAdd with its values), SendToDomain answered (OnDomainMessage), the new values
	// mirrored to the game
	@Test
	void Domains() throws Exception {
		assertTrue(m_Add.matches("KT OnDomainAdd Example 0 0 Counter=0 Notes=0"), m_Add);
		m_S.Op("domain");
		m_S.m_Game.Expect("KT OnDomainMessage \\{0\\},\\{1\\},\\{5\\} Counter=5 Notes=1 game1");
	}
}
