// Stand-in for FTB Teams' TeamEvent (outside code): a change to a team, and the event objects that listeners register to.
package dev.ftb.mods.ftbteams.event;

import dev.ftb.mods.ftbteams.data.Team;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TeamEvent {
    public static final Listeners<PlayerJoinedPartyTeamEvent> PLAYER_JOINED_PARTY = new Listeners<>();
    public static final Listeners<PlayerLeftPartyTeamEvent> PLAYER_LEFT_PARTY = new Listeners<>();
    public static final Listeners<PlayerChangedTeamEvent> PLAYER_CHANGED_TEAM = new Listeners<>();
    public static final Listeners<TeamAllyEvent> ADD_ALLY = new Listeners<>();
    public static final Listeners<TeamAllyEvent> REMOVE_ALLY = new Listeners<>();

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    /** One kind of event: its listeners hear it at once, in the order they registered. */
    public static final class Listeners<E> {
        private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<E> listener) {
            listeners.add(listener);
        }

        public void post(E event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
