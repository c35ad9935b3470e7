// Stand-in for Forge's FMLEnvironment (host): a released game (production) on the side the launcher chose.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static final boolean production = true;
}
