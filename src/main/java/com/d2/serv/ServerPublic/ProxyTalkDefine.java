/*
 * Integer codes for traffic between clients and the proxy: connection, login, account, switching,
 * broadcast and close messages, plus a separate run of channel operations.
 */
package com.d2.serv.ServerPublic;

public class ProxyTalkDefine {
	/**
	 * The two negative codes sit outside the positive message numbers, so they cannot clash with
	 * them.
	 */
	final static public int CONN_DIE = -1;        //客户端链接断开
	final static public int CHECK_PROTOCOL = -120;		// 发送客户端协议文件
	final static public int HELLO = 0;				// 客户端登陆proxy后proxy发回
	final static public int CLIENT_CONNECT_SUCCESS = 1;		//连接成功反馈,编号对应ProxyConstance，用于客户端连接完成后proxy向dispatch反馈完成
	final static public int CLIENT_LOGIN = 2;		//客户端登陆游戏
	final static public int CLIENT_ADD_ACCOUNT = 3;	//客户端上传账户，密码信息
	final static public int CLIENT_SWITCH_SERVER = 4;//客户端切换服务器
	final static public int CLIENT_WEB_LOGIN = 5;    //客户端登陆平台
	
	final static public int CLOSE_PROXY = 26;//关闭服务器
	
	final static public int CLIENT_LOGIN_RETURN = 44;	//捆定后的反馈
	final static public int CLIENT_LEGAL = 45;		//获得捆定服状态,已捆定时需要，元组数据为[]
	final static public int CLIENT_SENDTOALL = 46;		//给查询表中所有征途多玩家发消息 [2,messageString]
	final static public int CLIENT_BROADCHANNEL = 47;	//给所有征途多-周边渠道玩家发消息	 [2,messageString]
	final static public int CLIENT_CHANNEL = 48;		//渠道号下所有玩家广播   [渠道号key,连接serviceID]
	final static public int CLOSE_CLIENT = 49;		//关闭客户端  [2,messageString]
	
	/**
	 * Packed-message code, 230 here, compared with 100 in the database and public-data code sets.
	 */
	final static public int PACK_MSG = 230;
	
	/**
	 * Channel operations 1 to 4 reuse the values of CLIENT_CONNECT_SUCCESS through
	 * CLIENT_SWITCH_SERVER, so they must be read only where a channel operation is expected.
	 */
	final static public int CHANNEL_CREATE = 1;
	final static public int CHANNEL_DESTROY = 2;
	final static public int CHANNEL_ADDPLAYER = 3;
	final static public int CHANNEL_DELPLAYER = 4;
	
}
