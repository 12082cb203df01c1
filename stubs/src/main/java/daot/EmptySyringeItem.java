// Stand-in for Danny's AoT EmptySyringeItem: an empty syringe, used on a powered villager or player to extract a power.
package daot;

import net.minecraft.class_1792;

public class EmptySyringeItem extends class_1792 {
    public EmptySyringeItem(class_1792.class_1793 settings) { super(settings); }
}
