/*
 * Lets the player pick abilities from catalogues and place them into nine numbered hotbar slots.
 * The "shifter" tab keeps one hotbar per owned titan, and the non-shifter tab keeps one shared
 * hotbar. Each draw recomputes the panel layout from getLayout, redraws the list and hotbar, and
 * records the rectangles of tabs, arrows and slots plus whichever ability is under the cursor. The
 * mouse, wheel and key handlers then act on those recorded values, so input always refers to the
 * most recent frame. Assigning or clearing a slot updates the client-side loadout store first,
 * then sends a packet with the same slot and ids, where an empty id means clear.
 */
package net.galdelix.client;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterLoadoutClientData;
import net.galdelix.data.SkillProgressionClientData;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanLoadoutClientData;
import net.galdelix.network.AssignNonShifterAbilityPacket;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.util.TitanUtil;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only view state: the tab, the titan profile, the non-shifter pool, the scroll position and
 * a two-step selection. A first click picks an ability and a second click on a hotbar slot places
 * it. Hover fields are rebuilt on every draw. Selections survive until they are placed or the tab
 * changes, and titan picks are also dropped when the profile changes.
 */
public final class TitanSkillLoadoutScreen extends class_437 {

    /**
     * Pixel size of the background texture; getLayout divides the available space by these to get
     * the scale, and the background is drawn at exactly this size before scaling.
     */
    private static final int TEXTURE_WIDTH = 470;
    private static final int TEXTURE_HEIGHT = 392;

    /**
     * Rectangle of the ability list inside the background texture, in unscaled texture pixels;
     * getLayout multiplies each value by the scale and insets the result by 3 px per side.
     */
    private static final int LIST_TEXTURE_X = 52;
    private static final int LIST_TEXTURE_Y = 42;
    private static final int LIST_TEXTURE_WIDTH = 364;
    private static final int LIST_TEXTURE_HEIGHT = 243;

    /**
     * Vertical metrics shared by the drawing code and calculateContentHeight. A card row takes
     * CARD_HEIGHT + CARD_GAP = 24 px, and a titan section adds SECTION_HEADER_HEIGHT above its
     * rows and SECTION_GAP below them.
     */
    private static final int CARD_HEIGHT = 21;
    private static final int CARD_GAP = 3;
    private static final int SECTION_HEADER_HEIGHT = 13;
    private static final int SECTION_GAP = 5;
    /**
     * Pixels moved per wheel event, slightly more than one 24 px card row.
     */
    private static final int SCROLL_STEP = 28;

    private static final class_2960 BACKGROUND =
            class_2960.method_60655("galdelix", "textures/gui/titanpower_select.png");

    /**
     * Texture drawn behind every card icon and every hotbar slot; it is always sampled as a 48 x
     * 46 texture.
     */
    private static final class_2960 EMPTY_SLOT =
            class_2960.method_60655("dannys-aot", "textures/gui/abilities_slot_unselected.png");

    /**
     * Deduplicated, normalized titan ids in first-seen order, fixed for the screen's lifetime;
     * selectedTitanIndex, compatibleSkills and the pool sections all index or iterate it.
     */
    private final List<String> ownedTitans;

    /**
     * Index into ownedTitans of the titan whose hotbar is being edited, and the target that
     * compatibleSkills and canAssign check against. It stays 0 when the list is empty, so reads of
     * it sit behind an isEmpty check or the SHIFTER tab, which cannot be chosen then.
     */
    private int selectedTitanIndex;
    /**
     * One scroll position shared by both tabs, reset to 0 whenever the tab or non-shifter pool
     * changes. maxScroll is recomputed during each draw of the visible list, and the wheel handler
     * clamps against that last value.
     */
    private int scrollOffset;
    private int maxScroll;

    /**
     * Hit areas written during drawing and read by method_25402. They are EMPTY until the first
     * draw, and EMPTY contains no point, so earlier clicks fall through.
     */
    private Bounds previousProfileButton = Bounds.EMPTY;
    private Bounds nextProfileButton = Bounds.EMPTY;
    private Bounds shifterTabButton = Bounds.EMPTY;
    private Bounds nonShifterTabButton = Bounds.EMPTY;
    private Bounds nonShifterActiveSideTab = Bounds.EMPTY;
    private Bounds nonShifterPassiveSideTab = Bounds.EMPTY;
    private LoadoutTab selectedTab;
    private NonShifterPoolTab selectedNonShifterPool = NonShifterPoolTab.ACTIVE;

    /**
     * Set while drawing, from a card or a filled hotbar slot under the cursor, and cleared at the
     * start of each list draw; the tooltip and the click handler read them. hoveredAbilityTitan
     * holds the titan the ability comes from, which can differ from the profile being edited.
     */
    private TitanAbilityCatalog.Ability hoveredAbility;
    private String hoveredAbilityTitan;
    /**
     * Ability picked by the first click, waiting for a hotbar slot click; kept across frames.
     */
    private TitanAbilityCatalog.Ability selectedAbility;
    private String selectedAbilityTitan;
    private NonShifterAbilityCatalog.Ability hoveredNonShifterAbility;
    private NonShifterAbilityCatalog.Ability selectedNonShifterAbility;
    /**
     * Rectangles of slots 1 to 9 from the latest hotbar draw, stored at index slot minus one.
     * Entries stay null until a hotbar is drawn and are set to EMPTY when the selected titan uses
     * native controls, so findHotbarSlot then finds nothing.
     */
    private final Bounds[] hotbarSlots = new Bounds[9];

    /**
     * activeTitan picks the starting profile; it is normalized the same way as the list so the
     * lookup can match.
     */
    public TitanSkillLoadoutScreen(List<String> ownedTitans, String activeTitan) {
        super(class_2561.method_43471("screen.galdelix.titan_skills.title"));
        // Ids are normalized, unknown ones are dropped, and the LinkedHashSet removes duplicates
        // while keeping first-seen order; e.g. normalized ["a", "b", "a"] becomes ["a", "b"].
        this.ownedTitans = new LinkedHashSet<>(ownedTitans.stream()
                .map(TitanUtil::normalizeTitanType)
                .filter(TitanUtil::isKnownTitanPower)
                .toList()).stream().toList();
        String normalizedActive = TitanUtil.normalizeTitanType(activeTitan);
        // indexOf gives -1 when the active titan is not owned or the list is empty, so max falls
        // back to the first profile.
        selectedTitanIndex = Math.max(0, this.ownedTitans.indexOf(normalizedActive));
        // With no owned titans the shifter tab has nothing to show, so the screen opens on the
        // non-shifter tab.
        selectedTab = this.ownedTitans.isEmpty() ? LoadoutTab.NON_SHIFTER : LoadoutTab.SHIFTER;
    }

    /**
     * Nothing is prepared here; every clickable region is recomputed on each draw from the current
     * size.
     */
    @Override
    protected void method_25426() {
    }

    /**
     * Covers the whole area, field_22789 by field_22790, with a single colour before the panel is
     * drawn.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xCC090706);
    }

    /**
     * Draw order matters. The hotbar is drawn after the list and does not reset hover, so a hotbar
     * slot under the cursor overrides any list hover. Tooltips come last so they sit above
     * everything drawn this frame.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);

        Layout layout = getLayout();
        // The panel position and layout.scale() are applied only around the background, which is
        // drawn at its native size, and removed straight after. Every later element computes its
        // own scaled pixel positions from layout.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(layout.panelX(), layout.panelY(), 0.0F);
        graphics.method_51448().method_22905(layout.scale(), layout.scale(), 1.0F);
        graphics.method_25290(BACKGROUND, 0, 0, 0.0F, 0.0F,
                TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        graphics.method_51448().method_22909();

        // Title centred horizontally; its vertical offset scales 18 px by layout.scale() but is
        // never less than 5 px below the panel top.
        graphics.method_27534(field_22793, field_22785, field_22789 / 2,
                layout.panelY() + Math.max(5, Math.round(18.0F * layout.scale())), 0xFF573B2A);
        renderTabs(graphics, mouseX, mouseY, layout);

        // The shifter view needs at least one owned titan; otherwise the non-shifter view is
        // drawn.
        if (selectedTab == LoadoutTab.SHIFTER && !ownedTitans.isEmpty()) {
            renderSkillPool(graphics, mouseX, mouseY, layout);
            renderEmptyHotbar(graphics, mouseX, mouseY, layout);
        } else {
            renderNonShifterLoadout(graphics, mouseX, mouseY, layout);
        }

        // The titan tooltip wins when both hover kinds are set; it is filled from the ability
        // name, the source titan's translation key and the original slot number. The non-shifter
        // tooltip has three lines: name, description and rank.
        if (hoveredAbility != null && hoveredAbilityTitan != null) {
            graphics.method_51438(field_22793, class_2561.method_43469("screen.galdelix.titan_skills.tooltip",
                            hoveredAbility.name(), class_2561.method_43471(TitanUtil.getTranslationKey(hoveredAbilityTitan)),
                            hoveredAbility.originalSlot()),
                    mouseX, mouseY);
        } else if (hoveredNonShifterAbility != null) {
            graphics.method_51434(field_22793, List.of(
                    class_2561.method_43471(hoveredNonShifterAbility.nameKey()),
                    class_2561.method_43471(hoveredNonShifterAbility.descriptionKey()),
                    class_2561.method_43469("screen.galdelix.skill_tree.rank",
                            class_2561.method_43471(hoveredNonShifterAbility.rank().translationKey()))
            ), mouseX, mouseY);
        }
    }

    /**
     * Left clicks are tried in a fixed priority, and only the first match acts: the two top tabs
     * first, then the controls of the current tab. Right clicks clear the hotbar slot under the
     * cursor in either tab. Every rectangle tested is the one from the previous draw.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Switching tabs resets scroll and drops both pending selections, so a pick made in
            // one tab can never be placed by a slot click in the other. The shifter tab is refused
            // while no titans are owned.
            if (shifterTabButton.contains(mouseX, mouseY) && !ownedTitans.isEmpty()) {
                selectedTab = LoadoutTab.SHIFTER;
                scrollOffset = 0;
                selectedAbility = null;
                selectedAbilityTitan = null;
                selectedNonShifterAbility = null;
                return true;
            }
            if (nonShifterTabButton.contains(mouseX, mouseY)) {
                selectedTab = LoadoutTab.NON_SHIFTER;
                scrollOffset = 0;
                selectedAbility = null;
                selectedAbilityTitan = null;
                selectedNonShifterAbility = null;
                return true;
            }

            if (selectedTab == LoadoutTab.NON_SHIFTER) {
                if (nonShifterActiveSideTab.contains(mouseX, mouseY)) {
                    selectedNonShifterPool = NonShifterPoolTab.ACTIVE;
                    selectedNonShifterAbility = null;
                    scrollOffset = 0;
                    return true;
                }
                if (nonShifterPassiveSideTab.contains(mouseX, mouseY)) {
                    selectedNonShifterPool = NonShifterPoolTab.PASSIVE;
                    selectedNonShifterAbility = null;
                    scrollOffset = 0;
                    return true;
                }

                // With a pending pick, clicking slot n places it. Without one,
                // hoveredNonShifterAbility may come from a filled hotbar slot as well as a card,
                // so clicking a filled slot picks up its ability for placing elsewhere.
                int clickedSlot = findHotbarSlot(mouseX, mouseY);
                if (clickedSlot >= 1 && selectedNonShifterAbility != null) {
                    assignSelectedNonShifterAbility(clickedSlot);
                    return true;
                }
                if (hoveredNonShifterAbility != null) {
                    selectedNonShifterAbility = hoveredNonShifterAbility;
                    return true;
                }
                // Returning here keeps a non-shifter left click from reaching the profile arrows,
                // which belong to the shifter hotbar.
                return super.method_25402(mouseX, mouseY, button);
            }

            if (previousProfileButton.contains(mouseX, mouseY)) {
                cycleProfile(-1);
                return true;
            }
            if (nextProfileButton.contains(mouseX, mouseY)) {
                cycleProfile(1);
                return true;
            }

            // Same pick-then-place flow for titan abilities. Hovering a filled titan slot sets
            // hoveredAbility to that slot's ability with its source titan, so clicking it picks it
            // up.
            int clickedSlot = findHotbarSlot(mouseX, mouseY);
            if (clickedSlot >= 1 && selectedAbility != null && selectedAbilityTitan != null) {
                assignSelectedAbility(clickedSlot);
                return true;
            }
            if (hoveredAbility != null && hoveredAbilityTitan != null) {
                selectedAbility = hoveredAbility;
                selectedAbilityTitan = hoveredAbilityTitan;
                return true;
            }
        }
        // findHotbarSlot returns -1 when no slot is under the cursor, so only slots 1 to 9 are
        // cleared.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && selectedTab == LoadoutTab.SHIFTER) {
            int clickedSlot = findHotbarSlot(mouseX, mouseY);
            if (clickedSlot >= 1) {
                clearSlot(clickedSlot);
                return true;
            }
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && selectedTab == LoadoutTab.NON_SHIFTER) {
            int clickedSlot = findHotbarSlot(mouseX, mouseY);
            if (clickedSlot >= 1) {
                clearNonShifterSlot(clickedSlot);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * A wheel event over the list moves by SCROLL_STEP whatever the amount's size, since only its
     * sign is used; positive amounts move towards the top. E.g. scrollOffset 50 with
     * verticalAmount 1.0 gives 50 - 28 = 22, and from 10 it clamps to 0.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = getLayout();
        if (selectedTab == LoadoutTab.SHIFTER && verticalAmount != 0.0D && layout.listBounds().contains(mouseX, mouseY)) {
            scrollOffset = Math.clamp(scrollOffset - (int) Math.signum(verticalAmount) * SCROLL_STEP, 0, maxScroll);
            return true;
        }
        if (selectedTab == LoadoutTab.NON_SHIFTER && verticalAmount != 0.0D && layout.listBounds().contains(mouseX, mouseY)) {
            scrollOffset = Math.clamp(scrollOffset - (int) Math.signum(verticalAmount) * SCROLL_STEP, 0, maxScroll);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The left and right arrow keys step through titan profiles, but only on the shifter tab.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (selectedTab == LoadoutTab.SHIFTER && keyCode == GLFW.GLFW_KEY_LEFT) {
            cycleProfile(-1);
            return true;
        }
        if (selectedTab == LoadoutTab.SHIFTER && keyCode == GLFW.GLFW_KEY_RIGHT) {
            cycleProfile(1);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Always answers false to the caller.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Two tabs side by side, centred horizontally with a 4 px gap. Width scales 96 px and height
     * 16 px by layout.scale(), with floors of 72 and 13. E.g. at scale 0.735 the width rounds to
     * 71 and is raised to 72, and the height 12 is raised to 13, so the pair spans 148 px. The
     * rectangles are stored for the click handler.
     */
    private void renderTabs(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        int gap = 4;
        int tabWidth = Math.max(72, Math.round(96.0F * layout.scale()));
        int tabHeight = Math.max(13, Math.round(16.0F * layout.scale()));
        int totalWidth = tabWidth * 2 + gap;
        int startX = field_22789 / 2 - totalWidth / 2;
        int tabY = layout.panelY() + Math.max(21, Math.round(25.0F * layout.scale()));
        shifterTabButton = new Bounds(startX, tabY, tabWidth, tabHeight);
        nonShifterTabButton = new Bounds(startX + tabWidth + gap, tabY, tabWidth, tabHeight);
        renderTab(graphics, shifterTabButton, class_2561.method_43471("screen.galdelix.titan_skills.tab.shifter"),
                selectedTab == LoadoutTab.SHIFTER, !ownedTitans.isEmpty(), mouseX, mouseY);
        renderTab(graphics, nonShifterTabButton, class_2561.method_43471("screen.galdelix.titan_skills.tab.non_shifter"),
                selectedTab == LoadoutTab.NON_SHIFTER, true, mouseX, mouseY);
    }

    /**
     * Fill precedence is disabled, then selected, then hovered, then normal, so a disabled tab
     * never shows hover. A selected tab gets a 2 px strip along its bottom edge. The label is
     * centred on a 9 px text height and is never less than 2 px from the top.
     */
    private void renderTab(class_332 graphics, Bounds bounds, class_2561 label, boolean selected, boolean enabled,
                           int mouseX, int mouseY) {
        boolean hovered = enabled && bounds.contains(mouseX, mouseY);
        int fill = !enabled ? 0x6648382E : selected ? 0xDD765A47 : hovered ? 0xAA6E5441 : 0x88503C30;
        graphics.method_25294(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), fill);
        if (selected) {
            graphics.method_25294(bounds.x(), bounds.bottom() - 2, bounds.right(), bounds.bottom(), 0xFFE2C09D);
        }
        graphics.method_27534(field_22793, label, bounds.x() + bounds.width() / 2,
                bounds.y() + Math.max(2, (bounds.height() - 9) / 2),
                enabled ? 0xFFF2E2D2 : 0xFF806B5B);
    }

    /**
     * Clears all hover state first, because the cards and the reserved hotbar drawn below are the
     * only places that set it for this frame.
     */
    private void renderNonShifterLoadout(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        hoveredAbility = null;
        hoveredAbilityTitan = null;
        hoveredNonShifterAbility = null;

        Bounds list = layout.listBounds();
        renderNonShifterSideTabs(graphics, mouseX, mouseY, layout);
        class_2561 heading = class_2561.method_43471(selectedNonShifterPool == NonShifterPoolTab.PASSIVE
                ? "screen.galdelix.titan_skills.non_shifter.passive_heading"
                : "screen.galdelix.titan_skills.non_shifter.heading");
        class_2561 hint = class_2561.method_43471(selectedNonShifterPool == NonShifterPoolTab.PASSIVE
                ? "screen.galdelix.titan_skills.non_shifter.passive_hint"
                : "screen.galdelix.titan_skills.non_shifter.assign_hint");
        graphics.method_27534(field_22793, class_2561.method_43470(fit(heading.getString(), list.width() - 12)),
                list.x() + list.width() / 2, list.y() + 7, 0xFF5A4030);
        graphics.method_27534(field_22793, class_2561.method_43470(fit(hint.getString(), list.width() - 12)),
                list.x() + list.width() / 2, list.y() + 20, 0xFF806B5B);

        // Two columns appear once the list is at least 300 px wide. Card width splits what is left
        // after 5 px of padding on each side and the 5 px gaps. E.g. width 261 gives one column of
        // 251 px, and width 320 gives two columns of 152 px.
        int padding = 5;
        int columns = list.width() >= 300 ? 2 : 1;
        int columnGap = 5;
        int cardWidth = (list.width() - padding * 2 - columnGap * (columns - 1)) / columns;
        // The scrolling viewport starts 34 px below the list top, leaving room for the heading at
        // +7 and the hint at +20, and is never shorter than one card.
        Bounds viewport = new Bounds(list.x() + 2, list.y() + 34, list.width() - 5, Math.max(CARD_HEIGHT, list.height() - 38));
        // Only unlocked abilities of the chosen pool, passive or active, are listed, ordered by
        // rank declaration order and then by original slot.
        List<NonShifterAbilityCatalog.Ability> abilities = NonShifterAbilityCatalog.abilities().stream()
                .filter(ability -> SkillProgressionClientData.hasUnlockedAbility(ability.id()))
                .filter(ability -> ability.passive() == (selectedNonShifterPool == NonShifterPoolTab.PASSIVE))
                .sorted(Comparator.comparing((NonShifterAbilityCatalog.Ability ability) -> ability.rank().ordinal())
                        .thenComparingInt(NonShifterAbilityCatalog.Ability::originalSlot))
                .toList();
        // Rows round up; e.g. 7 abilities in 2 columns make 4 rows of 24 px = 96 px, and with a
        // 150 px viewport maxScroll is 0. Clamping the stored offset here keeps it in range when
        // the list shrinks, such as after switching pools.
        int rows = (abilities.size() + columns - 1) / columns;
        int contentHeight = rows * (CARD_HEIGHT + CARD_GAP);
        maxScroll = Math.max(0, contentHeight - viewport.height());
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);
        int startY = viewport.y() - scrollOffset;
        // Everything drawn until method_44380 is given the viewport rectangle, so cards only
        // partly inside it are still drawn rather than skipped.
        graphics.method_44379(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        for (int index = 0; index < abilities.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            renderNonShifterAbilityCard(graphics, abilities.get(index),
                    list.x() + padding + column * (cardWidth + columnGap),
                    startY + row * (CARD_HEIGHT + CARD_GAP),
                    cardWidth, mouseX, mouseY, viewport);
        }
        graphics.method_44380();
        renderNonShifterScrollbar(graphics, viewport);

        renderReservedHotbar(graphics, mouseX, mouseY, layout);
    }

    /**
     * Side tabs sit 2 px right of the list and stretch to 5 px short of the panel's right edge,
     * with a 34 px floor; below 45 px the labels shrink to "S" and "P". E.g. a list right edge of
     * 369 and a panel right edge of 412 give a width of 36, so the short labels are used. The
     * passive tab sits 3 px under the active one.
     */
    private void renderNonShifterSideTabs(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        int x = layout.listBounds().right() + 2;
        int available = layout.panelX() + layout.panelWidth() - x - 5;
        int tabWidth = Math.max(34, available);
        int tabHeight = Math.max(17, Math.round(20.0F * layout.scale()));
        int y = layout.listBounds().y() + 42;
        class_2561 activeLabel = tabWidth < 45 ? class_2561.method_43470("S")
                : class_2561.method_43471("screen.galdelix.titan_skills.non_shifter.side.active");
        class_2561 passiveLabel = tabWidth < 45 ? class_2561.method_43470("P")
                : class_2561.method_43471("screen.galdelix.titan_skills.non_shifter.side.passive");
        nonShifterActiveSideTab = new Bounds(x, y, tabWidth, tabHeight);
        nonShifterPassiveSideTab = new Bounds(x, y + tabHeight + 3, tabWidth, tabHeight);
        renderTab(graphics, nonShifterActiveSideTab, activeLabel,
                selectedNonShifterPool == NonShifterPoolTab.ACTIVE, true, mouseX, mouseY);
        renderTab(graphics, nonShifterPassiveSideTab, passiveLabel,
                selectedNonShifterPool == NonShifterPoolTab.PASSIVE, true, mouseX, mouseY);
    }

    /**
     * Drawn only when scrolling is possible, which also keeps the division by maxScroll away from
     * zero. Thumb length is proportional to visible height over total height, with a 12 px
     * minimum. E.g. a viewport of 200 with maxScroll 100 gives a 133 px thumb and 67 px of travel,
     * and at offset 50 the thumb starts 33 px down.
     */
    private void renderNonShifterScrollbar(class_332 graphics, Bounds viewport) {
        if (maxScroll <= 0) {
            return;
        }
        int trackX = viewport.right() - 2;
        int trackHeight = viewport.height();
        int thumbHeight = Math.max(12, trackHeight * viewport.height() / (viewport.height() + maxScroll));
        int travel = trackHeight - thumbHeight;
        int thumbY = viewport.y() + (travel * scrollOffset / maxScroll);
        graphics.method_25294(trackX, viewport.y(), trackX + 1, viewport.bottom(), 0x665A4030);
        graphics.method_25294(trackX - 1, thumbY, trackX + 2, thumbY + thumbHeight, 0xCC765A47);
    }

    /**
     * Cards wholly above or below the viewport are skipped. A hover counts only if the cursor is
     * inside both the card and the viewport, so a card scrolled partly out cannot be hovered
     * through its hidden part.
     */
    private void renderNonShifterAbilityCard(class_332 graphics, NonShifterAbilityCatalog.Ability ability,
                                             int x, int y, int cardWidth, int mouseX, int mouseY, Bounds viewport) {
        Bounds card = new Bounds(x, y, cardWidth, CARD_HEIGHT);
        if (card.bottom() < viewport.y() || card.y() >= viewport.bottom()) {
            return;
        }
        boolean hovered = card.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        boolean selected = ability.equals(selectedNonShifterAbility);
        graphics.method_25294(x, y, x + cardWidth, y + CARD_HEIGHT,
                selected ? 0xCC765A47 : hovered ? 0x996E5441 : 0x553E3027);
        if (selected || hovered) {
            graphics.method_25294(x, y, x + cardWidth, y + 1, 0xFFE2C09D);
            graphics.method_25294(x, y + CARD_HEIGHT - 1, x + cardWidth, y + CARD_HEIGHT, 0xFFE2C09D);
        }

        graphics.method_25293(EMPTY_SLOT, x + 1, y + 1, 19, 19, 0.0F, 0.0F, 48, 46, 48, 46);
        graphics.method_25293(ability.icon(), x + 4, y + 4, 13, 13, 0.0F, 0.0F, 64, 64, 64, 64);
        class_2561 name = class_2561.method_43471(ability.nameKey());
        // Short rank tag drawn right-aligned; its measured width is taken out of the space left
        // for the name.
        String abilityLabel = switch (ability.rank()) {
            case GOOD -> "G";
            case VERY_GOOD -> "VG";
            case EXTREMELY_GOOD -> "EX";
        };
        int slotLabelWidth = field_22793.method_1727(abilityLabel);
        // The name starts 23 px in, after the icon frame, and keeps at least 8 px. E.g. a 152 px
        // card with a tag measuring 12 px leaves 152 - 27 - 12 = 113 px, which fit then trims to.
        int nameWidth = Math.max(8, cardWidth - 27 - slotLabelWidth);
        graphics.method_51433(field_22793, fit(name.getString(), nameWidth), x + 23, y + 6, 0xFFF2E2D2, false);
        graphics.method_51433(field_22793, abilityLabel, x + cardWidth - slotLabelWidth - 3, y + 6,
                switch (ability.rank()) {
                    case GOOD -> 0xFF8CCF77;
                    case VERY_GOOD -> 0xFF72BEEA;
                    case EXTREMELY_GOOD -> 0xFFFFB347;
                }, false);

        if (hovered) {
            hoveredNonShifterAbility = ability;
        }
    }

    /**
     * Uses the same slot geometry as renderEmptyHotbar, so both tabs put the nine slots in the
     * same place. Slot size is one ninth of the panel width less 22 px and eight 2 px gaps, held
     * between 14 and 22. E.g. panel width 345 gives (323 - 16) / 9 = 34, which is capped to 22, so
     * the row is 214 px wide and starts 65 px in. The row sits at 338 scaled, or higher if it
     * would come within 7 px of the panel bottom.
     */
    private void renderReservedHotbar(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        int availableWidth = layout.panelWidth() - 22;
        int slotGap = 2;
        int slotSize = Math.min(22, Math.max(14, (availableWidth - slotGap * 8) / 9));
        int totalWidth = slotSize * 9 + slotGap * 8;
        int startX = layout.panelX() + (layout.panelWidth() - totalWidth) / 2;
        int slotY = Math.min(layout.panelY() + Math.round(338.0F * layout.scale()),
                layout.panelY() + layout.panelHeight() - slotSize - 7);
        int profileY = slotY - 27;

        graphics.method_27534(field_22793,
                class_2561.method_43471("screen.galdelix.titan_skills.non_shifter.hotbar"),
                field_22789 / 2, profileY, 0xFF664836);

        for (int slot = 0; slot < 9; slot++) {
            int slotX = startX + slot * (slotSize + slotGap);
            Bounds bounds = new Bounds(slotX, slotY, slotSize, slotSize);
            hotbarSlots[slot] = bounds;
            graphics.method_25300(field_22793, Integer.toString(slot + 1),
                    slotX + slotSize / 2, slotY - 9, 0xFF765A47);
            graphics.method_25293(EMPTY_SLOT, slotX, slotY, slotSize, slotSize, 0.0F, 0.0F, 48, 46, 48, 46);

            // A stored id shows only if it still resolves in the catalogue and is unlocked.
            // Otherwise the slot shows "-" and cannot be hovered or picked up, though the stored
            // assignment is left as is.
            NonShifterAbilityCatalog.Ability ability = NonShifterLoadoutClientData.get(slot + 1)
                    .flatMap(NonShifterAbilityCatalog::find)
                    .filter(entry -> SkillProgressionClientData.hasUnlockedAbility(entry.id()))
                    .orElse(null);
            if (ability == null) {
                graphics.method_25300(field_22793, "-", slotX + slotSize / 2,
                        slotY + (slotSize - 9) / 2, 0xFF806B5B);
            } else {
                int iconSize = Math.max(8, slotSize - 6);
                graphics.method_25293(ability.icon(),
                        slotX + (slotSize - iconSize) / 2, slotY + (slotSize - iconSize) / 2,
                        iconSize, iconSize, 0.0F, 0.0F, 64, 64, 64, 64);
            }

            if (bounds.contains(mouseX, mouseY)) {
                graphics.method_25294(slotX, slotY, slotX + slotSize, slotY + 1, 0xFFE2C09D);
                graphics.method_25294(slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0xFFE2C09D);
                if (ability != null) {
                    hoveredNonShifterAbility = ability;
                }
            }
        }
    }

    /**
     * Lists, for each owned titan in order, the abilities that titan can lend to the selected
     * profile, one headed section each. A profile with native controls shows only a message, and
     * scrolling is zeroed so the wheel does nothing for it.
     */
    private void renderSkillPool(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        Bounds list = layout.listBounds();
        if (TitanAbilityCatalog.usesNativeControls(ownedTitans.get(selectedTitanIndex))) {
            hoveredAbility = null;
            hoveredAbilityTitan = null;
            hoveredNonShifterAbility = null;
            maxScroll = 0;
            scrollOffset = 0;
            graphics.method_51440(
                    field_22793,
                    class_2561.method_43471("screen.galdelix.titan_skills.native_cart"),
                    list.x() + 8,
                    list.y() + 8,
                    list.width() - 16,
                    0xFF5A4030
            );
            return;
        }
        int padding = 5;
        int columns = list.width() >= 300 ? 2 : 1;
        int columnGap = 5;
        int cardWidth = (list.width() - padding * 2 - columnGap * (columns - 1)) / columns;
        // Content height comes from calculateContentHeight, which uses the same per-section
        // arithmetic as the loop below, so the scroll limit matches what is drawn. The visible
        // height is the list less 5 px of padding top and bottom. E.g. sections of 3 and 5 skills
        // in one column give 90 + 138 = 228 px, and a 200 px list leaves maxScroll at 38.
        int contentHeight = calculateContentHeight(columns);
        maxScroll = Math.max(0, contentHeight - (list.height() - padding * 2));
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        hoveredAbility = null;
        hoveredAbilityTitan = null;
        hoveredNonShifterAbility = null;
        graphics.method_44379(list.x(), list.y(), list.right(), list.bottom());
        // y walks down the content at unscrolled positions shifted up by the offset. A header is
        // drawn only when some part of its 9 px line is inside the list.
        int y = list.y() + padding - scrollOffset;

        for (String titanType : ownedTitans) {
            List<TitanAbilityCatalog.Ability> abilities = compatibleSkills(titanType);
            // Titans with nothing compatible are skipped entirely, matching
            // calculateContentHeight.
            if (abilities.isEmpty()) {
                continue;
            }

            class_2561 header = class_2561.method_43471(TitanUtil.getTranslationKey(titanType))
                    .method_10852(class_2561.method_43470("  (" + abilities.size() + ")"));
            if (y + 9 >= list.y() && y < list.bottom()) {
                graphics.method_51439(field_22793, header, list.x() + padding, y + 1, 0xFF5A4030, false);
            }
            y += SECTION_HEADER_HEIGHT;

            if (abilities.isEmpty()) {
                if (y + 9 >= list.y() && y < list.bottom()) {
                    graphics.method_51439(field_22793,
                            class_2561.method_43471("screen.galdelix.titan_skills.no_native_skills"),
                            list.x() + padding + 4, y + 1, 0xFF7A685B, false);
                }
                y += CARD_HEIGHT + CARD_GAP;
            } else {
                for (int index = 0; index < abilities.size(); index++) {
                    int column = index % columns;
                    int row = index / columns;
                    int cardX = list.x() + padding + column * (cardWidth + columnGap);
                    int cardY = y + row * (CARD_HEIGHT + CARD_GAP);
                    TitanAbilityCatalog.Ability ability = abilities.get(index);
                    renderAbilityCard(graphics, ability, titanType, cardX, cardY, cardWidth, mouseX, mouseY, list);
                }
                int rows = (abilities.size() + columns - 1) / columns;
                y += rows * (CARD_HEIGHT + CARD_GAP);
            }
            y += SECTION_GAP;
        }

        graphics.method_44380();
        // The track is inset 4 px at both ends. Thumb size and travel follow the same proportional
        // rule as renderNonShifterScrollbar, but the ratio is taken from the full list height.
        if (maxScroll > 0) {
            int trackX = list.right() - 3;
            int trackHeight = list.height() - 8;
            int thumbHeight = Math.max(12, trackHeight * list.height() / (list.height() + maxScroll));
            int thumbTravel = trackHeight - thumbHeight;
            int thumbY = list.y() + 4 + (thumbTravel * scrollOffset / maxScroll);
            graphics.method_25294(trackX, list.y() + 4, trackX + 1, list.bottom() - 4, 0x665A4030);
            graphics.method_25294(trackX - 1, thumbY, trackX + 2, thumbY + thumbHeight, 0xCC765A47);
        }
    }

    /**
     * viewport is the list rectangle here. A card is assignable when the ability is unlocked for
     * its source titan and canAssign allows it onto the profile being edited; compatibleSkills has
     * already applied the same canAssign test to the pool. A non-assignable card gets its own fill
     * and a full one-pixel outline instead of the top and bottom lines used for hover and
     * selection.
     */
    private void renderAbilityCard(class_332 graphics, TitanAbilityCatalog.Ability ability, String titanType,
                                   int x, int y, int cardWidth, int mouseX, int mouseY, Bounds viewport) {
        Bounds card = new Bounds(x, y, cardWidth, CARD_HEIGHT);
        boolean offTop = card.bottom() < viewport.y();
        boolean offBottom = card.y() >= viewport.bottom();
        if (offTop || offBottom) {
            return;
        }

        boolean hovered = card.contains(mouseX, mouseY) && viewport.contains(mouseX, mouseY);
        boolean selected = ability.equals(selectedAbility) && titanType.equals(selectedAbilityTitan);
        String targetTitan = ownedTitans.get(selectedTitanIndex);
        boolean unlocked = TitanAbilityCatalog.isUnlocked(field_22787.field_1724, titanType, ability.id());
        boolean assignable = unlocked && TitanAbilityCatalog.canAssign(titanType, ability.id(), targetTitan);
        int backgroundColor = !assignable
                ? selected
                ? 0xFFC64848 : hovered ? 0xFFB93636 : 0xFF8F2929
                : selected ? 0xCC765A47 : hovered ? 0x996E5441 : 0x553E3027;
        graphics.method_25294(x, y, x + cardWidth, y + CARD_HEIGHT, backgroundColor);
        if (!assignable) {
            graphics.method_25294(x, y, x + cardWidth, y + 1, 0xFFFF6B6B);
            graphics.method_25294(x, y + CARD_HEIGHT - 1, x + cardWidth, y + CARD_HEIGHT, 0xFFFF6B6B);
            graphics.method_25294(x, y, x + 1, y + CARD_HEIGHT, 0xFFFF6B6B);
            graphics.method_25294(x + cardWidth - 1, y, x + cardWidth, y + CARD_HEIGHT, 0xFFFF6B6B);
        } else if (hovered || selected) {
            graphics.method_25294(x, y, x + cardWidth, y + 1, 0xFFE2C09D);
            graphics.method_25294(x, y + CARD_HEIGHT - 1, x + cardWidth, y + CARD_HEIGHT, 0xFFE2C09D);
        }
        // Hovering records both the ability and its source titan, which the tooltip and the
        // pick-up click need.
        if (hovered) {
            hoveredAbility = ability;
            hoveredAbilityTitan = titanType;
        }
        graphics.method_25293(EMPTY_SLOT, x + 1, y + 1, 19, 19, 0.0F, 0.0F, 48, 46, 48, 46);
        // Titan icons are sampled as 32 x 32 textures; without an icon, up to two initials from
        // abbreviate stand in.
        if (ability.icon() != null) {
            graphics.method_25293(ability.icon(), x + 4, y + 4, 13, 13, 0.0F, 0.0F, 32, 32, 32, 32);
        } else {
            String abbreviation = abbreviate(ability.name());
            graphics.method_25300(field_22793, abbreviation, x + 10, y + 6, 0xFFF2E2D2);
        }
        // The ability's original slot number is drawn right-aligned. A locked ability gets a
        // "[Locked] " prefix before fit trims the name.
        int slotLabelWidth = field_22793.method_1727(Integer.toString(ability.originalSlot()));
        int nameWidth = Math.max(8, cardWidth - 27 - slotLabelWidth);
        graphics.method_51433(field_22793, fit((unlocked ? "" : "[Locked] ") + ability.name(),
                nameWidth), x + 23, y + 6, 0xFFF2E2D2, false);
        graphics.method_51433(field_22793, Integer.toString(ability.originalSlot()),
                x + cardWidth - slotLabelWidth - 3, y + 6, 0xFFB99B82, false);
    }

    /**
     * Draws the selected profile's hotbar under a caption with the titan name and its position,
     * e.g. 2 of 3, plus arrow buttons 10 px inside each panel edge. The arrows are placed before
     * the native-controls check, so the player can still switch away from such a titan.
     */
    private void renderEmptyHotbar(class_332 graphics, int mouseX, int mouseY, Layout layout) {
        int availableWidth = layout.panelWidth() - 22;
        int slotGap = 2;
        int slotSize = Math.min(22, Math.max(14, (availableWidth - slotGap * 8) / 9));
        int totalWidth = slotSize * 9 + slotGap * 8;
        int startX = layout.panelX() + (layout.panelWidth() - totalWidth) / 2;
        int slotY = Math.min(layout.panelY() + Math.round(338.0F * layout.scale()),
                layout.panelY() + layout.panelHeight() - slotSize - 7);
        int profileY = slotY - 27;

        String selectedTitan = ownedTitans.get(selectedTitanIndex);
        class_2561 profile = class_2561.method_43469("screen.galdelix.titan_skills.empty_hotbar",
                class_2561.method_43471(TitanUtil.getTranslationKey(selectedTitan)),
                selectedTitanIndex + 1,
                ownedTitans.size());
        graphics.method_27534(field_22793, profile, field_22789 / 2, profileY, 0xFF664836);
        int arrowY = profileY - 2;
        int arrowSize = 13;
        previousProfileButton = new Bounds(layout.panelX() + 10, arrowY, arrowSize, arrowSize);
        nextProfileButton = new Bounds(layout.panelX() + layout.panelWidth() - 10 - arrowSize, arrowY,
                arrowSize, arrowSize);
        renderArrow(graphics, previousProfileButton, "<", mouseX, mouseY);
        renderArrow(graphics, nextProfileButton, ">", mouseX, mouseY);

        if (TitanAbilityCatalog.usesNativeControls(selectedTitan)) {
            // Setting the slot rectangles to EMPTY makes findHotbarSlot return -1, so neither
            // assigning nor right-click clearing can reach a native-controls titan's slots.
            Arrays.fill(hotbarSlots, Bounds.EMPTY);
            return;
        }

        for (int slot = 0; slot < 9; slot++) {
            int slotX = startX + slot * (slotSize + slotGap);
            Bounds slotBounds = new Bounds(slotX, slotY, slotSize, slotSize);
            hotbarSlots[slot] = slotBounds;
            boolean hovered = slotBounds.contains(mouseX, mouseY);
            graphics.method_25300(field_22793, Integer.toString(slot + 1),
                    slotX + slotSize / 2, slotY - 9, 0xFF765A47);
            graphics.method_25293(EMPTY_SLOT, slotX, slotY, slotSize, slotSize, 0.0F, 0.0F, 48, 46, 48, 46);
            if (hovered) {
                graphics.method_25294(slotX, slotY, slotX + slotSize, slotY + 1, 0xFFE2C09D);
                graphics.method_25294(slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0xFFE2C09D);
            }
            // Each slot reads the client store for this titan and looks the ability up under the
            // assignment's source titan. An assignment the catalogue cannot resolve shows as "-".
            TitanAbilityLoadoutData.Assignment assignment = TitanLoadoutClientData.get(selectedTitan, slot + 1)
                    .orElse(null);
            TitanAbilityCatalog.Ability ability = assignment == null ? null : TitanAbilityCatalog.find(
                    assignment.sourceTitan(), assignment.abilityId()).orElse(null);
            if (ability == null) {
                graphics.method_25300(field_22793, "-", slotX + slotSize / 2,
                        slotY + (slotSize - 9) / 2, 0xFF806B5B);
            } else if (ability.icon() != null) {
                int iconSize = Math.max(8, slotSize - 6);
                graphics.method_25293(ability.icon(),
                        slotX + (slotSize - iconSize) / 2, slotY + (slotSize - iconSize) / 2,
                        iconSize, iconSize, 0.0F, 0.0F, 32, 32, 32, 32);
            } else {
                graphics.method_25300(field_22793, abbreviate(ability.name()),
                        slotX + slotSize / 2, slotY + (slotSize - 9) / 2, 0xFFF2E2D2);
            }
            // A stored assignment that canAssign now rejects for this titan is drawn with a red
            // overlay and outline rather than removed.
            if (assignment != null && !TitanAbilityCatalog.canAssign(assignment.sourceTitan(), assignment.abilityId(), selectedTitan)) {
                graphics.method_25294(slotX, slotY, slotX + slotSize, slotY + slotSize, 0x77B31414);
                graphics.method_25294(slotX, slotY, slotX + slotSize, slotY + 1, 0xFFE04444);
                graphics.method_25294(slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0xFFE04444);
                graphics.method_25294(slotX, slotY, slotX + 1, slotY + slotSize, 0xFFE04444);
                graphics.method_25294(slotX + slotSize - 1, slotY, slotX + slotSize, slotY + slotSize, 0xFFE04444);
            }
            if (hovered && ability != null && assignment != null) {
                hoveredAbility = ability;
                hoveredAbilityTitan = assignment.sourceTitan();
            }
        }
    }

    /**
     * Small button whose fill and label both change while hovered.
     */
    private void renderArrow(class_332 graphics, Bounds bounds, String label, int mouseX, int mouseY) {
        boolean hovered = bounds.contains(mouseX, mouseY);
        graphics.method_25294(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), hovered ? 0xAA765A47 : 0x665A4030);
        graphics.method_25300(field_22793, label, bounds.x() + bounds.width() / 2,
                bounds.y() + 2, hovered ? 0xFFFFFFFF : 0xFFE2C09D);
    }

    /**
     * Empty when no titans are owned. Otherwise it returns the source titan's skills that
     * canAssign allows onto the selected profile, so the pool changes with every profile switch.
     */
    private List<TitanAbilityCatalog.Ability> compatibleSkills(String source) {
        if (ownedTitans.isEmpty()) {
            return List.of();
        }
        String target = ownedTitans.get(selectedTitanIndex);
        return TitanAbilityCatalog.skillsFor(source).stream()
                .filter(ability -> TitanAbilityCatalog.canAssign(source, ability.id(), target))
                .toList();
    }

    /**
     * Mirrors the layout of renderSkillPool: each titan with at least one compatible skill adds
     * its header, its rounded-up rows and the gap. E.g. 5 skills in 2 columns give 13 + 3 x 24 + 5
     * = 90 px. Returns 0 when nothing is compatible.
     */
    private int calculateContentHeight(int columns) {
        int height = 0;
        for (String titanType : ownedTitans) {
            int abilityCount = compatibleSkills(titanType).size();
            if (abilityCount == 0) {
                continue;
            }
            int rows = abilityCount == 0 ? 1 : (abilityCount + columns - 1) / columns;
            height += SECTION_HEADER_HEIGHT + rows * (CARD_HEIGHT + CARD_GAP) + SECTION_GAP;
        }
        return height;
    }

    /**
     * Wraps in both directions with floorMod; e.g. index 0 stepping -1 over 3 profiles gives 2.
     * Pending titan picks are dropped because their compatibility depends on the target. The
     * scroll offset is kept and is reclamped on the next draw.
     */
    private void cycleProfile(int direction) {
        if (ownedTitans.isEmpty()) {
            return;
        }
        selectedTitanIndex = Math.floorMod(selectedTitanIndex + direction, ownedTitans.size());
        selectedAbility = null;
        selectedAbilityTitan = null;
    }

    /**
     * Returns the 1-based number of the first slot rectangle containing the point, or -1; null
     * entries from before any hotbar draw are skipped.
     */
    private int findHotbarSlot(double mouseX, double mouseY) {
        for (int index = 0; index < hotbarSlots.length; index++) {
            Bounds bounds = hotbarSlots[index];
            if (bounds != null && bounds.contains(mouseX, mouseY)) {
                return index + 1;
            }
        }
        return -1;
    }

    /**
     * Rechecks unlock and compatibility at click time and shows a message instead of sending when
     * either fails. On success the client store is updated first, so the next frame already shows
     * the slot filled. Then the same titan, slot, source and id go out in the packet, and the pick
     * is cleared.
     */
    private void assignSelectedAbility(int slot) {
        if (!TitanAbilityCatalog.isUnlocked(field_22787.field_1724, selectedAbilityTitan, selectedAbility.id())) {
            field_22787.field_1724.method_7353(class_2561.method_43471("message.galdelix.titan_skills.locked"), true);
            return;
        }
        String targetTitan = ownedTitans.get(selectedTitanIndex);
        if (!TitanAbilityCatalog.canAssign(selectedAbilityTitan, selectedAbility.id(), targetTitan)) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(class_2561.method_43471("message.galdelix.titan_skills.incompatible"), true);
            }
            return;
        }
        TitanLoadoutClientData.assignOptimistically(targetTitan, slot, selectedAbilityTitan, selectedAbility.id());
        ClientPlayNetworking.send(new AssignTitanAbilityPacket(targetTitan, slot,
                selectedAbilityTitan, selectedAbility.id()));
        selectedAbility = null;
        selectedAbilityTitan = null;
    }

    /**
     * Native-controls titans are left untouched. Otherwise the slot is emptied locally, and an
     * assignment with an empty source and id is sent as the clear request.
     */
    private void clearSlot(int slot) {
        String targetTitan = ownedTitans.get(selectedTitanIndex);
        if (TitanAbilityCatalog.usesNativeControls(targetTitan)) {
            return;
        }
        TitanLoadoutClientData.clearOptimistically(targetTitan, slot);
        ClientPlayNetworking.send(new AssignTitanAbilityPacket(targetTitan, slot, "", ""));
        selectedAbility = null;
        selectedAbilityTitan = null;
    }

    /**
     * Follows the same update-then-send order as assignSelectedAbility. Every pickable non-shifter
     * ability passed hasUnlockedAbility when it was drawn, in the list or in the hotbar.
     */
    private void assignSelectedNonShifterAbility(int slot) {
        if (selectedNonShifterAbility == null) {
            return;
        }
        NonShifterLoadoutClientData.assignOptimistically(slot, selectedNonShifterAbility.id());
        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(slot, selectedNonShifterAbility.id()));
        selectedNonShifterAbility = null;
    }

    /**
     * An empty id is the clear request, and any pending pick is dropped.
     */
    private void clearNonShifterSlot(int slot) {
        NonShifterLoadoutClientData.clearOptimistically(slot);
        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(slot, ""));
        selectedNonShifterAbility = null;
    }

    /**
     * The scale fits the texture into the area less a 6 px margin on each side, never above 1 and
     * never below 0.10 on either axis. E.g. at 480 x 300, 468/470 = 0.996 and 288/392 = 0.735, so
     * the scale is 0.735 and the panel is 345 x 288 at (67, 6). The list is the scaled texture
     * region inset 3 px, at least 80 x 40; here x = 67 + 38 + 3 = 108 and width = 267 - 6 = 261.
     */
    private Layout getLayout() {
        float scale = Math.min(1.0F, Math.min(Math.max(0.10F, (field_22789 - 12.0F) / TEXTURE_WIDTH),
                Math.max(0.10F, (field_22790 - 12.0F) / TEXTURE_HEIGHT)));
        int panelWidth = Math.round(TEXTURE_WIDTH * scale);
        int panelHeight = Math.round(TEXTURE_HEIGHT * scale);
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight) / 2;
        int listX = panelX + Math.round(LIST_TEXTURE_X * scale) + 3;
        int listY = panelY + Math.round(LIST_TEXTURE_Y * scale) + 3;
        int listWidth = Math.max(80, Math.round(LIST_TEXTURE_WIDTH * scale) - 6);
        int listHeight = Math.max(40, Math.round(LIST_TEXTURE_HEIGHT * scale) - 6);
        return new Layout(panelX, panelY, panelWidth, panelHeight, scale,
                new Bounds(listX, listY, listWidth, listHeight));
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops trailing characters until the rest
     * fits beside "...", which is then appended, so a width narrower than the ellipsis yields just
     * "...".
     */
    private String fit(String value, int maxWidth) {
        if (field_22793.method_1727(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int usableWidth = Math.max(0, maxWidth - field_22793.method_1727(ellipsis));
        int length = value.length();
        while (length > 0 && field_22793.method_1727(value.substring(0, length)) > usableWidth) {
            length--;
        }
        return value.substring(0, length) + ellipsis;
    }

    /**
     * Builds up to two upper-cased initials from space-separated words, skipping the empty pieces
     * left by repeated spaces; e.g. "iron  fist strike" gives "IF", and a blank name gives "".
     */
    private static String abbreviate(String name) {
        StringBuilder result = new StringBuilder(2);
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)));
                if (result.length() == 2) {
                    break;
                }
            }
        }
        return result.toString();
    }

    private record Layout(int panelX, int panelY, int panelWidth, int panelHeight, float scale,
                          Bounds listBounds) {
    }

    /**
     * Half-open rectangle: contains includes the left and top edges but not right() and bottom(),
     * so EMPTY, with zero size, contains no point.
     */
    private record Bounds(int x, int y, int width, int height) {
        private static final Bounds EMPTY = new Bounds(0, 0, 0, 0);

        private int right() {
            return x + width;
        }

        private int bottom() {
            return y + height;
        }

        private boolean contains(double pointX, double pointY) {
            return pointX >= x && pointX < right() && pointY >= y && pointY < bottom();
        }
    }

    /**
     * SHIFTER edits the per-titan hotbars; NON_SHIFTER edits the single shared non-shifter hotbar.
     */
    private enum LoadoutTab {
        SHIFTER,
        NON_SHIFTER
    }

    /**
     * Chooses which part of the non-shifter catalogue the list shows, matched against each
     * ability's passive flag.
     */
    private enum NonShifterPoolTab {
        ACTIVE,
        PASSIVE
    }
}
