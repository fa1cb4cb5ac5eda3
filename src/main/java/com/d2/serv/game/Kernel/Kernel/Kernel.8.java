package com.d2.serv.game.Kernel.Kernel;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Kernel implements IKernel
{
	JavaLog m_log = NIOGameServer.m_log;
	ClassMaster             m_ClassMaster        = new ClassMaster();    
	AreaMaster              m_AreaMaster         = new AreaMaster();      
	ObjectMaster            m_ObjectMaster       = new ObjectMaster();    
	SceneMaster             m_SceneMaster        = new SceneMaster();     
	ClientMaster            m_ClientMaster       = new ClientMaster();    
	DomainMaster            m_DomainMaster       = new DomainMaster();    
	Lock            		m_DomainLock         = new ReentrantLock();
	ThreadMaster			m_ThreadMaster		 = new ThreadMaster(this);  
	ChannelMaster           m_ChannelMaster      = new ChannelMaster();  
	List<String>            m_BlackName          = new ArrayList<String>();
	PropertyIndex           m_PropertyIndex      = new PropertyIndex();
	
	/**
	 * Reads one object's saved properties and records without applying them, so the buffer stays
	 * aligned on whatever follows. The layout is the same one DeSaveProperty reads. For a record
	 * with 2 columns and 3 rows, it reads the name, the count 2, 2 column types, the count 3, then
	 * 6 values.
	 */
	void JumpSaveProperty(BinaryBuf savebuf)
	{
		int propertycount = (Integer)savebuf.getValue();
		for(int i = 0; i < propertycount; i ++)
		{
			String propertyname = (String)savebuf.getValue();
			savebuf.GetValueType();
			savebuf.getValue();
		}
		//读取record
		int recordcount = (Integer)savebuf.getValue();
		for(int i = 0; i < recordcount; i ++)
		{
			String recordname = (String)savebuf.getValue();
			int clos = (Integer)savebuf.getValue();
			for (int j = 0; j < clos; j ++)
			{
				savebuf.getValue();
			}
			int rows = (Integer)savebuf.getValue();
			for(int r = 0; r < rows; r ++)
			{
				for (int c = 0; c < clos; c++)
				{
					savebuf.getValue();
				}
			}
		}
	}
	
	/**
	 * Applies saved values to obj by name, so the saved data does not have to follow the class's
	 * current order. A property the class no longer has, or whose type changed, is still read and
	 * then dropped. When obj is FIXEDNESSID_INIT, nothing is written but the buffer is still fully
	 * read. This method always returns true.
	 */
	boolean DeSaveProperty(FIXEDNESSID obj, BinaryBuf savebuf, int classindex)
	{
		int propertycount = (Integer)savebuf.getValue();
		for(int i = 0; i < propertycount; i ++)
		{
			String propertyname = (String)savebuf.getValue();
			int protype = savebuf.GetValueType();
			Object value = savebuf.getValue();
			int proindex = m_ClassMaster.FindPropertyIndex(classindex, propertyname);
			if(proindex != -1)
			{
				int nowtype = m_ClassMaster.GetPropertyType(classindex, proindex);
				if(nowtype == protype)
				{
					// Only types 1, 2 and 3 are stored, as Integer, Float and String. A value of
					// any other type is read and discarded.
					switch (nowtype)
					{
						case 1:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetInt(obj, proindex, (Integer)value);	
							}
							break;
						case 2:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetFloat(obj, proindex, (Float)value);
							}
							break;
						case 3:
							if (obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.SetString(obj, proindex, (String)value);	
							}
							break;	
					}
				}
			}		
		}
		//读取record
		int recordcount = (Integer)savebuf.getValue();
		for(int i = 0; i < recordcount; i ++)
		{
			String recordname = (String)savebuf.getValue();
			int clos = (Integer)savebuf.getValue();
			int recindex = m_ClassMaster.FindRecordIndex(classindex, recordname);
			if(recindex != -1)
			{
				// A record is restored only if its column count and every column type match the
				// class. Otherwise its rows are read and thrown away.
				boolean flag = true;
				if(clos != m_ClassMaster.GetRecordClos(classindex, recindex))
				{
					flag = false;
				}
				// 列类型需全部读出，保持缓冲区位置正确
				for (int j = 0; j < clos; j ++)
				{
					int clostype = (Integer)savebuf.getValue();
					if(flag && clostype != m_ClassMaster.GetRecordClosType(classindex, recindex, j))
					{
						flag = false;
					}
				}
				int rows = (Integer)savebuf.getValue();
				int key = m_ClassMaster.GetRecordKey(classindex, recindex);
				// Each saved row adds a new row first, and its values are then stored at row index
				// j.
				for(int j = 0; j < rows; j ++)
				{
					if(flag)
					{
						if(obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
						{
							m_ObjectMaster.AddRecordRows(obj, recindex, -1);
						}
					}
					for (int k = 0; k < clos; k++)
					{
						Object value = savebuf.getValue();
						if(flag)
						{
							if(obj!=FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								m_ObjectMaster.AddRecoreValue(obj, recindex, j, value);
							}	
						}						
					}
					// A key of -1 means the record gets no value-map entry for its rows.
					if(key != -1)
					{
						m_ObjectMaster.AddRecordValueMap(obj, recindex, j, m_ObjectMaster.GetRecordValue(obj, recindex, j, key));
					}
				}
			}
			else
			{
				//record消息不存在
				for (int j = 0; j < clos; j ++)
				{
					savebuf.getValue();
				}
				int rows = (Integer)savebuf.getValue();
				for(int r = 0; r < rows; r ++)
				{
					for (int c = 0; c < clos; c++)
					{
						savebuf.getValue();
					}
				}
			}
		}		
		return true;
	}
	
	//从存档数据恢复角色属性、容器及容器内物品
	void DeSave(FIXEDNESSID player, byte[] roledata, String name)
	{
		if(roledata != null && roledata.length > 0)
		{
			int classindex = m_ClassMaster.m_PlayerClassIndex;
			BinaryBuf savebuf = new BinaryBuf(roledata);
			DeSaveProperty(player, savebuf, classindex);
			m_ObjectMaster.SetString(player, m_PropertyIndex.m_NameIndex, name);
			int boxcount = (Integer)savebuf.getValue();
			for(int i = 0; i < boxcount; i ++)
			{
				String boxname = (String)savebuf.getValue();
				int cap = (Integer)savebuf.getValue();
				String classname = (String)savebuf.getValue();
				int boxclassindex = m_ClassMaster.FindClass(classname);
				// The box class is unknown, so its properties and every child's config, uid, class
				// name and properties are read and skipped. This keeps the next box aligned.
				if(boxclassindex == -1)
				{
					//容器类不存在，跳过容器及其子对象
					JumpSaveProperty(savebuf);
					int childcount = (Integer)savebuf.getValue();
					for(int j = 0; j < childcount; j ++)
					{
						String config = (String)savebuf.getValue();
						String uid = (String)savebuf.getValue();
						String childclassname = (String)savebuf.getValue();
						JumpSaveProperty(savebuf);
					}
				}
				else
				{
					// OnLoad runs before the box is linked and filled, and OnLoadAfter runs once
					// its saved properties are in place.
					FIXEDNESSID box = CreateBox(boxname, boxclassindex, cap);
					m_ClassMaster.OnLoad(boxclassindex, box, box, null);
					m_ObjectMaster.AddParent(box, player);
					m_ObjectMaster.AddBox(player, box, boxname);
					DeSaveProperty(box, savebuf, boxclassindex);
					m_ClassMaster.OnLoadAfter(boxclassindex, box, box, null);
					int childcount = (Integer)savebuf.getValue();
					for(int j = 0; j < childcount; j ++)
					{
						String config = null;
						// If reading the config fails, the error is logged and config stays null.
						// Reading then continues with the uid.
						try
						{
							config = (String)savebuf.getValue();
						}
						catch(Throwable e)
						{
							m_log.error(e, e);
						}
						String uid = (String)savebuf.getValue();
						String childclassname = (String)savebuf.getValue();
						int childclassindex = m_ClassMaster.FindClass(childclassname);
						if(childclassindex == -1)
						{
							JumpSaveProperty(savebuf);
						}
						else
						{
							FIXEDNESSID child = Create(config, false);
							// The child could not be created, so its saved properties are skipped
							// to keep the buffer aligned.
							if(child == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
							{
								JumpSaveProperty(savebuf);
							}
							else
							{
								m_ObjectMaster.SetUID(child, uid);
								m_ClassMaster.OnLoad(childclassindex, child, child, null);
								DeSaveProperty(child, savebuf, childclassindex);
								// The slot comes from the restored box position, so it must be
								// read after DeSaveProperty.
								int itemboxpos = m_ObjectMaster.QueryInt(child, m_PropertyIndex.m_BoxPos);
								m_ObjectMaster.AddChild(box, child, itemboxpos);
								m_ObjectMaster.AddParent(child, box);
								m_ClassMaster.OnLoadAfter(childclassindex, child, child, null);
							}
						}
					}
				}
			}
			return;
		}
	}
	
	public void AddBlackName(String blackname)
	{
		m_BlackName.add(blackname);
	}
	
	//检测name是否有屏蔽字符
	boolean CheckName(String name)
	{
		for(int i = 0; i < m_BlackName.size(); i++)
		{
			if(name.indexOf(m_BlackName.get(i)) != -1)
			{
				//有屏蔽字符
				return false;
			}
		}
		return true;
	}
	
	//添加账号
	void AddClient(TalkID userid)
	{
		m_ClientMaster.AddClient(userid);
	}
	//设置玩家账号
	void SetClientAccount(TalkID userid, String account,String ip,String psw)
	{	
		m_ClientMaster.SetClient(userid, account,ip,psw);
	}
	TalkID FindUser(String account)
	{
		return m_ClientMaster.FindUser(account);
	}
	
	String GetClientIP(TalkID userid)
	{
		return m_ClientMaster.GetClientIP(userid);
	}
	String GetClientPsw(TalkID userid)
	{
		return m_ClientMaster.GetClientPsw(userid);
	}
	
	boolean FindClient(String account)
	{
		return m_ClientMaster.FindClient(account);
	}
	boolean FindClient(TalkID userid)
	{
		return m_ClientMaster.FindClient(userid);
	}
	

	//切换服务器时下线角色
	void DelClientInThreadSwitchServer(FIXEDNESSID player,int sceneid,String vstr)
	{
		TalkID tid = m_ObjectMaster.GetTalkID(player);
		m_ClientMaster.DelObject(tid);
		VarList parm = new VarList();
		parm.AddInt(2);
		m_ClassMaster.OnOffLine(player, player, parm);
		m_ObjectMaster.SetThreadId(player,0L);
		MsgNode node = new MsgNode();
		node.m_Type = 2;
		// The object slot is FIXEDNESSID_INIT here, unlike DelClient, and the player is identified
		// only by name.
		node.m_Msg.AddObject(FIXEDNESSID_INIT.FIXEDNESSID_INIT());
		node.m_Msg.AddString(m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex));
		Peek(node);
		FIXEDNESSID scene = m_SceneMaster.GetScene(sceneid);
    	m_ObjectMaster.RemoveChild(scene, player);
    	m_ObjectMaster.RemoveParent(player);
    	m_SceneMaster.RemovePlayer(sceneid, m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex));
		
		//存档
		long betime = System.currentTimeMillis();
		Save(player,vstr);
		long entime = System.currentTimeMillis();
		System.out.println("save palyer time :"+(entime - betime) );
		//销毁角色
		int areaindex = m_ObjectMaster.GetAreaIndex(player);
		m_AreaMaster.DelObject(areaindex, player,2);
		DelObjectToAboutArea(areaindex,player);
		DelObject(player);
	}
	
	/**
	 * Returns false when no player is bound to userid. Otherwise it returns whether the client
	 * entry was removed. The platform is told only for reason 1 with both login settings on, and a
	 * missing IP is sent as "".
	 */
	boolean DelClient(TalkID userid,int reson,String vstr)
	{
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		// 下线通知平台
		if (1==reson&&NIOGameServer.m_cfg.GetIsLogin()&&NIOGameServer.m_cfg.GetPlatformLogin()) {
			String account = m_ClientMaster.GetAccount(userid);
			if(account!=null){
				String ip = m_ClientMaster.GetClientIP(userid);
				if(ip==null) ip="";
				NIOGameServer.m_InteriorFunc.ClientDisConnect(account,ip);
			}
		}
		
		boolean res = m_ClientMaster.DelObject(userid);
		if(player != null && player != FIXEDNESSID_INIT.FIXEDNESSID_INIT())
		{
			// The type-2 node is queued only while the object still exists, and carries the reason
			// and vstr.
			if(m_ObjectMaster.Exists(player))
			{
				MsgNode node = new MsgNode();
				node.m_Type = 2;
				node.m_Msg.AddObject(player);
				node.m_Msg.AddInt(reson);
				node.m_Msg.AddString(vstr);          
				Peek(node);
			}
			return res;
		}
		else
		{                   
			return false;
		}		
	}
	
	//角色退出
	void DelAll()
	{
		ArrayList<TalkID> arr = m_ClientMaster.GetAllTalkID();
		for(int i = 0; i < arr.size(); i ++)
		{
			TalkID id = arr.get(i);
			DelClient(id, 1,"");			
		}
	}
	//关闭服务器
	void CloseServer()
	{
		m_ThreadMaster.StopGameWorld();
		m_ThreadMaster.StopScene();
		ArrayList<FIXEDNESSID> arr = m_ClientMaster.GetAllObject();
		for(int i = 0; i < arr.size(); i ++)
		{
			FIXEDNESSID player = arr.get(i);
			if(player != null && m_ObjectMaster.Exists(player))
			{
				Save(player,"");
			}
		}
		m_ThreadMaster.StopDelRole();
		m_ThreadMaster.StopSave();
		System.exit(1);
		
	}
	// 创建频道
	public boolean CreateChannel(int channel)
	{
		// The entry hook is called only when the channel was actually added or removed.
		if (!m_ChannelMaster.AddChannel(channel))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelCreate(channel);
		return true;
	}
	
	// 销毁频道
	public boolean DestroyChannel(int channel)
	{
		if (!m_ChannelMaster.DelChannel(channel))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelDestroy(channel);
		return true;
	}
	
	// 添加频道容器成员
	public boolean AddChannelRole(int channel, FIXEDNESSID role)
	{
		// The role must exist and have type 2. All three channel member methods check this before
		// using its talk id.
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= 2)
		{
			return false;
		}
		if (!m_ChannelMaster.AddPlayer(channel,m_ObjectMaster.GetTalkID(role)))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelAddPlayer(channel, m_ObjectMaster.GetTalkID(role));
		return true;
	}
	
	// 移除频道容器成员
	public boolean RemoveChannelRole(int channel, FIXEDNESSID role)
	{
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= 2)
		{
			return false;
		}
		if (!m_ChannelMaster.DelPlayer(channel, m_ObjectMaster.GetTalkID(role)))
		{
			return false;
		}
		NIOGameServer.m_EntryFunc.ChannelDelPlayer(channel,m_ObjectMaster.GetTalkID(role));
		return true;
	}
	
	// 检查频道容器成员是否存在
	public boolean ChannelRoleExists(int channel, FIXEDNESSID role)
	{
		if (!Exists(role))
		{
			return false;		
		}
		if (Type(role)!= 2)
		{
			return false;
		}
		return m_ChannelMaster.IsIn(channel, m_ObjectMaster.GetTalkID(role));
	}
	
	/**
	 * Queues a type-14 node with subcode 1 to every started scene, each under that scene's message
	 * lock. The same node instance is shared by all scenes. The domain master is then updated
	 * under m_DomainLock.
	 */
	void AddDomain(int index, String name,String servername)
	{
		m_log.trace(name + " DomainServr Add!!");
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(1);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddString(name);
		node.m_Msg.AddString(servername);   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		m_DomainLock.lock();
		m_DomainMaster.AddDomain(index,name,servername);
		m_DomainLock.unlock();
	}
	
	void DomainSendOver(int index)
	{
		String name = m_DomainMaster.GetDomainName(index);
		VarList var = new VarList();
		var.AddString(name);
		var.AddInt(index);
		m_log.trace(name + " add success!");
		m_ClassMaster.OnSelect(m_ClassMaster.m_GameWorldClassIndex, null, null, var);
	}
	
	/**
	 * The subcodes follow the same pattern: 3 adds a field, 4 removes a field, 5 and 6 add and
	 * remove a property, 7 sets a value, and 8 adds a record. Scenes get the node first, then the
	 * domain master is changed under its per-index lock.
	 */
	void AddDomainField(int index, int fieldindex, String name)
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(3);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddString(name);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddDomainField(index, fieldindex, name);
		m_DomainMaster.UnLock(index);
	}
	
	void RemoveDomainField(int index, int fieldindex)
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(4);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.RemoveDomainField(index, fieldindex);
		m_DomainMaster.UnLock(index);
	}
	
	//域管理器
	  
	int FindDomainIndex(String name)
	{
		// On a scene thread the answer comes from that scene's own domain data. Otherwise it comes
		// from the master under m_DomainLock.
		int sceneid = m_SceneMaster.GetThisThreadSceneId();
		if(sceneid == -1)
		{
			m_DomainLock.lock();
			int res = m_DomainMaster.FindDomainIndex(name);
			m_DomainLock.unlock();
			return res;
		}
		return m_SceneMaster.FindDomainIndex(sceneid, name);
	}
	
	void AddDomainProperty(int index, int fieldindex, int proindex, String name, int type, Object value)
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(5);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		node.m_Msg.AddString(name);
		node.m_Msg.AddInt(type);
		node.m_Msg.AddOther(value);        
		

		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddProperty(index, fieldindex, proindex, name, type, value);
		m_DomainMaster.UnLock(index);
	}

	
	void RemoveDomainProperty(int index, int fieldindex, int proindex)
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(6);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.RemoveProperty(index, fieldindex, proindex);
		m_DomainMaster.UnLock(index);
	}

	
	void SetDomainPropertyValue(int index, int fieldindex, int proindex, Object value)
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(7);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(proindex);
		node.m_Msg.AddOther(value);        
		   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.SetPropertyValue(index, fieldindex, proindex, value);
		m_DomainMaster.UnLock(index);
	}

	
	void AddDomainRecord(int index, int fieldindex, int recindex, String name, int maxrows, int clos, int clostype[])
	{
		MsgNode node = new MsgNode();
		node.m_Type = 14;
		node.m_Msg.AddInt(8);
		node.m_Msg.AddInt(index);
		node.m_Msg.AddInt(fieldindex);
		node.m_Msg.AddInt(recindex);
		node.m_Msg.AddString(name);
		node.m_Msg.AddInt(maxrows);
		node.m_Msg.AddInt(clos);
		node.m_Msg.AddOther(clostype);          
		   
		for(int i = 0; i < m_SceneMaster.GetSceneCount(); i ++)
		{
			if(m_SceneMaster.IsStart(i))
			{
				m_SceneMaster.LockSceneMsg(i);
				m_SceneMaster.AddSceneMsg(i, node);
				m_SceneMaster.UnLockSceneMsg(i);
			}
		}
		
		//游戏世界
		m_DomainMaster.Lock(index);
		m_DomainMaster.AddRecord(index, fieldindex, recindex, name, maxrows, clos, clostype);
		m_DomainMaster.UnLock(index);
	}
}
