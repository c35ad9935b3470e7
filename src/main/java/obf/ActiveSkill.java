package obf;

/**
 * A skill whose presses, releases and toggles are handed to scripts as skill activation events.
 */
public interface ActiveSkill {
}
