/*
 * Integer codes for messages handled by the public-data server, numbered 2 to 11, plus a
 * packed-message code.
 */
package com.d2.serv.ServerPublic;

public class PubDataConstance {
	final static public int CLIENT_MESSAGE = 2;
	final static public int PLAYER_LOAD = 3;
	final static public int PLAYER_LEAVE = 4;
	final static public int SCENE_ADD = 5;
	final static public int MSG_TO_GAMESERVER = 6;
	final static public int MSG_TO_ALL_GAMESERVER = 7;
	final static public int SET_TIME = 8;
	final static public int CLOSE_PDSERVER = 9;
	final static public int SAVE_PUBDATA = 10;
	/**
	 * Same name as MsgDefine.PUBDATA_IS_START but a different value, 11 here against 10002 there,
	 * so the class that qualifies the name decides which value is sent.
	 */
	final static public int PUBDATA_IS_START = 11;//pubdata向gameserver通报，自己已经启动，请求数据
	
	final static public int PACK_MSG = 100;
}
