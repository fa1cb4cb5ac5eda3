/*
 * Drains the domain's outgoing message batches and delivers each message to game service
 * instances. It keeps the list of registered services, which add-service and remove-service
 * messages change. Other messages go to every registered service, or only to their own targets
 * when not sent to all. For the first ten minutes sending is throttled.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.pubdata.Domain.clientmsg.AddServiceMsg;
import com.d2.serv.pubdata.Domain.clientmsg.ClientMessageDefine;
import com.d2.serv.pubdata.Domain.clientmsg.IClientMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveServiceMsg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DomainSendThread implements Runnable{
	
	JavaLog m_log = NIOPubDataServer.m_log;
	
	private List<String> m_gameServices;
	private Domain m_Domain;
	volatile boolean m_Start;
	
	public DomainSendThread(Domain domain){
		m_gameServices = new ArrayList<String>();
		m_Start = true;
		m_Domain = domain;
	}
	
	public void Close(){
		m_Start = false;
	}

	@Override
	public void run() {
		long begintime = System.currentTimeMillis();
		boolean flag = true;
		int sendcount = 0;
		while(m_Start){
			try {
				LinkedList<IClientMsg> msg = m_Domain.GetMultiSendMsg();
				if(msg != null){
					if(flag)
					{
						long now = System.currentTimeMillis();
						// 600000 ms is ten minutes; after that the throttle is off for good.
						if(now - begintime > 600000)
							flag = false;
					}
					while(msg.size() > 0){
						try{
							if(flag)
							{
								sendcount++;
								// While throttling, every 10000 messages are followed by a 1500 ms
								// pause.
								if(sendcount > 10000){
									Thread.sleep(1500);
									sendcount = 0;
								}
							}
							IClientMsg m = msg.remove();
							// The new service is registered first and then gets this message
							// itself; later broadcast messages also reach it.
							if(m.getMessageType() == ClientMessageDefine.ADD_SERVICE_MSG){
								this.addGameService(((AddServiceMsg)m).getServiceId());
								m.process(((AddServiceMsg)m).getServiceId());
								continue;
							}else if(m.getMessageType() == ClientMessageDefine.REMOVE_SERVICE_MSG){
								this.removeService(((RemoveServiceMsg)m).getServiceId());
								continue;
							}
							// Broadcast messages use the shared list of services registered by
							// this thread.
							List<String> targets = m_gameServices;
							if(!m.isSendToAll())
								targets = m.getTargets();
							for(String sid : targets){
								m.process(sid);
							}
							m = null;
						}catch(Exception e){
							m_log.error(e, e);
						}
					}
					msg.clear();
					msg = null;
				}
				Thread.sleep(1);
			} catch (InterruptedException e) {
				m_log.error(e, e);
			}
			catch(Exception e){
				m_log.error(e, e);
			}
		}
	}
	
	private synchronized void addGameService(String id){
		m_gameServices.add(id);
		m_log.trace("Add Game Service Instance : " + id);
	}
	
	public synchronized void removeService(String id){
		m_gameServices.remove(id);
		m_log.trace("Remove Game Service Instance : " + id);
	}

}
