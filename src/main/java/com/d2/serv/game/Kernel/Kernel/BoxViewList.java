/*
 * Reference-counted set of viewing players: a player stays listed while it has more adds than
 * removes. The map holds the counts, and the list keeps each player once, in first-add order, for
 * access by index.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxViewList {

	Map<FIXEDNESSID, Integer> m_BoxView = new HashMap<FIXEDNESSID, Integer>();
	
	List<FIXEDNESSID> m_Player = new ArrayList<FIXEDNESSID>();
	
	void AddPlayer(FIXEDNESSID player)
	{
		Integer count = m_BoxView.get(player);
		if(count == null)
		{
			m_BoxView.put(player,1);
			m_Player.add(player);
		}
		else
		{
			m_BoxView.put(player, count+1);
		}
	}
	
	/**
	 * Removing an unknown player does nothing; the list entry goes only when the count reaches
	 * zero.
	 */
	void RemovePlayer(FIXEDNESSID player)
	{
		Integer count = m_BoxView.get(player);
		if(count == null)
		{	
			return;
		}
		if((--count) <=0 )
		{
			m_BoxView.remove(player);
			m_Player.remove(player);
		}
		else
		{
			m_BoxView.put(player, count);
		}
		
	}
	
	int GetViewPlayerCount()
	{
		return m_Player.size();
	}
	
	FIXEDNESSID GetViewPlayer(int index)
	{
		return m_Player.get(index);
	}
	
	boolean FindViewPlayer(FIXEDNESSID player)
	{
		return m_BoxView.get(player) != null;
	}
}
