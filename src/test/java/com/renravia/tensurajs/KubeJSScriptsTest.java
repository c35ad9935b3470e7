/*
 * Runs real server scripts on a Host started in a temporary run folder and checks what they store
 * in ScriptLangRegistry. One test calls binding globals, one checks that Java.loadClass gives a
 * listed class and refuses java.lang.System, and one runs the shipped example script with an extra
 * magicule-change listener appended.
 */
package com.renravia.tensurajs;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.registry.ScriptLangRegistry;

import example.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Server scripts in the run folder, with the globals and class filter of TensuraJSPlugin (named in kubejs.plugins.txt). */
class KubeJSScriptsTest {
    private static Host start(Path runDir, String script) throws IOException {
        // The script is written before Host.start because the tests read registry values straight
        // after start returns; the host's console output is discarded.
        Path scripts = Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        Files.writeString(scripts.resolve("test.js"), script);
        return Host.start(runDir, "Host", new PrintStream(PrintStream.nullOutputStream()));
    }

    @Test
    void aServerScriptCallsBindingGlobals(@TempDir Path runDir) throws Exception {
        // The entry exists only if both TensuraLang and TensuraRecipe were defined as globals for
        // the script.
        try (Host host = start(runDir, "TensuraLang.register('test.kiln', 'Kiln: ' + TensuraRecipe.kilnMeltingType())")) {
            assertEquals("Kiln: tensura:kiln_melting", ScriptLangRegistry.get("test.kiln"));
        }
    }

    @Test
    void javaLoadClassGivesAllowedClassesAndRefusesOthers(@TempDir Path runDir) throws Exception {
        // The refusal is caught inside the script and its message stored, so the test checks the
        // error text; a stored 'no' would mean System loaded.
        String script = """
                const registry = Java.loadClass('com.renravia.tensurajs.registry.ScriptLangRegistry')
                registry.put('test.loaded', 'yes')
                try { Java.loadClass('java.lang.System'); registry.put('test.refused', 'no') }
                catch (e) { registry.put('test.refused', String(e.message)) }
                """;
        try (Host host = start(runDir, script)) {
            assertEquals("yes", ScriptLangRegistry.get("test.loaded"));
            assertTrue(ScriptLangRegistry.get("test.refused").contains("java.lang.System is not allowed"));
        }
    }

    @Test
    void theShippedScriptRaisesTheHostsMagiculeAtLoginAndAHandlerSeesTheChange(@TempDir Path runDir) throws Exception {
        // basedir points at the project, so the example shipped in run/kubejs is tested as it
        // stands, with the listener added after it.
        String script = Files.readString(Path.of(System.getProperty("basedir"), "run/kubejs/server_scripts/tensurajs_example.js")) + """
                TensuraJSEvents.playerMagiculeChange(e => Java.loadClass('com.renravia.tensurajs.registry.ScriptLangRegistry')
                    .put('test.magicule', e.entity.name + ' ' + e.oldMagicule + ' -> ' + e.newMagicule + ' of ' + e.maxMagicule))
                """;
        try (Host host = start(runDir, script)) {
            // The host's magicule goes from 0 to 100 with a maximum of 1000, and the binding reads
            // the same 100 back.
            assertEquals("Host 0 -> 100 of 1000", ScriptLangRegistry.get("test.magicule"));
            assertEquals(100, TensuraPlayerBinding.getCurrentMagicule(host.hostPlayer));
        }
    }
}
