package com.d2.serv.ServerPublic;

/**
 * The kind of server named in the 10000 handshake.
 */
public class ServerType {
	final static public int SERVER_GAME = 1;
	final static public int SERVER_GAMEDB = 2;
	final static public int SERVER_PUBDATA = 3;
	final static public int SERVER_INTERIOR = 4;
}
