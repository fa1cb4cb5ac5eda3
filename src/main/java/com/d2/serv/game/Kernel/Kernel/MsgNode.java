/*
 * Message of an int type and a VarList payload; both constructors ensure the payload is non-null.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.Tools.VarList;

public class MsgNode {
    public int m_Type;
    public VarList m_Msg;
    public MsgNode()
    {
        m_Msg = new VarList();
    }
    MsgNode(VarList var)
    {
        if(var == null)
            m_Msg = new VarList();
        else
            m_Msg = var;
    }
}
