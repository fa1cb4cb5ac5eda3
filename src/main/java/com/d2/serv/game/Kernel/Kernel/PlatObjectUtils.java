/*
 * Converts a FIXEDNESSID into a PlatObject by copying its tier, index and serial under the keys
 * obj1, obj2 and obj3.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

public class PlatObjectUtils {
	
	public static PlatObject from(FIXEDNESSID obj) {
		PlatObject platObject = new PlatObject();
		platObject.put("obj1", obj.m_Tier);
		platObject.put("obj2", obj.m_Index);
		platObject.put("obj3", obj.m_Serial);
		return platObject;
	}
	
}
