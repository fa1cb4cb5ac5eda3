/*
 * Carries a custom message for a domain: its own subtype number and an opaque byte body. process
 * hands them to GameServerFunc.FromDomain with the caller's id.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class CustGameMsg extends AbstractClientMsg {
    private int m_domainIndex;
    /**
     * A subtype inside CLIENT_CUST_MESSAGE, separate from the type code in the base class.
     */
    private int m_custMsgType;
    private byte[] m_messageBody;

    public CustGameMsg(int domainIndex,int custMsgType, byte[] messageBody) {
        super(ClientMessageDefine.CLIENT_CUST_MESSAGE);
        m_domainIndex = domainIndex;
        m_custMsgType = custMsgType;
        m_messageBody = messageBody;

    }

    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.FromDomain(id,m_domainIndex,m_custMsgType,m_messageBody);
    }

	@Override
	public String toString() {
		
		StringBuilder text = new StringBuilder();

		text.append("CustGameMsg");
		text.append("{");
		text.append("m_domainIndex=").append(m_domainIndex).append(", ");
		text.append("m_custMsgType=").append(m_custMsgType).append(", ");
		// A missing body prints as the text null; otherwise every byte is listed.
		text.append("m_messageBody=").append(
				(m_messageBody == null ? "null" : Arrays.toString(m_messageBody)));
		text.append("}");

		return text.toString();
	}
}
