/*
 * Loads named fields from a list of byte arrays, lets callers read and write their typed
 * properties and tables, and writes them back as byte arrays. The constructor parses each array
 * with BinaryBuf into a Field, holding Pro entries for single values and Record entries for
 * tables. Callers look a Field up by name with GetField and use its Query, Set, Add and Remove
 * methods. These only change existing entries, and each checks the stored type code first. Save
 * walks every field and writes it in the same order of items that the constructor reads.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainObject {
	/**
	 * Type codes kept in Pro.type and in each entry of Record.clos; every typed accessor compares
	 * against one of these three.
	 */
	public static final int PROPERTY_TYPE_INT = 1;
	public static final int PROPERTY_TYPE_FLOAT = 2;
	public static final int PROPERTY_TYPE_STRING = 3;

	/**
	 * 属性容器
	 * 
	 */
	private class Pro {
		String name;
		int type;
		/**
		 * Boxed Integer, Float or String, matching type, so the casts in the Query methods hold.
		 */
		Object value;

		short visible;
	}

	/**
	 * 表格类型容器
	 * 
	 */
	private class Record {
		String name;
		/**
		 * One type code per column; its length is the column count used by every bounds check
		 * below.
		 */
		int[] clos;
		/**
		 * Rows in order, each a list with one value per column.
		 */
		ArrayList<ArrayList<Object>> value;
		int maxrows;

		short visible;
		Record() {
			value = new ArrayList<ArrayList<Object>>();
		}
	}

	/**
	 * 数据内容
	 * 
	 */
	class Field {
		String m_FieldName;
		HashMap<String, Pro> m_Property;
		HashMap<String, Record> m_Record;

		Field() {
			m_Property = new HashMap<String, Pro>();
			m_Record = new HashMap<String, Record>();
		}
		
		// 获取属性 BEGIN
		public int QueryPropertyInt(String strPropertyName) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return 0;
			if (pPro.type != DomainObject.PROPERTY_TYPE_INT)
				return 0;
			return (Integer) pPro.value;
		}

		public float QueryPropertyFloat(String strPropertyName) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return 0.0f;
			if (pPro.type != DomainObject.PROPERTY_TYPE_FLOAT)
				return 0.0f;
			return (Float) pPro.value;
		}

		public String QueryPropertyString(String strPropertyName) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return "";
			if (pPro.type != DomainObject.PROPERTY_TYPE_STRING)
				return "";
			return (String) pPro.value;
		}

		// 获取属性 END//////////////////////////////////////////////
		// 设置属性 BEGIN
		public boolean SetPropertyInt(String strPropertyName, int iValue) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return false;
			if (pPro.type != DomainObject.PROPERTY_TYPE_INT)
				return false;
			pPro.value = iValue;
			return true;
		}

		public boolean SetPropertyFloat(String strPropertyName, float fValue) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return false;
			if (pPro.type != DomainObject.PROPERTY_TYPE_FLOAT)
				return false;
			pPro.value = fValue;
			return true;
		}

		public boolean SetPropertyString(String strPropertyName,
				String strValue) {
			Pro pPro = m_Property.get(strPropertyName);
			if (pPro == null)
				return false;
			if (pPro.type != DomainObject.PROPERTY_TYPE_STRING)
				return false;
			pPro.value = strValue;
			return true;
		}

		// 设置属性 END////////////////////////////////////////////
		public int QueryRecordInt(String strRecord, int iRow, int iClo) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return 0;
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return 0;
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_INT)
				return 0;
			if (iRow < 0 || iRow >= pRecord.value.size())
				return 0;
			return (Integer) pRecord.value.get(iRow).get(iClo);
		}

		public float QueryRecordFloat(String strRecord, int iRow, int iClo) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return 0.0f;
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return 0.0f;
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_FLOAT)
				return 0.0f;
			if (iRow < 0 || iRow >= pRecord.value.size())
				return 0.0f;
			return (Float) pRecord.value.get(iRow).get(iClo);
		}

		public String QueryRecordString(String strRecord, int iRow, int iClo) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return "";
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return "";
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_STRING)
				return "";
			if (iRow < 0 || iRow >= pRecord.value.size())
				return "";
			return (String) pRecord.value.get(iRow).get(iClo);
		}

		/**
		 * Replaces one cell only when the column type is int and the row exists. It cannot add
		 * rows or columns.
		 */
		public boolean SetRecordInt(String strRecord, int iRow, int iClo,
				int iValue) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return false;
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return false;
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_INT)
				return false;
			if (iRow < 0 || iRow >= pRecord.value.size())
				return false;
			pRecord.value.get(iRow).set(iClo, iValue);
			return true;
		}

		public boolean SetRecordFloat(String strRecord, int iRow, int iClo,
				float fValue) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return false;
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return false;
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_FLOAT)
				return false;
			if (iRow < 0 || iRow >= pRecord.value.size())
				return false;
			pRecord.value.get(iRow).set(iClo, fValue);
			return true;
		}

		public boolean SetRecordString(String strRecord, int iRow, int iClo,
				String strValue) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return false;
			if (iClo < 0 || iClo >= pRecord.clos.length)
				return false;
			if (pRecord.clos[iClo] != DomainObject.PROPERTY_TYPE_STRING)
				return false;
			if (iRow < 0 || iRow >= pRecord.value.size())
				return false;
			pRecord.value.get(iRow).set(iClo, strValue);
			return true;
		}

		public boolean RemoveRecordRows(String strRecord, int iRow1) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return false;
			if (iRow1 < 0 || iRow1 >= pRecord.value.size())
				return false;
			// Rows after iRow1 shift down by one, so row indexes a caller already holds past this
			// point now name the next row.
			pRecord.value.remove(iRow1);
			return true;
		}

		public boolean AddRecordRows(String strRecord, int iRow1) {
			Record pRecord = m_Record.get(strRecord);
			if (pRecord == null)
				return false;
			// iRow1 may equal the row count to append. With 3 rows, 0..3 are accepted. The new row
			// holds one initial value per column: 0, 0.0f or "" by its type code.
			if (iRow1 < 0 || iRow1 > pRecord.value.size())
				return false;
			ArrayList<Object> row = new ArrayList<Object>();
			for (int k = 0; k < pRecord.clos.length; k++)
				row.add(pRecord.clos[k] == PROPERTY_TYPE_INT ? (Object) 0 : pRecord.clos[k] == PROPERTY_TYPE_FLOAT ? (Object) 0.0f : "");
			// Inserting shifts rows at iRow1 and after up by one. Inserting at 1 into rows A, B, C
			// gives A, new, B, C.
			pRecord.value.add(iRow1, row);
			return true;
		}

	}

	HashMap<String, Field> m_Field;

	/**
	 * Each byte array is one field: its name and property count, then per property a name, type,
	 * value, one ignored value and a visible short. After that come a record count and, per
	 * record, a name, maxrows, an ignored value, a visible short, row and column counts, the
	 * column types, and rows×cols cell values. A repeated name replaces the earlier entry, and a
	 * value of an unexpected type makes the cast throw.
	 */
	DomainObject(ArrayList<byte[]> binarydata) {
		m_Field = new HashMap<String, Field>();
		int fieldcount = binarydata.size();
		for (int i = 0; i < fieldcount; i++) {
			byte[] domainBytes = binarydata.get(i);
			Field field = new Field();
			BinaryBuf buffer = new BinaryBuf(domainBytes);
			field.m_FieldName = (String) (buffer.getValue());
			int procount = (Integer) buffer.getValue();
			for (int j = 0; j < procount; j++) {
				Pro p = new Pro();
				p.name = (String) buffer.getValue();
				p.type = (Integer) buffer.getValue();
				p.value = buffer.getValue();

				// The value at this position is read and discarded; Save writes a short 1 here.
				buffer.getValue();
				p.visible = (Short) buffer.getValue();
				field.m_Property.put(p.name, p);
			}

			int reccount = (Integer) buffer.getValue();
			for (int j = 0; j < reccount; j++) {
				Record r = new Record();
				r.name = (String) buffer.getValue();
				r.maxrows = (Integer) buffer.getValue();
				buffer.getValue();
				r.visible = (Short) (buffer.getValue());

				int rows = (Integer) buffer.getValue();
				int clos = (Integer) buffer.getValue();
				r.clos = new int[clos];
				for (int k = 0; k < clos; k++) {
					r.clos[k] = (Integer) buffer.getValue();
				}

				// Cells are stored row by row, so cell (k, l) is the l-th value of the k-th row
				// block.
				for (int k = 0; k < rows; k++) {
					r.value.add(new ArrayList<Object>());
					for (int l = 0; l < clos; l++) {
						r.value.get(k).add(buffer.getValue());
					}
				}
				field.m_Record.put(r.name, r);
			}
			m_Field.put(field.m_FieldName, field);
		}
	}

	/**
	 * 在模型中找到子数据的模型
	 */
	Field GetField(String fieldname) {
		return m_Field.get(fieldname);
	}

	/**
	 * Produces one byte array per field in HashMap iteration order, which need not match the order
	 * the constructor received. Row counts come from the current lists, so rows added or removed
	 * since loading are written out.
	 */
	ArrayList<byte[]> Save() {
		ArrayList<byte[]> res = new ArrayList<byte[]>();
		for (Field f : m_Field.values()) {
			BinaryBuf buf = new BinaryBuf();
			buf.addString(f.m_FieldName);
			int procount = f.m_Property.size();
			buf.addInt(procount);
			for (Pro p : f.m_Property.values()) {
				buf.addString(p.name);
				buf.addInt(p.type);
				buf.addTypeValue(p.type, p.value);
				// Fills the position the constructor skips, keeping the value that follows
				// aligned.
				buf.addShort((short) 1);
				buf.addShort(p.visible);
			}

			int reccount = f.m_Record.size();
			buf.addInt(reccount);
			for (Record r : f.m_Record.values()) {
				buf.addString(r.name);
				buf.addInt(r.maxrows);
				buf.addShort((short) 1);
				buf.addShort(r.visible);
				buf.addInt(r.value.size());
				buf.addInt(r.clos.length);
				for (int k = 0; k < r.clos.length; k++) {
					buf.addInt(r.clos[k]);
				}
				for (int l = 0; l < r.value.size(); l++) {
					for (int k = 0; k < r.clos.length; k++) {
						buf.addTypeValue(r.clos[k], r.value.get(l).get(k));
					}
				}
			}
			res.add(buf.Package());
		}

		return res;
	}
}
