/*
 * Calls JavaScript functions in classpath script resources. Each script gets its own engine, which
 * is evaluated once and cached in m_ScriptMap. ReLoadScript drops a cached engine so the next call
 * evaluates the script again. A missing function returns null silently; other failures are logged
 * and also return null.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JsMaster {
	JavaLog m_log = NIOPubDataServer.m_log;
	Map<String, Invocable> m_ScriptMap = new HashMap<String, Invocable>();

	public JsMaster() {
	}
	public Object callJsFunc(String scriptFile, String funcName, Object[] inparams) 
	{
		try {
			Invocable invocableEngine = m_ScriptMap.get(scriptFile);
			if (invocableEngine == null) 
			{
				// A fresh engine per script keeps the globals of different scripts apart.
				ScriptEngine jsEngine = (new ScriptEngineManager()).getEngineByName("JavaScript");
				// The path resolves relative to this class's package unless it starts with "/".
				InputStream in = JsMaster.class.getResourceAsStream(scriptFile);
				try
				{
					jsEngine.eval(new BufferedReader(new InputStreamReader(in, "utf-8")));
					invocableEngine = (Invocable) jsEngine;
					// The engine is cached only after evaluation succeeds.
					m_ScriptMap.put(scriptFile, invocableEngine);
				}
				finally 
				{
					in.close();
				}
			}
			return invocableEngine.invokeFunction(funcName, inparams);
		}
		catch (NoSuchMethodException e) {
			return null;
		}
		catch (Throwable e) {
			m_log.error("error occurs during call " + funcName + " in " + scriptFile + "due to : " + e);
			m_log.error(e, e);
			return null;
		}
	}
	
	void ReLoadScript(String scriptFile) {
		m_ScriptMap.remove(scriptFile);
	}
}
