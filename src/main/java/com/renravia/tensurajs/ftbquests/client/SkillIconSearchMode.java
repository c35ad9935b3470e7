/*
 * Adds a skills tab to FTB Library's item-stack picker by putting a singleton into
 * SelectItemStackScreen.modes when the class initialises. On first use, getAllItems builds one
 * ItemStack per registered skill. Each stack is tagged with the skill id under TensuraJSSkillIcon
 * and with an Icon texture path, and is named after the skill. isSkillIcon and getSkillId read
 * that tag back, so other code can recognise these stacks and recover the skill. The built list is
 * cached on the instance, and a failed build leaves the cache null so the next call tries again.
 */
package com.renravia.tensurajs.ftbquests.client;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftblibrary.config.ui.ItemSearchMode;
import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Search mode that lists skills in the "Select Icon" dialog
 */
public class SkillIconSearchMode implements ItemSearchMode
{
	/**
	 * Static initialisers run in textual order, so INSTANCE already exists when the static block
	 * below adds it.
	 */
	public static final SkillIconSearchMode INSTANCE = new SkillIconSearchMode();
	
	/**
	 * Null means the list has not been built yet or the last build failed.
	 */
	private List<ItemStack> skillsCache = null;
	
	static
	{
		// Add ourselves to the modes list when this class is loaded
		try
		{
			// The contains check keeps the mode from being listed twice if registration is reached
			// again.
			if (!SelectItemStackScreen.modes.contains(INSTANCE))
			{
				SelectItemStackScreen.modes.add(INSTANCE);
				TensuraJS.LOGGER.info("SkillIconSearchMode: Added to SelectItemStackScreen.modes via static initializer");
			}
		}
		catch (Exception e)
		{
			TensuraJS.LOGGER.warn("SkillIconSearchMode: Failed to add to SelectItemStackScreen.modes: " + e.getMessage());
		}
	}
	
	@Override
	public Icon getIcon()
	{
		return ItemIcon.getItemIcon(Items.f_42517_);  // Book icon
	}
	
	@Override
	public MutableComponent getDisplayName()
	{
		return Component.m_237115_("tensurajs.select_icon.skills");
	}
	
	@Override
	public Collection<ItemStack> getAllItems()
	{
		// Once the list is built, it is returned as-is, so skills registered afterwards do not
		// appear.
		if (skillsCache == null)
		{
			skillsCache = new ArrayList<>();
			try
			{
				Collection<ManasSkill> skillsCollection;
				try
				{
					// First try: get values directly
					skillsCollection = new ArrayList<>(SkillAPI.getSkillRegistry().getValues());
				}
				catch (Exception e)
				{
					TensuraJS.LOGGER.warn("SkillIconSearchMode: Failed to get skill registry snapshot, using synchronized access: " + e.getMessage());
					// Fall back to synchronized access
					skillsCollection = new ArrayList<>();
					// The fallback iterates the registry directly while holding the registry
					// object's monitor.
					synchronized (SkillAPI.getSkillRegistry())
					{
						for (ManasSkill skill : SkillAPI.getSkillRegistry())
						{
							skillsCollection.add(skill);
						}
					}
				}
				
				for (ManasSkill skill : skillsCollection)
				{
					if (skill == null)
						continue;
					
					ResourceLocation skillId = skill.getRegistryName();
					if (skillId == null)
						continue;
					
					// The item is looked up again for every skill. If no ftbquests:custom_icon
					// item is registered, the stack uses the fallback item instead.
					ResourceLocation iconMarkerId = new ResourceLocation("ftbquests", "custom_icon");
					Item iconMarker = ForgeRegistries.ITEMS.getValue(iconMarkerId);
					if (iconMarker == null)
					{
						iconMarker = Items.f_42517_;
					}
					
					ItemStack stack = new ItemStack(iconMarker);
					CompoundTag tag = stack.m_41784_();
					// isSkillIcon and getSkillId look for exactly this key, so the two must stay
					// in step.
					tag.m_128359_("TensuraJSSkillIcon", skillId.toString());
					
					// Store the icon texture for rendering
					ResourceLocation skillIcon = skill.getSkillIcon();
					// A skill without its own icon gets the book item texture path, so every stack
					// carries an Icon entry.
					if (skillIcon != null)
					{
						tag.m_128359_("Icon", skillIcon.toString());
					}
					else
					{
						tag.m_128359_("Icon", "minecraft:item/book");
					}
					
					stack.m_41714_(skill.getName());
					
					skillsCache.add(stack);
				}
			}
			catch (Exception e)
			{
				// Log the error but don't crash
				TensuraJS.LOGGER.error("SkillIconSearchMode: Error building skills cache: " + e.getMessage(), e);
				// Any partial list is discarded and the cache is reset, so the next call rebuilds
				// from scratch. This caller gets a fresh empty list.
				skillsCache = null;
				// Return empty list if we can't access the skill registry
				return new ArrayList<>();
			}
		}
		
		return skillsCache;
	}
	
	/**
	 * Check if an ItemStack is actually a skill icon
	 */
	public static boolean isSkillIcon(ItemStack stack)
	{
		// The tag is read only after both guards pass. Any stack that fails either guard is
		// reported as not a skill icon.
		if (stack.m_41619_() || !stack.m_41782_())
			return false;
		
		CompoundTag tag = stack.m_41783_();
		return tag.m_128441_("TensuraJSSkillIcon");
	}
	
	/**
	 * Get the skill ID from a skill icon ItemStack
	 */
	public static ResourceLocation getSkillId(ItemStack stack)
	{
		// Returns null for any stack that lacks the TensuraJSSkillIcon tag.
		if (!isSkillIcon(stack))
			return null;
		
		CompoundTag tag = stack.m_41783_();
		String id = tag.m_128461_("TensuraJSSkillIcon");
		// Parses the id string that getAllItems stored from the skill's registry name.
		return ResourceLocation.m_135820_(id);
	}
}
