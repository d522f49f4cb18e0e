// Stand-in for Brigadier (com.mojang:brigadier), not served here: only what Reporty and the stand-in server use.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
