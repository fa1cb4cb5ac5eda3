package com.d2.serv.game.Public;

/**
 * Class indexes: positions of the classes in Resource/Code/ClassInfo.dat.
 */
public class ClassIndex {
	public static final int CLASS_CARDBOX = 5;
}
