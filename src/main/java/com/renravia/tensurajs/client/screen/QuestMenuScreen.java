/*
 * Shows a quest browser: five category tabs, a searchable scrolling list and a detail panel whose
 * single button takes, submits items for or claims the selected quest. Every list rebuild goes
 * through refreshQuestList, which reads the tab and search text, refills QuestList, selects its
 * first row and relabels the button through updateQuestActionButton. Scrolling is held as pixels
 * inside QuestList and as whole rows in scrollOffset, and the wheel, drag and scrollbar code
 * convert between the two. With an integrated server, actions run QuestManager calls on the server
 * thread and wait for them; otherwise they send QuestActionPacket messages.
 */
package com.renravia.tensurajs.client.screen;

import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.capability.quest.IQuestCapability;
import com.renravia.tensurajs.client.quest.ClientQuestData;
import com.renravia.tensurajs.quest.Quest;
import com.renravia.tensurajs.quest.QuestManager;
import com.renravia.tensurajs.quest.QuestProgress;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Quest menu screen drawn on a 256x256 texture.
 * - Tabs use invisible buttons as click areas, and the active tab's icon is drawn over the tab row.
 * - Quest list, scroll button and quest detail panel are placed at fixed offsets inside the GUI.
 */
public class QuestMenuScreen extends Screen {

    /**
     * Background sheet drawn 256 by 256 at guiLeft, guiTop by the render override; every other
     * texture in this screen is created fresh at each draw call.
     */
    private static final ResourceLocation BG = new ResourceLocation("tensurajs", "textures/gui/quest_menu.png");

    private final int xSize = 256;
    private final int ySize = 256;
    /**
     * Top-left corner of the panel, computed in m_7856_; every hit box, widget position and draw
     * position is an offset from these two, so they must be set before any input or render code
     * runs.
     */
    private int guiLeft, guiTop;

    // Tabs
    private final String[] tabs = {"Daily", "Weekly", "Monthly", "One Time", "Prestige"};
    /**
     * Index into tabs, read by getQuestsForActiveTab and getTabIconTexture, so it must stay within
     * 0..4; m_7856_ enforces that when restoring it from lastActiveTab.
     */
    private int activeTab = 0;
    /**
     * Cleared and refilled each time m_7856_ runs, so a rebuild does not keep hit areas from the
     * previous layout.
     */
    private final List<InvisibleButton> tabButtons = new ArrayList<>();

    // Quest list
    private QuestList questList;
    /**
     * Package-private so QuestList's click handler can assign it directly; null means the list is
     * empty, which makes the button show Take Quest with f_93623_ false and the detail panel show
     * its placeholder.
     */
    Quest selectedQuest = null;

    // Search
    private String searchText = "";
    private EditBox searchBox;

    // Quest action button
    private Button questActionButton;

    // Data
    private final List<Quest> allQuests = new ArrayList<>();

    // Scrollbar
    private int scrollOffset = 0;
    /**
     * scrollOffset counts whole rows scrolled, while maxScrollOffset is how many rows lie beyond
     * the six that fit; with 10 entries it is 4. Both are recomputed by updateScrollbar and
     * updateScrollbarFromList.
     */
    private int maxScrollOffset = 0;
    /**
     * Counts render calls so the action button is relabelled every 20th frame.
     */
    private int refreshCounter = 0;

    // Scrollbar dragging
    private boolean isScrolling = false;
    /**
     * Absolute y of the scroll button's top edge, written only by updateScrollbar and read by both
     * the click hit test and drawScrollbar, so the drawn button and its clickable area stay
     * aligned.
     */
    private int scrollBarY = 0;

    // Persist UI state between screen reopens
    private static int lastActiveTab = 0;
    /**
     * Static so the values outlive this instance: the m_7861_ override writes them and the next
     * m_7856_ reads them back. The quest is remembered by title, not by id.
     */
    private static String lastSelectedQuestTitle = null;
    private static double lastScrollAmount = 0;

    /**
     * Only the title component is set here; all layout and state restoring waits for m_7856_.
     */
    public QuestMenuScreen() {
        super(Component.m_237113_("Quests").m_130940_(ChatFormatting.WHITE));
    }

    /**
     * Lays everything out and restores state: centers the panel, rebuilds tab hit areas, search
     * box and action button, replaces QuestList, then restores tab, scroll and selected quest. The
     * order matters: activeTab is restored before the list is filled because refreshQuestList
     * reads it, and the scroll is reapplied after filling because QuestList clamps against its
     * current entry count.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Important: GUI base size is 256x256 in this asset set
        guiLeft = (this.f_96543_ - 256) / 2;
        // Centers the 256-pixel panel inside f_96543_ by f_96544_; with 480 by 300 this gives
        // guiLeft 112 and guiTop 22, and an odd leftover rounds down through integer division.
        guiTop = (this.f_96544_ - 256) / 2;

        tabButtons.clear();

        // Tab row geometry
        int tabStartX = guiLeft + 3;
        int tabY = guiTop + 3;
        int tabTotalWidth = 250; // total width of the tab area
        // 250 split over five tabs gives 50 pixels each, so tab i starts at guiLeft + 3 + 50i; a
        // sixth tab would shrink each to 41 and leave 4 pixels unused at the right.
        int tabWidth = tabTotalWidth / tabs.length;

        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int tabIndex = i;

            InvisibleButton button = new InvisibleButton(
                    tabStartX + i * tabWidth,
                    tabY,
                    tabWidth,
                    22,
                    (b) -> {
                        // The click stores the index both in the instance and in the static so a
                        // reopened screen starts on the same tab; refreshQuestList then rebuilds
                        // the list and selects its first quest.
                        activeTab = tabIndex;
                        lastActiveTab = tabIndex;
                        refreshQuestList();
                    }
            );

            tabButtons.add(button);
            m_142416_(button);
        }

        // Search box placement
        int searchBoxX = guiLeft + 11;
        int searchBoxY = guiTop + 36;

        searchBox = new EditBox(
                this.f_96547_,
                searchBoxX + 2,
                searchBoxY + 1,
                93,
                6,
                Component.m_237113_("Search...")
        );
        searchBox.m_94199_(50);
        searchBox.m_94144_(searchText);
        // The lambda handed to m_94151_ stores the new text and rebuilds the whole list, so each
        // call filters the category from scratch and moves the selection to the first match.
        searchBox.m_94151_((s) -> {
            searchText = s;
            refreshQuestList();
        });

        m_142416_(searchBox);

        // Quest action button
        int buttonX = guiLeft + 136;
        int buttonY = guiTop + 32;
        // Every click goes to handleQuestAction; the label and f_93623_ are set afterwards by
        // updateQuestActionButton, which refreshQuestList calls at its end.
        questActionButton = new Button(
                buttonX, buttonY, 101, 12,
                Component.m_237113_("Take Quest"),
                (button) -> handleQuestAction(),
                Button.f_93716_
        );
        m_142416_(questActionButton);

        // Create quest list widget (preserve previous selection / scroll using static values)
        int questListX = guiLeft + 8;
        int questListY = guiTop + 52;

        // A resize sets this screen up again; it keeps the quest and scroll it shows.
        if (questList != null) {
            // Runs only when an earlier list exists on this same instance, so the old list's
            // selection and pixel scroll are captured before it is replaced below.
            lastSelectedQuestTitle = selectedQuest != null ? selectedQuest.title : null;
            lastScrollAmount = questList.m_93517_();
        }

        // Keep selected tab if set previously
        activeTab = lastActiveTab;
        // Guards against a stale static index outside 0..4, which would make tabs[activeTab]
        // throw.
        if (activeTab < 0 || activeTab >= tabs.length) {
            activeTab = 0;
        }

        // Width 87 and height 127 give room for six full 20-pixel rows plus 7 pixels of a seventh;
        // the bottom is passed as top + 127.
        questList = new QuestList(this.f_96541_, 87, 127, questListY,
                questListY + 127, questListX);

        m_7787_(questList);
        // questList must already be assigned here, since refreshQuestList returns at once while it
        // is null.
        refreshQuestList();

        // Restore scroll
        if (questList != null) {
            // Applied only after filling, because the list clamps to entries * 20 - 127: restoring
            // 73 pixels into ten entries keeps 73, but into eight entries gives 33.
            questList.m_93410_(lastScrollAmount);
            updateScrollbarFromList();
        }

        // Restore selected quest by title if possible
        if (!questList.m_6702_().isEmpty()) {
            // refreshQuestList has already selected the first row; this loop moves the selection
            // to the quest whose title equals the saved one, and with duplicate titles the
            // earliest row wins.
            if (lastSelectedQuestTitle != null) {
                for (int i = 0; i < questList.m_6702_().size(); i++) {
                    QuestEntry entry = questList.getEntryAt(i);
                    if (entry != null && entry.getQuest().title.equals(lastSelectedQuestTitle)) {
                        questList.m_6987_(entry);
                        selectedQuest = entry.getQuest();
                        break;
                    }
                }
            }
            if (selectedQuest == null) {
                QuestEntry firstEntry = questList.getEntryAt(0);
                questList.m_6987_(firstEntry);
                if (firstEntry != null) selectedQuest = firstEntry.getQuest();
            }
            updateQuestActionButton();
        }
    }

    /**
     * Rebuilds the list for the active tab, filters it, and always selects the first row
     * afterwards, so callers that want another quest to stay selected must reselect it, as
     * handleQuestAction does with selectQuestById.
     */
    public void refreshQuestList() {
        if (questList == null) return;

        questList.clearEntriesPublic();

        List<Quest> filteredQuests = getQuestsForActiveTab();
        // Case-insensitive substring match on the title only: "wolf" keeps "Wolf Hunt" and "Lone
        // Wolf" but not a quest that mentions wolves only in its description. An empty search
        // keeps the whole category.
        if (!searchText.isEmpty()) {
            filteredQuests = filteredQuests.stream()
                    .filter(q -> q.title.toLowerCase().contains(searchText.toLowerCase()))
                    .collect(Collectors.toList());
        }

        for (Quest quest : filteredQuests) {
            questList.addQuestEntry(new QuestEntry.Entry(quest));
        }

        // Setting the scroll to its own value re-runs QuestList's clamp against the new entry
        // count, so a shorter filtered list never stays scrolled past its end.
        questList.m_93410_(questList.m_93517_());
        updateScrollbarFromList();

        if (!questList.m_6702_().isEmpty()) {
            QuestEntry firstEntry = questList.getEntryAt(0);
            questList.m_6987_(firstEntry);
            selectedQuest = firstEntry != null ? firstEntry.getQuest() : null;
        } else {
            selectedQuest = null;
        }

        updateQuestActionButton();
    }

    /**
     * Clamps scrollOffset to 0..maxScrollOffset and places the button proportionally along the
     * track. The track runs 129 pixels down from guiTop + 51 and the button is 13 tall, leaving
     * 116 pixels of travel: offset 2 of 4 puts the button 58 pixels down.
     */
    private void updateScrollbar() {
        if (questList == null) return;

        int totalEntries = questList.m_6702_().size();

        // Visible quest rows are determined by list height / entry height
        int entryHeight = 20;   // same as QuestList.ENTRY_HEIGHT
        int visibleCount = 127 / entryHeight; // evaluates to 6

        if (totalEntries > visibleCount) {
            // With ten entries and six visible rows this is 4; at six or fewer entries both values
            // are zeroed and the button sits at the track top.
            maxScrollOffset = totalEntries - visibleCount;
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
        } else {
            maxScrollOffset = 0;
            scrollOffset = 0;
        }

        // Update visual scroll button position
        int scrollTrackY = guiTop + 51;
        int scrollTrackHeight = (guiTop + 180) - scrollTrackY;
        int buttonHeight = 13;

        if (maxScrollOffset > 0) {
            double pct = scrollOffset / (double) maxScrollOffset;
            scrollBarY = scrollTrackY + (int)(pct * (scrollTrackHeight - buttonHeight));
        } else {
            scrollBarY = scrollTrackY;
        }
    }

    /**
     * Categories are the tab labels passed unchanged to QuestManager; without a client player the
     * result is empty, which leaves selectedQuest null after a refresh.
     */
    private List<Quest> getQuestsForActiveTab() {
        String activeCategory = tabs[activeTab];
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            return QuestManager.getQuestsForCategory(activeCategory);
        }
        return new ArrayList<>();
    }
    
    /**
     * Acts on selectedQuest according to its progress state. With an integrated server it reads
     * the server player's capability and runs submit and claim through QuestManager on the
     * server's executor; otherwise it reads the client player's capability and only sends
     * QuestActionPacket messages. Taking a quest is sent as a packet in both cases.
     */
    private void handleQuestAction() {
        System.out.println("[QuestMenuScreen] ===== handleQuestAction called =====");
        if (selectedQuest == null) {
            System.out.println("[QuestMenuScreen] ERROR: selectedQuest is null");
            return;
        }

        if (this.f_96541_ == null) {
            System.out.println("[QuestMenuScreen] ERROR: minecraft is null");
            return;
        }
        if (this.f_96541_.f_91074_ == null) {
            System.out.println("[QuestMenuScreen] ERROR: player is null");
            return;
        }

        System.out.println("[QuestMenuScreen] Quest ID: " + selectedQuest.questId);
        System.out.println("[QuestMenuScreen] Quest Title: " + selectedQuest.title);

        // An integrated server means single-player
        if (this.f_96541_.m_91092_() != null) {
            System.out.println("[QuestMenuScreen] Single-player mode detected");
            // Single-player: use integrated server and query the server-side player object
            ServerPlayer serverPlayer = this.f_96541_.m_91092_().m_6846_()
                    .m_11259_(this.f_96541_.f_91074_.m_20148_());
            
            // The server player is found by the client player's m_20148_ value; when none matches,
            // the player gets a chat error and nothing else happens.
            if (serverPlayer == null) {
                System.out.println("[QuestMenuScreen] ERROR: serverPlayer is null");
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§cError: Could not find server player"));
                return;
            }
            System.out.println("[QuestMenuScreen] Server player found: " + serverPlayer.m_7755_().getString());

            // Get quest capability from server player
            IQuestCapability questCap = com.renravia.tensurajs.capability.quest.QuestCapabilities.getCapabilityOrNull(serverPlayer);
            if (questCap == null) {
                System.out.println("[QuestMenuScreen] ERROR: questCap is null - capability not found!");
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§cError: Quest capability not found. This may be a bug."));
                return;
            }
            System.out.println("[QuestMenuScreen] Quest capability found");

            QuestProgress progress = questCap.getQuestProgress(selectedQuest.questId);

            // A missing progress record is treated the same as NOT_TAKEN, so a quest the player
            // has never touched is taken.
            if (progress == null || progress.state == QuestProgress.QuestState.NOT_TAKEN) {
                // Take quest via a packet to the server
                System.out.println("[QuestMenuScreen] Sending TAKE_QUEST packet to server");
                com.renravia.tensurajs.network.TensuraJSNetwork.CHANNEL.sendToServer(
                    new com.renravia.tensurajs.network.client2server.QuestActionPacket(
                        com.renravia.tensurajs.network.client2server.QuestActionPacket.ActionType.TAKE_QUEST,
                        selectedQuest.questId
                    )
                );
                
                // Update button on the client thread
                Minecraft.m_91087_().execute(() -> {
                    updateQuestActionButton();
                });
            } else if (progress.state == QuestProgress.QuestState.IN_PROGRESS) {
                System.out.println("[QuestMenuScreen] Quest is IN_PROGRESS");
                // Check if player is holding an item to submit
                ItemStack heldItem = this.f_96541_.f_91074_.m_21205_();
                // Submission is tried only when something is held and the quest lists item
                // requirements; if submitItems returns false, control falls through to the
                // requirement listing below.
                if (!heldItem.m_41619_() && !selectedQuest.requirements.items.isEmpty()) {
                    System.out.println("[QuestMenuScreen] Player is holding item: " + heldItem.m_41720_().toString());
                    // Try to submit the held item
                    String submitQuestId = selectedQuest.questId;
                    // supplyAsync with the integrated server as executor runs submitItems on the
                    // server's thread, and join blocks the client until it returns, so the outcome
                    // is known before the list is refreshed.
                    if (CompletableFuture.supplyAsync(() -> QuestManager.submitItems(serverPlayer, submitQuestId, heldItem), this.f_96541_.m_91092_()).join()) {
                        System.out.println("[QuestMenuScreen] ✓ Item submitted successfully");
                        this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§aItem submitted!"));
                        // refreshQuestList moves the selection to the first row, so the submitted
                        // quest is reselected by id before the button is relabelled.
                        refreshQuestList();
                        // Select the submitted quest again in the refreshed list
                        selectQuestById(submitQuestId);
                        updateQuestActionButton();
                        return;
                    }
                }
                // Show missing requirements
                System.out.println("[QuestMenuScreen] Showing missing requirements for quest");
                showMissingRequirements(serverPlayer, selectedQuest, progress);
                // Update button after checking requirements
                updateQuestActionButton();
            } else if (progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                System.out.println("[QuestMenuScreen] Claiming quest rewards...");
                // Store quest ID before claiming so we can select it again after list refresh
                String questIdToSelect = selectedQuest.questId;
                // Claims the same way, on the server's executor with the client waiting on join; a
                // false result leaves list and selection untouched and only posts a failure
                // message.
                if (CompletableFuture.supplyAsync(() -> QuestManager.claimQuest(serverPlayer, questIdToSelect), this.f_96541_.m_91092_()).join()) {
                    System.out.println("[QuestMenuScreen] ✓ Quest claimed successfully");
                    // Built before the refresh below, while selectedQuest still points at the
                    // claimed quest.
                    this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§aQuest rewards claimed: " + selectedQuest.title));
                    
                    // Refresh quest list to show updated state
                    refreshQuestList();
                    
                    // Find and select the quest we just claimed in the refreshed list
                    if (questIdToSelect != null) {
                        selectQuestById(questIdToSelect);
                        updateQuestActionButton();
                    }
                } else {
                    System.out.println("[QuestMenuScreen] ✗ Failed to claim quest");
                    this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§cFailed to claim quest rewards."));
                }
            } else if (progress.state == QuestProgress.QuestState.CLAIMED) {
                System.out.println("[QuestMenuScreen] Quest already claimed");
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§7This quest has already been claimed."));
            }
        } else {
            // Decisions here read the capability attached to the client player; each action only
            // sends a packet, and nothing in this branch waits for the server's result.
            System.out.println("[QuestMenuScreen] Multiplayer mode - sending network packet");
            // Multiplayer: send network packet to server
            var questCap = com.renravia.tensurajs.capability.quest.QuestCapabilities.getCapabilityOrNull(this.f_96541_.f_91074_);
            if (questCap == null) {
                System.out.println("[QuestMenuScreen] ERROR: questCap is null in multiplayer mode");
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§cError: Quest capability not found."));
                return;
            }

            QuestProgress progress = questCap.getQuestProgress(selectedQuest.questId);

            if (progress == null || progress.state == QuestProgress.QuestState.NOT_TAKEN) {
                // Take quest
                System.out.println("[QuestMenuScreen] Sending TAKE_QUEST packet");
                com.renravia.tensurajs.network.TensuraJSNetwork.CHANNEL.sendToServer(
                    new com.renravia.tensurajs.network.client2server.QuestActionPacket(
                        com.renravia.tensurajs.network.client2server.QuestActionPacket.ActionType.TAKE_QUEST,
                        selectedQuest.questId
                    )
                );
                
                // Update button on the client thread
                Minecraft.m_91087_().execute(() -> {
                    updateQuestActionButton();
                });
            } else if (progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                // Claim rewards
                System.out.println("[QuestMenuScreen] Sending CLAIM_QUEST packet");
                // No chat message or button update follows the claim packet; the every-20-frames
                // refresh in the render override is what relabels the button afterwards.
                com.renravia.tensurajs.network.TensuraJSNetwork.CHANNEL.sendToServer(
                    new com.renravia.tensurajs.network.client2server.QuestActionPacket(
                        com.renravia.tensurajs.network.client2server.QuestActionPacket.ActionType.CLAIM_QUEST,
                        selectedQuest.questId
                    )
                );
            } else if (progress.state == QuestProgress.QuestState.IN_PROGRESS) {
                System.out.println("[QuestMenuScreen] Quest in progress - showing progress");
                // Check if player is holding an item that can be submitted
                ItemStack heldItem = this.f_96541_.f_91074_.m_21205_();
                if (!heldItem.m_41619_() && !selectedQuest.requirements.items.isEmpty()) {
                    // The list shown after sending uses the capability's progress, unlike the
                    // branch below, which prefers ClientQuestData.
                    System.out.println("[QuestMenuScreen] Quest in progress - sending TAKE_QUEST packet to trigger item submission check");
                    // Send packet to server to trigger the item submission check
                    com.renravia.tensurajs.network.TensuraJSNetwork.CHANNEL.sendToServer(
                        new com.renravia.tensurajs.network.client2server.QuestActionPacket(
                            com.renravia.tensurajs.network.client2server.QuestActionPacket.ActionType.TAKE_QUEST,
                            selectedQuest.questId
                        )
                    );
                    
                    // Also show what's still remaining
                    showMissingRequirementsClientSide(selectedQuest, progress);
                } else {
                    System.out.println("[QuestMenuScreen] Quest in progress - showing missing requirements");
                    // Show missing requirements - prefer synced progress data from server
                    QuestProgress displayProgress = ClientQuestData.getInstance().getQuestProgress(selectedQuest.questId);
                    if (displayProgress != null) {
                        showMissingRequirementsClientSide(selectedQuest, displayProgress);
                    } else {
                        showMissingRequirementsClientSide(selectedQuest, progress);
                    }
                }
                
                // Update button after checking requirements
                updateQuestActionButton();
            } else if (progress.state == QuestProgress.QuestState.CLAIMED) {
                System.out.println("[QuestMenuScreen] Quest already claimed");
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§7This quest has already been claimed."));
            }
        }
        System.out.println("[QuestMenuScreen] ===== handleQuestAction finished =====");
    }
    
    /**
     * Checks and displays which requirements are still missing for a quest.
     */
    private void showMissingRequirements(ServerPlayer serverPlayer, Quest quest, QuestProgress progress) {
        // Collects lines from showMissingRequirementsInternal and prints them to the client
        // player's chat; an empty list, meaning every check passed, gives a single ready message
        // instead.
        System.out.println("[QuestMenuScreen] ===== Checking missing requirements =====");
        
        List<String> missingRequirements = new ArrayList<>();

        // Check all requirements using internal method
        showMissingRequirementsInternal(serverPlayer, quest, progress, missingRequirements);
        
        if (missingRequirements.isEmpty()) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§aAll requirements met! Quest is ready to claim."));
        } else {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§eMissing Requirements:"));
            for (String req : missingRequirements) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_(req));
            }
        }
    }
    
    /**
     * Client-side version of the requirements check using the given quest progress data.
     */
    private void showMissingRequirementsClientSide(Quest quest, QuestProgress progress) {
        // Lists every mob and item requirement, met or not, from the given progress and tracks
        // allComplete across both loops. Skill, EP, aura or magicule requirements add one note
        // line and clear allComplete, so the final ready message only appears for quests limited
        // to kills and items that are all met.
        System.out.println("[QuestMenuScreen] ===== Showing quest progress (client-side) =====");
        
        List<String> requirements = new ArrayList<>();
        boolean allComplete = true;
        
        // Check mob kills
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.mobKills.entrySet()) {
            int needed = entry.getValue();
            // Missing map entries count as zero progress; needing 10 kills with 4 recorded shows
            // 4/10.
            int current = progress.mobKillProgress.getOrDefault(entry.getKey(), 0);
            // Underscores in the name taken from m_135815_ become spaces for the chat line.
            String mobName = entry.getKey().m_135815_().replace("_", " ");
            
            if (current >= needed) {
                // Completed - green checkmark
                requirements.add("§a✓ Kill §e" + mobName + "§a: §a" + current + "§a/§a" + needed + " §a(Complete)");
            } else {
                // Still needed
                requirements.add("§7- Kill §e" + mobName + "§7: §c" + current + "§7/§a" + needed);
                allComplete = false;
            }
        }
        
        // Check items
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.items.entrySet()) {
            int needed = entry.getValue();
            int current = progress.itemProgress.getOrDefault(entry.getKey(), 0);
            String itemName = entry.getKey().m_135815_().replace("_", " ");
            
            if (current >= needed) {
                // Completed - green checkmark
                requirements.add("§a✓ Submit §e" + itemName + "§a: §a" + current + "§a/§a" + needed + " §a(Complete)");
            } else {
                // Still needed - with "need X more"
                int missing = needed - current;
                // Needing 16 with 10 submitted gives "10/16 (need 6 more)"; an item at or above
                // its count is listed as complete instead.
                requirements.add("§7- Submit §e" + itemName + "§7: §c" + current + "§7/§a" + needed + " §7(need " + missing + " more)");
                allComplete = false;
            }
        }
        
        // Skills, EP, aura and MP can't be checked client-side, so just note they exist
        if (!quest.requirements.requireSkills.isEmpty() || !quest.requirements.requireSkillsMastered.isEmpty() ||
            quest.requirements.requireEP > 0 || quest.requirements.requireEPGain > 0 ||
            quest.requirements.requireMaxAura > 0 || quest.requirements.requireMaxAuraGain > 0 ||
            quest.requirements.requireMaxMP > 0 || quest.requirements.requireMaxMPGain > 0) {
            requirements.add("§7- §e(Some requirements require server-side check)");
            allComplete = false;
        }
        
        // Empty only when the quest has no requirement of any kind, since each mob and item entry
        // adds a line whether done or not.
        if (requirements.isEmpty()) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§aQuest Progress: No requirements needed!"));
        } else {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§6=== Quest Progress: " + quest.title + " ==="));
            for (String req : requirements) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_(req));
            }
            
            // Check if all are complete and show a message
            if (allComplete) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§a✓ All requirements complete! Quest is ready to claim."));
            }
        }
    }
    
    /**
     * Appends one chat line per unmet requirement to the caller's list, in a fixed order: kills,
     * items, skills, mastered skills, EP, EP gain, max aura, aura gain, max magicules, magicule
     * gain. Met requirements add nothing. Each stat check is skipped when its required value is
     * zero or below, and stats are read from the server player through TensuraEPCapability and the
     * binding classes.
     */
    private void showMissingRequirementsInternal(ServerPlayer serverPlayer, Quest quest, QuestProgress progress, List<String> missingRequirements) {
        // Check mob kills
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.mobKills.entrySet()) {
            int needed = entry.getValue();
            int current = progress.mobKillProgress.getOrDefault(entry.getKey(), 0);
            if (current < needed) {
                String mobName = entry.getKey().m_135815_().replace("_", " ");
                missingRequirements.add("§7- Kill §e" + mobName + "§7: §c" + current + "§7/§a" + needed);
                System.out.println("[QuestMenuScreen] Missing mob kills: " + mobName + " (" + current + "/" + needed + ")");
            }
        }
        
        // Check items
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.items.entrySet()) {
            int needed = entry.getValue();
            int current = progress.itemProgress.getOrDefault(entry.getKey(), 0);
            if (current < needed) {
                String itemName = entry.getKey().m_135815_().replace("_", " ");
                int remaining = needed - current;
                missingRequirements.add("§7- Submit §e" + itemName + "§7: §c" + current + "§7/§a" + needed + " §7(need " + remaining + " more)");
                System.out.println("[QuestMenuScreen] Missing items: " + itemName + " (" + current + "/" + needed + ")");
            }
        }
        
        // Check skills
        for (ResourceLocation skillId : quest.requirements.requireSkills.keySet()) {
            // Skills are checked by the string form of each key in requireSkills; the map's values
            // are not read.
            if (!TensuraSkillsBinding.hasSkill(serverPlayer, skillId.toString())) {
                missingRequirements.add("§7- Have skill: §e" + skillId.toString());
                System.out.println("[QuestMenuScreen] Missing skill: " + skillId.toString());
            }
        }

        // Check mastered skills
        for (ResourceLocation skillId : quest.requirements.requireSkillsMastered.keySet()) {
            // For now, just check if skill exists (mastery check would require more info)
            boolean hasSkill = TensuraSkillsBinding.hasSkill(serverPlayer, skillId.toString());
            if (!hasSkill) {
                missingRequirements.add("§7- Have skill mastered: §e" + skillId.toString() + " §7(not learned)");
                System.out.println("[QuestMenuScreen] Missing mastered skill (not learned): " + skillId.toString());
            } else {
                System.out.println("[QuestMenuScreen] Skill mastered check: " + skillId.toString() + " (learned, mastery assumed OK)");
            }
        }
        
        // Check EP
        if (quest.requirements.requireEP > 0) {
            double currentEP = TensuraEPCapability.getEP(serverPlayer);
            if (currentEP < quest.requirements.requireEP) {
                double missing = quest.requirements.requireEP - currentEP;
                // Every figure is formatted to one decimal place with String.format, which uses
                // the default locale's decimal separator.
                missingRequirements.add("§7- Have §e" + String.format("%.1f", quest.requirements.requireEP) + " EP§7: §c" + String.format("%.1f", currentEP) + "§7/§a" + String.format("%.1f", quest.requirements.requireEP) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing EP: " + currentEP + "/" + quest.requirements.requireEP);
            }
        }
        
        // Check EP gain
        if (quest.requirements.requireEPGain > 0) {
            double currentEP = TensuraEPCapability.getEP(serverPlayer);
            // Gain is measured from startEP stored in the progress and floored at zero: start 100,
            // now 150 and a required gain of 80 give 50.0/80.0, need 30.0 more. Falling below the
            // start counts as no gain.
            double epGained = Math.max(0, currentEP - progress.startEP);
            if (epGained < quest.requirements.requireEPGain) {
                double missing = quest.requirements.requireEPGain - epGained;
                missingRequirements.add("§7- Gain §e" + String.format("%.1f", quest.requirements.requireEPGain) + " EP§7: §c" + String.format("%.1f", epGained) + "§7/§a" + String.format("%.1f", quest.requirements.requireEPGain) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing EP gain: " + epGained + "/" + quest.requirements.requireEPGain);
            }
        }
        
        // Check max aura
        if (quest.requirements.requireMaxAura > 0) {
            double currentMaxAura = TensuraPlayerBinding.getMaxAura(serverPlayer);
            if (currentMaxAura < quest.requirements.requireMaxAura) {
                double missing = quest.requirements.requireMaxAura - currentMaxAura;
                missingRequirements.add("§7- Have §e" + String.format("%.1f", quest.requirements.requireMaxAura) + " max aura§7: §c" + String.format("%.1f", currentMaxAura) + "§7/§a" + String.format("%.1f", quest.requirements.requireMaxAura) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing max aura: " + currentMaxAura + "/" + quest.requirements.requireMaxAura);
            }
        }
        
        // Check max aura gain
        if (quest.requirements.requireMaxAuraGain > 0) {
            double currentMaxAura = TensuraPlayerBinding.getMaxAura(serverPlayer);
            // Same baseline rule as EP gain, measured from startMaxAura.
            double maxAuraGained = Math.max(0, currentMaxAura - progress.startMaxAura);
            if (maxAuraGained < quest.requirements.requireMaxAuraGain) {
                double missing = quest.requirements.requireMaxAuraGain - maxAuraGained;
                missingRequirements.add("§7- Gain §e" + String.format("%.1f", quest.requirements.requireMaxAuraGain) + " max aura§7: §c" + String.format("%.1f", maxAuraGained) + "§7/§a" + String.format("%.1f", quest.requirements.requireMaxAuraGain) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing max aura gain: " + maxAuraGained + "/" + quest.requirements.requireMaxAuraGain);
            }
        }
        
        // Check max MP
        if (quest.requirements.requireMaxMP > 0) {
            double currentMaxMP = TensuraPlayerBinding.getMaxMagicule(serverPlayer);
            if (currentMaxMP < quest.requirements.requireMaxMP) {
                double missing = quest.requirements.requireMaxMP - currentMaxMP;
                missingRequirements.add("§7- Have §e" + String.format("%.1f", quest.requirements.requireMaxMP) + " max magicules§7: §c" + String.format("%.1f", currentMaxMP) + "§7/§a" + String.format("%.1f", quest.requirements.requireMaxMP) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing max MP: " + currentMaxMP + "/" + quest.requirements.requireMaxMP);
            }
        }
        
        // Check max MP gain
        if (quest.requirements.requireMaxMPGain > 0) {
            double currentMaxMP = TensuraPlayerBinding.getMaxMagicule(serverPlayer);
            // Same baseline rule, measured from startMaxMP.
            double maxMPGained = Math.max(0, currentMaxMP - progress.startMaxMP);
            if (maxMPGained < quest.requirements.requireMaxMPGain) {
                double missing = quest.requirements.requireMaxMPGain - maxMPGained;
                missingRequirements.add("§7- Gain §e" + String.format("%.1f", quest.requirements.requireMaxMPGain) + " max magicules§7: §c" + String.format("%.1f", maxMPGained) + "§7/§a" + String.format("%.1f", quest.requirements.requireMaxMPGain) + " §7(need " + String.format("%.1f", missing) + " more)");
                System.out.println("[QuestMenuScreen] Missing max MP gain: " + maxMPGained + "/" + quest.requirements.requireMaxMPGain);
            }
        }
    }
    
    private void legacyDisplayRequirements(Quest quest, List<String> requirements) {
        if (requirements.isEmpty()) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§aAll requirements completed! Quest should be ready to claim."));
            System.out.println("[QuestMenuScreen] All requirements completed");
        } else {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§6=== Missing Requirements for: " + quest.title + " ==="));
            for (String req : requirements) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_(req));
            }
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§7(" + requirements.size() + " requirement(s) remaining)"));
            System.out.println("[QuestMenuScreen] Found " + requirements.size() + " missing requirements");
        }
        System.out.println("[QuestMenuScreen] ===== Finished checking missing requirements =====");
    }

    /**
     * Chooses the label and the f_93623_ flag from the selected quest's progress, read from the
     * server player's capability with an integrated server and from ClientQuestData otherwise.
     * Checks run in the order missing record or NOT_TAKEN, READY_TO_CLAIM, CLAIMED, IN_PROGRESS;
     * only Claimed and an empty selection set the flag false.
     */
    public void updateQuestActionButton() {
        System.out.println("[QuestMenuScreen] ===== updateQuestActionButton called =====");
        if (questActionButton == null) {
            System.out.println("[QuestMenuScreen] questActionButton is null");
            return;
        }
        if (selectedQuest == null) {
            System.out.println("[QuestMenuScreen] selectedQuest is null - setting button to inactive");
            questActionButton.m_93666_(Component.m_237113_("Take Quest"));
            questActionButton.f_93623_ = false;
            return;
        }

        System.out.println("[QuestMenuScreen] Updating button for quest: " + selectedQuest.questId);

        // An integrated server means single-player
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            if (this.f_96541_.m_91092_() != null) {
                // Single-player: use integrated server to get server-side player and quest capability
                ServerPlayer serverPlayer = this.f_96541_.m_91092_().m_6846_()
                        .m_11259_(this.f_96541_.f_91074_.m_20148_());
                // When no server player is found, or the state matches none of the four checks,
                // control drops to the default Take Quest at the end.
                if (serverPlayer != null) {
                    System.out.println("[QuestMenuScreen] Server player found: " + serverPlayer.m_7755_().getString());
                    var questCap = com.renravia.tensurajs.capability.quest.QuestCapabilities.getCapabilityOrNull(serverPlayer);
                    if (questCap == null) {
                        System.out.println("[QuestMenuScreen] WARNING: questCap is null - capability not found!");
                        // Still show "Take Quest" as default
                        questActionButton.m_93666_(Component.m_237113_("Take Quest"));
                        questActionButton.f_93623_ = true;
                        return;
                    }
                    System.out.println("[QuestMenuScreen] Quest capability found");
                    
                    QuestProgress progress = questCap.getQuestProgress(selectedQuest.questId);
                    
                    // Check if quest has been taken
                    if (progress == null || progress.state == QuestProgress.QuestState.NOT_TAKEN) {
                        System.out.println("[QuestMenuScreen] Quest state: NOT_TAKEN - showing 'Take Quest'");
                        questActionButton.m_93666_(Component.m_237113_("Take Quest"));
                        questActionButton.f_93623_ = true;
                        return;
                    }
                    
                    System.out.println("[QuestMenuScreen] Quest state: " + progress.state.name());
                    
                    if (progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                        // Quest is ready to claim - show "Claim Rewards" button
                        System.out.println("[QuestMenuScreen] Quest ready to claim - showing 'Claim Rewards'");
                        questActionButton.m_93666_(Component.m_237113_("Claim Rewards"));
                        questActionButton.f_93623_ = true;
                        return;
                    }

                    if (progress.state == QuestProgress.QuestState.CLAIMED) {
                        // Quest already claimed - show "Claimed" as inactive
                        System.out.println("[QuestMenuScreen] Quest already claimed - showing 'Claimed' (inactive)");
                        questActionButton.m_93666_(Component.m_237113_("Claimed"));
                        questActionButton.f_93623_ = false;
                        return;
                    }

                    if (progress.state == QuestProgress.QuestState.IN_PROGRESS) {
                        // Quest is in progress - check item requirements
                        System.out.println("[QuestMenuScreen] Quest in progress - checking item requirements");
                        if (!selectedQuest.requirements.items.isEmpty()) {
                            ItemStack heldItem = this.f_96541_.f_91074_.m_21205_();
                            if (!heldItem.m_41619_()) {
                                // The held item's registry id is looked up so it can be matched
                                // against the keys of requirements.items.
                                ResourceLocation heldItemId = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());
                                if (heldItemId != null) {
                                    if (selectedQuest.requirements.items.containsKey(heldItemId)) {
                                        int requiredAmount = selectedQuest.requirements.items.get(heldItemId);
                                        int currentAmount = progress.itemProgress.getOrDefault(heldItemId, 0);
                                        int remainingNeeded = requiredAmount - currentAmount;
                                        
                                        System.out.println("[QuestMenuScreen] Player holding required item: " + heldItemId + " (current: " + currentAmount + "/" + requiredAmount + ", remaining: " + remainingNeeded + ")");
                                        
                                        // Worked case: 16 required, 10 recorded, remainingNeeded
                                        // 6. With consumeItems any held stack offers Submit Item;
                                        // without it the stack must hold at least 6, so a stack of
                                        // 4 falls through to In Progress.
                                        if (currentAmount < requiredAmount) {
                                            boolean canSubmit = true;
                                            if (selectedQuest.requirements.consumeItems) {
                                                // Consumable quest - one at a time, any amount > 0
                                                if (heldItem.m_41613_() <= 0) {
                                                    canSubmit = false;
                                                }
                                            } else {
                                                // Non-consumable quest - need full stack
                                                if (heldItem.m_41613_() < remainingNeeded) {
                                                    canSubmit = false;
                                                    System.out.println("[QuestMenuScreen] Cannot submit - need full stack for non-consumable quest");
                                                }
                                            }
                                            
                                            if (canSubmit) {
                                                System.out.println("[QuestMenuScreen] Can submit item - showing 'Submit Item'");
                                                questActionButton.m_93666_(Component.m_237113_("Submit Item"));
                                                questActionButton.f_93623_ = true;
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // No submittable item in hand - check whether all items are already submitted
                            boolean allItemsSubmitted = true;
                            // Reached when nothing submittable is held; whether or not every item
                            // count is met, the label is In Progress with the flag true, the two
                            // outcomes differing only in the log line.
                            for (Map.Entry<ResourceLocation, Integer> entry : selectedQuest.requirements.items.entrySet()) {
                                int required = entry.getValue();
                                int current = progress.itemProgress.getOrDefault(entry.getKey(), 0);
                                if (current < required) {
                                    allItemsSubmitted = false;
                                    break;
                                }
                            }
                            
                            if (allItemsSubmitted) {
                                // All items submitted - button stays clickable to trigger a re-check
                                System.out.println("[QuestMenuScreen] All items submitted - showing 'In Progress' (clickable)");
                                questActionButton.m_93666_(Component.m_237113_("In Progress"));
                                questActionButton.f_93623_ = true;
                                return;
                            }
                            
                            // No correct item held, items still needed - keep button clickable
                            System.out.println("[QuestMenuScreen] Items still needed - showing 'In Progress' (no correct item held, clickable)");
                            questActionButton.m_93666_(Component.m_237113_("In Progress"));
                            questActionButton.f_93623_ = true;
                            return;
                        }
                        
                        // No item requirements - show "In Progress" but keep clickable
                        System.out.println("[QuestMenuScreen] Quest has no item requirements - showing 'In Progress' (clickable)");
                        questActionButton.m_93666_(Component.m_237113_("In Progress"));
                        questActionButton.f_93623_ = true;
                        return;
                    }
                } else {
                    System.out.println("[QuestMenuScreen] WARNING: serverPlayer is null");
                }
            } else {
                // handleQuestAction reads the player's capability in this mode while this branch
                // reads ClientQuestData, so the two consult separate sources.
                System.out.println("[QuestMenuScreen] Multiplayer mode - using ClientQuestData");
                // Multiplayer: use synced quest data from ClientQuestData
                QuestProgress progress = ClientQuestData.getInstance().getQuestProgress(selectedQuest.questId);
                
                if (progress == null || progress.state == QuestProgress.QuestState.NOT_TAKEN) {
                    System.out.println("[QuestMenuScreen] Quest state: NOT_TAKEN - showing 'Take Quest'");
                    questActionButton.m_93666_(Component.m_237113_("Take Quest"));
                    questActionButton.f_93623_ = true;
                    return;
                }
                
                System.out.println("[QuestMenuScreen] Quest state: " + progress.state.name());
                
                if (progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                    System.out.println("[QuestMenuScreen] Quest ready to claim - showing 'Claim Rewards'");
                    questActionButton.m_93666_(Component.m_237113_("Claim Rewards"));
                    questActionButton.f_93623_ = true;
                    return;
                }
                
                if (progress.state == QuestProgress.QuestState.CLAIMED) {
                    System.out.println("[QuestMenuScreen] Quest already claimed - showing 'Claimed' (inactive)");
                    questActionButton.m_93666_(Component.m_237113_("Claimed"));
                    questActionButton.f_93623_ = false;
                    return;
                }
                
                if (progress.state == QuestProgress.QuestState.IN_PROGRESS) {
                    // Quest is in progress - check item requirements (same logic as single-player)
                    System.out.println("[QuestMenuScreen] Quest in progress - checking item requirements");
                    // Same held-item rules as the integrated-server branch above, applied to
                    // progress from ClientQuestData.
                    if (!selectedQuest.requirements.items.isEmpty()) {
                        ItemStack heldItem = this.f_96541_.f_91074_.m_21205_();
                        if (!heldItem.m_41619_()) {
                            ResourceLocation heldItemId = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());
                            if (heldItemId != null) {
                                if (selectedQuest.requirements.items.containsKey(heldItemId)) {
                                    int requiredAmount = selectedQuest.requirements.items.get(heldItemId);
                                    int currentAmount = progress.itemProgress.getOrDefault(heldItemId, 0);
                                    int remainingNeeded = requiredAmount - currentAmount;
                                    
                                    System.out.println("[QuestMenuScreen] Player holding required item: " + heldItemId + " (current: " + currentAmount + "/" + requiredAmount + ", remaining: " + remainingNeeded + ")");
                                    
                                    if (currentAmount < requiredAmount) {
                                        boolean canSubmit = true;
                                        if (selectedQuest.requirements.consumeItems) {
                                            // Consumable quest - one at a time, any amount > 0
                                            if (heldItem.m_41613_() <= 0) {
                                                canSubmit = false;
                                            }
                                        } else {
                                            // Non-consumable quest - need full stack
                                            if (heldItem.m_41613_() < remainingNeeded) {
                                                canSubmit = false;
                                                System.out.println("[QuestMenuScreen] Cannot submit - need full stack for non-consumable quest");
                                            }
                                        }
                                        
                                        if (canSubmit) {
                                            System.out.println("[QuestMenuScreen] Can submit item - showing 'Submit Item'");
                                            questActionButton.m_93666_(Component.m_237113_("Submit Item"));
                                            questActionButton.f_93623_ = true;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // Check if all items are already submitted (waiting for ready_to_claim from server)
                        boolean allItemsSubmitted = true;
                        for (Map.Entry<ResourceLocation, Integer> entry : selectedQuest.requirements.items.entrySet()) {
                            int required = entry.getValue();
                            int current = progress.itemProgress.getOrDefault(entry.getKey(), 0);
                            if (current < required) {
                                allItemsSubmitted = false;
                                break;
                            }
                        }
                        
                        if (allItemsSubmitted) {
                            // All items submitted - button stays clickable to trigger a re-check
                            System.out.println("[QuestMenuScreen] All items submitted - showing 'In Progress' (clickable)");
                            questActionButton.m_93666_(Component.m_237113_("In Progress"));
                            questActionButton.f_93623_ = true;
                            return;
                        }
                        
                        // No correct item held, items still needed - keep button clickable
                        System.out.println("[QuestMenuScreen] Items still needed - showing 'In Progress' (no correct item held, clickable)");
                        questActionButton.m_93666_(Component.m_237113_("In Progress"));
                        questActionButton.f_93623_ = true;
                        return;
                    }
                    
                    // No item requirements - show "In Progress" but keep clickable (button stays active to trigger re-check)
                    System.out.println("[QuestMenuScreen] Quest has no item requirements - showing 'In Progress' (clickable)");
                    questActionButton.m_93666_(Component.m_237113_("In Progress"));
                    questActionButton.f_93623_ = true;
                    return;
                }
            }
        } else {
            System.out.println("[QuestMenuScreen] WARNING: minecraft or player is null");
        }

        // Default state - show "Take Quest"
        System.out.println("[QuestMenuScreen] Default state - showing 'Take Quest'");
        questActionButton.m_93666_(Component.m_237113_("Take Quest"));
        questActionButton.f_93623_ = true;
        System.out.println("[QuestMenuScreen] ===== updateQuestActionButton finished =====");
    }

    /**
     * The outer box, 89 by 129 from guiLeft + 7, guiTop + 51, is one pixel larger on each side
     * than the list's own bounds, which QuestList checks again; anything outside goes to the base
     * screen.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Forward scroll to the QuestList and refresh scrollbar position
        int listX = guiLeft + 7;
        int listY = guiTop + 51;
        int listW = 89;
        int listH = 129;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // A wheel delta of 1 moves the list up 20 pixels, one row; the clamp in m_93410_ stops
            // it at either end.
            if (questList.m_6050_(mouseX, mouseY, delta)) {
                // Sync changes from list scroll wheel to scrollbar position
                updateScrollbarFromList();
                return true;
            }
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    /** Selects the quest with this id in the list, if the list shows it. */
    private void selectQuestById(String questId) {
        // Matches by questId, unlike the title match in m_7856_; when no row has the id,
        // selectedQuest keeps whatever refreshQuestList chose.
        for (int i = 0; i < questList.m_6702_().size(); i++) {
            QuestEntry entry = questList.getEntryAt(i);
            if (entry != null && entry.getQuest().questId.equals(questId)) {
                selectedQuest = entry.getQuest();
                questList.m_6987_(entry);
                break;
            }
        }
    }

    // Syncs the QuestList's scroll amount to the scrollbar graphics
    private void updateScrollbarFromList() {
        // Converts the list's pixel scroll into whole rows, rounding up: 50 px becomes row 3. The
        // result is clamped to the row maximum, and updateScrollbar then repositions the button.
        if (questList == null) return;
        int totalEntries = questList.m_6702_().size();
        int visibleEntries = 127 / 20;

        if (totalEntries > visibleEntries) {
            try {
                // The division is on a double, so a partial row counts as one; at the 73-pixel
                // limit for ten entries this gives 4, equal to maxScrollOffset, so the button
                // reaches the track bottom.
                scrollOffset = (int) Math.ceil(questList.m_93517_() / 20);
                maxScrollOffset = totalEntries - visibleEntries;
                scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
            } catch (Exception e) {
                // fallback
                maxScrollOffset = totalEntries - visibleEntries;
            }
        } else {
            maxScrollOffset = 0;
            scrollOffset = 0;
        }
        updateScrollbar();
    }

    // Mouse handling for dragging scrollbar
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // If the user clicked the scroll button
        int scrollBtnX = guiLeft + 103;
        int scrollBtnY = scrollBarY;
        int scrollBtnW = 9;
        int scrollBtnH = 13;

        if (mouseX >= scrollBtnX && mouseX <= scrollBtnX + scrollBtnW &&
                mouseY >= scrollBtnY && mouseY <= scrollBtnY + scrollBtnH) {
            isScrolling = true;
            return true;
        }

        // Otherwise give event to the quest list (quest selection)
        if (questList.m_6375_(mouseX, mouseY, button)) {
            QuestEntry selected = questList.m_93511_();
            if (selected != null) {
                selectedQuest = selected.getQuest();
                updateQuestActionButton();
            }
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends a drag begun on the scroll button and consumes the release so nothing else sees it.
        if (isScrolling) {
            isScrolling = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Maps the pointer's distance down the track to a row: with 116 pixels of travel and
        // maxScrollOffset 4, a pointer 58 pixels below guiTop + 51 gives 0.5, row 2, and a pixel
        // scroll of 40. The fraction is clamped to 0..1, so dragging past either end holds the
        // first or last row.
        if (isScrolling) {
            // Map drag to scrollOffset
            int scrollTrackY = guiTop + 51;
            int scrollTrackHeight = (guiTop + 180) - scrollTrackY;
            int buttonHeight = 13;

            double pct = Math.max(0, Math.min(1, (mouseY - scrollTrackY) / (scrollTrackHeight - buttonHeight)));
            scrollOffset = (int)(pct * maxScrollOffset);
            if (questList != null) {
                // Scroll amount in pixels
                double scrollAmt = scrollOffset * 20;
                try {
                    questList.m_93410_(scrollAmt);
                } catch (Exception ignored) {}
            }

            updateScrollbar();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void m_6305_(@NotNull PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Periodically refresh quest action button to catch server-side updates (e.g., item submissions)
        refreshCounter++;
        // Each refresh repeats the full progress lookup, so a change of held item or of quest
        // progress shows on the button within 20 frames.
        if (refreshCounter >= 20) { // Refresh every 20 rendered frames
            refreshCounter = 0;
            if (questActionButton != null && selectedQuest != null) {
                updateQuestActionButton();
            }
        }
        
        // Draw background at 256x256
        RenderSystem.m_157456_(0, BG);
        RenderSystem.m_157429_(1f, 1f, 1f, 1f);
        // Draw order sets the layering: background, active tab strip, list rows, scroll button,
        // detail text, then the child widgets on top.
        m_93133_(pose, guiLeft, guiTop, 0, 0, xSize, ySize, 256, 256);

        // Draw active tab icon over the tab row
        drawActiveTabIcon(pose);

        // Render quest list (it uses its own textures inside)
        if (questList != null) {
            questList.m_6305_(pose, mouseX, mouseY, partialTick);
        }

        // Draw the scroll button
        drawScrollbar(pose, mouseX, mouseY);

        // Render quest details panel text
        drawQuestDetails(pose, mouseX, mouseY, partialTick);

        // Render any other widgets (search box, action button)
        for (GuiEventListener child : this.m_6702_()) {
            // Children registered in m_7856_ are drawn last so they sit above the panel art.
            if (child instanceof Widget widget) {
                widget.m_6305_(pose, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void m_7333_(PoseStack pose) {
        // Do NOT call super as it draws the default background.
    }

    /**
     * The strip image is 250 by 22, drawn at the same origin and total size as the five hit areas,
     * so the whole tab row image is swapped per tab rather than one tab being highlighted.
     */
    private void drawActiveTabIcon(PoseStack pose) {
        int x = guiLeft + 3;
        int y = guiTop + 3;

        RenderSystem.m_157456_(0, getTabIconTexture(activeTab));
        RenderSystem.m_157429_(1f, 1f, 1f, 1f);
        RenderSystem.m_69478_(); // in case PNG has transparency
        RenderSystem.m_69453_();

        m_93133_(pose, x, y, 0, 0, 250, 22, 250, 22);
    }

    /**
     * The switch keys on the tab label, so renaming an entry in tabs without a matching case would
     * show the Daily strip.
     */
    private ResourceLocation getTabIconTexture(int activeTab) {
        String category = tabs[activeTab];

        return switch (category) {
            case "Daily" -> new ResourceLocation("tensurajs", "textures/gui/daily.png");
            case "Weekly" -> new ResourceLocation("tensurajs", "textures/gui/weekly.png");
            case "Monthly" -> new ResourceLocation("tensurajs", "textures/gui/monthly.png");
            case "One Time" -> new ResourceLocation("tensurajs", "textures/gui/onetime.png");
            case "Prestige" -> new ResourceLocation("tensurajs", "textures/gui/prestige.png");

            // fallback for unknown categories
            default -> new ResourceLocation("tensurajs", "textures/gui/daily.png");
        };
    }

    private void drawScrollbar(PoseStack pose, int mouseX, int mouseY) {
        // No button is drawn when six or fewer rows exist, since maxScrollOffset is then zero.
        if (maxScrollOffset <= 0) return;

        // Scroll button position
        int scrollX = guiLeft + 103;
        // The hover texture is kept for the whole drag, even when the pointer leaves the button.
        int scrollY = scrollBarY;

        // Determine if hovered
        boolean hovered = (mouseX >= scrollX && mouseX <= scrollX + 9 &&
                mouseY >= scrollY && mouseY <= scrollY + 13) || isScrolling;

        // Choose gfx
        ResourceLocation scrollTex = hovered
                ? new ResourceLocation("tensurajs", "textures/gui/using_scroll_button.png")
                : new ResourceLocation("tensurajs", "textures/gui/scroll_button.png");

        RenderSystem.m_157456_(0, scrollTex);
        RenderSystem.m_157429_(1, 1, 1, 1);
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();

        m_93133_(pose, scrollX, scrollY, 0, 0, 9, 13, 9, 13);
    }

    /**
     * Splits the 121 by 133 panel at its middle: title, a two-pixel rule and wrapped description
     * on top, rewards below. With the panel at guiTop + 49, description lines start 73 below
     * guiTop and stop before passing 109, so at most three show; reward lines run from 129 to 169,
     * at most five.
     */
    private void drawQuestDetails(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        Font f = this.f_96547_;

        // --- Dimensions ---
        int detailsAreaX = guiLeft + 126;
        int detailsAreaY = guiTop + 49;
        int detailsAreaW = 121;
        int detailsAreaH = 133;

        // --- Text Content ---
        if (selectedQuest != null) {
            int curX = detailsAreaX + 6;
            int curY = detailsAreaY + 6;

            // Light gray title
            f.m_92889_(pose, Component.m_237113_(selectedQuest.title), curX, curY, 0xFFD6D6D6);
            curY += 12;

            // A simple separator line
            m_93172_(pose, detailsAreaX + 4, curY, detailsAreaX + detailsAreaW - 4, curY + 2, 0xFF6E1A1A);
            curY += 6;

            // Description, wrapped to the panel width minus padding
            List<FormattedCharSequence> descLines = f.m_92923_(Component.m_237113_(selectedQuest.description), detailsAreaW - 12);
            int maxTextHeight = (detailsAreaY + detailsAreaH / 2); // Ensure description doesn't overrun rewards area
            for (FormattedCharSequence line : descLines) {
                // Overflowing lines are dropped without any ellipsis.
                if (curY + 10 > maxTextHeight - 6) break;
                f.m_92877_(pose, line, curX, curY, 0xFFBBAAAA);
                curY += 10;
            }

            curY = detailsAreaY + detailsAreaH / 2 + 2; // Start Rewards after middle split
            
            // Rewards
            f.m_92889_(pose, Component.m_237113_("Rewards:"), curX, curY, 0xFFEECCCC);
            curY += 12;

            // The reward text from generateRewardsString is wrapped to 109 pixels, the same width
            // as the description.
            List<FormattedCharSequence> rewardLines = f.m_92923_(Component.m_237113_(selectedQuest.generateRewardsString()), detailsAreaW - 12);
            int maxRewardHeight = detailsAreaY + detailsAreaH - 2;
            for (FormattedCharSequence line : rewardLines) {
                if (curY + 10 > maxRewardHeight) break;
                f.m_92877_(pose, line, curX, curY, 0xFFDDDDDD);
                curY += 10;
            }

        } else {
            // "No quest selected" message
            f.m_92889_(pose, Component.m_237113_("No quest selected."), detailsAreaX + 6, detailsAreaY + 6, 0xFFAAAAAA);
        }
    }

    // ---------------- InvisibleButton (clickable tab area) ----------------
    static class InvisibleButton extends Button {
        public InvisibleButton(int x, int y, int width, int height, OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress, Button.f_93716_);
        }
        @Override
        public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
            // Invisible — no icon, no border
            // This still allows clicking and hover detection
        }
    }

    // ---------------- QuestList ----------------
    class QuestList extends ObjectSelectionList<QuestEntry.Entry> {
        /**
         * The screen's own scroll maths hard-codes the same 20, so both must change together.
         */
        private static final int ENTRY_HEIGHT = 20;
        private final int xOffset;
        private final int listTop;
        private final int listBottom;
        private final int listWidth;
        private final int listHeight;
        /**
         * Kept within 0..entries * 20 - 127 by m_93410_, and starts at 0 for each new list.
         */
        private double scrollAmount = 0;

        /**
         * The bounds are stored here because this list's hit tests and scissor box use these
         * fields rather than base-class values.
         */
        public QuestList(Minecraft minecraft, int width, int height, int top, int bottom, int left) {
            super(minecraft, width, height, top, bottom, ENTRY_HEIGHT);
            this.xOffset = left;
            this.listTop = top;
            this.listBottom = bottom;
            this.listWidth = width;
            this.listHeight = height;

            m_93488_(false);
            m_93507_(left);
        }

        @Override
        protected int m_5756_() {
            return -1000; // Move the built-in scrollbar off-screen
        }

        @Override
        public int m_5759_() {
            return listWidth - 8;
        }

        // Own pixel-based scroll amount instead of the base list's
        @Override
        public double m_93517_() {
            return scrollAmount;
        }

        @Override
        public void m_93410_(double pixels) {
            // The upper limit is entries * 20 - 127, never below zero: ten rows allow 73 pixels,
            // six or fewer allow none.
            scrollAmount = Math.max(0, Math.min(pixels, Math.max(0, this.m_6702_().size() * ENTRY_HEIGHT - listHeight)));
        }

        // Wheel scrolling inside the list bounds
        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            if (mouseX >= xOffset && mouseX <= xOffset + listWidth &&
                    mouseY >= listTop && mouseY <= listBottom) {
                m_93410_(scrollAmount - delta * ENTRY_HEIGHT);
                return true;
            }
            return false;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (mouseX >= xOffset && mouseX <= xOffset + listWidth &&
                    mouseY >= listTop && mouseY <= listBottom) {
                // Row index is the pointer's distance below listTop plus the scroll, divided by
                // 20: listTop 52, pointer at 95 and scroll 30 give 73, row 3. A click below the
                // last row finds no entry and returns false.
                double relativeY = (int) mouseY - listTop + scrollAmount;
                int index = (int)(relativeY / ENTRY_HEIGHT);
                if (index >= 0 && index < this.m_6702_().size()) {
                    QuestEntry.Entry entry = this.m_6702_().get(index);
                    this.m_6987_(entry);
                    selectedQuest = entry.getQuest();
                    // Coordinates are passed relative to the list's top-left, not the row;
                    // QuestEntry's handler ignores them and returns true.
                    return entry.m_6375_(mouseX - xOffset, mouseY - listTop, button);
                }
            }
            return false;
        }

        public QuestEntry.Entry getEntryAt(int index) {
            return index >= 0 && index < this.m_6702_().size() ? this.m_6702_().get(index) : null;
        }

        public void clearEntriesPublic() {
            super.m_93516_();
        }

        public void addQuestEntry(QuestEntry.Entry entry) {
            super.m_7085_(entry);
        }

        @Override
        public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
            // Only rows that meet the window are drawn: a scroll of 30 gives first row 1 and last
            // row 7, capped at the final entry.
            int firstVisible = Math.max(0, (int)(scrollAmount / ENTRY_HEIGHT));
            int lastVisible = Math.min(this.m_6702_().size() - 1, (int)((scrollAmount + listHeight) / ENTRY_HEIGHT));

            // Set GL scissor
            Minecraft mc = Minecraft.m_91087_();
            double guiScale = mc.m_91268_().m_85449_();
            int screenWidth = mc.m_91268_().m_85441_();
            int screenHeight = mc.m_91268_().m_85442_();
            int scissorX = (int)(xOffset * guiScale);
            // The scissor box is scaled by the GUI scale and its y counts up from the bottom, so
            // listBottom is flipped against screenHeight: scale 2, screenHeight 1000 and
            // listBottom 179 give 642.
            int scissorY = (int)(screenHeight - listBottom * guiScale);
            int scissorWidth = (int)(listWidth * guiScale);
            int scissorHeight = (int)(listHeight * guiScale);

            boolean scissorEnabled = false;
            // If the box would start off the window, no scissor is set and partly visible rows are
            // drawn unclipped.
            if (scissorWidth > 0 && scissorHeight > 0 && scissorX >= 0 && scissorY >= 0 && scissorX < screenWidth && scissorY < screenHeight) {
                RenderSystem.m_69488_(scissorX, scissorY, scissorWidth, scissorHeight);
                scissorEnabled = true;
            }

            for (int index = firstVisible; index <= lastVisible && index < this.m_6702_().size(); index++) {
                QuestEntry.Entry entry = this.m_6702_().get(index);
                if (entry == null) continue;

                int entryY = listTop + (index * ENTRY_HEIGHT) - (int)scrollAmount;
                if (entryY + ENTRY_HEIGHT >= listTop && entryY <= listBottom) {
                    boolean isHovered = mouseX >= xOffset && mouseX <= xOffset + listWidth && mouseY >= entryY && mouseY <= entryY + ENTRY_HEIGHT;
                    // isHovered comes from the pointer alone, so the entry's highlighted texture
                    // follows the hovered row, not the selected one.
                    entry.m_6311_(pose, index, entryY, xOffset, listWidth, ENTRY_HEIGHT, mouseX - xOffset, mouseY - entryY, isHovered, partialTick);
                }
            }

            if (scissorEnabled) {
                RenderSystem.m_69471_();
            }
        }
    }

    // ---------------- QuestEntry / Entry ----------------
    public static class QuestEntry extends ObjectSelectionList.Entry<QuestEntry.Entry> {
        /**
         * Each row holds only its Quest; the list stores the nested Entry subclass, which adds
         * nothing beyond being the type the list is declared with.
         */
        private final Quest quest;

        public QuestEntry(Quest quest) {
            this.quest = quest;
        }

        public Quest getQuest() {
            return quest;
        }

        /**
         * Rows have no child widgets; clicks are resolved by QuestList.
         */
        public @NotNull List<? extends Widget> children() {
            return List.of();
        }

        @Override
        public void m_6311_(@NotNull PoseStack pose, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean isMouseOver, float partialTick) {

            // Choose correct background image
            ResourceLocation texture = isMouseOver
                    ? new ResourceLocation("tensurajs", "textures/gui/selected_quest.png")
                    : new ResourceLocation("tensurajs", "textures/gui/quest.png");

            // Bind the background texture
            RenderSystem.m_157456_(0, texture);
            RenderSystem.m_157429_(1f, 1f, 1f, 1f);
            RenderSystem.m_69478_();
            RenderSystem.m_69453_();

            // Draw background
            GuiComponent.m_93133_(pose, left, top, 0, 0, Math.min(width, 87), height, 87, 20);

            // Measure and shorten title
            Font font = Minecraft.m_91087_().f_91062_;
            String displayTitle = quest.title;
            int textPadding = 4;
            // Text may use the row width less 4 pixels of padding on each side, 79 at full width;
            // an overlong title is cut by m_92834_ to 73 so the appended dots fit.
            int maxTextWidth = Math.min(width, 87) - (textPadding * 2);

            // Shorten text if it overflows
            if (font.m_92895_(displayTitle) > maxTextWidth) {
                displayTitle = font.m_92834_(displayTitle, maxTextWidth - 6) + "...";
            }

            // Draw the title text
            font.m_92889_(pose, Component.m_237113_(displayTitle), left + textPadding, top + 6,
                    isMouseOver ? 0xFFFFFF : 0xE0E0E0);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Selection logic handled in list
            return true;
        }

        @Override
        public @NotNull Component m_142172_() {
            return Component.m_237113_(quest.title);
        }

        public static class Entry extends QuestEntry {
            public Entry(Quest quest) {
                super(quest);
            }
        }
    }

    // Public API to add quests
    public void addQuest(Quest quest) {
        allQuests.add(quest);
        refreshQuestList();
    }

    public void clearQuests() {
        allQuests.clear();
        refreshQuestList();
    }

    /**
     * Do not pause the game while this screen is open
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Writes the statics that m_7856_ reads back, so the next instance opens on the same tab,
     * quest title and scroll position.
     */
    @Override
    public void m_7861_() {
        // Save last states
        lastActiveTab = activeTab;
        lastSelectedQuestTitle = selectedQuest != null ? selectedQuest.title : null;
        lastScrollAmount = questList != null ? questList.m_93517_() : 0;
        super.m_7861_();
    }
}
