// Stand-in for Minecraft's KeyMapping (host): a named game key; each press is counted until the game consumes it.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A press of the key. */
    public void click() {
        clickCount++;
    }

    /** consumeClick */
    public boolean m_90857_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
