/*
 * Keeps two tables for a domain: scalar properties and records, which are typed, column-based row
 * tables. Each table is a list addressed by slot index, with a map from name to that index.
 * Callers add an entry at a chosen slot, get its index with FindProperty or FindRecord, then read
 * or change it by index. Every accessor indexes the list directly, so the slot must already be
 * filled by AddProperty or AddRecord.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainPropertyMaster
{
	/**
	 * One named scalar value; type is the caller's type code, stored beside the value and not
	 * checked against it.
	 */
	private class Property
	{
		String name;
		int type;
		Object value;
		Property(String name,int type,Object value)
		{
			this.name=name;
			this.type=type;
			this.value=value;
		}
	}
	/**
	 * Table of rows in which each row is a list of clos values; clotype holds one type code per
	 * column, in column order.
	 */
	private class Record
	{
		Record(String name,int maxrows, int clos, int[] clostype)
		{
			this.name=name;
			this.maxrows=maxrows;
			this.clos=clos;
			for(int i=0;i<clos;i++)
			{
				// Only the first clos entries of clostype are copied, so the array needs at least
				// clos elements.
				this.clotype.add(clostype[i]);
			}
		}
		String name;
		int maxrows;
		int clos;
		List<Integer> clotype=new ArrayList<Integer>();
		List<ArrayList<Object>> value=new ArrayList<ArrayList<Object>>();//这里object一般只是string，int和float
	}
	Map<String,Integer> m_PropertyIndex=new HashMap<String,Integer>();
	List<Property> m_Property=new ArrayList<Property>();
	
	Map<String,Integer> m_RecordIndex=new HashMap<String,Integer>();
	List<Record> m_Record=new ArrayList<Record>();
	
	
	void AddProperty(int proindex,String name,int type,Object value)
	{
		// The padding grows the list to exactly proindex+1 slots. With 0 slots and proindex 2, the
		// loop runs for i=-1,0,1 and adds three nulls, so set(2) succeeds. Skipped slots stay
		// null.
		if(proindex>=m_Property.size())
		{
			for(int i=m_Property.size()-1;i<proindex;i++)
			{
				m_Property.add(null);
			}
		}
		
		Property pro=new Property(name,type,value);
		m_Property.set(proindex,pro);
		// A name already in the map is re-pointed to the new slot.
		m_PropertyIndex.put(name, proindex);//放进名字索引Map
	}
	int FindProperty(String name)
	{
		Integer i=m_PropertyIndex.get(name);
		if(i==null)
		{
			return -1;
		}
		return i;
	}
	void RemoveProperty(int proindex)
	{
		m_Property.set(proindex,null);
	}
	void SetPropertyValue(int index,Object value)//这个是用来修改server数据
	{
		Property pro = m_Property.get(index);
		pro.value=value;
	}
	int GetPropertyType(int index)
	{
		return m_Property.get(index).type;
	}
	Object QueryPropertyValue(int index)//这个是用来查询server数据
	{
		return m_Property.get(index).value;
	}
	void AddRecord(int recindex,String name,int maxrows, int clos, int[] clostype )
	{
		if(recindex>=m_Record.size())
		{
			// Same padding as AddProperty, sized to recindex+1 slots.
			for(int i=m_Record.size()-1;i<recindex;i++)
			{
				m_Record.add(null);
			}
		}
		
		Record rec=new Record(name,maxrows,clos,clostype);
		m_Record.set(recindex,rec);
		m_RecordIndex.put(name, recindex);//放进名字索引Map
	}
	void AddRecordClo(int recindex, int clo, int type)
	{
		Record rec = m_Record.get(recindex);
		rec.clos++;
		// Inserting at clo shifts later column types right. The loop below inserts a default into
		// every existing row at the same position, so rows stay aligned with clotype.
		rec.clotype.add(clo, type);
		Object newvalue = null;
		// 按列类型给已有行填默认值
		switch (type)
		{
		case TypeDefine.PROPERTY_TYPE_INT:
		{
			newvalue=0;//INT
		}
		break;
		case TypeDefine.PROPERTY_TYPE_FLOAT:
		{
			newvalue=0.0f;//FLOAT
		}
		break;		
		case TypeDefine.PROPERTY_TYPE_STRING:
		{
			newvalue="";//STRING
		}
		break;		
		case TypeDefine.PROPERTY_TYPE_OBJECT:
		{
			newvalue = FIXEDNESSID_INIT.FIXEDNESSID_INIT();//FIXEDNESSID
		}
		break;
		// An unlisted type code leaves the new cells null.
		default:
			break;
		}
		for (int i = 0; i < rec.value.size(); i++)
		{
			rec.value.get(i).add(clo, newvalue);
		}
	}
	int FindRecord(String name)
	{
		Integer i=m_RecordIndex.get(name);
		if(i==null)
		{
			return -1;
		}
		return i;
	}
	int GetRecordRows(int recindex)
	{
		return m_Record.get(recindex).value.size();
	}
	void RemoveRecord(int recindex)
	{
		m_Record.set(recindex,null);
	}
	void AddRecordRows(int recindex,int row,Object[] value)
	{
		ArrayList<Object> rv = new ArrayList<Object>();
		Record rec = m_Record.get(recindex);
		// Copies only the first clos entries of value. A row of -1 appends; any other row inserts
		// before that position and shifts later rows down.
		for(int i=0;i<rec.clos;i++)
		{
			rv.add(value[i]);
		}
		if(row==-1)
		{
			rec.value.add(rv);
		}
		else
		{
			rec.value.add(row,rv);
		}
	}
	void DelRecordRows(int recindex,int rows)
	{
		Record rec = m_Record.get(recindex);
		rec.value.remove(rows);
	}
	void SetRecordRows(int recindex,int row,Object value[])
	{
		Record rec = m_Record.get(recindex);
		ArrayList<Object> rv = rec.value.get(row);
		for(int i=0;i<rec.clos;i++)
		{
			rv.set(i,value[i]);
		}
	}
	void SetRecordValue(int recindex,int row,int clo,Object value)
	{
		Record rec = m_Record.get(recindex);
		ArrayList<Object> rv = rec.value.get(row);
		rv.set(clo, value);
	}
	void ClearRecord(int index)
	{
		Record r=m_Record.get(index);
		for(int i=r.value.size()-1;i>=0;i--)
		{
			r.value.get(i).clear();
		}
		r.value.clear();
	}
	
	int GetDomainRecordClos(int recindex)
	{
		return m_Record.get(recindex).clotype.size();
	}
	int GetDomainRecordClosType(int recindex, int clo)
	{
		return m_Record.get(recindex).clotype.get(clo);
	}
	
	Object QueryDomainRecordValue(int recindex, int row, int clo)
	{
		return m_Record.get(recindex).value.get(row).get(clo);
	}

}
