/*
 * Owns a fixed pool of scene slots created up front and routes each per-scene call to the slot at
 * the given id. Callers bind a scene into a slot with AddScene and register worker threads with
 * AddThreadScene. After that, GetPlayer and GetThisThreadSceneId find the slot for the calling
 * thread. The thread map is the only structure guarded by m_Lock; slots, message lists and counts
 * are reached without it. Bounds are checked only in the add, lock and message methods, and the
 * rest index the list directly.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SceneMaster {
	
	/**
	 * Slot i holds the SceneEntity constructed with id i, so list position and m_SceneId agree;
	 * the list is filled once and never grows or shrinks here.
	 */
	List<SceneEntity> m_Scene;
	/**
	 * Copied from NIOGameServer.m_log when this object is constructed.
	 */
	JavaLog m_log = NIOGameServer.m_log;
	Lock m_Lock;
	/**
	 * Maps a thread id to the slot that thread serves. Several threads may map to one slot, and
	 * registering a thread again replaces its entry.
	 */
	Map<Long, SceneEntity> m_ThreadToScene;
	/**
	 * Set to 50 in the constructor; it is the exclusive upper bound for every id check.
	 */
	int m_MaxScene;
	/**
	 * Counts only the successful AddScene calls.
	 */
	int m_SceneCount;

	SceneMaster( ) {
		m_Scene   = new ArrayList<SceneEntity>();
		m_Lock = new ReentrantLock();
		m_ThreadToScene = new HashMap<Long, SceneEntity>();
		m_MaxScene = 50;
		m_SceneCount = 0;
		// Creates every slot in advance, so get(sceneid) for any id from 0 to 49 finds an entity.
		for( int i = 0; i < m_MaxScene;i++ )
		{
			SceneEntity scene = new SceneEntity( i );
			m_Scene.add( scene );
		}
						
	}
	/**
	 * Returns false for ids outside 0..m_MaxScene-1 and otherwise records the mapping and returns
	 * true. Example: AddThreadScene(42, 3) followed by GetThisThreadSceneId on thread 42 yields 3.
	 */
	boolean AddThreadScene( long threadid, int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return false;
		}
		SceneEntity scene = m_Scene.get( sceneid );
		if (scene==null) 
		{
			return false;
		}
		
		// The lock serialises access to the shared HashMap.
		m_Lock.lock();
		m_ThreadToScene.put( threadid,scene );
		m_Lock.unlock();
		
		return true;
	}
	/**
	 * Succeeds only when the id is in range and the slot's SetScene accepts the binding.
	 * m_SceneCount is incremented only then, so binding one slot twice counts once.
	 */
	boolean AddScene( int sceneid, FIXEDNESSID scene ,boolean isrun)
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return false;
		}
		SceneEntity sceneobj = m_Scene.get( sceneid );
		
		if (!sceneobj.SetScene( scene,isrun ))
		{
			return false;
		}
		m_SceneCount += 1;
		return true;
	}
	
	/**
	 * No range check here: an id outside 0..49 makes List.get throw IndexOutOfBoundsException, as
	 * in the other unchecked methods below.
	 */
	FIXEDNESSID GetScene( int sceneid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetScene();
	}
	
	 /**
	  * Returns the pool size, which equals m_MaxScene from construction on whether or not slots
	  * are bound; m_SceneCount holds the bound count.
	  */
	 int GetSceneCount( )
	{
		return m_Scene.size();
	}
	
	int GetSceneMaxCount( )
	{
		return m_MaxScene;
	}
	
	boolean IsSceneNull(int sceneid)
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.IsNull();
	}
	boolean IsStart(int sceneid)
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.IsStart();
	}
	void SetSceneServerName( int sceneid,String servername )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		sceneobj.SetSceneServerName( servername );
	}
	String GetSceneServerName( int sceneid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetSceneServerName( );
	}
	boolean AddArea( int sceneid,int areaindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		return sceneobj.AddArea(areaindex);
	}
	
	int GetAreaCount( int sceneid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		return sceneobj.GetAreaCount();
	}
	
	int GetArea( int sceneid,int index )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		return sceneobj.GetArea( index);
	}
	/**
	 * Writes the entity's field directly and does not touch m_ThreadToScene, which AddThreadScene
	 * maintains.
	 */
	void SetThreadId( int sceneid,long threadid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		sceneobj.m_ThreadId = threadid;
	}
	long	GetThreadId( int sceneid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		return sceneobj.m_ThreadId ;
	}
	/**
	 * An out-of-range id is ignored silently, so a Lock call with a bad id takes no lock and the
	 * matching UnLock also does nothing.
	 */
	void LockSceneMsg( int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return;
		}
		
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		 sceneobj.LockSceneMsg(  );
	}
	
	void UnLockSceneMsg( int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return;
		}
		SceneEntity sceneobj = m_Scene.get( sceneid );	
		 sceneobj.UnLockSceneMsg(  );
	}
	
	void LockSendMsg( int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return;
		}		SceneEntity sceneobj = m_Scene.get( sceneid );	
		 sceneobj.LockSendMsg(  );
	}
	
	void UnLockSendMsg( int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return;
		}		SceneEntity sceneobj = m_Scene.get( sceneid );	
		 sceneobj.UnLockSendMsg(  );
	}

	/**
	 * Returns null for an out-of-range id, so callers must check before iterating.
	 */
	LinkedList<Object> GetSceneMultiMsg( int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return null;
		}
		
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetSceneMultiMsg();

	}
	
	/**
	 * Returns null for an out-of-range id; otherwise it forwards to the slot's list.
	 */
	MsgNode GetSceneMsg(int sceneid )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return null;
		}
		
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetSceneMsg();
	}

	/**
	 * Drops the message in three cases: an out-of-range id (without logging), a slot that is not
	 * started, or a list that rejects it. The last two are logged as errors, and in no case does
	 * the caller get a result.
	 */
	void AddSceneMsg( int sceneid , MsgNode msg )
	{
		if( sceneid < 0 || sceneid>= m_MaxScene )
		{
			return;
		}
		
		SceneEntity sceneobj = m_Scene.get( sceneid );
		if (!sceneobj.IsStart()) //场景没有启动就直接返回
		{
			// Reads msg.m_Type for the log text, so msg must be non-null here.
			m_log.error("" 
	                + sceneid 
	                + " not start!!! msgtype:"
	                + msg.m_Type
	                );
			return ;
		}
		
		// A false result from the slot's AddSceneMsg is logged as a full list.
		if (!sceneobj.AddSceneMsg( msg ))
		{
			m_log.error("" + sceneid + " msglist is full");
			return ;
		}
		
	}
	
	int AddHeart( int sceneid,int funcindex, FIXEDNESSID obj )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.AddHeart( funcindex,obj );
	}
	
	void UpdateHeart( int sceneid,int funcindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		sceneobj.UpdateHeart( funcindex );
	}
	
	void BeginReadHeart( int sceneid,int funcindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		sceneobj.BeginReadHeart(funcindex );
	}
	
	boolean DelHeart( int sceneid,int funcindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.DelHeart( funcindex );
	}
	
	int GetHeartCount( int sceneid,int funcindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetHeartCount( funcindex );
	}
	
	HeartEntity GetHeart( int sceneid,int funcindex )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetHeart( funcindex );
	}
	boolean IsRun( int sceneid,long time )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return	sceneobj.IsRun( time );
	}
	
	/**
	 * Each slot keeps a single NpcMenu, so a second BeginMenu in the same scene replaces the menu
	 * started by the first.
	 */
	boolean BeginMenu( int sceneid,FIXEDNESSID npc )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.BeginMenu( npc );
	}
	boolean AddTitle( int sceneid,FIXEDNESSID npc, String strid,VarList var )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.AddTitle( npc,strid,var );
	}
	
	boolean AddTaskMenu( int sceneid,FIXEDNESSID npc, String strid, int menuid, VarList var )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.AddTaskMenu( npc,strid,menuid,var );
	}
	boolean AddMenu( int sceneid,FIXEDNESSID npc, String strid, int menuid,VarList var  )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.AddMenu( npc,strid,menuid,var );
	}
	
	NpcMenu GetMenu( int sceneid )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		return sceneobj.GetMenu(  );
	}
	
	/**
	 * Player names are stored per slot. GetPlayer below searches only the calling thread's slot,
	 * not a slot chosen by id.
	 */
	void AddPlayer( int sceneid, String name,FIXEDNESSID player )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		sceneobj.AddPlayer( name,player );
	}
	
	/**
	 * Finds the calling thread's slot through m_ThreadToScene. Returns null if the thread was
	 * never registered with AddThreadScene or the name is absent. The lock covers only the map
	 * read, and the slot's player map is read after release.
	 */
	FIXEDNESSID GetPlayer( String name )
	{
		Long tid =Thread.currentThread().getId();
		m_Lock.lock();
		SceneEntity sc = m_ThreadToScene.get( tid );
		m_Lock.unlock();
		if (sc == null) 
		{
			return null;
		}
		return sc.GetPlayer( name );
	}
	
	/**
	 * Returns -1 for an unregistered thread, otherwise the slot's m_SceneId, which equals its
	 * index in m_Scene.
	 */
	int GetThisThreadSceneId()
	{
		Long tid =Thread.currentThread().getId();
		m_Lock.lock();
		SceneEntity sc = m_ThreadToScene.get( tid );
		m_Lock.unlock();
		if (sc == null) 
		{
			return -1;
		}
		return sc.m_SceneId;
	}
	
	void RemovePlayer( int sceneid, String name )
	{
		SceneEntity sceneobj = m_Scene.get( sceneid );
		sceneobj.RemovePlayer( name  );
	}

	int GetPlayerCount( int sceneid )
	{
		return m_Scene.get( sceneid ).GetPlayerCount();
	}
	
	/**
	 * The domain methods from here on pass their arguments unchanged to the slot at sceneid, which
	 * forwards them to its DomainMaster.
	 */
	void  AddDomain(  int sceneid, int index, String name, String servername)
	{
		m_Scene.get( sceneid ).AddDomain( index,name,servername );
	}
	
	int FindDomainIndex(  int sceneid, String name )
	{
		return m_Scene.get( sceneid ).FindDomainIndex( name );
	}
	
	/**
	 * Reads the slot's m_DomainMaster directly, because SceneEntity has no forwarding method for
	 * domain names.
	 */
	String GetDomainName(  int sceneid, int index )
	{
		return m_Scene.get( sceneid ).m_DomainMaster.GetDomainName( index );
	}
	
	void AddDomainField(  int sceneid, int index,int fieldindex, String name )
	{
		m_Scene.get( sceneid ).AddDomainField( index,fieldindex, name );
	}
	
	void  RemoveDomainField(int sceneid, int index, int fieldindex )
	{
		m_Scene.get( sceneid ).RemoveDomainField( index,fieldindex );
	}
	
	int  FindDomainField(int sceneid, int index, String name )
	{
		return m_Scene.get( sceneid ).FindDomainField(index,  name );
	}
	
	void  AddDomainProperty( int sceneid, int index, int fieldindex,int proindex,
		 		String name, int type, Object value ) 
	{
		m_Scene.get( sceneid ).AddDomainProperty( index,fieldindex,proindex,name,type,value );
	}
	
	void  RemoveDomainProperty( int sceneid, int index,int fieldindex,int proindex)
	{
		m_Scene.get( sceneid ).RemoveDomainProperty( index,fieldindex,proindex );
	}
	
	int  FindPropertyIndex( int sceneid, int index, int fieldindex, String name )
	{
		return m_Scene.get( sceneid ).FindPropertyIndex( index,fieldindex,name );
	}
	
	void 				   SetDomainPropertyValue(  int sceneid, int index, int fieldindex,
			 	int proindex, Object value )
	{
		m_Scene.get( sceneid ).SetDomainPropertyValue(index, fieldindex, proindex, value );
	}
	
	Object QueryPropertyValue( int sceneid, int index, int fieldindex,int proindex )
	{
		return m_Scene.get( sceneid ).QueryPropertyValue(index, fieldindex, proindex );
	}
	
	int GetPropertyType( int sceneid, int index, int fieldindex, int proindex  )
	{
		return m_Scene.get( sceneid ).GetPropertyType(index, fieldindex, proindex);
	}
	
	int FindRecordIndex( int sceneid, int index, int fieldindex,String name )
	{
		return m_Scene.get( sceneid ).FindRecordIndex(index, fieldindex,name );
	}
	void  AddDomainRecord( int sceneid, int index, int fieldindex, int recindex, 
 		String name,int maxrows,
 		int clos, int [] clostype )
	{
		m_Scene.get( sceneid ).AddDomainRecord(index, fieldindex, recindex, 
				name,maxrows,clos,clostype);
	}
	void AddDomainRecordClo( int sceneid, int index, int fieldindex, int recindex, 
				int clo,int type)
	{
		m_Scene.get( sceneid ).AddDomainRecordClo(index, fieldindex, recindex, 
				 clo, type);
	}
	void  RemoveDomainRecord( int sceneid,int index, int fieldindex,int recindex )
	{
		m_Scene.get( sceneid ).RemoveDomainRecord(index, fieldindex,recindex);
	}
	
	void AddDomainRecordRows(  int sceneid, int index, int fieldindex, int recindex, 
		 	int row, Object [] value)
	{
		m_Scene.get( sceneid ).AddDomainRecordRows(index, fieldindex, recindex, 
				row ,value );
	}
	void DelDomainRecordRows(  int sceneid, int index, int fieldindex, int recindex, 
		 		 int rows)
	{
		m_Scene.get( sceneid ).DelDomainRecordRows(index, fieldindex, recindex, rows );
	}
	
	void SetDomainRecordRows(  int sceneid, int index, int fieldindex, int recindex, 
		 		int row, Object [] value)
	{
		m_Scene.get( sceneid ).SetDomainRecordRows(index, fieldindex, recindex, 
				row ,value );
	}
	
	void 	SetDomainRecordValue( int sceneid, int index, int fieldindex,int recindex, 
		 		int row,int clo,Object value )
	{
		m_Scene.get( sceneid ).SetDomainRecordValue(index, fieldindex, recindex, 
				 row, clo, value );
	}
	
	void 	ClearDomainRecord( int sceneid, int index, int fieldindex, int recindex)
	{
		m_Scene.get( sceneid ).ClearDomainRecord( index,fieldindex,recindex);
	}
	int     GetDomainRecordClosType(  int sceneid, int index, int fieldindex, int recindex,int clo )
	{
		return m_Scene.get( sceneid ).GetDomainRecordClosType(
				index, fieldindex, recindex,clo);
	}
	/**
	 * The parameter named domain sits in the same position as index in the other record methods.
	 */
	int    GetRecordRows( int sceneid, int domain, int fieldindex, int recindex)
	{
		return m_Scene.get( sceneid ).GetRecordRows( domain, fieldindex, recindex);
	}
	
	Object 	QueryDomainRecordValue(   int sceneid, int index, int fieldindex, int recindex, int row, int clo)
	{
		return m_Scene.get( sceneid ).QueryDomainRecordValue( index, fieldindex, recindex, row, clo);
	}
	
	int GetDomainRecordClos( int sceneid, int domain,int fieldindex, int recindex)
	{
		return m_Scene.get( sceneid ).GetDomainRecordClos( domain,fieldindex, recindex);
	}
	
	String GetServiceName( int sceneid, int index)
	{
		return m_Scene.get( sceneid ).GetServiceName( index );
	}
}
