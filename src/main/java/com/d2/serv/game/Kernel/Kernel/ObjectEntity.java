/*
 * Holds the state of one game object: its class index, serial, position, UID, parent and child
 * ids, boxes, typed properties, records, heartbeats, view lists and per-player session data.
 * Children are kept in one of two modes: an open list read through BeginReadChild and GetChild,
 * or, after SetMaxChildCount, a fixed array of slots where an empty slot holds the init id and
 * m_ChildPos keeps the filled slot numbers. Properties are created in order by AddProperty and
 * then read and written by their list position, and each setter reports whether the stored value
 * changed. Records, boxes, views and heartbeats are handed on to helper objects picked by index.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ObjectEntity
{
	//Object 
	int m_ClassIndex = 0;
	/**
	 * Compared by Exists to tell whether a held serial still matches this object.
	 */
	int m_Serial = 0;
	float m_X, m_Y, m_Z, m_Orient;
	String m_UID = "";

	//Father && Child
	FIXEDNESSID m_Parent = FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	
	/**
	 * Starts as an open list. SetMaxChildCount swaps it for an ArrayList of fixed slots.
	 */
	List<FIXEDNESSID> m_Child = new LinkedList<FIXEDNESSID>();
	/**
	 * Cursor shared by BeginReadChild and GetChild, so only one pass can run at a time. Adding or
	 * removing children in the middle of a pass makes the next GetChild throw
	 * ConcurrentModificationException.
	 */
	Iterator<FIXEDNESSID> m_ChildIterator;
	/**
	 * Stays null until SetMaxChildCount. It then holds the slot numbers that AddChild filled, in
	 * the order they were filled.
	 */
	List<Integer> m_ChildPos;
	/**
	 * Zero means open-list mode. Any other value means slot mode with this many slots.
	 */
	int m_MaxChildCount = 0;
	/**
	 * Counts successful adds less removals. In open-list mode it tracks the list size.
	 */
	int m_ChildCount = 0;

	ObjectBox m_Box = new ObjectBox();

	//Property
	List<PropertyValue> m_Property = new ArrayList<PropertyValue>();

	//Record
	List<RecordValue> m_Record = new ArrayList<RecordValue>();
	//Player
	ViewMaster m_ViewMaster;
	/**
	 * Created on the first AddBoxViewPlayer call. Until then the readers return empty results.
	 */
	BoxViewList m_BoxViewList;
	long m_ThreadID;
	int m_SceneID;
	int m_AreaIndex;

	//Talk
	TalkID m_TalkId;
	String m_Config = "";
	int m_Hide;

	Set<Integer> m_MsgBoxSet = new HashSet<Integer>();

	String m_SendString = null;
	/**
	 * Starts at 1, so a new object reports IsChange as true until NoChange is called.
	 */
	int m_ValueChange = 1;

	int m_GmLevel = 0;

	//Adult
	int m_Adult = 0;
	int m_AdultTime = 0;


	//Save
	boolean m_CanSave = true;
	long m_LastSaveTime = 0;
	
	String m_Account;
	String m_Psw;
	
	/**
	 * Null until SetAccount builds it, so GetCustomFrequency and SetCustomFrequency need
	 * SetAccount to run first.
	 */
	ArrayList<Long> m_CustomFrequency;

	//heartbeat
	Map<Integer, ObjHeart> m_Heart = new TreeMap<Integer, ObjHeart>();
	/**
	 * Raw iterator over the TreeMap entries, so GetHeart returns heartbeats in ascending index
	 * order.
	 */
	Iterator m_HeartIterator;


	
	ObjectEntity()
	{
		m_LastSaveTime = System.currentTimeMillis();
	}

	/**
	 * Empties children, properties and records only. The child counters, the slot size, heartbeats
	 * and all other fields keep their values.
	 */
	void Clear()
	{
		m_Child.clear();
		m_Property.clear();
		m_Record.clear();
	}

	void	SetClassIndex(int classindex)
	{
		m_ClassIndex = classindex;
	}

	int		GetClassIndex()
	{
		return m_ClassIndex;
	}
	
	void SetConfig(String config)
	{
		m_Config = config;
		
	}
	String GetConfig()
	{
		return m_Config;
	}

	void SetPsw(String psw)
	{
		m_Psw = psw;
	}
	
	String GetPsw()
	{	
		return m_Psw;
	}
	
	/**
	 * customid must be in 0 to MAX_CUSTOM_COUNT-1, or the list throws IndexOutOfBoundsException.
	 * It returns 0 until a time is set.
	 */
	long GetCustomFrequency(int customid)
	{	
		return m_CustomFrequency.get(customid);
	}
	
	void SetCustomFrequency(int customid, long now)
	{	
		m_CustomFrequency.set(customid, now);
	}
	
	void SetAccount(String account)
	{
		m_Account = account;
		
		// Each call builds a new list, so a second SetAccount resets every stored frequency to 0.
		m_CustomFrequency = new ArrayList<Long>();
		for (int i = 0; i < GameConfigDefine.MAX_CUSTOM_COUNT; ++i)
		{
			m_CustomFrequency.add(0L);
		}
	}

	String GetAccount()
	{
		return m_Account;
	}	

	void SetTalkID(TalkID userid)
	{
		m_TalkId = userid;
	}
	TalkID GetTalkID()
	{
		return m_TalkId;
	}
	
	void SetSaveTime(long time)
	{
		m_LastSaveTime = time;
	}
	
	long  GetSaveTime()	
	{			
		return m_LastSaveTime;
	}
	
	void SetHide(int hide)
	{
		m_Hide = hide;
	}
	int GetHide()
	{
		return m_Hide;
	}

	void AddMsgBoxID(int msgid)
	{
		m_MsgBoxSet.add(msgid);
	}
	boolean HaveMsgBoxID(Integer msgid)
	{
		return m_MsgBoxSet.contains(msgid);
	}
	/**
	 * Returns true only if the id was in the set.
	 */
	boolean RemoveMsgBox(Integer msgid)
	{
		return m_MsgBoxSet.remove(msgid);
	}

	boolean Exists(int serial)
	{
		return m_Serial == serial;
	}

	void SetSerial(int serial)
	{
		m_Serial = serial;
	}

	int GetSerial()
	{		
		return m_Serial;
	}

	float PosX()
	{
		return m_X;
	}

	float PosZ()
	{
		return m_Z;
	}

	float PosY()
	{
		return m_Y;
	}

	float PosOrient()
	{
		return m_Orient;
	}

	void SetUID(String uid)
	{
		m_UID = uid;
	}	

	String UID()
	{
		return m_UID;
	}

	long GetThreadId()
	{
		return m_ThreadID;
	}

	int	 GetSceneId()
	{
		return m_SceneID;
	}

	int GetAreaIndex()
	{
		return m_AreaIndex;
	}

	/**
	 * Only the first call with a nonzero max takes effect. It swaps the list for max empty-id
	 * slots, so children added before the call are dropped from the list and the count.
	 */
	boolean SetMaxChildCount(int max)
	{
		if(m_MaxChildCount != 0)
		{
			return false;
		}

		m_MaxChildCount = max;
		m_ChildCount = 0;
		// Example: SetMaxChildCount(3) gives the slots [init, init, init] with a count of 0.
		m_Child = new ArrayList<FIXEDNESSID>();
		m_ChildPos = new ArrayList<Integer>();
		for(int i = 0; i < max; ++i)
		{
			m_Child.add(FIXEDNESSID_INIT.FIXEDNESSID_INIT());
		}
		return true;
	}

	boolean AddChild(FIXEDNESSID child)
	{
		if(m_MaxChildCount == 0)
		{
			// Open-list mode appends with no capacity or duplicate check.
			m_Child.add(child);
		}
		else
		{
			if(m_ChildCount >= m_MaxChildCount)
			{
				return false;
			}

			// Takes the first empty slot. Example: with slots [a, empty, b], the child goes into
			// slot 1 and 1 is added to m_ChildPos.
			for(int i = 0; i < m_MaxChildCount; ++i)
			{
				if(m_Child.get(i).IsNull())
				{
					m_Child.set(i, child);
					m_ChildPos.add(i);
					break;
				}
			}
		}
		++m_ChildCount;
		return true;
	}

	/**
	 * Only works in slot mode. It fails if the index is out of range or the slot is already taken.
	 */
	boolean AddChild(FIXEDNESSID child, int index)
	{
		if(m_MaxChildCount == 0)
		{
			return false;
		}
		else
		{
			if(index < 0 || index >= m_MaxChildCount)
			{
				return false;
			}

			if(!m_Child.get(index).IsNull())
			{
				return false;
			}

			m_Child.set(index, child);
			m_ChildPos.add(index);
		}
		++m_ChildCount;
		return true;
	}

	/**
	 * Overwrites the slot without changing m_ChildCount or m_ChildPos, so the fill bookkeeping
	 * does not see this write.
	 */
	boolean SetChild(FIXEDNESSID child, int index)
	{
		if(m_MaxChildCount == 0)
		{
			return false;
		}
		else
		{
			if(index < 0 || index >= m_MaxChildCount)
			{
				return false;
			}

			m_Child.set(index, child);
		}
		return true;
	}

	/**
	 * Only works in open-list mode. It removes the first element that equals the child.
	 */
	boolean RemoveChild(FIXEDNESSID child)
	{
		if(m_MaxChildCount != 0)
		{
			return false;
		}
				
		if(!m_Child.remove(child))
		{
			return false;
		}
		--m_ChildCount;
		return true;
	}

	/**
	 * Only works in slot mode.
	 */
	boolean RemoveChild(FIXEDNESSID child, Integer pos)
	{
		if(m_MaxChildCount <= 0)
		{
			return false;
		}

		--m_ChildCount;
		// pos is unboxed here and used as the slot index.
		m_Child.set(pos, FIXEDNESSID_INIT.FIXEDNESSID_INIT());
		// Since pos is an Integer, this calls remove(Object). It drops the value pos and not the
		// entry at position pos. Example: with m_ChildPos [2, 0], passing pos 0 leaves [2].
		m_ChildPos.remove(pos);
		return true;
	}

	int GetChildCount()
	{
		return  m_ChildCount;
	}

	int GetBoxCount()
	{
		return m_Box.GetBoxCount();
	}

	int FindBoxIndex(String name)
	{
		return m_Box.FindBoxIndex(name);
	}

	void AddBox(FIXEDNESSID box, String name)
	{
		m_Box.AddBox(box, name);
	}

	FIXEDNESSID GetBox(int index)
	{
		return m_Box.GetBox(index);
	}

	FIXEDNESSID GetBoxChild(int index)
	{
		if(m_MaxChildCount == 0)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		return m_Child.get(index);
	}

	/**
	 * Only works in open-list mode. Slot-mode children are read by index instead.
	 */
	boolean BeginReadChild()
	{
		if(m_MaxChildCount != 0)
		{
			return false;
		}

		m_ChildIterator = m_Child.iterator();
		return true;
	}

	int GetMaxChildCount()
	{
		return m_MaxChildCount;
	}

	/**
	 * Needs BeginReadChild first. It returns null once the pass is done.
	 */
	FIXEDNESSID GetChild()
	{
		if (!m_ChildIterator.hasNext())//check of next
		{
			return null;
		}
		
		return m_ChildIterator.next();
	}

	FIXEDNESSID GetChild(int index)
	{
		if(m_MaxChildCount == 0)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		return m_Child.get(index);
	}

	/**
	 * index counts filled slots in fill order, and the result is the slot number.
	 */
	int GetChildPos(int index)
	{
		if(m_MaxChildCount == 0)
		{
			return -1;
		}

		return m_ChildPos.get(index);
	}

	/**
	 * The new property's index is its position in m_Property. A type not listed below leaves
	 * m_Value at the PropertyValue default. The method always returns true.
	 */
	boolean AddProperty(int type)
	{
		PropertyValue pro = new PropertyValue();
		pro.m_Type = type;	
		
		// type: 1 int, 2 float, 3 string, 5 object
		switch(type)
		{
			case TypeDefine.PROPERTY_TYPE_INT:
				pro.m_Value = 0;
				break;
			case TypeDefine.PROPERTY_TYPE_FLOAT:
				pro.m_Value = 0.0f;
				break;
			case TypeDefine.PROPERTY_TYPE_STRING:
				pro.m_Value = "";
				break;
			case TypeDefine.PROPERTY_TYPE_OBJECT:
				pro.m_Value = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
				break;
		}
		m_Property.add(pro);

		return true;
	}
	
	void AddProCallBack(int proindex, int index)
	{
		m_Property.get(proindex).m_ProCallBack = index;
	}
	
	int GetProCallBack(int proindex)
	{
		return m_Property.get(proindex).m_ProCallBack;
	}

	void AddRecordCallBack(int recindex, int index)
	{
		m_Record.get(recindex).AddRecordCallBack(index);
	}
	
	int GetRecordCallBack(int recindex)
	{
		return m_Record.get(recindex).GetRecordCallBack();
	}

	/**
	 * A type mismatch returns a default value instead of throwing. An index out of range throws
	 * from the list.
	 */
	int QueryInt(int index)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_INT)
		{
			return 0;
		}
		
		return (int)m_Property.get(index).m_Value;
	}

	float QueryFloat(int index)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_FLOAT)
		{
			return 0.0f;
		}
		
		return (float) m_Property.get(index).m_Value;
	}

	String QueryString(int index)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_STRING)
		{
			return "";
		}
		
		return (String) m_Property.get(index).m_Value;
	}

	FIXEDNESSID QueryObject(int index)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_OBJECT)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return (FIXEDNESSID) m_Property.get(index).m_Value;
	}

	boolean SetInt(int index, int value)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_INT)
		{
			return false;
		}
		// Returns true only when the new value differs, so callers can use the result as a change
		// signal.
		if(((int)m_Property.get(index).m_Value) != value)
		{
			m_Property.get(index).m_Value = value;
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean SetFloat(int index, float value)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_FLOAT)
		{
			return false;
		}
		// Differences of 0.0001 or less count as no change. Example: with 1.0f stored, setting
		// 1.00005f returns false and keeps 1.0f.
		if(!(Math.abs(((float) m_Property.get(index).m_Value) - value) <= 0.0001))
		{
			m_Property.get(index).m_Value = value;
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean SetString(int index, String value)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_STRING)
		{
			return false;
		}
		// Compares with the stored value's equals, so an equal string returns false and nothing is
		// written.
		if(!m_Property.get(index).m_Value.equals(value))
		{
			m_Property.get(index).m_Value = value;
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean SetObject(int index, FIXEDNESSID value)
	{
		if(m_Property.get(index).m_Type != TypeDefine.PROPERTY_TYPE_OBJECT)
		{
			return false;
		}
		// Same rule as the other setters: the write happens only when the stored id is not equal
		// to value.
		if(!m_Property.get(index).m_Value.equals(value))
		{
			m_Property.get(index).m_Value = value;
			return true;
		}
		else
		{
			return false;
		}
	}

	FIXEDNESSID Parent()
	{
		return m_Parent;
	}

	int PropertyType(int index)
	{
		return m_Property.get(index).m_Type;
	}

	/**
	 * Returns null when no heartbeat has this index.
	 */
	ObjHeart FindHeart(int index)
	{
		return m_Heart.get(index);	
	}

	/**
	 * An existing heartbeat at the same index is replaced by a new empty one.
	 */
	ObjHeart AddHeart(int index)
	{
		ObjHeart heart = new ObjHeart();
		m_Heart.put(index, heart);
		return heart;
	}

	boolean RemoveHeart(int index)
	{		
		return (m_Heart.remove(index)!=null); 	
	}

	int	GetHeartCount()
	{
		return m_Heart.size();
	}

	void BeginHeart()
	{
		m_HeartIterator = m_Heart.entrySet().iterator();
	}

	/**
	 * Needs BeginHeart first. It returns null once every entry has been read.
	 */
	ObjHeart GetHeart()
	{
		if (!m_HeartIterator.hasNext())//check of next
		{
			return null;
		}

		Map.Entry entry = (Map.Entry) m_HeartIterator.next();

		return (ObjHeart) entry.getValue();
	}





	boolean  FindRecordKey(int index, Object key)
	{
		return m_Record.get(index).FindRecordKey(key);
	}

	boolean AddRecordRows(int index, int rows)
	{
		return m_Record.get(index).AddRecordRows(rows);
	}

	boolean AddRecord()
	{
		RecordValue newrecord = new RecordValue();
		return m_Record.add(newrecord);
	}

	boolean AddRecordValue(int index, int rows, Object value)
	{		
		return m_Record.get(index).AddRecordValue(rows, value);
	}

	boolean AddRecordValueMap(int index, int rows, Object value)
	{
		return m_Record.get(index).AddRecordValueMap(rows, value);
	}

	boolean DelRecordValueMap(int index, Object key)
	{
		return m_Record.get(index).DelRecordValueMap(key);
	}

	boolean SetRecordValue(int index, int rows, int col, Object value)
	{
		return m_Record.get(index).SetRecordValue(rows, col, value);
	}

	Object	GetRecordValue(int index, int rows, int clos)
	{
		return m_Record.get(index).GetRecordValue(rows, clos);
	}

	int GetRecordRows(int index)
	{
		return m_Record.get(index).GetRecordRows();
	}

	boolean DelRecordRows(int index, int rows)
	{
		return m_Record.get(index).DelRecordRows(rows);
	}

	void ClearRecord(int index)
	{
		m_Record.get(index).ClearRecord();
	}

	/**
	 * Creates the ViewMaster on first use.
	 */
	boolean AddView(int view, FIXEDNESSID box)
	{
		if(m_ViewMaster == null)
		{
			m_ViewMaster = new ViewMaster();
		}

		return m_ViewMaster.AddView(view, box);
	}

	boolean RemoveView(int view)
	{
		if(m_ViewMaster == null)
		{
			m_ViewMaster = new ViewMaster();
		}

		return m_ViewMaster.RemoveView(view);
	}

	FIXEDNESSID GetViewBox(int view)
	{
		if(m_ViewMaster == null)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		return m_ViewMaster.GetViewBox(view);
	}

	void AddBoxViewPlayer(FIXEDNESSID player)
	{
		if(m_BoxViewList == null)
		{
			m_BoxViewList = new BoxViewList();
		}

		m_BoxViewList.AddPlayer(player);
	}

	void RemoveBoxViewPlayer(FIXEDNESSID player)
	{
		// Expects the list that an earlier AddBoxViewPlayer created.
		m_BoxViewList.RemovePlayer(player);
	}

	int GetBoxViewPlayerCount()
	{
		if(m_BoxViewList == null)
		{
			return 0;
		}

		return m_BoxViewList.GetViewPlayerCount();
	}

	FIXEDNESSID GetBoxViewPlayer(int index)
	{
		if(m_BoxViewList == null)
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		return m_BoxViewList.GetViewPlayer(index);
	}

	boolean FindBoxViewPlayer(FIXEDNESSID player)
	{
		if(m_BoxViewList == null)
		{
			return false;
		}

		return m_BoxViewList.FindViewPlayer(player);
	}

	String GetSendString()
	{
		return m_SendString;
	}

	void SetSendString(String str)
	{
		m_SendString = str;
	}

	/**
	 * Together with NoChange and IsChange, this forms a dirty flag that other code sets and
	 * clears.
	 */
	void Change()
	{
		m_ValueChange = 1;
	}

	void NoChange()
	{
		m_ValueChange = 0;
	}

	boolean IsChange()
	{
		return m_ValueChange != 0;
	}

	void SetGmLevel(int gmlevel)
	{
		m_GmLevel = gmlevel;
	}

	int GetGmLevel()
	{
		return m_GmLevel;
	}

	void SetAdult(int adult)
	{
		m_Adult = adult;
	}

	int GetAdult()
	{
		return m_Adult;
	}

	public void SetAdultTime(int adultTime)
	{
		m_AdultTime = adultTime;
	}

	int GetAdultTime()
	{
		return m_AdultTime;
	}


	/**
	 * One-way switch: nothing here sets m_CanSave back to true.
	 */
	void CantSave()
	{
		m_CanSave = false;
	}

	boolean CanSave()
	{
		return m_CanSave;
	}
}
