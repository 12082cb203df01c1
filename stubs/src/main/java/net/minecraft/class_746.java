// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player. It MIRRORS the server player it is
// connected to: syncFromServer() (on connect and every client tick) copies id, position, rotation, velocity, flags,
// pose, age, health, abilities and every inventory slot (same ItemStack objects); vehicle, attributes, max health and
// status effects are read from the server player directly. Mixin data on players is synced by the mod's own packets.
package net.minecraft;

public class class_746 extends class_742 {
	public final class_310 client;
	final class_3222 server;

	public class_746(class_310 client, class_638 world, class_3222 server) {
		super(world, server.method_7334());
		this.client = client;
		this.server = server;
		syncFromServer();
	}

	public class_3222 serverPlayer() { return server; }

	public void syncFromServer() {
		setId(server.method_5628());
		method_23327(server.method_23317(), server.method_23318(), server.method_23321());
		method_5857(server.method_5829());
		field_6014 = server.field_6014; field_6036 = server.field_6036; field_5969 = server.field_5969;
		field_5982 = server.field_5982; field_6004 = server.field_6004;
		method_36456(server.method_36454());
		method_36457(server.method_36455());
		method_18799(server.method_18798());
		setOnGround(server.method_24828());
		method_5660(server.method_5715());
		method_5728(server.method_5624());
		method_5648(server.method_5767());
		method_18380(server.getPose());
		method_20803(server.method_20802());
		field_6017 = server.field_6017;
		field_6012 = server.field_6012;
		spectator = server.spectator;
		method_31549().field_7477 = server.method_31549().field_7477;
		method_31549().field_7479 = server.method_31549().field_7479;
		method_6033(server.method_6032());
		class_1661 mine = method_31548(), theirs = server.method_31548();
		for (int i = 0; i < theirs.method_5439(); i++) mine.setStack(i, theirs.method_5438(i));
		mine.field_7545 = theirs.field_7545;
	}

	@Override public class_1297 method_5854() { return server == null ? null : server.method_5854(); }
	@Override public boolean method_5765() { return server != null && server.method_5765(); }
	@Override public float method_6063() { return server == null ? super.method_6063() : server.method_6063(); }
	@Override public double method_45325(class_6880<class_1320> attribute) { return server == null ? super.method_45325(attribute) : server.method_45325(attribute); }
	@Override public class_1324 method_5996(class_6880<class_1320> attribute) { return server == null ? super.method_5996(attribute) : server.method_5996(attribute); }
	@Override public boolean method_6059(class_6880<class_1291> effect) { return server != null && server.method_6059(effect); }
}
