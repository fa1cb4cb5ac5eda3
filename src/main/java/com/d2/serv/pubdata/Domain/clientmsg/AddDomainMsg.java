/*
 * Carries a request to add a domain: its index, name and service string. process forwards them
 * with the caller's id to GameServerFunc.AddDomain.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

public class AddDomainMsg extends AbstractClientMsg {
    private int domainIndex;
    private String domainName;
    private String service;


    public AddDomainMsg(int domainIndex, String domainName, String service) {
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN);
        this.domainIndex = domainIndex;
        this.domainName = domainName;
        this.service = service;

    }

    @Override
    public void process(String id) {
        NIOPubDataServer.m_GameServerFunc.AddDomain(id, domainIndex, domainName, service);
    }

    /**
     * The service string is not printed, so log lines show only the index and name.
     */
    @Override
    public String toString() {
        return "AddDomainMsg{" +
                "domainIndex=" + domainIndex +
                ", domainName='" + domainName + '\'' +
                '}';
    }
}
