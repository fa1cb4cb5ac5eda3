/*
 * Bridges a native networking library, loaded through JNA, to Java message handling. main starts
 * two MsgRunThread workers and registers FpAdd as the native callback; each network event then
 * reaches from. A user message goes to MsgRun, which records a server's name on MY_NAME or
 * otherwise queues the message to worker 0 or 1 by type. A connect announces this gamedb's name,
 * and a disconnect unregisters the server. The static m_JavaDmNet and m_GameDbServer are set only
 * in main, so main must run before any callback or send.
 */
package com.d2.serv.gamedb;

import com.d2.serv.ServerPublic.GamedbConstance;
import com.d2.serv.ServerPublic.JavaLog;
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
import java.util.Map;

/**
 * 网络传输层 用于处理底层网络发来的消息 根据消息编号存到线程消息管理器中
 * 由MsgRunThread这个线程类进行处理
 *
 */
public class JavaDmServer {
    /**
     * Copied from NIOGamedbServer.m_log when the object is built.
     */
    JavaLog m_log = NIOGamedbServer.m_log;
    static NIOGamedbServer m_GameDbServer;
    static JavaDmServer m_JavaDmNet;
    /**
     * MsgRun and from read entries 0 and 1 directly, so the list must hold at least two threads
     * before messages arrive.
     */
    static ArrayList<MsgRunThread> m_MsgRun = new ArrayList<>(); //消息处理线程列表 用来异步逻辑处理消息 
    /**
     * Kept in step with m_ServerName: both are filled on MY_NAME and both are cleared on
     * disconnect.
     */
    Map<String, TalkID> m_GameServer = new HashMap<>(); //服务器名对应gameserver的连接id
    Map<TalkID, String> m_ServerName = new HashMap<>();
    /**
     * Raised on each connect and lowered on each disconnect; reaching zero or below queues
     * CLOSE_DB.
     */
    static int m_ConnectGameServerCount = 0;

    /**
     * 调用动态库DmNetServer的方法，网络通信在c++中实现。
     * 外部动态库启动server，服务器的逻辑回调函数从java注册给c++
     */
    public interface DmNetServer extends Library {
        /**
         * Loaded once, when the interface is first used; JNA looks up a native library named
         * "DmNetServer".
         */
        DmNetServer ins = Native.loadLibrary("DmNetServer", DmNetServer.class);

        public boolean Init(int m_port, int maxlistencount);

        public boolean ServerStart();

        public boolean Send(int index, int serial, byte[] data, int len);

        public void LogicThread(int[] m_userid, byte[] m_Msg);

        public void SetFunc(FpAdd callback);

        public void ServerShutdown();

        void SetConfig(int bigrecvbuffsize, int bigsendbuffsize, int recvbuffsize, int sendbuffsize, int timeout,
                int timeoutmicro, int maxmsgsize, int listsize);
    }

    /**
     * The event types from receives from the native callback.
     */
    public static final int MSG_TYPE_USER = 0;
    public static final int MSG_TYPE_USER_CONNECT = 1;
    public static final int MSG_TYPE_USER_DISCONNECT = 2;

    /**
     * Held in a static field so the callback object stays reachable; JNA callbacks that become
     * garbage can be collected while the native side still calls them.
     */
    public static FpAdd fp = new FpAdd();

    public static class FpAdd implements Fp {
        public void invoke(int type, int index, int serial, int len, Pointer msg) {
            from(type, index, serial, len, msg);
        }
    }

    public interface Fp extends Callback {
        public void invoke(int type, int index, int serial, int len, Pointer msg);
    }

    public JavaDmServer() {
    }

    /**
     * Returns false if native Init or ServerStart fails; the worker threads have already been
     * started by then.
     */
    public boolean main(NIOGamedbServer server, int port) throws InterruptedException {
        m_JavaDmNet = this;
        m_GameDbServer = server;

        // Two workers, matching indexes 0 and 1 used by MsgRun.
        for (int i = 0; i < 2; i++) {
            MsgRunThread mt = new MsgRunThread(m_GameDbServer);
            m_MsgRun.add(mt);
            mt.Start();
        }

        // 动态库上的网络核心服务器Init
        if (!DmNetServer.ins.Init(port, Config.m_GameServerCount))
            return false;

        // In debug mode the big buffers are 10 MiB instead of 100 MiB, the normal buffers 1 MiB
        // instead of 10 MiB, and the list size 1024 instead of 6144.
        if (Config.m_Debug == 1)
            DmNetServer.ins.SetConfig(10485760, 10485760, 1024 * 1024, 1024 * 1024, 1024 * 10, 5, 1024 * 100, 1024);
        else
            DmNetServer.ins.SetConfig(1024 * 1024 * 100, 1024 * 1024 * 100, 1024 * 1024 * 10, 1024 * 1024 * 10, 1024 * 10, 5,
                    1024 * 100, 6 * 1024);
        // The callback is registered before ServerStart, so events that arrive once the server
        // starts can reach from.
        DmNetServer.ins.SetFunc(fp);
        if (!DmNetServer.ins.ServerStart())
            return false;
        m_log.trace("server start! port" + port);
        return true;
    }

    public void Close() {
        DmNetServer.ins.ServerShutdown();
    }

    /**
     * 动态库处理gameserver发来消息的转发函数，发往消息管理器中
     * 
     * @param type
     *            收包类型
     * @param index
     *            由底层给的id
     * @param len
     *            收到的消息长度
     * @param msg
     *            c++传过来的指针转发成java的byte[]
     */
    public static void from(int type, int index, int serial, int len, Pointer msg) {
        // Copies len bytes out of native memory, so the Java message does not depend on the native
        // pointer.
        byte[] buf = msg.getByteArray(0, len);

        switch (type) {
        case MSG_TYPE_USER: {
            RecvMsg rm = new RecvMsg(buf, len);
            // 这里进行消息逻辑处理
            m_JavaDmNet.MsgRun(index, serial, rm);
            break;
        }
        case MSG_TYPE_USER_CONNECT: {
            m_JavaDmNet.m_log.trace("GameServer connect success!!");

            // Tells the new peer this server's type and gamedb name under MY_NAME. The space for
            // the name is sized from its character count plus 5.
            SendMsg sm = new SendMsg(m_GameDbServer.m_GameDBName.length() + 5 + 4);
            sm.AddInt(ServerType.SERVER_GAMEDB);
            sm.AddString(m_GameDbServer.m_GameDBName);
            sm.SetType(GamedbConstance.MY_NAME);
            DmNetServer.ins.Send(index, serial, sm.GetData(), sm.GetSize());

            // Counted at connect, before the peer has sent its own name.
            m_ConnectGameServerCount++;
            break;
        }
        case MSG_TYPE_USER_DISCONNECT: {
            m_JavaDmNet.m_log.trace("GameServer disconnect!!!");

            TalkID sid = new TalkID(index, serial);
            String sname = m_JavaDmNet.m_ServerName.get(sid);
            // A server that never sent MY_NAME has no entry; the maps stay unchanged, but the
            // count still drops.
            if (sname != null) {
                m_JavaDmNet.m_ServerName.remove(sid);
                m_JavaDmNet.m_GameServer.remove(sname);
            }
            m_ConnectGameServerCount--;

            if (m_ConnectGameServerCount <= 0) {
                RecvMsg r = new RecvMsg();
                r.m_Type = GamedbConstance.CLOSE_DB;
                // CLOSE_DB is given to worker 1, the same thread that receives SAVE_ROLE_INFO and
                // the other role messages.
                m_MsgRun.get(1).Add(index, serial, r);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 发送消息给指定的gameserver
     * 
     * @param index
     *            由底层给的id
     * @param type
     *            消息id
     * @param sm
     *            数据
     */
    public static void SendToGameServer(int index, int serial, int type, SendMsg sm) {
        // The type is set on the message before sending; a failed send is only logged, with no
        // retry.
        sm.SetType(type);
        if (!DmNetServer.ins.Send(index, serial, sm.GetData(), sm.GetSize())) {
            m_JavaDmNet.m_log.error("send to game err! " + type);
        }

    }

    public static void SendToAllGameServer(int type, SendMsg sm) {
        sm.SetType(type);
        // Connections that have not sent MY_NAME are not in m_GameServer and do not get the
        // broadcast.
        for (Map.Entry<String, TalkID> entry : m_JavaDmNet.m_GameServer.entrySet()) {
            TalkID tid = entry.getValue();
            if (!DmNetServer.ins.Send(tid.m_Index, tid.m_Serial, sm.GetData(), sm.GetSize())) {
                m_JavaDmNet.m_log.error("send to game err! " + type);
            }
        }
    }

    int threadindex = 0;

    void MsgRun(int index, int serial, RecvMsg msg) {
        // The MY_NAME payload is an int server type followed by the name. A second registration
        // under the same name replaces the earlier connection id, and each registration calls
        // ClearPlayerCount.
        if (msg.GetType() == GamedbConstance.MY_NAME) {
            // 跳过服务器类型
            msg.GetInt();
            String name = msg.GetString();

            TalkID sid = new TalkID(index, serial);
            m_GameServer.put(name, sid);
            m_ServerName.put(sid, name);

            m_GameDbServer.ClearPlayerCount();
        } else {
            // 按消息编号分到两个处理线程
            switch (msg.GetType()) {
            // Role reads, creation, saves, purse, switch flag, deletion and gift messages go to
            // worker 1.
            case GamedbConstance.READ_ROLE_INFO_DB:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.CHECK_NAME_DB:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.CREATE_ROLE_DB:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.READ_ROLE_ALLINFO:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.SAVE_ROLE_INFO:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;

            // Player load and leave messages, and any type not listed, go to worker 0.
            case GamedbConstance.PLAYER_LOAD:
                m_MsgRun.get(0).Add(index, serial, msg);
                break;
            case GamedbConstance.PLAYER_LEAVE:
                m_MsgRun.get(0).Add(index, serial, msg);
                break;

            case GamedbConstance.QUERY_PLAYER_PURSE:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.DEC_PLAYER_PURSE:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.CHANGE_SWITCHSERVER_FLAG:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.DEL_ROLE:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.CLEAR_DEL_ROLE_TIME:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.QUERY_PLAYER_GIFT:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            case GamedbConstance.DEL_PLAYER_GIFT:
                m_MsgRun.get(1).Add(index, serial, msg);
                break;
            default:
                m_MsgRun.get(0).Add(index, serial, msg);
                break;
            }
        }
    }
}
