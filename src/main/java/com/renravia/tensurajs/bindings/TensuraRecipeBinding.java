/*
 * Supplies the id strings of six Tensura recipe types and three sample recipe maps that scripts
 * can copy and edit. Each template sets its type through the matching id method, so changing an id
 * there also changes the template.
 */
package com.renravia.tensurajs.bindings;

import java.util.LinkedHashMap;
import java.util.Map;

/** Discovery helpers and recipe templates for Tensura-specific recipe types. */
public final class TensuraRecipeBinding {

    private TensuraRecipeBinding() {}

    public static String kilnMeltingType() {
        return "tensura:kiln_melting";
    }

    public static String kilnMixingType() {
        return "tensura:kiln_mixing";
    }

    public static String smithingBenchType() {
        return "tensura:smithing_bench";
    }

    public static String refiningType() {
        return "tensura:refining";
    }

    public static String miningStationType() {
        return "tensura:mining_station";
    }

    public static String woodcuttingType() {
        return "tensura:woodcutting";
    }

    public static Map<String, Object> smithingBenchTemplate() {
        // A LinkedHashMap keeps keys in insertion order, so the template lists the type first and
        // then its fields in the order they are put here.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", smithingBenchType());
        // Nested values are immutable Map.of maps, so a script editing an input must replace the
        // whole entry rather than change it in place.
        out.put("input1", Map.of("item", "minecraft:iron_ingot"));
        out.put("input2", Map.of("item", "minecraft:redstone"));
        out.put("inputAmount1", 1);
        out.put("inputAmount2", 1);
        out.put("output", Map.of("id", "minecraft:iron_sword", "count", 1));
        // The schematic ids go in as a Java string array, here holding one entry.
        out.put("schematics", new String[]{"tensura:example_schematic"});
        return out;
    }

    public static Map<String, Object> kilnMeltingTemplate() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", kilnMeltingType());
        out.put("input", Map.of("item", "minecraft:iron_ingot"));
        out.put("primary", "tensura:iron");
        out.put("primary_count", 1);
        return out;
    }

    public static Map<String, Object> kilnMixingTemplate() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", kilnMixingType());
        out.put("left", "tensura:iron");
        out.put("left_count", 1);
        out.put("output", Map.of("id", "minecraft:iron_ingot", "count", 1));
        return out;
    }
}
