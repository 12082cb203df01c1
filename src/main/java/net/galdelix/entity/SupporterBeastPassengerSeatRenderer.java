/*
 * Client renderer for the passenger seat that adds no drawing of its own to the base renderer. It
 * only supplies the block atlas as the texture id the base class asks for.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1723;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public final class SupporterBeastPassengerSeatRenderer extends class_897<SupporterBeastPassengerSeatEntity> {
	public SupporterBeastPassengerSeatRenderer(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public class_2960 method_3931(SupporterBeastPassengerSeatEntity entity) {
		return class_1723.field_21668;
	}
}
