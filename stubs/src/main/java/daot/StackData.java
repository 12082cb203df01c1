// Stand-in helper (no Danny's AoT counterpart): reads and edits an item stack's custom-data NBT (gas, blade wear, stored power).
package daot;

import java.util.function.Consumer;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class StackData {
    public static class_2487 read(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        return data == null ? new class_2487() : data.method_57461();
    }

    public static void edit(class_1799 stack, Consumer<class_2487> editor) {
        class_9279.method_57452(class_9334.field_49628, stack, editor);
    }
}
