/*
 * Plain holder for one property definition: its name, its type, and the save, public, private and
 * atonce flags that PropertyMaster counts.
 */
package com.d2.serv.game.Kernel.Kernel;

public class Property
{
	String m_Name;
	int m_Type,m_Save,m_Public,m_Private,m_Atonce;
	
	public Property(String name,int type,int save,int Public, int Private, int atonce)
	{
		m_Name = name;
		m_Type = type;
		m_Save = save;
		m_Public = Public;
		m_Private = Private;
		m_Atonce = atonce;
	}
}
