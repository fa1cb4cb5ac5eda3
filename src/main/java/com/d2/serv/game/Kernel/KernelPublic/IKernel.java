/*
 * Declares the services game modules call on the kernel. Objects are passed as FIXEDNESSID
 * handles, players as account strings, broadcasts by channel number or to the whole world, and
 * schema parts as int indexes found from names. Several registration methods take an int index
 * with a Class and a method-name String, while the methods that attach or fire handlers take an
 * int funcindex. Typed access comes in int, float, String and FIXEDNESSID variants for properties,
 * records, config data and domains. No method has a default body, so every implementation must
 * supply all of them.
 */
package com.d2.serv.game.Kernel.KernelPublic;

import com.d2.serv.game.Kernel.Tools.VarList;

public interface IKernel {

    public void Trace(String str);

    public void AddBlackName(String name);

    public String GetWorkPath();

    public int GetGameWorldNow();

    public String GetServerName();

    public int GetServerID();

    /**
     * Returns the module typed only as IModule, so reaching methods of a concrete module needs a
     * cast.
     */
    public IModule FindModule(String modulename);

    public int GetSceneID(FIXEDNESSID Ken);

    public boolean FindPlayer(String account);

    public boolean FindPlayerGameWorld(String account);

    public boolean DelRole(FIXEDNESSID Ken,int flag);

    /**
     * Takes the same account string as FindPlayer and FindPlayerGameWorld, but returns a
     * FIXEDNESSID where those two return a boolean.
     */
    public FIXEDNESSID GetPlayer(String account);

    public String GetAccount(FIXEDNESSID Ken);

    public String GetIP(FIXEDNESSID Ken);

    public String GetPsw(FIXEDNESSID Ken);

    public int GetGmLevel(FIXEDNESSID Ken);

    public int GetAdult(FIXEDNESSID Ken);

    public int GetAdultTime(FIXEDNESSID Ken);

    /**
     * In the purse and gift pairs the Query methods take only the handle and return a boolean,
     * while DecPurse and DelGift add an int value.
     */
    public boolean QueryPurse(FIXEDNESSID Ken);

    public boolean DecPurse(FIXEDNESSID Ken,int value);

    public boolean QueryGift(FIXEDNESSID Ken);

    public boolean DelGift(FIXEDNESSID Ken,int value);

    /**
     * Takes the handler as a raw Class plus a method-name String under an int index;
     * DeclareProCallBack, DeclareRecordCallBack and AddMsgBoxCallBack take the same three
     * arguments.
     */
    public boolean DeclareHeart(int index,Class clazz,String func);

    public boolean AddGameWorldHeart(int index,int time);

    /**
     * Adds an int count after time; the two-argument overload takes only index and time.
     */
    public boolean AddGameWorldHeart(int index,int time,int count);

    public boolean RemoveGameWorldHeart(int index);

    public boolean AddHeartBeat(FIXEDNESSID Ken,int funcindex,int time);

    /**
     * Matches AddHeartBeat's handle, funcindex and time, with an int count appended.
     */
    public boolean AddHeartBeatCount(FIXEDNESSID Ken,int funcindex,int time,int count);

    public boolean FindHeartBeat(FIXEDNESSID Ken,int funcindex);

    public boolean RemoveHeartBeat(FIXEDNESSID Ken,int funcindex);

    /**
     * The client heartbeat methods repeat the server ones' argument order, but the interface
     * offers no find method for client heartbeats.
     */
    public boolean AddClientHeartBeat(FIXEDNESSID Ken,int funcindex,int time);

    public boolean AddClientHeartBeatCount(FIXEDNESSID Ken,int funcindex,int time,int count);

    public boolean RemoveClientHeartBeat(FIXEDNESSID Ken,int funcindex);

    public boolean DeclareProCallBack(int index,Class clazz,String func);

    public boolean DeclareRecordCallBack(int index,Class clazz,String func);

    /**
     * AddProCallBack and AddRecordCallBack take index then funcindex after the handle; both are
     * plain ints, so swapping them still compiles.
     */
    public boolean AddProCallBack(FIXEDNESSID Ken,int index,int funcindex);

    public boolean AddRecordCallBack(FIXEDNESSID Ken,int index,int funcindex);

    /**
     * Keys a handler by a class-name String and a callback-name String with an int priority,
     * unlike the index-keyed declarations.
     */
    public boolean AddCallBack(String className,String callName,int priority,Class clazz,String func);

    /**
     * Pairs a class-name String with an int funcindex and priority; Command and its variants take
     * a funcindex and a VarList of arguments.
     */
    public boolean AddCommand(String className,int funcindex,int priority,Class clazz,String func);

    public boolean Command(FIXEDNESSID Ken,int funcindex,VarList param);

    public boolean CommandByName(String account,int funcindex,VarList param);

    public boolean CommandByAccount(String account,int funcindex,VarList param);

    /**
     * Picks its target by two float coordinates rather than by a handle or an account.
     */
    public boolean CommandByScene(float fx,float fz,int funcindex,VarList param);

    public boolean AddCustom(int index,int priority,Class clazz,String func);

    /**
     * Takes the interval as a long, the same type as CUSTOM_FREQUENCY in GameConfigDefine.
     */
    public boolean SetCustomFrequency(int index,long frequency);

    public boolean Custom(FIXEDNESSID Ken,int funcindex,VarList param);

    public boolean CustomByName(String account,int funcindex,VarList param);

    public boolean CustomByKen(FIXEDNESSID Ken,int funcindex,VarList param);

    /**
     * Takes funcindex before channel, while SysInfoByChannel takes channel first; both are ints,
     * so the compiler does not catch a swap.
     */
    public boolean CustomByChannel(int funcindex,int channel,VarList param);

    public boolean CustomByWorld(int funcindex,VarList param);

    /**
     * SysInfo targets an account, a handle (SysInfo and SysInfoByKen share one signature), a
     * channel or the world; each form takes an int infotype, a message String and a VarList.
     */
    public boolean SysInfoByName(String account,int infotype,String message,VarList param);

    public boolean SysInfo(FIXEDNESSID Ken,int infotype,String message,VarList param);

    public boolean SysInfoByKen(FIXEDNESSID Ken,int infotype,String message,VarList param);

    public boolean SysInfoByChannel(int channel,int infotype,String message,VarList param);

    public boolean SysInfoByWorld(int infotype,String message,VarList param);

    /**
     * Each Delay variant inserts an int delay between infotype and message and otherwise keeps the
     * argument order of its plain form.
     */
    public boolean SysInfoByNameDelay(String account,int infotype,int delay,String message,VarList param);

    public boolean SysInfoDelay(FIXEDNESSID Ken,int infotype,int delay,String message,VarList param);

    public boolean SysInfoByKenDelay(FIXEDNESSID Ken,int infotype,int delay,String message,VarList param);

    public boolean SysInfoByChannelDelay(int channel,int infotype,int delay,String message,VarList param);

    public boolean SysInfoByWorldDelay(int infotype,int delay,String message,VarList param);

    public boolean AddMsgBoxCallBack(int index,Class clazz,String func);

    public boolean ExistsMsgBox(FIXEDNESSID Ken,int index);

    /**
     * Takes an int timeout, a command String and two VarLists, param then showtext; since both
     * have the same type, swapping them still compiles.
     */
    public boolean ShowMsgBox(FIXEDNESSID Ken,int index,int timeout,String command,VarList param,VarList showtext);

    /**
     * Returns a plain Object and takes its arguments as an Object array, so callers cast the
     * result, and primitive arguments are boxed.
     */
    public Object JsRunFun(String jsname,String func,Object[] param);

    public void ReLoadScript(String jsname);

    public FIXEDNESSID Parent(FIXEDNESSID Ken);

    public FIXEDNESSID GetGameWorldParent(FIXEDNESSID Ken);

    /**
     * Position is kept as two floats, x and z, each with its own setter and getter; MoveTo,
     * CreateObject and CommandByScene take the same pair.
     */
    public boolean SetX(FIXEDNESSID Ken,float fx);

    public boolean SetZ(FIXEDNESSID Ken,float fz);

    public float PosX(FIXEDNESSID Ken);

    public float PosZ(FIXEDNESSID Ken);

    public boolean Exists(FIXEDNESSID Ken);

    public boolean Hide(FIXEDNESSID Ken,int type);

    public int GetHide(FIXEDNESSID Ken);

    public boolean Show(FIXEDNESSID Ken);

    /**
     * Create returns a FIXEDNESSID, while CreateObject returns only a boolean and gives the caller
     * no handle.
     */
    public FIXEDNESSID Create(String name);

    public boolean CreateObject(String name,float fx,float fz);

    public FIXEDNESSID CloneObject(FIXEDNESSID Ken);

    /**
     * DePackItem takes a String of the type PackItem returns.
     */
    public String PackItem(FIXEDNESSID Ken);

    public FIXEDNESSID DePackItem(String pack);

    public FIXEDNESSID CreateBox(FIXEDNESSID Ken,String name,String configid,int capacity);

    public String GetConfig(FIXEDNESSID Ken);

    public String GetUID(FIXEDNESSID Ken);

    public boolean SetUID(FIXEDNESSID Ken,String uid);

    public boolean SavePlayerLog(FIXEDNESSID Ken,int valuetype,String info1,String info2,String info3,String info4,String info5,String info6);

    public boolean SavePlayerLog(String account,int valuetype,String info1,String info2,String info3,String info4,String info5,String info6);

    public boolean SaveItemLog(FIXEDNESSID Ken,int valuetype,String info1,String info2,String info3);

    public boolean SaveGmLog(String account,String info1,String info2);

    public boolean DestroySelf(FIXEDNESSID Ken);

    /**
     * FindBoxIndex returns an int of the kind GetBox takes as boxindex, so a box is reached by
     * name in two calls.
     */
    public int FindBoxIndex(FIXEDNESSID Ken,String boxname);

    public FIXEDNESSID GetBox(FIXEDNESSID Ken,int boxindex);

    public int GetBoxCapacity(FIXEDNESSID Ken);

    public boolean FindBoxItem(FIXEDNESSID Ken,FIXEDNESSID itemKen);

    /**
     * Takes the box handle first and the item handle second, plus an int index; swapping the two
     * handles still compiles.
     */
    public boolean PutInBox(FIXEDNESSID boxKen,FIXEDNESSID itemKen,int index);

    public boolean ExchangeBoxItem(FIXEDNESSID Ken,FIXEDNESSID itemKen);

    public FIXEDNESSID GetBoxItem(FIXEDNESSID Ken,int index);

    public VarList GetBoxItemPos(FIXEDNESSID Ken);

    public boolean AddView(FIXEDNESSID Ken,FIXEDNESSID viewKen,int index);

    public boolean RemoveView(FIXEDNESSID Ken,int index);

    public boolean FindView(FIXEDNESSID Ken,int index);

    public FIXEDNESSID GetViewBox(FIXEDNESSID Ken,int index);

    public boolean OpenUI(FIXEDNESSID Ken,String uiname);

    public boolean CloseUI(FIXEDNESSID Ken,String uiname);

    public boolean BeginMenu(FIXEDNESSID Ken);

    public boolean AddTitle(FIXEDNESSID Ken,String text,VarList param);

    public boolean AddTaskMenu(FIXEDNESSID Ken,String text,int funcindex,VarList param);

    public boolean AddMenu(FIXEDNESSID Ken,String text,int funcindex,VarList param);

    /**
     * EndSelfMenu and EndMenu both take two handles; AddTaskMenu and AddMenu share one argument
     * list of text, funcindex and VarList.
     */
    public boolean EndSelfMenu(FIXEDNESSID SelfKen,FIXEDNESSID Ken);

    public boolean EndMenu(FIXEDNESSID Ken,FIXEDNESSID objectKen);

    public boolean CloseMenu(FIXEDNESSID SelfKen);

    public int Type(FIXEDNESSID Ken);

    public FIXEDNESSID GetScene(FIXEDNESSID Ken);

    /**
     * Channels are plain int numbers: CreateChannel and DestroyChannel take only the number, and
     * the membership methods pair it with a role handle.
     */
    public boolean CreateChannel(int channel);

    public boolean DestroyChannel(int channel);

    public boolean AddChannelRole(int channel,FIXEDNESSID rolekey);

    public boolean RemoveChannelRole(int channel,FIXEDNESSID rolekey);

    public boolean ChannelRoleExists(int channel,FIXEDNESSID rolekey);

    public boolean MoveTo(FIXEDNESSID Ken,float fx,float fz);

    /**
     * Property and record indexes can be found from an object handle or from a class index, which
     * FindClass and GetClassIndex return as an int.
     */
    public int FindPropertyIndex(FIXEDNESSID Ken,String name);

    public int FindPropertyIndex(int classIndex,String name);

    /**
     * The class-index overload takes two ints, so passing property and class indexes in swapped
     * order still compiles.
     */
    public int GetPropertyType(int classIndex,int propertyIndex);

    public int GetPropertyType(FIXEDNESSID Ken,int pindex);

    public int FindRecordIndex(FIXEDNESSID Ken,String name);

    public int FindRecordIndex(int classIndex,String name);

    public int FindClass(String name);

    public int GetClassIndex(FIXEDNESSID Ken);

    public boolean IsClass(FIXEDNESSID Ken,int classIndex);

    public boolean SetInt(FIXEDNESSID Ken,int pIndex,int i);

    public boolean SetFloat(FIXEDNESSID Ken,int pIndex,float f);

    public boolean SetString(FIXEDNESSID Ken,int pIndex,String value);

    public boolean SetObject(FIXEDNESSID Ken,int pIndex,FIXEDNESSID other);

    public boolean IncInt(FIXEDNESSID Ken,int pIndex,int i);

    public int QueryInt(FIXEDNESSID Ken,int pIndex);

    public float QueryFloat(FIXEDNESSID Ken,int pIndex);

    public String QueryString(FIXEDNESSID Ken,int pIndex);

    public FIXEDNESSID QueryObject(FIXEDNESSID Ken,int pIndex);

    /**
     * Config lookups take a config String instead of a handle and come with no setters, only Query
     * and row-count methods.
     */
    public int GetConfigClassIndex(String config);

    public int QueryConfigInt(String config,int pIndex);

    public float QueryConfigFloat(String config,int pIndex);

    public String QueryConfigString(String config,int pIndex);

    public int GetConfigRecordRows(String config,int ridx);

    public int QueryConfigRecordInt(String config,int ridx,int rows,int clos);

    public float QueryConfigRecordFloat(String config,int ridx,int rows,int clos);

    public String QueryConfigRecordString(String config,int ridx,int rows,int clos);

    /**
     * Record cells are addressed by ridx, rows and clos, while the whole-row methods carry their
     * values in a VarList.
     */
    public boolean AddRecordRows(FIXEDNESSID Ken,int ridx,int rows,VarList param);

    public boolean SetRecordRows(FIXEDNESSID Ken,int ridx,int rows,VarList param);

    /**
     * Returns only a boolean, so the row's values are not in the return value and can only come
     * back through the VarList argument.
     */
    public boolean QueryRecordRowsValue(FIXEDNESSID Ken,int ridx,int rows,VarList param);

    public boolean ClearRecord(FIXEDNESSID Ken,int ridx);

    public boolean DelRecordRows(FIXEDNESSID Ken,int ridx,int rows);

    public int GetRecordRows(FIXEDNESSID Ken,int ridx);

    public int GetRecordClosType(FIXEDNESSID Ken,int ridx,int clos);

    public int GetRecordClos(FIXEDNESSID Ken,int rIdx);

    public boolean SetRecordInt(FIXEDNESSID Ken,int ridx,int rows,int clos,int i);

    public boolean SetRecordFloat(FIXEDNESSID Ken,int ridx,int rows,int clos,float f);

    public boolean SetRecordString(FIXEDNESSID Ken,int ridx,int rows,int clos,String value);

    public boolean SetRecordObject(FIXEDNESSID Ken,int ridx,int rows,int clos,FIXEDNESSID other);

    public int QueryRecordInt(FIXEDNESSID Ken,int ridx,int rows,int clos);

    public float QueryRecordFloat(FIXEDNESSID Ken,int ridx,int rows,int clos);

    public String QueryRecordString(FIXEDNESSID Ken,int ridx,int rows,int clos);

    public FIXEDNESSID QueryRecordObject(FIXEDNESSID Ken,int ridx,int rows,int clos);

    /**
     * Takes the key as an untyped Object and returns a boolean, while the typed Find methods take
     * a clos and return an int.
     */
    public boolean FindRecordKey(FIXEDNESSID Ken,int ridx,Object key);

    public int FindRecordInt(FIXEDNESSID Ken,int ridx,int clos,int i);

    public int FindRecordFloat(FIXEDNESSID Ken,int ridx,int clos,float f);

    public int FindRecordString(FIXEDNESSID Ken,int ridx,int clos,String value);

    public int FindRecordObject(FIXEDNESSID Ken,int ridx,int clos,FIXEDNESSID other);

    /**
     * Domain data is reached by narrowing from the domain name to domainIndex, then to a field,
     * then to a property or record index; the interface declares only typed Query methods for
     * domains and no setters.
     */
    public int FindDomain(String domainname);

    public int FindDomainField(int domainIndex,String name);

    public int FindDomainPropertyIndex(int domainIndex,int fieldIndex,String name);

    public int GetDomainPropertyType(int domainIndex,int fieldIndex,int pIndex);

    public int QueryDomainInt(int domainIndex,int fieldIndex,int pIndex);

    public float QueryDomainFloat(int domainIndex,int fieldIndex,int pIndex);

    public String QueryDomainString(int domainIndex,int fieldIndex,int pIndex);

    public FIXEDNESSID QueryDomainObject(int domainIndex,int fieldIndex,int pIndex);

    public int FindDomainRecordIndex(int domainIndex,int fieldIndex,String name);

    public int GetDomainRecordRows(int domainIndex,int fieldIndex,int recordIndex);

    public int GetDomainRecordClosType(int domainIndex,int fieldIndex,int recordIndex,int closIndex);

    public int QueryDomainRecordInt(int domainIndex,int fieldIndex,int recordIndex,int row,int clos);

    public float QueryDomainRecordFloat(int domainIndex,int fieldIndex,int recordIndex,int row,int clos);

    public String QueryDomainRecordString(int domainIndex,int fieldIndex,int recordIndex,int row,int clos);

    public FIXEDNESSID QueryDomainRecordObject(int domainIndex,int fieldIndex,int recordIndex,int row,int clos);

    public boolean QueryDomainRecordRowsValue(int domainIndex,int fieldIndex,int recordIndex,int row,VarList values);

    public int FindDomainRecordInt(int domainIndex,int fieldIndex,int recordIndex,int closIndex,int i);

    public int FindDomainRecordFloat(int domainIndex,int fieldIndex,int recordIndex,int closIndex,float f);

    public int FindDomainRecordString(int domainIndex,int fieldIndex,int recordIndex,int closIndex,String value);

    public int FindDomainRecordObject(int domainIndex,int fieldIndex,int recordIndex,int closIndex,FIXEDNESSID object);

    public boolean SendToDomain(int domainIndex,int type,VarList param);

    public boolean SendToPlatform(String sql);

    public int getDatagather();

    /**
     * Takes the object handle and an int index, not the handle of the child.
     */
    public boolean RemoveChild(FIXEDNESSID selfKey,int index);
}
