// Stand-in for Minecraft's AbstractBlock (class_4970) with AbstractBlock.Settings (class_2251) and
// AbstractBlockState (class_4971): block settings (strength, collision, air, map color, sounds) and the state queries
// the sources ask (is-of, tags, air, hardness, shapes, fluid, sounds, solidity).
package net.minecraft;

import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> blockFromSettings) {
        return new MapCodec<>(blockFromSettings);
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.air ? class_259.empty() : class_259.fullCube();
    }

    protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.empty();
    }

    protected class_3610 getFluidState(class_2680 state) { return settings.fluid; }

    public static class class_2251 {
        float hardness, resistance;
        boolean collidable = true, opaque = true, air;
        class_3620 mapColor;
        class_2498 soundGroup = class_2498.STONE;
        class_3610 fluid = class_3610.EMPTY;

        public static class_2251 method_9637() { return new class_2251(); }

        public static class_2251 method_9630(class_4970 block) {
            class_2251 s = new class_2251(), o = block.settings;
            s.hardness = o.hardness; s.resistance = o.resistance; s.collidable = o.collidable; s.opaque = o.opaque;
            s.air = o.air; s.mapColor = o.mapColor; s.soundGroup = o.soundGroup; s.fluid = o.fluid;
            return s;
        }

        public class_2251 method_9632(float strength) { return strength(strength, strength); }
        public class_2251 strength(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        public class_2251 noCollision() { collidable = false; opaque = false; return this; }
        /**
         * Minecraft's air() only marks the block as air; here it also turns off collision and
         * opacity.
         */
        public class_2251 air() { air = true; return noCollision(); }
        /**
         * Minecraft's block settings have no fluid option and blocks report an empty fluid unless
         * they override getFluidState; this setting also removes collision and sets strength 100.
         */
        public class_2251 fluid(class_3610 fluid) { this.fluid = fluid; return noCollision().strength(100, 100); }
        public class_2251 sounds(class_2498 group) { soundGroup = group; return this; }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { super(block, values); }

        public class_2248 getBlock() { return owner; }
        public boolean method_27852(class_2248 block) { return owner == block; }
        /**
         * Membership comes from the tag's own member set here, not from the block's registry entry
         * as in Minecraft.
         */
        public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(owner); }
        public boolean method_26215() { return owner.settings.air; }
        public float method_26214(class_1922 world, class_2338 pos) { return owner.settings.hardness; }
        public class_265 method_26220(class_1922 world, class_2338 pos) { return owner.getCollisionShape(asState(), world, pos, class_3726.ABSENT); }
        public class_265 getOutlineShape(class_1922 world, class_2338 pos) { return owner.method_9530(asState(), world, pos, class_3726.ABSENT); }
        public class_3610 method_26227() { return owner.getFluidState(asState()); }
        public class_2498 method_26231() { return owner.settings.soundGroup; }
        public boolean method_31709() { return owner.hasBlockEntity(); }
        public boolean method_51367() { return owner.settings.collidable && owner.settings.fluid.method_15769(); }
        public class_3620 getMapColor() { return owner.settings.mapColor; }

        private class_2680 asState() { return (class_2680) this; }
    }
}
