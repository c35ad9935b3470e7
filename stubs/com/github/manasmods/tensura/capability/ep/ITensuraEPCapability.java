// Stand-in for Tensura's ITensuraEPCapability (outside code): a living entity's EP and permanent owner.
package com.github.manasmods.tensura.capability.ep;

import java.util.UUID;

public interface ITensuraEPCapability {
    double getEP();

    UUID getPermanentOwner();

    void setPermanentOwner(UUID owner);
}
