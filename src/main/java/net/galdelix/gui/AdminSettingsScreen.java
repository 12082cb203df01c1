/*
 * Lets a player edit the mod's settings across six tabs. The Client and Keybinds tabs act on local
 * state. The Server, Rules, Families and Progression tabs act on values read from a
 * SettingsSnapshotPacket. Each tab becomes a list of SettingEntry rows, mostly found by reflecting
 * over public instance fields of config objects. Boolean rows flip their value at once. Numeric
 * rows collect typed text in the drafts map, which is parsed into the fields only when Save is
 * pressed. A server save sends the configs back as JSON in an UpdateSettingsPacket. Widgets are
 * rebuilt by method_41843 after each state change, while rendering recomputes the same entry list
 * and scroll window, so the two must agree on row order and geometry.
 */
package net.galdelix.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.GaldeLixModClient;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.family.FamilyType;
import net.galdelix.mixin.ScreenAccessor;
import net.galdelix.network.SettingsSnapshotPacket;
import net.galdelix.network.UpdateSettingsPacket;

public final class AdminSettingsScreen extends class_437 {
    /**
     * Pretty-printing Gson that serializes the three config objects into the update packet on a
     * server save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Panel background image, stretched over the whole panel size computed by layout().
     */
    private static final class_2960 PANEL_TEXTURE = class_2960.method_60655("galdelix", "textures/gui/dialoge.png");
    /**
     * Width and height are passed both as the sampled region and as the full texture size, so the
     * entire image is drawn once, scaled to the panel.
     */
    private static final int TEXTURE_WIDTH = 470;
    private static final int TEXTURE_HEIGHT = 400;
    /**
     * Height of one setting or keybind row; used for widget placement, label drawing, visibleRows
     * and the scrollbar, so changing it moves all of them together.
     */
    private static final int ROW_HEIGHT = 31;
    /**
     * Row height of the family picker list; the renderer, the scroll handler and the click hit
     * test all divide by this value and must stay in step.
     */
    private static final int FAMILY_ROW_HEIGHT = 19;
    /**
     * ARGB text and fill colours; the low alpha bytes of the two background colours make rows
     * translucent over the panel texture.
     */
    private static final int INK = 0xff2b1c15;
    private static final int MUTED_INK = 0xff745949;
    private static final int ACCENT = 0xff8b3f2f;
    private static final int ROW_BACKGROUND = 0x2b4b3022;
    private static final int SELECTED_BACKGROUND = 0x705f3023;
    /**
     * Current tab; CLIENT and KEYBINDS work without a snapshot, the other tabs need
     * snapshotLoaded.
     */
    private Tab tab = Tab.CLIENT;
    /**
     * Copied from the snapshot; when false, server rows are shown but their controls are disabled
     * and a server save is refused.
     */
    private boolean operator;
    /**
     * Stays false until readSnapshot runs; until then server tabs draw a waiting message and get
     * no row widgets.
     */
    private boolean snapshotLoaded;
    /**
     * These three configs are parsed from the snapshot JSON; the entry builders and
     * applyNumericDrafts check for null before reflecting over them.
     */
    private GaldeLixConfig.ServerConfig serverConfig;
    private GaldeLixConfig.FamilyAttributesConfig familyConfig;
    private SkillProgressionConfig progressionConfig;
    /**
     * Rule toggles mirrored from the snapshot; gameRuleEntries binds each one through a getter and
     * setter closure, and saveChanges sends them back.
     */
    private boolean uncontrolledFirstTransformation;
    private boolean shifterStaminaRecoveryBoosts;
    private boolean moreWeaponsWarhammer;
    private boolean allowAbsorptionTitan;
    private boolean springProgression;
    private boolean allowAIShifters;
    private boolean shifterBleeding;
    private boolean instantShiftingLowLife;
    private boolean playerRevive;
    /** Integer rules are stored as plain fields here so they flow through
     * the same reflection-based edit path as the other numeric settings. */
    private final RuleValues ruleValues = new RuleValues();
    /**
     * Family whose attributes the Families tab currently edits.
     */
    private FamilyType selectedFamily = FamilyType.FRITZ;
    /**
     * Non-null only while waiting for the user to press a key or mouse button for this mapping;
     * the mouse and key handlers check it before anything else.
     */
    private net.minecraft.class_304 listeningKey;
    /**
     * Index of the first visible content row; clamped both when widgets are rebuilt and when rows
     * are drawn.
     */
    private int contentScroll;
    /**
     * Index of the first visible row in the family picker list, separate from the content scroll.
     */
    private int familyScroll;
    private String status = "Loading server settings...";
    private int statusColor = MUTED_INK;
    /**
     * Text typed into numeric inputs, keyed by entry id; it survives rebuilds and tab switches, is
     * parsed into fields on save, and is cleared by applySnapshot.
     */
    private final Map<String, String> drafts = new HashMap<>();
    /**
     * Lookup from entry id to numeric entry, used to match drafts to the fields they edit;
     * insertion order is kept.
     */
    private final Map<String, SettingEntry> numericEntries = new LinkedHashMap<>();

    public AdminSettingsScreen() {
        super(class_2561.method_43470("GaldeLix Settings"));
    }

    /**
     * Reads the snapshot before the first layout, so the first rebuild already has server values.
     */
    public AdminSettingsScreen(SettingsSnapshotPacket snapshot) {
        this();
        readSnapshot(snapshot);
    }

    /**
     * Initial widget setup simply runs the same rebuild used after every change.
     */
    protected void method_25426() {
        method_41843();
    }

    /**
     * Installs a fresh snapshot and drops drafts, because typed text was based on the old values.
     * Scroll is reset and the status line shows whether edits are allowed. The rebuild is skipped
     * while field_22787 is null and left to method_25426.
     */
    public void applySnapshot(SettingsSnapshotPacket snapshot) {
        readSnapshot(snapshot);
        drafts.clear();
        contentScroll = 0;
        status = operator ? "Server settings loaded." : "Read only: operator permission is required for server changes.";
        statusColor = operator ? 0xff46613e : ACCENT;
        if (field_22787 != null) {
            method_41843();
        }
    }

    /**
     * Parses the three JSON payloads and copies every scalar rule; the integer rules go into
     * ruleValues so they can be edited through reflection.
     */
    private void readSnapshot(SettingsSnapshotPacket snapshot) {
        operator = snapshot.operator();
        serverConfig = GaldeLixConfig.parseServerConfig(snapshot.serverConfigJson());
        familyConfig = GaldeLixConfig.parseFamilyAttributes(snapshot.familyConfigJson());
        progressionConfig = SkillProgressionConfig.parse(snapshot.progressionConfigJson());
        uncontrolledFirstTransformation = snapshot.uncontrolledFirstTransformation();
        shifterStaminaRecoveryBoosts = snapshot.shifterStaminaRecoveryBoosts();
        moreWeaponsWarhammer = snapshot.moreWeaponsWarhammer();
        allowAbsorptionTitan = snapshot.allowAbsorptionTitan();
        springProgression = snapshot.springProgression();
        allowAIShifters = snapshot.allowAIShifters();
        shifterBleeding = snapshot.shifterBleeding();
        ruleValues.instantShiftHealthPercentage  = snapshot.instantShiftHealthPercentage();
        instantShiftingLowLife = snapshot.instantShiftingLowLife();
        playerRevive = snapshot.playerRevive();
        ruleValues.playerBleedOutSeconds = snapshot.playerBleedOutSeconds();
        ruleValues.playerReviveSeconds = snapshot.playerReviveSeconds();
        // Set last, so the flag is raised only after every field above has been filled.
        snapshotLoaded = true;
    }

    /**
     * Clears all widgets, then adds the tab buttons, then Save and Done, then the row controls for
     * the current tab. The early returns leave server tabs without a snapshot, and the Keybinds
     * tab, without generic row controls.
     */
    protected void method_41843() {
        method_37067();
        Layout layout = layout();
        int tabGap = 3;
        // Splits the inner width evenly across the tabs after the gaps. For example, an inner
        // width of 444 with six tabs and a gap of 3 gives (444 - 15) / 6 = 71; the floor is 38.
        int tabWidth = Math.max(38, (layout.innerWidth() - tabGap * (Tab.values().length - 1)) / Tab.values().length);
        int tabX = layout.innerX();
        for (Tab value : Tab.values()) {
            var button = class_4185.method_46430(class_2561.method_43470(value.label), ignored -> switchTab(value))
                    .method_46434(tabX, layout.tabsY(), tabWidth, 20).method_46431();
            // The button for the tab already shown is disabled, which doubles as the selected-tab
            // marker.
            button.field_22763 = value != tab;
            method_37063(button);
            tabX += tabWidth + tabGap;
        }

        int bottomY = layout.panelBottom() - 31;
        boolean clientTab = tab == Tab.CLIENT || tab == Tab.KEYBINDS;
        var save = class_4185.method_46430(class_2561.method_43470(clientTab ? "Save client settings" : "Save server settings"), ignored -> saveChanges())
                .method_46434(layout.innerX(), bottomY, Math.min(150, layout.innerWidth() - 66), 20).method_46431();
        // Client saves are always allowed; a server save needs both operator rights and a loaded
        // snapshot.
        save.field_22763 = clientTab || (operator && snapshotLoaded);
        method_37063(save);
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), ignored -> method_25419())
                .method_46434(layout.innerRight() - 58, bottomY, 58, 20).method_46431());

        // Server tabs without a snapshot get only the tab, Save and Done buttons.
        if (!clientTab && !snapshotLoaded) return;
        if (tab == Tab.KEYBINDS) {
            addKeybindWidgets(layout);
            return;
        }
        List<SettingEntry> entries = entriesForCurrentTab();
        // Registers this tab's numeric entries in the lookup; the save methods clear and refill it
        // themselves before applying drafts.
        rememberNumericEntries(entries);

        int visibleRows = visibleRows(layout);
        // Keeps the window inside the list. For example, 20 entries with 5 visible rows allow a
        // scroll from 0 to 15, and a list shorter than the window pins it to 0.
        contentScroll = Math.clamp(contentScroll, 0, Math.max(0, entries.size() - visibleRows));
        int first = contentScroll;
        int last = Math.min(entries.size(), first + visibleRows);
        // Client settings are always editable; server-side tabs are editable only for operators.
        boolean editable = tab == Tab.CLIENT || operator;
        // On the Families tab, controls start partway into the editor area to the right of the
        // family list. Elsewhere they start three fifths across the inner width, at least 120
        // pixels in.
        int fieldLeft = tab == Tab.FAMILIES
                ? layout.familyEditorX() + Math.max(95, (layout.innerRight() - layout.familyEditorX()) / 2)
                : layout.innerX() + Math.max(120, layout.innerWidth() * 3 / 5);
        for (int index = first; index < last; index++) {
            SettingEntry entry = entries.get(index);
            // Rows are placed relative to the first visible entry, so scrolling shifts every
            // control up by whole rows.
            int y = layout.contentTop() + (index - first) * ROW_HEIGHT;
            int controlWidth = Math.max(60, layout.innerRight() - fieldLeft - 5);
            if (entry.booleanValue()) {
                // Toggles write the field at once rather than going through drafts, then rebuild
                // so the button shows the new ON or OFF text.
                var toggle = class_4185.method_46430(entry.booleanLabel(), ignored -> {
                            entry.toggle();
                            method_41843();
                        })
                        .method_46434(fieldLeft, y + 4, controlWidth, 20).method_46431();
                toggle.field_22763 = editable;
                method_37063(toggle);
            } else {
                // Numeric input for int, float or double fields.
                var input = new class_342(field_22793, fieldLeft, y + 4, controlWidth, 20, class_2561.method_43470(entry.label()));
                input.method_1880(40);
                // A pending draft wins over the stored value, so typed text is not lost when
                // scrolling or a toggle triggers a rebuild.
                input.method_1852(drafts.getOrDefault(entry.id(), entry.value()));
                // Each change is recorded in drafts only; the field itself is written on save.
                input.method_1863(text -> drafts.put(entry.id(), text));
                input.method_1888(editable);
                input.field_22763 = editable;
                method_37063(input);
            }
        }
    }

    /**
     * Resets scroll because the new tab's list has its own length.
     */
    private void switchTab(Tab next) {
        tab = next;
        contentScroll = 0;
        method_41843();
    }

    /**
     * CLIENT and KEYBINDS both save the local config; only CLIENT has numeric drafts to apply
     * first. A bad number stops the save before anything is written to disk.
     */
    private void saveChanges() {
        if (tab == Tab.CLIENT || tab == Tab.KEYBINDS) {
            if (tab == Tab.CLIENT) {
                String invalid = applyClientNumericDrafts();
                if (invalid != null) {
                    status = "Invalid number: " + invalid;
                    statusColor = ACCENT;
                    return;
                }
            }
            GaldeLixConfig.saveClient();
            // Also writes the game options through method_1640, as bindSelectedKey does after each
            // rebinding.
            if (field_22787 != null) field_22787.field_1690.method_1640();
            status = "Client settings saved.";
            statusColor = 0xff46613e;
            return;
        }
        // Repeats the button's enable check, so a server save cannot go out without operator
        // rights and a loaded snapshot.
        if (!operator || !snapshotLoaded) {
            status = "Only operators can change server settings.";
            statusColor = ACCENT;
            return;
        }
        // Drafts must reach the config fields before serialization. On the first invalid value the
        // send is skipped, but drafts already applied earlier in the map's iteration stay in their
        // fields.
        String invalid = applyNumericDrafts();
        if (invalid != null) {
            status = "Invalid number: " + invalid;
            statusColor = ACCENT;
            return;
        }
        // Arguments are positional and must match the packet's constructor order;
        // moreWeaponsWarhammer is passed last, not next to the other rule toggles.
        ClientPlayNetworking.send(new UpdateSettingsPacket(
                GSON.toJson(serverConfig),
                GSON.toJson(familyConfig),
                GSON.toJson(progressionConfig),
                uncontrolledFirstTransformation,
                shifterStaminaRecoveryBoosts,
                allowAbsorptionTitan,
                springProgression,
                allowAIShifters,
                shifterBleeding,
                ruleValues.instantShiftHealthPercentage  ,
                instantShiftingLowLife,
                playerRevive,
                ruleValues.playerBleedOutSeconds,
                ruleValues.playerReviveSeconds,
                moreWeaponsWarhammer));
        status = "Saving and applying server settings...";
        statusColor = MUTED_INK;
    }

    /**
     * Rebuilds the lookup from client entries only, so drafts typed on server tabs are ignored
     * here. Draft ids with no matching entry are skipped, and the label of the first unparsable
     * entry is returned.
     */
    private String applyClientNumericDrafts() {
        numericEntries.clear();
        rememberNumericEntries(clientEntries());
        for (Map.Entry<String, String> draft : drafts.entrySet()) {
            SettingEntry entry = numericEntries.get(draft.getKey());
            if (entry != null && !entry.setValue(draft.getValue())) return entry.label();
        }
        return null;
    }

    /**
     * Collects numeric entries from every server-side source, including every family rather than
     * just the selected one, so drafts typed for any family are applied. Family ids use the same
     * lowercase prefix as familyEntries, so draft keys match.
     */
    private String applyNumericDrafts() {
        numericEntries.clear();
        rememberNumericEntries(serverEntries());
        rememberNumericEntries(gameRuleEntries());
        if (familyConfig != null) {
            for (FamilyType family : FamilyType.values()) {
                GaldeLixConfig.FamilyAttributes attributes = familyConfig.families.get(family.name());
                if (attributes != null) {
                    rememberNumericEntries(reflectEntries(attributes,
                            "family." + family.name().toLowerCase(Locale.ROOT), ""));
                }
            }
        }
        rememberNumericEntries(progressionEntries());

        for (Map.Entry<String, String> draft : drafts.entrySet()) {
            SettingEntry entry = numericEntries.get(draft.getKey());
            if (entry != null && !entry.setValue(draft.getValue())) return entry.label();
        }
        return null;
    }

    /**
     * Boolean entries are left out because toggles write directly; a later entry with the same id
     * replaces an earlier one.
     */
    private void rememberNumericEntries(List<SettingEntry> entries) {
        for (SettingEntry entry : entries) if (!entry.booleanValue()) numericEntries.put(entry.id(), entry);
    }

    private List<SettingEntry> entriesForCurrentTab() {
        return switch (tab) {
            case CLIENT -> clientEntries();
            case KEYBINDS -> List.of();
            case SERVER -> serverEntries();
            case GAME_RULES -> gameRuleEntries();
            case FAMILIES -> familyEntries();
            case PROGRESSION -> progressionEntries();
        };
    }

    private List<SettingEntry> clientEntries() {
        return reflectEntries(GaldeLixConfig.client, "client", "");
    }

    /**
     * Builds the fixed keybind list, then drops any whose mapping field is null, so an
     * unregistered key never reaches the row code.
     */
    private List<KeybindEntry> keybindEntries() {
        return List.of(
                new KeybindEntry("Player info", GaldeLixModClient.playerInfoKey),
                new KeybindEntry("Skill tree", GaldeLixModClient.skillTreeKey),
                new KeybindEntry("Titan transform", GaldeLixModClient.titanTransformKey),
                new KeybindEntry("Healing ability", GaldeLixModClient.healingAbilityKey),
                new KeybindEntry("Custom skin", GaldeLixModClient.customSkinKey),
                new KeybindEntry("Grab escape", GaldeLixModClient.grabEscapeKey),
                new KeybindEntry("Falco Jaw form", GaldeLixModClient.falcoJawFormKey),
                new KeybindEntry("Titan power wheel", GaldeLixModClient.titanWheelKey),
                new KeybindEntry("Titan skill loadouts", GaldeLixModClient.titanSkillsKey),
                new KeybindEntry("Titan consciousness", GaldeLixModClient.titanConsciousnessKey),
                new KeybindEntry("Airship back door", GaldeLixModClient.marleyAirshipDoorKey),
                new KeybindEntry("Deploy parachute", GaldeLixModClient.parachuteKey),
                new KeybindEntry("Settings menu", GaldeLixModClient.settingsKey)).stream()
                .filter(entry -> entry.mapping() != null).toList();
    }

    /**
     * Uses the same scroll window and column as the generic rows. Clicking a button only arms
     * listeningKey and rebuilds to show the prompt; the binding itself happens in the mouse or key
     * handler.
     */
    private void addKeybindWidgets(Layout layout) {
        List<KeybindEntry> entries = keybindEntries();
        int visibleRows = visibleRows(layout);
        contentScroll = Math.clamp(contentScroll, 0, Math.max(0, entries.size() - visibleRows));
        int first = contentScroll;
        int last = Math.min(entries.size(), first + visibleRows);
        int buttonLeft = layout.innerX() + Math.max(120, layout.innerWidth() * 3 / 5);
        for (int index = first; index < last; index++) {
            KeybindEntry entry = entries.get(index);
            int y = layout.contentTop() + (index - first) * ROW_HEIGHT;
            // Compared by reference to the mapping being rebound, so only that row shows the
            // prompt.
            class_2561 binding = listeningKey == entry.mapping()
                    ? class_2561.method_43470("> Press a key <")
                    : entry.mapping().method_16007();
            method_37063(class_4185.method_46430(binding, ignored -> {
                        listeningKey = entry.mapping();
                        status = "Press a key or mouse button. Delete clears; Escape cancels.";
                        statusColor = MUTED_INK;
                        method_41843();
                    })
                    .method_46434(buttonLeft, y + 4, Math.max(60, layout.innerRight() - buttonLeft - 5), 20)
                    .method_46431());
        }
    }

    private List<SettingEntry> serverEntries() {
        return serverConfig == null ? List.of() : reflectEntries(serverConfig, "server", "");
    }

    /**
     * Display order is insertion order. The three integer rules reflected from ruleValues land
     * between the shifterBleeding and instantShiftingLowLife toggles. Ids use the rule prefix so
     * descriptionFor and drafts can find them.
     */
    private List<SettingEntry> gameRuleEntries() {
        List<SettingEntry> entries = new ArrayList<>();
        entries.add(SettingEntry.bool("rule.uncontrolledFirstTransformation",
                "Uncontrolled first transformation",
                "First Shifter transformation enters the uncontrolled state.",
                () -> uncontrolledFirstTransformation,
                value -> uncontrolledFirstTransformation = value));
        entries.add(SettingEntry.bool("rule.shifterStaminaRecoveryBoosts",
                "Shifter stamina recovery boosts",
                "Food, rest, and sleep can improve Shifter stamina recovery.",
                () -> shifterStaminaRecoveryBoosts,
                value -> shifterStaminaRecoveryBoosts = value));
        entries.add(SettingEntry.bool("rule.allowAbsorptionTitan",
                "Allow Titan absorption",
                "Titan powers can be inherited through absorption.",
                () -> allowAbsorptionTitan,
                value -> allowAbsorptionTitan = value));
        entries.add(SettingEntry.bool("rule.more_weapons_warhammer",
                "more_weapons_warhammer",
                "Summon Weapon cycles Hammer, Sword, Scythe, Bow, then unarmed. OFF restores Corwin's hammer-only ability.",
                () -> moreWeaponsWarhammer,
                value -> moreWeaponsWarhammer = value));
        entries.add(SettingEntry.bool("rule.SpringProgression",
                "Spring skill progression",
                "Skill points and progression gates are active.",
                () -> springProgression,
                value -> springProgression = value));
        entries.add(SettingEntry.bool("rule.allowAIShifters",
                "Allow AI Shifters",
                "Powered villagers may transform into AI-controlled Shifters.",
                () -> allowAIShifters,
                value -> allowAIShifters = value));
        entries.add(SettingEntry.bool("rule.shifterBleeding",
                "Shifter bleeding",
                "Low-health human Shifters visibly bleed.",
                () -> shifterBleeding,
                value -> shifterBleeding = value));
        entries.addAll(reflectEntries(ruleValues, "rule", ""));
        entries.add(SettingEntry.bool("rule.instantShiftingLowLife",
                "Instant shifting at low life",
                "Allows the one-press emergency transformation while at low health.",
                () -> instantShiftingLowLife,
                value -> instantShiftingLowLife = value));
        entries.add(SettingEntry.bool("rule.springPlayerRevive",
                "Downed player revival",
                "Cancel normal player death so teammates can revive the player with paper.",
                () -> playerRevive,
                value -> playerRevive = value));
        return entries;
    }

    /**
     * Shows only the selected family's attributes; ids are family.<lowercase name>.<field>,
     * matching applyNumericDrafts.
     */
    private List<SettingEntry> familyEntries() {
        if (familyConfig == null) return List.of();
        GaldeLixConfig.FamilyAttributes attributes = familyConfig.families.get(selectedFamily.name());
        return attributes == null ? List.of()
                : reflectEntries(attributes, "family." + selectedFamily.name().toLowerCase(Locale.ROOT), "");
    }

    private List<SettingEntry> progressionEntries() {
        if (progressionConfig == null) return List.of();
        List<SettingEntry> entries = new ArrayList<>();
        reflectProgression(progressionConfig, "progression", "", entries);
        return entries;
    }

    /**
     * Makes one row per public, non-static field of a supported primitive type, including
     * inherited public fields. Row order follows whatever order getFields returns, and the id is
     * prefix.fieldName.
     */
    private List<SettingEntry> reflectEntries(Object owner, String idPrefix, String labelPrefix) {
        List<SettingEntry> entries = new ArrayList<>();
        for (Field field : owner.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !isSupportedPrimitive(field.getType())) continue;
            String label = labelPrefix.isBlank() ? humanize(field.getName())
                    : labelPrefix + " / " + humanize(field.getName());
            entries.add(SettingEntry.field(idPrefix + "." + field.getName(), label,
                    descriptionFor(idPrefix + "." + field.getName()), owner, field));
        }
        return entries;
    }

    /**
     * Walks nested config objects depth first. Supported primitives become rows, and any other
     * non-null, non-enum value is descended into. For example, a field titanLevels holding
     * maxLevel yields id progression.titanLevels.maxLevel and label "Titan levels / Max level".
     * Objects with no supported public instance fields add nothing, and progression rows carry no
     * description.
     */
    private void reflectProgression(Object owner, String idPrefix, String labelPrefix, List<SettingEntry> entries) {
        for (Field field : owner.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            String fieldLabel = humanize(field.getName());
            String nextLabel = labelPrefix.isBlank() ? fieldLabel : labelPrefix + " / " + fieldLabel;
            String nextId = idPrefix + "." + field.getName();
            if (isSupportedPrimitive(field.getType())) {
                entries.add(SettingEntry.field(nextId, nextLabel, "", owner, field));
            } else {
                try {
                    Object child = field.get(owner);
                    if (child != null && !field.getType().isEnum()) reflectProgression(child, nextId, nextLabel, entries);
                } catch (IllegalAccessException exception) {
                    GaldeLixMod.LOGGER.warn("Could not show progression field {}", field.getName(), exception);
                }
            }
        }
    }

    /**
     * Fields of any other type, such as long or String, never get a row.
     */
    private static boolean isSupportedPrimitive(Class<?> type) {
        return type == boolean.class || type == int.class || type == float.class || type == double.class;
    }

    /**
     * Unlisted ids get an empty description and draw no second line. The ranges quoted in these
     * texts are guidance only, since setValue checks just parsing and finiteness.
     */
    private String descriptionFor(String id) {
        return switch (id) {
            case "server.titanFearSystemEnabled" -> "Master server switch for the Titan fear system.";
            case "server.titanFearKillsForImmunity" -> "Titan kills needed to become immune to fear.";
            case "server.progressionSystemEnabled" -> "Enables Titan level progression and its HUD.";
            case "server.dashEnabled" -> "Allows server-authorized ODM dash requests.";
            case "server.customTitanVariantsEnabled" -> "OFF: villagers spawn and grant only base Titan forms. Absorption, the Titan Wheel and commands stay available.";
            case "server.familyHeightEnabled" -> "Applies configured family height and base scale.";
            case "server.dashCooldownSeconds" -> "Seconds between successful ODM dashes.";
            case "server.healingCooldownSeconds" -> "Seconds between healing ability uses.";
            case "server.paradisChestLootEnabled" -> "Injects GaldeLix items into Paradis chest loot.";
            case "client.titanFearSystemEnabled" -> "Local fear overlays and effects.";
            case "client.lookDirectionDash" -> "ON: double-space toward crosshair. OFF: directional double-taps.";
            case "client.medicalHudEnabled" -> "Show the diagnosis-free injury notification panel.";
            case "client.medicalHudScale" -> "Scale of the injury notification panel (0.5-2.0 recommended).";
            case "client.medicalEffectIntensity" -> "Strength of trauma overlays and camera feedback (0-1).";
            case "client.medicalBloodEffects" -> "External-bleeding screen splatter and world blood particles.";
            case "client.medicalScreenDistortion" -> "Internal-bleeding tunnel vision and muted-color overlays.";
            case "client.medicalCameraTrauma" -> "Short impact kick and concussion sway.";
            case "client.medicalAudioEnabled" -> "Heartbeat and strained-breathing cues.";
            case "client.medicalMotionSensitive" -> "Reduce camera movement without hiding medical feedback.";
            case "client.medicalParticleIntensity" -> "External blood particle density (0-2 recommended).";
            case "client.medicalAudioVolume" -> "Medical ambience volume (0-1.5 recommended).";
            case "rule.instantShiftHealthPercentage" -> "Health percentage threshold for bleeding and instant shifting (0–100).";
            case "rule.playerBleedOutSeconds" -> "Seconds a downed player has before dying (5–600).";
            case "rule.playerReviveSeconds" -> "Seconds one helper needs to revive a player (1–300). More helpers are faster.";
            default -> "";
        };
    }

    /**
     * Draws in this order: screen dim, panel shadow, texture, header, rows, status, and widgets
     * last. The widgets come from the accessor's renderable list after the rows, so controls sit
     * above the row backgrounds.
     */
    @Override
    public void method_25394(net.minecraft.class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x76000000);
        Layout layout = layout();
        // Drop shadow offset 5 right and 6 down from the panel.
        graphics.method_25294(layout.panelX()+5, layout.panelY()+6, layout.panelRight()+5, layout.panelBottom()+6, 0x79000000);
        RenderSystem.enableBlend();
        graphics.method_25293(PANEL_TEXTURE, layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight(), 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        graphics.method_51433(field_22793, "GALDELIX  /  CONTROL PANEL", layout.innerX(), layout.panelY() + 14, MUTED_INK, false);
        String authority = operator ? "OPERATOR" : "VIEW ONLY";
        graphics.method_51433(field_22793, authority, layout.innerRight() - field_22793.method_1727(authority),
                layout.panelY() + 14, operator ? 0xff46613e : ACCENT, false);
        renderRows(graphics, layout);
        // The status text sits between Save and Done: it starts just past the 150-wide Save button
        // and is trimmed to the inner width minus 220.
        graphics.method_51433(field_22793, field_22793.method_27523(status, Math.max(20, layout.innerWidth() - 220)),
                layout.innerX() + Math.min(158, layout.innerWidth() - 64), layout.panelBottom() - 25, statusColor, false);
        for (net.minecraft.class_4068 renderable : ((ScreenAccessor) (Object) this).galdelix$getRenderables()) {
            renderable.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Recomputes the same clamped scroll window as the rebuild, without storing it, so labels line
     * up with the controls placed there.
     */
    private void renderRows(net.minecraft.class_332 graphics, Layout layout) {
        if (tab != Tab.CLIENT && tab != Tab.KEYBINDS && !snapshotLoaded) {
            graphics.method_25300(field_22793, "Requesting authoritative server values...",
                    (layout.innerX() + layout.innerRight()) / 2, layout.contentTop() + 30, MUTED_INK);
            return;
        }
        if (tab == Tab.KEYBINDS) {
            renderKeybindRows(graphics, layout);
            return;
        }
        List<SettingEntry> entries = entriesForCurrentTab();
        int visibleRows = visibleRows(layout);
        int first = Math.clamp(contentScroll, 0, Math.max(0, entries.size() - visibleRows));
        int last = Math.min(entries.size(), first + visibleRows);
        // On the Families tab, labels start at the editor column because the family list occupies
        // the left side.
        int labelX = tab == Tab.FAMILIES ? layout.familyEditorX() : layout.innerX() + 5;
        if (tab == Tab.FAMILIES) renderFamilyList(graphics, layout);
        for (int index = first; index < last; index++) {
            SettingEntry entry = entries.get(index);
            int y = layout.contentTop() + (index - first) * ROW_HEIGHT;
            graphics.method_25294(labelX, y + 1, layout.innerRight(), y + ROW_HEIGHT - 2, ROW_BACKGROUND);
            graphics.method_25294(labelX, y + ROW_HEIGHT - 2, layout.innerRight(), y + ROW_HEIGHT - 1, 0x2B8A654D);
            // Labels and descriptions are trimmed to the row width minus 125.
            graphics.method_51433(field_22793,
                    field_22793.method_27523(entry.label(), Math.max(30, layout.innerRight() - labelX - 125)),
                    labelX + 5, y + 5, INK, false);
            if (!entry.description().isBlank()) {
                graphics.method_51433(field_22793,
                        field_22793.method_27523(entry.description(), Math.max(30, layout.innerRight() - labelX - 125)),
                        labelX + 5, y + 17, MUTED_INK, false);
            }
        }
        renderScrollbar(graphics, layout, entries.size(), visibleRows);
    }

    /**
     * Draws the background and label for each keybind row; the binding text comes from the button
     * widgets added by addKeybindWidgets.
     */
    private void renderKeybindRows(net.minecraft.class_332 graphics, Layout layout) {
        List<KeybindEntry> entries = keybindEntries();
        int visibleRows = visibleRows(layout);
        int first = Math.clamp(contentScroll, 0, Math.max(0, entries.size() - visibleRows));
        int last = Math.min(entries.size(), first + visibleRows);
        for (int index = first; index < last; index++) {
            KeybindEntry entry = entries.get(index);
            int y = layout.contentTop() + (index - first) * ROW_HEIGHT;
            graphics.method_25294(layout.innerX() + 5, y + 1, layout.innerRight(),
                    y + ROW_HEIGHT - 2, ROW_BACKGROUND);
            graphics.method_25294(layout.innerX() + 5, y + ROW_HEIGHT - 2, layout.innerRight(),
                    y + ROW_HEIGHT - 1, 0x2B8A654D);
            graphics.method_51433(field_22793,
                    field_22793.method_27523(entry.label(), Math.max(30, layout.innerWidth() * 3 / 5 - 12)),
                    layout.innerX() + 10, y + 10, INK, false);
        }
        renderScrollbar(graphics, layout, entries.size(), visibleRows);
    }

    /**
     * Draws the picker list and clamps familyScroll as a side effect. The selected family gets a
     * darker fill, a 3-pixel accent stripe and ink text. Other families are drawn in their rarity
     * colour, with the alpha byte forced to 0xff.
     */
    private void renderFamilyList(net.minecraft.class_332 graphics, Layout layout) {
        List<FamilyType> families = List.of(FamilyType.values());
        int visible = Math.max(1, (layout.contentBottom() - layout.contentTop()) / FAMILY_ROW_HEIGHT);
        familyScroll = Math.clamp(familyScroll, 0, Math.max(0, families.size() - visible));
        int listRight = layout.familyEditorX() - 7;
        for (int offset = 0; offset < visible && familyScroll + offset < families.size(); offset++) {
            FamilyType family = families.get(familyScroll + offset);
            int y = layout.contentTop() + offset * FAMILY_ROW_HEIGHT;
            boolean selected = family == selectedFamily;
            graphics.method_25294(layout.innerX(), y, listRight, y + FAMILY_ROW_HEIGHT - 2,
                    selected ? SELECTED_BACKGROUND : ROW_BACKGROUND);
            graphics.method_25294(layout.innerX(), y, layout.innerX() + (selected ? 3 : 1), y + FAMILY_ROW_HEIGHT - 2,
                    selected ? ACCENT : 0x658a654d);
            graphics.method_51433(field_22793,
                    field_22793.method_27523(family.getName(), Math.max(20, listRight - layout.innerX() - 10)),
                    layout.innerX() + 6, y + 5, selected ? INK : (0xff000000 | family.getRarity().getColor()), false);
        }
    }

    /**
     * Drawn only when rows overflow. The thumb size is proportional with an 18-pixel floor. For
     * example, a 179-pixel track with 13 rows, 5 visible and scroll 8 gives a thumb of max(18, 68)
     * = 68 at track top plus 111 * 8 / 8 = 111, flush with the bottom.
     */
    private void renderScrollbar(net.minecraft.class_332 graphics, Layout layout, int totalRows, int visibleRows) {
        if (totalRows <= visibleRows) return;
        int trackTop = layout.contentTop();
        int trackBottom = layout.contentBottom();
        int trackHeight = trackBottom - trackTop;
        int thumbHeight = Math.max(18, trackHeight * visibleRows / totalRows);
        int maxScroll = totalRows - visibleRows;
        int thumbY = trackTop + (trackHeight - thumbHeight) * contentScroll / Math.max(1, maxScroll);
        graphics.method_25294(layout.innerRight() - 3, trackTop, layout.innerRight(), trackBottom, 0x334b3022);
        graphics.method_25294(layout.innerRight() - 3, thumbY, layout.innerRight(), thumbY + thumbHeight, 0xaa8b3f2f);
    }

    /**
     * Wheel input outside the content band, or purely horizontal, is left to the default handling.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = layout();
        if (scrollY == 0 || mouseY < layout.contentTop() || mouseY > layout.contentBottom()) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }
        // Over the family list, only the picker scrolls; no rebuild is needed because that list is
        // drawn, not built from widgets.
        if (tab == Tab.FAMILIES && mouseX < layout.familyEditorX()) {
            int visible = Math.max(1, (layout.contentBottom() - layout.contentTop()) / FAMILY_ROW_HEIGHT);
            familyScroll = Math.clamp(familyScroll - (int) Math.signum(scrollY), 0,
                    Math.max(0, FamilyType.values().length - visible));
            return true;
        }
        int totalRows = tab == Tab.KEYBINDS ? keybindEntries().size() : entriesForCurrentTab().size();
        // One row per wheel notch whatever the scroll magnitude, since only the sign is used. The
        // rebuild is required because control positions depend on the scroll.
        contentScroll = Math.clamp(contentScroll - (int) Math.signum(scrollY), 0,
                Math.max(0, totalRows - visibleRows(layout)));
        method_41843();
        return true;
    }

    /**
     * While listening, any mouse button becomes the new binding and the click is consumed.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (listeningKey != null) {
            bindSelectedKey(class_3675.class_307.field_1672.method_1447(button));
            return true;
        }
        Layout layout = layout();
        // The hit test mirrors renderFamilyList's geometry: list right edge at familyEditorX - 7,
        // with rows of FAMILY_ROW_HEIGHT offset by familyScroll.
        if (tab == Tab.FAMILIES && mouseX >= layout.innerX() && mouseX < layout.familyEditorX() - 7
                && mouseY >= layout.contentTop() && mouseY < layout.contentBottom()) {
            int offset = (int) (mouseY - layout.contentTop()) / FAMILY_ROW_HEIGHT;
            int index = familyScroll + offset;
            FamilyType[] families = FamilyType.values();
            if (index >= 0 && index < families.length) {
                selectedFamily = families[index];
                // Each family has its own attribute list, so scroll restarts at the top.
                contentScroll = 0;
                method_41843();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * While listening, every key is consumed, so Escape cancels the capture instead of closing the
     * screen. Delete and Backspace bind field_16237, which the status text presents as clearing.
     * Any other key is bound through method_15985 from key and scan code.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (listeningKey != null) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                listeningKey = null;
                status = "Keybind change cancelled.";
                statusColor = MUTED_INK;
                method_41843();
            } else if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
                bindSelectedKey(class_3675.field_16237);
            } else {
                bindSelectedKey(class_3675.method_15985(keyCode, scanCode));
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Clears listeningKey before the rebuild so the row shows the new binding rather than the
     * prompt. The static method_1426 runs after the change, then the options are written.
     */
    private void bindSelectedKey(class_3675.class_306 key) {
        net.minecraft.class_304 changed = listeningKey;
        listeningKey = null;
        changed.method_1422(key);
        net.minecraft.class_304.method_1426();
        if (field_22787 != null) field_22787.field_1690.method_1640();
        status = "Keybind updated: " + changed.method_16007().getString();
        statusColor = 0xff46613e;
        method_41843();
    }

    /**
     * Returning false keeps the game running while the settings screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Never below 1, so scroll and slice arithmetic always has at least one row; a 179-pixel
     * content band gives 179 / 31 = 5 rows.
     */
    private int visibleRows(Layout layout) {
        return Math.max(1, (layout.contentBottom() - layout.contentTop()) / ROW_HEIGHT);
    }

    /**
     * Centers a panel clamped to 280..640 by 210..430 inside a 10-pixel margin. For a 500x300
     * screen: the panel is 480x280 at (10, 10), the side margin is max(16, 18) = 18, so inner runs
     * 28..472, tabs at 44, content 72..251, and the family editor at 28 + min(132, max(92, 148)) =
     * 160.
     */
    private Layout layout() {
        int panelWidth = Math.min(640, Math.max(280, field_22789 - 20));
        int panelHeight = Math.min(430, Math.max(210, field_22790 - 20));
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight) / 2;
        int innerX = panelX + Math.max(16, panelWidth / 26);
        int innerRight = panelX + panelWidth - Math.max(16, panelWidth / 26);
        int tabsY = panelY + 34;
        int contentTop = tabsY + 28;
        int contentBottom = panelY + panelHeight - 39;
        int familyEditorX = innerX + Math.min(132, Math.max(92, (innerRight - innerX) / 3));
        return new Layout(panelX, panelY, panelWidth, panelHeight, innerX, innerRight, tabsY,
                contentTop, contentBottom, familyEditorX);
    }

    /**
     * Splits camelCase before each capital that follows a lowercase letter or digit, turns
     * underscores into spaces and capitalizes the first letter. For example, odmEnabled becomes
     * "Odm Enabled" and then "ODM Enabled", and ai_mode becomes "AI mode".
     */
    private static String humanize(String value) {
        String spaced = value.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').trim();
        String titled = spaced.isEmpty() ? spaced : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
        return titled.replace("Odm", "ODM").replace("Ai ", "AI ");
    }

    /**
     * Declaration order sets the left-to-right order of the tab buttons.
     */
    private enum Tab {
        CLIENT("Client"), KEYBINDS("Keybinds"), SERVER("Server"), GAME_RULES("Rules"), FAMILIES("Families"),
        PROGRESSION("Progression");

        private final String label;
        Tab(String label) { this.label = label; }
    }

    private record KeybindEntry(String label, net.minecraft.class_304 mapping) {}

    /**
     * Public class with public int fields so getFields finds them and reflectEntries turns them
     * into editable rows; the initializers hold until a snapshot overwrites them.
     */
    public static final class RuleValues {
        public int instantShiftHealthPercentage   = 20;
        public int    playerBleedOutSeconds = 60;
        public int playerReviveSeconds     = 20;
    }

    /**
     * Screen geometry computed fresh from the current window size on every use, so resizing needs
     * no stored state.
     */
    private record Layout(int panelX, int panelY, int panelWidth, int panelHeight, int innerX, int innerRight,
                          int tabsY, int contentTop, int contentBottom, int familyEditorX) {
        int panelRight() { return panelX + panelWidth; }
        int panelBottom() { return panelY + panelHeight; }
        int innerWidth() { return innerRight - innerX; }
    }

    /**
     * One displayed setting, either backed by a reflected field on owner or by a boolean getter
     * and setter pair; whichever pair is non-null decides how it is read and written.
     */
    private static final class SettingEntry {
        private final String id;
        private final String label;
        private final String description;
        private final Object owner;
        private final Field field;
        private final java.util.function.BooleanSupplier booleanGetter;
        private final java.util.function.Consumer<Boolean> booleanSetter;
        private SettingEntry(String id, String label, String description, Object owner,
                             Field field, java.util.function.BooleanSupplier booleanGetter,
                             java.util.function.Consumer<Boolean> booleanSetter) {
            this.id = id;
            this.label = label;
            this.description = description;
            this.owner = owner;
            this.field = field;
            this.booleanGetter = booleanGetter;
            this.booleanSetter = booleanSetter;
        }
        static SettingEntry field(String id, String label, String description, Object owner, Field field) {
            return new SettingEntry(id, label, description, owner, field, null, null);
        }
        static SettingEntry bool(String id, String label, String description,
                                 java.util.function.BooleanSupplier getter, java.util.function.Consumer<Boolean> setter) {
            return new SettingEntry(id, label, description, null, null, getter, setter);
        }
        String id() { return id; }
        String label() { return label; }
        String description() { return description; }
        /**
         * Closure entries and boolean fields render as ON/OFF toggles; int, float and double
         * fields get text inputs.
         */
        boolean booleanValue() { return booleanGetter != null || field != null && field.getType() == boolean.class; }
        boolean booleanState() {
            // A field that cannot be read reports OFF rather than failing.
            try { return booleanGetter != null ? booleanGetter.getAsBoolean() : field.getBoolean(owner); }
            catch (IllegalAccessException exception) { return false; }
        }
        class_2561 booleanLabel() { return class_2561.method_43470(booleanState() ? "ON" : "OFF"); }
        /**
         * Reads the current state and writes its negation through whichever backing the entry has;
         * a failed write is logged and the value stays as it was.
         */
        void toggle() {
            boolean next = !booleanState();
            try {
                if (booleanSetter != null) booleanSetter.accept(next);
                else field.setBoolean(owner, next);
            } catch (IllegalAccessException exception) {
                GaldeLixMod.LOGGER.warn("Could not change setting {}", id, exception);
            }
        }
        /**
         * Used only for field-backed numeric entries. Floats and doubles use their own toString,
         * others use valueOf; an unreadable field shows "0".
         */
        String value() {
            try {
                Object value = field.get(owner);
                if (value instanceof Float floatNumber) return Float.toString(floatNumber);
                if (value instanceof Double doubleNumber) return Double.toString(doubleNumber);
                return String.valueOf(value);
            } catch (IllegalAccessException exception) { return "0"; }
        }
        /**
         * Blank input is rejected, so emptying a box reports it as invalid. Text is trimmed before
         * parsing. NaN and infinities parse as float or double but are refused. An int that
         * overflows, or text like "1.5" or "1e3" for an int field, throws NumberFormatException
         * and returns false. Boolean and closure-backed entries always return false.
         */
        boolean setValue(String text) {
            if (field == null || text == null || text.isBlank()) return false;
            try {
                if (field.getType() == int.class) {
                    field.setInt(owner, Integer.parseInt(text.trim()));
                } else if (field.getType() == float.class) {
                    float value = Float.parseFloat(text.trim());
                    if (!Float.isFinite(value)) return false;
                    field.setFloat(owner, value);
                } else if (field.getType() == double.class) {
                    double value = Double.parseDouble(text.trim());
                    if (!Double.isFinite(value)) return false;
                    field.setDouble(owner, value);
                } else return false;
                return true;
            } catch (IllegalAccessException | NumberFormatException exception) { return false; }
        }
    }
}
