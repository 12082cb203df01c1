package net.galdelix.util;

import java.util.Random;
import java.util.UUID;

public class PlayerHeightUtil
{
	// Configurable constants - adjust these to change the range
	private static final float MIN_HEIGHT = 0.85f;
	private static final float MAX_HEIGHT = 1.25f;
	private static final float BASE_HEIGHT = 1.0f; // Vanilla player height
	/**
	 * The same UUID always yields the same height in [0.85, 1.25], rounded to hundredths. Example:
	 * nextFloat 0.5 gives 0.85 + 0.5 × 0.40 = 1.05.
	 */
	public static float getHeightForUUID(UUID uuid)
	{
		// Use UUID as seed for consistent random generation
		long seed = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
		Random random = new Random(seed);

		// Generate height between min and max
		float heightRange = MAX_HEIGHT - MIN_HEIGHT;
		float height = MIN_HEIGHT + (random.nextFloat() * heightRange);

		// Round to 2 decimal places for nice values like 0.87, 1.23, etc.
		return Math.round(height * 100.0f) / 100.0f;
	}

	/**
	 * Get the base vanilla player height
	 */
	public static float getBaseHeight()
	{
		return BASE_HEIGHT;
	}

	/**
	 * Check if a height value is within the valid range
	 */
	public static boolean isValidHeight(float height)
	{
		return height >= MIN_HEIGHT && height <= MAX_HEIGHT;
	}

	/**
	 * Get the minimum possible height
	 */
	public static float getMinHeight()
	{
		return MIN_HEIGHT;
	}

	/**
	 * Get the maximum possible height
	 */
	public static float getMaxHeight()
	{
		return MAX_HEIGHT;
	}
}
