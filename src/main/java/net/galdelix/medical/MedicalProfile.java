/*
 * Keeps one body's medical record: an injury list per body region, timed conditions, blood level,
 * two stability values, fatigue, malnutrition ticks, a hygiene deadline and an overall state.
 * Injuries come in through addInjury, which merges them into existing untreated ones where it can,
 * and they leave through removeRecoveredInjuries. Conditions lapse when expireConditions is called
 * with the current epoch time. The revision counter is bumped by touch on some changes so callers
 * can detect them, but several setters do not bump it. save and load write and read the whole
 * record as tags, and copyFrom goes through that same round trip.
 */
package net.galdelix.medical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_3532;

public final class MedicalProfile {
    private static final int DATA_VERSION = 1;
    private static final int MAX_REPEATABLE_INJURIES_PER_REGION = 4;
    /**
     * The constructor fills this map with an entry for every BodyPart, so body(part) finds a
     * region for any part.
     */
    private final EnumMap<BodyPart, MedicalBodyState> body = new EnumMap<>(BodyPart.class);
    private final EnumMap<MedicalCondition, Float> conditions = new EnumMap<>(MedicalCondition.class);
    /**
     * Kept in step with conditions, so each key here also has a strength. A value of 0 means the
     * condition has no expiry and is ignored by expireConditions.
     */
    private final EnumMap<MedicalCondition, Long> conditionExpiryEpochMs = new EnumMap<>(MedicalCondition.class);
    private float bloodLevel = 100.0F;
    private float medicalStability = 100.0F;
    private float calculatedStability = 100.0F;
    private float fatigue;
    private int malnutritionTicks;
    private long hygieneCleanUntilEpochMs;
    private MedicalState state = MedicalState.HEALTHY;
    /**
     * Starts at 0. touch wraps it from Integer.MAX_VALUE back to 1.
     */
    private int revision;

    public MedicalProfile() {
        for (BodyPart part : BodyPart.values()) {
            this.body.put(part, new MedicalBodyState(part));
        }
    }

    public MedicalBodyState body(BodyPart part) {
        return this.body.get(part);
    }

    public Map<BodyPart, MedicalBodyState> bodyStates() {
        return Collections.unmodifiableMap(this.body);
    }

    public Map<MedicalCondition, Float> conditions() {
        return Collections.unmodifiableMap(this.conditions);
    }

    public float bloodLevel() {
        return this.bloodLevel;
    }

    public float medicalStability() {
        return this.medicalStability;
    }

    public float calculatedStability() {
        return this.calculatedStability;
    }

    public float fatigue() {
        return this.fatigue;
    }

    public int malnutritionTicks() {
        return this.malnutritionTicks;
    }

    public long hygieneCleanUntilEpochMs() {
        return this.hygieneCleanUntilEpochMs;
    }

    public MedicalState state() {
        return this.state;
    }

    public int revision() {
        return this.revision;
    }

    /**
     * Builds a new list on each call, so callers can change the result without affecting the
     * regions. Injuries from every region are included, treated ones too.
     */
    public List<InjuryInstance> allInjuries() {
        List<InjuryInstance> result = new ArrayList<>();
        for (MedicalBodyState state : this.body.values()) {
            result.addAll(state.injuries());
        }
        return result;
    }

    /**
     * A null id gives an empty result. Otherwise every region is searched in turn and the first
     * injury with an equal id is returned.
     */
    public Optional<InjuryInstance> injury(UUID id) {
        if (id == null) {
            return Optional.empty();
        }
        return this.allInjuries().stream().filter(injury -> injury.id().equals(id)).findFirst();
    }

    /**
     * Callers must use the returned instance, because in the merge cases the incoming injury is
     * dropped. Only untreated injuries of the same type in the same region count as matches.
     */
    public InjuryInstance addInjury(InjuryInstance incoming) {
        MedicalBodyState region = this.body(incoming.bodyPart());
        List<InjuryInstance> sameType = region.mutableInjuries().stream()
                .filter(candidate -> !candidate.treated() && candidate.type() == incoming.type()).toList();
        // A non-repeatable type merges into the first untreated match. Pain rises by at least 5:
        // incoming pain 20 adds 9 (20 × 0.45), while pain 8 gives 3.6 and so adds 5.
        if (!incoming.type().repeatable() && !sameType.isEmpty()) {
            InjuryInstance existing = sameType.get(0);
            existing.setSeverity(existing.severity().worsen());
            existing.increasePain(Math.max(5.0F, incoming.pain() * 0.45F));
            existing.increaseBleeding(incoming.rawExternalBleedingRate() * 0.35F, incoming.rawInternalBleedingRate() * 0.35F);
            // The incoming deadline is adopted only if it is set and is earlier than the existing
            // one, or the existing one is unset (0).
            if (incoming.criticalDeadlineEpochMs() > 0L && (existing.criticalDeadlineEpochMs() == 0L || incoming.criticalDeadlineEpochMs() < existing.criticalDeadlineEpochMs())) {
                existing.setCritical(true);
                existing.setCriticalDeadlineEpochMs(incoming.criticalDeadlineEpochMs());
            }
            this.touch();
            return existing;
        }
        // A repeatable type is capped at four untreated instances per region. A fifth one merges
        // into the last match at half its pain and bleeding, so treated injuries never count
        // toward the cap.
        if (incoming.type().repeatable() && sameType.size() >= 4) {
            InjuryInstance existing = sameType.get(sameType.size() - 1);
            existing.setSeverity(existing.severity().worsen());
            existing.increasePain(incoming.pain() * 0.5F);
            existing.increaseBleeding(incoming.rawExternalBleedingRate() * 0.5F, incoming.rawInternalBleedingRate() * 0.5F);
            this.touch();
            return existing;
        }
        region.mutableInjuries().add(incoming);
        this.touch();
        return incoming;
    }

    /**
     * Drops injuries that are treated and fully recovered, meaning progress is at least 1.
     * Dismemberment stays even then. The revision is bumped only if some region actually lost an
     * injury.
     */
    public void removeRecoveredInjuries() {
        boolean changed = false;
        for (MedicalBodyState region : this.body.values()) {
            changed |= region.mutableInjuries().removeIf(injury -> injury.treated() && injury.recoveryProgress() >= 1.0F
                    && injury.type() != InjuryType.DISMEMBERMENT);
        }
        if (changed) {
            this.touch();
        }
    }

    /**
     * This setter and the next four do not call touch, so changing these values leaves the
     * revision as it is.
     */
    public void setBloodLevel(float value) {
        float clamped = class_3532.method_15363(value, 0.0F, 100.0F);
        this.bloodLevel = clamped;
    }

    public void setMedicalStability(float value) {
        float clamped = class_3532.method_15363(value, 0.0F, 100.0F);
        this.medicalStability = clamped;
    }

    public void setCalculatedStability(float value) {
        this.calculatedStability = class_3532.method_15363(value, 0.0F, 100.0F);
    }

    public void setFatigue(float value) {
        this.fatigue = class_3532.method_15363(value, 0.0F, 100.0F);
    }

    public void setMalnutritionTicks(int value) {
        this.malnutritionTicks = Math.max(0, value);
    }

    public void setHygieneCleanUntilEpochMs(long value) {
        this.hygieneCleanUntilEpochMs = Math.max(0L, value);
        this.touch();
    }

    /**
     * Uses a strict comparison, so the record is no longer clean at the deadline itself. The
     * default of 0 is never clean for any positive now.
     */
    public boolean isHygienicallyClean(long nowEpochMs) {
        return this.hygieneCleanUntilEpochMs > nowEpochMs;
    }

    public void setState(MedicalState state) {
        if (this.state != state) {
            this.state = state;
            this.touch();
        }
    }

    /**
     * A strength that comes to 0 or less after the 0 to 100 bounds removes the condition instead
     * of storing it. Only a newly added condition bumps the revision; changing the strength or
     * expiry of an existing one does not. A negative expiry is stored as 0, meaning it never
     * expires.
     */
    public void setCondition(MedicalCondition condition, float strength, long expiresAtEpochMs) {
        float clamped = class_3532.method_15363(strength, 0.0F, 100.0F);
        if (clamped <= 0.0F) {
            this.clearCondition(condition);
            return;
        }
        boolean added = !this.conditions.containsKey(condition);
        this.conditions.put(condition, clamped);
        this.conditionExpiryEpochMs.put(condition, Math.max(0L, expiresAtEpochMs));
        if (added) {
            this.touch();
        }
    }

    public void clearCondition(MedicalCondition condition) {
        boolean changed = this.conditions.remove(condition) != null;
        this.conditionExpiryEpochMs.remove(condition);
        if (changed) {
            this.touch();
        }
    }

    /**
     * Expired keys are gathered into a list first, so the maps are not changed while their entries
     * are being streamed. Each key is then removed through clearCondition, which bumps the
     * revision.
     */
    public void expireConditions(long nowEpochMs) {
        List<MedicalCondition> expired = this.conditionExpiryEpochMs.entrySet().stream()
                .filter(entry -> entry.getValue() > 0L && entry.getValue() <= nowEpochMs)
                .map(Map.Entry::getKey)
                .toList();
        for (MedicalCondition condition : expired) {
            this.clearCondition(condition);
        }
    }

    /**
     * Only untreated injuries add to the total, and it uses externalBleedingRate rather than the
     * raw rate that addInjury merges. The same holds for the internal total below.
     */
    public float totalExternalBleedingRate() {
        return (float) this.allInjuries().stream()
                .filter(injury -> !injury.treated())
                .mapToDouble(InjuryInstance::externalBleedingRate)
                .sum();
    }

    public float totalInternalBleedingRate() {
        return (float) this.allInjuries().stream()
                .filter(injury -> !injury.treated())
                .mapToDouble(InjuryInstance::internalBleedingRate)
                .sum();
    }

    /**
     * Sums the pain of every region for the given movement flag, then bounds the total to 0 to
     * 100. For example, regions reporting 60 and 70 give 100.
     */
    public float totalPain(boolean moving) {
        float combined = 0.0F;
        for (MedicalBodyState region : this.body.values()) {
            combined += region.pain(moving);
        }
        return class_3532.method_15363(combined, 0.0F, 100.0F);
    }

    public void touch() {
        this.revision = this.revision == Integer.MAX_VALUE ? 1 : this.revision + 1;
    }

    /**
     * Resets everything to the defaults the fields start with, keeps the region entries but
     * empties their injury lists, and bumps the revision.
     */
    public void clear() {
        for (MedicalBodyState region : this.body.values()) {
            region.mutableInjuries().clear();
        }
        this.conditions.clear();
        this.conditionExpiryEpochMs.clear();
        this.bloodLevel = 100.0F;
        this.medicalStability = 100.0F;
        this.calculatedStability = 100.0F;
        this.fatigue = 0.0F;
        this.malnutritionTicks = 0;
        this.hygieneCleanUntilEpochMs = 0L;
        this.state = MedicalState.HEALTHY;
        this.touch();
    }

    /**
     * load takes the revision from the other profile, and touch then adds one. A source at
     * revision 7 therefore leaves this profile at 8.
     */
    public void copyFrom(MedicalProfile other) {
        this.load(other.save());
        this.touch();
    }

    /**
     * calculatedStability is not written; load sets it equal to medicalStability. Regions and
     * conditions are written as tag lists under "body" and "conditions", each condition with its
     * expiry or 0.
     */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10569("version", 1);
        tag.method_10548("bloodLevel", this.bloodLevel);
        tag.method_10548("medicalStability", this.medicalStability);
        tag.method_10548("fatigue", this.fatigue);
        tag.method_10569("malnutritionTicks", this.malnutritionTicks);
        tag.method_10544("hygieneCleanUntil", this.hygieneCleanUntilEpochMs);
        tag.method_10582("state", this.state.id());
        tag.method_10569("revision", this.revision);
        net.minecraft.class_2499 bodyTags = new net.minecraft.class_2499();
        for (MedicalBodyState region : this.body.values()) {
            bodyTags.add(region.save());
        }
        tag.method_10566("body", bodyTags);
        net.minecraft.class_2499 conditionTags = new net.minecraft.class_2499();
        for (Map.Entry<MedicalCondition, Float> entry : this.conditions.entrySet()) {
            class_2487 conditionTag = new class_2487();
            conditionTag.method_10582("type", entry.getKey().id());
            conditionTag.method_10548("strength", entry.getValue());
            conditionTag.method_10544("expiresAt", this.conditionExpiryEpochMs.getOrDefault(entry.getKey(), 0L));
            conditionTags.add(conditionTag);
        }
        tag.method_10566("conditions", conditionTags);
        return tag;
    }

    /**
     * Does not call touch, since the revision is read from the tag. Missing "bloodLevel" or
     * "medicalStability" defaults to 100, while the other scalars take whatever the tag returns,
     * kept non-negative or bounded.
     */
    public void load(class_2487 tag) {
        for (MedicalBodyState region : this.body.values()) {
            region.mutableInjuries().clear();
        }
        this.conditions.clear();
        this.conditionExpiryEpochMs.clear();
        this.bloodLevel = class_3532.method_15363(tag.method_10545("bloodLevel") ? tag.method_10583("bloodLevel") : 100.0F, 0.0F, 100.0F);
        this.medicalStability = class_3532.method_15363(tag.method_10545("medicalStability") ? tag.method_10583("medicalStability") : 100.0F, 0.0F, 100.0F);
        this.calculatedStability = this.medicalStability;
        this.fatigue = class_3532.method_15363(tag.method_10583("fatigue"), 0.0F, 100.0F);
        this.malnutritionTicks = Math.max(0, tag.method_10550("malnutritionTicks"));
        this.hygieneCleanUntilEpochMs = Math.max(0L, tag.method_10537("hygieneCleanUntil"));
        try {
            // A state name that matches no MedicalState constant falls back to HEALTHY.
            this.state = MedicalState.valueOf(tag.method_10558("state").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            this.state = MedicalState.HEALTHY;
        }
        this.revision = Math.max(0, tag.method_10550("revision"));
        net.minecraft.class_2499 bodyTags = tag.method_10554("body", 10);
        for (int i = 0; i < bodyTags.size(); i++) {
            class_2487 bodyTag = bodyTags.method_10602(i);
            // Region entries with an unknown "bodyPart" id are skipped. A region absent from the
            // list keeps the empty injury list it was given at the start of load.
            BodyPart.byId(bodyTag.method_10558("bodyPart")).ifPresent(part -> this.body(part).load(bodyTag));
        }
        net.minecraft.class_2499 conditionTags = tag.method_10554("conditions", 10);
        for (int i = 0; i < conditionTags.size(); i++) {
            class_2487 conditionTag = conditionTags.method_10602(i);
            // Conditions with an unknown type id are dropped. Strength is bounded to 0 to 100 here
            // but not removed at 0, unlike in setCondition.
            MedicalCondition.byId(conditionTag.method_10558("type")).ifPresent(condition -> {
                this.conditions.put(condition, class_3532.method_15363(conditionTag.method_10583("strength"), 0.0F, 100.0F));
                this.conditionExpiryEpochMs.put(condition, Math.max(0L, conditionTag.method_10537("expiresAt")));
            });
        }
    }
}
