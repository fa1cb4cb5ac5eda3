/*
 * Holds one key name, its value and the name of the section it was added under, each starting as
 * an empty string.
 */
package com.d2.serv.game.Kernel.Tools;

public class KeyData {
    private String m_Section="";   //这里可以看到新的key属于的阶层
    private String m_Key="";
    private String m_Value="";

    KeyData() {
    }

    String GetSection() {
        return m_Section;
    }

    String GetKey() {
        return m_Key;
    }

    String GetValue() {
        return m_Value;
    }

    void SetSection(String Section) {
        m_Section = Section;
    }

    void SetKey(String Key) {
        m_Key = Key;
    }

    void SetValue(String Value) {
        m_Value = Value;
    }
}
