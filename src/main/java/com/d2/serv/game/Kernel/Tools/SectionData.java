/*
 * Holds one section's name and its key entries in insertion order, addressed by position; each
 * title parameter is an index into that list. Push appends without checking for an existing key of
 * the same name. DelKey shifts each later key down by one, so key positions held elsewhere go
 * stale after a delete.
 */
package com.d2.serv.game.Kernel.Tools;

import java.util.ArrayList;
import java.util.List;

public class SectionData {
    List <KeyData> m_KeyData = new ArrayList ();
    String m_SectionName="";   //这里是阶层名称

    SectionData() {
    }

    //设置阶层名称
    void SetSectionName(String sectionname) {
        // Renames only the section; its KeyData entries keep the name they were given when added.
        m_SectionName = sectionname;
    }

    boolean SetKeyValue(int title, String value) {
        KeyData data = m_KeyData.get(title);
        if (data == null) {
            return false;

        }
        data.SetValue(value);
        return true;
    }

    boolean SetKeyName(int title, String keyname) {
        KeyData data = m_KeyData.get(title);
        if (data == null) {
            return false;
        }
        data.SetKey(keyname);
        return true;
    }


    boolean Push(KeyData keydata) {
        return m_KeyData.add(keydata);
    }

    String GetSectionName() {
        return m_SectionName;
    }

    int  GetKeyCount() {
        return m_KeyData.size();
    }

    String GetKeyName(int title) {
        KeyData data = m_KeyData.get(title);
        if (data == null) {
            return "";
        }
        return data.GetKey();
    }

    String GetKeyValue(int title) {
        KeyData data = m_KeyData.get(title);
        if (data == null) {
            return "";
        }
        return data.GetValue();
    }

    boolean DelKey(int title) {
        KeyData data = m_KeyData.get(title);
        if (data == null) {
            return false;
        }
        m_KeyData.remove(title);
        return true;
    }
}
