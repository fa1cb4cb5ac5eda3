/*
 * Holds one named domain of shared data as a list of Field objects, each carrying properties,
 * records (tables) and heartbeat entries, and exposes the IDomain operations that create, change,
 * query and remove them by index. Every change to a visible property or record, and every field
 * added or removed, enqueues an IClientMsg stamped with m_Index on a bounded send queue, which is
 * read back through GetMultiSendMsg or GetSendMsg. A second bounded queue takes incoming
 * PubDataMessage objects. Player and world commands are built as PubDataMessage objects and handed
 * to NIOPubDataServer. Save and HeartSave write fields to the database, either directly or through
 * the server's save thread. Field indices are list positions that never shift, because removal
 * empties a slot instead of deleting it.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.clientmsg.AddDomainFieldMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddFieldPropMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddFieldRecordMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddRecordCloMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddRecordRowMsg;
import com.d2.serv.pubdata.Domain.clientmsg.ClearRecordMsg;
import com.d2.serv.pubdata.Domain.clientmsg.CustGameMsg;
import com.d2.serv.pubdata.Domain.clientmsg.DelRecordRowMsg;
import com.d2.serv.pubdata.Domain.clientmsg.IClientMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveDomainFieldMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveFieldPropMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveFieldRecordMsg;
import com.d2.serv.pubdata.Domain.clientmsg.SetFieldPropMsg;
import com.d2.serv.pubdata.Domain.clientmsg.SetRecordCellMsg;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于实例化
 * 用于Domain相关
 */
public class Domain implements IDomain
{
	/**
	 * Shares the server's static logger, so Trace output and queue-full errors from every domain
	 * go to the same log.
	 */
	JavaLog  m_log = NIOPubDataServer.m_log;
	private String    m_DomainName;
	/**
	 * Save returns at once when this is false, so no field is written and no removed field is
	 * deleted.
	 */
	private boolean   m_Save = false;
	/**
	 * Only SaveDomainLog checks this flag; SavePlayerLog writes regardless.
	 */
	private boolean   m_IsLogSave = false;
	private IDomainServer m_DomainServer;
	
//*******************
// Model and index
//*******************
	private HeartMaster               m_HeartManager = new HeartMaster();
	/**
	 * The position in this list is the field index used by every public method and sent in client
	 * messages. RemoveField sets a slot to null rather than shifting the list, so later fields
	 * keep their indices and any loop over it must skip nulls.
	 */
	private List<Field>               m_Field        = new ArrayList<Field>();
	/**
	 * Fields taken out by RemoveField, kept so that Save can issue a database delete for each one
	 * by name.
	 */
	private List<Field>				  m_RemovedFields = new ArrayList<Field>();
	/**
	 * Only Lock and UnLock take this lock; none of the model methods in this class acquire it
	 * themselves.
	 */
	private ReentrantLock             m_Lock         = new ReentrantLock();	
	/**
	 * Index of this domain, passed as the first argument of every client message built here.
	 */
	private int                       m_Index;	    
	private String                    m_ServerId;
//**************
// DomainThread
//**************
	private HeartFuncMaster           m_HeartFuncMaster = new HeartFuncMaster();
	private NIOPubDataServer          m_PubDataServer;
	private JsMaster                  m_JsMaster = new JsMaster();
	/**
	 * Guards m_PubDataMessage, including the swap of the whole list in GetMultiMessage.
	 */
	private ReentrantLock             m_MsgLock    = new ReentrantLock();
	private LinkedList<PubDataMessage> m_PubDataMessage = new LinkedList<PubDataMessage>();
	DomainRunnable                    m_DomainRunnable = new DomainRunnable(this);
    /**
     * Time of the last periodic save started by HeartSave, in local milliseconds.
     */
    long                              m_SaveTime = 0;
    /**
     * Offset in milliseconds added to the local clock to get game world time; set by SetTime and
     * used by GetGameWorldNow and both log writers.
     */
    long                              m_TimeDiff = 0;
    /**
     * Prefix put before every Trace value so log lines can be traced to this domain.
     */
    String                            m_TraceHead = null;
	
//***************
// DomainSendThread
//**************
	private ReentrantLock             m_SendLock    = new ReentrantLock();
	/**
	 * Outgoing client updates, guarded by m_SendLock and capped at
	 * DomainServerDefine.DOMAIN_MAX_MSGCOUNT like the inbound queue.
	 */
	private LinkedList<IClientMsg>    m_SendMessage = new LinkedList<IClientMsg>();
	DomainSendThread                  m_DomainSendThread = new DomainSendThread(this);
	
	
	/**
	 * Index, server id and domain server are not set here; they stay at their defaults until
	 * SetIndex, SetServerId and SetDomainServer are called.
	 */
	Domain(String domainName,NIOPubDataServer pdserver,boolean save,boolean isLogSave)
	{
		m_DomainName = domainName;
		m_TraceHead  = m_DomainName + " log: ";
		m_DomainRunnable = new DomainRunnable(this);
		m_DomainSendThread = new DomainSendThread(this);
		m_PubDataServer = pdserver;
		m_Save = save;
		m_IsLogSave = isLogSave;
		// Seeding the save time with the current time makes the first periodic save happen about
		// two minutes after construction rather than at the first HeartSave call.
		m_SaveTime = System.currentTimeMillis();
	}
	
	boolean IsSave()
	{
		return m_Save;
	}
	
	
	void SetIndex(int index)
	{
		m_Index = index;
	}
	
	int GetIndex()
	{
		return m_Index;
	}
	
	HeartMaster getHeartManager() 
	{
		return m_HeartManager;
	}
	
	HeartFuncMaster GetHeartFuncMaster() 
	{
		return m_HeartFuncMaster;
	}
	
	DomainRunnable GetDomainRunnable()
	{
		return m_DomainRunnable;
	}
	
	DomainSendThread GetDomainSendThread()
	{
		return m_DomainSendThread;
	}

	IDomainServer GetDomainServer() {
		return m_DomainServer;
	}

	void SetDomainServer(IDomainServer domainserver) {
		this.m_DomainServer = domainserver;
	}

	String GetServerId() {
		return m_ServerId;
	}

	void SetServerId(String serverid) {
		this.m_ServerId = serverid;
	}
	
	//***********************//
	//* 以下为消息相关部分*//
	//********************//
	boolean AddPubDataMessage(PubDataMessage msg)
	{
		m_MsgLock.lock();
		try
		{
			// The queue is bounded: when it is full the message is dropped, an error is logged and
			// false is returned, so the caller decides what to do.
			if(m_PubDataMessage.size() >= DomainServerDefine.DOMAIN_MAX_MSGCOUNT)
			{
				m_log.error(m_DomainName + " msglist is full");
				return false;
			}	
			m_PubDataMessage.add(msg);
			return true;
		}
		finally
		{
			m_MsgLock.unlock();
		}	
	}
	
	/**
	 * Hands over the whole queue by swapping in a fresh empty list under the lock, so the caller
	 * can process the batch without holding the lock while producers keep adding. Returns null,
	 * not an empty list, when nothing is queued.
	 */
	LinkedList<PubDataMessage> GetMultiMessage()
	{
		LinkedList<PubDataMessage> msg = null;
		m_MsgLock.lock();
		try
		{
			if(m_PubDataMessage.size() <= 0)
			    return null;
			else
			{
				msg = m_PubDataMessage;
				m_PubDataMessage = new LinkedList<PubDataMessage>();
			}
		}
		finally
		{
			m_MsgLock.unlock();
		}
		return msg;
	}
	
	/**
	 * Pops the oldest single message in FIFO order, or null when empty; it draws from the same
	 * queue as GetMultiMessage.
	 */
	PubDataMessage GetPubDataMessage()
	{
		m_MsgLock.lock();
		try
		{
			if(m_PubDataMessage.size() <= 0)
			    return null;
			else
				return m_PubDataMessage.removeFirst();			
		}
		finally
		{
			m_MsgLock.unlock();
		}
	}

	//***********************//
	//* 以下为消息发送部分  *//
	//********************//
	boolean AddSendMsg(IClientMsg msg)
	{
		m_SendLock.lock();
		try
		{
			// When full, the client update is dropped and only logged. The mutating methods in
			// this class ignore this return value, so a model change already applied stays applied
			// when its message is dropped.
			if(m_SendMessage.size() >= DomainServerDefine.DOMAIN_MAX_MSGCOUNT)
			{
				m_log.error(m_DomainName + " sendmsglist is full");
				return false;
			}	
			m_SendMessage.add(msg);
			return true;
		}
		finally
		{
			m_SendLock.unlock();
		}	
	}
	
	/**
	 * Same swap scheme as GetMultiMessage: the filled list is returned and a new one installed,
	 * and null is returned when nothing waits.
	 */
	LinkedList<IClientMsg> GetMultiSendMsg()
	{
		LinkedList<IClientMsg> msg = null;
		m_SendLock.lock();
		try
		{
			if(m_SendMessage.size() <= 0)
			    return null;
			else
			{
				msg = m_SendMessage;
				m_SendMessage = new LinkedList<IClientMsg>();
			}
		}
		finally
		{
			m_SendLock.unlock();
		}
		return msg;
	}
	
	/**
	 * Single-message FIFO pop from the same send queue, null when empty.
	 */
	IClientMsg GetSendMsg()
	{
		m_SendLock.lock();
		try
		{
			if(m_SendMessage.size() <= 0)
			    return null;
			else
				return m_SendMessage.removeFirst();			
		}
		finally
		{
			m_SendLock.unlock();
		}
	}	

	//*****************************//
	//* 以下各项非常重要          *//
	//* m_Field应为有具体值        *//
	//****************************//
	void fromByteBuffer(List<Object> value)
	{
		// Each element of value must be a byte array holding one serialized Field, in field-index
		// order. All of them are decoded into a new list first, and m_Field is replaced only
		// afterwards, so an exception while decoding leaves the current fields in place.
		int fieldcount = value.size();
		List<Field> readFields = new ArrayList<Field>();
		for(int i=0;i<fieldcount;i++)
		{			
			byte[] domainBytes = (byte[])value.get(i);			
			BinaryBuf buffer = new BinaryBuf(domainBytes);
			Field readField = new Field();
			readField.fromByteBuffer(buffer);
			readFields.add(readField);
			buffer.Clear();
		}
		m_Field = readFields;
		// Each loaded field gets its back-reference to this domain only after the list is
		// installed; m_RemovedFields is left untouched by loading.
		for(int i=0;i<m_Field.size();i++)
		{
			m_Field.get(i).setDomain(this);
		}
	}
		
	String GetDomainName()
	{
		return m_DomainName;
	}

	//*****************************//
	//* 以下各项是IDomain 继承下来 *//
	//****************************//
	public String GetWorkPath()
	{
		return Config.m_Resource;
	}

	public Object JsRunFun(String scriptFile,String funcName,Object []inparams)
	{
		// The three parts are joined with no separator added, so for example "res/" + "script/" +
		// "a.js" gives "res/script/a.js"; the configured values must carry their own slashes.
		String jspath = Config.m_Resource + Config.m_ScriptPath + scriptFile;
		return m_JsMaster.callJsFunc(jspath,funcName,inparams);
	}

	public void Trace(Object value)
	{
		// Trace writes at error level so the message appears whatever lower levels are filtered.
		m_log.error(m_TraceHead + value);
	}
		
	void SetTime(long time)
	{
		// Only the offset from the local clock is stored. For example, if the local time is
		// 1000000 ms and time is 1005000 ms, m_TimeDiff becomes 5000.
		m_TimeDiff = time - System.currentTimeMillis();
	}
	
	public int  GetGameWorldNow()
	{		
		// Adds the stored offset to the local millisecond clock and scales to whole seconds by
		// truncation. For example, a local time of 1000000 ms with m_TimeDiff 5000 gives 1005000
		// ms, which becomes 1005.
		return (int)((System.currentTimeMillis() + m_TimeDiff) * 0.001);
	}
	
	
	/**
	 * Looks up a public method named funcname whose parameters are Integer, Long and Integer. If
	 * none exists the error is logged and null is passed on, so HeartFuncMaster.DeclareHeart
	 * decides the result.
	 */
	public boolean DeclareHeart(int index,Class userclass,String funcname)
	{
		Method method = null;
		try {
			method = userclass.getMethod(funcname,Integer.class,Long.class,Integer.class);
		} catch (NoSuchMethodException e) {
			m_log.error(e,e);
		}	
		return m_HeartFuncMaster.DeclareHeart(index, method);
	}
	
	public boolean FindHeart(int fieldindex,int heartindex)
	{
		return GetHeart(fieldindex,heartindex) != null;
	}
	
	HeartObject GetHeart(int fieldindex,int heartindex)
	{
		// ArrayList.get throws for an index outside the list; the null check covers slots emptied
		// by RemoveField.
		Field field = m_Field.get(fieldindex);
		if(field == null)
			return null;
		return field.FindHeart(heartindex);
	}
	
	public boolean AddHeartBeat(int fieldindex,int heartindex,int time)
	{
		return AddHeartBeatCount(fieldindex,heartindex,time,-1);
	}
	/**
	 * A heartbeat needs its function declared first through DeclareHeart under the same
	 * heartindex. HeartMaster then hands out a serial, with -1 meaning refusal. The field's
	 * existing heart object for that index is reused, otherwise created, and all its settings are
	 * overwritten. AddHeartBeat reaches here with count -1.
	 */
	public boolean AddHeartBeatCount(int fieldindex,int heartindex,int time, int count)
	{
		Method func = m_HeartFuncMaster.GetFunc(heartindex);
		if(func == null)
			return false;
		int serial = m_HeartManager.AddHeart(heartindex,fieldindex);
		if(serial == -1)
			return false;
		Field field = m_Field.get(fieldindex);
		if(field == null)
			return false;
		HeartObject heart = field.FindHeart(heartindex);
		if (heart == null) 
			heart = field.AddHeart(heartindex);
		// Resetting the count and setting m_OldTime to the current millisecond clock restarts the
		// schedule even when an existing heart is being redeclared.
		heart.m_Count 		= 0;
		heart.m_MaxCount 	= count;
		heart.m_Frequency 	= time;
		heart.m_HeartIndex	= heartindex;
		heart.m_HeartSerial = serial;
		heart.m_OldTime		= System.currentTimeMillis();
		return true;
	}
	
	public boolean RemoveHeart(int fieldindex,int heartindex)
	{
		Field field = m_Field.get(fieldindex);
		if(field == null)
			return false;
		// Only the field's heart entry is removed here; HeartMaster is not called.
		return field.RemoveHeart(heartindex);
	}

	public int FindField(String fieldName)
	{
		// A linear scan that skips emptied slots and returns the first name match, or -1. A
		// removed field's name is therefore no longer found and can be created again.
		for(int i = 0; i < m_Field.size(); i++)
		{
			if(m_Field.get(i) != null && fieldName.equals(m_Field.get(i).GetFieldName()))
			{
				return i;
			}
		}
		return -1;
	}


	public boolean CreateField(String fieldName)
	{
		// Names must be unique among live fields. The new field is always appended, so its index
		// is size minus one, which the client message carries; emptied slots are never reused.
		int fieldIdx = FindField(fieldName);
		if(fieldIdx != -1) return false;

		Field field = new Field(fieldName);
		m_Field.add(field);
		AddDomainFieldMsg msg = new AddDomainFieldMsg(m_Index, m_Field.size() - 1, fieldName);
		AddSendMsg(msg);
		return true;
	}

	void Lock()
	{
		// A ReentrantLock must be released by the thread that took it; UnLock from another thread
		// throws IllegalMonitorStateException.
		m_Lock.lock();
	}

	void UnLock()
	{
		m_Lock.unlock();
	}
	
	int GetFieldCount()
	{
		// The count includes slots emptied by RemoveField, so GetField can return null for an
		// index below it.
		return m_Field.size();
	}
	
	Field GetField(int index)
	{
		return m_Field.get(index);
	}
		
	int GetRemoveFieldCount(){
		return m_RemovedFields.size();
	}
	
	Field GetRemoveField(int index){
		return m_RemovedFields.get(index);
	}
	
	public void RemoveField(int fieldIdx) {
		// The slot is nulled instead of removed so the other fields keep their indices. The field
		// is kept for the database delete in Save, and the removal message is sent whatever the
		// visibility of the field's contents.
		Field removed = m_Field.get(fieldIdx);
		m_RemovedFields.add(removed);
		m_Field.set(fieldIdx, null);
		RemoveDomainFieldMsg msg = new RemoveDomainFieldMsg(m_Index, fieldIdx);
		AddSendMsg(msg);
	}

	// 类型码: 1 int, 2 float, 3 string, 5 object, 6 long
	Object GetInitValue(int type) {
		switch (type) {
		case 1:
			return 0;
		case 2:
			return 0f;
		case 3:
			return "";
		case 5:
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		return null;
	}

	// property
	public boolean CreateProperty(int fieldIdx, String key, int type, boolean isSave, boolean isVisible) {
		// The field assigns the property index, with -1 meaning it refused the key. GetInitValue
		// is called once for the stored value and again for the message, so both start from the
		// same default.
		int propindex = m_Field.get(fieldIdx).CreateProperty(key, isSave, isVisible, type, GetInitValue(type));
		if (propindex == -1)
			return false;
		
		// Properties that are not visible live only on the server; no message goes out for them.
		if (isVisible) {
			AddFieldPropMsg msg = new AddFieldPropMsg(m_Index, fieldIdx, propindex, key, type, GetInitValue(type));
			AddSendMsg(msg);
		}
		
		return true;
	}

	public int FindPropertyIndex(int fieldIdx,String name)
	{
		return m_Field.get(fieldIdx).FindProperty(name);
	}

	/**
	 * The type code passed to setPropVal (1 here, 2, 3 and 5 in the setters below) lets the
	 * property refuse a value of the wrong kind; on refusal nothing is sent and false is returned.
	 */
	public boolean SetInt(int fieldIdx,int propIdx, int value)
	{
		Property prop = m_Field.get(fieldIdx).GetProperty(propIdx);
		if (!prop.setPropVal(1, value))
			return false;
		sendSetPropMsg(prop, fieldIdx, propIdx, value);
		return true;
	}

	public boolean SetFloat(int fieldIdx,int propIdx, float value)
	{
		Property prop = m_Field.get(fieldIdx).GetProperty(propIdx);
		if (!prop.setPropVal(2, value))
			return false;
		sendSetPropMsg(prop, fieldIdx, propIdx, value);
		return true;
	}

	public boolean SetString(int fieldIdx,int propIdx, String value)
	{
		Property prop = m_Field.get(fieldIdx).GetProperty(propIdx);
		if (!prop.setPropVal(3, value))
			return false;
		sendSetPropMsg(prop, fieldIdx, propIdx, value);
		return true;
	}

	public boolean SetObject(int fieldIdx,int propIdx, FIXEDNESSID value)
	{
		Property prop = m_Field.get(fieldIdx).GetProperty(propIdx);
		if (!prop.setPropVal(5, value))
			return false;
		sendSetPropMsg(prop, fieldIdx, propIdx, value);
		return true;
	}

	public int GetPropertyType(int fieldIdx, int propIdx) {
		return m_Field.get(fieldIdx).GetProperty(propIdx).getPropType();
	}

	public int QueryInt(int fieldIdx,int propIdx)
	{
		// A null stored value is mapped to the type's default: 0 here, 0f, "" or
		// FIXEDNESSID_INIT() in the queries below. Any other value is cast to the requested type.
		Object value = m_Field.get(fieldIdx).GetProperty(propIdx).getPropVal(1);
		return value == null? 0 : (Integer)value;
	}

	public float QueryFloat(int fieldIdx,int propIdx)
	{
		Object value = m_Field.get(fieldIdx).GetProperty(propIdx).getPropVal(2);
		return value == null? 0f : (Float)value;
	}

	public String QueryString(int fieldIdx,int propIdx)
	{
		Object value = m_Field.get(fieldIdx).GetProperty(propIdx).getPropVal(3);
		return value == null? "" : (String)value;
	}

	public FIXEDNESSID QueryObject(int fieldIdx,int propIdx)
	{
		Object value = m_Field.get(fieldIdx).GetProperty(propIdx).getPropVal(5);
		return value == null? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : (FIXEDNESSID)value;
	}

	public void RemoveProperty(int fieldIdx, int propIdx) {
		Property removed = m_Field.get(fieldIdx).RemoveProperty(propIdx);
		// Only visible properties are announced to clients, matching CreateProperty.
		if (removed.IsVisible()) {
			RemoveFieldPropMsg msg = new RemoveFieldPropMsg(m_Index, fieldIdx, propIdx);
			AddSendMsg(msg);
		}
	}
  
	//Record
	public boolean CreateRecord(int fieldIdx,String name,int maxRows,boolean isSave,boolean isVisible,int[] colsDef)
	{
		// Record names must be unique within the field. The index is looked up again after
		// creation because the field's CreateRecord result is not used, and that index goes into
		// the message.
		int tableIdx = FindRecIndex(fieldIdx,name);
		if(tableIdx != -1) return false;
		
		m_Field.get(fieldIdx).CreateRecord(name, maxRows,isSave, isVisible, colsDef);
		tableIdx = FindRecIndex(fieldIdx,name);
		if (isVisible) {
			AddFieldRecordMsg msg = new AddFieldRecordMsg(m_Index, fieldIdx, tableIdx, name, maxRows, colsDef);
			AddSendMsg(msg);
		}
		return true;
	}

	public boolean SetRecordMaxRows(int fieldIdx,int recindex,int maxRow)
	{
		// Out-of-range record indices return false. A change of the row limit sends no client
		// message.
		if(recindex < 0 || recindex >= m_Field.get(fieldIdx).GetRecordCount())
			return false;
		
		Record record =  m_Field.get(fieldIdx).GetRecord(recindex);
		record.SetMaxRows(maxRow);
		return true;
	}

	public boolean AddRecordClos(int fieldIdx,int recindex,int clo,int type,int allclos)
	{
		if(recindex < 0 || recindex >= m_Field.get(fieldIdx).GetRecordCount())
			return false;		
		Record record =  m_Field.get(fieldIdx).GetRecord(recindex);
		// The record decides whether the column is accepted; allclos goes to the record only,
		// while the message carries the column and its type.
		if (!record.AddRecordClos(clo,type,allclos))
			return false;		
		if (record.IsVisible()) {
			AddRecordCloMsg msg = new AddRecordCloMsg(m_Index, fieldIdx, recindex, clo, type);
			AddSendMsg(msg);
		}
		return true;
	}

	public int FindRecIndex(int fieldIdx,String name)
	{
		return m_Field.get(fieldIdx).FindRecord(name);
	}


	public void RemoveRecord(int fieldIdx,int tableIdx)
	{
		// Out-of-range indices are ignored silently. The removal message is queued before the
		// detached record is cleared.
		if(tableIdx < 0 || tableIdx >= m_Field.get(fieldIdx).GetRecordCount())
			return;
		Record removed = m_Field.get(fieldIdx).RemoveTable(tableIdx);
		if (removed != null) {
			if (removed.IsVisible()) {
				RemoveFieldRecordMsg msg = new RemoveFieldRecordMsg(m_Index, fieldIdx, tableIdx);
				AddSendMsg(msg);
			}
			removed.ClearRecord();
		}
	}

	public void ClearRecord(int fieldIdx,int tableIdx)
	{
		// Bounds are checked as in RemoveRecord; rows are cleared first, then clients are told if
		// the record is visible.
		if(tableIdx < 0 || tableIdx >= m_Field.get(fieldIdx).GetRecordCount())
			return;

		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		table.ClearRecord();
		if (table.IsVisible()) {
			ClearRecordMsg msg = new ClearRecordMsg(m_Index, fieldIdx, tableIdx);
			AddSendMsg(msg);
		}
	}

	public boolean AddRecordRows(int fieldIdx,int tableIdx,int row,VarList rowData)
	{
		// Unlike ClearRecord, no bounds check is done here. The row is sent only when the record
		// accepted it, serialized by getByteRow.
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		boolean res = table.AddRow(row,rowData);
		if (res && table.IsVisible()) {
			AddRecordRowMsg msg = new AddRecordRowMsg(m_Index, fieldIdx, tableIdx, row, getByteRow(rowData));
			AddSendMsg(msg);
		}
		return res;
	}
	
	public VarList QueryRecordRows(int fieldIdx,int tableIdx,int rowIdx)
	{
		return m_Field.get(fieldIdx).GetRecord(tableIdx).GetRowData(rowIdx);
	}

	public void RemoveRecordRows(int fieldIdx,int tableIdx,int rowIdx)
	{
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		// The removal message is sent for visible records whatever RemoveRow did.
		table.RemoveRow(rowIdx);
		if (table.IsVisible()) {
			DelRecordRowMsg msg = new DelRecordRowMsg(m_Index, fieldIdx, tableIdx, rowIdx);
			AddSendMsg(msg);
		}
	}

	public int GetRecordRows(int fieldIdx,int tableIdx)
	{
		// Negative indices and a table index past the record count return 0; a field index past
		// the list still throws from m_Field.get.
		if (fieldIdx < 0 || tableIdx < 0 ||  tableIdx >= m_Field.get(fieldIdx).GetRecordCount())
			return 0;
		return m_Field.get(fieldIdx).GetRecord(tableIdx).GetRecordRows();
	}

	public int GetRecordClos(int fieldIdx,int tableIdx)
	{
		if (fieldIdx < 0 || tableIdx < 0 ||  tableIdx >= m_Field.get(fieldIdx).GetRecordCount())
			return 0;
		return m_Field.get(fieldIdx).GetRecord(tableIdx).GetRecordClos();
	}

	public int GetRecordCloType(int fieldIdx,int tableIdx,int clo)
	{
		if (fieldIdx < 0 || tableIdx < 0 ||  tableIdx >= m_Field.get(fieldIdx).GetRecordCount())
			return 0;
		return m_Field.get(fieldIdx).GetRecord(tableIdx).GetRecordCloType(clo);
	}

	public boolean SetRecordInt(int fieldIdx,int tableIdx,int rowIdx,int colIdx,int value)
	{
		// The type code (1 int, 6 long, 2 float, 3 string, 5 object) is checked by the record; a
		// message is queued only when the store succeeded and the record is visible.
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		if (table.SetRecordValue(rowIdx, colIdx, 1, value)) {
			sendSetCellMsg(table, fieldIdx, tableIdx, rowIdx, colIdx, 1, value);
			return true;
		}
		return false;
	}

	public boolean SetRecordLong(int fieldIdx,int tableIdx,int rowIdx,int colIdx,long value)
	{
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		if (table.SetRecordValue(rowIdx, colIdx, 6, value)) {
			sendSetCellMsg(table, fieldIdx, tableIdx, rowIdx, colIdx, 6, value);
			return true;
		}
		return false;
	}

	public boolean SetRecordFloat(int fieldIdx,int tableIdx,int rowIdx,int colIdx,float value)
	{
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		if (table.SetRecordValue(rowIdx, colIdx, 2, value)) {
			sendSetCellMsg(table, fieldIdx, tableIdx, rowIdx, colIdx, 2, value);
			return true;
		}
		return false;
	}

	public boolean SetRecordString(int fieldIdx,int tableIdx,int rowIdx,int colIdx,String value)
	{
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		if (table.SetRecordValue(rowIdx, colIdx, 3, value)) {
			sendSetCellMsg(table, fieldIdx, tableIdx, rowIdx, colIdx, 3, value);
			return true;
		}
		return false;
	}

	public boolean SetRecordObject(int fieldIdx,int tableIdx,int rowIdx,int colIdx,FIXEDNESSID value)
	{
		Record table = m_Field.get(fieldIdx).GetRecord(tableIdx);
		if (table.SetRecordValue(rowIdx, colIdx, 5, value)) {
			sendSetCellMsg(table, fieldIdx, tableIdx, rowIdx, colIdx, 5, value);
			return true;
		}
		return false;
	}

	public int QueryRecordInt(int fieldIdx,int tableIdx,int rowIdx,int colIdx)
	{
		// The stored value is cast directly with no default, unlike the property queries; unboxing
		// a null result throws NullPointerException.
		return (Integer)m_Field.get(fieldIdx).GetRecord(tableIdx).QueryRecordValue(rowIdx, colIdx, 1);
	}

	public long QueryRecordLong(int fieldIdx,int tableIdx,int rowIdx,int colIdx)
	{
		return (Long)m_Field.get(fieldIdx).GetRecord(tableIdx).QueryRecordValue(rowIdx, colIdx, 6);
	}

	public float QueryRecordFloat(int fieldIdx,int tableIdx,int rowIdx,int colIdx)
	{
		return (Float)m_Field.get(fieldIdx).GetRecord(tableIdx).QueryRecordValue(rowIdx, colIdx, 2);
	}

	public String QueryRecordString(int fieldIdx,int tableIdx,int rowIdx,int colIdx)
	{
		return (String)m_Field.get(fieldIdx).GetRecord(tableIdx).QueryRecordValue(rowIdx, colIdx, 3);
	}
	
	public FIXEDNESSID QueryRecordObject(int fieldIdx,int tableIdx,int rowIdx,int colIdx)
	{
		return (FIXEDNESSID)m_Field.get(fieldIdx).GetRecord(tableIdx).QueryRecordValue(rowIdx, colIdx, 5);
	}

	public int FindRecordInt(int fieldindex ,int recindex,int clo,int value)
	{
		Record record = m_Field.get(fieldindex).GetRecord(recindex);
		// Linear scan over rows returning the first matching row index or -1. The int, long and
		// float searches compare unboxed values; the string and object searches call equals on the
		// stored value.
		for(int i=0;i<record.GetRecordRows();i++)
		{
			if ((Integer)record.QueryRecordValue(i, clo, 1) == value)
				return i;
		}
		return -1;
	}

	public int FindRecordLong(int fieldindex ,int recindex,int clo,long value)
	{
		Record record = m_Field.get(fieldindex).GetRecord(recindex);
		for(int i=0;i<record.GetRecordRows();i++)
		{
			if ((Long)record.QueryRecordValue(i, clo, 6) == value)
				return i;
		}
		return -1;
	}

	public int FindRecordFloat(int fieldindex ,int recindex,int clo,float value)
	{
		Record record = m_Field.get(fieldindex).GetRecord(recindex);
		for(int i=0;i<record.GetRecordRows();i++)
		{
			// Float comparison is exact, so a stored NaN never matches and 0.1f matches only the
			// same float value.
			if ((Float)record.QueryRecordValue(i, clo, 2) == value)
				return i;
		}
		return -1;
	}

	public int FindRecordString(int fieldindex ,int recindex,int clo,String value)
	{
		Record record = m_Field.get(fieldindex).GetRecord(recindex);
		for(int i=0;i<record.GetRecordRows();i++)
		{
			if (record.QueryRecordValue(i, clo, 3).equals(value))
				return i;
		}
		return -1;
	}

	public int FindRecordObject(int fieldindex ,int recindex,int clo,FIXEDNESSID value)
	{
		Record record = m_Field.get(fieldindex).GetRecord(recindex);
		for(int i=0;i<record.GetRecordRows();i++)
		{
			if (record.QueryRecordValue(i, clo, 5).equals(value))
				return i;
		}
		return -1;
	}

	public void BroadcastMsgToGameServer(int custMessageType,VarList parm)
	{
		BinaryBuf buf = new BinaryBuf();
		// Only types 1, 2, 3 and 5 are written, each through its typed adder; entries of any other
		// type, such as 6, are skipped. No target is set, unlike in SendMsgToGameServer.
		for(int i=0;i<parm.Size();i++)
		{
			switch(parm.Type(i))
			{
			case 1:
				buf.addInt(parm.IntValue(i));
				break;
			case 2:
				buf.addFloat(parm.FloatValue(i));
				break;
			case 3:
				buf.addString(parm.StringValue(i));
				break;
			case 5:
				buf.addObject(parm.ObjectValue(i));
				break;
			}
		}
		CustGameMsg msg = new CustGameMsg(m_Index, custMessageType, buf.Package());
		AddSendMsg(msg);
	}

	public void SendMsgToGameServer(String targetServer,int custMessageType,VarList parm)
	{
		BinaryBuf buf = new BinaryBuf();
		// Every entry is written through addTypeValue, so the encoding differs from the typed
		// adders used for broadcast; send-to-all is turned off and only the named server is
		// targeted.
		for(int i=0;i<parm.Size();i++)
			buf.addTypeValue(parm.Type(i),parm.GetValue(i));
		CustGameMsg msg = new CustGameMsg(m_Index, custMessageType, buf.Package());
		msg.setSendToAll(false);
		msg.addTarget(targetServer);
		AddSendMsg(msg);
	}

	//****************
	//* 以下部分向外发送消息
	//****************
	public boolean CommandByPlayerName(String name,int comid,VarList parm)
	{
		// The name and id are appended to the caller's own VarList, after its parameters, so the
		// passed list is changed; null gets a fresh list. The message goes to the server's
		// pub-data thread and true is always returned, as in the methods below.
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.COMMAND_BY_PLAYERNAME);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddString(name);
		var.AddInt(comid);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);		
		return true;
	}

	public boolean CommandByPlayerAccount(String account,int cmdid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.COMMAND_BY_PLAYERACCOUNT);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddString(account);
		var.AddInt(cmdid);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);		
		return true;
	}

	public boolean CustomByPlayerName(String name,int customid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.CUSTOM_BY_PLAYERNAME);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddString(name);
		var.AddInt(customid);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean CustomByPlayerAccount(String account,int customid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.CUSTOM_BY_PLAYERACCOUNT);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddString(account);
		var.AddInt(customid);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean CustomByChannel(int channel,int customid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.SEND_TO_ALL_SERVER);
		message.SetEngine();
		
		// The channel, the id and then each parameter are packed into one binary buffer. The
		// caller's list additionally gets the number 4, an empty string and that packed buffer, so
		// it carries both the raw parameters and the packed copy.
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(channel);
		binarybuf.addInt(customid);
		if(parm != null)
		{
			for(int i=0;i<parm.Size();i++)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		}
		
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddInt(4);
		var.AddOther(new String());		
		var.AddOther(binarybuf.Package());
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean CustomByWorld(int customid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.SEND_TO_ALL_SERVER);
		message.SetEngine();
		
		// Same layout as CustomByChannel without the channel, marked with 7 instead of 4.
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addInt(customid);
		if(parm != null)
		{
			for(int i=0;i<parm.Size();i++)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		}
		
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddInt(7);
		var.AddOther(new String());		
		var.AddOther(binarybuf.Package());
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean SysInfoByPlayerName(String name,int type,String strid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.SYSINFO_BY_PLAYERNAME);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		// Appends name, type, string id and a trailing -1 after the caller's parameters.
		var.AddString(name);
		var.AddInt(type);
		var.AddString(strid);
		var.AddInt(-1);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean SysInfoByWorld(int type,String strid,VarList parm)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.SEND_TO_ALL_SERVER);
		message.SetEngine();
		
		BinaryBuf binarybuf = new BinaryBuf();		
		// The -1 sits inside the packed buffer after the string id and before the parameters; the
		// list is marked with 8.
		binarybuf.addInt(type);
		binarybuf.addString(strid);		
		binarybuf.addInt(-1);
		if(parm != null)
		{
			for(int i=0;i<parm.Size();i++)
				binarybuf.addTypeValue(parm.Type(i),parm.GetValue(i));
		}
		
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddInt(8);
		var.AddOther(new String());		
		var.AddOther(binarybuf.Package());
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;
	}

	public boolean ShowMsgBoxByPlayerName(String name,int msgboxid, int type,String strid,VarList parm,VarList info)
	{
		PubDataMessage message = new PubDataMessage();
		message.setType(PubDataTypeDefine.SHOWMSGBOX_BY_PLAYERNAME);
		message.SetEngine();
		VarList var = parm;
		if(var == null)
			var = new VarList();
		var.AddString(name);
		var.AddInt(msgboxid);
		var.AddInt(type);
		var.AddString(strid);
		// The whole info list is appended as one element through AddOther rather than merged entry
		// by entry.
		var.AddOther(info);
		message.AddParm(var);
		
		m_PubDataServer.AddMsgToPubDataThread(message);	
		return true;	
	}

	private void sendSetPropMsg(Property prop, int fieldIdx, int propIdx, Object value) {
		if (prop.IsVisible()) {
			// The type sent is the property's declared type from getPropType, not the code the
			// setter used.
			SetFieldPropMsg msg = new SetFieldPropMsg(m_Index, fieldIdx, propIdx, prop.getPropType(), value);
			AddSendMsg(msg);
		}
	}

	private void sendSetCellMsg(Record table, int fieldIdx, int tableIdx, int rowIdx, int colIdx, int type, Object value) {
		if (table.IsVisible()) {
			// The cell value is serialized on its own through getByteVal using the setter's type
			// code.
			SetRecordCellMsg msg = new SetRecordCellMsg(m_Index, fieldIdx, tableIdx, rowIdx, colIdx, getByteVal(type, value));
			AddSendMsg(msg);
		}
	}

	private byte[] getByteVal(int type, Object value) {
		BinaryBuf buf = new BinaryBuf();
		BinaryTool.putObjectWithoutType(buf, type, value);
		return buf.Package();
	}

	private byte[] getByteRow(VarList row) {
		BinaryBuf buf = new BinaryBuf();
		for (int i = 0; i < row.Size(); i++) {
			// Each cell is written through getByteVal's helper with the row's own type for that
			// column.
			BinaryTool.putObjectWithoutType(buf, row.Type(i), getRowCellVal(row, i));
		}
		return buf.Package();
	}

	private Object getRowCellVal(VarList row, int col) {
		Object val = null;
		// Types other than 1, 2 and 3, including 6, are read through ObjectValue.
		switch (row.Type(col)) {
		case 1:
			val = row.IntValue(col);
			break;
		case 2:
			val = row.FloatValue(col);
			break;
		case 3:
			val = row.StringValue(col);
			break;
		case 5:
			val = row.ObjectValue(col);
			break;
		default:
			val = row.ObjectValue(col);
		}
		return val;
	}
	
	void Save(int flag)
	{
		// Removed fields are deleted from the database first, by name, before live fields are
		// written.
		if(!m_Save)
			return;
		long now = System.currentTimeMillis();
		for(Field f : m_RemovedFields){
			NIOPubDataServer.m_dbConn.DelField(m_DomainName,f.GetFieldName());
		}
		
		for(Field f : m_Field)
		{
			// 存盘方式标记 -- flag == 1 时每个field都存盘，其他标记按存盘间隔判断是否存盘
			if(f == null || (flag != 1 && (now - f.m_SaveTime) < (60 * Config.m_SaveTime * 1000)))
				continue;
			// 提供每个field的“上次保存时间”记录
			f.m_SaveTime = now;
			long begintime = System.currentTimeMillis();
			BinaryBuf buffer = f.toByteBuffer();
			// 同步，直接从当前线程保存到数据库
			if(flag == 1)
			{	
				byte[] data = buffer.Package();				
				NIOPubDataServer.m_dbConn.SaveFields(m_DomainName,f.GetFieldName(),data);
			}
			else
			{
				// 异步，交由其他线程执行保存到数据库
				m_PubDataServer.AddMsgToSaveThread(m_DomainName,f.GetFieldName(),buffer);
			}
			long endtime = System.currentTimeMillis();
			// The logged time covers serialization plus the database write for flag 1, but only
			// the enqueue otherwise.
			m_log.info(m_DomainName + " " + f.GetFieldName() + " save time:" + (endtime - begintime));
		}	
	}

	void HeartSave(){
        long now = System.currentTimeMillis();
        long time = now - m_SaveTime;

        // After 120000 ms Save(0) runs, and its per-field interval still applies, so a field is
        // written only when both waits have passed. m_SaveTime moves on even when m_Save is false.
        if(time > (120 * 1000)){//two minue
                Save(0);
                m_SaveTime = now;
        }
	}

	//****************
	//* 以下部分SQL日志
	//****************
	public boolean SavePlayerLog(String name,int type,String find,String key1,String key2,String key3,String key4,String note)
	{
		int t = 1;
		if(Config.m_PlayerLogSplit == 1)
		{
			// With split logging on, types outside 0 to 5000 are refused, and the table suffix is
			// type/100 + 1, truncated: 0 gives 1, 250 gives 3, 5000 gives 51. With split off the
			// suffix is always 1.
			if(type < 0 || type > 5000)
				return false;
			
			t = (int)(type * 0.01) + 1;
		}
		
		// The log timestamp is game world time in milliseconds, local clock plus m_TimeDiff.
		NIOPubDataServer.m_dbConn.SavePlayerLog(GetDomainName(),name,type,find,key1,key2,key3,key4,note,System.currentTimeMillis()+m_TimeDiff,String.valueOf(t));
		return true;
	}

	public boolean SaveDomainLog(int type,String find,String note)
	{
		// Domain logs are written only when the domain was created with isLogSave set.
		if(!m_IsLogSave)
			return false;		
		
		NIOPubDataServer.m_dbConn.SaveDomainLog(GetDomainName(),type,find,note,System.currentTimeMillis()+m_TimeDiff);
		return true;
	}
}
