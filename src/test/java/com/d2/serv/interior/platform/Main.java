/*
 * Registers a logic module under "interiortest" that keeps the kernel from Initialize and, from
 * ThreadInitialize, hooks the GameWorld OnPlatformMessage event. Each platform message is answered
 * by sending "echo " plus its first string back to the platform, so Initialize must run before any
 * message arrives.
 */
package com.d2.serv.interior.platform;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.VarList;

/** Test logic module: GameWorld OnPlatformMessage answers the interior with platform message (0) "echo <msg>". */
public class Main extends IModuleCreator implements IModule {
	static IKernel m_Kernel;

	public Main() {
		RegisterModule(this, "interiortest");
	}

	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {
		// The handler is passed by class and method name as a string at priority 1, so renaming
		// OnPlatformMessage unhooks it.
		return kernel.AddCallBack("GameWorld", "OnPlatformMessage", 1, Main.class, "OnPlatformMessage");
	}

	public boolean Destroy() {
		return true;
	}

	public static int OnPlatformMessage(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		// A message "hi" is answered with "echo hi".
		m_Kernel.SendToPlatform("echo " + args.StringValue(0));
		return 1;
	}
}
