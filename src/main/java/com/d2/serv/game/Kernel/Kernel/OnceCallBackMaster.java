/*
 * Holds three fixed-size tables of reflected methods for property, record and message-box
 * callbacks, each sized by its GameConfigDefine limit. A slot may be declared only once. A second
 * declaration, or an index outside 0 to limit - 1, returns false and leaves the table unchanged.
 * The getters return null for an out-of-range index or an empty slot, so callers must check the
 * result before invoking it.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;

import java.lang.reflect.Method;

public class OnceCallBackMaster
{
	Method[] m_PropertyCallBack,m_RecordCallBack,m_MsgBoxCallBack;

    OnceCallBackMaster()
    {
        m_PropertyCallBack = new Method[GameConfigDefine.MAX_PROPERTY_CALLBACK];    
        m_RecordCallBack = new Method[GameConfigDefine.MAX_RECORD_CALLBACK];    
        m_MsgBoxCallBack = new Method[GameConfigDefine.MAX_MSGBOX_CALLBACK];    
    }

    /**
     * Passing null as func leaves the slot counted as empty, so a later declaration can still fill
     * it.
     */
    boolean DeclarePropertyFunc(int index, Method func)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_PROPERTY_CALLBACK)
        {
            return false;
        }
        if (null != m_PropertyCallBack[index])
        {
            return false;
        }
        m_PropertyCallBack[index] = func;
        return true;
    }

    Method GetPropertyFunc(int index)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_PROPERTY_CALLBACK)
        {
            return null;
        }
        return m_PropertyCallBack[index];
    }

    boolean DeclareRecordFunc(int index, Method func)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_RECORD_CALLBACK)
        {
            return false;
        }
        if (null != m_RecordCallBack[index])
        {
            return false;
        }
        m_RecordCallBack[index] = func;
        return true;
    }

    Method GetRecordFunc(int index)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_RECORD_CALLBACK)
        {
            return null;
        }
        return m_RecordCallBack[index];
    }

    /**
     * The same once-only and range rules as the property table apply here.
     */
    boolean DeclareMsgBoxFunc(int index, Method func)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_MSGBOX_CALLBACK)
        {
            return false;
        }
        if (null != m_MsgBoxCallBack[index])
        {
            return false;
        }
        m_MsgBoxCallBack[index] = func;
        return true;

    }

    Method GetMsgBoxFunc(int index)
    {
        if (index < 0 || index >= GameConfigDefine.MAX_MSGBOX_CALLBACK)
        {
            return null;
        }
        return m_MsgBoxCallBack[index];
    }
}
