package com.d2.serv.game.Public;

/**
 * Property indexes of class Player: positions of its properties in Resource/Code/ClassInfo.dat.
 */
public class PropertyIndex {
	public static final int NowLoginTime = 2;
	public static final int IsWaitPurse = 3;
}
