// Stand-in for Minecraft's Language (host): the en_us texts of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    /** getInstance */
    public static synchronized Language m_128107_() {
        // Loaded lazily here from every assets folder on the class path, while Minecraft's
        // instance is made when its class loads and is replaced when languages reload.
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                java.io.File dir = new java.io.File(roots.nextElement().toURI());
                java.io.File[] namespaces = dir.listFiles();
                if (namespaces == null) {
                    continue;
                }
                for (java.io.File namespace : namespaces) {
                    java.io.File lang = new java.io.File(namespace, "lang/en_us.json");
                    if (lang.isFile()) {
                        try (Reader reader = new InputStreamReader(lang.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            json.entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
    }

    /** getOrDefault */
    public String m_6834_(String key) {
        return texts.getOrDefault(key, key);
    }

    /** has */
    public boolean m_6722_(String key) {
        return texts.containsKey(key);
    }

    /** Adds texts the way a generated resource pack gives them (KubeJS's lang); they win over the files' texts. */
    public void addAll(Map<String, String> more) {
        texts.putAll(more);
    }
}
