/*
 * Holds the state of one scene slot: its bound scene id, area indices, two message lists, a heart
 * master, the menu being built for an NPC, a name-to-player map and a domain master. Nearly every
 * method forwards to one of these members, so the class mainly groups them per slot. A slot starts
 * unbound and not running, and SetScene binds it. SceneMaster creates these up front and looks
 * them up by their m_SceneId index.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SceneEntity {
	/**
	 * Starts as the value from FIXEDNESSID_INIT; SetScene only replaces it while IsNull() reports
	 * true.
	 */
	FIXEDNESSID m_Scene;
	List<Integer>		m_Area;
	/**
	 * Two separate MsgList instances, each with its own Lock/UnLock; only m_SceneMsgList is filled
	 * and read through this class.
	 */
	MsgList m_SceneMsgList;
	MsgList m_SendMsgList;
	HeartMaster m_Heart;
	boolean m_IsRun;
	String  m_SceneServerName;
	/**
	 * Not set in the constructor, so it stays 0 until SceneMaster.SetThreadId writes it directly.
	 */
	long    m_ThreadId;
	/**
	 * Null until BeginMenu; the Add* menu methods return false while it is null.
	 */
	NpcMenu m_NpcMenu;
	/**
	 * Keyed by player name; a second AddPlayer with the same name replaces the earlier entry.
	 */
	Map<String,FIXEDNESSID>	m_PlayerName;
	DomainMaster m_DomainMaster;
	/**
	 * Equals the slot's index in SceneMaster's pool and is what GetThisThreadSceneId returns.
	 */
	int m_SceneId;
	SceneEntity( int sceneid )
	{
		m_Scene = FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		m_Area = new ArrayList<Integer>();
		m_SceneMsgList = new MsgList();
		m_SendMsgList = new MsgList();
		m_Heart = new HeartMaster();
		m_IsRun = false;
		m_PlayerName = new HashMap<String,FIXEDNESSID>();
		m_SceneId = sceneid;
		m_DomainMaster = new DomainMaster();
	}
	boolean IsNull(  )
	{
		return m_Scene.IsNull();
	}
	boolean IsStart( )
	{
		return m_IsRun;
	}
	void SetSceneServerName(String servername)
	{
		m_SceneServerName = servername;
	}
	String GetSceneServerName()
	{
		return m_SceneServerName;
	}
	/**
	 * Binds a scene only into an empty slot. If IsNull() is false it returns false and keeps the
	 * old id and run flag, so a second call on a bound slot fails.
	 */
	boolean SetScene( FIXEDNESSID scene,boolean isrun )
	{
		if (!m_Scene.IsNull())
		{
			return false;
		}
		m_Scene = scene;
		m_IsRun = isrun;
		return true;
	}
	FIXEDNESSID GetScene()
	{
		return m_Scene;
	}
	/**
	 * ArrayList.add returns true for every element, so this never reports failure; duplicate
	 * indices are kept.
	 */
	boolean AddArea( int areaindex )
	{
		return m_Area.add( areaindex );
	}
	int GetAreaCount(  )
	{
		return m_Area.size();
	}
	/**
	 * The index is a position in insertion order, not an area value. Out-of-range positions make
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	int GetArea( int index )
	{
		return m_Area.get( index);
	}
	
	/**
	 * Each Lock must be paired with an UnLock on the same list; the scene and send lists are
	 * locked independently of each other.
	 */
	void LockSceneMsg(  )
	{
		m_SceneMsgList.Lock();
	}
	void UnLockSceneMsg(  )
	{
		m_SceneMsgList.UnLock();
	}
	void LockSendMsg(  )
	{
		m_SendMsgList.Lock();
	}
	void UnLockSendMsg(  )
	{
		m_SendMsgList.UnLock();
	}

	/**
	 * Returns whatever MsgList.AddMsg reports; SceneMaster logs a false result as a full list.
	 */
	boolean AddSceneMsg( MsgNode msg )
	{
		
		return m_SceneMsgList.AddMsg( msg );
		
	}
	
	LinkedList<Object> GetSceneMultiMsg(  )
	{
		return m_SceneMsgList.GetMultiMsg();
	}
	
	MsgNode GetSceneMsg(  )
	{
		return m_SceneMsgList.GetMsg();
	}
	
	/**
	 * The heart methods pass the function index unchanged to m_Heart.
	 */
	int AddHeart( int funcindex, FIXEDNESSID obj )
	{
		return m_Heart.AddHeart( funcindex,obj );
	}
	void UpdateHeart( int funcindex )
	{
		m_Heart.Update( funcindex );
	}
	void BeginReadHeart( int funcindex )
	{
		m_Heart.BeginRead( funcindex );
	}
	boolean DelHeart( int funcindex )
	{
		return m_Heart.DelHeart(funcindex);
	}
	int GetHeartCount( int funcindex )
	{
		return m_Heart.GetHeartCount( funcindex );
	}
	HeartEntity GetHeart( int funcindex )
	{
		return m_Heart.GetHeart( funcindex );
	}
	
	boolean IsRun( long time )
	{
		return m_Heart.IsRun(time);
	}
	
	/**
	 * Starts a new menu for the given NPC and discards any menu built before; it always returns
	 * true.
	 */
	boolean BeginMenu( FIXEDNESSID npc )
	{
		m_NpcMenu = new NpcMenu();
		m_NpcMenu.m_Npc = npc;
		return true;
	}
	/**
	 * Adds only to the menu started for the same NPC. With no menu, or a menu begun for a
	 * different NPC (compared with equals), it returns false and changes nothing; AddTaskMenu and
	 * AddMenu apply the same two checks.
	 */
	boolean AddTitle( FIXEDNESSID npc, String strid,VarList var )
	{
		if (m_NpcMenu == null) 
		{
			return false;
		}	
		if (!m_NpcMenu.m_Npc.equals(npc)) 
		{
			return false;	
		}
		return m_NpcMenu.AddTitle( strid,var );
	}
	boolean AddTaskMenu( FIXEDNESSID npc, String strid, int menuid,VarList var )
	{
		if (m_NpcMenu == null) 
		{
			return false;
		}	
		if (!m_NpcMenu.m_Npc.equals(npc)) 
		{
			return false;	
		}
		return m_NpcMenu.AddTaskMenu( strid,menuid,var );
	}
	boolean AddMenu( FIXEDNESSID npc, String strid, int menuid,VarList var  )
	{
		if (m_NpcMenu == null) 
		{
			return false;
		}	
		if (!m_NpcMenu.m_Npc.equals(npc)) 
		{
			return false;	
		}
		return m_NpcMenu.AddMenu(strid,menuid,var);
	}
	NpcMenu GetMenu(  )
	{
		return m_NpcMenu;
	}
	void AddPlayer( String name,FIXEDNESSID player )
	{
		m_PlayerName.put( name,player );
	}
	/**
	 * Returns null for a name that was never added or has been removed.
	 */
	FIXEDNESSID GetPlayer(String name)
	{
		return m_PlayerName.get(name);
	}
	int GetPlayerCount()
	{
		return m_PlayerName.size();
	}
	void RemovePlayer( String name  )
	{
		m_PlayerName.remove( name );
	}
	
	/**
	 * The domain methods from here on pass their arguments unchanged, in the same order, to
	 * m_DomainMaster and return its result.
	 */
	public void AddDomain( int index, String name, String servername)
	{
		m_DomainMaster.AddDomain( index, name, servername );
	}
	
	public int FindDomainIndex( String name )
	{
		return m_DomainMaster.FindDomainIndex(name);
	}
	
	void  AddDomainField( int index,int fieldindex, String name )
	{
		m_DomainMaster.AddDomainField( index,fieldindex,name );
	}
	
	void  RemoveDomainField( int index,int fieldindex )
	{
		m_DomainMaster.RemoveDomainField( index,fieldindex );
	}
	
	int  FindDomainField( int index, String name )
	{
		return m_DomainMaster.FindDomainField( index,name );
	}
	
	void  AddDomainProperty( int index,int fieldindex,int proindex,
			String name,int type, Object value )
	{
		m_DomainMaster.AddProperty( index,fieldindex,proindex,name,type,value );
	}
	
	void  RemoveDomainProperty( int index,int fieldindex,int proindex )
	{
		m_DomainMaster.RemoveProperty( index,fieldindex,proindex );
	}
	
	int  FindPropertyIndex( int index, int fieldindex, String name )
	{
		return m_DomainMaster.FindPropertyIndex( index,fieldindex,name );
	}
	void 				   SetDomainPropertyValue( int index, int fieldindex,int proindex, Object value )
	{
		m_DomainMaster.SetPropertyValue( index, fieldindex, proindex, value);
	}
	Object QueryPropertyValue( int index, int fieldindex,int proindex )
	{
		return m_DomainMaster.QueryPropertyValue( index, fieldindex, proindex );
	}
	int GetPropertyType(  int index, int fieldindex, int proindex  )
	{
		return m_DomainMaster.GetPropertyType(index, fieldindex, proindex);
	}
	
	int FindRecordIndex( int index, int fieldindex,String name )
	{
		return m_DomainMaster.FindRecordIndex( index, fieldindex,name );
	}
	void  AddDomainRecord( int index, int fieldindex, int recindex, 
		 		String name,int maxrows,
		 		int clos, int [] clostype )
	{
		m_DomainMaster.AddRecord( index, fieldindex, recindex, 
				name,maxrows,clos,clostype);
	}
	void AddDomainRecordClo(int index, int fieldindex, int recindex, 
		 		int clo,int type)
	{
		m_DomainMaster.AddRecordClo( index, fieldindex, recindex, 
				clo, type);
	}
	
	void RemoveDomainRecord( int index, int fieldindex,int recindex )
	{
		m_DomainMaster.RemoveRecord( index, fieldindex,recindex);
	}
	void AddDomainRecordRows( int index, int fieldindex, int recindex, 
		 		int row, Object [] value)
	{
		m_DomainMaster.AddRecordRows( index, fieldindex, recindex, 
				row ,value );
	}
	void DelDomainRecordRows( int index, int fieldindex, int recindex, 
		 		 int rows)
	{
		m_DomainMaster.DelRecordRows( index, fieldindex, recindex, rows );
	}
	void SetDomainRecordRows( int index, int fieldindex, int recindex, 
		 		int row, Object [] value)
	{
		m_DomainMaster.SetRecordRows( index, fieldindex, recindex, 
				row ,value );
	}
	public void SetDomainRecordValue( int index, int fieldindex,int recindex, 
		 		int row,int clo,Object value )
	{
		m_DomainMaster.SetRecordValue( index, fieldindex, recindex, 
				 row, clo, value );
	}
	
	public void ClearDomainRecord( int index, int fieldindex, int recindex)
	{
		m_DomainMaster.ClearRecord( index,fieldindex,recindex);
	}
	int    GetDomainRecordClosType( int index, int fieldindex, int recindex,int clo )
	{
		return m_DomainMaster.GetDomainRecordClosType(
				index, fieldindex, recindex,clo);
	}
	int    GetRecordRows( int index, int fieldindex, int recindex)
	{
		return m_DomainMaster.GetRecordRows( index, fieldindex, recindex);
	}
	   
	Object QueryDomainRecordValue( int index, int fieldindex, int recindex, int row, int clo)
	{
		return m_DomainMaster.QueryDomainRecordValue( index, fieldindex, recindex, row, clo);
	}
	
	int GetDomainRecordClos( int domain,int fieldindex, int recindex)
	{
		return m_DomainMaster.GetDomainRecordClos( domain,fieldindex, recindex);
	}
	
	String GetServiceName( int index)
	{
		return m_DomainMaster.GetServiceName( index );
	}
}
