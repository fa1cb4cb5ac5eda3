/*
 * Holds the entities registered for one heartbeat slot and walks them with a single shared
 * iterator. Added entities are staged and join the walked list only when Update moves them, so the
 * order of calls is AddHeart, Update, then BeginRead followed by GetHeart calls. DelHeart removes
 * the entity that GetHeart returned last.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HeartObjList {
    List<HeartEntity> m_HeartList= new LinkedList<HeartEntity>();
    Iterator<HeartEntity> m_HeartIterator;
    /**
     * Staging list: entries wait here until Update.
     */
    List<HeartEntity> m_AddList = new ArrayList<HeartEntity>();
    int m_Serial;
    HeartObjList() {
        m_Serial=-1;
    }
    /**
     * New entries wait in m_AddList until Update, so adding during a read leaves the iterator
     * valid. Serials start at 0, and -1 is skipped if the counter wraps around to it.
     */
    int AddHeart(FIXEDNESSID obj) {
        m_Serial++;
        if(m_Serial==-1) {
            m_Serial++;
        }
        HeartEntity newnode = new HeartEntity();
        newnode.obj=obj;
        newnode.serial=m_Serial;
        m_AddList.add(newnode);
        return m_Serial;
    }
    /**
     * Drains the staging list from its end, so one batch enters the main list in reverse order of
     * adding; serials 3, 4 and 5 are appended as 5, 4, 3.
     */
    void Update() {
        for(int i=m_AddList.size()-1;i>=0;--i) {
            m_HeartList.add(m_AddList.remove(i));
        }
    }
    /**
     * Resets the walk to the start and reports whether there is anything to walk.
     */
    boolean BeginRead() {
        m_HeartIterator=m_HeartList.iterator();
        if(!m_HeartIterator.hasNext()) {
            return false;
        }
        return true;
    }
    /**
     * Returns null once the walk is finished.
     */
    HeartEntity GetHeart() {
        if(!m_HeartIterator.hasNext()) {
            return null;
        }
        return m_HeartIterator.next();
    }
    /**
     * Removes through the iterator, so a GetHeart that returned an entity must come before it; the
     * size check only covers an empty list.
     */
    boolean DelHeart() {
        if(m_HeartList.size()<=0) {
            return false;
        }
        m_HeartIterator.remove();
        return true;
    }
    int GetHeartCount() {
        return m_HeartList.size();
    }
}
