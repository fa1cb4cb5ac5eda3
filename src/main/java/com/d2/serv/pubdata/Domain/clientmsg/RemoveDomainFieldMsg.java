/*
 * Carries a request to remove a field from a domain, given by domain and field index. process
 * forwards both with the caller's id to GameServerFunc.RemoveDomainField.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class RemoveDomainFieldMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    
    public RemoveDomainFieldMsg(int domainIndex, int fieldIndex) {
        super(ClientMessageDefine.CLIENT_REMOVE_DOMAIN_FIELD);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
    }
    
    public void process(String id)
    {
    	// The field is identified by index only; no name is sent.
    	NIOPubDataServer.m_GameServerFunc.RemoveDomainField(id,m_domainIndex,m_fieldIndex);
    }

    @Override
    public String toString() {
        return "RemoveDomainFieldMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                '}';
    }
}
