/*
 * Holds one table row as a list of cell values ordered like the owning Record's column types.
 */
package com.d2.serv.pubdata.Domain;

import java.util.List;

/* package */class RecordRow
{
	private List<Object>	m_RowData;
	public List<Object> getRowData()
	{
		return m_RowData;
	}
	public void setRowData(List<Object> rowData)
	{
		m_RowData = rowData;
	}
	void AddRecordClosValue(int clos, Object value)
	{
		m_RowData.add(clos, value);
	}
}
