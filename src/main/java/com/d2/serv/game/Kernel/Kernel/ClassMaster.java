/*
 * Holds the game kernel's class table as an array of ClassEntity slots addressed by class index,
 * and sends definition and event calls to the right slot. Setup runs in order: SetClassCount sizes
 * the array once, AddClass fills each index and records the indices of the classes named Player,
 * GameWorld and Box, AddChild links the tree, and then properties, records and handlers are
 * registered. Handler registration walks the child links, so a subclass also receives what is
 * registered on its ancestors. CallBackFuncSort runs afterwards over every added class, and the
 * event methods forward to one slot, some of them fixed to the Player or GameWorld index.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ClassMaster {
	//内部数据部分
	ClassEntity[] m_ClassEntity = null;
	/**
	 * Number of AddClass calls so far; scans over the classes stop here rather than at the array
	 * length.
	 */
	int m_ClassCount;
	
	//人物类
	int m_PlayerClassIndex;
	//游戏世界类
	int m_GameWorldClassIndex;
	//箱子类
	int m_BoxClassIndex;
	
	//自定义系统频率
	ArrayList<Long> m_CustomFrequency = new ArrayList<Long>();
	
	/**
	 * Adds one entry per custom id up to GameConfigDefine.MAX_CUSTOM_COUNT, each set to
	 * CUSTOM_FREQUENCY, so SetCustomFrequency can call set() on any valid id.
	 */
	ClassMaster(){
		for(int i=0;i< GameConfigDefine.MAX_CUSTOM_COUNT;i++) {
			m_CustomFrequency.add(GameConfigDefine.CUSTOM_FREQUENCY);
		}
	}
	
	/**
	 * Allocates the slot array exactly once: a negative count or a second call returns false and
	 * leaves the table as it was, while a count of 0 is accepted and gives an empty table.
	 */
	boolean SetClassCount(int count) {
		if(count < 0)
			return false;
		if(m_ClassEntity != null)
			return false;
		
		m_ClassEntity = new ClassEntity[count];
		return true;
	}
	
	boolean AddClass(int indexClass
			,String szClassName
			,int iClassType
			,int iParentClass
			,int iChildCount) {
		
		// Names are matched exactly and case-sensitively; the Player, GameWorld and Box indices
		// stay 0 until a class with that name is added, so calls fixed to those classes reach slot
		// 0 before then.
		if(szClassName.equals("Player")) {
			m_PlayerClassIndex = indexClass;
		}else if(szClassName.equals("GameWorld")) {
			m_GameWorldClassIndex = indexClass;
		}else if(szClassName.equals("Box")) {
			m_BoxClassIndex = indexClass;
		}
		
		// FindClass and CallBackFuncSort only scan indices below m_ClassCount, so classes must be
		// added at contiguous indices starting from 0. Adding the same index twice replaces the
		// entity but still raises the count.
		m_ClassEntity[indexClass] = new ClassEntity();
		m_ClassEntity[indexClass].SetClassInfo(szClassName, iClassType, iParentClass,iChildCount);
		
		m_ClassCount++;
		
		return true;
	}
	
	/**
	 * Delegates to the parent's entity, so the link runs one way, from parent to child index.
	 */
	boolean AddChild(int iClassIndex,int iChild) {
		return m_ClassEntity[iClassIndex].AddChild(iChild);
	}
	
	/**
	 * Scans the first m_ClassCount slots and returns the first index whose name equals the
	 * argument exactly, or -1 when none matches.
	 */
	int FindClass(String szClassName) {
		for(int i=0;i<m_ClassCount;i++) {
			if(szClassName.equals(m_ClassEntity[i].GetClassName())) {
				return i;
			}
		}
		
		return -1;
	}
	
	String GetClassName(int iClassIndex) {
		// Checks the range against the array length, returning null for a negative or too-large
		// index.
		if (iClassIndex < 0 || iClassIndex >= m_ClassEntity.length) return null;
		return m_ClassEntity[iClassIndex].GetClassName();
	}
	//消息回调函数

	boolean AddCallBack(String szClassName
			,String szCallbackName
			,int iPriority
			,Method func) {
		
		int nIndex = FindClass(szClassName);
		
		// An unknown class name returns false before anything is registered.
		if(nIndex == -1) {
			return false;
		}
		
		// A callback named OnCreateMenu is refused for the Player class itself; other callback
		// names and other classes pass through.
		if(nIndex == m_PlayerClassIndex) {
			if(szCallbackName.equals("OnCreateMenu")) {
				return false;
			}
		}
		
		return AddCallMsg(nIndex,szCallbackName,iPriority,func);
	}
	
	/**
	 * Registers on every descendant before the class itself, depth first: if class 0 has children
	 * 1 and 2 and class 2 has child 3, the entities receive the handler in the order 1, 3, 2, 0.
	 * Only the result for indexClass is returned, and the descendants' results are dropped.
	 */
	boolean AddCallMsg(int indexClass
			,String szCallName
			,int iPriority
			,Method func) {
		
		for(int i=0;i<m_ClassEntity[indexClass].GetChildCount();i++) {
			AddCallMsg(m_ClassEntity[indexClass].GetChild(i),szCallName,iPriority,func);
		}
		return m_ClassEntity[indexClass].AddCallMsg(szCallName,iPriority,func);
	}
	
	/**
	 * True when indexChild equals indexClass or can be reached through child links below it. For
	 * example, with 0 → 2 → 3, IsChildClass(0, 3) calls IsChildClass(2, 3), which calls
	 * IsChildClass(3, 3), which returns true at the equality check.
	 */
	boolean IsChildClass(int indexClass,int indexChild) {
		if(indexClass < 0 || indexClass >= m_ClassEntity.length) return false;
		if(indexClass == indexChild) return true;
		
		
		for(int i=0;i<m_ClassEntity[indexClass].GetChildCount();i++) {
			if(IsChildClass(m_ClassEntity[indexClass].GetChild(i),indexChild)) {
				return true;
			}
		}
		
		return m_ClassEntity[indexClass].FindChild(indexChild);
	}
	//命令消息

	boolean AddCommand(String szClassName
			,int indexCommand
			,int iPriority
			,Method func) {
		
		int nIndex = FindClass(szClassName);
		
		if(nIndex == -1) {
			return false;
		}
		
		// Returns true once the class is found, whatever the per-entity registration does.
		AddCommand(nIndex,indexCommand,iPriority,func);
		
		return true;
	}


	
	/**
	 * Uses the same depth-first walk as AddCallMsg: every descendant gets the command handler
	 * before the class itself.
	 */
	void AddCommand(int indexClass
			,int indexCommand
			,int iPriority
			,Method func) {
		
		for(int i=0;i<m_ClassEntity[indexClass].GetChildCount();i++) {
			AddCommand(m_ClassEntity[indexClass].GetChild(i),indexCommand,iPriority,func);
		}
		
		m_ClassEntity[indexClass].AddCommand(indexCommand,iPriority,func);
		
	}

	

	
	//设置自定义消息
    boolean  AddCustom(int index,int iPriority,Method func) {
    	
    	// Unlike callbacks and commands, customs go only to the Player class and its direct
    	// children, not to deeper descendants; the result is always true.
    	for(int i=0;i<m_ClassEntity[m_PlayerClassIndex].GetChildCount();i++) {
    		m_ClassEntity[m_ClassEntity[m_PlayerClassIndex].GetChild(i)].AddCustom(index,iPriority,func);
		}
    	m_ClassEntity[m_PlayerClassIndex].AddCustom(index,iPriority,func);
    	
		return true;
    }
    //BeginDefine
    //属性函数
    void SetPropertyCount(int  indexClass,int count) {
    	m_ClassEntity[indexClass].SetPropertyCount(count);
    }
    
    boolean AddProperty(int indexClass
    		,int iProperty
    		,String szPropertyName
    		,int iType
    		,int iSave
    		,int iPublic
    		,int iPrivate
    		,int iAtOnce) {
    	
    	return m_ClassEntity[indexClass].AddProperty(iProperty
    			,szPropertyName
    			,iType
    			,iSave
    			,iPublic
    			,iPrivate
    			,iAtOnce);
    	
    }
    
    int GetClassPropertyCount(int indexClass) {
    	return m_ClassEntity[indexClass].GetPropertyCount();
    }
    
    int GetPrivatePropertyCount(int indexClass) {
    	return m_ClassEntity[indexClass].GetPrivatePropertyCount();
    }
    
    int GetPublicPropertyCount(int indexClass) {
    	return m_ClassEntity[indexClass].GetPublicPropertyCount();
    }
    
    int GetSavePropertyCount(int indexClass) {
    	return m_ClassEntity[indexClass].GetSavePropertyCount();
    }
    
    int FindPropertyIndex(int indexClass
    		,String szPropertyName) {
    	// Returns -1 for an index outside the added classes, checked against the count rather than
    	// the array length.
    	if(indexClass <0 || indexClass >= m_ClassCount) return -1;
    	return m_ClassEntity[indexClass].FindPropertyIndex(szPropertyName);
    }
    
    int GetPropertyType(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertyType(iProperty);
    }
    
    String GetPropertyName(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertyName(iProperty);
    }
    
    boolean GetPropertySave(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertySave(iProperty);
    }
    int GetPropertyPublic(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertyPublic(iProperty);
    }
    int GetPropertyPrivate(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertyPrivate(iProperty);
    }
    int GetPropertyAtonce(int indexClass,int iProperty) {
    	return m_ClassEntity[indexClass].GetPropertyAtonce(iProperty);
    }
    int GetClassType(int indexClass) {
    	return m_ClassEntity[indexClass].GetClassType();
    }
    
    void SetRecordCount(int iClassIndex,int iRecordCount) {
    	m_ClassEntity[iClassIndex].SetRecordCount(iRecordCount);
    }
    
    int  GetRecordMaxCount(int iClassIndex)
    {
    	return m_ClassEntity[iClassIndex].GetRecordMaxCount();
    }
    
    void AddRecord(int iClassIndex
    		,int iRecord
    		,String szRecordName
    		,int iSave
    		,int iPrivate
    		,int iCol
    		,int iMaxRow
    		,int iKey) {
    	
    	m_ClassEntity[iClassIndex].AddRecord(iRecord, szRecordName, iSave, iPrivate, iCol, iMaxRow, iKey);
    }
    
    boolean FindRecord(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].FindRecord(iRecord);
    }
    
    void  AddRecordClo(int iClassIndex,int iRecord,int iClo)
    {
    	m_ClassEntity[iClassIndex].AddRecordClo(iRecord, iClo);
    }
    
    int FindRecordIndex(int iClassIndex,String szRecordName) {
    	return m_ClassEntity[iClassIndex].FindRecordIndex(szRecordName);
    }
    
    int GetRecordCount(int iClassIndex) {
    	return m_ClassEntity[iClassIndex].GetRecordCount();
    }
    
    int GetPrivateRecordCount(int iClassIndex) {
    	return m_ClassEntity[iClassIndex].GetPrivateRecordCount();
    }
    
    int GetSaveRecordCount(int iClassIndex) {
    	return m_ClassEntity[iClassIndex].GetSaveRecordCount();
    }
    
    String GetRecordName(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordName(iRecord);
    }
    
    boolean GetRecordSave(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordSave(iRecord);
    }
    
    int GetRecordPrivate(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordPrivate(iRecord);
    }
    
    int GetRecordClos(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordClos(iRecord);
    }
    
    int GetRecordKey(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordKey(iRecord);
    }
    
    int GetRecordMaxRows(int iClassIndex,int iRecord) {
    	return m_ClassEntity[iClassIndex].GetRecordMaxRows(iRecord);
    }
    
    int GetRecordClosType(int iClassIndex,int iRecord,int iClo) {
    	return m_ClassEntity[iClassIndex].GetRecordClosType(iRecord,iClo);
    }
    //EndDefine
    void CallBackFuncSort() throws CloneNotSupportedException {
    	for(int i=0;i<m_ClassCount;i++) {
    		m_ClassEntity[i].CallBackSort();
    	}
    }

    ////////////////////////////////////////////////////////////////////////////

    //ClassMaster模块的事件

    //////////////////////////////////////////////////////////////////////////
    
    
   boolean OnGameWorldOnLoad() {
	   // Runs the GameWorld class's OnLoad with no self id, relation id or arguments.
	   return m_ClassEntity[m_GameWorldClassIndex].OnLoad(null,null,null);
   }
   
   boolean OnDomainMessage(VarList args) {
	   // Domain messages go to the GameWorld class's OnDoSelect handler with null ids, carrying
	   // only the arguments.
	   return m_ClassEntity[m_GameWorldClassIndex].OnDoSelect(null, null, args);
   }
   
   boolean OnCreateRole(FIXEDNESSID Self,VarList args) {
	   // Role creation is handled by the GameWorld class, not by the class of the created object.
	   return m_ClassEntity[m_GameWorldClassIndex].OnCreateRole(Self, args);
   }
   
   boolean OnFirstLogin(FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[m_PlayerClassIndex].OnFirstLogin(indexSelf, indexRelationID, args);
   }
   
   boolean OnCreateMenu(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnFirstLogin(indexSelf, indexRelationID, args);
   }

   
    boolean OnLoad(int indexClass
    		,FIXEDNESSID indexSelf
    		,FIXEDNESSID indexRelationID
    		,VarList args) {
    	return m_ClassEntity[indexClass].OnLoad(indexSelf, indexRelationID, args);
    }
    
   boolean OnLoadAfter(int indexClass
	   ,FIXEDNESSID indexSelf
	   ,FIXEDNESSID indexRelationID
	   ,VarList args) {
	   return m_ClassEntity[indexClass].OnLoadAfter(indexSelf, indexRelationID, args);
   }
   
   
   boolean OnRemove(int indexClass  //执行的类的索引
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnRemove(indexSelf, indexRelationID, args);
   }
   
   boolean OnCreate(int indexClass  //执行的类的索引
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnCreate(indexSelf, indexRelationID, args);
   }
   
   boolean OnLeave(int indexClass  //执行的类的索引
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnLeave(indexSelf, indexRelationID, args);
   }
   
   boolean OnEntry(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnEntry(indexSelf, indexRelationID, args);
   }
   
   boolean OnAdd(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnAdd(indexSelf, indexRelationID, args);
   }
   
   boolean OnSelect(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnSelect(indexSelf, indexRelationID, args);
   }
   
   boolean OnDoSelect(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnDoSelect(indexSelf, indexRelationID, args);
   }
   
   boolean OnOffLine(FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   // Offline events always go to the Player class, whatever the class of the object.
	   return m_ClassEntity[m_PlayerClassIndex].OnOffLine(indexSelf, indexRelationID, args);
   }
   
   boolean OnDestroy(int indexClass
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].OnDestroy(indexSelf, indexRelationID, args);
   }
   
   boolean Command(int indexClass
		   ,int indexCommand
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   // Uses the entity for indexClass, whose handlers include the ones inherited through the
	   // registration walk.
	   return m_ClassEntity[indexClass].Command(indexCommand, indexSelf, indexRelationID, args);
   }
   
   boolean Custom(int indexClass
		   ,int iCustom
		   ,FIXEDNESSID indexSelf
		   ,FIXEDNESSID indexRelationID
		   ,VarList args) {
	   return m_ClassEntity[indexClass].Custom(iCustom, indexSelf, indexRelationID, args);
   }
	
	
	//设置自定义频率
	boolean SetCustomFrequency(int customid
			,long Frequency) {
		// Ids outside 0 to MAX_CUSTOM_COUNT-1 return false and leave the list unchanged.
		if((customid < 0) || (customid >= GameConfigDefine.MAX_CUSTOM_COUNT))
			return false;
		
		m_CustomFrequency.set(customid, Frequency);
		return true;
	}
	
	//获取自定义频率
	long GetCustomFrequency(int index) {
		// No range check is made here, so an index outside the list makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return m_CustomFrequency.get(index);
	}
	
	
	
}
