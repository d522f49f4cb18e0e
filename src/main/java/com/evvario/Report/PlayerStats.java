/*
 * Keeps one player's report history and counters, stores every player's record with a shared
 * report-ID counter in one JSON file, and renders records as coloured chat text. loadPlayerStats
 * fills a map keyed by player name and sets the static counter from the file. addReport logs a
 * report against this player, while recordReportMade logs one this player filed. savePlayerStats
 * writes the map and a counter value back. The text methods fetch templates through
 * getConfigMessage, fill placeholders, then pass each line through formatTextWithColor, which
 * turns #RRGGBB codes into styled class_5250 pieces.
 */
package com.evvario.Report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvario.Reporty;
import com.evvario.Util.InstantTypeAdapter;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public class PlayerStats implements Serializable {
    private final String playerName;
    /**
     * Reports filed against this player, in arrival order; getReportById searches only this list.
     */
    private final List<Report> reports = new ArrayList<>();
    /**
     * Reporter name mapped to how many reports that reporter filed against this player; the
     * largest count feeds the most-reported-by line.
     */
    private final Map<String, Integer> reportedByPlayers = new HashMap<>();
    /**
     * Reported player name mapped to how many reports this player filed against them.
     */
    private final Map<String, Integer> reportsMadeByPlayers = new HashMap<>();
    /**
     * The ID sets make the shown counts distinct IDs: adding the same ID twice counts once here,
     * while the report list and the name counters still grow.
     */
    private final Set<Integer> reportedByReportIds = new HashSet<>();
    private final Set<Integer> reportsMadeIds = new HashSet<>();

    /**
     * Shared by all records and set only by loadPlayerStats, to the stored value or to 1 when the
     * file is empty or lacks one; savePlayerStats takes its counter as a parameter instead of
     * reading this field.
     */
    private static int globalReportId;

    /**
     * Instant gets its own adapter so report timestamps round-trip through JSON; pretty printing
     * keeps the data file indented.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
            .setPrettyPrinting()
            .create();
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path DATA_PATH = Paths.get("data/Reporty/mod_data.json");

    public PlayerStats(String playerName) {
        this.playerName = playerName;
    }
    public static int getGlobalReportId() {
        return globalReportId;
    }

    /**
     * Returns an empty map when the file is empty, when its root is not an object, when it has no
     * players object, or on an IOException; Gson parse errors are runtime exceptions and are not
     * caught here.
     */
    public static Map<String, PlayerStats> loadPlayerStats() {
        try {
            if (!Files.exists(DATA_PATH.getParent())) {
                Files.createDirectories(DATA_PATH.getParent());
            }

            // Creating an empty file means a first run takes the zero-size branch below and starts
            // IDs at 1.
            if (!Files.exists(DATA_PATH)) {
                Files.createFile(DATA_PATH);
            }

            if (Files.exists(DATA_PATH)) {
                if (Files.size(DATA_PATH) == 0) {
                    globalReportId = 1;
                    return new HashMap<>();
                }

                try (Reader reader = Files.newBufferedReader(DATA_PATH)) {
                    JsonElement jsonElement = JsonParser.parseReader(reader);

                    if (!jsonElement.isJsonObject()) {
                        System.err.println("JSON is not an object: " + jsonElement);
                        return new HashMap<>();
                    }

                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    // A missing or non-primitive counter falls back to 1, the same start as an
                    // empty file.
                    JsonElement globalReportIdElement = jsonObject.remove("globalReportId");
                    if (globalReportIdElement != null && globalReportIdElement.isJsonPrimitive()) {
                        globalReportId = globalReportIdElement.getAsInt();
                    } else {
                        globalReportId = 1;
                    }

                    JsonObject playersObject = jsonObject.getAsJsonObject("players");
                    if (playersObject != null) {
                        Map<String, PlayerStats> loadedStats = new HashMap<>();
                        // An entry whose value is not an object is logged and skipped, so one bad
                        // entry does not drop the others.
                        playersObject.entrySet().forEach(entry -> {
                            String key = entry.getKey();
                            JsonElement value = entry.getValue();
                            if (value.isJsonObject()) {
                                PlayerStats stats = GSON.fromJson(value, PlayerStats.class);
                                loadedStats.put(key, stats);
                            } else {
                                System.err.println("Expected JsonObject but got: " + value);
                            }
                        });
                        return loadedStats;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new HashMap<>();
    }

    /**
     * An empty map returns before the file is touched, so the stored data and counter stay as they
     * were.
     */
    public static void savePlayerStats(Map<String, PlayerStats> playerStatsMap, int globalReportId) {
        if (playerStatsMap.isEmpty()) {
            return;
        }

        try {
            if (!Files.exists(DATA_PATH.getParent())) {
                Files.createDirectories(DATA_PATH.getParent());
            }

            // The writer below opens with WRITE and TRUNCATE_EXISTING but without CREATE, which
            // fails on a missing file, so the file has to exist first.
            if (!Files.exists(DATA_PATH)) {
                Files.createFile(DATA_PATH);
            }

            Map<String, Object> data = new HashMap<>();
            data.put("globalReportId", globalReportId);

            // Each record becomes a JSON tree so the output has a top-level globalReportId beside
            // a players object keyed by name, the layout loadPlayerStats reads.
            Map<String, JsonElement> playersData = playerStatsMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> GSON.toJsonTree(e.getValue())));

            data.put("players", playersData);

            // TRUNCATE_EXISTING drops the old contents, so a shorter new document leaves no stale
            // tail behind.
            try (Writer writer = Files.newBufferedWriter(DATA_PATH, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                GSON.toJson(data, writer);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * playerName fills the report's reported-player slot and the reporter's count rises by one;
     * the timestamp is taken at call time.
     */
    public void addReport(String reporter, String reason, int reportId) {
        Report report = new Report(reportId, reporter, playerName, reason, Instant.now());
        reports.add(report);
        reportedByReportIds.add(reportId);
        reportedByPlayers.put(reporter, reportedByPlayers.getOrDefault(reporter, 0) + 1);
    }

    /**
     * Stores only the ID and a count, not a Report, so getReportById on this record cannot find
     * reports this player filed.
     */
    public void recordReportMade(String reportedPlayer, int reportId) {
        reportsMadeIds.add(reportId);
        reportsMadeByPlayers.put(reportedPlayer, reportsMadeByPlayers.getOrDefault(reportedPlayer, 0) + 1);
    }

    /**
     * Counts are distinct IDs: reports 3 and 7 against this player give count 2 and ids "3, 7", in
     * whatever order the set yields them.
     */
    public class_5250 getFormattedStats() {
        return formatTextWithColor(getConfigMessage("statistics_title", "%player%", playerName))
                .method_10852(class_2561.method_43470("\n\n"))
                .method_10852(formatTextWithColor(getConfigMessage("stats_times_reported", "%count%", String.valueOf(reportedByReportIds.size()), "%ids%", String.join(", ", getReportIdsAsString(reportedByReportIds)))))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("stats_reports_made", "%count%", String.valueOf(reportsMadeIds.size()), "%ids%", String.join(", ", getReportIdsAsString(reportsMadeIds)))))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("stats_most_reported_by_player", "%player%", getMostReportedByPlayer())))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("stats_most_reported_player", "%player%", getMostReportedPlayer())));
    }

    /**
     * Ties go to whichever entry the HashMap iterates first; with no reports against this player
     * the result is ✘.
     */
    private String getMostReportedByPlayer() {
        return reportedByPlayers.entrySet().stream()
                .max(Comparator.comparing(Map.Entry::getValue))
                .map(Map.Entry::getKey)
                .orElse("✘");
    }

    /**
     * Same rule over reportsMadeByPlayers: the player this one reported most, or ✘ when none.
     */
    private String getMostReportedPlayer() {
        return reportsMadeByPlayers.entrySet().stream()
                .max(Comparator.comparing(Map.Entry::getValue))
                .map(Map.Entry::getKey)
                .orElse("✘");
    }

    /**
     * Collects into a set, so the joined ID list has no fixed order.
     */
    private Set<String> getReportIdsAsString(Set<Integer> reportIds) {
        return reportIds.stream()
                .map(String::valueOf)
                .collect(Collectors.toSet());
    }

    public Report getReportById(int id) {
        return reports.stream()
                .filter(r -> r.getId() == id)
                .findFirst()
                .orElse(null);
    }

    public class_5250 getReportDetails(int id) {
        Report report = getReportById(id);
        if (report == null) {
            return formatTextWithColor(getConfigMessage("report_not_found"));
        }

        // Uses the server's default time zone; the pattern prints day-month-year, then 24-hour
        // time with seconds.
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(report.getTimestamp(), ZoneId.systemDefault());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
        String formattedDateTime = dateTime.format(formatter);

        // An empty reason is shown as ✘ so that line never ends blank.
        return formatTextWithColor(getConfigMessage("report_id", "%id%", String.valueOf(report.getId())))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("reported_player", "%reported_player%", report.getReportedPlayer())))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("reported_by", "%reporter%", report.getReporter())))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("reason", "%reason%", report.getReason().isEmpty() ? "✘" : report.getReason())))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(formatTextWithColor(getConfigMessage("timestamp", "%timestamp%", formattedDateTime)));
    }

    /**
     * Text before the first code, or text with no code, gets no colour; "Hi #FF0000Red" yields an
     * unstyled "Hi " and "Red" coloured with 0xFF0000, which parses to 16711680.
     */
    public static class_5250 formatTextWithColor(String text) {
        class_5250 mutableText = (class_5250) class_2561.method_30163("");

        // Split before every "#RRGGBB" colour code, keeping the code at the start of its part
        String[] parts = text.split("(?=#[0-9a-fA-F]{6})");

        for (String part : parts) {
            // After the split only the first part can lack a leading code, and a code at index 0
            // produces no empty first part.
            if (part.startsWith("#")) {
                // The first seven characters are the # and six hex digits; the rest is the text
                // that colour covers, up to the next code.
                String hexColor = part.substring(0, 7);
                String content = part.substring(7);

                mutableText = mutableText.method_10852(
                        class_2561.method_43470(content).method_27694(style ->
                                style.method_27703(class_5251.method_27717(
                                        Integer.parseInt(hexColor.substring(1), 16))
                                )
                        )
                );
            } else {
                mutableText = mutableText.method_10852(class_2561.method_43470(part));
            }
        }

        return mutableText;
    }

    /**
     * Falls back to the key itself when Reporty.messagesfile lacks it, so a missing entry shows
     * its key. replacements must come as placeholder and value pairs, since an odd count indexes
     * past the end; pairs apply in order, so later pairs also see text inserted by earlier ones.
     */
    public static String getConfigMessage(String key, String... replacements) {
        String message = Reporty.messagesfile.has(key) ? Reporty.messagesfile.get(key).getAsString() : key;
        for (int i = 0; i < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        return message;
    }
}
