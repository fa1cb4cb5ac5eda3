package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Kernel for game objects. It checks each read and write against the object and its class, stores
 * the value through ObjectMaster, sends the change to clients and then runs the property or record
 * callback.
 */
public class Kernel implements IKernel  {
		
	JavaLog m_log = NIOGameServer.m_log;
	
	ClassMaster m_ClassMaster = new ClassMaster();
	ObjectModelMaster m_ObjectModelMaster =new ObjectModelMaster();
	ObjectMaster m_ObjectMaster = new ObjectMaster();
	
	OnceCallBackMaster m_OnceCallBaxkMaster = new OnceCallBackMaster();
   
	/**
	 * Sends one property change as message 55. An object whose parent is the empty id is never
	 * sent. A public property that is not hidden goes to viewers or to the area. Otherwise the
	 * property must be public or private and goes only to one owning player.
	 */
	void SendPropertyChange(FIXEDNESSID self, int index, Object value){
		if(m_ObjectMaster.Parent(self) == FIXEDNESSID_INIT.FIXEDNESSID_INIT()){
			return;
		}
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if(m_ClassMaster.GetPropertyPuclic(classindex, index) == 1 && m_ObjectMaster.GetHide(self) != 1){
			// The object is marked as changed only on the public path. Private-only changes do not
			// call Change.
			m_ObjectMaster.Change(self);
			
			if(m_ClassMaster.GetClassType(classindex) == 16){
				// send to every player viewing this object
				PlatObject po = new PlatObject();
				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				po.put(m_ClassMaster.GetPropertyName(classindex, index), value);
				
				String postr = po.toString();
				// The viewer count is read again on every pass, but the payload string is built
				// once and shared by all viewers.
				for(int i= 0;i<m_ObjectMaster.GetBoxViewPlayerCount(self);++i){
					SendToClient(55,m_ObjectMaster.GetTalkID((m_ObjectMaster.GetBoxViewPlayer(self,i))),postr);
				}
				
				po.clear();
				po = null;
				
			}else{
				FIXEDNESSID parent = m_ObjectMaster.Parent(self);
				// Area broadcast only happens when the parent has type 1 and the object has an
				// area index of 0 or more. Otherwise nothing is sent.
				if(Type(parent) != 1){
					return;
				}
				int areaindex = m_ObjectMaster.GetAreaIndex(self);
				if(areaindex < 0){
					return;
				}
				
				PlatObject po = new PlatObject();
				PlatObject por = PlatObjectUtils.from(self);
				po.put("objid", por.toString());
				po.put(m_ClassMaster.GetPropertyName(classindex, index), value);
				
				try {
					MsgBroadcastAboutArea(areaindex, (byte) 55, po, self);
				} catch (ServiceException e) {
					m_log.error(e,e);
					
				}
				
				po.clear();
				po = null;
			}
		}else{
			if(m_ClassMaster.GetPropertyPuclic(classindex,index) != 1 && m_ClassMaster.GetPropertyPrivate(classindex,index)!=1){
				return;
			}
			//条件判断,只发给对应的玩家
			if(m_ClassMaster.GetClassType(classindex) != 2 &&
					m_ClassMaster.GetClassType(classindex) != 16 &&
					m_ClassMaster.GetClassType(classindex) != 8){
				return;
			}
			FIXEDNESSID sendobj = self;
			// For type 16 the receiver is the direct parent. For type 8 it is the game-world
			// parent. The receiver must have type 2 or the message is dropped.
			if(m_ClassMaster.GetClassType(classindex) == 16){
				sendobj = Parent(self);
				if(Type(sendobj) != 2){
					return;
				}
			}
			
			if(m_ClassMaster.GetClassType(classindex) == 8){
				sendobj = GetGameWorldParent(self);
				if(Type(sendobj) != 2){
					return;
				}
			}
			PlatObject po = new PlatObject();
			PlatObject por = PlatObjectUtils.from(self);
			po.put("objid", por.toString());
			po.put(m_ClassMaster.GetPropertyName(classindex,index), value);
			SendToClient(55,m_ObjectMaster.GetTalkID(sendobj),po.toString());
			
			po.clear();
			po = null;
			por.clear();
			por =null;
			
		}
	}
	
	public boolean SetInt(FIXEDNESSID self, int index, int value) {
		if(index == com.d2.serv.game.Public.PropertyIndex.IsWaitPurse) {
			m_log.info("-----玩家等待钱包设置，value: " + value);
		}
		// The thread check comes before Exists here, while SetString and SetObject check Exists
		// first. Either failing returns false with no message and no callback.
		if(!IsInThread(self)){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		// The old value is read before the write so the callback can receive it. Clients are told
		// about the change before the callback runs.
		int oldvalue = m_ObjectMaster.QueryInt(self,index);
		if(m_ObjectMaster.SetInt(self,index,value) == false){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetFloat(FIXEDNESSID self, int index, float value) {
		if(!IsInThread(self)){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		float oldvalue = m_ObjectMaster.QueryFloat(self,index);
		if(!m_ObjectMaster.SetFloat(self,index,value)){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetString(FIXEDNESSID self, int index, String value) {
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		String oldvalue = m_ObjectMaster.QueryString(self,index);
		if(!m_ObjectMaster.SetString(self,index,value)){
			return false;
		}
		
		SendPropertyChange(self,index,value);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean SetObject(FIXEDNESSID self, int index, FIXEDNESSID value) {
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		FIXEDNESSID oldvalue = m_ObjectMaster.QueryObject(self,index);
		if(!m_ObjectMaster.SetObject(self,index,value)){
			return false;
		}
		
		// Object ids go to clients as the string form of their PlatObject, not as the raw id.
		PlatObject povalue = PlatObjectUtils.from(value);
		SendPropertyChange(self,index,povalue.toString());
		ProCallBack(self,index, oldvalue);
		return true;
	}
	
	public boolean IncInt(FIXEDNESSID self, int index, int inc) {
		// An increment of zero returns false and sends nothing.
		if(inc == 0 ){
			return false;
		}
		if(!m_ObjectMaster.Exists(self)){
			return false;
		}
		if(!IsInThread(self)){
			return false;
		}
		
		int oldvalue = m_ObjectMaster.QueryInt(self,index);
		// This is plain int addition, so the result wraps past Integer.MAX_VALUE.
		int res = oldvalue + inc;
		if(!m_ObjectMaster.SetInt(self,index,res)){
			return false;
		}
		
		SendPropertyChange(self,index,res);
		ProCallBack(self,index, oldvalue);
		return true;
	}
	public int QueryInt(FIXEDNESSID self, int index) {
		// A missing object or the wrong thread gives the default value, the same as a stored 0, ""
		// or empty id. Callers cannot tell these cases apart.
		if(!m_ObjectMaster.Exists(self)){
			return 0;
		}
		if(!IsInThread(self)){
			return 0;
		}
		return m_ObjectMaster.QueryInt(self,index);
	}
	
	public float QueryFloat(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return (float)0.0;
		}
		if(!IsInThread(self)){
			return (float)0.0;
		}
		return m_ObjectMaster.QueryFloat(self,index);
	}
	
	public String QueryString(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return "";
		}
		if(!IsInThread(self)){
			return "";
		}
		return m_ObjectMaster.QueryString(self,index);
	}
	
	public FIXEDNESSID QueryObject(FIXEDNESSID self, int index) {
		if(!m_ObjectMaster.Exists(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if(!IsInThread(self)){
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		return m_ObjectMaster.QueryObject(self,index);
	}

	int PropertyType(FIXEDNESSID self, int index){
		return m_ObjectMaster.PropertyType(self, index);
	}
	
	int PropertyIndex(FIXEDNESSID self, String name){
		int classindex = m_ObjectMaster.GetClassIndex(self);
		return m_ClassMaster.FindPropertyIndex(classindex, name);    
	}
	    
	int PropertyAtOnce(FIXEDNESSID self, int index){
	    int classindex = m_ObjectMaster.GetClassIndex(self); 
	    return m_ClassMaster.GetPropertyAtonce(classindex, index);    
	}
	
	//config
	ObjectModelEntity GetConfigModel(String config){
		
		// The first character picks the table and the rest is parsed as the id. For example,
		// "i1001" gives item model 1001. A non-numeric rest throws NumberFormatException. An
		// unknown letter or a string shorter than 2 gives null.
		if(config.length() < 2){
			return null;
		}
		String a = config.substring(0,1);
		
		int conf = Integer.parseInt(config.substring(1,config.length()));
		ObjectModelEntity model = null;
		
		switch (a.toCharArray()[0]) {
			case 'i':
				model = m_ObjectModelMaster.GetItemModel(conf);
				break;
			case 'n':
				model = m_ObjectModelMaster.GetNpcModel(conf);
				break;
			case 's':
				model = m_ObjectModelMaster.GetSceneModel(conf);
				break;
			default:
				return null;
		}
		return model;
	}
	
	public int GetConfigClassIndex(String config){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return -1;
		}
		return model.GetClassIndex();
	}

	public int QueryConfigInt(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}		
		
		int classindex = model.GetClassIndex();
		
		// The cast below unboxes a stored Integer. The class type check keeps other property types
		// from reaching it.
		if(m_ClassMaster.GetPropertyType(classindex, index) != 1){
			return 0;
		}
		
		Object v = model.GetConfigValue(index);
		if (v == null) {
			return 0;
		}
		return (int) v;
	}
	
	public float QueryConfigFloat(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return (float)0.0;
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetPropertyType(classindex, index) != 2){
			return (float)0.0;
		}
		
		Object v = model.GetConfigValue(index);
		if(v == null){
			return (float)0.0;
		}
		return (float) v;
	}
	
	public String QueryConfigString(String config, int index){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return "";
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetPropertyType(classindex, index) != 3){
			return "";
		}
		
		Object v = model.GetConfigValue(index);
		if(v == null){
			return "";
		}
		return (String) v;
	}

	public int GetConfigRecordRows(String config, int recindex){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}
		return model.GetRecRows(recindex);
	}

	public int QueryConfigRecordInt(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return 0;
		}
	
		int classindex = model.GetClassIndex();
	
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 1){
			return 0;
		}	
	
		Object v = model.GetConfigRecValue(recindex, row, clo);
		if(v == null){
			return 0;
		}
		return (int) v;
	}

	public float QueryConfigRecordFloat(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return (float) 0.0;
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 2){
			return (float)0.0;
		}
		
		Object v = model.GetRecValue(recindex, row, clo);
		if(v == null){
			return (float) 0.0;
		}
		return (float) v;
	}

	public String QueryConfigRecordString(String config, int recindex, int row, int clo){
		ObjectModelEntity model = GetConfigModel(config);
		if(model == null){
			return "";
		}
		
		int classindex = model.GetClassIndex();
		
		if(m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 3){
			return "";
		}
		
		Object v = model.GetRecValue(recindex, row, clo);
		if(v == null){
			return "";
		}
		return (String) v;
	}

	void RecordCallBack(FIXEDNESSID self, int recindex, int type, int row, int clo){
		    // -1 means no record callback is registered. The method is invoked statically with a
		    // null receiver. Exceptions it throws are logged and not passed on.
		    int reccallindex = m_ObjectMaster.GetRecordCallBack(self, recindex);
		    if (reccallindex != -1) {
		        Method func = m_OnceCallBaxkMaster.GetRecordFunc(reccallindex);
		        try {
					func.invoke(null, self, type, row, clo);
				} catch (IllegalAccessException e) {
					m_log.error(e,e);
				} catch (InvocationTargetException e) {
					m_log.error(e,e);
				}
		    }
		}

	void SendRecordChange(FIXEDNESSID self, int recindex, int row, int clo, 
		        int type, Object value){
		    // Record changes only go to a type-2 game-world parent, as message 56.
		    FIXEDNESSID sendobj = GetGameWorldParent(self);
		    if (Type(sendobj) != 2) {
		        return ;
		    }
		    
		    PlatObject po = new PlatObject();
		    PlatObject objid = PlatObjectUtils.from(self);
		    po.put("objid",objid.toString());
		    objid.clear();
		    objid = null;
		    
		    int classindex = m_ObjectMaster.GetClassIndex(self);
		    po.put("recname",m_ClassMaster.GetRecordName(classindex, recindex));
		    po.put("type",type);
		    
		    // Type 1 sends one cell, 2 a whole replaced row, 3 only a row index and 5 an added
		    // row. Other types send just the object id, record name and type.
		    switch (type) {
		        case 1:{
		        	po.put("row",row);
		        	po.put("clo", clo);
		        	po.put("value",value);
		        }
		        break;
		        case 2:{
		        	po.put("row",row);
		            PlatObject rowjs = new PlatObject();
		            String c="c";
		            VarList var = (VarList)value;
		            // Row cells are keyed c0..c(clo-1). For example, clo = 3 gives c0, c1 and c2.
		            // Object cells (type 5) are sent as their id string.
		            for (int i=0; i<clo; ++i) {
		                String cx = c + Integer.toString(i);
		                if (var.Type(i) == 5) {
		                	FIXEDNESSID vid = var.ObjectValue(i);
		                	PlatObject vobj = PlatObjectUtils.from(vid);
		                	rowjs.put(cx,vobj.toString());
		                } else {
		                	rowjs.put(cx,var.GetValue(i));
		                }
		            }
		            
		            po.put("rowsvalue",rowjs.toString());
		            rowjs.clear();
		            rowjs = null;
		        }
		        break;
		        case 3:{
		        	po.put("row", row);
		        }
		        break;
		        case 5:{
		        	po.put("row", row);
		            PlatObject rowjs = new PlatObject();
		            String c="c";
		            VarList var = (VarList)value;
		            for (int i=0; i<clo; ++i) {
		                String cx = c + Integer.toString(i);
		                if (var.Type(i) == 5) {
		                	FIXEDNESSID vid = var.ObjectValue(i);
		                	PlatObject vobj = PlatObjectUtils.from(vid);
		                	rowjs.put(cx,vobj.toString());
		                } else {
		                	rowjs.put(cx,var.GetValue(i));
		                }
		            }
		            
		            po.put("rowsvalue",rowjs.toString());
		            rowjs.clear();
		            rowjs = null;
		        }
		        break;
				default:
					break;
		    }
		    
		    SendToClient(56, 
		            m_ObjectMaster.GetTalkID(sendobj), po.toString());
		    
		    po.clear();
		    po = null;
		}

	public boolean AddRecordRows(FIXEDNESSID self, int recindex, int rows, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    // Every check runs before any change, so a rejected row leaves the record untouched.
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    int row = m_ObjectMaster.GetRecordRows(self, recindex);
	    if (row >= m_ClassMaster.GetRecordMaxRows(classindex, recindex)) {
	        return false;
	    }
	    // rows is -1 to append, or an insert position from 0 up to the current row count. A
	    // position equal to the count also inserts at the end.
	    if ((rows != -1) && (rows < 0 || rows > m_ObjectMaster.GetRecordRows(self, recindex))) {
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    if (value.Size() != clos) {
	        return false;
	    }
	    for (int i=0; i<clos; i++) {
	        if (m_ClassMaster.GetRecordClosType(classindex, recindex, i) != value.Type(i)) {
	            return false;
	        }
	    }
	    
	    int key = m_ClassMaster.GetRecordKey(classindex, recindex);
	    // When the record has a key column, a row whose key value is already present is refused.
	    if(key != -1 && (m_ObjectMaster.FindRecordKey(self, recindex, value.GetValue(key)))){
	    	return false;
	    }
	    m_ObjectMaster.AddRecordRows(self, recindex, rows);
	    // -1 appends at the end
	    int r = rows;
	    if (r == -1) {
	        // After an append, the new row is the last one, so its index is the new count minus
	        // one.
	        r = m_ObjectMaster.GetRecordRows(self, recindex) - 1;
	    }
	    for (int i=0; i<clos; i++) {
	    	// Cells are filled in column order by the declared column type. Types were checked
	    	// against value above, so the default branch is only reached for a column type outside
	    	// 1, 2, 3 and 5.
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case 1:{
					m_ObjectMaster.AddRecoreValue(self, recindex, r, value.IntValue(i));
				}
				break;

				case 2:{
					m_ObjectMaster.AddRecoreValue(self, recindex, r, value.FloatValue(i));
				}
				break;

				case 3:{
					m_ObjectMaster.AddRecoreValue(self, recindex, r, value.StringValue(i));
				}
				break;

				case 5:{
					m_ObjectMaster.AddRecoreValue(self, recindex, r, value.ObjectValue(i));
				}
				break;

				default:{
					m_log.error("addrecord rows type err!");
				}
				break;
			}
	    }
	    if (key != -1) {
	        // The key map is updated only after all cells are stored, so it points at a complete
	        // row.
	        m_ObjectMaster.AddRecordValueMap(self, recindex, r, value.GetValue(key));
	    }
	    if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
	        // The client message receives rows as passed, which is -1 for an append. The callback
	        // receives the row count from before the insert.
	        SendRecordChange(self,recindex,rows, clos, 5, value);
	    }
	    RecordCallBack(self, recindex, 5,row, clos);
	    return true;
	}

	public boolean SetRecordRows(FIXEDNESSID self, int recindex, int row, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    // Only an existing row can be replaced. Use AddRecordRows to grow the record.
	    if(row < 0 || row >= m_ObjectMaster.GetRecordRows(self, recindex)){
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    if (value.Size() != clos) {
	        return false;
	    }
	    for (int i=0; i<clos; i++) {
	        if (m_ClassMaster.GetRecordClosType(classindex, recindex, i) != value.Type(i)) {
	            return false;
	        }
	    }
	    
	    for (int i=0; i<clos; i++) {
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case 1:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.IntValue(i));
				}
				break;
				
				case 2:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.FloatValue(i));
				}
				break;
				
				case 3:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.StringValue(i));
				}
				break;
				
				case 5:{
					m_ObjectMaster.SetRecordValue(self, recindex, row, i, value.ObjectValue(i));
				}
				break;
				default:{
					
				}
				break;		
			}
	    }
	    
	    if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
	    	SendRecordChange(self, recindex, row, clos, 2, value);
	    }
	    
	    RecordCallBack(self, recindex, 2, row, clos);
	    return true;
	}
		
	public boolean  QueryRecordRowsValue(FIXEDNESSID self, int recindex, int row, VarList value){
		if(!Exists(self)){
			return false;
		}
	    int classindex = m_ObjectMaster.GetClassIndex(self);
	    if(recindex < 0 || recindex >= m_ClassMaster.GetRecordMaxCount(classindex)){
	        return false;
	    }
	    if(!m_ClassMaster.FindRecord(classindex, recindex)){
	        return false;
	    }
	    if(row < 0 || row >= m_ObjectMaster.GetRecordRows(self, recindex)){
	        return false;
	    }
	    
	    int clos = m_ClassMaster.GetRecordClos(classindex, recindex);
	    
	    // Values are appended to the caller's VarList, so a list that is not empty keeps its
	    // earlier entries ahead of this row.
	    for (int i=0; i<clos; ++i) {
	    	switch (m_ClassMaster.GetRecordClosType(classindex, recindex, i)) {
				case 1:{
					value.AddInt((int) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case 2:{
					value.AddFloat(
		                    (float) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case 3:{
					value.AddString(
		                    (String) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				
				case 5:{
					value.AddObject(
		                    (FIXEDNESSID) m_ObjectMaster.GetRecordValue(self, recindex, row, i));
				}
				break;
				default:{
					
				}
				break;		
			}
	    }
	    
	    
	    return true;
	}
	
}
