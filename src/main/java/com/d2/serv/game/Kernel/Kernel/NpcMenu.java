/*
 * Holds, for m_Npc, one title and an ordered list of menu entries, each with a string id, an
 * optional VarList of parameters and, for entries, a menu id. Builders add the title and entries,
 * and readers walk indexes 0 to GetMenuCount()-1 with the index getters.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.List;

public class NpcMenu {
    FIXEDNESSID m_Npc;
    // 标题
    private class Str {
        String StrId;
        VarList Parm;
        int MenuId;
    };
    Str m_Title;
    // 菜单
    List<Str> m_Menu = null;
    boolean AddTitle(String strid, VarList parm) {
        m_Title = new Str();
        m_Title.StrId = strid;
        m_Title.Parm = parm;
        return true;
    }
    boolean AddTaskMenu(String strid, int menuid, VarList parm)
    {
        Str temp = new Str();
        temp.StrId = strid;
        temp.Parm = parm;
        temp.MenuId = menuid;

        if(m_Menu == null)
        {
            m_Menu = new ArrayList<>();
        }
        // Task entries go to the front, so after AddMenu(A), AddTaskMenu(T1) and AddTaskMenu(T2)
        // the order is T2, T1, A.
        m_Menu.add(0, temp);
        return true;
    }
    boolean AddMenu(String strid,int menuid,VarList parm)
    {
        Str temp = new Str();
        temp.StrId = strid;
        temp.Parm = parm;
        temp.MenuId = menuid;

        if(m_Menu == null)
        {
            m_Menu = new ArrayList<>();
        }
        m_Menu.add(temp);
        return true;
    }
    String GetTitleString()
    {
        if(m_Title == null)
            return "";
        return m_Title.StrId;
    }
    VarList GetTitleParm()
    {
        if(m_Title == null)
            return null;
        if(m_Title.Parm == null)
            return null;
        return m_Title.Parm;
    }
    /**
     * The index getters expect at least one added entry and 0 <= index < GetMenuCount();
     * GetMenuCount reports 0 before any entry is added.
     */
    String GetMenuString(int index)
    {
        return  m_Menu.get(index).StrId;
    }
    int GetMenuId(int index)
    {
        return m_Menu.get(index).MenuId;
    }
    VarList GetMenuParm(int index)
    {
        return m_Menu.get(index).Parm;
    }
    int GetMenuCount()
    {
        if(m_Menu == null)
            return 0;
        return m_Menu.size();
    }
}
