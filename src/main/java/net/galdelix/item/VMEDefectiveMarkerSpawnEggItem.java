/*
 * Places a defective VME marker entity one block above the clicked block, centered and locked to
 * the player's facing. It then tells the player how to set the marker up with the defective hook
 * selector, and a non-creative player lacking that selector receives one. All of this runs only on
 * the server, where one egg is used up.
 */
package net.galdelix.item;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.galdelix.GaldeLixMod;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.VMEDefectiveMarkerEntity;

public class VMEDefectiveMarkerSpawnEggItem extends class_1792 {
    
    public VMEDefectiveMarkerSpawnEggItem(class_1792.class_1793 properties) {
        super(properties);
    }
    
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // The marker always goes above the clicked block, whichever face was used: clicking (0,
        // 70, 0) puts it at (0.5, 71, 0.5).
        class_2338 pos = context.method_8037().method_10084();
        
        if (!level.method_8608() && level instanceof class_3218 serverLevel) {
            VMEDefectiveMarkerEntity marker = new VMEDefectiveMarkerEntity(
                GaldeLixEntities.VME_DEFECTIVE_MARKER, 
                serverLevel
            );
            marker.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
            
            if (context.method_8036() != null) {
                marker.setLockedYaw(context.method_8036().method_36454());
            }
            
            serverLevel.method_8649(marker);
            
            if (context.method_8036() != null) {
                context.method_8036().method_43496(class_2561.method_43470("§c§lDefective VME Marker spawned! Use §fVME Hook Selector §cto bind hooks, then right-click marker with empty hand."));
                
                // Give player Defective hook selector if they don't have one
                if (!context.method_8036().method_7337() && !context.method_8036().method_31548().method_7379(new class_1799(GaldeLixMod.VME_HOOK_SELECTOR_DEFECTIVE))) {
                    context.method_8036().method_31548().method_7394(new class_1799(GaldeLixMod.VME_HOOK_SELECTOR_DEFECTIVE));
                    context.method_8036().method_43496(class_2561.method_43470("§7Given Defective VME Hook to bind hooks."));
                }
            }
            
            // One egg is removed on every server-side spawn; this method has no creative-mode
            // check here.
            context.method_8041().method_7934(1);
            return class_1269.field_5812;
        }
        
        // Client calls and non-server worlds skip spawning and report the consume result.
        return class_1269.field_21466;
    }
}
