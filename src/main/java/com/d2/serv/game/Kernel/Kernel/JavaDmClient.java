/*
 * Connects the game server as a client to a game database, an optional interior server and a
 * configured number of pubdata servers, through a native library loaded with JNA. Init numbers the
 * native slots: 0 for the game database, 1 for interior when enabled, then one per pubdata server,
 * and starts worker threads for them. Native code calls from for data, connects and disconnects.
 * On connect this side sends a handshake, and the peer's type 10000 reply tells MsgRun which
 * server holds the slot, filling the indexes and name map used by the Send methods.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.ServerType;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaDmClient {
    static JavaLog m_log = NIOGameServer.m_log;
    static NIOGameServer m_GameServer;
    static JavaDmClient m_JavaDmClient;
    /**
     * Pubdata server name to native slot, filled from handshake replies.
     */
    static Map<String, Integer> m_PubData = new HashMap<String, Integer>();
    static List<PubDataMsgThread> m_PubDataMsgThread = new ArrayList<PubDataMsgThread>();
    /**
     * Slot of the game database once its handshake reply arrives; it stays -1 until then, and
     * SendToGameDb drops messages while it is -1.
     */
    static int m_GameDbIndex = -1;
    static ArrayList<GameDBMsgThread> m_GameDBMsg = new ArrayList<GameDBMsgThread>();
    /**
     * Interior slot, set by its handshake reply; SendToInterior drops messages while it is -1.
     */
    static int m_InteriorIndex = -1;
    static InteriorThread m_InteriorThread;
    /**
     * 1 when interior is configured, else 0; it is the offset that shifts every pubdata slot up by
     * one.
     */
    static int m_HaveInterior = 0;
    static Config m_Cfg;
    ConnectThread m_ConnectThread = null;
    public interface Fp extends Callback {
        /**
         * Native callback signature; buf points to len bytes owned by native code.
         */
        void invoke(int index, int type, int len, Pointer buf);
    }

    public static class FpAdd implements Fp {
        public void invoke(int index, int type, int len, Pointer buf) {
            JavaDmClient.from(index,type,len,buf);
        }
    }
    /**
     * Kept in a static field so the callback object stays referenced while native code may still
     * call it.
     */
    public static FpAdd fp = new FpAdd();


    public interface DmNetClient extends Library{
        DmNetClient ins = Native.loadLibrary("DmNetClient",DmNetClient.class);
        void Init(int Ncount,FpAdd fp);//每个连接都要回调
        void SetConfig(int i,int nSendBuf, int nRecvBuf, int nSendBufMax, int nRecvBufMax, int nProcessQueue, int nProcessThreads, int nMaxConn);
        boolean ClientStart(int ndx, String Ip,int Port);
        boolean ClientConnect(int ndx, String Ip,int Port);//待用
        boolean SendData(int ndx, byte[] Data,int Data_len);
        void ClientEnd(int ndx);
    }
    int m_PubDataCount = 0;
    void Init(Config cof, NIOGameServer server) {
        m_JavaDmClient = this;
        m_GameServer = server;
        m_Cfg=cof;
        // Four database workers; MsgRun deals database messages to them in turn.
        for(int i=0;i<4;++i) {
            GameDBMsgThread gt = new GameDBMsgThread(m_GameServer);
            m_GameDBMsg.add(gt);
            gt.Start();
        }
        m_PubDataCount= cof.getPubDataCount();
        m_HaveInterior=cof.HaveInterior();
        // Slot count is the pubdata count plus one for the database plus one if interior is on; 3
        // pubdata servers with interior gives 5 slots, 0 to 4.
        DmNetClient.ins.Init(m_PubDataCount+1+m_HaveInterior, fp);
        // Debug mode gives slot 0 smaller buffer sizes and limits.
        if(Config.m_Debug==1) {
            DmNetClient.ins.SetConfig(0,1024*1024,1024*1024,1024*1024,1024*1024,1024,100*1024,128);
        }
        else {
            DmNetClient.ins.SetConfig(0,100*1024*1024,100*1024*1024,10*1024*1024,10*1024*1024,10*1024,80*1024,2048);
        }
        DmNetClient.ins.ClientStart(0,cof.GetGameDbIp(),cof.GetGameDbPort());
        if(m_HaveInterior==1) {
            m_InteriorThread = new InteriorThread(m_GameServer);
            m_InteriorThread.Start();
            DmNetClient.ins.SetConfig(1,10*1024*1024,10*1024*1024,2048*1024,2048*1024,10*1024,1024,20*1024);
            // If interior cannot be reached at start, a ConnectThread is created for slot 1 and
            // Init carries on.
            if(!DmNetClient.ins.ClientStart(1,cof.m_InteriorIP,cof.m_InteriorPort)) {
                m_ConnectThread = new ConnectThread(this,1);
            }
        }
        // Pubdata slots start at 1+m_HaveInterior, and i-1-m_HaveInterior maps a slot back to a
        // zero-based config entry; with interior, slot 2 reads entry 0. Threads are added in this
        // order, which MsgRun relies on.
        for(int i=1+m_HaveInterior;i<m_PubDataCount+1+m_HaveInterior;++i) {
            PubDataMsgThread thread = new PubDataMsgThread(m_GameServer);
            thread.Start();
            m_PubDataMsgThread.add(thread);
            if(Config.m_Debug==1) {
                DmNetClient.ins.SetConfig(i,1024*1024,1024*1024,1024*1024,1024*1024,10*1024,5*1024,4*1024);
            }
            else {
                DmNetClient.ins.SetConfig(i,20*1024*1024,20*1024*1024,5*1024*1024,10*1024*1024,50*1024,3*1024,20*1024);
            }
            DmNetClient.ins.ClientStart(i,cof.GetPubDataIP(i-1-m_HaveInterior),cof.GetPubDataPort(i-1-m_HaveInterior));
        }
    }
    void Close() {
        // Ends the same slots Init started, using the same numbering.
        DmNetClient.ins.ClientEnd(0);
        if(m_HaveInterior==1) {
            DmNetClient.ins.ClientEnd(1);
        }
        for(int i=0;i<m_PubDataCount;++i) {
            DmNetClient.ins.ClientEnd(i+m_HaveInterior+1);
        }
    }
//0为接受消息，1为链接，2为关闭
    //0为正常信息 ，1为新用户接入，2为用户退出，-1为db未链接上
    public static final int CLIENT_MSG_TYPE_USER = 0;
    public static final int CLIENT_MSG_TYPE_CONNECT = 1;
    public static final int CLIENT_MSG_TYPE_DISCONNECT = 2;
    public static void from(int index, int type, int len, Pointer msg) {
        // Copies len bytes out of the native buffer before dispatch; runs on whatever thread
        // native code calls back on.
        byte[] buf = msg.getByteArray(0,len);
        switch (type) {
            case CLIENT_MSG_TYPE_USER: {
                RecvMsg rm = new RecvMsg(buf, len);
                m_JavaDmClient.MsgRun(index, rm);
                break;
            }
            case CLIENT_MSG_TYPE_CONNECT: {
                // Handshake to the new peer: this server's type, then its name, sent as type
                // 10000.
                SendMsg sm = new SendMsg(5+NIOGameServer.m_ServerName.length()+4);
                sm.AddInt(ServerType.SERVER_GAME);
                sm.AddString(NIOGameServer.m_ServerName);
                sm.SetType(10000);
                DmNetClient.ins.SendData(index, sm.GetData(), sm.GetSize());
                break;
            }
            case CLIENT_MSG_TYPE_DISCONNECT: {
                // A database disconnect reaches the first database worker as a message of type -1;
                // m_GameDbIndex keeps its value.
                if (index == m_GameDbIndex) {
                    m_log.trace("gamedb disconnect!");
                    if (index == m_GameDbIndex) {
                        RecvMsg r = new RecvMsg();
                        r.m_Type = -1;
                        m_GameDBMsg.get(0).Add(r);
                    }
                }
                else if (index == m_InteriorIndex) {
                    m_log.trace("interior disconnect!");
                    // An interior disconnect creates a new ConnectThread for slot 1;
                    // m_InteriorIndex keeps its old value.
                    m_JavaDmClient.m_ConnectThread = new ConnectThread(m_JavaDmClient,1);
                }
                break;
            }
            default:
                break;
        }
    }

    public static void SendToGameDb(int type, SendMsg sm) {
        if(m_GameDbIndex==-1) {
            return;
        }
        sm.SetType(type);
        // A failed native send is only logged.
        if(!DmNetClient.ins.SendData(m_GameDbIndex,sm.GetData(),sm.GetSize())) {
            m_log.error("send to gamedb err!!! "+type);
        }
    }
    public static void SendToInterior(int type, SendMsg sm) {
        if(m_InteriorIndex==-1) {
            return;
        }
        sm.SetType(type);
        if(!DmNetClient.ins.SendData(m_InteriorIndex,sm.GetData(),sm.GetSize())) {
            m_log.error("send to interior err!!! "+type);
        }
    }
    /**
     * Takes a raw native slot, unlike the name-based overload, and makes no handshake check.
     */
    public static void SendToPubData(int index, int type, SendMsg sm)  {
        sm.SetType(type);
        if(!DmNetClient.ins.SendData(index,sm.GetData(),sm.GetSize())) {
            m_log.error("send to pubdata err!!! "+type+","+index);
        }
    }
    public static void SendToAllPubData(int type, SendMsg sm)  {
        // Sends to the slot of each pubdata server that answered the handshake.
        for(int i : m_PubData.values()) {
            sm.SetType(type);
            if(!DmNetClient.ins.SendData(i,sm.GetData(),sm.GetSize())) {
                m_log.error("send to allpubdata err!!! "+type+","+i);
            }
        }
    }
    public static void SendToPubData(String name, int type, SendMsg sm)  {
        Integer index = m_PubData.get(name);
        // Unknown names are ignored without logging.
        if(index==null) {
            return;
        }
        sm.SetType(type);
        if(!DmNetClient.ins.SendData(index,sm.GetData(),sm.GetSize())) {
            m_log.error("send to pubdata err!!! "+type+","+index);
        }
    }
    /**
     * Round-robin counter; floorMod keeps the result in 0..3 even after the int wraps negative, so
     * -7 gives 1.
     */
    int dbthreadindex=0;
    void MsgRun(int index, RecvMsg msg) {
        // A handshake reply carries the peer's server type first; it records the slot and is never
        // queued.
        if (msg.GetType() == 10000) {
            int gametype = msg.GetInt();
            if (gametype == ServerType.SERVER_GAMEDB) {
                m_GameDbIndex = index;
                // Once the database identifies itself, a time request goes out, and the two
                // license ints follow if m_Lic is set.
                NIOGameServer.m_GameDBFunc.GetTime();
                int[] lic = m_GameServer.m_Lic;
                if (lic != null)
                    NIOGameServer.m_GameDBFunc.LicFile(lic[0], lic[1]);
            } else if (gametype == ServerType.SERVER_PUBDATA) {
                String sname = msg.GetString();
                m_PubData.put(sname, index);
                m_GameServer.ConnectPubData(index);
            } else if (gametype == ServerType.SERVER_INTERIOR) {
                m_InteriorIndex = index;
                m_log.trace("interior connect success!");
            }
            return;
        }
        // Database messages rotate over the four workers, so consecutive ones can run on different
        // threads.
        if(index== m_GameDbIndex) {
            int i =Math.floorMod(dbthreadindex++,4);
            m_GameDBMsg.get(i).Add(msg);
        }
        else if(index==m_InteriorIndex) {
            m_InteriorThread.Add(msg);
        }
        else {
            // Any other slot counts as pubdata; subtracting 1+m_HaveInterior gives its position in
            // the thread list, matching the order Init added them.
            m_PubDataMsgThread.get(index-1-m_HaveInterior).Add(msg);
        }
    }
}
