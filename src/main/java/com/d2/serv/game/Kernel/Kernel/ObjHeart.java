/*
 * Plain data holder of int counters and a long time field.
 */
package com.d2.serv.game.Kernel.Kernel;

public class ObjHeart {
    int m_HeartIndex;
    int m_HeartSerial;
    int m_Frequency;
    long m_OldTime;
    int m_MaxCount;
    int m_Count;
}
