// Stand-in for Minecraft's Camera (class_4184): position and rotation, updated from the focused entity (its eye position
// and look angles; 4 blocks behind in third person). update/setPos/setRotation are mixin targets.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
	private class_243 pos = class_243.field_1353;
	private float field_18717;
	private float field_18718;
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f horizontalPlane = new Vector3f(0, 0, -1);

	/**
	 * The world argument is unused, so the third-person offset is never shortened by blocks as in
	 * Minecraft; inverseView here only moves the camera forward, without turning it to face back.
	 */
	public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
		method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
		class_243 eye = focusedEntity.method_5836(tickDelta);
		method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
		if (thirdPerson) {
			class_243 back = new class_243(horizontalPlane.x(), horizontalPlane.y(), horizontalPlane.z()).method_1021(inverseView ? 4.0 : -4.0);
			method_19327(pos.field_1352 + back.field_1352, pos.field_1351 + back.field_1351, pos.field_1350 + back.field_1350);
		}
	}

	protected void method_19325(float yaw, float pitch) {
		this.field_18718 = yaw;
		this.field_18717 = pitch;
		rotation.rotationYXZ(-yaw * ((float) Math.PI / 180F), pitch * ((float) Math.PI / 180F), 0.0F);
		horizontalPlane.set(0, 0, -1).rotate(rotation);
	}

	protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }

	public class_243 method_19326() { return pos; }
	public float method_19329() { return field_18717; }
	public float method_19330() { return field_18718; }
	public Vector3f method_19335() { return horizontalPlane; }
	public Quaternionf method_23767() { return rotation; }
}
