/*
 * Holds one body part's injury list and last examination time, and turns them into pain, fracture
 * and missing-limb checks. Callers read the list through an unmodifiable view, while package code
 * mutates it through mutableInjuries. save writes the part id, the timestamp and each injury's own
 * tag, and load replaces the list from such a tag.
 */
package net.galdelix.medical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3532;

public final class MedicalBodyState {
    private final BodyPart bodyPart;
    private final List<InjuryInstance> injuries = new ArrayList<>();
    private long lastExaminedAtEpochMs;

    public MedicalBodyState(BodyPart bodyPart) {
        this.bodyPart = bodyPart;
    }

    public BodyPart bodyPart() {
        return bodyPart;
    }

    public List<InjuryInstance> injuries() {
        return Collections.unmodifiableList(injuries);
    }

    List<InjuryInstance> mutableInjuries() {
        return injuries;
    }

    public long lastExaminedAtEpochMs() {
        return lastExaminedAtEpochMs;
    }

    public void markExamined() {
        this.lastExaminedAtEpochMs = System.currentTimeMillis();
    }

    public float pain(boolean moving) {
        float total = 0.0F;
        for (InjuryInstance injury : injuries) {
            // Skips injuries that are treated and fully recovered, except dismemberment, which
            // always counts.
            if (injury.treated() && !(injury.recoveryProgress() < 1.0F) && injury.type() != InjuryType.DISMEMBERMENT) {
                continue;
            }
            // Treated injuries count at 55 percent, and moving adds 12 percent of that share on
            // legs and torso: pain 10 untreated while walking gives 11.2, and treated gives 6.16,
            // before the 0 to 100 clamp.
            float contribution = injury.treated() ? injury.pain() * 0.55F : injury.pain();
            total += contribution;
            if (moving && (bodyPart.isLeg() || bodyPart == BodyPart.TORSO)) {
                total += contribution * 0.12F;
            }
        }
        return class_3532.method_15363(total, 0.0F, 100.0F);
    }

    public boolean fractured() {
        return injuries.stream().anyMatch(injury -> injury.type().isFracture()
            && (!injury.treated() || injury.recoveryProgress() < 1.0F));
    }

    public boolean missing() {
        return injuries.stream().anyMatch(injury -> injury.type() == InjuryType.DISMEMBERMENT);
    }

    class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10582("bodyPart", bodyPart.id());
        tag.method_10544("lastExaminedAt", lastExaminedAtEpochMs);
        class_2499 injuryTags = new class_2499();
        for (InjuryInstance injury : injuries) {
            injuryTags.add(injury.save());
        }
        tag.method_10566("injuries", injuryTags);
        return tag;
    }

    void load(class_2487 tag) {
        injuries.clear();
        // Negative stored times are clamped to zero.
        lastExaminedAtEpochMs = Math.max(0L, tag.method_10537("lastExaminedAt"));
        // 10 is the compound tag type id
        class_2499 injuryTags = tag.method_10554("injuries", 10);
        for (int i = 0; i < injuryTags.size(); i++) {
            InjuryInstance injury = InjuryInstance.load(injuryTags.method_10602(i));
            // Entries saved under another body part are dropped rather than moved, so only this
            // part's injuries survive a load.
            if (injury.bodyPart() == bodyPart) {
                injuries.add(injury);
            }
        }
    }
}
