/*
 * Builds the mod's entity types as public static final constants and registers each one with
 * class_2378.method_10230 into class_7923.field_41177, under the namespace "galdelix" and a path
 * string. Each FabricEntityTypeBuilder chain sets a constructor reference, a class_1311 group, a
 * box size, a tracking range in chunks and an update rate. All of this runs in static
 * initializers. Java runs these once, in declaration order, when the class is first initialized,
 * for instance by the first call to init(). Several titans come as families: a body type plus
 * nape, eye and grab part types, whose sizes keep fixed ratios to the body.
 */
package net.galdelix.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

/**
 * Every member is static and every constant is final, so each type is built and registered once
 * per class load. Each path string passed to class_2960.method_60655 is distinct among the fields
 * here, and a new entry needs a path of its own.
 */
public class GaldeLixEntities {

    /**
     * The box is 0.35 by 0.35, built with method_18385. ROCK, TITAN_COLLISION_PART and both
     * passenger seats use the same method; every other entry uses method_18384. init() does not
     * list this field, but class initialization still registers it along with the rest.
     */
    public static final class_1299<WarhammerArrowEntity> WARHAMMER_ARROW = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "warhammer_arrow"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, WarhammerArrowEntity::new)
        .dimensions(class_4048.method_18385(0.35f, 0.35f))
        .trackRangeChunks(16).trackedUpdateRate(1)
        .build()
    );

    /**
     * The box is 10 by 10, again from method_18385, and it is tracked out to 16 chunks with a rate
     * of 1.
     */
    public static final class_1299<RockEntity> ROCK = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "rock"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, RockEntity::new)
        .dimensions(class_4048.method_18385(10f, 10f))
        .trackRangeChunks(16).trackedUpdateRate(1)
        .build()
    );

    /**
     * A 0.01 by 0.01 box tracked out to 32 chunks. Only MARLEY_AIRSHIP shares that range; every
     * other entry uses 10 or 16.
     */
    public static final class_1299<TitanCollisionPartEntity> TITAN_COLLISION_PART = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "titan_collision_part"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, TitanCollisionPartEntity::new)
        .dimensions(class_4048.method_18385(0.01f, 0.01f))
        .trackRangeChunks(32).trackedUpdateRate(1)
        .build()
    );

    /**
     * STORY_CHILD and STORY_SOLDIER are the only entries in class_1311.field_6294; every other
     * entry uses class_1311.field_17715. This is also the only entry with trackedUpdateRate(2)
     * rather than 1. Its box is 0.48 by 1.45 and its range is 10 chunks.
     */
    public static final class_1299<StoryChildEntity> STORY_CHILD = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "story_child"),
    FabricEntityTypeBuilder.create(class_1311.field_6294, StoryChildEntity::new)
        .dimensions(class_4048.method_18384(0.48f, 1.45f))
        .trackRangeChunks(10).trackedUpdateRate(2)
        .build()
    );

    /**
     * Shares STORY_CHILD's class_1311.field_6294 group, but uses a rate of 1, a 16-chunk range and
     * a 0.6 by 1.8 box.
     */
    public static final class_1299<StorySoldierEntity> STORY_SOLDIER = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "story_soldier"),
    FabricEntityTypeBuilder.create(class_1311.field_6294, StorySoldierEntity::new)
        .dimensions(class_4048.method_18384(0.6f, 1.8f))
        .trackRangeChunks(16).trackedUpdateRate(1)
        .build()
    );

    /**
     * This is the only builder call with an explicit type argument. It names the same type that
     * Java infers from VMEMarkerEntity::new in the other entries, so the constant's type is the
     * same either way.
     */
    public static final class_1299<VMEMarkerEntity> VME_MARKER = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "vme_marker"),
    FabricEntityTypeBuilder.<VMEMarkerEntity>create(class_1311.field_17715, VMEMarkerEntity::new)
        .dimensions(class_4048.method_18384(0.5f, 1.9f))
        .trackRangeChunks(10).trackedUpdateRate(1)
        .build()
    );

    /**
     * Uses the same group, 0.5 by 1.9 box and tracking values as VME_MARKER; only the path and the
     * constructor differ. Changing one block leaves the other as it is.
     */
    public static final class_1299<VMEDefectiveMarkerEntity> VME_DEFECTIVE_MARKER = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "vme_defective_marker"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, VMEDefectiveMarkerEntity::new)
        .dimensions(class_4048.method_18384(0.5f, 1.9f))
        .trackRangeChunks(10).trackedUpdateRate(1)
        .build()
    );

    /**
     * Body of the first part family, sized 3 by 15. Its nape and eye types are 1 by 1 and its grab
     * type is 2 by 2. The ATTACK_2, ATTACK_3, ATTACK_4 and BEAST_2 families below reuse exactly
     * these four sizes.
     */
    public static final class_1299<FoundingTitanEntity> FOUNDING_TITAN = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "founding_titan"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, FoundingTitanEntity::new)
        .dimensions(class_4048.method_18384(3f, 15.0f))
        .trackRangeChunks(10).trackedUpdateRate(1)
        .build()
    );

    /**
     * The nape and eye boxes are 1 by 1, a third of the body's 3 width and a fifteenth of its 15
     * height.
     */
    public static final class_1299<FoundingTitanNapeEntity> FOUNDING_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FoundingTitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<FoundingTitanEyeEntity> FOUNDING_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FoundingTitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * The grab box has twice the nape's edge, 2 versus 1. FOUNDING_2_TITAN_GRAB keeps that 2 to 1
     * ratio at 9.333333 versus 4.666667.
     */
    public static final class_1299<FoundingTitanGrabEntity> FOUNDING_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FoundingTitanGrabEntity::new)
		.dimensions(class_4048.method_18384(2f, 2f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * This family is narrower and shorter at 2.5 by 10. It has only a nape type and no eye or grab
     * type.
     */
    public static final class_1299<OgreShifterTitanEntity> OGRE_SHIFTER_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "ogre_shifter_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, OgreShifterTitanEntity::new)
		.dimensions(class_4048.method_18384(2.5f, 10.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<OgreShifterTitanNapeEntity> OGRE_SHIFTER_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "ogre_shifter_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, OgreShifterTitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * The ATTACK_2, ATTACK_3, ATTACK_4 and BEAST_2 families repeat the founding family's four
     * blocks, changing only the class and the path. A new family of this shape needs four entries
     * with distinct paths, plus four lines in init() to appear in that list.
     */
    public static final class_1299<Attack2TitanEntity> ATTACK_2_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_2_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack2TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack2TitanNapeEntity> ATTACK_2_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_2_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack2TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack2TitanEyeEntity> ATTACK_2_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_2_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack2TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack2TitanGrabEntity> ATTACK_2_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_2_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack2TitanGrabEntity::new)
		.dimensions(class_4048.method_18384(2f, 2f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * Same four-part pattern and sizes as the ATTACK_2 family: a 3 by 15 body, 1 by 1 nape and
     * eye, and a 2 by 2 grab.
     */
    public static final class_1299<Attack3TitanEntity> ATTACK_3_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_3_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack3TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack3TitanNapeEntity> ATTACK_3_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_3_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack3TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack3TitanEyeEntity> ATTACK_3_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_3_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack3TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack3TitanGrabEntity> ATTACK_3_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_3_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack3TitanGrabEntity::new)
		.dimensions(class_4048.method_18384(2f, 2f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * The ATTACK_4 family again uses 3 by 15, 1, 1 and 2 for body, nape, eye and grab, all tracked
     * at 10 chunks.
     */
    public static final class_1299<Attack4TitanEntity> ATTACK_4_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_4_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack4TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack4TitanNapeEntity> ATTACK_4_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_4_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack4TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack4TitanEyeEntity> ATTACK_4_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_4_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack4TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Attack4TitanGrabEntity> ATTACK_4_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "attack_4_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Attack4TitanGrabEntity::new)
		.dimensions(class_4048.method_18384(2f, 2f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * The BEAST_2 family follows the same four sizes; only the class and path strings set it
     * apart.
     */
    public static final class_1299<Beast2TitanEntity> BEAST_2_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "beast_2_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Beast2TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Beast2TitanNapeEntity> BEAST_2_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "beast_2_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Beast2TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Beast2TitanEyeEntity> BEAST_2_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "beast_2_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Beast2TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Beast2TitanGrabEntity> BEAST_2_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "beast_2_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Beast2TitanGrabEntity::new)
		.dimensions(class_4048.method_18384(2f, 2f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * This body is the 3 by 15 body scaled by 14/3: 3 × 14/3 = 14 and 15 × 14/3 = 70. The three
     * part types below use the same factor.
     */
    public static final class_1299<Founding2TitanEntity> FOUNDING_2_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_2_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Founding2TitanEntity::new)
		.dimensions(class_4048.method_18384(14f, 70.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * 4.666667 is 1 × 14/3 rounded to six places, so this nape keeps the 1 by 1 nape's ratio to
     * its body. The eye below uses the same value.
     */
    public static final class_1299<Founding2TitanNapeEntity> FOUNDING_2_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_2_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Founding2TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(4.666667f, 4.666667f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Founding2TitanEyeEntity> FOUNDING_2_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_2_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Founding2TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(4.666667f, 4.666667f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * 9.333333 is 2 × 14/3, the 2 by 2 grab box scaled like its body. Changing the body size
     * without rescaling these three part sizes breaks that ratio.
     */
    public static final class_1299<Founding2TitanGrabEntity> FOUNDING_2_TITAN_GRAB = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "founding_2_titan_grab"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Founding2TitanGrabEntity::new)
		.dimensions(class_4048.method_18384(9.333333f, 9.333333f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * This family has a body, a nape and an eye, but no grab type. WARHAMMER_3_TITAN below
     * registers a body only.
     */
    public static final class_1299<Warhammer2TitanEntity> WARHAMMER_2_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "warhammer_2_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Warhammer2TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Warhammer2TitanNapeEntity> WARHAMMER_2_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "warhammer_2_titan_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Warhammer2TitanNapeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<Warhammer2TitanEyeEntity> WARHAMMER_2_TITAN_EYE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "warhammer_2_titan_eye"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Warhammer2TitanEyeEntity::new)
		.dimensions(class_4048.method_18384(1f, 1f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * A 3 by 15 body with no nape, eye or grab type of its own.
     */
    public static final class_1299<Warhammer3TitanEntity> WARHAMMER_3_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "warhammer_3_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, Warhammer3TitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * SUPPORTER_BEAST_TITAN, SUPPORTER_REAL_CAT_BEAST_TITAN, FALCO_JAW_TITAN and WILDMUTT_TITAN
     * share the 1.2 by 5.5 box and a 10-chunk range.
     */
    public static final class_1299<SupporterBeastTitanEntity> SUPPORTER_BEAST_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "supporter_beast_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, SupporterBeastTitanEntity::new)
		.dimensions(class_4048.method_18384(1.2f, 5.50f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<SupporterRealCatBeastTitanEntity> SUPPORTER_REAL_CAT_BEAST_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "supporter_real_cat_beast_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, SupporterRealCatBeastTitanEntity::new)
		.dimensions(class_4048.method_18384(1.2f, 5.50f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

	/**
	 * The path "support_catbeast_passenger_seat" does not follow the field name, so anything that
	 * looks this type up by id must use the string exactly as written. Like
	 * FALCO_JAW_PASSENGER_SEAT, it is a 0.01 by 0.01 box from method_18385.
	 */
	public static final class_1299<SupporterBeastPassengerSeatEntity> SUPPORTER_BEAST_PASSENGER_SEAT = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "support_catbeast_passenger_seat"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, SupporterBeastPassengerSeatEntity::new)
		.dimensions(class_4048.method_18385(0.01F, 0.01F))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<FalcoJawTitanEntity> FALCO_JAW_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "falcojaw"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FalcoJawTitanEntity::new)
		.dimensions(class_4048.method_18384(1.2f, 5.50f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

	/**
	 * Uses the same 0.01 by 0.01 method_18385 box, 10-chunk range and rate as the supporter seat,
	 * under the path "falcojaw_passenger_seat".
	 */
	public static final class_1299<FalcoJawPassengerSeatEntity> FALCO_JAW_PASSENGER_SEAT = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "falcojaw_passenger_seat"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FalcoJawPassengerSeatEntity::new)
		.dimensions(class_4048.method_18385(0.01F, 0.01F))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    public static final class_1299<WildmuttTitanEntity> WILDMUTT_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "wildmutt"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, WildmuttTitanEntity::new)
		.dimensions(class_4048.method_18384(1.2f, 5.50f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * At 1.6 by 4.0, this box is wider but lower than the 1.2 by 5.5 group. init() does not list
     * it, yet it is registered like every other field when the class initializes.
     */
    public static final class_1299<FishTitanEntity> FISH_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "fishtitan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FishTitanEntity::new)
		.dimensions(class_4048.method_18384(1.6f, 4.00f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * FRIEDA_TITAN and LEVI_TITAN reuse the 3 by 15 body size but have no part types.
     */
    public static final class_1299<FriedaTitanEntity> FRIEDA_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "friedatitan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FriedaTitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );


    public static final class_1299<LeviTitanEntity> LEVI_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "levi_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, LeviTitanEntity::new)
		.dimensions(class_4048.method_18384(3f, 15.0f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * This is the only size with a further chained call, method_55685(13f), on top of its 2.1 by
     * 14 box. init() does not list this field either.
     */
    public static final class_1299<FemaleWolfTitanEntity>FEMALE_WOLF_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "wolffemale"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, FemaleWolfTitanEntity::new)
		.dimensions(class_4048.method_18384(2.1f, 14.00f).method_55685(13f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * Uses the FOUNDING_2 body size of 14 by 70, but with a 16-chunk range instead of 10. Its nape
     * below repeats 4.666667, which is 14/3 of the 1 by 1 nape.
     */
    public static final class_1299<YmirFoundingTitanEntity> YMIR_FOUNDING_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "ymirfounding"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, YmirFoundingTitanEntity::new)
		.dimensions(class_4048.method_18384(14f, 70f))
		.trackRangeChunks(16).trackedUpdateRate(1)
		.build()
    );

     /**
      * Matches FOUNDING_2_TITAN_NAPE in size and differs only in range, 16 chunks versus 10.
      */
     public static final class_1299<YmirFoundingTitanNapeEntity> YMIR_FOUNDING_TITAN_NAPE = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "ymirfounding_nape"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, YmirFoundingTitanNapeEntity::new)
		.dimensions(class_4048.method_18384(4.666667f, 4.666667f))
		.trackRangeChunks(16).trackedUpdateRate(1)
		.build()
    );

    /**
     * This is the only entry whose width, 28.75, is greater than its height, 7.5.
     */
    public static final class_1299<RodReissTitanEntity> ROD_REISS_TITAN = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "rodreiss"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, RodReissTitanEntity::new)
        .dimensions(class_4048.method_18384(28.75f, 7.5f))
        .trackRangeChunks(16).trackedUpdateRate(1)
        .build()
    );

    /**
     * The widest box here at 30 by 22, and one of the two entries tracked out to 32 chunks.
     */
    public static final class_1299<MarleyAirshipEntity> MARLEY_AIRSHIP = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "marleyairship"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, MarleyAirshipEntity::new)
        .dimensions(class_4048.method_18384(30f, 22f))
        .trackRangeChunks(32).trackedUpdateRate(1)
        .build()
    );

    /**
     * HALF_COLOSSAL, EREN_COLOSSAL and ARMIN_COLOSSAL share a 16 by 60 box. Only this entry tracks
     * at 16 chunks; the other two track at 10.
     */
    public static final class_1299<HalfColossalTitanEntity> HALF_COLOSSAL_TITAN = class_2378.method_10230(
    class_7923.field_41177,
    class_2960.method_60655("galdelix", "halfcolossal"),
    FabricEntityTypeBuilder.create(class_1311.field_17715, HalfColossalTitanEntity::new)
        .dimensions(class_4048.method_18384(16f, 60f))
        .trackRangeChunks(16).trackedUpdateRate(1)
        .build()
    );

    public static final class_1299<ErenColossalTitanEntity> EREN_COLOSSAL_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "erencolossal_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, ErenColossalTitanEntity::new)
		.dimensions(class_4048.method_18384(16f, 60f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    /**
     * Identical to EREN_COLOSSAL_TITAN apart from the class, the constructor and the path.
     */
    public static final class_1299<ArminColossalTitanEntity> ARMIN_COLOSSAL_TITAN = class_2378.method_10230(
	class_7923.field_41177,
	class_2960.method_60655("galdelix", "armincolossal_titan"),
	FabricEntityTypeBuilder.create(class_1311.field_17715, ArminColossalTitanEntity::new)
		.dimensions(class_4048.method_18384(16f, 60f))
		.trackRangeChunks(10).trackedUpdateRate(1)
		.build()
    );

    // Touches the fields so the static registrations above run during mod setup
    public static void init() {
        // Because init is static, its first call initializes the class if that has not happened
        // yet. That runs all 54 field initializers above, in declaration order, before this line
        // executes, and the toString results are discarded. Fifty-one fields are listed here;
        // WARHAMMER_ARROW, FISH_TITAN and FEMALE_WOLF_TITAN are not, but that same class
        // initialization registers them anyway.
        ROCK.toString();
        TITAN_COLLISION_PART.toString();
        STORY_CHILD.toString();
        STORY_SOLDIER.toString();
        VME_MARKER.toString();
        VME_DEFECTIVE_MARKER.toString();
        FOUNDING_TITAN.toString();
        FOUNDING_TITAN_NAPE.toString();
        FOUNDING_TITAN_EYE.toString();
        FOUNDING_TITAN_GRAB.toString();
        OGRE_SHIFTER_TITAN.toString();
        OGRE_SHIFTER_TITAN_NAPE.toString();
        ATTACK_2_TITAN.toString();
        ATTACK_2_TITAN_NAPE.toString();
        ATTACK_2_TITAN_EYE.toString();
        ATTACK_2_TITAN_GRAB.toString();
        ATTACK_3_TITAN.toString();
        ATTACK_3_TITAN_NAPE.toString();
        ATTACK_3_TITAN_EYE.toString();
        ATTACK_3_TITAN_GRAB.toString();
        ATTACK_4_TITAN.toString();
        ATTACK_4_TITAN_NAPE.toString();
        ATTACK_4_TITAN_EYE.toString();
        ATTACK_4_TITAN_GRAB.toString();
        BEAST_2_TITAN.toString();
        BEAST_2_TITAN_NAPE.toString();
        BEAST_2_TITAN_EYE.toString();
        BEAST_2_TITAN_GRAB.toString();
        FOUNDING_2_TITAN.toString();
        FOUNDING_2_TITAN_NAPE.toString();
        FOUNDING_2_TITAN_EYE.toString();
        FOUNDING_2_TITAN_GRAB.toString();
        WARHAMMER_2_TITAN.toString();
        WARHAMMER_2_TITAN_NAPE.toString();
        WARHAMMER_2_TITAN_EYE.toString();
        WARHAMMER_3_TITAN.toString();
        SUPPORTER_BEAST_TITAN.toString();
        SUPPORTER_REAL_CAT_BEAST_TITAN.toString();
		SUPPORTER_BEAST_PASSENGER_SEAT.toString();
        FALCO_JAW_TITAN.toString();
		FALCO_JAW_PASSENGER_SEAT.toString();
        WILDMUTT_TITAN.toString();
        FRIEDA_TITAN.toString();
        LEVI_TITAN.toString();
        // The order of these calls differs from the field order in places; YMIR comes after LEVI
        // here, and FEMALE_WOLF_TITAN is not listed. Registration order follows the field
        // declarations, not this list.
        YMIR_FOUNDING_TITAN.toString();
        YMIR_FOUNDING_TITAN_NAPE.toString();
        ROD_REISS_TITAN.toString();
        MARLEY_AIRSHIP.toString();
        HALF_COLOSSAL_TITAN.toString();
        EREN_COLOSSAL_TITAN.toString();
        // Calling init() again repeats only these reads. The static initializers, and so the
        // registrations, run once per class load.
        ARMIN_COLOSSAL_TITAN.toString();
        
    }
}
