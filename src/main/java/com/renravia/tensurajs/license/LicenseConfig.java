/*
 * Holds the license key that is read from and written to a pretty-printed JSON file with Gson.
 * load returns a config in every case: the parsed file, a new default that is also saved when the
 * file is missing, or a default when reading or parsing fails. isValid only checks that the key is
 * not blank. API_URL is static, so Gson neither writes it to nor reads it from the file.
 */
package com.renravia.tensurajs.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseConfig {
    private static final Logger LOGGER = LogManager.getLogger(LicenseConfig.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final String API_URL = AntiTamper.getApiUrl();

    /**
     * Starts empty, so a freshly created config fails isValid until a key is set; an explicit null
     * in the JSON can replace it, which isValid also handles.
     */
    private String licenseKey = "";

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static LicenseConfig load(Path configPath) {
        LOGGER.info("Loading license configuration from: " + configPath);

        try {
            if (Files.exists(configPath)) {
                String json = Files.readString(configPath, StandardCharsets.UTF_8);
                LicenseConfig config = GSON.fromJson(json, LicenseConfig.class);

                // Gson returns null for an empty file, which yields the default config rather than
                // an exception.
                if (config == null) {
                    LOGGER.warn("Failed to parse license config, using default");
                    config = new LicenseConfig();
                }

                LOGGER.info("License config loaded successfully");
                return config;
            } else {
                LOGGER.info("License config not found, creating default");
                LicenseConfig config = new LicenseConfig();
                // save logs failures instead of throwing, so the default is returned even when the
                // file cannot be written.
                config.save(configPath);
                return config;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load license config: " + e.getMessage(), e);
            return new LicenseConfig();
        }
    }

    public void save(Path configPath) {
        try {
            // A path without a parent makes createDirectories throw, which is logged and nothing
            // is written.
            Files.createDirectories(configPath.getParent());
            String json = GSON.toJson(this);
            Files.writeString(configPath, json, StandardCharsets.UTF_8);
            LOGGER.info("License config saved to: " + configPath);
        } catch (Exception e) {
            LOGGER.error("Failed to save license config: " + e.getMessage(), e);
        }
    }

    public boolean isValid() {
        // Example: "   " trims to empty, so it is rejected like null or "".
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            LOGGER.error("License key is empty in config");
            return false;
        }
        return true;
    }
}
