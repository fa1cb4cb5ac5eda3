/*
 * Keeps an in-memory table whose columns are integer type codes: 1 is an Integer, 2 a Float, 3 a
 * String and 5 a FIXEDNESSID, as the casts in GetRowData show. Rows are RecordRow value lists in
 * column order. Whole rows are accepted only when CheckRowData matches the count and type of every
 * column, and single cells are checked against their column's code. toByteBuffer writes, and
 * fromByteBuffer reads, the same order: name, max rows, save flag, visible flag, row count, column
 * count, column codes, then the cells row by row. Equality and hashing use the name alone.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* package */class Record
{
	private String				m_RecordName;
	private int					m_MaxRows;
	/**
	 * Its length is the column count; every row list must have this length, in this order.
	 */
	private int[]				m_ColsDef;
	List<RecordRow>				m_RecordRows	= new ArrayList<RecordRow>();
	private boolean				m_IsSave;
	private boolean				m_IsVisible;
	public Record()
	{
		
	}
	public Record(String tableName)
	{
		m_RecordName = tableName;
	}
	public Record(String tableName, int maxRows, boolean isSave, boolean isVisible, int[] colsDef)
	{
		m_RecordName = tableName;
		m_MaxRows = maxRows;
		m_IsSave = isSave;
		m_IsVisible = isVisible;
		// The array is kept by reference, so later changes to the caller's array change this
		// table's columns.
		m_ColsDef = colsDef;
	}
	private Record(String tableName, int maxRows, boolean isSave, boolean isVisible, int[] colsDef, List<RecordRow> rows)
	{
		m_RecordName = tableName;
		m_MaxRows = maxRows;
		m_IsSave = isSave;
		m_IsVisible = isVisible;
		m_ColsDef = colsDef;
		m_RecordRows = rows;
	}
	public String GetRecordName()
	{
		return m_RecordName;
	}
	public int GetMaxRows()
	{
		return m_MaxRows;
	}
	public void SetMaxRows(int max)
	{
		m_MaxRows = max;
	}
	public boolean IsSave()
	{
		return m_IsSave;
	}
	public boolean IsVisible()
	{
		return m_IsVisible;
	}
	public int[] getColsDefine()
	{
		return m_ColsDef;
	}
	/**
	 * Inserts a column of the given type at index clos, where m_ColsDef.length appends. allclos
	 * must equal the new column count, and unknown types are rejected before anything changes.
	 * Example: columns [1,3] with clos 1, type 2 and allclos 3 become [1,2,3], and every row gets
	 * 0.0f at index 1.
	 */
	boolean AddRecordClos(int clos, int type, int allclos)
	{
		if(allclos != m_ColsDef.length + 1)
		{
			return false;
		}
		if(clos < 0 || clos > m_ColsDef.length)
		{
			return false;
		}
		// default value for the new column in every existing row
		Object newvalue = null;
		switch(type)
		{
			case 1:
				newvalue = 0;
				break;
			case 2:
				newvalue = 0.0f;
				break;
			case 3:
				newvalue = "";
				break;
			case 5:
				newvalue = FIXEDNESSID_INIT.FIXEDNESSID_INIT();
				break;
			default:
				return false;
		}
		int[] newclos = new int[allclos];
		int i;
		for(i = 0; i < clos; i++)
		{
			newclos[i] = m_ColsDef[i];
		}
		newclos[i] = type;
		for(; i < m_ColsDef.length; i++)
		{
			newclos[i + 1] = m_ColsDef[i];
		}
		m_ColsDef = null;
		m_ColsDef = newclos;
		for(int j = 0; j < this.m_RecordRows.size(); j++)
		{
			m_RecordRows.get(j).AddRecordClosValue(clos, newvalue);
		}
		return true;
	}
	public void ClearRecord()
	{
		m_RecordRows.clear();
	}
	/**
	 * Fails when the table is already at m_MaxRows or the row does not match. rows equal to -1
	 * appends; any other value inserts there, shifting later rows, and ArrayList throws if it is
	 * outside 0 to size.
	 */
	public boolean AddRow(int rows, VarList rowVal)
	{
		if(m_RecordRows.size() >= m_MaxRows)
		{
			return false;
		}
		if(!CheckRowData(rowVal))
		{
			return false;
		}
		RecordRow row = ConvertRowData(rowVal);
		if(rows == -1)
		{
			m_RecordRows.add(row);
		}else
		{
			m_RecordRows.add(rows, row);
		}
		return true;
	}
	public void RemoveRow(int rowIdx)
	{
		m_RecordRows.remove(rowIdx);
	}
	@SuppressWarnings("unchecked")
	public VarList GetRowData(int rowIdx)
	{
		// Builds a new VarList typed by column code; columns with unknown codes are left out.
		VarList varList = new VarList();
		RecordRow row = m_RecordRows.get(rowIdx);
		List<Object> rowData = row.getRowData();
		for(int i = 0; i < m_ColsDef.length; i++)
		{
			switch(m_ColsDef[i])
			{
				case 1:
					varList.AddInt((Integer) rowData.get(i));
					break;
				case 2:
					varList.AddFloat((Float) rowData.get(i));
					break;
				case 3:
					varList.AddString((String) rowData.get(i));
					break;
				case 5:
					varList.AddObject((FIXEDNESSID) rowData.get(i));
					break;
				default:
					break;
			}
		}
		return varList;
	}
	public void SetRowData(int rowIdx, VarList rowVal)
	{
		if(!CheckRowData(rowVal))
		{
			return;
		}
		m_RecordRows.set(rowIdx, ConvertRowData(rowVal));
	}
	public RecordRow GetRows(int row)
	{
		return m_RecordRows.get(row);
	}
	@SuppressWarnings("unchecked")
	public boolean SetRecordValue(int rowIdx, int colIdx, int type, Object cellVal)
	{
		if(!CheckColType(colIdx, type))
		{
			return false;
		}
		RecordRow row = m_RecordRows.get(rowIdx);
		if(row == null || row.getRowData() == null)
		{
			return false;
		}
		if(row.getRowData().get(colIdx).equals(cellVal))
		{
			return false;
		}
		row.getRowData().set(colIdx, cellVal);
		return true;
	}
	@SuppressWarnings("unchecked")
	public Object QueryRecordValue(int rowIdx, int colIdx, int assumeType)
	{
		// Returns null when assumeType differs from the column's code.
		if(!CheckColType(colIdx, assumeType))
		{
			return null;
		}
		return m_RecordRows.get(rowIdx).getRowData().get(colIdx);
	}
	int GetRecordRows()
	{
		return m_RecordRows.size();
	}
	int GetRecordClos()
	{
		return m_ColsDef.length;
	}
	int GetRecordCloType(int clo)
	{
		return m_ColsDef[clo];
	}
	@SuppressWarnings("unchecked")
	BinaryBuf toByteBuffer(BinaryBuf buffer)
	{
		buffer.addString(m_RecordName);
		buffer.addInt(m_MaxRows);
		// Flags are written as shorts, 1 for true and 0 for false.
		buffer.addShort(m_IsSave ? (short) 1 : 0);
		buffer.addShort(m_IsVisible ? (short) 1 : 0);
		buffer.addInt(m_RecordRows.size());
		buffer.addInt(m_ColsDef.length);
		for(int colDef : m_ColsDef)
		{
			buffer.addInt(colDef);
		}
		for(int i = 0; i < m_RecordRows.size(); i++)
		{
			List<Object> rows = m_RecordRows.get(i).getRowData();
			for(int j = 0; j < rows.size(); j++)
			{
				buffer.addTypeValue(m_ColsDef[j], rows.get(j));
			}
		}
		return null;
	}
	/**
	 * Rows are appended to any already present, so this is meant for a fresh Record. A flag short
	 * other than 1 reads as false.
	 */
	public void fromByteBuffer(BinaryBuf buffer)
	{
		m_RecordName = BinaryTool.getString(buffer);
		m_MaxRows = BinaryTool.getInt(buffer);
		m_IsSave = BinaryTool.getShort(buffer) == 1 ? true : false;
		m_IsVisible = BinaryTool.getShort(buffer) == 1 ? true : false;
		int rowsCount = BinaryTool.getInt(buffer);
		int colsCount = BinaryTool.getInt(buffer);
		m_ColsDef = new int[colsCount];
		for(int i = 0; i < colsCount; i++)
		{
			m_ColsDef[i] = BinaryTool.getInt(buffer);
		}
		for(int i = 0; i < rowsCount; i++)
		{
			List<Object> rowData = new ArrayList<Object>();
			for(int j = 0; j < colsCount; j++)
			{
				Object o = BinaryTool.getObject(buffer, m_ColsDef[j]);
				rowData.add(o);
			}
			RecordRow row = new RecordRow();
			row.setRowData(rowData);
			m_RecordRows.add(row);
		}
	}
	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		Record table = (Record) o;
		if(m_RecordName != null ? !m_RecordName.equals(table.m_RecordName) : table.m_RecordName != null)
		{
			return false;
		}
		return true;
	}
	@Override
	public int hashCode()
	{
		return (m_RecordName != null ? m_RecordName.hashCode() : 0);
	}
	@Override
	public String toString()
	{
		return "Table{" + "tableName='" + m_RecordName + '\'' + ", colsDef=" + Arrays.toString(m_ColsDef) + ", rowsNumber=" + m_RecordRows.size() + '}';
	}
	private boolean CheckColType(int colIdx, int type)
	{
		if(colIdx < 0 || colIdx >= m_ColsDef.length)
		{
			return false;
		}
		if(type != m_ColsDef[colIdx])
		{
			return false;
		}
		return true;
	}
	private boolean CheckRowData(VarList rowVal)
	{
		if(rowVal.Size() != m_ColsDef.length)
		{
			return false;
		}
		for(int i = 0; i < rowVal.Size(); i++)
		{
			if(rowVal.Type(i) != m_ColsDef[i])
			{
				return false;
			}
		}
		return true;
	}
	private RecordRow ConvertRowData(VarList rowVal)
	{
		List<Object> rowData = new ArrayList<Object>(m_ColsDef.length);
		for(int i = 0; i < rowVal.Size(); i++)
		{
			switch(rowVal.Type(i))
			{
				case 1:
					rowData.add(rowVal.IntValue(i));
					break;
				case 2:
					rowData.add(rowVal.FloatValue(i));
					break;
				case 3:
					rowData.add(rowVal.StringValue(i));
					break;
				case 5:
					rowData.add(rowVal.ObjectValue(i));
					break;
				default:
					break;
			}
		}
		RecordRow row = new RecordRow();
		row.setRowData(rowData);
		return row;
	}
}
