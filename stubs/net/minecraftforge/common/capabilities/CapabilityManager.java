// Stand-in for Forge's CapabilityManager (host): one Capability object per type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) get(token.getTypeName());
    }

    static Capability<?> get(String name) {
        return CAPABILITIES.computeIfAbsent(name, Capability::new);
    }
}
