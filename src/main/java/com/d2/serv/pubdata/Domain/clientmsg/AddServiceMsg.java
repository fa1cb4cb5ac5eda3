/*
 * Tells the sender that a service has been added, identified by its service id and a domain index.
 * Type code ADD_SERVICE_MSG.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.GameServerFunc;

import java.util.List;

/**
 * Control message that implements IClientMsg directly and carries no routing data.
 */
public class AddServiceMsg implements IClientMsg {
    private String m_serviceId;
    /**
     * The domain passed to DomainSendOver when this message is processed.
     */
    int m_DomainIndex;

    public AddServiceMsg(String serviceId, int domainindex) {
        this.m_DomainIndex = domainindex;
        this.m_serviceId = serviceId;
    }

    @Override
    public int getMessageType() {
        return ClientMessageDefine.ADD_SERVICE_MSG;
    }

    @Override
    public boolean isSendToAll() {
        // Every routing method throws UnsupportedOperationException, so code that reads routing
        // data must check getMessageType first.
        throw new UnsupportedOperationException("Special message used to add service to message sender!");
    }

    @Override
    public void setSendToAll(boolean sendToAll) {
        throw new UnsupportedOperationException("Special message used to add service to message sender!");
    }

    @Override
    public List<String> getTargets() {
        throw new UnsupportedOperationException("Special message used to add service to message sender!");
    }

    @Override
    public void addTarget(String target) {
        throw new UnsupportedOperationException("Special message used to add service to message sender!");
    }

    @Override
    public void process(String id) {
        // Calls the static GameServerFunc.DomainSendOver rather than the shared m_GameServerFunc
        // instance that the other messages use.
        GameServerFunc.DomainSendOver(id, m_DomainIndex);
    }

    public String getServiceId() {
        return m_serviceId;
    }

    @Override
    public String toString() {
        // The domain index is not printed.
        return "AddServiceMsg{" +
                "m_serviceId=" + m_serviceId +
                '}';
    }
}
