/*
 * Keeps an Ini's sections in order as SectionData objects and forwards key reads, writes and
 * deletes to the section at a given position. Section indices are list positions, so deleting a
 * section moves each later one down by one. An index outside the list makes ArrayList.get throw
 * before the null check runs. Callers must therefore pass valid indices; Ini's int-section
 * overloads bounds-check the section index first.
 */
package com.d2.serv.game.Kernel.Tools;

import java.util.ArrayList;
import java.util.List;

public class IniData {
    List <SectionData> m_SectionData = new ArrayList ();

    IniData() {
    }
    //增加阶级
    boolean AddSection(String sectionname) {
        SectionData section = new SectionData();
        section.SetSectionName(sectionname);

        return m_SectionData.add(section);
    }

    //在这个阶级中增加key与value
    boolean AddKeyValue(int sectiontitle, String Key, String Value) {
        SectionData  sectiondata= m_SectionData.get(sectiontitle);
        if (sectiondata == null) {
            return false;
        }

        KeyData data = new KeyData();
        data.SetKey(Key);
        data.SetValue(Value);
        // The key stores the section name as it is now; a later SetSectionName does not update it.
        data.SetSection(m_SectionData.get(sectiontitle).GetSectionName());

        sectiondata.Push(data);
        return true;
    }

    boolean SetKeyValue(int sectiontitle, int key, String value) {
        SectionData sectiondata = m_SectionData.get(sectiontitle);
        if (sectiondata == null) {
            return false;
        }
        sectiondata.SetKeyValue(key, value);
        return true;
    }

    boolean SetKeyName(int sectiontitle, int key, String value) {
        SectionData  sectiondata= m_SectionData.get(sectiontitle);
        if (sectiondata == null) {
            return false;
        }
        sectiondata.SetKeyName(key, value);
        return true;
    }

    /**
     * A name equal to another section's is accepted, after which name lookups reach only the lower
     * index.
     */
    boolean SetSectionName(int sectiontitle, String value) {
        SectionData  sectiondata= m_SectionData.get(sectiontitle);
        if (sectiondata == null) {
            return false;
        }
        sectiondata.SetSectionName(value);
        return true;
    }

    void Clear() {
        m_SectionData.clear();
    }

    //综述阶级数量
    int GetCount() {
        return m_SectionData.size();
    }

    String GetSectionName(int title) {
        SectionData  sectiondata= m_SectionData.get(title);
        if (sectiondata == null) {
            return "";
        }
        return sectiondata.GetSectionName();
    }

    //阶级中是否有这个健,返回这个健在这个阶级中的数组下标
    int FindKey(int section, String key) {
        SectionData  sectiondata= m_SectionData.get(section);
        if (sectiondata == null) {
            return -1;
        }
        // Returns the first exact, case-sensitive match in insertion order, so later keys with the
        // same name are reachable only by position.
        for (int i = 0; i < sectiondata.GetKeyCount(); i++) {
            if (sectiondata.GetKeyName(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    String GetKeyValue(int sectionindex, int keyindex) {
        SectionData section = m_SectionData.get(sectionindex);
        if (section == null)
        {
            return "";
        }
        else
        {
            return section.GetKeyValue(keyindex);
        }
    }

    String GetKeyName(int sectionindex, int keyindex) {
        SectionData section = m_SectionData.get(sectionindex);
        if (section == null) {
            return "";
        }
        else {
            return section.GetKeyName(keyindex);
        }
    }

    int  GetKeyCount(int title) {
        SectionData section = m_SectionData.get(title);
        if (section == null) {
            return -1;
        }
        else {
            return section.GetKeyCount();
        }
    }

    boolean DelSection(int sectionindex) {

        if (m_SectionData.get(sectionindex) == null) {
            return false;
        }
        else {
            m_SectionData.remove(sectionindex);
        }
        return true;
    }

    boolean DelKey(int sectionindex, int keyindex) {
        SectionData section = m_SectionData.get(sectionindex);
        if (section == null) {
            return false;
        }
        section.DelKey(keyindex);
        return true;
    }
}
