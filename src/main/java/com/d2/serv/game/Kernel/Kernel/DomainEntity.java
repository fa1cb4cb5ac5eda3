/*
 * Holds one domain's fields in a list addressed by index, with a name-to-index map for lookup, and
 * forwards property and record operations to the DomainField at the given field index. It also
 * carries a ReentrantLock that callers take through Lock and UnLock. No method here takes that
 * lock itself, so callers must bracket their access and always pair the two calls. The indices
 * returned by FindDomainField, FindProperty and FindRecord are what the other methods expect.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DomainEntity
{
	String m_DomainName;
	String m_ServerName;
	List<DomainField> m_DomainField = new ArrayList<DomainField>();
	Map<String, Integer> m_DomainFieldIndex = new HashMap<String, Integer>();
	
	Lock m_Lock = new ReentrantLock();
	
	DomainEntity(String name, String servername)
	{
		m_DomainName = name;
		m_ServerName = servername;
	}
	
	void Lock()
	{
		m_Lock.lock();
	}
	
	void UnLock()
	{
		m_Lock.unlock();
	}
	
	String GetDomainName()
	{
		return m_DomainName;
	}
	
	String GetServerName()
	{
		return m_ServerName;
	}	
	
	void AddDomainField(int fieldindex, String name)
	{
		// Pads the list with nulls so that fieldindex becomes a valid slot: with size 0 and
		// fieldindex 2, the loop runs for i = -1, 0 and 1 and adds three nulls for a size of 3,
		// and set(2) then fills the last slot. An index already inside the list skips the padding
		// and replaces that slot.
		if(fieldindex >= m_DomainField.size())
		{
			for(int i = m_DomainField.size() - 1; i < fieldindex; i++)
			{
				m_DomainField.add(null);
			}
		}
		
		DomainField field = new DomainField(name);
		m_DomainField.set(fieldindex, field);
		// Reusing a name points it at the newer index, while the older slot keeps its field.
		m_DomainFieldIndex.put(name, fieldindex);
	}
	
	void RemoveDomainField(int fieldindex)
	{
		// Only clears the slot; the name's entry in m_DomainFieldIndex is left as it is.
		m_DomainField.set(fieldindex, null);
	}
	
	int FindDomainField(String name)
	{
		Integer index = m_DomainFieldIndex.get(name);
		if(index == null)
		{
			return -1;
		}
		
		return index;		
	}
	
	void AddProperty(int fieldindex, int proindex, String name, int type, Object value)
	{
		// The forwarding methods call get(fieldindex) directly, so an index outside the list
		// throws IndexOutOfBoundsException, and a padded or cleared slot throws
		// NullPointerException.
		m_DomainField.get(fieldindex).AddProperty(proindex, name, type, value);
	}
	
	int FindProperty(int fieldindex, String name)
	{
		// Unlike the forwarding methods, an out-of-range field index gives -1 here rather than
		// throwing.
		if(fieldindex >= 0 && fieldindex < m_DomainField.size())
		{
			return m_DomainField.get(fieldindex).FindProperty(name);
		}
		
		return -1;
	}
	
	void RemoveProperty(int fieldindex, int proindex)
	{
		m_DomainField.get(fieldindex).RemoveProperty(proindex);
	}
	
	void SetPropertyValue(int fieldindex, int index, Object value)
	{
		m_DomainField.get(fieldindex).SetPropertyValue(index, value);
	}
	
	int GetPropertyType(int fieldindex, int index)
	{
		return m_DomainField.get(fieldindex).GetPropertyType(index);
	}
	
	Object QueryPropertyValue(int fieldindex, int index)
	{
		return m_DomainField.get(fieldindex).QueryPropertyValue(index);
	}
	
	void AddRecord(int fieldindex, int recindex, String name, int maxrows, int clos, int[] clostype)
	{
		m_DomainField.get(fieldindex).AddRecord(recindex, name, maxrows, clos, clostype);
	}	
	
	void AddRecordClo(int fieldindex, int recindex, int clo, int type)
	{
		m_DomainField.get(fieldindex).AddRecordClo(recindex, clo, type);
	}
	
	int FindRecord(int fieldindex, String name)
	{
		if(fieldindex >= 0 && fieldindex < m_DomainField.size())
		{
			return m_DomainField.get(fieldindex).FindRecord(name);
		}
		
		return -1;
	}
	
    int GetRecordRows(int fieldindex, int recindex)
    {
    	return m_DomainField.get(fieldindex).GetRecordRows(recindex);
    }
	
	void RemoveRecord(int fieldindex, int recindex)
	{
		m_DomainField.get(fieldindex).RemoveRecord(recindex);
	}
	
	void AddRecordRows(int fieldindex, int recindex, int row, Object[] value)
	{
		m_DomainField.get(fieldindex).AddRecordRows(recindex, row, value);
	}
	
	void DelRecordRows(int fieldindex, int recindex, int rows)
	{
		m_DomainField.get(fieldindex).DelRecordRows(recindex, rows);
	}
	
	void SetRecordRows(int fieldindex, int recindex, int row, Object[] value)
	{
		m_DomainField.get(fieldindex).SetRecordRows(recindex, row, value);		
	}
	
	void SetRecordValue(int fieldindex, int recindex, int row, int clo, Object value)
	{
		m_DomainField.get(fieldindex).SetRecordValue(recindex, row, clo, value);		
	}
	
	void ClearRecord(int fieldindex, int index)
	{
		m_DomainField.get(fieldindex).ClearRecord(index);				
	}
	
	int GetDomainRecordClos(int fieldindex, int recindex)
	{
		return m_DomainField.get(fieldindex).GetDomainRecordClos(recindex);
	}
	
	int GetDomainRecordClosType(int fieldindex, int recindex, int clo)
	{
		return m_DomainField.get(fieldindex).GetDomainRecordClosType(recindex, clo);
	}
	
    Object QueryDomainRecordValue(int fieldindex, int recindex, int row, int clo)
    {
    	return m_DomainField.get(fieldindex).QueryDomainRecordValue(recindex, row, clo);    	
    }	
}
