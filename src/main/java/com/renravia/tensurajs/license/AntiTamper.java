package com.renravia.tensurajs.license;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Guards the license API address. It is read once from the system property
 * "tensurajs.license.api" and every later check compares against that copy; tampering, once seen,
 * stays recorded for the rest of the run.
 */
public final class AntiTamper {
    private static final Logger LOGGER = LogManager.getLogger(AntiTamper.class);

    public static final String API_URL_PROPERTY = "tensurajs.license.api";

    private static final String API_URL = normalise(System.getProperty(API_URL_PROPERTY, ""));

    private static final AtomicBoolean tamperDetected = new AtomicBoolean(false);

    private AntiTamper() {
    }

    /**
     * Callers append the endpoint path, so the trailing slash is dropped.
     */
    private static String normalise(String url) {
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The base URL without a trailing slash; the same value on every call.
     */
    public static String getApiUrl() {
        return API_URL;
    }

    /**
     * True while the setting still names the URL that was read at start.
     */
    public static boolean validateApiUrlIntegrity() {
        return API_URL.equals(normalise(System.getProperty(API_URL_PROPERTY, "")));
    }

    public static boolean isTamperDetected() {
        return tamperDetected.get();
    }

    public static void detectTampering(String reason, MinecraftServer server) {
        if (tamperDetected.compareAndSet(false, true)) {
            LOGGER.error("Tampering detected: " + reason);
        }
    }

    /**
     * Records a join refused for an invalid license key; the key is logged masked.
     */
    public static void detectTampering(String reason, MinecraftServer server, String configPath, String licenseKey) {
        LOGGER.warn("License violation: " + reason + " [config: " + configPath + ", key: " + mask(licenseKey) + "]");
    }

    private static String mask(String licenseKey) {
        if (licenseKey == null || licenseKey.isEmpty()) {
            return "<none>";
        }
        return licenseKey.length() <= 4 ? "****" : licenseKey.substring(0, 4) + "****";
    }

    public static boolean checkLicenseFilesExist() {
        return Files.exists(Paths.get("config", "tensurajs-license.json"));
    }

    public static void logOnlinePlayerUUIDs(MinecraftServer server, String reason) {
        String players = server.m_6846_().m_11314_().stream()
                .map(p -> p.m_7755_().getString() + " (" + p.m_20148_() + ")")
                .collect(Collectors.joining(", "));
        LOGGER.warn(reason + " - online players: " + players);
    }
}
