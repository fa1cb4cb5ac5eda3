/*
 * Builds reply messages for game servers. Each method sizes a SendMsg, appends its fields in a
 * fixed order and hands it to JavaDmServer.SendToGameServer under a message type; SetAllTime uses
 * SendToAllGameServer instead. The receiving game server reads the fields in that order, so order
 * and types must not change on one side alone. Sizes follow one pattern: 4 per int or float, 8 per
 * long, and a string's byte length plus 5.
 */
package com.d2.serv.gamedb;

import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.TalkID;

import java.util.ArrayList;

/**
 * 主动通知GameServer的函数
 *
 */
public class GameServerFunc
{
	/**
	 * 通知gameserver,处理玩家登录流程
	 */
	void ClientLoginReturn(TalkID stid,TalkID tid,String account,int res,String ip,String psw,int adult)
	{
		// String.getBytes() uses the platform default charset, so byte lengths can differ from
		// character counts for non-ASCII text.
		byte[] _acc = account.getBytes();
		byte[] _psw = psw.getBytes();
		
		SendMsg sm = new SendMsg(29+_acc.length+5+4+_psw.length+5+4);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		sm.AddString(ip);	
		sm.AddString(_acc);
		sm.AddInt(res);
		sm.AddString(_psw);
		sm.AddInt(adult);
		
		// The message type 34 is written here as a literal rather than a GameConstance name.
		JavaDmServer.SendToGameServer(stid.m_Index,stid.m_Serial, 34, sm);
	}
	
	/**
	 * 通知客户端，读取角色
	 */
	void ReadRoleReturn(TalkID stid,TalkID userid,int rolecount,String name,byte[] rolemodel,String account)
	{
		int len = 0;
		byte[] namebyte = null;
		SendMsg sm = null;
		// When there is no role, the account is sent in place of a role name and model. The other
		// branch needs name and rolemodel to be non-null.
		if(rolecount<=0)
		{
			byte[] _acc = account.getBytes();
			len = 4+4+4+_acc.length+5;
			sm = new SendMsg(len);
			sm.AddInt(userid.m_Index);
			sm.AddInt(userid.m_Serial);
			sm.AddInt(rolecount);	
			sm.AddString(_acc);
		}
		else
		{
			namebyte = name.getBytes();
			// A 3-byte name with a 10-byte model gives 4+4+4+3+5+10+4 = 34.
			len = 4+4+4+namebyte.length+5+rolemodel.length+4;
			sm = new SendMsg(len);
			sm.AddInt(userid.m_Index);
			sm.AddInt(userid.m_Serial);
			sm.AddInt(rolecount);	
			sm.AddString(namebyte);			
			sm.AddByte(rolemodel);			
		}
		JavaDmServer.SendToGameServer(stid.m_Index, stid.m_Serial, GameConstance.READ_ROLE_RETURN, sm);
	}
	
	void BeDelRole(TalkID stid,TalkID userid,int deltime)
	{
		SendMsg sm = new SendMsg(4+4+4);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddInt(deltime);
		JavaDmServer.SendToGameServer(stid.m_Index, stid.m_Serial, GameConstance.ROLE_BE_DEL, sm);
	}
	
	/**
	 * Carries no user connection id; the role is identified only by its name, account and uid
	 * strings.
	 */
	void DelRoleCallBack(TalkID stid,String name,String account,String uid)
	{
		byte[] namebyte = name.getBytes();
		byte[] accountbyte = account.getBytes();
		byte[] uidbyte = uid.getBytes();
		
		SendMsg sm = new SendMsg(namebyte.length+5+accountbyte.length+5+uidbyte.length+5);
		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(uidbyte);
		JavaDmServer.SendToGameServer(stid.m_Index, stid.m_Serial, GameConstance.ROLE_BE_DEL_CALLBACK, sm);
	}
	
	/**
	 * 角色名重复检测返回
	 */
	void CheckNameReturn(TalkID sid,TalkID userid,int res)
	{
		SendMsg sm = new SendMsg(12);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddInt(res);
		JavaDmServer.SendToGameServer(sid.m_Index, sid.m_Serial, GameConstance.CHECK_NAME_RETURN, sm);
	}
	
	void ReadRoleAllInfoReturn(TalkID sid,TalkID userid,String name,String account,String uid,String serverid,float x,float y,float z,byte[] rolemodel,byte[] roledata,int gmlevel,int adult,int adultTime,int flag)
	{
		// Each byte array gets 4 bytes of room even when it is null. A 100-byte model gives
		// rolemodellen 104.
		int rolemodellen = 4;
		if(rolemodel!=null)
		{
			rolemodellen += rolemodel.length;
		}
		int roledatalen = 4;
		if(roledata!=null)
		{
			roledatalen += roledata.length;
		}
		
		byte[] namebyte = name.getBytes();
		byte[] accountbyte = account.getBytes();
		byte[] uidbyte = uid.getBytes();
		byte[] serveridbyte = serverid.getBytes();
		
		SendMsg sm = new SendMsg(4+4+namebyte.length+5+accountbyte.length+5+uidbyte.length+5+serveridbyte.length+5+4+4+4
				                  +rolemodellen+roledatalen+4+4+4+4+4+4);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(uidbyte);
		sm.AddString(serveridbyte);
		sm.AddFloat(x);
		sm.AddFloat(y);
		sm.AddFloat(z);
		sm.AddByte(rolemodel);
		sm.AddByte(roledata);
		sm.AddInt(gmlevel);
		sm.AddInt(adult);
		sm.AddInt(adultTime);
		sm.AddInt(flag);

		JavaDmServer.SendToGameServer(sid.m_Index, sid.m_Serial, GameConstance.READ_ROLE_ALL_INFO_RETURN, sm);
	}
	
	void SetTime(TalkID sid,long time)
	{
		SendMsg sm = new SendMsg(8);
		sm.AddLong(time);
		JavaDmServer.SendToGameServer(sid.m_Index, sid.m_Serial, GameConstance.SET_TIME, sm);
	}
	/**
	 * Sends the same 8-byte time to every game server registered by name, not to one connection.
	 */
	void SetAllTime(long time)
	{
		SendMsg sm = new SendMsg(8);
		sm.AddLong(time);
		JavaDmServer.SendToAllGameServer(GameConstance.SET_TIME, sm);
	}
	
	void AccountPurseReturn(TalkID sid,String name,int purse)
	{
		byte[] namebyte = name.getBytes();
		SendMsg sm = new SendMsg(namebyte.length+5+4);
		sm.AddString(namebyte);
		sm.AddInt(purse);
		
		// The purse query result is logged before the reply is sent.
		NIOGamedbServer.m_log.info(name+" query purse return! purse:"+purse);
		
		JavaDmServer.SendToGameServer(sid.m_Index, sid.m_Serial, GameConstance.PLAYER_PURSE, sm);
	}
	/**
	 * 通知客户端收到礼包
	 */
	void PlayerGift(TalkID tid,String name,ArrayList<Object> giftstr,int time)
	{
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		byte[] namebyte = name.getBytes();
		int size = 0;
		// Each element is cast to String, so a non-String element throws ClassCastException before
		// anything is sent.
		for(int i=0; i<giftstr.size(); i++)
		{
			byte[] s = ((String)giftstr.get(i)).getBytes();
			// The encoded arrays are kept so that sizing and writing use the same bytes. Gifts
			// "ab" and "cde" give size 2+5+3+5 = 15.
			size += s.length+5;
			list.add(s);
		}
		
		SendMsg sm = new SendMsg(namebyte.length+5+size+4+4);
        sm.AddString(namebyte);
        // The time and the gift count come before the gift strings, so a reader knows how many
        // strings follow.
        sm.AddInt(time);
        sm.AddInt(list.size());
        for(int i=0; i<list.size(); i++)
        {
        	sm.AddString(list.get(i));
        }
		
		JavaDmServer.SendToGameServer(tid.m_Index, tid.m_Serial, GameConstance.PLAYER_GIFT, sm);
	}
}
