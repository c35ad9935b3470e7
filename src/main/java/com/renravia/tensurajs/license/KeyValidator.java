/*
 * Checks a license key by POSTing a JSON body with the key, and the local host address when it can
 * be read, to apiUrl plus "/validate", and caches a positive result for two hours. validate blocks
 * on validateAsync for at most TIMEOUT_MS and turns a timeout or any exception into false.
 * validateAsync runs on the common fork-join pool and writes the volatile isValid,
 * lastValidationTime and expirationTime, which isValid, getExpirationTime and isExpired read
 * without any network call. The constructor reports a URL that differs from AntiTamper.getApiUrl
 * but still stores the URL it was given.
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
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates license keys against the remote API with timeout protection
 */
public class KeyValidator {
    private static final Logger LOGGER = LogManager.getLogger(KeyValidator.class);
    private static final Gson GSON = new Gson();
    /**
     * Used for the connect timeout, the read timeout and validate's wait, so validate can give up
     * while the background request is still within its own limits.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String apiUrl;
    private final String licenseKey;

    /**
     * Set false on every failed path and true only on a valid response.
     */
    private volatile boolean isValid = false;
    /**
     * Written only on success; read together with isValid for the cache check.
     */
    volatile long lastValidationTime = 0;
    /**
     * Stays 0 until a valid response carries expiresAt; failures and later responses without
     * expiresAt leave the previous value.
     */
    private volatile long expirationTime = 0;

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, which fits in int arithmetic.
     */
    private static final long VALIDATION_CACHE_MS = 2 * 60 * 60 * 1000;

    public KeyValidator(String apiUrl, String licenseKey) {
        String expectedUrl = AntiTamper.getApiUrl();
        if (!apiUrl.equals(expectedUrl)) {
            LOGGER.error("API URL mismatch in KeyValidator! Expected: " + expectedUrl + ", Got: " + apiUrl);
            AntiTamper.detectTampering("API URL tampered in KeyValidator constructor", null);
        }

        this.apiUrl = apiUrl;
        this.licenseKey = licenseKey;
    }

    /**
     * Returns false both for a rejected key and for a request still running after TIMEOUT_MS.
     */
    public boolean validate() {
        try {
            return validateAsync().get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LOGGER.error("Failed to validate license key: " + e.getMessage());
            return false;
        }
    }

    public CompletableFuture<Boolean> validateAsync() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                long now = System.currentTimeMillis();
                // Example: validated at time t, a call at t + 1 h returns true without a request,
                // while a call at t + 2 h sends a new request; the cache ignores expirationTime.
                if (isValid && (now - lastValidationTime) < VALIDATION_CACHE_MS) {
                    LOGGER.info("Using cached validation result");
                    return true;
                }

                LOGGER.info("Validating license key with Cloudflare API...");

                URL url = new URL(apiUrl + "/validate");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("User-Agent", "TensuraJS-Mod/1.0 Java/" + System.getProperty("java.version"));
                conn.setDoOutput(true);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);

                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("key", licenseKey);
                try {
                    // If the local address lookup throws, the body is sent without serverIP.
                    jsonBody.addProperty("serverIP", InetAddress.getLocalHost().getHostAddress());
                } catch (Exception ignored) {
                }
                String body = GSON.toJson(jsonBody);

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = body.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // Read before readResponse, so a non-2xx status is known even when the body comes
                // from the error stream.
                int responseCode = conn.getResponseCode();

                String response = readResponse(conn);

                // An empty body fails validation regardless of the status code.
                if (response == null || response.isEmpty()) {
                    LOGGER.error("License validation API returned empty response body (code: " + responseCode + ")");
                    isValid = false;
                    return false;
                }

                if (responseCode == 200) {
                    JsonObject json;
                    try {
                        json = GSON.fromJson(response, JsonObject.class);
                        if (json == null) {
                            LOGGER.error("Failed to parse response JSON (response body was empty or invalid)");
                            isValid = false;
                            return false;
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to parse response JSON: " + e.getMessage());
                        isValid = false;
                        return false;
                    }

                    // A missing or false "valid" goes to the error branch; a non-boolean value
                    // throws and is caught below, also giving false.
                    if (json.has("valid") && json.get("valid").getAsBoolean()) {
                        isValid = true;
                        lastValidationTime = now;

                        if (json.has("expiresAt") && !json.get("expiresAt").isJsonNull()) {
                            // expiresAt is taken in seconds and stored in milliseconds; daysLeft
                            // truncates, so 2.5 days remaining logs 2.
                            expirationTime = json.get("expiresAt").getAsLong() * 1000;
                            long daysLeft = (expirationTime - now) / (24 * 60 * 60 * 1000);
                            LOGGER.info("License key valid. Expires in " + daysLeft + " days");
                        } else {
                            LOGGER.info("License key valid with no expiration");
                        }

                        return true;
                    } else {
                        String error = json.has("error") ? json.get("error").getAsString() : "Unknown error";
                        LOGGER.error("License key validation failed: " + error);
                        isValid = false;
                        return false;
                    }
                } else {
                    LOGGER.error("License validation API returned error code: " + responseCode);
                    LOGGER.error("Response: " + response);
                    isValid = false;
                    return false;
                }

            } catch (Exception e) {
                // Malformed URLs, connection failures, timeouts and unexpected JSON types all end
                // here as a false result.
                LOGGER.error("Exception during license validation: " + e.getMessage(), e);
                isValid = false;
                return false;
            }
        });
    }
    /**
     * Reports the last stored result without checking cache age or expirationTime.
     */
    public boolean isValid() {
        return isValid;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Check if license has expired locally (fast check without API call)
     * @return true if expired, false if still valid or no expiration set
     */
    public boolean isExpired() {
        // 0 means no expiry was ever received, so the license is treated as not expired.
        if (expirationTime == 0) {

            return false;
        }

        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Falls back to the error stream when getInputStream throws, so error bodies can be logged;
     * lines are joined without separators, which leaves JSON intact.
     */
    private String readResponse(HttpURLConnection conn) throws IOException {
        InputStream inputStream;

        try {
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            inputStream = conn.getErrorStream();
        }

        if (inputStream == null) {
            return "";
        }

        try (var reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }
}
