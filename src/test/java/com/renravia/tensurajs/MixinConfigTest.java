/*
 * Checks that the mixin config named in mods.toml lists 63 mixins and that every one is recorded
 * as applied to each of its targets. The config file name comes from a regex over mods.toml, the
 * mixin class names from its package plus its "mixins" and "client" arrays, and each mixin's
 * targets from its @Mixin annotation. Loading each target makes the launcher apply the mixins, and
 * the record in MixinServiceStandIn.APPLIED is then checked; misses are gathered so one run lists
 * every missing pair.
 */
package com.renravia.tensurajs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import standin.launch.MixinServiceStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mixins as the launcher applies them: mods.toml names the config, and each mixin it lists is applied to each of
 * its targets (the launcher's audit trail tells). The tests run with Mixin's injection counting on, so a target whose
 * injection point is missing fails to load.
 */
class MixinConfigTest {
    @Test
    void everyListedMixinIsAppliedToItsTargets() throws Exception {
        // Captures the quoted file name after config = in a [[mixins]] block.
        Matcher named = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(resource("META-INF/mods.toml"));
        assertTrue(named.find());
        JsonObject config = JsonParser.parseString(resource(named.group(1))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        List<String> notApplied = new ArrayList<>();
        int count = 0;
        for (String list : List.of("mixins", "client")) {
            for (JsonElement name : config.getAsJsonArray(list)) {
                for (String target : targets(pkg + "." + name.getAsString())) {
                    // initialize false loads the class without running its static initialiser;
                    // loading alone is what applies the mixins.
                    Class.forName(target, false, ClassLoader.getSystemClassLoader());
                    // Entries in APPLIED read "configFile:mixinName"; a target with no entry gives
                    // an empty set.
                    if (!MixinServiceStandIn.APPLIED.getOrDefault(target, Set.of()).contains(named.group(1) + ":" + name.getAsString())) {
                        notApplied.add(name.getAsString() + " -> " + target);
                    }
                }
                // count goes up once per mixin, not once per target.
                count++;
            }
        }
        // Adding a mixin to either array, or removing one, changes this number.
        assertEquals(63, count);
        assertEquals(List.of(), notApplied);
    }

    /** The classes named in the mixin's @Mixin (read from its bytes: Mixin refuses to load a mixin class). */
    private static List<String> targets(String mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        // @Mixin is kept in the class file but not at run time, so ASM puts it among the invisible
        // annotations.
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                // ASM stores annotation values as alternating name and value, hence the step of 2.
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    if (annotation.values.get(i + 1) instanceof List<?> values) {
                        for (Object value : values) {
                            // Class literals from value come as Type; strings from targets come in
                            // internal form with slashes, hence the replace.
                            if (value instanceof Type type) {
                                targets.add(type.getClassName());
                            } else if (annotation.values.get(i).equals("targets")) {
                                targets.add(((String) value).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return targets;
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
