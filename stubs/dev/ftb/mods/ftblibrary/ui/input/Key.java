// Stand-in for FTB Library's Key (outside code, client): a key pressed on a screen.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
    private static final int ESCAPE = 256;
    /** E, the inventory key's default. */
    private static final int INVENTORY = 69;
    public final int keyCode;

    public Key(int keyCode) {
        this.keyCode = keyCode;
    }

    public boolean esc() {
        return keyCode == ESCAPE;
    }

    public boolean escOrInventory() {
        return esc() || keyCode == INVENTORY;
    }
}
