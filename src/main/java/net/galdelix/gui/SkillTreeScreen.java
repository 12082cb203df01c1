/*
 * Draws a pannable, zoomable skill tree in a fixed panel and lets the player open a node's detail
 * submenu and request an unlock from the server. Static tables hold the fixed tree. Per-screen
 * copies are reset to them and extended with titan skill nodes whenever the client's titan skill
 * list changes, which is checked at the start of each render and each mouse press. Nodes sit in
 * tree units and reach the screen through layout scale, zoom and pan; hit testing and scroll zoom
 * invert that mapping. A release selects a node only if it was pressed there without dragging, and
 * the submenu then takes most input.
 */
package net.galdelix.gui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.ProgressionAbilityCatalog;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.SkillProgressionClientData;
import net.galdelix.data.TitanSkillCatalog;
import net.galdelix.network.UnlockSkillPacket;

public final class SkillTreeScreen extends class_437 {
    /**
     * Size of the panel texture in GUI units. getLayout scales the whole panel from it. node() and
     * abilityNode() also add TEXTURE_WIDTH to the x of every non-shifter, non-titan node, so
     * CORE's 520 becomes 1420 in tree units.
     */
    private static final int TEXTURE_WIDTH = 900;
    private static final int TEXTURE_HEIGHT = 400;
    /**
     * Viewport rectangle in unscaled panel units, where the tree is drawn and where presses start
     * drags and hover; getLayout turns it into screen pixels.
     */
    private static final int VIEW_X = 92;
    private static final int VIEW_Y = 61;
    private static final int VIEW_WIDTH = 720;
    private static final int VIEW_HEIGHT = 270;
    /**
     * Tree-space bounds that clampPan keeps the view inside.
     */
    private static final int CANVAS_WIDTH = 2180;
    private static final int CANVAS_HEIGHT = 1300;
    /**
     * Icons are NODE_SIZE squares centred on a node's x and y. NODE_RADIUS is the half-size used
     * for the hit box and for trimming connection lines to the icon edge.
     */
    private static final int NODE_SIZE = 32;
    private static final int NODE_RADIUS = NODE_SIZE / 2;
    /**
     * Each scroll notch multiplies zoom by ZOOM_STEP and then clamps it. From 1.0, five notches up
     * give about 2.01, clamped to 2.0, and five notches down give about 0.497, clamped to 0.5.
     */
    private static final double MIN_ZOOM = 0.5;
    private static final double MAX_ZOOM = 2.0;
    private static final double ZOOM_STEP = 1.15;
    /**
     * Submenu geometry in its own texture units. method_25402 divides the mouse offset from the
     * submenu origin by the submenu scale before testing these rectangles, so they match the
     * drawing at any scale.
     */
    private static final int SUBMENU_WIDTH = 235;
    private static final int SUBMENU_HEIGHT = 396;
    private static final int SUBMENU_CLOSE_X = 207;
    private static final int SUBMENU_CLOSE_Y = 16;
    private static final int SUBMENU_CLOSE_SIZE = 14;
    private static final int SUBMENU_BUTTON_X = 42;
    private static final int SUBMENU_BUTTON_Y = 342;
    private static final int SUBMENU_BUTTON_WIDTH = 151;
    private static final int SUBMENU_BUTTON_HEIGHT = 22;
    /**
     * Packed colour values for lines, the locked-node overlay and the hover frame.
     * drawSubmenuButton reuses the two line colours for the button border, and drawNode reuses the
     * bright one for titan labels.
     */
    private static final int BRIGHT_LINE_COLOR = -1521243;
    private static final int DARK_LINE_COLOR = -11451075;
    private static final int LOCKED_NODE_OVERLAY = -1475606265;
    private static final int HOVER_BORDER_COLOR = -862282;

    /**
     * Both textures resolve through texture() to textures/gui/ in the galdelix namespace.
     */
    private static final class_2960 BACKGROUND = texture("skilltree.png");
    private static final class_2960 SUBMENU = texture("skilltree_submenu.png");

    /**
     * CORE has a null branch and level 0. isUnlocked treats it as always unlocked, canUnlock and
     * requestUnlock refuse it, and the description, tooltip and submenu use fixed text for it.
     * With the offset it sits at 1420, 430, the point the initial pan centres.
     */
    private static final SkillNode CORE = node("Core", 520, 430, "centralnode.png", null, 0);
    /**
     * Each branch runs away from CORE in steps of 110 units: durability to the left, gas upward,
     * mobility to the right and blade damage downward.
     */
    private static final SkillNode DURABILITY_1 = node("Blade Durability I", 410, 430, "durability1.png", SkillBranch.DURABILITY, 1);
    private static final SkillNode DURABILITY_2 = node("Blade Durability II", 300, 430, "durability2.png", SkillBranch.DURABILITY, 2);
    private static final SkillNode DURABILITY_3 = node("Blade Durability III", 190, 430, "durability3.png", SkillBranch.DURABILITY, 3);
    private static final SkillNode GAS_1 = node("Gas Efficiency I", 520, 320, "gas1.png", SkillBranch.GAS, 1);
    private static final SkillNode GAS_2 = node("Gas Efficiency II", 520, 210, "gas2.png", SkillBranch.GAS, 2);
    private static final SkillNode GAS_3 = node("Gas Efficiency III", 520, 100, "gas3.png", SkillBranch.GAS, 3);
    private static final SkillNode MOBILITY_1 = node("ODM Mobility I", 630, 430, "mobility1.png", SkillBranch.MOBILITY, 1);
    private static final SkillNode MOBILITY_2 = node("ODM Mobility II", 740, 430, "mobility2.png", SkillBranch.MOBILITY, 2);
    private static final SkillNode MOBILITY_3 = node("ODM Mobility III", 850, 430, "mobility3.png", SkillBranch.MOBILITY, 3);
    private static final SkillNode SWORD_DAMAGE_1 = node("Blade Damage I", 520, 540, "sworddmg1.png", SkillBranch.SWORD_DAMAGE, 1);
    private static final SkillNode SWORD_DAMAGE_2 = node("Blade Damage II", 520, 650, "sworddmg2.png", SkillBranch.SWORD_DAMAGE, 2);
    private static final SkillNode SWORD_DAMAGE_3 = node("Blade Damage III", 520, 760, "sworddmg3.png", SkillBranch.SWORD_DAMAGE, 3);
    /**
     * GAS_ODM_1 has two parents in BASE_CONNECTIONS, GAS_2 and MOBILITY_2, matching the fixed
     * message getRequirementText shows for it.
     */
    private static final SkillNode GAS_ODM_1 = node("Gas & ODM I", 740, 210, "gas_odm1.png", SkillBranch.GAS_ODM, 1);
    private static final SkillNode GAS_ODM_2 = node("Gas & ODM II", 850, 210, "gas_odm2.png", SkillBranch.GAS_ODM, 2);
    private static final SkillNode GAS_ODM_3 = node("Gas & ODM III", 960, 210, "gas_odm3.png", SkillBranch.GAS_ODM, 3);
    /**
     * Shifter nodes keep their raw x because node() skips the offset for SHIFTER. That places them
     * 310 apart, over the titan skill columns that rebuildTitanTree lays out at 40 + tier * 310.
     * They have no edge to CORE, and isNodeVisible hides them until the client has at least one
     * titan skill entry.
     */
    private static final SkillNode SHIFTER_1 = node("Shifter I", 140, 100, "shifter1.png", SkillBranch.SHIFTER, 1);
    private static final SkillNode SHIFTER_2 = node("Shifter II", 450, 100, "shifter2.png", SkillBranch.SHIFTER, 2);
    private static final SkillNode SHIFTER_3 = node("Shifter III", 760, 100, "shifter3.png", SkillBranch.SHIFTER, 3);

    /**
     * abilityNode looks each id up in ProgressionAbilityCatalog while the class initialises and
     * throws for an unknown id, so a missing catalog entry stops this class from loading. These
     * positions are given before the TEXTURE_WIDTH offset.
     */
    private static final SkillNode GAS_BURST =
            abilityNode("gas_burst", 590, 320);
    private static final SkillNode SMOKE_FLARE =
            abilityNode("smoke_flare", 625, 260);
    private static final SkillNode EFFICIENT_REELING =
            abilityNode("efficient_reeling", 590, 175);

    /**
     * This chain hangs off MOBILITY_1 and is also fed from MOBILITY_2 and MOBILITY_3 through
     * BASE_CONNECTIONS.
     */
    private static final SkillNode ANCHOR_KICK =
            abilityNode("anchor_kick", 630, 500);
    private static final SkillNode AERIAL_BRAKE =
            abilityNode("aerial_brake", 700, 500);
    private static final SkillNode HOOK_REDIRECT =
            abilityNode("hook_redirect", 770, 500);
    private static final SkillNode RESCUE_LINE =
            abilityNode("rescue_line", 840, 500);
    private static final SkillNode TARGET_FLARE =
            abilityNode("target_flare", 920, 455);

    /**
     * Abilities around the Gas & ODM row; BASE_CONNECTIONS links them from GAS_ODM_1 to GAS_ODM_3
     * and from one another.
     */
    private static final SkillNode TWIN_HOOK_SLINGSHOT =
            abilityNode("twin_hook_slingshot", 740, 145);
    private static final SkillNode ASCENDING_FANG =
            abilityNode("ascending_fang", 850, 145);
    private static final SkillNode BLINDSIDE_ASSAULT =
            abilityNode("blindside_assault", 930, 85);
    private static final SkillNode NAPE_DIVE =
            abilityNode("nape_dive", 1010, 40);
    private static final SkillNode EMERGENCY_REEL =
            abilityNode("emergency_reel", 1010, 275);

    /**
     * Blade abilities on both sides of the blade damage column, fed from SWORD_DAMAGE_1 to
     * SWORD_DAMAGE_3 and from each other.
     */
    private static final SkillNode BLADE_THROW =
            abilityNode("blade_throw", 455, 545);
    private static final SkillNode BLADE_PARRY =
            abilityNode("blade_parry", 585, 545);
    private static final SkillNode DOUBLE_THROW =
            abilityNode("double_throw", 430, 620);
    private static final SkillNode FLASH_CUT =
            abilityNode("flash_cut", 610, 610);
    private static final SkillNode CROSS_CUT =
            abilityNode("cross_cut", 650, 680);
    private static final SkillNode MOMENTUM_MASTERY =
            abilityNode("momentum_mastery", 430, 690);
    private static final SkillNode BLADE_SACRIFICE =
            abilityNode("blade_sacrifice", 400, 790);
    private static final SkillNode EYE_STRIKE =
            abilityNode("eye_strike", 610, 790);

    /**
     * These share x values with DURABILITY_1 to 3, so their links from the branch nodes are drawn
     * vertically, while the links between them are diagonal.
     */
    private static final SkillNode COMBAT_RELOAD =
            abilityNode("combat_reload", 410, 370);
    private static final SkillNode TEMPERED_EDGE =
            abilityNode("tempered_edge", 300, 365);
    private static final SkillNode UNBREAKABLE_RESOLVE =
            abilityNode("unbreakable_resolve", 190, 365);

    /**
     * Flare abilities left of the gas column, fed from GAS_1, GAS_2 and each other.
     */
    private static final SkillNode SUPPRESSION_FLARE =
            abilityNode("suppression_flare", 450, 285);
    private static final SkillNode LAST_CANISTER =
            abilityNode("last_canister", 405, 220);
    private static final SkillNode RALLY_FLARE =
            abilityNode("rally_flare", 445, 150);

    /**
     * Mobility abilities above the mobility row. None of them shares an x or y with a parent, so
     * all their links take the diagonal path in drawConnection.
     */
    private static final SkillNode GRAVITY_SLING =
            abilityNode("gravity_sling", 675, 365);
    private static final SkillNode CORKSCREW_EVADE =
            abilityNode("corkscrew_evade", 750, 350);
    private static final SkillNode WIRE_SNARE =
            abilityNode("wire_snare", 785, 390);
    private static final SkillNode PERFECT_RELEASE =
            abilityNode("perfect_release", 875, 365);

    /**
     * Further blade abilities right of the blade damage column, fed from BLADE_PARRY,
     * SWORD_DAMAGE_2 and SWORD_DAMAGE_3.
     */
    private static final SkillNode TENDON_CUT =
            abilityNode("tendon_cut", 690, 610);
    private static final SkillNode CYCLONE_CUT =
            abilityNode("cyclone_cut", 735, 735);

    /**
     * Gas & ODM follow-ups, each fed from an earlier ability and from a Gas & ODM branch node.
     */
    private static final SkillNode FORMATION_DRAFT =
            abilityNode("formation_draft", 850, 275);
    private static final SkillNode RELENTLESS_HUNT =
            abilityNode("relentless_hunt", 930, 345);
    private static final SkillNode SHOCKWAVE_BREAK =
            abilityNode("shockwave_break", 1030, 345);

    /**
     * Static master list, which is only ever copied. Order matters: render draws nodes in list
     * order, so later ones paint over earlier ones. findHoveredNode returns the first hit in
     * NODES, which starts with these and ends with titan nodes.
     */
    private static final List<SkillNode> BASE_NODES = new ArrayList<>(List.of(
            CORE,
            DURABILITY_1, DURABILITY_2, DURABILITY_3,
            GAS_1, GAS_2, GAS_3,
            MOBILITY_1, MOBILITY_2, MOBILITY_3,
            SWORD_DAMAGE_1, SWORD_DAMAGE_2, SWORD_DAMAGE_3,
            GAS_ODM_1, GAS_ODM_2, GAS_ODM_3,
            SHIFTER_1, SHIFTER_2, SHIFTER_3,

            GAS_BURST, SMOKE_FLARE, EFFICIENT_REELING,
            ANCHOR_KICK, AERIAL_BRAKE, HOOK_REDIRECT, RESCUE_LINE,
            TARGET_FLARE,
            TWIN_HOOK_SLINGSHOT, ASCENDING_FANG, BLINDSIDE_ASSAULT,
            NAPE_DIVE, EMERGENCY_REEL,
            BLADE_THROW, BLADE_PARRY, DOUBLE_THROW,
            FLASH_CUT, CROSS_CUT, MOMENTUM_MASTERY,
            BLADE_SACRIFICE, EYE_STRIKE,
            COMBAT_RELOAD, TEMPERED_EDGE, UNBREAKABLE_RESOLVE,
            SUPPRESSION_FLARE, LAST_CANISTER, RALLY_FLARE,
            GRAVITY_SLING, CORKSCREW_EVADE, WIRE_SNARE, PERFECT_RELEASE,
            TENDON_CUT, CYCLONE_CUT, FORMATION_DRAFT,
            RELENTLESS_HUNT, SHOCKWAVE_BREAK
    ));

    /**
     * Edges go from parent to child, and drawConnection colours and thickens a line by whether its
     * child end is unlocked. A node may have several parents; FLASH_CUT, for example, has
     * BLADE_PARRY and SWORD_DAMAGE_2. The shifter chain has no edge to CORE.
     */
    private static final List<Connection> BASE_CONNECTIONS = new ArrayList<>(List.of(
            connection(CORE, DURABILITY_1),
            connection(DURABILITY_1, DURABILITY_2),
            connection(DURABILITY_2, DURABILITY_3),
            connection(CORE, GAS_1),
            connection(GAS_1, GAS_2),
            connection(GAS_2, GAS_3),
            connection(CORE, MOBILITY_1),
            connection(MOBILITY_1, MOBILITY_2),
            connection(MOBILITY_2, MOBILITY_3),
            connection(CORE, SWORD_DAMAGE_1),
            connection(SWORD_DAMAGE_1, SWORD_DAMAGE_2),
            connection(SWORD_DAMAGE_2, SWORD_DAMAGE_3),
            connection(GAS_2, GAS_ODM_1),
            connection(MOBILITY_2, GAS_ODM_1),
            connection(GAS_ODM_1, GAS_ODM_2),
            connection(GAS_ODM_2, GAS_ODM_3),
            connection(SHIFTER_1, SHIFTER_2),
            connection(SHIFTER_2, SHIFTER_3),

            connection(GAS_1, GAS_BURST),
            connection(GAS_BURST, SMOKE_FLARE),
            connection(GAS_BURST, EFFICIENT_REELING),
            connection(GAS_2, EFFICIENT_REELING),
            connection(MOBILITY_1, ANCHOR_KICK),
            connection(ANCHOR_KICK, AERIAL_BRAKE),
            connection(AERIAL_BRAKE, HOOK_REDIRECT),
            connection(MOBILITY_2, HOOK_REDIRECT),
            connection(HOOK_REDIRECT, RESCUE_LINE),
            connection(RESCUE_LINE, TARGET_FLARE),
            connection(MOBILITY_3, TARGET_FLARE),
            connection(GAS_ODM_1, TWIN_HOOK_SLINGSHOT),
            connection(TWIN_HOOK_SLINGSHOT, ASCENDING_FANG),
            connection(GAS_ODM_2, ASCENDING_FANG),
            connection(ASCENDING_FANG, BLINDSIDE_ASSAULT),
            connection(GAS_ODM_3, BLINDSIDE_ASSAULT),
            connection(BLINDSIDE_ASSAULT, NAPE_DIVE),
            connection(ASCENDING_FANG, EMERGENCY_REEL),
            connection(GAS_ODM_3, EMERGENCY_REEL),
            connection(SWORD_DAMAGE_1, BLADE_THROW),
            connection(SWORD_DAMAGE_1, BLADE_PARRY),
            connection(BLADE_THROW, DOUBLE_THROW),
            connection(SWORD_DAMAGE_2, DOUBLE_THROW),
            connection(BLADE_PARRY, FLASH_CUT),
            connection(SWORD_DAMAGE_2, FLASH_CUT),
            connection(FLASH_CUT, CROSS_CUT),
            connection(FLASH_CUT, MOMENTUM_MASTERY),
            connection(CROSS_CUT, EYE_STRIKE),
            connection(SWORD_DAMAGE_3, EYE_STRIKE),
            connection(DOUBLE_THROW, BLADE_SACRIFICE),
            connection(MOMENTUM_MASTERY, BLADE_SACRIFICE),
            connection(SWORD_DAMAGE_3, BLADE_SACRIFICE),
            connection(DURABILITY_1, COMBAT_RELOAD),
            connection(COMBAT_RELOAD, TEMPERED_EDGE),
            connection(DURABILITY_2, TEMPERED_EDGE),
            connection(TEMPERED_EDGE, UNBREAKABLE_RESOLVE),
            connection(DURABILITY_3, UNBREAKABLE_RESOLVE),
            connection(GAS_1, SUPPRESSION_FLARE),
            connection(SUPPRESSION_FLARE, LAST_CANISTER),
            connection(GAS_2, LAST_CANISTER),
            connection(SUPPRESSION_FLARE, RALLY_FLARE),
            connection(GAS_2, RALLY_FLARE),
            connection(MOBILITY_1, GRAVITY_SLING),
            connection(GRAVITY_SLING, CORKSCREW_EVADE),
            connection(GRAVITY_SLING, WIRE_SNARE),
            connection(MOBILITY_2, CORKSCREW_EVADE),
            connection(MOBILITY_2, WIRE_SNARE),
            connection(HOOK_REDIRECT, PERFECT_RELEASE),
            connection(MOBILITY_3, PERFECT_RELEASE),
            connection(BLADE_PARRY, TENDON_CUT),
            connection(SWORD_DAMAGE_2, TENDON_CUT),
            connection(TENDON_CUT, CYCLONE_CUT),
            connection(SWORD_DAMAGE_3, CYCLONE_CUT),
            connection(TWIN_HOOK_SLINGSHOT, FORMATION_DRAFT),
            connection(GAS_ODM_2, FORMATION_DRAFT),
            connection(FORMATION_DRAFT, RELENTLESS_HUNT),
            connection(FORMATION_DRAFT, SHOCKWAVE_BREAK),
            connection(GAS_ODM_3, RELENTLESS_HUNT),
            connection(GAS_ODM_3, SHOCKWAVE_BREAK)
    ));

    /**
     * Despite their constant-style names, NODES and CONNECTIONS are per-screen working lists.
     * rebuildTitanTree resets both to the base lists and appends the current titan's skills.
     */
    private final List<SkillNode> NODES =
            new ArrayList<>(BASE_NODES);

    private final List<Connection> CONNECTIONS =
            new ArrayList<>(BASE_CONNECTIONS);

    /**
     * Last list read from SkillProgressionClientData.titanSkillEntries; refreshTitanTree rebuilds
     * only when a new read differs from it by equals. Because it starts empty, an empty first read
     * skips the rebuild, which would have produced the base tree anyway.
     */
    private List<String> treeSnapshot = List.of();

    /**
     * Distinct titan names, taken from the first field of each entry, in first-seen order;
     * cycleTreeTitan steps through this list.
     */
    private List<String> ownedTreeTitans = List.of();

    /**
     * Titan whose skills are shown. The empty string means none, which hides the header selector,
     * the column labels and every titan node.
     */
    private String treeTitan = "";

    /**
     * Keys of the titan skill nodes added by the last rebuild. isNodeVisible requires membership,
     * and rebuildTitanTree uses a false return from add() to drop a skill that is already placed.
     */
    private final Set<String> visibleTitanSkills = new HashSet<>();

    /**
     * Subset of visibleTitanSkills placed in the inherited rows. drawConnection gives their lines
     * a separate pair of colours, and render shows the inherited heading only while this is
     * non-empty.
     */
    private final Set<String> inheritedTitanSkills = new HashSet<>();

    /**
     * Called at the start of render and of each mouse press, so clicks are tested against the same
     * tree that was drawn. Example: entries a|a|x, a|b|y and c|c|z give owned titans a and c. If
     * the shown titan is no longer among them, it falls back to the first, or to the empty string
     * when none are left.
     */
    private void refreshTitanTree() {
        List<String> snapshot = SkillProgressionClientData.titanSkillEntries();

        if (snapshot.equals(treeSnapshot)) {
            return;
        }

        treeSnapshot = snapshot;
        ownedTreeTitans = snapshot.stream()
                .map(entry -> entry.split("\\|", -1)[0])
                .distinct()
                .toList();

        if (!ownedTreeTitans.contains(treeTitan)) {
            treeTitan = ownedTreeTitans.isEmpty() ? "" : ownedTreeTitans.getFirst();
        }

        rebuildTitanTree();
    }

    /**
     * Resets the working lists, then places the current titan's skills in two passes, native
     * first. Selection and the pressed node are cleared because the old titan node objects are
     * replaced, and render, press and release compare nodes by identity. Because the native pass
     * runs first, a skill listed both as native and as inherited is placed once, as native.
     */
    private void rebuildTitanTree() {
        NODES.clear();
        NODES.addAll(BASE_NODES);

        CONNECTIONS.clear();
        CONNECTIONS.addAll(BASE_CONNECTIONS);

        visibleTitanSkills.clear();
        inheritedTitanSkills.clear();
        selectedNode = null;
        pressedNode = null;

        // Per-tier counts of nodes already placed. Native and inherited counts are kept apart, so
        // each grid starts at index 0.
        int[] nativePositions = new int[3];
        int[] inheritedPositions = new int[3];
        // anchors starts at the shifter nodes and, during the native pass, moves to the last
        // native node of each tier. Inherited nodes therefore connect to that node, or to the
        // shifter node when the tier has no native skill.
        SkillNode[] anchors = {SHIFTER_1, SHIFTER_2, SHIFTER_3};

        // Entries are "titan|source titan|skill"; a differing source titan marks an inherited skill.
        List<String[]> entries = treeSnapshot.stream()
                .map(entry -> entry.split("\\|", -1))
                .filter(parts -> parts.length == 3
                        && parts[0].equals(treeTitan))
                .toList();

        // Both passes walk the same filtered entries: false selects native ones, true selects
        // inherited ones.
        for (boolean inherited : new boolean[]{false, true}) {
            for (String[] entry : entries) {
                // Parsed as (!entry[1].equals(treeTitan)) != inherited. The entry is skipped
                // unless its source titan differs from the shown titan exactly when this is the
                // inherited pass.
                if (!entry[1].equals(treeTitan) != inherited) {
                    continue;
                }

                // Entries whose skill key TitanSkillCatalog does not know are skipped without
                // using a grid slot.
                TitanSkillCatalog.Skill skill =
                        TitanSkillCatalog.find(entry[2]).orElse(null);

                if (skill == null
                        || !visibleTitanSkills.add(skill.key())) {
                    continue;
                }

                // skill.tier() must be 1 to 3, because the zero-based value indexes three-element
                // arrays and picks the column group.
                int tier = skill.tier() - 1;
                int index;

                if (inherited) {
                    index = inheritedPositions[tier]++;
                } else {
                    index = nativePositions[tier]++;
                }

                // Grid of three per row: x = 40 + tier * 310 + (index % 3) * 85 and y = base +
                // (index / 3) * 80, with base 200 for native and 620 for inherited. The fourth
                // native skill of tier 2 has tier 1 and index 3, so it lands at 350, 280.
                // abilityNode throws if the catalog lacks the key, and it keeps the raw x only for
                // keys starting with titan/.
                SkillNode node = abilityNode(
                        skill.key(),
                        40 + tier * 310
                                + index % 3 * 85,
                        (inherited ? 620 : 200)
                                + index / 3 * 80
                );
                NODES.add(node);

                if (inherited) {
                    inheritedTitanSkills.add(skill.key());
                    CONNECTIONS.add(connection(anchors[tier], node));
                } else {
                    // Each native node links directly from its tier's shifter node, not from the
                    // previous native node; only anchors records the latest one.
                    SkillNode parent = switch (tier) {
                        case 0 -> SHIFTER_1;
                        case 1 -> SHIFTER_2;
                        default -> SHIFTER_3;
                    };
                    CONNECTIONS.add(connection(parent, node));
                    anchors[tier] = node;
                }
            }
        }
    }

    /**
     * Switches the shown titan and re-centres on SHIFTER_2. floorMod wraps in both directions:
     * with three titans, stepping -1 from index 0 gives index 2. If the current titan is not in
     * the list, indexOf gives -1, so stepping +1 lands on the first titan.
     */
    private void cycleTreeTitan(int direction) {
        if (ownedTreeTitans.isEmpty()) {
            return;
        }

        int index = ownedTreeTitans.indexOf(treeTitan);
        treeTitan = ownedTreeTitans.get(Math.floorMod(
                index + direction,
                ownedTreeTitans.size()
        ));
        rebuildTitanTree();

        // A tree point x appears at (x + panX) * zoom in view units, so panX = VIEW_WIDTH / (2 *
        // zoom) - x puts SHIFTER_2 at VIEW_WIDTH / 2. clampPan may then shift it if a canvas edge
        // is close.
        panX = VIEW_WIDTH / (2.0 * zoom) - SHIFTER_2.x();
        panY = VIEW_HEIGHT / (2.0 * zoom) - SHIFTER_2.y();
        clampPan();
    }

    /**
     * The initial pan centres CORE in the 720 by 270 viewport at zoom 1: panX = 360 - 1420 = -1060
     * and panY = 135 - 430 = -295. Both already lie inside clampPan's ranges.
     */
    private double panX = 360 - CORE.x();

    private double panY = 135 - CORE.y();

    /**
     * Tree zoom, kept between MIN_ZOOM and MAX_ZOOM by the scroll handler; it multiplies with the
     * layout scale.
     */
    private double zoom = 1.0;

    /**
     * True from a left press inside the viewport, with no submenu open, until the left release;
     * only then do drag events pan the tree.
     */
    private boolean dragging;

    /**
     * Set once the cursor moves more than 3 pixels from the press point on either axis. It stays
     * set for the rest of the drag, so that release cannot select a node.
     */
    private boolean movedWhileDragging;

    /**
     * Screen position of the press, the reference point for the 3-pixel movement test.
     */
    private double dragStartX;

    private double dragStartY;

    /**
     * Node under the cursor at the press. The release selects it only if the same node is still
     * under the cursor and no drag movement happened.
     */
    private SkillNode pressedNode;

    /**
     * Node whose submenu is open. While it is non-null, hover and tooltips are off, the titan
     * selector and the titan-cycling keys are ignored, and presses go to the submenu.
     */
    private SkillNode selectedNode;

    public SkillTreeScreen() {
        super(class_2561.method_43471("screen.galdelix.skill_tree.title"));
    }

    /**
     * Fills the area that getLayout treats as the screen size, field_22789 by field_22790, with
     * one colour. render calls it first so the panel is drawn over it.
     */
    @Override
    public void method_25420(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        graphics.method_25294(
                0,
                0,
                field_22789,
                field_22790,
                -871823610
        );
    }

    /**
     * Draws in layers: the fill, then the panel texture and header text in panel space, then the
     * tree in viewport space, then the tooltip or the submenu on top. The tree is refreshed first
     * so drawing and the next clicks use the same nodes.
     */
    @Override
    public void method_25394(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        refreshTitanTree();
        method_25420(graphics, mouseX, mouseY, partialTick);

        ScreenLayout layout = getLayout();

        // A selection can become hidden when the titan tree changes or an owned titan skill
        // disappears. The submenu then closes instead of describing a node that is not drawn.
        if (selectedNode != null && !isNodeVisible(selectedNode)) {
            selectedNode = null;
        }

        // Panel pass: everything up to the matching method_22909 is placed in texture coordinates,
        // offset to the panel corner and multiplied by the layout scale. For example, 450 is the
        // horizontal middle of the 900-wide panel.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(
                layout.panelX(),
                layout.panelY(),
                0F
        );
        graphics.method_51448().method_22905(
                layout.scale(),
                layout.scale(),
                1F
        );

        graphics.method_25290(
                BACKGROUND,
                0,
                0,
                0F,
                0F,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );

        graphics.method_27534(
                field_22793,
                field_22785,
                450,
                25,
                -11060438
        );

        PlayerSkillData skillData = getSkillData();

        if (skillData != null) {
            graphics.method_51439(
                    field_22793,
                    class_2561.method_43469(
                            "screen.galdelix.skill_tree.points",
                            skillData.getSkillPoints()
                    ),
                    108,
                    42,
                    -9020857,
                    false
            );
        }

        graphics.method_27534(
                field_22793,
                class_2561.method_43471("screen.galdelix.skill_tree.hint"),
                450,
                367,
                -9020857
        );

        // Titan selector drawn around 620, 42 in panel units. method_25402 treats panel x 510 to
        // 730 and y 38 to 57 as its click area, and the half left of 620 steps backward.
        if (!treeTitan.isEmpty()) {
            graphics.method_27534(field_22793,
                    class_2561.method_43470("<  ")
                            .method_10852(class_2561.method_43471(
                                    "titan.galdelix." + treeTitan))
                            .method_27693("  >"),
                    620, 42, -11060438);
        }

        graphics.method_51448().method_22909();

        // Hover is computed only when no submenu is open, so nothing under the submenu's
        // full-screen fill highlights or shows a tooltip.
        SkillNode hovered =
                selectedNode == null
                        ? findHoveredNode(
                        mouseX,
                        mouseY,
                        layout
                )
                        : null;

        // Tree pass: the viewport rectangle is passed to method_44379 here, and method_44380 is
        // called after the nodes. The steps below go to the viewport corner, then apply the layout
        // scale, zoom and pan; findHoveredNode inverts this same chain to map the mouse into tree
        // units.
        graphics.method_44379(
                layout.viewX(),
                layout.viewY(),
                layout.viewX() + layout.viewWidth(),
                layout.viewY() + layout.viewHeight()
        );

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(
                layout.viewX(),
                layout.viewY(),
                0F
        );
        graphics.method_51448().method_22905(
                layout.scale(),
                layout.scale(),
                1F
        );
        graphics.method_51448().method_22905(
                (float) zoom,
                (float) zoom,
                1F
        );
        graphics.method_51448().method_22904(
                panX,
                panY,
                0.0
        );

        // Column headings centred at 125 + tier * 310, the middle column of each titan grid. Row
        // 163 sits above native icons, whose tops start at 184, and row 583 sits above the
        // inherited rows at 620.
        if (!treeTitan.isEmpty()) {
            for (int tier = 0; tier < 3; tier++) {
                graphics.method_27534(field_22793,
                        class_2561.method_43471(
                                "screen.galdelix.skill_tree.native"),
                        125 + tier * 310, 163, -9020857);
                if (!inheritedTitanSkills.isEmpty()) {
                    graphics.method_27534(field_22793,
                            class_2561.method_43471(
                                    "screen.galdelix.skill_tree"
                                            + ".inherited"),
                            125 + tier * 310, 583, -13150360);
                }
            }
        }

        // Lines are drawn before nodes so icons cover their ends. A line is drawn only when both
        // ends are visible, so a hidden shifter or titan node takes its lines with it.
        for (Connection connection : CONNECTIONS) {
            if (isNodeVisible(connection.from()) && isNodeVisible(connection.to())) {
                drawConnection(
                        graphics,
                        connection
                );
            }
        }

        // The selected node keeps its highlight while the submenu is open, since hover is off
        // then.
        for (SkillNode node : NODES) {
            if (isNodeVisible(node)) {
                drawNode(
                        graphics,
                        node,
                        node == hovered || node == selectedNode
                );
            }
        }

        graphics.method_51448().method_22909();
        graphics.method_44380();

        // The tooltip is the node name, a dash and the state text from getNodeTooltip, drawn at
        // the mouse in screen space after the tree transform is popped.
        if (hovered != null && selectedNode == null) {
            class_2561 state =
                    getNodeTooltip(hovered);

            graphics.method_51438(
                    field_22793,
                    nodeName(hovered).method_27661()
                            .method_27693(" - ")
                            .method_10852(state),
                    mouseX,
                    mouseY
            );
        }

        // The submenu goes last so its full-screen fill covers the panel, the tree and their text.
        if (selectedNode != null) {
            renderSubmenu(graphics);
        }
    }

    /**
     * Handles a press in this order: titan selector, open submenu, start of a viewport drag, then
     * the superclass. The tree is refreshed first so the selector and hit tests see the current
     * titan list. treeX and treeY are panel coordinates here, not tree units.
     */
    @Override
    public boolean method_25402(
            double mouseX,
            double mouseY,
            int button
    ) {
        refreshTitanTree();
        ScreenLayout treeLayout = getLayout();
        double treeX = (mouseX - treeLayout.panelX()) / treeLayout.scale();
        double treeY = (mouseY - treeLayout.panelY()) / treeLayout.scale();

        if (selectedNode == null && button == 0
                && !treeTitan.isEmpty()
                && isInside(treeX, treeY, 510, 38, 220, 19)) {
            cycleTreeTitan(treeX < 620 ? -1 : 1);
            return true;
        }

        // With a submenu open, every press is consumed and any drag or pending press is dropped.
        // The right button closes it. The left button acts on the close box, the action button or
        // the area outside the submenu. Other buttons do nothing.
        if (selectedNode != null) {
            dragging = false;
            pressedNode = null;

            if (button == 1) {
                selectedNode = null;
                return true;
            }

            if (button == 0) {
                SubmenuLayout submenu =
                        getSubmenuLayout();

                double localX =
                        (mouseX - submenu.x())
                                / submenu.scale();
                double localY =
                        (mouseY - submenu.y())
                                / submenu.scale();

                // localX and localY are in submenu texture units, so these rectangles match the
                // drawn texture at any scale.
                if (isInside(
                        localX,
                        localY,
                        SUBMENU_CLOSE_X,
                        SUBMENU_CLOSE_Y,
                        SUBMENU_CLOSE_SIZE,
                        SUBMENU_CLOSE_SIZE
                )) {
                    selectedNode = null;
                } else if (isInside(
                        localX,
                        localY,
                        SUBMENU_BUTTON_X,
                        SUBMENU_BUTTON_Y,
                        SUBMENU_BUTTON_WIDTH,
                        SUBMENU_BUTTON_HEIGHT
                ) && (canUnlock(selectedNode)
                        || isSupporterRestricted(selectedNode))) {
                    // The action button reacts only when canUnlock holds or the node is
                    // supporter-restricted, the same condition that lights it in
                    // drawSubmenuButton. requestUnlock still refuses CORE, unlocked and branchless
                    // nodes. A left click inside the submenu but off these areas keeps it open.
                    requestUnlock(selectedNode);
                } else if (!isInside(
                        localX,
                        localY,
                        0,
                        0,
                        SUBMENU_WIDTH,
                        SUBMENU_HEIGHT
                )) {
                    selectedNode = null;
                }

                return true;
            }

            return true;
        }

        // A left press in the viewport only starts a possible drag and remembers the node under
        // it; selection waits for the release.
        if (button == 0
                && isInsideViewport(
                mouseX,
                mouseY,
                getLayout()
        )) {
            dragging = true;
            movedWhileDragging = false;
            dragStartX = mouseX;
            dragStartY = mouseY;
            pressedNode =
                    findHoveredNode(
                            mouseX,
                            mouseY,
                            getLayout()
                    );

            return true;
        }

        return super.method_25402(
                mouseX,
                mouseY,
                button
        );
    }

    /**
     * Pans by the drag delta converted to tree units: at layout scale 1 and zoom 2, a 10-pixel
     * drag moves the pan by 5 units. The pan also follows moves under the 3-pixel threshold, which
     * only decides whether the release may select.
     */
    @Override
    public boolean method_25403(
            double mouseX,
            double mouseY,
            int button,
            double dragX,
            double dragY
    ) {
        if (dragging
                && button == 0) {
            if (Math.abs(mouseX - dragStartX) > 3
                    || Math.abs(mouseY - dragStartY) > 3) {
                movedWhileDragging = true;
            }

            ScreenLayout layout =
                    getLayout();

            panX += dragX
                    / (layout.scale() * zoom);
            panY += dragY
                    / (layout.scale() * zoom);
            clampPan();

            return true;
        }

        return super.method_25403(
                mouseX,
                mouseY,
                button,
                dragX,
                dragY
        );
    }

    /**
     * Zooms about the cursor: it finds the tree point under the mouse before the change, then
     * solves pan so that point maps back to the same spot. Example at zoom 1, localX 360, panX
     * -1060: worldX is 1420. One notch up gives zoom 1.15 and panX = 360 / 1.15 - 1420 ≈ -1106.96,
     * and (1420 - 1106.96) * 1.15 = 360. clampPan can still move it near an edge.
     */
    @Override
    public boolean method_25401(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY
    ) {
        ScreenLayout layout = getLayout();

        if (selectedNode == null
                && scrollY != 0
                && isInsideViewport(mouseX, mouseY, layout)) {
            double localX = (mouseX - layout.viewX()) / layout.scale();
            double localY = (mouseY - layout.viewY()) / layout.scale();
            double worldX = localX / zoom - panX;
            double worldY = localY / zoom - panY;
            double newZoom = Math.clamp(
                    zoom * Math.pow(ZOOM_STEP, scrollY),
                    MIN_ZOOM,
                    MAX_ZOOM
            );

            // When clamping leaves zoom unchanged, the scroll is still consumed and pan stays
            // where it is.
            if (Math.abs(newZoom - zoom) < 0.000001) {
                return true;
            }

            zoom = newZoom;
            panX = localX / zoom - worldX;
            panY = localY / zoom - worldY;
            clampPan();
            return true;
        }

        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Ends a left drag. The release selects pressedNode only when the same node object is under
     * the cursor and the cursor never passed the movement threshold; the drag state is cleared
     * either way.
     */
    @Override
    public boolean method_25406(
            double mouseX,
            double mouseY,
            int button
    ) {
        if (button == 0
                && dragging) {
            SkillNode releasedNode =
                    findHoveredNode(
                            mouseX,
                            mouseY,
                            getLayout()
                    );

            if (!movedWhileDragging
                    && pressedNode != null
                    && pressedNode
                    == releasedNode) {
                selectedNode =
                        pressedNode;
            }

            dragging = false;
            pressedNode = null;
            return true;
        }

        return super.method_25406(
                mouseX,
                mouseY,
                button
        );
    }

    /**
     * Key codes are checked in this order. 256 closes an open submenu. 91 and 93 step the titan
     * backward and forward when no submenu is open. 84 closes the submenu and centres on SHIFTER_2
     * when the client has titan power. 82 centres on CORE without closing the submenu. Anything
     * else, including 256 with no submenu, goes to the superclass.
     */
    @Override
    public boolean method_25404(
            int keyCode,
            int scanCode,
            int modifiers
    ) {
        if (keyCode == 256
                && selectedNode != null) {
            selectedNode = null;
            return true;
        } else if (selectedNode == null
                && (keyCode == 91
                || keyCode == 93)) {
            cycleTreeTitan(keyCode == 91 ? -1 : 1);
            return true;
        } else if (keyCode == 84
                && SkillProgressionClientData
                .hasTitanPower()) {
            selectedNode = null;
            panX = VIEW_WIDTH / (2.0 * zoom)
                    - SHIFTER_2.x();
            panY = VIEW_HEIGHT / (2.0 * zoom)
                    - SHIFTER_2.y();
            clampPan();
            return true;
        } else if (keyCode == 82) {
            centerOnCore();
            return true;
        }

        return super.method_25404(
                keyCode,
                scanCode,
                modifiers
        );
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Colour depends on the child end: inherited titan skills use their own pair of colours, and
     * every other line uses the bright or dark line colour, by whether the child is unlocked.
     * Unlocked lines are 4 units thick with half 2, locked ones 3 with half 1, so both span x -
     * half to x + thickness - half. The vertical, horizontal, titan elbow and diagonal shapes are
     * tried in that order.
     */
    private void drawConnection(
            class_332 graphics,
            Connection connection
    ) {
        SkillNode from = connection.from();
        SkillNode to = connection.to();
        boolean unlocked = isUnlocked(to);
        int color = to.abilityId() != null
                && inheritedTitanSkills.contains(to.abilityId())
                ? (unlocked ? -11755588 : -13150360)
                : (unlocked ? BRIGHT_LINE_COLOR : DARK_LINE_COLOR);

        int thickness =
                unlocked ? 4 : 3;

        int half = thickness / 2;

        // Vertical case, trimmed to the icon edges. From GAS_1 at y 320 to GAS_2 at y 210,
        // direction is -1, start is 304 and end is 226, so the bar covers y 226 to 304. min and
        // max keep the rectangle ordered in either direction.
        if (from.x()
                == to.x()) {
            int direction =
                    Integer.compare(
                            to.y(),
                            from.y()
                    );

            int start =
                    from.y()
                            + direction
                            * NODE_RADIUS;
            int end =
                    to.y()
                            - direction
                            * NODE_RADIUS;

            graphics.method_25294(
                    from.x() - half,
                    Math.min(start, end),
                    from.x()
                            + thickness
                            - half,
                    Math.max(start, end),
                    color
            );
        } else if (from.y()
                == to.y()) {
            // Horizontal case, trimmed the same way along x. DURABILITY_1 at 1310 to DURABILITY_2
            // at 1200 gives direction -1, start 1294 and end 1216.
            int direction =
                    Integer.compare(
                            to.x(),
                            from.x()
                    );

            int start =
                    from.x()
                            + direction
                            * NODE_RADIUS;
            int end =
                    to.x()
                            - direction
                            * NODE_RADIUS;

            graphics.method_25294(
                    Math.min(start, end),
                    from.y() - half,
                    Math.max(start, end),
                    from.y()
                            + thickness
                            - half,
                    color
            );
        } else if (to.abilityId() != null
                && to.abilityId().startsWith("titan/")) {
            // Titan elbow for links that are neither vertical nor horizontal: down from the
            // parent's bottom edge to 45 units below its centre, across, then down to the child's
            // top edge. From a shifter node at y 100, the bar runs at 145, above native icons
            // whose tops are at 184. This shape needs the child to sit below that bar.
            int junctionY =
                    from.y() + 45;

            graphics.method_25294(
                    from.x() - half,
                    from.y()
                            + NODE_RADIUS,
                    from.x()
                            + thickness
                            - half,
                    junctionY,
                    color
            );
            graphics.method_25294(
                    Math.min(from.x(), to.x()) - half,
                    junctionY,
                    Math.max(from.x(), to.x())
                            + thickness
                            - half,
                    junctionY + thickness,
                    color
            );
            graphics.method_25294(
                    to.x() - half,
                    junctionY,
                    to.x()
                            + thickness
                            - half,
                    to.y()
                            - NODE_RADIUS,
                    color
            );
        } else {
            // Every other link is drawn as a stamped straight line.
            drawDiagonalConnection(
                    graphics,
                    from,
                    to,
                    color,
                    thickness
            );
        }
    }

    /**
     * Draws a straight line between the icon edges by stamping thickness-sized squares. Example,
     * GAS_BURST (1490, 320) to SMOKE_FLARE (1525, 260): the length is about 69.46, start about
     * (1498.06, 306.18), end about (1516.94, 273.82). The spans are 18.88 and 32.36, giving 33
     * steps and 34 stamps. Each step moves at most one unit per axis, so the squares overlap into
     * a solid line.
     */
    private void drawDiagonalConnection(
            class_332 graphics,
            SkillNode from,
            SkillNode to,
            int color,
            int thickness
    ) {
        double deltaX =
                to.x() - from.x();
        double deltaY =
                to.y() - from.y();
        double length =
                Math.sqrt(
                        deltaX * deltaX
                                + deltaY * deltaY
                );

        // When centres are NODE_SIZE or less apart, the trimmed ends would meet or cross, so
        // nothing is drawn. This also avoids dividing by a zero length for nodes at the same
        // point.
        if (length
                <= NODE_SIZE) {
            return;
        }

        double unitX =
                deltaX / length;
        double unitY =
                deltaY / length;

        double startX =
                from.x()
                        + unitX
                        * NODE_RADIUS;
        double startY =
                from.y()
                        + unitY
                        * NODE_RADIUS;

        double endX =
                to.x()
                        - unitX
                        * NODE_RADIUS;
        double endY =
                to.y()
                        - unitY
                        * NODE_RADIUS;

        // At least one step, so even a tiny segment gets stamps at both ends.
        int steps =
                Math.max(
                        1,
                        (int) Math.ceil(
                                Math.max(
                                        Math.abs(
                                                endX
                                                        - startX
                                        ),
                                        Math.abs(
                                                endY
                                                        - startY
                                        )
                                )
                        )
                );

        int half = thickness / 2;

        for (int step = 0; step <= steps; step++) {
            double progress =
                    (double) step / steps;
            int x = (int) Math.round(
                    startX + (endX - startX) * progress
            );
            int y = (int) Math.round(
                    startY + (endY - startY) * progress
            );

            graphics.method_25294(
                    x - half,
                    y - half,
                    x + thickness - half,
                    y + thickness - half,
                    color
            );
        }
    }

    /**
     * Draws one node in layers: a rank frame for catalogued abilities, the hover frame, the icon,
     * the locked overlay, then a small name label for titan nodes. The hover frame is one unit
     * wider on each side than the rank frame and drawn after it, so it replaces the rank colour
     * while highlighted.
     */
    private void drawNode(
            class_332 graphics,
            SkillNode node,
            boolean hovered
    ) {
        int left =
                node.x() - NODE_RADIUS;
        int top =
                node.y() - NODE_RADIUS;

        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        if (ability != null) {
            // A switch expression over the rank enum with no default, so a new rank constant fails
            // to compile here until it has a colour.
            int rankColor = switch (ability.rank()) {
                case GOOD -> -9590181;
                case VERY_GOOD -> -11757368;
                case EXTREMELY_GOOD -> -1995982;
            };

            graphics.method_25294(
                    left - 2,
                    top - 2,
                    left + NODE_SIZE + 2,
                    top + NODE_SIZE + 2,
                    rankColor
            );
        }

        if (hovered) {
            graphics.method_25294(
                    left - 3,
                    top - 3,
                    left + NODE_SIZE + 3,
                    top + NODE_SIZE + 3,
                    HOVER_BORDER_COLOR
            );
        }

        graphics.method_25290(
                node.texture(),
                left,
                top,
                0F,
                0F,
                NODE_SIZE,
                NODE_SIZE,
                NODE_SIZE,
                NODE_SIZE
        );

        // Locked state is read through isUnlocked on every frame and drawn over the icon.
        if (!isUnlocked(node)) {
            graphics.method_25294(
                    left,
                    top,
                    left + NODE_SIZE,
                    top + NODE_SIZE,
                    LOCKED_NODE_OVERLAY
            );
        }

        // Titan labels sit 5 units below the icon at half scale. The width 116 passed to
        // method_27523 with the label is measured before the halving, so it spans 58 tree units,
        // less than the 85-unit spacing between titan columns.
        if (node.abilityId() != null
                && node.abilityId()
                .startsWith("titan/")) {
            String label = nodeName(node).getString();
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(
                    node.x(),
                    node.y() + NODE_RADIUS + 5,
                    0F
            );
            graphics.method_51448().method_22905(0.5F, 0.5F, 1F);
            String shortLabel = field_22793.method_27523(label, 116);
            graphics.method_25300(
                    field_22793,
                    shortLabel,
                    0,
                    0,
                    BRIGHT_LINE_COLOR
            );
            graphics.method_51448().method_22909();
        }
    }

    /**
     * Covers the screen with one colour, then draws the submenu centred at the scale from
     * getSubmenuLayout, with a depth offset of 200. Text positions use submenu texture units: 117
     * is about the middle of the 235-wide texture, and the icon at 101 is centred on it, since 101
     * + 16 = 117.
     */
    private void renderSubmenu(
            class_332 graphics
    ) {
        SkillNode node =
                selectedNode;

        if (node == null) {
            return;
        }

        SubmenuLayout layout =
                getSubmenuLayout();

        graphics.method_25294(
                0,
                0,
                field_22789,
                field_22790,
                2013265920
        );

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(
                layout.x(),
                layout.y(),
                200F
        );
        graphics.method_51448().method_22905(
                layout.scale(),
                layout.scale(),
                1F
        );

        graphics.method_25290(
                SUBMENU,
                0,
                0,
                0F,
                0F,
                SUBMENU_WIDTH,
                SUBMENU_HEIGHT,
                SUBMENU_WIDTH,
                SUBMENU_HEIGHT
        );

        graphics.method_27534(
                field_22793,
                nodeName(node),
                117,
                28,
                -11060438
        );

        graphics.method_25290(
                node.texture(),
                101,
                51,
                0F,
                0F,
                NODE_SIZE,
                NODE_SIZE,
                NODE_SIZE,
                NODE_SIZE
        );

        graphics.method_27534(
                field_22793,
                class_2561.method_43470("Values"),
                117,
                94,
                -9020857
        );

        List<class_2561> description =
                getNodeDescription(node);

        // Description lines start at 109 and are 12 apart; the cost block starts 11 below the last
        // line. With four lines, informationY = 109 + 48 + 11 = 168, points appear at 182 and any
        // requirement at 196.
        int descriptionY = 109;
        for (int index =
             0;
             index < description.size();
             index++) {
            graphics.method_51439(
                    field_22793,
                    description.get(
                            index
                    ),
                    27,
                    descriptionY
                            + index
                            * 12,
                    -11914201,
                    false
            );
        }

        int informationY =
                descriptionY
                        + description.size()
                        * 12
                        + 11;

        PlayerSkillData data =
                getSkillData();

        // CORE shows a fixed cost and the unlocked text instead of the cost, points and
        // requirement lines.
        if (node == CORE) {
            graphics.method_27534(
                    field_22793,
                    class_2561.method_43470("Cost: None"),
                    117,
                    informationY,
                    -9020857
            );
            graphics.method_27534(
                    field_22793,
                    class_2561.method_43471(
                            "screen.galdelix.skill"
                                    + "_tree.unlocked"
                    ),
                    117,
                    informationY + 14,
                    -13730510
            );
        } else {
            int cost =
                    nodeCost(node);

            graphics.method_27534(
                    field_22793,
                    class_2561.method_43469(
                            "screen.galdelix.skill"
                                    + "_tree.cost",
                            cost
                    ),
                    117,
                    informationY,
                    -9020857
            );

            if (data != null) {
                graphics.method_27534(
                        field_22793,
                        class_2561.method_43469(
                                "screen.galdelix"
                                        + ".skill_tree"
                                        + ".points",
                                data.getSkillPoints()
                        ),
                        117,
                        informationY + 14,
                        -9020857
                );
            }

            // getRequirementText returns null when nothing blocks the node, and that row then
            // stays empty.
            class_2561 requirement =
                    getRequirementText(node);

            if (requirement != null) {
                graphics.method_27534(
                        field_22793,
                        requirement,
                        117,
                        informationY + 28,
                        -6673115
                );
            }
        }

        drawSubmenuButton(
                graphics,
                node
        );

        // The close mark is centred in the close box: 207 + 7 = 214, the middle of the 14-wide
        // area that method_25402 tests.
        graphics.method_27534(
                field_22793,
                class_2561.method_43470("x"),
                SUBMENU_CLOSE_X + 7,
                SUBMENU_CLOSE_Y + 3,
                -11914201
        );

        graphics.method_51448().method_22909();
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not. A
     * 14-wide box at 207 accepts 207 up to, but not including, 221.
     */
    private static boolean isInside(
            double x,
            double y,
            int left,
            int top,
            int areaWidth,
            int areaHeight
    ) {
        return x >= left
                && x < left + areaWidth
                && y >= top
                && y < top + areaHeight;
    }

    /**
     * Draws the action button. It looks active when the node can be unlocked or is
     * supporter-restricted, the same condition method_25402 checks before accepting a click. The
     * label takes the first state that matches: unlocked, early access, progression disabled,
     * unmet requirements or missing data, too few points, otherwise Unlock. Unlocked nodes keep
     * light text on the inactive fill.
     */
    private void drawSubmenuButton(
            class_332 graphics,
            SkillNode node
    ) {
        PlayerSkillData data =
                getSkillData();
        boolean unlocked =
                isUnlocked(node);
        boolean canUnlock = canUnlock(node);
        boolean earlyAccess =
                isSupporterRestricted(node);

        int borderColor =
                canUnlock || earlyAccess
                        ? BRIGHT_LINE_COLOR
                        : DARK_LINE_COLOR;
        int fillColor =
                canUnlock || earlyAccess
                        ? -9020857
                        : -13358040;
        int textColor =
                canUnlock || earlyAccess
                        ? -662065
                        : unlocked
                        ? -662065
                        : -5596015;

        graphics.method_25294(
                SUBMENU_BUTTON_X,
                SUBMENU_BUTTON_Y,
                SUBMENU_BUTTON_X
                        + SUBMENU_BUTTON_WIDTH,
                SUBMENU_BUTTON_Y
                        + SUBMENU_BUTTON_HEIGHT,
                borderColor
        );

        graphics.method_25294(
                SUBMENU_BUTTON_X + 1,
                SUBMENU_BUTTON_Y + 1,
                SUBMENU_BUTTON_X
                        + SUBMENU_BUTTON_WIDTH
                        - 1,
                SUBMENU_BUTTON_Y
                        + SUBMENU_BUTTON_HEIGHT
                        - 1,
                fillColor
        );

        class_2561 label;

        if (node == CORE
                || unlocked) {
            label =
                    class_2561.method_43471(
                            "screen.galdelix.skill"
                                    + "_tree.unlocked"
                    );
        } else if (earlyAccess) {
            label = class_2561.method_43470(
                    "Supporter Early Access"
            );
        } else if (!SkillProgressionClientData
                .isProgressionEnabled()) {
            label =
                    class_2561.method_43471(
                            "screen.galdelix.skill"
                                    + "_tree."
                                    + "disabled"
                    );
        } else if (data == null
                || !meetsNodeRequirements(data, node)) {
            label = class_2561.method_43470("Locked");
        } else if (data.getSkillPoints()
                < nodeCost(node)) {
            label = class_2561.method_43470(
                    "Not enough Skill Points"
            );
        } else {
            label = class_2561.method_43470("Unlock");
        }

        graphics.method_27534(
                field_22793,
                label,
                SUBMENU_WIDTH / 2,
                SUBMENU_BUTTON_Y + 7,
                textColor
        );
    }

    /**
     * Builds the submenu lines. CORE gets fixed text. Catalogued abilities get their wrapped
     * description, rank, branch requirement and prerequisites. Branch nodes list values for their
     * level from SkillProgressionConfig.INSTANCE. CORE, the only node() with a null branch,
     * returns first, and abilityNode throws without a catalog entry, so the final switch sees only
     * branch nodes.
     */
    private List<class_2561> getNodeDescription(
            SkillNode node
    ) {
        if (node == CORE) {
            return List.of(
                    class_2561.method_43470(
                            "The center of your "
                                    + "skill tree."
                    ),
                    class_2561.method_43470(
                            "Choose a branch to begin."
                    )
            );
        }

        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        if (ability != null) {
            List<class_2561> lines =
                    new ArrayList<>(wrap(
                            class_2561.method_43471(
                                    ability.descriptionKey()
                            ),
                            181
                    ));
            lines.add(class_2561.method_43469(
                    "screen.galdelix.skill_tree.rank",
                    class_2561.method_43471(
                            ability.rank()
                                    .translationKey()
                    )
            ));
            lines.add(class_2561.method_43469(
                    "screen.galdelix.skill_tree"
                            + ".ability_branch",
                    branchName(ability.branch()),
                    ability.branchLevel()
            ));

            if (!ability.prerequisites().isEmpty()) {
                // Prerequisite names are joined with commas. flatMap drops ids the catalog does
                // not find, and if every id is unknown the line shows an empty name.
                String prerequisiteNames =
                        ability.prerequisites()
                                .stream()
                                .map(ProgressionAbilityCatalog::find)
                                .flatMap(Optional::stream)
                                .map(abilityEntry ->
                                        class_2561.method_43471(
                                                abilityEntry.nameKey()
                                        ).getString())
                                .reduce((left, right) -> left + ", " + right)
                                .orElse("");

                lines.addAll(wrap(
                        class_2561.method_43469(
                                "screen.galdelix.skill_tree"
                                        + ".ability_prerequisites",
                                prerequisiteNames
                        ),
                        181
                ));
            }

            return lines;
        }

        SkillProgressionConfig config =
                SkillProgressionConfig.INSTANCE;

        // A switch over the branch enum with no default, so each branch needs a case. The config
        // tiers are read again each time the submenu draws.
        return switch (node.branch()) {
            case DURABILITY -> {
                SkillProgressionConfig.BladeDurabilityTier tier =
                        config.bladeDurability
                                .atLevel(node.level());

                yield List.of(
                        class_2561.method_43470(
                                "Maximum wear: "
                                        + tier.maximumWear
                        ),
                        class_2561.method_43470(
                                "Chipped at: "
                                        + tier.chipped1At
                                        + " / "
                                        + tier.chipped2At
                                        + " / "
                                        + tier.chipped3At
                        ),
                        class_2561.method_43470(
                                "Blade empty at: "
                                        + tier.maximumWear
                        )
                );
            }
            case GAS -> {
                SkillProgressionConfig.GasTier tier =
                        config.gas.atLevel(node.level());

                // The config gives gas per 10 ticks; doubling gives the per-second figure at the
                // game's 20 ticks per second. For example, 0.5 per 10 ticks shows as 1 gas/s.
                yield List.of(
                        class_2561.method_43470(
                                "Normal use: "
                                        + number(
                                        tier.normalConsumptionEvery10Ticks
                                )
                                        + " / 10 ticks"
                        ),
                        class_2561.method_43470(
                                "Normal rate: "
                                        + number(
                                        tier.normalConsumptionEvery10Ticks * 2.0
                                )
                                        + " gas/s"
                        ),
                        class_2561.method_43470(
                                "Boost use: "
                                        + number(
                                        tier.boostConsumptionEvery10Ticks
                                )
                                        + " / 10 ticks"
                        ),
                        class_2561.method_43470(
                                "Boost rate: "
                                        + number(
                                        tier.boostConsumptionEvery10Ticks * 2.0
                                )
                                        + " gas/s"
                        )
                );
            }
            case MOBILITY -> {
                SkillProgressionConfig.MobilityTier tier =
                        config.mobility.atLevel(node.level());
                List<class_2561> lines = new ArrayList<>(List.of(
                        class_2561.method_43470(
                                "Base pull: "
                                        + number(tier.basePullForce)
                        ),
                        class_2561.method_43470(
                                "Dual-hook pull: "
                                        + number(
                                        tier.dualHookPullForce
                                )
                        ),
                        class_2561.method_43470(
                                "Base orbit: "
                                        + number(
                                        tier.baseOrbitForce
                                )
                        ),
                        class_2561.method_43470(
                                "Upward lift: "
                                        + number(
                                        tier.upwardLift
                                )
                        ),
                        class_2561.method_43470(
                                "Boosted lift: "
                                        + number(
                                        tier.fullyBoostedUpwardLift
                                )
                        ),
                        class_2561.method_43470(
                                "Hook range: "
                                        + number(
                                        tier.maximumHookDistance
                                )
                                        + " blocks"
                        )
                ));

                // Only levels 1 and 2 add an unlocked move and its control; level 3 lists the
                // values alone, and the Gas & ODM case below follows the same pattern.
                if (node.level() == 1) {
                    lines.add(class_2561.method_43470(
                            "Unlocks: ODM landing slide"
                    ));
                    lines.add(class_2561.method_43470(
                            "Control: hold Sprint/Ctrl"
                    ));
                } else if (node.level() == 2) {
                    lines.add(class_2561.method_43470(
                            "Unlocks: left/right wall-run"
                    ));
                    lines.add(class_2561.method_43470(
                            "Control: hold Sprint/Ctrl"
                    ));
                }

                yield lines;
            }
            case SWORD_DAMAGE -> {
                SkillProgressionConfig.SwordDamageTier tier =
                        config.swordDamage
                                .atLevel(node.level());

                yield List.of(
                        class_2561.method_43470(
                                "Weapon damage bonus: +"
                                        + number(
                                        tier.vanillaWeaponDamageBonus
                                )
                        ),
                        class_2561.method_43470(
                                "Blade swing: "
                                        + number(
                                        tier.customBladeSwingDamage
                                )
                        ),
                        class_2561.method_43470(
                                "Bloodline swing: "
                                        + number(
                                        tier.ogreOrTitanBloodlineSwingDamage
                                )
                        ),
                        class_2561.method_43470(
                                "Pure Titan nape: "
                                        + tier.pureTitanNapeHits
                                        + (
                                        tier.pureTitanNapeHits == 1
                                                ? " hit"
                                                : " hits"
                                )
                        )
                );
            }
            case GAS_ODM -> {
                SkillProgressionConfig.GasOdmTier tier =
                        config.gasAndOdm.atLevel(node.level());
                List<class_2561> lines = new ArrayList<>(List.of(
                        class_2561.method_43470(
                                "Boosted dual pull: "
                                        + number(
                                        tier.fullyBoostedDualHookPullForce
                                )
                        ),
                        class_2561.method_43470(
                                "Boosted orbit: "
                                        + number(
                                        tier.fullyBoostedOrbitForce
                                )
                        )
                ));

                if (node.level() == 1) {
                    lines.add(class_2561.method_43470(
                            "Unlocks: forward/backward dash"
                    ));
                    lines.add(class_2561.method_43470(
                            "Control: double-tap W/S"
                    ));
                } else if (node.level() == 2) {
                    lines.add(class_2561.method_43470(
                            "Unlocks: lateral/upward dash"
                    ));
                    lines.add(class_2561.method_43470(
                            "Control: double-tap A/D/Space"
                    ));
                }

                yield lines;
            }
            case SHIFTER -> {
                SkillProgressionConfig.ShifterTier tier =
                        config.shifter
                                .atLevel(node.level());
                // A positive adjustment gets an explicit plus sign. Zero and negative values print
                // as number() gives them, for example 0 or -2.5.
                double adjustment =
                        tier.transformationPercentagePointAdjustment;
                String signedAdjustment =
                        adjustment > 0
                                ? "+" + number(adjustment)
                                : number(adjustment);

                yield List.of(
                        class_2561.method_43470(
                                "Maximum stamina: x"
                                        + number(
                                        tier.maximumStaminaMultiplier
                                )
                        ),
                        class_2561.method_43470(
                                "Regeneration: x"
                                        + number(
                                        tier.regenerationMultiplier
                                )
                        ),
                        class_2561.method_43470(
                                "State/action cost: x"
                                        + number(
                                        tier.stateAndActionCostMultiplier
                                )
                        ),
                        class_2561.method_43470(
                                "Transform require/cost: "
                                        + signedAdjustment + "%"
                        )
                );
            }
        };
    }

    /**
     * Returns the first reason a node cannot be unlocked, or null when it is CORE, already
     * unlocked or not blocked. For abilities, a missing branch level is reported before the first
     * missing prerequisite in catalog order; a prerequisite the catalog lacks is shown by its raw
     * id. Without skill data the ability checks are skipped, leaving only the GAS_ODM_1 or the
     * generic message.
     */
    private class_2561 getRequirementText(
            SkillNode node
    ) {
        if (node == CORE
                || isUnlocked(node)) {
            return null;
        }

        if (isSupporterRestricted(node)) {
            return class_2561.method_43470(
                    "Being tested - Patreon early access"
            );
        }

        PlayerSkillData data = getSkillData();
        if (data != null
                && meetsNodeRequirements(
                data,
                node
        )) {
            return null;
        }

        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        if (ability != null
                && data != null) {
            if (!data.isUnlocked(
                    ability.branch(),
                    ability.branchLevel()
            )) {
                return class_2561.method_43469(
                        "screen.galdelix.skill"
                                + "_tree"
                                + ".requires_branch",
                        branchName(
                                ability.branch()
                        ),
                        ability.branchLevel()
                );
            }

            for (String prerequisiteId
                    : ability.prerequisites()) {
                if (!data.isAbilityUnlocked(
                        prerequisiteId
                )) {
                    class_2561 prerequisiteName =
                            ProgressionAbilityCatalog.find(
                                            prerequisiteId
                                    )
                                    .map(entry ->
                                            class_2561.method_43471(
                                                    entry.nameKey()
                                            ))
                                    .orElse(class_2561.method_43470(
                                            prerequisiteId
                                    ));

                    return class_2561.method_43469(
                            "screen.galdelix.skill_tree"
                                    + ".requires_ability",
                            prerequisiteName
                    );
                }
            }
        }

        // GAS_ODM_1 gets a fixed message naming both of its parents from BASE_CONNECTIONS.
        if (node.branch()
                == SkillBranch.GAS_ODM
                && node.level() == 1) {
            return class_2561.method_43470(
                    "Requires Gas II and Mobility II"
            );
        }

        return class_2561.method_43471(
                "screen.galdelix.skill_tree"
                        + ".prerequisite"
        );
    }

    /**
     * Gate for the Unlock state. It refuses null, CORE, branchless, unlocked and hidden nodes,
     * disabled progression and supporter-restricted abilities. It then needs skill data, met
     * requirements and enough points; points equal to the cost are enough.
     */
    private boolean canUnlock(
            SkillNode node
    ) {
        if (node == null
                || node == CORE
                || node.branch() == null
                || isUnlocked(node)
                || !isNodeVisible(node)
                || !SkillProgressionClientData
                .isProgressionEnabled()) {
            return false;
        }

        if (isSupporterRestricted(node)) {
            return false;
        }

        PlayerSkillData data =
                getSkillData();

        return data != null
                && meetsNodeRequirements(
                data,
                node
        )
                && data.getSkillPoints()
                >= nodeCost(node);
    }

    /**
     * Fits the submenu inside the screen with 8 pixels on each side, never enlarging past 1 and
     * never going below 0.4. On an 800 by 300 screen, height is the limit: (300 - 16) / 396 ≈
     * 0.717, giving a submenu 284 high at y = 8. Under the 0.4 floor the submenu overflows the
     * screen.
     */
    private SubmenuLayout getSubmenuLayout() {
        float scale = (float) Math.min(
                1.0,
                Math.min(
                        (field_22789 - 16.0)
                                / SUBMENU_WIDTH,
                        (field_22790 - 16.0)
                                / SUBMENU_HEIGHT
                )
        );
        scale =
                Math.max(0.4F, scale);

        int submenuWidth = Math.round(
                SUBMENU_WIDTH * scale
        );
        int submenuHeight = Math.round(
                SUBMENU_HEIGHT * scale
        );

        return new SubmenuLayout(
                scale,
                (field_22789 - submenuWidth) / 2,
                (field_22790 - submenuHeight) / 2
        );
    }

    /**
     * Formats without trailing zeros or an exponent: 2.50 gives 2.5, and 100.0 gives 100 because
     * toPlainString expands the 1E+2 that stripTrailingZeros produces. valueOf goes through
     * Double.toString, so values print in their shortest decimal form.
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Inverts the tree transform: subtract the viewport corner, divide by layout scale times zoom,
     * then subtract pan. A node is hit when the point is within NODE_RADIUS of its centre on both
     * axes, edges included. The first visible match in NODES wins. Points outside the viewport
     * never match, even if a node lies under them.
     */
    private SkillNode findHoveredNode(
            double mouseX,
            double mouseY,
            ScreenLayout layout
    ) {
        if (!isInsideViewport(
                mouseX,
                mouseY,
                layout
        )) {
            return null;
        }

        double worldX =
                (mouseX - layout.viewX())
                        / (layout.scale()
                        * zoom)
                        - panX;
        double worldY =
                (mouseY - layout.viewY())
                        / (layout.scale()
                        * zoom)
                        - panY;

        for (SkillNode node : NODES) {
            if (isNodeVisible(node)
                    && Math.abs(
                    worldX - node.x()
            )
                    <= NODE_RADIUS
                    && Math.abs(
                    worldY - node.y()
            )
                    <= NODE_RADIUS) {
                return node;
            }
        }

        return null;
    }

    /**
     * Half-open, like isInside, and it uses the rounded viewport from getLayout.
     */
    private boolean isInsideViewport(
            double mouseX,
            double mouseY,
            ScreenLayout layout
    ) {
        return mouseX
                >= layout.viewX()
                && mouseX
                < layout.viewX()
                + layout.viewWidth()
                && mouseY
                >= layout.viewY()
                && mouseY
                < layout.viewY()
                + layout.viewHeight();
    }

    /**
     * Fits the 900 by 400 panel on screen with an 8-pixel margin, capped at 1 and floored at 0.25,
     * and scales the viewport with it. On a 640 by 360 screen, width is the limit: scale ≈ 0.693,
     * a 624 by 277 panel at 8, 41, and a viewport at 72, 83 sized 499 by 187.
     */
    private ScreenLayout getLayout() {
        float scale = (float) Math.min(
                1.0,
                Math.min(
                        (field_22789 - 16.0)
                                / TEXTURE_WIDTH,
                        (field_22790 - 16.0)
                                / TEXTURE_HEIGHT
                )
        );
        scale =
                Math.max(0.25F, scale);

        int panelWidth = Math.round(
                TEXTURE_WIDTH * scale
        );
        int panelHeight = Math.round(
                TEXTURE_HEIGHT * scale
        );
        int panelX =
                (field_22789 - panelWidth) / 2;
        int panelY =
                (field_22790 - panelHeight) / 2;

        return new ScreenLayout(
                scale,
                panelX,
                panelY,
                panelX
                        + Math.round(
                        VIEW_X * scale
                ),
                panelY
                        + Math.round(
                        VIEW_Y * scale
                ),
                Math.round(
                        VIEW_WIDTH * scale
                ),
                Math.round(
                        VIEW_HEIGHT * scale
                )
        );
    }

    /**
     * Same centring as the initial pan, but divided by zoom so CORE stays centred at any zoom,
     * then clamped.
     */
    private void centerOnCore() {
        panX = VIEW_WIDTH / (2.0 * zoom)
                - CORE.x();
        panY = VIEW_HEIGHT / (2.0 * zoom)
                - CORE.y();
        clampPan();
    }

    /**
     * In tree units the viewport spans VIEW_WIDTH / zoom by VIEW_HEIGHT / zoom, and each axis is
     * clamped so that span stays within the canvas.
     */
    private void clampPan() {
        panX = clampPanAxis(
                panX,
                VIEW_WIDTH / zoom,
                CANVAS_WIDTH
        );
        panY = clampPanAxis(
                panY,
                VIEW_HEIGHT / zoom,
                CANVAS_HEIGHT
        );
    }

    /**
     * Allowed pan runs from visibleSize - canvasSize up to 0, so neither canvas edge moves inside
     * the view. At zoom 0.5, x may range from -740 to 0. A view at least as large as the canvas
     * would be centred instead; with these constants that needs zoom of about 0.33 or less for x
     * and 0.21 for y, both below MIN_ZOOM.
     */
    private static double clampPanAxis(
            double value,
            double visibleSize,
            double canvasSize
    ) {
        if (visibleSize
                >= canvasSize) {
            return (visibleSize
                    - canvasSize)
                    / 2.0;
        }

        return Math.max(
                visibleSize
                        - canvasSize,
                Math.min(
                        0,
                        value
                )
        );
    }

    /**
     * Titan nodes show only while they belong to the current rebuild and the client still reports
     * owning the skill. Other nodes show unless their branch is SHIFTER and the client has no
     * titan skill entries; CORE's null branch counts as visible.
     */
    private boolean isNodeVisible(
            SkillNode node
    ) {
        if (node.abilityId() != null
                && node.abilityId().startsWith("titan/")) {
            return visibleTitanSkills.contains(node.abilityId())
                    && SkillProgressionClientData
                    .ownsTitanSkill(node.abilityId());
        }

        return node.branch() != SkillBranch.SHIFTER
                || !SkillProgressionClientData
                .titanSkillEntries()
                .isEmpty();
    }

    /**
     * Returns null when minecraft.field_1724 is null, and every caller treats that as no points
     * and unmet requirements.
     */
    private PlayerSkillData getSkillData() {
        class_310 minecraft =
                class_310.method_1551();

        return minecraft.field_1724 == null
                ? null
                : PlayerSkillData.get(
                minecraft.field_1724
        );
    }

    /**
     * Ability nodes ask SkillProgressionClientData about the ability id. Branch nodes ask
     * PlayerSkillData about branch and level, and count as locked when there is no data.
     */
    private boolean isUnlocked(
            SkillNode node
    ) {
        if (node == CORE) {
            return true;
        }

        PlayerSkillData data =
                getSkillData();
        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        if (ability != null) {
            return SkillProgressionClientData
                    .hasUnlockedAbility(
                            ability.id()
                    );
        }

        return data != null
                && data.isUnlocked(
                node.branch(),
                node.level()
        );
    }

    /**
     * Tooltip state in priority order: core, unlocked, supporter early access, progression
     * disabled, unmet requirements, then the cost. The cost uses one format when the points cover
     * it and another when they do not.
     */
    private class_2561 getNodeTooltip(
            SkillNode node
    ) {
        if (node == CORE) {
            return class_2561.method_43471(
                    "screen.galdelix.skill_tree.core"
            ).method_27692(class_124.field_1060);
        }

        if (isUnlocked(node)) {
            return class_2561.method_43471(
                    "screen.galdelix.skill_tree.unlocked"
            ).method_27692(class_124.field_1060);
        }

        if (isSupporterRestricted(node)) {
            return class_2561.method_43470(
                    "Supporter Early Access"
            ).method_27692(class_124.field_1065);
        }

        if (!SkillProgressionClientData
                .isProgressionEnabled()) {
            return class_2561.method_43471(
                    "screen.galdelix.skill_tree.disabled"
            ).method_27692(class_124.field_1061);
        }

        PlayerSkillData data =
                getSkillData();

        int cost =
                nodeCost(node);

        if (data == null
                || !meetsNodeRequirements(
                data,
                node
        )) {
            return class_2561.method_43471(
                    "screen.galdelix.skill_tree"
                            + ".prerequisite"
            ).method_27692(class_124.field_1061);
        }

        class_124 color =
                data.getSkillPoints()
                        >= cost
                        ? class_124.field_1065
                        : class_124.field_1061;

        return class_2561.method_43469(
                "screen.galdelix.skill_tree.cost",
                cost
        ).method_27692(color);
    }

    /**
     * Sends the unlock request without changing anything on this screen; the node shows as
     * unlocked only once isUnlocked reports it. Ability nodes send ability: plus the id with level
     * 0. Branch nodes send the branch id and level.
     */
    private void requestUnlock(
            SkillNode node
    ) {
        if (node == CORE
                || isUnlocked(node)
                || node.branch() == null) {
            return;
        }

        if (node.abilityId() != null) {
            ClientPlayNetworking.send(
                    new UnlockSkillPacket(
                            "ability:"
                                    + node.abilityId(),
                            0
                    )
            );
        } else {
            ClientPlayNetworking.send(
                    new UnlockSkillPacket(
                            node.branch()
                                    .id(),
                            node.level()
                    )
            );
        }
    }

    /**
     * An ability costs what its rank says; a branch node asks SkillProgressionClientData for the
     * cost of its branch and level.
     */
    private int nodeCost(SkillNode node) {
        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        return ability == null
                ? SkillProgressionClientData.cost(
                node.branch(),
                node.level()
        )
                : ability.rank().cost();
    }

    /**
     * An ability needs its branch at the required level plus every listed prerequisite, and an
     * empty prerequisite list passes. Branch nodes defer to PlayerSkillData.meetsPrerequisites.
     */
    private boolean meetsNodeRequirements(
            PlayerSkillData data,
            SkillNode node
    ) {
        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        if (ability == null) {
            return data.meetsPrerequisites(
                    node.branch(),
                    node.level()
            );
        }

        return data.isUnlocked(
                ability.branch(),
                ability.branchLevel()
        )
                && ability.prerequisites().stream()
                .allMatch(data::isAbilityUnlocked);
    }

    /**
     * Returns null for a null node, a node without an ability id, or an id the catalog does not
     * find. The lookup runs again on every call.
     */
    private static NonShifterAbilityCatalog.Ability nodeAbility(
            SkillNode node
    ) {
        return node == null
                || node.abilityId() == null
                ? null
                : ProgressionAbilityCatalog.find(
                        node.abilityId()
                )
                .orElse(null);
    }

    /**
     * Restricted only when the ability is marked so and the client lacks supporter early access.
     */
    private static boolean isSupporterRestricted(
            SkillNode node
    ) {
        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        return ability != null
                && ability.supporterRestricted()
                && !SkillProgressionClientData
                .hasSupporterEarlyAccess();
    }

    /**
     * Abilities use their translated name; other nodes use the literal label.
     */
    private static class_2561 nodeName(
            SkillNode node
    ) {
        NonShifterAbilityCatalog.Ability ability =
                nodeAbility(node);

        return ability == null
                ? class_2561.method_43470(
                node.label()
        )
                : class_2561.method_43471(
                ability.nameKey()
        );
    }

    /**
     * A switch over every branch with no default; a null branch throws from the switch.
     */
    private static class_2561 branchName(
            SkillBranch branch
    ) {
        String label = switch (branch) {
            case DURABILITY -> "Blade Durability";
            case GAS -> "Gas Efficiency";
            case MOBILITY -> "ODM Mobility";
            case SWORD_DAMAGE -> "Blade Damage";
            case GAS_ODM -> "Gas & ODM";
            case SHIFTER -> "Shifter";
        };

        return class_2561.method_43470(label);
    }

    /**
     * Greedy word wrap by measured width: a word is added while the line still fits, and a line
     * never starts empty, so a word wider than maximumWidth sits alone on a line that is too long.
     * Splitting on single spaces turns repeated spaces into empty words. The result is plain text
     * without the source styling. Empty text yields no lines.
     */
    private List<class_2561> wrap(
            class_2561 text,
            int maximumWidth
    ) {
        List<class_2561> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();

        for (String word : text.getString().split(" ")) {
            String candidate = current.isEmpty()
                    ? word
                    : current + " " + word;

            if (!current.isEmpty()
                    && field_22793.method_1727(candidate) > maximumWidth) {
                lines.add(class_2561.method_43470(current.toString()));
                current.setLength(0);
                current.append(word);
            } else {
                current.setLength(0);
                current.append(candidate);
            }
        }

        if (!current.isEmpty()) {
            lines.add(class_2561.method_43470(current.toString()));
        }

        return lines;
    }

    /**
     * Shifter branch nodes keep their x. All others, CORE with its null branch included, are
     * shifted right by TEXTURE_WIDTH, so CORE's 520 becomes 1420.
     */
    private static SkillNode node(
            String label,
            int x,
            int y,
            String textureName,
            SkillBranch branch,
            int level
    ) {
        return new SkillNode(
                label,
                branch == SkillBranch.SHIFTER
                        ? x
                        : x + TEXTURE_WIDTH,
                y,
                texture(
                        textureName
                ),
                branch,
                level,
                null
        );
    }

    /**
     * Builds a node from the catalog: the label is the id, and the icon, branch and level come
     * from the ability. Ids starting with titan/ keep their x; others shift by TEXTURE_WIDTH. An
     * unknown id throws IllegalArgumentException, during class initialisation for the fixed nodes
     * and inside rebuildTitanTree for titan skills.
     */
    private static SkillNode abilityNode(
            String abilityId,
            int x,
            int y
    ) {
        NonShifterAbilityCatalog.Ability ability =
                ProgressionAbilityCatalog.find(
                        abilityId
                )
                        .orElseThrow(() -> new IllegalArgumentException(
                                "Unknown Non-Shifter "
                                        + "ability: "
                                        + abilityId
                        ));

        return new SkillNode(
                abilityId,
                abilityId
                        .startsWith(
                                "titan/"
                        )
                        ? x
                        : x + TEXTURE_WIDTH,
                y,
                ability.icon(),
                ability.branch(),
                ability.branchLevel(),
                abilityId
        );
    }

    private static Connection connection(
            SkillNode from,
            SkillNode to
    ) {
        return new Connection(
                from,
                to
        );
    }

    /**
     * Resource id in the galdelix namespace, under textures/gui/.
     */
    private static class_2960 texture(
            String fileName
    ) {
        return class_2960.method_60655(
                "galdelix",
                "textures/gui/"
                        + fileName
        );
    }

    /**
     * x and y are the icon centre in tree units. Records compare by value, but this screen
     * compares nodes with ==, so rebuilt titan nodes never match earlier instances.
     */
    private record SkillNode(
            String label,
            int x,
            int y,
            class_2960 texture,
            SkillBranch branch,
            int level,
            String abilityId
    ) {
    }

    /**
     * Directed edge; drawConnection styles it by its to end.
     */
    private record Connection(
            SkillNode from,
            SkillNode to
    ) {
    }

    /**
     * Submenu scale and its top-left corner in screen pixels.
     */
    private record SubmenuLayout(
            float scale,
            int x,
            int y
    ) {
    }

    /**
     * Layout scale, panel top-left corner and viewport rectangle, all in screen pixels, recomputed
     * from the screen size on every getLayout call.
     */
    private record ScreenLayout(
            float scale,
            int panelX,
            int panelY,
            int viewX,
            int viewY,
            int viewWidth,
            int viewHeight
    ) {
    }
}
