// Stand-in for Minecraft's GameRules (host): registered rule keys, and per-world values saved with the world.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Only keepInventory is registered in this stub, unlike Minecraft, which registers its whole set
 * of game rules in this class.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    /** KEEP_INVENTORY */
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.factory.get()));
    }

    /** register: only rules registered before a world loads are part of it. */
    private static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** createTag */
    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.m_128359_(key.m_46328_(), value.serialize()));
        return tag;
    }

    /** loadFromTag */
    public void load(CompoundTag tag) {
        rules.forEach((key, value) -> {
            if (tag.m_128441_(key.m_46328_())) {
                value.deserialize(tag.m_128461_(key.m_46328_()));
            }
        });
    }

    public Map<Key<?>, Value<?>> getRules() {
        return rules;
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        /** getId */
        public String m_46328_() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract String serialize();

        protected abstract void deserialize(String value);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        /** create */
        private static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /** get */
        public boolean m_46223_() {
            return value;
        }

        /** set */
        public void m_46246_(boolean value, net.minecraft.server.MinecraftServer server) {
            // The server argument is ignored in this stub, while Minecraft's set also passes it on
            // to the rule's change callback.
            this.value = value;
        }

        @Override
        protected String serialize() {
            return Boolean.toString(value);
        }

        @Override
        protected void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }
    }
}
