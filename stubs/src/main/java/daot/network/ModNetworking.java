// Stand-in for Danny's AoT ModNetworking: payload registration, shifter stamina, the shift sequence (bite -> preshift -> titan spawn),
// titan abilities, roar/awakening and ODM hook updates. Lambda numbering matters: the 76th lambda of this class (index 75)
// must be the ShifterKeyPayload receiver in register(), which calls Set.contains (ModNetworkingMixin targets lambda$register$75).
package daot.network;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.CartShifterTitanEntity;
import daot.ColossalTitanEntity;
import daot.DaotCalls;
import daot.DannysAot;
import daot.DismountSmokeHelper;
import daot.FemaleTitanEntity;
import daot.GrabbingTitan;
import daot.PowerAuthority;
import daot.ServerHookTracker;
import daot.ShifterDodgeManager;
import daot.ShifterMarkTracker;
import daot.ShifterTitanBase;
import daot.TestShifterTitanEntity;
import daot.TitanPowerHelper;
import daot.TitanPowerType;
import daot.WarhammerTitanEntity;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public class ModNetworking {
    public static final String[] SHIFTER_TAGS = {"attack", "colossal", "armored", "beast", "female", "warhammer", "jaw", "cart_shifter"};
    public static final float DEFAULT_MAX_STAMINA = 2000.0F;
    public static final int BITE_TICKS = 10;
    public static final int PRESHIFT_TICKS = 20;
    public static final int SHIFT_COOLDOWN_TICKS = 100;
    public static final int AWAKEN_TICKS = 1200;
    public static final int ACTION_SHIFT = 0, ACTION_TEASE = 1, ACTION_ROAR = 2, ACTION_ABILITY = 3, ACTION_FOUNDER = 4, ACTION_BEAST_ROYAL = 5, ACTION_DODGE = 6;

    private static final Map<UUID, Float> playerStamina = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> playerMaxStamina = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> shiftCooldowns = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingBite> pendingBites = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingBite> pendingSpawns = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> awakened = new ConcurrentHashMap<>();
    private static final Set<UUID> beastStaminaImmune = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, class_243> grabBones = new ConcurrentHashMap<>();
    private static final Map<Integer, class_243[]> hitboxBones = new ConcurrentHashMap<>();
    private static final Map<String, List<Consumer<class_1297>>> ABILITIES = new HashMap<>();
    private static MinecraftServer server;
    private static long tickCount;

    private record PendingBite(String shifterType, int ticksLeft) {}

    public static void register() {
        PayloadTypeRegistry.playS2C().register(EffectPayload.TYPE, EffectPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StaminaSyncPayload.TYPE, StaminaSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TitanSpawnPayload.TYPE, TitanSpawnPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VillagerTransformPayload.TYPE, VillagerTransformPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VillagerTransformSpawnPayload.TYPE, VillagerTransformSpawnPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayBitePayload.TYPE, PlayBitePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShifterStatePayload.TYPE, ShifterStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ODMHookUpdatePayload.TYPE, ODMHookUpdatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GrabBoneSyncPayload.TYPE, GrabBoneSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(HitboxBoneSyncPayload.TYPE, HitboxBoneSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ShifterKeyPayload.TYPE, ShifterKeyPayload.CODEC);
        // lambdas 0..71: ability slots 1-9 of each titan kind
        ABILITIES.put("attack", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("colossal", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("armored", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("beast", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("female", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("warhammer", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("jaw", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        ABILITIES.put("cart_shifter", List.of(t -> ability(t, 1), t -> ability(t, 2), t -> ability(t, 3), t -> ability(t, 4), t -> ability(t, 5), t -> ability(t, 6), t -> ability(t, 7), t -> ability(t, 8), t -> ability(t, 9)));
        // lambdas 72..75: receivers
        ServerPlayNetworking.registerGlobalReceiver(ODMHookUpdatePayload.TYPE, (p, ctx) -> handleODMHookUpdate(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(GrabBoneSyncPayload.TYPE, (p, ctx) -> grabBones.put(p.entityId(), new class_243(p.x(), p.y(), p.z())));
        ServerPlayNetworking.registerGlobalReceiver(HitboxBoneSyncPayload.TYPE, (p, ctx) -> hitboxBones.put(p.entityId(),
                new class_243[]{new class_243(p.napeX(), p.napeY(), p.napeZ()), new class_243(p.eyeX(), p.eyeY(), p.eyeZ())}));
        ServerPlayNetworking.registerGlobalReceiver(ShifterKeyPayload.TYPE, (p, ctx) -> {
            class_3222 player = ctx.player();
            Set<String> tags = player.method_5752();
            boolean shifter = false;
            for (String tag : SHIFTER_TAGS) shifter |= tags.contains(tag);
            if (shifter || p.action() == ACTION_DODGE) handleKey(player, p.action(), p.value());
        });
        ServerTickEvents.END_SERVER_TICK.register(ModNetworking::tick);
    }

    public static void handleKey(class_3222 player, int action, int value) {
        switch (action) {
            case ACTION_SHIFT -> handleTitanShift(player, player.method_51469());
            case ACTION_TEASE -> handleTeaseShift(player, player.method_51469());
            case ACTION_ROAR -> handleTitanRoar(player);
            case ACTION_ABILITY -> handleTitanAbility(player, value);
            case ACTION_FOUNDER -> handleFounderAbility(player, value);
            case ACTION_BEAST_ROYAL -> dispatchBeastRoyalAbility(player, value);
            case ACTION_DODGE -> { if (player.method_5854() != null) ShifterDodgeManager.startDodge(player.method_5854()); }
            default -> { }
        }
    }

    private static void ability(class_1297 titan, int slot) {
        DaotCalls.call(titan, "triggerAbility", slot);
    }

    public static class_243 getGrabBone(int entityId) { return grabBones.get(entityId); }

    public static class_243[] getHitboxBones(int entityId) { return hitboxBones.get(entityId); }

    // ---- server tick ----

    public static void tick(MinecraftServer s) {
        server = s;
        tickCount++;
        tickShifterStamina(s);
        tickAwakenStamina(s);
        tickPending(s);
    }

    private static void tickPending(MinecraftServer s) {
        for (Map.Entry<UUID, PendingBite> e : pendingBites.entrySet()) {
            PendingBite bite = e.getValue();
            if (bite.ticksLeft() > 1) { e.setValue(new PendingBite(bite.shifterType(), bite.ticksLeft() - 1)); continue; }
            pendingBites.remove(e.getKey());
            class_3222 player = s.method_3760().method_14602(e.getKey());
            if (player != null && player.method_5805()) firePreshiftAndQueueSpawn(player, bite.shifterType());
        }
        for (Map.Entry<UUID, PendingBite> e : pendingSpawns.entrySet()) {
            PendingBite spawn = e.getValue();
            if (spawn.ticksLeft() > 1) { e.setValue(new PendingBite(spawn.shifterType(), spawn.ticksLeft() - 1)); continue; }
            pendingSpawns.remove(e.getKey());
            class_3222 player = s.method_3760().method_14602(e.getKey());
            if (player != null && player.method_5805()) spawnTitanFor(player, spawn.shifterType());
        }
    }

    public static boolean isShifting(UUID player) { return pendingBites.containsKey(player) || pendingSpawns.containsKey(player); }

    // ---- stamina ----

    public static float getMaxStaminaForPlayer(class_3222 player) {
        Set<String> tags = player.method_5752();
        float max = DEFAULT_MAX_STAMINA;
        if (tags.contains("colossal")) max = 3000.0F;
        else if (tags.contains("armored") || tags.contains("warhammer")) max = 2500.0F;
        else if (tags.contains("beast")) max = 2400.0F;
        playerMaxStamina.put(player.method_5667(), max);
        return max;
    }

    public static float getStamina(UUID player) {
        return playerStamina.getOrDefault(player, playerMaxStamina.getOrDefault(player, DEFAULT_MAX_STAMINA));
    }

    public static float getCurrentStamina(UUID player, float maximum) { return playerStamina.getOrDefault(player, maximum); }

    public static void drainStamina(UUID player, float amount) {
        if (isBeastStaminaImmune(player)) return;
        playerStamina.put(player, Math.max(0.0F, getStamina(player) - amount));
        sync(player);
    }

    public static void fillStamina(UUID player) {
        playerStamina.put(player, playerMaxStamina.getOrDefault(player, DEFAULT_MAX_STAMINA));
        sync(player);
    }

    public static boolean isBeastStaminaImmune(UUID player) { return beastStaminaImmune.contains(player); }

    public static void setBeastStaminaImmune(UUID player, boolean immune) {
        if (immune) beastStaminaImmune.add(player); else beastStaminaImmune.remove(player);
    }

    private static void sync(UUID id) {
        class_3222 player = server == null ? null : server.method_3760().method_14602(id);
        if (player != null) ServerPlayNetworking.send(player, new StaminaSyncPayload(getStamina(id), playerMaxStamina.getOrDefault(id, DEFAULT_MAX_STAMINA)));
    }

    private static void tickShifterStamina(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            Set<String> tags = player.method_5752();
            boolean shifter = false;
            for (String tag : SHIFTER_TAGS) shifter |= tags.contains(tag);
            if (!shifter) continue;
            UUID id = player.method_5667();
            float max = getMaxStaminaForPlayer(player);
            float current = playerStamina.getOrDefault(id, max);
            class_1297 vehicle = player.method_5854();
            if (isOwnTitan(vehicle, player)) {
                current -= 0.119F;
                if (DaotCalls.flag(vehicle, "isBreaching")) current -= 0.75F;
            } else if (player.method_6032() < player.method_6063()) {
                current -= 0.12F;
                player.method_6025(0.05F);
            } else {
                current += tags.contains("beast") ? 0.714F : 0.238F;
            }
            current = Math.max(0.0F, Math.min(max, current));
            playerStamina.put(id, current);
            if (tickCount % 20 == 0) ServerPlayNetworking.send(player, new StaminaSyncPayload(current, max));
        }
    }

    private static void tickAwakenStamina(MinecraftServer server) {
        for (Map.Entry<UUID, Long> e : awakened.entrySet()) {
            UUID id = e.getKey();
            class_3222 player = server.method_3760().method_14602(id);
            if (player == null || tickCount > e.getValue()) { awakened.remove(id); continue; }
            if (isBeastStaminaImmune(id)) continue;
            float max = playerMaxStamina.getOrDefault(id, DEFAULT_MAX_STAMINA);
            float rate = 0.001F;
            if (player.method_5854() != null) rate = 0.00125F;
            if (player.method_5624()) rate = 0.001875F;
            playerStamina.put(id, Math.max(0.0F, getStamina(id) - max * rate));
        }
    }

    public static boolean isAwakened(UUID player) { return awakened.containsKey(player); }

    // ---- shifting ----

    private static String shifterTypeOf(Set<String> tags) {
        for (String tag : SHIFTER_TAGS) if (tags.contains(tag)) return tag;
        return null;
    }

    private static void handleTitanShift(class_3222 player, class_3218 level) {
        UUID id = player.method_5667();
        class_1297 vehicle = player.method_5854();
        if (isOwnTitan(vehicle, player)) {
            if (!(vehicle instanceof ShifterTitanBase titan)) dismount(player, vehicle);
            else if (!titan.isDismounting()) titan.startDismounting(player);
            return;
        }
        if (pendingBites.containsKey(id) || pendingSpawns.containsKey(id)) return;
        Set<String> tags = player.method_5752();
        String type = null;
        for (String tag : SHIFTER_TAGS) {
            if (tags.contains(tag)) { type = tag; break; }
        }
        if (type == null) {
            player.method_7353(class_2561.method_43470("You don't have a titan power!"), true);
            return;
        }
        TitanPowerType power = TitanPowerType.fromTag(type);
        if (power != null && !PowerAuthority.hasShifter(player, power)) return;
        Long until = shiftCooldowns.get(id);
        if (until != null && until > tickCount) {
            player.method_7353(class_2561.method_43470("You cannot transform again yet."), true);
            return;
        }
        float max = getMaxStaminaForPlayer(player);
        float stamina = playerStamina.getOrDefault(id, max);
        if (stamina < max * 0.5F) {
            player.method_7353(class_2561.method_43470("Not enough stamina to transform."), true);
            return;
        }
        float cost = "colossal".equals(type) ? 0.4F : 0.2F;
        playerStamina.put(id, stamina - max * cost);
        shiftCooldowns.put(id, tickCount + SHIFT_COOLDOWN_TICKS);
        broadcastBiteAnimation(player);
        pendingBites.put(id, new PendingBite(type, BITE_TICKS));
    }

    private static void handleTeaseShift(class_3222 player, class_3218 level) {
        Set<String> tags = player.method_5752();
        String type = shifterTypeOf(tags);
        if (type == null || player.method_5854() != null) return;
        TitanPowerType power = TitanPowerType.fromTag(type);
        if (power != null && !PowerAuthority.hasShifter(player, power)) return;
        UUID id = player.method_5667();
        float max = getMaxStaminaForPlayer(player);
        float stamina = playerStamina.getOrDefault(id, max);
        if (stamina < max * 0.25F) {
            player.method_7353(class_2561.method_43470("Not enough stamina."), true);
            return;
        }
        float cost = tags.contains("colossal") ? 0.2F : 0.1F;
        playerStamina.put(id, stamina - max * cost);
        spawnShiftLightning(level, player.method_23317(), player.method_23318(), player.method_23321());
        sync(id);
    }

    private static void firePreshiftAndQueueSpawn(class_3222 player, String shifterType) {
        sendNear(player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(),
                new EffectPayload("preshift", player.method_23317(), player.method_23318(), player.method_23321(), 1.0F));
        pendingSpawns.put(player.method_5667(), new PendingBite(shifterType, PRESHIFT_TICKS));
    }

    private static void spawnTitanFor(class_3222 player, String type) {
        class_3218 level = player.method_51469();
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        float yaw = player.method_36454();
        switch (type) {
            case "colossal" -> spawnColossalTitan(player, level, x, y, z, yaw);
            case "armored" -> spawnArmoredTitan(player, level, x, y, z, yaw);
            case "beast" -> spawnBeastTitan(player, level, x, y, z, yaw);
            case "female" -> spawnFemaleTitan(player, level, x, y, z, yaw);
            case "warhammer" -> spawnWarhammerTitan(player, level, x, y, z, yaw);
            case "jaw" -> spawnJawTitan(player, level, x, y, z, yaw);
            case "cart_shifter" -> spawnCartShifterTitan(player, level, x, y, z, yaw);
            default -> spawnAttackTitan(player, level, x, y, z, yaw);
        }
    }

    private static void spawnAttackTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof AttackTitanEntity) return;
        finishShift(DannysAot.ATTACK_TITAN.method_5883(level), player, level, x, y, z, yaw, 1);
    }

    private static void spawnColossalTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof ColossalTitanEntity) return;
        ColossalTitanEntity titan = new ColossalTitanEntity(DannysAot.COLOSSAL_TITAN, level);
        finishShift(titan, player, level, x, y, z, yaw, 2);
    }

    private static void spawnArmoredTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof ArmoredTitanEntity) return;
        finishShift(DannysAot.ARMORED_TITAN.method_5883(level), player, level, x, y, z, yaw, 1);
    }

    private static void spawnBeastTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof BeastTitanEntity) return;
        finishShift(DannysAot.BEAST_TITAN.method_5883(level), player, level, x, y, z, yaw, 1);
    }

    private static void spawnFemaleTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof FemaleTitanEntity) return;
        finishShift(DannysAot.FEMALE_TITAN.method_5883(level), player, level, x, y, z, yaw, 3);
    }

    private static void spawnWarhammerTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof WarhammerTitanEntity) return;
        finishShift(DannysAot.WARHAMMER_TITAN.method_5883(level), player, level, x, y, z, yaw, 1);
    }

    private static void spawnJawTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof TestShifterTitanEntity) return;
        finishShift(DannysAot.TEST_SHIFTER_TITAN.method_5883(level), player, level, x, y, z, yaw, 0);
    }

    private static void spawnCartShifterTitan(class_3222 player, class_3218 level, double x, double y, double z, float yaw) {
        if (player.method_5854() instanceof CartShifterTitanEntity) return;
        finishShift(DannysAot.CART_SHIFTER_TITAN.method_5883(level), player, level, x, y, z, yaw, 0);
    }

    private static void finishShift(class_1297 titan, class_3222 player, class_3218 level, double x, double y, double z, float yaw, int sound) {
        if (titan == null || player.method_31481() || !player.method_5805()) return;
        killEatingTitan(player);
        spawnShiftLightning(level, x, y, z);
        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.method_5847(yaw);
        DaotCalls.call(titan, "setTransformationTicks", 80);
        DaotCalls.call(titan, "setShifterUUID", player.method_5667());
        level.method_8649(titan);
        DaotCalls.call(titan, "spawnHitboxes");
        triggerTransformationExplosion(level, x, y, z, player, 10.0, 20.0F, 2.0);
        sendNear(level, x, y, z, new TitanSpawnPayload(x, y, z, titan.method_5628(), sound));
        player.method_5648(true);
        DaotCalls.call(titan, "onPlayerShift", player);
        if (player.method_5854() != titan) player.method_5873(titan, true);
        DismountSmokeHelper.onShifterSpawn(titan);
        ShifterMarkTracker.markEntered(player, titan);
    }

    public static void dismount(class_3222 player, class_1297 titan) {
        player.method_5848();
        player.method_5648(false);
        ShifterMarkTracker.markExited(player);
        DismountSmokeHelper.scheduleDismount(player.method_5667(), 20);
        titan.method_31472();
    }

    public static boolean isOwnTitan(class_1297 entity, class_3222 player) {
        if (entity == null) return false;
        Object shifter = DaotCalls.call(entity, "getShifterUUID");
        return player.method_5667().equals(shifter) || (shifter == null && entity.method_5642() == player
                && entity.getClass().getName().contains("Titan"));
    }

    public static String titanTypeOf(class_1297 titan) {
        if (titan instanceof ColossalTitanEntity) return "colossal";
        if (titan instanceof ArmoredTitanEntity) return "armored";
        if (titan instanceof BeastTitanEntity) return "beast";
        if (titan instanceof FemaleTitanEntity) return "female";
        if (titan instanceof WarhammerTitanEntity) return "warhammer";
        if (titan instanceof TestShifterTitanEntity) return "jaw";
        if (titan instanceof CartShifterTitanEntity) return "cart_shifter";
        return "attack";
    }

    // ---- abilities and effects ----

    private static void handleTitanAbility(class_3222 player, int abilityNumber) {
        class_1297 titan = player.method_5854();
        if (!isOwnTitan(titan, player)) return;
        List<Consumer<class_1297>> slots = ABILITIES.get(titanTypeOf(titan));
        if (slots == null || abilityNumber < 1 || abilityNumber > slots.size()) return;
        slots.get(abilityNumber - 1).accept(titan);
    }

    private static void handleFounderAbility(class_3222 player, int slot) {
        if (!player.method_5752().contains("founder") || slot < 1 || slot > 9) return;
        DaotCalls.call(player.method_5854(), "triggerAbility", slot);
    }

    private static void dispatchBeastRoyalAbility(class_3222 player, int abilityNumber) {
        if (player.method_5854() instanceof BeastTitanEntity beast && isOwnTitan(beast, player)) ability(beast, abilityNumber);
    }

    private static void handleTitanRoar(class_3222 player) {
        UUID id = player.method_5667();
        float max = getMaxStaminaForPlayer(player);
        float cost = max * 0.2F;
        class_3218 level = player.method_51469();
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        List<class_1588> titans = level.method_8390(class_1588.class, box(x, y, z, 64.0), TitanPowerHelper::isPureTitan);
        cost += titans.size() * max * 0.025F;
        if (getStamina(id) < cost) {
            player.method_7353(class_2561.method_43470("Not enough stamina to roar."), true);
            return;
        }
        playerStamina.put(id, getStamina(id) - cost);
        awakened.put(id, tickCount + AWAKEN_TICKS);
        for (class_1588 titan : titans) titan.method_5980(null);
        sendNear(level, x, y, z, new EffectPayload("roar", x, y, z, 2.0F));
        sync(id);
    }

    private static void handleODMHookUpdate(class_3222 player, ODMHookUpdatePayload payload) {
        ServerHookTracker.update(player.method_5667(), payload);
    }

    private static void killEatingTitan(class_3222 player) {
        class_3218 level = player.method_51469();
        for (class_1308 mob : level.method_8390(class_1308.class, box(player.method_23317(), player.method_23318(), player.method_23321(), 32.0),
                e -> e instanceof GrabbingTitan g && g.isEating() && g.getEatingTargetId() == player.method_5628())) {
            ((GrabbingTitan) mob).cancelEating();
            mob.method_5768();
        }
    }

    private static void broadcastBiteAnimation(class_3222 player) {
        for (class_3222 other : player.method_51469().method_18456()) ServerPlayNetworking.send(other, new PlayBitePayload(player.method_5628()));
    }

    public static void broadcastBladeAnim(class_3222 player, int action) {
        sendNear(player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(),
                new EffectPayload("blade_anim_" + action, player.method_23317(), player.method_23318(), player.method_23321(), 1.0F));
    }

    public static void spawnShiftLightning(class_3218 level, double x, double y, double z) {
        sendNear(level, x, y, z, new EffectPayload("lightning", x, y, z, 1.0F));
    }

    private static void triggerTransformationExplosion(class_3218 level, double x, double y, double z, class_3222 player,
                                                       double radius, float damage, double knockbackStrength) {
        for (class_1309 target : level.method_8390(class_1309.class, box(x, y, z, radius), e -> e != player && !isOwnedBy(e, player))) {
            double distance = Math.sqrt(target.method_5649(x, y, z));
            if (distance > radius) continue;
            double falloff = 1.0 - distance / radius;
            target.method_5643(player.method_48923().method_48802(player), (float) (damage * falloff));
            double dx = target.method_23317() - x, dz = target.method_23321() - z;
            double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
            target.method_5762(dx / len * knockbackStrength * falloff, 0.3 * falloff, dz / len * knockbackStrength * falloff);
        }
    }

    private static boolean isOwnedBy(class_1297 entity, class_3222 player) {
        if (player.method_5667().equals(DaotCalls.call(entity, "getShifterUUID"))) return true;
        Object parent = DaotCalls.call(entity, "getParentTitan");
        return parent != null && player.method_5667().equals(DaotCalls.call(parent, "getShifterUUID"));
    }

    private static class_238 box(double x, double y, double z, double r) {
        return new class_238(x - r, y - r, z - r, x + r, y + r, z + r);
    }

    private static void sendNear(class_3218 level, double x, double y, double z, class_8710 payload) {
        Set<class_3222> sent = new HashSet<>();
        for (class_3222 p : level.method_18456()) {
            if (p.method_5649(x, y, z) <= 65536.0 && sent.add(p)) ServerPlayNetworking.send(p, payload);
        }
    }
}
