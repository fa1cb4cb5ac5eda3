package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * Routes custom and system-info messages to an object, an area, a player by name, a channel or
 * every server, either queueing a MsgNode on a scene or packing a BinaryBuf for the other game
 * servers.
 */
public class Kernel implements IKernel {

	AreaMaster	m_AreaMaster = new AreaMaster();
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	SceneMaster	m_SceneMaster = new SceneMaster();
	ClientMaster m_ClientMaster = new ClientMaster();
	ChannelMaster m_ChannelMaster = new ChannelMaster();
	
	boolean CommandByPlayerAccount(BinaryBuf binbuf)
	{
		// Field 0 is read and ignored, field 1 is the account, field 2 the command id and fields 3
		// onward the arguments; [0, "acc", 7, a, b] queues command 7 for "acc" with arguments [a,
		// b].
		binbuf.getInt(0);
		String	account=binbuf.getString(1);
		
		String servername = m_ClientMaster.GetPlayerInServer(account);
		if ( servername==null) {
			return false;
		}
		if ( servername.equals(NIOGameServer.m_ServerName) ) {
			int cmdid =binbuf.getInt(2);
			VarList var = new VarList();
			for(int i=3;i<binbuf.size();++i) {
				var.AddTypeValue( binbuf.getType(i) , binbuf.getValue(i) );
			}
			MsgNode msg = new MsgNode( var );
			msg.m_Type = 10;
			msg.m_Msg.AddInt(cmdid);
			msg.m_Msg.AddString(account);
			Peek( msg );
		}
		// Reached whether or not the player is on this server, so a player on another server still
		// gives true with nothing queued; the false return above leaves the buffer uncleared.
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	public boolean Custom(FIXEDNESSID obj, int custom, VarList args)
	{
		if( m_ObjectMaster.Exists(obj) == false ) {
			return false;
		}
		// Objects of any Type other than 2 are rejected.
		if( Type(obj) != 2  ) {
			return false;
		}
		// Calls on the object's own thread go straight to the client; any other thread queues the
		// request on the object's scene under the scene lock.
		if( IsInThread(obj)) {
			PlatObject po = new PlatObject();
			po.put("customid", custom);
			PlatObject propertyjs = new PlatObject();
			if( args!=null ) {
				for ( int i=0;i<args .Size();++i) {
					// Entries of type 32 hold a FIXEDNESSID and are sent as the string form of an
					// object whose obj1, obj2 and obj3 are its tier, index and serial; keys are
					// argument positions.
					if ( args.Type(i) == 32 ) {
						FIXEDNESSID vo = args.ObjectValue(i);
						PlatObject vobj = new PlatObject();
						vobj.put("obj1", vo.m_Tier);
						vobj .put("obj2", vo.m_Index);
						vobj.put("obj3",vo. m_Serial);
						propertyjs.put(i, vobj.toString());
					}
					else {
						propertyjs.put(i, args.GetValue(i));
					}
				}
			}
			po.put("parm",propertyjs.toString());
			SendToClient(
					59,
					m_ObjectMaster.GetTalkID(obj),
					po.toString());
			po.clear();
			po=null;
		} else {
			MsgNode msg = new MsgNode(args);
			msg.m_Type = 6;
			msg.m_Msg.AddInt(custom);
			msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID(obj));
			int sceneid = m_ObjectMaster.GetSceneID( obj );
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid,msg);
			m_SceneMaster.UnLockSceneMsg(sceneid);
		}
		
		return true;
	}

	public boolean CustomByKen(FIXEDNESSID obj, int custom, VarList args)
	{
		if ( Exists( obj ) == false ) {
			return false;
		}
		// The lock taken is the one for the object's scene, which CustomToArea expects its caller
		// to hold.
		int areaindex = m_ObjectMaster.GetAreaIndex( obj );
		int sceneid = m_ObjectMaster.GetSceneID( obj );
		m_SceneMaster.LockSceneMsg(sceneid);
		CustomToArea( areaindex , custom , args );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;	
	}
	
	boolean CustomByPos(float x, float z, int custom, VarList args)
	{
		int areaindex = m_AreaMaster.FindPosIndex( x , z );
		// -1 means no area covers (x, z); nothing is sent.
		if ( areaindex == -1 ) {
			return false;
		}
		
		int sceneid = m_AreaMaster.GetAreaScene( areaindex );
		m_SceneMaster.LockSceneMsg(sceneid);
		CustomToArea( areaindex , custom , args );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	public boolean CustomByWorld(int customid, VarList args)
	{
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(customid);
		// Null args is accepted and sends only the custom id.
		if( args != null )
			for( int i=0;i<args.Size();++i)							
			{
				binarybuf.addTypeValue(args.Type(i),args.GetValue(i));
			}
							
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					7, 
					binarybuf.Package());
		binarybuf.Clear(); binarybuf=null;
		return true;
	}

	void CustomToWorld( BinaryBuf binarybuf)
	{
		PlatObject po = new PlatObject();
		po.put("customid", binarybuf.getInt(0));
		PlatObject propertyjs = new PlatObject();
		for ( int i=1;i<binarybuf.size();++i) {
			// Object arguments are written the same way Custom writes them.
			if ( binarybuf.getType(i) == 32) {
				FIXEDNESSID vo = binarybuf.getObject(i);
				PlatObject vobj = new PlatObject();
				vobj.put("obj1", vo.m_Tier);
				vobj.put("obj2", vo.m_Index);
				vobj.put("obj3", vo .m_Serial);
				// Index 0 holds the custom id, so arguments shift down by one: a buffer [5, a, b]
				// gives parm {0: a, 1: b}, the same keys Custom uses.
				propertyjs.put(i-1, vobj.toString());
			} else {
				propertyjs.put(i-1,  binarybuf.getValue(i));
			}
		}
		po.put("parm",propertyjs.toString());
		propertyjs.clear();propertyjs=null;
		NIOGameServer.m_EntryFunc.SendToAll(59, po.toString());
		
		binarybuf.Clear();binarybuf=null;
		po.clear();po=null;
	}
	
	// Callers hold the scene message lock while this runs.
	void CustomToArea(int areaindex, int custom, VarList parm)
	{
		if ( m_AreaMaster.GetPlayerCount( areaindex ) > 0 ) {
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer( areaindex );
			while ( player!=null ) {
				// Area entries can outlive their objects; a player no longer in ObjectMaster is
				// skipped, and the next one is fetched before continue so the loop does not stop
				// on that entry.
				if ( !m_ObjectMaster.Exists(player) ) {
					player = m_AreaMaster.GetPlayer( areaindex );
					continue;
				}
				VarList var = new VarList();
				// Each player gets a new VarList, covering parm indices 0 through Size()-1, so no
				// two queued messages hold the same list object.
				var.Unite(parm,0,parm.Size()-1);
				MsgNode msg = new MsgNode(var);
				msg.m_Type = 6;
				msg.m_Msg.AddInt( custom );
				msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));

				int sceneid = m_ObjectMaster.GetSceneID( player );
				m_SceneMaster.AddSceneMsg(sceneid, msg );
				
				player = m_AreaMaster.GetPlayer( areaindex );
			}
		}
	}

	boolean CustomFromClient(TalkID userid, int custom, VarList args)
	{
		// Custom ids from a client must lie in [0, MAX_CUSTOM_COUNT).
		if ( custom < 0 || custom >= GameConfigDefine.MAX_CUSTOM_COUNT )
			return false;
		
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		// The sentinel test compares references, so only the shared FIXEDNESSID_INIT instance
		// matches; comparing null with == does not throw, so it may come before the null test.
		if (player==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || null==player|| m_ObjectMaster.Exists(player)==false)
		{
			return false;
		}							
			MsgNode msg = new MsgNode(args);
			msg.m_Type = 8;
			msg.m_Msg.AddInt( custom );
			msg.m_Msg.AddObject(player);
			
			int sceneid = m_ObjectMaster.GetSceneID( player );
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, msg );
			m_SceneMaster.UnLockSceneMsg(sceneid);
			return true;		
	}
	
	public boolean CustomByName(String name, int customid, VarList args)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode( args );
			msg.m_Type = 4;
			msg.m_Msg.AddInt(customid);
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			// The leading 0 fills field 0, which CustomByPlayer reads and ignores.
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(customid);
			for( int i=0;i<args.Size();++i)
				binarybuf.addTypeValue(args.Type(i),args.GetValue(i));
			
			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName, 
						NIOGameServer.m_ServerName, 
						sid, 
						3, 
						binarybuf.Package());
			binarybuf.Clear(); binarybuf=null;
		}
		return true;
	}
	
	public boolean CustomByChannel(int channel, int customid, final VarList parm)
	{
		// Only the local channel table is checked; the message itself goes to every game server.
		if( m_ChannelMaster.Exists(channel) == false ) {
			return false;
		}
		
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(channel);
		binarybuf.addInt(customid);
		for(int i=0;i<parm.Size();++i)							
		{						
			binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		}
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					4,  
					binarybuf.Package());
		binarybuf.Clear();binarybuf=null;
		
		return true;			
	}
	
	boolean CustomByPlayer(BinaryBuf binbuf)
	{
		// Reads the layout CustomByName packs for another server: 0, name, custom id, then
		// arguments from index 3.
		binbuf.getInt(0);
		String	name=binbuf.getString(1);

		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		// Builds the same message CustomByName queues locally, so both paths reach Peek in one
		// shape.
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			int customid =binbuf.getInt(2);
			VarList var = new VarList();
			for(int i=3;i<binbuf.size();++i) {
				var.AddTypeValue( binbuf.getType(i) , binbuf.getValue(i) );
			}
			MsgNode msg = new MsgNode( var );
			msg.m_Type = 4;
			msg.m_Msg.AddInt(customid);
			msg.m_Msg.AddString(name);
			Peek( msg );
		}
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	public boolean SysInfo(FIXEDNESSID player,int type,final String strid,final VarList parm)
	{
		// -1 is the no-delay value the Delay variants accept.
		return SysInfoDelay( player , type , -1 , strid , parm );
	}
	
	public boolean SysInfoDelay(FIXEDNESSID player,int type,int delay,final String strid,final VarList parm)
	{
		if( m_ObjectMaster.Exists(player) == false ) {
			return false;
		}
		if( Type(player) != 2 ) {
			return false;
		}
		
		// -1 means no delay; any other negative is rejected, while 0 is accepted.
		if ( delay != -1 && delay < 0 ) {
			return false;
		}		
		
		MsgNode msg = new MsgNode(parm);
		msg.m_Type = 10;
		msg.m_Msg.AddInt( type );
		msg.m_Msg.AddString(strid);
		msg.m_Msg.AddInt( delay );
		msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));
		int sceneid = m_ObjectMaster.GetSceneID( player );
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		
		return true;
	}
	
	public boolean SysInfoByKen(FIXEDNESSID obj,int type,final String strid,final VarList parm)
	{
		return SysInfoByKenDelay(obj, type, -1, strid , parm );
	}
	
	public boolean SysInfoByKenDelay(FIXEDNESSID obj,int type,int delay,final String strid,final VarList parm)
	{
		if ( Exists( obj ) == false ) {
			return false;
		}
		// Same delay rule as SysInfoDelay: -1 or any value from 0 up.
		if ( delay != -1 && delay < 0 ) {
			return false;
		}
		// The lock taken is the one for the object's scene, which SysInfoToArea expects its caller
		// to hold.
		int areaindex = m_ObjectMaster.GetAreaIndex( obj );
		int sceneid = m_ObjectMaster.GetSceneID( obj );
		m_SceneMaster.LockSceneMsg(sceneid);
		SysInfoToArea( areaindex , type , delay , strid , parm );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	boolean SysInfoByPos(float x, float z, int type, final String strid, final VarList parm)
	{
		int areaindex = m_AreaMaster.FindPosIndex( x , z );
		// -1 means no area covers (x, z); nothing is sent.
		if ( areaindex == -1 ) {
			return false;
		}
		
		int sceneid = m_AreaMaster.GetAreaScene( areaindex );
		m_SceneMaster.LockSceneMsg(sceneid);
		SysInfoToArea( areaindex , type , -1 , strid , parm );
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	// Callers hold the scene message lock while this runs.
	void SysInfoToArea(int areaindex, int type, int delay, final String strid, final VarList parm)
	{
		if ( m_AreaMaster.GetPlayerCount( areaindex ) > 0 ) {
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer( areaindex );
			while ( player!=null ) {
				if ( !m_ObjectMaster.Exists(player) ) {
					player = m_AreaMaster.GetPlayer( areaindex );
					continue;
				}
				VarList var = new VarList();
				var.Unite(parm,0,parm.Size()-1);					
				MsgNode msg = new MsgNode(var);
				msg.m_Type = 10;
				msg.m_Msg.AddInt( type );
				msg.m_Msg.AddString(strid);
				msg.m_Msg.AddInt( delay );
				msg.m_Msg.AddOther(m_ObjectMaster.GetTalkID( player ));
				
				int sceneid = m_ObjectMaster.GetSceneID( player );
				m_SceneMaster.AddSceneMsg(sceneid, msg);
				
				player = m_AreaMaster.GetPlayer( areaindex );
			}
			
		}
	}
	
	public boolean SysInfoByName(final String name, int type, final String strid, final VarList parm)
	{
		return SysInfoByNameDelay( name , type , -1 , strid , parm );
	}
	
	public boolean SysInfoByNameDelay(final String name, int type, int delay, final String strid, final VarList parm)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode(parm);
			msg.m_Type = 6;
			msg.m_Msg.AddInt( type );
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddInt( delay );
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			// The leading 0 fills field 0, which SysInfoByPlayer reads and ignores.
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(type);
			binarybuf.addString(strid);
			binarybuf.addInt(delay);

			for(int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));

			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName , 
						NIOGameServer.m_ServerName , 
						sid, 
						5, 
						binarybuf.Package());

			binarybuf.Clear(); binarybuf=null;	
		}
		return true;
	}
	
	boolean SysInfoByPlayer(BinaryBuf binbuf)
	{
		
		// Reads the layout SysInfoByNameDelay packs: 0, name, type, strid, delay, then parameters
		// from index 5.
		binbuf.getInt(0);
		String	name=binbuf.getString(1);

		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			int type = binbuf.getInt(2);
			String strid = binbuf.getString(3);
			int delay = binbuf.getInt(4);
			VarList var = new VarList();
			for(int i=5;i<binbuf.size();++i)
				var.AddTypeValue(binbuf.getType(i),binbuf.getValue(i));

			MsgNode msg = new MsgNode( var );
			msg.m_Type = 6;
			msg.m_Msg.AddInt( type );
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddInt( delay );
			msg.m_Msg.AddString(name);
			Peek( msg );
			
		}
		binbuf.Clear();binbuf=null;
		return true;
	}
	
	public boolean SysInfoByChannel(int channel, int type, final String strid, final VarList parm)
	{
		return SysInfoByChannelDelay( channel , type , -1 , strid , parm );
	}
	
	public boolean SysInfoByChannelDelay(int channel, int type, int delay, final String strid, final VarList parm)
	{
		if( m_ChannelMaster.Exists(channel) ==false ) {
			return false;
		}
		// Here 0 is rejected along with other negatives; -1 still means no delay.
		if ( delay != -1 && delay <= 0 ) 
			return false;
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(channel);
		binarybuf.addInt(type);
		binarybuf.addString(strid);
		binarybuf.addInt(delay);
		if(parm!=null)
            for(int i=0;i<parm.Size();++i)
            binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
				
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					6, 
					binarybuf.Package());
		
		binarybuf.Clear();binarybuf=null;
		return true;
	}
	
	public boolean SysInfoByWorld(int type, final String strid, final VarList parm)
	{
		return SysInfoByWorldDelay( type , -1 , strid , parm );
	}
	
	public boolean SysInfoByWorldDelay(int type, int delay, final String strid, final VarList parm)
	{
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(type);
		binarybuf.addString(strid);
		binarybuf.addInt(delay);
		// Null parm is accepted and sends only type, strid and delay.
		if( parm != null )
			for(int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		
		NIOGameServer.m_PubDataFunc.SendToAllGameServer(
					NIOGameServer.m_PubDataSceneName, 
					NIOGameServer.m_ServerName, 
					8, 
					binarybuf.Package());
		
		binarybuf.Clear();binarybuf=null;
		return true;
	}
	
	boolean SysInfoToWorld( BinaryBuf binarybuf)
	{
		PlatObject po = new PlatObject();
		po.put("type", binarybuf.getValue(0));
		po.put("strid", binarybuf.getValue(1) );
		Integer delay = binarybuf.getInt(2);
		// -1 means no delay, and then the key is left out rather than sent.
		if ( delay.intValue() != -1 ) {
			po.put("delay",delay);
		} 
		
		PlatObject parmpo = new PlatObject();
		for( int i=3;i<binarybuf.size();++i){
			// Fields 0 to 2 are type, strid and delay, so parameter keys start at 0: [t, s, -1, a]
			// gives parm {0: a}.
			parmpo.put(i-3,binarybuf.getValue(i));
		}
		po.put("parm",parmpo.toString());
		parmpo.clear();parmpo=null;
		NIOGameServer.m_EntryFunc.SendToAll(67, po.ToString());
		
		po.clear();po=null;
		return true;
	}
	
	
	
	public boolean ExistsMsgBox(FIXEDNESSID player, int msgboxid)
	{
		if ( !m_ObjectMaster.Exists( player ) ) {
			return false;
		}
		if ( Type(player) != 2 ) {
			return false;
		}
		return m_ObjectMaster.HaveMsgBoxID(player, msgboxid );
	}
	
	public boolean ShowMsgBox(FIXEDNESSID player, int msgboxid, int type, final String strid, final VarList info, final VarList param)
	{
		if( m_ObjectMaster.Exists(player) == false ) {
			return false;
		}
		if ( Type(player) != 2 ) {
			return false;
		}
		
		MsgNode msg = new MsgNode();
		msg.m_Type = 11;
		msg.m_Msg.AddInt(msgboxid);
		msg.m_Msg.AddInt(type);
		msg.m_Msg.AddString(strid);
		msg.m_Msg.AddOther(info);
		msg.m_Msg.AddOther(param);
		msg.m_Msg.AddObject(player);
		
		int sceneid = m_ObjectMaster.GetSceneID( player );
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
		return true;
	}
	
	boolean ShowMsgBoxByName(String name, int msgboxid, int type,String strid, final VarList parm, final VarList info)
	{
		String sid=m_ClientMaster.GetPlayerInServer(name);
		if ( sid==null ) {
			return false;
		}
		if ( sid.equals(NIOGameServer.m_ServerName) ) {
			MsgNode msg = new MsgNode();
			msg.m_Type = 9;
			msg.m_Msg.AddInt(msgboxid);
			msg.m_Msg.AddInt(type);
			msg.m_Msg.AddString(strid);
			msg.m_Msg.AddOther(parm);
			msg.m_Msg.AddOther(info);
			msg.m_Msg.AddString(name);
			Peek( msg );
		} else {
			BinaryBuf binarybuf = new BinaryBuf();
			binarybuf.addInt(0);
			binarybuf.addString(name);
			binarybuf.addInt(msgboxid);
			binarybuf.addInt(type);
			binarybuf.addString(strid);
			// The parm count goes first so the receiver can tell where parm ends and info begins;
			// ShowMsgBox adds info before param, while this path adds parm before info.
			binarybuf.addInt(parm.Size());

			for (int i=0;i<parm.Size();++i)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));

			for(int i=0;i<info.Size();++i)
				binarybuf.addTypeValue(info.Type(i),info.GetValue(i));
			
			NIOGameServer.m_PubDataFunc.MsgToGameServer(
						NIOGameServer.m_PubDataSceneName, 
						NIOGameServer.m_ServerName, 
						sid, 
						11, 
						binarybuf.Package());

			binarybuf.Clear(); binarybuf=null;
		}
		return true;
	}

}
