/*
 * Loads the gamedb server's settings from a properties file: connection settings under the
 * "gameDb" and "logDb" prefixes, the server group name, a player-count timer and several switches.
 * The static fields are overwritten each time a Config is built, and JavaDmServer.main reads
 * Config.m_GameServerCount and Config.m_Debug directly rather than through an instance.
 */
package com.d2.serv.gamedb;

import com.d2.db.core.DbConnConfig;
import com.d2.db.core.DbConnConfigFile;
import com.d2.util.PropsFile;

public class Config
{
    private DbConnConfig m_dbcfg; //gamedb读写数据库配置
    private DbConnConfig m_Logdbcfg;//log数据库配置
    private String m_Group;
    /**
     * Value of the "playercounttime" key, 300000 when the key is absent.
     */
    private long   m_PlayerCountTime;//在线人数定时计时时间
    /**
     * Passed by JavaDmServer.main to the native Init as its maximum listen count.
     */
    static int m_GameServerCount = 1;
    static int m_DelDays = 3;//删除的账号天数
    /**
     * Value 1 makes JavaDmServer.main pick the smaller native buffer sizes.
     */
    static int m_Debug = 0; //调试模式 0无 1开启
    int m_SplitTable = 0;//是否分表  0否 1是
    static boolean m_Log = false;//log日志开关 处理记录player表的log信息
    public Config(PropsFile props)
    {
        m_dbcfg = new DbConnConfigFile(props, "gameDb");
        m_Logdbcfg=new DbConnConfigFile(props,"logDb");
        // A trailing "-" is appended, so a group value of "s1" becomes "s1-".
        m_Group = props.get("servergroup")+"-";
        m_PlayerCountTime = props.getInt("playercounttime",300000);
        m_GameServerCount = props.getInt("gameservercount",1);
        m_Debug = props.getInt("debug",0);
        m_SplitTable = props.getInt("splittable",0);
        m_DelDays = props.getInt("deldays",3);

        // The match is case-sensitive, so only the exact text "info" turns logging on; "INFO" or
        // any other value turns it off.
        m_Log = props.get("log","info").equals("info");
    }

    public DbConnConfig getDbConfig()
    {
        return m_dbcfg;
    }
    /**
     * 数据库log配置
     */
    public DbConnConfig GetLogDbConfig()
    {
    	return m_Logdbcfg;
    }
    
    public String GetGroup()
    {
    	return m_Group;
    }
    public long GetPlayerCountTime()
    {
    	return m_PlayerCountTime;
    }
    int GetSplitTable()
    {
    	return m_SplitTable;
    }
};
