/*
 * Stores a record's rows by position, each as a list of column values. An optional key map points
 * at the same row list objects, so values changed through SetRecordValue are also seen through the
 * map. Deleting a row does not touch the map; DelRecordValueMap must be called separately.
 * ClearRecord empties both.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordValue {
	List<ArrayList<Object>> m_ClosValue=new ArrayList<ArrayList<Object>>();
	/**
	 * Stays -1 until AddRecordCallBack stores an index.
	 */
	int m_RecordCallBack=-1;
	Map<Object,ArrayList<Object>> m_RecordMap=null;
	RecordValue()
	{

	}
	
	boolean FindRecordKey(Object keyname)
	{
		if(m_RecordMap==null)
			return false;
		
		if(m_RecordMap.get(keyname)==null)
			return false;
		
		return true;
	}
	
	boolean AddRecordRows(int rows)
	{
		ArrayList<Object> addrows=new ArrayList<Object>();
		// -1 appends a row at the end. Any other value inserts at that position and shifts later
		// rows. For example, rows=0 on a two-row record makes the new row 0.
		if(rows==-1)
		{	
			return m_ClosValue.add(new ArrayList<Object>());
		}
		else
		{
			m_ClosValue.add(rows, addrows);				
		}
		return true;
	}

	boolean AddRecordValue(int rows,Object value)
	{
		return m_ClosValue.get(rows).add(value);
	}
	
	boolean AddRecordValueMap(int rows,Object value)
	{
		if(m_RecordMap==null)
		{
			m_RecordMap=new HashMap<Object, ArrayList<Object>>();
		}
		// Returns true only for a new key; a duplicate key replaces its mapping and returns false.
		return m_RecordMap.put(value, m_ClosValue.get(rows))==null?true:false;
	}
	
	boolean DelRecordValueMap(Object value)
	{
		if(m_RecordMap==null)
			return false;
		
		return m_RecordMap.remove(value)==null?false:true;
		
	}
	
	boolean SetRecordValue(int rows,int index,Object value)
	{

		ArrayList<Object> r_rows=m_ClosValue.get(rows);
		// An equal value is not written and returns false, letting callers skip change handling.
		if(r_rows.get(index).equals(value))
		{
			return false;
		}
		r_rows.set(index, value);
		return true;
	}
	
	Object GetRecordValue(int rows,int index)
	{
		return m_ClosValue.get(rows).get(index);
	}
	
	int GetRecordRows()
	{
		return m_ClosValue.size();
	}
	
	boolean DelRecordRows(int rows)
	{
		m_ClosValue.remove(rows);
		return true;
	}
	
	void ClearRecord()
	{
		m_ClosValue.clear();
		
		if(m_RecordMap!=null)
		{
			m_RecordMap.clear();
		}
	}
	
	void AddRecordCallBack(int index)
	{
		m_RecordCallBack=index;
	}
	
	int GetRecordCallBack()
	{
		return m_RecordCallBack;
	}
}
