/*
 * Builds binary messages with SendMsg and passes them to JavaDmClient for the public-data servers.
 * Each method sizes the buffer from its fields, appends them in a fixed order that the receiver
 * must read in the same order, and sends either to one server, chosen by index or name, or to all
 * of them. Strings become bytes through String.getBytes(), which uses the platform default
 * charset, and the buffer size uses those byte lengths. Sizes allow 5 bytes beside each string, 4
 * per int, 8 for the long and 4 beside each byte array.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.PubDataConstance;
import com.d2.serv.ServerPublic.SendMsg;

public class PubDataFunc {
	
	/**
	 * Carries two strings and two ints: a 3-byte server name and a 9-byte entry address give 3 + 9
	 * + 4 + 4 + 5 + 5 = 30 bytes. The message goes to the one server chosen by index.
	 */
	void SceneAdd(int index, String servername, String entryip, int entryport, int sceneid)
    {
		byte[] namebyte = servername.getBytes();
		int namelen = namebyte.length;
		byte[] entryipbyte = entryip.getBytes();
		int entryiplen = entryipbyte.length;
        SendMsg sm = new SendMsg(namelen + entryiplen + 4 + 4 + 5 + 5);
        sm.AddString(namebyte);
        sm.AddString(entryipbyte);
        sm.AddInt(entryport);
        sm.AddInt(sceneid);
        JavaDmClient.SendToPubData(index,PubDataConstance.SCENE_ADD,sm);
    }
	
	/**
	 * Field order is from, send, type, message; with a 2-byte from, a 4-byte send and a 10-byte
	 * message, the size is 2 + 4 + 4 + 10 + 4 + 5 + 5 = 34.
	 */
	public void MsgToGameServer(String pubdataname, String from ,String send, int type, byte[] message)
    {
        byte[] frombyte = from.getBytes();
        int fromlen = frombyte.length;
        byte[] sendbyte = send.getBytes();
        int sendlen = sendbyte.length;
        SendMsg sm = new SendMsg(fromlen + sendlen + 4 + message.length + 4 + 5 + 5);
        sm.AddString(frombyte);
        sm.AddString(sendbyte);
        sm.AddInt(type);
        sm.AddByte(message);
        JavaDmClient.SendToPubData(pubdataname, PubDataConstance.MSG_TO_GAMESERVER, sm);
    }
	
	/**
	 * Unlike the other senders here, the domain int comes first, before the from string.
	 */
	public void ClientMessage(String pubdataname, int domain, String from ,int type, byte[] message)
    {
        byte[] frombyte = from.getBytes();
        int fromlen = frombyte.length;
        SendMsg sm = new SendMsg(fromlen + 4 + 4 + message.length + 4 + 5);
        sm.AddInt(domain);
        sm.AddString(frombyte);
        sm.AddInt(type);
        sm.AddByte(message);
        JavaDmClient.SendToPubData(pubdataname, PubDataConstance.CLIENT_MESSAGE, sm);
    }
	
	/**
	 * Goes to one named server under MSG_TO_ALL_GAMESERVER; the size covers one string, one int
	 * and one byte array.
	 */
	public void SendToAllGameServer(String pubdataname, String from ,int type, byte[] message)
    {
        byte[] frombyte = from.getBytes();
        int fromlen = frombyte.length;
        SendMsg sm = new SendMsg(fromlen + 5 + 4 + message.length + 4);
        sm.AddString(frombyte);
        sm.AddInt(type);
        sm.AddByte(message);
        JavaDmClient.SendToPubData(pubdataname, PubDataConstance.MSG_TO_ALL_GAMESERVER, sm);
    }
	
	/**
	 * Broadcast to every public-data server, with 8 bytes holding the single long.
	 */
	public void SetTime(long time)
    {
        SendMsg sm = new SendMsg(8);
        sm.AddLong(time);
        JavaDmClient.SendToAllPubData(PubDataConstance.SET_TIME, sm);
    }

	/**
	 * Sent to every server under the raw type 11; the 4-byte buffer receives no fields.
	 */
	public void PubDataIsStart()
    {
        SendMsg sm = new SendMsg(4);
        JavaDmClient.SendToAllPubData((byte)11, sm);
    }

	/**
	 * Appends three strings in the order from, name, account, each sized as its byte length plus
	 * 5.
	 */
	public void PlayerLoad(String from, String name, String account)
    {
        byte[] frombyte = from.getBytes();
        byte[] namebyte = name.getBytes();
        byte[] accountbyte = account.getBytes();
        SendMsg sm = new SendMsg(frombyte.length + 5 + namebyte.length + 5 + accountbyte.length + 5);
        sm.AddString(frombyte);
        sm.AddString(namebyte);
        sm.AddString(accountbyte);
        JavaDmClient.SendToAllPubData(PubDataConstance.PLAYER_LOAD, sm);
    }

	public void PlayerLeave(String name)
    {
        byte[] namebyte = name.getBytes();
        SendMsg sm = new SendMsg(namebyte.length + 5);
        sm.AddString(namebyte);
        JavaDmClient.SendToAllPubData(PubDataConstance.PLAYER_LEAVE, sm);
    }

	/**
	 * Carries no payload; the SAVE_PUBDATA type alone makes up the message.
	 */
	public void Save()
    {
        SendMsg sm = new SendMsg(0);
        JavaDmClient.SendToAllPubData(PubDataConstance.SAVE_PUBDATA, sm);
    }
}
