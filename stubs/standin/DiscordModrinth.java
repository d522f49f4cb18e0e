// Stand-in for Discord (REST API and gateway) and Modrinth's API, servers out of reach here, run on this machine:
// discord.com and api.modrinth.com on 127.0.0.1:443, gateway.discord.gg on 127.0.0.2:443 (binding 443 needs root).
// The JVMs are pointed here by -Djdk.net.hosts.file=stubs/hosts and a trust store holding the certificate made here.
// It checks the bot token, keeps one guild with one text channel and one role, keeps the commands the bot registers,
// prints what the bot posts and replies, and sends a slash command for each console line "[norole] <subcommand> <value>".
// Start: java -Djavax.net.ssl.trustStore=target/standin.p12 -Djavax.net.ssl.trustStorePassword=standin standin.DiscordModrinth <bot token> <Modrinth versions...>
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class DiscordModrinth extends WebSocketServer {
    /**
     * These are fixed short ids, not Discord snowflakes; ids made later count up from nextId, so
     * no id carries a creation time.
     */
    public static final String GUILD = "100", CHANNEL = "200", ROLE = "300", BOT = "400";
    private final String token;
    public List<String> versions;
    public final List<String> printed = new CopyOnWriteArrayList<>();
    private final JsonArray commands = new JsonArray();
    private final HttpsServer rest;
    private int sequence, nextId = 1000;

    public DiscordModrinth(String token, List<String> versions) throws Exception {
        super(new InetSocketAddress("127.0.0.2", 443));
        this.token = token;
        this.versions = versions;
        SSLContext ssl = sslContext();
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rest.createContext("/", this::handle);
        rest.start();
        start();
    }

    // The key and certificate for the three host names, made with the JDK's keytool into the trust store file the JVMs name
    private static SSLContext sslContext() throws Exception {
        Path store = Path.of(System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (!Files.exists(store)) {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", store.toString(),
                    "-storepass", password, "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=discord.com",
                    "-ext", "SAN=dns:discord.com,dns:gateway.discord.gg,dns:api.modrinth.com").inheritIO().start().waitFor();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(store.toFile(), password.toCharArray()), password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private static String user(String id, String name) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + name + "\",\"bot\":" + id.equals(BOT) + "}";
    }

    /**
     * Every HTTP method is handled alike, and no rate-limit headers are sent, unlike Discord's
     * REST API.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String response = "{\"message\":\"404: Not Found\",\"code\":0}";
        if (path.startsWith("/v2/")) {
            JsonObject answer = new JsonObject();
            // Only the slug reporty is known, and only the list of version ids (v0, v1, … by list
            // position) and version_number are answered; Modrinth's objects carry many more
            // fields.
            if (path.equals("/v2/project/reporty")) {
                JsonArray ids = new JsonArray();
                for (int i = 0; i < versions.size(); i++) {
                    ids.add("v" + i);
                }
                answer.add("versions", ids);
            } else if (path.matches("/v2/version/v\\d+") && Integer.parseInt(path.substring(13)) < versions.size()) {
                answer.addProperty("version_number", versions.get(Integer.parseInt(path.substring(13))));
            } else {
                status = 404;
            }
            response = answer.toString();
        } else if (!("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            response = "{\"message\":\"401: Unauthorized\",\"code\":0}";
        } else if (path.equals("/api/v10/users/@me")) {
            response = user(BOT, "Reporty");
        } else if (path.equals("/api/v10/applications/" + BOT + "/commands")) {
            // Any request on this path replaces the whole list, as Discord's bulk overwrite does
            // for PUT; a GET, which Discord answers with the list, is not told apart.
            commands.asList().clear();
            for (JsonElement command : body.getAsJsonArray()) {
                command.getAsJsonObject().addProperty("id", String.valueOf(nextId++));
                command.getAsJsonObject().addProperty("application_id", BOT);
                commands.add(command);
                print("[commands] registered /" + command.getAsJsonObject().get("name").getAsString() + " " + command.getAsJsonObject().get("options"));
            }
            response = commands.toString();
        } else if (path.equals("/api/v10/channels/" + CHANNEL + "/messages")) {
            // Only embeds are read: content and every other field of the posted message are
            // dropped, and the returned message's content is always empty.
            JsonArray embeds = body.getAsJsonObject().getAsJsonArray("embeds");
            embeds.forEach(embed -> embed.getAsJsonObject().addProperty("type", "rich"));
            print("[#reports] " + embeds);
            response = ("{\"id\":\"%d\",\"type\":0,\"channel_id\":\"%s\",\"author\":%s,\"content\":\"\",\"timestamp\":\"%s\",\"embeds\":%s,"
                    + "\"mentions\":[],\"mention_roles\":[],\"attachments\":[]}").formatted(nextId++, CHANNEL, user(BOT, "Reporty"), Instant.now(), embeds);
        } else if (path.matches("/api/v10/interactions/\\d+/[^/]+/callback")) {
            JsonObject data = body.getAsJsonObject().getAsJsonObject("data");
            boolean ephemeral = data.has("flags") && (data.get("flags").getAsInt() & 64) != 0;
            print((ephemeral ? "[reply, only the member sees it] " : "[reply] ") + data.get("content").getAsString());
            status = 204;
        } else {
            status = 404;
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        exchange.getResponseBody().write(status == 204 ? new byte[0] : bytes);
        exchange.close();
    }

    private synchronized void dispatch(WebSocket socket, String type, String data) {
        String event = "{\"op\":0,\"t\":\"" + type + "\",\"s\":" + ++sequence + ",\"d\":" + data + "}";
        if (socket == null) {
            broadcast(event);
        } else {
            socket.send(event);
        }
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.send("{\"op\":10,\"d\":{\"heartbeat_interval\":41250}}");
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject payload = JsonParser.parseString(message).getAsJsonObject();
        int op = payload.get("op").getAsInt();
        if (op == 1) {
            socket.send("{\"op\":11}");
        } else if (op == 2 && !payload.getAsJsonObject("d").get("token").getAsString().equals(token)) {
            socket.close(4004, "Authentication failed.");
        } else if (op == 2) {
            print("[gateway] bot logged in");
            dispatch(socket, "READY", "{\"v\":10,\"user\":" + user(BOT, "Reporty") + ",\"guilds\":[{\"id\":\"" + GUILD + "\",\"unavailable\":true}],"
                    + "\"private_channels\":[],\"session_id\":\"standin\",\"application\":{\"id\":\"" + BOT + "\",\"flags\":0}}");
            dispatch(socket, "GUILD_CREATE", """
                    {"id":"%1$s","name":"Stand-in guild","owner_id":"500","member_count":1,"afk_timeout":300,
                    "roles":[{"id":"%1$s","name":"@everyone","color":0,"position":0,"permissions":"19456"},
                    {"id":"%3$s","name":"Moderator","color":0,"position":1,"permissions":"0"}],
                    "members":[{"user":%4$s,"roles":[],"joined_at":"2026-01-01T00:00:00Z"}],
                    "channels":[{"id":"%2$s","type":0,"name":"reports","position":0,"permission_overwrites":[]}],
                    "threads":[],"guild_scheduled_events":[],"emojis":[],"voice_states":[]}""".formatted(GUILD, CHANNEL, ROLE, user(BOT, "Reporty")));
        }
    }

    // A member uses /reporty <subcommand> <value>: with the role, or without it after "norole"
    public void command(String line) {
        boolean hasRole = !line.startsWith("norole ");
        String[] words = line.replaceFirst("^norole ", "").trim().split(" ", 2);
        for (JsonElement command : commands) {
            for (JsonElement subcommand : command.getAsJsonObject().getAsJsonArray("options")) {
                if (subcommand.getAsJsonObject().get("name").getAsString().equals(words[0]) && words.length == 2) {
                    // Only the subcommand's first option is filled, from the rest of the line;
                    // Discord sends each option the member gave.
                    JsonObject option = subcommand.getAsJsonObject().getAsJsonArray("options").get(0).getAsJsonObject().deepCopy();
                    option.remove("description");
                    // Type 4, Discord's integer option, gets a JSON number; every other type,
                    // booleans and numbers included, is sent as a string, unlike Discord.
                    if (option.get("type").getAsInt() == 4) {
                        option.addProperty("value", Long.parseLong(words[1]));
                    } else {
                        option.addProperty("value", words[1]);
                    }
                    dispatch(null, "INTERACTION_CREATE", """
                            {"id":"%d","application_id":"%s","token":"token%1$d","type":2,"version":1,"guild_id":"%s","channel_id":"%s",
                            "channel":{"id":"%4$s","type":0},"member":{"user":%s,"roles":[%s],"joined_at":"2026-01-01T00:00:00Z","permissions":"19456"},
                            "data":{"id":"%s","name":"%s","type":1,"options":[{"type":1,"name":"%s","options":[%s]}]}}""".formatted(nextId++, BOT, GUILD, CHANNEL,
                            hasRole ? user("500", "moderator") : user("501", "member"), hasRole ? "\"" + ROLE + "\"" : "",
                            command.getAsJsonObject().get("id").getAsString(), command.getAsJsonObject().get("name").getAsString(), words[0], option));
                    return;
                }
            }
        }
        print("Type \"[norole] <subcommand> <value>\"; registered: " + commands);
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        print("[gateway] bot disconnected: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        print("Discord and Modrinth stand-in ready: guild " + GUILD + ", channel_id=" + CHANNEL + ", role_id=" + ROLE + ", Modrinth versions " + versions);
    }

    public static void main(String[] args) throws Exception {
        DiscordModrinth standIn = new DiscordModrinth(args[0], new ArrayList<>(List.of(args).subList(1, args.length)));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            standIn.command(line);
        }
    }
}
