// Stand-in for Minecraft's CommandSourceStack (host stand-in, not the real game).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Who runs a command, where and with which permission level. What a command tells the source goes
 * to the player's chat, or to the server log for the console; a silent copy tells nothing.
 */
public class CommandSourceStack {
    private static final Logger LOGGER = LogManager.getLogger();

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, ServerPlayer player,
                              int permissionLevel, String textName) {
        this(server, level, position, player, permissionLevel, textName, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, ServerPlayer player,
                               int permissionLevel, String textName, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    /** Host getter. */
    public MinecraftServer getServer() {
        return server;
    }

    /** Host getter. */
    public Vec3 getPosition() {
        return position;
    }

    /** getPlayer(): null when no player runs the command. */
    public ServerPlayer m_230896_() {
        return player;
    }

    /** getLevel() */
    public ServerLevel m_81372_() {
        return level;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * sendSuccess(message, broadcast). A broadcast one run by a player is also logged as
     * {@code [name: message]}, as the server logs admin commands.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (silent) {
            return;
        }
        Component component = message.get();
        tell(component);
        if (broadcast && player != null) {
            LOGGER.info("[{}: {}]", textName, component.getString());
        }
    }

    /** sendFailure(message) */
    public void m_81352_(Component message) {
        if (!silent) {
            tell(message);
        }
    }

    private void tell(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            LOGGER.info(message.getString());
        }
    }

    /** withPosition(position) */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(server, level, position, player, permissionLevel, textName, silent);
    }

    /** withLevel(level) */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(server, level, position, player, permissionLevel, textName, silent);
    }

    /** withPermission(level) */
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(server, level, position, player, permissionLevel, textName, silent);
    }

    /** withSuppressedOutput() */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, position, player, permissionLevel, textName, true);
    }
}
