/*
 * Keeps a list of saved skin URLs, each with a slim-model flag, in a pretty-printed JSON file in
 * the loader's config directory. load replaces the in-memory list with the file's contents.
 * addSkin changes the list and then rewrites the whole file at once.
 */
package net.galdelix.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedSkinManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("GaldeLix-SavedSkins");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("galdelix_saved_skins.json");

    private static List<SavedSkin> savedSkins = new ArrayList<>();

    public record SavedSkin(String url, boolean isSlimModel) {}

    public static void load() {
        // When the file is absent, the list already in memory is kept as it is.
        if (!Files.exists(CONFIG_PATH)) return;
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            savedSkins = GSON.fromJson(reader, new TypeToken<List<SavedSkin>>(){}.getType());
            // An empty file makes Gson return null, so the list is reset to an empty one.
            if (savedSkins == null) savedSkins = new ArrayList<>();
            LOGGER.info("Loaded {} saved skins.", savedSkins.size());
        } catch (Exception e) {
            LOGGER.error("Failed to load saved skins", e);
            // If reading or parsing fails, the list starts empty. The next save writes whatever
            // the list holds at that point.
            savedSkins = new ArrayList<>();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(savedSkins, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save skins", e);
        }
    }

    public static List<SavedSkin> getSavedSkins() {
        // This returns the live list, so any change a caller makes to it is what the next save
        // writes.
        return savedSkins;
    }

    public static void addSkin(String url, boolean isSlimModel) {
        // An entry matches only when both the URL and the model flag are equal. Adding an existing
        // entry moves it to the end instead of duplicating it.
        savedSkins.removeIf(s -> s.url().equals(url) && s.isSlimModel() == isSlimModel);
        savedSkins.add(new SavedSkin(url, isSlimModel));
        // Write failures are only logged, and the in-memory list keeps the change.
        save();
    }
}
