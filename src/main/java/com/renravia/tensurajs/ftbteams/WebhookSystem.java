/*
 * Routes team events to per-team webhook URLs as a JSON body with one content field. Each public
 * send method looks up or creates the team's config and builds a bracket-tagged message. It posts
 * that message first to the event's own URL and then to the global URL, each with that URL's extra
 * text added on a new line. Posts run on the calling thread one after another, so one event can
 * wait on two responses in a row. Exceptions raised while posting are logged, not thrown to the
 * caller.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts team events as JSON to per-team webhook URLs. Each send blocks until the HTTP response
 * arrives, because getResponseCode waits for it, or until the connection's timeouts end it.
 */
public class WebhookSystem {

    /**
     * An empty string turns a channel off. The send methods call isEmpty on the URL fields without
     * a null check, so a field set to null makes them throw NullPointerException instead of
     * skipping the channel. Each ExtraContent field is added after a newline only when it is
     * non-empty.
     */
    public static class TeamWebhookConfig {
        public String chatWebhook = "";
        public String joinsWebhook = "";
        public String leavesWebhook = "";
        public String globalWebhook = "";
        public String warsWebhook = "";
        public String alliesWebhook = "";
        public String chatExtraContent = "";
        public String joinsExtraContent = "";
        public String leavesExtraContent = "";
        public String globalExtraContent = "";
        public String warsExtraContent = "";
        public String alliesExtraContent = "";
    }

    /**
     * Configs live only in memory, and an entry is created the first time a team id is looked up.
     */
    private static final Map<UUID, TeamWebhookConfig> webhookConfigs = new HashMap<>();

    /**
     * Returns the stored config object itself, creating and storing a blank one on first use.
     * Callers therefore edit its fields in place, and even a send for an unconfigured team adds an
     * entry.
     */
    public static TeamWebhookConfig getWebhookConfig(UUID teamId) {
        return webhookConfigs.computeIfAbsent(teamId, k -> new TeamWebhookConfig());
    }

    /**
     * A null or empty URL does nothing. The body is written in full before getResponseCode sends
     * the request and waits for the status. Codes 200 and 204 count as success, and any other code
     * is only logged as a warning.
     */
    private static void sendWebhook(String webhookUrl, String message, String extraContent) {
        if (webhookUrl == null || webhookUrl.isEmpty()) return;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webhookUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // An endpoint that takes over 5 s to connect or to answer fails the send.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            String jsonPayload = buildDiscordWebhookJson(message, extraContent);

            // Closing the stream at the end of the try block finishes the body before the response
            // is read.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = jsonPayload.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != 200 && responseCode != 204) {
                TensuraJS.LOGGER.warn("Webhook failed with response code: " + responseCode);
            }

        } catch (Exception e) {
            TensuraJS.LOGGER.error("Failed to send webhook: " + e.getMessage(), e);
        } finally {
            // The disconnect runs on every path, including after an exception, so the connection
            // is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String buildDiscordWebhookJson(String message, String extraContent) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"content\":\"");
        json.append(escapeJson(message));
        if (extraContent != null && !extraContent.isEmpty()) {
            json.append("\\n").append(escapeJson(extraContent));
        }
        json.append("\"");
        json.append("}");
        return json.toString();
    }

    /**
     * Backslashes are escaped first; otherwise the backslashes added for quotes and control
     * characters would be doubled again. Null becomes an empty string, so a null message posts
     * empty content.
     */
    private static String escapeJson(String text) {
        if (text == null) return "";
        return text.replace("\\", "\\\\")
                   .replace("\"", "\\\"")
                   .replace("\n", "\\n")
                   .replace("\r", "\\r")
                   .replace("\t", "\\t");
    }

    public static void sendChatWebhook(UUID teamId, String playerName, String message) {
        TeamWebhookConfig config = getWebhookConfig(teamId);
        // The early return only skips formatting when neither URL is set. A team with both URLs
        // set gets two separate posts of the same text.
        if (config.chatWebhook.isEmpty() && config.globalWebhook.isEmpty()) return;

        // For example, player Steve and message hello give [Chat] Steve: hello.
        String formattedMessage = String.format("[Chat] %s: %s", playerName, message);
        
        if (!config.chatWebhook.isEmpty()) {
            sendWebhook(config.chatWebhook, formattedMessage, config.chatExtraContent);
        }
        
        if (!config.globalWebhook.isEmpty()) {
            sendWebhook(config.globalWebhook, formattedMessage, config.globalExtraContent);
        }
    }

    public static void sendJoinWebhook(UUID teamId, String playerName) {
        TeamWebhookConfig config = getWebhookConfig(teamId);
        if (config.joinsWebhook.isEmpty() && config.globalWebhook.isEmpty()) return;

        String message = String.format("[Join] %s joined the team", playerName);
        
        if (!config.joinsWebhook.isEmpty()) {
            sendWebhook(config.joinsWebhook, message, config.joinsExtraContent);
        }
        
        if (!config.globalWebhook.isEmpty()) {
            sendWebhook(config.globalWebhook, message, config.globalExtraContent);
        }
    }

    public static void sendLeaveWebhook(UUID teamId, String playerName) {
        TeamWebhookConfig config = getWebhookConfig(teamId);
        if (config.leavesWebhook.isEmpty() && config.globalWebhook.isEmpty()) return;

        String message = String.format("[Leave] %s left the team", playerName);
        
        if (!config.leavesWebhook.isEmpty()) {
            sendWebhook(config.leavesWebhook, message, config.leavesExtraContent);
        }
        
        if (!config.globalWebhook.isEmpty()) {
            sendWebhook(config.globalWebhook, message, config.globalExtraContent);
        }
    }

    public static void sendWarWebhook(UUID teamId, String message) {
        TeamWebhookConfig config = getWebhookConfig(teamId);
        if (config.warsWebhook.isEmpty() && config.globalWebhook.isEmpty()) return;

        // War and ally messages arrive already written, so only the tag is put in front.
        String formattedMessage = String.format("[War] %s", message);
        
        if (!config.warsWebhook.isEmpty()) {
            sendWebhook(config.warsWebhook, formattedMessage, config.warsExtraContent);
        }
        
        if (!config.globalWebhook.isEmpty()) {
            sendWebhook(config.globalWebhook, formattedMessage, config.globalExtraContent);
        }
    }

    public static void sendAllyWebhook(UUID teamId, String message) {
        TeamWebhookConfig config = getWebhookConfig(teamId);
        if (config.alliesWebhook.isEmpty() && config.globalWebhook.isEmpty()) return;

        String formattedMessage = String.format("[Ally] %s", message);
        
        if (!config.alliesWebhook.isEmpty()) {
            sendWebhook(config.alliesWebhook, formattedMessage, config.alliesExtraContent);
        }
        
        if (!config.globalWebhook.isEmpty()) {
            sendWebhook(config.globalWebhook, formattedMessage, config.globalExtraContent);
        }
    }
}
