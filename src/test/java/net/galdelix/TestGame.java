package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.DannysAot;
import daot.SmallTitanEntity;
import daot.TitanPowerData;
import daot.TitanPowerType;
import net.fabricmc.loader.impl.StandInLoader;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.gui.AdminSettingsScreen;
import net.galdelix.story.StoryModeManager;
import net.galdelix.story.dialogue.InteractiveDialogueScreen;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The game as the tests drive it: the mod is loaded once per test JVM through the stand-in loader (both mods'
 * entry points, every mixin applied); each TestGame is a fresh started server. Also the setup steps that several
 * test files share.
 */
final class TestGame {
    static {
        // The mod is launched once, when the class is first used, so every TestGame and every test
        // in this JVM share it.
        StandInLoader.INSTANCE.launch();
    }

    /** The movement bindings of W, A, S and D, in the order the WASD challenges number their keys. */
    static final String[] WASD = {"key.forward", "key.left", "key.back", "key.right"};

    final MinecraftServer server = MinecraftServer.createForHost();

    TestGame() {
        class_304.ALL.forEach(class_304::release); // the keys are the game's: none stays held from another test
    }

    class_3222 join(String name) {
        return server.addPlayer(name);
    }

    /** A player with operator rights (permission level 2). */
    class_3222 op(String name) {
        class_3222 player = join(name);
        server.method_3734().setPermissionLevel(player.method_5667(), 2);
        return player;
    }

    /** Runs a typed command line as the player; answers the command's result (0 on failure). */
    int run(class_3222 player, String line) {
        return server.runCommand(player, line);
    }

    void setRule(String rule, String value) {
        // The command must answer 1: a rule it rejects fails the test here instead of leaving the
        // default in force.
        assertEquals(1, server.runCommand("gamerule " + rule + " " + value));
    }

    /** A client connected as the player, made the current one. */
    static class_310 client(class_3222 player) {
        return class_310.connect(player);
    }

    /** A client connected as the player, who is given the skill points on the server. */
    static class_310 client(class_3222 player, int skillPoints) {
        class_310 client = client(player);
        PlayerSkillData.get(player).addSkillPoints(skillPoints);
        return client;
    }

    /** Presses a key binding for one client tick, then lets it go. */
    static void tap(class_310 client, String key) {
        client.pressKey(key);
        client.tick();
        client.releaseKey(key);
    }

    /** Holds the key (its binding and its raw key, as GLFW reads it) for one client tick, then lets it go. */
    static void press(class_310 client, String key) {
        client.pressKey(key);
        client.tick();
        client.releaseKey(key);
        // Unlike tap, a second tick passes on the release, so the caller's next step starts with
        // the key up.
        client.tick();
    }

    /** Left click on the target with the held item: the client aims at it and taps key.attack. */
    static void attack(class_310 client, class_1297 target) {
        // The aim is a hit result at the target's position, set directly; the camera is not
        // turned.
        client.field_1765 = new class_3966(target, target.method_19538());
        tap(client, "key.attack");
    }

    /** The client holds the sneak key; its next tick passes it to the server player. */
    static void sneak(class_310 client, boolean down) {
        if (down) client.pressKey("key.sneak");
        else client.releaseKey("key.sneak");
        client.tick();
    }

    /** Taps the key and checks that it opened the screen. */
    static void open(class_310 client, String key, Class<?> screen) {
        tap(client, key);
        assertInstanceOf(screen, client.field_1755);
    }

    /** Opens the settings panel by its key, types the value into the first server setting and presses Save. */
    static void saveFirstServerSetting(class_310 client, String value) {
        open(client, "key.galdelix.settings", AdminSettingsScreen.class);
        assertTrue(client.clickButton("Server"));
        // Only the first text field on the Server tab is typed into, so the order of the fields
        // decides which setting changes.
        client.textFields().get(0).method_1852(value);
        assertTrue(client.clickButton("Save server settings"));
    }

    /** Clicks a skill-tree node by its canvas position: the tree opens centred on the core (520, 430), drawn at
     *  scale 624/900 in the 640x360 window with its view at (72, 83) (SkillTreeScreen.getLayout). */
    static void clickTreeNode(class_310 client, int nodeX, int nodeY) {
        // Canvas point (160, 295) lands on the view's corner (72, 83); the core (520, 430) lands
        // at 72 + 360 × 0.693 ≈ 321.6 and 83 + 135 × 0.693 ≈ 176.6, near the centre of the 640x360
        // window.
        double scale = 624.0 / 900.0;
        client.click(72 + (nodeX - 160) * scale, 83 + (nodeY - 295) * scale);
    }

    /** The same once the tree was zoomed out by the mouse wheel at the view's lower right corner (zoom 0.5). */
    static void clickZoomedOutTreeNode(class_310 client, int nodeX, int nodeY) {
        // At half the scale, canvas point (-558.27, 26.73) sits on the view's corner (72, 83); the
        // core (520, 430) then lands at about (445.8, 222.8).
        double scale = 624.0 / 900.0 * 0.5;
        client.click(72 + (nodeX + 558.27) * scale, 83 + (nodeY - 26.73) * scale);
    }

    /** Starts story mode, walks to Eren, Mikasa and Armin and waits until the server opens the meeting dialogue. */
    class_310 meetTheFriends(class_3222 player) {
        class_310 client = client(player);
        assertEquals(1, run(player, "startstorymode"));
        var friends = StoryModeManager.FRIENDS;
        // Adding 0.5 to x and z stands the player on the middle of the FRIENDS block, not on its
        // corner.
        assertEquals(1, run(player, "tp " + (friends.method_10263() + 0.5) + " " + friends.method_10264() + " " + (friends.method_10260() + 0.5)));
        // Forty server ticks give the server time to open the dialogue; the client tick then lets
        // this client take it up before the check.
        server.tick(40);
        client.tick();
        assertInstanceOf(InteractiveDialogueScreen.class, client.field_1755);
        return client;
    }

    static void holdBlades(class_3222 player) {
        player.method_6122(class_1268.field_5808, new class_1799(DannysAot.BLADE));
        player.method_6122(class_1268.field_5810, new class_1799(DannysAot.BLADE));
    }

    /** Blades in both hands (the first moved to the off hand with the swap-hands key F), blade_parry unlocked and put
     *  into slot 1 of the ability bar. */
    static void holdBladesWithParryInSlotOne(class_3222 player, class_310 client) {
        player.method_6122(class_1268.field_5808, new class_1799(DannysAot.BLADE));
        tap(client, "key.swapOffhand");
        // After the swap the first blade is in the off hand, so the main hand gets the second.
        player.method_6122(class_1268.field_5808, new class_1799(DannysAot.BLADE));
        PlayerSkillData.get(player).setUnlockedNonShifterAbilities(List.of("blade_parry"));
        NonShifterAbilityLoadoutData.assign(player, 1, "blade_parry");
    }

    /** Puts the ODM gear on from the main hand (it goes to the chest slot); answers the worn stack. */
    static class_1799 wearOdmGear(class_3222 player) {
        player.method_6122(class_1268.field_5808, new class_1799(DannysAot.ODM_GEAR));
        player.useItem(class_1268.field_5808);
        return player.method_6118(class_1304.field_6174);
    }

    /** The ODM traversal animation that the watcher's client plays on the player's model, or null: its player renderer
     *  draws the player (the stand-in's clients share entities, so it draws that player's own client entity), with the
     *  mod's roll animation registered as its animation files would be. */
    static String traversalAnimationShown(class_310 watcher, class_3222 player) {
        PlayerAnimResources.register(class_2960.method_60655("galdelix", "animation.parcool_converted.roll_forward"), new Animation("roll_forward", 15));
        class_742 model = class_310.forPlayer(player).field_1724;
        // The watcher is made current before its renderer is built and run, so the drawing happens
        // on the watcher's client.
        watcher.makeCurrent();
        class_1007 renderer = (class_1007) watcher.method_1561().build(class_1299.field_6097, class_5617.class_5618.create());
        renderer.method_4054(model, 0, 1, new class_4587(), watcher.method_22940().method_23000(), 0);
        RawAnimation playing = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.get(model, class_2960.method_60655("galdelix", "odm_traversal_animation")).getCurrentAnimation();
        // Only the first stage's animation name is answered; later stages of a chained animation
        // are not looked at, and null means nothing plays.
        return playing == null ? null : playing.getAnimationStages().getFirst().animation().name();
    }

    /** Puts the mod's item (by its id in the item registry) into the main hand. */
    static class_1799 give(class_3222 player, String id) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("galdelix", id)));
        player.method_6122(class_1268.field_5808, stack);
        return stack;
    }

    /** Puts the parachute on from the main hand (it goes to the chest slot); answers the worn stack. */
    static class_1799 wearParachute(class_3222 player) {
        give(player, "parachute");
        player.useItem(class_1268.field_5808);
        return player.method_6118(class_1304.field_6174);
    }

    /** Right click on the top face of a block. */
    static void useOnBlock(class_3222 player, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        player.useBlock(class_1268.field_5808, new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
    }

    static <T> T only(class_3222 player, Class<T> type) {
        // The first entity of the type in the player's world wins; nothing checks that it is the
        // only one, and none found throws NoSuchElementException.
        return player.method_51469().entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** Uses the mod's item on the top of a block and answers the one entity of the type it placed. */
    static <T> T place(class_3222 player, String item, int x, int y, int z, Class<T> type) {
        give(player, item);
        useOnBlock(player, x, y, z);
        // An entity of the type that was already in the world can be answered instead of the one
        // just placed.
        return only(player, type);
    }

    /** Sneaking (the client's sneak key) with the hook selector, selects each block (x, 66, 3) and binds it to the marker. */
    static void bindVmeHooks(class_310 client, VMEMarkerEntity marker, String selector, int... xs) {
        class_3222 player = client.serverPlayer();
        give(player, selector);
        // Sneak goes down once before the loop and up once after it, so every selection and
        // binding is made sneaking.
        sneak(client, true);
        for (int x : xs) {
            useOnBlock(player, x, 66, 3);
            player.interactEntity(marker, class_1268.field_5808);
        }
        sneak(client, false);
    }

    static <T extends class_1297> T spawn(T entity, class_3222 near) {
        // The entity is put two blocks along x from the player, at his height, and positioned
        // before it is added to the world.
        entity.method_5814(near.method_23317() + 2, near.method_23318(), near.method_23321());
        near.method_51469().method_8649(entity);
        return entity;
    }

    static class_1646 poweredVillager(class_3222 near, TitanPowerType power) {
        class_1646 villager = spawn(new class_1646(class_1299.field_6077, near.method_51469()), near);
        // The power is stored in the world's TitanPowerData under the villager's UUID, so it can
        // only be set once the villager exists.
        TitanPowerData.get(near.method_51469()).setPower(villager.method_5667(), power);
        return villager;
    }

    /** Slowness, Weakness and Mining Fatigue: what a syringe needs on its target. */
    static void weaken(class_1309 target) {
        for (var effect : List.of(class_1294.field_5909, class_1294.field_5911, class_1294.field_5901)) {
            // 200 ticks, 10 seconds at 20 ticks per second, for each effect.
            target.method_6092(new class_1293(effect, 200));
        }
    }

    static void lethal(class_3222 player) {
        // 100 damage is five times a player's default 20 health.
        player.method_5643(player.method_48923().method_48830(), 100);
    }

    static SmallTitanEntity killTitan(class_3222 slayer) {
        SmallTitanEntity titan = spawn(new SmallTitanEntity(DannysAot.SMALL_TITAN, slayer.method_51469()), slayer);
        // One blow of 1000 damage whose source is built from the slayer.
        titan.method_5643(titan.method_48923().method_48802(slayer), 1000);
        return titan;
    }

    /** Gives the player the Attack Titan power, spawns an Attack Titan beside him and shifts him into it. */
    AttackTitanEntity rideAttackTitan(class_3222 player) {
        server.runCommand("daot shifter set " + player.method_7334().getName() + " attack");
        // The power is given by command before the titan is spawned and he shifts into it.
        AttackTitanEntity titan = spawn(new AttackTitanEntity(DannysAot.ATTACK_TITAN, player.method_51469()), player);
        titan.onPlayerShift(player);
        return titan;
    }

    /** The player, set as a shifter of the titan, shifts with the transform key (pressed twice) and keeps control, with
     *  every titan skill open: the first transformation is not uncontrolled and skill progression is off (typed:
     *  /gamerule); the default ability loadout is made as when a shifter joins. */
    void shiftInControl(class_310 client, class_3222 player, String titan) {
        setRule("uncontrolledFirstTransformation", "false");
        setRule("SpringProgression", "false");
        TitanAbilityLoadoutData.initializeDefaultLoadout(player, titan);
        tap(client, "key.galdelix.titan_transform");
        tap(client, "key.galdelix.titan_transform");
        // 120 ticks, 6 seconds, after the second tap; the rules and the loadout above are set
        // before the first tap.
        server.tick(120);
    }

    /** The shifter shifts into his Attack Titan and kicks (ability 2) an Armored Titan spawned in front of it (typed:
     *  /summon) until it dies. */
    ArmoredTitanEntity killArmoredTitanWithOwnTitan(class_3222 shifter) {
        class_310 client = client(shifter);
        server.runCommand("daot shifter set " + shifter.method_7334().getName() + " attack");
        shiftInControl(client, shifter, "attack");
        // The y is taken from the shifter's vehicle, so he must ride his titan by now; 4 more
        // along z places the Armored Titan.
        assertEquals(1, server.runCommand("summon dannys-aot:armored_titan " + shifter.method_23317() + " " + shifter.method_5854().method_23318() + " " + (shifter.method_23321() + 4)));
        ArmoredTitanEntity prey = only(shifter, ArmoredTitanEntity.class);
        // At most 100 kicks; the prey is answered whether dead or not, so the caller checks.
        for (int kicks = 0; kicks < 100 && !prey.method_29504(); kicks++) tap(client, "key.dannys-aot.shifter_ability_2");
        return prey;
    }

    /** A Falco Jaw Titan spawned beside the patient bites him (after one tick: at tick 0
     *  ExpandedOdmAbilityHandler.tryEvadeDamage evades every titan blow). */
    void biteByFalcoJaw(class_3222 patient) {
        class_1308 jaw = spawn(GaldeLixEntities.FALCO_JAW_TITAN.method_5883(patient.method_51469()), patient);
        server.tick();
        // 4 damage with a source built from the jaw.
        patient.method_5643(jaw.method_48923().method_48812(jaw), 4);
    }

    /** The leader creates the squad, invites each member, and each member accepts. */
    void squad(String name, class_3222 leader, class_3222... members) {
        // No result is checked here: a failed create, invite or accept shows up only in the
        // caller's later asserts.
        run(leader, "/galdelix squad create " + name);
        for (class_3222 member : members) {
            run(leader, "/galdelix squad invite " + member.method_7334().getName());
            run(member, "/galdelix squad accept");
        }
    }
}
