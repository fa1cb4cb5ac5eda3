package com.d2.serv.game.Kernel.Kernel;

import com.d2.core.client.service.ServiceException;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import java.util.concurrent.locks.Lock;

/**
 * Kernel of one game server: owns its class, area, object, scene, client and domain masters.
 * Domain record changes are queued to every started scene and then applied to the local domain
 * copy.
 */
public class Kernel implements IKernel {
    ClassMaster m_ClassMaster = new ClassMaster();//当前服的类管理器
    AreaMaster m_AreaMaster = new AreaMaster();//当前服的tile管理器
    ObjectMaster m_ObjectMaster = new ObjectMaster();//当前服务的对象管理器
    SceneMaster m_SceneMaster = new SceneMaster();//当前服务的场景管理器
    ClientMaster m_ClientMaster = new ClientMaster();//包括的所有客户端管理器
    DomainMaster m_DomainMaster = new DomainMaster();

    /**
     * Queues message type 14, subcode 9, carrying index, fieldindex, recindex, clo and type. The
     * sibling domain methods use subcodes 10 to 15 with the same leading index, fieldindex and
     * recindex.
     */
    void AddDomainRecordClo(int index,int fieldindex,int recindex, int clo,int type) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(9);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(clo);
        node.m_Msg.AddInt(type);
        // One node instance is queued to every started scene, each under that scene's message
        // lock. Scenes not started receive nothing.
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        // The local domain copy changes only after the scenes are queued, and only under the lock
        // for this domain index.
        m_DomainMaster.Lock(index);
        m_DomainMaster.AddRecordClo(index, fieldindex, recindex, clo, type);
        m_DomainMaster.UnLock(index);
    }

    void RemoveDomainRecord(int index,int fieldindex,int recindex) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(10);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.RemoveRecord(index,fieldindex,recindex);
        m_DomainMaster.UnLock(index);
    }

    /**
     * The whole row array travels as one AddOther payload after the row number.
     */
    void AddDomainRecordRows(int index,int fieldindex,int recindex, int row,Object[] value) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(11);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.AddRecordRows(index, fieldindex, recindex, row, value);
        m_DomainMaster.UnLock(index);
    }

    void DelDomainRecordRows(int index,int fieldindex,int recindex,int rows) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(12);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(rows);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.DelRecordRows(index, fieldindex, recindex, rows);
        m_DomainMaster.UnLock(index);
    }

    void SetDomainRecordRows(int index,int fieldindex,int recindex,int row,Object[] value) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(13);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.SetRecordRows(index, fieldindex, recindex, row, value);
        m_DomainMaster.UnLock(index);
    }

    void SetDomainRecordValue(int index,int fieldindex,int recindex,int row,int clo,Object value){
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(14);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        node.m_Msg.AddInt(row);
        node.m_Msg.AddInt(clo);
        node.m_Msg.AddOther(value);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.SetRecordValue(index, fieldindex, recindex, row, clo, value);
        m_DomainMaster.UnLock(index);
    }

    void ClearDomainRecord(int index,int fieldindex,int recindex) {
        MsgNode node = new MsgNode();
        node.m_Type = 14;
        node.m_Msg.AddInt(15);
        node.m_Msg.AddInt(index);
        node.m_Msg.AddInt(fieldindex);
        node.m_Msg.AddInt(recindex);
        for (int i = 0; i < m_SceneMaster.GetSceneCount(); i++) {
            if (m_SceneMaster.IsStart(i)) {
                m_SceneMaster.LockSceneMsg(i);
                m_SceneMaster.AddSceneMsg(i, node);
                m_SceneMaster.UnLockSceneMsg(i);
            }
        }
        m_DomainMaster.Lock(index);
        m_DomainMaster.ClearRecord(index, fieldindex, recindex);
        m_DomainMaster.UnLock(index);
    }

    String GetAccount(TalkID userid){
        return m_ClientMaster.GetAccount(userid);
    }

    /**
     * Packs a class type 8 item into comma-joined text: config, saved property count, name/value
     * pairs, saved record count, then per record its name, rows, clos and rows*clos values in row
     * order. Example: config "cfg" with hp=10 and record bag holding 2 rows of 1 column gives
     * "cfg,1,hp,10,1,bag,2,1,a,b,". Packed strings must not contain a comma, since DePackItem
     * splits on it.
     */
    public String PackItem(FIXEDNESSID item) {
        if (!Exists(item))
            return "";
        int classindex = m_ObjectMaster.GetClassIndex(item);
        // A missing item or any other class type packs to "".
        if (m_ClassMaster.GetClassType(classindex) != 8) {
            return "";
        }
        String d = ",";
        int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
        int savepropertycount = m_ClassMaster.GetSavePropertyCount(classindex);
        StringBuilder str = new StringBuilder();
        str.append(m_ObjectMaster.GetConfig(item));
        str.append(d);
        str.append(savepropertycount);
        str.append(d);
        for (int i = 0; i < propertycount; i++) {
            if (m_ClassMaster.GetPropertySave(classindex, i)) {
                str.append(m_ClassMaster.GetPropertyName(classindex, i));
                str.append(d);
                int protype = m_ClassMaster.GetPropertyType(classindex, i);
                switch (protype) {
                    case 1:
                        str.append(m_ObjectMaster.QueryInt(item,i));
                        str.append(d);
                        break;
                    case 2:
                        str.append(m_ObjectMaster.QueryFloat(item,i));
                        str.append(d);
                        break;
                    case 3:
                        str.append(m_ObjectMaster.QueryString(item,i));
                        str.append(d);
                        break;
                    default:
                        break;
                }
            }
        }
        int recordcount = m_ClassMaster.GetRecordCount(classindex);
        int saverecordcount = m_ClassMaster.GetSaveRecordCount(classindex);
        str.append(saverecordcount);
        str.append(d);
        for (int i = 0; i < recordcount; i++) {
            if (m_ClassMaster.GetRecordSave(classindex, i)) {
                str.append(m_ClassMaster.GetRecordName(classindex, i));
                str.append(d);
                int rows = m_ObjectMaster.GetRecordRows(item, i);
                str.append(rows);
                str.append(d);
                int clos = m_ClassMaster.GetRecordClos(classindex, i);
                str.append(clos);
                str.append(d);
                for (int r = 0; r < rows; r++) {
                    for (int j = 0; j < clos; j++) {
                        str.append(m_ObjectMaster.GetRecordValue(item, i, r, j));
                        str.append(d);
                    }
                }
            }
        }
        return str.toString();
    }

    public FIXEDNESSID DePackItem(String packstr) {
        // String.split drops trailing empty strings, so the comma after the last value adds no
        // element.
        String[] str = packstr.split(",");
        int readindex = 0;
        String config = str[readindex];
        FIXEDNESSID item = Create(config);
        // If Create fails, nothing is read and the init id is returned.
        if (item == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
            return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
        int classindex = m_ObjectMaster.GetClassIndex(item);
        // Property i sits at 2i+2 (name) and 2i+3 (value). Positions are fixed, so a name the
        // class no longer has is skipped without shifting the rest.
        int saveprocount = Integer.valueOf(  str[1]);
        for (int i = 0; i < saveprocount; i++) {
            String proname = str[2 * i + 2];
            int proindex = m_ClassMaster.FindPropertyIndex(classindex, proname);
            if (proindex != -1) {
                int protype = m_ClassMaster.GetPropertyType(classindex, proindex);
                switch (protype) {
                    case 1:
                        int value = Integer.valueOf(str[2 * i + 3]);
                        m_ObjectMaster.SetInt(item, proindex, value);
                        break;
                    case 2:
                        float fvalue = Float.valueOf(str[2 * i + 3]);
                        m_ObjectMaster.SetFloat(item, proindex, fvalue);
                        break;
                    case 3:
                        m_ObjectMaster.SetString(item,proindex,str[2*i+3]);
                        break;
                    default:
                        break;
                }
            }
        }
        // In the example, saveprocount 1 gives readindex 4, which holds the saved record count
        // "1".
        readindex = saveprocount * 2 + 2;
        int saverecordcount = Integer.valueOf(str[readindex]);
        for (int i = 0; i < saverecordcount; i++) {
            // readindex always points at the last consumed element, so a record header starts at
            // readindex+1. For bag: name at 5, rows at 6, clos at 7.
            String recname = str[readindex + 1];
            int rows = Integer.valueOf(str[readindex+2]);
            int clos =Integer.valueOf( str[readindex+3]);
            int recindex = m_ClassMaster.FindRecordIndex(classindex, recname);
            // skip the record header (name, rows, clos) and its values
            if (recindex == -1) {
                readindex += 3 + rows * clos;
                continue;
            }
            int nowclos = m_ClassMaster.GetRecordClos(classindex, recindex);
            // On a column count mismatch the stored rows are skipped and the item keeps its
            // current rows for this record.
            if (clos != nowclos) {
                readindex += 3 + rows * clos;
                continue;
            }
            // Existing rows are cleared so the packed rows replace rather than extend them.
            m_ObjectMaster.ClearRecord(item,recindex);
            readindex += 3;
            for (int r = 0; r < rows; r++) {
                // The row is appended first, then its values are added in column order. Value j is
                // read from readindex+j+1, which is 8 for the first bag row.
                m_ObjectMaster.AddRecordRows(item,recindex,-1);
                for (int j = 0; j < clos; j++) {
                    int clostype = m_ClassMaster.GetRecordClosType(classindex, recindex, j);
                    switch (clostype) {
                        case 1:
                            int  tempvalue = Integer.valueOf(str[readindex+j+1]);
                            m_ObjectMaster.AddRecoreValue(item,recindex,r,tempvalue);
                            break;
                        case 2:
                            float value = Float.valueOf(str[readindex+j+1]);
                            m_ObjectMaster.AddRecoreValue(item,recindex,r,value);
                            break;
                        case 3:
                            m_ObjectMaster.AddRecoreValue(item,recindex,r,str[readindex+j+1]);
                            break;
                        // Object columns are reset to the init id; their packed text is passed
                        // over by the readindex += clos step.
                        case 5:
                            m_ObjectMaster.AddRecoreValue(item,recindex,r, FIXEDNESSID_INIT.FIXEDNESSID_INIT());
                            break;
                        default:
                            break;
                    }
                }
                readindex += clos;
            }
        }
        return item;
    }

    /**
     * Writes obj into po for a client. self is the owner's own view, selfchild a view of something
     * the owner holds, and neither means another client's view.
     */
    public void CompressObject(FIXEDNESSID obj,PlatObject po,boolean self,boolean selfchild){
        //表示不需要关注
        if (m_ObjectMaster.GetHide(obj) == 1 && !self) {
            return;
        }
        // NoChange is called only for another client's view.
        if(!self && !selfchild){
            m_ObjectMaster.NoChange(obj);
        }
        po.put("isself",self);
        PlatObject object = PlatObjectUtils.from(obj);
        po.put("objid",object.toString());
        object.clear();
        object = null;
        int selftype = m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(obj));
        po.put("objtype", selftype);
        po.put("classname",m_ClassMaster.GetClassName(m_ObjectMaster.GetClassIndex(obj)));
        po.put("config",m_ObjectMaster.GetConfig(obj));

        FIXEDNESSID parent = m_ObjectMaster.Parent(obj);
        PlatObject parentpo = PlatObjectUtils.from(parent);
        po.put("parent",parentpo.toString());
        parentpo.clear();
        parentpo = null;

        // box is always written as an empty object.
        PlatObject allbox = new PlatObject();
        po.put("box",allbox.toString());
        allbox = null;

        //如果是容器需要赋值PO的方法
        if (selftype == 16){
            PlatObject child = new PlatObject();
            int cap = m_ObjectMaster.GetMaxChildCount(obj);
            po.put("cap",cap);
            int childcount = m_ObjectMaster.GetChildCount(obj);
            for (int i = 0; i < childcount; i++) {
                int pos = m_ObjectMaster.GetChildPos(obj, i);
                FIXEDNESSID childid = m_ObjectMaster.GetBoxChild(obj,pos);
                // Slots holding the init id are left out of the child map.
                if (childid != FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
                    PlatObject c_id = PlatObjectUtils.from(childid);
                    child.put(pos,c_id.toString());
                }
            }
            po.put("child",child.toString());
            child.clear();
            child = null;
        }

        // Only x and z are sent.
        po.put("x",m_ObjectMaster.PosX(obj));
        po.put("z",m_ObjectMaster.PosZ(obj));


        int classindex = m_ObjectMaster.GetClassIndex(obj);
        int propertycount = m_ClassMaster.GetClassPropertyCount(classindex);
        int writepropertycount = 0;
        // Another client's view gets public properties only. Self and selfchild views get private
        // or public ones, counted by GetPrivatePropertyCount.
        if(!self && !selfchild)
            writepropertycount = m_ClassMaster.GetPublicPropertyCount(classindex);
        else
            writepropertycount = m_ClassMaster.GetPrivatePropertyCount(classindex);

        PlatObject propertyjs = new PlatObject();
        int j = 0;
        // The loop stops once writepropertycount properties have been written, even if later
        // indexes remain.
        for (int i = 0; i < propertycount && j < writepropertycount; i++) {
            if(!self && !selfchild){
                if(m_ClassMaster.GetPropertyPuclic(classindex,i) == 1){
                    String propertyname = m_ClassMaster.GetPropertyName(classindex, i);
                    int type = m_ClassMaster.GetPropertyType(classindex, i);
                    switch (type) {
                        case 1:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryInt(obj, i));
                            break;
                        case 2:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryFloat(obj, i));
                            break;
                        case 3:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryString(obj, i));
                            break;
                        case 5:
                            FIXEDNESSID value = m_ObjectMaster.QueryObject(obj,i);
                            PlatObject objectvalue = PlatObjectUtils.from(value);
                            propertyjs.put(propertyname,objectvalue.toString());
                            break;
                        default:
                            break;
                    }
                    j++;
                }
            }
            else{
                if(m_ClassMaster.GetPropertyPrivate(classindex,i) == 1 || m_ClassMaster.GetPropertyPuclic(classindex,i) == 1){
                    String propertyname = m_ClassMaster.GetPropertyName(classindex, i);
                    int type = m_ClassMaster.GetPropertyType(classindex, i);
                    switch (type) {
                        case 1:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryInt(obj, i));
                            break;
                        case 2:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryFloat(obj, i));
                            break;
                        case 3:
                            propertyjs.put(propertyname,m_ObjectMaster.QueryString(obj, i));
                            break;
                        case 5:
                            FIXEDNESSID tempobj = m_ObjectMaster.QueryObject(obj,i);
                            PlatObject objectvalue = PlatObjectUtils.from(tempobj);
                            propertyjs.put(propertyname,objectvalue.toString());
                            break;
                        default:
                            break;
                    }
                    j++;
                }
            }
        }
        po.put("property",propertyjs.toString());
        propertyjs.clear();
        propertyjs = null;

        int recordcount = m_ClassMaster.GetRecordCount(classindex);
        PlatObject allrecordjs = new PlatObject();
        // Records are written only for a selfchild view that is not self, and only private
        // records. Other views get an empty record object.
        if(!self && selfchild){
            for (int i = 0; i < recordcount; i++) {
                PlatObject recordjs = new PlatObject();
                if(m_ClassMaster.GetRecordPrivate(classindex,i) == 1){
                    String recordname = m_ClassMaster.GetRecordName(classindex, i);
                    int clos = m_ClassMaster.GetRecordClos(classindex, i);
                    int rows = m_ObjectMaster.GetRecordRows(obj, i);
                    String r = "r";
                    String c = "c";
                    int x = 0;
                    for (int j1 = 0; j1 < rows; j1++) {
                        PlatObject rowsjs = new PlatObject();
                        // Rows are keyed r0, r1, ... and columns c0, c1, ..., where x always
                        // equals k.
                        String rx = r+Integer.toString(j1);
                        x = 0;
                        for (int k = 0; k < clos; k++) {
                            String cx = c+Integer.toString(x);
                            x++;
                            switch (m_ClassMaster.GetRecordClosType(classindex,i,k)) {
                                case 1:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case 2:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case 3:
                                    rowsjs.put(cx,m_ObjectMaster.GetRecordValue(obj, i, j1, k));
                                    break;
                                case 5:
                                    FIXEDNESSID value = (FIXEDNESSID)m_ObjectMaster.GetRecordValue(obj,i,j1,k);
                                    PlatObject valuejs = PlatObjectUtils.from(value);
                                    rowsjs.put(cx,valuejs.toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                        recordjs.put(rx,rowsjs.toString());
                    }
                    // Records with no rows are left out.
                    if(rows > 0){
                        allrecordjs.put(recordname,recordjs.toString());
                    }
                }
            }
        }
        po.put("record",allrecordjs.toString());
        allrecordjs.clear();
        allrecordjs = null;
    }

    /**
     * Only x and z pick the area. y is not used.
     */
    boolean SceneIsRun(float x,float y,float z){
        int areaindex = m_AreaMaster.FindPosIndex(x, z);
        int sceneid = m_AreaMaster.GetAreaScene(areaindex);
        return m_SceneMaster.IsStart(sceneid);
    }

    /**
     * This server counts as master when scene 0 is started here.
     */
    boolean IsMaster(){
        return m_SceneMaster.IsStart(0);
    }

    String GetSceneServerId(float x,float y,float z){
        int areaindex = m_AreaMaster.FindPosIndex(x, z);
        int sceneid = m_AreaMaster.GetAreaScene(areaindex);
        return m_SceneMaster.GetSceneServerName(sceneid);
    }

    void ChangeArea(FIXEDNESSID object, int oldareaindex, int newareaindex) throws ServiceException {
        int objtype = Type(object);
        // The object's area index is set before it moves between the area lists.
        m_ObjectMaster.SetAreaIndex(object,newareaindex);
        m_AreaMaster.DelObject(oldareaindex,object,objtype);
        m_AreaMaster.AddObject(newareaindex,object,objtype);
        // 进去一个新区域需要广播附近其他对象给他知道
        TalkID tid = m_ObjectMaster.GetTalkID(object);
        // Type 2 objects exchange visibility with the new area through PlayerMutualAboutArea.
        // Other objects are only broadcast to it.
        if (objtype == 2){
            PlayerMutualAboutArea(newareaindex, m_ObjectMaster.GetTalkID(object), object,true);
        }
        else{
            ObjectBroadcastAboutArea(newareaindex,object);
        }
        // Message 75 with an empty body goes to the object's talk id after the area broadcast.
        SendToClient(75,tid,"");
    }
}
