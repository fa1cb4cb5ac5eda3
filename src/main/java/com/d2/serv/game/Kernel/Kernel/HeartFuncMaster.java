/*
 * Keeps a fixed-size table of reflected methods, one per heartbeat slot, where each slot can be
 * filled only once. Both registration and lookup reject any index outside 0 to
 * MAX_HEART_FUNCCOUNT-1.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;

import java.lang.reflect.Method;

public class HeartFuncMaster {
    Method[] m_FuncMethod = new Method[GameConfigDefine.MAX_HEART_FUNCCOUNT];
    HeartFuncMaster(){
    }
    /**
     * Returns false for an out-of-range index or for a slot that is already taken, so a second
     * declaration never overwrites the first.
     */
    boolean DeclareHeart(int iindex, Method func) {
        if(iindex>=0&&iindex<GameConfigDefine.MAX_HEART_FUNCCOUNT) {
            if(m_FuncMethod[iindex]==null) {
                m_FuncMethod[iindex]=func;
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    /**
     * Returns null both for an out-of-range index and for a slot never declared.
     */
    Method GetFunc(int iindex) {
        if(iindex>=0&&iindex<GameConfigDefine.MAX_HEART_FUNCCOUNT) {
            return m_FuncMethod[iindex];
        }
        else {
            return null;
        }
    }
}
