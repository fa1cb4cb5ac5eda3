/*
 * Contract for domain code: InitServer receives the IDomain, and DomainMessage then delivers typed
 * messages with it.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.VarList;

public interface IDomainServer {

	void InitServer(IDomain domain);
	
	void DomainMessage(IDomain domain, final int nMsgType, final String arg, final VarList var);
}
