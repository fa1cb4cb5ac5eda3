/*
 * Builds outgoing messages for the entry side and hands each to JavaDmServer.Send: login results,
 * per-user and broadcast text, channel management, and client or proxy shutdown. Each method packs
 * ints and strings in a fixed order into a SendMsg sized from its string byte lengths. getBytes
 * uses the platform default charset.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.ProxyTalkDefine;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.TalkID;

public class EntryFunc
{
	void ClientLoginReturn(TalkID uid,String account,int res)
	{
		byte[] _acc=account.getBytes();
		// Capacity is the account bytes plus 5, plus 12 for the three ints; for "abc" that is
		// 3+5+12=20.
		SendMsg sm=new SendMsg(_acc.length+5 + 12);
		sm.AddInt(uid.m_Index);
		sm.AddInt(uid.m_Serial);
		sm.AddString(account);
		sm.AddInt(res);
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_LOGIN_RETURN,sm);
	}
	public void SendToEntry(int type,TalkID userid,String platObject)
	{
		byte[] strbyte=platObject.getBytes();
		int strlen=strbyte.length;
		SendMsg sm=new SendMsg(strlen+1+4+8);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddString(strbyte);
		JavaDmServer.Send(type,sm);
	}
	public void SendToAll(int type,String platObject)
	{
		byte[] strbyte=platObject.getBytes();
		int strlen=strbyte.length;
		SendMsg sm=new SendMsg(strlen+5+4);
		// The caller's type travels inside the body, while the message itself goes out as
		// CLIENT_SENDTOALL.
		sm.AddInt(type);
		sm.AddString(strbyte);
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_SENDTOALL,sm);
	}
	public void ChannelCreate(int channel)
	{
		SendMsg sm=new SendMsg(8);
		// All channel messages share one outer type, and this second int picks the operation. Both
		// ints fit the 8 bytes reserved.
		sm.AddInt(channel);
		sm.AddInt(ProxyTalkDefine.CHANNEL_CREATE);// 创建频道
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_CHANNEL,sm);
	}
	public void ChannelAddPlayer(int channel,TalkID userid)
	{
		SendMsg sm=new SendMsg(8+8);
		sm.AddInt(channel);
		sm.AddInt(ProxyTalkDefine.CHANNEL_ADDPLAYER);// 频道加人
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_CHANNEL,sm);


	}
	public void ChannelDelPlayer(int channel,TalkID tid)
	{
		SendMsg sm=new SendMsg(8+8);
		sm.AddInt(channel);
		sm.AddInt(ProxyTalkDefine.CHANNEL_DELPLAYER);// 频道删人
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_CHANNEL,sm);
	}
	public void ChannelDestroy(int channel)
	{
		SendMsg sm=new SendMsg(8);
		sm.AddInt(channel);
		sm.AddInt(ProxyTalkDefine.CHANNEL_DESTROY);// 销毁频道
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_CHANNEL,sm);
	}
	public void CloseClient(TalkID userid)
	{
		SendMsg sm=new SendMsg(8);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		// The type is set on the message as well as passed to Send.
		sm.SetType(ProxyTalkDefine.CLOSE_CLIENT);
		JavaDmServer.Send(ProxyTalkDefine.CLOSE_CLIENT,sm);

		
	}
	public void BroadToChannel(int index, int type, String msg)
	{
		byte[] strbyte=msg.getBytes();
		int strlen=strbyte.length;
		SendMsg sm=new SendMsg(strlen+4+1+8);
		
		sm.AddInt(index);
		sm.AddInt(type);
		sm.AddString(strbyte);
		JavaDmServer.Send(ProxyTalkDefine.CLIENT_BROADCHANNEL,sm);
	}
	void CloseEnter()
	{
		// The body is empty, so the message type alone carries the request.
		SendMsg sm=new SendMsg(0);
		JavaDmServer.Send(ProxyTalkDefine.CLOSE_PROXY,sm);
	}
	

}
