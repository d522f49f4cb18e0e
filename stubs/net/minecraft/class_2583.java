// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_2583 = Style
package net.minecraft;

public record class_2583(class_5251 color, class_2558 clickEvent, boolean underlined) {
    // EMPTY
    public static final class_2583 field_24360 = new class_2583(null, null, false);

    // withColor
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, clickEvent, underlined);
    }

    // withColor(Formatting)
    public class_2583 method_10977(class_124 formatting) {
        return method_27703(class_5251.method_27717(formatting.rgb));
    }

    // withClickEvent
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, clickEvent, underlined);
    }

    // withUnderline
    public class_2583 method_30938(boolean underlined) {
        return new class_2583(color, clickEvent, underlined);
    }
}
