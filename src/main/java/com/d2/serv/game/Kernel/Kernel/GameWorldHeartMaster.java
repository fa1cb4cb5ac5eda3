/*
 * Keeps the world-level timers in a list keyed by m_HeartIndex. AddHeart returns the entry with
 * that index, or appends a new entry whose index the caller must set, or later lookups cannot find
 * it. DelHeart removes the first match and returns true even when none is found.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.ArrayList;

public class GameWorldHeartMaster {
	ArrayList<ObjHeart> m_GameWorldHeart = new ArrayList<ObjHeart>();
	ObjHeart AddHeart(int index) {
		ObjHeart fn = null;
		for (int i = 0; i < m_GameWorldHeart.size(); i++) {
			ObjHeart h = m_GameWorldHeart.get(i);
			if (h.m_HeartIndex == index) {
				fn = h;
				break;
			}
		}
		if (fn == null) {
			fn = new ObjHeart();
			m_GameWorldHeart.add(fn);
		}
		return fn;
	}
	boolean DelHeart(int index) {
		for (int i = 0; i < m_GameWorldHeart.size(); i++) {
			ObjHeart h = m_GameWorldHeart.get(i);
			if (h.m_HeartIndex == index) {
				m_GameWorldHeart.remove(i);
				break;
			}
		}
		return true;
	}
	int GetHeartCount() {
		return m_GameWorldHeart.size();
	}
	ObjHeart GetHeart(int i) {
		return m_GameWorldHeart.get(i);
	}
}
