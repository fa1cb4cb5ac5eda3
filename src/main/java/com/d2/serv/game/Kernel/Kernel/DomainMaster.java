/*
 * Top level of the domain store, keeping domains in a list addressed by integer index and a
 * concurrent name-to-index map for lookups. Callers first resolve names with FindDomainIndex and
 * the Find methods, then pass the domain, field and property or record indices down. Every other
 * method just picks the DomainEntity at the given index and forwards the call. Lock and UnLock
 * take that domain's own lock, so work on different domains does not block each other.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomainMaster
{
	/**
	 * Name lookups go through this map, while the list itself is addressed only by position.
	 */
	Map<String, Integer> m_DomainIndex = new ConcurrentHashMap<String, Integer>();
	ArrayList<DomainEntity> m_Domain = new ArrayList<DomainEntity>();
	
	void AddDomain(int index, String name, String servername)
	{
		// Uses the same padding as DomainEntity.AddDomainField, growing the list to index + 1 with
		// null slots: with size 1 and index 3, the loop adds three nulls (i = 0, 1, 2), and set(3)
		// then replaces the last one.
		if(index >= m_Domain.size())
		{
			for(int i = m_Domain.size() - 1; i < index; i++)
			{
				m_Domain.add(null);
			}
		}
		
		DomainEntity domain = new DomainEntity(name, servername);
		
		// Adding at an index already in use replaces the DomainEntity there, with fresh fields and
		// a fresh lock.
		m_Domain.set(index, domain);
		m_DomainIndex.put(name, index);
	}
	
	/**
	 * Must be paired with UnLock on the same index; the lock is reentrant, so a thread may take it
	 * again but must release it the same number of times.
	 */
	void Lock(int index)
	{
		m_Domain.get(index).Lock();
	}
	
	void UnLock(int index)
	{
		m_Domain.get(index).UnLock();
	}
		
	int FindDomainIndex(String name)
	{		
		Integer index = m_DomainIndex.get(name);
		// A missing name gives -1, which callers must check before using the result as an index,
		// because the forwarding methods call get(index) and -1 throws IndexOutOfBoundsException.
		if(index == null)
		{
			return -1;
		}
		
		return index;
	}
	
    String GetServiceName(int index)
    {
    	return m_Domain.get(index).GetServerName();
    }
    
    String GetDomainName(int index)
    {
    	return m_Domain.get(index).GetDomainName();
    }
	
	void AddDomainField(int index, int fieldindex, String name)
	{
		m_Domain.get(index).AddDomainField(fieldindex, name);
	}
	
	void RemoveDomainField(int index, int fieldindex)
	{
		m_Domain.get(index).RemoveDomainField(fieldindex);
	}
	
	int FindDomainField(int index, String name)
	{
		return m_Domain.get(index).FindDomainField(name);
	}
	
	void AddProperty(int index, int fieldindex, int proindex, String name, int type, Object value)
	{
		m_Domain.get(index).AddProperty(fieldindex, proindex, name, type, value);
	}
	
	int FindPropertyIndex(int index, int fieldindex, String name)
	{
		return m_Domain.get(index).FindProperty(fieldindex, name);
	}
	
	void RemoveProperty(int index, int fieldindex, int proindex)
	{
		m_Domain.get(index).RemoveProperty(fieldindex, proindex);
	}
	
	void SetPropertyValue(int index, int fieldindex, int proindex, Object value)
	{
		m_Domain.get(index).SetPropertyValue(fieldindex, proindex, value);
	}
	
	int GetPropertyType(int index, int fieldindex, int proindex)
	{
		return m_Domain.get(index).GetPropertyType(fieldindex, proindex);
	}
	
	Object QueryPropertyValue(int index, int fieldindex, int proindex)
	{
		return m_Domain.get(index).QueryPropertyValue(fieldindex, proindex);
	}
	
	void AddRecord(int index, int fieldindex, int recindex, String name, int maxrows, int clos, int[] clostype)
	{
		m_Domain.get(index).AddRecord(fieldindex, recindex, name, maxrows, clos, clostype);
	}	
	
	int FindRecordIndex(int index, int fieldindex, String name)
	{
		return m_Domain.get(index).FindRecord(fieldindex, name);
	}
	
    int GetRecordRows(int domain, int fieldindex, int recindex)
    {
    	return m_Domain.get(domain).GetRecordRows(fieldindex, recindex);
    }
	
	void RemoveRecord(int index, int fieldindex, int recindex)
	{
		m_Domain.get(index).RemoveRecord(fieldindex, recindex);
	}
	
	void AddRecordRows(int index, int fieldindex, int recindex, int row, Object[] value)
	{
		m_Domain.get(index).AddRecordRows(fieldindex, recindex, row, value);
	}
	
	void AddRecordClo(int index, int fieldindex, int recindex, int clo, int type)
	{
		m_Domain.get(index).AddRecordClo(fieldindex, recindex, clo, type);
	}
	
	void DelRecordRows(int index, int fieldindex, int recindex, int rows)
	{
		m_Domain.get(index).DelRecordRows(fieldindex, recindex, rows);
	}
	
	void SetRecordRows(int index, int fieldindex, int recindex, int row, Object[] value)
	{
		m_Domain.get(index).SetRecordRows(fieldindex, recindex, row, value);
	}
	
	void SetRecordValue(int index, int fieldindex, int recindex, int row, int clo, Object value)
	{
		m_Domain.get(index).SetRecordValue(fieldindex, recindex, row, clo, value);
	}
	
	void ClearRecord(int index, int fieldindex, int recindex)
	{
		m_Domain.get(index).ClearRecord(fieldindex, recindex);				
	}
	
	int GetDomainRecordClos(int index, int fieldindex, int recindex)
	{
		return m_Domain.get(index).GetDomainRecordClos(fieldindex, recindex);
	}
	
	int GetDomainRecordClosType(int index, int fieldindex, int recindex, int clo)
	{
		return m_Domain.get(index).GetDomainRecordClosType(fieldindex, recindex, clo);
	}
	
    Object QueryDomainRecordValue(int index, int fieldindex, int recindex, int row, int clo)
    {
    	return m_Domain.get(index).QueryDomainRecordValue(fieldindex, recindex, row, clo);
    }	
}
