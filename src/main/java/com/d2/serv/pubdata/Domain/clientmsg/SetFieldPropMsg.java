/*
 * Holds the indexes, type code and value for one domain property write, and on process forwards
 * them with the caller's id to the static NIOPubDataServer.m_GameServerFunc handler.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class SetFieldPropMsg extends AbstractClientMsg {

	private int m_domainIndex;
	private int m_fieldIndex;
	private int m_propIndex;
	private int m_type;
	private Object m_value;

	public SetFieldPropMsg(int domainIndex, int fieldIndex, int propIndex, int type, Object value) 
	{
		super(ClientMessageDefine.CLIENT_SET_DOMAIN_PROPERTY_VALUE);

		m_domainIndex = domainIndex;
		m_fieldIndex = fieldIndex;
		m_propIndex = propIndex;
		m_type = type;
		m_value = value;
	}

	@Override
	public void process(String id) 
	{
		// The id is not stored in the message, so the caller must supply it each time process
		// runs.
		NIOPubDataServer.m_GameServerFunc.SetDomainPropertyValue(id, m_domainIndex, m_fieldIndex, m_propIndex, m_type, m_value);
	}

	@Override
	public String toString() {
		// Since m_value is typed Object, Arrays.asList wraps it in a one-element list, so a value
		// of 5 prints as [5]; m_type is not printed.
		return "SetFieldPropMsg{" +
				"m_domainIndex=" + m_domainIndex +
				", m_fieldIndex=" + m_fieldIndex +
				", m_propIndex=" + m_propIndex +
				", m_value=" + (m_value == null ? null : Arrays.asList(m_value)) +
				'}';
	}
}
