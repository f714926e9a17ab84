// Stand-in for Minecraft's SavedData (host stand-in, not the real game).
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Data of a level kept in its own file, written when marked dirty. */
public abstract class SavedData {
    private static final Logger LOGGER = LogManager.getLogger();
    private boolean dirty;

    /** save: writes the data into {@code tag} and returns the tag to store. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        dirty = true;
    }

    /** Host (the game's save(File)): writes the data to {@code file} when dirty, then it is clean. */
    public void save(Path file) {
        if (!dirty) return;
        try {
            NbtIo.write(m_7176_(new CompoundTag()), file);
            dirty = false;
        } catch (IOException ex) {
            LOGGER.error("Could not save data {}", file, ex);
        }
    }
}
