/*
 * Wraps a service id in an IClientMsg whose only working members are getMessageType, getServiceId
 * and toString; the targeting and process methods all throw UnsupportedOperationException.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import java.util.List;

public class RemoveServiceMsg implements IClientMsg {

	/**
	 * Stored as given with no check, so a null id is kept and prints as null in toString.
	 */
	private String m_serviceId;

	public RemoveServiceMsg(String serviceId) 
	{
		m_serviceId = serviceId;
	}

	@Override
	public int getMessageType()
	{
		return ClientMessageDefine.REMOVE_SERVICE_MSG;
	}

	@Override
	public boolean isSendToAll() 
	{
		// Because this throws, a consumer must recognise this message by its type code and read
		// getServiceId itself rather than routing or processing it like other messages.
		throw new UnsupportedOperationException("Special message used to add service to message sender!");
	}

	@Override
	public void setSendToAll(boolean sendToAll)
	{
		throw new UnsupportedOperationException("Special message used to add service to message sender!");
	}

	@Override
	public List<String> getTargets() 
	{
		throw new UnsupportedOperationException("Special message used to add service to message sender!");
	}

	@Override
	public void addTarget(String target) 
	{
		throw new UnsupportedOperationException("Special message used to add service to message sender!");
	}

	@Override
	public void process(String id) 
	{
		throw new UnsupportedOperationException("Special message used to add service to message sender!");
	}	
	
	public String getServiceId()
	{
		return m_serviceId;
	}

	@Override
	public String toString() {
		return "RemoveServiceMsg{" +
				"m_serviceId=" + m_serviceId +
				'}';
	}
}
