/*
 * Runs named JavaScript functions from classpath script resources, compiling each script once and
 * caching its engine by resource path. callJsFunc looks up the cached engine, or creates one and
 * evaluates the script on the first call, then invokes the function with the given arguments.
 * ReLoadScript drops the cache entry, so the next call re-reads and re-evaluates the script.
 */
package com.d2.serv.game.Kernel.Kernel;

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
    JavaLog m_log = NIOGameServer.m_log;
    Map<String,Invocable> m_ScriptMap = new HashMap<>();
    public Object callJsFunc(String ScriptFile,String FuncName,Object[] inparams)
    {
        try {
            Invocable invocableEngine = m_ScriptMap.get(ScriptFile);
            if(invocableEngine == null) {
                ScriptEngine jsEngine = new ScriptEngineManager().getEngineByName("JavaScript");
                InputStream in = JsMaster.class.getResourceAsStream(ScriptFile);
                try {
                    jsEngine.eval(new BufferedReader(new InputStreamReader(in, "utf-8")));  //加载js并编译
                    invocableEngine = (Invocable) jsEngine;
                    // The engine is cached only after eval succeeds, so a script that fails to
                    // load is tried again on the next call.
                    m_ScriptMap.put(ScriptFile, invocableEngine);
                }
                finally {
                    in.close();
                }
            }
            return invocableEngine.invokeFunction(FuncName, inparams);  //调用js函数
        } catch (NoSuchMethodException e) {
            return null;
        }
        catch(Throwable e) {
            m_log.error("error occurs during call " + FuncName + " in " + ScriptFile + "due to : " + e);
            m_log.error(e,e);
            return null;
        }
    }
    void ReLoadScript(String ScriptFile)
    {
        m_ScriptMap.remove(ScriptFile);
    }
}
