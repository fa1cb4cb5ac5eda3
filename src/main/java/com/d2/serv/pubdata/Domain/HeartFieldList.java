/*
 * Holds the field nodes registered for one heartbeat function: AddHeart queues nodes in a pending
 * list, UpData moves them into the live linked list, and BeginRead, GetHeart and DelHeart walk and
 * prune it through one shared iterator.
 */
package com.d2.serv.pubdata.Domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HeartFieldList {
	List<Heart> m_HeartList;
	List<Heart> m_AddList;
	Iterator<Heart> m_HeartIterator;
	int m_Serial;

	public HeartFieldList() {
		m_HeartList = new LinkedList<Heart>();
		m_AddList = new ArrayList<Heart>();
		m_Serial = -1;
	}

	int AddHeart(int fieldindex) // 添加一个心跳函数的field结点
	{
		// Serials start at 0; if the counter wraps around to -1 it is bumped to 0.
		m_Serial++;
		if (m_Serial == -1) {
			m_Serial++;
		}

		Heart newnode = new Heart();
		newnode.FieldIndex = fieldindex;
		newnode.Serial = m_Serial;
	
		m_AddList.add(newnode);

		return m_Serial;
	}

	void UpData() {
		// Takes from the end, so pending nodes enter the live list in reverse order of addition.
		for (int i = m_AddList.size() - 1; i >= 0; i--) {
			m_HeartList.add(m_AddList.remove(i));
		}
	}

	boolean BeginRead() {
		m_HeartIterator = m_HeartList.iterator();
		if (!m_HeartIterator.hasNext()) {
			return false;
		}
		return true;
	}

	Heart GetHeart()

	{
		if (!m_HeartIterator.hasNext()) {
			return null;
		}
		return m_HeartIterator.next();
	}

	boolean DelHeart() {
		if (m_HeartList.size() <= 0)
			return false;
		// Removes the node last returned by GetHeart, so GetHeart must be called first.
		m_HeartIterator.remove();
		return true;
	}

	int GetHeartCount()

	{
		return m_HeartList.size();
	}

}
