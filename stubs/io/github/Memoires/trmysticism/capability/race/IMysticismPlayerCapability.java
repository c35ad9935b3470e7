// Stand-in for TR Mysticism's IMysticismPlayerCapability (outside code): a player's soul quality.
package io.github.Memoires.trmysticism.capability.race;

public interface IMysticismPlayerCapability {
    int getSoulQuality();

    void setSoulQuality(int soulQuality);
}
