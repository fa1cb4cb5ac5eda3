/*
 * Keeps registered modules in insertion order, each under a unique name, in two parallel lists
 * whose entries at the same position belong together; lookups are by that position.
 */
package com.d2.serv.game.Kernel.KernelPublic;

import java.util.ArrayList;
import java.util.List;

public class IModuleCreator {
    List<IModule> m_IModule = new ArrayList<>();
    List<String> m_IModuleName = new ArrayList<>();

    public IModuleCreator(){}

    /**
     * 注册实体模块，名称已存在时返回false
     */
    public boolean RegisterModule(IModule module,String modulename){
        // Names are compared with List.contains, which uses equals, so registering under an
        // already used name leaves both lists unchanged.
        if(this.m_IModuleName.contains(modulename))
            return false;
        this.m_IModule.add(module);
        this.m_IModuleName.add(modulename);
        return true;
    }

    public int GetModuleCount(){
        return this.m_IModule.size();
    }

    public IModule GetModule(int Index){
        // Returns null for a position outside the list instead of throwing; GetModuleName returns
        // an empty string in the same case.
        if(Index<0||Index>=this.m_IModule.size())
            return null;
        return this.m_IModule.get(Index);
    }

    public String GetModuleName(int Index){
        if(Index<0||Index>=this.m_IModule.size())
            return "";
        return this.m_IModuleName.get(Index);
    }
}
