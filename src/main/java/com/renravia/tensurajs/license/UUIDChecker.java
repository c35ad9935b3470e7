/*
 * Asks the license API whether a player UUID is blacklisted by POSTing the UUID as JSON to apiUrl
 * + "/check-uuid" and reading a blacklisted flag and an optional reason. checkAsync does the work
 * on the common fork-join pool and first consults a static cache shared by all instances; check
 * blocks on it with a timeout. Every failure path yields a not-blacklisted result, so callers get
 * a normally completed future rather than an error.
 */
package com.renravia.tensurajs.license;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks if player UUIDs are blacklisted from the API
 */
public class UUIDChecker {
    private static final Logger LOGGER = LogManager.getLogger(UUIDChecker.class);
    private static final Gson GSON = new Gson();
    private static final int TIMEOUT_MS = 5000;
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long CACHE_DURATION_MS = 300000; // 5 minutes

    // Cache UUID blacklist results to reduce API calls
    private static final Map<UUID, CachedResult> uuidCache = new ConcurrentHashMap<>();

    /**
     * Expiry uses a strict greater-than, so an entry stamped at t=0 is still served at t=300000
     * and expires at t=300001.
     */
    static class CachedResult {
        final BlacklistResult result;
        final long timestamp;

        CachedResult(BlacklistResult result, long timestamp) {
            this.result = result;
            this.timestamp = timestamp;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_DURATION_MS;
        }
    }

    private final String apiUrl;

    public UUIDChecker(String apiUrl) {
        // Verify API URL hasn't been tampered with
        String expectedUrl = AntiTamper.getApiUrl();
        // A mismatch is logged and reported, but the constructor still stores and uses the URL it
        // was given.
        if (!apiUrl.equals(expectedUrl)) {
            LOGGER.error("API URL mismatch in UUIDChecker! Expected: " + expectedUrl + ", Got: " + apiUrl);
            AntiTamper.detectTampering("API URL tampered in UUIDChecker constructor", null);
        }
        this.apiUrl = apiUrl;
    }

    /**
     * reason is null unless the response marked the UUID blacklisted and also included a reason.
     */
    public static class BlacklistResult {
        private final boolean blacklisted;
        private final String reason;

        public BlacklistResult(boolean blacklisted, String reason) {
            this.blacklisted = blacklisted;
            this.reason = reason;
        }

        public boolean isBlacklisted() {
            return blacklisted;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Check if a UUID is blacklisted (synchronous)
     */
    public BlacklistResult check(UUID uuid) {
        try {
            // Blocks the caller for up to TIMEOUT_MS; a timeout or any other exception counts as
            // not blacklisted.
            return checkAsync(uuid).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LOGGER.error("Failed to check UUID blacklist: " + e.getMessage());
            // On error, return not blacklisted
            return new BlacklistResult(false, null);
        }
    }

    /**
     * Check if a UUID is blacklisted (asynchronous)
     */
    public CompletableFuture<BlacklistResult> checkAsync(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Check cache first
                CachedResult cached = uuidCache.get(uuid);
                // A fresh cached entry returns without any network call, failed lookups included.
                if (cached != null && !cached.isExpired()) {
                    LOGGER.debug("Using cached UUID blacklist result for: " + uuid);
                    return cached.result;
                }

                LOGGER.debug("Checking UUID blacklist for: " + uuid + " (cache miss or expired)");

                URL url = new URL(apiUrl + "/check-uuid");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("User-Agent", "TensuraJS-Mod/1.0 Java/" + System.getProperty("java.version"));
                conn.setDoOutput(true);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);

                // Create request body
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("uuid", uuid.toString());

                String requestJson = GSON.toJson(requestBody);

                // The body must be written before getResponseCode sends the request;
                // try-with-resources closes the stream.
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = requestJson.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                // The body is read for every status code but only parsed on 200.
                String response = readResponse(conn);

                BlacklistResult result;
                if (responseCode == 200) {
                    // An empty body makes Gson return null, so the has call below throws and the
                    // catch block returns not blacklisted.
                    JsonObject json = GSON.fromJson(response, JsonObject.class);

                    // A missing field counts as false.
                    boolean blacklisted = json.has("blacklisted") && json.get("blacklisted").getAsBoolean();
                    String reason = null;

                    if (blacklisted && json.has("reason")) {
                        reason = json.get("reason").getAsString();
                    }

                    result = new BlacklistResult(blacklisted, reason);

                    // Cache successful result
                    uuidCache.put(uuid, new CachedResult(result, System.currentTimeMillis()));

                    // Clean up old cache entries periodically (keep cache size reasonable)
                    if (uuidCache.size() > 1000) {
                        // Only expired entries are removed, so the cache can stay above 1000
                        // entries when they are all fresh. In that case the sweep runs again on
                        // every successful lookup.
                        uuidCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
                    }

                    return result;
                } else {
                    LOGGER.error("UUID check API returned error code: " + responseCode);
                    // The stamp sits 240000 ms in the past, which leaves 300000 − 240000 = 60000
                    // ms before isExpired turns true.
                    result = new BlacklistResult(false, null);

                    // Cache failed result too, but backdate it so it expires after one minute
                    uuidCache.put(uuid, new CachedResult(result,
                        System.currentTimeMillis() - 240000L));

                    return result;
                }

            } catch (Exception e) {
                // Exceptions, such as network failures or a field that is not a boolean, are not
                // cached, so the next call goes to the API again.
                LOGGER.error("Exception during UUID blacklist check: " + e.getMessage());
                return new BlacklistResult(false, null);
            }
        });
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        InputStream inputStream;
        try {
            // getInputStream throws for error status codes, so the body is read from the error
            // stream instead. When that is null as well, an empty string is returned.
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            inputStream = conn.getErrorStream();
        }

        if (inputStream == null) {
            return "";
        }

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String responseLine;
            while ((responseLine = br.readLine()) != null) {
                // Lines are joined without separators, which keeps JSON content intact but drops
                // the line breaks.
                response.append(responseLine);
            }
            return response.toString();
        }
    }
}
