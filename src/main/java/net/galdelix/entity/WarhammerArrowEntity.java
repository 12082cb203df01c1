package net.galdelix.entity;

import daot.WarhammerTitanEyeEntity;
import daot.WarhammerTitanNapeEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1937;
import net.minecraft.class_2487;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Warhammer arrow — the projectile half of the bow system.
 *
 * Uses vanilla arrow physics; GeckoLib handles only the visual render.
 *
 * Differences from a vanilla arrow:
 * <ul>
 *   <li>Silent.</li>
 *   <li>Removes itself on the server after 200 ticks.</li>
 *   <li>Never hits its source titan or that titan's nape and eye parts.</li>
 * </ul>
 *
 * The renderer ({@link WarhammerArrowRenderer}) loads arrow.geo.json.
 */
public final class WarhammerArrowEntity extends class_1667 implements GeoEntity {


    private UUID sourceTitan;

    public WarhammerArrowEntity(class_1299<? extends class_1667> type, class_1937 level) {
        super((class_1299) type, level);
        method_7438(12.0);
        method_5803(true);
        field_7572 = class_1665.class_1666.field_7592;
    }

    /** Set the warhammer's entity UUID so the arrow never damages its own caster. */
    public void setSourceTitan(UUID id) {
        this.sourceTitan = id;
    }

    /**
     * Reject hits against the caster and any of its nape/eye parts.
     */
    @Override
    protected boolean method_26958(class_1297 target) {
        class_1297 targetParent = null;
        if (target instanceof WarhammerTitanNapeEntity nape) targetParent = nape.getParentTitan();
        else if (target instanceof WarhammerTitanEyeEntity eye) targetParent = eye.getParentTitan();
        return !target.method_5667().equals(sourceTitan)
                && (targetParent == null || !targetParent.method_5667().equals(sourceTitan))
                && super.method_26958(target);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Remove after 200 ticks on the server.
        if (!method_37908().method_8608() && field_6012 > 200) {
            method_31472();
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (sourceTitan != null) tag.method_25927("SourceTitan", sourceTitan);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("SourceTitan")) sourceTitan = tag.method_25926("SourceTitan");
    }

    // GeckoLib — no controllers.

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {}

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
