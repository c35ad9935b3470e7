/*
 * Defines a single-step FTB Quests task that is satisfied when the player's spirit level for one
 * of seven elementals, read through TensuraSkillCapability, is at least level. The spirit is
 * stored as a resource id such as tensura:fire_spirit. getElementalId maps the id's path to an
 * elemental index from 0 to 6, getSpiritIdFromElemental maps an index back to an id, and the
 * config dropdown edits the index through these two. getProgress recomputes the result from the
 * online player until the task is completed, and submitTask stores it. When consume resolves to
 * true, completing the task sets that spirit level to 0 and syncs the capability.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class SpiritTask extends Task {
    
    public ResourceLocation spiritId = new ResourceLocation("tensura", "fire_spirit");
    /**
     * Minimum spirit level; the config editor keeps it at 1 or above.
     */
    public int level = 1;
    public Tristate consume = Tristate.DEFAULT;
    
    public SpiritTask(Quest quest) {
        super(quest);
    }
    
    @Override
    public TaskType getType() {
        return FTBQuestsIntegration.SPIRIT_TASK;
    }
    
    @Override
    public long getMaxProgress() {
        return 1L;
    }
    
    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("spirit_id", spiritId.toString());
        nbt.m_128405_("level", level);
        consume.write(nbt, "consume");
    }
    
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        spiritId = new ResourceLocation(nbt.m_128461_("spirit_id"));
        level = nbt.m_128451_("level");
        consume = Tristate.read(nbt, "consume");
    }
    
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130085_(spiritId);
        // Order must match readNetData: id, level, consume.
        buffer.writeInt(level);
        consume.write(buffer);
    }
    
    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        spiritId = buffer.m_130281_();
        level = buffer.readInt();
        consume = Tristate.read(buffer);
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        // The dropdown edits an index, not the id: the current id is turned into an index for
        // display, and each pick becomes a tensura:<name>_spirit id. An id with no known name
        // gives -1, which is not among the dropdown values.
        config.addEnum("spirit_elemental", getElementalId(), v -> spiritId = getSpiritIdFromElemental(v), getSpiritElementalNameMap())
            .setNameKey("tensurajs.task.spirit.spirit_elemental");
        config.addInt("level", level, v -> level = v, 1, 1, Integer.MAX_VALUE)
            .setNameKey("tensurajs.task.spirit.level");
        config.addEnum("consume", consume, v -> consume = v, Tristate.NAME_MAP)
            .setNameKey("tensurajs.task.spirit.consume");
    }
    
    // Dropdown of elemental ids 0-6, labelled with the elemental's name
    private NameMap<Integer> getSpiritElementalNameMap() {
        return NameMap.of(0, Arrays.asList(0, 1, 2, 3, 4, 5, 6))
            .id(e -> {
                // "Unknown" is used only if byId returns null for an index.
                MagicElemental elemental = MagicElemental.byId(e);
                return elemental != null ? elemental.getName().getString() : "Unknown";
            })
            .create();
    }

    private ResourceLocation getSpiritIdFromElemental(int elementalId) {
        // Inverse of getElementalId for the standard names; an index outside 0..6 falls back to
        // fire, so 9 gives tensura:fire_spirit.
        String spiritName = switch (elementalId) {
            case 0 -> "darkness";
            case 1 -> "earth";
            case 2 -> "fire";
            case 3 -> "light";
            case 4 -> "space";
            case 5 -> "water";
            case 6 -> "wind";
            default -> "fire";
        };
        return new ResourceLocation("tensura", spiritName + "_spirit");
    }
    
    private int getElementalId(ResourceLocation spiritId) {
        // Only the path is examined, so the namespace does not matter. For example,
        // tensura:water_spirit gives 5, and flame_spirit and dark_spirit are accepted alongside
        // fire_spirit and darkness_spirit; anything else returns -1.
        String path = spiritId.m_135815_();
        if (path.endsWith("_spirit")) {
            String elementalName = path.substring(0, path.length() - "_spirit".length()).toLowerCase();
            switch (elementalName) {
                case "fire", "flame" -> { return 2; }
                case "water" -> { return 5; }
                case "wind" -> { return 6; }
                case "earth" -> { return 1; }
                case "darkness", "dark" -> { return 0; }
                case "light" -> { return 3; }
                case "space" -> { return 4; }
            }
        }
        return -1;
    }

    private boolean hasSpirit(ServerPlayer player) {
        if (player == null || spiritId == null) return false;
        
        int elementalId = getElementalId(spiritId);
        // Ids that map to no elemental are never satisfied, whatever the player's levels are.
        if (elementalId < 0 || elementalId > 6) return false;
        
        int playerLevel = TensuraSkillCapability.getSpiritLevel(player, elementalId);
        // Inclusive: a level of 2 is met by a spirit level of 2 or more.
        return playerLevel >= level;
    }
    
    private int getElementalId() {
        return getElementalId(spiritId);
    }
    
    public boolean consumesSpirit() {
        return consume.get(quest.chapter.file.defaultTeamConsumeItems);
    }
    
    @Override
    public boolean checkOnLogin() {
        return false;
    }
    
    @Override
    public long getProgress(TeamData data) {
        if (data.isCompleted(this)) {
            return 1L;
        }
        
        ServerPlayer player = null;
        // Only a server-side quest file can resolve the player; otherwise progress reads as 0
        // until the task is completed.
        if (data.file instanceof ServerQuestFile serverFile) {
            player = serverFile.server.m_6846_().m_11259_(data.uuid);
        }
        
        if (player == null) return 0L;
        
        if (!consumesSpirit() && !hasSpirit(player)) {
            return 0L;
        }
        
        // Gives 1 whenever the player currently meets the level, whether or not the spirit will be
        // consumed.
        return hasSpirit(player) ? 1L : 0L;
    }
    
    @Override
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        if (teamData.isCompleted(this)) {
            return;
        }
        
        if (hasSpirit(player)) {
            teamData.setProgress(this, 1);
            
            // Consumption sets that elemental's spirit level to 0 and then syncs the capability;
            // the index check skips ids that map to no elemental.
            if (consumesSpirit() && teamData.isCompleted(this)) {
                int elementalId = getElementalId();
                if (elementalId >= 0 && elementalId <= 6) {
                    TensuraSkillCapability.getFrom(player).ifPresent(cap -> {
                        cap.setSpiritLevel(player, elementalId, 0);
                    });
                    TensuraSkillCapability.sync(player);
                }
            }
        } else if (!consumesSpirit()) {
            // A non-consuming task clears progress when the level is not met, while a consuming
            // task keeps what it has.
            teamData.setProgress(this, 0L);
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public Component getAltTitle() {
        int elementalId = getElementalId();
        if (elementalId >= 0 && elementalId <= 6) {
            // Known elementals show their name followed by the level, for example "<name> (Lv.
            // 2)"; any other id shows the raw id string instead.
            net.minecraft.network.chat.MutableComponent elementalName = MagicElemental.byId(elementalId).getName().m_6881_();
            return elementalName.m_130946_(" (Lv. " + level + ")");
        }
        return Component.m_237113_(spiritId.toString() + " (Lv. " + level + ")");
    }
}
