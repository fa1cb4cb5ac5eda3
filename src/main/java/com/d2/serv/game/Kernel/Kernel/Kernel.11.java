package com.d2.serv.game.Kernel.Kernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import java.util.concurrent.locks.Lock;

public class Kernel implements IKernel{

    // 类管理
    ClassMaster m_ClassMaster = new ClassMaster();

    // 对象管理
    ObjectMaster m_ObjectMaster = new ObjectMaster();

    // 场景管理
    SceneMaster m_SceneMaster = new SceneMaster();

    // 玩家管理
    ClientMaster m_ClientMaster = new ClientMaster();

    // 区域管理
    DomainMaster m_DomainMaster = new DomainMaster();

    // 数据采集
    int datagather;

    public String QueryDomainString(int index,int fieldindex,int proindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        // A value of -1 means the calling thread has no scene id, so the shared domain copy is
        // read under the domain lock. Otherwise the scene's copy is read and no lock is taken.
        if(sceneid==-1)
        {
            // 区域
            m_DomainMaster.Lock(index);
            // Type code 3 is the one read back as String. On any other type this returns "", so a
            // stored empty string and a type mismatch look the same to the caller.
            if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=3)
            {
                // Every early return releases the domain lock first. A return added to a locked
                // branch without UnLock leaves that domain locked for all later callers.
                m_DomainMaster.UnLock(index);
                return "";
            }
            String res=(String)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=3)
        {
            return "";
        }
        return (String)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }

    public FIXEDNESSID QueryDomainObject(int index,int fieldindex,int proindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            // Type code 5 is the one cast to FIXEDNESSID. On a mismatch the caller gets the value
            // from FIXEDNESSID_INIT, not null.
            if(m_DomainMaster.GetPropertyType(index,fieldindex,proindex)!=5)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            FIXEDNESSID res=(FIXEDNESSID)m_DomainMaster.QueryPropertyValue(index,fieldindex,proindex);
            m_DomainMaster.UnLock(index);
            return res;
        }

        // 场景
        if(m_SceneMaster.GetPropertyType(sceneid,index,fieldindex,proindex)!=5)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        return (FIXEDNESSID)m_SceneMaster.QueryPropertyValue(sceneid,index,fieldindex,proindex);
    }

    public int FindDomainRecordIndex(int index,int fieldindex,String name)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            int res=m_DomainMaster.FindRecordIndex(index,fieldindex,name);
            m_DomainMaster.UnLock(index);
            return res;
        }
        return m_SceneMaster.FindRecordIndex(sceneid,index,fieldindex,name);
    }

    public int GetDomainRecordRows(int domain,int fieldindex,int recindex)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(domain);
            int res=m_DomainMaster.GetRecordRows(domain,fieldindex,recindex);
            m_DomainMaster.UnLock(domain);
            return res;
        }
        return m_SceneMaster.GetRecordRows(sceneid,domain,fieldindex,recindex);
    }

    public int GetDomainRecordClosType(int index,int fieldindex,int recindex,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            int res=m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        return m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo);
    }

    public int QueryDomainRecordInt(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            // The column type is checked before the row range, and both fail the same way. For
            // example, with 3 rows, row 3 returns 0, as does a column that is not type 1.
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=1)
            {
                m_DomainMaster.UnLock(index);
                return 0;
            }
            // Rows are numbered from 0, so row must be below the row count. A count equal to row
            // is already out of range.
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return 0;
            }
            int res=(Integer)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=1)
        {
            return 0;
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return 0;
        }
        return (Integer)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public float QueryDomainRecordFloat(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=2)
            {
                m_DomainMaster.UnLock(index);
                return 0.0f;
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return 0.0f;
            }
            float res=(Float)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=2)
        {
            return 0.0f;
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return 0.0f;
        }
        return (Float)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public String QueryDomainRecordString(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=3)
            {
                m_DomainMaster.UnLock(index);
                return "";
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return "";
            }
            String res=(String)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=3)
        {
            return "";
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return "";
        }
        return (String)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    public FIXEDNESSID QueryDomainRecordObject(int index,int fieldindex,int recindex,int row,int clo)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=5)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            if(m_DomainMaster.GetRecordRows(index,fieldindex,recindex)<=row)
            {
                m_DomainMaster.UnLock(index);
                return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
            }
            FIXEDNESSID res=(FIXEDNESSID)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,clo);
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=5)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        if(m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex)<=row)
        {
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        }
        return (FIXEDNESSID)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,clo);
    }

    /**
     * The values of one row are appended to var in column order, each tagged with its column type.
     * Existing contents of var are kept. The row must be below the record's row count, and the
     * method always returns true.
     */
    public boolean QueryDomainRecordRowsValue(int index,int fieldindex,int recindex,int row,VarList var)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            // The column count is read again on each pass, while the domain lock is held.
            for(int i=0;i<m_DomainMaster.GetDomainRecordClos(index,fieldindex,recindex);i++)
            {
                var.AddTypeValue(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,i),m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,row,i));
            }
            m_DomainMaster.UnLock(index);
            return true;
        }

        for(int i=0;i<m_SceneMaster.GetDomainRecordClos(sceneid,index,fieldindex,recindex);i++)
        {
            var.AddTypeValue(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,i),m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,row,i));
        }
        return true;
    }

    /**
     * Returns the lowest row whose column equals value, or -1 when the column is not type 1 or no
     * row matches.
     */
    public int FindDomainRecordInt(int index,int fieldindex,int recindex,int clo,int value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=1)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            // On the locked path the loop breaks instead of returning, so the lock is released
            // once after the scan.
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                int v=(Integer)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                if(v==value)
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }

        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=1)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            int v=(Integer)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v==value)
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordFloat(int index,int fieldindex,int recindex,int clo,float value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=2)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                float v=(Float)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                // Floats match within 0.01 rather than exactly. For example, a stored 1.005
                // matches a search for 1.0, but 1.02 does not, and the first row in range wins.
                if(Math.abs(v-value)<0.01f)
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=2)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            float v=(Float)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(Math.abs(v-value)<0.01f)
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordString(int index,int fieldindex,int recindex,int clo,String value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=3)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                String v=(String)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                // The stored string is the receiver of equals, so a null value just fails to
                // match.
                if(v.equals(value))
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=3)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            String v=(String)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v.equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    public int FindDomainRecordObject(int index,int fieldindex,int recindex,int clo,FIXEDNESSID value)
    {
        int sceneid=m_SceneMaster.GetThisThreadSceneId();
        if(sceneid==-1)
        {
            m_DomainMaster.Lock(index);
            if(m_DomainMaster.GetDomainRecordClosType(index,fieldindex,recindex,clo)!=5)
            {
                m_DomainMaster.UnLock(index);
                return -1;
            }
            int res=-1;
            int rows=m_DomainMaster.GetRecordRows(index,fieldindex,recindex);
            for(int i=0;i<rows;i++)
            {
                FIXEDNESSID v=(FIXEDNESSID)m_DomainMaster.QueryDomainRecordValue(index,fieldindex,recindex,i,clo);
                if(v.equals(value))
                {
                    res=i;
                    break;
                }
            }
            m_DomainMaster.UnLock(index);
            return res;
        }
        if(m_SceneMaster.GetDomainRecordClosType(sceneid,index,fieldindex,recindex,clo)!=5)
        {
            return -1;
        }
        int rows=m_SceneMaster.GetRecordRows(sceneid,index,fieldindex,recindex);
        for(int i=0;i<rows;i++)
        {
            FIXEDNESSID v=(FIXEDNESSID)m_SceneMaster.QueryDomainRecordValue(sceneid,index,fieldindex,recindex,i,clo);
            if(v.equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Packs parm into one buffer and sends it to the server named for this domain. Returns false
     * without sending when that name is null. A null parm still sends an empty buffer.
     */
    public boolean SendToDomain(int index,int type,VarList parm)
    {
        String servername=m_DomainMaster.GetServiceName(index);
        if(servername!=null)
        {
            BinaryBuf tempbuf=new BinaryBuf();
            if(parm!=null)
            {
                for(int i=0;i<parm.Size();i++)
                {
                    // Each value is written with its type code so the receiver can decode it with
                    // getType.
                    tempbuf.addTypeValue(parm.Type(i),parm.GetValue(i));
                }
            }
            // The sender's own server name goes along, so the receiver knows where the message
            // came from.
            NIOGameServer.m_PubDataFunc.ClientMessage(servername,index,NIOGameServer.m_ServerName,type,tempbuf.Package());
            tempbuf.Clear();
            tempbuf=null;
            return true;
        }
        return false;
    }

    // 将区域消息解包后交给游戏世界类处理
    void FromDomain(int index,int msgtype,byte[] value)
    {
        // The list handed to the game world class always starts with the domain index and the
        // message type, followed by the payload values.
        BinaryBuf tempbuf=new BinaryBuf(value);
        VarList varlist=new VarList();
        varlist.AddInt(index);
        varlist.AddInt(msgtype);
        for(int i=0;i<tempbuf.size();i++)
        {
            switch(tempbuf.getType(i))
            {
                // Codes 1, 2, 3 and 5 are unpacked as int, float, string and object. Any other
                // code is skipped, so later values shift left in the list.
                case 1:
                    varlist.AddInt(tempbuf.getInt(i));
                    break;
                case 2:
                    varlist.AddFloat(tempbuf.getFloat(i));
                    break;
                case 3:
                    varlist.AddString(tempbuf.getString(i));
                    break;
                case 5:
                    varlist.AddObject(tempbuf.getObject(i));
                    break;
                default:
                    break;
            }
        }
        tempbuf.Clear();
        tempbuf=null;
        // No object ids are passed; only the game world class index and the list.
        m_ClassMaster.OnDoSelect(m_ClassMaster.m_GameWorldClassIndex,null,null,varlist);
    }

    // 将内部消息交给游戏世界类处理
    void FromInterior(String msg)
    {
        VarList varlist=new VarList();
        // The message is passed as the only entry of the list.
        varlist.AddString(msg);
        m_ClassMaster.OnDestroy(m_ClassMaster.m_GameWorldClassIndex,null,null,varlist);
    }

    // 登陆消息
    void PlayerLoadGame(String name,String account,String servername)
    {
        m_ClientMaster.AddPlayerInServer(name, account,servername);
    }

    // 离开消息
    void PlayerLeaveGame(String name,String account)
    {
        m_ClientMaster.RemovePlayerInServer(name,account);
    }

    // 设置场景所在服务器名
    void SetSceneServerName(int sceneid,String servername)
    {
        m_SceneMaster.SetSceneServerName(sceneid,servername);
    }

    /**
     * Returns false without sending while the interior index is -1. Otherwise the message is
     * handed off and true is returned.
     */
    public boolean SendToPlatform(String msg)
    {
        if(JavaDmClient.m_InteriorIndex==-1)
        {
            return false;
        }

        NIOGameServer.m_InteriorFunc.SendToInterior(msg);
        return true;
    }

    public int getDatagather() {
        return datagather;
    }

    public void setDatagather(int datagather) {
        this.datagather = datagather;
    }

    /**
     * Passes straight to the object manager and returns its result.
     */
    public boolean RemoveChild(FIXEDNESSID id,int index)
    {
        return m_ObjectMaster.RemoveChild(id,index);
    }
}
