/*
 * Bounded FIFO of queued nodes guarded by an external lock: producers append between Lock() and
 * UnLock(), and consumers drain one node, a batch or the whole list under the same lock.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MsgList {
    LinkedList<Object> m_Msg;
    Lock m_Lock;
    int m_MaxMsgCount;
    public static int MsgRule = 1000;
    public static int GetMinCount = 30;
    public static int GetMaxCount = 100;
    public MsgList()
    {
        m_Msg= new LinkedList<Object>();
        m_Lock = new ReentrantLock();
        // 0x00A000 is 40960; once that many nodes are queued, AddMsg and AddSendMsg return false
        // and the new node is not stored.
        m_MaxMsgCount= 0x00A000;
    }
    void Lock()
    {
        m_Lock.lock();
    }
    void UnLock()
    {
        m_Lock.unlock();
    }
    boolean AddMsg(MsgNode msg)
    {
        if(m_Msg.size()>=m_MaxMsgCount)
            return false;
        m_Msg.add(msg);
        return true;
    }
    //此函数线程不安全,因为不知道使用对象,频繁锁会造成等待,如果要使用需要手动进行线程锁定
    LinkedList<Object> GetMultiMsg()
    {
        if(m_Msg.size()<=0)
            return null;
        // Hands the caller the whole current list and swaps in an empty one, so draining copies
        // nothing.
        LinkedList<Object> res = m_Msg;
        m_Msg = new LinkedList<Object>();
        return res;
    }
    //此函数线程不安全,因为不知道使用对象,频繁锁会造成等待,如果要使用需要手动进行线程锁定
    MsgNode GetMsg()
    {
        if(m_Msg.size() <= 0)
            return null;
        return (MsgNode)m_Msg.remove();
    }
    //下面的函数没有加锁,多线程使用时需要手动进行线程锁定
    boolean AddSendMsg(SendMsgNode smn)
    {
        if(m_Msg.size()>=m_MaxMsgCount)
            return false;
        m_Msg.add(smn);
        return true;
    }
    SendMsgNode[] GetMultiSendMsg()
    {
        if(m_Msg.size() <=0)
            return null;
        SendMsgNode[] msg = null;
        // Batch size is min(30, size) when up to 1000 nodes are queued, and 100 above that; for
        // example, 12 queued yields 12, 500 yields 30 and 1500 yields 100.
        int count = GetMinCount;
        if(m_Msg.size() <= MsgRule)
        {
            count = count <= m_Msg.size() ? count : m_Msg.size();
        }
        else
        {
            count = GetMaxCount;
        }
        msg = new SendMsgNode[count];
        for(int i = 0;i < count;i ++)
        {
            msg[i] = (SendMsgNode) m_Msg.remove();
        }
        return msg;
    }
    SendMsgNode GetSendMsg()
    {
        if(m_Msg.size() <= 0)
            return null;
        return (SendMsgNode)m_Msg.remove();
    }
}
