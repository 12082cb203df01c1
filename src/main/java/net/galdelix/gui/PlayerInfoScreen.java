/*
 * Shows a non-pausing panel of one player's profile: name, family, bloodline, titan status,
 * division, kill count, skill points, rank, squad and squad rank. Each frame, render draws the
 * translucent backdrop, then the widgets (only the close button added in init), then a black panel
 * and the title. After that comes one centred label–value row per entry, moving down 14 px per
 * row. Every value is read fresh each frame from the client-side data holders for the stored
 * player, so nothing is cached between frames.
 */
package net.galdelix.gui;

import daot.BloodlineClientData;
import daot.BloodlineType;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SquadData;
import net.galdelix.data.TitanPowerClientData;
import net.galdelix.rank.RankType;

public class PlayerInfoScreen extends class_437 {
    
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int LABEL_COLOR = 0xAAAAAA;
    private static final int VALUE_COLOR = 0xFFFFFF;
    private static final int TITLE_COLOR = 0xFFD700;
    /**
     * The player whose data every row is looked up for; set once in the constructor.
     */
    private final class_746 player;
    
    public PlayerInfoScreen(class_746 player) {
        super(class_2561.method_43471("gui.galdelix.player_info.title"));
        this.player = player;
    }
    
    @Override
    protected void method_25426() {
        // The only widget is an 80 × 20 close button, centred horizontally with its top 40 px
        // above the bottom edge; pressing it calls method_25419.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.galdelix.close"), (button) -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 40, this.field_22790 - 40, 80, 20)
                .method_46431());
    }
    
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Simple solid background - no blur
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000); // Semi-transparent black overlay
    }
    
    /**
     * The backdrop is drawn explicitly before super so the button sits over the dark overlay; the
     * panel and all rows are drawn after super, on top of both.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Render background first
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        
        // Then render widgets
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        
        int centerX = this.field_22789 / 2;
        int y = 30; // Start with padding from top
        int lineHeight = 14; // Spacing between lines
        
        // Calculate total height needed for background
        int totalLines = 11; // Rows covered by the background
        // 11 × 14 = 154 px, so with the 5 px margin above the title the panel spans y 25 to 179.
        int totalHeight = totalLines * lineHeight;
        int backgroundWidth = 200; // Width for all text
        
        // Center the background under all text
        int backgroundX = centerX - (backgroundWidth / 2);
        int backgroundY = y - 5;
        
        // Draw single background for all text
        guiGraphics.method_25294(backgroundX, backgroundY, backgroundX + backgroundWidth, backgroundY + totalHeight, 0xFF000000);
        
        // Title drawn on top of background
        int titleWidth = this.field_22793.method_27525(this.field_22785);
        // The title is centred by its measured width and followed by a 25 px gap, so the first row
        // starts at y 55.
        guiGraphics.method_51439(this.field_22793, this.field_22785, 
                centerX - titleWidth / 2, y, TITLE_COLOR, true);
        y += 25;
        
        // Player info
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.name", 
                this.player.method_5477().getString(), centerX, y);
        y += lineHeight;
        
        // Family
        PlayerFamilyData familyData = PlayerFamilyData.get(this.player);
        // A missing family falls back to the translated "none" text.
        String familyName = familyData.getFamily() != null ? 
                familyData.getFamily().getTranslatedDisplayName().getString() : 
                class_2561.method_43471("family.galdelix.none").getString();
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.family", familyName, centerX, y);
        y += lineHeight;
        
        // Bloodline
        String bloodline = getBloodlineInfo();
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.bloodline", bloodline, centerX, y);
        y += lineHeight;
        
        // Titan Shifter Status
        String titanInfo = getTitanShifterInfo();
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.titan", titanInfo, centerX, y);
        y += lineHeight;
        
        // Division
        PlayerRankData rankData = PlayerRankData.get(this.player);
        // Division follows the same pattern with its own translated fallback; rankData is reused
        // for the kills and rank rows.
        String division = rankData.hasDivision() ? 
                rankData.getDivision().getTranslatedDisplayName().getString() : 
                class_2561.method_43471("division.galdelix.none").getString();
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.division", division, centerX, y);
        y += lineHeight;
        
        // Kills
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.kills", 
                String.valueOf(rankData.getTotalTitanKills()), centerX, y);
        y += lineHeight;
        
        // Skill Points
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.skill_points", 
                String.valueOf(PlayerSkillData.get(this.player).getSkillPoints()), centerX, y);
        y += lineHeight;
        
        // Rank
        String rank = rankData.getRank() != RankType.NONE ? 
                rankData.getFormattedRank().getString() : 
                class_2561.method_43471("rank.galdelix.none").getString();
        
        // Add kill progress if player has a division
        if (rankData.hasDivision()) {
            // With a division, the rank row gets a progress suffix in the label colour; for
            // example, 3 of 10 kills gives "[3/10]".
            String killsProgress = "[" + rankData.getKillsTowardsNextRank() + "/" + rankData.getKillsRequiredForNextRank() + "]";
            drawInfoLineWithExtra(guiGraphics, "gui.galdelix.player_info.rank", rank, killsProgress, centerX, y);
        } else {
            drawInfoLine(guiGraphics, "gui.galdelix.player_info.rank", rank, centerX, y);
        }
        y += lineHeight;
        
        // Squad
        SquadData squadData = SquadData.get(this.player);
        // Unlike the other fallbacks, this "None" is a literal string, not a translation.
        String squad = squadData.isInSquad() ? squadData.getSquadName() : "None";
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.squad", squad, centerX, y);
        y += lineHeight;
        
        // Squad Rank
        String squadRank = getSquadRank(squadData);
        drawInfoLine(guiGraphics, "gui.galdelix.player_info.squad_rank", squadRank, centerX, y);
        y += lineHeight;
    }
    
    /**
     * Measures the translated label plus ": " and the value, then centres the pair on centerX;
     * widths 40 and 30 give startX = centerX − 35. A black strip reaches 2 px past each side, 1 px
     * above and 9 px below y, behind the row's text.
     */
    private void drawInfoLine(class_332 guiGraphics, String labelKey, String value, int centerX, int y) {
        String label = class_2561.method_43471(labelKey).getString() + ": ";
        int labelWidth = this.field_22793.method_1727(label);
        int valueWidth = this.field_22793.method_1727(value);
        int totalWidth = labelWidth + valueWidth;
        int startX = centerX - totalWidth / 2;
        
        // Draw line background, label and value
        guiGraphics.method_25294(startX - 2, y - 1, startX + totalWidth + 2, y + 9, 0xFF000000);
        guiGraphics.method_51433(this.field_22793, label, startX, y, LABEL_COLOR, true);
        guiGraphics.method_51433(this.field_22793, value, startX + labelWidth, y, VALUE_COLOR, true);
    }
    
    /**
     * Same layout as drawInfoLine with a third part. The width adds a 4 px gap before the extra
     * text, and the same 4 is added again when placing it, so the two must change together.
     */
    private void drawInfoLineWithExtra(class_332 guiGraphics, String labelKey, String value, String extra, int centerX, int y) {
        String label = class_2561.method_43471(labelKey).getString() + ": ";
        int labelWidth = this.field_22793.method_1727(label);
        int valueWidth = this.field_22793.method_1727(value);
        int extraWidth = this.field_22793.method_1727(extra);
        int totalWidth = labelWidth + valueWidth + extraWidth + 4; // 4px spacing between value and extra
        int startX = centerX - totalWidth / 2;
        
        // Draw line background, label, value and extra
        guiGraphics.method_25294(startX - 2, y - 1, startX + totalWidth + 2, y + 9, 0xFF000000);
        guiGraphics.method_51433(this.field_22793, label, startX, y, LABEL_COLOR, true);
        guiGraphics.method_51433(this.field_22793, value, startX + labelWidth, y, VALUE_COLOR, true);
        guiGraphics.method_51433(this.field_22793, extra, startX + labelWidth + valueWidth + 4, y, LABEL_COLOR, true);
    }
    
    /**
     * Formats the bloodline enum name with only its first character upper case, so a name like
     * ABC_DEF becomes "Abc_def". A null bloodline gives "None", and any exception from the lookup
     * or formatting gives "Unknown".
     */
    private String getBloodlineInfo() {
        try {
            BloodlineType bloodline = BloodlineClientData.get(this.player.method_5667());
            if (bloodline == null) {
                return "None";
            }
            return bloodline.name().charAt(0) + bloodline.name().substring(1).toLowerCase();
        } catch (Exception e) {
            return "Unknown";
        }
    }
    
    /**
     * Riding takes priority: on a vehicle whose fully qualified class name contains "Titan" or
     * "titan", the row reads "Active - " plus the extracted name. Otherwise the synced titan power
     * string is used unless it equals "NONE", capitalised like the bloodline and followed by "
     * Titan".
     */
    private String getTitanShifterInfo() {
        // Check if riding a titan
        if (this.player.method_5765()) {
            class_1297 vehicle = this.player.method_5854();
            if (vehicle != null) {
                String vehicleClass = vehicle.getClass().getName();
                if (vehicleClass.contains("Titan") || vehicleClass.contains("titan")) {
                    return "Active - " + extractTitanName(vehicleClass);
                }
            }
        }
        
        // Check if player has titan power
        String titanPower = TitanPowerClientData.get(this.player.method_5667());
        if (!titanPower.equals("NONE")) {
            // Capitalize first letter
            return titanPower.charAt(0) + titanPower.substring(1).toLowerCase() + " Titan";
        }
        
        return "None";
    }
    
    /**
     * Tests substrings of the fully qualified class name in a fixed order and returns the first
     * match. Order therefore matters: a name containing both "Attack" and "Beast" yields "Attack
     * Titan", and package segments are matched too. "Fritz" maps to "Founding Titan", and no match
     * gives "Unknown Titan".
     */
    private String extractTitanName(String className) {
        // Extract readable name from class name
        if (className.contains("Frieda")) return "Frieda Titan";
        if (className.contains("Levi")) return "Levi Titan";
        if (className.contains("Fish")) return "Fish Titan";
        if (className.contains("Attack")) return "Attack Titan";
        if (className.contains("Armored")) return "Armored Titan";
        if (className.contains("Beast")) return "Beast Titan";
        if (className.contains("Colossal")) return "Colossal Titan";
        if (className.contains("Female")) return "Female Titan";
        if (className.contains("Warhammer")) return "Warhammer Titan";
        if (className.contains("Fritz")) return "Founding Titan";
        if (className.contains("Wildmutt")) return "Wildmutt Titan";
        if (className.contains("Jaw")) return "Jaw Titan";
        if (className.contains("Cart")) return "Cart Titan";
        return "Unknown Titan";
    }
    
    /**
     * The leader check runs before the member check, so a player satisfying both shows as
     * "Leader"; someone in a squad who matches neither gets "Unknown".
     */
    private String getSquadRank(SquadData squadData) {
        if (!squadData.isInSquad()) {
            return "N/A";
        }
        
        if (squadData.isSquadLeader(this.player)) {
            return "Leader";
        } else if (squadData.isSquadMember(this.player)) {
            return "Member";
        }
        
        return "Unknown";
    }
    
    @Override
    public boolean method_25421() {
        return false; // Don't pause the game
    }
    
    @Override
    public void method_25419() {
        // Reached from the close button; it only delegates to the base close behaviour.
        super.method_25419();
    }
}
