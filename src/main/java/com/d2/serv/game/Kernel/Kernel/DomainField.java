/*
 * Wraps a single DomainPropertyMaster, created in the constructor, and forwards every property and
 * record call to it unchanged, alongside the field's name. It is the third level of the lookup
 * chain. DomainMaster picks a domain by index and DomainEntity picks a field by index. This class
 * then hands the remaining property or record indices to its property master.
 */
package com.d2.serv.game.Kernel.Kernel;

public class DomainField
{
	String m_DomainFieldName;
	DomainPropertyMaster m_PropertyMaster;
	
	DomainField(String name)
	{
		// Each field builds its own property master, so properties and records of different fields
		// never share one.
		m_PropertyMaster = new DomainPropertyMaster();
		m_DomainFieldName = name;		
	}
	
	void AddProperty(int proindex, String name, int type, Object value)
	{
		m_PropertyMaster.AddProperty(proindex, name, type, value);
	}
	
	/**
	 * Returns whatever DomainPropertyMaster.FindProperty gives for the name; DomainEntity
	 * range-checks only the field index before calling this.
	 */
	int FindProperty(String name)
	{
		return m_PropertyMaster.FindProperty(name);
	}
	
	void RemoveProperty(int proindex)
	{
		m_PropertyMaster.RemoveProperty(proindex);
	}
	
	void SetPropertyValue(int index, Object value)
	{
		m_PropertyMaster.SetPropertyValue(index, value);
	}
	
	int GetPropertyType(int index)
	{
		return m_PropertyMaster.GetPropertyType(index);
	}
	
	Object QueryPropertyValue(int index)
	{
		return m_PropertyMaster.QueryPropertyValue(index);
	}
	
	void AddRecord(int recindex, String name, int maxrows, int clos, int[] clostype)
	{
		m_PropertyMaster.AddRecord(recindex, name, maxrows, clos, clostype);
	}	
	
	void AddRecordClo(int recindex, int clo, int type)
	{
		m_PropertyMaster.AddRecordClo(recindex, clo, type);
	}
	
	int FindRecord(String name)
	{
		return m_PropertyMaster.FindRecord(name);
	}
	
    int GetRecordRows(int recindex)
    {
    	return m_PropertyMaster.GetRecordRows(recindex);
    }
	
	void RemoveRecord(int recindex)
	{
		m_PropertyMaster.RemoveRecord(recindex);
	}
	
	/**
	 * Row, column and record arguments pass through without any checks here, so range handling is
	 * left to DomainPropertyMaster.
	 */
	void AddRecordRows(int recindex, int row, Object[] value)
	{
		m_PropertyMaster.AddRecordRows(recindex, row, value);
	}
	
	void DelRecordRows(int recindex, int rows)
	{
		m_PropertyMaster.DelRecordRows(recindex, rows);
	}
	
	void SetRecordRows(int recindex, int row, Object[] value)
	{
		m_PropertyMaster.SetRecordRows(recindex, row, value);		
	}
	
	void SetRecordValue(int recindex, int row, int clo, Object value)
	{
		m_PropertyMaster.SetRecordValue(recindex, row, clo, value);		
	}
	
	void ClearRecord(int index)
	{
		m_PropertyMaster.ClearRecord(index);				
	}
	
	int GetDomainRecordClos(int recindex)
	{
		return m_PropertyMaster.GetDomainRecordClos(recindex);
	}
	
	int GetDomainRecordClosType(int recindex, int clo)
	{
		return m_PropertyMaster.GetDomainRecordClosType(recindex, clo);
	}
	
    Object QueryDomainRecordValue(int recindex, int row, int clo)
    {
    	return m_PropertyMaster.QueryDomainRecordValue(recindex, row, clo);
    }	
}
