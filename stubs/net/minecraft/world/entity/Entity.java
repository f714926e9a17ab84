// Stand-in for Minecraft's Entity (host stand-in, not the real game).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Something in a level, at a point (the stand-in has no bounding boxes). */
public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Host (the game's getType). */
    public EntityType<?> getType() {
        return type;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** Host (the game's setUUID), for loading a saved entity before it is added. */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** Forge's persistent data: saved with the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** blockPosition: the block the entity stands in. */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** getRemovalReason: null while not removed. */
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** discard */
    public void m_146870_() {
        remove(RemovalReason.DISCARDED);
    }

    /** Host (the game's kill): dies at once, removed with reason KILLED. */
    public void kill() {
        remove(RemovalReason.KILLED);
    }

    /** Host (the game's remove): the first removal wins; the level drops the entity and posts the leave event. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this);
    }

    /** Host: one game tick of the entity. */
    public void tick() {
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK
    }
}
