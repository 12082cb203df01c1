package net.galdelix.item;

import net.minecraft.class_1792;

/**
 * The division enrolment paper. Using it is handled on the client, which opens the division choice
 * (GaldeLixModClient.handleDivisionPaperUse); the choice comes back as SetDivisionPacket.
 */
public class DivisionPaperItem extends class_1792 {

    public DivisionPaperItem(class_1792.class_1793 properties) {
        super(properties);
    }
}
