/*
 * Starts a full game whose config folder holds only legacy-named files. It checks that startup
 * moves both files to the current names, keeps a valid setting, resets an out-of-range one, writes
 * all sixteen settings and loads the legacy raid list. It then checks that a later migration
 * leaves an existing current file untouched.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.LegacyConfigMigration;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.main.Launcher;
import org.junit.jupiter.api.Test;

class CustomRaidsModTest {
    private static final Path GAME = Path.of("target", "games", "CustomRaidsModTest");

    @Test
    void loadingMovesLegacyConfigAndWritesEverySettingWithItsDefault() throws Exception {
        Path config = GAME.resolve("config");
        Files.createDirectories(config);
        // Earlier runs leave current-named files behind; deleting them lets the migration run,
        // since it skips when the target exists.
        Files.deleteIfExists(config.resolve("mccustomraids-common.toml"));
        Files.deleteIfExists(config.resolve("mccustomraids-raids.json"));
        // raidChance 7 lies within 1 to 1000 and is kept; raidCooldownSeconds 99999 exceeds the
        // 36000 cap, so the loaded value falls back to the 600 default.
        Files.writeString(config.resolve("minecoloniescustomraids-common.toml"), "raidChance = 7\nraidCooldownSeconds = 99999\n");
        Files.writeString(config.resolve("minecoloniescustomraids-raids.json"),
                "{\"raidTypes\":[{\"id\":\"old_raid\",\"entityId\":\"minecraft:husk\"}]}");

        Launcher launcher = new Launcher(GAME);
        try {
            assertFalse(Files.exists(config.resolve("minecoloniescustomraids-common.toml")));
            assertEquals(7, CustomRaidConfig.RAID_CHANCE.get());
            assertEquals(600, CustomRaidConfig.RAID_COOLDOWN_SECONDS.get());
            try (CommentedFileConfig file = CommentedFileConfig.of(config.resolve("mccustomraids-common.toml"))) {
                file.load();
                // Sixteen is the number of values the spec defines, so every key was written,
                // including those absent from the legacy file.
                assertEquals(16, file.valueMap().size());
                assertEquals(true, file.get("enableCustomRaids"));
                assertEquals(-1, (int) file.get("minimumNightsBetweenRaids"));
                assertEquals(32, (int) file.get("raidSpawnSearchRadiusBlocks"));
                assertEquals(16, (int) file.get("raidSpawnOffsetRadiusBlocks"));
            }
            // The listed raid comes from the legacy JSON, which shows the file was both moved and
            // loaded.
            List<String> list = launcher.run("/customraids raidtype list");
            assertTrue(list.stream().anyMatch(line -> line.contains("old_raid") && line.contains("husk")), list.toString());
            assertFalse(Files.exists(config.resolve("minecoloniescustomraids-raids.json")));
        } finally {
            launcher.close();
        }

        // The current file already exists, so migrateCommonConfig skips the move and the saved
        // raidChance stays 7.
        Files.writeString(config.resolve("minecoloniescustomraids-common.toml"), "raidChance = 3\n");
        LegacyConfigMigration.migrateCommonConfig(CustomRaidsMod.MOD_ID);
        assertTrue(Files.exists(config.resolve("minecoloniescustomraids-common.toml")));
        assertTrue(Files.readString(config.resolve("mccustomraids-common.toml")).contains("raidChance = 7"));
    }
}
