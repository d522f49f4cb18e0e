// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_5251 = TextColor
package net.minecraft;

public record class_5251(int rgb) {
    // fromRgb
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }
}
