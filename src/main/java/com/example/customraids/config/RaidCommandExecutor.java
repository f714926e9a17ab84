package com.example.customraids.config;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills raid placeholders and runs the end commands of raids and waves as the server.
 */
public final class RaidCommandExecutor {
    private static final Logger LOGGER = LogManager.getLogger();

    /** The values that the placeholders of a raid's messages and commands are filled from. */
    public record RaidMessageContext(
            DynamicRaidTypeManager.RaidTypeDefinition definition,
            String raidName,
            String locationLabel,
            int colonyRaidLevel,
            int spawnCount,
            List<DynamicRaidTypeManager.SpawnInstruction> executedPlan,
            int waveIndex,
            int totalWaves,
            int waveInitialCount,
            int waveAliveCount) {
    }

    private RaidCommandExecutor() {
    }

    public static String substitutePlaceholders(String template, RaidMessageContext ctx) {
        return DynamicRaidTypeManager.formatRaidMessage(ctx.definition(), template, ctx.raidName(), ctx.locationLabel(),
                ctx.colonyRaidLevel(), ctx.spawnCount(), ctx.executedPlan(),
                ctx.waveIndex(), ctx.totalWaves(), ctx.waveInitialCount(), ctx.waveAliveCount());
    }

    /**
     * Runs each command as the server at the centre of pos. {radius} becomes the raid's radius. A
     * failing command is logged and the rest still run.
     */
    public static void runCommands(ServerLevel level, BlockPos pos, int radius, List<String> commands, RaidMessageContext ctx) {
        if (commands == null || commands.isEmpty()) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        CommandSourceStack source = server.m_129893_().m_81327_(level).m_81348_(Vec3.m_82512_(pos));
        for (String command : commands) {
            String line = substitutePlaceholders(command, ctx).replace("{radius}", Integer.toString(radius));
            try {
                if (server.m_129892_().m_230957_(source, line) == 0) {
                    LOGGER.warn("Raid command failed: {}", line);
                }
            } catch (RuntimeException ex) {
                LOGGER.error("Raid command failed: {}: {}", line, ex.getMessage());
            }
        }
    }
}
