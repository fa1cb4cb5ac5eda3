/*
 * Carries a request to remove a whole table from a domain field, which is broader than
 * ClearRecordMsg, which only empties it. process forwards the three indexes with the caller's id
 * to RemoveDomainRecord.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class RemoveFieldRecordMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;
    
    public RemoveFieldRecordMsg(int domainIndex, int fieldIndex, int tableIndex) {
        super(ClientMessageDefine.CLIENT_REMOVE_DOMAIN_RECORD);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_tableIndex = tableIndex;
    }

    /**
     * Same index triple as ClearRecordMsg, but it calls RemoveDomainRecord.
     */
    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.RemoveDomainRecord(id, m_domainIndex,
                m_fieldIndex, m_tableIndex);
    }

    @Override
    public String toString() {
        return "RemoveFieldRecordMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                '}';
    }
}
