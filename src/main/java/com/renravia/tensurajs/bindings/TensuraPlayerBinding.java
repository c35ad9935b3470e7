package com.renravia.tensurajs.bindings;

import com.github.manasmods.tensura.race.Race;
import com.renravia.tensurajs.capability.ITensuraJSCapability;

import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * JavaScript binding for Tensura player/entity operations
 */
public class TensuraPlayerBinding {
	/**
	 * Every method in this class returns 0, false, null or an empty result for a null argument
	 * instead of throwing. Aura, magicule and soul values are read only from players; any other
	 * entity reads as 0.
	 */
	public static double getCurrentAura(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getAura(player);
		}
		
		return 0;
	}

	/**
	 * The base aura serves as the maximum. A player without the capability reads 0.0, which makes
	 * getAuraPercentage return 0 and makes setAura clamp every value to 0.
	 */
	public static double getMaxAura(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
					.map(capability -> capability.getBaseAura())
					.orElse(0.0);
		}
		
		return 0;
	}

	public static double getAuraPercentage(Object entity) {
		if (entity == null) return 0;
		
		double current = getCurrentAura(entity);
		double max = getMaxAura(entity);
		
		// The max > 0 guard avoids dividing by zero. Example: 25 of 200 gives 12.5. Nothing caps
		// the result at 100.
		if (max > 0) return (current / max) * 100.0;
		return 0;
	}

	public static boolean setAura(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		// The old value is read before the write so the event can report both old and new values.
		double oldAura = getCurrentAura(entity);
		double maxAura = getMaxAura(entity);
		
		// Clamp between 0 and max aura
		double newAura = Math.max(0, Math.min(amount, maxAura));
		
		// With the clamp above, 150 against a maximum of 100 is stored as 100, and -5 is stored as
		// 0. Sync runs after the write and before the event is posted.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.setAura(player, newAura);
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post aura change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AURA_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS(
						entityWrapper, oldAura, newAura, maxAura, false
				)
		);
		
		return true;
	}

	/**
	 * Add aura to entity (clamps to max range)
	 * 
	 * @param entity The entity to modify aura on
	 * @param amount The amount of aura to add (can be negative to subtract)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean addAura(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double oldAura = getCurrentAura(entity);
		double maxAura = getMaxAura(entity);
		// A negative amount subtracts, and the result always stays within 0 and the maximum.
		// Example: 80 + 50 with max 100 gives 100, and 30 - 50 gives 0.
		double newAura = Math.max(0, Math.min(oldAura + amount, maxAura));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.setAura(player, newAura);
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post aura change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AURA_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS(
						entityWrapper, oldAura, newAura, maxAura, false
				)
		);
		
		return true;
	}

	/**
	 * Set maximum aura for entity
	 * 
	 * @param entity The entity to modify max aura on
	 * @param maxAura The new maximum aura value
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setMaxAura(Object entity, double maxAura) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double oldMaxAura = getMaxAura(entity);
		// A negative maximum is raised to 0.
		double newMaxAura = Math.max(0, maxAura);
		
		// Set the base aura (this will be the new max)
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setBaseAura(newMaxAura, player));
		
		// The base value is written only when the capability is present, but sync and the event
		// run either way. Current aura is not touched, so the event repeats it as both the old and
		// the new value.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post aura change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AURA_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS(
						entityWrapper, getCurrentAura(entity), getCurrentAura(entity), newMaxAura, false
				)
		);
		
		return true;
	}

	/**
	 * Add to maximum aura for entity
	 * 
	 * @param entity The entity to modify max aura on
	 * @param amount The amount to add to max aura (can be negative to subtract)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean addMaxAura(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double currentMax = getMaxAura(entity);
		// Example: max 100 with amount -150 gives 0, never a negative maximum.
		double newMaxAura = Math.max(0, currentMax + amount);
		
		// Set new base aura
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setBaseAura(newMaxAura, player));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post aura change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AURA_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS(
						entityWrapper, getCurrentAura(entity), getCurrentAura(entity), newMaxAura, false
				)
		);
		
		return true;
	}

	/**
	 * Set aura as percentage of maximum
	 * 
	 * @param entity The entity to modify aura on
	 * @param percentage The percentage of max aura to set (0-100)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setAuraPercentage(Object entity, double percentage) {
		if (entity == null) return false;
		
		double maxAura = getMaxAura(entity);
		// The percentage is not limited here. 150 gives 1.5 times the max, which setAura clamps
		// back to the max, and a negative percentage ends as 0. Non-players read max 0 and then
		// fail inside setAura.
		double targetAura = (percentage / 100.0) * maxAura;
		
		return setAura(entity, targetAura);
	}

	/**
	 * Get current magicule for entity
	 * 
	 * @param entity The entity to check
	 * @return Current magicule points, 0 if invalid entity
	 */
	public static double getCurrentMagicule(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getMagicule(player);
		}
		
		return 0;
	}

	/**
	 * Get maximum magicule for entity
	 * 
	 * @param entity The entity to check
	 * @return Maximum magicule points, 0 if invalid entity
	 */
	public static double getMaxMagicule(Object entity) {
		// The base magicule serves as the maximum, with 0.0 when the capability is absent. The
		// same consequences as for aura follow for the percentage and the setters.
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
					.map(capability -> capability.getBaseMagicule())
					.orElse(0.0);
		}
		
		return 0;
	}

	/**
	 * Get magicule as percentage of maximum
	 * 
	 * @param entity The entity to check
	 * @return Percentage of max magicule (0-100), 0 if invalid entity
	 */
	public static double getMagiculePercentage(Object entity) {
		if (entity == null) return 0;
		
		double current = getCurrentMagicule(entity);
		double max = getMaxMagicule(entity);
		
		// The max > 0 guard avoids dividing by zero. Example: 50 of 400 gives 12.5.
		if (max > 0) return (current / max) * 100.0;
		return 0;
	}

	/**
	 * Set current magicule for entity (clamps to 0-max range)
	 * 
	 * @param entity The entity to modify magicule on
	 * @param amount The new magicule value
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setMagicule(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double oldMagicule = getCurrentMagicule(entity);
		double maxMagicule = getMaxMagicule(entity);
		
		// Clamp between 0 and max magicule
		double newMagicule = Math.max(0, Math.min(amount, maxMagicule));
		
		// The value was clamped to 0 and the maximum before this write. The old value was read
		// first so the event carries both.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.setMagicule(player, newMagicule);
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post magicule change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_MAGICULE_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS(
						entityWrapper, oldMagicule, newMagicule, maxMagicule, false
				)
		);
		
		return true;
	}

	/**
	 * Add magicule to entity (clamps to max range)
	 * 
	 * @param entity The entity to modify magicule on
	 * @param amount The amount of magicule to add (can be negative to subtract)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean addMagicule(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double oldMagicule = getCurrentMagicule(entity);
		double maxMagicule = getMaxMagicule(entity);
		// Example: 300 + 200 with max 400 gives 400, and 100 - 200 gives 0.
		double newMagicule = Math.max(0, Math.min(oldMagicule + amount, maxMagicule));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.setMagicule(player, newMagicule);
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post magicule change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_MAGICULE_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS(
						entityWrapper, oldMagicule, newMagicule, maxMagicule, false
				)
		);
		
		return true;
	}

	/**
	 * Set maximum magicule for entity
	 * 
	 * @param entity The entity to modify max magicule on
	 * @param maxMagicule The new maximum magicule value
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setMaxMagicule(Object entity, double maxMagicule) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double oldMaxMagicule = getMaxMagicule(entity);
		// A negative maximum is raised to 0.
		double newMaxMagicule = Math.max(0, maxMagicule);
		
		// Set the base magicule (this will be the new max)
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setBaseMagicule(newMaxMagicule, player));
		
		// Current magicule is left unchanged, so the event repeats it as both the old and the new
		// value.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post magicule change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_MAGICULE_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS(
						entityWrapper, getCurrentMagicule(entity), getCurrentMagicule(entity), newMaxMagicule, false
				)
		);
		
		return true;
	}

	/**
	 * Add to maximum magicule for entity
	 * 
	 * @param entity The entity to modify max magicule on
	 * @param amount The amount to add to max magicule (can be negative to subtract)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean addMaxMagicule(Object entity, double amount) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		double currentMax = getMaxMagicule(entity);
		// Example: max 400 with amount -500 gives 0.
		double newMaxMagicule = Math.max(0, currentMax + amount);
		
		// Set new base magicule
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setBaseMagicule(newMaxMagicule, player));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post magicule change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_MAGICULE_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS(
						entityWrapper, getCurrentMagicule(entity), getCurrentMagicule(entity), newMaxMagicule, false
				)
		);
		
		return true;
	}

	/**
	 * Set magicule as percentage of maximum
	 * 
	 * @param entity The entity to modify magicule on
	 * @param percentage The percentage of max magicule to set (0-100)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setMagiculePercentage(Object entity, double percentage) {
		if (entity == null) return false;
		
		double maxMagicule = getMaxMagicule(entity);
		// The percentage is not limited; setMagicule clamps the resulting target.
		double targetMagicule = (percentage / 100.0) * maxMagicule;
		
		return setMagicule(entity, targetMagicule);
	}

	/**
	 * Get current EP (Magicule + Aura combined)
	 * 
	 * @param entity The entity to check
	 * @return Current EP values, 0 if invalid entity
	 */
	public static double getCurrentEP(Object entity) {
		if (entity == null) return 0;
		
		double currentMagicule = getCurrentMagicule(entity);
		double currentAura = getCurrentAura(entity);
		
		// For non-players both parts read 0, so the sum is 0.
		return currentMagicule + currentAura;
	}

	/**
	 * Get true EP (base EP for players, EP for other living entities)
	 * 
	 * @param entity The entity to check
	 * @return True EP value, 0 if invalid entity
	 */
	public static double getTrueEP(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			// Players report their base EP, other living entities report their EP capability, and
			// anything else reports 0.
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getBaseEP(player);
		} else if (entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
			return com.github.manasmods.tensura.capability.ep.TensuraEPCapability.getEP(livingEntity);
		}
		
		return 0;
	}

	/**
	 * Get maximum EP (Max Magicule + Max Aura combined)
	 * 
	 * @param entity The entity to check
	 * @return Maximum EP/Magicule values, 0 if invalid entity
	 */
	public static double getMaxEP(Object entity) {
		if (entity == null) return 0;
		
		double maxMagicule = getMaxMagicule(entity);
		double maxAura = getMaxAura(entity);
		
		return maxMagicule + maxAura;
	}

	/**
	 * Set total EP for entity (distributes proportionally between magicule and aura)
	 * 
	 * @param entity The entity to set EP on
	 * @param amount The total EP value to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setEP(Object entity, double amount) {
		if (entity == null) return false;
		
		double maxMagicule = getMaxMagicule(entity);
		double maxAura = getMaxAura(entity);
		double totalMaxEP = maxMagicule + maxAura;
		
		// Without any maximum there is no ratio to split by, so nothing is written and false is
		// returned. This also covers non-players, whose maxima both read as 0.
		if (totalMaxEP <= 0) return false;
		
		// Distribute proportionally based on max values
		double magiculeRatio = maxMagicule / totalMaxEP;
		double auraRatio = maxAura / totalMaxEP;
		
		// Example: max magicule 300 and max aura 100 give ratios 0.75 and 0.25, so an amount of
		// 200 becomes 150 magicule and 50 aura. Each setter then clamps to its own maximum, so any
		// amount above the total max EP fills both to the top.
		double newMagicule = amount * magiculeRatio;
		double newAura = amount * auraRatio;
		
		// Both setters always run, each posting its own change event, before the two results are
		// combined.
		boolean magiculeSet = setMagicule(entity, newMagicule);
		boolean auraSet = setAura(entity, newAura);
		
		return magiculeSet && auraSet;
	}

	/**
	 * Get permanent owner UUID of an entity
	 * 
	 * @param entity The entity to check
	 * @return Owner UUID or null if no permanent owner
	 */
	public static java.util.UUID getOwner(Object entity) {
		if (entity == null) return null;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
			return com.github.manasmods.tensura.capability.ep.TensuraEPCapability.getPermanentOwner(livingEntity);
		}
		
		return null;
	}

	/**
	 * Get permanent owner of an entity as a string
	 * 
	 * @param entity The entity to check
	 * @return Owner UUID as string or null if no permanent owner
	 */
	public static String getOwnerName(Object entity) {
		if (entity == null) return null;
		
		java.util.UUID ownerUUID = getOwner(entity);
		if (ownerUUID == null) return null;
		
		// Return the UUID as string
		return ownerUUID.toString();
	}

	/**
	 * Set permanent owner of an entity
	 * 
	 * @param entity The entity to set owner for
	 * @param owner The owner UUID to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setOwner(Object entity, java.util.UUID owner) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		// The previous owner is read before the write so the event can carry it. The event is
		// posted for any non-null entity, not only for living ones.
		java.util.UUID oldOwner = getOwner(entity);
		
		if (entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.getFrom(livingEntity)
					.ifPresent(capability -> capability.setPermanentOwner(owner));
			
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.sync(livingEntity);
		}
		
		// Post owner change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_OWNER_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerOwnerChangeEventJS(
						entityWrapper, oldOwner, owner, false, 0
				)
		);
		
		return true;
	}

	/**
	 * Set permanent owner of an entity by name
	 * 
	 * @param entity The entity to set owner for
	 * @param ownerName The owner name to set
	 * @return always false
	 */
	public static boolean setOwner(Object entity, String ownerName) {
		if (entity == null) return false;
		
		// Owner names are not resolved, so this never succeeds
		return false;
	}

	/**
	 * Set temporary owner of an entity
	 * 
	 * @param entity The entity to set temporary owner for
	 * @param owner The temporary owner UUID to set
	 * @param duration Duration passed on with the owner change event
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setTemporaryOwner(Object entity, java.util.UUID owner, int duration) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		java.util.UUID oldOwner = getOwner(entity);
		
		if (entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
			// This writes the same permanent-owner field as setOwner. Only the event's temporary
			// flag and duration mark this owner as temporary.
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.getFrom(livingEntity)
					.ifPresent(capability -> capability.setPermanentOwner(owner));
			
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.sync(livingEntity);
		}
		
		// Post owner change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_OWNER_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerOwnerChangeEventJS(
						entityWrapper, oldOwner, owner, true, duration
				)
		);
		
		return true;
	}

	/**
	 * Remove owner of an entity
	 * 
	 * @param entity The entity to remove owner from
	 * @return true if successful, false if invalid entity
	 */
	public static boolean removeOwner(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		// The previous owner is captured before clearing.
		java.util.UUID oldOwner = getOwner(entity);
		
		if (entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
			// Storing null clears the owner, so getOwner returns null afterwards.
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.getFrom(livingEntity)
					.ifPresent(capability -> capability.setPermanentOwner(null));
			
			com.github.manasmods.tensura.capability.ep.TensuraEPCapability.sync(livingEntity);
		}
		
		// Post owner change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_OWNER_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerOwnerChangeEventJS(
						entityWrapper, oldOwner, null, false, 0
				)
		);
		
		return true;
	}

	/**
	 * Get entity name
	 * 
	 * @param entity The entity to get name from
	 * @return Entity name or null if invalid entity
	 */
	public static String getName(Object entity) {
		if (entity == null) return null;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.getName();
	}

	/**
	 * Set entity name
	 * 
	 * @param entity The entity to set name on
	 * @param name The new name
	 * @return always false
	 */
	public static boolean setName(Object entity, String name) {
		if (entity == null || name == null) return false;
		
		String oldName = getName(entity);
		
		// Renaming is not supported, so this never succeeds
		return false;
	}

	/**
	 * Get soul points for player
	 * 
	 * @param entity The entity to check
	 * @return Soul points, 0 if invalid entity
	 */
	public static int getSoulPoints(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
					.map(capability -> capability.getSoulPoints())
					.orElse(0);
		}
		
		return 0;
	}

	/**
	 * Set soul points for player
	 * 
	 * @param entity The entity to set soul points on
	 * @param points The new soul points value
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setSoulPoints(Object entity, int points) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		int oldPoints = getSoulPoints(entity);
		// Negative input is stored as 0, and the event carries the clamped value.
		int newPoints = Math.max(0, points);
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setSoulPoints(newPoints));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post soul point change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_SOUL_POINT_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerSoulPointChangeEventJS(
						entityWrapper, oldPoints, newPoints
				)
		);
		
		return true;
	}

	/**
	 * Add soul points for player
	 * 
	 * @param entity The entity to add soul points to
	 * @param points The soul points to add (can be negative to subtract)
	 * @return true if successful, false if invalid entity
	 */
	public static boolean addSoulPoints(Object entity, int points) {
		if (entity == null) return false;
		
		int currentPoints = getSoulPoints(entity);
		// This clamps here and again in setSoulPoints. Non-players read 0 and then fail in
		// setSoulPoints.
		int newPoints = Math.max(0, currentPoints + points);
		
		return setSoulPoints(entity, newPoints);
	}

	/**
	 * Check if entity is awakened (Demon Lord or Hero)
	 * 
	 * @param entity The entity to check
	 * @return true if awakened, false otherwise
	 */
	public static boolean isAwakened(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			// Only true demon lord or true hero status counts; a seed or an egg does not.
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.isTrueDemonLord(player) ||
				   com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.isTrueHero(player);
		}
		
		return false;
	}

	/**
	 * Post an awakening change event for entity
	 * 
	 * @param entity The entity to post the awakening change for
	 * @param awakened The new awakened state reported in the event
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setAwakened(Object entity, boolean awakened) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		// A non-player never gets this far, so oldAwakened reflects the player's true demon lord
		// or true hero state.
		boolean oldAwakened = isAwakened(entity);
		
		// Only the event is posted; the awakened state itself is not changed here
		
		// Post awakening change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AWAKENING_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAwakeningChangeEventJS(
						entityWrapper, oldAwakened, awakened, false
				)
		);
		
		// One with allies in the ally tree is an ally awakening.
		if (obf.AllyTree.getAllyCount(player.m_20148_()) > 0) {
			com.renravia.tensurajs.events.TensuraJSEvents.ALLY_AWAKENING.post(
					new com.renravia.tensurajs.events.ally.AllyAwakeningEventJS(
							entityWrapper, oldAwakened, awakened, "none", System.currentTimeMillis(),
							false, "none", 0, "none", false, 0
					)
			);
		}
		
		return true;
	}

	/**
	 * Temporarily block awakening for entity
	 * 
	 * @param entity The entity to block awakening for
	 * @param blocked Whether to block awakening
	 * @return true if successful, false if invalid entity
	 */
	public static boolean blockAwakening(Object entity, boolean blocked) {
		if (entity == null) return false;
		
		// No state changes and the entity need not be a player. Old and new awakened values in the
		// event are equal, so the blocked flag is the only value that differs.
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		
		// Post awakening change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_AWAKENING_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerAwakeningChangeEventJS(
						entityWrapper, isAwakened(entity), isAwakened(entity), blocked
				)
		);
		
		return true;
	}

	/**
	 * Check if two entities are allies (FTB Parties/Teams, owner relationships)
	 * 
	 * @param entity1 First entity
	 * @param entity2 Second entity
	 * @return true if entities are allies, false otherwise
	 */
	public static boolean isAlly(Object entity1, Object entity2) {
		if (entity1 == null || entity2 == null) return false;
		
		EntityWrapper wrapper1 = EntityWrapper.wrap(entity1);
		EntityWrapper wrapper2 = EntityWrapper.wrap(entity2);
		
		java.util.UUID uuid1 = wrapper1.getUUID();
		java.util.UUID uuid2 = wrapper2.getUUID();
		
		// Check FTB Parties/Teams integration
		if (uuid1 != null && uuid2 != null) {
			// Any exception from the team check is swallowed below, so the owner checks still run.
			// The team check is skipped entirely when either UUID is null.
			try {
				if (com.renravia.tensurajs.ftbteams.AllyIntegrationHandler.areFTBTeamsAllies(uuid1, uuid2)) {
					return true;
				}
			} catch (Exception e) {
				// Team check failed; fall back to owner relationships
			}
		}
		
		// Check owner relationships (pets, summons, etc.)
		if (entity1 != null && entity2 != null) {
			// Ownership makes allies when both share a non-null owner, or when one's stored owner
			// equals the other's UUID. Two unowned entities are never allies by this path.
			java.util.UUID owner1 = getOwner(entity1);
			java.util.UUID owner2 = getOwner(entity2);
			
			// Same owner = allies
			if (owner1 != null && owner2 != null && owner1.equals(owner2)) {
				return true;
			}
			
			// One entity is the owner of the other
			if (owner1 != null && owner1.equals(wrapper2.getUUID())) {
				return true;
			}
			
			if (owner2 != null && owner2.equals(wrapper1.getUUID())) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Check if entity is owned by another entity
	 * 
	 * @param ownedEntity The entity that might be owned
	 * @param ownerEntity The potential owner
	 * @return true if ownedEntity is owned by ownerEntity, false otherwise
	 */
	public static boolean isOwnedBy(Object ownedEntity, Object ownerEntity) {
		// Only the stored permanent owner is compared; team membership plays no part.
		if (ownedEntity == null || ownerEntity == null) return false;
		
		EntityWrapper ownedWrapper = EntityWrapper.wrap(ownedEntity);
		EntityWrapper ownerWrapper = EntityWrapper.wrap(ownerEntity);
		
		// Use TensuraEPCapability owner system
		java.util.UUID ownerUUID = getOwner(ownedEntity);
		
		if (ownerUUID != null && ownerUUID.equals(ownerWrapper.getUUID())) {
			return true;
		}
		
		return false;
	}

	/**
	 * Check if entity owns another entity
	 * 
	 * @param ownerEntity The potential owner
	 * @param ownedEntity The entity that might be owned
	 * @return true if ownerEntity owns ownedEntity, false otherwise
	 */
	public static boolean owns(Object ownerEntity, Object ownedEntity) {
		if (ownedEntity == null || ownerEntity == null) return false;
		
		// This is the reverse of isOwnedBy
		return isOwnedBy(ownedEntity, ownerEntity);
	}

	/**
	 * Check if entities share the same owner
	 * 
	 * @param entity1 First entity
	 * @param entity2 Second entity
	 * @return true if entities share the same owner, false otherwise
	 */
	public static boolean hasSameOwner(Object entity1, Object entity2) {
		if (entity1 == null || entity2 == null) return false;
		
		java.util.UUID owner1 = getOwner(entity1);
		java.util.UUID owner2 = getOwner(entity2);
		
		// Two unowned entities do not count as sharing an owner.
		if (owner1 != null && owner2 != null && owner1.equals(owner2)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Get all allies of an entity
	 * 
	 * @param entity The entity to get allies for
	 * @return Currently always an empty list
	 */
	public static java.util.List<Object> getAllies(Object entity) {
		if (entity == null) return new java.util.ArrayList<>();
		
		java.util.List<Object> allies = new java.util.ArrayList<>();
		
		getOwner(entity);
		
		// Ally lookup is not implemented; the list stays empty
		
		return allies;
	}

	/**
	 * Get all entities owned by an entity
	 * 
	 * @param entity The entity to get owned entities for
	 * @return Currently always an empty list
	 */
	public static java.util.List<Object> getOwnedEntities(Object entity) {
		if (entity == null) return new java.util.ArrayList<>();
		
		java.util.List<Object> ownedEntities = new java.util.ArrayList<>();
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		java.util.UUID entityUUID = entityWrapper.getUUID();
		
		// Owned entity lookup is not implemented; the list stays empty
		
		return ownedEntities;
	}

	/**
	 * Check if entity is killed by an ally
	 * 
	 * @param victim The victim entity
	 * @param killer The potential ally killer
	 * @return true if killer is an ally of the victim, false otherwise
	 */
	public static boolean isAllyKill(Object victim, Object killer) {
		if (victim == null || killer == null) return false;
		
		return isAlly(victim, killer);
	}

	/**
	 * Check if a death involves an ally
	 * 
	 * @param entity The entity that died
	 * @param killer The entity that killed it
	 * @return with a killer, whether it is an ally; otherwise whether the entity has an owner
	 */
	public static boolean isAllyDeath(Object entity, Object killer) {
		if (entity == null) return false;
		
		// With a killer, check whether it is an ally
		if (killer != null) {
			// With a killer, the result depends only on alliance. Without one, any owned entity
			// counts.
			return isAlly(entity, killer);
		}
		
		// Otherwise check whether the entity has an owner
		return getOwner(entity) != null;
	}

	/**
	 * Check if an awakening involves the entity's owner
	 * 
	 * @param entity The entity that awakened
	 * @param killer The entity that killed it
	 * @return with a killer, whether it owns the entity; otherwise whether the entity has an owner
	 */
	public static boolean isAllyAwakening(Object entity, Object killer) {
		if (entity == null) return false;
		
		// With a killer, check whether it owns the entity
		if (killer != null) {
			// With a killer, only direct ownership by that killer counts, not shared owners or
			// teams.
			return isOwnedBy(entity, killer);
		}
		
		// Otherwise check whether the entity has an owner
		return getOwner(entity) != null;
	}

	/**
	 * Get ally relationship type between two entities
	 * 
	 * @param entity1 First entity
	 * @param entity2 Second entity
	 * @return Relationship type as string ("self", "owned_by", "owns", "same_owner", "not_ally", "unknown")
	 */
	public static String getAllyRelationship(Object entity1, Object entity2) {
		if (entity1 == null || entity2 == null) return "unknown";
		
		EntityWrapper wrapper1 = EntityWrapper.wrap(entity1);
		EntityWrapper wrapper2 = EntityWrapper.wrap(entity2);
		
		// Check if they're the same entity
		if (wrapper1.getUUID().equals(wrapper2.getUUID())) {
			return "self";
		}
		
		// Check various relationship types
		if (isOwnedBy(entity1, entity2)) {
			return "owned_by";
		}
		
		if (owns(entity1, entity2)) {
			return "owns";
		}
		
		if (hasSameOwner(entity1, entity2)) {
			return "same_owner";
		}
		
		return "not_ally";
	}

	/**
	 * Get detailed ally information
	 * 
	 * @param entity1 First entity
	 * @param entity2 Second entity
	 * @return Map with detailed ally information
	 */
	public static java.util.Map<String, Object> getAllyData(Object entity1, Object entity2) {
		// A null argument gives an empty map. Otherwise all eleven keys are present, and the owner
		// keys hold null when there is no owner.
		if (entity1 == null || entity2 == null) return new java.util.HashMap<>();
		
		java.util.Map<String, Object> data = new java.util.HashMap<>();
		
		// Basic relationship
		data.put("relationship", getAllyRelationship(entity1, entity2));
		data.put("is_ally", isAlly(entity1, entity2));
		data.put("is_owned_by", isOwnedBy(entity1, entity2));
		data.put("owns", owns(entity1, entity2));
		data.put("has_same_owner", hasSameOwner(entity1, entity2));
		
		// Entity information
		EntityWrapper wrapper1 = EntityWrapper.wrap(entity1);
		EntityWrapper wrapper2 = EntityWrapper.wrap(entity2);
		
		data.put("entity1_name", wrapper1.getName());
		data.put("entity2_name", wrapper2.getName());
		data.put("entity1_id", wrapper1.getUUID().toString());
		data.put("entity2_id", wrapper2.getUUID().toString());
		
		// Owner information
		java.util.UUID owner1 = getOwner(entity1);
		java.util.UUID owner2 = getOwner(entity2);
		data.put("entity1_owner", owner1 != null ? owner1.toString() : null);
		data.put("entity2_owner", owner2 != null ? owner2.toString() : null);
		
		return data;
	}

	/**
	 * Get hero egg status for player
	 * 
	 * @param entity The entity to check
	 * @return true if has hero egg, false otherwise
	 */
	public static boolean isHeroEgg(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			// An absent capability reads as false.
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
					.map(capability -> capability.isHeroEgg())
					.orElse(false);
		}
		
		return false;
	}

	/**
	 * Set hero egg status for player
	 * 
	 * @param entity The entity to set hero egg status on
	 * @param heroEgg The hero egg status to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setHeroEgg(Object entity, boolean heroEgg) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		boolean oldHeroEgg = isHeroEgg(entity);
		
		// The flag is written only when the capability is present. Sync and the event run
		// regardless, even if the value was already set.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setHeroEgg(heroEgg));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post hero egg change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_HERO_EGG_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerHeroEggChangeEventJS(
						entityWrapper, oldHeroEgg, heroEgg, false
				)
		);
		
		return true;
	}

	/**
	 * Get demon lord seed status for player
	 * 
	 * @param entity The entity to check
	 * @return true if has demon lord seed, false otherwise
	 */
	public static boolean isDemonLordSeed(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (entityWrapper.getEntity() instanceof Player player) {
			return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
					.map(capability -> capability.isDemonLordSeed())
					.orElse(false);
		}
		
		return false;
	}

	/**
	 * Set demon lord seed status for player
	 * 
	 * @param entity The entity to set demon lord seed status on
	 * @param demonLordSeed The demon lord seed status to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setDemonLordSeed(Object entity, boolean demonLordSeed) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		boolean oldDemonLordSeed = isDemonLordSeed(entity);
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setDemonLordSeed(demonLordSeed));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post demon lord seed change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_DEMON_LORD_SEED_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerDemonLordSeedChangeEventJS(
						entityWrapper, oldDemonLordSeed, demonLordSeed, false
				)
		);
		
		return true;
	}

	/**
	 * Grant hero egg to player
	 * 
	 * @param entity The entity to grant hero egg to
	 * @return true if successful, false if invalid entity
	 */
	public static boolean grantHeroEgg(Object entity) {
		if (entity == null) return false;
		
		// Delegates so that sync and the change event happen exactly as in setHeroEgg.
		return setHeroEgg(entity, true);
	}

	/**
	 * Grant demon lord seed to player
	 * 
	 * @param entity The entity to grant demon lord seed to
	 * @return true if successful, false if invalid entity
	 */
	public static boolean grantDemonLordSeed(Object entity) {
		if (entity == null) return false;
		
		// Delegates so that sync and the change event happen exactly as in setDemonLordSeed.
		return setDemonLordSeed(entity, true);
	}

	/**
	 * Block hero egg status for entity
	 * 
	 * @param entity The entity to block hero egg for
	 * @param blocked Whether to block hero egg
	 * @return true if successful, false if invalid entity
	 */
	public static boolean blockHeroEgg(Object entity, boolean blocked) {
		if (entity == null) return false;
		
		// No state changes and the entity need not be a player. Old and new values in the event
		// are equal, so only the blocked flag differs.
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		
		// Post hero egg change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_HERO_EGG_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerHeroEggChangeEventJS(
						entityWrapper, isHeroEgg(entity), isHeroEgg(entity), blocked
				)
		);
		
		return true;
	}

	/**
	 * Block demon lord seed status for entity
	 * 
	 * @param entity The entity to block demon lord seed for
	 * @param blocked Whether to block demon lord seed
	 * @return true if successful, false if invalid entity
	 */
	public static boolean blockDemonLordSeed(Object entity, boolean blocked) {
		if (entity == null) return false;
		
		// No state changes and the entity need not be a player. Old and new values in the event
		// are equal, so only the blocked flag differs.
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		
		// Post demon lord seed change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_DEMON_LORD_SEED_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerDemonLordSeedChangeEventJS(
						entityWrapper, isDemonLordSeed(entity), isDemonLordSeed(entity), blocked
				)
		);
		
		return true;
	}

	/**
	 * Check if entity is a player
	 * 
	 * @param entity The entity to check
	 * @return true if entity is a player, false otherwise
	 */
	public static boolean isPlayer(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.isPlayer();
	}

	/**
	 * Check if entity is a living entity
	 * 
	 * @param entity The entity to check
	 * @return true if entity is living, false otherwise
	 */
	public static boolean isLivingEntity(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.isLivingEntity();
	}

	/**
	 * Get entity health
	 * 
	 * @param entity The entity to get health from
	 * @return Current health, 0 if invalid entity
	 */
	public static double getHealth(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.getHealth();
	}

	/**
	 * Get entity max health
	 * 
	 * @param entity The entity to get max health from
	 * @return Maximum health, 0 if invalid entity
	 */
	public static double getMaxHealth(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.getMaxHealth();
	}

	/**
	 * Get entity health as percentage
	 * 
	 * @param entity The entity to get health percentage from
	 * @return Health percentage, 0 if invalid entity
	 */
	public static double getHealthPercentage(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		return entityWrapper.getHealthPercentage();
	}

	/**
	 * Get prestige level for player
	 * 
	 * @param entity The entity to check
	 * @return Prestige level, 0 if invalid entity
	 */
	public static int getPrestige(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return 0;
		
		// Prestige is stored as the capability's reset counter.
		return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getResetCounter(player);
	}

	/**
	 * Set prestige level for player
	 * 
	 * @param entity The entity to set prestige on
	 * @param prestige The prestige level to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setPrestige(Object entity, int prestige) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		int oldPrestige = getPrestige(entity);
		
		// The value is stored as given, with no lower bound. The event carries the requested value
		// rather than a value re-read after the write.
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.ifPresent(capability -> capability.setResetCounter(prestige));
		
		com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(player);
		
		// Post prestige change event
		com.renravia.tensurajs.events.TensuraJSEvents.PLAYER_PRESTIGE_CHANGE.post(
				new com.renravia.tensurajs.events.player.PlayerPrestigeChangeEventJS(
						entityWrapper, oldPrestige, prestige
				)
		);
		
		return true;
	}

	/**
	 * Get Majin status for entity
	 * 
	 * @param entity The entity to check
	 * @return true if Majin, false otherwise
	 */
	public static boolean isMajin(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity)) return false;
		
		// This applies to any living entity, not only players.
		return com.github.manasmods.tensura.capability.ep.TensuraEPCapability.isMajin(livingEntity);
	}

	/**
	 * Get Chaos status for entity
	 * 
	 * @param entity The entity to check
	 * @return true if Chaos, false otherwise
	 */
	public static boolean isChaos(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof net.minecraft.world.entity.LivingEntity livingEntity)) return false;
		
		// This applies to any living entity, not only players.
		return com.github.manasmods.tensura.capability.ep.TensuraEPCapability.isChaos(livingEntity);
	}

	/**
	 * Check if player is in spiritual form
	 * 
	 * @param entity The entity to check
	 * @return true if in spiritual form, false otherwise
	 */
	public static boolean isSpiritualForm(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.isSpiritualForm(player);
	}

	/**
	 * Check if player has divine race
	 * 
	 * @param entity The entity to check
	 * @return true if divine, false otherwise
	 */
	public static boolean isDivine(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		Race race = 
				com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getRace(player);
		
		// A player whose race is null is neither divine nor spiritual.
		return race != null && race.isDivine();
	}

	/**
	 * Check if player has spiritual race
	 * 
	 * @param entity The entity to check
	 * @return true if spiritual, false otherwise
	 */
	public static boolean isSpiritual(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		Race race = 
				com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getRace(player);
		
		return race != null && race.isSpiritual();
	}

	/**
	 * Get TRMysticism spirit status for player
	 * 
	 * @param entity The entity to check
	 * @return true if TRMysticism spirit, false otherwise
	 */
	public static boolean isTRMysticismSpirit(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		// Spirit status is kept in this mod's own capability under a string key. A player without
		// that capability reads as false.
		ITensuraJSCapability capability = com.renravia.tensurajs.capability.TensuraJSCapabilities.getCapabilityOrNull(player);
		if (capability == null) return false;
		
		return capability.getBoolean("trmysticism_spirit");
	}

	/**
	 * Set TRMysticism spirit status for player
	 * 
	 * @param entity The entity to set spirit status on
	 * @param spirit The spirit status to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setTRMysticismSpirit(Object entity, boolean spirit) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		ITensuraJSCapability capability = com.renravia.tensurajs.capability.TensuraJSCapabilities.getCapabilityOrNull(player);
		if (capability == null) return false;
		
		// Nothing is synced after this write, unlike the Tensura setters above.
		capability.setBoolean("trmysticism_spirit", spirit);
		return true;
	}

	/**
	 * Get TRMysticism soul quality for player
	 * 
	 * @param entity The entity to check
	 * @return Soul quality, 0 if invalid entity
	 */
	public static int getTRMysticismSoulQuality(Object entity) {
		if (entity == null) return 0;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return 0;
		
		// Soul quality comes from the TRMysticism capability and reads 0 when that capability is
		// absent.
		return io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability.getFrom(player)
				.map(capability -> capability.getSoulQuality())
				.orElse(0);
	}

	/**
	 * Set TRMysticism soul quality for player
	 * 
	 * @param entity The entity to set soul quality on
	 * @param quality The soul quality to set
	 * @return true if successful, false if invalid entity
	 */
	public static boolean setTRMysticismSoulQuality(Object entity, int quality) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		return io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability.getFrom(player)
				.map(capability -> {
					capability.setSoulQuality(quality);
					// Sync is called only for server-side players.
					if (player instanceof net.minecraft.server.level.ServerPlayer) {
						io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability.sync(player);
					}
					// The returned boolean reports whether the capability was present, because map
					// runs only in that case.
					return true;
				})
				.orElse(false);
	}

	/**
	 * Get comprehensive player status summary
	 * 
	 * @param entity The entity to check
	 * @return Status summary string
	 */
	public static String getPlayerStatusSummary(Object entity) {
		if (entity == null) return "Invalid entity";
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		// Non-players get a fixed string rather than an empty summary.
		if (!(entityWrapper.getEntity() instanceof Player)) return "Not a player";
		
		StringBuilder status = new StringBuilder();
		status.append("Status: ");
		
		// Check various conditions
		if (isMajin(entity)) status.append("Majin ");
		if (isChaos(entity)) status.append("Chaos ");
		if (isDivine(entity)) status.append("Divine ");
		if (isSpiritual(entity)) status.append("Spiritual ");
		if (isSpiritualForm(entity)) status.append("SpiritualForm ");
		if (isTRMysticismSpirit(entity)) status.append("TRMysticismSpirit ");
		
		// An unchanged prefix means no flag applied. Example: an ordinary player with no soul
		// quality yields "Status: Normal".
		if (status.toString().equals("Status: ")) {
			status.append("Normal");
		}
		
		// Add soul quality if available
		double soulQuality = getTRMysticismSoulQuality(entity);
		if (soulQuality > 0) {
			status.append(" (Soul: ").append(soulQuality).append(")");
		}
		
		// trim drops the space left after the last flag when no soul quality follows.
		return status.toString().trim();
	}

	/**
	 * Get Blessed status for player
	 * 
	 * @param entity The entity to check
	 * @return true if Blessed, false otherwise
	 */
	public static boolean isBlessed(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.map(capability -> capability.isBlessed())
				.orElse(false);
	}

	/**
	 * Get True Hero status for player
	 * 
	 * @param entity The entity to check
	 * @return true if True Hero, false otherwise
	 */
	public static boolean isTrueHero(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.map(capability -> capability.isTrueHero())
				.orElse(false);
	}

	/**
	 * Get True Demon Lord status for player
	 * 
	 * @param entity The entity to check
	 * @return true if True Demon Lord, false otherwise
	 */
	public static boolean isTrueDemonLord(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		return com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.getFrom(player)
				.map(capability -> capability.isTrueDemonLord())
				.orElse(false);
	}

	/**
	 * Check if player is in summoned form
	 * 
	 * @param entity The entity to check
	 * @return true if summoned, false otherwise
	 */
	public static boolean isTRMysticismSummoned(Object entity) {
		if (entity == null) return false;
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return false;
		
		ITensuraJSCapability capability = com.renravia.tensurajs.capability.TensuraJSCapabilities.getCapabilityOrNull(player);
		// Summoned status uses the same capability and key style as spirit status, and reads false
		// when the capability is absent.
		if (capability == null) return false;
		
		return capability.getBoolean("trmysticism_summoned");
	}

	/**
	 * Get Nightmare element for player
	 * 
	 * @param entity The entity to check
	 * @return Nightmare element, or "None" if invalid entity or no capability
	 */
	public static String getTRNightmareElement(Object entity) {
		if (entity == null) return "None";
		
		EntityWrapper entityWrapper = EntityWrapper.wrap(entity);
		if (!(entityWrapper.getEntity() instanceof Player player)) return "None";
		
		ITensuraJSCapability capability = com.renravia.tensurajs.capability.TensuraJSCapabilities.getCapabilityOrNull(player);
		// "None" is returned for null input, non-players and a missing capability alike.
		if (capability == null) return "None";
		
		return capability.getString("trnightmare_element");
	}

}
