// Stand-in for Forge's ForgeConfigSpec (host): a config of sections and values; no file is read, so values keep their defaults.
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
