// Stand-in for KubeJS's LangKubeEvent (outside code): collects the texts plugins give the game's language.
package dev.latvian.mods.kubejs.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class LangKubeEvent {
    public final Map<String, String> texts = new LinkedHashMap<>();

    public void add(String key, String text) {
        texts.put(key, text);
    }
}
