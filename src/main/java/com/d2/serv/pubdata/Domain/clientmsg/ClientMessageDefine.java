/*
 * Integer type codes returned by getMessageType for each message kind. Codes 0 to 15 cover service
 * control and domain, field, property and record changes; 100 and 101 are for players; 9999 is for
 * custom messages.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

public class ClientMessageDefine {

	public static final int ADD_SERVICE_MSG = 0;
	public static final int CLIENT_ADD_DOMAIN = 1;
	public static final int CLIENT_ADD_DOMAIN_FIELD = 2;
	public static final int CLIENT_ADD_DOMAIN_PROPERTY = 3;
	public static final int CLIENT_ADD_DOMAIN_RECORD = 4;
	public static final int CLIENT_ADD_DOMAIN_RECORD_ROW = 5;
	public static final int CLIENT_CLEAR_DOMAIN_RECORD = 6;
	public static final int CLIENT_DEL_DOMAIN_RECORD_ROW = 7;
	public static final int CLIENT_REMOVE_DOMAIN_FIELD = 8;
	public static final int CLIENT_REMOVE_DOMAIN_PROPERTY = 9;
	public static final int CLIENT_REMOVE_DOMAIN_RECORD = 10;
	public static final int CLIENT_SET_DOMAIN_PROPERTY_VALUE = 11;
	public static final int CLIENT_SET_DOMAIN_RECORD_ROW = 12;
	public static final int CLIENT_SET_DOMAIN_RECORD_VAL = 13;
	public static final int REMOVE_SERVICE_MSG = 14;
	/**
	 * Numbered after REMOVE_SERVICE_MSG, so codes are not grouped by kind; a new code needs a
	 * value not already used.
	 */
	public static final int CLIENT_ADD_DOMAIN_RECORD_CLO = 15;
	
	/**
	 * Player codes use a separate range starting at 100.
	 */
	public static final int CLIENT_PLAYER_LOAD = 100;
	public static final int CLIENT_REMOVE_PLAYER = 101;

	public static final int CLIENT_CUST_MESSAGE = 9999;

}
