// Stand-in for Minecraft's MinecraftServer (host stand-in, not the real game).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** A server with one overworld on the world folder {@code <game dir>/world}. */
public class MinecraftServer {
    private final Path worldDir;
    private ServerLevel overworld;
    private Commands commands;

    /** Host: a server on {@code <gameDir>/world}; nothing runs before start. */
    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
    }

    /** Host: makes the overworld and the commands, loads the saved entities, then posts RegisterCommandsEvent and ServerStartedEvent. */
    public void start() {
        overworld = new ServerLevel(this, Level.f_46428_, worldDir);
        commands = new Commands();
        overworld.load();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host: one server tick: ServerTickEvent START, the level's tick, ServerTickEvent END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host: posts ServerStoppingEvent, saves and closes the level, posts ServerStoppedEvent. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        overworld.close();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Host: a player added to the overworld at x, y, z. */
    public ServerPlayer addPlayer(String name, int opLevel, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld, name, opLevel);
        player.m_6034_(x, y, z);
        overworld.m_7967_(player);
        return player;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    /** getLevel: null for a dimension the server doesn't have. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return overworld.m_46472_().equals(dimension) ? overworld : null;
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the console, at op level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, overworld, new Vec3(0, 64, 0), null, 4, "Server");
    }
}
