package com.renravia.tensurajs.bindings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.item.ItemStackJS;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.util.ConsoleJS;
import dev.latvian.mods.kubejs.util.MapJS;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * JavaScript bindings for Tensura smithing recipe creation
 * Supports both standard and SNBT-based recipe formats
 */
public class TensuraRecipesBinding {
    
    // =================================================================
    // STANDARD SMITHING BENCH RECIPES (JSON format)
    // =================================================================
    
    /**
     * Create a basic smithing bench recipe.
     * The recipe JSON is only built and logged; null is always returned.
     */
    public static RecipeJS createSmithingBenchRecipe(Object recipeData) {
        // A null argument returns before MapJS is touched, so nothing is logged for it.
        if (recipeData == null) {
            return null;
        }
        
        try {
            // Any failure from here on, such as a ClassCastException from a non-numeric amount or
            // count or a non-list "ingredients" or "schematics", lands in the catch below. It is
            // logged and the method yields null.
            java.util.Map<?, ?> rawData = MapJS.of(recipeData);
            
            // Convert keys to strings for JavaScript compatibility
            java.util.Map<String, Object> data = new java.util.HashMap<>();
            // Keys go through String.valueOf, so two raw keys with the same text collapse into one
            // entry, and the one the map iterates last wins.
            for (java.util.Map.Entry<?, ?> entry : rawData.entrySet()) {
                data.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            
            // Build JSON recipe data for logging
            JsonObject smithingRecipe = new JsonObject();
            smithingRecipe.addProperty("type", "tensura:smithing");
            
            // Handle ingredients - support both single input/output and arrays
            JsonArray ingredients = new JsonArray();
            
            // The simple form needs both "input" and "output". With only one of them, no
            // ingredient is produced here.
            if (data.containsKey("input") && data.containsKey("output")) {
                // Simple input/output format
                JsonObject ingredient = new JsonObject();
                JsonObject itemTag = new JsonObject();
                itemTag.addProperty("item", String.valueOf(data.get("input")));
                ingredient.add("type", itemTag);
                
                // The amount defaults to 1. For example, {input:"a:b", output:"c:d",
                // inputAmount:2} gives ingredients [{"type":{"item":"a:b"},"amount":2}].
                int inputAmount = data.containsKey("inputAmount") ? ((Number) data.get("inputAmount")).intValue() : 1;
                ingredient.addProperty("amount", inputAmount);
                ingredients.add(ingredient);
            }
            
            // This must stay after the simple form. The fresh array discards the ingredient built
            // above, so "ingredients" wins when both are given.
            if (data.containsKey("ingredients")) {
                // Array of ingredients format (replaces the simple input)
                ingredients = new JsonArray();
                List<?> inputs = (List<?>) data.get("ingredients");
                for (Object input : inputs) {
                    // Entries that are not maps are skipped without a log line.
                    if (input instanceof java.util.Map) {
                        java.util.Map<?, ?> inputMap = (java.util.Map<?, ?>) input;
                        
                        JsonObject ingredient = new JsonObject();
                        JsonObject itemTag = new JsonObject();
                        // "item" takes precedence over "tag". An entry with neither still adds an
                        // ingredient whose "type" object is empty.
                        if (inputMap.containsKey("item")) {
                            itemTag.addProperty("item", String.valueOf(inputMap.get("item")));
                        } else if (inputMap.containsKey("tag")) {
                            itemTag.addProperty("tag", String.valueOf(inputMap.get("tag")));
                        }
                        ingredient.add("type", itemTag);
                        
                        // Unlike the simple form, no default amount is written here; the property
                        // is left out when absent.
                        if (inputMap.containsKey("amount")) {
                            ingredient.addProperty("amount", ((Number) inputMap.get("amount")).intValue());
                        }
                        ingredients.add(ingredient);
                    }
                }
            }
            
            smithingRecipe.add("ingredients", ingredients);
            
            // Handle result - support both result property and output property
            JsonObject result = new JsonObject();
            // "result" wins over "output" when both keys exist.
            String resultId = data.containsKey("result") ? 
                String.valueOf(data.get("result")) : String.valueOf(data.get("output"));
            result.addProperty("id", resultId);
            
            // Count defaults to 1, so the example above yields the result
            // {"id":"c:d","Count":1,"tag":{"Damage":0}}.
            int count = data.containsKey("count") ? ((Number) data.get("count")).intValue() : 1;
            result.addProperty("Count", count);
            
            // Add default tag with damage 0
            JsonObject tag = new JsonObject();
            // Every result from this method carries Damage 0. The fallback result in the SNBT
            // method adds no tag.
            tag.addProperty("Damage", 0);
            result.add("tag", tag);
            
            smithingRecipe.add("result", result);
            
            // Add schematics if present
            if (data.containsKey("schematics")) {
                JsonArray schematics = new JsonArray();
                // Each element is cast to String as the loop reads it, so a non-string entry
                // throws and the whole recipe falls to the catch.
                List<String> schematicList = (List<String>) data.get("schematics");
                for (String schematic : schematicList) {
                    schematics.add(schematic);
                }
                smithingRecipe.add("schematics", schematics);
            }
            
            // Set recipe ID
            String recipeId;
            // Without an "id" key the JSON carries no id property at all.
            if (data.containsKey("id")) {
                recipeId = String.valueOf(data.get("id"));
                smithingRecipe.addProperty("id", recipeId);
            }
            
            // This log line is the only output. The JSON is passed nowhere else and the method
            // returns null.
            ConsoleJS.SERVER.info("Created Tensura smithing recipe: " + smithingRecipe.toString());
            return null;
            
        } catch (Exception e) {
            ConsoleJS.SERVER.error("Failed to create Tensura smithing recipe: " + e.getMessage());
            return null;
        }
    }
    
    // =================================================================
    // SNBT-BASED SMITHING BENCH RECIPES
    // =================================================================
    
    /**
     * Create a smithing bench recipe with SNBT support.
     * The recipe JSON is only built and logged; null is always returned.
     */
    public static RecipeJS createSmithingBenchRecipeWithSNBT(Object recipeData) {
        // A null argument returns before MapJS is touched, so nothing is logged for it.
        if (recipeData == null) {
            return null;
        }
        
        try {
            java.util.Map<?, ?> rawData = MapJS.of(recipeData);
            
            // Convert keys to strings for JavaScript compatibility
            java.util.Map<String, Object> data = new java.util.HashMap<>();
            for (java.util.Map.Entry<?, ?> entry : rawData.entrySet()) {
                data.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            
            // Build JSON recipe data for logging
            JsonObject smithingRecipe = new JsonObject();
            smithingRecipe.addProperty("type", "tensura:smithing");
            
            // Handle SNBT input
            JsonArray ingredients = new JsonArray();
            // Ingredient order is inputSNBT first, then the "ingredients" list. Here the list
            // appends rather than replacing, unlike the JSON form.
            if (data.containsKey("inputSNBT")) {
                String inputSNBT = String.valueOf(data.get("inputSNBT"));
                JsonObject inputIngredient = parseSNBTToIngredient(inputSNBT);
                // A string that fails to parse is dropped; parseSNBTToIngredient has already
                // logged it.
                if (inputIngredient != null) {
                    ingredients.add(inputIngredient);
                }
            }
            
            // Handle additional SNBT ingredients
            if (data.containsKey("ingredients")) {
                List<?> inputs = (List<?>) data.get("ingredients");
                for (Object input : inputs) {
                    // Only string entries are parsed; maps and other values are skipped silently.
                    if (input instanceof String) {
                        String inputSNBT = (String) input;
                        JsonObject ingredient = parseSNBTToIngredient(inputSNBT);
                        if (ingredient != null) {
                            ingredients.add(ingredient);
                        }
                    }
                }
            }
            
            smithingRecipe.add("ingredients", ingredients);
            
            // Handle SNBT output
            if (data.containsKey("outputSNBT")) {
                String outputSNBT = String.valueOf(data.get("outputSNBT"));
                JsonObject outputResult = parseSNBTToIngredient(outputSNBT);
                if (outputResult != null) {
                    smithingRecipe.add("result", outputResult);
                }
            } else {
                // Fallback to regular result format
                JsonObject result = new JsonObject();
                // The fallback result always has Count 1 and, unlike the JSON form, no Damage tag.
                result.addProperty("id", String.valueOf(data.get("result")));
                result.addProperty("Count", 1);
                smithingRecipe.add("result", result);
            }
            
            // Add schematics if present
            if (data.containsKey("schematics")) {
                JsonArray schematics = new JsonArray();
                // As in the JSON form, a non-string element throws here and the catch logs and
                // returns null.
                List<String> schematicList = (List<String>) data.get("schematics");
                for (String schematic : schematicList) {
                    schematics.add(schematic);
                }
                smithingRecipe.add("schematics", schematics);
            }
            
            // Add recipe ID if specified
            if (data.containsKey("id")) {
                String recipeId = String.valueOf(data.get("id"));
                smithingRecipe.addProperty("id", recipeId);
            }
            
            ConsoleJS.SERVER.info("Created Tensura smithing recipe: " + smithingRecipe.toString());
            return null;
            
        } catch (Exception e) {
            ConsoleJS.SERVER.error("Failed to create Tensura smithing recipe with SNBT: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Parse SNBT string to ingredient JsonObject
     * Only reads quoted "id" and "Count" keys, e.g.:
     * - {"id":"minecraft:stick","Count":5}
     */
    private static JsonObject parseSNBTToIngredient(String snbtString) {
        // This returns null only on an exception. A string with neither quoted key yields an empty
        // object, which callers still add.
        try {
            JsonObject ingredient = new JsonObject();
            
            // Remove outer braces
            snbtString = snbtString.trim();
            // Braces are stripped only when both ends are present; otherwise the text is scanned
            // as-is.
            if (snbtString.startsWith("{") && snbtString.endsWith("}")) {
                snbtString = snbtString.substring(1, snbtString.length() - 1);
            }
            
            // Simple parsing for common cases
            if (snbtString.contains("\"id\":")) {
                // Offset 5 is the length of "id": and whitespace before the opening quote is
                // skipped, so the value starts after that quote. For example,
                // {"id":"minecraft:stick","Count":5} gives minecraft:stick.
                int idStart = snbtString.indexOf("\"id\":") + 5;
                String remaining = snbtString.substring(idStart).trim();
                if (!remaining.startsWith("\"")) {
                    throw new IllegalArgumentException("id value is not quoted");
                }
                remaining = remaining.substring(1);
                int idEnd = remaining.indexOf("\"");
                String itemId = remaining.substring(0, idEnd);
                
                ingredient.addProperty("id", itemId);
            }
            
            if (snbtString.contains("\"Count\":")) {
                // Offset 8 is the length of "Count": and the value runs to the next comma or the
                // end. So 5 parses as 5, while a suffixed value such as 5b makes parseInt throw
                // and the whole string is rejected.
                int countStart = snbtString.indexOf("\"Count\":") + 8;
                String remaining = snbtString.substring(countStart);
                String countStr = remaining.split(",")[0].trim();
                int count = Integer.parseInt(countStr);
                ingredient.addProperty("Count", count);
            }
            
            return ingredient;
            
        } catch (Exception e) {
            // This logs the text after trimming and brace stripping, not the caller's original
            // string.
            ConsoleJS.SERVER.error("Failed to parse SNBT: " + snbtString);
            return null;
        }
    }
    
    // =================================================================
    // AURA SMITHING BENCH RECIPES
    // =================================================================
    
    /**
     * Create an aura smithing bench recipe
     */
    public static RecipeJS createAuraSmithingBenchRecipe(Object recipeData) {
        if (recipeData == null) {
            return null;
        }
        
        ConsoleJS.SERVER.info("Aura/Magicule smithing recipes are not yet implemented");
        return null;
    }
    
    /**
     * Create a skill smithing bench recipe
     */
    public static RecipeJS createSkillSmithingBenchRecipe(Object recipeData) {
        if (recipeData == null) {
            return null;
        }
        
        ConsoleJS.SERVER.info("Skill smithing recipes are not yet implemented");
        return null;
    }
    
    // =================================================================
    // ENHANCED RECIPE MANAGEMENT
    // =================================================================
    
    /**
     * Create an enhanced smithing bench recipe with simplified parameters.
     * Not implemented; always returns null.
     */
    public static RecipeJS createSmithingBenchRecipe(String id, ItemStackJS output, List<ItemStackJS> inputs, Map<String, Object> options) {
        if (id == null || output == null || inputs == null) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Create a smithing bench recipe with SNBT input/output.
     * Not implemented; always returns null.
     */
    public static RecipeJS createSmithingBenchRecipeWithSNBT(String id, ItemStackJS baseInput, List<ItemStackJS> additionalInputs, 
                                                             String outputSNBT, String inputSNBT, Map<String, Object> options) {
        if (id == null || baseInput == null || additionalInputs == null) {
            return null;
        }
        
        return null;
    }

    // =================================================================
    // ResourceLocation overloads
    // =================================================================
    public static RecipeJS createSmithingBenchRecipeWithSNBT(ResourceLocation id, ItemStackJS baseInput, List<ItemStackJS> additionalInputs,
                                                             String outputSNBT, String inputSNBT, Map<String, Object> options) {
        if (id == null || baseInput == null || additionalInputs == null) {
            return null;
        }
        // The null check above keeps id.toString() from throwing. The String overload then repeats
        // the same checks.
        return createSmithingBenchRecipeWithSNBT(id.toString(), baseInput, additionalInputs, outputSNBT, inputSNBT, options);
    }

    public static RecipeJS createSmithingBenchRecipe(ResourceLocation id, ItemStackJS output, List<ItemStackJS> inputs, Map<String, Object> options) {
        if (id == null || output == null || inputs == null) {
            return null;
        }
        // The null check above keeps id.toString() from throwing before delegating.
        return createSmithingBenchRecipe(id.toString(), output, inputs, options);
    }
    
    /**
     * Create an advanced smithing bench recipe.
     * Not implemented; always returns null.
     */
    public static RecipeJS createAdvancedSmithingBenchRecipe(String id, ItemStackJS baseInput, List<ItemStackJS> additionalInputs, 
                                                             int proficiencyRequired, String customOutput, Map<String, Object> options) {
        if (id == null || baseInput == null || additionalInputs == null) {
            return null;
        }
        
        return null;
    }
    
    public static RecipeJS createAdvancedSmithingBenchRecipe(ResourceLocation id, ItemStackJS baseInput, List<ItemStackJS> additionalInputs, int proficiencyRequired, String customOutput, Map<String, Object> options) {
        if (id == null || baseInput == null || additionalInputs == null) {
            return null;
        }
        return createAdvancedSmithingBenchRecipe(id.toString(), baseInput, additionalInputs, proficiencyRequired, customOutput, options);
    }
    
    // =================================================================
    // ADDITIONAL CONVENIENCE METHODS
    // =================================================================
    
    /**
     * Create a skill smithing bench recipe with magic schematics.
     * Not implemented; always returns null.
     */
    public static RecipeJS createSkillSmithingBenchRecipe(String id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                          List<String> requiredSchematics, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Create a skill smithing bench recipe with ResourceLocation ID support
     */
    public static RecipeJS createSkillSmithingBenchRecipe(ResourceLocation id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                          List<String> requiredSchematics, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return createSkillSmithingBenchRecipe(id.toString(), result, inputs, requiredSchematics, options);
    }
    
    /**
     * Create an aura smithing bench recipe for magicule-based smithing.
     * Not implemented; always returns null.
     */
    public static RecipeJS createAuraSmithingBenchRecipe(String id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                         double magiculeCost, double auraRequired, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Create an aura smithing bench recipe with ResourceLocation ID support
     */
    public static RecipeJS createAuraSmithingBenchRecipe(ResourceLocation id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                         double magiculeCost, double auraRequired, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return createAuraSmithingBenchRecipe(id.toString(), result, inputs, magiculeCost, auraRequired, options);
    }
    
    /**
     * Create a prestige smithing bench recipe.
     * Not implemented; always returns null.
     */
    public static RecipeJS createPrestigeSmithingBenchRecipe(String id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                             int prestigeRequired, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Create a prestige smithing bench recipe with ResourceLocation ID support
     */
    public static RecipeJS createPrestigeSmithingBenchRecipe(ResourceLocation id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                             int prestigeRequired, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return createPrestigeSmithingBenchRecipe(id.toString(), result, inputs, prestigeRequired, options);
    }
    
    /**
     * Create an awakening smithing bench recipe.
     * Not implemented; always returns null.
     */
    public static RecipeJS createAwakeningSmithingBenchRecipe(String id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                              boolean requiresRace, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return null;
    }
    
    /**
     * Create an awakening smithing bench recipe with ResourceLocation ID support
     */
    public static RecipeJS createAwakeningSmithingBenchRecipe(ResourceLocation id, ItemStackJS result, List<ItemStackJS> inputs, 
                                                              boolean requiresRace, Map<String, Object> options) {
        if (id == null || result == null || inputs == null) {
            return null;
        }
        
        return createAwakeningSmithingBenchRecipe(id.toString(), result, inputs, requiresRace, options);
    }
    
    /**
     * Validate a smithing bench recipe; any non-null recipe is accepted
     */
    public static boolean isValidSmithingBenchRecipe(RecipeJS recipe) {
        if (recipe == null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Modify an existing smithing bench recipe using its ID.
     * Not implemented; always returns null.
     */
    public static RecipeJS modifySmithingBenchRecipe(String recipeId, Map<String, Object> modifications) {
        if (recipeId == null || modifications == null) {
            return null;
        }
        
        return null;
    }
    
    public static RecipeJS modifySmithingBenchRecipe(ResourceLocation recipeId, Map<String, Object> modifications) {
        if (recipeId == null || modifications == null) {
            return null;
        }
        return modifySmithingBenchRecipe(recipeId.toString(), modifications);
    }
    
    /**
     * Remove a smithing bench recipe by ID.
     * Nothing is removed; returns true for any non-null ID.
     */
    public static boolean removeSmithingBenchRecipe(String recipeId) {
        if (recipeId == null) {
            return false;
        }
        
        return true;
    }
    
    public static boolean removeSmithingBenchRecipe(ResourceLocation recipeId) {
        if (recipeId == null) {
            return false;
        }
        return removeSmithingBenchRecipe(recipeId.toString());
    }
    
    /**
     * Get all smithing bench recipe IDs; enumeration is not implemented, so the list is empty
     */
    public static List<String> getAllSmithingBenchRecipes() {
        // List.of() is immutable, so callers cannot add to the returned list.
        return List.of();
    }
    
    /**
     * Get a specific recipe by ID; lookup is not implemented, so null is returned
     */
    public static RecipeJS getSmithingBenchRecipe(String recipeId) {
        if (recipeId == null) {
            return null;
        }
        
        return null;
    }
    
    public static RecipeJS getSmithingBenchRecipe(ResourceLocation recipeId) {
        if (recipeId == null) {
            return null;
        }
        return getSmithingBenchRecipe(recipeId.toString());
    }
}
