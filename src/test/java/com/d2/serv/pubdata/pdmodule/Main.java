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
 * The client custom 30 [op, ...] runs an operation that reaches players and scenes (also on the other
 * game server); the commands 7, 501 and 504 print where they ran.
 */
public class Main extends IModuleCreator implements IModule {
	static IKernel K;
	static int s_Domain;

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
		K.AddCustom(30, 1, Main.class, "Op");
		for (int cmd : new int[] { 7, 501, 504 })
			K.AddCommand("Player", cmd, 1, Main.class, "PlayerCmd");
		K.AddCommand("Scene", 7, 1, Main.class, "SceneCmd");
		return true;
	}

	public boolean Destroy() {
		return true;
	}

	static int Counter(int domain) {
		int field = K.FindDomainField(domain, "World");
		if (field < 0)
			return -1;
		return K.QueryDomainInt(domain, field, K.FindDomainPropertyIndex(domain, field, "Counter"));
	}

	public static int Ready(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		int domain = args.IntValue(1);
		s_Domain = domain;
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

	static VarList Vars(Object... values) {
		VarList v = new VarList();
		for (Object o : values)
			if (o instanceof Integer)
				v.AddInt((Integer) o);
			else
				v.AddString((String) o);
		return v;
	}

	// 30 [op, ...]: where name | byname name | cmdname name | byaccount account | byscene x z | self | world | domain name account | move x z
	public static int Op(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		String op = args.StringValue(0), me = K.GetServerName();
		switch (op) {
		case "where":
			System.out.println("PDM where " + args.StringValue(1) + " " + K.FindPlayerGameWorld(args.StringValue(1)));
			break;
		case "cmdname":
			K.CommandByName(args.StringValue(1), 7, Vars("byname", me));
			break;
		case "byname":
			K.CustomByName(args.StringValue(1), 31, Vars(me));
			K.SysInfoByName(args.StringValue(1), 2, "pdm.sys", Vars(me));
			break;
		case "byaccount":
			K.CommandByAccount(args.StringValue(1), 7, Vars("byaccount", me));
			break;
		case "byscene":
			K.CommandByScene(args.IntValue(1), args.IntValue(2), 7, Vars("byscene", me));
			break;
		case "self":
			K.Command(self, 7, Vars("self", me));
			break;
		case "world":
			K.CustomByWorld(32, Vars(me));
			break;
		case "domain":
			K.SendToDomain(s_Domain, 14, Vars(args.StringValue(1), args.StringValue(2)));
			break;
		case "move":
			K.MoveTo(self, args.IntValue(1), args.IntValue(2));
			break;
		}
		return 1;
	}

	public static int PlayerCmd(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		System.out.println("PDM cmd player " + K.GetAccount(self) + " " + args);
		return 1;
	}

	public static int SceneCmd(FIXEDNESSID self, FIXEDNESSID sender, VarList args) {
		System.out.println("PDM cmd scene " + K.GetSceneID(self) + " " + args);
		return 1;
	}
}
