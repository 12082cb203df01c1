package net.galdelix.handler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.galdelix.network.VMETestAnimationPacket;

/**
 * VME アニメーション用ハンドラー（現在はアニメーションを再生しない）
 */
@Environment(EnvType.CLIENT)
public class VMEAnimationHandler {
	
	/**
	 * 開始アニメーション用（現在は何もしない）
	 */
	public static void playStartAnimation(Object player) {
	}
	
	/**
	 * ループアニメーション用（現在は何もしない）
	 */
	public static void playLoopAnimation(Object player) {
	}
	
	/**
	 * アニメーション停止用（現在は何もしない）
	 */
	public static void stopAnimation(Object player) {
	}
	
	/**
	 * パケット受信時の処理（現在は何もしない）
	 */
	public static void handleAnimationPacket(VMETestAnimationPacket packet) {
	}
}
