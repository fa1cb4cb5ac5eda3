/*
 * Loads the game server's settings from a PropsFile once, in the constructor, and exposes them
 * through getters and a few public fields. Database connection settings come from the "game"
 * prefix, publication data servers from numbered keys, and the remaining flags from integer keys,
 * most of which have defaults. Several flags are static, so building a second Config overwrites
 * them for every user of the class.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.db.core.DbConnConfig;
import com.d2.db.core.DbConnConfigFile;
import com.d2.util.PropsFile;

import java.util.ArrayList;
import java.util.List;

public class Config 
{
    private DbConnConfig m_dbcfg;
    private String m_resourcePath;
    private String m_ScriptPath;
    private int m_PubDataServerCount = 0;
    /**
     * Name, IP and port lists run in parallel: position 0 holds the values read from the pd1 keys,
     * position 1 those from the pd2 keys, and so on.
     */
    private List<String> m_PubDataServerName = new ArrayList<String>();
    private List<String> m_PubDataServerIP = new ArrayList<String>();
    private List<Integer> m_PubDataServerPort = new ArrayList<Integer>();
    private String m_PubDataSceneType;             
    private String m_PubDataSceneName;            
    private String m_MyType;
    private String m_MyName;
    private String m_MyID;
    private int m_ServiceID;
    //流程等待时间
    public String m_GwSleep;    
    public String m_SceneSleep;    
    public String m_SaveSleep;    
    //GameDb
    public String m_GameDbIP;
    public int m_GameDbPort;
    //记录INTERIOR
    public String m_InteriorIP;
    public int m_InteriorPort;  
    /**
     * Flags are kept as raw integers, and the getters below treat only the value 1 as true.
     */
    int m_PlatformLogin;
    int m_IsLogin;
    int m_SaveTime;
    static int m_Debug;
    static int m_Close;
    static int m_Adult;
    public static int datagather;
    /**
     * Starts false and is only ever set to true, by a constructor that reads a log value of info;
     * when the key is absent, its default of info also sets it to true.
     */
    static boolean m_Log = false;
    
    public Config(PropsFile props)
    {
        m_dbcfg = new DbConnConfigFile(props, "game");
        m_resourcePath = props.get("RESOURCE");
        m_ScriptPath = props.get("SCRIPT");
        
        m_MyType = props.get("game.TYPE");
        m_MyName = props.get("game.NAME");
        m_ServiceID = props.getInt("serviceid", -1);
        m_MyID = props.get("gameid");
        m_PubDataServerCount = props.getInt("pdservercount");
        // Keys are numbered from 1, so a count of 2 reads pd1name, pd1ip and pd1port, then
        // pd2name, pd2ip and pd2port; a count of 0 or less reads none.
        for(int i = 1; i <= m_PubDataServerCount; i++)
        {
        	String pd = "pd" + Integer.toString(i);
            String pubname = props.get(pd+"name");
            String pubip = props.get(pd+"ip");
            int pubport = props.getInt(pd+"port");
            m_PubDataServerName.add(pubname);
            m_PubDataServerIP.add(pubip);
            m_PubDataServerPort.add(pubport);
        }
        
        //记录发布场景
        m_PubDataSceneName = props.get("pdscene");
        m_PubDataSceneType = props.get("pdscenetype");
        
        //记录游戏数据库地址
        m_GameDbIP = props.get("gamedbip");
        m_GameDbPort = props.getInt("gamedbport");       
        //记录INTERIOR
        m_InteriorIP = props.get("interiorip", "");
        m_InteriorPort = props.getInt("interiorport", 9000);     
        
        m_IsLogin = props.getInt("islogin", 0);
        m_PlatformLogin = props.getInt("platformlogin", 0);
        m_SaveTime = props.getInt("savetime", 20);
        m_Debug = props.getInt("debug", 0);
        m_Close = props.getInt("close", 0);
        m_Adult = props.getInt("adult", 0);
        datagather = props.getInt("datagather", 0);
        String log = props.get("log","info");
        // Any other value, including a different case such as INFO, leaves the static m_Log
        // unchanged, so it is never reset to false here.
        if(log.equals("info"))
        {
        	m_Log = true;
        }
    }
    
    public DbConnConfig getDbConfig()
    {
        return m_dbcfg;
    }
    public String getResourcePath()
    {
         return m_resourcePath;
    }  
    public String getScriptPath()
    {
         return m_ScriptPath;
    }      
    public int getPubDataCount()
    {
        return m_PubDataServerCount;
    }
    /**
     * The index is zero-based, so index 0 returns the pd1name value; an index at or beyond the
     * number of entries read throws IndexOutOfBoundsException.
     */
    public String getPubDataName(int index)
    {
        return m_PubDataServerName.get(index);
    }
    public String GetPubDataIP(int index)
    {
        return m_PubDataServerIP.get(index);
    }
    public int GetPubDataPort(int index)
    {
        return m_PubDataServerPort.get(index);
    }    
  
    public String GetMyName()
    {   
        return m_MyName;
    }
    public String GetMyType()
    {   
        return m_MyType;
    }    
    public String GetMyID()
    {   
        return m_MyID;
    } 
    public int GetServiceID()
    {   
        return m_ServiceID;
    }     
    public String GetPubDataSceneName()
    {
        return m_PubDataSceneName;
    }    
    public String GetPubDataSceneType()
    {
        return m_PubDataSceneType;
    }

    public String GetGameDbIp()
    {
        return m_GameDbIP;
    } 
    public int GetGameDbPort()
    {
        return m_GameDbPort;
    }    
    boolean GetIsLogin()
    {
        // Only exactly 1 counts as enabled, so a setting of 2 returns false.
        return (m_IsLogin == 1);
    }
    boolean GetPlatformLogin()
    {
        return (m_PlatformLogin == 1);
    }  
    int HaveInterior()
    {
    	// Returns 1 when interiorip is non-empty and 0 for the empty default.
    	if(m_InteriorIP.length() > 0)
    	{
    		return 1;
    	}
    	return 0;
    }
}
