/*
 * Carries a request to remove one property from a domain field, given by domain, field and
 * property index. process forwards them with the caller's id to RemoveDomainProperty.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class RemoveFieldPropMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_propIndex;

    public RemoveFieldPropMsg(int domainIndex, int fieldIndex, int propIndex) {
        super(ClientMessageDefine.CLIENT_REMOVE_DOMAIN_PROPERTY);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_propIndex = propIndex;
    }

    /**
     * Only indexes are sent, so they must match the current layout of the field.
     */
    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.RemoveDomainProperty(id,
                m_domainIndex, m_fieldIndex, m_propIndex);
    }

    @Override
    public String toString() {
        return "RemoveFieldPropMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_propIndex=" + m_propIndex +
                '}';
    }
}
