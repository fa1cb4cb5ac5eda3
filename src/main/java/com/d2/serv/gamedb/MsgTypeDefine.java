package com.d2.serv.gamedb;

/**
 * The MsgNode types NIOGamedbServer queues for RoleInfoThread. MsgRun switches on the wire types,
 * not on these constants, and the two sets of values differ.
 */
public class MsgTypeDefine
{
	public static final int	READROLE_INFO = 0x01;      //角色信息
	public static final int	READROLE_ALLINFO = 0x02;   //角色的全部信息
	public static final int SAVE_ROLEDATA = 0x03;
	public static final int CHANGE_SWITCHSERVER_FLAG = 0x04;
	public static final int DEL_ROLE	= 0x05;
	public static final int	CLEAR_DEL_ROLE_TIME = 0x06;
	public static final int	KICK_DB_PLAYER = 0x07;
}
