package com.d2.serv.game.Kernel.Kernel;

public class PropertyValue
{
	int m_Type;
	Object m_Value;
	/**
	 * Starts at -1. OnceCallBackMaster lookups return null for negative indices.
	 */
	int m_ProCallBack = -1;
}
