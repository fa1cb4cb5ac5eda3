/*
 * Builds outbound messages for the interior connection. Each method encodes strings as bytes and
 * ints in a fixed field order, sizes the SendMsg from those lengths and hands it to
 * JavaDmClient.SendToInterior with a message type. SendToInterior drops the message until the
 * interior handshake has set its slot.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.InteriorTalkDefine;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.TalkID;

public class InteriorFunc {
    //与interior通信
    void SendToInterior(String msg) {
        // getBytes uses the platform default charset, so the receiver must decode with the same
        // one, and the size comes from the encoded byte length, not the char count.
        byte[] msgbyte = msg.getBytes();
        int msglen = msgbyte.length;
        SendMsg sm = new SendMsg(msglen+5);
        sm.AddString(msgbyte);
        JavaDmClient.SendToInterior(InteriorTalkDefine.SEND_TO_PLATFORM,sm);
    }
    void ClientLogin(String account, String psw,TalkID tid, String ip) {
        //interior验证
        byte[] accountbyte = account.getBytes();
        byte[] pswbyte = psw.getBytes();
        byte[] ipbyte = ip.getBytes();
        // Capacity sums each string's byte length plus 5, plus 8 for the two TalkID ints; the Add
        // calls must keep this order because the receiver reads field by field.
        SendMsg sm = new SendMsg(accountbyte.length+5+pswbyte.length+5+ipbyte.length+5+8);
        sm.AddString(accountbyte);
        sm.AddString(pswbyte);
        // The client's connection index and serial go with the request, so the LOGIN_RETURN
        // handler in InteriorThread can rebuild the TalkID from the reply.
        sm.AddInt(tid.m_Index);
        sm.AddInt(tid.m_Serial);
        sm.AddString(ipbyte);
        JavaDmClient.SendToInterior(InteriorTalkDefine.CLIENT_LOGIN,sm);
    }
    void ClientWebLogin(String key, TalkID tid, String str) {
        //interior验证
        byte[] keybyte = key.getBytes();
        byte[] ipbyte = str.getBytes();
        // Same layout as ClientLogin, but with a key in place of account and password.
        SendMsg sm = new SendMsg(keybyte.length+5+ipbyte.length+5+8);
        sm.AddString(keybyte);
        sm.AddInt(tid.m_Index);
        sm.AddInt(tid.m_Serial);
        sm.AddString(ipbyte);
        JavaDmClient.SendToInterior(InteriorTalkDefine.CLIENT_WEB_LOGIN,sm);
    }
    void ClientDisConnect(String account, String str) {
        byte[] accountbyte = account.getBytes();
        byte[] ipbyte = str.getBytes();
        SendMsg sm = new SendMsg(accountbyte.length+5+ipbyte.length+5);
        sm.AddString(accountbyte);
        sm.AddString(ipbyte);
        JavaDmClient.SendToInterior(InteriorTalkDefine.CLIENT_DISCONNECT,sm);
    }
    void GameServerRead() {
        // Sends an empty body with the literal type 4 rather than an InteriorTalkDefine constant.
        SendMsg sm = new SendMsg(4);
        JavaDmClient.SendToInterior(4,sm);
    }
}
