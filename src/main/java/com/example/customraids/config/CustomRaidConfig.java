/*
 * Declares the mod's common settings as one Forge config spec. The static block defines each key
 * on a single builder with its file comment, default and inclusive range, then builds COMMON_SPEC
 * from them. The public value handles are how other code reads a setting, and save() writes the
 * values they hold back to the file. A value outside its range in the file is replaced by its
 * default on load, as the loading test shows when a 99999 cooldown becomes 600.
 */
package com.example.customraids.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common settings, stored in mccustomraids-common.toml. Each range matches the steps of the
 * settings screen.
 */
public final class CustomRaidConfig {
    /**
     * Built last in the static block, so it covers the sixteen values defined before build(); a
     * value defined after that call would not belong to it.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_RAIDS;
    public static final ForgeConfigSpec.BooleanValue USE_MINECOLONIES_RAID_TIMING;
    public static final ForgeConfigSpec.IntValue MINIMUM_NIGHTS_BETWEEN_RAIDS;
    public static final ForgeConfigSpec.IntValue AVERAGE_NIGHTS_BETWEEN_RAIDS;
    public static final ForgeConfigSpec.IntValue RAID_CHANCE;
    public static final ForgeConfigSpec.IntValue RAID_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue MIN_ENTITIES_PER_RAID;
    public static final ForgeConfigSpec.IntValue MAX_ENTITIES_PER_RAID;
    public static final ForgeConfigSpec.DoubleValue RAID_DIFFICULTY_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue RAID_BOSS_BAR_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue RAID_BOSS_BAR_MAX_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue RAID_GUIDANCE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue RAID_SPAWN_SEARCH_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue RAID_SPAWN_OFFSET_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue RAID_VISIBILITY_MARGIN_BLOCKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ENABLE_CUSTOM_RAIDS = builder.comment("Whether custom raids start by themselves.")
                .define("enableCustomRaids", true);
        USE_MINECOLONIES_RAID_TIMING = builder.comment("Start raids on MineColonies raid nights instead of the chance roll.")
                .define("useMinecoloniesRaidTiming", true);
        // The lower bound of -1 exists to admit that sentinel; values from 0 to 30 are actual
        // night counts.
        MINIMUM_NIGHTS_BETWEEN_RAIDS = builder.comment("Minimum nights between raids; -1 reads the MineColonies setting.")
                .defineInRange("minimumNightsBetweenRaids", -1, -1, 30);
        AVERAGE_NIGHTS_BETWEEN_RAIDS = builder.comment("Average nights between raids; -1 reads the MineColonies setting.")
                .defineInRange("averageNightsBetweenRaids", -1, -1, 50);
        // Read as a 1-in-N roll: the default 100 gives a 1% chance per second, and the floor of 1
        // makes every roll succeed.
        RAID_CHANCE = builder.comment("Without MineColonies timing, a raid starts with a 1 in this chance each second.")
                .defineInRange("raidChance", 100, 1, 1000);
        // 600 seconds is ten minutes; the cap of 36000 is ten hours.
        RAID_COOLDOWN_SECONDS = builder.comment("Seconds after a raid before the chance roll runs again.")
                .defineInRange("raidCooldownSeconds", 600, 0, 36000);
        MIN_ENTITIES_PER_RAID = builder.comment("Fewest entities a raid spawns.")
                .defineInRange("minEntitiesPerRaid", 1, 1, 10);
        MAX_ENTITIES_PER_RAID = builder.comment("Most entities a raid spawns.")
                .defineInRange("maxEntitiesPerRaid", 3, 1, 10);
        RAID_DIFFICULTY_MULTIPLIER = builder.comment("Difficulty multiplier of raids.")
                .defineInRange("raidDifficultyMultiplier", 1.0D, 0.5D, 5.0D);
        RAID_BOSS_BAR_RADIUS_BLOCKS = builder.comment("Radius in blocks around the raid within which players see its boss bar.")
                .defineInRange("raidBossBarRadiusBlocks", 128, 16, 1024);
        // The default 1200 seconds is twenty minutes; the range runs from one minute to two hours.
        RAID_BOSS_BAR_MAX_DURATION_SECONDS = builder.comment("Seconds after which a raid that has not ended is closed.")
                .defineInRange("raidBossBarMaxDurationSeconds", 1200, 60, 7200);
        // At Minecraft's normal 20 ticks per second, the default updates once a second and the cap
        // of 200 every ten seconds.
        RAID_GUIDANCE_INTERVAL_TICKS = builder.comment("Ticks between guidance updates of raid mobs.")
                .defineInRange("raidGuidanceIntervalTicks", 20, 5, 200);
        RAID_SPAWN_SEARCH_RADIUS_BLOCKS = builder.comment("Radius in blocks searched for a raid spawn point.")
                .defineInRange("raidSpawnSearchRadiusBlocks", 32, 16, 512);
        RAID_SPAWN_OFFSET_RADIUS_BLOCKS = builder.comment("Radius in blocks around the spawn point over which raid mobs spread.")
                .defineInRange("raidSpawnOffsetRadiusBlocks", 16, 4, 256);
        RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS = builder.comment("Colony radius in blocks used when the colony's extent cannot be probed.")
                .defineInRange("raidVisibilityFallbackRadiusBlocks", 96, 16, 1024);
        // With the defaults, a colony whose extent cannot be probed gets 96 + 32 = 128 blocks of
        // boss bar visibility.
        RAID_VISIBILITY_MARGIN_BLOCKS = builder.comment("Blocks added to the colony radius for boss bar visibility.")
                .defineInRange("raidVisibilityMarginBlocks", 32, 0, 256);
        COMMON_SPEC = builder.build();
    }

    /**
     * No instances; every member is static.
     */
    private CustomRaidConfig() {
    }

    /** Writes the current values to the config file. */
    public static void save() {
        COMMON_SPEC.save();
    }
}
