/*
 * Declares a titan that inherits all its behaviour from Warhammer2TitanEntity and supplies only
 * its own attribute set.
 */
package net.galdelix.entity;

import daot.WarhammerTitanEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

public class Warhammer3TitanEntity extends Warhammer2TitanEntity {

    public Warhammer3TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        // Takes the base WarhammerTitanEntity attributes, not any set that Warhammer2TitanEntity
        // may define.
        return WarhammerTitanEntity.createAttributes();
    }
}
