/*
 * Describes a write of row bytes to a domain table, addressed by domain, field, table and row
 * index, and on process forwards them with the caller's id to
 * m_GameServerFunc.SetDomainRecordRows.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class SetRecordRowMsg extends AbstractClientMsg {

	private int m_domainIndex;
	private int m_fieldIndex;
	private int m_tableIndex;
	private int m_rowIndex;
	private byte[] m_rowData;

	public SetRecordRowMsg(int domainIndex, int fieldIndex, int tableIndex, int rowIndex, byte[] rowData) 
	{
		super(ClientMessageDefine.CLIENT_SET_DOMAIN_RECORD_ROW);
				
		m_domainIndex = domainIndex;
		m_fieldIndex = fieldIndex;
		m_tableIndex = tableIndex;
		m_rowIndex = rowIndex;
		// Only the array reference is kept, so edits the caller makes to it before process runs
		// reach SetDomainRecordRows.
		m_rowData = rowData;
	}

	@Override
	public void process(String id) 
	{
		NIOPubDataServer.m_GameServerFunc.SetDomainRecordRows(id, m_domainIndex, m_fieldIndex, m_tableIndex, m_rowIndex, m_rowData);
	}

	@Override
	public String toString() {
		// A null array prints as null; otherwise each byte shows as a signed decimal, as in [0,
		// -128].
		return "SetRecordRowMsg{" +
				"m_domainIndex=" + m_domainIndex +
				", m_fieldIndex=" + m_fieldIndex +
				", m_tableIndex=" + m_tableIndex +
				", m_rowIndex=" + m_rowIndex +
				", m_rowData=" + (m_rowData == null ? null : Arrays.toString(m_rowData)) +
				'}';
	}

}
