/*
 * One grid cell of the world. It holds the cell's bounds and index, the scene id assigned to it,
 * the indices of neighbouring cells, and separate lists of ids for players, NPCs and items inside
 * it. Ids are added and removed one at a time. They are read either by list position or by a walk:
 * call BeginRead* to reset that list's cursor, then call Get* repeatedly until it returns null.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AreaEntity {

	/**
	 * Indices of adjacent cells in the owning grid; AddVicinage keeps this list free of
	 * duplicates.
	 */
	List<Integer> m_Vicinage = new ArrayList<Integer>();//周边索引
	int m_Index;
	
	List<FIXEDNESSID> m_Player = new LinkedList<FIXEDNESSID>();
	/**
	 * Cursor shared by BeginReadPlayer and GetPlayer(), so one cell supports only one player walk
	 * at a time; the item and NPC cursors work the same way.
	 */
	Iterator<FIXEDNESSID> m_PlayerIterator;
	
	List<FIXEDNESSID> m_Npc = new LinkedList<FIXEDNESSID>();
	Iterator<FIXEDNESSID> m_NpcIterator;
	
	List<FIXEDNESSID> m_Item = new LinkedList<FIXEDNESSID>();
	Iterator<FIXEDNESSID> m_ItemIterator;
	
	int m_SceneID;
	int m_Left;
	int m_Top;
	int m_Right;
	int m_Bottom;
	
	
	
	boolean SetInfo(int left, int top, int right, int bottom, int index)
	{
		m_Left = left;
		m_Top = top;
		m_Right = right;
		m_Bottom = bottom;
		m_Index = index;
		
		return true;
	}
	
	void SetSceneId(int sceneid)
	{
		m_SceneID = sceneid;
	}
	/**
	 * Linear duplicate scan; the == unboxes the stored Integer, so values compare numerically.
	 * Returns false without adding when the index is already present.
	 */
	boolean AddVicinage(int vicinage)
	{
		for(int i = 0; i<m_Vicinage.size(); i++)
		{
			if(m_Vicinage.get(i) == vicinage)
			{
				return false;
			}
		}
		m_Vicinage.add(vicinage);
		return true;
	}
	
	int GetPlayerCount()
	{
		return m_Player.size();
	}
	int GetItemCount()
	{
		return m_Item.size();
	}
	int GetNpcCount()
	{
		return m_Npc.size();
	}
	
	int GetScene()
	{
		return m_SceneID;
	}
	
	boolean AddPlayer(FIXEDNESSID player)
	{
		return m_Player.add(player);
	}
	
	boolean AddNpc(FIXEDNESSID npc)
	{
		return m_Npc.add(npc);
	}
	
	boolean AddItem(FIXEDNESSID item)
	{
		return m_Item.add(item);
	}
	
	/**
	 * List.remove(Object) drops only the first entry equal to the id and returns false when none
	 * matches; the item and NPC versions behave the same.
	 */
	boolean DelPlayer(FIXEDNESSID player)
	{
		return m_Player.remove(player);
	}
	boolean DelItem(FIXEDNESSID item)
	{
		return m_Item.remove(item);
	}
	boolean DelNpc(FIXEDNESSID npc)
	{
		return m_Npc.remove(npc);
	}
	
	
	void BeginReadPlayer(){m_PlayerIterator = m_Player.iterator();}
	/**
	 * Must follow BeginReadPlayer, which creates the iterator. Returns players in insertion order,
	 * then null once the list is exhausted.
	 */
	FIXEDNESSID GetPlayer()
	{
		if(m_PlayerIterator.hasNext()==false)
		{
			return null;
		}
		return m_PlayerIterator.next();
	}
	
	/**
	 * Positional access, independent of the cursor; on this LinkedList it walks from an end, so
	 * the cost grows with the index.
	 */
	FIXEDNESSID GetPlayer(int index)
	{
		return m_Player.get(index);
	}
	void BeginReadItem(){m_ItemIterator = m_Item.iterator();}
	FIXEDNESSID GetItem()
	{
		if(m_ItemIterator.hasNext()==false)
		{
			return null;
		}
		return m_ItemIterator.next();
	}
	
	FIXEDNESSID GetItem(int index)
	{
		return m_Item.get(index);
	}
	void BeginReadNpc(){m_NpcIterator = m_Npc.iterator();}
	FIXEDNESSID GetNpc()
	{
		if(m_NpcIterator.hasNext()==false)
		{
			return null;
		}
		return m_NpcIterator.next();
	}
	FIXEDNESSID GetNpc(int index)
	{
		return m_Npc.get(index);
	}
	int GetVicinageCount()
	{
		return m_Vicinage.size();
	}
	int GetVicinage(int index)
	{
		return m_Vicinage.get(index);
	}
}
