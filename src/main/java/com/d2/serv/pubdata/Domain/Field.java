/*
 * Holds one named field of a domain: a slot list of properties and a slot list of records
 * (tables), plus heart objects in a map keyed by an int index. Removal nulls a slot and pushes its
 * index onto a free stack, so other entries never shift and later creates reuse the slot. Records
 * also get a name-to-index map. toByteBuffer writes only saved, live entries, and fromByteBuffer
 * rebuilds dense lists from that layout, so indices after a reload follow the order in which
 * entries were written.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Field {

	private String m_FieldName;
	private List<Property> m_Property;
	private List<Integer> m_FreePropertyIndex;
	/**
	 * Counts only properties created with isSave; kept in step by CreateProperty, RemoveProperty
	 * and fromByteBuffer.
	 */
	int m_SavePropertyCount;
	private List<Record> m_Record;
	private List<Integer> m_FreeRecordIndex;
	private Map<String, Integer> m_RecordName;
	private Map<Integer, HeartObject> m_HeartList;
	private IDomain m_Domain; // 所属域
	/** 此FIELD的存盘时间 **/
	long m_SaveTime;
	/**
	 * Static counter shared by every Field; the named constructor and setDomain each take its next
	 * value to stagger m_SaveTime.
	 */
	static int m_Flag;

	public Field() {
		m_Property = new ArrayList<Property>();
		m_FreePropertyIndex = new ArrayList<Integer>();
		m_SavePropertyCount = 0;
		m_Record = new ArrayList<Record>();
		m_FreeRecordIndex = new ArrayList<Integer>();
		m_RecordName = new HashMap<String, Integer>();
		m_HeartList = new HashMap<Integer, HeartObject>();
		m_SaveTime = 0;
	}

	public Field(String fieldName) {
		m_Property = new ArrayList<Property>();
		m_FreePropertyIndex = new ArrayList<Integer>();
		m_SavePropertyCount = 0;
		m_Record = new ArrayList<Record>();
		m_FreeRecordIndex = new ArrayList<Integer>();
		m_RecordName = new HashMap<String, Integer>();
		m_HeartList = new HashMap<Integer, HeartObject>();
		m_FieldName = fieldName;
		m_SaveTime = 0;
		// Staggers save times by 10 minutes per Field: the field that takes counter value 3 gets
		// now plus 30 minutes (3*10*60*1000 ms).
		int i = m_Flag++;
		m_SaveTime = System.currentTimeMillis() + i * 10 * 60 * 1000L;
	}

	public String GetFieldName() {
		return m_FieldName;
	}

	public void setDomain(IDomain domain) {
		m_Domain = domain;
		// Replaces any save time set by the constructor with a new stagger from the current time
		// and the next counter value.
		int i = m_Flag++;
		m_SaveTime = System.currentTimeMillis() + i * 10 * 60 * 1000L;
	}

	public IDomain GetDomain() {
		return m_Domain;
	}

	public HeartObject FindHeart(int index) {
		return m_HeartList.get(index);
	}

	/**
	 * Replaces any heart object already stored under this index.
	 */
	public HeartObject AddHeart(int index) {
		HeartObject heart = new HeartObject();
		m_HeartList.put(index, heart);
		return heart;
	}

	boolean RemoveHeart(int index) {
		return m_HeartList.remove(index) != null;
	}

	/**
	 * Returns -1 when a live property already has this name; otherwise returns the slot used,
	 * reusing the most recently freed slot first. Example: with slots 0..4 and slot 2 removed, the
	 * next create lands in 2 rather than 5.
	 */
	int CreateProperty(String propName, boolean isSave, boolean isVisible, int propType, Object value) {
		int index;
		if (FindProperty(propName) != -1) {
			return -1;
		}

		index = m_Property.size();
		Property prop = new Property(propName, propType, isSave, isVisible, value);
		if (m_FreePropertyIndex.size() <= 0) {
			m_Property.add(prop);
		} else {
			index = m_FreePropertyIndex.remove(m_FreePropertyIndex.size() - 1).intValue();
			m_Property.set(index, prop);
		}

		if (isSave)
			m_SavePropertyCount++;
		return index;
	}

	/**
	 * Linear scan that skips freed slots; returns the first match or -1.
	 */
	public int FindProperty(String propName) {

		int propindex = -1;
		for (int i = 0; i < m_Property.size(); i++) {
			Property p = m_Property.get(i);
			// 已删除的属性位置为null
			if (p != null && p.GetPropertyName().equals(propName)) {
				propindex = i;
				break;
			}
		}
		return propindex;
	}

	/**
	 * Counts slots including freed null ones, so callers looping up to it must check GetProperty
	 * for null.
	 */
	public int GetPropertyCount() {
		return m_Property.size();
	}

	public Property GetProperty(int propIdx) {
		return m_Property.get(propIdx);
	}

	/**
	 * Expects propIdx to name a live property, since a freed slot holds null and p.IsSave() would
	 * throw. Nulling keeps other indices stable.
	 */
	public Property RemoveProperty(int propIdx) {
		Property p = m_Property.get(propIdx);
		if (p.IsSave())
			m_SavePropertyCount--;

		m_Property.set(propIdx, null);
		m_FreePropertyIndex.add(propIdx);
		return p;
	}

	// table index
	public Record CreateRecord(String tableName, int maxRows, boolean isSave, boolean isVisible, int[] colsDef) {
		// No duplicate-name check: a second record with the same name takes over the name mapping.
		// Freed slots are reused last-freed first, as for properties.
		Record table = new Record(tableName, maxRows, isSave, isVisible, colsDef);

		if (m_FreeRecordIndex.size() <= 0) {
			m_Record.add(table);
			m_RecordName.put(tableName, m_Record.size() - 1);
		} else {
			int index = m_FreeRecordIndex.remove(m_FreeRecordIndex.size() - 1).intValue();
			m_Record.set(index, table);
			m_RecordName.put(tableName, index);
		}

		return table;
	}

	public int FindRecord(String tableName) {

		Integer index = m_RecordName.get(tableName);

		if (index == null)
			return -1;

		return index;
	}

	public Record GetRecord(int tableIdx) {
		return m_Record.get(tableIdx);
	}

	/**
	 * Returns null with no change when the slot is already freed; otherwise drops the name
	 * mapping, nulls the slot and queues the index for reuse.
	 */
	public Record RemoveTable(int tableIdx) {

		Record r = m_Record.get(tableIdx);

		if (r == null)
			return null;

		m_RecordName.remove(r.GetRecordName());
		m_Record.set(tableIdx, null);
		m_FreeRecordIndex.add(tableIdx);

		return r;
	}

	/**
	 * Returns the live list itself, null slots included.
	 */
	public List<Record> getTables() {
		return m_Record;
	}

	public int GetRecordCount() {
		return m_Record.size();
	}

	/**
	 * 将FIELD转换为ByteBuffer
	 */
	public BinaryBuf toByteBuffer() {

		BinaryBuf buffer = new BinaryBuf();
		buffer.addString(m_FieldName);

		buffer.addInt(m_SavePropertyCount);
		// procount counts the properties actually written, skipping freed slots and unsaved ones.
		int procount = 0;
		for (int i = 0; i < m_Property.size(); i++) {

			Property prop = m_Property.get(i);

			if (prop != null && prop.IsSave()) {
				prop.toByteBuffer(buffer);
				procount++;
			}

		}

		buffer.setInt(1, procount);

		int reccount = 0;
		// Remembers where the record-count placeholder sits so it can be overwritten once the loop
		// knows how many records were written.
		int rcindex = buffer.size();
		buffer.addInt(reccount);
		for (int i = 0; i < m_Record.size(); i++) {
			Record table = m_Record.get(i);
			if (table != null && table.IsSave()) {
				table.toByteBuffer(buffer);
				reccount++;
			}

		}

		buffer.setInt(rcindex, reccount);

		return buffer;
	}

	/**
	 * 从BinaryBuf读取FIELD的数据
	 * 
	 * @param buffer
	 */
	public void fromByteBuffer(BinaryBuf buffer) {
		// Reads in the order toByteBuffer writes: name, property count, properties, record count,
		// records.
		String readName = BinaryTool.getString(buffer);
		int propCount = BinaryTool.getInt(buffer);
		List<Property> readProperties = new ArrayList<Property>();
		m_FieldName = readName;
		// Every serialized property was a saved one, so the count read is the saved count.
		m_SavePropertyCount = propCount;
		for (int i = 0; i < propCount; i++) {
			Property prop = new Property();
			prop.fromByteBuffer(buffer);
			readProperties.add(prop);
		}

		m_Property = readProperties;
		int tableCount = BinaryTool.getInt(buffer);
		List<Record> readTables = new ArrayList<Record>();
		for (int i = 0; i < tableCount; i++) {

			Record table = new Record();

			table.fromByteBuffer(buffer);
			readTables.add(table);
			// Records get dense indices 0..tableCount-1 here, so an index held from before saving
			// may name a different record after loading.
			m_RecordName.put(table.GetRecordName(), i);
		}
		m_Record = readTables;

	}

	/**
	 * Equality and hashCode use only the field name; properties, records and save time are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Field field = (Field) o;

		if (m_FieldName != null ? !m_FieldName.equals(field.m_FieldName) : field.m_FieldName != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return m_FieldName != null ? m_FieldName.hashCode() : 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Field[");
		sb.append("fieldName:");
		sb.append(this.m_FieldName);
		sb.append(";");
		sb.append("property number:");
		sb.append(this.m_Property.size());
		sb.append(";");
		sb.append("tables number:");
		sb.append(this.m_Record.size());
		sb.append("]");
		return sb.toString();
	}
}
