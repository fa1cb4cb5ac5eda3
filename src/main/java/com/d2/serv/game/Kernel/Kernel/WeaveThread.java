/*
 * Runs one worker thread that drains a locked message queue and routes each message from either a
 * game client or another game server. Producers call AddMsg; the loop takes the whole batch under
 * the lock, processes it unlocked, and sleeps 1 ms each pass. Client messages carry a protocol
 * number, the sender's TalkID and JSON text, which dispatch parses into a PlatObject and turns
 * into kernel or server calls. Server messages carry the sender name, a message number and bytes,
 * which fromGameServer decodes by field index from a BinaryBuf.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameMsgDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameTalkDefine;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.LinkedList;

public class WeaveThread implements Runnable
{
	JavaLog      m_log          = NIOGameServer.m_log;
	/**
	 * Volatile so the write in CloseThread is seen by the loop. The loop ends after its current
	 * batch and sleep, and CloseThread joins it.
	 */
	volatile boolean      m_Start        = false;
	Thread       m_Thread       = null;
	NIOGameServer m_LogicServer;
	Kernel       m_Kernel;
	MsgList      m_MsgList      = new MsgList();

	public WeaveThread( NIOGameServer serv )
	{
		m_LogicServer = serv;
		m_Kernel     = m_LogicServer.m_Kernel;
	}

	public void AddMsg( MsgNode mn )
	{
		m_MsgList.Lock();
		m_MsgList.AddMsg(mn);
		m_MsgList.UnLock();
	}

	public void Start()
	{
		m_Start = true;
		m_Thread = new Thread(this);
		m_Thread.start();
	}

	public void CloseThread() throws InterruptedException
	{
		m_Start = false;
		m_Thread.join();
	}

	public void run()
	{
		while( m_Start )
		{
			LinkedList<Object> list = null;
			try
			{
				m_MsgList.Lock();
				// Takes all queued messages in one call while locked. The finally releases the
				// lock even if this throws, leaving list null for this pass.
				list = m_MsgList.GetMultiMsg();
			} catch ( Throwable e )
			{
				m_log.error( e , e );
			} finally
			{
				m_MsgList.UnLock();
			}

			try
			{
				if ( list != null )
				{
					while ( list.size() > 0 )
					{
						
						MsgNode smn = (MsgNode) list.remove();
						// Type 0 is a client message laid out as protocol, TalkID, JSON text. Type
						// 1 is a server message laid out as sender, message number, raw bytes.
						// Type 2 is accepted and ignored.
						if ( smn.m_Type == 0 )
						{
							int type = smn.m_Msg.IntValue(0);
							TalkID uid = (TalkID)smn.m_Msg.OtherValue(1);
							String str = smn.m_Msg.StringValue(2);
							
							// A failing client message is logged and that client's connection is
							// closed; the loop goes on with the next message.
							try
							{
								dispatch( type , uid , str );
							} catch ( Throwable e )
							{
								m_log.error( "dispatch err "+type );
								m_log.error( e , e );
								m_LogicServer.m_EntryFunc.CloseClient(uid);
							}
						} else if ( smn.m_Type == 1 )
						{
							String sid = (String) smn.m_Msg.OtherValue(0);
							int type = smn.m_Msg.IntValue(1);
							byte[] message = (byte[]) smn.m_Msg.OtherValue(2);							
							
							// Errors here are not caught per message. They reach the outer catch,
							// which logs them, and the rest of this batch is not processed.
							fromGameServer( sid , type , message );
						} else if ( smn.m_Type == 2 )
						{
							
						}
						
						smn = null;
					}
				}
				Thread.sleep(1);
			} catch (InterruptedException e)
			{
				m_log.error( e , e );
			} catch ( Throwable e )
			{
				m_log.error( e , e );
			} 
		}
	}
	
    public void dispatch(int phtype , TalkID userId , String str )
    {
        PlatObject platObject = new PlatObject(str);
        switch (phtype)   
        {
			case GameTalkDefine.CLIENT_CREATE_ROLE: //建立创建帐号协议
				{
					// A type of 1 only checks whether the name is free; any other value creates
					// the role.
					int type = (Integer)platObject.get("type");//1:判断昵称是否存在, 2:创建
					String name = platObject.getString("name");
					
					if ( type == 1 )
					{
						m_LogicServer.checkName(userId, name);
						break;
					}
					
					//以下为创建请求 
					VarList parmkey = new VarList();
					parmkey.AddInt(1);
					// CreateRole fills parmkey after the seeded entry with pairs of property type
					// and property name; these pairs fix the order of the values written to
					// modelbuf.
					m_Kernel.CreateRole(null, parmkey);
					
					BinaryBuf modelbuf = new BinaryBuf();
					// Pairs start at index 1 because index 0 holds the seeded int. For example,
					// parmkey [1, INT, "sex", STRING, "head"] reads int "sex" and then string
					// "head" from the JSON; pairs with other types add nothing.
					for ( int i = 1; i < parmkey.Size(); i+=2 )
					{
						String parname = parmkey.StringValue(i+1);
						switch( parmkey.IntValue(i) )
						{
						case TypeDefine.PROPERTY_TYPE_INT:
						{
							int value = platObject.getInt(parname);
							modelbuf.addInt(value);
							break;
						}
						case TypeDefine.PROPERTY_TYPE_STRING:
						{
							String value = platObject.getString(parname);
							modelbuf.addString(value);
							break;
						}
						default:
							break;
						}
					}					
					m_LogicServer.createRole( userId , name , modelbuf );
					break;
				}
			case GameTalkDefine.CLIENT_SELECT_ROLE:
				{ //建立选择帐号协议
		            String  name = (String)(platObject.get("name"));
		            m_LogicServer.selectRole( userId , name );
					break;
				}
			case GameTalkDefine.CLIENT_SELECT_OBJECT:
			{
				// The object id arrives as a nested object. Its obj1, obj2 and obj3 fields fill
				// the tier, index and serial of a clone of the default id.
				PlatObject jsobj = PlatObject.fromObject(platObject.get("objid"));
				int type = platObject.getInt("type");
				FIXEDNESSID objectid = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
				objectid.m_Tier = jsobj.getInt("obj1");
				objectid.m_Index = jsobj.getInt("obj2");
				objectid.m_Serial = jsobj.getInt("obj3");
				m_LogicServer.selectObject( userId , objectid , type );
				jsobj.clear();
				jsobj = null;
				break;
			}
			case GameTalkDefine.CLIENT_CUSTOM:
			{
				int customid = platObject.getInt("customid");
				
				PlatObject parm = PlatObject.fromObject(platObject.getJSONObject("parm"));
				// parm and type are parallel objects keyed "0", "1" and so on, and type's entry
				// picks how parm's value at the same key is converted. A missing type entry fails
				// on unboxing, and run then closes the client.
				PlatObject type = PlatObject.fromObject(platObject.getJSONObject("type"));
				
				VarList var = new VarList();
				for ( int i = 0; i < parm.size(); i++ )
				{
					switch ( (Integer)type.get( Integer.toString(i)) )
					{
					case TypeDefine.PROPERTY_TYPE_INT:
					{
						var.AddInt((Integer)parm.get(Integer.toString(i)));
						break;
					}
					case TypeDefine.PROPERTY_TYPE_FLOAT:
					{
						// JSON numbers with a fraction come back as Double and are narrowed to
						// float.
						var.AddFloat(((Double)parm.get(Integer.toString(i))).floatValue());
						break;
					}
					case TypeDefine.PROPERTY_TYPE_STRING:
					{
						Object a = parm.get(Integer.toString(i));
						// Any value is accepted here through toString, whereas the message-box
						// branch below casts to String.
						var.AddString(a.toString());
						break;
					}
					case TypeDefine.PROPERTY_TYPE_OBJECT:
					{
						PlatObject objid = PlatObject.fromObject(parm.get(Integer.toString(i)));
						FIXEDNESSID player = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
						player.m_Tier = objid.getInt("obj1");
						player.m_Index = objid.getInt("obj2");
						player.m_Serial = objid.getInt("obj3");
						objid.clear();
						objid = null;
						var.AddObject(player);
						break;
					}
					// Unknown types are skipped, so var can hold fewer entries than parm, and
					// later values shift down one position for each skip.
					default:
						break;
					}
				}
				
				m_Kernel.CustomFromClient(userId, customid, var);
				parm.clear();
				parm = null;
				type.clear();
				type = null;
				break;
			}
			case GameTalkDefine.CLIENT_CLICK_MSGBOX:
			{
				int msgboxid = platObject.getInt("msgboxid");
				int res = platObject.getInt("res");
				
				// Decodes parm and type the same way as the custom branch; the result goes to
				// MsgBoxReturn with the box id and res.
				PlatObject parm = PlatObject.fromObject(platObject.getJSONObject("parm"));
				PlatObject type = PlatObject.fromObject(platObject.getJSONObject("type"));
				
				VarList var = new VarList();
				for ( int i = 0; i < parm.size(); i++ )
				{
					switch ( (Integer)type.get( Integer.toString(i)) )
					{
					case TypeDefine.PROPERTY_TYPE_INT:
					{
						var.AddInt((Integer)parm.get(Integer.toString(i)));
						break;
					}
					case TypeDefine.PROPERTY_TYPE_FLOAT:
					{
						var.AddFloat(((Double)parm.get(Integer.toString(i))).floatValue());
						break;
					}
					case TypeDefine.PROPERTY_TYPE_STRING:
					{
						var.AddString( (String)parm.get(Integer.toString(i)) );
						break;
					}
					case TypeDefine.PROPERTY_TYPE_OBJECT:
					{
						PlatObject objid = PlatObject.fromObject(parm.get(Integer.toString(i)));
						FIXEDNESSID player = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
						player.m_Tier = objid.getInt("obj1");
						player.m_Index = objid.getInt("obj2");
						player.m_Serial = objid.getInt("obj3");
						objid.clear();
						objid = null;
						var.AddObject(player);
						break;
					}
					default:
						break;
					}
				}
				
				m_Kernel.MsgBoxReturn(userId, msgboxid, res, var);
				parm.clear();
				parm = null;
				type.clear();
				type = null;
				break;
			}
			case GameTalkDefine.CLIENT_HEART_RUN: //心跳处理
			{
				int heartindex = platObject.getInt("heartindex");
				m_Kernel.ClientHeartRun(userId, heartindex);
				break;
			}
			case GameTalkDefine.CLIENT_CLEAR_DELROLE_TIME: //建立删除角色协议
			{
				String  name = (String)(platObject.get("name"));
				m_LogicServer.ClearDelRoleTime(userId, name);
				break;
			}
            default:
            	// Unknown protocols are only logged; the JSON object is still cleared below.
            	m_log.error("ProxyDecoderFlash.p_process: Unrecognized type: "+ phtype);
        }
        
        platObject.clear();
        platObject = null;
    }
	
	
	public void fromGameServer(String from, int type, byte[] message)
	{
		switch (type)
		{
			case GameMsgDefine.G2G_CLIENT_SWITCH_SERVER://交换转服信息
			{
				// Fields are read at indexes 0 to 5. The account password at index 5 is passed to
				// AddSwitchClient ahead of key and value, in that method's parameter order.
				BinaryBuf binarybuf = new BinaryBuf(message);
				String  name = binarybuf.getString(0);
				String account = binarybuf.getString(1);
				String  psw = binarybuf.getString(2);
				int type2 = binarybuf.getInt(3);
				int value = binarybuf.getInt(4);
				String accountpsw = binarybuf.getString(5);
				binarybuf.Clear();
				binarybuf = null;
				m_LogicServer.m_SwitchServerMaster.AddSwitchClient(name,account,psw,accountpsw,type2,value);
				break;
			}
			
			case GameMsgDefine.G2G_COMMAND_BY_NAME: //跨服上线
				m_Kernel.CommandByPlayer(new BinaryBuf(message));
                break;
			case GameMsgDefine.G2G_CUSTOM_BY_NAME: //跨服发包
				m_Kernel.CustomByPlayer(new BinaryBuf(message));
				break;
			case GameMsgDefine.G2G_CUSTOM_BY_CHANNEL: //跨服广播信息给服务器
			{
				// Index 0 is the channel and index 1 the custom id; all later values become parm.
				// For example, a buffer [3, 100, 7] broadcasts customid 100 with parm key 0 set to
				// 7 on channel 3.
				BinaryBuf binbuf = new BinaryBuf( message );
				int channel = binbuf.getInt(0);
				PlatObject po = new PlatObject();
					
				int customid = binbuf.getInt(1);
				po.put("customid", customid);
				PlatObject propertyjs = new PlatObject();
				
				// Values from buffer index 2 become parm keys from 0. Type 5 entries are object
				// ids sent as nested JSON strings.
				for ( int i = 2 ; i < binbuf.size(); i++ )
				{
					// 5: object id value
					if (binbuf.getType(i) != 5)
					{
						propertyjs.put(i-2, binbuf.getValue(i));
					} else {
						FIXEDNESSID vo = binbuf.getObject(i);
						PlatObject vobj = new PlatObject();
						vobj.put("obj1", vo.m_Tier);
						vobj.put("obj2", vo.m_Index);
						vobj.put("obj3", vo.m_Serial);
						propertyjs.put(i-2, vobj.toString());
						vobj.clear();
						vobj = null;
					}
				}
				binbuf.Clear();
				binbuf = null;
				
				po.put("parm", propertyjs.toString());
				propertyjs.clear();
				propertyjs = null;
				
				m_LogicServer.m_EntryFunc.BroadToChannel(channel, GameTalkDefine.SERVER_CUSTOM, po.toString());
				po.clear();
				po = null;
				break;
			}
			case GameMsgDefine.G2G_SYSINFO_BY_NAME: //跨服系统信息
				m_Kernel.SysInfoByPlayer(new BinaryBuf(message));
				break;
			case GameMsgDefine.G2G_SYSINFO_BY_CHANNEL: //跨服乐园游戏信息
			{
				// Layout is channel, info type, string id, delay, then parm values keyed from 0. A
				// delay of -1 leaves the delay field out of the broadcast.
				BinaryBuf binbuf = new BinaryBuf(message);
				int channel = binbuf.getInt(0);
				PlatObject po = new PlatObject();
				int stype = binbuf.getInt(1);
				String strid = binbuf.getString(2);
				int delay = binbuf.getInt(3);
				po.put("type", stype);
				po.put("strid", strid);
				PlatObject parmpo = new PlatObject();
				for ( int i = 4 ; i < binbuf.size(); i++ )
				{
					parmpo.put(i-4, binbuf.getValue(i));
				}
				if (delay != -1)
					po.put("delay", delay);
				po.put("parm", parmpo.toString());
				parmpo.clear();
				parmpo = null;
				binbuf.Clear();
				binbuf = null;
				m_LogicServer.m_EntryFunc.BroadToChannel(channel, GameTalkDefine.SERVER_SYSINFO, po.toString());
				po.clear();
				po = null;
				break;
			}
			case GameMsgDefine.G2G_CUSTOM_BY_WORLD: //跨服查找玩家信息
			   m_Kernel.CustomToWorld(new BinaryBuf(message));
			   break;
			case GameMsgDefine.G2G_SYSINFO_BY_WORLD: //跨服查找系统信息
			   m_Kernel.SysInfoToWorld(new BinaryBuf(message));
			   break;
			case GameMsgDefine.G2G_ADDSWITCHCLIENT_SUCCESS: //请求上线帐号
			{
				BinaryBuf binarybuf = new BinaryBuf(message);
				String uidstr = binarybuf.getString(0);
				binarybuf.Clear();
				binarybuf = null;
				// The uid string at index 0 is the only field read, and it is handed to
				// SendSwitchServer.
				m_LogicServer.SendSwitchServer(uidstr);
				break;
			}
			case GameMsgDefine.G2G_KICK_PLAYER: //玩家下线
			{
				BinaryBuf binarybuf = new BinaryBuf( message );
				String account = binarybuf.getString(1);
				// The pending switch for this account is dropped, and stale ones swept, before the
				// sender check, so this runs even for kicks sent by this server.
				m_LogicServer.m_SwitchServerMaster.DelSwitchClient(account);
				binarybuf.getString(2);
				// A kick sent by this server stops here without closing any connection. Kicks from
				// other servers close the account's client when FindUser finds one.
				if ( NIOGameServer.m_ServerName.equals(from) )
				{
					break;
				}
				binarybuf.getInt(3);
				binarybuf.Clear();
				binarybuf = null;
				// 踢用户下线
				TalkID tid = m_Kernel.FindUser( account );
				if ( tid != null )
				{
					m_LogicServer.m_EntryFunc.CloseClient( tid );
				}
				break;
			}
			case GameMsgDefine.G2G_SHOW_MSGBOX: //玩家显示信息盒子
			{
				m_Kernel.ShowMsgBoxByPlayer(new BinaryBuf(message));
				break;
			}
			case GameMsgDefine.G2G_COMMAND_BY_ACCOUNT: //跨服上线,存储的timer会执行
				m_Kernel.CommandByPlayerAccount(new BinaryBuf(message));
                break;
			case GameMsgDefine.G2G_COMMAND_BY_SCENE: //跨服跳场景后,存储的timer会执行,
				m_Kernel.CommandByScene(new BinaryBuf(message));
                break;
		}
	}
}
