/*
 * Integer codes for messages to the interior service: platform forwarding, client login and
 * disconnect, and game-server readiness.
 */
package com.d2.serv.ServerPublic;

public class InteriorTalkDefine {
	final static public int SEND_TO_PLATFORM = 0;		//直接对应到inter服务器
	final static public int CLIENT_LOGIN = 1;		    //客户端登陆
	final static public int CLIENT_WEB_LOGIN = 2;		//接收客户端登陆
	final static public int CLIENT_DISCONNECT = 3;		//客户端断开连接(系统运行过程中点卡验证过程中，不会再有等待点卡验证的过程)
	final static public int GAME_SERVER_READY = 4;		//gameServer连接完毕
}
