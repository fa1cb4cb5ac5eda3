package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Ties the class, area, object, scene, client and domain masters together to move objects between
 * scenes, sync them to clients, broadcast within areas and scenes, and look up domain properties.
 */
public class Kernel implements IKernel{

	JavaLog m_log = NIOGameServer.m_log;

	ClassMaster    m_ClassMaster = new ClassMaster();
	AreaMaster     m_AreaMaster = new AreaMaster();
	ObjectMaster   m_ObjectMaster = new ObjectMaster();
	SceneMaster    m_SceneMaster = new SceneMaster();
	ClientMaster      m_ClientMaster = new ClientMaster();
	DomainMaster   m_DomainMaster = new DomainMaster();
	
	Lock m_DomainLock = new ReentrantLock();

	PropertyIndex m_PropertyIndex = new PropertyIndex();

	/**
	 * Type 8 objects update only themselves. Types 4 and 2 update every box, each filled slot in
	 * it, and then the object itself. Any other type is left unchanged.
	 */
	void ChangeAllChildThread(FIXEDNESSID object,long threadid,int scneneid){
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(object));
	    if(type == 8){
	    	m_ObjectMaster.SetThreadId(object, threadid);
	    	m_ObjectMaster.SetSceneID(object,scneneid);
	    	return;
	    }
	    if(type==4 || type ==2){
	    	// box
	    	int boxcount = m_ObjectMaster.GetBoxCount(object);
	    	for(int i=0;i<boxcount;i++){
	    		FIXEDNESSID box = m_ObjectMaster.GetBox(object,i);
	    		m_ObjectMaster.GetMaxChildCount(box);
	    		int childcount = m_ObjectMaster.GetChildCount(box);
	    		for(int j=0;j<childcount;j++){
	    			// Index j is mapped to a slot position. Slots holding FIXEDNESSID_INIT are
	    			// skipped.
	    			int pos = m_ObjectMaster.GetChildPos(box,j);
	    			FIXEDNESSID child = m_ObjectMaster.GetBoxChild(box, pos);
					if(child!=FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
						m_ObjectMaster.SetThreadId(child, threadid);
						m_ObjectMaster.SetSceneID(child,scneneid); 
					}

				 
	    		}
	    		m_ObjectMaster.SetThreadId(box, threadid);
	    		m_ObjectMaster.SetSceneID(box,scneneid);
			}
			//自己也
			m_ObjectMaster.SetThreadId(object, threadid);
			m_ObjectMaster.SetSceneID(object,scneneid);
	    }
	}
	void ChangeScene(FIXEDNESSID object,int oldareaindex,int oldsceneid,int newareaindex,int newsceneid){
		int type = Type(object);
		
	    // If the target scene is not started, the object is only unlinked from the old scene and
	    // nothing is queued. Type 2 objects are switched to the server named for the new scene.
	    // Other objects are deleted from their area and announced as gone.
	    if(!m_SceneMaster.IsStart(newsceneid)){
			m_ObjectMaster.RemoveChild(m_SceneMaster.GetScene(oldsceneid), object);
			m_ObjectMaster.RemoveParent( object);
			if(type == 2){
	    		String gamesid = m_SceneMaster.GetSceneServerName(newsceneid);
	    		if(gamesid == null){
	    			m_log.error("!!!!!!!!!!!!!!!!!!!!!not find service sceneid:"+newsceneid);
	    		}
	    		TalkID userid = m_ObjectMaster.GetTalkID(object);
	    		m_ClientMaster.GetAccount(userid);

	    		String vstr = NIOGameServer.m_LogicServer.SwitchToServer(userid,
                        m_ObjectMaster.QueryString(object,m_PropertyIndex.m_NameIndex),gamesid,false);
				// A non-empty reply from SwitchToServer removes the client, using code 2 and that
				// reply.
				if(vstr.length() > 0 ){
					DelClient(userid,2,vstr);
				}
			}else{
	    		m_AreaMaster.DelObject(oldareaindex, object,type);
				DelObjectToAboutArea(oldareaindex,object);
				DelObject(object);
			}
			return;
		}
		
		// Before leaving, the object and its box contents get thread id -16 and scene -1. The real
		// scene id is set only when the move message is queued.
		ChangeAllChildThread(object,(long)-16,-1);

		FIXEDNESSID oldscene = m_SceneMaster.GetScene(oldsceneid);
	    
		m_ObjectMaster.RemoveChild(oldscene, object);
		m_ObjectMaster.SetAreaIndex(object, newareaindex);
		
		int classindex = m_ObjectMaster.GetClassIndex(object);
		int sceneindex = m_ObjectMaster.GetClassIndex(oldscene);
		
		m_ClassMaster.OnLeave(classindex,object,oldscene,null);
		m_ClassMaster.OnRemove(sceneindex,oldscene,object,null);
		m_AreaMaster.DelObject(oldareaindex, object,type);
		
		// Message type 3 holds the object, then old scene, old area, new scene and new area.
		// Whoever reads the queue depends on this order.
		MsgNode node = new MsgNode();
		node.m_Msg.AddObject(object);
		node.m_Type = 3;
		node.m_Msg.AddInt(oldsceneid);
		node.m_Msg.AddInt(oldareaindex);
		node.m_Msg.AddInt(newsceneid);
		node.m_Msg.AddInt(newareaindex);
		
		// The scene id change and the queued move both happen while the new scene's message lock
		// is held.
		m_SceneMaster.LockSceneMsg(newsceneid);
		m_ObjectMaster.SetSceneID(object, newsceneid);
		m_SceneMaster.AddSceneMsg(newsceneid,node);
		m_SceneMaster.UnLockSceneMsg(newsceneid);
	}

	/**
	 * Objects that no longer exist are skipped. Hide level 1 is skipped unless the object is sent
	 * to itself. Type 16 sends its children first, as non-self, then the container. Self sends
	 * also push private records.
	 */
	void SendObjectToClient(TalkID userid,FIXEDNESSID obj,boolean self,boolean selfchild){
		
		if(m_ObjectMaster.Exists(obj) == false){
			return;
		}

		if(m_ObjectMaster.GetHide(obj) == 1 && !self){
			return;
		}
		
		int type = Type(obj);
		if(type == 16){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);
				FIXEDNESSID child = m_ObjectMaster.GetBoxChild(obj,pos);
				 if(child != FIXEDNESSID_INIT.FIXEDNESSID_INIT() ){
					 SendObjectToClient(userid,child,false,selfchild);
				 }
			}
		}
		String sendstr = GetObjectString(obj,self,selfchild);
		SendToClient(53 ,userid,sendstr);
		if(self){
			// send record
			SendRecordToClient(obj);
		}
		
		
	}
	/**
	 * Only records with private flag 1 and at least one row are sent. Each goes to the object's
	 * own client as message 56 with "type" 6.
	 */
	void SendRecordToClient(FIXEDNESSID obj){
		int classindex = m_ObjectMaster.GetClassIndex(obj);

		//record
		int recordcount = m_ClassMaster.GetRecordCount(classindex);
		for(int i=0;i<recordcount;i++){
			PlatObject recordjs = new PlatObject(); 
			if(m_ClassMaster.GetRecordPrivate(classindex, i)!=1)
				continue;
		
		 	String recordname = m_ClassMaster.GetRecordName(classindex,i);

			
			
			int clos = m_ClassMaster.GetRecordClos(classindex, i);
			int rows = m_ObjectMaster.GetRecordRows(obj,i);
			if(rows<=0) continue;
			// Example: with 2 rows and 3 columns, the record gets keys r0 and r1. Each holds a row
			// string with c0, c1 and c2.
			String r = "r";
			String c= "c";
			int x = 0;
			for (int j = 0; j < rows; j++) {
				PlatObject rowsjs = new PlatObject();

				String rx = r+Integer.toString(j);
				x=0;
				for(int k=0;k<clos;k++){
					// The column counter advances even for column types that are not written. Key
					// cN therefore always matches column N.
					String cx = c + Integer.toString(x);
					x++;
				   
					switch(m_ClassMaster.GetRecordClosType(classindex, i, k))
					{
					case 1:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					case 2:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					case 3:
					{
						rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj,i,j,k));
					}break;
					// Object-valued columns are stored as the serialized id, not the raw value.
					case 5:
					{
						FIXEDNESSID value =(FIXEDNESSID)m_ObjectMaster.GetRecordValue(obj,i,j,k);
						PlatObject valuejs = PlatObjectUtils.from(value);
						rowsjs.put(cx,valuejs.toString());
					}break;
                    default:break;
					}
				}

				recordjs.put(rx,rowsjs.toString());
				rowsjs.clear();
				rowsjs = null;
			}

			recordjs.put("recname", recordname);
			PlatObject por = PlatObjectUtils.from(obj);
			recordjs.put("objid", por.toString()); // own id 
			por.clear();
			por = null;


			recordjs.put("type", 6);

			SendToClient(56,m_ObjectMaster.GetTalkID(obj),recordjs.toString());
			recordjs.clear();
			recordjs = null;
		}
	}
	/**
	 * Self and selfchild strings are built fresh every time and never cached. Otherwise the string
	 * is rebuilt and cached only when the object is marked changed. If not, the cached string is
	 * returned.
	 */
	String GetObjectString(FIXEDNESSID obj,boolean self,boolean selfchild){
		
		String res;
		if(self || selfchild){
			PlatObject po = new PlatObject();
			CompressObject(obj,po,self,selfchild);
			res = po.toString();
			return res;
		}
		
		if(m_ObjectMaster.IsChange(obj)){
			
			PlatObject po = new PlatObject();
			CompressObject(obj,po,self,selfchild);
			res = po.toString();
			if(self == false && selfchild == false){
				m_ObjectMaster.SetSendString(obj, res);
			}
			return res;
		}

			
			
		return m_ObjectMaster.GetSendString(obj);
		
	}

	/**
	 * Uses the shared non-self string, so the cache applies.
	 */
	void PlayerMutualAboutArea(int areaindex,TalkID userid,FIXEDNESSID obj,boolean sendself){
		String postr = GetObjectString(obj,false,false);
		PlayerMutualArea(areaindex, userid, postr, obj,sendself);
	}

	void DelObjectToClient(TalkID userid,FIXEDNESSID obj){
		PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
		po.put("objid", pobj.toString());
		pobj.clear();
		pobj = null;
		SendToClient(57,userid,po.toString());
		po.clear();
		po = null;
	}
	void DelObjectToAboutArea(int areaindex,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == 1)
			return;
		
	    PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
	    po.put("objid",pobj.toString());
     	pobj.clear();
		pobj = null;
	    String postr = po.toString();
		po.clear();
		po = null;
	    DelObjectToArea(areaindex,postr,obj);
	}
	/**
	 * Players that no longer exist, and the object itself, are skipped. Players with hide 2 get
	 * nothing unless the object's class type is 4.
	 */
	void DelObjectToArea(int areaindex,String po,FIXEDNESSID self){
		
		int type = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));
		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(self)){
					
					if(type != 4 && m_ObjectMaster.GetHide(player)==2){
						// The next player must be fetched before continue, or the loop would never
						// advance.
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
			 
					SendToClient(57,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
	}
	/**
	 * This is a two-way exchange. Unless me has hide 2, the other players are sent to userid.
	 * Unless me has hide 1, and only when sendself is set, me is sent to players without hide 2.
	 * NPCs are always sent to userid.
	 */
	void PlayerMutualArea(int areaindex,TalkID userid,String po,FIXEDNESSID me,boolean sendself){

		int hide = m_ObjectMaster.GetHide(me);

		if(m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(me)){
					if(hide != 2){
						SendObjectToClient(userid,player,false,false);
					}
					if(hide != 1){
						if(sendself && m_ObjectMaster.GetHide(player) != 2)
							SendToClient(53,m_ObjectMaster.GetTalkID(player),po);
					}
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}

		if(m_AreaMaster.GetNpcCount(areaindex)>0 ){
			m_AreaMaster.BeginReadNpc(areaindex);
			FIXEDNESSID npc = m_AreaMaster.GetNpc(areaindex);
			while(npc != null ){
				SendObjectToClient(userid,npc,false,false);
				npc = m_AreaMaster.GetNpc(areaindex);
			}
		}
		
	}
	/**
	 * The selfchild string is built once per call, never cached, and reused for every viewer of
	 * the box.
	 */
	void ObjectSendToBoxViewList(FIXEDNESSID box, FIXEDNESSID item)
	{
		String postr = GetObjectString(item,false,true);
		for(int i = 0;i < m_ObjectMaster.GetBoxViewPlayerCount(box); i++)
		{	
			SendToClient(53, m_ObjectMaster.GetTalkID(m_ObjectMaster.GetBoxViewPlayer(box,i)), postr);
		}
	}
	
	/**
	 * Children of a type 16 object are broadcast first, each with its own hide check.
	 */
	void ObjectBroadcastScene(FIXEDNESSID scene,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == 1)
			return;
		
		int type = Type(obj);
		if(type == 16){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);
				ObjectBroadcastScene(scene,m_ObjectMaster.GetBoxChild(obj,pos));
			}
		}
		String postr = GetObjectString(obj,false,false);
		int sceneid = m_ObjectMaster.GetSceneID(scene);
		// Every player in every area of the scene receives this, with no existence or hide filter.
		MsgBroadcastToScene((sceneid),(byte)53,postr);

	}
	 
	void DelObjectBroadcastScene(FIXEDNESSID scene,FIXEDNESSID obj){
		
		if(m_ObjectMaster.GetHide(obj) == 1)
			return;
		
		PlatObject po = new PlatObject();
		PlatObject pobj = PlatObjectUtils.from(obj);
		po.put("objid",pobj.toString());
		pobj.clear();
		pobj = null;
		int sceneid = m_ObjectMaster.GetSceneID(scene);
		MsgBroadcastToScene((sceneid),(byte)57,po.toString());
		po.clear();
		po = null;
	}
	 
	void ObjectBroadcastAboutArea(int areaindex,FIXEDNESSID obj){
		if(m_ObjectMaster.GetHide(obj) == 1)
			return;

		int type = Type(obj);
		if(type == 16){
			int childcount = m_ObjectMaster.GetChildCount(obj);
			for(int i=0;i<childcount;i++){
				int pos = m_ObjectMaster.GetChildPos(obj,i);

				ObjectBroadcastAboutArea(areaindex,m_ObjectMaster.GetBoxChild(obj,pos));
			}
		}
		
		String postr = GetObjectString(obj,false,false);
		// A ServiceException is logged and not passed on.
		try {
			ObjectBroadcastToArea((byte)53,areaindex,postr,obj);
		} catch (ServiceException e) {
			m_log.error(e, e);
		}
		
	}
	
	void ObjectBroadcastToArea(byte type,int areaindex,String po,FIXEDNESSID obj)
			throws ServiceException{
		
		if(m_ObjectMaster.GetHide(obj) == 1)
			return;


		int objtype = Type(obj);
		
		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);
			
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player) && !player.equals(obj)){
					
					if(objtype != 4 && m_ObjectMaster.GetHide(player)==2){
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
					
					SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
	}
	
	void MsgBroadcastAboutArea(int areaindex,byte type,PlatObject po,FIXEDNESSID self)
			throws ServiceException{
		String postr = po.toString();
		MsgBroadcastToArea(areaindex,type,postr,self);
	}
	 
	/**
	 * Unlike ObjectBroadcastToArea, self also receives the message. The hide 2 skip never applies
	 * to self.
	 */
	void MsgBroadcastToArea(int areaindex,byte type,String po,FIXEDNESSID self){
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));

		if( m_AreaMaster.GetPlayerCount(areaindex)>0 ){
			m_AreaMaster.BeginReadPlayer(areaindex);
			FIXEDNESSID player = m_AreaMaster.GetPlayer(areaindex);

			 
			while(player != null)
			{
				if(m_ObjectMaster.Exists(player)){
					
					if(objtype != 4 && m_ObjectMaster.GetHide(player)==2 && self.equals(player)==false){
						player = m_AreaMaster.GetPlayer(areaindex);
						
						continue;
					}
					SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
					
				}
				player = m_AreaMaster.GetPlayer(areaindex);
			}
		}
		 
	} 
	 
	void MsgBroadcastToScene(int sceneid,byte type,String po){
		int areacount = m_SceneMaster.GetAreaCount(sceneid);
		for(int i=0;i<areacount;i++){

			int areaindex = m_SceneMaster.GetArea(sceneid,i);
			FIXEDNESSID player = null;
			m_AreaMaster.BeginReadPlayer(areaindex);	
			while(true){
				
				player = m_AreaMaster.GetPlayer(areaindex);
				if(player == null)
					break;

				SendToClient(type,m_ObjectMaster.GetTalkID(player),po);
			}
			
		}
	}

	void SelectObject(TalkID userid,FIXEDNESSID object,int type){
		FIXEDNESSID player = this.m_ClientMaster.GetObject(userid);
		if(player == FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player == null)
			return;
		MsgNode msg = new MsgNode();
		msg.m_Type = 9;
		msg.m_Msg.AddObject(player);
		msg.m_Msg.AddObject(object);
		msg.m_Msg.AddInt(type);

		//player
		int sceneid = m_ObjectMaster.GetSceneID(player);

        m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid,msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
	}
   
	/**
	 * A thread without a scene (-1) reads the shared DomainMaster under a lock. Scene threads read
	 * their scene's own copy without locking.
	 */
	public int FindDomain(String domain){
		int sceneid = m_SceneMaster.GetThisThreadSceneId();
		if(sceneid == -1){
			m_DomainLock.lock();
			int res = m_DomainMaster.FindDomainIndex(domain);
			m_DomainLock.unlock();
			return res;
		}
		return m_SceneMaster.FindDomainIndex(sceneid,domain);
	    }
/**
 * Only the domain at this index is locked, not the whole master.
 */
public int FindDomainField(int index,String name){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		int res = m_DomainMaster.FindDomainField(index,name);
		m_DomainMaster.UnLock(index);
		return res;
	}
	return m_SceneMaster.FindDomainField(sceneid,index,name);
    }
public  int FindDomainPropertyIndex(int domainindex,int fieldindex,String name){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(domainindex);
		int res = m_DomainMaster.FindPropertyIndex(domainindex,fieldindex,name);
		m_DomainMaster.UnLock(domainindex);
		return res;
	}
	return m_SceneMaster.FindPropertyIndex(sceneid,domainindex,fieldindex,name);
    }
public int GetDomainPropertyType(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		int res = m_DomainMaster.GetPropertyType(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	return m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex);
    }
/**
 * Returns 0 when the property type is not 1. The domain lock is released on both paths.
 */
public int QueryDomainInt(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1 ){
		m_DomainMaster.Lock(index);
		
		if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=1){
			m_DomainMaster.UnLock(index);
			return 0;
		}

		int res = (Integer)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	
	if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=1)
		return 0;
	return (Integer)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    } 
/**
 * Returns 0 when the property type is not 2.
 */
public float QueryDomainFloat(int index,int fieldindex,int proindex){
	int sceneid = m_SceneMaster.GetThisThreadSceneId();
	if(sceneid == -1){
		m_DomainMaster.Lock(index);
		if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=2){
			m_DomainMaster.UnLock(index);
			return 0;
		}
		float res = (Float)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
		m_DomainMaster.UnLock(index);
		return res;
	}
	if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=2)
		return 0;
	return (Float)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }   
}
