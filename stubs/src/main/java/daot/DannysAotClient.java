// Stand-in for Danny's AoT client initializer DannysAotClient: ability, ODM hook and leave-titan (B) key bindings,
// client payload receivers (stamina, bite, marks, effects), the ODM/HUD client ticks and the titan renderers.
package daot;

import daot.network.EffectPayload;
import daot.network.ModNetworking;
import daot.network.PlayBitePayload;
import daot.network.ShifterKeyPayload;
import daot.network.ShifterStatePayload;
import daot.network.StaminaSyncPayload;
import daot.network.TitanSpawnPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

public class DannysAotClient implements ClientModInitializer {
    public static final String CATEGORY = "category.dannys-aot";
    public static class_304 SHIFTER_ABILITY_1_KEY = key(1);
    public static class_304 SHIFTER_ABILITY_2_KEY = key(2);
    public static class_304 SHIFTER_ABILITY_3_KEY = key(3);
    public static class_304 SHIFTER_ABILITY_4_KEY = key(4);
    public static class_304 SHIFTER_ABILITY_5_KEY = key(5);
    public static class_304 SHIFTER_ABILITY_6_KEY = key(6);
    public static class_304 SHIFTER_ABILITY_7_KEY = key(7);
    public static class_304 SHIFTER_ABILITY_8_KEY = key(8);
    public static class_304 SHIFTER_ABILITY_9_KEY = key(9);
    public static class_304 LEFT_HOOK_KEY = new class_304("key.dannys-aot.left_hook", class_3675.class_307.field_1668, 81, CATEGORY);
    public static class_304 RIGHT_HOOK_KEY = new class_304("key.dannys-aot.right_hook", class_3675.class_307.field_1668, 82, CATEGORY);
    public static class_304 LEAVE_TITAN_KEY = new class_304("key.dannys-aot.leave_titan", class_3675.class_307.field_1668, 66, CATEGORY);
    /** The last effect / titan-spawn payloads received (what the real client would draw). */
    public static EffectPayload lastEffect;
    public static TitanSpawnPayload lastTitanSpawn;

    private static class_304 key(int slot) {
        return new class_304("key.dannys-aot.shifter_ability_" + slot, class_3675.class_307.field_1668, 320 + slot, CATEGORY);
    }

    public static class_304[] abilityKeys() {
        return new class_304[]{SHIFTER_ABILITY_1_KEY, SHIFTER_ABILITY_2_KEY, SHIFTER_ABILITY_3_KEY, SHIFTER_ABILITY_4_KEY, SHIFTER_ABILITY_5_KEY,
                SHIFTER_ABILITY_6_KEY, SHIFTER_ABILITY_7_KEY, SHIFTER_ABILITY_8_KEY, SHIFTER_ABILITY_9_KEY};
    }

    @Override
    public void onInitializeClient() {
        SHIFTER_ABILITY_1_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_1_KEY);
        SHIFTER_ABILITY_2_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_2_KEY);
        SHIFTER_ABILITY_3_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_3_KEY);
        SHIFTER_ABILITY_4_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_4_KEY);
        SHIFTER_ABILITY_5_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_5_KEY);
        SHIFTER_ABILITY_6_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_6_KEY);
        SHIFTER_ABILITY_7_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_7_KEY);
        SHIFTER_ABILITY_8_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_8_KEY);
        SHIFTER_ABILITY_9_KEY = KeyBindingHelper.registerKeyBinding(SHIFTER_ABILITY_9_KEY);
        LEFT_HOOK_KEY = KeyBindingHelper.registerKeyBinding(LEFT_HOOK_KEY);
        RIGHT_HOOK_KEY = KeyBindingHelper.registerKeyBinding(RIGHT_HOOK_KEY);
        LEAVE_TITAN_KEY = KeyBindingHelper.registerKeyBinding(LEAVE_TITAN_KEY);

        ClientPlayNetworking.registerGlobalReceiver(StaminaSyncPayload.TYPE, (p, ctx) -> ShifterStaminaHUD.updateStamina(p.stamina(), p.maxStamina()));
        ClientPlayNetworking.registerGlobalReceiver(PlayBitePayload.TYPE, (p, ctx) -> {
            if (ctx.player() != null && ctx.player().method_5628() == p.entityId()) BiteFirstPersonRenderer.startBite();
        });
        ClientPlayNetworking.registerGlobalReceiver(ShifterStatePayload.TYPE, (p, ctx) ->
                ShifterMarkTracker.setClientState(ctx.player().method_5667(), p.markType(), p.dismountedAt(), p.fadeStartedAt()));
        ClientPlayNetworking.registerGlobalReceiver(EffectPayload.TYPE, (p, ctx) -> lastEffect = p);
        ClientPlayNetworking.registerGlobalReceiver(TitanSpawnPayload.TYPE, (p, ctx) -> lastTitanSpawn = p);

        ClientTickEvents.END_CLIENT_TICK.register(DannysAotClient::clientTick);
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            ShifterAbilityHUD.render(context, tickCounter);
            ShifterStaminaHUD.render(context, tickCounter);
        });

        EntityRendererRegistry.register(DannysAot.ATTACK_TITAN, AttackTitanRenderer::new);
        EntityRendererRegistry.register(DannysAot.ATTACK_TITAN_NAPE, AttackTitanNapeRenderer::new);
        EntityRendererRegistry.register(DannysAot.BEAST_TITAN, BeastTitanRenderer::new);
        EntityRendererRegistry.register(DannysAot.CART_SHIFTER_TITAN, CartShifterTitanRenderer::new);
        EntityRendererRegistry.register(DannysAot.FEMALE_TITAN, FemaleTitanRenderer::new);
        EntityRendererRegistry.register(DannysAot.WARHAMMER_TITAN, WarhammerTitanRenderer::new);
        EntityRendererRegistry.register(DannysAot.TEST_SHIFTER_TITAN, TestShifterTitanRenderer::new);
    }

    private static void clientTick(class_310 client) {
        CombatModeState.setHookKeys(LEFT_HOOK_KEY.method_1434(), RIGHT_HOOK_KEY.method_1434());
        ODMTickHandler.tick(client);
        BiteFirstPersonRenderer.tick();
        class_746 player = client.field_1724;
        while (LEAVE_TITAN_KEY.method_1436()) {
            if (player != null && player.method_5854() instanceof ShifterTitan && ClientPlayNetworking.canSend(ShifterKeyPayload.TYPE)) {
                ClientPlayNetworking.send(new ShifterKeyPayload(ModNetworking.ACTION_SHIFT, 0));
            }
        }
        class_304[] keys = abilityKeys();
        for (int i = 0; i < keys.length; i++) {
            while (keys[i].method_1436()) {
                if (player != null && ShifterAbilityHUD.isAbilityBarVisible() && ClientPlayNetworking.canSend(ShifterKeyPayload.TYPE)) {
                    ShifterAbilityHUD.selectSlot(i);
                    ClientPlayNetworking.send(new ShifterKeyPayload(ModNetworking.ACTION_ABILITY, i + 1));
                }
            }
        }
    }
}
