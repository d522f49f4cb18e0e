// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_3222 = ServerPlayerEntity
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3222 {
    public final String name;
    public final int permissionLevel;
    public final List<class_2561> received = new ArrayList<>();

    public class_3222(String name, int permissionLevel) {
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    // getName
    public class_2561 method_5477() {
        return class_2561.method_30163(name);
    }

    // sendMessage: printed on the console as "[name] text", each part in its colour
    public void method_7353(class_2561 message, boolean overlay) {
        received.add(message);
        System.out.println("[" + name + "] " + ansi(message, null) + "\u001b[0m");
    }

    private static String ansi(class_2561 text, class_5251 inherited) {
        class_5250 mutable = (class_5250) text;
        class_5251 color = mutable.style.color() != null ? mutable.style.color() : inherited;
        StringBuilder out = new StringBuilder(color == null ? "\u001b[0m" : "\u001b[38;2;" + (color.rgb() >> 16) + ";" + (color.rgb() >> 8 & 255) + ";" + (color.rgb() & 255) + "m");
        out.append(mutable.content);
        mutable.siblings.forEach(sibling -> out.append(ansi(sibling, color)));
        return out.toString();
    }
}
