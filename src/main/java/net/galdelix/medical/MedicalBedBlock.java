/*
 * Defines a placeable block with one orientation property and a fixed outline. Its default state
 * points field_11043, placement turns it opposite to the direction the placement context reports,
 * and every state shares the same shape.
 */
package net.galdelix.medical;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public final class MedicalBedBlock extends class_2383 {
    public static final MapCodec<MedicalBedBlock> CODEC = method_54094(MedicalBedBlock::new);
    /**
     * Built in pixel units of a 16-unit cube: a full-footprint base 2 high joined with an inset
     * body from 1 to 15 across and 2 to 9 up, so the outline ends just over half a block tall.
     */
    private static final class_265 SHAPE = class_259.method_1084(
        method_9541(0.0, 0.0, 0.0, 16.0, 2.0, 16.0),
        method_9541(1.0, 2.0, 1.0, 15.0, 9.0, 15.0)
    );

    public MedicalBedBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{field_11177});
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
