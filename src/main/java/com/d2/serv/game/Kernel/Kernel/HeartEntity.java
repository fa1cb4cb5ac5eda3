/*
 * Pairs a FIXEDNESSID object with an int serial, holding data only.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

public class HeartEntity {
	FIXEDNESSID obj;
	int serial;
}
