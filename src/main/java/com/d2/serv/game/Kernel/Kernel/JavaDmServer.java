/*
 * Runs the game server's listening side through a native server library loaded with JNA, which
 * entry connections join. main starts two FromEntryThread workers, configures and starts the
 * native server and registers from as the callback. FromDmEntry sorts data messages: connect,
 * switch-server and disconnect go to worker 1, type 10000 is handled at once on the callback
 * thread, and all other types go to worker 0.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.SendMsg;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;

public class JavaDmServer {
    static JavaLog m_log = NIOGameServer.m_log;
    static NIOGameServer m_GameServer;
    static JavaDmServer m_JavaDmNet;
    public interface Fp extends Callback {
        void invoke(int type, int index, int serial, int len, Pointer buf);

    }
    public static class FpAdd implements Fp {
        public void invoke(int type, int index, int serial, int len, Pointer buf){
            JavaDmServer.from(type,index,serial,len,buf);
        }
    }
    public static FpAdd fp = new FpAdd();
    public interface DmNetServer extends Library{
        DmNetServer ins = Native.loadLibrary("DmNetServer",DmNetServer.class);
        boolean Init(int servport,int servtype);
        boolean ServerStart();
        boolean Send(int ndx, int Serial,byte[] Data, int Datalen);
        void LogicThread(int[] ndx,byte[] result);
        void SetConfig(int nSendBuf, int nRecvBuf, int nSendBufMax, int nRecvBufMax, int nProcessQueue, int nProcessThreads, int nMaxConn, int nMaxPacket);
        void SetFunc(FpAdd fp);
        void ServerShutdown();
    }
    ArrayList<FromEntryThread> m_FromEntry = new ArrayList<FromEntryThread>();
    /**
     * Workers start before the native server; returns false if native Init fails, otherwise the
     * result of ServerStart.
     */
    public boolean main(NIOGameServer server,int port) throws InterruptedException{
        m_JavaDmNet=this;
        m_GameServer=server;
        for(int i=0;i<2;++i) {
            FromEntryThread ft = new FromEntryThread(m_GameServer);
            m_FromEntry.add(ft);
            ft.Start();
        }
        if(!DmNetServer.ins.Init(port,1))
            return false;
        // Debug mode passes smaller buffer sizes and limits.
        if(Config.m_Debug==1) {
            DmNetServer.ins.SetConfig(1024*1024,1024*1024,1024*1024,1024*1024,10*1024,2,1024,1024);
        }
        else {
            DmNetServer.ins.SetConfig(20*1024*1024,20*1024*1024,5*1024*1024,5*1024*1024,20*1024,2,5*1024,10*1024);
        }
        // fp is static, so the callback object stays referenced for as long as native code may
        // call it.
        DmNetServer.ins.SetFunc(fp);
        return DmNetServer.ins.ServerStart();
    }
    void Close() {
        DmNetServer.ins.ServerShutdown();
    }
    public static final int MSG_TYPE_USER = 0;
    public static final int MSG_TYPE_USER_CONNECT = 1;
    public static final int MSG_TYPE_USER_DISCONNECT = 2;
    //0为接受消息，1为链接，2为关闭
    static int m_EntryIndex;
    static int m_EntrySerial;
    public static void from(int type, int index, int serial, int len, Pointer msg) {
        byte[] buf = msg.getByteArray(0,len);
        m_EntryIndex=index;
        m_EntrySerial=serial;
        switch (type) {
            case MSG_TYPE_USER: {
                RecvMsg rm = new RecvMsg(buf,len);
                m_JavaDmNet.FromDmEntry(rm);
                break;
            }
            // On connect, sends type 10000 with 0 and the kernel's GetGameWorldNow value to that
            // index and serial.
            case MSG_TYPE_USER_CONNECT:{
				m_log.trace("DmEnter connect success!!");
                SendMsg sm = new SendMsg(8);
                sm.AddInt(0);
                sm.AddInt(m_GameServer.m_Kernel.GetGameWorldNow());
                sm.SetType(10000);
                DmNetServer.ins.Send(index,serial,sm.GetData(),sm.GetSize());
                break;
            }
            case MSG_TYPE_USER_DISCONNECT:{
                m_log.trace("DmEnter disconnect!!!");
                // Every entry disconnect is reported the same way, whichever index dropped.
                m_GameServer.EntryDisConnect();
                break;
            }
            default:
                break;
        }
    }
    int threadindex=0;
    void FromDmEntry(RecvMsg msg) {
        switch(msg.GetType()) {
            // These three types share worker 1, apart from worker 0, which takes all other client
            // traffic.
            case GameConstance.CLIENT_CONNECT:
                m_FromEntry.get(1).Add(msg);
                break;
            case GameConstance.CLIENT_SWITCH_SERVER:
                m_FromEntry.get(1).Add(msg);
                break;
            case GameConstance.CLIENT_DISCONNECT:
                m_FromEntry.get(1).Add(msg);
                break;
            case 10000:
            {
                // Reads two ints and passes them to SendMyLic without queuing.
                int pcu = msg.GetInt();
                int allrolenum = msg.GetInt();
                m_GameServer.SendMyLic(pcu,allrolenum);
                break;
            }
            default:
                m_FromEntry.get(0).Add(msg);
                break;
        }
    }
    /**
     * Overwrites the type on sm, then sends to the stored index and serial; the native result is
     * not checked.
     */
    public static void Send(int type, SendMsg sm) {
        sm.SetType(type);
        DmNetServer.ins.Send(m_EntryIndex,m_EntrySerial,sm.GetData(),sm.GetSize());
    }

}
