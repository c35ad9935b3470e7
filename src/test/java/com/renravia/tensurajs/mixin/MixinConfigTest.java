package com.renravia.tensurajs.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mixins are registered but not applied here: mods.toml names the config, as Forge reads it. */
class MixinConfigTest {
    /** Version-B mixins, left out of the build (see the README). */
    private static final Set<String> LEFT_OUT = Set.of("AbilitySelectionUltimateListMixin", "ManasRaceInstanceHooksMixin",
            "ManasSkillInstanceHooksMixin", "ReincarnationMenuRacePoolMixin");

    @Test
    void everyMixinOfThePackageIsListedOnceAndLoadsWithThePlugin() throws Exception {
        Matcher named = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(resource("META-INF/mods.toml"));
        assertTrue(named.find());
        JsonObject config = JsonParser.parseString(resource(named.group(1))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        assertEquals("com.renravia.tensurajs.mixin", pkg);

        List<String> listed = new ArrayList<>();
        for (String list : List.of("mixins", "client")) {
            for (JsonElement name : config.getAsJsonArray(list)) {
                listed.add(name.getAsString());
            }
        }
        Set<String> sources;
        try (Stream<Path> files = Files.list(Path.of(System.getProperty("basedir"), "src/main/java", pkg.replace('.', '/')))) {
            sources = files.map(file -> file.getFileName().toString().replace(".java", ""))
                    .filter(name -> !name.equals("TensuraJSMixinPlugin") && !LEFT_OUT.contains(name))
                    .collect(Collectors.toSet());
        }
        assertEquals(sources, new HashSet<>(listed));
        assertEquals(listed.size(), sources.size(), "a mixin listed twice");
        for (String name : listed) {
            Class.forName(pkg + "." + name);
        }
        assertTrue(IMixinConfigPlugin.class.isAssignableFrom(Class.forName(config.get("plugin").getAsString())));
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
