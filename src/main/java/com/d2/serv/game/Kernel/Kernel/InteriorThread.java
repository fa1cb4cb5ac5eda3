/*
 * Runs a consumer thread that applies messages from the interior connection to the game server.
 * Producers call Add, which appends under a lock to whichever of two lists is current. The thread
 * swaps the current index under the same lock and then drains the list it took without holding the
 * lock, so producers wait only for the swap. MsgRun decodes each message by type and passes it to
 * NIOGameServer, its kernel, or the entry and database function objects.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.RecvMsg;
import com.d2.serv.ServerPublic.TalkID;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InteriorThread implements Runnable {
    JavaLog m_log = NIOGameServer.m_log;
    /**
     * volatile so that the false written by CloseThread is seen by the running loop.
     */
    volatile boolean m_Start;
    Thread m_Thread;
    /**
     * Double buffer: producers fill m_Msg[m_NowIndex] while the thread drains the other list.
     */
    LinkedList<RecvMsg>[] m_Msg = new LinkedList[2];
    final static int SLEEP_TIME=1;
    int m_NowIndex;
    /**
     * Guards m_NowIndex and the list it selects; run empties the taken list before it can swap
     * again, so no list is filled and drained at the same time.
     */
    Lock m_Lock;
    NIOGameServer m_GameServer;
    InteriorThread(NIOGameServer server) {
        m_NowIndex=0;
        m_Start=false;
        m_Thread=null;
        m_Lock=new ReentrantLock();
        m_Msg[0] = new LinkedList<RecvMsg>();
        m_Msg[1] = new LinkedList<RecvMsg>();
        m_GameServer = server;
    }
    void Start() {
        m_Start=true;
        m_Thread = new Thread(this,"FromEntryThread");
        m_Thread.start();
    }
    /**
     * Waits for run to end its current pass, which includes draining any list already taken and
     * one sleep.
     */
    void CloseThread() throws InterruptedException {
        m_Start=false;
        m_Thread.join();
    }
    void Add(RecvMsg msg) {
        m_Lock.lock();
        m_Msg[m_NowIndex].add(msg);
        m_Lock.unlock();
    }
    public void run() {
        while(m_Start){
            LinkedList<RecvMsg> list = null;
            m_Lock.lock();
            // Swaps only when there is work, so an idle pass leaves the index unchanged.
            if(m_Msg[m_NowIndex].size()>0) {
                list = m_Msg[m_NowIndex];
                if(m_NowIndex==0)
                    m_NowIndex=1;
                else
                    m_NowIndex=0;
            }
            m_Lock.unlock();
            if(list!=null) {
                while(list.size()>0) {
                    try {
                        MsgRun(list.remove());
                    }catch(Exception e) {
                        m_log.error(e,e);
                    }
                }
            }
            try {
                // Sleeps 1 ms on every pass, whether or not messages were handled.
                Thread.sleep(SLEEP_TIME);
            }catch (InterruptedException e) {
                m_log.error(e,e);
            }
        }
    }
    /**
     * Each case reads fields in the exact order the sender wrote them; a different count or order
     * would misparse the rest of the message.
     */
    void MsgRun(RecvMsg rm) {
        switch(rm.GetType()) {
            case GameConstance.FROM_INTERIOR:
                m_GameServer.FromInterior(rm.GetString());
                break;
            case GameConstance.KICK_PLAYER://下线
            {
                String account = rm.GetString();
                //把这个id删除掉（如果存在）
                TalkID tid = m_GameServer.m_Kernel.FindUser(account);
                if(tid!=null) {
                    NIOGameServer.m_EntryFunc.CloseClient(tid);
                }
                break;
            }
            case GameConstance.ADD_GMMASTER_PSW:
            {
                // fields are read and discarded
                rm.GetString();
                rm.GetString();
                rm.GetInt();
                rm.GetInt();
                break;
            }
            case GameConstance.CLOSE_SERVER_TIMER://关闭Server
            {
                int type=rm.GetInt();
                int parm=rm.GetInt();
                m_GameServer.AutoCloseServer(type,parm);
                break;
            }
            case GameConstance.LOGIN_RETURN://clientlogin return
            {
                // Fields are index, serial, account, result, ip, then two ints; an empty string
                // fills the argument after ip.
                int uindex=rm.GetInt();
                int userial=rm.GetInt();
                String account = rm.GetString();
                int res = rm.GetInt();
                String ip = rm.GetString();
                int adult=rm.GetInt();
                int adultTime =rm.GetInt();
                m_GameServer.clientLoginReturn(account, res, new TalkID(uindex, userial), ip,"",adult,adultTime);
                break;
            }
            case GameConstance.KICK_DB_PLAYER://踢下线
            {
                String account = rm.GetString();
                TalkID tid = m_GameServer.m_Kernel.FindUser(account);
                if(tid!=null){//如果在线删除原来的
                    NIOGameServer.m_EntryFunc.CloseClient(tid);
                }
                //下线
                NIOGameServer.m_GameDBFunc.KickDbPlayer(account);

                break;
            }
            default:
                break;
        }
        // Runs after every case, unknown types included.
        rm.Clear();
        rm = null;
    }
}
