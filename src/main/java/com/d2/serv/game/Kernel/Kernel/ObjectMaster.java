/*
 * Keeps every game object's entity in a pool of slots grouped in tiers of 5120, and hands out
 * FIXEDNESSID handles made of tier, index and serial that all other calls use to reach them.
 * AddObject takes the slot at the head of a free chain linked through m_Next, growing the pool by
 * one tier when the live count reaches capacity, and stamps the new entity with a fresh serial and
 * a UID. DelObject clears the entity and pushes its slot back onto the front of that chain. Exists
 * checks a handle's bounds and serial, while the many accessors below it index straight into the
 * pool and forward to the ObjectEntity found there. UIDStr should run before objects are added,
 * and the Lock/UnLock pair is left to callers because no method here takes the lock.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ObjectMaster {
	/**
	 * Pool of tiers: the outer index is a handle's m_Tier and the inner index its m_Index. Tiers
	 * are only ever appended, so a slot's position never moves once created.
	 */
	List<List<ObjectNode>> m_Object = new ArrayList<List<ObjectNode>>();
	/**
	 * Last serial handed out; it goes up on every AddObject and skips 0.
	 */
	int m_Serial = 0;
	/**
	 * Number of tiers allocated, which is also the tier number given to the next new tier.
	 */
	int m_Tier = 0;
	/**
	 * Slots per tier, used by both the constructor and AddObject's growth step.
	 */
	int m_LineUnit = 5120;
	/**
	 * Live objects; AddObject grows the pool when this reaches m_MaxObjectCount.
	 */
	int m_ObjectCount = 0;
	/**
	 * Total slots across all tiers, always m_Tier times m_LineUnit.
	 */
	int m_MaxObjectCount = 0;
	/**
	 * Head of the free-slot chain: the slot the next AddObject fills.
	 */
	ObjectNode m_Now;
	
	/**
	 * Only acquired through Lock/UnLock by callers; no method in this class locks it, so
	 * concurrent use relies on callers bracketing their calls.
	 */
	Lock m_Lock = new ReentrantLock();
	
	/**
	 * Each Lock needs a matching UnLock; the lock is reentrant, so a thread that locks twice must
	 * unlock twice before others can enter.
	 */
	void Lock(){
		m_Lock.lock();
	}
	void UnLock(){
		m_Lock.unlock();
	}
	/**
	 * Builds tier 0 with 5120 slots whose m_Next fields form one chain from index 0 to 5119,
	 * ending in null, and starts the free chain at index 0.
	 */
	ObjectMaster(){
		List<ObjectNode> linearr = new ArrayList<ObjectNode>(m_LineUnit);
		for(int i = 0 ; i < m_LineUnit ; i++){
			ObjectNode node = new ObjectNode();
			linearr.add(node);
		}
		m_Object.add(linearr);
		m_Tier = 1;
		m_MaxObjectCount = m_LineUnit;
		for(int i = 0 ;i < m_LineUnit ; i++){
			m_Object.get(0).get(i).m_Index = i;
			m_Object.get(0).get(i).m_Tier = 0;
			if(i < (m_LineUnit - 1)){
				m_Object.get(0).get(i).m_Next = m_Object.get(0).get(i + 1);
			}else{
				m_Object.get(0).get(i).m_Next = null;
			}
		}
		m_Now = linearr.get(0);
		m_Serial = 0;
	}
	/**
	 * Middle part of every UID; it stays null until UIDStr runs, and AddObject concatenates it as
	 * it stands.
	 */
	String m_UIdStr = null;
	/**
	 * Builds the UID middle as -name-serviceid- from the server config; call it before the first
	 * AddObject.
	 */
	void UIDStr(){
		m_UIdStr = "-"+NIOGameServer.m_cfg.GetMyName()+"-"+NIOGameServer.m_cfg.GetServiceID()+"-";
	}
	/**
	 * Returns a handle to a new entity; the handle carries the slot's tier and index plus the
	 * serial just assigned.
	 */
	FIXEDNESSID AddObject(){
		// Growth step: with 5120 live objects in one tier, count 5120 reaches max 5120, so tier 1
		// is built with indexes 0..5119, max becomes 10240 and m_Tier becomes 2.
		if(m_ObjectCount >= m_MaxObjectCount){
			List<ObjectNode> linearr = new ArrayList<ObjectNode>(m_LineUnit);
			for(int i = 0 ; i < m_LineUnit ; i++){
				ObjectNode node = new ObjectNode();
				linearr.add(node);
			}
			m_Object.add(linearr);
			m_MaxObjectCount += m_LineUnit;
			for(int i = 0 ;i < m_LineUnit ; i++){
				linearr.get(i).m_Index = i;
				linearr.get(i).m_Tier = m_Tier;
				if(i < (m_LineUnit - 1)){
					linearr.get(i).m_Next = linearr.get(i + 1);
				}else{
					linearr.get(i).m_Next = null;
				}
			}
			// Links the current head slot to the new tier before moving the head there, so the
			// chain runs on into the new slots.
			m_Now.m_Next = linearr.get(0);
			m_Now = linearr.get(0);
			m_Tier++;
		}
		// Starts from the template returned by FIXEDNESSID_INIT and fills in tier, index and
		// serial from the head slot.
		FIXEDNESSID obj = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
		obj.m_Index = m_Now.m_Index;
		obj.m_Tier = m_Now.m_Tier;
		
		// Skipping 0 keeps serial 0 out of handed-out ids; after int overflow the count runs up
		// through the negatives, and -1 becomes 0 and then 1.
		m_Serial++;
		if(m_Serial == 0){
			m_Serial++;
		}
		m_Now.m_Object = new ObjectEntity();
		obj.m_Serial= m_Serial;
		m_Now.m_Object.SetSerial(m_Serial);
		// The UID is whole seconds since the epoch cast to int, then m_UIdStr, then the serial;
		// with name S1, service 3 and serial 42 it reads <seconds>-S1-3-42.
		String uid = (int)(System.currentTimeMillis()/1000) + m_UIdStr+m_Serial;
		m_Now.m_Object.SetUID(uid);
		// Advances the head along the chain; the last slot of a tier has no successor, so the head
		// stays on it until a growth step links onward.
		if(m_Now.m_Next != null){
			m_Now = m_Now.m_Next;
		}
		
		m_ObjectCount++;
		return obj;
	}
	/**
	 * True only when tier and index fall inside the pool, the slot holds an entity, and that
	 * entity accepts the handle's serial; a too-large tier or index returns false instead of
	 * throwing.
	 */
	boolean Exists(FIXEDNESSID id){
		if(m_Object.size() <= id.m_Tier){
			return false;
		}
		List<ObjectNode> ro = m_Object.get(id.m_Tier);
		if(ro.size() <= id.m_Index){
			return false;
		}
		if(ro.get(id.m_Index).m_Object == null)
			return false;
		// Every AddObject assigns a new serial, so a handle kept after its slot was freed and
		// reused carries an older serial than the entity now in the slot.
		return ro.get(id.m_Index).m_Object.Exists(id.m_Serial);
	}
	/**
	 * Frees the slot behind a live handle; returns false without any change if nothing is live or
	 * Exists rejects the handle.
	 */
	boolean DelObject(FIXEDNESSID id){
		// The count is checked first, so with no live objects Exists is not consulted.
		if(m_ObjectCount <= 0 || Exists(id) == false){
			return false;
		}
		ObjectNode node = m_Object.get(id.m_Tier).get(id.m_Index);
		node.m_Object.Clear();
		node.m_Object = null;
		// Pushes the freed slot onto the front of the free chain, so the next AddObject reuses
		// this slot first: last freed, first reused.
		node.m_Next = m_Now;
		m_Now = node;
		
		m_ObjectCount--;
		return true;
	}
	int GetObjectCount(){
		return m_ObjectCount;
	}
	/**
	 * Like every accessor below, this indexes the pool directly with no Exists check. The handle
	 * must be in range and its slot must hold an entity, or get throws IndexOutOfBoundsException
	 * or the m_Object dereference throws NullPointerException. The handle's serial is not
	 * compared.
	 */
	void SetClassIndex(FIXEDNESSID id,int classindex){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetClassIndex(classindex);
	}
	int GetClassIndex(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetClassIndex();
	}
	void SetConfig(FIXEDNESSID id,String config){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetConfig(config);
	}
	String GetConfig(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetConfig();
	}
	void SetPsw(FIXEDNESSID player,String psw){
		m_Object.get(player.m_Tier).get(player.m_Index).m_Object.SetPsw(psw);
	}
	String GetPsw(FIXEDNESSID player){
		return m_Object.get(player.m_Tier).get(player.m_Index).m_Object.GetPsw();
	}
	void SetAccount(FIXEDNESSID id,String account){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetAccount(account);
	}
	String GetAccount(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetAccount();
	}
	long GetCustomFrequency(FIXEDNESSID id,int customid){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetCustomFrequency(customid);
	}
	void SetCustomFrequency(FIXEDNESSID id,int customid,long now){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetCustomFrequency(customid, now);
	}
	void SetTalkID(FIXEDNESSID id,TalkID userid){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetTalkID(userid);
	}
	TalkID GetTalkID(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetTalkID();
	}
	void SetSaveTime(FIXEDNESSID id,long time){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetSaveTime(time);
	}
	long GetSaveTime(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetSaveTime();
	}
	void SetHide(FIXEDNESSID id,int hide){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetHide(hide);
	}
	int GetHide(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetHide();
	}
	void AddMsgBoxID(FIXEDNESSID id,int msgid){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddMsgBoxID(msgid);
	}
	boolean HaveMsgBoxID(FIXEDNESSID id,int msgid){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.HaveMsgBoxID(msgid);
	}
	boolean RemoveMsgBox(FIXEDNESSID id,Integer msgid){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.RemoveMsgBox(msgid);
	}
	/**
	 * The position setters write entity fields directly, while the getters below read them back
	 * through PosX, PosY, PosZ and PosOrient.
	 */
	void SetX(FIXEDNESSID id,float x){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_X = x;
	}
	void SetZ(FIXEDNESSID id,float z){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_Z = z;
	}
	void SetY(FIXEDNESSID id,float y){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_Y = y;
	}
	void SetOrient(FIXEDNESSID id,float orient){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_Orient = orient;
	}
	float   PosX(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.PosX();
	}
	float   PosY(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.PosY();
	}
	float   PosZ(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.PosZ();
	}
	float   PosOrient(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.PosOrient();
	}
	void SetUID(FIXEDNESSID id,String uid){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetUID(uid);
	}
	String UID(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.UID();
	}
	/**
	 * Thread and scene ids are also overwritten by AddParent, which copies the parent's values
	 * onto the child.
	 */
	void SetThreadId(FIXEDNESSID id,long ThreadID){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_ThreadID = ThreadID;
	}
	long GetThreadID(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetThreadId();
	}
	void SetSceneID(FIXEDNESSID id,int sceneid){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_SceneID = sceneid;
	}
	int GetSceneID(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetSceneId();
	}
	void SetAreaIndex(FIXEDNESSID id,int index){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_AreaIndex = index;
	}
	int GetAreaIndex(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetAreaIndex();
	}
	boolean AddProperty(FIXEDNESSID id,int type){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddProperty(type);
	}
	void AddProCallBack(FIXEDNESSID id,int proindex,int index){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddProCallBack(proindex,index);
	}
	int GetProCallBack(FIXEDNESSID id,int proindex){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetProCallBack(proindex);
	}
	void AddRecordCallBack(FIXEDNESSID id,int recindex,int index){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddRecordCallBack(recindex, index);
	}
	int GetRecordCallBack(FIXEDNESSID id,int recindex){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetRecordCallBack(recindex);
	}
	boolean SetInt(FIXEDNESSID id,int index,int value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetInt(index, value);
	}
	boolean SetFloat(FIXEDNESSID id,int index,float value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetFloat(index, value);
	}
	boolean SetString(FIXEDNESSID id,int index,String value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetString(index, value);
	}
	boolean SetObject(FIXEDNESSID id,int index,FIXEDNESSID value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetObject(index, value);
	}
	int QueryInt(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.QueryInt(index);
	}
	float QueryFloat(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.QueryFloat(index);
	}
	String QueryString(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.QueryString(index);
	}
	FIXEDNESSID QueryObject(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.QueryObject(index);
	}
	boolean FindRecordKey(FIXEDNESSID id,int index,Object o){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.FindRecordKey(index,o);
	}
	
	boolean AddRecordRows(FIXEDNESSID id,int index,int rows){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddRecordRows(index, rows);
	}
	boolean AddRecord(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddRecord();
	};
	boolean AddRecordValue(FIXEDNESSID id,int index,int rows,Object value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddRecordValue(index, rows, value);
	}
	boolean AddRecordValueMap(FIXEDNESSID id,int index,int rows,Object value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddRecordValueMap(index, rows, value);
	}
	boolean DelRecordValueMap(FIXEDNESSID id,int index,Object value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.DelRecordValueMap(index, value);
	}
	boolean SetRecordValue(FIXEDNESSID id,int index,int rows,int col,Object value){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetRecordValue(index, rows, col, value);
	}
	Object  GetRecordValue(FIXEDNESSID id,int index,int rows,int clos){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetRecordValue(index, rows, clos);
	}
	int  GetRecordRows(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetRecordRows(index);
	}
	boolean DelRecordRows(FIXEDNESSID id,int index,int rows){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.DelRecordRows(index, rows);
	}
	void  ClearRecord(FIXEDNESSID id,int index){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.ClearRecord(index);
	}
	/**
	 * Resets the parent to the value FIXEDNESSID_INIT returns rather than to null.
	 */
	void RemoveParent(FIXEDNESSID id){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_Parent = FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	/**
	 * Both handles must point at live entities: the child takes the parent's thread id and scene
	 * id first, then stores the parent handle; nothing on the parent's side is changed here.
	 */
	void AddParent(FIXEDNESSID id,FIXEDNESSID parent){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_ThreadID = m_Object.get(parent.m_Tier).get(parent.m_Index).m_Object.m_ThreadID;
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_SceneID = m_Object.get(parent.m_Tier).get(parent.m_Index).m_Object.m_SceneID;
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.m_Parent = parent;
	}
	boolean SetMaxChildCount(FIXEDNESSID id,int max){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetMaxChildCount(max);
	}
	boolean AddChild(FIXEDNESSID id,FIXEDNESSID child){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddChild(child);
	}
	boolean AddChild(FIXEDNESSID id,FIXEDNESSID child,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddChild(child,index);
	}
	boolean SetChild(FIXEDNESSID id,FIXEDNESSID child,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.SetChild(child,index);
	}
	boolean RemoveChild(FIXEDNESSID id,FIXEDNESSID child){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.RemoveChild(child);
	}
	boolean RemoveChild(FIXEDNESSID id,int pos){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.RemoveChild(id, pos);
	}
	int GetChildCount(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetChildCount();
	}
	int GetBoxCount(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetBoxCount();
	}
	int FindBoxIndex(FIXEDNESSID id,String name){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.FindBoxIndex(name);
	}
	void AddBox(FIXEDNESSID id,FIXEDNESSID box,String name){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddBox(box,name);
	}
	FIXEDNESSID GetBox(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetBox(index);
	}
	FIXEDNESSID GetBoxChild(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetBoxChild(index);
	}
	int GetMaxChildCount(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetMaxChildCount();
	}
	FIXEDNESSID Parent(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.Parent();
	}
	boolean BeginReadChild(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.BeginReadChild();
	}
	FIXEDNESSID GetChild(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetChild();
	}
	FIXEDNESSID GetChild(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetChild(index);
	}
	int GetChildPos(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetChildPos(index);
	}
	int PropertyType(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.PropertyType(index);
	}
	ObjHeart FindHeart(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.FindHeart(index);
	}
	ObjHeart AddHeart(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddHeart(index);
	}
	boolean  RemoveHeart(FIXEDNESSID id,int index){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.RemoveHeart(index);
	}
	int GetHeartCount(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetHeartCount();
	}
	void BeginHeart(FIXEDNESSID id){
		m_Object.get(id.m_Tier).get(id.m_Index).m_Object.BeginHeart();
	}
	ObjHeart GetHeart(FIXEDNESSID id){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetHeart();
	}

	boolean AddView(FIXEDNESSID id,int view,FIXEDNESSID box){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.AddView(view, box);
	}
	boolean RemoveView(FIXEDNESSID id,int view){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.RemoveView(view);
	}
	FIXEDNESSID GetViewBox(FIXEDNESSID id,int view){
		return m_Object.get(id.m_Tier).get(id.m_Index).m_Object.GetViewBox(view);
	}
	/**
	 * The box-view calls take the box object's handle first and pass the player handle through to
	 * the box's entity.
	 */
	void AddBoxViewPlayer(FIXEDNESSID box,FIXEDNESSID player){
		m_Object.get(box.m_Tier).get(box.m_Index).m_Object.AddBoxViewPlayer(player);
	}
	void RemoveBoxViewPlayer(FIXEDNESSID box,FIXEDNESSID player){
		m_Object.get(box.m_Tier).get(box.m_Index).m_Object.RemoveBoxViewPlayer(player);
	}
	int GetBoxViewPlayerCount(FIXEDNESSID box){
		return m_Object.get(box.m_Tier).get(box.m_Index).m_Object.GetBoxViewPlayerCount();
	}
	FIXEDNESSID GetBoxViewPlayer(FIXEDNESSID box,int index){
		return m_Object.get(box.m_Tier).get(box.m_Index).m_Object.GetBoxViewPlayer(index);
	}
	boolean FindBoxViewPlayer(FIXEDNESSID box,FIXEDNESSID player){
		return m_Object.get(box.m_Tier).get(box.m_Index).m_Object.FindBoxViewPlayer(player);
	}
	
	
	/**
	 * The send string and the change flag live on the entity; these calls only forward to it, with
	 * the same handle precondition as the other accessors.
	 */
	String GetSendString(FIXEDNESSID  obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.GetSendString();
	}
	void SetSendString(FIXEDNESSID  obj,String str){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.SetSendString(str);
	}
	void Change(FIXEDNESSID  obj){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.Change();
	}
	void NoChange(FIXEDNESSID  obj){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.NoChange();
	}
	boolean IsChange(FIXEDNESSID  obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.IsChange();
	}
	
	
	void SetGmLevel(FIXEDNESSID obj,int gmlevel){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.SetGmLevel(gmlevel);
	}
	int GetGmLevel(FIXEDNESSID obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.GetGmLevel();
	}
	
	/**
	 * Adult state and adult time are separate values on the entity, each set and read by its own
	 * pair of calls.
	 */
	void SetAdult(FIXEDNESSID obj,int adult){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.SetAdult(adult);
	}
	void SetAdultTime(FIXEDNESSID obj,int adultTime){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.SetAdultTime(adultTime);
	}
	int  GetAdultTime(FIXEDNESSID obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.GetAdultTime();
	}
	int  GetAdult(FIXEDNESSID obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.GetAdult();
	}
	void CantSave(FIXEDNESSID obj){
		m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.CantSave();
	}
	boolean CanSave(FIXEDNESSID obj){
		return m_Object.get(obj.m_Tier).get(obj.m_Index).m_Object.CanSave();
	}
	
}
