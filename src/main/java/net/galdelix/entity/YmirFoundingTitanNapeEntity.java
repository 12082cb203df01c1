/*
 * Nape hitbox for the Ymir titan that recomputes its dimensions as soon as the parent constructor
 * finishes.
 */
package net.galdelix.entity;

import daot.AttackTitanNapeEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class YmirFoundingTitanNapeEntity extends AttackTitanNapeEntity {
    public YmirFoundingTitanNapeEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
        this.method_18382();
    }
}
