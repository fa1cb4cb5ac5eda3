/*
 * Divides a rectangular world into a grid of square cells and owns one AreaEntity per cell.
 * SetWorldInfo must be called first: it builds the cells, sets their bounds and records each
 * cell's adjacent cell indices. FindPosIndex maps a position to a cell index laid out as
 * column*m_HeightCount + row. Every other method forwards by that index to the cell, for scene
 * tagging, object membership and reads.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;

public class AreaMaster {

	int m_WorldLeft;
	int m_WorldTop;
	int m_WorldRight;
	int m_WorldBottom;
	int m_WorldUnit;
	
	int m_WidthCount;
	int m_HeightCount;
	int m_AreaCount;
	
	AreaEntity[] m_Area;
	
	
	/**
	 * Cell counts come from integer division, so a leftover strip narrower than unit does not form
	 * its own column or row; e.g. width 1000 with unit 300 gives 3 columns. Returns false before
	 * any cell is built when either count is below 3.
	 */
	boolean SetWorldInfo(int left,int top,int right,int bottom, int unit)
	{
		m_WorldLeft= left;
		m_WorldTop = top;
		m_WorldRight = right;
		m_WorldBottom = bottom;
		m_WorldUnit = unit;
		
		int worldwidth = right-left;
		int worldheight = bottom - top;
		
		m_WidthCount = worldwidth/unit;
		if(m_WidthCount < 3)
		{
			return false;
		}
		m_HeightCount = worldheight/unit;
		if(m_HeightCount < 3)
		{
			return false;
		}
		
		m_AreaCount = m_WidthCount * m_HeightCount;
		
		m_Area = new AreaEntity[m_AreaCount];
		
		for(int i = 0; i<m_AreaCount; i++)
		{
			m_Area[i] = new AreaEntity();
		}
		
		int vicinagecount = 8;
		int top_bottom = 0;
		int left_right = 0;
		
		for(int i=0; i<m_WidthCount; i++)
		{
			top_bottom = 0;
			if(i == 0 || i == (m_HeightCount - 1))
			{
				top_bottom = 1;
			}
			
			for(int j = 0; j<m_HeightCount; j++)
			{
				vicinagecount = 8;
				left_right = 0;
				
				if(j == 0 || j== (m_WidthCount - 1))
				{
					left_right = 1;
				}
				
				if(top_bottom == 1 && left_right == 1)
				{
					vicinagecount -= 5;
				}
				else if(top_bottom == 1 || left_right==1)
				{
					vicinagecount -= 3;
				}
				
				m_Area[i*m_HeightCount+j].SetInfo(i*unit, j*unit, (i+1)*unit,(j+1)*unit, i*m_HeightCount+j);
				
				
				// Visits the 3x3 block around (i, j), skipping the cell itself and anything off
				// the grid. A corner gets 3 neighbours, an edge cell 5 and an interior cell 8. In
				// a 3x3 grid, cell index 0 gets 1, 3 and 4.
				for(int vi = -1;vi<2;vi++)
				{
					for(int vj = -1; vj<2; vj++)
					{
						if(vi == 0 && vj == 0 ){continue;}
						
						if( (i+vi) < 0 || (i+vi) >= m_WidthCount)
						{
							continue;
						}
						
						if( (j+vj) < 0 || (j+vj) >= m_HeightCount)
						{
							continue;
						}
						
						int vindex = (i+vi)*m_HeightCount + (j+vj);
						assert(vindex >= 0);
					
						m_Area[i*m_HeightCount+j].AddVicinage(vindex);
					}
				}
				
			}
		}
		
		return true;
	}
	
	/**
	 * The rectangle must lie inside the world and have sides that are whole multiples of unit. It
	 * is sampled once per unit step, and the cell containing each sample point is tagged. With
	 * unit 100, x from 0 to 200 and z from 0 to 100, the points (0,0) and (100,0) are tagged.
	 */
	boolean SetAreaScene(int left, int top, int right, int bottom, int sceneid)
	{
		
		if((left < m_WorldLeft)||(top < m_WorldTop)||(right > m_WorldRight)||(bottom > m_WorldBottom))
		{
			return false;
		}
		
		int width = right-left;
		int height = bottom - top;
		
		if(width%m_WorldUnit != 0 || height%m_WorldUnit != 0)
		{
			return false;
		}
		
		int index = 0;
		
		for(int i = top; i<bottom; i+=m_WorldUnit)
		{
			for(int j = left; j<right; j+=m_WorldUnit)
			{
				index = FindPosIndex(j, i);
				m_Area[index].SetSceneId(sceneid);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns -1 for points outside the half-open world rectangle. Otherwise each axis floors
	 * offset/unit and clamps to the last column or row, so the leftover strip folds into the final
	 * cell. With world x 0 to 1000 and unit 300, x 950 gives 3, clamped to 2.
	 */
	int  FindPosIndex(float x, float z)
	{
		if(x<m_WorldLeft || z<m_WorldTop || x >= m_WorldRight || z >= m_WorldBottom)
		{
			return -1;
		}
		
		int width = (int) ((x-m_WorldLeft)/m_WorldUnit);
		if(width >= m_WidthCount)
		{
			width = m_WidthCount - 1;
		}
		int height = (int)((z-m_WorldTop)/m_WorldUnit);
		if(height >= m_HeightCount)
		{
			height = m_HeightCount - 1;
		}
		return m_HeightCount*width + height;
	}
	
	
	int GetAreaCount()
	{
		return m_AreaCount;
	}
	
	/**
	 * Types other than the three listed are ignored, and the result is true either way. index must
	 * be a real cell index, so the -1 from FindPosIndex cannot be passed through.
	 */
	boolean  AddObject(int index, FIXEDNESSID id, int type)
	{
		switch(type)
		{
			case TypeDefine.TYPE_PLAYER:
			{
				m_Area[index].AddPlayer(id);
			}break;
			case TypeDefine.TYPE_NPC:
			{
				m_Area[index].AddNpc(id);
			}break;
			case TypeDefine.TYPE_ITEM:
			{
				m_Area[index].AddItem( id);
			}break;
		}
		return true;
	}
	
	/**
	 * Same dispatch as AddObject; returns true even when the id was not in that cell.
	 */
	boolean DelObject(int index, FIXEDNESSID id, int type)
	{
		
		switch(type)
		{
			case TypeDefine.TYPE_PLAYER:
			{
				m_Area[index].DelPlayer(id);
			}break;
			
			case TypeDefine.TYPE_NPC:
			{
				m_Area[index].DelNpc(id);
			}break;
			case TypeDefine.TYPE_ITEM:
			{
				m_Area[index].DelItem(id);
			}break;
		}
		return true;
	}
	
	int GetPlayerCount(int index)
	{
		return m_Area[index].GetPlayerCount();
	}
	
	int GetNpcCount(int index)
	{
		return m_Area[index].GetNpcCount();
	}
	int GetItemCount(int index)
	{
		return m_Area[index].GetItemCount();
	}
	
	/**
	 * Resets that cell's player cursor; GetPlayer(index) then yields its players one by one and
	 * null at the end.
	 */
	void BeginReadPlayer(int index)
	{
		 m_Area[index].BeginReadPlayer();
	}
	
	
	
	/**
	 * The argument here is a cell index, not a position within the player list.
	 */
	FIXEDNESSID GetPlayer(int index)
	{
		return m_Area[index].GetPlayer();
	}
	void BeginReadItem(int index)
	{
		m_Area[index].BeginReadItem();
	}
	FIXEDNESSID GetItem(int index)
	{
		return m_Area[index].GetItem();
	}
	void BeginReadNpc(int index)
	{
		m_Area[index].BeginReadNpc();
	}
	FIXEDNESSID GetNpc(int index)
	{
		return m_Area[index].GetNpc();
	}
	
	int GetVicinageCount(int index)
	{
		return m_Area[index].GetVicinageCount();
	}
	
	/**
	 * index runs from 0 to GetVicinageCount(areaindex)-1, and the value returned is another cell's
	 * index.
	 */
	int GetVicinage(int areaindex, int index)
	{
		return m_Area[areaindex].GetVicinage(index);
	}
	
	int GetAreaScene(int areaindex)
	{
		return m_Area[areaindex].GetScene();
	}
}
