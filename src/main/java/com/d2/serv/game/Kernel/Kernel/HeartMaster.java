/*
 * Keeps one HeartObjList per heartbeat slot, created the first time AddHeart uses that slot, and
 * throttles ticks by the time values passed to IsRun. AddHeart, Update and GetHeartCount accept a
 * slot that has no list yet, while BeginRead, DelHeart and GetHeart need AddHeart to have run for
 * that slot first.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;

public class HeartMaster {
    HeartObjList[] m_Heart = new HeartObjList[GameConfigDefine.MAX_HEART_FUNCCOUNT];
    long m_OldTime;

    HeartMaster() {
    }


    int AddHeart(int iIndex, FIXEDNESSID obj) {
        if (m_Heart[iIndex] == null) {
            m_Heart[iIndex] = new HeartObjList();
        }
        return m_Heart[iIndex].AddHeart(obj);
    }

    void Update(int iIndex) {
        if (m_Heart[iIndex] != null) {
            m_Heart[iIndex].Update();
        }
    }

    /**
     * No null check here, so the slot must already have a list from AddHeart or the call throws.
     */
    void BeginRead(int iIndex) {
        m_Heart[iIndex].BeginRead();
    }

    boolean DelHeart(int iIndex) {
        return m_Heart[iIndex].DelHeart();
    }

    HeartEntity GetHeart(int iIndex) {
        return m_Heart[iIndex].GetHeart();
    }

    int GetHeartCount(int iIndex) {
        if (m_Heart[iIndex] == null) {
            return 0;
        }
        return m_Heart[iIndex].GetHeartCount();
    }

    /**
     * Passes at most once per HEART_FREQUENCY; if it were 100 with m_OldTime 0, time 99 gives
     * false and time 100 gives true and moves m_OldTime to 100.
     */
    boolean IsRun(long time) {
        if (time - m_OldTime >= GameConfigDefine.HEART_FREQUENCY) {
            m_OldTime = time;
            return true;
        }
        return false;
    }
}
