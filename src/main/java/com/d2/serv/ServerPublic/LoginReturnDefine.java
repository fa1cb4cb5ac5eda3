/*
 * Numeric results of a client login: zero for success, 1 for a platform error, and large negative
 * codes for account problems.
 */
package com.d2.serv.ServerPublic;

public class LoginReturnDefine {
	final static public int LOGIN_SUCCESS = 0;		//登陆成功
	final static public int PLATFORM_ERR = 1;		//点卡平台错误
	final static public int ACCOUNT_ERR = -99007;
	final static public int ACCOUNT_OR_PSW_ERR = -99011;//用户名或密码错误;
}
