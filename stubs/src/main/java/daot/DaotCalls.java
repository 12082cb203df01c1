// Stand-in helper (no Danny's AoT counterpart): calls titan methods by name on whatever entity class carries them.
package daot;

import java.lang.reflect.Method;

public final class DaotCalls {
    public static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static boolean flag(Object target, String name) {
        return Boolean.TRUE.equals(call(target, name));
    }
}
