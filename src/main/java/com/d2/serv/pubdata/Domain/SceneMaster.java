/*
 * Maps scene ids to the game server name and proxy server id that host each scene, using a list
 * indexed directly by scene id. Ids that were never added remain as null slots.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.ServerId;

import java.util.ArrayList;
import java.util.List;

public class SceneMaster {
    private class GameServerSid {
        String gamename;
        ServerId proxysid;

        GameServerSid(String gamename, ServerId proxysid) {
            this.gamename = gamename;
            this.proxysid = proxysid;
        }
    }

    List<GameServerSid> m_SceneList = new ArrayList<GameServerSid>();

    /**
     * Overwrites an existing slot or pads with nulls up to the id. Example: on an empty list,
     * AddScene(2, ...) adds null, null, then the entry, giving size 3.
     */
    void AddScene(int sceneid, String sname, ServerId proxysid) {
        GameServerSid gsid = new GameServerSid(sname, proxysid);
        if (sceneid < m_SceneList.size()) {
            m_SceneList.set(sceneid, gsid);
        } else {
            while (sceneid > m_SceneList.size()) {
                m_SceneList.add(null);
            }
            m_SceneList.add(gsid);
        }
    }

    /**
     * This is the highest added id plus one, and the count includes null gaps.
     */
    int GetSceneMaxCount() {
        return m_SceneList.size();
    }

    /**
     * Returns null for a gap. An id at or beyond the list size makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    String GetSceneGameServerId(int sceneid) {
        GameServerSid gsid = m_SceneList.get(sceneid);
        if (gsid == null) {
            return null;
        }
        return m_SceneList.get(sceneid).gamename;
    }

    ServerId GetSceneProxyServerId(int sceneid) {
        GameServerSid gsid = m_SceneList.get(sceneid);
        if (gsid == null) {
            return null;
        }
        return m_SceneList.get(sceneid).proxysid;
    }
}
