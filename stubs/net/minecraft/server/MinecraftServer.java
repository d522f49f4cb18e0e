// Stand-in for the Minecraft dedicated server with Fabric, the host, not rebuilt here: it only does the host's part.
// It loads the mod named by fabric.mod.json, hands its dispatcher to the command callbacks, runs each console line
// "<player> <command>" as that player, prints what players are sent, and on "stop" fires SERVER_STOPPING.
// Start: java net.minecraft.server.MinecraftServer Alice:0 Bob:0 Admin:4   (name:permission level)
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;

public class MinecraftServer {
    public final Map<String, class_3222> players = new LinkedHashMap<>();
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(String... players) {
        for (String player : players) {
            String[] nameAndLevel = player.split(":");
            this.players.put(nameAndLevel[0], new class_3222(nameAndLevel[0], nameAndLevel.length > 1 ? Integer.parseInt(nameAndLevel[1]) : 0));
        }
    }

    public void start() throws Exception {
        CommandRegistrationCallback.EVENT.listeners.clear();
        ServerLifecycleEvents.SERVER_STOPPING.listeners.clear();
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"))).getAsJsonObject();
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        // Listeners receive null for the registry access and for the registration environment,
        // which Fabric always fills in.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
    }

    public void run(String line) {
        String[] playerAndCommand = line.trim().split(" ", 2);
        class_3222 player = players.get(playerAndCommand[0]);
        if (player == null || playerAndCommand.length < 2) {
            System.out.println("Type \"<player> <command>\" or \"stop\"; players: " + players.keySet());
            return;
        }
        try {
            dispatcher.execute(playerAndCommand[1].replaceFirst("^/", ""), new class_2168(this, player));
        } catch (Exception e) {
            String message = e instanceof CommandSyntaxException ? e.getMessage() : "An unexpected error occurred trying to execute that command: " + e;
            player.method_7353(class_2561.method_43470(message).method_10862(class_2583.field_24360.method_10977(class_124.field_1061)), false);
        }
    }

    public void stop() {
        // Only SERVER_STOPPING is fired: there is no world save, no player disconnect and no
        // SERVER_STOPPED afterwards, as there would be on the real server.
        ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.onServerStopping(this));
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(args);
        server.start();
        System.out.println("Done! Players: " + server.players.keySet() + ". Type \"<player> <command>\", or \"stop\".");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }
}
