package com.renravia.tensurajs.bindings;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import obf.DropRules;

/**
 * KubeJS Bindings for Tensura Item Drop System
 * Provides methods to configure item drop rules
 */
public class TensuraItemDropBinding {

    /**
     * Prevent a specific item from dropping on death
     * @param itemId Item registry name (e.g., "minecraft:diamond_sword")
     * @param condition Optional condition predicate (can be null)
     */
    public static void preventItemDrop(String itemId, Predicate<Player> condition) {
        // An id that is not a valid resource location fails here, before the registry lookup is
        // reached.
        ResourceLocation itemLoc = new ResourceLocation(itemId);
        net.minecraft.world.item.Item mcItem = ForgeRegistries.ITEMS.getValue(itemLoc);
        
        // Unknown ids are logged and the method returns without registering anything, so the call
        // has no effect.
        if (!ForgeRegistries.ITEMS.containsKey(itemLoc)) {
            System.err.println("[TensuraJS] Item not found: " + itemId);
            return;
        }
        
        // Matches by reference against the registry entry, so every stack of this item matches
        // whatever its count or NBT.
        Predicate<net.minecraft.world.item.ItemStack> itemPredicate = 
            stack -> stack.m_41720_() == mcItem;
        
        // A null condition makes the rule apply to every player.
        Predicate<Player> playerPredicate = condition != null ? condition : o -> true;
        
        DropRules.ItemRule rule = 
            new DropRules.ItemRule(itemPredicate, playerPredicate);
        // Goes to the prevent-drop list; forceItemDrop builds the same kind of rule but registers
        // it through registerForceDropRule.
        DropRules.registerItemRule(rule);
    }

    /**
     * Prevent items with a specific tag from dropping
     * @param tagName Tag registry name (e.g., "forge:ingots/diamond")
     * @param condition Optional condition predicate
     */
    public static void preventTaggedItemDrop(String tagName, Predicate<Player> condition) {
        // Parsed once at registration and captured by the predicate; the tag is never checked
        // against any registry, so a misspelt name still registers a rule.
        ResourceLocation tagLoc = new ResourceLocation(tagName);
        
        Predicate<net.minecraft.world.item.ItemStack> itemPredicate = stack -> {
            if (stack.m_41619_()) return false;
            
            // Tag ids are compared with equals, so the namespace and path must match exactly.
            return stack.m_204131_().anyMatch(tag -> tag.f_203868_().equals(tagLoc));
        };
        
        Predicate<Player> playerPredicate = condition != null ? condition : o -> true;
        
        DropRules.ItemRule rule = 
            new DropRules.ItemRule(itemPredicate, playerPredicate);
        DropRules.registerItemRule(rule);
    }

    /**
     * Prevent items with specific NBT data from dropping
     * @param nbtKey NBT key to check
     * @param nbtValue NBT value to match (String, Integer, Double, Boolean, or null to only check the key)
     * @param condition Optional condition predicate
     */
    public static void preventNBTItemDrop(String nbtKey, Object nbtValue, Predicate<Player> condition) {
        Predicate<net.minecraft.world.item.ItemStack> itemPredicate = stack -> {
            if (stack.m_41619_()) return false;
            
            CompoundTag nbt = stack.m_41783_();
            // Stacks without a compound tag never match, whatever nbtKey and nbtValue are.
            if (nbt == null) return false;
            
            if (nbtValue == null) {
                // Just check if key exists
                return nbt.m_128441_(nbtKey);
            } else if (nbtValue instanceof String) {
                return nbt.m_128441_(nbtKey) && nbt.m_128461_(nbtKey).equals(nbtValue);
            } else if (nbtValue instanceof Integer) {
                // Each typed branch checks that the key exists before reading, and compares values
                // exactly, with no tolerance for doubles.
                return nbt.m_128441_(nbtKey) && nbt.m_128451_(nbtKey) == (Integer) nbtValue;
            } else if (nbtValue instanceof Double) {
                return nbt.m_128441_(nbtKey) && nbt.m_128459_(nbtKey) == (Double) nbtValue;
            } else if (nbtValue instanceof Boolean) {
                return nbt.m_128441_(nbtKey) && nbt.m_128471_(nbtKey) == (Boolean) nbtValue;
            }
            
            // Any other value type, such as Long or Float, gives a rule that matches no stack.
            return false;
        };
        
        Predicate<Player> playerPredicate = condition != null ? condition : o -> true;
        
        DropRules.ItemRule rule = 
            new DropRules.ItemRule(itemPredicate, playerPredicate);
        DropRules.registerItemRule(rule);
    }

    /**
     * Prevent entire inventory from dropping (all items)
     * @param condition Condition for which players this applies to
     */
    public static void preventInventoryDrop(Predicate<Player> condition) {
        DropRules.InventoryRule rule = 
            new DropRules.InventoryRule(condition, null, null);
        DropRules.registerInventoryRule(rule);
    }

    /**
     * Keep the inventory except items matching a predicate
     * @param condition Condition for which players this applies to
     * @param keepFilter Predicate for the excepted items
     */
    public static void keepInventoryExcept(Predicate<Player> condition, Predicate<net.minecraft.world.item.ItemStack> keepFilter) {
        DropRules.InventoryRule rule = 
            new DropRules.InventoryRule(condition, null, keepFilter);
        DropRules.registerInventoryRule(rule);
    }

    /**
     * Keep only items matching a predicate
     * @param condition Condition for which players this applies to
     * @param filter Predicate for items to keep
     */
    public static void keepFilteredItems(Predicate<Player> condition, Predicate<net.minecraft.world.item.ItemStack> filter) {
        DropRules.InventoryRule rule = 
            new DropRules.InventoryRule(condition, filter, null);
        DropRules.registerInventoryRule(rule);
    }

    /**
     * Force a specific item to always drop
     * @param itemId Item registry name
     * @param condition Condition for which players this applies to
     */
    public static void forceItemDrop(String itemId, Predicate<Player> condition) {
        ResourceLocation itemLoc = new ResourceLocation(itemId);
        net.minecraft.world.item.Item mcItem = ForgeRegistries.ITEMS.getValue(itemLoc);
        
        if (!ForgeRegistries.ITEMS.containsKey(itemLoc)) {
            System.err.println("[TensuraJS] Item not found: " + itemId);
            return;
        }
        
        Predicate<net.minecraft.world.item.ItemStack> itemPredicate = 
            stack -> stack.m_41720_() == mcItem;
        
        Predicate<Player> playerPredicate = condition != null ? condition : o -> true;
        
        DropRules.ItemRule rule = 
            new DropRules.ItemRule(itemPredicate, playerPredicate);
        DropRules.registerForceDropRule(rule);
    }

    /**
     * Force items matching a specific predicate to always drop
     * @param itemPredicate Predicate to match items
     * @param condition Condition for which players this applies to
     */
    public static void forceItemDrop(Predicate<net.minecraft.world.item.ItemStack> itemPredicate, Predicate<Player> condition) {
        // The item predicate is registered as given, with no check on it.
        Predicate<Player> playerPredicate = condition != null ? condition : o -> true;
        
        DropRules.ItemRule rule = 
            new DropRules.ItemRule(itemPredicate, playerPredicate);
        DropRules.registerForceDropRule(rule);
    }

    /**
     * Clear all custom drop rules
     */
    public static void clearRules() {
        DropRules.clearRules();
    }
}
