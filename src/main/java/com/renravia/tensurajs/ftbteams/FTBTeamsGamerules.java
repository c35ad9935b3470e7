/*
 * Registers a boolean game rule named tensurajsWarSystemEnabled, defaulting to false, in the MISC
 * category. It calls GameRules methods through reflection and stores the returned key in
 * WAR_SYSTEM_ENABLED. register must run before the key is read, since the field stays null until
 * registration succeeds.
 */
package com.renravia.tensurajs.ftbteams;

import java.lang.reflect.Method;

import net.minecraft.world.level.GameRules;

public class FTBTeamsGamerules {
    public static GameRules.Key<GameRules.BooleanValue> WAR_SYSTEM_ENABLED;

    @SuppressWarnings("unchecked")
    public static void register() {
        try {
            // grab Type out of the BooleanValue class
            GameRules.Type<GameRules.BooleanValue> booleanType = createBooleanType(false);

            // try the obfuscated name first, then the mapped one
            String[] methodNames = {"m_46189_", "register"};

            // Each name is tried in order. A missing method moves on to the next name, while any
            // other failure stops at once with the method name in the message.
            for (String methodName : methodNames) {
                try {
                    Method m = GameRules.class.getDeclaredMethod(methodName, String.class, GameRules.Category.class, GameRules.Type.class);
                    m.setAccessible(true);
                    GameRules.Key<?> key = (GameRules.Key<?>) m.invoke(null, "tensurajsWarSystemEnabled", GameRules.Category.MISC, booleanType);
                    // invoke returns the key without its type, so it is cast through Object to
                    // reach the BooleanValue key type.
                    var warKey = (GameRules.Key<GameRules.BooleanValue>) (Object) key;
                    WAR_SYSTEM_ENABLED = warKey;
                    return;
                } catch (NoSuchMethodException ignored) {
                } catch (Exception e) {
                    throw new RuntimeException("Failed to register GameRule via method '" + methodName + "'", e);
                }
            }

            throw new RuntimeException("Failed to register GameRule: no suitable register method found");
        } catch (Exception e) {
            throw new RuntimeException("Failed to register war system gamerule", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static GameRules.Type<GameRules.BooleanValue> createBooleanType(boolean def) {

        // Same lookup pattern as register: a static method taking one boolean, found under either
        // name, with def passed as the rule's default.
        String[] methodNames = {"m_46250_", "create"};

        for (String methodName : methodNames) {
            try {
                Method m = GameRules.BooleanValue.class.getDeclaredMethod(methodName, boolean.class);
                m.setAccessible(true);
                return (GameRules.Type<GameRules.BooleanValue>) m.invoke(null, def);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                throw new RuntimeException("Failed to create boolean GameRule type via method '" + methodName + "'", e);
            }
        }

        throw new RuntimeException("Failed to create boolean GameRule type: no suitable create method found");
    }
}
