// The example host: stands in for the Minecraft game that loads the mod (server, client and the player at the keys).
// Started with the GameClassLoader as the system class loader, it launches the mod through the stand-in loader,
// applies every mixin, then reads typed lines from standard input until its end.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import net.fabricmc.loader.impl.StandInLoader;

public final class ExampleHost {
	private ExampleHost() {
	}

	public static void main(String[] args) throws IOException {
		StandInLoader loader = StandInLoader.INSTANCE;
		loader.launch();
		Set<String> applied = loader.applyAllMixins();
		System.out.println("Entry points: main " + loader.mainEntryPoints + ", client " + loader.clientEntryPoints
				+ (loader.missingEntryPoints.isEmpty() ? "" : "; not in the build yet: " + loader.missingEntryPoints));
		System.out.println("Mixins applied: " + applied.size() + " of " + loader.mixins.size());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.isBlank()) System.out.println("> " + line.strip());
		}
		System.out.println("Input ended; the host stops.");
	}
}
