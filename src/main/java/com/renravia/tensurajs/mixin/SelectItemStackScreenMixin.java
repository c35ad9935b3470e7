/*
 * When the item-selection screen accepts a stack that is a skill icon carrying a skill id, copies
 * that id into the "skill_id" SkillConfig of a ConfigGroup held by the screen's callback. The
 * group is found by scanning the callback's fields reflectively, and its values are searched by id
 * and type. Any failure is logged at debug level, and the screen's own accept logic still runs
 * afterwards.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.client.SkillIconSearchMode;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.config.ItemStackConfig;
import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to set skill_id when creating SkillIcon items from search/inventory mode.
 */
@Mixin(SelectItemStackScreen.class)
public class SelectItemStackScreenMixin {
    
    @Shadow(remap = false)
    @Final
    private ItemStackConfig config;
    
    @Shadow(remap = false)
    @Final
    private ConfigCallback callback;
    
    /**
     * The selected stack is read when the player accepts, so the id comes from the final choice.
     */
    @Shadow(remap = false)
    private ItemStack current;
    
    /**
     * Runs at HEAD and never cancels, so doAccept continues unchanged whether or not the id was
     * set.
     */
    @Inject(method = "doAccept", at = @At("HEAD"), remap = false)
    private void onAcceptSkillIcon(CallbackInfo ci) {
        if (!SkillIconSearchMode.isSkillIcon(current)) {
            return;
        }
        
        ResourceLocation skillId = SkillIconSearchMode.getSkillId(current);
        if (skillId == null) {
            return; // No skill ID stored
        }
        
        // Try to set skill_id in the creator using reflection
        try {
            // Try to get the creator field
            Field creatorField = null;
            // Only fields declared on the callback's runtime class are scanned; inherited fields
            // are not.
            Field[] fields = callback.getClass().getDeclaredFields();
            for (Field field : fields) {
                // The second test also matches fields declared as a supertype such as Object, so
                // the first such field is taken and the instanceof check below filters it.
                if (field.getType() == ConfigGroup.class || field.getType().isAssignableFrom(ConfigGroup.class)) {
                    creatorField = field;
                    break;
                }
            }
            
            if (creatorField != null) {
                creatorField.setAccessible(true);
                Object creator = creatorField.get(callback);
                if (creator instanceof ConfigGroup) {
                    ConfigGroup group = (ConfigGroup) creator;
                    // Find skill_id config value using the id field
                    for (ConfigValue<?> value : group.getValues()) {
                        // Only the first value matching both id and type is updated; later matches
                        // are left untouched.
                        if (value.id != null && value.id.equals("skill_id") && value instanceof SkillConfig) {
                            SkillConfig skillConfig = (SkillConfig) value;
                            skillConfig.value = skillId;
                            TensuraJS.LOGGER.debug("SelectItemStackScreenMixin: Set skill_id to {} when selecting skill icon", skillId);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reflection errors are swallowed here, so an unset skill_id produces only a debug log
            // line.
            TensuraJS.LOGGER.debug("SelectItemStackScreenMixin: Could not set skill_id: " + e.getMessage());
        }
    }
    
}
