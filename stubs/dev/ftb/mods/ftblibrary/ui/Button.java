// Stand-in for FTB Library's Button (outside code, client): what a quest task's click is handed; the stand-in has no
// screen, so it only carries the click.
package dev.ftb.mods.ftblibrary.ui;

public abstract class Button {
    /** The click sound is the renderer's part, which the stand-in does not have. */
    public void playClickSound() {
    }
}
