// Stand-in for Minecraft's ResourceLocation (host): a namespace:path id, parsed and checked as Minecraft does.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(split(id));
    }

    public ResourceLocation(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private ResourceLocation(String[] parts) {
        this(parts[0], parts[1]);
    }

    private static String[] split(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new String[] {"minecraft", id};
        }
        String namespace = colon == 0 ? "minecraft" : id.substring(0, colon);
        return new String[] {namespace, id.substring(colon + 1)};
    }

    private static boolean isValidNamespace(String namespace) {
        return namespace.chars().allMatch(c -> c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.');
    }

    private static boolean isValidPath(String path) {
        return path.chars().allMatch(c -> c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.');
    }

    /** tryParse: null for an invalid id. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    /** Mojang name of m_135820_, for the version-B files. */
    public static ResourceLocation tryParse(String id) {
        return m_135820_(id);
    }

    /** 1.21 factory, for the version-B files. */
    public static ResourceLocation parse(String id) {
        return new ResourceLocation(id);
    }

    /** 1.21 factory, for the version-B files. */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    public String getNamespace() {
        return m_135827_();
    }

    public String getPath() {
        return m_135815_();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }
}
