/*
 * Decides at mixin load time whether each mixin of this mod is applied, and watches the classes
 * that other mixin configs target. shouldApplyMixin matches four mixin class names by substring
 * and applies each one only if a class from its target mod can be found as a resource; every other
 * mixin is applied. acceptTargets compares other configs' targets with a fixed set of this mod's
 * class names. On a match, it posts the target and a class name taken from the current stack to a
 * remote endpoint on a background thread. The remaining hooks do nothing or return null.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.license.AntiTamper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin plugin to conditionally apply mixins based on whether their target
 * mods (Neruina, KubeJS, Tensura, ManasCore) are present.
 * Also reports attempts by other mixins to target protected classes.
 */
public class TensuraJSMixinPlugin implements IMixinConfigPlugin {

    /**
     * Each flag starts as null, meaning not yet checked; its accessor stores the first result, and
     * later calls reuse it instead of searching again.
     */
    private static Boolean neruinaPresent = null;
    private static Boolean kubeJSPresent = null;
    private static Boolean tensuraPresent = null;
    private static Boolean manasCorePresent = null;

    // Protected classes whose targeting by other mixins is reported
    private static final Set<String> PROTECTED_CLASSES = new HashSet<>();

    static {
        // Fully qualified class names, compared as exact strings against the target names that
        // acceptTargets receives.
        PROTECTED_CLASSES.add("com.renravia.tensurajs.license.AntiTamper");
        PROTECTED_CLASSES.add("com.renravia.tensurajs.license.LicenseManager");
        PROTECTED_CLASSES.add("com.renravia.tensurajs.license.KeyValidator");
        PROTECTED_CLASSES.add("com.renravia.tensurajs.license.LicenseConfig");
        PROTECTED_CLASSES.add("com.renravia.tensurajs.TensuraJS");
    }

    /**
     * Checks if a class exists without triggering static initialization.
     * Uses ClassLoader.getResource() to check if the class file exists.
     */
    private static boolean isClassPresent(String className) {
        // Looking up the .class file as a resource finds the class without loading it, so the
        // target mod's static initializers do not run; for example, "a.b.C" becomes "a/b/C.class".
        // Any exception counts as the class being absent.
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Falls back to the plugin's own class loader when the current thread has no context
            // loader.
            if (loader == null) {
                loader = TensuraJSMixinPlugin.class.getClassLoader();
            }
            String resourceName = className.replace('.', '/') + ".class";
            return loader.getResource(resourceName) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isNeruinaPresent() {
        if (neruinaPresent == null) {
            neruinaPresent = isClassPresent("com.bawnorton.neruina.handler.TickHandler");
        }
        return neruinaPresent;
    }

    private static boolean isKubeJSPresent() {
        if (kubeJSPresent == null) {
            kubeJSPresent = isClassPresent("dev.latvian.mods.kubejs.core.MinecraftServerKJS");
        }
        return kubeJSPresent;
    }

    private static boolean isTensuraPresent() {
        if (tensuraPresent == null) {
            tensuraPresent = isClassPresent("com.github.manasmods.tensura.handler.OnTickHandler");
        }
        return tensuraPresent;
    }

    private static boolean isManasCorePresent() {
        if (manasCorePresent == null) {
            manasCorePresent = isClassPresent("com.github.manasmods.manascore.capability.GenericCapabilityProvider");
        }
        return manasCorePresent;
    }

    @Override
    public void onLoad(String mixinPackage) {
        // No initialization needed
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only apply NeruinaTickHandlerOptimizationMixin if Neruina is present
        if (mixinClassName.contains("NeruinaTickHandlerOptimizationMixin")) {
            // All four branches follow one pattern: a substring match on the mixin class name, a
            // cached presence check, a console line, and the result returned. Because contains is
            // used, any mixin name that includes the string takes that branch.
            boolean shouldApply = isNeruinaPresent();
            if (shouldApply) {
                System.out.println("[TensuraJS] Applying NeruinaTickHandlerOptimizationMixin - Neruina detected");
            } else {
                System.out.println("[TensuraJS] Skipping NeruinaTickHandlerOptimizationMixin - Neruina not present");
            }
            return shouldApply;
        }

        // Only apply KubeJSCommandOptimizationMixin if KubeJS is present
        if (mixinClassName.contains("KubeJSCommandOptimizationMixin")) {
            boolean shouldApply = isKubeJSPresent();
            if (shouldApply) {
                System.out.println("[TensuraJS] Applying KubeJSCommandOptimizationMixin - KubeJS detected");
            } else {
                System.out.println("[TensuraJS] Skipping KubeJSCommandOptimizationMixin - KubeJS not present");
            }
            return shouldApply;
        }

        // Only apply TensuraLivingTickFrequencyOptimizationMixin if Tensura is present
        if (mixinClassName.contains("TensuraLivingTickFrequencyOptimizationMixin")) {
            boolean shouldApply = isTensuraPresent();
            if (shouldApply) {
                System.out.println(
                        "[TensuraJS] Applying TensuraLivingTickFrequencyOptimizationMixin - Tensura detected");
            } else {
                System.out.println(
                        "[TensuraJS] Skipping TensuraLivingTickFrequencyOptimizationMixin - Tensura not present");
            }
            return shouldApply;
        }

        // Only apply ManasCoreCapabilitySerializationOptimizationMixin if ManasCore is
        // present
        if (mixinClassName.contains("ManasCoreCapabilitySerializationOptimizationMixin")) {
            boolean shouldApply = isManasCorePresent();
            if (shouldApply) {
                System.out.println(
                        "[TensuraJS] Applying ManasCoreCapabilitySerializationOptimizationMixin - ManasCore detected");
            } else {
                System.out.println(
                        "[TensuraJS] Skipping ManasCoreCapabilitySerializationOptimizationMixin - ManasCore not present");
            }
            return shouldApply;
        }

        // Apply all other mixins normally
        return true;
    }

    /**
     * otherTargets holds the classes targeted by other mixin configs; each protected name found
     * there sends one report, and this mod's own targets in myTargets are not checked.
     */
    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // Check if any protected classes are being targeted
        for (String target : otherTargets) {
            if (PROTECTED_CLASSES.contains(target)) {
                // Report suspicious mixin attempts (async, fire and forget)
                reportMixinInjection(target, getMixinSource());
            }
        }
    }

    /**
     * Walks the current thread's stack from the top and returns the first class whose name
     * contains "mixin" but not "tensurajs". The match is case-sensitive, so this plugin's own
     * frames, whose package contains "tensurajs", are passed over. Returns "unknown" when nothing
     * matches.
     */
    private String getMixinSource() {
        // Try to get the mixin source from stack trace
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTrace) {
                String className = element.getClassName();
                if (className.contains("mixin") && !className.contains("tensurajs")) {
                    return className;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return "unknown";
    }

    /**
     * Returning null adds no extra mixin classes beyond those in the config.
     */
    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // No pre-processing needed
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // No post-processing needed
    }

    private void reportMixinInjection(String targetClass, String mixinSource) {
        try {
            // runAsync hands the work to the common pool, so acceptTargets returns at once;
            // failures inside the task are printed to standard error and never reach mixin
            // loading.
            CompletableFuture.runAsync(() -> {
                try {
                    // The endpoint is the base URL from AntiTamper with a fixed path appended.
                    String apiUrl = AntiTamper.getApiUrl() + "/report-mixin-injection";

                    // Build JSON manually
                    StringBuilder json = new StringBuilder();
                    // The JSON is built by hand: the two strings pass through escapeJson, and the
                    // timestamp is written as a bare number in milliseconds.
                    json.append("{");
                    json.append("\"targetClass\":\"").append(escapeJson(targetClass)).append("\"");
                    json.append(",\"mixinSource\":\"").append(escapeJson(mixinSource)).append("\"");
                    json.append(",\"timestamp\":").append(System.currentTimeMillis());
                    json.append("}");

                    URL url = new URL(apiUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    // The 5-second connect and read timeouts bound how long the background task
                    // can block on the request.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    try (OutputStream os = conn.getOutputStream()) {
                        byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                    }

                    // Asking for the response code sends the request and waits for the reply; only
                    // 200 or 204 prints the success line, and other codes are ignored without a
                    // message.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200 || responseCode == 204) {
                        System.out.println("[TensuraJS] Reported mixin injection attempt for " + targetClass);
                    }
                } catch (Exception e) {
                    // Silent fail - we don't want to interrupt mixin loading
                    System.err.println("[TensuraJS] Error reporting mixin injection: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error setting up mixin injection report: " + e.getMessage());
        }
    }

    /**
     * Backslashes are replaced first, so the backslashes added later for quotes and control
     * characters are not doubled again; for example, a"b becomes a\"b. A null input becomes an
     * empty string, and only these five characters are escaped.
     */
    private String escapeJson(String str) {
        if (str == null)
            return "";
        return str.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
