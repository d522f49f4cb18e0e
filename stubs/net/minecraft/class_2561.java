// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_2561 = Text
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    // Text.of
    static class_2561 method_30163(String text) {
        return method_43470(text);
    }

    // Text.literal
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    // Text.of(Message)
    static class_2561 method_54155(Message message) {
        return message instanceof class_2561 text ? text : method_30163(message.getString());
    }
}
