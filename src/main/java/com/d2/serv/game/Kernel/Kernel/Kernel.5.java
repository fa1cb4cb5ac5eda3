package com.d2.serv.game.Kernel.Kernel;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import java.util.concurrent.locks.Lock;

/**
 * Facade over the class, model, area, object and scene masters. Record and property column types
 * are coded 1 int, 2 float, 3 string and 5 object, and the cast used for each code must match it.
 */
public class Kernel implements IKernel {
	ClassMaster m_ClassMaster = new ClassMaster();

	ObjectModelMaster m_ObjectModelMaster = new ObjectModelMaster();

	AreaMaster m_AreaMaster = new AreaMaster();

	ObjectMaster m_ObjectMaster = new ObjectMaster();

	SceneMaster m_SceneMaster = new SceneMaster();

	/**
	 * Clears every row of one record. Change type 4 is sent only when the record's private flag is
	 * 1, but the callback always runs after a real clear.
	 */
	public boolean ClearRecord(FIXEDNESSID self, int recindex) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		// An already empty record returns true with no change message and no callback, so
		// listeners never see a clear that removed nothing.
		if (m_ObjectMaster.GetRecordRows(self, recindex) <= 0)
			return true;
		m_ObjectMaster.ClearRecord(self, recindex);
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, -1, -1, 4, null);
		// 响应
		RecordCallBack(self, recindex, 4, -1, -1);
		return true;
	}

	/**
	 * Change type 3 carries the deleted row and column -1.
	 */
	public boolean DelRecordRows(FIXEDNESSID self, int recindex, int row) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		// The key value has to be read from the row before the row is removed, so its entry in the
		// value map is dropped first. Records with key -1 keep no such map.
		int key = m_ClassMaster.GetRecordKey(classindex, recindex);
		if (key != -1)
			m_ObjectMaster.DelRecordValueMap(self, recindex, m_ObjectMaster.GetRecordValue(self, recindex, row, key));
		if (!m_ObjectMaster.DelRecordRows(self, recindex, row))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, -1, 3, null);
		// 回调响应
		RecordCallBack(self, recindex, 3, row, -1);
		return true;
	}

	public int GetRecordRows(FIXEDNESSID self, int recindex) {
		if (!Exists(self))
			return -1;
		return m_ObjectMaster.GetRecordRows(self, recindex);
	}

	/**
	 * Unlike the setters, these two lookups skip the existence and range checks and pass the
	 * indices straight through.
	 */
	public int GetRecordClosType(FIXEDNESSID self, int index, int clo) {
		return m_ClassMaster.GetRecordClosType(m_ObjectMaster.GetClassIndex(self), index, clo);
	}

	public int GetRecordClos(FIXEDNESSID self, int index) {
		return m_ClassMaster.GetRecordClos(m_ObjectMaster.GetClassIndex(self), index);
	}

	/**
	 * Every setter checks, in this order, that the object exists, the record index is in range and
	 * defined for the class, the row and column are in range, and the column type matches. Only
	 * then does it store the value, send change type 1 and run the callback. Any failed check
	 * returns false with nothing changed.
	 */
	public boolean SetRecordInt(FIXEDNESSID self, int recindex, int row, int clo, int value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 1)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, 1, value);
		// 回调响应
		RecordCallBack(self, recindex, 1, row, clo);
		return true;
	}

	public boolean SetRecordFloat(FIXEDNESSID self, int recindex, int row, int clo, float value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 2)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, 1, value);
		// 回调响应
		RecordCallBack(self, recindex, 1, row, clo);
		return true;
	}

	public boolean SetRecordString(FIXEDNESSID self, int recindex, int row, int clo, String value) {
		if (value == null)
			return false;
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 3)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1)
			SendRecordChange(self, recindex, row, clo, 1, value);
		// 回调响应
		RecordCallBack(self, recindex, 1, row, clo);
		return true;
	}

	/**
	 * The change message carries the string form of the referenced object, not the id itself.
	 */
	public boolean SetRecordObject(FIXEDNESSID self, int recindex, int row, int clo, FIXEDNESSID value) {
		if (!Exists(self))
			return false;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return false;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return false;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return false;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return false;
		}

		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 5)
			return false;
		if (!m_ObjectMaster.SetRecordValue(self, recindex, row, clo, value))
			return false;
		// 发送变更
		if (m_ClassMaster.GetRecordPrivate(classindex, recindex) == 1) {
			PlatObject vobj = PlatObjectUtils.from(value);
			SendRecordChange(self, recindex, row, clo, 1, vobj.toString());
		}
		// 回调响应
		RecordCallBack(self, recindex, 1, row, clo);
		return true;
	}

	/**
	 * The query methods return 0, "" or the initial id on any failed check. Those values look the
	 * same as a stored zero, empty string or empty reference.
	 */
	public int QueryRecordInt(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return 0;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return 0;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return 0;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return 0;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return 0;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 1)
			return 0;
		return (Integer)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public float QueryRecordFloat(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return 0;
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return 0;
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return 0;
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return 0;
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return 0;
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 2)
			return 0;
		return (Float)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public String QueryRecordString(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return "";
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return "";
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return "";
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return "";
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return "";
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 3)
			return "";
		return (String)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	public FIXEDNESSID QueryRecordObject(FIXEDNESSID self, int recindex, int row, int clo) {
		if (!Exists(self))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		int classindex = m_ObjectMaster.GetClassIndex(self);
		if (recindex >= 0 && recindex < m_ClassMaster.GetRecordMaxCount(classindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (!m_ClassMaster.FindRecord(classindex, recindex))
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		if (row >= 0 && row < m_ObjectMaster.GetRecordRows(self, recindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (clo >= 0 && clo < m_ClassMaster.GetRecordClos(classindex, recindex)) {
		}
		else {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (m_ClassMaster.GetRecordClosType(classindex, recindex, clo) != 5)
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		return (FIXEDNESSID)m_ObjectMaster.GetRecordValue(self, recindex, row, clo);
	}

	/**
	 * Does not check that the object exists. A record without a key column (-1) always reports
	 * false.
	 */
	public boolean FindRecordKey(FIXEDNESSID self, int recindex, Object v)
	{
		int classindex = m_ObjectMaster.GetClassIndex(self);
		int key = m_ClassMaster.GetRecordKey(classindex, recindex);
		if (key == -1)
			return false;
		return m_ObjectMaster.FindRecordKey(self, recindex, v);
	}

	/**
	 * A linear scan that returns the first matching row, or -1. It has no record, column or type
	 * checks, so the cast below throws if the column is not an int column.
	 */
	public int FindRecordInt(FIXEDNESSID self, int recindex, int clo, int value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value == (Integer)m_ObjectMaster.GetRecordValue(self, recindex, i, clo))
				return i;
		}
		return -1;
	}

	public int FindRecordFloat(FIXEDNESSID self, int recindex, int clo, float value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			// Both sides are unboxed and compared as float numbers, so a NaN argument never
			// matches.
			if (value == (Float)m_ObjectMaster.GetRecordValue(self, recindex, i, clo))
				return i;
		}
		return -1;
	}

	/**
	 * The value must not be null, since equals is called on it.
	 */
	public int FindRecordString(FIXEDNESSID self, int recindex, int clo, String value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value.equals(m_ObjectMaster.GetRecordValue(self, recindex, i, clo)))
				return i;
		}
		return -1;
	}

	public int FindRecordObject(FIXEDNESSID self, int recindex, int clo, FIXEDNESSID value) {
		if (!Exists(self))
			return -1;
		int rows = m_ObjectMaster.GetRecordRows(self, recindex);

		for (int i = 0; i < rows; i++) {
			if (value.equals(m_ObjectMaster.GetRecordValue(self, recindex, i, clo)))
				return i;
		}
		return -1;
	}

	/**
	 * Returns 0 both for the initial id and for an object that does not exist.
	 */
	public int Type(FIXEDNESSID self) {
		if (self == FIXEDNESSID_INIT.FIXEDNESSID_INIT()) {
			return 0;
		}
		if (!Exists(self)) {
			return 0;
		}
		return m_ClassMaster.GetClassType(m_ObjectMaster.GetClassIndex(self));
	}

	public int FindClass(String classname) {
		return m_ClassMaster.FindClass(classname);
	}

	public int GetClassIndex(FIXEDNESSID obj) {
		if (!Exists(obj)) {
			return -1;
		}
		return m_ObjectMaster.GetClassIndex(obj);
	}

	public boolean IsClass(FIXEDNESSID obj, int classindex) {
		if (!Exists(obj)) {
			return false;
		}
		int objclass = m_ObjectMaster.GetClassIndex(obj);
		// Argument order is the parent class first, then the object's class.
		return m_ClassMaster.IsChildClass(classindex, objclass);
	}

	public FIXEDNESSID Create(String config) {
		return Create(config, true);
	}

	/**
	 * The config is one prefix letter followed by a decimal model number. For example, "i1001"
	 * selects item model 1001, "n5" selects npc model 5 and "s12" selects scene model 12.
	 */
	private FIXEDNESSID Create(String config, boolean flage) {
		if (config.length() < 2) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		// 首字符决定模型类型，其后为配置编号
		String prefix = config.substring(0, 1);
		// A suffix that is not a decimal int throws NumberFormatException. Only a config shorter
		// than 2 characters or an unknown prefix returns the initial id.
		int conf = Integer.parseInt(config.substring(1, config.length()));
		ObjectModelEntity model = null;
		switch (prefix.toCharArray()[0]){
			case 'i':
				model = m_ObjectModelMaster.GetItemModel(conf);
				break;
			case 'n':
				model = m_ObjectModelMaster.GetNpcModel(conf);
				break;
			case 's':
				model = m_ObjectModelMaster.GetSceneModel(conf);
				break;
			default:
				return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		if (model == null) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		// Only the id allocation is done under the object lock. The rest of the setup touches the
		// new id alone.
		m_ObjectMaster.Lock();
		FIXEDNESSID newid = m_ObjectMaster.AddObject();
		m_ObjectMaster.UnLock();
		int modelclassindex = model.GetClassIndex();
		m_ObjectMaster.SetClassIndex(newid, modelclassindex);
		m_ObjectMaster.SetConfig(newid, config);
		int propertycount = m_ClassMaster.GetClassPropertyCount(modelclassindex);
		int recordcount = m_ClassMaster.GetRecordCount(modelclassindex);
		// 从类中初始化
		// 新建属性
		for (int i = 0; i < propertycount; i++) {
			m_ObjectMaster.AddProperty(newid, m_ClassMaster.GetPropertyType(modelclassindex, i));
		}
		// 根据模型加值
		// 属性
		for (int i = 0; i < model.GetPropertyCount(); i++) {
			switch (m_ClassMaster.GetPropertyType(modelclassindex, model.GetPropertyIndex(i))) {
			case 1:
				m_ObjectMaster.SetInt(newid, model.GetPropertyIndex(i), (Integer)model.GetPropertyValue(i));
				break;
			case 2:
				m_ObjectMaster.SetFloat(newid, model.GetPropertyIndex(i), (Float)model.GetPropertyValue(i));
				break;
			case 3:
				m_ObjectMaster.SetString(newid, model.GetPropertyIndex(i), (String)model.GetPropertyValue(i));
				break;
			case 5:
				m_ObjectMaster.SetObject(newid, model.GetPropertyIndex(i),
						(FIXEDNESSID)model.GetPropertyValue(i));
				break;
			}
		}
		// 新建列表
		for (int i = 0; i < recordcount; i++) {
			m_ObjectMaster.AddRecord(newid);
		}
		// 加表格
		int valuereccount = model.GetRecordCount();
		for (int i = 0; i < valuereccount; i++) {
			// 表格Index
			int recindex = model.GetRecIndex(i);
			for (int j = 0; j < model.GetIndexRecRows(i); j++) {
				// 加一行
				m_ObjectMaster.AddRecordRows(newid, recindex, j);
				// 填充行内容
				for (int k = 0; k < m_ClassMaster.GetRecordClos(modelclassindex, recindex); k++) {
					// 加一列
					m_ObjectMaster.AddRecoreValue(newid, recindex, j, model.GetRecValue(i, j, k));
				}
			}
		}
		// 调用OnCreate事件
		if (flage) {
			// Class type 8 gets OnLoad before OnCreate and OnLoadAfter after it. Other types get
			// only OnCreate.
			if (m_ClassMaster.GetClassType(modelclassindex) == 8) {
				m_ClassMaster.OnLoad(modelclassindex, newid, newid, null);
			}
			m_ClassMaster.OnCreate(modelclassindex, newid, newid, null);
			if (m_ClassMaster.GetClassType(modelclassindex) == 8) {
				m_ClassMaster.OnLoadAfter(modelclassindex, newid, newid, null);
			}
		}
		return newid;
	}

	/**
	 * The position picks the area, and the area supplies the scene. A position outside every area,
	 * or an area with a negative scene, returns false.
	 */
	public boolean CreateObject(String config, float x, float z) {
		int areaindex = m_AreaMaster.FindPosIndex(x, z);
		if (areaindex == -1) {
			return false;
		}
		int sceneid = m_AreaMaster.GetAreaScene(areaindex);
		if (sceneid >= 0) {
			FIXEDNESSID newid = Create(config);
			if (newid == FIXEDNESSID_INIT.FIXEDNESSID_INIT())
				return true;
			m_ObjectMaster.SetSceneID(newid, sceneid);
			// Message type 4 carries the object, x, z and the scene id in that order. It is queued
			// under the scene's message lock because the scene side reads the queue.
			MsgNode node = new MsgNode();
			node.m_Type = 4;
			node.m_Msg.AddObject(newid);
			node.m_Msg.AddFloat(x);
			node.m_Msg.AddFloat(z);
			node.m_Msg.AddInt(sceneid);
			m_SceneMaster.LockSceneMsg(sceneid);
			m_SceneMaster.AddSceneMsg(sceneid, node);
			m_SceneMaster.UnLockSceneMsg(sceneid);
			return true;
		}
		return false;
	}

	/**
	 * The clone is built through Create from the source's config, so its class and creation events
	 * match a fresh object. Property values are then overwritten from the source by index.
	 */
	public FIXEDNESSID CloneObject(FIXEDNESSID obj) {
		if (!Exists(obj)) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		if (Type(obj) == 2) {
			// 类型为2的对象不克隆
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		String config = m_ObjectMaster.GetConfig(obj);
		FIXEDNESSID clonobj = Create(config);
		int classindex = m_ObjectMaster.GetClassIndex(obj);
		// 值复制
		for (int i = 0; i < m_ClassMaster.GetClassPropertyCount(classindex); i++) {
			switch (m_ClassMaster.GetPropertyType(classindex, i)) {
			case 1:
				m_ObjectMaster.SetInt(clonobj, i, m_ObjectMaster.QueryInt(obj, i));
				break;
			case 2:
				m_ObjectMaster.SetFloat(clonobj, i, m_ObjectMaster.QueryFloat(obj, i));
				break;
			case 3:
				m_ObjectMaster.SetString(clonobj, i, m_ObjectMaster.QueryString(obj, i));
				break;
			case 5:
				m_ObjectMaster.SetObject(clonobj, i, m_ObjectMaster.QueryObject(obj, i));
				break;
			}
		}
		// 表复制
		for (int i = 0; i < m_ClassMaster.GetRecordCount(classindex); i++) {
			for (int j = 0; j < m_ObjectMaster.GetRecordRows(obj, i); j++) {
				// 加一行
				m_ObjectMaster.AddRecordRows(clonobj, i, -1);
				// 填充行内容
				for (int k = 0; k < m_ClassMaster.GetRecordClos(classindex, i); k++) {
					// 加一列
					m_ObjectMaster.AddRecoreValue(clonobj, i, j, m_ObjectMaster.GetRecordValue(obj, i, j, k));
				}
			}
		}
		return clonobj;
	}

}
