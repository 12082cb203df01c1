/*
 * Lets damage code attach a cause and hit position to a damage call on the current thread, so that
 * handlers running inside that call can read them through current.
 */
package net.galdelix.medical;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.class_243;

public final class MedicalDamageContext {
    private static final ThreadLocal<Deque<Impact>> IMPACTS = ThreadLocal.withInitial(ArrayDeque::new);

    private MedicalDamageContext() {
    }

    public static boolean withImpact(DamageCause cause, class_243 hitLocation, BooleanSupplier damageCall) {
        Deque<Impact> stack = IMPACTS.get();
        stack.push(new Impact(cause, hitLocation));
        try {
            return damageCall.getAsBoolean();
        } finally {
            // Popping in finally keeps the stack balanced when the call throws. Nested calls see
            // the innermost impact, and the thread's entry is removed once the outermost call
            // returns.
            stack.pop();
            if (stack.isEmpty()) {
                IMPACTS.remove();
            }
        }
    }

    public static Optional<Impact> current() {
        Deque<Impact> stack = IMPACTS.get();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.peek());
    }

    public record Impact(DamageCause cause, class_243 hitLocation) {
    }
}
