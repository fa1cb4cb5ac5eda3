/*
 * Carries a request to add a property to a domain field: its index, key, type code and initial
 * value. process forwards all of these with the caller's id to GameServerFunc.AddDomainProperty.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class AddFieldPropMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_propIndex;
    private String m_propKey;
    private int m_propType;
    /**
     * Kept as a plain Object and passed on as is; its meaning depends on m_propType in code that
     * is not part of this class.
     */
    private Object value;
    public AddFieldPropMsg(int domainIndex, int fieldIndex, int propIndex,
            String propKey, int propType,Object value) {
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN_PROPERTY);
        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_propIndex = propIndex;
        m_propKey = propKey;
        m_propType = propType;
        this.value = value;
    }

    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.AddDomainProperty(id, m_domainIndex,
                m_fieldIndex, m_propIndex, m_propKey, m_propType,value);
    }

    @Override
    public String toString() {
        // Because value has the static type Object, Arrays.asList wraps it as a single-element
        // list, so a value of 5 prints as [5].
        return "AddFieldPropMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_propIndex=" + m_propIndex +
                ", m_propKey='" + m_propKey + '\'' +
                ", m_propType=" + m_propType +
                ", value=" + (value == null ? null : Arrays.asList(value)) +
                '}';
    }
}
