/*
 * Plain data holder with four package-visible fields and no methods.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.client.user.UserId;
import com.d2.serv.ServerPublic.PlatObject;

public class SendMsgNode {
	int m_MsgType;
	int m_Type;
	UserId  m_UserId;
	PlatObject m_Po;	
}
