/*
 * Groups one message's type, two connection ids, payload and a string.
 */
package com.d2.serv.gamedb;

import com.d2.serv.ServerPublic.TalkID;

public class MsgNode {
    int type;
    TalkID stid;
    TalkID userid;
    Object msg;
    String vstr;
}
