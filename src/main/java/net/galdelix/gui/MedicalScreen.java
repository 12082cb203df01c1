/*
 * Shows a medical examination view for one patient, built from a MedicView snapshot that
 * applySnapshot can replace while the view is open. The left side stacks bone textures for every
 * body part, tinted by pain and examination state, with clickable hit regions that choose the
 * selected part. The right side shows blood and stability bars, conditions, and the selected
 * injury of that part. Action buttons are rebuilt into a shared list on every call to
 * method_25394, and method_25402 reads that list, so clicks act on the buttons from the latest
 * draw. Actions and closing send network packets tagged with the snapshot's session id.
 */
package net.galdelix.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.galdelix.client.medical.MedicalBodyTextures;
import net.galdelix.client.medical.MedicalClientState;
import net.galdelix.medical.BodyPart;
import net.galdelix.medical.InjurySeverity;
import net.galdelix.medical.InjuryType;
import net.galdelix.medical.MedicalCondition;
import net.galdelix.medical.TreatmentAction;
import net.galdelix.network.MedicalActionPacket;
import net.galdelix.network.MedicalClosePacket;

public final class MedicalScreen extends class_437 {
  /**
   * Largest panel size; method_25426 shrinks it to fit smaller windows.
   */
  private static final int PANEL_WIDTH = 472;
  private static final int PANEL_HEIGHT = 282;
  /**
   * The bone art's pixel size, passed as both source region and texture size so each bone texture
   * is drawn whole.
   */
  private static final int BONE_SOURCE_WIDTH = 731;
  private static final int BONE_SOURCE_HEIGHT = 863;
  /**
   * Hit boxes as fractions of the bone canvas. Several overlap (TORSO with both arms and both
   * legs, the two legs with each other), and the EnumMap iterates in BodyPart declaration order,
   * so bodyPartAt returns whichever overlapping part is declared first. The LEFT_ parts lie on the
   * canvas's right half.
   */
  private static final Map<BodyPart, HitRegion> HIT_REGIONS = new EnumMap<>(BodyPart.class);

  static {
    HIT_REGIONS.put(BodyPart.HEAD, new HitRegion(0.36F, 0.01F, 0.28F, 0.22F));
    HIT_REGIONS.put(BodyPart.TORSO, new HitRegion(0.29F, 0.23F, 0.42F, 0.34F));
    HIT_REGIONS.put(BodyPart.LEFT_ARM, new HitRegion(0.63F, 0.23F, 0.28F, 0.42F));
    HIT_REGIONS.put(BodyPart.RIGHT_ARM, new HitRegion(0.09F, 0.23F, 0.28F, 0.42F));
    HIT_REGIONS.put(BodyPart.LEFT_LEG, new HitRegion(0.49F, 0.53F, 0.24F, 0.46F));
    HIT_REGIONS.put(BodyPart.RIGHT_LEG, new HitRegion(0.27F, 0.53F, 0.24F, 0.46F));
  }

  /**
   * Not final: applySnapshot swaps it for newer data about the same patient.
   */
  private MedicalClientState.MedicView snapshot;
  private BodyPart selectedPart = BodyPart.TORSO;
  /**
   * Index into the selected part's injury list. It is reset to 0 on a part click and clamped
   * whenever the list may have shrunk.
   */
  private int selectedInjury;
  /**
   * Filled during each draw and read by method_25402.
   */
  private final List<ButtonArea> buttons = new ArrayList<>();

  /**
   * Layout fields stay zero until method_25426 computes them from the window size.
   */
  private int panelX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;
  private int boneX;
  private int boneY;
  private int boneWidth;
  private int boneHeight;

  /**
   * The snapshot must not be null, because the draw, click and packet code dereference it without
   * checks.
   */
  public MedicalScreen(MedicalClientState.MedicView snapshot) {
    super(class_2561.method_43471("screen.galdelix.medical.title"));
    this.snapshot = snapshot;
  }

  public void applySnapshot(MedicalClientState.MedicView updated) {
    // Ignores null and any snapshot for a different patient, so a stale or foreign update never
    // replaces the shown patient.
    if (updated == null || !updated.patientUuid().equals(snapshot.patientUuid())) {
      return;
    }
    snapshot = updated;
    MedicalClientState.RegionView region = snapshot.regions().get(selectedPart);
    // Keeps the index inside the new list. For example, index 3 with an updated list of 2 injuries
    // becomes 1, and a missing or empty region gives 0.
    selectedInjury = region == null || region.injuries().isEmpty() ? 0
        : class_3532.method_15340(selectedInjury, 0, region.injuries().size() - 1);
  }

  @Override
  protected void method_25426() {
    // Leaves at least a 6 px margin on each side. A 400 px wide window gives panelWidth 388 and
    // panelX 6.
    panelWidth = Math.min(PANEL_WIDTH, field_22789 - 12);
    panelHeight = Math.min(PANEL_HEIGHT, field_22790 - 12);
    panelX = (field_22789 - panelWidth) / 2;
    panelY = (field_22790 - panelHeight) / 2;
    // The left column takes 37% of the panel but is never narrower than 138 px. With panelWidth
    // 472 this gives 174, so boneWidth is 158.
    int leftWidth = Math.max(138, panelWidth * 37 / 100);
    boneX = panelX + 8;
    boneY = panelY + 29;
    boneWidth = leftWidth - 16;
    // Leaves 29 px for the header and 11 px below the bone canvas.
    boneHeight = panelHeight - 40;
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    // Dims the whole window, then draws a dark shadow offset 4 px right and 5 px down behind the
    // panel.
    graphics.method_25294(0, 0, field_22789, field_22790, 0xB0000000);
    graphics.method_25294(panelX + 4, panelY + 5, panelX + panelWidth + 4, panelY + panelHeight + 5, 0x66000000);
    RenderSystem.enableBlend();
    // Stretches the 540x900 left background over the same 37% split used for infoX.
    graphics.method_25293(MedicalBodyTextures.BACKGROUND, panelX, panelY,
        panelWidth * 37 / 100, panelHeight, 0.0F, 0.0F, 540, 900, 540, 900);
    int infoX = panelX + panelWidth * 37 / 100;
    graphics.method_25293(MedicalBodyTextures.BACKGROUND_RIGHT, infoX, panelY,
        panelX + panelWidth - infoX, panelHeight, 0.0F, 0.0F, 1050, 897, 1050, 897);
    graphics.method_25294(infoX, panelY, infoX + 2, panelY + panelHeight, 0xFF6B4B32);
    graphics.method_25294(infoX + 8, panelY + 25, panelX + panelWidth - 8, panelY + 26, 0xFF725641);
    graphics.method_51433(field_22793, "GALDELIX  /  FIELD MEDICAL", panelX + 10, panelY + 9,
        0xFF5B3829, false);
    graphics.method_51433(field_22793, snapshot.patientName().toUpperCase(Locale.ROOT), infoX + 10,
        panelY + 9, 0xFF4D2F20, false);

    renderBody(graphics, mouseX, mouseY, partialTick);
    // The button list must be cleared before renderInformation adds this draw's buttons and
    // renderButtons paints them; otherwise buttons would pile up across draws.
    buttons.clear();
    renderInformation(graphics, infoX + 10, panelY + 31, panelX + panelWidth - 10,
        panelY + panelHeight - 8, mouseX, mouseY);
    renderButtons(graphics, mouseX, mouseY);
  }

  private void renderBody(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    // A sine wave with a 1300 ms period, ranging from 0.46 to 0.90.
    float medicalPulse =
        0.68F + 0.22F * (float) Math.sin(System.currentTimeMillis() % 1300L / 1300.0D
            * Math.PI * 2.0D);
    for (BodyPart part : BodyPart.values()) {
      MedicalClientState.RegionView region = snapshot.regions().get(part);
      // && binds tighter than ||, so a missing part is hidden only once it has been examined. An
      // unexamined missing part is still drawn.
      if (region == null || region.missing() && region.examined()) {
        continue;
      }
      float pain = region.pain();
      boolean selected = part == selectedPart;
      // The selected part gets a fixed amber tint. Other parts fade toward red as pain rises: pain
      // 50 gives green 1 − 50/125 = 0.60 and blue 1 − 50/110 ≈ 0.55, with floors of 0.28 and 0.24.
      float red = selected || pain >= 1.0F ? 1.0F : 0.78F;
      float green = selected ? 0.72F : Math.max(0.28F, 1.0F - pain / 125.0F);
      float blue = selected ? 0.30F : Math.max(0.24F, 1.0F - pain / 110.0F);
      // Unexamined parts are drawn at about half opacity.
      float alpha = region.examined() ? 0.92F : 0.46F;
      if (pain >= 60.0F) {
        // At pain 60 or more, alpha pulses but is clamped to at least 0.42. An unexamined part at
        // the pulse minimum (0.46 × 0.46 ≈ 0.21) is therefore lifted to 0.42.
        alpha = class_3532.method_15363(alpha * medicalPulse, 0.42F, 1.0F);
      }
      RenderSystem.setShaderColor(red, green, blue, alpha);
      // The fractured variant is requested only when the part is both fractured and examined.
      for (class_2960 texture : texturesAvailable(part, region.fractured() && region.examined())) {
        // Each texture covers the whole bone canvas, so the textures for a part layer on top of
        // each other.
        graphics.method_25293(texture, boneX, boneY, boneWidth, boneHeight, 0.0F, 0.0F, BONE_SOURCE_WIDTH,
            BONE_SOURCE_HEIGHT, BONE_SOURCE_WIDTH, BONE_SOURCE_HEIGHT);
      }
    }
    // Resets the tint so the outlines and text drawn after this are not colored by the last part.
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    // selectedPart always comes from HIT_REGIONS (TORSO at start, then bodyPartAt), so this lookup
    // finds an entry.
    HitRegion selected = HIT_REGIONS.get(selectedPart);
    int sx = boneX + Math.round(selected.x() * boneWidth);
    int sy = boneY + Math.round(selected.y() * boneHeight);
    int sw = Math.round(selected.width() * boneWidth);
    int sh = Math.round(selected.height() * boneHeight);
    graphics.method_49601(sx, sy, sw, sh, 0xFFD19B4B);

    // The hover outline is drawn after the selection outline, so it shows on top where they meet.
    HitRegion hover = hitRegionAt(mouseX, mouseY);
    if (hover != null) {
      int hx = boneX + Math.round(hover.x() * boneWidth);
      int hy = boneY + Math.round(hover.y() * boneHeight);
      graphics.method_49601(hx, hy, Math.round(hover.width() * boneWidth),
          Math.round(hover.height() * boneHeight), 0xFFEEE0C6);
    }
  }

  // Falls back to the intact textures when any fractured variant is missing.
  private List<class_2960> texturesAvailable(BodyPart part, boolean fractured) {
    List<class_2960> requested = MedicalBodyTextures.forPart(part, fractured);
    if (!fractured) {
      // Intact textures are returned without checking that they exist.
      return requested;
    }
    for (class_2960 texture : requested) {
      if (class_310.method_1551().method_1478().method_14486(texture).isEmpty()) {
        return MedicalBodyTextures.forPart(part, false);
      }
    }
    return requested;
  }

  private void renderInformation(class_332 graphics, int x, int y, int right, int bottom,
      int mouseX, int mouseY) {
    // The two bars each take half the width minus 4 px, which leaves an 8 px gap between them.
    int width = right - x;
    drawBar(graphics, x, y, width / 2 - 4, "BLOOD", snapshot.bloodLevel(),
        bloodColor(snapshot.bloodLevel()));
    drawBar(graphics, x + width / 2 + 4, y, width / 2 - 4, "STABILITY", snapshot.stability(),
        stateColor(snapshot.state().id()));
    y += 25;

    if (!snapshot.conditions().isEmpty()) {
      // Condition ids with no known MedicalCondition are shown as their raw type string.
      String conditions = snapshot.conditions().stream()
          .map(condition -> MedicalCondition.byId(condition.type())
              .map(value -> class_2561.method_43471(value.translationKey()).getString())
              .orElse(condition.type()))
          .collect(Collectors.joining(", "));
      graphics.method_51439(field_22793, class_2561.method_43471("screen.galdelix.medical.conditions"), x, y,
          0xFF6B4B32, false);
      // The text after the label is trimmed to the remaining width, but never to less than 20 px.
      int labelWidth = field_22793.method_27525(class_2561.method_43471("screen.galdelix.medical.conditions")) + 5;
      graphics.method_51433(field_22793, field_22793.method_27523(conditions, Math.max(20, width - labelWidth)),
          x + labelWidth, y, 0xFF4F4033, false);
      y += 12;
    }

    graphics.method_51439(field_22793, class_2561.method_43471(selectedPart.translationKey()), x, y,
        0xFF3B2A20, false);
    String state = snapshot.state().id().toUpperCase(Locale.ROOT);
    graphics.method_51433(field_22793, state, right - field_22793.method_1727(state), y,
        stateColor(snapshot.state().id()), false);
    y += 15;

    MedicalClientState.RegionView region = snapshot.regions().get(selectedPart);
    // Before the part is examined, only Examine and Close are offered. Examine sends no injury id
    // and an empty action.
    if (region == null || !region.examined()) {
      graphics.method_51439(field_22793, class_2561.method_43471("screen.galdelix.medical.not_examined"),
          x, y + 5, 0xFF695948, false);
      addButton(x, bottom - 22, Math.min(100, width), 18,
          class_2561.method_43471("screen.galdelix.medical.examine"),
          () -> send("examine", selectedPart, null, ""));
      addCloseButton(right, bottom);
      return;
    }

    String pain = class_2561.method_43469("screen.galdelix.medical.pain", Math.round(region.pain()))
        .getString();
    // Pain of 70 or more is drawn in red.
    graphics.method_51433(field_22793, pain, x, y, region.pain() >= 70.0F ? 0xFFAA362E : 0xFF5C4B3C, false);
    y += 12;

    // An examined part with no injuries offers only Close.
    if (region.injuries().isEmpty()) {
      graphics.method_51439(field_22793, class_2561.method_43471("screen.galdelix.medical.no_injuries"),
          x, y, 0xFF82946F, false);
      addCloseButton(right, bottom);
      return;
    }

    // Clamped again on every draw and written back, so cycleInjury and the action buttons start
    // from an index valid for the current list.
    selectedInjury = class_3532.method_15340(selectedInjury, 0, region.injuries().size() - 1);
    MedicalClientState.InjuryView injury = region.injuries().get(selectedInjury);
    class_2960 icon = MedicalBodyTextures.injuryIcon(injury.type());
    // The icon is drawn only if the resource exists; its 32x32 source is scaled to 18x18.
    if (class_310.method_1551().method_1478().method_14486(icon).isPresent()) {
      graphics.method_25293(icon, x, y, 18, 18, 0.0F, 0.0F, 32, 32, 32, 32);
    }
    class_2561 injuryName = InjuryType.byId(injury.type())
        .map(type -> (class_2561) class_2561.method_43471(type.translationKey()))
        .orElse(class_2561.method_43470(injury.type()));
    graphics.method_51439(field_22793, injuryName, x + 23, y, 0xFF3B2A20, false);
    // The addition runs before the string concatenation, so index 0 of 3 injuries shows "1 / 3".
    String count = selectedInjury + 1 + " / " + region.injuries().size();
    graphics.method_51433(field_22793, count, right - field_22793.method_1727(count), y, 0xFF675542, false);
    class_2561 severity = InjurySeverity.byId(injury.severity())
        .map(value -> (class_2561) class_2561.method_43471(value.translationKey()))
        .orElse(class_2561.method_43470(injury.severity()));
    graphics.method_51439(field_22793, severity, x + 23, y + 10, stateColor(injury.severity()), false);
    y += 24;

    drawPair(graphics, x, right, y, "BLEEDING", bleedingLabel(injury),
        injury.externalBleeding() + injury.internalBleeding() > 0.0F ? 0xFFC7594F : 0xFF82946F);
    y += 11;
    // TREATED takes priority over STABILIZED when both flags are set.
    String treatmentState = injury.treated() ? "TREATED"
        : injury.stabilized() ? "STABILIZED" : "ACTIVE";
    drawPair(graphics, x, right, y, "STATUS", treatmentState,
        injury.treated() || injury.stabilized() ? 0xFF82946F : 0xFFD2A45D);
    y += 11;
    // The projectile row appears only when a bullet is lodged, and it pushes the following rows
    // down by 11 px.
    if (injury.lodgedBullet()) {
      drawPair(graphics, x, right, y, "PROJECTILE", "LODGED", 0xFFC7594F);
      y += 11;
    }
    drawPair(graphics, x, right, y, "PROCEDURE",
        injury.treatmentStep() + " / " + injury.treatmentStepCount(), 0xFF5C4B3C);
    y += 12;

    if (!injury.nextAction().isBlank()) {
      class_2561 nextAction = TreatmentAction.byId(injury.nextAction())
          .map(action -> (class_2561) class_2561.method_43471(action.translationKey()))
          .orElse(class_2561.method_43470(injury.nextAction()));
      graphics.method_51439(field_22793, class_2561.method_43471("screen.galdelix.medical.next_step"), x, y,
          0xFF6B4B32, false);
      graphics.method_51433(field_22793, field_22793.method_27523(nextAction.getString(), width), x, y + 10,
          0xFF4D2C21, false);
      // Rounds the remaining wait up to whole seconds: 1500 ms shows 2 and 1 ms shows 1.
      long waitMs = injury.nextTreatmentAllowedEpochMs() - System.currentTimeMillis();
      if (waitMs > 0L) {
        graphics.method_51439(field_22793,
            class_2561.method_43469("screen.galdelix.medical.ready_in",
                Math.max(1L, (waitMs + 999L) / 1000L)),
            x, y + 20, 0xFFD2A45D, false);
      }
    }

    // The action row sits above the Close button, which is placed at bottom − 19.
    int actionY = bottom - 43;
    if (region.injuries().size() > 1) {
      // Cycle buttons appear only when the part has more than one injury.
      addButton(x, actionY, 38, 17, class_2561.method_43470("<"), () -> cycleInjury(-1));
      addButton(x + 42, actionY, 38, 17, class_2561.method_43470(">"), () -> cycleInjury(1));
    }
    // Stabilize is offered only for an untreated, unstabilized injury that is critical or bleeding
    // in either way.
    if (!injury.treated() && !injury.stabilized()
        && (injury.critical() || injury.externalBleeding() > 0.0F || injury.internalBleeding() > 0.0F)) {
      addButton(right - 174, actionY, 82, 17,
          class_2561.method_43471("screen.galdelix.medical.stabilize"),
          () -> send("stabilize", selectedPart, injury, "stabilize"));
    }
    // Perform needs a next action and an elapsed cooldown, the same moment the countdown text
    // stops showing. It sends that next action's id.
    if (!injury.treated() && !injury.nextAction().isBlank()
        && injury.nextTreatmentAllowedEpochMs() <= System.currentTimeMillis()) {
      addButton(right - 88, actionY, 88, 17,
          class_2561.method_43471("screen.galdelix.medical.perform"),
          () -> send("treat", selectedPart, injury, injury.nextAction()));
    }
    addCloseButton(right, bottom);
    // Drawn at the right end of the header row, and only on this path. The earlier returns skip
    // it.
    String location = snapshot.fullTreatmentLocation() ? "BED READY" : "FIELD EXAM";
    graphics.method_51433(field_22793, location, right - field_22793.method_1727(location), panelY + 9,
        snapshot.fullTreatmentLocation() ? 0xFF82946F : 0xFFD2A45D, false);
  }

  /**
   * Runs method_25419, so clicking Close also sends the close packet.
   */
  private void addCloseButton(int right, int bottom) {
    addButton(right - 58, bottom - 19, 58, 17,
        class_2561.method_43471("screen.galdelix.medical.close"),
        this::method_25419);
  }

  private void drawBar(class_332 graphics, int x, int y, int width, String label, float value,
      int color) {
    graphics.method_51433(field_22793, label, x, y, 0xFF8F7C63, false);
    String number = Math.round(value) + "%";
    graphics.method_51433(field_22793, number, x + width - field_22793.method_1727(number), y, 0xFF4F4033, false);
    graphics.method_25294(x, y + 11, x + width, y + 16, 0xFF2A2520);
    // The fill scales with the value clamped to 0–100 inside a 1 px inset. Width 100 at value 50
    // fills (100 − 2) × 50 / 100 = 49 px.
    graphics.method_25294(x + 1, y + 12,
        x + 1 + Math.round((width - 2) * class_3532.method_15363(value, 0.0F, 100.0F) / 100.0F), y + 15, color);
  }

  private void drawPair(class_332 graphics, int x, int right, int y, String label,
      String value, int color) {
    graphics.method_51433(field_22793, label, x, y, 0xFF6B4B32, false);
    graphics.method_51433(field_22793, value, right - field_22793.method_1727(value), y, color, false);
  }

  /**
   * Adds external and internal bleeding. A total of 0.15 gives MINOR, 0.45 gives MODERATE, and
   * 0.60 or more gives SEVERE.
   */
  private String bleedingLabel(MedicalClientState.InjuryView injury) {
    float total = injury.externalBleeding() + injury.internalBleeding();
    if (total <= 0.0F) {
      return "NONE";
    }
    if (total < 0.20F) {
      return "MINOR";
    }
    if (total < 0.60F) {
      return "MODERATE";
    }
    return "SEVERE";
  }

  /**
   * Blood at or below 30 is red, at or below 55 is orange, and anything above is green.
   */
  private int bloodColor(float blood) {
    if (blood <= 30.0F) {
      return 0xFFC64F48;
    }
    if (blood <= 55.0F) {
      return 0xFFD18A4E;
    }
    return 0xFF82946F;
  }

  /**
   * Case-insensitive, and used for both patient states and injury severities. Unknown ids fall to
   * the green default.
   */
  private int stateColor(String state) {
    return switch (state.toLowerCase(Locale.ROOT)) {
      case "lethal", "critical", "unconscious" -> 0xFFD1544A;
      case "moderate", "unstable" -> 0xFFD2A45D;
      case "minor", "injured" -> 0xFFD0B37B;
      default -> 0xFF82946F;
    };
  }

  private void addButton(int x, int y, int width, int height, class_2561 label, Runnable action) {
    buttons.add(new ButtonArea(x, y, width, height, label, action));
  }

  private void renderButtons(class_332 graphics, int mouseX, int mouseY) {
    for (ButtonArea button : buttons) {
      boolean hovered = button.contains(mouseX, mouseY);
      int fill = hovered ? 0xFF6B4B32 : 0xFF463629;
      int border = hovered ? 0xFFE0B76B : 0xFF8E7254;
      graphics.method_25294(button.x(), button.y(), button.x() + button.width(), button.y() + button.height(), fill);
      graphics.method_49601(button.x(), button.y(), button.width(), button.height(), border);
      // The label is centered horizontally and offset by (height − 8) / 2, which is 4 px for a 17
      // px button.
      graphics.method_27534(field_22793, button.label(), button.x() + button.width() / 2,
          button.y() + (button.height() - 8) / 2, hovered ? 0xFFFFE7B6 : 0xFFE4D3B5);
    }
  }

  @Override
  public boolean method_25402(double mouseX, double mouseY, int button) {
    if (button == 0) {
      // Only the primary button is handled. Body parts are checked before buttons, and clicking
      // any part, even the current one, resets the injury index.
      BodyPart bodyPart = bodyPartAt(mouseX, mouseY);
      if (bodyPart != null) {
        selectedPart = bodyPart;
        selectedInjury = 0;
        return true;
      }
      // Loops over a copy, so an action that changes the list cannot disturb the loop.
      for (ButtonArea area : List.copyOf(buttons)) {
        if (area.contains(mouseX, mouseY)) {
          area.action().run();
          return true;
        }
      }
    }
    return super.method_25402(mouseX, mouseY, button);
  }

  private BodyPart bodyPartAt(double mouseX, double mouseY) {
    // Returns the first containing region in BodyPart order, which settles overlaps.
    for (Map.Entry<BodyPart, HitRegion> entry : HIT_REGIONS.entrySet()) {
      HitRegion region = entry.getValue();
      if (region.contains(mouseX, mouseY, boneX, boneY, boneWidth, boneHeight)) {
        return entry.getKey();
      }
    }
    return null;
  }

  private HitRegion hitRegionAt(double mouseX, double mouseY) {
    BodyPart part = bodyPartAt(mouseX, mouseY);
    return part == null ? null : HIT_REGIONS.get(part);
  }

  private void cycleInjury(int direction) {
    MedicalClientState.RegionView region = snapshot.regions().get(selectedPart);
    if (region == null || region.injuries().isEmpty()) {
      return;
    }
    // floorMod wraps in both directions: index 0 with direction −1 and 3 injuries gives 2.
    selectedInjury = Math.floorMod(selectedInjury + direction, region.injuries().size());
  }

  private void send(String operation, BodyPart part, MedicalClientState.InjuryView injury,
      String action) {
    // Carries the session id and the revision of the snapshot the player was viewing. The injury
    // id is null for examine.
    ClientPlayNetworking.send(new MedicalActionPacket(snapshot.sessionId(), operation, part.id(),
        injury == null ? null : injury.id(), action, snapshot.revision()));
  }

  @Override
  public void method_25419() {
    // The close packet is sent before the base close behavior runs.
    ClientPlayNetworking.send(new MedicalClosePacket(snapshot.sessionId()));
    super.method_25419();
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  private record HitRegion(float x, float y, float width, float height) {
    boolean contains(double mouseX, double mouseY, int originX, int originY, int canvasWidth,
        int canvasHeight) {
      // The edges are inclusive, so a point on a shared border matches both adjacent regions.
      return mouseX >= originX + x * canvasWidth && mouseX <= originX + (x + width) * canvasWidth
          && mouseY >= originY + y * canvasHeight && mouseY <= originY + (y + height) * canvasHeight;
    }
  }

  private record ButtonArea(int x, int y, int width, int height, class_2561 label, Runnable action) {
    boolean contains(double mouseX, double mouseY) {
      // Inclusive on all sides, so the pixel at x + width still counts as inside.
      return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }
  }
}
