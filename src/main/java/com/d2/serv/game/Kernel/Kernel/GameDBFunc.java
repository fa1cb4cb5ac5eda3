/*
 * Builds requests for the game database process and hands each to JavaDmClient.SendToGameDb. They
 * cover login, role reads, creation and deletion, name checks, log records, role saves, purse and
 * gift queries, and a few bodyless signals. Each method turns its strings into bytes with the
 * platform default charset and sizes a SendMsg from those lengths plus fixed room for other
 * fields. The database side must read fields in exactly the order they are written;
 * connection-bound requests start with the TalkID index and serial.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.GamedbConstance;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.TalkID;

public class GameDBFunc
{
	/************************************************************************************************/
	/*********************************GameDB Function************************************************/
	/************************************************************************************************/
	void ClientLogin(String account, String psw, TalkID tid, String ip)
	{
		byte[] _acc = account.getBytes();
		byte[] _psw = psw.getBytes();
		SendMsg sm = new SendMsg(_acc.length + 5 + _psw.length + 5 + 29);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		// Write order is TalkID, ip, account, password.
		sm.AddString(ip);
		sm.AddString(_acc);
		sm.AddString(_psw);
		JavaDmClient.SendToGameDb(GamedbConstance.CLIENT_LOGIN,
				sm);
	}

	void ReadRoleInfo(String account, TalkID tid, int adult, int adultTime)
	{
		byte[] acc = account.getBytes();
		int len = acc.length;
		// For account "ab" the capacity works out to 4+4+4+2+1+4+4=23.
		SendMsg sm = new SendMsg(4 + 4 + 4 + len + 1 + 4 + 4);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		sm.AddString(acc);
		// adult and adultTime follow the account string, so the reader takes both ints after it.
		sm.AddInt(adult);
		sm.AddInt(adultTime);
		JavaDmClient.SendToGameDb(GamedbConstance.READ_ROLE_INFO_DB, sm);
	}
	void ReadRoleAllInfo(TalkID tid,String name,String vstr)
	{
		byte[] namebyte=name.getBytes();
		byte[] vstrbyte=vstr.getBytes();
		int len=namebyte.length+8+5+vstrbyte.length+5;
		SendMsg sm=new SendMsg(len);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		sm.AddString(namebyte);
		sm.AddString(vstrbyte);
		JavaDmClient.SendToGameDb(GamedbConstance.READ_ROLE_ALLINFO,sm);	
	}

	void CheckName(TalkID userid, String name)
	{
		// 发送查询名字是否可用
		byte[] namebyte = name.getBytes();
		int len = namebyte.length;
		// Capacity is the name bytes plus 8 for the two ints and 5 for the string.
		SendMsg sm = new SendMsg(len + 8 + 5);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddString(namebyte);
		JavaDmClient.SendToGameDb(GamedbConstance.CHECK_NAME_DB, sm);
	}

	void CreateRole(TalkID userid, String name, String account, String uid,
			byte[] roleinfo)
	{
		byte[] namebyte = name.getBytes();
		int namebytelen = namebyte.length;
		byte[] accountbyte = account.getBytes();
		int accountbytelen = accountbyte.length;
		byte[] uidbyte = uid.getBytes();
		int bytelen = uidbyte.length;

		SendMsg sm = new SendMsg(8 + namebytelen + accountbytelen + bytelen
				+ roleinfo.length + 4 + 5 + 5 + 5);
		sm.AddInt(userid.m_Index);
		sm.AddInt(userid.m_Serial);
		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(uidbyte);
		// The role data goes last as a raw byte block, after name, account and uid.
		sm.AddByte(roleinfo);
		JavaDmClient
				.SendToGameDb(GamedbConstance.CREATE_ROLE_DB, sm);
	}

	void DelRole(TalkID tid, String name, String account, String uid, int parm)
	{
		byte[] namebyte = name.getBytes();
		byte[] accountbyte = account.getBytes();
		byte[] uidbyte = uid.getBytes();
		SendMsg sm = new SendMsg(8 + namebyte.length + 5 + accountbyte.length
				+ 5 + uidbyte.length + 5 + 4);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(uidbyte);
		sm.AddInt(parm);
		JavaDmClient.SendToGameDb(GamedbConstance.DEL_ROLE, sm);
	}

	void ClearDelRoleTime(TalkID tid, String account)
	{
		byte[] accountbyte = account.getBytes();
		SendMsg sm = new SendMsg(8 + accountbyte.length + 5);
		sm.AddInt(tid.m_Index);
		sm.AddInt(tid.m_Serial);
		sm.AddString(accountbyte);
		JavaDmClient.SendToGameDb(GamedbConstance.CLEAR_DEL_ROLE_TIME, sm);
	}

	void SavePlayerLog(String name, String uid, int type, String find,
			String key1, String key2, String key3, String key4, String note)
	{
		byte[] namebyte = name.getBytes();
		byte[] uidbyte = uid.getBytes();
		byte[] findbyte = find.getBytes();
		byte[] notebyte = note.getBytes();
		byte[] key1byte = key1.getBytes();
		byte[] key2byte = key2.getBytes();
		byte[] key3byte = key3.getBytes();
		byte[] key4byte = key4.getBytes();
		// The capacity is a plain sum, so its term order does not matter. The receiver sees the
		// write order below, where note comes after the four keys.
		SendMsg sm = new SendMsg(namebyte.length + 5 + uidbyte.length + 5 + 4
				+ findbyte.length + 5 + notebyte.length + 5 + key1byte.length
				+ 5 + key2byte.length + 5 + key3byte.length + 5 + key4byte.length
				+ 5);
		sm.AddString(namebyte);
		sm.AddString(uidbyte);
		sm.AddInt(type);
		sm.AddString(findbyte);
		sm.AddString(key1byte);
		sm.AddString(key2byte);
		sm.AddString(key3byte);
		sm.AddString(key4byte);
		sm.AddString(notebyte);

		JavaDmClient.SendToGameDb(GamedbConstance.SAVE_PLAYER_LOG, sm);
	}

	void SaveItemLog(String config, String uid, int type, String user,String find,	String note)
	{
		byte[] configbyte = config.getBytes();
		byte[] uidbyte = uid.getBytes();
		byte[] userbyte =user.getBytes();
		byte[] findbyte = find.getBytes();
		byte[] notebyte = note.getBytes();
		SendMsg sm = new SendMsg(configbyte.length + 5 + uidbyte.length + 5 + 4
				+ userbyte.length + 5 + findbyte.length + 5 + notebyte.length
				+ 5);
		sm.AddString(configbyte);
		sm.AddString(uidbyte);
		sm.AddInt(type);
		sm.AddString(userbyte);
		sm.AddString(findbyte);
		sm.AddString(notebyte);
		JavaDmClient.SendToGameDb(GamedbConstance.SAVE_ITEM_LOG, sm);
	}

	void SaveRoleInfo(String name, String account, String uid,
			String serverid, float x, float y, float z, int gmlevel,
			int adult, byte[] rolemodel, byte[] roledata,String vstr,int adultTime)
	{
		byte[] namebyte = name.getBytes();
		byte[] sidbyte = serverid.getBytes();
		byte[] accountbyte = account.getBytes();
		byte[] uidbyte = uid.getBytes();
		byte[] vstrbyte=vstr.getBytes();
		// Each string term adds 5 bytes and each byte block 4. The three floats and the three ints
		// add 4 each.
		SendMsg sm = new SendMsg(namebyte.length + 5 + sidbyte.length + 5 + 4
				+ 4 + 4 + rolemodel.length + 4 + roledata.length + 4
				+ accountbyte.length + 5 + uidbyte.length + 5 + 4 + 4+vstrbyte.length +5 +4);
		// Write order differs from the parameter order: account and uid come before serverid.
		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(uidbyte);
		sm.AddString(sidbyte);
		sm.AddFloat(x);
		sm.AddFloat(y);
		sm.AddFloat(z);
		sm.AddInt(gmlevel);
		sm.AddInt(adult);
		sm.AddByte(rolemodel);
		sm.AddByte(roledata);
		sm.AddString(vstrbyte);
		sm.AddInt(adultTime);
		JavaDmClient.SendToGameDb(GamedbConstance.SAVE_ROLE_INFO, sm);
	}

	void GetTime()
	{
		// Bodyless request in which the message type alone asks for the time; PlayerLoad and
		// PlayerLeave below work the same way.
		SendMsg sm = new SendMsg(0);
		JavaDmClient.SendToGameDb(GamedbConstance.GET_TIMER, sm);
	}

	void PlayerLoad()
	{
		SendMsg sm=new SendMsg(0);
		JavaDmClient.SendToGameDb(GamedbConstance.PLAYER_LOAD, sm);
	}

	void PlayerLeave()
	{
		SendMsg sm=new SendMsg(0);
		JavaDmClient.SendToGameDb(GamedbConstance.PLAYER_LEAVE,sm);
	}

	void QueryPurse(String account, String name)
	{
		byte[] accountbyte=account.getBytes();
		byte[] namebyte=name.getBytes();
		// Account comes before the role name; QueryGift packs the same two fields.
		SendMsg sm=new SendMsg(accountbyte.length+5+namebyte.length+5);
		sm.AddString(accountbyte);
		sm.AddString(namebyte);
		JavaDmClient.SendToGameDb(GamedbConstance.QUERY_PLAYER_PURSE,sm);
	}

	void DecPurse(String account, int decvalue)
	{
		byte[] accountbyte=account.getBytes();
		// decvalue follows the account, so 4 is added to the account bytes plus 5.
		SendMsg sm=new SendMsg(accountbyte.length+5+4);
		sm.AddString(accountbyte);
		sm.AddInt(decvalue);
		JavaDmClient.SendToGameDb(GamedbConstance.DEC_PLAYER_PURSE,sm);

	}

	void QueryGift(String account, String name)
	{
		byte[] accountbyte=account.getBytes();
		byte[] namebyte=name.getBytes();
		SendMsg sm=new SendMsg(accountbyte.length+5+namebyte.length+5);
		sm.AddString(accountbyte);
		sm.AddString(namebyte);
		JavaDmClient.SendToGameDb(GamedbConstance.QUERY_PLAYER_GIFT,sm);
	}

	void DelGift(String account, int time)
	{
		byte[] accountbyte=account.getBytes();		
		SendMsg sm=new SendMsg(accountbyte.length+5+4);
		// The capacity comes from the account bytes, but the String overload of AddString writes
		// the value.
		sm.AddString(account);
		sm.AddInt(time);
		JavaDmClient.SendToGameDb(GamedbConstance.DEL_PLAYER_GIFT,sm);

	}

	void SaveGmComLog(String account, String com1, String note)
	{
		byte[] accountbyte=account.getBytes();
		byte[] combyte=com1.getBytes();
		byte[] notebyte=note.getBytes();
		SendMsg sm=new SendMsg(accountbyte.length+5+combyte.length+5+notebyte.length+5);
		sm.AddString(accountbyte);
		sm.AddString(combyte);
		sm.AddString(notebyte);
		JavaDmClient.SendToGameDb(GamedbConstance.SAVE_GMCOM_LOG,sm);
	}

	void ChangeSwitchServerFlag(String name, String vtr)
	{
		byte[] namebyte=name.getBytes();
		byte[] vtrbyte=vtr.getBytes();
		SendMsg sm=new SendMsg(namebyte.length+5+vtrbyte.length+5);
		sm.AddString(namebyte);
		sm.AddString(vtrbyte);
		JavaDmClient.SendToGameDb(GamedbConstance.CHANGE_SWITCHSERVER_FLAG,sm);
	}

	void KickDbPlayer(String account)
	{
		byte[] accountbyte=account.getBytes();
		SendMsg sm=new SendMsg(accountbyte.length+5);
		sm.AddString(accountbyte);
		JavaDmClient.SendToGameDb(GamedbConstance.KICK_DB_PLAYER,sm);
	}

	void LicFile(int pcu, int allrolenum)
	{
		SendMsg sm=new SendMsg(8);

		sm.AddInt(pcu);
		sm.AddInt(allrolenum);
		// Sent under the literal type 18 rather than a GamedbConstance name, with pcu written
		// before allrolenum.
		JavaDmClient.SendToGameDb(18,sm);
	}
}
