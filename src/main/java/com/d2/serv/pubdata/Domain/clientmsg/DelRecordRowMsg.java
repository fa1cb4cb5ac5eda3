/*
 * Carries a request to delete one row from a table in a domain field, identified by domain, field,
 * table and row indexes. process forwards them with the caller's id to DelDomainRecordRows.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class DelRecordRowMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;
    private int m_rowIndex;

    public DelRecordRowMsg(int domainIndex, int fieldIndex,
            int tableIndex, int rowIndex) {
        super(ClientMessageDefine.CLIENT_DEL_DOMAIN_RECORD_ROW);

        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_tableIndex = tableIndex;
        m_rowIndex = rowIndex;
    }

    /**
     * Only indexes are sent, so which row is removed depends on the table's state when this is
     * processed.
     */
    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.DelDomainRecordRows(id, m_domainIndex,
                m_fieldIndex, m_tableIndex, m_rowIndex);
    }

    @Override
    public String toString() {
        return "DelRecordRowMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                ", m_rowIndex=" + m_rowIndex +
                '}';
    }
}
