/*
 * Shows either a hold-to-revive prompt for an aimed-at downed player or a progress bar while
 * actively reviving. An active revive target takes priority over the aimed one. Nothing is drawn
 * when there is no player, the options flag field_1842 is set, a screen is open, or the chosen
 * target has no downed state.
 */
package net.galdelix.gui;

import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;
import net.galdelix.client.DownedClientHandler;

public final class ReviveProgressHudRenderer implements HudRenderCallback {
	@Override
	public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1724 == null || minecraft.field_1690.field_1842 || minecraft.field_1755 != null) {
			return;
		}

		UUID targetUuid = DownedClientHandler.reviveTarget();
		boolean activelyReviving = targetUuid != null;
		if (targetUuid == null) {
			targetUuid = DownedClientHandler.aimedReviveTarget(minecraft);
		}
		DownedClientHandler.ClientDownedState state = DownedClientHandler.state(targetUuid);
		if (state == null) {
			return;
		}

		int width = minecraft.method_22683().method_4486();
		int height = minecraft.method_22683().method_4502();
		// The bar is 190 px wide but shrinks to keep 16 px margins on narrow screens; a width of
		// 160 gives 128.
		int barWidth = Math.min(190, width - 32);
		int barHeight = 10;
		int left = (width - barWidth) / 2;
		int top = height - 72;
		if (!activelyReviving) {
			graphics.method_27534(minecraft.field_1772, class_2561.method_43469("hud.galdelix.revive.hold", state.playerName()), width / 2, top - 12, 0xFFFFFFFF);
			return;
		}

		float progress = class_3532.method_15363(state.reviveProgress(), 0.0F, 1.0F);
		// The fill uses the inner width inside a 1 px border; a 190 px bar at progress 0.5 gives
		// round(188 × 0.5) = 94.
		int fillWidth = Math.round((barWidth - 2) * progress);
		graphics.method_25294(left - 1, top - 1, left + barWidth + 1, top + barHeight + 1, 0xCC000000);
		graphics.method_25294(left, top, left + barWidth, top + barHeight, 0xFF381111);
		graphics.method_25294(left + 1, top + 1, left + 1 + fillWidth, top + barHeight - 1, 0xFFD84C45);

		class_2561 label = class_2561.method_43469(
				"hud.galdelix.revive.progress",
				state.playerName(),
				Math.round(progress * 100.0F),
				state.reviverCount()
		);
		graphics.method_27534(minecraft.field_1772, label, width / 2, top - 12, 0xFFFFFFFF);
	}
}
