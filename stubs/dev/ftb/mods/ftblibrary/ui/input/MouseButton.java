// Stand-in for FTB Library's MouseButton (outside code): which button a click in its screens came from.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT,
    RIGHT,
    MIDDLE;

    public boolean isRight() {
        return this == RIGHT;
    }
}
