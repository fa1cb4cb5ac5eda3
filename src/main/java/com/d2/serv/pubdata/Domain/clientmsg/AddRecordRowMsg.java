/*
 * Carries a request to add a row to a table in a domain field, with the row data as raw bytes.
 * process forwards the indexes and bytes with the caller's id to AddDomainRecordRows.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class AddRecordRowMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;
    private int m_rowIndex;
    private byte[] m_rowData;
    public AddRecordRowMsg(int domainIndex, int fieldIndex,
            int tableIndex, int rowIndex, byte[] rowData) {    
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN_RECORD_ROW);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_tableIndex = tableIndex;
        m_rowIndex =  rowIndex;
        // The byte array is stored by reference, not copied.
        m_rowData = rowData;
    }
    
    public void process(String id)
    {
    	NIOPubDataServer.m_GameServerFunc.AddDomainRecordRows(id,m_domainIndex,
                m_fieldIndex,m_tableIndex,m_rowIndex,m_rowData);
    }

    @Override
    public String toString() {
        // Every byte is printed, so large rows produce long log lines.
        return "AddRecordRowMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                ", m_rowIndex=" + m_rowIndex +
                ", m_rowData=" + (m_rowData == null ? null : Arrays.toString(m_rowData)) +
                '}';
    }
}
