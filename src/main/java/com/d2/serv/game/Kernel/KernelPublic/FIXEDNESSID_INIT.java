/*
 * Supplies one shared all-zero FIXEDNESSID, and FIXEDNESSID_INIT() returns that same instance on
 * every call.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public class FIXEDNESSID_INIT {
    public static final FIXEDNESSID m_NULL = new FIXEDNESSID();

    /**
     * 返回空ID
     */
    public static FIXEDNESSID FIXEDNESSID_INIT(){
        return m_NULL;
    }
}
