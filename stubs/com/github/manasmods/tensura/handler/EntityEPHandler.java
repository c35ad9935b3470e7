// Stand-in for Tensura's EntityEPHandler (outside code): only what EntityEPHandlerOptimizationMixin names.
package com.github.manasmods.tensura.handler;

public class EntityEPHandler {
    public static void onUpdateEP() {
    }
}
