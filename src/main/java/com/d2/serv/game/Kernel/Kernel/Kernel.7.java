package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;

public class Kernel implements IKernel {
	JavaLog m_log = NIOGameServer.m_log;
	ClassMaster m_ClassMaster = new ClassMaster();
	AreaMaster m_AreaMaster = new AreaMaster();
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	SceneMaster m_SceneMaster = new SceneMaster();
	ThreadMaster m_ThreadMaster = new ThreadMaster(this);
	MsgList m_GameWorldMsgList = new MsgList();
	SaveMsg m_SaveMsg = new SaveMsg();
	PropertyIndex m_PropertyIndex = new PropertyIndex();

	/**
	 * Both items must still exist and sit directly in boxes (type 16); otherwise nothing is
	 * swapped and false is returned.
	 */
	public boolean ExchangeBoxItem(FIXEDNESSID item1, FIXEDNESSID item2) {
		if (!Exists(item1))
			return false;
		if (!Exists(item2))
			return false;

		FIXEDNESSID box1 = m_ObjectMaster.Parent(item1);
		FIXEDNESSID box2 = m_ObjectMaster.Parent(item2);

		int box1type = Type(box1);
		if (box1type != 16)
			return false;

		int box2type = Type(box2);
		if (box2type != 16)
			return false;
		PlatObject po = new PlatObject();

		PlatObject item1po = PlatObjectUtils.from(item1);
		PlatObject item2po = PlatObjectUtils.from(item2);

		po.put("item1", item1po.toString());
		item1po.clear();
		item1po = null;

		po.put("item2", item2po.toString());
		item2po.clear();
		item2po = null;

		int pos1 = m_ObjectMaster.QueryInt(item1, m_PropertyIndex.m_BoxPos);
		int pos2 = m_ObjectMaster.QueryInt(item2, m_PropertyIndex.m_BoxPos);

		// The client message is built from both items as they were before the swap, so it is
		// serialised before any position changes.
		String postr = po.toString();
		po.clear();
		po = null;
		// Inside one box only the slots are exchanged; no parent change or onremove/onadd/onentry
		// events fire, and viewers get message 69 only.
		if (box1.equals(box2)) {
			m_ObjectMaster.SetChild(box1, item2, pos1);
			m_ObjectMaster.SetChild(box2, item1, pos2);

			// 发送到客户端
			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box1); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box1, i);
				SendToClient(69, m_ObjectMaster.GetTalkID(role), postr);
			}
		} else {
			// Each item takes the other's slot, and its BoxPos is rewritten so that later removal
			// by position finds the right slot.
			m_ObjectMaster.SetChild(box1, item2, pos1);
			m_ObjectMaster.SetInt(item2, m_PropertyIndex.m_BoxPos, pos1);

			m_ObjectMaster.SetChild(box2, item1, pos2);
			m_ObjectMaster.SetInt(item1, m_PropertyIndex.m_BoxPos, pos2);

			m_ObjectMaster.AddParent(item1, box2);
			m_ObjectMaster.AddParent(item2, box1);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(box1), box1, item1, null);
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(box2), box2, item2, null);

			// 触发onadd
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box1), box1, item2, null);
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box2), box2, item1, null);

			// 触发onentry
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item1), item1, box2, null);
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item2), item2, box1, null);

			// 发送到客户端
			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box1); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box1, i);
				// A viewer of box1 who cannot see box2 has never received item2, so the full
				// object is sent before the swap message that refers to it.
				if (!m_ObjectMaster.FindBoxViewPlayer(box2, role)) {
					SendObjectToClient(m_ObjectMaster.GetTalkID(role), item2, false, true);
				}
				SendToClient(69, m_ObjectMaster.GetTalkID(role), postr);
			}

			for (int i = 0; i < m_ObjectMaster.GetBoxViewPlayerCount(box2); i++) {
				FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box2, i);
				// Viewers of both boxes already got message 69 in the previous loop; only those
				// who see box2 alone are sent it here, after item1 itself.
				if (!m_ObjectMaster.FindBoxViewPlayer(box1, role)) {
					SendObjectToClient(m_ObjectMaster.GetTalkID(role), item1, false, true);
					// 最后才发送消息到客户端
					SendToClient(69, m_ObjectMaster.GetTalkID(role), postr);
				}
			}
		}
		return true;
	}

	/**
	 * A missing object yields an empty string rather than null.
	 */
	public String GetConfig(FIXEDNESSID self) {
		if (!Exists(self))
			return "";

		return m_ObjectMaster.GetConfig(self);
	}

	public String GetUID(FIXEDNESSID obj) {
		if (!Exists(obj))
			return "";

		return m_ObjectMaster.UID(obj);
	}

	public boolean SetUID(FIXEDNESSID item, String uid) {
		if (!Exists(item))
			return false;

		// Only objects whose class type is 8 can take a UID.
		if (m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(item)) != 8)
			return false;

		m_ObjectMaster.SetUID(item, uid);

		return true;
	}

	public boolean SavePlayerLog(FIXEDNESSID player, int type, String find, String key1, String key2, String key3,
			String key4, String note) {
		if (!Exists(player))
			return false;

		if (Type(player) != 2)
			return false;

		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex);
		String uid = m_ObjectMaster.UID(player);
		NIOGameServer.m_GameDBFunc.SavePlayerLog(name, uid, type, find, key1, key2, key3, key4, note);

		return true;
	}

	public boolean SavePlayerLog(String name, int type, String find, String key1, String key2, String key3, String key4,
			String note) {
		// For a player who is not online, no UID is available, so the fixed marker "NoOnLine" is
		// stored in its place.
		NIOGameServer.m_GameDBFunc.SavePlayerLog(name, "NoOnLine", type, find, key1, key2, key3, key4, note);

		return true;
	}

	public boolean SaveItemLog(FIXEDNESSID item, int type, String user, String find, String note) {
		if (!Exists(item))
			return false;

		if (Type(item) != 8)
			return false;

		String config = m_ObjectMaster.GetConfig(item);
		String uid = m_ObjectMaster.UID(item);
		NIOGameServer.m_GameDBFunc.SaveItemLog(config, uid, type, user, find, note);

		return true;
	}

	public boolean SaveGmLog(String account, String com1, String note) {
		NIOGameServer.m_GameDBFunc.SaveGmComLog(account, com1, note);

		return true;
	}

	/**
	 * Deletes depth first: box slots or plain children, then the object's own boxes, and the
	 * object itself last, under the object lock.
	 */
	void DelObject(FIXEDNESSID self) {
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));

		if (type == 16) {
			int boxchildcount = m_ObjectMaster.GetChildCount(self);

			for (int i = 0; i < boxchildcount; i++) {
				int pos = m_ObjectMaster.GetChildPos(self, i);
				FIXEDNESSID item = m_ObjectMaster.GetBoxChild(self, pos);
				// Box slots can be empty; an empty slot holds FIXEDNESSID_INIT and is skipped.
				if (item != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
					DelObject(item);
			}
		} else {
			m_ObjectMaster.BeginReadChild(self);
			FIXEDNESSID child = m_ObjectMaster.GetChild(self);

			while (child != null) {
				DelObject(child);

				child = m_ObjectMaster.GetChild(self);
			}
		}

		int boxcount = m_ObjectMaster.GetBoxCount(self);

		for (int i = 0; i < boxcount; i++) {
			FIXEDNESSID box = m_ObjectMaster.GetBox(self, i);
			DelObject(box);
		}
		m_ObjectMaster.Lock();
		m_ObjectMaster.DelObject(self);
		m_ObjectMaster.UnLock();
	}

	public boolean DestroySelf(FIXEDNESSID self) {
		if (!m_ObjectMaster.Exists(self))
			return false;

		if (!IsInThread(self))
			return false;

		int type = Type(self);

		// Types 1 and 2 are never destroyed through this call.
		if (type == 1 || type == 2) {
			return false;
		}

		FIXEDNESSID parent = m_ObjectMaster.Parent(self);

		// An object without a parent is deleted directly; no onremove, onleave or ondestroy events
		// fire for it.
		if (parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			m_ObjectMaster.Lock();
			boolean res = m_ObjectMaster.DelObject(self);
			m_ObjectMaster.UnLock();

			return res;
		}

		int parenttype = Type(parent);

		// The parent is a scene: a box is announced to the whole scene, any other object leaves
		// its area and is announced to viewers of that area.
		if (parenttype == 1) {
			if (type == 16) {
				DelObjectBroadcastScene(parent, self);
			} else {
				int areaindex = m_ObjectMaster.GetAreaIndex(self);
				m_AreaMaster.DelObject(areaindex, self, type);

				// 发送给可以看到它的人这个物品被删除
				DelObjectToAboutArea(areaindex, self);
			}

			m_ObjectMaster.RemoveChild(parent, self);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent), parent, self, null);

			// 触发onleave
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(self), self, parent, null);
		} else {
			// The parent is a container, so the notice goes to the enclosing scene or to the
			// player who owns it, and the slot is freed by its stored BoxPos.
			FIXEDNESSID sceneparent = GetGameWorldParent(self);
			int sceneparenttype = Type(sceneparent);

			if (sceneparenttype == 1) {
				DelObjectBroadcastScene(sceneparent, self);
			} else if (sceneparenttype == 2) {
				DelObjectToClient(m_ObjectMaster.GetTalkID(sceneparent), self);
			}

			int oldpos = m_ObjectMaster.QueryInt(self, m_PropertyIndex.m_BoxPos);
			m_ObjectMaster.RemoveChild(parent, oldpos);

			// 触发onremove
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent), parent, self, null);

			// 触发onleave
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(self), self, parent, null);
		}

		// ondestroy runs while the object and its children still exist, so handlers can still read
		// them.
		m_ClassMaster.OnDestroy(m_ObjectMaster.GetClassIndex(self), self, self, null);
		DelObject(self);

		return true;
	}

	public FIXEDNESSID GetScene(FIXEDNESSID self) {
		if (!Exists(self))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();

		FIXEDNESSID sceneparent = GetGameWorldParent(self);
		int type = Type(sceneparent);

		// A scene is returned as it is; anything else is resolved through its scene id.
		if (type == 1)
			return sceneparent;

		return m_SceneMaster.GetScene(m_ObjectMaster.GetSceneID(sceneparent));
	}

	public boolean MoveTo(FIXEDNESSID self, float x, float z) {
		if (!m_ObjectMaster.Exists(self))
			return false;

		if (!IsInThread(self))
			return false;

		int objtype = Type(self);

		if (objtype != 2 && objtype != 4) {
			return false;
		}

		// 如果oldsceneid是-1，跳过
		int oldsceneid = m_ObjectMaster.GetSceneID(self);

		// Scene id -1 means the object is in no scene and cannot move.
		if (oldsceneid == -1)
			return false;

		if (m_ObjectMaster.Parent(self) != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			// 首先判断目标位置和起始位置是否一样
			float mx = m_ObjectMaster.PosX(self);
			float mz = m_ObjectMaster.PosZ(self);
			// A move that stays within the tolerance (0.001 on x, 0.0001 on z) is treated as no
			// move.
			if ((Math.abs(mx - x) <= 0.001f) && (Math.abs(mz - z) <= 0.0001)) {
				return false;
			}

			// 执行移动
			int oldareaindex = m_ObjectMaster.GetAreaIndex(self);
			// The old area index is read before SetX/SetZ, so the broadcast below and ChangeArea
			// still use the area the object is leaving.
			int newareaindex = m_AreaMaster.FindPosIndex(x, z);
			int newsceneid = m_AreaMaster.GetAreaScene(newareaindex);

			m_ObjectMaster.SetX(self, x);
			m_ObjectMaster.SetZ(self, z);

			// 发送到客户端
			if (objtype == 2) {
				PlatObject po = new PlatObject();

				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				por.clear();
				por = null;
				po.put("x", x);
				po.put("z", z);
				try {
					// A hidden player (GetHide == 1) is sent message 54 alone, not broadcast to
					// the area.
					if (m_ObjectMaster.GetHide(self) != 1)
						MsgBroadcastAboutArea(oldareaindex, (byte) 54, po, self);
					else
						SendToClient(54, m_ObjectMaster.GetTalkID(self), po.toString());
				} catch (ServiceException e) {
					m_log.error(e, e);
				}

				po.clear();
				po = null;
			}

			// 开始判断新的位置和旧位置的场景是否一样
			if (newsceneid == oldsceneid) {
				try {
					ChangeArea(self, oldareaindex, newareaindex);
				} catch (ServiceException e) {
					m_log.error(e, e);
				}
			} else {
				// A scene change removes the player by name from the old scene before ChangeScene.
				m_SceneMaster.RemovePlayer(oldsceneid, m_ObjectMaster.QueryString(self, m_PropertyIndex.m_NameIndex));

				ChangeScene(self, oldareaindex, oldsceneid, newareaindex, newsceneid);
			}
		} else {
			// Without a parent only type 4 can be placed; the move is queued to the target scene's
			// thread as a type 4 message.
			if (objtype != 4)
				return false;

			int areaindex = m_AreaMaster.FindPosIndex(x, z);

			if (areaindex == -1)
				return false;

			int sceneid = m_AreaMaster.GetAreaScene(areaindex);

			// If the area has no scene (negative id), nothing is queued and true is still
			// returned.
			if (sceneid >= 0) {
				m_ObjectMaster.SetAreaIndex(self, areaindex);
				m_ObjectMaster.SetSceneID(self, sceneid);

				// An object aimed at a scene that is not started is destroyed rather than left
				// without a scene.
				if (!m_SceneMaster.IsStart(sceneid)) {
					DestroySelf(self);

					return false;
				}

				// 发送消息
				MsgNode node = new MsgNode();

				node.m_Type = 4;
				node.m_Msg.AddObject(self);
				node.m_Msg.AddFloat(x);
				node.m_Msg.AddFloat(z);
				node.m_Msg.AddInt(sceneid);

				// 发送到场景
				m_SceneMaster.LockSceneMsg(sceneid);
				m_SceneMaster.AddSceneMsg(sceneid, node);
				m_SceneMaster.UnLockSceneMsg(sceneid);
			}
		}

		return true;
	}

	boolean AddScene(int sceneid, FIXEDNESSID scene, boolean isrun) {
		m_ObjectMaster.SetSceneID(scene, sceneid);
		return m_SceneMaster.AddScene(sceneid, scene, isrun);
	}

	boolean CreateGameWorld() throws InvocationTargetException, IllegalAccessException {
		int areacount = m_AreaMaster.GetAreaCount();

		// Every area is registered with its scene before the threads start, and the gameworld
		// onload fires last.
		for (int i = 0; i < areacount; i++) {
			m_SceneMaster.AddArea(m_AreaMaster.GetAreaScene(i), i);
		}

		// 开启gameworld
		m_ThreadMaster.StartGameWorld();

		// 开启场景
		m_ThreadMaster.StartScene();

		// 开启删除角色线程
		m_ThreadMaster.StartDelRole();

		// 开启保存线程
		m_ThreadMaster.StartSave();

		// 触发gameworld的onload
		m_ClassMaster.OnGameWorldOnLoad();

		return true;
	}

	int GetSceneMaxCount() {
		return m_SceneMaster.GetSceneMaxCount();
	}

	boolean IsStart(int sceneid) {
		return m_SceneMaster.IsStart(sceneid);
	}

	void Peek(MsgNode msg) {
		m_GameWorldMsgList.Lock();

		// When the list is full the message is dropped and only logged.
		if (!m_GameWorldMsgList.AddMsg(msg))
			m_log.error("gameworld msglist is full");

		m_GameWorldMsgList.UnLock();
	}

	void AddDelRole(MsgNode msg) {
		m_ThreadMaster.m_DelRoleThread.AddDelRole(msg);
	}

	boolean CreateRole(FIXEDNESSID obj, VarList args) {
		return m_ClassMaster.OnCreateRole(obj, args);
	}

	void SaveObjectProperty(FIXEDNESSID obj, BinaryBuf binarybuf, int classindex) {
		// 不保存玩家的类名
		if (classindex != m_ClassMaster.m_PlayerClassIndex) {
			String classname = m_ClassMaster.GetClassName(classindex);
			binarybuf.addString(classname);
		}

		// 保存属性
		int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
		int savepropertycount = m_ClassMaster.GetSavePropertyCount(classindex);

		// The count written first must equal the number of properties flagged for saving, or
		// everything read after it is misaligned.
		binarybuf.addInt(savepropertycount);

		for (int i = 0; i < propertycount; i++) {
			if (m_ClassMaster.GetPropertySave(classindex, i)) {
				binarybuf.addString(m_ClassMaster.GetPropertyName(classindex, i));

				switch (m_ClassMaster.GetPropertyType(classindex, i)) {
				case 1: {
					binarybuf.addInt(m_ObjectMaster.QueryInt(obj, i));
				}
					break;
				case 2: {
					binarybuf.addFloat(m_ObjectMaster.QueryFloat(obj, i));
				}
					break;
				case 3: {
					binarybuf.addString(m_ObjectMaster.QueryString(obj, i));
				}
					break;
				// An unknown type writes the name with no value after it.
				default:
					break;
				}
			}
		}

		// 保存表格内容
		int recordcount = m_ClassMaster.GetRecordCount(classindex);
		int saverecordcount = m_ClassMaster.GetSaveRecordCount(classindex);

		// Records are written as name, column count, column types, row count, then the values row
		// by row.
		binarybuf.addInt(saverecordcount);

		for (int i = 0; i < recordcount; i++) {
			if (m_ClassMaster.GetRecordSave(classindex, i)) {
				String recname = m_ClassMaster.GetRecordName(classindex, i);
				binarybuf.addString(recname);

				// 保存列信息
				int clos = m_ClassMaster.GetRecordClos(classindex, i);
				binarybuf.addInt(clos);

				for (int j = 0; j < clos; j++) {
					binarybuf.addInt(m_ClassMaster.GetRecordClosType(classindex, i, j));
				}

				int rows = m_ObjectMaster.GetRecordRows(obj, i);
				binarybuf.addInt(rows);

				for (int j = 0; j < rows; j++) {
					for (int k = 0; k < clos; k++) {
						switch (m_ClassMaster.GetRecordClosType(classindex, i, k)) {
						case 1:
							binarybuf.addInt((Integer) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						case 2:
							binarybuf.addFloat((Float) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						case 3:
							binarybuf.addString((String) m_ObjectMaster.GetRecordValue(obj, i, j, k));
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	boolean Save(FIXEDNESSID player, String vstr) {
		if (!m_ObjectMaster.CanSave(player))
			return false;

		int classindex = m_ClassMaster.m_PlayerClassIndex;
		int type = m_ClassMaster.GetClassType(classindex);

		if (type != 2)
			return false;

		// 保存数据
		SaveNode node = new SaveNode();

		// 保存基础属性和表格属性
		node.m_RoleData = new BinaryBuf();
		SaveObjectProperty(player, node.m_RoleData, classindex);

		// 保存所有仓库
		int boxcount = m_ObjectMaster.GetBoxCount(player);
		node.m_RoleData.addInt(boxcount);

		for (int i = 0; i < boxcount; i++) {
			FIXEDNESSID box = m_ObjectMaster.GetBox(player, i);
			int boxclassindex = m_ObjectMaster.GetClassIndex(box);

			// 仓库名字
			node.m_RoleData.addString(m_ObjectMaster.QueryString(box, m_PropertyIndex.m_BoxName));

			// 仓库容量
			int cap = m_ObjectMaster.GetMaxChildCount(box);
			node.m_RoleData.addInt(cap);

			// 仓库内容
			SaveObjectProperty(box, node.m_RoleData, boxclassindex);

			// 保存子物品
			int childcount = m_ObjectMaster.GetChildCount(box);
			node.m_RoleData.addInt(childcount);

			for (int j = 0; j < childcount; j++) {
				int pos = m_ObjectMaster.GetChildPos(box, j);
				FIXEDNESSID child = m_ObjectMaster.GetBoxChild(box, pos);

				if (child != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
					int childclassindex = m_ObjectMaster.GetClassIndex(child);

					// 配置名称
					node.m_RoleData.addString(m_ObjectMaster.GetConfig(child));

					// 保存物品唯一ID
					node.m_RoleData.addString(m_ObjectMaster.UID(child));

					// 保存物品属性
					SaveObjectProperty(child, node.m_RoleData, childclassindex);
				}
			}
		}

		VarList var = new VarList();
		// The leading 2 is passed to CreateRole; the model values start at index 1, so index 0 is
		// skipped below.
		var.AddInt(2);
		CreateRole(player, var);

		node.m_RoleModel = new BinaryBuf();

		for (int i = 1; i < var.Size(); i++) {
			switch (var.Type(i)) {
			case 1:
				node.m_RoleModel.addInt(var.IntValue(i));
				break;
			case 2:
				node.m_RoleModel.addFloat(var.FloatValue(i));
				break;
			case 3:
				node.m_RoleModel.addString(var.StringValue(i));
				break;
			default:
				break;
			}
		}

		node.m_Name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex);
		node.m_Account = m_ObjectMaster.GetAccount(player);
		node.m_ServerId = NIOGameServer.m_ServerName;
		node.m_Uid = m_ObjectMaster.UID(player);
		node.m_x = m_ObjectMaster.PosX(player);
		node.m_y = m_ObjectMaster.PosY(player);
		node.m_z = m_ObjectMaster.PosZ(player);
		node.m_GmLevel = m_ObjectMaster.GetGmLevel(player);
		node.m_Adult = m_ObjectMaster.GetAdult(player);
		int adultTime = m_ObjectMaster.GetAdultTime(player);
		// A non-negative time gains this session's length: stored 3600, login at 1000, now 1600
		// gives 4200. A negative value is stored unchanged.
		if (adultTime >= 0) {
			int now = GetGameWorldNow();
			adultTime += now - QueryInt(player, com.d2.serv.game.Public.PropertyIndex.NowLoginTime);
		}
		node.m_AdultTime = adultTime;
		node.m_Vstr = vstr;

		m_SaveMsg.AddMsg(node);

		return true;
	}

}
