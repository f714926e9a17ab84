/*
 * Renames one config file from the legacy mod id to the given current id inside Forge's config
 * folder, with the common TOML and the raids JSON handled separately. A move happens only when the
 * legacy file exists and the current one does not. A failed move is logged and leaves the legacy
 * file where it is.
 */
package com.example.customraids.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves config files written under the mod's earlier id, minecoloniescustomraids, to the current
 * names. An existing file under the new name is never replaced.
 */
public final class LegacyConfigMigration {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String LEGACY_MOD_ID = "minecoloniescustomraids";

    private LegacyConfigMigration() {
    }

    public static void migrateCommonConfig(String modId) {
        migrate(LEGACY_MOD_ID + "-common.toml", modId + "-common.toml");
    }

    public static void migrateRaidConfig(String modId) {
        migrate(LEGACY_MOD_ID + "-raids.json", modId + "-raids.json");
    }

    private static void migrate(String legacyName, String currentName) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path legacy = configDir.resolve(legacyName);
        Path current = configDir.resolve(currentName);
        // With no legacy file there is nothing to do, and an existing current file wins over the
        // legacy one.
        if (!Files.exists(legacy) || Files.exists(current)) {
            return;
        }
        try {
            // Without replace options the move fails rather than overwrite if the current file
            // appears after the check; that IOException is logged below.
            Files.move(legacy, current);
            LOGGER.info("Moved legacy config {} to {}", legacy, current);
        } catch (IOException ex) {
            LOGGER.error("Could not move legacy config {} to {}: {}", legacy, current, ex.getMessage());
        }
    }
}
