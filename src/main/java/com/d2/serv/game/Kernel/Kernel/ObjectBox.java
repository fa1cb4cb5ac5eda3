/*
 * Stores FIXEDNESSID values in insertion order plus a name-to-position map, so callers find a
 * position by name, then fetch the value with GetBox.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectBox {
    List<FIXEDNESSID> m_Box;
    Map<String,Integer> m_BoxIndex;
    public ObjectBox()
    {
        m_Box = new ArrayList<FIXEDNESSID>();
        m_BoxIndex = new HashMap<String, Integer>();
    }
    int FindBoxIndex(String name)
    {
        Integer index = m_BoxIndex.get(name);
        return index == null ? -1 : index;
    }
    void AddBox(FIXEDNESSID boxid,String name)
    {
        m_Box.add(boxid);
        // Re-adding a name points it at the newest position; the earlier value stays listed and
        // counted.
        m_BoxIndex.put(name,m_Box.size() - 1);
    }
    void RemoveBox(FIXEDNESSID boxid,String name)
    {
        FindBoxIndex(name);
    }
    FIXEDNESSID GetBox(int index)
    {
        if(index >=0 && index < m_Box.size())
            return m_Box.get(index);
        // Out-of-range indexes, including -1 from an unknown name, get the FIXEDNESSID_INIT
        // default instead of throwing.
        return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
    }
    int GetBoxCount()
    {
        return m_Box.size();
    }
}
