// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_124 = Formatting
package net.minecraft;

public enum class_124 {
    field_1061(0xFF5555), // RED
    field_1068(0xFFFFFF), // WHITE
    field_1060(0x55FF55); // GREEN

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
