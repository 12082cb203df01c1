package net.galdelix.client;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages custom per-player skin textures from HTTP URLs.
 * Textures are downloaded from URLs and registered with Minecraft's TextureManager
 * under the galdelix mod namespace, completely independent of vanilla skin caching.
 */
public class CustomSkinManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("GaldeLix-CustomSkin");
    /**
     * The constructor is private, so this is the only instance, and all of its state lives in
     * static maps.
     */
    private static final CustomSkinManager INSTANCE = new CustomSkinManager();

    /**
     * Allowed skin dimensions (must be square)
     */
    private static final Set<Integer> ALLOWED_SIZES = Set.of(512, 1024, 2048, 4096);

    /**
     * Maps URL string to its registered texture ID.
     * Deduplicates - same URL = same texture shared across players.
     */
    private static final Map<String, class_2960> urlTextures = new ConcurrentHashMap<>();

    /**
     * Maps player UUID to their current custom skin URL.
     */
    private static final Map<UUID, String> playerUrls = new ConcurrentHashMap<>();

    /**
     * Maps player UUID to whether they use slim model.
     */
    private static final Map<UUID, Boolean> playerModels = new ConcurrentHashMap<>();

    /**
     * Tracks which URLs are currently being downloaded to avoid concurrent duplicates.
     */
    private static final Set<String> downloading = ConcurrentHashMap.newKeySet();

    /**
     * Thread pool dedicated to HTTP downloads.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "GaldeLix-SkinDownloader");
        // Daemon threads, so a pending download never keeps the JVM from exiting.
        t.setDaemon(true);
        return t;
    });

    private CustomSkinManager() {}

    public static CustomSkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets a custom skin URL for a player. Triggers async download if not cached.
     */
    public void setSkinUrl(UUID playerUuid, String url, boolean isSlimModel) {
        // A null or blank URL is taken as a request to remove the player's custom skin.
        if (url == null || url.trim().isEmpty()) {
            clearSkin(playerUuid);
            return;
        }

        // Store player-URL mapping and model type immediately
        playerModels.put(playerUuid, isSlimModel);
        // The mapping is stored before the texture exists, so getSkinTexture returns null until
        // the download and registration finish.
        playerUrls.put(playerUuid, url);

        // Start async download if not already cached or downloading
        getOrDownloadUrl(url);
    }

    /**
     * Returns the texture ID for a URL, downloading it if needed.
     * Returns null if still downloading or failed.
     */
    public class_2960 getOrDownloadUrl(String url) {
        // Entries are only ever added to urlTextures and never removed, so a key found here is
        // still present for the get.
        if (urlTextures.containsKey(url)) {
            return urlTextures.get(url);
        }

        // Already downloading, don't start another
        if (!downloading.add(url)) {
            return null;
        }

        // Download async
        DOWNLOAD_EXECUTOR.submit(() -> {
            try {
                LOGGER.info("Downloading custom skin from {}", url);
                class_1011 image = downloadImage(url);

                // Null covers a non-200 status, an oversized response and any parse or connection
                // error. The finally below still clears the URL, so a later call retries.
                if (image == null) {
                    LOGGER.warn("Failed to download skin image from {}", url);
                    return;
                }

                // Validate dimensions: must be square and one of the allowed sizes
                int width = image.method_4307();
                int height = image.method_4323();
                // For example, 1024x1024 is accepted, while 64x64 or 1024x512 is rejected and its
                // image is closed.
                if (width != height || !ALLOWED_SIZES.contains(width)) {
                    LOGGER.warn("Invalid skin dimensions {}x{} from {}. Must be square and one of: {}", width, height, url, ALLOWED_SIZES);
                    image.close();
                    return;
                }

                // Must register texture on the render thread
                class_310.method_1551().execute(() -> {
                    try {
                        class_1043 dynamicTexture = new class_1043(image);
                        // String.hashCode is fixed for a given string, so the same URL always maps
                        // to the same texture path.
                        String safeName = Integer.toHexString(url.hashCode());
                        class_2960 textureId = class_2960.method_60655("galdelix", "custom_skin_" + safeName);

                        class_310.method_1551().method_1531().method_4616(textureId, dynamicTexture);
                        // The URL is cached only after method_4616 returns, so getSkinTexture
                        // never hands out an id whose registration threw.
                        urlTextures.put(url, textureId);
                        LOGGER.info("Registered custom skin texture for URL ({}x{})", width, height);
                    } catch (Exception e) {
                        LOGGER.error("Failed to register custom skin texture", e);
                        // The image is closed only when registration fails; on success it stays
                        // open, having been passed to class_1043.
                        image.close();
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Error downloading skin from {}", url, e);
            } finally {
                downloading.remove(url);
            }
        });

        return null; // Not ready yet
    }

    /**
     * Clears a player's custom skin.
     */
    public void clearSkin(UUID playerUuid) {
        playerUrls.remove(playerUuid);
        playerModels.remove(playerUuid);
    }

    /**
     * Gets the texture ID for a player if they have a custom skin and it's downloaded.
     * Returns null if no custom skin or still downloading.
     */
    public class_2960 getSkinTexture(UUID playerUuid) {
        String url = playerUrls.get(playerUuid);
        if (url != null) {
            return urlTextures.get(url);
        }
        return null;
    }

    /**
     * Checks if a player uses the slim model.
     */
    public boolean isSlimModel(UUID playerUuid) {
        // A player with no entry defaults to false.
        return playerModels.getOrDefault(playerUuid, false);
    }

    /**
     * Clears all custom skins.
     */
    public void clearAll() {
        playerUrls.clear();
        playerModels.clear();
        // URL textures stay registered for reuse
    }

    /**
     * Downloads an image from the given URL and returns it as a NativeImage.
     */
    private class_1011 downloadImage(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = URI.create(urlString).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Timeouts are in milliseconds: 10 s to connect and 15 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "GaldeLix-Mod/1.0");

            // Check content length (reject if > 16MB)
            int contentLength = connection.getContentLength();
            if (contentLength > 16 * 1024 * 1024) {
                LOGGER.warn("Skin image too large: {} bytes", contentLength);
                return null;
            }

            int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, yields null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LOGGER.warn("HTTP {} when downloading skin from {}", responseCode, urlString);
                return null;
            }

            try (InputStream is = connection.getInputStream()) {
                return class_1011.method_4309(is);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to download image from {}", urlString, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns and exceptions.
                connection.disconnect();
            }
        }
    }
}
