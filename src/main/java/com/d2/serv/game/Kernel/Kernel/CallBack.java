/*
 * Pairs a reflected method with a priority. CallFunc invokes it statically with (self, target,
 * args) and unboxes its Integer result. Reflection failures pass up to the caller.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallBack {

	JavaLog m_log = NIOGameServer.m_log;
	
	public CallBack()
	{
	}
	
	public CallBack(int priority, Method method)
	{
		this.m_Priority = priority;
		this.m_FuncMethod = method;
	}
	
	int m_Priority;
	Method m_FuncMethod;
	
	
	String GetFuncName()
	{
		return m_FuncMethod.toString();
	}
	
	int GetPriority()
	{
		return m_Priority;
	}
	
	/**
	 * Copies both fields in place; CallBackMaster's sort uses this so list entries keep their
	 * identity.
	 */
	boolean SetValue(CallBack obj)
	{
		m_Priority = obj.m_Priority;
		m_FuncMethod = obj.m_FuncMethod;
		return true;
	}
	
	Integer CallFunc(FIXEDNESSID self, FIXEDNESSID target, VarList args) throws InvocationTargetException, IllegalAccessException
	{
		// invoke(null, ...) requires a static method, and a null return fails when it is unboxed
		// to int.
		int res = (Integer) m_FuncMethod.invoke(null,  self,target,args);
		return res;
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		
		CallBack obj = new CallBack();
		obj.m_FuncMethod = this.m_FuncMethod;
		obj.m_Priority = this.m_Priority;
		return obj;
	}
	@Override
	public boolean equals(Object obj) {
		
		CallBack cb = (CallBack)obj;
		// Method objects compare by reference here, not with Method.equals.
		return this.m_Priority==cb.m_Priority&& this.m_FuncMethod==cb.m_FuncMethod;
	}
	
}
