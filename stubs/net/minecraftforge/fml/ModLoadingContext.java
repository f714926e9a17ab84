// Stand-in for Forge's ModLoadingContext (host stand-in, not the real game).
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/** One mod's loading context: its id, its mod bus, its extension points. */
public class ModLoadingContext {
    private static ModLoadingContext active;

    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    /** Host: a context for the mod, with a new mod bus. */
    public ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The context of the mod being loaded (after loading, of the last mod loaded). */
    public static ModLoadingContext get() {
        return active;
    }

    /** Host: makes the context the one {@link #get()} returns. */
    public static void setActive(ModLoadingContext context) {
        active = context;
    }

    /** Host: the mod's bus. */
    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Loads or creates config/&lt;modid&gt;-&lt;type&gt;.toml and binds the spec to it. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }

    public <T> void registerExtensionPoint(Class<T> type, Supplier<T> supplier) {
        extensionPoints.put(type, supplier);
    }

    /** Host: the value of the registered extension point's supplier, or null. */
    public <T> T getExtensionPoint(Class<T> type) {
        Supplier<?> supplier = extensionPoints.get(type);
        return supplier == null ? null : type.cast(supplier.get());
    }
}
