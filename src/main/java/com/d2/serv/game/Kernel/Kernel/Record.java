/*
 * Holds a record table's definition: name, save and private flags, column count, maximum rows and
 * key, with column types appended in order by AddClosType.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.ArrayList;
import java.util.List;

public class Record {
	String m_Name;
	int m_Save;
	int m_Private;
	int m_Clos;
	int m_MaxRows;
	int m_Key;
	
	public Record(String name,int save,int iprivate,int clos,int maxrows,int key)
	{
		m_Name=name;
		m_Save=save;
		m_Private=iprivate;
		m_Clos=clos;
		m_Key=key;
		m_MaxRows=maxrows;
	}
	
	public void AddClosType(int type)
	{
		m_ClosType.add(type);
	}
	
	List<Integer> m_ClosType=new ArrayList<Integer>();
}
