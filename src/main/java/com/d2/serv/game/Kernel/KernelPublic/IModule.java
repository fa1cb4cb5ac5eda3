/*
 * Lifecycle contract for kernel modules, each step reporting success as a boolean.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public interface IModule {
    public boolean Initialize(IKernel Kernel);
    public boolean ThreadInitialize(IKernel Kernel);
    public boolean Destroy();
}
