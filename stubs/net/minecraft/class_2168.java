// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_2168 = ServerCommandSource, here always a player's
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    public final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    // hasPermissionLevel
    public boolean method_9259(int level) {
        return player.permissionLevel >= level;
    }

    // getPlayer
    public class_3222 method_44023() {
        return player;
    }

    // sendFeedback: to this source, and with broadcastToOps also to the other operators
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        player.method_7353(text, false);
        if (broadcastToOps) {
            server.players.values().stream()
                    .filter(other -> other != player && other.permissionLevel >= 2)
                    .forEach(op -> op.method_7353(class_2561.method_43470("[" + player.name + ": ").method_10852(text).method_10852(class_2561.method_43470("]")), false));
        }
    }

    // sendMessage
    public void method_45068(class_2561 message) {
        player.method_7353(message, false);
    }
}
