package com.d2.serv.ServerPublic;

/**
 * An address that is advertised to other servers (ip and port).
 */
public class ServerId {
	public String m_IP;
	public int m_Port;

	public ServerId(String ip, int port) {
		m_IP = ip;
		m_Port = port;
	}
}
