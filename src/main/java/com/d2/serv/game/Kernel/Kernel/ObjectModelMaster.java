/*
 * Keeps three separate registries of ObjectModelEntity models, for scenes, items and NPCs, each
 * keyed by a config number. Adding under an existing config replaces the earlier model and still
 * returns true. The getters return null for an unknown config.
 */
package com.d2.serv.game.Kernel.Kernel;

import java.util.HashMap;
import java.util.Map;

public class ObjectModelMaster
{

    Map<Integer, ObjectModelEntity> m_Scene = new HashMap<Integer,ObjectModelEntity>();
    Map<Integer, ObjectModelEntity> m_Item = new HashMap<Integer,ObjectModelEntity>();
    Map<Integer, ObjectModelEntity> m_Npc = new HashMap<Integer,ObjectModelEntity>();
    
    boolean FindNpcConfig(int config)
    {
    	return m_Npc.containsKey(config);
    }

    boolean FindItemConfig(int config)
    {
    	return m_Item.containsKey(config);
    }

    boolean FindSceneConfig(int config)
    {
        return m_Scene.containsKey(config);
    }

    boolean AddNpcModel(int config, ObjectModelEntity npcmodel)
    {
    	m_Npc.put(config,npcmodel);
        return true;
    }

    boolean AddSceneModel(int config, ObjectModelEntity scenemodel)
    {
    	m_Scene.put(config,scenemodel);
        return true;
    }

    boolean AddItemModel(int config, ObjectModelEntity itemmodel)
    {
    	m_Item.put(config,itemmodel);
        return true;
    }

    ObjectModelEntity GetNpcModel(int config)
    {
        return m_Npc.get(config);
    }

    ObjectModelEntity GetItemModel(int config)
    {
        return m_Item.get(config);
    }

    ObjectModelEntity GetSceneModel(int config)
    {
        return m_Scene.get(config);
    }

    /**
     * AddNpcModel must run first for this config; otherwise the map lookup yields null and the
     * call throws NullPointerException.
     */
    boolean AddNpcRecord(int config, int index)
    {
        return m_Npc.get(config).AddRecord(index);
    }

    /**
     * Goes to the last record added to that NPC model, so AddNpcRecord must come first for this
     * config.
     */
    boolean AddNpcRecordValue(int config, int type, String value)
    {
        return m_Npc.get(config).AddRecordValue(type, value);
    }
}
