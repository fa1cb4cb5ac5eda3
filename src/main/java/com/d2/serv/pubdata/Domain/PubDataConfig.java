/*
 * Holds two shared integer constants, MAX_FUNC_COUNT and HEART_FREQUENCY.
 */
package com.d2.serv.pubdata.Domain;

public class PubDataConfig {
    public static final int MAX_FUNC_COUNT    = 128;
    public static final int HEART_FREQUENCY	  = 300;
}
