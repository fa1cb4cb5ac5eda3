/*
 * Shared constants; the wait is the worker's sleep per pass in ms.
 */
package com.d2.serv.pubdata.Domain;

public class DomainServerDefine {

	public static final int DOMAIN_MAX_MSGCOUNT = 204800;
	public static final long DOMAIN_MSG_WAITTIME = 1;
}
