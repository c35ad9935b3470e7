// Stand-in for CustomNPCs' items (outside code): the NPC wand, which CustomNPCsLagFixMixin looks for in a player's hand.
// Loaded like a mod (id customnpcs in ModList), it registers the wand as customnpcs:npcwand.
package noppes.npcs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class CustomItems {
    public static Item wand;

    @SubscribeEvent
    public static void load(FMLCommonSetupEvent event) {
        ModList.get().add("customnpcs");
        wand = new Item(new ResourceLocation("customnpcs", "npcwand"));
        ForgeRegistries.ITEMS.register(wand.getId(), wand);
    }
}
