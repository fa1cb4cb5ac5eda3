/*
 * Carries a request to add a named field to a domain. process forwards the field's indexes and
 * name, together with the caller's id, to the shared GameServerFunc.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class AddDomainFieldMsg extends AbstractClientMsg {
    private int domainIndex;
    private int fieldIndex;
    private String fieldName;

    public AddDomainFieldMsg(int domainIndex, int fieldIndex, String fieldName) {
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN_FIELD);
        this.domainIndex = domainIndex;
        this.fieldIndex = fieldIndex;
        this.fieldName = fieldName;
    }

    /**
     * The id comes from the caller; the stored fields are passed through unchanged.
     */
    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.AddDomainField(id, domainIndex, fieldIndex, fieldName);
    }

    @Override
    public String toString() {
        return "AddDomainFieldMsg{" +
                "domainIndex=" + domainIndex +
                ", fieldIndex=" + fieldIndex +
                ", fieldName='" + fieldName + '\'' +
                '}';
    }
}
