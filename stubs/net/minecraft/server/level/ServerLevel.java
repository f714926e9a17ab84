// Stand-in for Minecraft's ServerLevel (host stand-in, not the real game).
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A level of a server on a world folder. Its clocks and non-player entities (type, UUID, position, persistent
 * data) are kept in the stand-in's own file {@code <world>/level.json}; its saved data in {@code <world>/data}.
 */
public class ServerLevel extends Level {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Path levelFile;
    private final DimensionDataStorage dataStorage;

    /** Host: a level of {@code server} stored in {@code worldDir}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
        super(server, dimension);
        this.levelFile = worldDir.resolve("level.json");
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** getEntity: the entity with that UUID in this level, or null. */
    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    /** Host: one tick: game time and day time go up by one, then every entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (!entity.m_213877_()) entity.tick();
        }
    }

    /** Host: reads the clocks and adds the saved entities, each posting EntityJoinLevelEvent as chunk loading does. */
    public void load() {
        if (!Files.exists(levelFile)) return;
        List<Entity> loaded = new ArrayList<>();
        try {
            JsonObject saved = JsonParser.parseString(Files.readString(levelFile, StandardCharsets.UTF_8)).getAsJsonObject();
            gameTime = saved.get("gameTime").getAsLong();
            dayTime = saved.get("dayTime").getAsLong();
            for (JsonElement element : saved.getAsJsonArray("entities")) {
                JsonObject e = element.getAsJsonObject();
                ResourceLocation typeId = ResourceLocation.m_135820_(e.get("type").getAsString());
                EntityType<?> type = typeId == null ? null : BuiltInRegistries.f_256780_.m_7745_(typeId);
                Entity entity = type == null ? null : type.m_20615_(this);
                if (entity == null) {
                    LOGGER.warn("Skipping saved entity of unknown type {}", e.get("type"));
                    continue;
                }
                entity.setUUID(UUID.fromString(e.get("uuid").getAsString()));
                entity.m_6034_(e.get("x").getAsDouble(), e.get("y").getAsDouble(), e.get("z").getAsDouble());
                entity.getPersistentData().merge((CompoundTag) NbtIo.fromJson(e.get("data")));
                loaded.add(entity);
            }
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Could not read {}", levelFile, ex);
            return;
        }
        loaded.forEach(this::m_7967_);
    }

    /** Host: writes the dirty saved data, the clocks and the non-player entities, then unloads those entities. */
    public void close() {
        dataStorage.save();
        JsonArray saved = new JsonArray();
        List<Entity> unloaded = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player) continue;
            JsonObject e = new JsonObject();
            e.addProperty("type", EntityType.getKey(entity.getType()).toString());
            e.addProperty("uuid", entity.m_20148_().toString());
            e.addProperty("x", entity.m_20185_());
            e.addProperty("y", entity.m_20186_());
            e.addProperty("z", entity.m_20189_());
            e.add("data", NbtIo.toJson(entity.getPersistentData()));
            saved.add(e);
            unloaded.add(entity);
        }
        JsonObject level = new JsonObject();
        level.addProperty("gameTime", gameTime);
        level.addProperty("dayTime", dayTime);
        level.add("entities", saved);
        try {
            Files.createDirectories(levelFile.toAbsolutePath().getParent());
            Files.writeString(levelFile, level.toString(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOGGER.error("Could not save {}", levelFile, ex);
        }
        unloaded.forEach(entity -> entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK));
    }
}
