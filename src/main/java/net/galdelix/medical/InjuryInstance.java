/*
 * Holds one injury on one body part: a fixed type, part and creation time, plus pain, bleeding,
 * treatment and critical state that can change. The public constructor creates a fresh injury with
 * a random UUID and the current time, and marks it critical when it is LETHAL. load rebuilds an
 * injury from a class_2487 tag through the private constructor, which bounds pain, rates, times
 * and recovery, so loaded data gets the same limits as new data. The bleeding getters return
 * effective rates scaled by the treated and stabilized flags, while save stores the raw rates.
 */
package net.galdelix.medical;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_3532;

public final class InjuryInstance {
    /**
     * Written under the "version" key on each save.
     */
    private static final int DATA_VERSION = 2;
    private final UUID id;
    private final InjuryType type;
    private final BodyPart bodyPart;
    private final long createdAtEpochMs;
    private DamageCause cause;
    private InjurySeverity severity;
    private float pain;
    private float externalBleedingRate;
    private float internalBleedingRate;
    /**
     * Never negative, because both the constructor and the setter floor it at 0.
     */
    private int treatmentStep;
    private boolean stabilized;
    private boolean treated;
    private boolean critical;
    private boolean lodgedBullet;
    /**
     * A value of 0 means no deadline, as stored for every non-lethal injury and after markTreated.
     */
    private long criticalDeadlineEpochMs;
    private long treatedAtEpochMs;
    private float recoveryProgress;
    private long nextTreatmentAllowedEpochMs;

    public InjuryInstance(InjuryType type, InjurySeverity severity, BodyPart bodyPart, DamageCause cause,
                          float pain, float externalBleedingRate, float internalBleedingRate,
                          boolean lodgedBullet, long criticalDeadlineEpochMs) {
        // Treatment, recovery and cooldown fields all start at zero or false.
        this(UUID.randomUUID(), type, severity, bodyPart, cause, System.currentTimeMillis(), pain,
            externalBleedingRate, internalBleedingRate, 0, false, false, severity == InjurySeverity.LETHAL,
            lodgedBullet, criticalDeadlineEpochMs, 0L, 0.0F, 0L);
    }

    /**
     * Every instance, whether new or loaded, passes through these bounds: pain goes to
     * method_15363 with 0 and 100, recovery with 0 and 1, and the rates and times are floored at
     * 0.
     */
    private InjuryInstance(UUID id, InjuryType type, InjurySeverity severity, BodyPart bodyPart, DamageCause cause,
                           long createdAtEpochMs, float pain, float externalBleedingRate, float internalBleedingRate,
                           int treatmentStep, boolean stabilized, boolean treated, boolean critical,
                           boolean lodgedBullet, long criticalDeadlineEpochMs, long treatedAtEpochMs,
                           float recoveryProgress, long nextTreatmentAllowedEpochMs) {
        this.id = id;
        this.type = type;
        this.severity = severity;
        this.bodyPart = bodyPart;
        this.cause = cause;
        this.createdAtEpochMs = createdAtEpochMs;
        this.pain = class_3532.method_15363(pain, 0.0F, 100.0F);
        this.externalBleedingRate = Math.max(0.0F, externalBleedingRate);
        this.internalBleedingRate = Math.max(0.0F, internalBleedingRate);
        this.treatmentStep = Math.max(0, treatmentStep);
        this.stabilized = stabilized;
        this.treated = treated;
        this.critical = critical;
        this.lodgedBullet = lodgedBullet;
        this.criticalDeadlineEpochMs = Math.max(0L, criticalDeadlineEpochMs);
        this.treatedAtEpochMs = Math.max(0L, treatedAtEpochMs);
        this.recoveryProgress = class_3532.method_15363(recoveryProgress, 0.0F, 1.0F);
        this.nextTreatmentAllowedEpochMs = Math.max(0L, nextTreatmentAllowedEpochMs);
    }

    public UUID id() { return id; }
    public InjuryType type() { return type; }
    public InjurySeverity severity() { return severity; }
    public BodyPart bodyPart() { return bodyPart; }
    public DamageCause cause() { return cause; }
    public long createdAtEpochMs() { return createdAtEpochMs; }
    public float pain() { return pain; }
    /**
     * Treated overrides stabilized; for example, a raw external rate of 0.4 gives 0.06 when
     * stabilized and 0 when treated.
     */
    public float externalBleedingRate() { return treated ? 0.0F : (stabilized ? externalBleedingRate * 0.15F : externalBleedingRate); }
    /**
     * Internal bleeding keeps more of its rate when stabilized; for example, 0.2 becomes 0.07.
     */
    public float internalBleedingRate() { return treated ? 0.0F : (stabilized ? internalBleedingRate * 0.35F : internalBleedingRate); }
    public float rawExternalBleedingRate() { return externalBleedingRate; }
    public float rawInternalBleedingRate() { return internalBleedingRate; }
    public int treatmentStep() { return treatmentStep; }
    public boolean stabilized() { return stabilized; }
    public boolean treated() { return treated; }
    public boolean critical() { return critical; }
    public boolean lodgedBullet() { return lodgedBullet; }
    public long criticalDeadlineEpochMs() { return criticalDeadlineEpochMs; }
    public long treatedAtEpochMs() { return treatedAtEpochMs; }
    public float recoveryProgress() { return recoveryProgress; }
    public long nextTreatmentAllowedEpochMs() { return nextTreatmentAllowedEpochMs; }

    public void increasePain(float amount) { pain = class_3532.method_15363(pain + amount, 0.0F, 100.0F); }
    public void reducePain(float amount) { pain = class_3532.method_15363(pain - amount, 0.0F, 100.0F); }
    /**
     * Negative amounts lower the rates, and the result never drops below 0.
     */
    public void increaseBleeding(float external, float internal) {
        externalBleedingRate = Math.max(0.0F, externalBleedingRate + external);
        internalBleedingRate = Math.max(0.0F, internalBleedingRate + internal);
    }
    /**
     * This can set critical but never clears it, so lowering the severity leaves critical
     * unchanged until setCritical or markTreated runs.
     */
    public void setSeverity(InjurySeverity severity) { this.severity = severity; this.critical |= severity == InjurySeverity.LETHAL; }
    public void setCause(DamageCause cause) { this.cause = cause; }
    public void setTreatmentStep(int treatmentStep) { this.treatmentStep = Math.max(0, treatmentStep); }
    /**
     * Only the step is cleared; the stabilized, treated and cooldown fields stay as they are.
     */
    public void resetTreatment() { this.treatmentStep = 0; }
    public void setStabilized(boolean stabilized) { this.stabilized = stabilized; }
    public void setCritical(boolean critical) { this.critical = critical; }
    public void setCriticalDeadlineEpochMs(long criticalDeadlineEpochMs) { this.criticalDeadlineEpochMs = Math.max(0L, criticalDeadlineEpochMs); }
    public void removeLodgedBullet() { this.lodgedBullet = false; }
    public void setRecoveryProgress(float recoveryProgress) { this.recoveryProgress = class_3532.method_15363(recoveryProgress, 0.0F, 1.0F); }
    public void setNextTreatmentAllowedEpochMs(long nextTreatmentAllowedEpochMs) { this.nextTreatmentAllowedEpochMs = Math.max(0L, nextTreatmentAllowedEpochMs); }
    /**
     * The raw rates are zeroed as well, so the bleeding stays at 0 even if the treated flag were
     * later read from the raw values.
     */
    public void markTreated() {
        this.treated = true;
        this.stabilized = true;
        this.critical = false;
        this.criticalDeadlineEpochMs = 0L;
        this.treatedAtEpochMs = System.currentTimeMillis();
        this.externalBleedingRate = 0.0F;
        this.internalBleedingRate = 0.0F;
    }

    /**
     * The raw bleeding rates are written, not the effective ones; each key here has to match the
     * key that load reads.
     */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10569("version", DATA_VERSION);
        tag.method_25927("id", id);
        tag.method_10582("type", type.id());
        tag.method_10582("severity", severity.id());
        tag.method_10582("bodyPart", bodyPart.id());
        tag.method_10582("cause", cause.id());
        tag.method_10544("createdAt", createdAtEpochMs);
        tag.method_10548("pain", pain);
        tag.method_10548("externalBleeding", externalBleedingRate);
        tag.method_10548("internalBleeding", internalBleedingRate);
        tag.method_10569("treatmentStep", treatmentStep);
        tag.method_10556("stabilized", stabilized);
        tag.method_10556("treated", treated);
        tag.method_10556("critical", critical);
        tag.method_10556("lodgedBullet", lodgedBullet);
        tag.method_10544("criticalDeadline", criticalDeadlineEpochMs);
        tag.method_10544("treatedAt", treatedAtEpochMs);
        tag.method_10548("recovery", recoveryProgress);
        tag.method_10544("nextTreatmentAllowed", nextTreatmentAllowedEpochMs);
        return tag;
    }

    /**
     * Unknown or missing ids fall back: the type to BRUISE, the severity to the type's default,
     * the part to TORSO, and the id to a new random UUID.
     */
    public static InjuryInstance load(class_2487 tag) {
        InjuryType type = InjuryType.byId(tag.method_10558("type")).orElse(InjuryType.BRUISE);
        InjurySeverity severity = InjurySeverity.byId(tag.method_10558("severity")).orElse(type.defaultSeverity());
        BodyPart part = BodyPart.byId(tag.method_10558("bodyPart")).orElse(BodyPart.TORSO);
        UUID id = tag.method_25928("id") ? tag.method_25926("id") : UUID.randomUUID();
        // The stored critical flag is used as saved and is not derived again from the severity.
        return new InjuryInstance(id, type, severity, part, DamageCause.byId(tag.method_10558("cause")),
            Math.max(0L, tag.method_10537("createdAt")), tag.method_10583("pain"), tag.method_10583("externalBleeding"),
            tag.method_10583("internalBleeding"), tag.method_10550("treatmentStep"), tag.method_10577("stabilized"),
            tag.method_10577("treated"), tag.method_10577("critical"), tag.method_10577("lodgedBullet"),
            tag.method_10537("criticalDeadline"), tag.method_10537("treatedAt"), tag.method_10583("recovery"),
            tag.method_10537("nextTreatmentAllowed"));
    }
}
