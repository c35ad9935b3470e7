// Stand-in for Tensura's NamingEvent (outside code): posted when a player names a living entity; cancelling it stops
// the naming.
package com.github.manasmods.tensura.event;

import com.github.manasmods.tensura.network.play2server.RequestNamingGUIPacket;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class NamingEvent extends LivingEvent {
    private final Player namer;
    private final RequestNamingGUIPacket.NamingType type;
    private final double calculatedCost;

    public NamingEvent(LivingEntity named, Player namer, RequestNamingGUIPacket.NamingType type, double calculatedCost) {
        super(named);
        this.namer = namer;
        this.type = type;
        this.calculatedCost = calculatedCost;
    }

    public Player getNamer() {
        return namer;
    }

    public RequestNamingGUIPacket.NamingType getType() {
        return type;
    }

    public double getCalculatedCost() {
        return calculatedCost;
    }
}
