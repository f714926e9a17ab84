// Stand-in for Forge's FMLJavaModLoadingContext (host stand-in, not the real game).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    /** The bus of the mod being loaded. */
    public IEventBus getModEventBus() {
        return ModLoadingContext.get().getModEventBus();
    }
}
