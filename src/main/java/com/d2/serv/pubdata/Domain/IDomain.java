package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

public interface IDomain {
	void Trace(Object message);//trace message
	int GetGameWorldNow();

	String GetWorkPath();//get server work path
	
	Object JsRunFun(String js, String fun, Object[] args);//call js fun
	
	boolean DeclareHeart(int index, Class infc, String fun);//declare domain heart beat
	boolean AddHeartBeat(int objectId, int beatId, int lapsetime);//start limit time heart beat
	boolean AddHeartBeatCount(int objectId, int beatId, int interval, int beatCount);//set object heartbeat
	boolean FindHeart(int objectId, int beatId);//find whether object has beat id
	boolean RemoveHeart(int objectId, int beatId);//remove object heart beat
	
	int FindField(String uniqueName);//get a field id
	boolean CreateField(String uniqueName);//create a new field
	void RemoveField(int fieldId);//remove a field
	
	boolean CreateProperty(int fieldId, String proName, int proType, boolean isSaved, boolean isPublic);//create field property
	int FindPropertyIndex(int fieldId, String proName);				//get property index
	int GetPropertyType(int fieldId, int proIndex);				//get property type
	boolean SetInt(int fieldId, int proIndex, int value);				//set property int
	boolean SetFloat(int fieldId, int proIndex, float value);			//set property float
	boolean SetString(int fieldId, int proIndex, String value);			//set property string
	boolean SetObject(int fieldId, int proIndex, FIXEDNESSID value);	//set property object
	int QueryInt(int fieldId, int proIndex);						//query property int
	float QueryFloat(int fieldId, int proIndex);						//query property float
	String QueryString(int fieldId, int proIndex);					//query property string
	FIXEDNESSID QueryObject(int fieldId, int proIndex);						//query property object
	
	void RemoveProperty(int fieldId, int proIndex);				//remove a property

	
	boolean CreateRecord(int fieldId, String recName, int maxRows, boolean isSaved, boolean isPublic, int[] colTypes);//create record
	boolean SetRecordMaxRows(int fieldId, int recIndex, int maxRows);//set record max rows
	boolean AddRecordClos(int fieldId, int recIndex, int colIndex, int colType, int colParam);			//add record clos
	int  FindRecIndex(int fieldId, String recName);//find record index
	void ClearRecord(int fieldId, int recIndex);					//clear record
	void RemoveRecord(int fieldId, int recIndex);					//remove a field record
	boolean AddRecordRows(int fieldId, int recIndex, int row, VarList rowData);		//add record one row
	VarList QueryRecordRows(int fieldId, int recIndex, int nRow);	//query record one row
	void RemoveRecordRows(int fieldId, int recIndex, int nRow);	//remove record one row
	int GetRecordRows(int fieldId, int recIndex);					//query record row count
	int GetRecordClos(int fieldId, int recIndex);					//query record clos count
	int GetRecordCloType(int fieldId, int recIndex, int nIndex);	//query record clos type
	boolean SetRecordInt(int fieldId, int recIndex, int row, int col, int value);				//set record int
	boolean SetRecordLong(int fieldId, int recIndex, int row, int col, long value);
	boolean SetRecordFloat(int fieldId, int recIndex, int row, int col, float value);				//set record float
	boolean SetRecordString(int fieldId, int recIndex, int row, int col, String value);			//set record string
	boolean SetRecordObject(int fieldId, int recIndex, int row, int col, FIXEDNESSID value);	//set record object
	int QueryRecordInt(int fieldId, int recIndex, int row, int col);						//query record int
	long QueryRecordLong(int fieldId, int recIndex, int row, int col);
	float QueryRecordFloat(int fieldId, int recIndex, int row, int col);						//query record float
	String QueryRecordString(int fieldId, int recIndex, int row, int col);					//query record string
	FIXEDNESSID QueryRecordObject(int fieldId, int recIndex, int row, int col);						//query record object
	int FindRecordInt(int fieldId, int recIndex, final int col, int value);//find record int
	int FindRecordLong(int fieldId, int recIndex, final int col, long value);
	int FindRecordFloat(int fieldId, int recIndex, final int col, float value);
	int FindRecordString(int fieldId, int recIndex, final int col, String value);
	int FindRecordObject(int fieldId, int recIndex, final int col, FIXEDNESSID value);
	
	void BroadcastMsgToGameServer(int serv, VarList outMsg);
	void SendMsgToGameServer(String serv, int type, VarList outMsg);
	boolean CommandByPlayerName(String name, int commandId, VarList args);
	boolean CommandByPlayerAccount(String name, int commandId, VarList args);
	boolean CustomByPlayerName(String name, int commandId, VarList args);
	boolean CustomByPlayerAccount(String name, int commandId, VarList args);
	boolean CustomByChannel(int channel, int customId, VarList args);
	boolean CustomByWorld(int commandId, VarList args);
	boolean SysInfoByPlayerName(String name, int type, String info, VarList args);
	boolean SysInfoByWorld(int type, String info, VarList args);
	boolean ShowMsgBoxByPlayerName(String name, int boxType, int boxId, String content, VarList arg, VarList args);
	boolean SavePlayerLog(String name, int type, String param1, String param2, String param3, String param4, String param5, String param6);
	boolean SaveDomainLog(int type, String param1, String param2);
}
