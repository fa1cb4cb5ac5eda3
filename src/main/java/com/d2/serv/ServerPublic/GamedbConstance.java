/*
 * Integer request codes for game-database operations, numbered 0 to 21, plus a packed-message
 * code, a close code and a name value borrowed from MsgDefine.
 */
package com.d2.serv.ServerPublic;

public class GamedbConstance {
	final static public int READ_ROLE_INFO_DB = 0;
	final static public int CHECK_NAME_DB = 1;
	final static public int CREATE_ROLE_DB = 2;
	/**
	 * The numbering skips 3 between CREATE_ROLE_DB and READ_ROLE_ALLINFO.
	 */
	final static public int READ_ROLE_ALLINFO = 4;
	final static public int SAVE_ROLE_INFO = 5;
	final static public int GET_TIMER = 6;
	final static public int SAVE_PLAYER_LOG = 7;
	final static public int SAVE_ITEM_LOG = 8;
	final static public int CLIENT_LOGIN = 9;
	final static public int PLAYER_LOAD = 10;
	final static public int PLAYER_LEAVE = 11;
	final static public int QUERY_PLAYER_PURSE = 12;
	final static public int DEC_PLAYER_PURSE = 13;
	final static public int SAVE_GMCOM_LOG = 14;
	final static public int CHANGE_SWITCHSERVER_FLAG = 15;
	final static public int DEL_ROLE = 16;
	final static public int CLEAR_DEL_ROLE_TIME = 17;
	final static public int LIC_FILE = 18;
	final static public int QUERY_PLAYER_GIFT = 19;
	final static public int DEL_PLAYER_GIFT= 20;
	final static public int KICK_DB_PLAYER = 21;//人物数据库断开连接，所有人踢下线(或者进入等待点卡平台回应状态中)
	
	/**
	 * PACK_MSG and CLOSE_DB lie well outside the 0 to 21 run, so new request codes can be added
	 * after 21 without meeting them.
	 */
	final static public int PACK_MSG = 100;
	final static public int CLOSE_DB = 9999;
	/**
	 * Copied from MsgDefine.MY_NAME, so it is 10000 and changes whenever that constant changes.
	 */
	final static public int MY_NAME = MsgDefine.MY_NAME;
}
