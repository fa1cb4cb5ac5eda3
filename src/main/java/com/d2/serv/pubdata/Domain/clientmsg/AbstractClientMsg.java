/*
 * Base for client messages that stores the type code, a broadcast flag and a target list.
 * Subclasses supply process, which applies the message for a given id.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractClientMsg implements IClientMsg{
    protected static final String GAME_SERVICE_TYPE = "game";
    private int messageType;
    /**
     * Every message starts as a broadcast until setSendToAll(false) is called.
     */
    private boolean sendToAll = true;
    private List<String> targets = new ArrayList<String>();

    public AbstractClientMsg(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isSendToAll() {
        return sendToAll;
    }

    public void setSendToAll(boolean sendToAll) {
        this.sendToAll = sendToAll;
    }

    public void addTarget(String target) {
        targets.add(target);
    }

    /**
     * Callers get a copy, so additions made to the returned list do not reach this message.
     */
    public List<String> getTargets() {
        // protect internal list.
        return new ArrayList<String>(targets);
    }

    public abstract void process(String id);
}
