/*
 * Carries a request to clear one table of a domain field, identified by three indexes. process
 * forwards them with the caller's id to GameServerFunc.ClearDomainRecord.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class ClearRecordMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;

    public ClearRecordMsg(int domainIndex, int fieldIndex, int tableIndex) {
        super(ClientMessageDefine.CLIENT_CLEAR_DOMAIN_RECORD);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_tableIndex = tableIndex;
    }

    public void process(String id) {
        // Only the indexes are sent; clearing is done by ClearDomainRecord.
        NIOPubDataServer.m_GameServerFunc.ClearDomainRecord(id, m_domainIndex,
                m_fieldIndex, m_tableIndex);
    }

    @Override
    public String toString() {
        return "ClearRecordMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                '}';
    }
}
