/*
 * Runs a Discord bot through JDA that registers a /reporty slash command with id and stats
 * subcommands, answers them with text from Reporty for members holding the configured role, and
 * posts report embeds to a text channel. start must finish before sendEmbedMessage can post, since
 * both use the JDA instance it builds; shutdown closes that instance.
 */
package com.evvario.Util;

import com.evvario.Reporty;

import java.awt.Color;
import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.minecraft.class_3222;

public class DiscordBot extends ListenerAdapter {
    public static final String MOD_VERSION = "v1.2.0";
    private final String token;
    /**
     * Null until start builds it; sendEmbedMessage checks for that.
     */
    private JDA jda;
    /**
     * Set by each sendEmbedMessage call from the reason and report ID.
     */
    public String reasonmessage;

    public DiscordBot(String token) {
        this.token = token;
    }

    public void start() {
        try {
            this.jda = JDABuilder.createDefault(token)
                    .addEventListeners(this)
                    .build();
            // awaitReady blocks until the connection is up, so command registration below runs on
            // a ready client.
            this.jda.awaitReady();

            // Replaces the bot's global command list with this one command; queue sends the
            // request asynchronously.
            this.jda.updateCommands().addCommands(
                    Commands.slash("reporty", "Reporty Main Command")
                            .addSubcommands(
                                    new SubcommandData("id", "Get report details by ID")
                                            .addOption(OptionType.INTEGER, "id", "The ID of the report", true),
                                    new SubcommandData("stats", "Get player statistics")
                                            .addOption(OptionType.STRING, "player", "The name of the player", true)
                            )
            ).queue();
        } catch (Exception e) {
            // Any failure while connecting or waiting is logged and rethrown unchecked to the
            // caller.
            Reporty.LOGGER.error(e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        // Both subcommands need the role; successful replies are visible in the channel, refusals
        // only to the caller.
        if (event.getName().equals("reporty")) {
            if (event.getSubcommandName().equals("id")) {
                if (hasRequiredRole(event)) {
                    // The id option is registered as required, so it is present here.
                    int id = event.getOption("id").getAsInt();
                    String reportDetails = Reporty.getReportDetailsById(id);
                    event.reply(reportDetails).queue();
                } else {
                    event.reply("You do not have the required role to use this command.").setEphemeral(true).queue();
                }
            } else if (event.getSubcommandName().equals("stats")) {
                if (hasRequiredRole(event)) {
                    String playerName = event.getOption("player").getAsString();
                    String playerStats = Reporty.getPlayerStats(playerName);
                    event.reply(playerStats).queue();
                } else {
                    event.reply("You do not have the required role to use this command.").setEphemeral(true).queue();
                }
            }
        }
    }

    private boolean hasRequiredRole(SlashCommandInteractionEvent event) {
        // No member outside a guild (e.g. direct messages), so no roles
        return event.getMember() != null && event.getMember().getRoles().stream()
                .anyMatch(role -> role.getId().equals(Reporty.ROLE_ID));
    }

    public void shutdown() {
        try {
            // If start never ran, jda is null and the resulting exception is caught and printed
            // here.
            this.jda.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and returns without posting when the bot is not started or JDA cannot find the channel
     * ID.
     */
    public void sendEmbedMessage(String channelId, String description, String reason, String author, class_3222 reportedplayer, Integer globalreportId) {
        if (jda == null) {
            Reporty.LOGGER.error("JDA is not initialized. Please start the bot first.");
            return;
        }

        TextChannel channel = jda.getTextChannelById(channelId);
        if (channel == null) {
            Reporty.LOGGER.error("Channel with ID " + channelId + " not found.");
            return;
        }

        // With ID 12, an empty reason gives "ID: 12", and "spam" gives "spam", a newline, then "
        // ID: 12".
        if (reason.isEmpty()) {
            reasonmessage = "ID: " + globalreportId;
        } else {
            reasonmessage = reason + "\n ID: " + globalreportId;
        }

        // The thumbnail uses the reported player's name from method_5477 and the author icon uses
        // the reporter name, each appended to a public avatar service address.
        EmbedBuilder embedBuilder = new EmbedBuilder()
                .setColor(Color.WHITE)
                .setThumbnail("https://mc-heads.net/avatar/" + reportedplayer.method_5477().getString())
                .setFooter("Reporty " + MOD_VERSION)
                .setAuthor(author, null, "https://mc-heads.net/avatar/" + author)
                .setTimestamp(Instant.now())
                .setDescription(description + "\n" + reasonmessage);

        // queue sends asynchronously, so send errors never reach this method.
        channel.sendMessageEmbeds(embedBuilder.build()).queue();
    }
}
