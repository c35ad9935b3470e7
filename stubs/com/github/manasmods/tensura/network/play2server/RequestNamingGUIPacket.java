// Stand-in for Tensura's RequestNamingGUIPacket (outside code): only its kinds of naming.
package com.github.manasmods.tensura.network.play2server;

public class RequestNamingGUIPacket {
    public enum NamingType { LOW, MEDIUM, HIGH }
}
