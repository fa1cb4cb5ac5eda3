/*
 * Integer message codes shared between servers, in three runs that reuse the same numbers, so a
 * code only has meaning next to the run its receiver expects. The first run is numbered 1 to 9,
 * the second 5 to 37 and the third 1 to 6.
 */
package com.d2.serv.ServerPublic;

public class GameConstance {
	/**
	 * Codes 1 to 9, written as replies and notices such as role reads, name checks, time, purse,
	 * gift and role deletion.
	 */
	final static public int READ_ROLE_RETURN = 1;
	final static public int CHECK_NAME_RETURN = 2;
	final static public int GET_ROLE_SERVERID_RETURN = 3;
	final static public int READ_ROLE_ALL_INFO_RETURN = 4;
	final static public int SET_TIME = 5;
	final static public int PLAYER_PURSE = 6;
	final static public int ROLE_BE_DEL = 7;
	final static public int PLAYER_GIFT = 8;
	final static public int ROLE_BE_DEL_CALLBACK = 9;
	
	
	/**
	 * Codes 5 to 37 reuse values from the run above: CLIENT_WEB_LOGIN and SET_TIME are both 5, and
	 * DISPATCH and ROLE_BE_DEL_CALLBACK are both 9. A handler must not test one run's constant
	 * against a code taken from another.
	 */
	final static public int CLIENT_WEB_LOGIN = 5;
	final static public int CLIENT_CONNECT = 6;
	final static public int CLIENT_SWITCH_SERVER = 7;
	final static public int CLIENT_DISCONNECT = 8;
	final static public int DISPATCH = 9;
	final static public int ADD_DOMAIN = 10;
	final static public int ADD_DOMAIN_FIELD = 11;
	final static public int REMOVE_DOMAIN_FIELD = 12;
	final static public int ADD_DOMAIN_PROPERTY = 13;
	final static public int REMOVE_DOMAIN_PROPERTY = 14;
	final static public int SET_DOMAIN_PROPERTY_VALUE = 15;
	final static public int ADD_DOMAIN_RECORD = 16;
	final static public int REMOVE_DOMAIN_RECORD = 17;
	final static public int ADD_DOMAIN_RECORD_ROWS = 18;
	final static public int SET_DOMAIN_RECORD_ROWS = 19;
	final static public int DEL_DOMAIN_RECORD_ROWS = 20;
	final static public int SET_DOMAIN_RECORD_VALUE = 21;
	final static public int CLEAR_DOMAIN_RECORD = 22;
	final static public int DOMAIN_SEND_OVER = 23;
	final static public int FROM_DOMAIN = 24;
	final static public int PLAYER_LOAD_GAME = 25;
	final static public int PLAYER_LEAVE_GAME = 26;
	final static public int ADD_SCENE_SERVICEID = 27;
	final static public int FROM_GAME_SERVER = 28;
	final static public int COMMAND_BY_PLAYERNAME = 29;
	final static public int CUSTOM_BY_PLAYERNAME = 30;
	final static public int SYSINFO_BY_PLAYERNAME = 31;
	final static public int LOOK_PLAYER_COUNT = 32;
	final static public int CLOSE_GAME_SERVER = 33;
	final static public int CLIENT_LOGIN_RETURN = 34;
	final static public int CUSTOM_BY_CHANNEL = 35;
	final static public int ADD_DOMAIN_RECORD_CLO = 36;
	final static public int SHOWMSGBOX_BY_PLAYERNAME = 37;
	
	
	/**
	 * A third run starting again at 1, so FROM_INTERIOR equals READ_ROLE_RETURN, and LOGIN_RETURN
	 * equals both SET_TIME and CLIENT_WEB_LOGIN.
	 */
	final static public int FROM_INTERIOR = 1;
	final static public int KICK_PLAYER= 2;
	final static public int ADD_GMMASTER_PSW = 3;
	final static public int CLOSE_SERVER_TIMER = 4;
	final static public int LOGIN_RETURN = 5;
	final static public int KICK_DB_PLAYER = 6;//人物数据库断开连接，所有人踢下线(或者进入等待点卡平台回应状态中)
	
	
	
}
