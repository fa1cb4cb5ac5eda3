package com.d2.serv.pubdata.pdmodule;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * The pubdata tests' logic module for the game server (loaded through the tests' pdm LogicModule.ini):
 * when a domain is ready (GameWorld OnSelect) it prints the mirrored value of World.Counter and sends
 * the domain message 1 [5]; a domain's message (GameWorld OnDoSelect) is printed with Counter again.
 */
public class Main extends IModuleCreator implements IModule {
	static IKernel K;

	public Main() {
		RegisterModule(this, "pdtest");
	}

	public boolean Initialize(IKernel kernel) {
		K = kernel;
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {
		K.AddCallBack("GameWorld", "OnSelect", 2, Main.class, "Ready");
		K.AddCallBack("GameWorld", "OnDoSelect", 2, Main.class, "FromDomain");
		return true;
	}

	public boolean Destroy() {
		return true;
	}

	static int Counter(int domain) {
		int field = K.FindDomainField(domain, "World");
		return K.QueryDomainInt(domain, field, K.FindDomainPropertyIndex(domain, field, "Counter"));
	}

	public static int Ready(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		int domain = args.IntValue(1);
		System.out.println("PDM ready " + args.StringValue(0) + " " + domain + " Counter=" + Counter(domain));
		VarList v = new VarList();
		v.AddInt(5);
		K.SendToDomain(domain, 1, v);
		return 1;
	}

	public static int FromDomain(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		System.out.println("PDM message " + args + " Counter=" + Counter(args.IntValue(0)));
		return 1;
	}
}
