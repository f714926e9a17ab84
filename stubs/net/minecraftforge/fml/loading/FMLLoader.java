// Stand-in for Forge's FMLLoader (host stand-in, not the real game): finds and loads the mods on the class path.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FMLLoader {
    private static final Logger LOGGER = LogManager.getLogger();
    /** Class files that use Mod or Mod$EventBusSubscriber name it in their constant pool. */
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod";
    private static Path gamePath;

    private FMLLoader() {
    }

    public static Path getGamePath() {
        if (gamePath == null) {
            throw new IllegalStateException("No game dir yet: FMLLoader.loadMods sets it");
        }
        return gamePath;
    }

    /**
     * Loads every mod on the class path as a client does: resets both buses, constructs each @Mod
     * class with its loading context active, registers the mod's event bus subscribers (client
     * side) on the MOD or FORGE bus, then posts the setup events on the mod bus.
     */
    public static void loadMods(Path gameDir) {
        ((EventBus) MinecraftForge.EVENT_BUS).reset();
        gamePath = gameDir.toAbsolutePath();
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            List<Class<?>> classes = findAnnotatedClasses();
            for (Class<?> modClass : classes) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod != null) {
                    loadMod(mod.value(), modClass, classes);
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static void loadMod(String modId, Class<?> modClass, List<Class<?>> classes)
            throws ReflectiveOperationException {
        LOGGER.info("Loading mod {} ({})", modId, modClass.getName());
        Language.loadMod(modId);
        ModLoadingContext context = new ModLoadingContext(modId);
        ModLoadingContext.setActive(context);
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> subscriber : classes) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers whose sides include CLIENT are registered, because this stub always
            // loads as a client, whereas Forge compares them with the side it is actually running
            // on. An empty modid matches every mod here, so such a class is registered once for
            // each mod loaded, whereas Forge ties it to the mod in the same file.
            if (annotation != null && (annotation.modid().isEmpty() || annotation.modid().equals(modId))
                    && Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? context.getModEventBus() : MinecraftForge.EVENT_BUS;
                bus.register(subscriber);
            }
        }
        context.getModEventBus().post(new FMLCommonSetupEvent());
        context.getModEventBus().post(new RegisterKeyMappingsEvent());
        context.getModEventBus().post(new FMLClientSetupEvent());
    }

    /** The classes annotated with Mod or Mod.EventBusSubscriber in the class path's folders and mod jars. */
    private static List<Class<?>> findAnnotatedClasses()
            throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader loader = FMLLoader.class.getClassLoader();
        List<Path> roots = new ArrayList<>();
        if (loader instanceof URLClassLoader urlLoader) {
            for (URL url : urlLoader.getURLs()) {
                roots.add(Path.of(url.toURI()));
            }
        } else {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                roots.add(Path.of(entry));
            }
        }
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        addIfMarked(names, root.relativize(file).toString(), Files.readAllBytes(file));
                    }
                }
            } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    // As in Forge, a jar holds mods only when it has META-INF/mods.toml.
                    List<JarEntry> entries = jar.getEntry("META-INF/mods.toml") == null ? List.of() : Collections.list(jar.entries());
                    for (JarEntry entry : entries) {
                        if (entry.getName().endsWith(".class")) {
                            addIfMarked(names, entry.getName(), jar.getInputStream(entry).readAllBytes());
                        }
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name, false, loader);
            if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                classes.add(type);
            }
        }
        return classes;
    }

    private static void addIfMarked(Set<String> names, String file, byte[] bytes) {
        if (new String(bytes, StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR)) {
            names.add(file.substring(0, file.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.'));
        }
    }
}
