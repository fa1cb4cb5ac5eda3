/*
 * Base identifier 10000 and one message code derived from it.
 */
package com.d2.serv.ServerPublic;

public class MsgDefine {
	final static public int MY_NAME = 10000;
	final static public int PUBDATA_IS_START = MY_NAME+2;//pubdata向gameserver通报，自己已经启动，请求数据，10002
}
