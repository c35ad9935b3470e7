/*
 * Makes quests mutually exclusive per team, using lists of incompatible quest ids read through
 * IQuestIncompatibleAccessor on each Quest. register attaches a listener to
 * ObjectCompletedEvent.QUEST entirely through reflection and a dynamic proxy implementing
 * Architectury's EventActor. On each quest completion, onQuestCompleted clears the completing
 * team's task progress on every listed incompatible quest that the team has started.
 * shouldHideQuest answers the display question: a quest is hidden when the team has completed any
 * quest it lists, or any quest that lists it. Both paths look quests up in
 * ServerQuestFile.INSTANCE and do nothing while it is null.
 */
package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Handles locking incompatible quests when one is completed
 */
public class IncompatibleQuestHandler {

    /**
     * Any failure in the lookups or proxy creation is logged and swallowed, so setup continues but
     * completions no longer trigger resets.
     */
    public static void register() {
        try {
            // Register listener for quest completion events
            Class<?> eventClass = ObjectCompletedEvent.class;
            // QUEST is a public static field, so get(null) reads it without an instance.
            Field questField = eventClass.getField("QUEST");
            Object questEvent = questField.get(null);
            
            // Use reflection to register the event listener
            Class<?> eventActorClass = Class.forName("dev.architectury.event.EventActor");
            Class<?> eventResultClass = Class.forName("dev.architectury.event.EventResult");
            
            // EventResult.pass() is fetched once and returned from every act call, letting the
            // event go on to other listeners.
            Method passMethod = eventResultClass.getMethod("pass");
            Object passResult = passMethod.invoke(null);
            
            // A dynamic proxy stands in for an EventActor, so this class needs no compile-time
            // reference to Architectury; only a one-argument act call is forwarded to
            // onQuestCompleted, and every other call returns null.
            Object listener = Proxy.newProxyInstance(
                IncompatibleQuestHandler.class.getClassLoader(),
                new Class[]{ eventActorClass },
                (proxy, method, args) -> {
                    if (method.getName().equals("act") && args.length == 1) {
                        onQuestCompleted((ObjectCompletedEvent.QuestEvent) args[0]);
                        return passResult;
                    }
                    return null;
                }
            );
            
            registerEvent(questEvent, listener);
        } catch (Exception e) {
            TensuraJS.LOGGER.error("Failed to register incompatible quest event handler: " + e.getMessage(), e);
        }
    }

    /**
     * Register event using reflection
     */
    private static void registerEvent(Object event, Object listener) {
        // Tries three lookups in order: register(EventActor), then register(Object), then the
        // first public one-argument method named register; the first one found is invoked and ends
        // the method.
        try {
            // Try to find and call the register method
            try {
                Class<?> eventActorClass = Class.forName("dev.architectury.event.EventActor");
                // getMethod sees only public methods, inherited ones included, on the event's
                // runtime class.
                Method registerMethod = event.getClass().getMethod("register", eventActorClass);
                registerMethod.setAccessible(true);
                registerMethod.invoke(event, listener);
                TensuraJS.LOGGER.info("IncompatibleQuestHandler: Successfully registered event handler");
                return;
            } catch (NoSuchMethodException | ClassNotFoundException e) {
                // Method not found with specific type, try with Object
                try {
                    Method registerMethod = event.getClass().getMethod("register", Object.class);
                    registerMethod.setAccessible(true);
                    registerMethod.invoke(event, listener);
                    TensuraJS.LOGGER.info("IncompatibleQuestHandler: Successfully registered event handler (Object parameter)");
                    return;
                } catch (NoSuchMethodException e2) {
                    // Try to find any register method
                    for (Method m : event.getClass().getMethods()) {
                        // getMethods returns methods in no set order, so when there are several
                        // one-argument register overloads, the one picked can vary.
                        if (m.getName().equals("register") && m.getParameterCount() == 1) {
                            m.setAccessible(true);
                            m.invoke(event, listener);
                            TensuraJS.LOGGER.info("IncompatibleQuestHandler: Successfully registered event handler (found method: {})", m);
                            return;
                        }
                    }
                }
            }
            // Reached only when the final loop finds no match; an invoke failure at any stage goes
            // to the outer catch instead.
            TensuraJS.LOGGER.warn("IncompatibleQuestHandler: Could not find register method");
        } catch (Exception e) {
            TensuraJS.LOGGER.warn("Failed to register event handler via reflection: " + e.getMessage());
        }
    }

    /**
     * Called when a quest is completed
     * Locks all incompatible quests
     */
    private static void onQuestCompleted(ObjectCompletedEvent.QuestEvent event) {
        Quest quest = event.getObject();
        IQuestIncompatibleAccessor accessor = (IQuestIncompatibleAccessor) quest;
        
        // Casting null yields null, so this returns only for a null quest; a quest whose class
        // lacks the accessor throws ClassCastException at the cast above.
        if (accessor == null) {
            return;
        }

        // Without a loaded server quest file no ids can be resolved, so nothing is reset.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return;
        }

        // Lock all incompatible quests for the team that completed the quest
        TeamData team = event.getData().getTeamData();
        // Ids missing from the file, or naming an object that is not a quest, are skipped; e.g. if
        // quest A lists B and C and the team has started only B, only B's tasks lose progress.
        for (Long questIncompatibleId : accessor.tensurajs$getIncompatibleQuestIds()) {
            QuestObject obj = file.get(questIncompatibleId);
            if (obj != null && obj instanceof Quest incompatibleQuest) {
                // If team started the incompatible quest, reset it
                if (team.isStarted(incompatibleQuest)) {
                    // Reset all tasks for the incompatible quest
                    for (Task task : incompatibleQuest.tasks) {
                        // Clears this team's progress on each task in turn, leaving other teams'
                        // data untouched.
                        team.resetProgress(task);
                    }
                }
            }
        }
        
        // This is logged even when the team had no progress reset.
        TensuraJS.LOGGER.info("Locked incompatible quests for completed quest: " + quest.getCodeString());
    }

    /**
     * Check if a quest should be hidden/locked due to incompatible quests
     * Returns true if any incompatible quest has been completed
     */
    public static boolean shouldHideQuest(Quest quest, TeamData teamData) {
        // Missing or invalid input means do not hide, so the quest stays visible.
        if (quest == null || quest.invalid || teamData == null) {
            return false;
        }
        
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return false;
        }
        
        try {
            // Forward check: the first completed quest in this quest's own list hides it; null ids
            // and ids that do not resolve to a quest are skipped.
            IQuestIncompatibleAccessor accessor = (IQuestIncompatibleAccessor) quest;
            if (accessor != null) {
                var incompatibleIds = accessor.tensurajs$getIncompatibleQuestIds();
                if (incompatibleIds != null && !incompatibleIds.isEmpty()) {
                    // Check if any incompatible quest has been completed
                    for (Long incompatibleId : incompatibleIds) {
                        if (incompatibleId != null) {
                            QuestObject obj = file.get(incompatibleId);
                            if (obj instanceof Quest) {
                                Quest incompatibleQuest = (Quest) obj;
                                if (teamData.isCompleted(incompatibleQuest)) {
                                    TensuraJS.LOGGER.debug("IncompatibleQuestHandler: Hiding quest {} because incompatible quest {} is completed", 
                                        quest.id, incompatibleQuest.id);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            
            // Check reverse relationship: Check all other quests that might list this quest as incompatible
            List<Chapter> allChapters = file.getAllChapters();
            // Reverse check scans every quest in every chapter on each call; e.g. if B lists A and
            // the team has completed B, asking about A returns true here even though A lists
            // nothing.
            if (allChapters == null) {
                return false;
            }
            
            for (Chapter chapter : allChapters) {
                if (chapter == null || chapter.invalid) continue;
                
                // Each level has its own catch, so an error on one chapter or quest skips just
                // that item and the scan goes on.
                try {
                    List<Quest> quests = chapter.getQuests();
                    if (quests == null) continue;
                    
                    for (Quest otherQuest : quests) {
                        // The quest itself is skipped, so its own list plays no part in this pass.
                        if (otherQuest == null || otherQuest == quest || otherQuest.invalid) continue;
                        
                        try {
                            IQuestIncompatibleAccessor otherAccessor = (IQuestIncompatibleAccessor) otherQuest;
                            if (otherAccessor == null) continue;
                            
                            var otherIncompatibleIds = otherAccessor.tensurajs$getIncompatibleQuestIds();
                            if (otherIncompatibleIds == null) continue;
                            
                            // If this other quest lists our quest as incompatible and it's completed, hide our quest
                            for (Long otherIncompatibleId : otherIncompatibleIds) {
                                // longValue() makes this a numeric comparison against quest.id
                                // rather than a reference comparison of boxed values.
                                if (otherIncompatibleId != null && otherIncompatibleId.longValue() == quest.id) {
                                    try {
                                        if (teamData.isCompleted(otherQuest)) {
                                            TensuraJS.LOGGER.debug("IncompatibleQuestHandler: Hiding quest {} because quest {} (which lists it as incompatible) is completed", 
                                                quest.id, otherQuest.id);
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        // If we can't check completion, don't hide (safe default)
                                        TensuraJS.LOGGER.debug("IncompatibleQuestHandler: Error checking if quest is completed: " + e.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // If we can't process this quest, skip it
                            TensuraJS.LOGGER.debug("IncompatibleQuestHandler: Error processing incompatible quests for quest {}: {}", 
                                otherQuest != null ? otherQuest.id : "null", e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // If we can't process this chapter, skip it
                    TensuraJS.LOGGER.debug("IncompatibleQuestHandler: Error getting quests from chapter {}: {}", 
                        chapter != null ? chapter.id : "null", e.getMessage());
                }
            }
            return false;
        } catch (Exception e) {
            // Safety: catch any unexpected exceptions to prevent crashes
            TensuraJS.LOGGER.warn("IncompatibleQuestHandler: Error in shouldHideQuest: " + e.getMessage(), e);
            // Unlike the inner catches, this one logs at warn with the stack trace, and the answer
            // is still do not hide.
            return false;
        }
    }
}
