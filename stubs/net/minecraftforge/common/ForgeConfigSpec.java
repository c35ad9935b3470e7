// Stand-in for Forge's ForgeConfigSpec (host): a config built from sections and values; nothing loads a file, so
// each value keeps its default.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class Builder {
        public Builder push(String section) {
            return this;
        }

        public Builder pop() {
            return this;
        }

        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }

    public static class BooleanValue {
        private final boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public Boolean get() {
            return value;
        }
    }
}
