// Stand-in for Minecraft's DimensionDataStorage (host stand-in, not the real game).
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** A level's saved data by name, each in {@code <data folder>/<name>.dat}. */
public final class DimensionDataStorage {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    /** Host: storage on {@code dataFolder}. */
    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * get: the data held under {@code name}, else the one {@code loader} makes from its file, else null (no file,
     * or a file that can't be read). The first answer is kept, as the game does.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> loader, String name) {
        if (cache.containsKey(name)) return (T) cache.get(name);
        T data = null;
        Path file = file(name);
        if (Files.exists(file)) {
            try {
                data = loader.apply(NbtIo.read(file));
            } catch (Exception ex) {
                LOGGER.error("Error loading saved data: {}", name, ex);
            }
        }
        cache.put(name, data);
        return data;
    }

    /** set */
    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Host (the game's save): writes every dirty one. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data != null) data.save(file(name));
        });
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
