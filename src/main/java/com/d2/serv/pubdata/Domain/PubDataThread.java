/*
 * Runs a worker loop that drains the shared message list in batches and dispatches each message by
 * its type code. Player and scene state is kept in the player and scene masters. The ids of
 * servers that asked for domain data are kept in m_SendServiceId, and later player, scene and
 * broadcast events are forwarded to each of them. The three messages that are queued to every
 * domain are left uncleared, because those queues still hold them. Close only lowers the loop
 * flag, so the current batch is finished before the loop stops.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.ServerId;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PubDataThread implements Runnable
{
	JavaLog						m_log					= NIOPubDataServer.m_log;
	NIOPubDataServer			m_PubDataServer;
	MsgList						m_PubDataMsgList;
	PlayerMaster				m_PlayerMaster;
	SceneMaster					m_SceneMaster;
	DomainMaster				m_DomainMaster;
	/**
	 * Holds servers that sent SEND_DOMAIN_TO_CLIENT, minus those later reported by SERVER_DIE;
	 * these are the broadcast targets for player, scene and SEND_TO_ALL_SERVER events.
	 */
	List<String>				m_SendServiceId			= new ArrayList<String>();
	/**
	 * Volatile so that a Close call from another thread is seen by the loop on its next check.
	 */
	volatile boolean			m_Start					= true;
	public PubDataThread(NIOPubDataServer PubDataServer)
	{
		m_PubDataServer = PubDataServer;
		m_PubDataMsgList = PubDataServer.GetPubDataMsgList();
		m_PlayerMaster = PubDataServer.GetPlayerMaster();
		m_SceneMaster = PubDataServer.GetSceneMaster();
		m_DomainMaster = PubDataServer.GetDomainMaster();
	}
	public void Close()
	{
		m_Start = false;
	}
	@Override
	public void run()
	{
		PubDataMessage m;
		while (m_Start)
		{
			// The lock is held only while the batch is taken, so the messages are handled without
			// holding it; a null batch is treated as nothing to do.
			m_PubDataMsgList.Lock();
			LinkedList<PubDataMessage> msg = m_PubDataMsgList.GetMultiMsg();
			m_PubDataMsgList.UnLock();
			try
			{
				if (msg != null)
				{
					while (msg.size() > 0)
					{
						// Each message has its own try, so a handler that throws is logged and the
						// rest of the batch is still handled; the failing message has already been
						// removed.
						try
						{
							m = msg.remove();
							// Only messages whose handler returns true are cleared; a false result
							// means another queue still references the message.
							if (_PubDataThread(m))
							{
								m.Clear();
								m = null;
							}
						}
						catch(Throwable e)
						{
							m_log.error(e, e);
						}
					}
				}
				// Sleeps one millisecond on every pass, whether or not the batch had messages, so
				// an empty list does not spin the CPU.
				Thread.sleep(1);
			}
			catch(InterruptedException e)
			{
				m_log.error(e, e);
			}
			catch(Throwable e)
			{
				m_log.error(e, e);
			}
		}
	}
	/** Returns true when the message may be cleared after handling. */
	boolean _PubDataThread(PubDataMessage msg)
	{
		switch (msg.getType())
		{
			case PubDataTypeDefine.SEND_DOMAIN_TO_CLIENT:
			{
				m_PubDataServer.PutServer(msg.getMsgFrom());
				// The same message object is queued to each domain index from 0 to
				// GetDomainCount()-1, so it must not be cleared here.
				for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++)
				{
					m_DomainMaster.AddPubDataMessage(i, msg);
				}
				// Replays every known player to the requesting server so it starts with the
				// current player list, but only when IsPlayer() holds.
				if (m_PubDataServer.IsPlayer())
				{
					Map<String, PlayerMaster.PlayerInfo> allplayer = m_PlayerMaster.GetAllPlayer();
					Iterator<Map.Entry<String, PlayerMaster.PlayerInfo>> iter = allplayer.entrySet().iterator();
					while (iter.hasNext())
					{
						Map.Entry<String, PlayerMaster.PlayerInfo> entry = iter.next();
						m_PubDataServer.m_GameServerFunc.PlayerLoadGame(msg.getMsgFrom(), entry.getKey(), entry.getValue().account, entry.getValue().servername);
					}
				}
				for (int i = 0; i < m_SceneMaster.GetSceneMaxCount(); i++)
				{
					String sid = m_SceneMaster.GetSceneGameServerId(i);
					ServerId proxysid = m_SceneMaster.GetSceneProxyServerId(i);
					// Scene slots without a game server id return null and are skipped.
					if (sid != null)
					{
						m_PubDataServer.m_GameServerFunc.AddSceneServiceId(msg.getMsgFrom(), i, sid, proxysid);
					}
				}
				// The requester is registered only after the replay, so from now on it also
				// receives live PLAYER_LOAD_GAME, PLAYER_LEAVE_GAME and SCENE_ADD updates.
				m_SendServiceId.add(msg.getMsgFrom());
			}
			return false;
			case PubDataTypeDefine.SERVER_DIE:
			{
				String sid = null;
				for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++)
				{
					m_DomainMaster.AddPubDataMessage(i, msg);
				}
				sid = msg.getMsgFrom();
				// List.remove(Object) drops only the first entry equal to this id.
				m_SendServiceId.remove(sid);
			}
			return false;
			case PubDataTypeDefine.SERVER_TIME:
			{
				for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++)
				{
					m_DomainMaster.AddPubDataMessage(i, msg);
				}
			}
			return false;
			case PubDataTypeDefine.PLAYER_LOAD_GAME:
			{
				// Payload layout: index 0 is the player name, 1 is the account and 2 is the game
				// server id.
				VarList var = msg.GetMsg();
				String name = var.StringValue(0);
				String account = var.StringValue(1);
				String sid = (String) var.OtherValue(2);
				m_PlayerMaster.AddPlayer(name, account, sid);
				if (m_PubDataServer.IsPlayer())
				{
					for (int i = 0; i < m_SendServiceId.size(); i++)
					{
						m_PubDataServer.m_GameServerFunc.PlayerLoadGame(m_SendServiceId.get(i), name, account, sid);
					}
				}
			}
			break;
			case PubDataTypeDefine.PLAYER_LEAVE_GAME:
			{
				String name = msg.GetMsg().StringValue(0);
				// The account is read before RemovePlayer drops the entry; an unknown name is
				// forwarded with an empty account.
				String account = m_PlayerMaster.GetAccount(name);
				if (account == null)
					account = "";
				m_PlayerMaster.RemovePlayer(name);
				if (m_PubDataServer.IsPlayer())
				{
					for (int i = 0; i < m_SendServiceId.size(); i++)
					{
						m_PubDataServer.m_GameServerFunc.PlayerLeaveGame(m_SendServiceId.get(i), name, account);
					}
				}
			}
			break;
			case PubDataTypeDefine.SCENE_ADD:
			{
				VarList var = msg.GetMsg();
				int sceneid = var.IntValue(0);
				String servername = var.StringValue(1);
				ServerId proxysid = (ServerId) var.OtherValue(2);
				m_SceneMaster.AddScene(sceneid, servername, proxysid);
				// Unlike the player events, scene additions are forwarded whether or not
				// IsPlayer() holds.
				for (int i = 0; i < m_SendServiceId.size(); i++)
				{
					m_PubDataServer.m_GameServerFunc.AddSceneServiceId(m_SendServiceId.get(i), sceneid, servername, proxysid);
				}
			}
			break;
			case PubDataTypeDefine.SEND_TO_GAMESERVER:
			{
				VarList var = msg.GetMsg();
				// Fields are read from the tail. For a payload of size 4, the type is at 0, the
				// sender at 1, the target at 2 and the byte payload at 3.
				int type = var.IntValue(var.Size() - 4);
				String from = var.StringValue(var.Size() - 3);
				String send = var.StringValue(var.Size() - 2);
				byte[] message = (byte[]) var.OtherValue(var.Size() - 1);
				m_PubDataServer.m_GameServerFunc.FromGameServer(send, from, type, message);
			}
			break;
			case PubDataTypeDefine.SEND_TO_ALL_SERVER:
			{
				VarList var = msg.GetMsg();
				// The sender id and payload are forwarded unchanged to every registered server.
				int type = var.IntValue(var.Size() - 3);
				String sid = var.StringValue(var.Size() - 2);
				byte[] message = (byte[]) var.OtherValue(var.Size() - 1);
				for (int i = 0; i < m_SendServiceId.size(); i++)
				{
					m_PubDataServer.m_GameServerFunc.FromGameServer(m_SendServiceId.get(i), sid, type, message);
				}
			}
			break;
			case PubDataTypeDefine.COMMAND_BY_PLAYERNAME:
			{
				VarList var = msg.GetMsg();
				// The last two items are the name and the command id, and the leading Size-2 items
				// are parameters. For size 5, items 0 to 2 are parameters, 3 is the name and 4 is
				// the command id.
				int cmdid = var.IntValue(var.Size() - 1);
				String name = var.StringValue(var.Size() - 2);
				String sid = m_PlayerMaster.GetPlayerServerId(name);
				// An unknown player drops the message, and returning true lets it be cleared.
				if (sid == null)
					return true;
				BinaryBuf binarybuf = new BinaryBuf();
				// The packed frame is a leading int 0, then the name, then the id, then each
				// parameter written with its type tag.
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(cmdid);
				for(int i=0;i<var.Size()-2;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				m_PubDataServer.m_GameServerFunc.CommandByPlayerName(sid,binarybuf.Package());
			}
			break;
			case PubDataTypeDefine.SYSINFO_BY_PLAYERNAME:
			{
				VarList var = msg.GetMsg();
				// The trailing four items are the name (N-4), type (N-3), string id (N-2) and
				// delay (N-1); items before N-4 are parameters.
				int delay = var.IntValue(var.Size() - 1);
				String strid = var.StringValue(var.Size() - 2);
				int type = var.IntValue(var.Size() - 3);
				String name = var.StringValue(var.Size() - 4);
				String sid = m_PlayerMaster.GetPlayerServerId(name);
				if (sid == null)
					return true;
				BinaryBuf binarybuf = new BinaryBuf();
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(type);
				binarybuf.addString(strid);
				binarybuf.addInt(delay);
				for(int i=0;i<var.Size()-4;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				m_PubDataServer.m_GameServerFunc.SysinfoByPlayerName(sid,binarybuf.Package());
			}
			break;
			case PubDataTypeDefine.CUSTOM_BY_PLAYERNAME:
			{
				VarList var = msg.GetMsg();
				int customid = var.IntValue(var.Size() - 1);
				String name = var.StringValue(var.Size() - 2);
				String sid = m_PlayerMaster.GetPlayerServerId(name);
				if (sid == null)
					return true;
				BinaryBuf binarybuf = new BinaryBuf();
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(customid);
				for(int i=0;i<var.Size()-2;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				m_PubDataServer.m_GameServerFunc.CustomByPlayerName(sid,binarybuf.Package());
				binarybuf.Clear();
				binarybuf = null;
			}
			break;
			case PubDataTypeDefine.SHOWMSGBOX_BY_PLAYERNAME:
			{
				VarList var = msg.GetMsg();
				// The name at N-5 is resolved first, so unknown players are skipped before the
				// rest is decoded. N-4 is the box id, N-3 the type, N-2 the string id and N-1 a
				// nested VarList.
				String name = var.StringValue(var.Size() - 5);
				String sid = m_PlayerMaster.GetPlayerServerId(name);
				if (sid == null)
					return true;
				VarList info = (VarList)var.OtherValue(var.Size() - 1);
				String strid = var.StringValue(var.Size() - 2);
				int type = var.IntValue(var.Size() - 3);
				int msgboxid = var.IntValue(var.Size() - 4);
				BinaryBuf binarybuf = new BinaryBuf();
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(msgboxid);
				binarybuf.addInt(type);
				binarybuf.addString(strid);
				// The parameter count is written before the parameters so the reader can tell
				// where the nested info items begin. For size 7 the count is 2.
				binarybuf.addInt(var.Size()-5);
				for(int i=0;i<var.Size()-5;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				// A null nested list adds nothing after the parameters.
				if(info!=null)
				{
					for(int i=0;i<info.Size();i++)
					{
						binarybuf.addTypeValue(info.Type(i),info.GetValue(i));
					}
				}
				m_PubDataServer.m_GameServerFunc.ShowMsgBoxByName(sid,binarybuf.Package());
			}
			break;
			case PubDataTypeDefine.COMMAND_BY_PLAYERACCOUNT:
			{
				VarList var = msg.GetMsg();
				int cmdid = var.IntValue(var.Size() - 1);
				String account = var.StringValue(var.Size() - 2);
				// The account is resolved to a name and then to a server. If either lookup is
				// null, break leaves the switch and the method returns true.
				String name = m_PlayerMaster.GetAccountName(account);
				if(name == null)
					break;
				String sid = m_PlayerMaster.GetPlayerServerId(name);
				if (sid == null)
					break;
				BinaryBuf binarybuf = new BinaryBuf();
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(cmdid);
				for(int i=0;i<var.Size()-2;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				m_PubDataServer.m_GameServerFunc.CommandByPlayerName(sid,binarybuf.Package());
			}
			break;
			case PubDataTypeDefine.CUSTOM_BY_PLAYERACCOUNT:
			{
				VarList var = msg.GetMsg();
				int customid = var.IntValue(var.Size() - 1);
				String account = var.StringValue(var.Size() - 2);
				String name = m_PlayerMaster.GetAccountName(account);
				// The server is looked up directly by account, so the name written below may be
				// null.
				String sid = m_PlayerMaster.GetPlayerServerIdAccount(account);
				if (sid == null)
					return true;
				BinaryBuf binarybuf = new BinaryBuf();
				binarybuf.addInt(0);
				binarybuf.addString(name);
				binarybuf.addInt(customid);
				for(int i=0;i<var.Size()-2;i++)
				{
					binarybuf.addTypeValue(var.Type(i),var.GetValue(i));
				}
				m_PubDataServer.m_GameServerFunc.CustomByPlayerName(sid,binarybuf.Package());
				binarybuf.Clear();
				binarybuf = null;
			}
		}
		return true;
	}
}
