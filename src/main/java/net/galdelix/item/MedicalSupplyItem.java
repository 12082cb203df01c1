/*
 * Plain item that adds no behavior beyond the base item class.
 */
package net.galdelix.item;

import net.minecraft.class_1792;

public final class MedicalSupplyItem extends class_1792 {
    public MedicalSupplyItem(class_1792.class_1793 properties) {
        super(properties);
    }
}
