/*
 * Runs an ordered chain of callbacks. Sort orders them by ascending priority. CallBackFunc then
 * calls each in list order and returns false at the first one that returns 0. A callback that
 * throws is logged and skipped, so the result is true unless some callback returned 0.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallBackMaster {
	List<CallBack> m_CallBack = new ArrayList<CallBack>();
	JavaLog m_log = NIOGameServer.m_log;
	void AddCallBack(int priority, Method method)
	{
		m_CallBack.add(new CallBack(priority, method));
	}
	
	/**
	 * Selection sort by ascending priority that swaps contents through a clone and SetValue,
	 * leaving the CallBack objects at their positions. Equal priorities may lose their insertion
	 * order.
	 */
	void Sort() throws CloneNotSupportedException
	{
		int minindex = 0;
		for(int i=0;i<m_CallBack.size()-1; i++)
		{
			minindex = i;
			for(int j=i+1; j<m_CallBack.size(); j++)
			{
				if(m_CallBack.get(minindex).GetPriority() > m_CallBack.get(j).GetPriority())
				{
					minindex = j;
				}
			}
			
			if(minindex != i)
			{
				CallBack help = (CallBack)m_CallBack.get(minindex).clone();
				m_CallBack.get(minindex).SetValue(m_CallBack.get(i));
				m_CallBack.get(i).SetValue(help);
			}
		}
	}
	
	int GetCallBackCount()
	{
		return m_CallBack.size();
	}
	
	boolean CallBackFunc(FIXEDNESSID self, FIXEDNESSID sender, VarList args)//默认是true
	{	  
		CallBack callback = null;
		try
		{
			for(int i=0; i<m_CallBack.size(); i++)
			{	
				callback = m_CallBack.get(i);
				// InvocationTargetException means the called method itself threw, so its cause is
				// logged. Any other throwable, such as an access error or a null result failing to
				// unbox, is logged too, and the loop carries on.
				try{
					if(callback.CallFunc(self, sender, args) == 0)
					{
						return false;
					}
				}
				catch(Throwable e)
				{
					if(e instanceof InvocationTargetException) 
					{
						InvocationTargetException invokeEx = (InvocationTargetException)e;
						m_log.error("Invoke target error!! "+(callback!=null?callback.GetFuncName():null));	
						m_log.error(invokeEx.getTargetException(),invokeEx.getTargetException());
					}
					else
					{
						m_log.error("Illegal access error!! "+(callback!=null?callback.GetFuncName():null));
						m_log.error(e,e);
					}
				}
			}
		}
		catch(Throwable e)
	    {
			m_log.error("call err!! "+(callback!=null?callback.GetFuncName():null));
			m_log.error(e,e);
	    }	
		return true;
	}
}
