// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_7157 = CommandRegistryAccess
package net.minecraft;

public interface class_7157 {
}
