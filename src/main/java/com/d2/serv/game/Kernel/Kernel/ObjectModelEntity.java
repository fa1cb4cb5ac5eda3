/*
 * Holds one loaded configuration model: a class index, a flat list of typed properties, and a list
 * of records whose cells are filled row by row. Properties are parsed from strings by type. They
 * are stored in parallel lists, read by position through GetPropertyIndex and GetPropertyValue,
 * and in a map, read by property index through GetConfigValue. Records are likewise reachable by
 * list position (GetIndexRecRows, GetRecValue) or by record index through a map (GetRecRows,
 * GetConfigRecValue). Filling needs a set order: AddRecord, then AddRecordRows, then
 * AddRecordValue, because values always go to the last row of the record added last.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectModelEntity
{
    int      m_ClassIndex;
    /**
     * Parallel with m_Value and m_Index: entry i of each of the three lists describes the same
     * property.
     */
    List<Integer> m_Type = new ArrayList<Integer>();
    List<Object>        m_Value = new ArrayList<Object>();
    List<Integer>       m_Index = new ArrayList<Integer>();
    /**
     * m_RecordIndex and m_RecordValue are parallel by position, and m_RecordMap links each record
     * index to the same RecordValue object, so rows added by position also show when looking up by
     * index.
     */
    List<Integer>       m_RecordIndex = new ArrayList<Integer>();
    List<RecordValue> m_RecordValue = new ArrayList<RecordValue>();
	/**
	 * Keyed by property index; a repeated index overwrites the earlier value here.
	 */
	Map<Integer,Object> m_PropertyMap = new HashMap<Integer,Object>();
	Map<Integer,RecordValue> m_RecordMap = new HashMap<Integer,RecordValue>();

    /**
     * Appends to three parallel lists at one position and also to the map. A duplicate index
     * leaves both entries in the lists, while the map keeps only the last value. Types outside
     * 1..3 store nothing and return false.
     */
    public boolean AddProperty(int index,int type, String value)
    {
    	// type: 1 = int, 2 = float, 3 = string
    	switch (type)
    	{
    	case TypeDefine.PROPERTY_TYPE_INT:
    		// A malformed number throws NumberFormatException before anything is appended.
    		int i = Integer.parseInt(value);
    		m_Value.add(i);
    		m_PropertyMap.put(index,i);
    		break;
    	case TypeDefine.PROPERTY_TYPE_FLOAT:
    		float f = Float.parseFloat(value);
    		m_Value.add(f);
    		m_PropertyMap.put(index,f);
    		break;
    	case TypeDefine.PROPERTY_TYPE_STRING:
    		m_Value.add(value);
    		m_PropertyMap.put(index,value);
    		break;
    	default:
    		return false;
    	}
    	// Type and index are appended only after a value was stored, which keeps the three
    	// parallel lists the same length.
    	m_Type.add(type);
    	m_Index.add(index);
        return true;
    }
    
    public void SetClassIndex(int classindex) {
    	this.m_ClassIndex = classindex;
    }
    
    public int GetClassIndex() {
    	return this.m_ClassIndex;
    }
    
    /**
     * Counts stored values, one for each entry of m_Type and m_Index.
     */
    public int GetPropertyCount() {
    	return m_Value.size();
    }
    
    /**
     * Takes a list position from 0 to GetPropertyCount() - 1 and returns the property index stored
     * at that position.
     */
    public int GetPropertyIndex(int index) {
    	return m_Index.get(index);
    }
    
    public Object GetPropertyValue(int index) {
    	return m_Value.get(index);
    }
    
    /**
     * Registers an empty record under the given index; a repeated index adds a second list entry,
     * while the map then points only to the newest one.
     */
    public boolean AddRecord(int index)
    {
    	m_RecordIndex.add(index);
    	RecordValue rv = new RecordValue();
    	m_RecordValue.add(rv);
    	m_RecordMap.put(index,rv);    	
        return true;
    }

    /**
     * The argument is a list position in the order records were added, not the record index passed
     * to AddRecord.
     */
    public boolean AddRecordRows(int index)
    {
        m_RecordValue.get(index).AddRecordRows(-1);
        return true;
    }
    
    /**
     * Writes into the last row of the record added last, so for a record holding 2 rows the value
     * goes to row 1. An unknown type writes nothing and still returns true, and a malformed number
     * throws NumberFormatException.
     */
    public boolean AddRecordValue(int type, String value)
    {
    	switch (type)
    	{
    	case TypeDefine.PROPERTY_TYPE_INT:
    		m_RecordValue.get(m_RecordValue.size() - 1).AddRecordValue(m_RecordValue.get(m_RecordValue.size() - 1).GetRecordRows() - 1, Integer.parseInt(value));
    		break;
    	case TypeDefine.PROPERTY_TYPE_FLOAT:
    		m_RecordValue.get(m_RecordValue.size() - 1).AddRecordValue(m_RecordValue.get(m_RecordValue.size() - 1).GetRecordRows() - 1, Float.parseFloat(value));
    		break;
    	case TypeDefine.PROPERTY_TYPE_STRING:
    		m_RecordValue.get(m_RecordValue.size() - 1).AddRecordValue(m_RecordValue.get(m_RecordValue.size() - 1).GetRecordRows() - 1, value);
    		break;
    	default:
    		break;
    	}
        return true;
    }

    public int GetRecordCount()
    {
        return m_RecordValue.size();
    }
    public int GetRecIndex(int index)
    {
        return m_RecordIndex.get(index);
    }
    public int GetIndexRecRows(int index)
    {
        return m_RecordValue.get(index).GetRecordRows();
    }

    /**
     * Looks up by record index rather than by position, and answers 0 for an unknown index.
     */
    public int GetRecRows(int recindex)
    {
    	RecordValue rv = m_RecordMap.get(recindex);
    	if (null == rv) {
    		return 0;
    	}
        return rv.GetRecordRows();
    }

    public Object GetRecValue(int index, int row, int clo)
    {
        return m_RecordValue.get(index).GetRecordValue(row, clo);
    }

    /**
     * Returns null for a property index that was never added.
     */
    public Object GetConfigValue(int index)
    {
    	return m_PropertyMap.get(index);
    }   

    /**
     * Looks up by record index, and returns null when no record has that index.
     */
    public Object GetConfigRecValue(int index,int row,int col)
    {
    	RecordValue rv = m_RecordMap.get(index);
    	if (null == rv) {
    		return null;
    	}
    	return rv.GetRecordValue(row, col);    	
    }
}
