package com.d2.serv.game.Kernel.Kernel;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Kernel implements IKernel
{
	JavaLog m_log = NIOGameServer.m_log;
	
	ClassMaster m_ClassMaster = new ClassMaster();			// ×é¼þÀà
	ObjectModelMaster m_ObjectModelMaster = new ObjectModelMaster();	// NPCµÄÆ¤·ô
	AreaMaster m_AreaMaster = new AreaMaster();				// ''¸öÆÁÄ»¿é²ð·Ö
	ObjectMaster m_ObjectMaster = new ObjectMaster();		// ¶ÔÏó¹ÜÀíÕß
	SceneMaster m_SceneMaster = new SceneMaster();		// ³¡¾°¹ÜÀíÕß
	ClientMaster m_ClientMaster = new ClientMaster();		// connect GameWorld role  
	OnceCallBackMaster m_OnceCallBaxkMaster = new OnceCallBackMaster(); 	// ÆäËûlua,Ö´ÐÐÍêºóº¯ÊýÁ¢¼´Îö¹¹
	PropertyIndex m_PropertyIndex = new PropertyIndex();		// »º´æÒ»Ð©¾É²Ù×÷½Ó¿ÚÐèÄÌâµÄ²ÎÊý
	
	// Shows a message box to a player, if the player is on this server
	boolean ShowMsgBoxByPlayer(BinaryBuf binbuf)
	{
		binbuf.getInt(0);  
		String name = binbuf.getString(1);	// ·¢ËÍ¶ÔÏó
		// ²éÑ¯·¢ËÍ¶ÔÏóÊÇ·ñÔÚÏß
		String sid = m_ClientMaster.GetPlayerInServer(name); 
		// False only when the player is on no server. A player on another server still gets true,
		// but nothing is queued here.
		if(sid == null){
			return false; 	
		}
		if(sid.equals(NIOGameServer.m_ServerName) ) {
			// GameServer
			int msgboxid = binbuf.getInt(2); 
			int parmcount = binbuf.getInt(5);
			VarList var = new VarList(); 
			// Buffer layout: 0 is an unused int, 1 the target name, 2 the box id, 3 an int, 4 a
			// string, 5 the parameter count, then that many parameters, then info to the end. With
			// count 2 and size 10, parameters are at 6 and 7 and info is at 8 and 9.
			for(int i = 6 ; i < parmcount+6 ; ++i){
				var.AddTypeValue(binbuf.getType(i), binbuf.getValue(i)); 
			}
			VarList info = new VarList();
			for(int i = 6+parmcount ; i < binbuf.size() ; ++i){
				info.AddTypeValue(binbuf.getType(i), binbuf.getValue(i)); 
			}
			MsgNode msg = new MsgNode(); 
			msg.m_Type = 9;
			msg.m_Msg.AddInt(msgboxid);
			msg.m_Msg.AddInt(binbuf.getInt(3));
			msg.m_Msg.AddString(binbuf.getString(4));
			msg.m_Msg.AddOther(var);
			msg.m_Msg.AddOther(info);
			msg.m_Msg.AddString(name);
			Peek(msg); 
		}
		// The buffer is cleared on both paths, so the caller must not read it afterwards.
		binbuf.Clear(); 
		binbuf = null; 
		return true; 
	}
	
	void MsgBoxReturn(TalkID userid , int msgboxid , int res , VarList parm)
	{
		FIXEDNESSID player = m_ClientMaster.GetObject(userid);
		if(player==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || player==null){
			return;
		}
		// Checks the registry only, not Exists, so this works from a thread that does not own the
		// player. The work is handed to the player's scene queue.
		if(!m_ObjectMaster.Exists(player)){
			return;
		}
		MsgNode msg = new MsgNode(parm);
		msg.m_Type = 12;
		msg.m_Msg.AddInt(msgboxid);
		msg.m_Msg.AddInt(res);
		msg.m_Msg.AddObject(player); 
		int sceneid = m_ObjectMaster.GetSceneID(player);
		// Other threads may add to the same scene queue, so the add is done under that scene's
		// lock.
		m_SceneMaster.LockSceneMsg(sceneid);
		m_SceneMaster.AddSceneMsg(sceneid, msg);
		m_SceneMaster.UnLockSceneMsg(sceneid);
	}
	
	void CallMsgBoxFunc(FIXEDNESSID player, int msgboxid, int res, VarList parm)
	{
		Method func = m_OnceCallBaxkMaster.GetMsgBoxFunc(msgboxid);
		if(func!=null){
			try {
				// Callbacks are invoked as static methods with (player, box id, result,
				// parameters). Failures are logged and not rethrown. An unregistered box id does
				// nothing.
				func.invoke(null, player, msgboxid, res, parm);
			} catch (IllegalAccessException e) {
				m_log.error(e, e);
			} catch (InvocationTargetException e) {
				m_log.error(e, e);
			}
		}
	}
	
	public boolean SetX(FIXEDNESSID self,float x)
	{
		if(!Exists(self)){
			return false;
		}
		m_ObjectMaster.SetX(self, x);
		return true;
	}
	
	public boolean SetZ(FIXEDNESSID self,float z)
	{
		if(!Exists(self)){
			return false;
		}
		m_ObjectMaster.SetZ(self, z);
		return true; 
	}
	
	public float PosX(FIXEDNESSID self)
	{
		// A missing object reads as 0.0, the same as a real coordinate of 0.
		if(!Exists(self)){
			return 0.0f;
		}
		return m_ObjectMaster.PosX(self);
	}
	
	public float PosZ(FIXEDNESSID self)
	{
		if(!Exists(self)){
			return 0.0f;
		}
		return m_ObjectMaster.PosZ(self); 
	}

	public boolean Exists(FIXEDNESSID self)
	{
		if(self==null){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		// Kernel-level existence needs three things: a non-null id, registration in the object
		// master, and a call from the object's own thread (or a root object).
		return IsInThread(self);
	}
	
	// ÉèÖÃÒþ²Ø
	public boolean Hide(FIXEDNESSID obj , int type)	
	{
		// ÉèÖÃÒþ²ØÀàÐÍ 
		if(type<1 || type>2){
			return false;
		}
		if(!Exists(obj)){
			return false;
		}
		// ËÄÖÖ×´Ì¬Ö»ÄÜÓÐÒ»ÖÖ°É 
		if(m_ObjectMaster.GetHide(obj) == type){
			return false;
		}
		// ÏÞÖÆ²»ÄÜÒþ²ØµÄÀàÐÍ 
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
		// Objects of class types 16, 8 and 1 can never be hidden or shown. A parent must exist and
		// be of type 1, so objects without a parent are rejected.
		if(objtype==16 
			||objtype==8 
			||objtype==1){
			return false;
		}
		// ±ØÐë´æÔÚÓÚ³¡¾°ÄÚ 
		FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
		if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return false;
		}
		if(!Exists(parent)) {
			return false; 			
		}
		// ×ÓÎïÌåÕýÈ·ÐÔ¼ì²â,³¡¾°Ö»ÄÜÓÐÍæ¼Ò£¬NPC,Êó±êÈý¸ö×ÓÀà 
		int parenttype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(parent));
		if(parenttype != 1) {
			return false; 
		}
		// Èç¹ûÖ®Ç°²»Ïû³ý¿Í»§¶ËÏÔÊ¾,Ôò·¢ËÍÏû³ý´ÓÖÜÎ§ÇøÓò
		if(m_ObjectMaster.GetHide(obj) != 1){
			int areaindex = m_ObjectMaster.GetAreaIndex(obj);
			DelObjectToAboutArea(areaindex, obj); 
		}
		m_ObjectMaster.SetHide(obj, type); 
		return true; 
	}
	
	public int GetHide(FIXEDNESSID obj)
	{
		// Òþ²ØÀàÐÍ
		if(!Exists(obj)){ 
			// A missing object reads as hide type 2, not as shown.
			return 2;
		}
		return m_ObjectMaster.GetHide(obj);
	}
	
	public boolean Show(FIXEDNESSID obj)
	{
		if(!Exists(obj)){
			return false;
		}
		
		// ÀàÐÍÏÔÊ¾Óë·ñ¼ì²â 
		int hide = m_ObjectMaster.GetHide(obj); 
		if(hide==0){
			return false; 
		}
		int objtype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
		if(objtype==16 
			||objtype==8
			||objtype==1){
			return false;
		}
		// ±ØÐë´æÔÚÓÚ³¡¾°ÄÚ 
		FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
		if(parent == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return false;
		}
		if(!Exists(parent)) {
			return false; 			
		}
		// ×ÓÎïÌåÕýÈ·ÐÔ¼ì²â,³¡¾°Ö»ÄÜÓÐÍæ¼Ò£¬NPC,Êó±êÈý¸ö×ÓÀà 
		int parenttype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(parent));
		if(parenttype != 1) {
			return false; 
		}
		// ±ê¼ÇÓìÖÖ
		int areaindex = m_ObjectMaster.GetAreaIndex(obj);
		m_ObjectMaster.Change(obj);
		m_ObjectMaster.SetHide(obj, 0);
		// ¸ø¿Í»§¶Ë·¢ËÍÒÑÏÔÊ¾ÏûÏ¢
		if(hide == 1){
			ObjectBroadcastAboutArea(areaindex, obj); 
		}else if(hide == 2){
			// ½öÍâ¹Û¶ÔÍæ¼ÒºÍÍæ¼Ò¶Ô×ÔÉíÓëÖÜÎ§ÏÔÊ¾
			PlayerMutualAboutArea(areaindex, m_ObjectMaster.GetTalkID(obj), obj , true); 
		}
		return true; 
	}
	
	boolean IsInThread(FIXEDNESSID self)
	{
		long aaa = Thread.currentThread().getId();
		// An object is usable only from the thread recorded for it, except a root object with no
		// parent, which any thread may use.
		long bbb = m_ObjectMaster.GetThreadID(self);
		return aaa==bbb || m_ObjectMaster.Parent(self) == FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	
	public FIXEDNESSID Parent(FIXEDNESSID self)
	{
		// Missing objects give FIXEDNESSID_INIT rather than null.
		if(self==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || !Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		return m_ObjectMaster.Parent(self);
	}
	
	// »ñÈ¡Ö¸¶¨¶ÔÏó»ñÈ¡ÓÎÏ·ÊÀ½çµÄ¸¸¶ÔÏó(Íæ¼Ò)
	public FIXEDNESSID GetGameWorldParent(FIXEDNESSID self)
	{
		if(self==FIXEDNESSID_INIT.FIXEDNESSID_INIT() || !Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		FIXEDNESSID temp = self; 
		FIXEDNESSID parent = m_ObjectMaster.Parent(self);
		int i  = 3;
		// Walks up at most three levels and returns the ancestor just below a type-1 object or the
		// root. For item -> box -> player -> type-1 scene, the third step finds the scene and
		// returns the player. A deeper chain returns FIXEDNESSID_INIT.
		while(i-- !=0) {
			if(Type(parent)==1 || parent==FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
				return temp; 
			}
			temp = parent; 
			parent = m_ObjectMaster.Parent(parent); 
		}
		return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}
	
	// ÉèÖÃÀàÊý¾Ý³¤¶È(+»ù´¡ÀàGameWorld)
	boolean SetClassCount(int size)
	{
		// Reserves one extra slot for the built-in GameWorld class at index size. For size 10
		// there are 11 slots, with GameWorld at index 10. Only the count result is returned; the
		// SetClass result is dropped.
		boolean res = m_ClassMaster.SetCalssCount(size+1);
		SetClass(size, "GameWorld", 32, 0, 0); 	// ÖÐ¼ÓÈëÓÎÏ·ÊÀ½ç×é¼þ 
		return res;
	}
	void InitPropertyIndex()
	{
		// Looks up classes and properties by name, so it must run after they are registered.
		// DelRole, QueryPurse and QueryGift read the Name index cached here.
		int moveclassindex = m_ClassMaster.FindClass("MoveObject");
		m_PropertyIndex.m_SexIndex = m_ClassMaster.FindPropertyIndex(moveclassindex, "Sex");
		m_PropertyIndex.m_Constellation = m_ClassMaster.FindPropertyIndex(moveclassindex, "Constellation");
		m_PropertyIndex.m_Nation = m_ClassMaster.FindPropertyIndex(moveclassindex, "Nation");
		int playerclassindex = m_ClassMaster.m_PlayerClassIndex;
		m_PropertyIndex.m_NameIndex = m_ClassMaster.FindPropertyIndex(playerclassindex, "Name");
		m_PropertyIndex.m_SelectFlag = m_ClassMaster.FindPropertyIndex(playerclassindex, "SelectFlag");
		m_PropertyIndex.m_BoxName = m_ClassMaster.FindPropertyIndex(m_ClassMaster.m_BoxClassIndex, "BoxName");
		int itemindex = m_ClassMaster.FindClass("Item");
		m_PropertyIndex.m_BoxPos = m_ClassMaster.FindPropertyIndex(itemindex, "BoxPos");
	}
	
	boolean SetClass(int classindex , String name , int type , int parent , int childcount)
	{
		return m_ClassMaster.AddClass(classindex, name, type, parent, childcount);
	}
	
	int FindClassIndex(String classname)
	{
		return m_ClassMaster.FindClass(classname);
	}
	
	boolean AddChild(int index, int child){
		return m_ClassMaster.AddChild(index, child);
	}
	
	void SetClassPropertyCount(int index, int size)
	{
		m_ClassMaster.SetPropertyCount(index, size);
	}
	
	boolean AddClassProperty(int index,int property,String name,int type,int Public,int Private,int save,int atonce)
	{
		// AddProperty takes save ahead of Public and Private, so the order here differs from this
		// method's parameters.
		return m_ClassMaster.AddProperty(index, property, name, type, save, Public, Private, atonce);
	}
	
	public int FindPropertyIndex(FIXEDNESSID self , String name)
	{
		return m_ClassMaster.FindPropertyIndex(m_ObjectMaster.GetClassIndex(self), name);
	}
	
	public int FindPropertyIndex(int index, String name)
	{
		return m_ClassMaster.FindPropertyIndex(index, name);
	}
	
	public int GetPropertyType(int classindex , int propertyindex)
	{
		return m_ClassMaster.GetPropertyType(classindex, propertyindex); 
	}
	
	public int GetPropertyType(FIXEDNESSID obj , int propertyindex)
	{
		if(!Exists(obj)){
			return 0;
		}
		return m_ObjectMaster.PropertyType(obj, propertyindex);
	}
	
	void SetClassRecordCount(int classindex,int size)
	{
		m_ClassMaster.SetRecordCount(classindex, size);
	}
	
	void AddClassRecord(int classindex,int index,String name,int save,int Private,int clo,int maxrows,int key)
	{
		m_ClassMaster.AddRecord(classindex, index, name, save, Private, clo, maxrows, key);
	}
	
	void AddClassRecordClo(int classindex , int index , int type)
	{
		m_ClassMaster.AddRecordClo(classindex, index, type);
	}
	
	int GetClassRecordClos(int classindex , int index)
	{
		return m_ClassMaster.GetRecordClos(classindex, index);
	}
	
	int GetClassRecordCloType(int classindex , int index , int clo)
	{
		return m_ClassMaster.GetRecordClosType(classindex, index, clo);
	}
	
	public int FindRecordIndex(FIXEDNESSID self, String recname)
	{
		return m_ClassMaster.FindRecordIndex(m_ObjectMaster.GetClassIndex(self), recname);
	}
	
	public int FindRecordIndex(int index, String recname)
	{
		return m_ClassMaster.FindRecordIndex(index, recname);
	}
	
	// ÉèÖÃ³¡¾°NPC¹²ÏíÆ¤·ô Êý¾ÝÄ£°å 
	boolean AddSceneModel(int config , ObjectModelEntity scenemodel)
	{
		// A duplicate config is refused and the first model is kept. The same holds for NPC and
		// item models.
		if(m_ObjectModelMaster.FindSceneConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddSceneModel(config, scenemodel); 
		return true;
	}
	
	boolean AddNpcModel(int config,ObjectModelEntity scenemodel)
	{
		if(m_ObjectModelMaster.FindNpcConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddNpcModel(config, scenemodel);
		return true;
	}
	
	ObjectModelEntity FindNpcModel(int config)
	{
		return m_ObjectModelMaster.GetNpcModel(config);
	}
	
	ObjectModelEntity FindItemModel(int config)
	{
		return m_ObjectModelMaster.GetItemModel(config);
	}
	
	boolean AddItemModel(int config, ObjectModelEntity itemmodel)
	{
		if(m_ObjectModelMaster.FindItemConfig(config)) {
			return false; 
		}
		m_ObjectModelMaster.AddItemModel(config, itemmodel);
		return true;
	}
	
	// dimensionÎªÓìÖÖ¿é´óÐ¡(Í¬Ò»ÓìÖÖÖÐ£¬°²Éè·þÎñ¿Í·þÎïÌåÍ¬²½ÏÞÖÆ(Ë®Æ½¾àÀëÇøÓò)
	boolean SetWorldInfo(int left , int top ,int right ,int bottom , int dimension)
	{
		return m_AreaMaster.SetWorldInfo(left, top, right, bottom, dimension);
	}
	
	boolean SetAreaScene(int left,int top,int right,int bottom,int sceneid)
	{
		return m_AreaMaster.SetAreaScene(left, top, right, bottom, sceneid);
	}
	
	
	// ³¡¾°ID
	public int GetSceneID(FIXEDNESSID scene)
	{
		// Registry check only, without the thread check; -1 means no such object.
		if(!m_ObjectMaster.Exists(scene)){
			return -1; 
		}
		return m_ObjectMaster.GetSceneID(scene);
	}
	
	public boolean FindPlayer(String name)
	{
		return m_ClientMaster.GetRole(name) != null;
	}
	
	// check whether the player is in some game world
	public boolean FindPlayerGameWorld(String name)
	{
		return m_ClientMaster.GetPlayerInServer(name)!=null;
	}
	
	boolean FindAccountGameWorld(String account)
	{
		return m_ClientMaster.GetAccountInServer(account) != null;
	}
	
	public boolean DelRole(FIXEDNESSID self,int parm)
	{
		if(!Exists(self)){
			return false;
		}
		// Only class type 2 objects can be deleted. The client is closed before the database
		// delete is requested. DelRoleCallBack later reports name, account and uid through the
		// GameWorld OnLeave.
		if(m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self)) != 2){
			return false;
		}
		String name = m_ObjectMaster.QueryString(self, m_PropertyIndex.m_NameIndex);
		String account = m_ObjectMaster.GetAccount(self);
		String uid = m_ObjectMaster.UID(self);
		TalkID tid = m_ObjectMaster.GetTalkID(self);
		NIOGameServer.m_EntryFunc.CloseClient(tid); 
		NIOGameServer.m_GameDBFunc.DelRole(tid, name, account, uid, parm);
		return true;
	}
	
	public FIXEDNESSID GetPlayer(String name)
	{
		FIXEDNESSID res = m_SceneMaster.GetPlayer(name);
		if(res == null){
			return  FIXEDNESSID_INIT.FIXEDNESSID_INIT(); 
		}
		return res;
	}
	
	// »ñÈ¡¿Í»§¶Ë»òµÇÂ¼·þ»ñÈ¡µÄÒ»Ð©ÐÅÏ¢
	public String GetAccount(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		return m_ObjectMaster.GetAccount(player);
	}
	
	public String GetIP(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		return m_ObjectMaster.GetConfig(player); 
	}
	
	public String GetPsw(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return "";
		}
		return m_ObjectMaster.GetPsw(player);
	}
	
	public int GetGmLevel(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetGmLevel(player);
	}
	
	public int GetAdult(FIXEDNESSID player)
	{ 
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetAdult(player);
	}
	
	public int GetAdultTime(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return 0;
		}
		return m_ObjectMaster.GetAdultTime(player);
	}
	
	public boolean QueryPurse(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex); 
		NIOGameServer.m_GameDBFunc.QueryPurse(account, name); 
		return true; 
	}
	
	public boolean DecPurse(FIXEDNESSID player,int decvalue)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		NIOGameServer.m_GameDBFunc.DecPurse(account, decvalue);
		return true;
	}
	
	public boolean QueryGift(FIXEDNESSID player)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		String name = m_ObjectMaster.QueryString(player, m_PropertyIndex.m_NameIndex); 
		NIOGameServer.m_GameDBFunc.QueryGift(account, name);
		return true; 
	}
	
	public boolean DelGift(FIXEDNESSID player,int time)
	{
		if(!Exists(player)){
			return false;
		}
		String account = m_ObjectMaster.GetAccount(player);
		NIOGameServer.m_GameDBFunc.DelGift(account, time);
		return true;  
	}
	
	void PurseReturn(String name , int value)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddInt(value);
		m_log.info(name + " callback OnCreate Purse:"+value);
		// The purse result reaches scripts through the GameWorld OnCreate, as (name, value).
		m_ClassMaster.OnCreate(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	

	void GiftReturn(String name , ArrayList<String> giftlist , int time)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddInt(time);
		// Gift results go through the GameWorld OnEntry, as name, time, then one string per gift.
		// An empty list gives just the first two.
		for(int i = 0 ; i < giftlist.size() ; ++ i ) {
			varlist.AddString(giftlist.get(i));
		}
		m_ClassMaster.OnEntry(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	
	void DelRoleCallBack(String name , String account , String uid)
	{
		VarList varlist = new VarList();
		varlist.AddString(name);
		varlist.AddString(account);
		varlist.AddString(uid);
		m_ClassMaster.OnLeave(m_ClassMaster.m_GameWorldClassIndex, null, null, varlist);
	}
	
	
	// ÊôÐÔ±ä»¯»Øµ÷ º¯Êý
	void ProCallBack(FIXEDNESSID self,int index,Object oldvalue) 
	{
		int procallindex = m_ObjectMaster.GetProCallBack(self, index); 
		// -1 means the property has no change callback. The callback receives (object, old value).
		if(procallindex!=-1){ 
			Method func = m_OnceCallBaxkMaster.GetPropertyFunc(procallindex);
			try {
				func.invoke(null, new Object[] {self , oldvalue});
			} catch (IllegalAccessException e) {
				m_log.error(e, e);
			} catch (InvocationTargetException e) {
				m_log.error(e, e);
			}
		}
	}
	
	
	@Override
	public String toString() {
		
		return super.toString();
	}
}
