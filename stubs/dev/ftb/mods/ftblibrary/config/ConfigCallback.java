// Stand-in for FTB Library's ConfigCallback (outside code): told whether an edited value was accepted.
package dev.ftb.mods.ftblibrary.config;

public interface ConfigCallback {
    void save(boolean accepted);
}
