// Stand-in for KubeJS's RecipeJS (outside code): the type a recipe binding hands back.
package dev.latvian.mods.kubejs.recipe;

public class RecipeJS {
}
