/*
 * Keeps the schema of properties and records as arrays of definitions addressed by slot index,
 * plus maps from names to those slots. SetPropertyCount and SetRecordCount must run first to size
 * the arrays; before that every Add returns false, because the maximum is 0. Each Add keeps
 * running totals of all, private, public and saved entries, which the count getters return. Name
 * lookups give -1 when absent, while most index getters read the slot directly and throw on an
 * empty or out-of-range slot.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.HashMap;
import java.util.Map;

public class PropertyMaster {


	Property[] m_Property;
	int m_PropertyCount = 0, m_PrivatePropertyCount = 0,	m_PublicPropertyCount = 0, m_SavePropertyCount = 0, m_MaxPropertyCount;

	Record[] m_Record;
	int m_RecordCount = 0, m_PrivateRecordCount = 0, m_SaveRecordCount = 0,	m_MaxRecordCount = 0;
	
	Map<String,Integer> m_PropertyMap = new HashMap<String,Integer>();
	Map<String,Integer> m_RecordMap = new HashMap<String,Integer> ();

	/**
	 * Calling this again allocates a fresh array but leaves the name map and the counters as they
	 * were.
	 */
	void SetPropertyCount(int size) {
		m_MaxPropertyCount = size;
		m_Property = new Property[size];
	}

	/**
	 * Only the name is checked for duplicates; a new name at an occupied index replaces that slot
	 * and raises the counters again.
	 */
	boolean AddProperty(int index, String name, int type, int save, int Public, int Private, int atonce) {
		if (index < 0 || index >= m_MaxPropertyCount) {
			return false;
		}
		if(m_PropertyMap.containsKey(name)) {
			return false;
		}
		m_PropertyMap.put(name, index);
		m_Property[index] = new Property(name, type, save, Public, Private, atonce);
		m_PropertyCount++;
		if (Private == 1) {
			m_PrivatePropertyCount++;
		}
		// A public property is counted in both the public and the private totals, so one marked
		// Private=1 and Public=1 adds 2 to the private count.
		if (Public == 1) {
			m_PublicPropertyCount++;
			m_PrivatePropertyCount++;
		}
		if (save == 1) {
			m_SavePropertyCount++;
		}
		return true;
	}

	int FindPropertyIndex(String name) {
		if(!m_PropertyMap.containsKey(name)) {
			return -1;
		}
		return m_PropertyMap.get(name);
	}

	int GetPropertyCount() {
		return m_PropertyCount;
	}

	int GetPrivatePropertyCount() {
		return m_PrivatePropertyCount;
	}

	int GetPublicPropertyCount() {
		return m_PublicPropertyCount;
	}

	int GetSavePropertyCount() {
		return m_SavePropertyCount;
	}

	/**
	 * Bounds-checked against the array length, giving -1 outside it, but an in-range slot that was
	 * never filled throws NullPointerException.
	 */
	int GetPropertyType(int index) {
		if (index < 0 || index >= m_Property.length) {
			return -1;
		}
		return m_Property[index].m_Type;
	}

	/**
	 * Unlike GetPropertyType, these getters do no bounds check, so an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String GetPropertyName(int index) {
		return m_Property[index].m_Name;
	}

	int GetPropertySave(int index) {
		return m_Property[index].m_Save;
	}

	int GetPropertyPublic(int index) {
		return m_Property[index].m_Public;
	}

	int GetPropertyPrivate(int index) {
		return m_Property[index].m_Private;
	}

	int GetPropertyAtonce(int index) {
		return m_Property[index].m_Atonce;
	}

	void SetRecordCount(int size) {
		m_MaxRecordCount = size;
		m_Record = new Record[size];
	}

	int GetRecordMaxCount() {
		return m_MaxRecordCount;
	}

	/**
	 * Follows the same rules as AddProperty, except that records have no public flag, so only the
	 * private and saved totals change besides the overall count.
	 */
	boolean AddRecord(int index, String name, int save, int Private, int clos, int maxrows, int key) {
		if (index < 0 || index >= m_MaxRecordCount) {
			return false;
		}
		if(m_RecordMap.containsKey(name)) {
			return false;
		}
		m_RecordMap.put(name, index);
		m_Record[index] = new Record(name, save, Private, clos, maxrows, key);
		m_RecordCount++;
		if (Private == 1) {
			m_PrivateRecordCount++;
		}
		if (save == 1) {
			m_SaveRecordCount++;
		}
		return true;
	}


	/**
	 * True when the slot is filled; an index outside 0 to m_MaxRecordCount - 1 throws.
	 */
	boolean FindRecord(int index) {
		return m_Record[index] != null;
	}

	int FindRecordIndex(String name) {
		if (!m_RecordMap.containsKey(name)) {
			return -1;
		}
		return m_RecordMap.get(name);
	}

	/**
	 * Appends one column type to the record, and GetRecordClosType later reads it back by column
	 * position.
	 */
	void AddRecordClo(int index, int type) {
		m_Record[index].AddClosType(type);
	}

	int GetRecordCount() {
		return m_RecordCount;
	}

	int GetPrivateRecordCount() {
		return m_PrivateRecordCount;
	}

	int GetSaveRecordCount() {
		return m_SaveRecordCount;
	}

	String GetRecordName(int index) {
		return m_Record[index].m_Name;
	}

	int GetRecordSave(int index) {
		return m_Record[index].m_Save;
	}

	int GetRecordPrivate(int index) {
		return m_Record[index].m_Private;
	}

	int GetRecordClos(int index) {
		return m_Record[index].m_Clos;
	}

	int GetRecordKey(int index) {
		return m_Record[index].m_Key;
	}

	int GetRecordMaxRows(int index) {
		return m_Record[index].m_MaxRows;
	}

	int GetRecordClosType(int index, int clos) {
		return m_Record[index].m_ClosType.get(clos);
	}

}
