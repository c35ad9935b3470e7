package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.loot.WeightedReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets RewardTable.readNetData carry on past reward type ids or rewards it cannot resolve,
 * dropping those entries instead of adding them.
 */
@Mixin(RewardTable.class)
public class RewardTableMixin {
    static {
        TensuraJS.LOGGER.info("RewardTableMixin: Mixin class loaded");
    }

    // Set to track dummy rewards so we can find and filter them later
    private final Set<Reward> dummyRewards = new HashSet<>();
    
    // Fix: If the reward type ID is invalid/corrupted, return a fallback instead of null
    @Redirect(
        method = {"readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V"}, 
        at = @At(
            value = "INVOKE", 
            target = "Lit/unimi/dsi/fastutil/ints/Int2ObjectOpenHashMap;get(I)Ljava/lang/Object;", 
            remap = false
        ), 
        remap = false
    )
    private Object redirectRewardTypeIdsGet(Int2ObjectOpenHashMap<RewardType> map, int intId) {
        // Applies to each Int2ObjectOpenHashMap.get(int) call in readNetData. Any id that cannot
        // be resolved yields RewardTypes.ITEM, and null is returned only if ITEM is null.
        TensuraJS.LOGGER.debug("RewardTable.readNetData: redirectRewardTypeIdsGet called with key={}, map.size()={}", intId, map.size());
        
        // If intId is negative, it's likely a buffer desync issue (reading garbage data)
        // Return ITEM reward type as fallback so the reward data can still be read
        if (intId < 0) {
            TensuraJS.LOGGER.error("RewardTable.readNetData: Received negative reward type intId {} (likely buffer desync). Map size: {}. Using ITEM reward type as fallback.", intId, map.size());
            RewardType fallback = RewardTypes.ITEM;
            if (fallback != null) {
                TensuraJS.LOGGER.debug("RewardTable.readNetData: Returning ITEM reward type for negative key {}", intId);
                return fallback;
            }
            TensuraJS.LOGGER.error("RewardTable.readNetData: ITEM reward type is null! Cannot provide fallback.");
            return null;
        }
        
        // If intId is suspiciously large (> 30), it's likely a buffer desync issue (reading garbage data)
        // This can happen when Tensura mod changes ItemStack serialization format
        // Return ITEM reward type as fallback
        if (intId > 30) {
            // The fixed cutoff is checked before the map size, so ids above 30 fall back even when
            // the map holds more entries.
            TensuraJS.LOGGER.error("RewardTable.readNetData: Received suspiciously large reward type intId {} (likely buffer desync from ItemStack serialization). Map size: {}. Using ITEM reward type as fallback.", intId, map.size());
            RewardType fallback = RewardTypes.ITEM;
            if (fallback != null) {
                TensuraJS.LOGGER.debug("RewardTable.readNetData: Returning ITEM reward type for large key {}", intId);
                return fallback;
            }
            TensuraJS.LOGGER.error("RewardTable.readNetData: ITEM reward type is null! Cannot provide fallback.");
            return null;
        }
        
        // Also check if intId is out of bounds
        if (intId >= map.size()) {
            // Ids are treated as dense from 0, so an id equal to the size falls back; with 12
            // types, id 12 gets ITEM.
            TensuraJS.LOGGER.warn("RewardTable.readNetData: Reward type intId {} is out of bounds (map size: {}). This may indicate a server/client reward type registration mismatch. Using ITEM reward type as fallback.", intId, map.size());
            RewardType fallback = RewardTypes.ITEM;
            if (fallback != null) {
                TensuraJS.LOGGER.debug("RewardTable.readNetData: Returning ITEM reward type for out-of-bounds key {}", intId);
                return fallback;
            }
            TensuraJS.LOGGER.error("RewardTable.readNetData: ITEM reward type is null! Cannot provide fallback.");
            return null;
        }
        
        try {
            TensuraJS.LOGGER.debug("RewardTable.readNetData: Calling map.get({}) for reward type lookup", intId);
            // Reached only for ids from 0 up to the smaller of 30 and size minus 1.
            RewardType result = map.get(intId);
            if (result == null) {
                TensuraJS.LOGGER.error("RewardTable.readNetData: Received null reward type for ID {} (map size: {}) - this usually means a custom reward type isn't registered on the client. Using fallback ITEM reward type to read buffer data.", intId, map.size());
                
                // Try to return ITEM reward type as fallback so we can at least read the buffer data
                RewardType fallback = RewardTypes.ITEM;
                if (fallback != null) {
                    TensuraJS.LOGGER.info("RewardTable.readNetData: Using ITEM reward type as fallback for missing type ID {}", intId);
                    return fallback;
                }
                
                TensuraJS.LOGGER.error("RewardTable.readNetData: ITEM reward type is also null! This should never happen.");
            } else {
                TensuraJS.LOGGER.debug("RewardTable.readNetData: Successfully retrieved reward type for intId {}: {}", intId, result.getClass().getSimpleName());
            }
            // Null here means both the lookup and ITEM were null; redirectProviderAccess then
            // receives that null.
            return result;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Catch ArrayIndexOutOfBoundsException specifically and return fallback
            TensuraJS.LOGGER.error("RewardTable.readNetData: ArrayIndexOutOfBoundsException when accessing reward type intId {} (map size: {}). Error: {}. Using ITEM reward type as fallback.", intId, map.size(), e.getMessage());
            TensuraJS.LOGGER.error("RewardTable.readNetData: Stack trace:", e);
            RewardType fallback = RewardTypes.ITEM;
            if (fallback != null) {
                return fallback;
            }
            return null;
        } catch (IndexOutOfBoundsException e) {
            // Also catch IndexOutOfBoundsException
            TensuraJS.LOGGER.error("RewardTable.readNetData: IndexOutOfBoundsException when accessing reward type intId {} (map size: {}). Error: {}. Using ITEM reward type as fallback.", intId, map.size(), e.getMessage());
            TensuraJS.LOGGER.error("RewardTable.readNetData: Stack trace:", e);
            RewardType fallback = RewardTypes.ITEM;
            if (fallback != null) {
                return fallback;
            }
            return null;
        }
    }
    
    // Utils: Add debug logging before and after VarInt read
    @Redirect(
        method = {"readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V"}, 
        at = @At(
            value = "INVOKE", 
            target = "Lnet/minecraft/network/FriendlyByteBuf;m_130242_()I", 
            remap = false
        ), 
        remap = false
    )
    private int safeReadVarInt(FriendlyByteBuf buffer) {
        // Redirects every m_130242_ call in readNetData, not only the type id, so every int read
        // this way is clamped the same way.
        TensuraJS.LOGGER.debug("RewardTable.readNetData: safeReadVarInt called, buffer.readableBytes()={}", buffer.readableBytes());
        
        // Wrap the VarInt read in a try-catch to handle buffer underflow and corruption
        try {
            int value = buffer.m_130242_();
            TensuraJS.LOGGER.debug("RewardTable.readNetData: Read VarInt value: {}", value);
            
            // If we get a suspiciously large value, the buffer is likely desynced
            if (value > 100) {
                // Values from -1000 to 100 inclusive pass through; 101 or -1001 becomes 0.
                TensuraJS.LOGGER.error("RewardTable.readNetData: Read suspiciously large VarInt value {} (likely buffer desync). Clamping to 0.", value);
                return 0; // Return 0 to skip this reward
            }
            
            // Values below -1000 are treated as a desynced buffer as well
            if (value < -1000) {
                TensuraJS.LOGGER.error("RewardTable.readNetData: Read suspiciously negative VarInt value {} (likely buffer desync). Clamping to 0.", value);
                return 0;
            }
            
            return value;
        } catch (IndexOutOfBoundsException e) {
            // Buffer underflow - the packet is truncated; return 0 instead of throwing
            TensuraJS.LOGGER.error("RewardTable.readNetData: Failed to read VarInt due to buffer desync (likely caused by Tensura mod's ItemStack serialization changes). Error: {}", e.getMessage());
            TensuraJS.LOGGER.error("RewardTable.readNetData: Buffer readableBytes: {}, Stack trace:", buffer.readableBytes(), e);
            TensuraJS.LOGGER.error("RewardTable.readNetData: Returning 0 as fallback. This may cause data corruption but prevents crash.");
            // Every failure path returns 0, so readNetData continues instead of throwing.
            return 0;
        } catch (Exception e) {
            // Catch any other exceptions during buffer reading
            TensuraJS.LOGGER.error("RewardTable.readNetData: Unexpected error reading VarInt: {}", e.getMessage(), e);
            TensuraJS.LOGGER.error("RewardTable.readNetData: Buffer readableBytes: {}, Stack trace:", buffer.readableBytes(), e);
            // Return 0 for safety
            return 0;
        }
    }
    
    // Fix: the reward type may be null when its provider is read; fall back to ITEM's provider
    @Redirect(
        method = {"readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V"}, 
        at = @At(
            value = "FIELD", 
            target = "Ldev/ftb/mods/ftbquests/quest/reward/RewardType;provider:Ldev/ftb/mods/ftbquests/quest/reward/RewardType$Provider;", 
            remap = false
        ), 
        remap = false
    )
    private RewardType.Provider redirectProviderAccess(RewardType type) {
        // If type is null, return ITEM's provider instead of null
        if (type == null) {
            // A null type gets ITEM's provider, so the create call that follows still has a
            // provider.
            TensuraJS.LOGGER.error("RewardTable.readNetData: type is null when accessing provider! Using ITEM fallback.");
            var fallback = RewardTypes.ITEM;
            if (fallback != null) {
                return fallback.provider;
            }
            // If ITEM is also null, return a provider that creates null (shouldn't happen)
            return quest -> {
                TensuraJS.LOGGER.warn("RewardTable.readNetData: Creating null reward as last resort");
                return null;
            };
        }
        // Otherwise return the normal provider
        return type.provider;
    }
    
    // Fix: Create a dummy reward before the WeightedReward constructor executes
    // This prevents NPE in WeightedReward constructor when reward is null
    @ModifyVariable(
        method = {"readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V"}, 
        at = @At(
            value = "INVOKE", 
            target = "Ldev/ftb/mods/ftbquests/quest/loot/WeightedReward;<init>(Ldev/ftb/mods/ftbquests/quest/reward/Reward;F)V", 
            shift = At.Shift.BEFORE,
            remap = false
        ), 
        ordinal = 0, 
        remap = false
    )
    private Reward replaceNullRewardBeforeConstructor(Reward reward) {
        // A null reward is swapped for a fresh ITEM reward bound to fakeQuest and recorded in
        // dummyRewards, so the WeightedReward constructor gets a non-null value.
        if (reward == null) {
            TensuraJS.LOGGER.debug("RewardTable.readNetData: Replacing null reward with dummy reward before WeightedReward constructor");
            try {
                // Get ITEM provider to create a dummy reward that won't be null
                var provider = RewardTypes.ITEM.provider;
                Reward dummyReward = provider.create(((RewardTable) (Object) this).fakeQuest);
                if (dummyReward != null) {
                    // Track this dummy reward so we can filter it out later
                    dummyRewards.add(dummyReward);
                } else {
                    // If ITEM provider also returns null, return null and handle in add()
                    return null;
                }
                return dummyReward;
            } catch (Exception e) {
                // On any failure the reward stays null and goes to the constructor unchanged.
                TensuraJS.LOGGER.error("RewardTable.readNetData: Failed to create dummy reward: " + e.getMessage());
                return null;
            }
        }
        // Otherwise return the reward as-is
        return reward;
    }
    
    // Modify the list.add() call to skip null and dummy rewards
    @Redirect(
        method = {"readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V"}, 
        at = @At(
            value = "INVOKE", 
            target = "Ljava/util/List;add(Ljava/lang/Object;)Z",
            remap = false
        ), 
        remap = false
    )
    private boolean skipNullReward(List<WeightedReward> rewardsList, Object value) {
        // Dummy rewards are found by set membership; each one is removed once seen, so the set
        // does not keep growing across reads.
        if (value instanceof WeightedReward wr) {
            // Check if reward is null OR if it's a dummy reward we created
            if (wr.reward == null || dummyRewards.contains(wr.reward)) {
                // Skip null rewards and dummy rewards - don't add them to the list
                TensuraJS.LOGGER.debug("RewardTable.readNetData: Preventing null/dummy reward from being added to rewards list");
                dummyRewards.remove(wr.reward); // Clean up tracking
                // Returning false reports that nothing was added; the entry is left out of the
                // table.
                return false;
            }
        }
        // Otherwise, call add() normally
        return rewardsList.add((WeightedReward) value);
    }
}
