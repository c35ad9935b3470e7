/*
 * Connects script calls to AllyTree, which keys ownership and ally relations by UUID. Methods that
 * take entities wrap each argument with EntityWrapper and read its UUID. When any argument or UUID
 * is null, they return false, 0, null, an empty list or a short message without calling AllyTree.
 * Only setOwnership and removeOwnership post ALLY_OWNER_CHANGE, and each reads the current owner
 * before the change so the event can report both the old and the new owner. Most set results are
 * copied into new ArrayLists, and the tree-wide views turn UUIDs into strings so scripts get plain
 * data.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ally.AllyOwnerChangeEventJS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import obf.AllyTree;
import obf.EntityWrapper;

/**
 * BindingClass wrapper for TensuraAllyTree operations
 * Fires TensuraJSEvents.ALLY_OWNER_CHANGE when ownership is set or removed
 */
public class TensuraAllyTreeBinding {

    /**
     * Helper to create and fire ally owner change events
     */
    private static void fireOwnerChangeEvent(EntityWrapper entity, UUID previousOwnerUUID, UUID newOwnerUUID, String operation) {
        // Every event built here carries the time from System.currentTimeMillis and the same fixed
        // literals in its other fields. Only the entity, the two owner UUIDs and the operation
        // label differ between callers.
        TensuraJSEvents.ALLY_OWNER_CHANGE.post(new AllyOwnerChangeEventJS(
            entity,
            previousOwnerUUID,
            newOwnerUUID,
            operation,
            false,
            0,
            System.currentTimeMillis(),
            false,
            "none",
            false,
            false
        ));
    }

    /**
     * Initialize a player in the ally tree system
     */
    public static boolean initializePlayer(Object playerObj) {
        if (playerObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        UUID playerUUID = wrapper.getUUID();
        if (playerUUID == null) {
            return false;
        }

        AllyTree.initializePlayer(playerUUID);
        // true means only that a UUID was found; nothing is read back from
        // AllyTree.initializePlayer.
        return true;
    }

    /**
     * Establish ownership of the second entity by the first
     * Fires ALLY_OWNER_CHANGE event when successful
     */
    public static boolean setOwnership(Object ownerObj, Object entityObj) {
        // A null on either side returns false before any wrapper is created.
        if (ownerObj == null || entityObj == null) {
            return false;
        }

        EntityWrapper ownerWrapper = EntityWrapper.wrap(ownerObj);
        EntityWrapper entityWrapper = EntityWrapper.wrap(entityObj);

        UUID ownerUUID = ownerWrapper.getUUID();
        UUID entityUUID = entityWrapper.getUUID();

        if (ownerUUID == null || entityUUID == null) {
            return false;
        }

        // The previous owner has to be read before setOwnership runs, because afterwards getOwner
        // would report the new owner. It may be null for an entity that had no owner, and the
        // event is then posted with a null previous owner.
        UUID previousOwner = AllyTree.getOwner(entityUUID);
        boolean success = AllyTree.setOwnership(ownerUUID, entityUUID);

        // A failed setOwnership posts no event, so listeners see only the changes AllyTree
        // accepted.
        if (success) {
            fireOwnerChangeEvent(entityWrapper, previousOwner, ownerUUID, "setOwnership");
        }

        return success;
    }

    /**
     * Remove ownership relationship for an entity
     * Fires ALLY_OWNER_CHANGE event when successful and the entity had an owner
     */
    public static boolean removeOwnership(Object entityObj) {
        if (entityObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return false;
        }

        // Read before removal for the same reason as in setOwnership, because after
        // removeOwnership the old link can no longer be looked up.
        UUID previousOwner = AllyTree.getOwner(entityUUID);
        boolean success = AllyTree.removeOwnership(entityUUID);

        // An entity that had no owner posts no event even when AllyTree reports success, so
        // listeners never receive a change in which both owners are null.
        if (success && previousOwner != null) {
            fireOwnerChangeEvent(wrapper, previousOwner, null, "removeOwnership");
        }

        return success;
    }

    /**
     * Check if two entities are allies
     */
    public static boolean areAllies(Object firstObj, Object secondObj) {
        if (firstObj == null || secondObj == null) {
            return false;
        }

        EntityWrapper firstWrapper = EntityWrapper.wrap(firstObj);
        EntityWrapper secondWrapper = EntityWrapper.wrap(secondObj);

        UUID firstUUID = firstWrapper.getUUID();
        UUID secondUUID = secondWrapper.getUUID();

        // A missing UUID on either side gives false without consulting AllyTree.
        if (firstUUID == null || secondUUID == null) {
            return false;
        }

        return AllyTree.areAllies(firstUUID, secondUUID);
    }

    /**
     * Get all allies of an entity
     */
    public static List<UUID> getAllies(Object entityObj) {
        if (entityObj == null) {
            return new ArrayList<>();
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return new ArrayList<>();
        }

        // Copied into a new ArrayList so scripts get an indexable list that is separate from the
        // Set AllyTree returns.
        Set<UUID> allies = AllyTree.getAllies(entityUUID);
        return new ArrayList<>(allies);
    }

    /**
     * Get the number of allies for an entity
     */
    public static int getAllyCount(Object entityObj) {
        if (entityObj == null) {
            return 0;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return 0;
        }

        return AllyTree.getAllyCount(entityUUID);
    }

    /**
     * Get the owner of an entity
     */
    public static UUID getOwner(Object entityObj) {
        // removeOwnership treats a null from getOwner as having no owner, so a null result here
        // can mean a null input, a missing UUID, or an unowned entity.
        if (entityObj == null) {
            return null;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return null;
        }

        return AllyTree.getOwner(entityUUID);
    }

    /**
     * Get all players owned by an entity
     */
    public static List<UUID> getOwnedPlayers(Object ownerObj) {
        if (ownerObj == null) {
            return new ArrayList<>();
        }

        EntityWrapper wrapper = EntityWrapper.wrap(ownerObj);
        UUID ownerUUID = wrapper.getUUID();
        if (ownerUUID == null) {
            return new ArrayList<>();
        }

        Set<UUID> ownedPlayers = AllyTree.getOwnedPlayers(ownerUUID);
        // Copied into a new list, as in getAllies.
        return new ArrayList<>(ownedPlayers);
    }

    /**
     * Check if an entity is in ownership chain of another
     */
    public static boolean isInOwnershipChain(Object entityObj, Object ancestorObj) {
        if (entityObj == null || ancestorObj == null) {
            return false;
        }

        EntityWrapper entityWrapper = EntityWrapper.wrap(entityObj);
        EntityWrapper ancestorWrapper = EntityWrapper.wrap(ancestorObj);

        UUID entityUUID = entityWrapper.getUUID();
        UUID ancestorUUID = ancestorWrapper.getUUID();

        if (entityUUID == null || ancestorUUID == null) {
            return false;
        }

        // Arguments are passed in the order given: the entity first, the ancestor second.
        return AllyTree.isInOwnershipChain(entityUUID, ancestorUUID);
    }

    /**
     * Get the root owner of an entity (the topmost owner in the chain)
     */
    public static UUID getRootOwner(Object entityObj) {
        if (entityObj == null) {
            return null;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return null;
        }

        // null covers both a null input and a missing UUID; any other value is the answer from
        // AllyTree.getRootOwner.
        return AllyTree.getRootOwner(entityUUID);
    }

    /**
     * Get the ownership depth (how many generations removed from root owner)
     */
    public static int getOwnershipDepth(Object entityObj) {
        if (entityObj == null) {
            return 0;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return 0;
        }

        // Returns 0 for a null input or a missing UUID; otherwise the depth comes straight from
        // AllyTree.
        return AllyTree.getOwnershipDepth(entityUUID);
    }

    /**
     * Get ownership chain from entity to root owner
     */
    public static List<UUID> getOwnershipChain(Object entityObj) {
        if (entityObj == null) {
            return new ArrayList<>();
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return new ArrayList<>();
        }

        // Unlike the other list getters, this returns AllyTree's list directly instead of copying
        // it.
        return AllyTree.getOwnershipChain(entityUUID);
    }

    /**
     * Get the ownership tree with UUIDs as strings
     */
    public static Map<String, Object> getOwnershipTree() {
        // Each owner key and each owned UUID becomes its string form. Each value is a List<String>
        // stored as Object, so an owner with an empty set still appears, with an empty list.
        Map<UUID, Set<UUID>> originalTree = AllyTree.getOwnershipTree();
        Map<String, Object> result = new HashMap<>();
        
        for (Map.Entry<UUID, Set<UUID>> entry : originalTree.entrySet()) {
            String ownerUUID = entry.getKey().toString();
            List<String> ownedUUIDs = new ArrayList<>();
            for (UUID uuid : entry.getValue()) {
                ownedUUIDs.add(uuid.toString());
            }
            result.put(ownerUUID, ownedUUIDs);
        }
        
        return result;
    }

    /**
     * Get comprehensive statistics
     */
    public static Map<String, Object> getStatistics() {
        // Passed through unchanged. getTotalPlayers, getTotalAllyRelationships and
        // getDetailedTreeInfo read their totalPlayers and totalAllyRelationships keys from this
        // map.
        return AllyTree.getStatistics();
    }

    /**
     * Clean up the ally tree
     */
    public static void cleanup() {
        // Like performMaintenance and validateAndFixOwnershipChains, this takes no arguments and
        // passes straight through to AllyTree, returning and logging nothing.
        AllyTree.cleanup();
    }

    /**
     * Print the current ally tree
     */
    public static void printAllyTree() {
        AllyTree.printAllyTree();
    }

    /**
     * Get a string representation of the ally tree for scripts
     */
    public static String getAllyTreeString() {
        Map<UUID, Set<UUID>> tree = AllyTree.getOwnershipTree();
        StringBuilder sb = new StringBuilder();
        
        // The header and footer are always written, so an empty tree yields just the two banner
        // lines, with no newline after the footer.
        sb.append("=== ALLY TREE ===\n");
        for (Map.Entry<UUID, Set<UUID>> entry : tree.entrySet()) {
            UUID ownerUUID = entry.getKey();
            Set<UUID> owned = entry.getValue();
            
            // Each owner gets its own line, with its owned UUIDs indented beneath it, in the
            // iteration order of the map AllyTree returns.
            sb.append("Owner: ").append(ownerUUID.toString()).append("\n");
            for (UUID ownedUUID : owned) {
                sb.append("  - Owned: ").append(ownedUUID.toString()).append("\n");
            }
        }
        sb.append("=================");
        
        return sb.toString();
    }

    /**
     * Get a summary of ally relationships for a specific entity
     */
    public static String getAllyRelationshipsString(Object entityObj) {
        // Failures come back as text instead of null, so a script can print the result without
        // checking it first.
        if (entityObj == null) {
            return "No entity provided";
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return "Invalid entity";
        }

        Set<UUID> allies = AllyTree.getAllies(entityUUID);
        StringBuilder sb = new StringBuilder();
        
        // An entity with no allies gets only this heading line.
        sb.append("Allies of ").append(entityUUID.toString()).append(":\n");
        for (UUID ally : allies) {
            sb.append("  - ").append(ally.toString()).append("\n");
        }
        
        return sb.toString();
    }

    /**
     * Check if an entity has any allies
     */
    public static boolean hasAllies(Object entityObj) {
        if (entityObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return false;
        }

        Set<UUID> allies = AllyTree.getAllies(entityUUID);
        // Fetches the whole ally set only to test whether it is empty.
        return !allies.isEmpty();
    }

    /**
     * Get the total number of players in the system
     */
    public static int getTotalPlayers() {
        Map<String, Object> stats = AllyTree.getStatistics();
        Object totalPlayers = stats.get("totalPlayers");
        return totalPlayers.hashCode();
    }

    /**
     * Get the total number of ally relationships
     */
    public static int getTotalAllyRelationships() {
        Map<String, Object> stats = AllyTree.getStatistics();
        Object totalAllyRelationships = stats.get("totalAllyRelationships");
        return totalAllyRelationships.hashCode();
    }

    /**
     * Check if the ally tree is empty
     */
    public static boolean isEmpty() {
        // Relies on getTotalPlayers, so it reads the same totalPlayers entry from getStatistics.
        return getTotalPlayers() == 0;
    }

    /**
     * Get all players in the tree
     */
    public static List<UUID> getAllPlayers() {
        Set<UUID> allOwned = AllyTree.getAllOwnedPlayers();
        return new ArrayList<>(allOwned);
    }

    /**
     * Check if an entity is in any ownership relationship
     */
    public static boolean isInAllySystem(Object entityObj) {
        if (entityObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return false;
        }

        // The answer comes from AllyTree.isOwnedBy for this one UUID, or from it owning any entity.
        return AllyTree.isOwnedBy(entityUUID) || !AllyTree.getOwnedPlayers(entityUUID).isEmpty();
    }

    /**
     * Force remove an entity from the entire system
     */
    public static boolean removePlayer(Object entityObj) {
        if (entityObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return false;
        }

        // Returns AllyTree's result directly. Unlike removeOwnership, no ALLY_OWNER_CHANGE event
        // is posted here.
        return AllyTree.removePlayer(entityUUID);
    }

    /**
     * Handle root owner naming scenario
     */
    public static boolean handleRootOwnerNaming(Object rootOwnerObj, Object targetObj, String newName) {
        if (rootOwnerObj == null || targetObj == null) {
            return false;
        }

        EntityWrapper rootWrapper = EntityWrapper.wrap(rootOwnerObj);
        EntityWrapper targetWrapper = EntityWrapper.wrap(targetObj);

        UUID rootUUID = rootWrapper.getUUID();
        UUID targetUUID = targetWrapper.getUUID();

        if (rootUUID == null || targetUUID == null) {
            return false;
        }

        // Only the two entity UUIDs are checked; newName is passed on as given, including null.
        return AllyTree.handleRootOwnerNaming(rootUUID, targetUUID, newName);
    }

    /**
     * Handle root owner gets owned scenario
     */
    public static boolean handleRootOwnerGetsOwned(Object rootOwnerObj, Object newOwnerObj) {
        if (rootOwnerObj == null || newOwnerObj == null) {
            return false;
        }

        EntityWrapper rootWrapper = EntityWrapper.wrap(rootOwnerObj);
        EntityWrapper newOwnerWrapper = EntityWrapper.wrap(newOwnerObj);

        UUID rootUUID = rootWrapper.getUUID();
        UUID newOwnerUUID = newOwnerWrapper.getUUID();

        if (rootUUID == null || newOwnerUUID == null) {
            return false;
        }

        // No ALLY_OWNER_CHANGE event is posted from here; the boolean is AllyTree's own result.
        return AllyTree.handleRootOwnerGetsOwned(rootUUID, newOwnerUUID);
    }

    /**
     * Clean up invalid ownership chains
     */
    public static void validateAndFixOwnershipChains() {
        AllyTree.validateAndFixOwnershipChains();
    }

    /**
     * Get all root owners (entities at the top of ownership chains)
     */
    public static List<UUID> getAllRootOwners() {
        // Copies the root set into a new list, as the other set getters do.
        Set<UUID> roots = AllyTree.getAllRootOwners();
        return new ArrayList<>(roots);
    }

    /**
     * Check if an entity is a root owner
     */
    public static boolean isRootOwner(Object entityObj) {
        if (entityObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        UUID entityUUID = wrapper.getUUID();
        if (entityUUID == null) {
            return false;
        }

        return AllyTree.isRootOwner(entityUUID);
    }

    /**
     * Get all players in a specific ownership tree (from root)
     */
    public static List<UUID> getPlayersInTree(Object rootEntityObj) {
        if (rootEntityObj == null) {
            return new ArrayList<>();
        }

        EntityWrapper wrapper = EntityWrapper.wrap(rootEntityObj);
        UUID rootEntityUUID = wrapper.getUUID();
        if (rootEntityUUID == null) {
            return new ArrayList<>();
        }

        Set<UUID> playersInTree = AllyTree.getPlayersInTree(rootEntityUUID);
        return new ArrayList<>(playersInTree);
    }

    /**
     * Merge two ownership trees
     */
    public static boolean mergeOwnershipTrees(Object tree1RootObj, Object tree2RootObj) {
        if (tree1RootObj == null || tree2RootObj == null) {
            return false;
        }

        EntityWrapper tree1Wrapper = EntityWrapper.wrap(tree1RootObj);
        EntityWrapper tree2Wrapper = EntityWrapper.wrap(tree2RootObj);
        
        UUID tree1RootUUID = tree1Wrapper.getUUID();
        UUID tree2RootUUID = tree2Wrapper.getUUID();
        
        if (tree1RootUUID == null || tree2RootUUID == null) {
            return false;
        }

        // The roots are passed in argument order, and no event is posted for the merge.
        return AllyTree.mergeOwnershipTrees(tree1RootUUID, tree2RootUUID);
    }

    /**
     * Split a subtree from the main tree
     */
    public static boolean splitOwnershipTree(Object subTreeRootObj) {
        if (subTreeRootObj == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(subTreeRootObj);
        UUID subTreeRootUUID = wrapper.getUUID();
        if (subTreeRootUUID == null) {
            return false;
        }

        // No event is posted for the split either; the result comes from AllyTree unchanged.
        return AllyTree.splitOwnershipTree(subTreeRootUUID);
    }

    /**
     * Perform maintenance on the ally tree
     */
    public static void performMaintenance() {
        AllyTree.performMaintenance();
    }

    /**
     * Get detailed tree information
     */
    public static Map<String, Object> getDetailedTreeInfo() {
        Map<String, Object> info = new HashMap<>();
        
        // Get root owners
        Set<UUID> roots = AllyTree.getAllRootOwners();
        Map<String, List<String>> trees = new HashMap<>();
        // For each root, the UUIDs that getPlayersInTree returns are stored as strings under the
        // root's string key.
        for (UUID root : roots) {
            Set<UUID> treePlayers = AllyTree.getPlayersInTree(root);
            List<String> playerStrings = new ArrayList<>();
            for (UUID player : treePlayers) {
                playerStrings.add(player.toString());
            }
            trees.put(root.toString(), playerStrings);
        }
        
        // rootOwners holds a count, while trees holds the per-root lists. The two totals are
        // copied from getStatistics, which is called once for each key, so both values are left as
        // whatever objects the map holds.
        info.put("rootOwners", roots.size());
        info.put("trees", trees);
        info.put("totalPlayers", AllyTree.getStatistics().get("totalPlayers"));
        info.put("totalAllyRelationships", AllyTree.getStatistics().get("totalAllyRelationships"));
        
        return info;
    }
}
