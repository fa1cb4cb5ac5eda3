/*
 * Describes a write to one table cell, addressed by domain, field, table, row and column indexes,
 * with its bytes, and on process hands all of them plus the caller's id to
 * m_GameServerFunc.SetDomainRecordValue.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class SetRecordCellMsg extends AbstractClientMsg {

	private int m_domainIndex;
	private int m_fieldIndex;
	private int m_tableIndex;
	private int m_rowIndex;
	private int m_colIndex;
	private byte[] m_cellData;

	public SetRecordCellMsg(int domainIndex, int fieldIndex, int tableIndex, int rowIndex, int colIndex, byte[] rowData) 
	{
		super(ClientMessageDefine.CLIENT_SET_DOMAIN_RECORD_VAL);
				
		m_domainIndex = domainIndex;
		m_fieldIndex = fieldIndex;
		m_tableIndex = tableIndex;
		m_rowIndex = rowIndex;
		m_colIndex = colIndex;
		// The parameter named rowData fills m_cellData, and only the array reference is kept, so
		// changes the caller makes to the array afterwards reach the handler.
		m_cellData = rowData;
	}

	@Override
	public void process(String id) 
	{
		NIOPubDataServer.m_GameServerFunc.SetDomainRecordValue(id, m_domainIndex, m_fieldIndex, m_tableIndex, m_rowIndex, m_colIndex, m_cellData);
	}

	@Override
	public String toString() {
		// Bytes print as signed decimals, so a cell of {1, -1} shows as [1, -1].
		return "SetRecordCellMsg{" +
				"m_domainIndex=" + m_domainIndex +
				", m_fieldIndex=" + m_fieldIndex +
				", m_tableIndex=" + m_tableIndex +
				", m_rowIndex=" + m_rowIndex +
				", m_colIndex=" + m_colIndex +
				", m_cellData=" + (m_cellData == null ? null : Arrays.toString(m_cellData)) +
				'}';
	}

}
