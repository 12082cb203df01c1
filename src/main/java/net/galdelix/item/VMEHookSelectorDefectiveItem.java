/*
 * Hook selector variant that starts a defective hook test through VMETestHandler once a VME marker
 * reports ready, instead of binding more hooks. Before that it hands binding to the base selector.
 * Each server-side step also sends a debug chat line. A started test uses up the selector outside
 * creative mode, while a refused start or a client-side call on a ready marker gives the fail
 * result.
 */
package net.galdelix.item;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.handler.VMETestHandler;

public class VMEHookSelectorDefectiveItem extends VMEHookSelectorItem {
    
    public VMEHookSelectorDefectiveItem(class_1792.class_1793 properties) {
        super(properties);
    }
    
    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        // Targets that are not markers pass, so other interactions still run.
        if (!(target instanceof VMEMarkerEntity marker)) {
            return class_1269.field_5811;
        }
        
        if (!player.method_37908().method_8608()) {
            player.method_43496(class_2561.method_43470("§7[DEBUG] Defective hook clicked marker"));
        }
        
        // If the marker isn't ready yet, bind hooks like normal
        if (!marker.isReady()) {
            if (!player.method_37908().method_8608()) {
                player.method_43496(class_2561.method_43470("§7[DEBUG] Marker not ready, binding hooks..."));
            }
            return super.method_7847(stack, player, target, hand);
        }
        
        // If both hooks are bound and marker is ready, start defective test
        if (!player.method_37908().method_8608()) {
            player.method_43496(class_2561.method_43470("§7[DEBUG] Starting defective test..."));
            
            // Runs only on the server, where the player is cast to the server player type that the
            // handler takes.
            if (VMETestHandler.startDefectiveHookTest((class_3222) player, marker)) {
                player.method_43496(class_2561.method_43470("§a[DEBUG] Defective test started!"));
                // Consume the item after use
                if (!player.method_7337()) {
                    stack.method_7934(1);
                }
                return class_1269.field_5812;
            } else {
                player.method_43496(class_2561.method_43470("§c[DEBUG] Failed to start defective test!"));
            }
        }
        
        // Reached on the client for a ready marker, and on the server when the handler refuses to
        // start the test.
        return class_1269.field_5814;
    }
    
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, 
                          List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        // Replaces the base tooltip instead of extending it, with an empty line between usage and
        // warning.
        tooltipComponents.add(class_2561.method_43471("item.galdelix.hook_selector_defective.desc"));
        tooltipComponents.add(class_2561.method_43471("item.galdelix.hook_selector_defective.usage"));
        tooltipComponents.add(class_2561.method_43470(""));
        tooltipComponents.add(class_2561.method_43471("item.galdelix.hook_selector_defective.warning"));
    }
}
