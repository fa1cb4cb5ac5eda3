package example.module;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * The example logic module. The game server loads it because Resource/LogicModule.ini names its
 * package in the [module] section (example=example.module).
 */
public class Main extends IModuleCreator {
	public Main() {
		RegisterModule(new ExampleModule(), "example");
	}
}
