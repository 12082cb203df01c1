// Stand-in for Minecraft's ClientWorld (class_638): the client's view of its server world. Entities, blocks and time
// are read from that server world (the connected server player appears as the client player); nothing is ticked here.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_638 extends class_1937 {
	public final class_310 client;
	public final class_3218 server;

	public class_638(class_310 client, class_3218 server) {
		super(server.method_27983(), true);
		this.client = client;
		this.server = server;
	}

	@Override
	public Collection<class_1297> entities() {
		List<class_1297> out = new ArrayList<>(server.entities());
		class_746 me = client.field_1724;
		if (me != null) out.replaceAll(e -> e == me.server ? me : e);
		return out;
	}

	public Iterable<class_1297> method_18112() { return entities(); }

	@Override public long method_8510() { return server.method_8510(); }
	@Override public class_2680 method_8320(class_2338 pos) { return server.method_8320(pos); }
	@Override public class_2586 method_8321(class_2338 pos) { return server.method_8321(pos); }
	@Override public int method_8624(class_2902.class_2903 type, int x, int z) { return server.method_8624(type, x, z); }
	@Override public class_1928 method_8450() { return server.method_8450(); }
}
