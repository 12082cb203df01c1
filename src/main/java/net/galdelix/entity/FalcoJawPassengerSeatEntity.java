/*
 * Holds one player at a numbered seat on a FalcoJawTitanEntity. While that falco is alive, in
 * winged form and the index is 0 to 4, each tick moves the seat to falco.getGuestSeatPosition and
 * its passenger to the seat's own coordinates. The falco is tracked by a synced numeric id plus a
 * saved UUID, and getFalco prefers the id and repairs it from the UUID. When no valid falco
 * remains, or the passenger leaves, the seat removes itself on the side where method_8608 is
 * false.
 */
package net.galdelix.entity;

import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

public final class FalcoJawPassengerSeatEntity extends class_1297 {
    /**
     * Both synced ints default to -1 in method_5693; a seat index of -1 fails the 0 to 4 check in
     * method_5773, so a seat never given an index is removed once field_6012 passes 20.
     */
    private static final class_2940<Integer> DATA_SEAT_INDEX = class_2945.method_12791(FalcoJawPassengerSeatEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_FALCO_ID = class_2945.method_12791(FalcoJawPassengerSeatEntity.class, class_2943.field_13327);

    /**
     * Not synced; it lives only here and in the saved tag, and serves as the fallback when the id
     * lookup fails.
     */
    private UUID falcoUuid;

    public FalcoJawPassengerSeatEntity(class_1299<? extends FalcoJawPassengerSeatEntity> type, class_1937 level) {
        super((class_1299) type, level);
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5648(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DATA_SEAT_INDEX, -1);
        builder.method_56912(DATA_FALCO_ID, -1);
    }

    public int getSeatIndex() {
        return this.field_6011.method_12789(DATA_SEAT_INDEX);
    }

    public void setSeatIndex(int seatIndex) {
        this.field_6011.method_12778(DATA_SEAT_INDEX, seatIndex);
    }

    public class_1657 getGuest() {
        return this.method_31483() instanceof class_1657 player ? player : null;
    }

    public void setFalco(FalcoJawTitanEntity falco) {
        this.falcoUuid = falco.method_5667();
        this.field_6011.method_12778(DATA_FALCO_ID, falco.method_5628());
    }

    public FalcoJawTitanEntity getFalco() {
        class_1297 byId = this.method_37908().method_8469(this.field_6011.method_12789(DATA_FALCO_ID));
        if (byId instanceof FalcoJawTitanEntity falco) {
            return falco;
        }
        // On success the fallback rewrites DATA_FALCO_ID, so the next call takes the id path
        // again, e.g. after loading, when the id is still -1.
        if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 serverLevel && this.falcoUuid != null) {
            class_1297 byUuid = serverLevel.method_14190(this.falcoUuid);
            if (byUuid instanceof FalcoJawTitanEntity falco) {
                this.field_6011.method_12778(DATA_FALCO_ID, falco.method_5628());
                return falco;
            }
        }
        return null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.field_5960 = true;
        this.method_5875(true);
        this.method_18799(class_243.field_1353);
        class_1297 oldFalco = this.method_5854();
        // A falco found through method_5854 is adopted with setFalco before method_5848 is called,
        // so from then on the link is held by id and UUID.
        if (oldFalco instanceof FalcoJawTitanEntity) {
            this.setFalco((FalcoJawTitanEntity) oldFalco);
            this.method_5848();
        }

        FalcoJawTitanEntity falco = this.getFalco();
        // Accepts indexes 0 through 4, five seats in all; 5 or -1 falls through to the cleanup
        // branch below.
        if (falco != null && falco.method_5805() && falco.isWingedForm() && this.getSeatIndex() >= 0 && this.getSeatIndex() < 5) {
            class_243 position = falco.getGuestSeatPosition(this.getSeatIndex());
            this.method_5814(position.field_1352, position.field_1351, position.field_1350);
            this.method_36456(falco.method_36454());
            return;
        }

        // While field_6012 is 20 or less, a seat without a valid falco is kept; after that the
        // guest gets method_5848 and the seat is removed.
        if (!this.method_37908().method_8608() && this.field_6012 > 20) {
            class_1657 guest = this.getGuest();
            if (guest != null) {
                guest.method_5848();
            }
            this.method_31472();
        }
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // Only a class_1657, and only while method_5685 is empty, so each seat carries at most one
        // player, which getGuest relies on.
        return passenger instanceof class_1657 && this.method_5685().isEmpty();
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        if (this.method_5626(passenger)) {
            // The passenger is placed at the seat's exact coordinates with no offset.
            moveFunction.accept(passenger, this.method_23317(), this.method_23318(), this.method_23321());
        }
    }

    @Override
    public class_243 method_52538(class_1297 passenger) {
        return this.method_19538();
    }

    @Override
    protected void method_5793(class_1297 passenger) {
        FalcoJawTitanEntity falco = this.getFalco();
        // The falco's state is read before super.method_5793 runs; a missing falco counts as not
        // airborne, so no effect is added.
        boolean airborne = falco != null && (falco.isFlying() || !falco.method_24828());
        super.method_5793(passenger);
        if (airborne && passenger instanceof class_1309 living && living.method_5805()) {
            living.method_38785();
            // A living passenger that passes method_5805 gets method_38785 and a
            // class_1294.field_5906 effect with duration 300 and amplifier 0.
            living.method_6092(new class_1293(class_1294.field_5906, 300, 0, false, false, true));
        }
        if (!this.method_37908().method_8608()) {
            // Removal after any passenger leaves makes every seat single-use.
            this.method_31472();
        }
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // Only the seat index and UUID are stored, so DATA_FALCO_ID starts at -1 after loading
        // until getFalco restores it.
        this.setSeatIndex(tag.method_10550("SeatIndex"));
        // Without the key, falcoUuid stays null and the UUID fallback in getFalco is skipped.
        if (tag.method_25928("FalcoUUID")) {
            this.falcoUuid = tag.method_25926("FalcoUUID");
        }
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("SeatIndex", this.getSeatIndex());
        if (this.falcoUuid != null) {
            tag.method_25927("FalcoUUID", this.falcoUuid);
        }
    }
}
