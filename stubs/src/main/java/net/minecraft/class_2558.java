// Stand-in for Minecraft's ClickEvent (class_2558): an action and its value, kept on a Style.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) { this.action = action; this.value = value; }

    public class_2559 action() { return action; }
    public String value() { return value; }

    public enum class_2559 { field_11749 }
}
