/*
 * Models a titan body as eight boxes laid out in a local frame sized for a reference titan that is
 * 5.37 wide, 14.83 tall and 2.22 deep. capture turns a living entity's position, body yaw and size
 * into a Pose. Part.box uses that Pose to place each part as an axis-aligned world box.
 * transformPoint moves a world point from one Pose to the matching spot in another, so things
 * resting on the titan can follow it. isStandingOn decides whether an entity rests on top of a
 * given part box.
 */
package net.galdelix.entity;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;

public final class TitanCollisionLayout {
    /**
     * capture divides the entity's unscaled width and height by these values to get the scale
     * factors. REFERENCE_DEPTH is not used in that calculation.
     */
    public static final double REFERENCE_WIDTH = 5.37D;
    public static final double REFERENCE_HEIGHT = 14.83D;
    public static final double REFERENCE_DEPTH = 2.22D;

    private TitanCollisionLayout() {
    }

    public enum Part {
        /**
         * Each row gives the part's centre offset (X sideways, Y up from the feet, Z front to
         * back) followed by its full width, height and depth. HEAD is centred at 13.35 and is 2.60
         * tall, so it spans 12.05 to 14.65.
         */
        HEAD(0.0D, 13.35D, 0.0D, 2.65D, 2.60D, 2.15D),
        SHOULDERS(0.0D, 11.35D, 0.0D, 5.30D, 0.90D, 2.00D),
        CHEST(0.0D, 8.70D, 0.0D, 3.80D, 3.90D, 1.90D),
        UPPER_BACK_NAPE(0.0D, 10.65D, 1.35D, 2.50D, 0.50D, 2.20D),
        LEFT_ARM(2.20D, 7.75D, 0.0D, 1.25D, 7.10D, 1.55D),
        RIGHT_ARM(-2.20D, 7.75D, 0.0D, 1.25D, 7.10D, 1.55D),
        LEFT_LEG(1.25D, 3.35D, 0.0D, 1.55D, 6.70D, 1.75D),
        RIGHT_LEG(-1.25D, 3.35D, 0.0D, 1.55D, 6.70D, 1.75D);

        private final double offsetX;
        private final double offsetY;
        private final double offsetZ;
        private final double width;
        private final double height;
        private final double depth;

        Part(double offsetX, double offsetY, double offsetZ, double width, double height, double depth) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.width = width;
            this.height = height;
            this.depth = depth;
        }

        /**
         * Width and depth use the horizontal scale and height uses the vertical scale. The box is
         * then grown so it encloses the yawed part.
         */
        public class_238 box(Pose pose) {
            class_243 center = pose.localToWorld(this.offsetX, this.offsetY, this.offsetZ);
            double scaledWidth = this.width * pose.horizontalScale();
            double scaledHeight = this.height * pose.verticalScale();
            double scaledDepth = this.depth * pose.horizontalScale();

            // Axis-aligned extents of the part rotated by the body yaw
            double yaw = Math.toRadians(pose.bodyYawDegrees());
            double absCos = Math.abs(Math.cos(yaw));
            double absSin = Math.abs(Math.sin(yaw));
            // These are the bounds of the rotated rectangle. SHOULDERS at 5.30 by 2.00 gives halfX
            // 1.00 and halfZ 2.65 at yaw 90. At yaw 45, both halves are about 2.58.
            double halfX = (absCos * scaledWidth + absSin * scaledDepth) * 0.5D;
            double halfZ = (absSin * scaledWidth + absCos * scaledDepth) * 0.5D;
            double halfY = scaledHeight * 0.5D;

            return new class_238(
                    center.field_1352 - halfX, center.field_1351 - halfY, center.field_1350 - halfZ,
                    center.field_1352 + halfX, center.field_1351 + halfY, center.field_1350 + halfZ
            );
        }

        public double offsetX() {
            return this.offsetX;
        }

        public double offsetY() {
            return this.offsetY;
        }

        public double offsetZ() {
            return this.offsetZ;
        }

        public double width() {
            return this.width;
        }

        public double height() {
            return this.height;
        }

        public double depth() {
            return this.depth;
        }
    }

    /**
     * origin is the titan's position, at the base of the local frame. Local X and Z are multiplied
     * by horizontalScale and local Y by verticalScale.
     */
    public record Pose(class_243 origin, float bodyYawDegrees, double horizontalScale, double verticalScale) {
        /**
         * Scales the local point, rotates X and Z by the body yaw, then adds the origin. At yaw 90
         * with scale 1, local (2.2, y, 0) lands at origin + (0, y, 2.2).
         */
        public class_243 localToWorld(double localX, double localY, double localZ) {
            double x = localX * this.horizontalScale;
            double z = localZ * this.horizontalScale;
            double yaw = Math.toRadians(this.bodyYawDegrees);
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            return this.origin.method_1031(
                    cos * x - sin * z,
                    localY * this.verticalScale,
                    sin * x + cos * z
            );
        }
    }

    public static Pose capture(class_1309 titan) {
        // Flooring the scale at 0.01 keeps the divisions below finite.
        double attributeScale = Math.max(0.01D, titan.method_55693());
        double unscaledHeight = titan.method_17682() / attributeScale;
        double unscaledWidth = titan.method_17681() / attributeScale;
        // The scale is divided out and then multiplied back in, so the ratio equals the current
        // size over the reference size. An entity 29.66 tall and 10.74 wide with scale 2 gets 2.0
        // on both axes.
        double verticalScale = Math.max(0.05D, unscaledHeight / REFERENCE_HEIGHT * attributeScale);
        double widthScale = Math.max(0.05D, unscaledWidth / REFERENCE_WIDTH * attributeScale);
        // The horizontal scale is the larger of the two ratios, so a thin titan still gets parts
        // as wide as its height implies. Both ratios are floored at 0.05, which keeps
        // transformPoint from dividing by zero.
        return new Pose(titan.method_19538(), titan.field_6283, Math.max(verticalScale, widthScale), verticalScale);
    }

    // Maps a world point from its position relative to oldPose onto the same local spot in newPose
    public static class_243 transformPoint(class_243 point, Pose oldPose, Pose newPose) {
        double yaw = Math.toRadians(oldPose.bodyYawDegrees());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double dx = point.field_1352 - oldPose.origin().field_1352;
        double dz = point.field_1350 - oldPose.origin().field_1350;
        double localX = (cos * dx + sin * dz) / oldPose.horizontalScale();
        double localY = (point.field_1351 - oldPose.origin().field_1351) / oldPose.verticalScale();
        double localZ = (-sin * dx + cos * dz) / oldPose.horizontalScale();
        return newPose.localToWorld(localX, localY, localZ);
    }

    public static boolean isStandingOn(class_1309 entity, class_238 partBox) {
        // An entity that is not on the ground, is riding something, or is a spectator is never
        // treated as standing on a part.
        if (!entity.method_24828() || entity.method_5765() || entity.method_7325()) {
            return false;
        }

        // An upward speed above 0.08 counts as leaving the surface, so the entity is not carried.
        if (entity.method_18798().field_1351 > 0.08D) {
            return false;
        }

        class_238 entityBox = entity.method_5829();
        double feetY = entityBox.field_1322;
        // The feet must be between 0.20 below and 0.35 above the box top. This is the same band
        // the manager's probe box searches.
        if (feetY < partBox.field_1325 - 0.20D || feetY > partBox.field_1325 + 0.35D) {
            return false;
        }

        // The 1.0E-4 margin means boxes that only touch edge to edge do not count as overlapping
        // horizontally.
        return entityBox.field_1320 > partBox.field_1323 + 1.0E-4D
                && entityBox.field_1323 < partBox.field_1320 - 1.0E-4D
                && entityBox.field_1324 > partBox.field_1321 + 1.0E-4D
                && entityBox.field_1321 < partBox.field_1324 - 1.0E-4D;
    }
}
