/*
 * Tracks one medic examining one patient: which body parts have been examined, plus an expiry in
 * game ticks and a random session id. Examined parts only accumulate; nothing here removes them.
 */
package net.galdelix.medical;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

public final class MedicalSession {
    /**
     * A new random id for each session, which MedicalSnapshots puts in the medic view.
     */
    private final UUID id = UUID.randomUUID();
    private final UUID medicUuid;
    private final UUID patientUuid;
    private final EnumSet<BodyPart> examinedParts = EnumSet.noneOf(BodyPart.class);
    private long expiresAtGameTick;

    public MedicalSession(UUID medicUuid, UUID patientUuid, long expiresAtGameTick) {
        this.medicUuid = medicUuid;
        this.patientUuid = patientUuid;
        this.expiresAtGameTick = expiresAtGameTick;
    }

    public UUID id() {
        return this.id;
    }

    public UUID medicUuid() {
        return this.medicUuid;
    }

    public UUID patientUuid() {
        return this.patientUuid;
    }

    /**
     * Returns a copy, so callers cannot mark parts through it.
     */
    public Set<BodyPart> examinedParts() {
        return Set.copyOf(this.examinedParts);
    }

    public boolean isExamined(BodyPart part) {
        return this.examinedParts.contains(part);
    }

    public void markExamined(BodyPart part) {
        this.examinedParts.add(part);
    }

    public long expiresAtGameTick() {
        return this.expiresAtGameTick;
    }

    /**
     * Replaces the expiry rather than adding to it.
     */
    public void extend(long expiresAtGameTick) {
        this.expiresAtGameTick = expiresAtGameTick;
    }
}
