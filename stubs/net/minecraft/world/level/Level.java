// Stand-in for Minecraft's Level (host stand-in, not the real game).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** A flat world: solid from the minimum build height -64 up to y 63, air above; its entities; its clocks. */
public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_("overworld"));

    private static final Logger LOGGER = LogManager.getLogger();
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int SURFACE_Y = 64;
    private static final BlockState SOLID = new BlockState(true);
    private static final BlockState AIR = new BlockState(false);

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final RandomSource random = RandomSource.m_216327_();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime: ticks since the world began. */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime: 24000 ticks a day, night from 13000. */
    public long m_46468_() {
        return dayTime;
    }

    /** Host: sets the day time, as /time set does; the game time goes on. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** getRandom */
    public RandomSource m_213780_() {
        return random;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    /** getHeight: the first free y above the ground, the same in every column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return SURFACE_Y;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < SURFACE_Y ? SOLID : AIR;
    }

    /**
     * addFreshEntity: posts EntityJoinLevelEvent and adds the entity; false for an entity of another level,
     * a removed one, or one whose UUID is already here.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_9236_() != this || entity.m_213877_() || entities.containsKey(entity.m_20148_())) {
            LOGGER.warn("Entity {} could not be added to {}", entity.m_20148_(), dimension.m_135782_());
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Host: called by Entity.remove; drops the entity and posts EntityLeaveLevelEvent. */
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity))
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** getEntitiesOfClass: the entities of {@code type} standing inside {@code box} that pass {@code filter}. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && box.contains(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                    && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        }
        return found;
    }

    /** playSound: the stand-in has no audio, so the sound is logged. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        LOGGER.info("Sound {} ({}) at {} volume {} pitch {}", sound, source, pos, volume, pitch);
    }

    /** Host: the entities in the level, players too. */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }
}
