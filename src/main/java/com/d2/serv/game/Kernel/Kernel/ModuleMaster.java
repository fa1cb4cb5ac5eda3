/*
 * Keeps a registry of modules in two parallel lists, where the same index holds a module and its
 * name, and runs their start-up hooks in registration order.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleMaster {
    List<IModule> m_IModule = new ArrayList<IModule>();
    List<String> m_IModuleName = new ArrayList<String>();
    boolean AddModule(IModule mode,String name)
    {
        m_IModule.add(mode);
        m_IModuleName.add(name);
        return true;
    }
    IModule GetModule(String name)
    {
        // With duplicate names, indexOf finds the earliest registration, so later modules of that
        // name are never returned.
        int index = m_IModuleName.indexOf(name);
        if(index == -1)
            return null;
        return m_IModule.get(index);
    }

    void InitializeModule(IKernel kernel)
    {
        for(int i = 0;i< m_IModule.size();i++)
        {
            m_IModule.get(i).Initialize(kernel);
        }
    }
    void ThreadInitialize(IKernel kernel)
    {
        for(int i = 0;i< m_IModule.size();i++)
        {
            m_IModule.get(i).ThreadInitialize(kernel);
        }
    }
}
