/*
 * Saves domain fields to the database on a background thread, away from the threads that request
 * the saves. AddSave queues a save under m_Lock. The run loop swaps the two queues when the active
 * one has entries, then writes the detached queue without holding the lock. Each save packages the
 * buffer, clears it, calls SaveFields and logs how long each step took. Start must be called
 * before saves are written; CloseThread stops the loop, which then writes whatever is left in both
 * queues.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SaveThread implements Runnable {
    /**
     * One queued save: the target domain and field, plus the buffer to package when the save runs.
     */
    class SaveMsg
    {
        String domain;
        String field;
        BinaryBuf buf;
    }
    /**
     * Volatile so the loop in run sees the false written by CloseThread on another thread.
     */
    volatile boolean m_Start = false;
    Thread m_Thread = null;
    JavaLog m_log = NIOPubDataServer.m_log;

    Lock m_Lock = new ReentrantLock();
    /** double buffer: new saves go to m_Msg[m_NowIndex], the other one is drained **/
    LinkedList<SaveMsg>[] m_Msg = new LinkedList[2];
    /**
     * Index of the list that takes new saves; it is read and flipped only while m_Lock is held.
     */
    int m_NowIndex = 0;


    SaveThread()
    {
        m_Msg[0] = new LinkedList<SaveMsg>();
        m_Msg[1] = new LinkedList<SaveMsg>();
    }
    void Start()
    {
        m_Start = true;
        m_Thread = new Thread(this);
        m_Thread.start();
    }

    /**
     * Returns only after run ends, which can take a long time: each remaining item in the current
     * batch sleeps 5 s, the pass sleeps another 5 s, and then both queues are flushed.
     */
    void CloseThread() throws InterruptedException {
        m_Start = false;
        m_Thread.join();
    }
    /**
     * The buffer is not packaged here; Package and Clear run later on the save thread.
     */
    void AddSave(String domain, String field, BinaryBuf b)
    {
        SaveMsg m = new SaveMsg();
        m.buf = b;
        m.domain = domain;
        m.field = field;
        // The lock keeps this add from racing the queue swap in run.
        m_Lock.lock();
        m_Msg[m_NowIndex].add(m);
        m_Lock.unlock();
    }
    public void run() {
        while(m_Start)
        {
            try {



            LinkedList<SaveMsg> list = null;
            m_Lock.lock();
            // Swaps only when the active list has entries. Example: if m_Msg[0] holds 3 saves,
            // list takes that list and m_NowIndex becomes 1, so new AddSave calls fill m_Msg[1]
            // while the 3 saves are written.
            if(m_Msg[m_NowIndex].size()>0)
            {
                list = m_Msg[m_NowIndex];
                if(m_NowIndex == 0)
                    m_NowIndex = 1;
                else
                    m_NowIndex = 0;
            }
            m_Lock.unlock();
            // The batch is drained outside the lock, so producers are not blocked by database
            // writes.
            if(list!=null)
            while(list.size()>0)
            {
                SaveMsg s = list.remove();
                try {
                    long begintime;
                    long endtime;
                    begintime = System.currentTimeMillis();
                    byte[] data = s.buf.Package();
                    // The buffer is cleared and dropped once its bytes are taken, so it is not
                    // held until the pass ends.
                    s.buf.Clear();
                    s.buf = null;
                    endtime = System.currentTimeMillis();
                    m_log.info(s.domain + "+++ thread package :" + s.field + " time:" + (endtime - begintime)+
                            " size:"+data.length);
                    begintime = System.currentTimeMillis();
                    NIOPubDataServer.m_dbConn.SaveFields(s.domain, s.field, data);
                    endtime = System.currentTimeMillis();
                    m_log.info(s.domain + "=== thread save :" + s.field + " time:" + (endtime - begintime)+
                            " size:"+data.length);
                    s = null;
                    data = null;


                    // Pause after each save. Example: a batch of 4 takes at least 20 s, plus the 5
                    // s sleep for the pass.
                    Thread.sleep(5000);

                } catch (Exception e) {
                    // A failed item is logged and the loop goes on to the next one; that item is
                    // not requeued.
                    m_log.error(e, e);
                }
            }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    m_log.error(e, e);
                }
            } catch (Exception e) {
                m_log.error(e, e);
            }
        }
        // Final flush after stop: both lists are drained under the lock with no sleeps, so saves
        // queued in either buffer are written before the thread ends.
        m_Lock.lock();
        LinkedList<SaveMsg> list = m_Msg[0];
        SaveMsg s;
        while(list.size()>0)
        {
            try {
                s = list.remove();
                byte[] data = s.buf.Package();
                s.buf.Clear();
                s.buf = null;
                NIOPubDataServer.m_dbConn.SaveFields(s.domain,s.field,data);
                s = null;
                data = null;
            } catch (Exception e) {
                m_log.error(e, e);
            }
        }
        list=m_Msg[1];
        while(list.size()>0)
        {
            try {
                s = list.remove();
                byte[] data = s.buf.Package();
                s.buf.Clear();
                s.buf = null;
                NIOPubDataServer.m_dbConn.SaveFields(s.domain,s.field,data);
                s = null;
                data = null;
            } catch (Exception e) {
                m_log.error(e, e);
            }
        }
        m_Lock.unlock();
    }
}
