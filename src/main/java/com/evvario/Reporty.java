/*
 * Runs a server mod that lets players report each other by name and keeps per-player report
 * statistics in one shared static map. When enabled in the settings, it also forwards each report
 * to a Discord channel through DiscordBot. onInitialize must run first: it loads config.properties
 * and messages.json, fills the map and the report counter from PlayerStats storage, checks the
 * settings, and then registers the commands and a server-stopping hook that saves the map and
 * counter back. Every accepted report takes the current globalReportId, which is then raised by
 * one. Player-facing text is looked up by key in the messages JSON, has its placeholders replaced,
 * and is coloured by inline hex codes.
 */
package com.evvario;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evvario.Report.PlayerStats;
import com.evvario.Util.DiscordBot;
import com.evvario.Util.VersionChecker;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reporty implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("Reporty");
    private static DiscordBot discordBot;
    /**
     * Maps each reporter's name to the time in milliseconds of their last accepted report; it
     * lives only in memory, so cooldowns restart with the server.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    public static final String MOD_VERSION = "v1.2.0";
    /**
     * Static so the static lookup helpers below can read it; it holds entries for reported players
     * and for reporting players alike.
     */
    private static final Map<String, PlayerStats> playerStatsMap = new HashMap<>();
    /**
     * Next id to hand out; read from PlayerStats storage at startup and written back by the
     * stopping hook.
     */
    private int globalReportId;
    private Properties settings;
    /**
     * Static because getConfigMessage is static; loadMessages replaces it whole, including on
     * reload.
     */
    public static JsonObject messagesfile;
    /**
     * Stored in seconds; executeReportCommand multiplies by 1000 before comparing with millisecond
     * timestamps.
     */
    private static long COOLDOWN_TIME;
    public static String DiscordFeature;
    public static String BOT_TOKEN;
    /**
     * Both IDs are null when their key is absent, otherwise a string of digits as checked by
     * parseNumericSetting.
     */
    public static String CHANNEL_ID;
    public static String ROLE_ID;

    @Override
    public void onInitialize() {
        LOGGER.info("Reporty by exampledev (https://dev.example)");
        VersionChecker.checkForUpdates();
        // Settings must be loaded before the parsing below reads them, and messages before any
        // command can format text.
        loadSettings();
        loadMessages();
        playerStatsMap.putAll(PlayerStats.loadPlayerStats());
        // Any invalid setting stops startup with a RuntimeException, so the mod never runs with an
        // unparsed cooldown or feature switch.
        try {
            // A missing key yields null, which Integer.parseInt rejects with
            // NumberFormatException, so absence is reported like a bad value.
            COOLDOWN_TIME = parseIntegerSetting("cooldown");
            DiscordFeature = parseEnabledDisabledSetting("discord_feature");
            BOT_TOKEN = settings.getProperty("bot_token");
            CHANNEL_ID = parseNumericSetting("channel_id");
            ROLE_ID = parseNumericSetting("role_id");
        } catch (Exception e) {
            String errorMessage = "Reporty, Incorrect Config | Here's the details: Configuration error: " + e.getMessage() + ". Please check the settings file for invalid values.";
            LOGGER.error(errorMessage);
            throw new RuntimeException(errorMessage);
        }
        // Must follow the stats load, since the counter comes from the same stored data.
        globalReportId = PlayerStats.getGlobalReportId();
        // The bot is only built when enabled; otherwise discordBot stays null, which the stopping
        // hook checks before calling shutdown.
        if (DiscordFeature.equals("enabled")) {
            discordBot = new DiscordBot(BOT_TOKEN);
            discordBot.start();
        } else {
            LOGGER.info("Discord feature is disabled. You can enable with config.");
        }
        CommandRegistrationCallback.EVENT.register((dispatcher, dedicated, registrationEnvironment) -> registerCommands(dispatcher));
        // On stop the bot is shut down first, then the map and the current counter are persisted
        // so ids continue on the next start.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (discordBot != null) {
                discordBot.shutdown();
            }
            PlayerStats.savePlayerStats(playerStatsMap, globalReportId);
        });
    }

    public void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Builds /report <player> [reason]; without a reason the handler gets an empty string, and
        // the greedy argument takes the rest of the line, spaces included.
        dispatcher.register(class_2170.method_9247("report")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> executeReportCommand(context, class_2186.method_9315(context, "player"), ""))
                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                .executes(context -> executeReportCommand(context, class_2186.method_9315(context, "player"), StringArgumentType.getString(context, "reason"))))));
        // /reporty and each of its stats, id and reload branches require permission level 2; the
        // bare root shows the info lines.
        dispatcher.register(class_2170.method_9247("reporty")
                .requires(source -> source.method_9259(2))
                .executes(context -> executeInfoCommand(context))
                .then(class_2170.method_9247("stats")
                        .then(class_2170.method_9244("player", StringArgumentType.string())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> executeStatsCommand(context, StringArgumentType.getString(context, "player")))))
                .then(class_2170.method_9247("id")
                        .then(class_2170.method_9244("id", IntegerArgumentType.integer())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> executeReportIdCommand(context, IntegerArgumentType.getInteger(context, "id")))))
                .then(class_2170.method_9247("reload")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> executeReloadMessages(context))));
    }

    /**
     * Reloads only messages.json; the cooldown, Discord switch and IDs keep the values parsed at
     * startup.
     */
    private int executeReloadMessages(CommandContext<class_2168> context) {
        class_2168 sender = context.getSource();
        loadMessages();
        sender.method_45068(formatTextWithColor("#FF0000Reporty #FFFFFFMessages successfully reloaded."));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Self-reports are rejected before the cooldown check, and the cooldown is only recorded once
     * both checks pass, so a rejected attempt never restarts the timer.
     */
    private int executeReportCommand(CommandContext<class_2168> context, class_3222 reportedPlayer, String reason) {
        class_3222 commandSender = context.getSource().method_44023();
        String repplayer = reportedPlayer.method_5477().getString();
        String sendplayer = commandSender.method_5477().getString();
        long currentTime = System.currentTimeMillis();
        Long lastUsedTime = cooldowns.get(sendplayer);
        if (repplayer.equals(sendplayer)) {
            context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("cannot_report_yourself"))), false);
            return 0;
        }
        long CooldownMilis = COOLDOWN_TIME * 1000L;
        if (lastUsedTime != null && (currentTime - lastUsedTime) < (CooldownMilis)) {
            // Integer division floors the remaining time: with a 60-second cooldown and the last
            // report 45.5 seconds ago, (60000 - 45500) / 1000 = 14 goes into %sec%.
            long remainingTime = ((CooldownMilis - (currentTime - lastUsedTime)) / 1000);
            context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("you_have_cooldown", "%sec%", String.valueOf(remainingTime)))), false);
            return 0;
        }
        cooldowns.put(sendplayer, currentTime);
        // computeIfAbsent creates a PlayerStats from the name on the first report involving that
        // player, on either side.
        PlayerStats reportedPlayerStats = playerStatsMap.computeIfAbsent(repplayer, PlayerStats::new);
        // The reported player and the reporter both record the same globalReportId, linking the
        // two entries to one report.
        reportedPlayerStats.addReport(sendplayer, reason, globalReportId);
        PlayerStats reportingPlayerStats = playerStatsMap.computeIfAbsent(sendplayer, PlayerStats::new);
        reportingPlayerStats.recordReportMade(repplayer, globalReportId);
        // Both Discord branches send the same embed with the raw reason, which may be empty; they
        // differ only in the chat confirmation, where an empty reason shows as ✘.
        if (DiscordFeature.equals("enabled")) {
            if (reason.isEmpty()) {
                String embedMessage = formatTextWithColor(getConfigMessage("dc_embed_description", "%reportedplayer%", repplayer)).getString();
                discordBot.sendEmbedMessage(CHANNEL_ID, embedMessage, reason, sendplayer, reportedPlayer, globalReportId);
                context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("player_reported", "%reportedplayer%", repplayer, "%reason%", "✘"))), true);
            } else {
                String embedMessage = formatTextWithColor(getConfigMessage("dc_embed_description", "%reportedplayer%", repplayer)).getString();
                discordBot.sendEmbedMessage(CHANNEL_ID, embedMessage, reason, sendplayer, reportedPlayer, globalReportId);
                context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("player_reported", "%reportedplayer%", repplayer, "%reason%", reason))), true);
            }
        } else {
            if (reason.isEmpty()) {
                context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("player_reported", "%reportedplayer%", repplayer, "%reason%", "✘"))), true);
            } else {
                context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("player_reported", "%reportedplayer%", repplayer, "%reason%", reason))), true);
            }
        }
        // Raised only after a report is recorded, so rejected attempts don't use up ids.
        globalReportId++;
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Looks up the exact name string used as the map key, so the case must match how the name was
     * stored; the stats are framed by blank lines.
     */
    private int executeStatsCommand(CommandContext<class_2168> context, String playerName) {
        PlayerStats stats = playerStatsMap.get(playerName);
        if (stats == null) {
            context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("no_statistics_found"))), false);
        } else {
            context.getSource().method_9226(() -> class_2561.method_30163(" "), false);
            context.getSource().method_9226(() -> class_2561.method_54155(stats.getFormattedStats()), false);
            context.getSource().method_9226(() -> class_2561.method_30163(" "), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Sends three styled lines to the sender; the third opens the mod page link when clicked.
     */
    private int executeInfoCommand(CommandContext<class_2168> context) {
        class_5250 versionMessage = class_2561.method_43470("Reporty")
                .method_10862(class_2583.field_24360.method_10977(class_124.field_1061));
        class_5250 authorMessage = class_2561.method_43470("by exampledev")
                .method_10862(class_2583.field_24360.method_10977(class_124.field_1068));
        class_5250 clickableMessage = class_2561.method_43470("Modrinth Page")
                .method_10862(class_2583.field_24360.method_10977(class_124.field_1060)
                        .method_10958(new class_2558(class_2558.class_2559.field_11749, "https://modrinth.com/mod/reporty"))
                        .method_30938(true));
        context.getSource().method_44023().method_7353(versionMessage, false);
        context.getSource().method_44023().method_7353(authorMessage, false);
        context.getSource().method_44023().method_7353(clickableMessage, false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Scans every PlayerStats and takes the first whose getReportById finds the id; HashMap
     * iteration order decides which entry wins when more than one matches.
     */
    private int executeReportIdCommand(CommandContext<class_2168> context, int id) {
        PlayerStats stats = playerStatsMap.values().stream()
                .filter(playerStats -> playerStats.getReportById(id) != null)
                .findFirst()
                .orElse(null);
        if (stats == null) {
            context.getSource().method_9226(() -> class_2561.method_54155(formatTextWithColor(getConfigMessage("report_not_found"))), false);
        } else {
            context.getSource().method_9226(() -> class_2561.method_30163(" "), false);
            context.getSource().method_9226(() -> class_2561.method_54155(stats.getReportDetails(id)), false);
            context.getSource().method_9226(() -> class_2561.method_30163(" "), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Copies the bundled default when no file exists; copy and read failures are only printed,
     * leaving settings empty so the cooldown parse then fails startup.
     */
    private void loadSettings() {
        Path settingsDir = Paths.get("config/Reporty");
        Path settingsFile = settingsDir.resolve("config.properties");
        settings = new Properties();
        if (!Files.exists(settingsFile)) {
            try {
                Files.createDirectories(settingsDir);
                Files.copy(Objects.requireNonNull(getClass().getResourceAsStream("/config.properties")), settingsFile);
                LOGGER.info("Reporty | Config created.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
            LOGGER.info("Reporty | Config read successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy-then-read pattern as loadSettings; if reading fails, messagesfile keeps its
     * previous value.
     */
    private void loadMessages() {
        Path configDir = Paths.get("config/Reporty");
        Path configFile = configDir.resolve("messages.json");
        if (!Files.exists(configFile)) {
            try {
                Files.createDirectories(configDir);
                Files.copy(Objects.requireNonNull(getClass().getResourceAsStream("/messages.json")), configFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Gson gson = new Gson();
        try (Reader reader = Files.newBufferedReader(configFile)) {
            messagesfile = gson.fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String form of the stats for callers outside the command tree; getString drops the
     * colouring.
     */
    public static String getPlayerStats(String playerName) {
        PlayerStats stats = playerStatsMap.get(playerName);
        if (stats == null) {
            return formatTextWithColor(getConfigMessage("no_statistics_found")).getString();
        } else {
            return stats.getFormattedStats().getString();
        }
    }

    /**
     * Same first-match search as executeReportIdCommand, returned as plain text.
     */
    public static String getReportDetailsById(int id) {
        PlayerStats stats = playerStatsMap.values().stream()
                .filter(playerStats -> playerStats.getReportById(id) != null)
                .findFirst()
                .orElse(null);
        if (stats == null) {
            return formatTextWithColor(getConfigMessage("report_not_found")).getString();
        } else {
            return stats.getReportDetails(id).getString();
        }
    }

    /**
     * Invalid and missing values are rethrown as one exception naming the key and its raw value
     * for the startup error message.
     */
    private int parseIntegerSetting(String key) throws Exception {
        String value = settings.getProperty(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Exception("Invalid integer value for setting: " + key + " = " + value);
        }
    }

    /**
     * Returns the original string in its original case rather than a boolean.
     */
    private String parseBooleanSetting(String key) throws Exception {
        String value = settings.getProperty(key);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return value;
        } else {
            throw new Exception("Invalid boolean value for setting: " + key + " = " + value);
        }
    }

    /**
     * Accepts either word in any case and returns the text as written.
     */
    private String parseEnabledDisabledSetting(String key) throws Exception {
        String value = settings.getProperty(key);
        if ("enabled".equalsIgnoreCase(value) || "disabled".equalsIgnoreCase(value)) {
            return value;
        } else {
            throw new Exception("Invalid value must be enabled or disabled for setting. Must be enabled or disabled: " + key + " = " + value);
        }
    }

    /**
     * Null is accepted so the IDs can be left out; otherwise the value must be one or more digits,
     * so an empty string or a sign is rejected.
     */
    private String parseNumericSetting(String key) throws Exception {
        String value = settings.getProperty(key);
        if (value == null || value.matches("\\d+")) {
            return value;
        } else {
            throw new Exception("Invalid value for setting. Must be numeric: " + key + " = " + value);
        }
    }

    // Splits the text before every "#RRGGBB" code and colours each following segment with it
    public static class_5250 formatTextWithColor(String text) {
        class_5250 mutableText = (class_5250) class_2561.method_30163("");
        // The lookahead splits before each #RRGGBB code while keeping the code at the start of its
        // piece: "#FF0000Reporty #FFFFFFok" becomes "#FF0000Reporty " and "#FFFFFFok", and any
        // text before the first code stays uncoloured.
        String[] parts = text.split("(?=#[0-9a-fA-F]{6})");
        for (String part : parts) {
            if (part.startsWith("#")) {
                // The first seven characters are the code; the digits after # are parsed in base
                // 16, so FF0000 gives 16711680 as the colour.
                String hexColor = part.substring(0, 7);
                String content = part.substring(7);
                mutableText = mutableText.method_10852(
                        class_2561.method_43470(content).method_27694(style -> style.method_27703(class_5251.method_27717(Integer.parseInt(hexColor.substring(1), 16))))
                );
            } else {
                mutableText = mutableText.method_10852(class_2561.method_43470(part));
            }
        }
        return mutableText;
    }

    /**
     * A key not found in the messages JSON returns the key itself; replacements come in
     * placeholder/value pairs applied in order, so ("%sec%", "15") turns "Wait %sec%s" into "Wait
     * 15s".
     */
    public static String getConfigMessage(String key, String... replacements) {
        String message = messagesfile.has(key) ? messagesfile.get(key).getAsString() : key;
        for (int i = 0; i < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        return message;
    }
}
