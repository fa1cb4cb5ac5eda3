/*
 * Maps view numbers 0 to MAX_VIEW_COUNT, inclusive, to container ids in a list that grows on
 * demand; the value FIXEDNESSID_INIT() returns marks a free slot.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;

import java.util.ArrayList;
import java.util.List;

public class ViewMaster
{
	public static final int MAX_VIEW_COUNT = 67;
	
	List<FIXEDNESSID> m_View = new ArrayList<FIXEDNESSID>();

	boolean AddView( int view , FIXEDNESSID box )
	{
		if ( !(view >= 0 && view <= MAX_VIEW_COUNT) )
		{
			return false;
		}
		
		if ( view < m_View.size() )
		{
			// A slot counts as taken unless it holds the very object FIXEDNESSID_INIT() returns,
			// since != compares references, not contents.
			if ( m_View.get(view) != FIXEDNESSID_INIT.FIXEDNESSID_INIT() )
			{
				return false;
			}
			
			m_View.set( view , box );
			return true;
		}
		
		// Pads gaps with free markers so the list index equals the view number. For example,
		// adding view 3 to an empty list adds three markers, then the box at index 3.
		for ( int i = m_View.size(); i < view; i++ )
		{
			m_View.add( FIXEDNESSID_INIT.FIXEDNESSID_INIT() );
		}
		m_View.add(box);
		return true;
	}
	
	boolean RemoveView( int view )
	{
		if ( !(view >= 0 && view < m_View.size()) )
		{
			return false;
		}
		
		// Removing a free or out-of-range view returns false and changes nothing; the list never
		// shrinks.
		if ( m_View.get(view) == FIXEDNESSID_INIT.FIXEDNESSID_INIT() )
		{
			return false;
		}
		
		m_View.set( view , FIXEDNESSID_INIT.FIXEDNESSID_INIT() );
		return true;
	}
	
	FIXEDNESSID GetViewBox( int view )
	{
		if ( !(view >= 0 && view < m_View.size()) )
		{
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		
		return m_View.get(view);
	}
}
