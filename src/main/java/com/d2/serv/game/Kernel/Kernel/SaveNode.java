/*
 * A player's role data and model buffers plus position and account fields, queued for saving.
 * Clear drops both buffers, so package them before calling it.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;

public class SaveNode {
	BinaryBuf m_RoleData;
	BinaryBuf m_RoleModel;
	
	String m_Name; 	
	String m_Account;
	String m_Uid;
	String m_ServerId;
	float m_x;
	float m_y;
	float m_z;
	int m_GmLevel;
	int m_Adult;
	String m_Vstr;
	int  m_AdultTime;
		
	void Clear()
	{
		m_RoleData.Clear();
		m_RoleData=null;
		m_RoleModel.Clear();
		m_RoleModel=null;
	}
	


}
