/*
 * Carries a request to add a column to a table in a domain field, given as a column value and a
 * type code. process forwards them with the caller's id to GameServerFunc.AddDomainRecordClo.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class AddRecordCloMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;
    private int m_Clo;
    private int m_Type;


    public AddRecordCloMsg(int domainIndex, int fieldIndex, int tableIndex,
                           int clo, int type) {
        // Type code 15, which is numbered after the service codes in ClientMessageDefine.
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN_RECORD_CLO);
        this.m_domainIndex = domainIndex;
        this.m_fieldIndex = fieldIndex;
        this.m_tableIndex = tableIndex;
        this.m_Clo = clo;
        this.m_Type = type;
    }

    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.AddDomainRecordClo(id,
                this.m_domainIndex, this.m_fieldIndex, this.m_tableIndex,
                this.m_Clo,this.m_Type);
    }

    @Override
    public String toString() {
        return "AddRecordCloMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                ", m_Clo=" + m_Clo +
                ", m_Type=" + m_Type +
                '}';
    }
}
