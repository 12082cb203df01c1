/*
 * Two-step tool that links block positions to a VME marker as hooks. Sneak-using it on a block
 * stores that block's coordinates in the stack's custom data. Using it on a marker entity then
 * reads the stored position from the player's hands and binds the block above it, as the left hook
 * first and as the right hook on a second use. Using it in the air only reports the current
 * selection. Chat feedback is sent only on the server, while data changes happen on both sides.
 */
package net.galdelix.item;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.galdelix.entity.VMEMarkerEntity;

public class VMEHookSelectorItem extends class_1792 {
    
    public VMEHookSelectorItem(class_1792.class_1793 properties) {
        super(properties);
    }
    
    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        // Only marker entities are handled; other targets pass so normal interaction continues.
        if (!(target instanceof VMEMarkerEntity marker)) {
            return class_1269.field_5811;
        }
        
        // Get selected block position from the item's custom data
        class_2338 selectedPos = getSelectedPos(player);
        // The position comes from the player's hands, main hand first, not necessarily from the
        // stack argument; the selection is not cleared, so one selection can bind both hooks.
        if (selectedPos != null) {
            // Hook goes 1 block above the selected block
            class_2338 hookPos = new class_2338(selectedPos.method_10263(), selectedPos.method_10264() + 1, selectedPos.method_10260());
            
            // Try to bind as left hook first
            if (!marker.hasLeftHook()) {
                // A stored selection of (5, 60, 5) binds a hook at (5, 61, 5), while the chat
                // message reports the selected block (5, 60, 5).
                marker.setLeftHookPos(hookPos);
                if (!player.method_37908().method_8608()) {
                    player.method_43496(class_2561.method_43469(
                        "item.galdelix.hook_selector.bound_left", 
                        selectedPos.method_10263(), selectedPos.method_10264(), selectedPos.method_10260()));
                }
            }
            // If left is set, try right hook
            else if (!marker.hasRightHook()) {
                marker.setRightHookPos(hookPos);
                if (!player.method_37908().method_8608()) {
                    player.method_43496(class_2561.method_43469(
                        "item.galdelix.hook_selector.bound_right", 
                        selectedPos.method_10263(), selectedPos.method_10264(), selectedPos.method_10260()));
                }
            }
            else {
                if (!player.method_37908().method_8608()) {
                    player.method_43496(class_2561.method_43471(
                        "item.galdelix.hook_selector.already_bound"));
                }
            }
            
            // Success is returned whenever a selection exists, even when both hooks were already
            // bound and nothing changed.
            return class_1269.field_5812;
        }
        
        if (!player.method_37908().method_8608()) {
            player.method_43496(class_2561.method_43471("item.galdelix.hook_selector.no_selection"));
        }
        // With no stored selection the interaction fails after a hint on how to select.
        return class_1269.field_5814;
    }
    
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only informs the player: the held stack and its selection come back unchanged.
        class_1799 stack = player.method_5998(hand);
        
        // Right-click in the air shows selected block info
        class_2338 selectedPos = getSelectedPos(player);
        if (selectedPos != null) {
            if (!level.method_8608()) {
                player.method_43496(class_2561.method_43469(
                    "item.galdelix.hook_selector.selected", 
                    selectedPos.method_10263(), selectedPos.method_10264(), selectedPos.method_10260()));
                player.method_43496(class_2561.method_43471("item.galdelix.hook_selector.right_click_marker"));
            }
        } else {
            if (!level.method_8608()) {
                player.method_43496(class_2561.method_43471("item.galdelix.hook_selector.select_hint"));
            }
        }
        
        return class_1271.method_22427(stack);
    }
    
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        
        // Only shift+right-click to select block
        if (player == null || !player.method_5715()) {
            return class_1269.field_5811;
        }
        
        class_2338 pos = context.method_8037();
        class_1799 stack = context.method_8041();
        class_1937 level = context.method_8045();
        
        // Store position in the item's custom data
        class_2487 tag = new class_2487();
        tag.method_10569("SelectedX", pos.method_10263());
        tag.method_10569("SelectedY", pos.method_10264());
        tag.method_10569("SelectedZ", pos.method_10260());
        // The fresh compound becomes the whole custom data component, so any other keys on the
        // stack are dropped.
        class_9279 customData = class_9279.method_57456(tag);
        stack.method_57379(class_9334.field_49628, customData);
        
        if (!level.method_8608()) {
            player.method_43496(class_2561.method_43469("item.galdelix.hook_selector.block_selected", 
                pos.method_10263(), pos.method_10264(), pos.method_10260()));
            player.method_43496(class_2561.method_43471("item.galdelix.hook_selector.click_marker"));
        }
        
        return class_1269.field_5812;
    }
    
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, 
                          List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43471("item.galdelix.hook_selector.desc"));
        tooltipComponents.add(class_2561.method_43471("item.galdelix.hook_selector.usage"));
    }
    
    /**
     * The main hand wins only if it holds a selector with a stored position; otherwise the
     * off-hand selector's position, or null, is used. Instances of the defective subclass count as
     * selectors too.
     */
    private class_2338 getSelectedPos(class_1657 player) {
        // Check both hands for the item with selected position
        class_1799 mainStack = player.method_6047();
        if (mainStack.method_7909() instanceof VMEHookSelectorItem) {
            class_2338 pos = getPosFromStack(mainStack);
            if (pos != null) return pos;
        }
        
        class_1799 offStack = player.method_6079();
        if (offStack.method_7909() instanceof VMEHookSelectorItem) {
            return getPosFromStack(offStack);
        }
        
        return null;
    }
    
    /**
     * Only SelectedX marks a selection; Y and Z are read without their own check because
     * method_7884 writes all three keys together.
     */
    private class_2338 getPosFromStack(class_1799 stack) {
        class_9279 customData = stack.method_57824(class_9334.field_49628);
        if (customData != null) {
            class_2487 tag = customData.method_57461();
            if (tag.method_10545("SelectedX")) {
                return new class_2338(
                    tag.method_10550("SelectedX"),
                    tag.method_10550("SelectedY"),
                    tag.method_10550("SelectedZ")
                );
            }
        }
        return null;
    }
}
