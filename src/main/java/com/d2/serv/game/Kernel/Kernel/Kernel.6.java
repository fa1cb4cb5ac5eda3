package com.d2.serv.game.Kernel.Kernel;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;

public class Kernel implements IKernel
{
	ClassMaster m_ClassMaster = new ClassMaster();
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	SceneMaster m_SceneMaster = new SceneMaster();
	PropertyIndex m_PropertyIndex = new PropertyIndex();
	
	FIXEDNESSID CreateBox(String boxname,int boxclassindex,int capacity)
	{
		FIXEDNESSID newid;
		// Only the id allocation is locked; class, properties and records are set up after the
		// lock is released.
		m_ObjectMaster.Lock();
		newid = m_ObjectMaster.AddObject();
		m_ObjectMaster.UnLock();
		
		m_ObjectMaster.SetClassIndex(newid, boxclassindex);
		
		int propertycount = m_ClassMaster.GetClassPropertyCount(boxclassindex);
		int recordcount = m_ClassMaster.GetRecordCount(boxclassindex);
		
		// 对象添加属性
		for (int i = 0; i < propertycount; i++)
		{
			// Properties are added in class order so that object property i has class property i's
			// type.
			m_ObjectMaster.AddProperty(newid, m_ClassMaster.GetPropertyType(boxclassindex,i));
		}
		
		// 对象添加表格
		for (int i = 0; i < recordcount; i++)
		{
			m_ObjectMaster.AddRecord(newid);
		}
		
		// 设置箱子容量与名称
		m_ObjectMaster.SetMaxChildCount(newid, capacity);
		// Set last, because the name property exists only after the loop above.
		m_ObjectMaster.SetString(newid, m_PropertyIndex.m_BoxName, boxname);

		return newid;
		
	}
	
	public FIXEDNESSID CreateBox(FIXEDNESSID parent,String boxname, String boxclass, int capacity)
	{
		// Returns FIXEDNESSID_INIT for a capacity of zero or less, a missing parent, a parent
		// outside this thread, or a name already used under the parent.
		if(capacity <= 0 )
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		if(!m_ObjectMaster.Exists(parent))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(!IsInThread(parent))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(m_ObjectMaster.FindBoxIndex(parent, boxname) != -1)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		int boxclassindex = m_ClassMaster.FindClass(boxclass);
		if (boxclassindex == -1)
		{
			// An unknown class name falls back to the generic box class rather than failing.
			boxclassindex = m_ClassMaster.m_BoxClassIndex;
		}
		FIXEDNESSID newid = CreateBox(boxname,boxclassindex,capacity);
		
		m_ObjectMaster.AddBox(parent, newid, boxname);

		m_ObjectMaster.AddParent(newid, parent);
		
		int parentclassindex = m_ObjectMaster.GetClassIndex(parent);
		// Event order is parent OnAdd, then OnEntry on the generic box class, then OnLoad,
		// OnCreate and OnLoadAfter on the box's own class, each with the new box as both self and
		// sender.
		m_ClassMaster.OnAdd(parentclassindex, parent, newid,null);
		int boxindex = m_ClassMaster.m_BoxClassIndex;
		m_ClassMaster.OnEntry(boxindex,newid,parent,null);
		
		m_ClassMaster.OnLoad(boxclassindex,newid, newid,null);
		m_ClassMaster.OnCreate(boxclassindex, newid, newid,null);
		m_ClassMaster.OnLoadAfter(boxclassindex,newid,newid,null);

		return newid;
	}
	
	public int FindBoxIndex(FIXEDNESSID id, String name)
	{
		if(!Exists(id))
		{
			return -1;
		}
		
		return m_ObjectMaster.FindBoxIndex(id, name);
	}
	
	public FIXEDNESSID GetBox(FIXEDNESSID id, int index)
	{
		if(!Exists(id))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return m_ObjectMaster.GetBox(id, index);
	}
	
	public int GetBoxCapacity(FIXEDNESSID box)
	{
		if(!Exists(box))
		{
			return 0;
		}
		
		return m_ObjectMaster.GetMaxChildCount(box);
	}

	void SendAllViewToClient(FIXEDNESSID player)
	{
		// Scans view slots 0 to 66 and, for each filled slot, registers the player as a viewer,
		// then sends the box object before the add-window message.
		for(int i = 0;i < 67;i++)
		{
			FIXEDNESSID box = m_ObjectMaster.GetViewBox(player, i);
			if(box != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
			{
				m_ObjectMaster.AddBoxViewPlayer(box, player);

				// 发送窗口箱子
				SendObjectToClient(m_ObjectMaster.GetTalkID(player), box, false, true);
				
				PlatObject po = new PlatObject();
				PlatObject objpo = PlatObjectUtils.from(player);
				PlatObject boxpo = PlatObjectUtils.from(box);
				
				po.put("objid", objpo.toString());
				objpo.clear();
				objpo = null;
				
				po.put("box", boxpo.toString());
				boxpo.clear();
				boxpo = null;
				
				po.put("view", i);
				
				// 添加窗口
				SendToClient(60, m_ObjectMaster.GetTalkID(player), po.toString());
				
				po.clear();
				po = null;
			}
		}
	}
	
	/**
	 * Needs a Type 2 player and a Type 16 box. After these checks it returns true even when the
	 * view slot was not added; in that case nothing is sent.
	 */
	public boolean AddView(FIXEDNESSID player, FIXEDNESSID box, int view)
	{
		if(!Exists(player)) return false;
		if(Type(player) != 2) return false;
		if(!Exists(box)) return false;
		if(Type(box) != 16) return false;
		
		if(m_ObjectMaster.AddView(player, view, box))
		{
			m_ObjectMaster.AddBoxViewPlayer(box, player);

			// 发送窗口箱子
			SendObjectToClient(m_ObjectMaster.GetTalkID(player), box, false, true);
			
			PlatObject po = new PlatObject();
			PlatObject objpo = PlatObjectUtils.from(player);
			PlatObject boxpo = PlatObjectUtils.from(box);
			
			po.put("objid", objpo.toString());
			objpo.clear();
			objpo = null;
			
			po.put("box", boxpo.toString());
			boxpo.clear();
			boxpo = null;
			
			po.put("view", view);
			
			// 添加窗口
			SendToClient(60, m_ObjectMaster.GetTalkID(player), po.toString());
		}
		
		return true;
	}
	
	void SendToClient(int type, TalkID userid, String platObject)
	{
		// A player without a TalkID gets nothing, silently.
		if(userid == null) return;
		NIOGameServer.m_EntryFunc.SendToEntry(type,userid,platObject);
	}
	
	void SendToAll(int type, PlatObject platObject)
	{
		NIOGameServer.m_EntryFunc.SendToAll(67, platObject.ToString());
	}
	
	public boolean RemoveView(FIXEDNESSID player, int view)
	{
		
		if(!Exists(player)) return false;
		
		// The box is looked up before the slot is cleared, since GetViewBox needs the slot still
		// set.
		FIXEDNESSID box = m_ObjectMaster.GetViewBox(player, view);
		if(Exists(box))
		{
			m_ObjectMaster.RemoveBoxViewPlayer(box, player);
		}
		
		// Message 61 goes out only if a slot was removed, but the method still returns true.
		if(m_ObjectMaster.RemoveView(player, view))
		{
			PlatObject po = new PlatObject();
			PlatObject objpo = PlatObjectUtils.from(player);
			
			po.put("objid", objpo.toString());
			objpo.clear();
			objpo = null;
			
			po.put("view", view);
			
			// 剔除窗口
			SendToClient(61, m_ObjectMaster.GetTalkID(player), po.toString());
			
			po.clear();
			po = null;
		}
		return true;
	}
	
	public boolean FindView(FIXEDNESSID player,int view)
	{
		if(!Exists(player)) return false;
		return (m_ObjectMaster.GetViewBox(player, view) != FIXEDNESSID_INIT.FIXEDNESSID_INIT());
	}
	
	public FIXEDNESSID GetViewBox(FIXEDNESSID player, int view)
	{
		if(!Exists(player)) return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		
		return m_ObjectMaster.GetViewBox(player, view);
	}
	
	public boolean OpenUI(FIXEDNESSID player,String ui)
	{
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(player);
		
		po.put("objid", objpo.toString());
		po.put("ui", ui);
		
		SendToClient(62, m_ObjectMaster.GetTalkID(player), po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	public boolean CloseUI(FIXEDNESSID player,String ui)
	{
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(player);
		
		po.put("objid", objpo.toString());
		po.put("ui", ui);
		
		SendToClient(63, m_ObjectMaster.GetTalkID(player), po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	public boolean BeginMenu(FIXEDNESSID npc)
	{
		if(!Exists(npc))
			return false;
		
		// Only BeginMenu requires Type 4; the Add calls check just existence and scene.
		if(Type(npc) != 4)
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		m_SceneMaster.BeginMenu(sceneid,npc);
		
		return true;
	}
	
	public boolean AddTitle(FIXEDNESSID npc, String strid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddTitle(sceneid,npc,strid,parm);
	}
	
	public boolean AddTaskMenu(FIXEDNESSID npc, String strid, int menuid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddTaskMenu(sceneid,npc,strid,menuid,parm);
	}
	
	public boolean AddMenu(FIXEDNESSID npc, String strid, int menuid,VarList parm)
	{
		if(!Exists(npc))
			return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		return m_SceneMaster.AddMenu(sceneid,npc,strid,menuid,parm);
	}

	public boolean EndSelfMenu(FIXEDNESSID npc,FIXEDNESSID player)
	{
		return EndMenu(npc,player,false);
	}
	
	public boolean EndMenu(FIXEDNESSID npc,FIXEDNESSID player)
	{
		return EndMenu(npc,player,true);
	}
	
	private boolean EndMenu(FIXEDNESSID npc,FIXEDNESSID player,boolean flag)
	{
		if(!Exists(npc)) return false;
		if(!Exists(player)) return false;
		
		int sceneid = m_ObjectMaster.GetSceneID(npc);
		
		if(sceneid == -1) return false;
		
		int classindex = m_ObjectMaster.GetClassIndex(npc);
		
		// With the flag set, OnCreateMenu runs first with the player's m_SelectFlag so the class
		// can fill the menu; EndSelfMenu skips this and sends the menu as already built.
		if(flag)
		{
			VarList var = new VarList();
			var.AddInt(m_ObjectMaster.QueryInt(player,m_PropertyIndex.m_SelectFlag));
			m_ClassMaster.OnCreateMenu(classindex,npc,player,var);
		}
		
		NpcMenu npcmenu = m_SceneMaster.GetMenu(sceneid);
		
		// The scene holds one menu; if it belongs to another npc, nothing is sent.
		if(!npcmenu.m_Npc.equals(npc)) return false;

		PlatObject po = new PlatObject();
		PlatObject npcpo = PlatObjectUtils.from(npc);
		
		po.put("npc", npcpo.toString());
		npcpo.clear();
		npcpo = null;
		
		
		// The payload has title {strid, param{0..n}} and menu {i: {strid, type, param}}. A null
		// parameter list gives an empty param object.
		PlatObject titlepo = new PlatObject();
		
		titlepo.put("strid", npcmenu.GetTitleString());

		VarList titleparm = npcmenu.GetTitleParm();
		PlatObject titleparmpo = new PlatObject();
		if(titleparm != null)
		{
			for(int i = 0;i < titleparm.Size();i++)
			{
				titleparmpo.put(i, titleparm.GetValue(i));
			}
		}
		
		titlepo.put("param", titleparmpo.toString());
		titleparmpo.clear();
		titleparmpo = null;
		
		po.put("title", titlepo.toString());
		titlepo.clear();
		titlepo = null;

		
		PlatObject menupo = new PlatObject();
		for(int i = 0;i < npcmenu.GetMenuCount();i++)
		{
			PlatObject menuen = new PlatObject();
			
			menuen.put("strid", npcmenu.GetMenuString(i));
			
			VarList menuparm = npcmenu.GetMenuParm(i);
			PlatObject menuparmpo = new PlatObject();
			if(menuparm != null)
			{
				for(int j = 0;j < menuparm.Size();j++)
				{
					menuparmpo.put(j, menuparm.GetValue(j));
				}
			}

			menuen.put("type", npcmenu.GetMenuId(i));
			menuen.put("param", menuparmpo.toString());
			menuparmpo.clear();
			menuparmpo = null;
			
			menupo.put(i, menuen.toString());
			menuen.clear();
			menuen = null;
		}
		po.put("menu", menupo.toString());
		menupo.clear();
		menupo = null;
		
		SendToClient(65,
				m_ObjectMaster.GetTalkID(player),
				po.toString());
		
		po.clear();
		po = null;
		
		return true;
	}
	
	public boolean CloseMenu(FIXEDNESSID player)
	{
		SendToClient(66, m_ObjectMaster.GetTalkID(player), "");
		return true;
	}
	
	public FIXEDNESSID GetBoxItem(FIXEDNESSID box,int index)
	{
		if(!Exists(box))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		// Valid slots are 0 to capacity minus 1. For capacity 10, index 10 returns
		// FIXEDNESSID_INIT.
		if(index < 0 || index >= m_ObjectMaster.GetMaxChildCount(box))
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return m_ObjectMaster.GetChild(box, index);
	}
	
	public VarList GetBoxItemPos(FIXEDNESSID box)
	{
		VarList pos = new VarList();
		if(!Exists(box))
		{
			return pos;
		}
		
		// Returns the slot of each occupied child, in child order, or an empty list when the box
		// is missing.
		int count = m_ObjectMaster.GetChildCount(box);
		
		for(int i = 0;i < count;i++)
		{
			pos.AddInt(m_ObjectMaster.GetChildPos(box, i));
		}
		
		return pos;
	}
	
	public boolean FindBoxItem(FIXEDNESSID box,FIXEDNESSID item)
	{
		if(!Exists(box))
		{
			return false;
		}
		
		if(!Exists(item))
		{
			return false;
		}
		
		// True only when the box is the item's direct parent.
		return m_ObjectMaster.Parent(item).equals(box);
	}
	
	public boolean PutInBox(FIXEDNESSID box, FIXEDNESSID item, int index)
	{
		// 目标对象无效
		if(!Exists(box))
		{
			return false;
		}
		
		// 移动的物品无效
		if(!Exists(item))
		{
			return false;
		}
		
		// 移动物品非物品
		int type = Type(item);
		if(type != 8)
		{
			return false;
		}
		
		// 移动到的对象须是箱子
		int boxtype = Type(box);
		if(boxtype != 16)
		{
			return false;
		}
		
		// 超出箱子范围
		if(index < 0 || index >= m_ObjectMaster.GetMaxChildCount(box))
		{
			return false;
		}
			
		FIXEDNESSID olditem = m_ObjectMaster.GetChild(box, index);
		
		// 箱子指定位置不为空
		if(olditem != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			return false;
		}
		
		
		FIXEDNESSID parent = m_ObjectMaster.Parent(item);
		
		FIXEDNESSID boxparent = m_ObjectMaster.Parent(box);
		
		int parentClassIndex = m_ObjectMaster.GetClassIndex(parent);
		
		int parenttype = Type(parent);
		int boxparenttype = Type(boxparent);
		
		PlatObject po = new PlatObject();
		PlatObject objpo = PlatObjectUtils.from(item);
		PlatObject boxpo = PlatObjectUtils.from(box);
		
		po.put("objid", objpo.toString());
		objpo.clear();
		objpo = null;
		
		po.put("parent", boxpo.toString());
		boxpo.clear();
		boxpo = null;
		
		po.put("index", index);
		
		// The old slot is read before line 558 overwrites it, because a move out of a box later
		// removes the item by this old slot.
		int oldindex = m_ObjectMaster.QueryInt(item, m_PropertyIndex.m_BoxPos);
		
		m_ObjectMaster.SetInt(item, m_PropertyIndex.m_BoxPos, index);
		
		boolean issamebox = false;

		// Serialised once and reused for every viewer of the box.
		String postr = po.toString();
		
		po.clear();
		po = null;
		
		if(box.equals(parent))
		{
			// Position updates are sent only when the slot actually changes.
			if(oldindex != index)
			{
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box);i++)
				{
					SendToClient(58,
							m_ObjectMaster.GetTalkID(m_ObjectMaster.GetBoxViewPlayer(box, i)),
							postr);
				}
			}
			issamebox = true;
		}
		else
		{
			
			// An item with no parent, or a target box whose parent is Type 1, is sent whole to the
			// box's viewers before the position message, so their clients hold the object they are
			// asked to place.
			if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || boxparenttype == 1)
			{
				// 发送物品信息给打开箱子的玩家
				ObjectSendToBoxViewList(box,item);
			}
			
			if(boxparenttype == 1)  
			{	
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
				{
					FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box, i);
					// 通知打开箱子的玩家
					SendToClient(58,
							m_ObjectMaster.GetTalkID(role),
							postr);
				}
			}
			// 移动到其他位置
			else
			{
				for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
				{
					FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(box, i);
					
					// 物品原在箱子中且玩家看不到原箱子时，先把物品发送到客户端
					if(parenttype == 16 && 
							!m_ObjectMaster.FindBoxViewPlayer(parent, role))
					{
						SendObjectToClient(m_ObjectMaster.GetTalkID(role), item, false, true);
					}
					
					// 通知打开箱子的玩家
					SendToClient(58,
							m_ObjectMaster.GetTalkID(role),
							postr
						);
				}
				
				// 物品原在箱子中时，从只看得到原箱子的玩家处删除物品
				if(parenttype == 16)
				{
					for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(parent); i++)
					{
						FIXEDNESSID role = m_ObjectMaster.GetBoxViewPlayer(parent, i);
						if(!m_ObjectMaster.FindBoxViewPlayer(box, role))
						{
							DelObjectToClient(m_ObjectMaster.GetTalkID(role), item);
						}
					}
				}
			}
		}
		
		// The item is placed in the new slot before it leaves the old one. In a same-box move the
		// target slot was checked empty, so the old slot always differs and line 643 clears only
		// the old entry.
		m_ObjectMaster.AddChild(box, item,index);

		// 支持箱子到箱子的移动
		if(parenttype == 16)
		{
			// A CLASS_CARDBOX source keeps its slot entry, so the item is linked to the new box
			// without leaving the source's child list.
			if(parentClassIndex != ClassIndex.CLASS_CARDBOX)
			{
				m_ObjectMaster.RemoveChild(parent, oldindex);
			}

			if(!issamebox)
			{
				m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(item),item,parent,null);
				m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent),parent,item,null);
			}
		}
		// 不同父目录时
		else if(parent != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			// A parent that is not Type 16 drops the item by reference, not by slot.
			m_ObjectMaster.RemoveChild(parent, item);
			
			m_ClassMaster.OnLeave(m_ObjectMaster.GetClassIndex(item),item,parent,null);
			m_ClassMaster.OnRemove(m_ObjectMaster.GetClassIndex(parent),parent,item,null);
		}
		
		m_ObjectMaster.AddParent(item, box);
		
		// A move inside the same box fires no leave, remove, add or entry events; only the slot
		// changed.
		if(!issamebox)
		{
			m_ClassMaster.OnAdd(m_ObjectMaster.GetClassIndex(box),box,item,null);
			m_ClassMaster.OnEntry(m_ObjectMaster.GetClassIndex(item),item,box,null);
		}
		
		return true;
	}
	
}
