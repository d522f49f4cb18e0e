// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_2558 = ClickEvent
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    // Action
    public enum class_2559 {
        field_11749 // OPEN_URL
    }
}
