package example.module;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * On login it sets Player.NowLoginTime and greets the player with a system message (67); the
 * client custom command 1 ({"customid":1,"parm":{"0":n},"type":{"0":1}}) stores n in the saved
 * property Player.SaveInt. The kernel calls handlers as public static methods.
 */
public class ExampleModule implements IModule {
	public static final int CUSTOM_SET_SAVEINT = 1;
	static IKernel m_Kernel;
	static int m_NowLoginTime;
	static int m_SaveInt;

	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		return true;
	}

	// classes exist only from here on: look up indexes and register the handlers
	public boolean ThreadInitialize(IKernel kernel) {
		int player = kernel.FindClass("Player");
		m_NowLoginTime = kernel.FindPropertyIndex(player, "NowLoginTime");
		m_SaveInt = kernel.FindPropertyIndex(player, "SaveInt");
		kernel.AddCallBack("Player", "OnLoadAfter", 1, ExampleModule.class, "OnLoadAfter");
		kernel.AddCustom(CUSTOM_SET_SAVEINT, 1, ExampleModule.class, "OnSetSaveInt");
		return true;
	}

	public boolean Destroy() {
		return true;
	}

	public static int OnLoadAfter(FIXEDNESSID player, FIXEDNESSID sender, VarList args) {
		m_Kernel.SetInt(player, m_NowLoginTime, m_Kernel.GetGameWorldNow());
		VarList parm = new VarList();
		parm.AddInt(m_Kernel.QueryInt(player, m_SaveInt));
		m_Kernel.SysInfo(player, 1, "example.welcome", parm);
		return 1;
	}

	public static int OnSetSaveInt(FIXEDNESSID player, FIXEDNESSID sender, VarList args) {
		m_Kernel.SetInt(player, m_SaveInt, args.IntValue(0));
		VarList parm = new VarList();
		parm.AddInt(m_Kernel.QueryInt(player, m_SaveInt));
		m_Kernel.SysInfo(player, 1, "example.saveint", parm);
		return 1;
	}
}
