// Stand-in for FTB Quests' ObjectCompletedEvent (outside code): the event a team's completion of a quest fires.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.ftb.mods.ftbquests.quest.Quest;

public final class ObjectCompletedEvent {
    public static final Event<EventActor<QuestEvent>> QUEST = new Event<>();

    private ObjectCompletedEvent() {
    }

    public static class QuestEvent {
        private final QuestProgressEventData data;
        private final Quest quest;

        public QuestEvent(QuestProgressEventData data, Quest quest) {
            this.data = data;
            this.quest = quest;
        }

        public QuestProgressEventData getData() {
            return data;
        }

        public Quest getObject() {
            return quest;
        }
    }
}
