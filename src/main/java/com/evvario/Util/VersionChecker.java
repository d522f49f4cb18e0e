/*
 * Asks the Modrinth API for this project's version IDs, fetches each version to read its version
 * number, keeps the greatest, and logs a warning when that differs from CURRENT_VERSION. Requests
 * go one at a time and block, so one call makes one project request plus one per version; any
 * failure ends the check with a single logged error.
 */
package com.evvario.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvario.Reporty;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class VersionChecker {
    private static final String PROJECT_ID = "reporty";
    private static final String CURRENT_VERSION = "1.2.0";

    public static void checkForUpdates() {
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest projectRequest = HttpRequest.newBuilder()
                    .uri(new URI("https://api.modrinth.com/v2/project/" + PROJECT_ID))
                    .build();

            HttpResponse<String> projectResponse = client.send(projectRequest, HttpResponse.BodyHandlers.ofString());
            String projectResponseBody = projectResponse.body();

            JsonObject projectJson = JsonParser.parseString(projectResponseBody).getAsJsonObject();
            // The project record lists version IDs, not version numbers, hence the request per
            // version below.
            JsonArray versionIds = projectJson.getAsJsonArray("versions");

            String latestVersion = "";
            for (JsonElement versionIdElement : versionIds) {
                String versionId = versionIdElement.getAsString();

                HttpRequest versionRequest = HttpRequest.newBuilder()
                        .uri(new URI("https://api.modrinth.com/v2/version/" + versionId))
                        .build();

                HttpResponse<String> versionResponse = client.send(versionRequest, HttpResponse.BodyHandlers.ofString());
                String versionResponseBody = versionResponse.body();

                JsonObject versionJson = JsonParser.parseString(versionResponseBody).getAsJsonObject();
                String versionNumber = versionJson.get("version_number").getAsString();

                // Strings compare character by character, so "1.2.0" beats "1.1.5" because '2'
                // follows '1'; starting from "" lets the first number win.
                if (versionNumber.compareTo(latestVersion) > 0) {
                    latestVersion = versionNumber;
                }
            }

            if (!latestVersion.equals(CURRENT_VERSION)) {
                Reporty.LOGGER.warn("A new version (" + latestVersion + ") is available! Please update your mod.");
            }
        } catch (Exception e) {
            // The exception itself is not logged, so network, URI and JSON errors all produce this
            // same line.
            Reporty.LOGGER.error("Failed to check for updates from modrinth.");
        }
    }
}
