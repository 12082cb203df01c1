/*
 * Plays a branching conversation as a full-screen scene: a dimmed, letterboxed backdrop, speaker
 * skin figures on a stage at the left, and a textured panel on the right that types the current
 * node's text out character by character, then offers numbered choices, a text field, or a
 * continue hint. Every animation is computed per frame by comparing System.nanoTime against stored
 * stamps (opened, node started, typing completed, closing started). The mouse and key handlers
 * first finish the typing, then pick a choice, submit the input or advance. advance swaps the node
 * and resets all per-node state, and a null target ends the conversation. Closing starts a fade,
 * and the tick handler dismisses the screen once it has run; the listener's finish and close
 * callbacks are each guarded to fire at most once.
 */
package net.galdelix.story.dialogue;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * A scene-style dialogue screen: the world is dimmed, speaker skins are drawn
 * on a stage to the left, and the conversation panel sits on the right.
 */
public final class InteractiveDialogueScreen extends class_437 {
    /**
     * The whole 470×400 texture region is stretched to the current panel size in
     * renderDialoguePanel, so these constants must match the image's real pixel size.
     */
    private static final class_2960 DIALOGUE_PANEL_TEXTURE =
            class_2960.method_60655("galdelix", "textures/gui/dialoge.png");
    private static final int DIALOGUE_TEXTURE_WIDTH = 470;
    private static final int DIALOGUE_TEXTURE_HEIGHT = 400;

    /**
     * visibility() eases in over OPEN_DURATION_MS from construction; method_25393 dismisses the
     * screen once CLOSE_DURATION_MS has passed since beginClose.
     */
    private static final long OPEN_DURATION_MS = 360L;
    private static final long CLOSE_DURATION_MS = 230L;
    /**
     * The text delay before typing starts is FIRST_TEXT_DELAY_MS only for the start node and
     * NEXT_TEXT_DELAY_MS for every later node (see textDelayMs).
     */
    private static final long FIRST_TEXT_DELAY_MS = 310L;
    private static final long NEXT_TEXT_DELAY_MS = 105L;
    private static final int BASE_CHARACTER_DELAY_MS = 24;

    /**
     * Plain RGB values with no alpha byte; argb() adds the alpha for each draw.
     */
    private static final int INK = 0x0A0B0D;
    private static final int PARCHMENT = 0xE8E1D3;
    private static final int MUTED_TEXT = 0x9F9B94;
    private static final int PANEL_TEXT = 0x30251F;
    private static final int PANEL_MUTED_TEXT = 0x69594D;
    private static final int PANEL_FAINT_TEXT = 0x8A7565;

    private final DialogueConversation conversation;
    private final DialogueScreenListener listener;
    /**
     * Fixed at construction; it drives the open fade, the portrait and panel slide-ins and the
     * footer pulse for the life of the screen.
     */
    private final long openedAtNanos = System.nanoTime();

    private DialogueNode node;
    /**
     * Reset by advance; reveal timing and the text entrance are measured from this stamp minus
     * textDelayMs.
     */
    private long nodeStartedAtNanos = openedAtNanos;
    /**
     * -1 until the current node's text is fully shown; set either by the first frame that sees
     * every character revealed or by revealAll. The choice fade-in is timed from it.
     */
    private long typingCompletedAtNanos = -1L;
    /**
     * -1 while open; any non-negative value means the close fade is running, and clicks and most
     * keys are then ignored.
     */
    private long closingStartedAtNanos = -1L;

    /**
     * wrappedText is cached for wrappedAtWidth; a null value or a different width makes
     * ensureWrapped rewrap and rebuild the schedule.
     */
    private String wrappedText;
    private int wrappedAtWidth = -1;
    /**
     * Cumulative milliseconds at which each code point of wrappedText appears. Its length is the
     * total code point count, so revealed >= length is the test for "text complete" used
     * throughout.
     */
    private long[] revealScheduleMs = new long[0];
    private boolean forceReveal;
    private boolean closeNotified;
    private boolean finishNotified;
    /**
     * Keyboard-highlighted choice row, reset to 0 on every node change.
     */
    private int selectedChoice;

    /**
     * inputBox is non-null only while the current node has an input; inputSubmitBounds is
     * recomputed by renderTextInput each frame and is null when there is no input.
     */
    private class_342 inputBox;
    private ChoiceBounds inputSubmitBounds;
    /**
     * While System.nanoTime is below this stamp, the input underline is drawn red; submitInput
     * sets it 700 ms ahead on an empty answer.
     */
    private long invalidInputUntilNanos;
    /**
     * Answers keyed by input id. They are kept across nodes and substituted for {id} placeholders
     * in later node text.
     */
    private final Map<String, String> inputValues = new HashMap<>();
    /**
     * Rebuilt every frame by renderChoicesAndFooter, so mouse clicks are tested against the
     * rectangles of the most recently drawn frame.
     */
    private final List<ChoiceBounds> choiceBounds = new ArrayList<>();

    /**
     * Starts on the conversation's start node and reports it to the listener right away, before
     * any frame is drawn.
     */
    public InteractiveDialogueScreen(DialogueConversation conversation, DialogueScreenListener listener) {
        super(class_2561.method_43470("Story conversation"));
        this.conversation = conversation;
        this.listener = listener;
        node = conversation.startNode();
        listener.onNodeShown(conversation.id(), node.id());
    }

    /**
     * Rebuilds the input widget for the current node; because rebuildInputBox copies the old
     * widget's text first, calling this again keeps what was already typed.
     */
    @Override
    protected void method_25426() {
        rebuildInputBox();
    }

    /**
     * Every backdrop layer has its alpha multiplied by visibility, so the whole backdrop fades
     * with the open and close animations. For example, the 0xD2 base alpha at visibility 0.5
     * becomes round(210 × 0.5) = 105.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        float visibility = visibility(System.nanoTime());
        context.method_25294(0, 0, field_22789, field_22790, multiplyAlpha(0xD20A0B0D, visibility));
        context.method_25296(0, 0, field_22789, field_22790 / 2,
                multiplyAlpha(0x7A171310, visibility), multiplyAlpha(0x2A090A0C, visibility));
        context.method_25296(0, field_22790 / 2, field_22789, field_22790,
                multiplyAlpha(0x18090A0C, visibility), multiplyAlpha(0xA3030406, visibility));

        // Darker left wing with a thin edge line and a few faint streaks behind the speaker stage.
        int leftWingWidth = Math.max(100, field_22789 * 43 / 100);
        // The left wing covers 43% of the width but never less than 100 px, with a 2 px accent
        // line on its right edge.
        context.method_25294(0, 0, leftWingWidth, field_22790, multiplyAlpha(0x261C1410, visibility));
        context.method_25294(leftWingWidth - 2, 0, leftWingWidth, field_22790,
                multiplyAlpha(0x1FD19A62, visibility));
        // Seven deterministic streaks: rows step by max(14, height/11), and x steps by 37 modulo
        // the free width. For example, with leftWingWidth 200 and streakLength 26 the modulus is
        // 166, so streak 5 sits at x = 8 + 185 % 166 = 27.
        int streakLength = Math.max(26, field_22789 / 15);
        for (int i = 0; i < 7; i++) {
            int y = field_22790 / 6 + i * Math.max(14, field_22790 / 11);
            int x = 8 + (i * 37 % Math.max(12, leftWingWidth - streakLength - 8));
            // The right end is clamped to 8 px inside the wing edge so a streak never crosses the
            // edge line.
            context.method_25294(x, y, Math.min(leftWingWidth - 8, x + streakLength), y + 1,
                    multiplyAlpha(0x12E8D8C2, visibility));
        }

        // Letterbox bars are height/32 tall but at least 6 px; at height 480 that is 15 px.
        int letterboxHeight = Math.max(6, field_22790 / 32);
        context.method_25294(0, 0, field_22789, letterboxHeight, multiplyAlpha(0xE6000000, visibility));
        context.method_25294(0, field_22790 - letterboxHeight, field_22789, field_22790,
                multiplyAlpha(0xE6000000, visibility));
    }

    /**
     * Reads the clock once so the backdrop, stage and panel all animate from the same timestamp.
     * The layout is recomputed from the current screen size on every frame.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        long now = System.nanoTime();
        float visibility = visibility(now);
        method_25420(context, mouseX, mouseY, deltaTicks);
        Layout layout = layout();

        renderPortraitStage(context, layout, visibility, now);
        renderDialoguePanel(context, layout, mouseX, mouseY, visibility, now);
    }

    /**
     * The stage fades in starting 70 ms after opening and takes 390 ms, sliding in from -34 px.
     * For example, at 265 ms the raw progress is 0.5, the ease is 0.875, and slideX = round(0.125
     * × -34) = -4. Once closing starts, the ease is also multiplied by visibility.
     */
    private void renderPortraitStage(class_332 context, Layout layout, float visibility, long now) {
        int accent = node.speaker().accentColor();
        float portraitEase = easeOutCubic(
                class_3532.method_15363((elapsedMs(openedAtNanos, now) - 70.0F) / 390.0F, 0.0F, 1.0F));
        portraitEase *= closingStartedAtNanos < 0L ? 1.0F : visibility;
        int slideX = Math.round((1.0F - portraitEase) * -34.0F);

        // The stage spans from the left edge to 8 px short of the panel, and its center is at half
        // that width but never left of x = 52.
        int stageRight = layout.panelX() - 8;
        int centerX = Math.max(52, stageRight / 2) + slideX;
        int stageTop = layout.panelY() + 10;
        int stageBottom = layout.panelBottom() + 8;

        // Layered glow in the speaker's accent color.
        for (int i = 5; i >= 0; i--) {
            int inset = i * 7;
            int alpha = Math.round((6 - i) * 2.5F * portraitEase);
            context.method_25294(
                    Math.max(8, centerX - layout.portraitWidth() / 2 - inset),
                    stageTop + inset,
                    Math.min(stageRight, centerX + layout.portraitWidth() / 2 + inset),
                    stageBottom - inset,
                    argb(alpha / 255.0F, accent));
        }
        // The speaker's sigil is drawn at 2.25× scale and 10% alpha as a faint mark above the
        // figure.
        drawScaledCentered(context, node.speaker().sigil(), centerX, stageTop + 5, 2.25F,
                argb(0.10F * portraitEase, accent));

        // With one participant, or none, only the current speaker is drawn at the full layout
        // scale.
        List<DialogueSpeaker> cast = conversation.participants();
        if (cast.size() <= 1) {
            renderSkinFigure(context, layout, node.speaker(), centerX, portraitEase, layout.skinScale());
        } else {
            // Several participants are drawn side by side; the inactive ones are dimmed.
            int availableWidth = Math.max(90, stageRight - 18);
            // The scale is chosen so that cast.size() × 18 scaled units fit the available width,
            // clamped between 2 and skinScale. For example, with 300 px for 4 people, 300 / 72 =
            // 4, giving a spacing of 64 px.
            int groupScale = class_3532.method_15340(
                    Math.min(layout.skinScale(), availableWidth / Math.max(1, cast.size() * 18)),
                    2, layout.skinScale());
            int spacing = 16 * groupScale;
            // The first figure is offset left by half the row's total span so the group stays
            // centered on centerX.
            int firstCenter = centerX - ((cast.size() - 1) * spacing) / 2;
            for (int index = 0; index < cast.size(); index++) {
                DialogueSpeaker speaker = cast.get(index);
                // The active figure is matched by speaker id; everyone else is drawn at 58% of the
                // stage alpha.
                boolean active = speaker.id().equals(node.speaker().id());
                renderSkinFigure(context, layout, speaker,
                        firstCenter + index * spacing, portraitEase * (active ? 1.0F : 0.58F), groupScale);
            }
        }

        String name = node.speaker().displayName().getString().toUpperCase(Locale.ROOT);
        // The name is kept at most 26 px above the stage bottom and at most 43 px above the screen
        // bottom, so the name, rule and subtitle stay on screen.
        int nameY = Math.min(field_22790 - 43, stageBottom - 26);
        drawScaledCentered(context, name, centerX, nameY, 1.18F, argb(0.98F * portraitEase, PARCHMENT));
        context.method_25294(centerX - 28, nameY + 13, centerX + 28, nameY + 14,
                argb(0.75F * portraitEase, accent));
        context.method_27534(field_22793, node.speaker().subtitle(), centerX, nameY + 18,
                argb(0.75F * portraitEase, MUTED_TEXT));
    }

    /**
     * Draws one figure 16 × 29 skin pixels in size, scaled, with its bottom 29 px above the panel
     * bottom. A translucent ink box and an accent line above the head are drawn first. The shader
     * alpha set here tints every skinPart call, so it is reset to opaque afterwards; the matrix
     * push, translate and pop let skinPart use figure-relative coordinates.
     */
    private void renderSkinFigure(class_332 context, Layout layout, DialogueSpeaker speaker, int centerX,
            float alpha, int scale) {
        int figureWidth = 16 * scale;
        int figureHeight = 29 * scale;
        int originX = centerX - figureWidth / 2;
        int originY = layout.panelBottom() - figureHeight - 29;

        context.method_25294(centerX - 7 * scale, originY + 3 * scale,
                centerX + 7 * scale, originY + 28 * scale, argb(0.34F * alpha, INK));
        context.method_25294(centerX - 5 * scale, originY - 1, centerX + 5 * scale, originY,
                argb(0.65F * alpha, speaker.accentColor()));

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, class_3532.method_15363(alpha, 0.0F, 1.0F));
        context.method_51448().method_22903();
        context.method_51448().method_46416(originX, originY, 0.0F);

        // Skin base and overlay layers: head, body, arms and legs.
        skinPart(context, speaker, 4 * scale, 0, 8 * scale, 8 * scale, 8.0F, 8.0F, 8, 8);
        skinPart(context, speaker, 4 * scale, 0, 8 * scale, 8 * scale, 40.0F, 8.0F, 8, 8);
        skinPart(context, speaker, 4 * scale, 8 * scale, 8 * scale, 12 * scale, 20.0F, 20.0F, 8, 12);
        skinPart(context, speaker, 4 * scale, 8 * scale, 8 * scale, 12 * scale, 20.0F, 36.0F, 8, 12);
        skinPart(context, speaker, 0, 8 * scale, 4 * scale, 12 * scale, 44.0F, 20.0F, 4, 12);
        skinPart(context, speaker, 0, 8 * scale, 4 * scale, 12 * scale, 44.0F, 36.0F, 4, 12);
        skinPart(context, speaker, 12 * scale, 8 * scale, 4 * scale, 12 * scale, 36.0F, 52.0F, 4, 12);
        skinPart(context, speaker, 12 * scale, 8 * scale, 4 * scale, 12 * scale, 52.0F, 52.0F, 4, 12);
        skinPart(context, speaker, 4 * scale, 20 * scale, 4 * scale, 9 * scale, 4.0F, 20.0F, 4, 9);
        skinPart(context, speaker, 4 * scale, 20 * scale, 4 * scale, 9 * scale, 4.0F, 36.0F, 4, 9);
        skinPart(context, speaker, 8 * scale, 20 * scale, 4 * scale, 9 * scale, 20.0F, 52.0F, 4, 9);
        skinPart(context, speaker, 8 * scale, 20 * scale, 4 * scale, 9 * scale, 4.0F, 52.0F, 4, 9);

        context.method_51448().method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Stretches the region (u, v, regionWidth, regionHeight) of the speaker's 64×64 skin onto a
     * width × height rectangle at (x, y).
     */
    private void skinPart(class_332 context, DialogueSpeaker speaker, int x, int y,
            int width, int height, float u, float v, int regionWidth, int regionHeight) {
        context.method_25293(speaker.skinTexture(),
                x, y, width, height, u, v, regionWidth, regionHeight, 64, 64);
    }

    /**
     * The panel fades in starting 25 ms after opening, over 330 ms, sliding left from 28 px to its
     * resting x; once closing, it is also scaled by visibility. The shader alpha is set to
     * panelEase only around the texture draw and then restored.
     */
    private void renderDialoguePanel(class_332 context, Layout layout, int mouseX, int mouseY,
            float visibility, long now) {
        float panelEase = easeOutCubic(
                class_3532.method_15363((elapsedMs(openedAtNanos, now) - 25.0F) / 330.0F, 0.0F, 1.0F));
        panelEase *= closingStartedAtNanos < 0L ? 1.0F : visibility;
        int x = layout.panelX() + Math.round((1.0F - panelEase) * 28.0F);
        int y = layout.panelY();
        int right = x + layout.panelWidth();
        int bottom = layout.panelBottom();
        int accent = node.speaker().accentColor();

        // Drop shadow behind the panel texture.
        context.method_25294(x + 5, y + 6, right + 5, bottom + 6, argb(0.56F * panelEase, 0));
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, panelEase);
        context.method_25293(DIALOGUE_PANEL_TEXTURE,
                x, y, layout.panelWidth(), bottom - y, 0.0F, 0.0F,
                DIALOGUE_TEXTURE_WIDTH, DIALOGUE_TEXTURE_HEIGHT,
                DIALOGUE_TEXTURE_WIDTH, DIALOGUE_TEXTURE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int innerX = x + layout.innerPadding();
        int innerRight = right - layout.innerPadding();
        int contentTop = y + panelVerticalInset(layout);
        context.method_51433(field_22793, "STORY  /  SHIGANSHINA", innerX, contentTop,
                argb(0.76F * panelEase, PANEL_MUTED_TEXT), false);
        // nodeIndex is zero-based, hence the +1; both numbers are padded to two digits, as in "03
        // /  12".
        String page = String.format(Locale.ROOT, "%02d  /  %02d", conversation.nodeIndex(node.id()) + 1, conversation.nodeCount());
        context.method_51433(field_22793, page, innerRight - field_22793.method_1727(page), contentTop,
                argb(0.70F * panelEase, PANEL_FAINT_TEXT), false);

        drawScaledString(context, node.speaker().displayName().getString().toUpperCase(Locale.ROOT),
                innerX, contentTop + 16, 1.26F, argb(panelEase, PANEL_TEXT));
        context.method_51433(field_22793, node.speaker().sigil(), innerRight - 9, contentTop + 18,
                argb(panelEase, accent), false);

        // A faint full-width divider, overlaid by an accent segment that is 1/7 of the panel width
        // but at least 28 px.
        context.method_25294(innerX, contentTop + 34, innerRight, contentTop + 35,
                argb(0.19F * panelEase, PANEL_TEXT));
        context.method_25294(innerX, contentTop + 34, innerX + Math.max(28, layout.panelWidth() / 7),
                contentTop + 35, argb(0.88F * panelEase, accent));

        int bodyWidth = innerRight - innerX - 16;
        // This must run before revealedCharacters, because rewrapping replaces the reveal schedule
        // that the count is taken against.
        ensureWrapped(bodyWidth);
        int revealed = revealedCharacters(now);
        // Stamped only once per node, on the first frame where all characters are out, which
        // starts the choice fade-in.
        if (revealed >= revealScheduleMs.length && typingCompletedAtNanos < 0L) {
            typingCompletedAtNanos = now;
        }

        // The body text fades in over 170 ms after the node's text delay and slides 8 px to the
        // left while doing so.
        float textEntrance = easeOutCubic(class_3532.method_15363(
                (elapsedMs(nodeStartedAtNanos, now) - textDelayMs()) / 170.0F, 0.0F, 1.0F));
        int textX = innerX + 15 + Math.round((1.0F - textEntrance) * 8.0F);
        int textY = contentTop + 47;
        context.method_51433(field_22793, "“", innerX, textY - 4,
                argb(0.78F * panelEase * textEntrance, accent), false);

        // The visible prefix keeps the newlines inserted by wrapForWidth, so splitting on them
        // yields the wrapped lines. Lines that would pass bodyBottom are dropped, which clips long
        // text instead of drawing it over the choices or input.
        String visibleText = prefixByCodePoints(wrappedText, revealed);
        String[] lines = visibleText.split("\\n", -1);
        // The body ends 9 px above the input row on input nodes, otherwise 7 px above the reserved
        // choice area.
        int bodyBottom = node.input() == null
                ? choiceAreaTop(layout, node.choices().size()) - 7
                : inputAreaY(layout) - 9;
        int lineY = textY;
        for (String line : lines) {
            if (lineY + field_22793.field_2000 > bodyBottom) {
                break;
            }
            context.method_51433(field_22793, line, textX, lineY,
                    argb(0.98F * panelEase * textEntrance, PANEL_TEXT), false);
            lineY += field_22793.field_2000 + 3;
        }

        renderChoicesAndFooter(context, layout, x, mouseX, mouseY, panelEase, now, revealed);
    }

    /**
     * Choice rows stay at alpha 0 until the text is complete and typingCompletedAtNanos is set,
     * then fade in over 190 ms. Each row is staggered by 45 ms and fades over 145 ms; row i = 2,
     * for example, starts 90 ms after completion and is half visible at 162.5 ms. Bounds are
     * recorded for every row, visible or not.
     */
    private void renderChoicesAndFooter(class_332 context, Layout layout, int animatedPanelX,
            int mouseX, int mouseY, float panelEase, long now, int revealed) {
        choiceBounds.clear();
        boolean textComplete = revealed >= revealScheduleMs.length;
        float choicesAlpha = textComplete && typingCompletedAtNanos >= 0L
                ? easeOutCubic(class_3532.method_15363(elapsedMs(typingCompletedAtNanos, now) / 190.0F, 0.0F, 1.0F))
                : 0.0F;
        choicesAlpha *= panelEase;

        int left = animatedPanelX + layout.innerPadding();
        int right = animatedPanelX + layout.panelWidth() - layout.innerPadding();
        int choiceY = choiceAreaTop(layout, node.choices().size());
        int accent = node.speaker().accentColor();

        for (int i = 0; i < node.choices().size(); i++) {
            DialogueChoice choice = node.choices().get(i);
            // Rows stack downward from the choice area top, each taking choiceHeight plus
            // choiceGap.
            int y = choiceY + i * (layout.choiceHeight() + layout.choiceGap());
            ChoiceBounds bounds = new ChoiceBounds(left, y, right, y + layout.choiceHeight(), i);
            choiceBounds.add(bounds);
            boolean hovered = bounds.contains(mouseX, mouseY);
            // A row is highlighted if hovered or keyboard-selected, so two rows can be highlighted
            // at once.
            boolean focused = hovered || selectedChoice == i;
            float itemAlpha = choicesAlpha * class_3532.method_15363(
                    (elapsedMs(typingCompletedAtNanos, now) - i * 45.0F) / 145.0F, 0.0F, 1.0F);

            context.method_25294(left, y, right, y + layout.choiceHeight(),
                    argb((focused ? 0.52F : 0.31F) * itemAlpha, focused ? accent : INK));
            context.method_25294(left, y, left + (focused ? 3 : 1), y + layout.choiceHeight(),
                    argb((focused ? 0.98F : 0.44F) * itemAlpha, accent));
            context.method_25294(left, y, right, y + 1,
                    argb((focused ? 0.36F : 0.12F) * itemAlpha, PARCHMENT));

            String number = Integer.toString(i + 1);
            context.method_51433(field_22793, number, left + 8,
                    y + (layout.choiceHeight() - field_22793.field_2000) / 2,
                    argb(0.72F * itemAlpha, accent), false);
            context.method_51433(field_22793, "›", left + 18,
                    y + (layout.choiceHeight() - field_22793.field_2000) / 2,
                    argb((focused ? 1.0F : 0.55F) * itemAlpha, focused ? PARCHMENT : PANEL_TEXT), false);
            // The choice text is trimmed to the row width minus 42 px, leaving room for the number
            // and chevron, and never to less than 20 px.
            context.method_51433(field_22793,
                    field_22793.method_27523(choice.text().getString(), Math.max(20, right - left - 42)),
                    left + 29, y + (layout.choiceHeight() - field_22793.field_2000) / 2,
                    argb((focused ? 1.0F : 0.88F) * itemAlpha, focused ? PARCHMENT : PANEL_TEXT), false);
        }

        renderTextInput(context, layout, left, right, mouseX, mouseY, choicesAlpha, textComplete, accent);

        int footerY = layout.panelBottom() - panelVerticalInset(layout) - 9;
        // The hint is chosen in priority order: still typing, an input to fill, no choices
        // (continue, or close when there is no next node), and otherwise choices.
        String hint;
        if (!textComplete) {
            hint = "SPACE  REVEAL";
        } else if (node.input() != null) {
            hint = "TYPE YOUR ANSWER";
        } else if (node.choices().isEmpty()) {
            hint = node.nextNodeId() == null ? "SPACE  CLOSE" : "SPACE  CONTINUE";
        } else {
            hint = "SELECT A RESPONSE";
        }
        context.method_51433(field_22793, hint, left, footerY,
                argb(0.72F * panelEase, PANEL_MUTED_TEXT), false);

        // The pulse swings between 0.16 and 1.0 with a period of 2π × 220 ≈ 1382 ms.
        float pulse = 0.58F + 0.42F * (float) Math.sin(elapsedMs(openedAtNanos, now) / 220.0F);
        // The play marker appears only when Space would advance or close; otherwise the Escape
        // hint is shown.
        if (textComplete && node.choices().isEmpty() && node.input() == null) {
            context.method_51433(field_22793, "▶", right - 9, footerY,
                    argb(pulse * panelEase, accent), false);
        } else {
            context.method_51433(field_22793, "ESC  ×",
                    right - field_22793.method_1727("ESC  ×"), footerY,
                    argb(0.66F * panelEase, PANEL_MUTED_TEXT), false);
        }
    }

    /**
     * The widget is repositioned and resized every frame to follow the layout. The submit button
     * is a quarter of the row width, clamped to 54..68 px; a 300 px row gives 75, clamped to 68.
     */
    private void renderTextInput(class_332 context, Layout layout, int left, int right,
            int mouseX, int mouseY, float alpha, boolean textComplete, int accent) {
        if (node.input() == null || inputBox == null) {
            inputSubmitBounds = null;
            return;
        }
        int y = inputAreaY(layout);
        int submitWidth = Math.min(68, Math.max(54, (right - left) / 4));
        int fieldRight = right - submitWidth - 6;
        inputBox.method_46421(left + 7);
        inputBox.method_46419(y + 2);
        inputBox.method_25358(Math.max(40, fieldRight - left - 14));
        inputBox.field_22764 = textComplete;
        inputBox.field_22763 = textComplete;

        context.method_51439(field_22793, node.input().label(), left, y - 11,
                argb(0.78F * alpha, PANEL_MUTED_TEXT), false);
        context.method_25294(left, y, fieldRight, y + layout.choiceHeight(), argb(0.20F * alpha, INK));
        // The underline turns red while the 700 ms invalid-input window set by submitInput is
        // still running.
        context.method_25294(left, y + layout.choiceHeight() - 1, fieldRight, y + layout.choiceHeight(),
                argb(0.88F * alpha, System.nanoTime() < invalidInputUntilNanos ? 0xA83B36 : accent));

        // Index 0 is a placeholder, since the submit rectangle is only tested with contains, both
        // for hover here and in the click handler.
        inputSubmitBounds = new ChoiceBounds(fieldRight + 6, y, right, y + layout.choiceHeight(), 0);
        boolean hovered = textComplete && inputSubmitBounds.contains(mouseX, mouseY);
        context.method_25294(inputSubmitBounds.left(), y, right, y + layout.choiceHeight(),
                argb((hovered ? 0.80F : 0.58F) * alpha, accent));
        context.method_25300(field_22793, "CONFIRM", (inputSubmitBounds.left() + right) / 2,
                y + (layout.choiceHeight() - field_22793.field_2000) / 2, argb(alpha, PARCHMENT));

        // The widget itself is drawn only after the node text has fully appeared; before that,
        // only the label, frame and button show.
        if (textComplete) {
            inputBox.method_25394(context, mouseX, mouseY, 0.0F);
        }
    }

    /**
     * Reserves room for all rows, the gaps between them and 8 px, above a 16 px footer band and
     * the vertical inset. For example, 3 rows of 22 with gap 5 reserve 66 + 10 + 8 = 84 px. With
     * no choices nothing is reserved, so the body can run down to the footer.
     */
    private int choiceAreaTop(Layout layout, int choiceCount) {
        int reserved = choiceCount == 0
                ? 0
                : choiceCount * layout.choiceHeight() + Math.max(0, choiceCount - 1) * layout.choiceGap() + 8;
        return layout.panelBottom() - panelVerticalInset(layout) - 16 - reserved;
    }

    private int panelVerticalInset(Layout layout) {
        // 5% of the panel height, but at least 11 px; a 300 px tall panel gives 15.
        return Math.max(11, ((layout.panelBottom() - layout.panelY()) * 5) / 100);
    }

    private int inputAreaY(Layout layout) {
        // The input row sits one row height above the same footer band that choiceAreaTop uses.
        return layout.panelBottom() - panelVerticalInset(layout) - layout.choiceHeight() - 15;
    }

    /**
     * The old widget's text is captured before the widgets are cleared, so the new box starts with
     * it. Advancing from one input node straight to another therefore carries the typed text over.
     * The 100 px width is a placeholder, because renderTextInput sets the real position and width
     * each frame; the height is row height minus 4, but at least 18.
     */
    private void rebuildInputBox() {
        String previousValue = inputBox == null ? "" : inputBox.method_1882();
        method_37067();
        inputBox = null;
        inputSubmitBounds = null;
        if (node.input() == null) {
            return;
        }
        DialogueInput input = node.input();
        inputBox = new class_342(field_22793, 0, 0, 100,
                Math.max(18, layout().choiceHeight() - 4), input.label());
        inputBox.method_1880(input.maxLength());
        inputBox.method_47404(input.hint());
        inputBox.method_1858(false);
        inputBox.method_1868(PANEL_TEXT);
        inputBox.method_1860(PANEL_FAINT_TEXT);
        inputBox.method_1852(previousValue);
        method_37063(inputBox);
        method_48265(inputBox);
    }

    /**
     * Cached by width; a width change rewraps and rebuilds the schedule, and revealedCharacters
     * then measures the same elapsed time against the new schedule.
     */
    private void ensureWrapped(int width) {
        if (wrappedText != null && wrappedAtWidth == width) {
            return;
        }
        wrappedAtWidth = width;
        wrappedText = wrapForWidth(resolvedNodeText(), width);
        rebuildRevealSchedule();
    }

    /**
     * Only answers already stored in inputValues are substituted; placeholders without a stored
     * answer stay as literal "{id}" text.
     */
    private String resolvedNodeText() {
        // Replace {id} placeholders with the answers given to earlier inputs.
        String resolved = node.text().getString();
        for (Map.Entry<String, String> entry : inputValues.entrySet()) {
            resolved = resolved.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return resolved;
    }

    /**
     * Carriage returns are removed and the text is split on \n, keeping trailing empty parts, so
     * every source line break becomes exactly one output \n. Blank paragraphs become empty lines.
     * Words are packed greedily: if a word fits with the current line it extends it; otherwise the
     * line is flushed and the word is started via appendLongWord, which only splits it if it alone
     * is wider than maxWidth.
     */
    private String wrapForWidth(String source, int maxWidth) {
        StringBuilder result = new StringBuilder();
        String[] paragraphs = source.replace("\r", "").split("\n", -1);
        for (int paragraphIndex = 0; paragraphIndex < paragraphs.length; paragraphIndex++) {
            if (paragraphIndex > 0) {
                result.append('\n');
            }
            String paragraph = paragraphs[paragraphIndex].trim();
            if (paragraph.isEmpty()) {
                continue;
            }

            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split("\\s+")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (field_22793.method_1727(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    // A newline is added before the flushed line only when the result is non-empty
                    // and does not already end in one, so a paragraph separator is never doubled.
                    if (!result.isEmpty() && result.charAt(result.length() - 1) != '\n') {
                        result.append('\n');
                    }
                    result.append(line);
                    line.setLength(0);
                }
                appendLongWord(result, line, word, maxWidth);
            }
            if (!line.isEmpty()) {
                if (!result.isEmpty() && result.charAt(result.length() - 1) != '\n') {
                    result.append('\n');
                }
                result.append(line);
            }
        }
        return result.toString();
    }

    /**
     * Moves the word into line one code point at a time, flushing line to result whenever the next
     * code point would overflow. The first code point of an empty line is always accepted, even if
     * wider than maxWidth, so the loop always progresses. The tail stays in line so that following
     * words can join it.
     */
    private void appendLongWord(StringBuilder result, StringBuilder line, String word, int maxWidth) {
        for (int i = 0; i < word.length(); ) {
            int next = word.offsetByCodePoints(i, 1);
            String candidate = line + word.substring(i, next);
            if (!line.isEmpty() && field_22793.method_1727(candidate) > maxWidth) {
                if (!result.isEmpty() && result.charAt(result.length() - 1) != '\n') {
                    result.append('\n');
                }
                result.append(line);
                line.setLength(0);
            }
            line.append(word, i, next);
            i = next;
        }
    }

    /**
     * Delays are cumulative: "Hi." gives 24, 48 and 48 + 155 = 203 ms.
     */
    private void rebuildRevealSchedule() {
        int count = wrappedText.codePointCount(0, wrappedText.length());
        revealScheduleMs = new long[count];
        long time = 0L;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            int codePoint = wrappedText.codePointAt(offset);
            offset += Character.charCount(codePoint);
            time += characterDelay(codePoint);
            revealScheduleMs[i] = time;
        }
    }

    /**
     * Sentence ends pause longest, clause punctuation about half as long, line breaks a little
     * less, and spaces almost not at all.
     */
    private static int characterDelay(int codePoint) {
        return switch (codePoint) {
            case '.', '?', '!' -> 155;
            case ',', ';', ':' -> 82;
            case '\n' -> 66;
            case ' ' -> 9;
            default -> BASE_CHARACTER_DELAY_MS;
        };
    }

    /**
     * Elapsed time is counted from the node start minus its text delay, with negative values
     * clamped to 0, and then every schedule entry already due is counted. For example, 400 ms into
     * the start node gives 90 ms, so "Hi." shows 2 characters (24 and 48 are due, 203 is not).
     */
    private int revealedCharacters(long now) {
        if (forceReveal) {
            return revealScheduleMs.length;
        }
        long elapsed = Math.max(0L, Math.round(elapsedMs(nodeStartedAtNanos, now) - textDelayMs()));
        int count = 0;
        while (count < revealScheduleMs.length && elapsed >= revealScheduleMs[count]) {
            count++;
        }
        return count;
    }

    /**
     * Compared by reference with the object startNode returns.
     */
    private long textDelayMs() {
        return node == conversation.startNode() ? FIRST_TEXT_DELAY_MS : NEXT_TEXT_DELAY_MS;
    }

    /**
     * Cuts by code points so a surrogate pair is never split; null or a non-positive count gives
     * "", and a count past the end returns the whole string.
     */
    private static String prefixByCodePoints(String value, int count) {
        if (value == null || count <= 0) {
            return "";
        }
        int total = value.codePointCount(0, value.length());
        if (count >= total) {
            return value;
        }
        return value.substring(0, value.offsetByCodePoints(0, count));
    }

    /**
     * Only the primary button is handled here, and only while not closing. The order matters: an
     * unfinished text is completed first; then choice rows, then the input's submit button are
     * hit-tested; finally, a click anywhere on the panel of a node without choices advances.
     * Clicks on input nodes outside the submit button, and all other cases, go to the superclass
     * handler.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || closingStartedAtNanos >= 0L) {
            return super.method_25402(mouseX, mouseY, button);
        }
        int revealed = revealedCharacters(System.nanoTime());
        if (revealed < revealScheduleMs.length) {
            revealAll();
            return true;
        }
        for (ChoiceBounds bounds : choiceBounds) {
            if (bounds.contains(mouseX, mouseY)) {
                selectChoice(bounds.index());
                return true;
            }
        }
        if (node.input() != null) {
            if (inputSubmitBounds != null && inputSubmitBounds.contains(mouseX, mouseY)) {
                submitInput();
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }
        Layout layout = layout();
        if (mouseX >= layout.panelX() && mouseX <= layout.panelX() + layout.panelWidth()
                && mouseY >= layout.panelY() && mouseY <= layout.panelBottom()
                && node.choices().isEmpty()) {
            advance(node.nextNodeId());
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always starts the close, even during typing; beginClose ignores repeat calls.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            beginClose();
            return true;
        }
        // After closing has begun, every other key is swallowed.
        if (closingStartedAtNanos >= 0L) {
            return true;
        }
        int revealed = revealedCharacters(System.nanoTime());
        if ((keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && revealed < revealScheduleMs.length) {
            revealAll();
            return true;
        }
        // On input nodes only Enter submits; every other key, including Space, is handed to the
        // superclass handler.
        if (node.input() != null && revealed >= revealScheduleMs.length) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitInput();
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (!node.choices().isEmpty() && revealed >= revealScheduleMs.length) {
            if (keyCode == GLFW.GLFW_KEY_UP) {
                // Up wraps with floorMod, so from row 0 it goes to the last row; Down wraps with
                // the remainder.
                selectedChoice = Math.floorMod(selectedChoice - 1, node.choices().size());
                playSelectionSound(1.35F);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                selectedChoice = (selectedChoice + 1) % node.choices().size();
                playSelectionSound(1.35F);
                return true;
            }
            // Keys 1 to 9 pick a row directly; digits beyond the row count are consumed without
            // effect.
            if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
                int index = keyCode - GLFW.GLFW_KEY_1;
                if (index < node.choices().size()) {
                    selectChoice(index);
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER
                    || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                selectChoice(selectedChoice);
                return true;
            }
        } else if (revealed >= revealScheduleMs.length
                && (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER
                        || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            advance(node.nextNodeId());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * forceReveal makes revealedCharacters report the full length; stamping the completion time
     * here starts the choice fade-in immediately.
     */
    private void revealAll() {
        forceReveal = true;
        typingCompletedAtNanos = System.nanoTime();
        playSelectionSound(1.55F);
    }

    /**
     * Out-of-range indexes are ignored. The listener is called before advance, so it receives the
     * node the choice belongs to.
     */
    private void selectChoice(int index) {
        if (index < 0 || index >= node.choices().size()) {
            return;
        }
        DialogueChoice choice = node.choices().get(index);
        listener.onChoiceSelected(conversation.id(), node.id(), choice.id());
        playSelectionSound(1.0F);
        advance(choice.targetNodeId());
    }

    /**
     * The typed value is stripped; an empty answer only triggers the red underline and a low
     * sound, and the node stays put. The answer is stored before advance, so the next node's
     * placeholders resolve when its text is first wrapped.
     */
    private void submitInput() {
        if (node.input() == null || inputBox == null) {
            return;
        }
        String value = inputBox.method_1882().strip();
        if (value.isEmpty()) {
            invalidInputUntilNanos = System.nanoTime() + 700_000_000L;
            playSelectionSound(0.66F);
            return;
        }
        DialogueInput input = node.input();
        inputValues.put(input.id(), value);
        listener.onTextSubmitted(conversation.id(), node.id(), input.id(), value);
        playSelectionSound(1.0F);
        advance(input.targetNodeId());
    }

    /**
     * A null id reports the finish once and starts the close. Otherwise every per-node field is
     * reset; clearing wrappedText makes the next frame rewrap with the current answers.
     * rebuildInputBox has to run after node is replaced, since it reads node.input().
     */
    private void advance(String nextNodeId) {
        if (nextNodeId == null) {
            if (!finishNotified) {
                finishNotified = true;
                listener.onConversationFinished(conversation.id());
            }
            beginClose();
            return;
        }
        node = conversation.node(nextNodeId);
        nodeStartedAtNanos = System.nanoTime();
        typingCompletedAtNanos = -1L;
        forceReveal = false;
        selectedChoice = 0;
        wrappedText = null;
        wrappedAtWidth = -1;
        revealScheduleMs = new long[0];
        choiceBounds.clear();
        invalidInputUntilNanos = 0L;
        rebuildInputBox();
        listener.onNodeShown(conversation.id(), node.id());
    }

    /**
     * Pitch marks the action: 1.0 for confirm, 1.35 for moving the selection, 1.55 for reveal,
     * 0.82 for close and 0.66 for a rejected answer. Nothing plays while field_22787 is null.
     */
    private void playSelectionSound(float pitch) {
        if (field_22787 != null) {
            field_22787.method_1483().method_4873(
                    class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, 0.42F));
        }
    }

    /**
     * Routes dismissal through beginClose, so the screen always fades out instead of vanishing.
     */
    @Override
    public void method_25419() {
        beginClose();
    }

    /**
     * Only the first call stamps the close start and plays the sound, so repeated Escape presses
     * do not restart the fade.
     */
    private void beginClose() {
        if (closingStartedAtNanos < 0L) {
            closingStartedAtNanos = System.nanoTime();
            playSelectionSound(0.82F);
        }
    }

    /**
     * Once the close fade has run its full duration, the listener is notified and the current
     * screen is cleared, but only while it is still this screen.
     */
    @Override
    public void method_25393() {
        if (closingStartedAtNanos >= 0L
                && elapsedMs(closingStartedAtNanos, System.nanoTime()) >= CLOSE_DURATION_MS) {
            notifyClosed();
            if (field_22787 != null && field_22787.field_1755 == this) {
                field_22787.method_1507(null);
            }
        }
    }

    /**
     * Also notifies the close; the closeNotified flag makes sure the listener hears it once,
     * whichever path runs first.
     */
    @Override
    public void method_25432() {
        notifyClosed();
    }

    private void notifyClosed() {
        if (!closeNotified) {
            closeNotified = true;
            listener.onConversationClosed(conversation.id());
        }
    }

    /**
     * The open ease is multiplied by one minus an ease-in of the close progress. For example, 115
     * of 230 ms into closing gives 0.5³ = 0.125, leaving 0.875 of the opened value.
     */
    private float visibility(long now) {
        float opened = easeOutCubic(
                class_3532.method_15363(elapsedMs(openedAtNanos, now) / OPEN_DURATION_MS, 0.0F, 1.0F));
        if (closingStartedAtNanos < 0L) {
            return opened;
        }
        float closing = easeInCubic(
                class_3532.method_15363(elapsedMs(closingStartedAtNanos, now) / CLOSE_DURATION_MS, 0.0F, 1.0F));
        return opened * (1.0F - closing);
    }

    /**
     * For a 480 × 270 screen: outer = 10, panelY = 24, panelBottom = 246, desired width round(222
     * × 1.175) = 261, within 164..288, so panelX = 209. This gives padding 18, rows of 22, a gap
     * of 4, skin scale 4 and a portrait width of 179. The panel is never narrower than 164 px,
     * even if that leaves less than minimumPortraitWidth for the stage.
     */
    private Layout layout() {
        int outer = Math.max(10, field_22789 / 48);
        int panelY = Math.max(18, field_22790 * 9 / 100);
        int panelBottom = field_22790 - Math.max(21, field_22790 * 9 / 100);
        int panelHeight = panelBottom - panelY;
        int desiredPanelWidth = Math.round(panelHeight * 1.175F);
        int minimumPortraitWidth = Math.max(124, field_22789 * 38 / 100);
        int panelWidth = class_3532.method_15340(desiredPanelWidth, 164,
                Math.max(164, field_22789 - outer - minimumPortraitWidth));
        int panelX = field_22789 - outer - panelWidth;
        int innerPadding = class_3532.method_15340(panelWidth / 14, 14, 26);
        int choiceHeight = class_3532.method_15340(field_22790 / 12, 19, 25);
        int choiceGap = class_3532.method_15340(field_22790 / 55, 4, 7);
        int skinScale = class_3532.method_15340(field_22790 / 58, 2, 7);
        int portraitWidth = Math.max(60, panelX - outer * 3);
        return new Layout(panelX, panelY, panelBottom, panelWidth, innerPadding,
                choiceHeight, choiceGap, skinScale, portraitWidth);
    }

    /**
     * Translating before scaling keeps (x, y) as the unscaled top-left corner, while the text is
     * drawn at the scaled size.
     */
    private void drawScaledString(class_332 context, String text, int x, int y, float scale, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51433(field_22793, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawScaledCentered(class_332 context, String text, int centerX, int y,
            float scale, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The half-width offset is applied in scaled space, so the text stays centered on centerX
        // at any scale.
        context.method_51433(field_22793, text, -field_22793.method_1727(text) / 2, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * The alpha fraction becomes a byte clamped to 0..255, and any alpha already in rgb is
     * discarded; 0.5 gives round(127.5) = 128.
     */
    private static int argb(float alpha, int rgb) {
        int alphaByte = class_3532.method_15340(Math.round(alpha * 255.0F), 0, 255);
        return (alphaByte << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Scales the existing alpha byte and keeps the RGB bits.
     */
    private static int multiplyAlpha(int color, float multiplier) {
        int alpha = class_3532.method_15340(Math.round(((color >>> 24) & 0xFF) * multiplier), 0, 255);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    private static float easeInCubic(float value) {
        return value * value * value;
    }

    /**
     * Returns a float, so sub-millisecond progress still moves the animations smoothly.
     */
    private static float elapsedMs(long fromNanos, long nowNanos) {
        return (nowNanos - fromNanos) / 1_000_000.0F;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Screen-space metrics computed by layout(); they are not stored, and each frame or click
     * builds a fresh instance.
     */
    private record Layout(int panelX, int panelY, int panelBottom, int panelWidth, int innerPadding,
            int choiceHeight, int choiceGap, int skinScale, int portraitWidth) {
    }

    /**
     * The edges are inclusive on all four sides; index is the choice row and is unused for the
     * submit button.
     */
    private record ChoiceBounds(int left, int top, int right, int bottom, int index) {
        boolean contains(double x, double y) {
            return x >= left && x <= right && y >= top && y <= bottom;
        }
    }
}
