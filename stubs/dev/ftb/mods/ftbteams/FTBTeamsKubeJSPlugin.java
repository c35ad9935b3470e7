// Stand-in for FTB Teams' KubeJS support (outside code): scripts may load FTB Teams' classes (its API, teams and events).
package dev.ftb.mods.ftbteams;

import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;

public class FTBTeamsKubeJSPlugin implements KubeJSPlugin {
    @Override
    public void registerClasses(ClassFilter filter) {
        filter.allow("dev.ftb.mods.ftbteams");
    }
}
