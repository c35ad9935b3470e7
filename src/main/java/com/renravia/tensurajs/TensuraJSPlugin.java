package com.renravia.tensurajs;

import com.renravia.tensurajs.bindings.BetterTrulyUniqueBinding;
import com.renravia.tensurajs.bindings.TensuraLangBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraRecipeBinding;
import com.renravia.tensurajs.bindings.TensuraRegistrationBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.bindings.TensuraUtilsBinding;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.registry.ScriptLangRegistry;
// Race registration is left out with registry/TensuraRaceRegistration (see README).
// import com.renravia.tensurajs.registry.TensuraRaceRegistration;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;

import dev.latvian.mods.kubejs.client.LangKubeEvent;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Scripts reach this mod through the global names registered here and the package allowed below.
 */
public class TensuraJSPlugin implements KubeJSPlugin {

    @Override
    public void registerEvents() {
        // Makes the TensuraJSEvents group a script global, so scripts can add handlers to its events.
        TensuraJSEvents.register();
    }

    @Override
    public void registerClasses(ClassFilter filter) {
        // Lets scripts load any class under this package, bindings included.
        filter.allow("com.renravia.tensurajs");
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // These names are the globals scripts call, so renaming one breaks existing scripts.
        bindings.add("TensuraRegistration", TensuraRegistrationBinding.class);
        bindings.add("TensuraSkills", TensuraSkillsBinding.class);
        bindings.add("TensuraRace", TensuraRaceBinding.class);
        bindings.add("TensuraRecipe", TensuraRecipeBinding.class);
        bindings.add("TensuraLang", TensuraLangBinding.class);
        bindings.add("TensuraUtils", TensuraUtilsBinding.class);
        // The name BetterTrulyUniqueCommands tells users to call.
        bindings.add("BetterTrulyUnique", BetterTrulyUniqueBinding.class);
    }

    @Override
    public void afterScriptsLoaded(ScriptManager manager) {
        // On the client, flush after startup and client scripts; on the server, flush and sync to players.
        if (FMLEnvironment.dist == Dist.CLIENT
                && (manager.scriptType == ScriptType.STARTUP || manager.scriptType == ScriptType.CLIENT)) {
            TensuraSkillRegistration.flushAfterServerScripts();
            // TensuraRaceRegistration.flushAfterServerScripts();
        }
        // This is separate from the client check, so a client that also loads server scripts
        // flushes here as well.
        if (manager.scriptType == ScriptType.SERVER) {
            TensuraSkillRegistration.flushAfterServerScripts();
            // TensuraRaceRegistration.flushAfterServerScripts();
            // Broadcast after both flushes so players are sent the registry state that includes
            // this load.
            TensuraJSNetwork.broadcastRegistrySync();
        }
    }

    @Override
    public void generateLang(LangKubeEvent event) {
        // Adds the language entries collected in ScriptLangRegistry.
        ScriptLangRegistry.snapshot().forEach(event::add);
    }
}
