/*
 * Registers Domain instances in one static list shared by every DomainMaster, and looks them up by
 * list position. Ids are therefore given by the order of putDomain calls.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;

import java.util.ArrayList;
import java.util.List;

public class DomainMaster
{
	JavaLog m_log =NIOPubDataServer.m_log;
	private static List<Domain> m_AllDomain = new ArrayList<Domain>();

	public DomainMaster()
	{
	}

	//添加主控制的实例
	public static void putDomain(String name, Domain domain)
	{
		// name is ignored; the order of calls decides the ids.
		m_AllDomain.add(domain);
	}

	//返回实例层数
	public int GetDomainCount()
	{
		return m_AllDomain.size();
	}

	//通过serverid 返回实体
	public DomainRunnable GetDomainRunnable(int serverid)
	{
		// serverid must be from 0 to GetDomainCount() - 1; ArrayList.get throws outside that
		// range.
		return m_AllDomain.get(serverid).GetDomainRunnable();
	}

	public DomainSendThread GetDomainSendThread(int serverid)
	{
		return m_AllDomain.get(serverid).GetDomainSendThread();
	}

	public Domain GetDomain(int serverid)
	{
		return m_AllDomain.get(serverid);
	}
	
	public void AddPubDataMessage(int domainindex,PubDataMessage msg)
	{
		// This skips a null Domain stored at that index; an index out of range still throws.
		if (m_AllDomain.get(domainindex)==null)return;
		m_AllDomain.get(domainindex).AddPubDataMessage(msg);
	}
}
