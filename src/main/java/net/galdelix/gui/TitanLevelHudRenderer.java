package net.galdelix.gui;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.galdelix.GaldeLixConfig;
import net.galdelix.data.TitanLevelClientData;

public class TitanLevelHudRenderer implements HudRenderCallback {
    private static final class_2960 BAR_EMPTY = class_2960.method_60655("galdelix", "textures/gui/xpbar_background.png");
    private static final class_2960 BAR_FULL = class_2960.method_60655("galdelix", "textures/gui/xpbar_fill100.png");
    private static final int BAR_WIDTH = 11;
    private static final int BAR_HEIGHT = 98;
    
    @Override
    public void onHudRender(class_332 guiGraphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        
        // Don't render if progression system is disabled
        if (!GaldeLixConfig.syncedServer.progressionSystemEnabled) {
            return;
        }
        
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }
        
        TitanLevelClientData.Data data = TitanLevelClientData.get(client.field_1724.method_5667());
        
        // Don't render at max level (no more leveling possible)
        if (data.level >= 10 && data.currentXp == 0.0f) {
            return;
        }
        
        // Position - vertical bar on right side
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int x = screenWidth - BAR_WIDTH - 5;
        int y = screenHeight - BAR_HEIGHT - 5;
        
        // Calculate progress (0.0 to 1.0)
        float progress = getProgress(data);
        // Truncation rounds down: level 2 with 125 XP gives 125 / 250 = 0.5, so 49 of 98 px are
        // filled.
        int filledHeight = (int)(BAR_HEIGHT * progress);
        
        // Draw empty bar (background)
        guiGraphics.method_25290(BAR_EMPTY, x, y, 0, 0, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        
        // Draw filled portion from bottom (vertical) - source offset moves up as it fills
        if (filledHeight > 0) {
            int emptyHeight = BAR_HEIGHT - filledHeight;
            // Source V offset = emptyHeight, V size = filledHeight
            guiGraphics.method_25290(BAR_FULL, x, y + emptyHeight, 0, emptyHeight, BAR_WIDTH, filledHeight, BAR_WIDTH, BAR_HEIGHT);
        }
        
        // Draw level number ABOVE the bar
        String levelText = String.valueOf(data.level);
        int textX = x + (BAR_WIDTH - client.field_1772.method_1727(levelText)) / 2;
        int textY = y - 10; // Position above the bar
        
        // Draw text with shadow
        guiGraphics.method_51433(client.field_1772, levelText, textX + 2, textY + 1, 0xFF000000, false);
        guiGraphics.method_51433(client.field_1772, levelText, textX + 1, textY, 0xFFD2B48C, false);
    }
    
    private float getProgress(TitanLevelClientData.Data data) {
        // Levels 10 and up must return here, because the table below only covers levels 0–9.
        if (data.level >= 10) return 1.0f;
        
        // Entry n is the XP needed to finish level n: 50 at level 0, up to 1000 at level 9.
        int[] requirements = {50, 150, 250, 350, 450, 550, 650, 750, 850, 1000};
        int required = requirements[data.level];
        
        return (float)data.currentXp / (float)required;
    }
}
