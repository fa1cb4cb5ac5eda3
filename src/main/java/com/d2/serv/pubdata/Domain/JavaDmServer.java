/*
 * Connects game servers to the pub-data server through a native network library loaded with JNA.
 * main configures and starts the native server and registers the static callback fp. The native
 * side reports every event through FpAdd.invoke into from. from answers a connect with a MY_NAME
 * handshake and starts that connection's MsgRunThread, reports a disconnect to the server, and
 * passes packets to MsgRun. MsgRun handles the name handshake and the start query inline and
 * queues every other message on the connection's worker thread. All state is static and shared:
 * the name/TalkID maps, the worker list and the count of connected servers.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.MsgDefine;
import com.d2.serv.ServerPublic.PubDataConstance;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.ServerType;
import com.d2.serv.ServerPublic.TalkID;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaDmServer{
	static JavaLog m_log = NIOPubDataServer.m_log;
	static NIOPubDataServer m_PubDataServer;
	/**
	 * Set by main; the static callback from reaches instance methods only through it, so main must
	 * run before any native event arrives.
	 */
	static JavaDmServer m_JavaDmNet;
	/**
	 * Indexed by the native connection index, so some slots may hold null.
	 */
	static List<MsgRunThread> m_MsgRunThread = new ArrayList<MsgRunThread>();
	/**
	 * Filled together with m_GameName when a MY_NAME handshake arrives; SendToGame resolves names
	 * here.
	 */
	static Map<String, TalkID> m_GameServer = new HashMap<String, TalkID>();
	static Map<TalkID, String> m_GameName = new HashMap<TalkID, String>();
    /**
     * Counts servers that completed the name handshake; reaching zero on a disconnect queues a
     * close message.
     */
    static int m_ConnectServerCount = 0;
	public static interface Fp extends Callback { 
		void invoke(int type, int index, int serial, int len, Pointer msg); 
	 }
	public static interface DmNetServer extends Library { 
		DmNetServer ins = Native.loadLibrary("DmNetServer",DmNetServer.class); 
		boolean Init(int port, int maxserver);
		boolean ServerStart();
		boolean Send(int index, int serial, byte[] msg, int len);
		void LogicThread(int[] param, byte[] ret);
		void SetConfig(int mrcsize, int mscsize, int mrtsize, int mstsize, int masize, int mrsnum, int mrlsize, int mrwaittime);
		void SetFunc(FpAdd fp);
		void ServerShutdown();
	 }
	public static class FpAdd implements Fp {
		public void invoke(int type, int index, int serial, int len, Pointer msg) {
			from(type, index, serial, len, msg);
		}
	}

	/**
	 * Kept in a static field so the callback object stays reachable for as long as the native
	 * library may call it.
	 */
	public static FpAdd fp = new FpAdd();
	public boolean main(NIOPubDataServer server, int port) throws InterruptedException{
		m_JavaDmNet = this;
		m_PubDataServer = server;

		// Debug mode accepts one server with 2 MiB buffers (1024*1024*2); otherwise the server
		// count and receive-buffer settings come from Config.
		if (Config.m_Debug == 1){
		    if (!DmNetServer.ins.Init(port, 1))
		    	return false;
			DmNetServer.ins.SetConfig(1024*1024*2, 1024*1024*2, 1024*1024*2, 1024*1024*2, 10240, 5, 30*1024, 2048);
		}
		else{
		    if (!DmNetServer.ins.Init(port, Config.m_GameServerCount))
		    	return false;
			DmNetServer.ins.SetConfig(20*1024*1024, 20*1024*1024, 10*1024*1024, 5*1024*1024, 50*1024, 5, 1024*Config.m_RecvBufSize, Config.m_RecvBufCount);
		}
        // The callback is registered before ServerStart, so no connection event can arrive without
        // a handler.
        DmNetServer.ins.SetFunc(fp);
		if (!DmNetServer.ins.ServerStart())
			return false;
		m_log.trace("server start! port" + port);
		return true;
	}
	void Close(){
		DmNetServer.ins.ServerShutdown();
	}
		

	public static final int	MSG_TYPE_USER	=				0;		// a user packet
	public static final int MSG_TYPE_USER_CONNECT	=		1;		// a user connect
	public static final int MSG_TYPE_USER_DISCONNECT =		2;		// a user disconnect
	
	/**
	 * Unknown names are dropped without sending; a failed send is only printed, and the message is
	 * cleared either way.
	 */
	public static void SendToGame(String sname, int type, SendMsg sm){
		TalkID tid = m_GameServer.get(sname);
		if(tid == null)
			return;
		sm.SetType(type);
		if(!DmNetServer.ins.Send(tid.m_Index, tid.m_Serial, sm.GetData(), sm.GetSize())){
			System.out.println("send lose!");
		}
		sm.Clear();
		sm = null;
	}
	/**
	 * The list position equals the connection index. Example: with size 2 and index 5, nulls fill
	 * slots 2 to 4 and the new thread takes slot 5. An existing thread in the slot is kept and
	 * only takes the new serial.
	 */
	void StartMsgRunThread(int index, int serial){
		if(index >= m_MsgRunThread.size()){
			for(int i = m_MsgRunThread.size(); i < index; i++){
				m_MsgRunThread.add(null);
			}
			MsgRunThread thread = new MsgRunThread(m_PubDataServer, index, serial);
			m_MsgRunThread.add(thread);
			thread.Start();
		}
		else{
			MsgRunThread thread = m_MsgRunThread.get(index);
			if(thread == null){
				thread = new MsgRunThread(m_PubDataServer, index, serial);
				m_MsgRunThread.set(index, thread);
				thread.Start();
			}
			else
				thread.m_Serial = serial;
		}
	}
	
	public static void from(int type, int index, int serial, int len, Pointer msg) {
		// Copies the len bytes out of the native pointer before any dispatch.
		byte[] buf = msg.getByteArray(0, len);
		switch(type){
			case MSG_TYPE_USER:
			{
				RecvMsg rm = new RecvMsg(buf, len);
				m_JavaDmNet.MsgRun(index, serial, rm);
			}
			break;
			case MSG_TYPE_USER_CONNECT:
			{
				m_log.trace("GameServer connect success!!");
				
		        String servername = m_PubDataServer.m_ServerName;
		        // Capacity is the name length plus a fixed overhead for the server type and the
		        // string.
		        SendMsg sm = new SendMsg(servername.length() + 5 + 4);
		        sm.AddInt(ServerType.SERVER_PUBDATA);
		        sm.AddString(servername);
		        sm.SetType(MsgDefine.MY_NAME);	// connect handshake
		        DmNetServer.ins.Send(index, serial, sm.GetData(), sm.GetSize());
		        
		        // The worker is started after the handshake is sent, so that connection's queued
		        // messages have a consumer.
		        m_JavaDmNet.StartMsgRunThread(index, serial);
			}
			break;
			case MSG_TYPE_USER_DISCONNECT:
			{
				m_log.trace("user disconnect!!!");
				TalkID sid = new TalkID(index, serial);
		        String sname = m_GameName.get(sid);
		        if(sname == null)
					break;	// dropped before its handshake (10000): never counted
				m_PubDataServer.ServerDie(sname);
			m_ConnectServerCount -= 1;
			if( 0 >= m_ConnectServerCount )
			{
				// last game server gone: queue a close message
				RecvMsg r = new RecvMsg();
				r.m_Type = PubDataConstance.CLOSE_PDSERVER;
				// The close request goes to the disconnecting connection's own worker, so
				// closeServer runs on that thread.
				m_MsgRunThread.get(index).Add(index, serial, r);
			}
			}
			break;
		}
	  }
	/**
	 * Addresses the connection directly by index and serial without a name lookup, and ignores the
	 * send result.
	 */
	public static void SendToGameServer(int index, int serial, int type, SendMsg sm){
		sm.SetType(type);
		DmNetServer.ins.Send(index, serial, sm.GetData(), sm.GetSize());
		sm.Clear();
		sm = null;
	}
	/**
	 * Runs on the native callback thread. Only queued messages are handled off it.
	 */
	void MsgRun(int index, int serial, RecvMsg msg)
	{
		if(msg.GetType() == MsgDefine.MY_NAME){
			// connect handshake: register the game server by name
			m_ConnectServerCount += 1;
			// Skips the server type that comes before the name.
			msg.GetInt();
			String name = msg.GetString();
			TalkID sid = new TalkID(index, serial);
			m_GameServer.put(name, sid);
			m_GameName.put(sid, name);
			m_PubDataServer.clientConnect(name);
		}else if(msg.GetType() == PubDataConstance.PUBDATA_IS_START){
			SendMsg sm = new SendMsg(4);
			SendToGameServer(index, serial, MsgDefine.PUBDATA_IS_START, sm);
		}
		else
			m_MsgRunThread.get(index).Add(index, serial, msg);
	}
	
}
