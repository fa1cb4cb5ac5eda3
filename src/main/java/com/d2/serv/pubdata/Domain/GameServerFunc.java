/*
 * Builds messages for named game servers: each method sizes a SendMsg buffer, appends its
 * arguments in a fixed order and passes it with a GameConstance message type to
 * JavaDmServer.SendToGame, addressed by the first parameter. Budgets count 4 bytes per int or
 * float, a string's byte length plus 5, and a byte array's length plus 4. Lengths come from
 * String.getBytes with the platform default charset, so they count bytes, not characters. Most
 * domain methods start with index and fieldindex, then narrow to a property or record index and,
 * for records, a row and column.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.GameConstance;
import com.d2.serv.ServerPublic.SendMsg;
import com.d2.serv.ServerPublic.ServerId;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

/**
 * 发送和服务器通信的消息. 
 * 消息的基本结构为 消息类型+消息参数 
 */

public class GameServerFunc {

	/**
	 * 玩家登录请求信息: ClientName -len (string) Account -len (string) GuidStr -len (string)
	 */
	public void PlayerLoadGame(String sname, String name, String account, String sid) {
	   
		// Example budget: a 3-byte name, 2-byte sid and 4-byte account give 3+2+5+5+4+5 = 24. The
		// strings are written name, account, sid, which differs from argument order.
		byte[] namebyte = name.getBytes();
		int namelen = namebyte.length;
		byte[] sidbyte = sid.getBytes();
		int sidlen = sidbyte.length;
		byte[] accountbyte = account.getBytes();
		SendMsg sm = new SendMsg(namelen + sidlen + 5 + 5 + accountbyte.length + 5);

		sm.AddString(namebyte);
		sm.AddString(accountbyte);
		sm.AddString(sidbyte);

		JavaDmServer.SendToGame(sname, GameConstance.PLAYER_LOAD_GAME, sm);

	}

	/**
	 * 玩家退出请求: ClientName -len (string) Account -len (string)
	 */
	public void PlayerLeaveGame(String sname, String name, String account) {
		byte[] namebyte = name.getBytes();
		int len = namebyte.length;
		byte[] accountbyte = account.getBytes();

		SendMsg sm = new SendMsg(len + 5 + accountbyte.length + 5);
		sm.AddString(namebyte);
		sm.AddString(accountbyte);

		JavaDmServer.SendToGame(sname, GameConstance.PLAYER_LEAVE_GAME, sm);
	}

	/**
	 * Dm --> GS:加入从Proxy连入的ServerId: SceneId, SName, IP, Port
	 */
	public void AddSceneServiceId(String sname, int sceneid, String psname, ServerId proxysid) {

		// Layout is scene id, proxy server name, proxy IP, proxy port; the budget is two ints (8)
		// plus each string's bytes plus 5.
		byte[] snamebyte = psname.getBytes();
		int snamelen = snamebyte.length;
		byte[] entryipbyte = proxysid.m_IP.getBytes();
		int entryiplen = entryipbyte.length;
		
		SendMsg sm = new SendMsg(4 + snamelen + entryiplen + 4 + 5 + 5);
		sm.AddInt(sceneid);
		sm.AddString(snamebyte);
		sm.AddString(entryipbyte);
		sm.AddInt(proxysid.m_Port);

		JavaDmServer.SendToGame(sname, GameConstance.ADD_SCENE_SERVICEID, sm);
	}

	/**
	 * Dm --> GS:转发GS发来的数据
	 */
	public void FromGameServer(String sname, String from, int type, byte[] message) {
		// Wraps a message from one game server for another: sender name, original type, then
		// payload, budgeted as sender bytes plus 5, 4 for the type and payload plus 4.
		byte[] frombyte = from.getBytes();
		int fromlen = frombyte.length;
		SendMsg sm = new SendMsg(fromlen + 4 + message.length + 4 + 5);
		sm.AddString(from);
		sm.AddInt(type);
		sm.AddByte(message);

		JavaDmServer.SendToGame(sname, GameConstance.FROM_GAME_SERVER, sm);

	}

	/**
	 * DM给GS发送的消息，告诉GS域加载完数据
	 */
	static public void DomainSendOver(String sname, int index) {
		// Sends the domain index followed by the target server's own name; the same name is also
		// the address.
		byte[] namebyte = sname.getBytes();
		int namelen = namebyte.length;
		SendMsg sm = new SendMsg(namelen + 4 + 5);
		sm.AddInt(index);
		sm.AddString(namebyte);

		JavaDmServer.SendToGame(sname, GameConstance.DOMAIN_SEND_OVER, sm);

	}
	
	public void CommandByPlayerName(String sname,byte[] message){
		// Passes the payload through as one byte array; CommandByPlayerName, SysinfoByPlayerName,
		// CustomByPlayerName and ShowMsgBoxByName share this shape and differ only in message
		// type.
		SendMsg sm = new SendMsg(message.length+4);
		sm.AddByte(message);
		
	
		JavaDmServer.SendToGame(sname, GameConstance.COMMAND_BY_PLAYERNAME, sm);
	}

	/** 显示的消息转发 **/
	 public void SysinfoByPlayerName(String sname,byte[] message){

		 SendMsg sm = new SendMsg(message.length+4);
		 sm.AddByte(message);

		 JavaDmServer.SendToGame(sname, GameConstance.SYSINFO_BY_PLAYERNAME, sm);
	}

	 public void CustomByPlayerName(String sname,byte[] message){
		 SendMsg sm = new SendMsg(message.length+4);
		 sm.AddByte(message);
		
		 JavaDmServer.SendToGame(sname, GameConstance.CUSTOM_BY_PLAYERNAME, sm);
	 }

	 //显示消息盒子给玩家
	void ShowMsgBoxByName(String sname, byte[] message) {
		SendMsg sm = new SendMsg(message.length+4);
		sm.AddByte(message);
		JavaDmServer.SendToGame(sname, GameConstance.SHOWMSGBOX_BY_PLAYERNAME, sm);	
	}

	/**通知GS修改角色的域以后发给客户端的消息 **/ 
	public void FromDomain(String sname, int index, int msgtype, byte[] value) {

		// Budget is two ints for index and msgtype plus the payload and its 4.
		SendMsg sm = new SendMsg(value.length + 4 + 4 + 4);

		sm.AddInt(index);
		sm.AddInt(msgtype);

		sm.AddByte(value);

		JavaDmServer.SendToGame(sname, GameConstance.FROM_DOMAIN, sm);
	}

	// Command:12
	public void RemoveDomainField(String sname, int index, int fieldindex) {
		// Two ints only, so the buffer is exactly 8 bytes.
		SendMsg sm = new SendMsg(8);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		JavaDmServer.SendToGame(sname, GameConstance.REMOVE_DOMAIN_FIELD, sm);

	}

	// Command:19
	public void SetDomainRecordRows(String sname, int index, int fieldindex, int recindex, int row, byte[] value) {
		// Four ints (16) locate the row, then the row bytes with their 4.
		SendMsg sm = new SendMsg(16 + value.length + 4);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);
		sm.AddInt(row);
		sm.AddByte(value);

		JavaDmServer.SendToGame(sname, GameConstance.SET_DOMAIN_RECORD_ROWS, sm);
	}

	// Command:17
	public void RemoveDomainRecord(String sname, int index, int fieldindex, int recindex) {
		SendMsg sm = new SendMsg(12);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);

		JavaDmServer.SendToGame(sname, GameConstance.REMOVE_DOMAIN_RECORD, sm);
	}

	// Command:21
	public void SetDomainRecordValue(String sname, int index, int fieldindex, int recindex, int row, int clo,
			byte[] value) {

		// Five ints (20) address one cell: index, field, record, row and column.
		SendMsg sm = new SendMsg(20 + value.length + 4);

		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);
		sm.AddInt(row);
		sm.AddInt(clo);

		sm.AddByte(value);

		JavaDmServer.SendToGame(sname, GameConstance.SET_DOMAIN_RECORD_VALUE, sm);
	}

	// Command:22
	public void ClearDomainRecord(String sname, int index, int fieldindex, int recindex) {
		SendMsg sm = new SendMsg(12);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);

		JavaDmServer.SendToGame(sname, GameConstance.CLEAR_DOMAIN_RECORD, sm);
	}

	// Command:36
	public void AddDomainRecordClo(String name, int index, int fieldindex, int recindex, int clo, int type) {
		// Describes one added column by its position and type code, five ints (20) in all.
		SendMsg sm = new SendMsg(20);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);
		sm.AddInt(clo);
		sm.AddInt(type);

		JavaDmServer.SendToGame(name, GameConstance.ADD_DOMAIN_RECORD_CLO, sm);
	}

	// Command:20
	public void DelDomainRecordRows(String sname, int index, int fieldindex, int recindex, int rows) {
		// rows goes as a single int after the three-int record address.
		SendMsg sm = new SendMsg(16);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);
		sm.AddInt(rows);

		JavaDmServer.SendToGame(sname, GameConstance.DEL_DOMAIN_RECORD_ROWS, sm);
	}

	// Command:14
	public void RemoveDomainProperty(String sname, int index, int fieldindex, int proindex) {
		SendMsg sm = new SendMsg(12);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(proindex);

		JavaDmServer.SendToGame(sname, GameConstance.REMOVE_DOMAIN_PROPERTY, sm);
	}

	// Command:15
	public void SetDomainPropertyValue(String sname, int index, int fieldindex, int proindex, int type, Object value) {

		// Sizes the value by type code, with code 5 being three ints (12 bytes); any other code
		// leaves len at 0 and sends only the four header ints. value must match the code, or a
		// cast below throws ClassCastException. Example: type 3 with a 2-byte string gives 16+2+5
		// = 23.
		int len = 0;
		byte[] bytestr = null;
		switch (type) {
		case 1: // int
			len = 4;
			break;
		case 2: // float
			len = 4;
			break;
		case 3: // string
			bytestr = ((String) value).getBytes();
			len = bytestr.length + 4 + 1;
			break;
		case 5: // FIXEDNESSID
			len = 12;
			break;
		}
		SendMsg sm = new SendMsg(16 + len);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(proindex);
		sm.AddInt(type);

		// Writes the value in the form the first switch budgeted; the string bytes are encoded
		// once above and reused here.
		switch (type) {
		case 1:
			sm.AddInt((Integer) value);
			break;
		case 2:
			sm.AddFloat((Float) value);
			break;
		case 3:
			sm.AddString(bytestr);
			break;
		case 5:
			FIXEDNESSID v = (FIXEDNESSID) value;
			sm.AddInt(v.m_Tier);
			sm.AddInt(v.m_Index);
			sm.AddInt(v.m_Serial);
			break;
		}

		JavaDmServer.SendToGame(sname, GameConstance.SET_DOMAIN_PROPERTY_VALUE, sm);

	}

	// Command:16
	public void AddDomainRecord(String sname, int index, int fieldindex, int recindex,

	String name, int maxrows, int clos, int[] clostype) {
		byte[] namebyte = name.getBytes();
		// clos is sent as given; only clostype.length decides how many column-type ints follow and
		// how much space they get.
		SendMsg sm = new SendMsg(12 + namebyte.length + 5 + 4 + 4 + 4 * clostype.length);

		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);

		sm.AddString(namebyte);

		sm.AddInt(maxrows);
		sm.AddInt(clos);

		for (int i = 0; i < clostype.length; i++) {
			sm.AddInt(clostype[i]);
		}

		JavaDmServer.SendToGame(sname, GameConstance.ADD_DOMAIN_RECORD, sm);
	}

	// Command:11
	public void AddDomainField(String sname, int index, int fieldindex, String fieldname) {
		byte[] fieldnamebyte = fieldname.getBytes();
		SendMsg sm = new SendMsg(8 + fieldnamebyte.length + 5);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddString(fieldnamebyte);

		JavaDmServer.SendToGame(sname, GameConstance.ADD_DOMAIN_FIELD, sm);
	}

	// Command:10
	public void AddDomain(String sname, int index, String name, String servername) {
		byte[] namebyte = name.getBytes();

		byte[] snamebyte = servername.getBytes();
		// Writes domain index, domain name, then the server name passed as servername.
		SendMsg sm = new SendMsg(4 + namebyte.length + 5 + snamebyte.length + 5);
		sm.AddInt(index);
		sm.AddString(namebyte);
		sm.AddString(snamebyte);

		JavaDmServer.SendToGame(sname, GameConstance.ADD_DOMAIN, sm);
	}

	// Command:13
	public void AddDomainProperty(String sname, int index, int fieldindex, int proindex, String name, int type,
			Object value) {

		// Same type-code sizing as SetDomainPropertyValue; here the property name and type code
		// sit between the indices and the value, adding name bytes plus 5, and 4.
		int len = 0;
		byte[] bytestr = null;
		switch (type) {
		case 1: // int
			len = 4;
			break;
		case 2: // float
			len = 4;
			break;
		case 3: // string
			bytestr = ((String) value).getBytes();
			len = bytestr.length + 4 + 1;
			break;
		case 5: // FIXEDNESSID
			len = 12;
			break;
		}

		byte[] namebyte = name.getBytes();
		SendMsg sm = new SendMsg(12 + namebyte.length + 5 + 4 + len);

		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(proindex);

		sm.AddString(namebyte);
		sm.AddInt(type);

		switch (type) {
		case 1:
			sm.AddInt((Integer) value);
			break;
		case 2:
			sm.AddFloat((Float) value);
			break;
		case 3:
			sm.AddString(bytestr);
			break;
		case 5:
			FIXEDNESSID v = (FIXEDNESSID) value;
			sm.AddInt(v.m_Tier);
			sm.AddInt(v.m_Index);
			sm.AddInt(v.m_Serial);
			break;
		}

		JavaDmServer.SendToGame(sname, GameConstance.ADD_DOMAIN_PROPERTY, sm);

	}

	// Command:18
	public void AddDomainRecordRows(String sname, int index, int fieldindex, int recindex, int row, byte[] value) {
		// Same layout as SetDomainRecordRows, differing only in message type.
		SendMsg sm = new SendMsg(16 + value.length + 4);
		sm.AddInt(index);
		sm.AddInt(fieldindex);
		sm.AddInt(recindex);
		sm.AddInt(row);
		sm.AddByte(value);

		JavaDmServer.SendToGame(sname, GameConstance.ADD_DOMAIN_RECORD_ROWS, sm);
	}

}
