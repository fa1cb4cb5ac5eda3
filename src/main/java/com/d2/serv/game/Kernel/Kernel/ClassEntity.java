/*
 * Holds the runtime description of one game class: its name, a type flag, the ids of its child
 * classes, its property and record layout, and the script hooks bound to it. Property and record
 * calls are forwarded unchanged to a PropertyMaster, and the boolean getters turn its integer
 * flags into booleans. Hooks arrive by name through AddCallMsg or by id through AddCommand and
 * AddCustom, each going into a CallBackMaster. CallBackSort then sorts every master. The On*
 * methods, Command and Custom dispatch by calling CallBackFunc on the matching master with self,
 * target and args.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassEntity
{
	String m_ClassName;
	int m_ClassType;
	int m_Parent;
	/**
	 * Keeps children in insertion order for indexed access by GetChild, and keeps duplicates; the
	 * set next to it holds the same ids for fast lookup by FindChild.
	 */
	List<Integer> m_Child= new ArrayList<Integer>();
	Set<Integer> m_ChildSet=new HashSet<Integer>();
	int m_ChildCount;

	/**
	 * One master per fixed hook, filled by AddCallMsg, which can route several names into the same
	 * master.
	 */
	CallBackMaster  m_OnCreateRole=new CallBackMaster();
	CallBackMaster  m_OnFirstLogin=new CallBackMaster();
	CallBackMaster  m_OnLoad=new CallBackMaster();
	CallBackMaster  m_OnLoadAfter=new CallBackMaster();
	CallBackMaster  m_OnRemove=new CallBackMaster();
	CallBackMaster  m_OnAdd=new CallBackMaster();
	CallBackMaster  m_OnLeave=new CallBackMaster();
	CallBackMaster  m_OnEntry=new CallBackMaster();
	CallBackMaster  m_OnDestroy=new CallBackMaster();
	CallBackMaster  m_OnSelect=new CallBackMaster();
	CallBackMaster  m_OnDoSelect=new CallBackMaster();
	CallBackMaster  m_OnCreate=new CallBackMaster();
	CallBackMaster  m_OnOffLine=new CallBackMaster();

	/**
	 * Indexed directly by command id; each slot stays null until the first AddCommand for that id
	 * creates its master.
	 */
	List<CallBackMaster>  m_CommandCallBack=new ArrayList<CallBackMaster>();
	List<CallBackMaster>  m_CustomCallBack=new ArrayList<CallBackMaster>();

	PropertyMaster  m_PropertyMaster=new PropertyMaster();


	/**
	 * Pre-fills both slot lists with nulls so that List.get and List.set by id work for every id
	 * below the limit; on an empty list, set would throw IndexOutOfBoundsException.
	 */
	ClassEntity()
	{
		for(int i=0;i<GameConfigDefine.MAX_COMMAND_COUNT;++i)
		{
			m_CommandCallBack.add(null);
		}
		for(int i=0;i<GameConfigDefine.MAX_CUSTOM_COUNT;++i)
		{
			m_CustomCallBack.add(null);
		}
	}

	/**
	 * Codes 0 to 5 select a TypeDefine flag; any other code leaves m_ClassType as it was, which is
	 * 0 on a new object. Always returns true.
	 */
	boolean SetClassInfo( String classname,  int classtype,  int parent,int childcount)
	{    
		m_ClassName = classname;
		// map the configured class type to its type flag bit
		switch( classtype )
		{
		case 0:
			m_ClassType =TypeDefine.TYPE_OBJECT;
			break;
		case 1:
			m_ClassType =TypeDefine.TYPE_PLAYER;
			break;
		case 2:
			m_ClassType =TypeDefine.TYPE_SCENE;
			break;

		case 3:
			m_ClassType =TypeDefine.TYPE_NPC;
			break;
		case 4:
			m_ClassType =TypeDefine.TYPE_ITEM;
			break;
		case 5:
			m_ClassType =TypeDefine.TYPE_BOX;
			break;
		}
		return true;
	}

	/**
	 * A repeated id is stored twice in m_Child but once in m_ChildSet, so adding 7 twice makes
	 * GetChildCount return 2 while FindChild(7) is still just true.
	 */
	boolean  AddChild(int child)
	{    
		m_Child.add(child);
		m_ChildSet.add(child);
		return true;
	}

	int  GetChildCount( )
	{
		return m_Child.size( );
	}

	int  GetClassType( )
	{
		return m_ClassType;
	}

	/**
	 * The index is a position in insertion order and must lie in [0, GetChildCount()), otherwise
	 * List.get throws IndexOutOfBoundsException.
	 */
	int  GetChild( int index)
	{
		return m_Child.get(index);
	}

	/**
	 * Despite the parameter name, this tests whether a child class id is present, not whether a
	 * position exists.
	 */
	boolean  FindChild( int index)
	{
		return m_ChildSet.contains(index);
	}

	String GetClassName( )
	{
		return m_ClassName;
	}

	/**
	 * Matches names exactly and case-sensitively, and some aliases share a master; for example
	 * "OnGift" is stored in m_OnEntry, so OnEntry runs it. An unrecognised name is silently
	 * dropped, yet the method still returns true. A null callname throws NullPointerException at
	 * the first equals call.
	 */
	boolean  AddCallMsg(String callname, int priority, Method method)
	{
		if ( callname.equals("OnFirstLogin")||callname.equals("OnCreateMenu"))
		{
			m_OnFirstLogin.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnLoad") )
		{
			m_OnLoad.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnLoadAfter") )
		{
			m_OnLoadAfter.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnRemove") )
		{
			m_OnRemove.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnAdd") )
		{
			m_OnAdd.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnLeave")  ||callname.equals("OnDelRole"))
		{
			m_OnLeave.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnEntry") ||callname.equals("OnGift"))
		{
			m_OnEntry.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnCreate")||callname.equals("OnPuser") )
		{
			m_OnCreate.AddCallBack( priority, method );
			return true;
		}else if (  callname.equals("OnDestroy")||callname.equals("OnPlatformMessage") )
		{
			m_OnDestroy.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnCreateRole") )
		{
			m_OnCreateRole.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnSelect") ||callname.equals("OnDomainAdd"))
		{
			m_OnSelect.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnDoSelect") ||callname.equals("OnDomainMessage"))
		{
			m_OnDoSelect.AddCallBack( priority, method );
			return true;
		}
		else if (  callname.equals("OnOffLine") )
		{
			m_OnOffLine.AddCallBack( priority, method );
			return true;
		}
		return true;
	}
	/**
	 * An id outside [0, MAX_COMMAND_COUNT) is ignored without any signal. The first valid call for
	 * an id creates its master, and later calls add more methods to that same master.
	 */
	void  AddCommand( int cmdid,  int priority, Method func)
	{    
		if(cmdid < 0 || cmdid >= GameConfigDefine.MAX_COMMAND_COUNT)
		{
			return ;
		}
		CallBackMaster     cb=m_CommandCallBack.get(cmdid);
		if(cb == null)
		{
			cb =new CallBackMaster();
			m_CommandCallBack.set(cmdid, cb);
		}
		cb.AddCallBack( priority, func );
	}

	/**
	 * Same scheme as AddCommand, but bounded by MAX_CUSTOM_COUNT and stored in the custom slot
	 * list.
	 */
	void  AddCustom( int customid,  int priority, Method func)
	{    
		if(customid < 0 || customid >= GameConfigDefine.MAX_CUSTOM_COUNT)
		{
			return ;
		}
		CallBackMaster  cb=m_CustomCallBack.get(customid);
		if(cb == null)
		{
			cb =new CallBackMaster();
			m_CustomCallBack.set(customid, cb);
		}
		cb.AddCallBack( priority, func );
	}

	void  SetPropertyCount( int size)
	{    
		m_PropertyMaster.SetPropertyCount( size );
	}

	/**
	 * The flags are passed on as raw ints; only GetPropertySave converts one of them to a boolean.
	 */
	boolean AddProperty( int index,  String name, int type,  int save,   int Public,
			int Private,  int	atonce)
	{    
		return m_PropertyMaster.AddProperty( index, name, type, save, Public, Private
				, atonce );
	}

	int FindPropertyIndex (  String name)
	{    
		return m_PropertyMaster.FindPropertyIndex( name);
	}

	int   GetPropertyCount( )
	{    
		return m_PropertyMaster.GetPropertyCount( );
	}

	int GetPrivatePropertyCount( )
	{    

		return m_PropertyMaster.GetPrivatePropertyCount( );
	}

	int GetPublicPropertyCount( )
	{    
		return m_PropertyMaster.GetPublicPropertyCount( );
	}

	int  GetSavePropertyCount( )
	{    
		return m_PropertyMaster.GetSavePropertyCount( );
	}

	int   GetPropertyType( int index)
	{    
		return m_PropertyMaster.GetPropertyType( index );
	}

	String GetPropertyName( int index)
	{    
		return m_PropertyMaster.GetPropertyName( index);
	}

	/**
	 * True only when the stored flag is exactly 1; any other value, such as 2, reads as false.
	 */
	boolean   GetPropertySave( int index)
	{    
		return m_PropertyMaster.GetPropertySave( index)==1 ;
	}

	int    GetPropertyPublic( int index)
	{    
		return m_PropertyMaster.GetPropertyPublic( index) ;
	}

	int    GetPropertyPrivate( int index)
	{    
		return m_PropertyMaster.GetPropertyPrivate( index)  ;
	}

	int    GetPropertyAtonce( int index)
	{    
		return m_PropertyMaster.GetPropertyAtonce( index) ;
	}

	int		FindRecordIndex (  String name)
	{    
		return m_PropertyMaster.FindRecordIndex( name) ;
	}

	void    SetRecordCount( int size)
	{    
		m_PropertyMaster.SetRecordCount( size );
	}

	int    GetRecordMaxCount()
	{    
		return m_PropertyMaster.GetRecordMaxCount( );
	}

	/**
	 * Records the record header only; the type of each column is added afterwards through
	 * AddRecordClo.
	 */
	void    AddRecord( int index,  String name, int save,   int Private
			,  int clos,  int maxrows,  int key)
	{    
		m_PropertyMaster.AddRecord( index, name, save, Private, clos, maxrows 
				, key );
	}

	boolean FindRecord( int index)
	{    
		return m_PropertyMaster.FindRecord( index) ;
	}

	void   AddRecordClo( int index, int type)
	{    
		m_PropertyMaster.AddRecordClo( index, type );
	}

	int    GetRecordCount( )
	{    
		return m_PropertyMaster.GetRecordCount( );
	}

	int    GetSaveRecordCount( )
	{    
		return m_PropertyMaster.GetSaveRecordCount( );
	}

	int    GetPrivateRecordCount( )
	{    
		return m_PropertyMaster.GetPrivateRecordCount( );
	}

	String   GetRecordName( int index)
	{    
		return m_PropertyMaster.GetRecordName( index );
	}

	boolean   GetRecordSave( int index)
	{    
		// As with GetPropertySave, only a stored value of exactly 1 yields true.
		return m_PropertyMaster.GetRecordSave( index )==1;
	}

	int    GetRecordPrivate( int index)
	{    
		return m_PropertyMaster.GetRecordPrivate( index );
	}

	int    GetRecordClos( int index)
	{    
		return m_PropertyMaster.GetRecordClos( index );
	}

	int    GetRecordKey( int index)
	{    
		return m_PropertyMaster.GetRecordKey( index );
	}

	int    GetRecordMaxRows( int index)
	{    
		return   m_PropertyMaster.GetRecordMaxRows( index );
	}

	int    GetRecordClosType( int index, int clos)
	{    
		return m_PropertyMaster.GetRecordClosType(  index,  clos );
	}

	/**
	 * Runs Sort on every fixed hook and on each command and custom slot that has been registered;
	 * slots still null are skipped. A CloneNotSupportedException from any call stops the remaining
	 * ones.
	 */
	void    CallBackSort() throws CloneNotSupportedException
	{    
		m_OnCreateRole.Sort( );
		m_OnFirstLogin.Sort( );
		m_OnLoad.Sort( );
		m_OnLoadAfter.Sort( );
		m_OnRemove.Sort( );
		m_OnAdd.Sort( );
		m_OnLeave.Sort( );
		m_OnEntry.Sort( );
		m_OnDestroy.Sort( );
		m_OnSelect.Sort( );
		m_OnDoSelect.Sort( );
		m_OnOffLine.Sort( );
		m_OnCreate.Sort( );

		// Loops over the whole list, which always has MAX_COMMAND_COUNT slots because of the
		// constructor.
		for( int i=0;i<m_CommandCallBack.size( );++i )
		{

			CallBackMaster  cb=m_CommandCallBack.get( i );
			if( cb!=null)
			{
				cb.Sort( );
			}
		}

		for( int i=0;i<m_CustomCallBack.size( );++i )
		{

			CallBackMaster  cb=m_CustomCallBack.get( i );
			if( cb!=null)
			{
				cb.Sort( );
			}
		}
	}

	/**
	 * Each hook method hands its arguments to the matching master and returns whatever
	 * CallBackFunc reports.
	 */
	boolean OnLoad( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    

		return m_OnLoad.CallBackFunc( self, target, args );
	}

	boolean OnLoadAfter( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnLoadAfter.CallBackFunc( self, target, args );
	}

	/**
	 * Only this hook has no target, so its callbacks always receive null in the target position.
	 */
	boolean OnCreateRole( FIXEDNESSID obj, VarList args)
	{    
		return m_OnCreateRole.CallBackFunc( obj, null, args );
	}

	boolean OnFirstLogin( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnFirstLogin.CallBackFunc( self, target, args );
	}

	boolean OnCreate( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnCreate.CallBackFunc( self, target, args );
	}

	boolean OnRemove( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnRemove.CallBackFunc( self, target, args );
	}

	boolean OnLeave( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnLeave.CallBackFunc( self, target, args );
	}

	boolean OnEntry( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnEntry.CallBackFunc( self, target, args );
	}

	boolean OnAdd( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnAdd.CallBackFunc( self, target, args );
	}

	boolean OnSelect( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnSelect.CallBackFunc( self, target, args );
	}

	boolean OnDestroy( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnDestroy.CallBackFunc( self, target, args );
	}

	boolean OnDoSelect( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnDoSelect.CallBackFunc( self, target, args );
	}

	boolean OnOffLine( FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		return m_OnOffLine.CallBackFunc( self, target, args );
	}

	/**
	 * Returns false both for an id out of range and for an id with no registered command, so
	 * callers cannot tell either case from a callback chain that itself returned false.
	 */
	boolean    Command(int commandid,  FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		if( commandid < 0 || commandid >= GameConfigDefine.MAX_COMMAND_COUNT )
		{
			return false;
		}
		CallBackMaster   cb=m_CommandCallBack.get(commandid);
		if(cb == null )
		{
			return false;
		}else
		{
			return cb.CallBackFunc( self, target, args );
		}

	}

	/**
	 * Uses the same bounds and null-slot handling as Command, applied to the custom slot list.
	 */
	boolean    Custom(int customid,  FIXEDNESSID self, FIXEDNESSID target, VarList args)
	{    
		if( customid < 0 || customid >= GameConfigDefine.MAX_CUSTOM_COUNT )
		{
			return false;
		}
		CallBackMaster  cb=m_CustomCallBack.get(customid);
		if(cb == null )
		{ 
			return false;
		}else
		{
			return cb.CallBackFunc( self, target, args );
		}

	}



}
