/*
 * Tracks one player's titan level and the XP carried toward the next level, and turns that level
 * into scale commands and a family-based health value on the server. addXp is where progress
 * enters: it adds the amount, spends XP on as many level-ups as the table allows, applies scaling
 * on each level-up and then syncs level and XP to the client. applyFullPehkuiScaling reapplies the
 * same effects from the stored level, or resets the scales when the progression system is disabled
 * in the server config. Level and XP are saved in a nested tag under a fixed key.
 */
package net.galdelix.data;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.galdelix.GaldeLixConfig;
import net.galdelix.family.FamilyType;
import net.galdelix.network.SyncTitanLevelPacket;

public class PlayerTitanLevelData {
    /**
     * Key of the nested compound that readFromNbt and writeToNbt use inside the player's tag.
     */
    private static final String DATA_KEY = "titan_level_data";
    
    public interface DataAccessor {
        PlayerTitanLevelData galdelix$getTitanLevelData();
    }
    
    public static PlayerTitanLevelData get(class_1657 player) {
        // The player class must implement DataAccessor, or this cast fails.
        return ((DataAccessor) player).galdelix$getTitanLevelData();
    }
    
    /**
     * Levels 0 to 9 index the ten-entry XP_REQUIREMENTS table; 10 or higher counts as max level.
     */
    private int level = 0;
    /**
     * XP left over after the last level-up, not a lifetime total.
     */
    private float currentXp = 0;
    
    // XP requirements per level (10 levels total)
    public static final int[] XP_REQUIREMENTS = {50, 150, 250, 350, 450, 550, 650, 750, 850, 1000};
    
    // XP sources
    public static final float XP_TITAN_KILL = 15.0f;
    public static final float XP_MOVING = 0.005f;
    public static final float XP_RECEIVE_DAMAGE = 0.1f;
    public static final float XP_DO_DAMAGE = 0.1f;
    
    public int getLevel() {
        return level;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public float getCurrentXp() {
        return currentXp;
    }
    
    public void setCurrentXp(float currentXp) {
        this.currentXp = currentXp;
    }
    
    public int getXpForNextLevel() {
        // Returns -1 at max level; otherwise returns the table entry for the current level, for
        // example 250 at level 2.
        if (level >= 10) return -1; // Max level reached
        return XP_REQUIREMENTS[level];
    }
    
    public float getProgressToNextLevel() {
        if (level >= 10) return 1.0f;
        int required = XP_REQUIREMENTS[level];
        // The result is a fraction toward the next level: 125 XP at level 2 gives 125 / 250 = 0.5.
        return currentXp / required;
    }
    
    public boolean isMaxLevel() {
        return level >= 10;
    }
    
    public void addXp(float amount, class_3222 player) {
        if (!GaldeLixConfig.server.progressionSystemEnabled) {
            return;
        }
        // At max level any further XP is discarded and no sync is sent.
        if (isMaxLevel()) return;
        
        currentXp += amount;
        
        // Check for level ups
        while (!isMaxLevel() && currentXp >= XP_REQUIREMENTS[level]) {
            // The loop lets one large gain cross several levels, and the excess carries over.
            // Starting at level 0 with 40 XP, adding 120 gives 160; the loop spends 50 to reach
            // level 1 and keeps 110, which is below the 150 needed for the next level.
            currentXp -= XP_REQUIREMENTS[level];
            levelUp(player);
        }
        
        // Sync to client
        sync(player);
    }
    
    private void levelUp(class_3222 player) {
        // The level is incremented before scaling, so the new level drives the multipliers and the
        // chat message.
        level++;
        
        // Apply Pehkui scaling and health
        applyPehkuiScaling(player);
        
        // Message
        player.method_43502(class_2561.method_43469("message.galdelix.titan_level.up", level), false);
    }
    
    private void applyPehkuiScaling(class_3222 player) {
        if (!GaldeLixConfig.server.progressionSystemEnabled) {
            return;
        }
        // Each multiplier grows linearly with level; at level 4, motion is 1.2, defense 1.1 and
        // attack 1.4.
        float motionScale = 1.0f + (level * 0.05f);
        float defenseScale = 1.0f + (level * 0.025f);
        float attackScale = 1.0f + (level * 0.10f);
        
        // Execute commands (Server side)
        runCommand(player, "scale set pehkui:motion " + motionScale + " " + player.method_7334().getName());
        runCommand(player, "scale set pehkui:defense " + defenseScale + " " + player.method_7334().getName());
        runCommand(player, "scale set pehkui:attack " + attackScale + " " + player.method_7334().getName());
        
        // Apply Health Attribute Scaling based on Family
        // Health = Config Base + (TitanLevel * 2.0)
        FamilyType family = PlayerFamilyData.get(player).getFamily();
        GaldeLixConfig.FamilyAttributes familyAttributes = GaldeLixConfig.getFamilyAttributes(family);
        
        double familyHealthBase = familyAttributes.maxHealthBase;
        // The health value is the family's configured base plus 2 per level, so a base of 20 at
        // level 3 gives 26.
        player.method_5996(class_5134.field_23716).method_6192(familyHealthBase + (level * 2.0));
        player.method_6033(player.method_6032()); // Re-apply health against the new maximum
    }
    
    public void applyFullPehkuiScaling(class_3222 player) {
        if (!GaldeLixConfig.server.progressionSystemEnabled) {
            // With progression off, the three scales go back to 1.0 and the health attribute is
            // left as it is.
            resetProgressionScaling(player);
            return;
        }
        // Uses the same formulas as level-up scaling, applied from the stored level in a single
        // call.
        float motionScale = 1.0f + (level * 0.05f);
        float defenseScale = 1.0f + (level * 0.025f);
        float attackScale = 1.0f + (level * 0.10f);
        
        // Execute commands (Server side)
        runCommand(player, "scale set pehkui:motion " + motionScale + " " + player.method_7334().getName());
        runCommand(player, "scale set pehkui:defense " + defenseScale + " " + player.method_7334().getName());
        runCommand(player, "scale set pehkui:attack " + attackScale + " " + player.method_7334().getName());
        
        // Apply Health Attribute Scaling based on Family
        FamilyType family = PlayerFamilyData.get(player).getFamily();
        GaldeLixConfig.FamilyAttributes familyAttributes = GaldeLixConfig.getFamilyAttributes(family);
        
        double familyHealthBase = familyAttributes.maxHealthBase;
        player.method_5996(class_5134.field_23716).method_6192(familyHealthBase + (level * 2.0));
        player.method_6033(player.method_6032());
    }

    private void resetProgressionScaling(class_3222 player) {
        String playerName = player.method_7334().getName();
        runCommand(player, "scale set pehkui:motion 1.0 " + playerName);
        runCommand(player, "scale set pehkui:defense 1.0 " + playerName);
        runCommand(player, "scale set pehkui:attack 1.0 " + playerName);
    }

    private static void runCommand(class_3222 player, String command) {
        // Without a server reference the command is skipped silently; otherwise it runs from a
        // command source built from the player.
        if (player.method_5682() != null) {
            player.method_5682().method_3734().method_44252(
                player.method_5671().method_9206(4).method_9217(), 
                command
            );
        }
    }
    
    public void sync(class_3222 player) {
        SyncTitanLevelPacket.sync(player, level, currentXp);
    }
    
    public void readFromNbt(class_2487 nbt) {
        // Reads from the compound stored under DATA_KEY, which mirrors writeToNbt.
        class_2487 data = nbt.method_10562(DATA_KEY);
        level = data.method_10550("level");
        currentXp = data.method_10583("currentXp");
    }
    
    public void writeToNbt(class_2487 nbt) {
        // Writes into a fresh nested compound, which replaces any earlier one stored under
        // DATA_KEY.
        class_2487 data = new class_2487();
        data.method_10569("level", level);
        data.method_10548("currentXp", currentXp);
        nbt.method_10566(DATA_KEY, data);
    }
}
