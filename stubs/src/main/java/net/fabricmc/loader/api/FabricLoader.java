// Stand-in for Fabric Loader's FabricLoader: what the mod asks of the loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return StandInLoader.INSTANCE;
	}

	/** The config folder, under the run's working folder. */
	Path getConfigDir();

	/** Always false: this is never a development environment, so no development-only gate opens. */
	boolean isDevelopmentEnvironment();
}
