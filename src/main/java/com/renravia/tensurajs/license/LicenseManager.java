/*
 * Gates player logins on a license check. init runs AntiTamper integrity checks, loads the config,
 * builds a KeyValidator and a UUIDChecker, and starts an asynchronous key validation whose outcome
 * lands in the static isValidated flag. The login handler reads that flag through isLicenseValid,
 * which also reruns the API URL integrity check. It then lets the player in, reports and
 * disconnects them, or hands them to the blacklist check, which may disconnect them later on the
 * server thread. tick can clear the flag on expiry, and revalidate restarts validation, but both
 * do nothing until init has created the validator.
 */
package com.renravia.tensurajs.license;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main license manager - handles initialization, validation, and enforcement
 */
@Mod.EventBusSubscriber(modid = "tensurajs")
public class LicenseManager {
    private static final Logger LOGGER = LogManager.getLogger(LicenseManager.class);

    /**
     * Stays null if init returns before loading, so the login handler reports the key as
     * "unknown".
     */
    private static LicenseConfig config;
    /**
     * These stay null when init returns early (no key, invalid config, URL mismatch, exception),
     * which turns revalidate, tick and the blacklist check into no-ops.
     */
    private static KeyValidator validator;
    private static UUIDChecker uuidChecker;

    /**
     * Written on whichever thread completes the validation future and read on the server thread.
     * It starts false, so logins that arrive before validation finishes are treated as unlicensed.
     */
    private static final AtomicBoolean isValidated = new AtomicBoolean(false);
    /**
     * Keeps overlapping validations from starting, and makes tick skip its expiry check while one
     * is pending.
     */
    private static final AtomicBoolean validationInProgress = new AtomicBoolean(false);

    /**
     * Initialize the license system
     */
    public static void init() {
        LOGGER.info("Initializing TensuraJS License Manager...");

        // Any exception from loading or construction leaves the flag false instead of propagating
        // out of init.
        try {
            // CRITICAL: Validate API URL integrity FIRST
            if (!AntiTamper.validateApiUrlIntegrity()) {
                // Returns before the config is loaded, so config and both validators stay null.
                AntiTamper.detectTampering("API URL integrity check failed during initialization", null);
                isValidated.set(false);
                return;
            }

            // Check for license config file (notification only)
            if (!AntiTamper.checkLicenseFilesExist()) {
                // This only logs; loading continues, and the return value of LicenseConfig.load is
                // used as the config.
                LOGGER.warn("License config file not found - will be created on first run");
            }

            // Load config
            Path configPath = Paths.get("config", "tensurajs-license.json");
            config = LicenseConfig.load(configPath);

            // Check if license key is provided
            if (config.getLicenseKey() == null || config.getLicenseKey().trim().isEmpty()) {
                // A missing or blank key is not treated as an error, but the flag stays false.
                // Only the singleplayer host path in onPlayerLogin still admits the player.
                LOGGER.info("No license key provided - will allow host in singleplayer, but require key for multiplayer and non-host players");
                isValidated.set(false);
                return;
            }

            // Validate config has required fields
            if (!config.isValid()) {
                LOGGER.error("Invalid license configuration!");
                LOGGER.error("Please edit config/tensurajs-license.json and add a valid license key.");
                isValidated.set(false);
                return;
            }

            // CRITICAL: Final API URL validation before creating validators
            String apiUrl = LicenseConfig.API_URL;
            // Compares the config constant with AntiTamper's URL a second time, after loading,
            // before any network client is built.
            if (!apiUrl.equals(AntiTamper.getApiUrl())) {
                AntiTamper.detectTampering("API URL mismatch after config load", null);
                isValidated.set(false);
                return;
            }

            // Create validators
            validator = new KeyValidator(apiUrl, config.getLicenseKey());
            uuidChecker = new UUIDChecker(apiUrl);

            // Start async validation
            validateLicenseAsync();

        } catch (Exception e) {
            LOGGER.error("Failed to initialize license manager: " + e.getMessage(), e);
            isValidated.set(false);
        }
    }

    /**
     * Validate the license asynchronously
     */
    private static void validateLicenseAsync() {
        // A call that arrives while a validation is pending returns without starting another
        // request.
        if (validationInProgress.get()) {
            LOGGER.info("Validation already in progress");
            return;
        }

        validationInProgress.set(true);

        // Both completion paths reset validationInProgress. Without that, revalidate would keep
        // returning early and tick would never check expiry again.
        validator.validateAsync().thenAccept(valid -> {
            isValidated.set(valid);
            validationInProgress.set(false);

            if (valid) {
                LOGGER.info("✓ License key validated successfully!");
            } else {
                LOGGER.error("✗ License key validation FAILED!");
                LOGGER.error("Server will kick players until a valid license is provided.");
            }
        }).exceptionally(ex -> {
            // A failed future counts as an invalid license rather than leaving the previous result
            // in place.
            LOGGER.error("Exception during license validation: " + ex.getMessage());
            isValidated.set(false);
            validationInProgress.set(false);
            return null;
        });
    }

    /**
     * Check if the current license is valid
     * @return true if validated, false otherwise
     */
    public static boolean isLicenseValid() {
        // Check for tampering
        if (AntiTamper.isTamperDetected()) {
            // Once tampering has been flagged, every later check fails, whatever the validation
            // result.
            return false;
        }

        // CRITICAL: Re-validate API URL on every check
        if (!AntiTamper.validateApiUrlIntegrity()) {
            // Runs on each call, so every non-host login repeats the integrity check.
            AntiTamper.detectTampering("API URL integrity check failed during license validation", null);
            return false;
        }

        return isValidated.get();
    }
    
    /**
     * Force revalidation of the license
     */
    public static void revalidate() {
        LOGGER.info("Forcing license revalidation...");
        // Without a validator there is nothing to rerun, and the flag keeps its current value.
        if (validator != null) {
            validateLicenseAsync();
        }
    }

    /**
     * Get the license configuration
     */
    public static LicenseConfig getConfig() {
        return config;
    }

    /**
     * Handle player login - enforce license validation
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are checked; any other entity returns immediately.
        if (!(event.getEntity() instanceof ServerPlayer)) {
            return;
        }

        ServerPlayer player = (ServerPlayer) event.getEntity();

        // Outside production, or on a singleplayer server, the host may play without a key
        if (!FMLEnvironment.production || player.m_20194_().m_129792_()) {
            // The host path ignores the license flag entirely but still goes through the blacklist
            // check.
            if (player.m_20194_().m_7779_(player.m_36316_())) {
                // Single-player host - allow without validation
                LOGGER.info("Singleplayer host " + player.m_7755_().getString() + " joined - allowing without license key");
                // Still check UUID blacklist even for host
                checkUUIDBlacklist(player);
                return;
            }

            // Non-host players need a valid license
            if (!isLicenseValid()) {
                // A non-host player with a valid license skips this block and reaches the
                // blacklist check at the end of the method.
                LOGGER.warn("Kicking non-host player " + player.m_7755_().getString() + " - Invalid license in singleplayer!");

                if (player.m_20194_() != null) {
                    AntiTamper.logOnlinePlayerUUIDs(player.m_20194_(),
                        "Invalid license key - non-host player attempted to join singleplayer");

                    // Get current license key from config
                    String currentLicenseKey = (config != null) ? config.getLicenseKey() : "unknown";

                    AntiTamper.detectTampering(
                        "Invalid license key - non-host player attempted to join singleplayer: " +
                        player.m_7755_().getString() + " (" + player.m_20148_() + ")",
                        player.m_20194_(),
                        "config/tensurajs-license.json",
                        currentLicenseKey
                    );
                }

                // The return after the disconnect keeps a kicked player from also being sent to
                // the blacklist check.
                player.f_8906_.m_9942_(
                    Component.m_237113_(
                        "§c§lTensuraJS License Required\n\n" +
                        "§7This singleplayer world requires a valid TensuraJS license key.\n\n" +
                        "§eConfig file location:\n" +
                        "§f./config/tensurajs-license.json\n\n" +
                        "§7Add your license key to the config file and restart.\n\n" +
                        "§cAccess Denied"
                    )
                );
                return;
            }
        } else if (!isLicenseValid()) {
            // The production multiplayer path has no host exception: every player is reported and
            // disconnected while the flag is false.
            LOGGER.warn("Kicking player " + player.m_7755_().getString() + " - Invalid license!");

            // Log online player UUIDs
            if (player.m_20194_() != null) {
                AntiTamper.logOnlinePlayerUUIDs(player.m_20194_(),
                    "Invalid license key - player attempted to join multiplayer");

                // Get current license key from config
                String currentLicenseKey = (config != null) ? config.getLicenseKey() : "unknown";

                // Report as tampering
                AntiTamper.detectTampering(
                    "Invalid license key - player attempted to join multiplayer: " +
                    player.m_7755_().getString() + " (" + player.m_20148_() + ")",
                    player.m_20194_(),
                    "config/tensurajs-license.json",
                    currentLicenseKey
                );
            }

            player.f_8906_.m_9942_(
                Component.m_237113_(
                    "§c§lServer License Invalid\n\n" +
                    "§7This server does not have a valid TensuraJS license.\n\n" +
                    "§eTell your server owner to configure their license key:\n" +
                    "§f./config/tensurajs-license.json\n\n" +
                    "§7Contact the server administrator for assistance.\n\n" +
                    "§cAccess Denied"
                )
            );
            return;
        }

        // Check UUID blacklist
        checkUUIDBlacklist(player);
    }

    /**
     * Check if player UUID is blacklisted
     */
    private static void checkUUIDBlacklist(ServerPlayer player) {
        // When init returned early, even the host skips the blacklist check.
        if (uuidChecker == null) {
            return;
        }

        // The result arrives on a pool thread, so the disconnect is queued onto the server with
        // execute rather than run here.
        uuidChecker.checkAsync(player.m_20148_()).thenAccept(result -> {
            if (result.isBlacklisted()) {
                player.m_20194_().execute(() -> {
                    LOGGER.warn("Kicking player " + player.m_7755_().getString() + " - UUID blacklisted!");
                    LOGGER.warn("Blacklist reason: " + result.getReason());

                    String displayReason = result.getReason();
                    if (displayReason == null || displayReason.isEmpty()) {
                        // Used when the API marks the player as blacklisted without giving a
                        // reason.
                        displayReason = "Your account has been blacklisted from using TensuraJS";
                    }

                    player.f_8906_.m_9942_(
                        Component.m_237113_(
                            "§c§lAccount Blacklisted\n\n" +
                            "§7" + displayReason + "\n\n" +
                            "§7If you believe this is a mistake, contact support.\n\n" +
                            "§cAccess Denied"
                        )
                    );
                });
            }
        }).exceptionally(ex -> {
            // checkAsync already turns its own exceptions into a not-blacklisted result, so this
            // path only sees failures outside that lambda; the player stays connected.
            LOGGER.error("Error checking UUID blacklist: " + ex.getMessage());
            // On error, allow player
            return null;
        });
    }

    /**
     * Server tick handler - check for expired licenses
     */
    public static void tick() {
        // This can only set the flag to false, never to true, so restoring a license takes a
        // revalidate call.
        if (validator != null && !validationInProgress.get()) {
            if (validator.isExpired()) {
                LOGGER.error("License has EXPIRED!");
                isValidated.set(false);
            }
        }
    }
}
