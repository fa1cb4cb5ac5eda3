/*
 * Stores reflective Method handles in an array of PubDataConfig.MAX_FUNC_COUNT slots; DeclareHeart
 * fills a slot after a range check, and GetFunc returns null when out of range or unset.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;

import java.lang.reflect.Method;

public class HeartFuncMaster {

	Method[] m_FuncMethod;

	HeartFuncMaster() {
		m_FuncMethod = new Method[PubDataConfig.MAX_FUNC_COUNT];

	}

	// index须在0到127之间
	boolean DeclareHeart(int index, Method func) {
		if (index < 0 || index >= PubDataConfig.MAX_FUNC_COUNT) {
			return false;
		}

		m_FuncMethod[index] = func;

		return true;
	}

	Method GetFunc(int index) {
		if (index < 0 || index >= GameConfigDefine.MAX_HEART_FUNCCOUNT) {
			return null;
		}

		return m_FuncMethod[index];
	}

}
