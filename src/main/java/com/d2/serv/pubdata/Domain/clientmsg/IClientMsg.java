/*
 * Message contract: a type code, routing through a broadcast flag or target list, and process,
 * which applies the message.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import java.util.List;

public interface IClientMsg {

    int getMessageType();

    boolean isSendToAll();

    void setSendToAll(boolean sendToAll);

    List<String> getTargets();

    void addTarget(String target);

    void process(String id);
}
