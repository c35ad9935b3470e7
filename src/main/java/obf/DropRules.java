package obf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What a dying player keeps, and what /clear leaves: items scripts keep or force to drop, and
 * whole-inventory rules (the inventory mixins ask them). The kept stacks are handed to the respawned
 * player in the same slots. The keepInventory game rule keeps everything, as the game does.
 */
@Mod.EventBusSubscriber(modid = "tensurajs")
public final class DropRules {
    // Copy-on-write: the rules are read while a player dies.
    private static final List<ItemRule> ITEM_RULES = new CopyOnWriteArrayList<>();
    private static final List<ItemRule> FORCE_DROP_RULES = new CopyOnWriteArrayList<>();
    private static final List<InventoryRule> INVENTORY_RULES = new CopyOnWriteArrayList<>();

    private DropRules() {
    }

    /** An item rule: the stacks it matches, for the players it applies to (null: every player). */
    public record ItemRule(Predicate<ItemStack> item, Predicate<Player> player) {
        boolean matches(Player dying, ItemStack stack) {
            return (player == null || player.test(dying)) && item.test(stack);
        }
    }

    /**
     * A whole-inventory rule for the players its condition matches (null: every player): with no
     * filter it keeps everything, with keepOnly only what that matches, with except everything but
     * what that matches.
     */
    public static final class InventoryRule {
        private final Predicate<Player> condition;
        private final Predicate<ItemStack> keepOnly;
        private final Predicate<ItemStack> except;

        public InventoryRule(Predicate<Player> condition) {
            this(condition, null, null);
        }

        public InventoryRule(Predicate<Player> condition, Predicate<ItemStack> keepOnly, Predicate<ItemStack> except) {
            this.condition = condition;
            this.keepOnly = keepOnly;
            this.except = except;
        }

        private boolean appliesTo(Player player) {
            return condition == null || condition.test(player);
        }

        public boolean shouldKeepInventory(Player player) {
            return keepOnly == null && except == null && appliesTo(player);
        }

        boolean keeps(Player player, ItemStack stack) {
            return appliesTo(player) && (keepOnly != null ? keepOnly.test(stack) : except == null || !except.test(stack));
        }
    }

    public static void registerItemRule(ItemRule rule) {
        ITEM_RULES.add(rule);
    }

    public static void registerForceDropRule(ItemRule rule) {
        FORCE_DROP_RULES.add(rule);
    }

    public static void registerInventoryRule(InventoryRule rule) {
        INVENTORY_RULES.add(rule);
    }

    public static void clearRules() {
        ITEM_RULES.clear();
        FORCE_DROP_RULES.clear();
        INVENTORY_RULES.clear();
    }

    public static boolean hasRules() {
        return !ITEM_RULES.isEmpty() || !FORCE_DROP_RULES.isEmpty() || !INVENTORY_RULES.isEmpty();
    }

    public static List<InventoryRule> getInventoryRules() {
        return INVENTORY_RULES;
    }

    /** A forced drop wins over an item rule, which wins over the inventory rules. Gives the same answer when asked again. */
    public static boolean shouldKeepItem(Player player, ItemStack stack) {
        if (stack.m_41619_() || FORCE_DROP_RULES.stream().anyMatch(rule -> rule.matches(player, stack))) {
            return false;
        }
        return ITEM_RULES.stream().anyMatch(rule -> rule.matches(player, stack))
                || INVENTORY_RULES.stream().anyMatch(rule -> rule.keeps(player, stack));
    }

    /**
     * The kept stacks stay in the dead player's inventory (InventoryDropPreventionMixin keeps them from dropping), and
     * the respawned player gets them in the same slots. Under keepInventory the game has copied everything already.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.isWasDeath() && !event.getOriginal().f_19853_.m_46469_().m_46207_(GameRules.f_46133_)) {
            event.getEntity().m_150109_().m_36006_(event.getOriginal().m_150109_());
        }
    }
}
