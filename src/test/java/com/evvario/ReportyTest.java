/*
 * Drives Reporty end to end: each test starts a server with Alice and Bob at level 0 and Admin at
 * level 2, types commands as those players, and checks the texts they get back, the files under
 * config and data, and the lines the DiscordModrinth object prints. start must run before sent or
 * said, because it sets the server they use. The config and data folders are wiped before each
 * test. The DiscordModrinth object is shared by all tests and keeps its printed lines until
 * awaitDiscord takes them.
 */
package com.evvario;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.DiscordModrinth;

// Runs in target/run (see pom.xml): Reporty loaded by the stand-in server, with the Discord and Modrinth stand-in beside it
class ReportyTest {
    /**
     * A path relative to the working folder; the first test expects Reporty to create this file
     * when it is absent.
     */
    static final Path CONFIG = Path.of("config/Reporty/config.properties");
    /**
     * One instance serves every test, so a change to its versions must be undone afterwards, as
     * the update test does in its finally block.
     */
    static DiscordModrinth discord;
    MinecraftServer server;

    @BeforeAll
    static void startDiscordAndModrinth() throws Exception {
        // The token matches the bot_token the Discord tests write. With only 1.2.0 listed, the
        // update test expects a start to give no new-version warning.
        discord = new DiscordModrinth("token", List.of("1.2.0"));
    }

    @BeforeEach
    void freshFolder() throws Exception {
        for (String folder : new String[]{"config", "data"}) {
            if (Files.exists(Path.of(folder))) {
                try (Stream<Path> files = Files.walk(Path.of(folder))) {
                    // Reverse order visits files before the folders that hold them, so each folder
                    // is already empty when it is deleted.
                    files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
                }
            }
        }
    }

    // A new start in the same folder, as a new server process would have it
    MinecraftServer start(String... config) throws Exception {
        // With no arguments the file on disk is kept, so a config written earlier, like the bad
        // ones, is the one read.
        if (config.length > 0) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, String.join("\n", config));
        }
        // The map is static in Reporty, so it outlives a server in the same JVM. Clearing it makes
        // a restart rebuild its statistics from the data file alone.
        Field stats = Reporty.class.getDeclaredField("playerStatsMap");
        stats.setAccessible(true);
        ((Map<?, ?>) stats.get(null)).clear();
        server = new MinecraftServer("Alice:0", "Bob:0", "Admin:2");
        server.start();
        return server;
    }

    // What the player is sent when typing the command
    List<class_2561> sent(String player, String command) {
        // Only messages added after this size count as the reply to this command.
        List<class_2561> received = server.players.get(player).received;
        int before = received.size();
        server.run(player + " " + command);
        // The copy matters because subList is a live view that later messages would change.
        return new ArrayList<>(received.subList(before, received.size()));
    }

    String said(String player, String command) {
        // getString flattens each text with its parts, and a newline joins the messages, so a
        // multi-message reply compares as one string.
        return sent(player, command).stream().map(class_2561::getString).collect(Collectors.joining("\n"));
    }

    String awaitDiscord(String start) throws InterruptedException {
        // Up to 100 checks, 100 ms apart, gives about ten seconds; the sleep sits in the update,
        // so the first check runs at once.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (String line : discord.printed) {
                if (line.startsWith(start)) {
                    // The matched line is removed, so a second wait for the same prefix, like the
                    // two "[reply] " waits, needs a new line.
                    discord.printed.remove(line);
                    return line;
                }
            }
        }
        // fail throws; its generic return type only lets it stand as this method's result.
        return fail("Discord stand-in never printed " + start);
    }

    @Test
    void startCreatesConfigAndDataAndRefusesABadSetting() throws Exception {
        start();
        assertTrue(Files.exists(CONFIG) && Files.exists(Path.of("config/Reporty/messages.json")) && Files.exists(Path.of("data/Reporty/mod_data.json")));
        assertEquals("Reporty\nby exampledev\nModrinth Page", said("Admin", "reporty"));
        for (String bad : new String[]{"cooldown=abc", "discord_feature=yes", "channel_id=12a"}) {
            String key = bad.substring(0, bad.indexOf('='));
            // Each bad line follows a valid value for the same key, and the error message is
            // expected to name that key, for example "cooldown = ".
            Files.writeString(CONFIG, "cooldown=60\ndiscord_feature=disabled\nchannel_id=1\nrole_id=2\n" + bad);
            RuntimeException error = assertThrows(RuntimeException.class, this::start);
            assertTrue(error.getMessage().startsWith("Reporty, Incorrect Config") && error.getMessage().contains(key + " = "), error.getMessage());
        }
    }

    @Test
    void reportRecordsUnderTheNextIdAndRefusesSelfCooldownAndUnknownPlayers() throws Exception {
        start();
        assertEquals("Reporty You reported Bob. Reason: griefing", said("Alice", "report Bob griefing"));
        // No reason given shows as ✘. This is the second report, so it takes ID 2.
        assertEquals("Reporty You reported Alice. Reason: ✘", said("Bob", "report Alice"));
        assertTrue(Reporty.getReportDetailsById(2).contains("Reported by: Bob"));
        assertTrue(said("Admin", "report Admin").contains("You cannot report yourself."));
        // The default cooldown is 60 seconds, and a second may pass between the two reports, so 59
        // is accepted as well.
        assertTrue(said("Alice", "report Admin spam").matches("Reporty Please wait (59|60) seconds before reporting again."));
        assertTrue(said("Admin", "report Carol").startsWith("No player was found"));
        // The refused reports took no ID, so ID 3 is still unused.
        assertEquals("Reporty Report not found.", Reporty.getReportDetailsById(3));
    }

    @Test
    void operatorsOnlyGetTheInfoAndReportyCommands() throws Exception {
        start();
        // The third message of the info reply is the Modrinth Page line, which carries the link.
        class_5250 link = (class_5250) sent("Admin", "reporty").get(2);
        assertEquals("https://modrinth.com/mod/reporty", link.style.clickEvent().value());
        for (String command : new String[]{"reporty", "reporty stats Bob", "reporty id 1", "reporty reload"}) {
            // For a non-operator, every subcommand is rejected as if it did not exist.
            assertTrue(said("Alice", command).startsWith("Unknown or incomplete command"), command);
        }
    }

    @Test
    void statsCountReportsBothWaysAndWhoMost() throws Exception {
        // A cooldown of 0 lets Alice report twice in a row.
        start("cooldown=0", "discord_feature=disabled");
        said("Alice", "report Bob");
        said("Alice", "report Bob");
        said("Admin", "report Bob");
        said("Bob", "report Alice");
        // Bob was reported by Alice (IDs 1 and 2) and by Admin (ID 3), and made report 4 against
        // Alice. Alice, with 2 of the 3 reports against Bob, is the one who reported him most.
        assertEquals(" \nReporty Statistics of Bob\n\nTimes reported: 3 (IDs: 1, 2, 3)\nReports made: 1 (IDs: 4)\nMost reported by: Alice\nMost reported player: Alice\n ",
                said("Admin", "reporty stats Bob"));
        assertEquals("Reporty No statistics found for this player.", said("Admin", "reporty stats Carol"));
    }

    @Test
    void reportDetailsById() throws Exception {
        start();
        said("Alice", "report Bob");
        assertTrue(said("Admin", "reporty id 1").matches(" \nReport ID: 1\nReported player: Bob\nReported by: Alice\nReason: ✘\nDate: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\n "));
        assertEquals("Reporty Report not found.", said("Admin", "reporty id 2"));
        // The integer argument rejects "two" before Reporty's code runs.
        assertTrue(said("Admin", "reporty id two").startsWith("Invalid integer 'two'"));
    }

    @Test
    void reloadUsesTheEditedMessages() throws Exception {
        start();
        Path messages = Path.of("config/Reporty/messages.json");
        Files.writeString(messages, Files.readString(messages).replace("Report not found.", "No such report."));
        // The edited file is not read yet, so the old text still shows until the reload.
        assertEquals("Reporty Report not found.", said("Admin", "reporty id 5"));
        assertEquals("Reporty Messages successfully reloaded.", said("Admin", "reporty reload"));
        assertEquals("Reporty No such report.", said("Admin", "reporty id 5"));
    }

    @Test
    void recordsAreKeptAcrossARestartAndTheIdsContinue() throws Exception {
        start();
        said("Alice", "report Bob griefing");
        String details = said("Admin", "reporty id 1");
        server.stop();
        // After one report, the saved next ID is 2.
        assertTrue(Files.readString(Path.of("data/Reporty/mod_data.json")).contains("\"globalReportId\": 2"));
        start();
        // The statistics were cleared at start, so both results here must come from the saved
        // file.
        assertEquals(details, said("Admin", "reporty id 1"));
        assertTrue(said("Admin", "reporty stats Alice").contains("Reports made: 1 (IDs: 1)"));
        said("Bob", "report Alice");
        assertTrue(said("Admin", "reporty id 2").contains("Reported by: Bob"));
        server.stop();
        // Saved in an editor with a wider indent, the file is longer than what the mod writes back
        Path data = Path.of("data/Reporty/mod_data.json");
        // The second start reads what the previous stop wrote over this longer file, so leftover
        // text from it would show up in the last check.
        Files.writeString(data, Files.readString(data).replace("  ", "    "));
        start();
        server.stop();
        start();
        assertEquals(details, said("Admin", "reporty id 1"));
    }

    @Test
    void eachPartAfterAColourCodeCarriesThatColour() throws Exception {
        start();
        class_5250 refusal = (class_5250) sent("Bob", "report Bob").get(0);
        // A refused report is split at its colour codes: the first part is red and the part after
        // it is white.
        assertEquals(0xFF0000, ((class_5250) refusal.siblings.get(0)).style.color().rgb());
        assertEquals(0xFFFFFF, ((class_5250) refusal.siblings.get(1)).style.color().rgb());
        // Text before any colour code has no colour, and the code itself is left out of the
        // content.
        List<class_2561> parts = Reporty.formatTextWithColor("plain #00ff00green").siblings;
        assertNull(((class_5250) parts.get(0)).style.color());
        assertEquals("green", ((class_5250) parts.get(1)).content);
        assertEquals(0x00FF00, ((class_5250) parts.get(1)).style.color().rgb());
    }

    @Test
    void discordBotAnswersMembersWithTheRoleAndStopsWithTheServer() throws Exception {
        start("cooldown=60", "discord_feature=enabled", "bot_token=token", "channel_id=200", "role_id=300");
        // Reporting waits until the bot has registered its command, so the commands below are
        // answered.
        awaitDiscord("[commands] registered /reporty");
        said("Alice", "report Bob griefing");
        discord.command("id 1");
        // substring(8) drops the "[reply] " prefix. The in-game reply is trimmed because it is
        // framed by blank lines.
        assertEquals(said("Admin", "reporty id 1").trim(), awaitDiscord("[reply] ").substring(8));
        discord.command("stats Bob");
        assertEquals(said("Admin", "reporty stats Bob").trim(), awaitDiscord("[reply] ").substring(8));
        discord.command("norole stats Bob");
        // The test expects this refusal to be shown only to the member.
        assertEquals("[reply, only the member sees it] You do not have the required role to use this command.", awaitDiscord("[reply, "));
        server.stop();
        awaitDiscord("[gateway] bot disconnected");
    }

    @Test
    void reportPostsAnEmbedToTheChannel() throws Exception {
        start("cooldown=60", "discord_feature=enabled", "bot_token=token", "channel_id=200", "role_id=300");
        said("Alice", "report Bob griefing");
        String embed = awaitDiscord("[#reports] ");
        // The avatars are looked up by player name; the report's reason and ID go in the
        // description.
        for (String part : new String[]{"\"description\":\"Bob has been reported!\\ngriefing\\n ID: 1\"", "\"author\":{\"icon_url\":\"https://mc-heads.net/avatar/Alice\",\"name\":\"Alice\"}",
                "\"thumbnail\":{\"url\":\"https://mc-heads.net/avatar/Bob\"}", "\"footer\":{\"text\":\"Reporty v1.2.0\"}"}) {
            assertTrue(embed.contains(part), embed);
        }
        // Stopping the server also stops the bot, so it does not carry over into the next test.
        server.stop();
    }

    @Test
    void updateCheckWarnsOfANewerVersionOnly() throws Exception {
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log warnings go to stderr, so they are captured here. The true flag flushes on each
        // line.
        System.setErr(new PrintStream(log, true));
        try {
            start();
            discord.versions = List.of("1.1.0", "1.3.0", "1.2.0");
            // The newest version, 1.3.0, is not last in the list, so the warning must name the
            // highest version, not the last one.
            start();
        } finally {
            System.setErr(console);
            discord.versions = List.of("1.2.0");
        }
        // Splitting on the phrase gives one more piece than the number of times it occurs, so 1
        // means exactly one warning over both starts.
        assertEquals(1, log.toString().split("new version").length - 1, log.toString());
        assertTrue(log.toString().contains("WARN Reporty - A new version (1.3.0) is available!"));
    }
}
