/*
 * Keeps the raid type definitions from one JSON file in the config directory in an ordered
 * in-memory map, loads that map lazily on first access, and writes every edit through a temporary
 * file before the map itself changes. Each definition goes through normalize on load and on save.
 * Normalize fills defaults, clamps numbers, turns the older single-entity fields into waves and
 * then mirrors the first wave back into the root fields. Selection keeps types that are enabled,
 * have a registry-valid first-wave entity, fit the world time and fit the colony raid level, then
 * makes a weighted pick. Spawn plans, counts, labels, titles and chat messages all come from the
 * same normalized waves.
 */
package com.example.customraids.config;

import com.example.customraids.CustomRaidsMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method that reads or changes the shared map or the load flags is synchronized on the
 * class, so a reload cannot interleave with an edit; the formatting helpers without that modifier
 * only touch the definition passed in.
 */
public final class DynamicRaidTypeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path RAID_FILE = FMLPaths.CONFIGDIR.get().resolve("mccustomraids-raids.json");
    /**
     * These four strings are the only values normalizeSpawnTimeMode keeps; anything else becomes
     * night_only.
     */
    public static final String SPAWN_NIGHT_ONLY = "night_only";
    public static final String SPAWN_DAY_ONLY = "day_only";
    public static final String SPAWN_BOTH = "both";
    public static final String SPAWN_CUSTOM = "custom";
    /**
     * These four strings are the only values normalizeAdvanceMode keeps; null, blank or unknown
     * values become all_defeated.
     */
    public static final String ADVANCE_ALL_DEFEATED = "all_defeated";
    public static final String ADVANCE_PERCENT_KILLED = "percent_killed";
    public static final String ADVANCE_TIMEOUT = "timeout";
    public static final String ADVANCE_ANY = "any";
    /** Vanilla night begins ~13000 ticks; before that is day. */
    public static final long NIGHT_START_TICK = 13000L;
    public static final long DAY_CHECK_TICK = 6000L;
    /**
     * World times are first reduced modulo 24000, so valid ticks run from 0 to this value.
     */
    public static final int MAX_WORLD_TIME_TICK = 23999;
    /**
     * Insertion order is kept, so listing, the weighted pick and the saved file all follow file
     * order, and a renamed type moves to the end.
     */
    private static final Map<String, RaidTypeDefinition> RAID_TYPES = new LinkedHashMap<>();
    /**
     * Turns true after the first load attempt even when that attempt failed, so ensureLoaded never
     * retries on its own; only reload reads the file again.
     */
    private static boolean loaded = false;
    /**
     * False after a failed load, and then remove and addOrReplace refuse to write, so the
     * unreadable file is not overwritten with the stale map.
     */
    private static boolean raidFileReadable;

    private DynamicRaidTypeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    /**
     * Returns whether the file was read or created; on failure the previous map contents stay in
     * place.
     */
    public static synchronized boolean reload() {
        raidFileReadable = loadFromDisk();
        loaded = true;
        return raidFileReadable;
    }

    /**
     * The list is new but holds the stored definition objects themselves, so changing them
     * bypasses saving.
     */
    public static synchronized List<RaidTypeDefinition> listAll() {
        ensureLoaded();
        return new ArrayList<>(RAID_TYPES.values());
    }

    /**
     * The id is run through normalizeId before lookup, so "Zombie Raid" finds "zombie_raid". The
     * stored instance is returned; use copyById for an object that can be edited freely.
     */
    public static synchronized RaidTypeDefinition getById(String id) {
        ensureLoaded();
        return id == null ? null : RAID_TYPES.get(normalizeId(id));
    }

    /**
     * copyDefinition duplicates every list, wave and spawn entry, so edits stay out of the map
     * until they are passed to addOrReplace.
     */
    public static synchronized RaidTypeDefinition copyById(String id) {
        RaidTypeDefinition definition = getById(id);
        return definition == null ? null : copyDefinition(definition);
    }

    /**
     * The file is rewritten from a copy of the map without this id before the in-memory entry is
     * removed, so a failed save leaves memory and disk in agreement and returns false.
     */
    public static synchronized boolean remove(String id) {
        ensureLoaded();
        if (id == null || !raidFileReadable) {
            return false;
        }
        String normalizedId = normalizeId(id);
        if (!RAID_TYPES.containsKey(normalizedId)) {
            return false;
        }

        Map<String, RaidTypeDefinition> updated = new LinkedHashMap<>(RAID_TYPES);
        updated.remove(normalizedId);
        if (!saveToDisk(updated)) {
            return false;
        }

        RAID_TYPES.remove(normalizedId);
        return true;
    }

    /**
     * A plain insert: an existing type with the same normalized id is replaced and keeps its
     * position.
     */
    public static synchronized RaidTypeDefinition addOrReplace(RaidTypeDefinition definition) {
        return addOrReplace(null, definition);
    }

    /**
     * previousId names the type being edited. Null means insert or overwrite. Otherwise the old id
     * must exist, and a rename fails when the new id already belongs to another type. Returns null
     * on any refusal or failed save, else a copy of the normalized stored definition.
     */
    public static synchronized RaidTypeDefinition addOrReplace(String previousId, RaidTypeDefinition definition) {
        ensureLoaded();
        // Same unreadable-file guard as remove. A blank id, which the next load would refuse, and
        // a max level below the min level are also rejected before anything is written.
        if (definition == null || definition.id == null || definition.id.isBlank() || !raidFileReadable || !isValidColonyRaidLevelRange(definition)) {
            return null;
        }

        // Working on a copy leaves the caller's object unchanged, whether or not the save
        // succeeds.
        RaidTypeDefinition saved = copyDefinition(definition);
        normalize(saved);
        Map<String, RaidTypeDefinition> updated = new LinkedHashMap<>(RAID_TYPES);
        if (previousId != null) {
            String normalizedPreviousId = normalizeId(previousId);
            if (!updated.containsKey(normalizedPreviousId)) {
                return null;
            }
            // A rename removes the old key and puts the new one at the end of the map. For
            // example, editing "zombie_raid" into "husk_raid" moves it after all other types.
            if (!normalizedPreviousId.equals(saved.id)) {
                if (updated.containsKey(saved.id)) {
                    return null;
                }
                updated.remove(normalizedPreviousId);
            }
        }
        // An unchanged id overwrites its existing key, which keeps its position in the ordered
        // map.
        updated.put(saved.id, saved);
        if (!saveToDisk(updated)) {
            return null;
        }

        // The whole map is swapped only after saveToDisk has succeeded.
        RAID_TYPES.clear();
        RAID_TYPES.putAll(updated);
        // Returning a copy keeps the caller from editing the stored object directly.
        return copyDefinition(saved);
    }

    /**
     * Eligible means enabled with at least one entity id in the first wave that passes
     * isEntityTypeValid; later waves are not checked. ensureWaves may add a wave, built from the
     * root spawn entries, to the definition passed in.
     */
    public static synchronized boolean isEligible(RaidTypeDefinition definition) {
        if (definition == null || !definition.enabled) {
            return false;
        }
        ensureWaves(definition);
        RaidWaveDefinition firstWave = definition.waves.get(0);
        ensureWaveSpawnEntries(firstWave);
        for (RaidSpawnEntry entry : firstWave.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any eligible raid type may spawn at the given world time.
     */
    public static synchronized boolean hasEligibleRaidsAtTime(long timeOfDay) {
        // Colony raid level is ignored here, so this can be true while pickRandomEligible still
        // returns null for a given level.
        ensureLoaded();
        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (isEligible(def) && isAllowedAtWorldTime(def, timeOfDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Distinct start ticks of eligible raid types that use a custom spawn window.
     */
    public static synchronized List<Integer> getCustomSpawnWindowStarts() {
        ensureLoaded();
        List<Integer> starts = new ArrayList<>();
        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (!isEligible(def) || !SPAWN_CUSTOM.equals(normalizeSpawnTimeMode(def))) {
                continue;
            }
            // Starts are clamped before comparison, so 30000 and 23999 count as the same start.
            // The list follows map order.
            int start = clampWorldTimeTick(def.spawnTimeStart);
            if (!starts.contains(start)) {
                starts.add(start);
            }
        }
        return starts;
    }

    /**
     * Custom labels show the clamped bounds; the field defaults give "Spawn: Custom 0-12000". Any
     * unrecognized mode displays as night only, matching normalizeSpawnTimeMode.
     */
    public static String formatSpawnTimeModeLabel(RaidTypeDefinition definition) {
        return switch (normalizeSpawnTimeMode(definition)) {
            case SPAWN_DAY_ONLY -> "Spawn: Day only";
            case SPAWN_BOTH -> "Spawn: Day & night";
            case SPAWN_CUSTOM -> "Spawn: Custom " + clampWorldTimeTick(definition.spawnTimeStart)
                    + "-" + clampWorldTimeTick(definition.spawnTimeEnd);
            default -> "Spawn: Night only";
        };
    }

    /**
     * Steps through night only, day only, both, custom and back to night only. It starts from the
     * normalized mode, so an unknown string moves to day only. Only the object passed in changes;
     * nothing is saved.
     */
    public static void cycleSpawnTimeMode(RaidTypeDefinition definition) {
        if (definition == null) {
            return;
        }
        definition.spawnTimeMode = switch (normalizeSpawnTimeMode(definition)) {
            case SPAWN_NIGHT_ONLY -> SPAWN_DAY_ONLY;
            case SPAWN_DAY_ONLY -> SPAWN_BOTH;
            case SPAWN_BOTH -> SPAWN_CUSTOM;
            default -> SPAWN_NIGHT_ONLY;
        };
    }

    /**
     * Returns one of the four mode constants, and night only for a null definition. allowDaySpawn
     * is consulted only when the mode is null or blank: true gives both, false gives night only.
     */
    public static String normalizeSpawnTimeMode(RaidTypeDefinition definition) {
        if (definition == null) {
            return SPAWN_NIGHT_ONLY;
        }
        if (definition.spawnTimeMode == null || definition.spawnTimeMode.isBlank()) {
            return definition.allowDaySpawn ? SPAWN_BOTH : SPAWN_NIGHT_ONLY;
        }
        String mode = definition.spawnTimeMode.trim().toLowerCase(Locale.ROOT);
        return switch (mode) {
            case SPAWN_DAY_ONLY, SPAWN_BOTH, SPAWN_CUSTOM, SPAWN_NIGHT_ONLY -> mode;
            default -> SPAWN_NIGHT_ONLY;
        };
    }

    /**
     * Day only and night only both split at NIGHT_START_TICK, so tick 13000 counts as night. For
     * example, 37000 and -11000 both reduce to 13000 and pass night only.
     */
    public static boolean isAllowedAtWorldTime(RaidTypeDefinition definition, long timeOfDay) {
        if (definition == null) {
            return false;
        }
        long tick = Math.floorMod(timeOfDay, 24000L);
        return switch (normalizeSpawnTimeMode(definition)) {
            case SPAWN_DAY_ONLY -> tick < NIGHT_START_TICK;
            case SPAWN_BOTH -> true;
            case SPAWN_CUSTOM -> isTimeInCustomRange(tick, definition.spawnTimeStart, definition.spawnTimeEnd);
            default -> tick >= NIGHT_START_TICK;
        };
    }

    /**
     * Clamps rather than wraps: -5 becomes 0 and 30000 becomes 23999.
     */
    public static int clampWorldTimeTick(int tick) {
        return Math.max(0, Math.min(MAX_WORLD_TIME_TICK, tick));
    }

    /**
     * Both ends are inclusive. A start after the end wraps past midnight: start 22000 with end
     * 2000 accepts 23000 and 1000 and rejects 12000. A start equal to the end accepts only that
     * tick.
     */
    private static boolean isTimeInCustomRange(long timeOfDay, int start, int end) {
        int from = clampWorldTimeTick(start);
        int to = clampWorldTimeTick(end);
        if (from <= to) {
            return timeOfDay >= from && timeOfDay <= to;
        }
        return timeOfDay >= from || timeOfDay <= to;
    }

    /**
     * Sums minCount over every wave, but only for entity ids that pass isEntityTypeValid, so the
     * total depends on the registry at call time. Negative minimums add nothing.
     */
    public static synchronized int getTotalMinSpawnCount(RaidTypeDefinition definition) {
        ensureWaves(definition);
        int total = 0;
        for (RaidWaveDefinition wave : definition.waves) {
            ensureWaveSpawnEntries(wave);
            for (RaidSpawnEntry entry : wave.spawnEntries) {
                if (isEntityTypeValid(entry.entityId)) {
                    total += Math.max(0, entry.minCount);
                }
            }
        }
        return total;
    }

    /**
     * Takes the larger of minCount and maxCount for each valid entry. For example, entries 2-4 and
     * 3-1 add 4 + 3 = 7.
     */
    public static synchronized int getTotalMaxSpawnCount(RaidTypeDefinition definition) {
        ensureWaves(definition);
        int total = 0;
        for (RaidWaveDefinition wave : definition.waves) {
            ensureWaveSpawnEntries(wave);
            for (RaidSpawnEntry entry : wave.spawnEntries) {
                if (isEntityTypeValid(entry.entityId)) {
                    total += Math.max(entry.minCount, entry.maxCount);
                }
            }
        }
        return total;
    }

    /**
     * Never zero, because ensureWaves adds a wave when the list is empty.
     */
    public static synchronized int getWaveCount(RaidTypeDefinition definition) {
        ensureWaves(definition);
        return definition.waves.size();
    }

    /**
     * An index out of range returns null instead of throwing, and the spawn planners turn that
     * null into an empty plan.
     */
    public static synchronized RaidWaveDefinition getWave(RaidTypeDefinition definition, int waveIndex) {
        ensureWaves(definition);
        if (waveIndex < 0 || waveIndex >= definition.waves.size()) {
            return null;
        }
        return definition.waves.get(waveIndex);
    }

    /**
     * Always plans the first wave.
     */
    public static synchronized List<SpawnInstruction> resolveSpawnPlan(RaidTypeDefinition definition, RandomSource random, boolean useMinimumCounts) {
        return resolveSpawnPlanForWave(definition, 0, random, useMinimumCounts);
    }

    /**
     * Entries whose ids fail isEntityTypeValid are skipped and counts of zero are dropped, so the
     * plan can be empty. With useMinimumCounts the count is minCount, floored at zero. Otherwise
     * m_188503_ is given max - min + 1 and its result is added to minCount, which relies on
     * maxCount being at least minCount, as normalization makes it.
     */
    public static synchronized List<SpawnInstruction> resolveSpawnPlanForWave(RaidTypeDefinition definition, int waveIndex,
            RandomSource random, boolean useMinimumCounts) {
        RaidWaveDefinition wave = getWave(definition, waveIndex);
        if (wave == null) {
            return List.of();
        }
        ensureWaveSpawnEntries(wave);
        List<SpawnInstruction> plan = new ArrayList<>();
        for (RaidSpawnEntry entry : wave.spawnEntries) {
            if (!isEntityTypeValid(entry.entityId)) {
                continue;
            }
            int count = useMinimumCounts
                    ? Math.max(0, entry.minCount)
                    : entry.minCount + random.m_188503_(entry.maxCount - entry.minCount + 1);
            if (count > 0) {
                plan.add(new SpawnInstruction(entry.entityId, count));
            }
        }
        return plan;
    }

    public static synchronized List<SpawnInstruction> resolveForcedSpawnPlan(RaidTypeDefinition definition, int forcedCount) {
        return resolveForcedSpawnPlanForWave(definition, 0, forcedCount);
    }

    /**
     * A positive forcedCount puts the whole number on the first registry-valid entry of the wave
     * and ignores the others. Forced 6 with entries husk 1-2 and zombie 3 gives one instruction
     * for 6 husks. Zero or negative falls back to resolveSpawnPlanForWave without minimum counts,
     * using the RandomSource from m_216327_.
     */
    public static synchronized List<SpawnInstruction> resolveForcedSpawnPlanForWave(RaidTypeDefinition definition, int waveIndex, int forcedCount) {
        RaidWaveDefinition wave = getWave(definition, waveIndex);
        if (wave == null) {
            return List.of();
        }
        ensureWaveSpawnEntries(wave);
        List<SpawnInstruction> plan = new ArrayList<>();
        if (forcedCount <= 0) {
            return resolveSpawnPlanForWave(definition, waveIndex, RandomSource.m_216327_(), false);
        }
        RaidSpawnEntry firstValid = null;
        for (RaidSpawnEntry entry : wave.spawnEntries) {
            if (isEntityTypeValid(entry.entityId)) {
                firstValid = entry;
                break;
            }
        }
        if (firstValid == null) {
            return plan;
        }
        plan.add(new SpawnInstruction(firstValid.entityId, forcedCount));
        return plan;
    }

    /**
     * Null waves, blank values and unrecognized values all map to all_defeated.
     */
    public static String normalizeAdvanceMode(RaidWaveDefinition wave) {
        if (wave == null || wave.advanceMode == null || wave.advanceMode.isBlank()) {
            return ADVANCE_ALL_DEFEATED;
        }
        String mode = wave.advanceMode.trim().toLowerCase(Locale.ROOT);
        return switch (mode) {
            case ADVANCE_PERCENT_KILLED,
                    ADVANCE_TIMEOUT,
                    ADVANCE_ANY -> mode;
            default -> ADVANCE_ALL_DEFEATED;
        };
    }

    /**
     * A blank name falls back to a one-based label: index 0 gives "Wave 1".
     */
    public static String formatWaveDisplayName(RaidWaveDefinition wave, int waveIndex) {
        if (wave != null && wave.displayName != null && !wave.displayName.isBlank()) {
            return wave.displayName.trim();
        }
        return "Wave " + (waveIndex + 1);
    }

    /**
     * A null or blank name becomes "Raid"; a location, when given, is appended after " - ".
     */
    public static String formatRaidTitle(String raidName, String locationLabel) {
        String name = raidName != null && !raidName.isBlank() ? raidName : "Raid";
        if (locationLabel == null || locationLabel.isBlank()) {
            return name;
        }
        return name + " - " + locationLabel;
    }

    public static String formatRaidTitleWithWave(String raidName, String locationLabel, int waveIndex, int totalWaves) {
        return formatRaidTitleWithWave(null, raidName, locationLabel, waveIndex, totalWaves);
    }

    /**
     * A single-wave raid shows only the base title unless its wave has its own name. With base
     * "Zombie Raid - North", unnamed index 1 of 3 gives "Zombie Raid - North — Wave 2 (2/3)", and
     * a single wave named "Final Push" gives "Zombie Raid - North — Final Push". A null definition
     * yields no wave, so only the generated label is used.
     */
    public static String formatRaidTitleWithWave(RaidTypeDefinition definition, String raidName, String locationLabel,
            int waveIndex, int totalWaves) {
        String base = formatRaidTitle(raidName, locationLabel);
        RaidWaveDefinition wave = definition == null ? null : getWave(definition, waveIndex);
        String waveLabel = formatWaveDisplayName(wave, waveIndex);
        boolean customWaveName = wave != null && wave.displayName != null && !wave.displayName.isBlank();

        if (totalWaves <= 1 && !customWaveName) {
            return base;
        }
        if (totalWaves <= 1) {
            return base + " \u2014 " + waveLabel;
        }
        return base + " \u2014 " + waveLabel + " (" + (waveIndex + 1) + "/" + totalWaves + ")";
    }

    /**
     * Lists valid entries as a short name with a fixed count or a range. The one-based wave number
     * is added in front only when there are several waves, as in "[1] zombie 2-4, [2] skeleton 3".
     * The result "none" means no entry has a valid id.
     */
    public static String formatCompositionSummary(RaidTypeDefinition definition) {
        ensureWaves(definition);
        if (definition.waves.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (int waveIndex = 0; waveIndex < definition.waves.size(); waveIndex++) {
            RaidWaveDefinition wave = definition.waves.get(waveIndex);
            ensureWaveSpawnEntries(wave);
            for (RaidSpawnEntry entry : wave.spawnEntries) {
                if (!isEntityTypeValid(entry.entityId)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                if (definition.waves.size() > 1) {
                    builder.append('[').append(waveIndex + 1).append("] ");
                }
                String shortName = shortEntityName(entry.entityId);
                if (entry.minCount == entry.maxCount) {
                    builder.append(shortName).append(' ').append(entry.minCount);
                } else {
                    builder.append(shortName).append(' ').append(entry.minCount).append('-').append(entry.maxCount);
                }
            }
        }
        return builder.length() == 0 ? "none" : builder.toString();
    }

    /**
     * Prefers what actually spawned, as in "zombie x3, husk x2", and skips counts that are not
     * positive. Without a usable plan it falls back to the configured composition, adding the
     * total when it is positive, and returns "unknown" when even that is empty.
     */
    public static String formatEntityPlaceholder(RaidTypeDefinition definition, int totalSpawned, List<SpawnInstruction> executedPlan) {
        if (executedPlan != null && !executedPlan.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (SpawnInstruction instruction : executedPlan) {
                if (instruction.count() <= 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(shortEntityName(instruction.entityId())).append(" x").append(instruction.count());
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }
        String summary = definition == null ? "none" : formatCompositionSummary(definition);
        if ("none".equals(summary)) {
            return "unknown";
        }
        return totalSpawned > 0 ? summary + " (" + totalSpawned + " total)" : summary;
    }

    public static String formatRaidMessage(RaidTypeDefinition definition, String template, String raidName, String locationLabel, int colonyRaidLevel, int spawnCount, List<SpawnInstruction> executedPlan) {
        return formatRaidMessage(definition, template, raidName, locationLabel, colonyRaidLevel, spawnCount, executedPlan, 0, 0, 0, 0);
    }

    /**
     * The display name tries the definition's displayName, then its id, then raidName, then
     * "Raid"; the title prefers raidName instead. Replacements run in the order written, and each
     * one scans the text produced so far, so a display name that itself contains "{count}" is
     * expanded by the later step.
     */
    public static String formatRaidMessage(RaidTypeDefinition definition, String template, String raidName, String locationLabel, int colonyRaidLevel, int spawnCount, List<SpawnInstruction> executedPlan,
            int waveIndex, int totalWaves, int waveInitialCount, int waveAliveCount) {
        String displayName = definition != null && definition.displayName != null && !definition.displayName.isBlank()
                ? definition.displayName
                : (definition != null && definition.id != null ? definition.id : (raidName != null && !raidName.isBlank() ? raidName : "Raid"));
        String title = formatRaidTitle(raidName != null && !raidName.isBlank() ? raidName : displayName, locationLabel);
        String messageTemplate = template == null || template.isBlank() ? title : template;
        int count = Math.max(0, spawnCount);
        String location = locationLabel == null ? "" : locationLabel;
        String entity = formatEntityPlaceholder(definition, count, executedPlan);
        // Waves are shown one-based, and a negative index is treated as the first wave.
        int waveNumber = Math.max(0, waveIndex) + 1;
        // A totalWaves that is not positive falls back to the definition's wave count, or to 1
        // without a definition.
        int waveTotal = totalWaves > 0 ? totalWaves : Math.max(1, definition == null ? 0 : getWaveCount(definition));
        RaidWaveDefinition wave = definition == null ? null : getWave(definition, waveIndex);
        String waveName = formatWaveDisplayName(wave, waveIndex);
        // Progress is the killed share, rounded down and capped at 100. Initial 10 with 4 alive
        // gives 60; more alive than initial gives 0.
        int waveProgress = 0;
        if (waveInitialCount > 0) {
            int killed = Math.max(0, waveInitialCount - Math.max(0, waveAliveCount));
            waveProgress = Math.min(100, killed * 100 / waveInitialCount);
        }
        return messageTemplate
                .replace("{raid}", displayName)
                .replace("{location}", location)
                .replace("{title}", title)
                .replace("{entity}", entity)
                .replace("{count}", Integer.toString(count))
                .replace("{level}", Integer.toString(Math.max(0, colonyRaidLevel)))
                .replace("{wave}", Integer.toString(waveNumber))
                .replace("{wave_total}", Integer.toString(waveTotal))
                .replace("{wave_name}", waveName)
                .replace("{wave_progress}", Integer.toString(waveProgress));
    }

    /**
     * Passes zero level, zero count and no plan, so {count} becomes 0 and {entity} uses the
     * configured composition with no total.
     */
    public static String formatRaidEndMessage(RaidTypeDefinition definition, String template, String raidName, String locationLabel) {
        return formatRaidMessage(definition, template, raidName, locationLabel, 0, 0, null);
    }

    /**
     * Uses NIGHT_START_TICK as the time. Night-only and both types pass, day-only types never do,
     * and custom types pass only when their window contains tick 13000.
     */
    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel) {
        return pickRandomEligible(random, colonyRaidLevel, NIGHT_START_TICK);
    }

    /**
     * Weights below 1 count as 1. With eligible weights 5 and 3 the total is 8: a roll below 5
     * returns the first type and a roll from 5 to 7 returns the second. The final return is
     * reached only if the roll is not below the total.
     */
    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel, long timeOfDay) {
        ensureLoaded();
        List<RaidTypeDefinition> eligible = new ArrayList<>();
        long totalWeight = 0L;
        for (RaidTypeDefinition definition : RAID_TYPES.values()) {
            if (!isEligible(definition) || !isAllowedAtWorldTime(definition, timeOfDay) || !isColonyRaidLevelInRange(definition, colonyRaidLevel)) {
                continue;
            }
            int weight = Math.max(1, definition.weight);
            totalWeight += weight;
            eligible.add(definition);
        }
        if (eligible.isEmpty()) {
            return null;
        }
        long roll = nextWeightedRoll(random, totalWeight);
        long current = 0L;
        for (RaidTypeDefinition definition : eligible) {
            current += Math.max(1, definition.weight);
            if (roll < current) {
                return definition;
            }
        }
        return eligible.get(eligible.size() - 1);
    }

    /**
     * Weights are summed as a long, so the total can exceed Integer.MAX_VALUE. Up to that limit,
     * m_188503_ receives the bound directly.
     */
    private static long nextWeightedRoll(RandomSource random, long bound) {
        if (bound <= Integer.MAX_VALUE) {
            return random.m_188503_((int) bound);
        }

        // For larger bounds the shift clears the sign bit, so bits is never negative. The loop
        // retries while bits + (bound - 1) - choice overflows past Long.MAX_VALUE, which happens
        // only when bits lies in the last incomplete run of bound values. Every remainder
        // therefore covers the same number of draws.
        long bits;
        long choice;
        do {
            bits = random.m_188505_() >>> 1;
            choice = bits % bound;
        } while (bits + (bound - 1L) - choice < 0L);
        return choice;
    }

    /**
     * Spawn planning, counting, summaries and eligibility all skip any entry for which this is
     * false, so such an id is ignored instead of causing an error.
     */
    public static boolean isEntityTypeValid(String entityId) {
        ResourceLocation rl = ResourceLocation.m_135820_(entityId);
        return rl != null && BuiltInRegistries.f_256780_.m_7804_(rl);
    }

    /**
     * A null maximum means no upper limit. A negative minimum is compared as 0, so min -5 with max
     * 0 passes.
     */
    public static boolean isValidColonyRaidLevelRange(RaidTypeDefinition definition) {
        return definition.maxColonyRaidLevel == null || definition.maxColonyRaidLevel >= Math.max(0, definition.minColonyRaidLevel);
    }

    /**
     * Both bounds are inclusive: min 25 with max 50 accepts both 25 and 50.
     */
    public static boolean isColonyRaidLevelInRange(RaidTypeDefinition definition, int colonyRaidLevel) {
        return colonyRaidLevel >= definition.minColonyRaidLevel
                && (definition.maxColonyRaidLevel == null || colonyRaidLevel <= definition.maxColonyRaidLevel);
    }

    /**
     * The legacy migration runs before every read. A missing file is created: from the defaults on
     * the first load, and from the current map if the file disappears later. The result of that
     * save becomes the readable flag.
     */
    private static boolean loadFromDisk() {
        LegacyConfigMigration.migrateRaidConfig(CustomRaidsMod.MOD_ID);
        try {
            if (Files.notExists(RAID_FILE)) {
                if (!loaded) {
                    createDefaults();
                }
                return saveToDisk(RAID_TYPES);
            }

            Map<String, RaidTypeDefinition> parsed = new LinkedHashMap<>();
            // Parsing fills a separate map. A missing id, a bad level range or a duplicate
            // normalized id therefore rejects the whole file and leaves the previous types in
            // place.
            try (JsonReader reader = new JsonReader(Files.newBufferedReader(RAID_FILE))) {
                RaidFileData data = GSON.getAdapter(RaidFileData.class).read(reader);
                // Requiring END_DOCUMENT rejects any content after the root object, and a missing
                // raidTypes array is treated as a syntax error.
                if (data == null || data.raidTypes == null || reader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Expected a raidTypes array");
                }
                for (RaidTypeDefinition definition : data.raidTypes) {
                    if (definition == null || definition.id == null || definition.id.isBlank()) {
                        throw new JsonSyntaxException("Each raid type must have an id");
                    }
                    normalize(definition);
                    if (!isValidColonyRaidLevelRange(definition)) {
                        throw new JsonSyntaxException("maxColonyRaidLevel must be at least minColonyRaidLevel for raid type " + definition.id);
                    }
                    // Duplicates are detected after normalization, so "Zombie Raid" and
                    // "zombie_raid" collide.
                    if (parsed.putIfAbsent(definition.id, definition) != null) {
                        throw new JsonSyntaxException("Duplicate raid type id: " + definition.id);
                    }
                }
            }

            RAID_TYPES.clear();
            RAID_TYPES.putAll(parsed);
            return true;
        } catch (IOException | JsonParseException | IllegalStateException | NumberFormatException ex) {
            LOGGER.error("Could not load {}. Fix the file and reload before editing raid types: {}",
                    RAID_FILE, ex.getMessage());
            return false;
        }
    }

    /**
     * Only copies are written, so the map passed in is not changed. Each copy has entityId cleared
     * and the single-entity counts reset to the field defaults, which leaves waves and
     * spawnEntries as the data that gets read back.
     */
    private static boolean saveToDisk(Map<String, RaidTypeDefinition> raidTypes) {
        Path temporary = null;
        try {
            Files.createDirectories(RAID_FILE.getParent());
            RaidFileData data = new RaidFileData();
            data.raidTypes = new ArrayList<>();
            for (RaidTypeDefinition definition : raidTypes.values()) {
                RaidTypeDefinition copy = copyDefinition(definition);
                copy.entityId = null;
                copy.minSpawnCount = 1;
                copy.maxSpawnCount = 2;
                data.raidTypes.add(copy);
            }
            // The JSON goes to a temporary file in the same directory, which is then moved over
            // the target in one step, so a failed write leaves the old file intact. If an atomic
            // move is not possible, the resulting IOException makes the save return false.
            temporary = Files.createTempFile(RAID_FILE.getParent(), RAID_FILE.getFileName().toString(), ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary)) {
                writer.write(GSON.toJson(data));
            }
            Files.move(temporary, RAID_FILE, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            LOGGER.error("Could not save dynamic raid type file: {}", ex.getMessage());
            return false;
        } finally {
            // After a successful move the temporary path no longer exists, so this cleanup only
            // matters when writing or moving failed.
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary);
                } catch (IOException ex) {
                    LOGGER.warn("Could not remove temporary raid type file {}: {}", temporary, ex.getMessage());
                }
            }
        }
    }

    /**
     * Builds new lists, waves and spawn entries, so the copy shares only immutable strings and the
     * Integer maximum with the source. Null waves are dropped.
     */
    public static RaidTypeDefinition copyDefinition(RaidTypeDefinition definition) {
        RaidTypeDefinition copy = new RaidTypeDefinition();
        copy.id = definition.id;
        copy.displayName = definition.displayName;
        copy.chatMessage = definition.chatMessage;
        copy.victoryMessage = definition.victoryMessage;
        copy.defeatMessage = definition.defeatMessage;
        copy.victoryCommands = copyStringList(definition.victoryCommands);
        copy.defeatCommands = copyStringList(definition.defeatCommands);
        copy.enabled = definition.enabled;
        copy.allowDaySpawn = definition.allowDaySpawn;
        copy.entityId = definition.entityId;
        copy.minSpawnCount = definition.minSpawnCount;
        copy.maxSpawnCount = definition.maxSpawnCount;
        copy.spawnEntries = copySpawnEntries(definition.spawnEntries);
        copy.spawnTimeMode = definition.spawnTimeMode;
        copy.spawnTimeStart = definition.spawnTimeStart;
        copy.spawnTimeEnd = definition.spawnTimeEnd;
        copy.minColonyRaidLevel = definition.minColonyRaidLevel;
        copy.maxColonyRaidLevel = definition.maxColonyRaidLevel;
        copy.weight = definition.weight;
        copy.minecoloniesRaidType = definition.minecoloniesRaidType;
        copy.waves = new ArrayList<>();
        if (definition.waves != null) {
            for (RaidWaveDefinition wave : definition.waves) {
                if (wave != null) {
                    copy.waves.add(copyWave(wave));
                }
            }
        }
        return copy;
    }

    public static RaidWaveDefinition copyWave(RaidWaveDefinition wave) {
        RaidWaveDefinition copy = new RaidWaveDefinition();
        copy.id = wave.id;
        copy.displayName = wave.displayName;
        copy.advanceMode = wave.advanceMode;
        copy.killPercent = wave.killPercent;
        copy.maxDurationSeconds = wave.maxDurationSeconds;
        copy.interWaveDelaySeconds = wave.interWaveDelaySeconds;
        copy.despawnRemainingOnNextWave = wave.despawnRemainingOnNextWave;
        copy.endMessage = wave.endMessage;
        copy.endCommands = copyStringList(wave.endCommands);
        copy.spawnEntries = copySpawnEntries(wave.spawnEntries);
        return copy;
    }

    /**
     * Null entries are dropped, and a null list yields an empty one.
     */
    private static List<RaidSpawnEntry> copySpawnEntries(List<RaidSpawnEntry> entries) {
        List<RaidSpawnEntry> copies = new ArrayList<>();
        if (entries != null) {
            for (RaidSpawnEntry entry : entries) {
                if (entry != null) {
                    RaidSpawnEntry copy = new RaidSpawnEntry();
                    copy.entityId = entry.entityId;
                    copy.minCount = entry.minCount;
                    copy.maxCount = entry.maxCount;
                    copies.add(copy);
                }
            }
        }
        return copies;
    }

    private static List<String> copyStringList(List<String> source) {
        if (source == null || source.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(source);
    }

    /**
     * The single default type is disabled, so a fresh file offers no eligible raid until a type is
     * enabled.
     */
    private static void createDefaults() {
        RAID_TYPES.clear();
        addDefault("zombie_raid", "Zombie Raid", "A {raid} has begun near your colony!", "minecraft:zombie", false, 25, 5, 2, 4, "none");
    }

    /**
     * Fills the single-entity fields, which normalize then turns into a one-wave definition with
     * one entry.
     */
    private static void addDefault(String id, String displayName, String chatMessage, String entityId, boolean enabled, int minColonyRaidLevel, int weight, int minSpawnCount, int maxSpawnCount, String minecoloniesRaidType) {
        RaidTypeDefinition definition = new RaidTypeDefinition();
        definition.id = id;
        definition.displayName = displayName;
        definition.chatMessage = chatMessage;
        definition.entityId = entityId;
        definition.enabled = enabled;
        definition.minColonyRaidLevel = minColonyRaidLevel;
        definition.weight = weight;
        definition.minSpawnCount = minSpawnCount;
        definition.maxSpawnCount = maxSpawnCount;
        definition.minecoloniesRaidType = minecoloniesRaidType;
        normalize(definition);
        RAID_TYPES.put(definition.id, definition);
    }

    /**
     * Order matters. The id is normalized before humanizeId uses it, and the single-entity fields
     * are migrated before ensureWaves copies root entries into a first wave. spawnEntries,
     * entityId and the count totals are rebuilt only after the waves are normalized. Waves are
     * therefore the source of truth, and root spawnEntries on input matter only when no waves
     * exist.
     */
    private static void normalize(RaidTypeDefinition definition) {
        definition.id = normalizeId(definition.id);
        definition.displayName = definition.displayName == null || definition.displayName.isBlank()
                ? humanizeId(definition.id)
                : definition.displayName.trim();
        definition.chatMessage = definition.chatMessage == null || definition.chatMessage.isBlank()
                ? "A {raid} has begun near your colony!"
                : definition.chatMessage.trim();
        definition.victoryMessage = definition.victoryMessage == null || definition.victoryMessage.isBlank()
                ? "{title} has been defeated!"
                : definition.victoryMessage.trim();
        definition.defeatMessage = definition.defeatMessage == null || definition.defeatMessage.isBlank()
                ? "{title} has breached your colony!"
                : definition.defeatMessage.trim();
        definition.minecoloniesRaidType = definition.minecoloniesRaidType == null || definition.minecoloniesRaidType.isBlank()
                ? "none"
                : definition.minecoloniesRaidType.trim().toLowerCase(Locale.ROOT);
        definition.minColonyRaidLevel = Math.max(0, definition.minColonyRaidLevel);
        definition.weight = Math.max(1, definition.weight);
        definition.spawnTimeMode = normalizeSpawnTimeMode(definition);
        definition.spawnTimeStart = clampWorldTimeTick(definition.spawnTimeStart);
        definition.spawnTimeEnd = clampWorldTimeTick(definition.spawnTimeEnd);
        migrateLegacyFields(definition);
        ensureWaves(definition);
        normalizeWaves(definition);
        syncRootSpawnEntriesFromWaves(definition);
        // entityId becomes the first entry of the first wave. minSpawnCount and maxSpawnCount
        // become totals across all waves, counting only registry-valid ids.
        definition.entityId = definition.spawnEntries.isEmpty() ? "minecraft:zombie" : definition.spawnEntries.get(0).entityId;
        definition.minSpawnCount = getTotalMinSpawnCount(definition);
        definition.maxSpawnCount = getTotalMaxSpawnCount(definition);
        normalizeCommandLists(definition);
    }

    private static void normalizeCommandLists(RaidTypeDefinition definition) {
        if (definition.victoryCommands == null) {
            definition.victoryCommands = new ArrayList<>();
        } else {
            definition.victoryCommands = normalizeCommandList(definition.victoryCommands);
        }
        if (definition.defeatCommands == null) {
            definition.defeatCommands = new ArrayList<>();
        } else {
            definition.defeatCommands = normalizeCommandList(definition.defeatCommands);
        }
    }

    /**
     * Nulls and blank lines are dropped and the rest are trimmed, so "  say hi " is stored as "say
     * hi".
     */
    private static List<String> normalizeCommandList(List<String> commands) {
        List<String> normalized = new ArrayList<>();
        for (String command : commands) {
            if (command == null) {
                continue;
            }
            String trimmed = command.trim();
            if (!trimmed.isEmpty()) {
                normalized.add(trimmed);
            }
        }
        return normalized;
    }

    /**
     * Splits on any line-break sequence and drops blank lines. formatMultilineCommands joins with
     * "\n", so a round trip keeps only the non-blank, trimmed lines.
     */
    public static List<String> parseMultilineCommands(String text) {
        List<String> commands = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return commands;
        }
        for (String line : text.split("\\R")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                commands.add(trimmed);
            }
        }
        return commands;
    }

    public static String formatMultilineCommands(List<String> commands) {
        if (commands == null || commands.isEmpty()) {
            return "";
        }
        return String.join("\n", commands);
    }

    /**
     * Steps through all defeated, percent killed, timeout, any and back to all defeated; an
     * unknown value starts from all defeated.
     */
    public static void cycleAdvanceMode(RaidWaveDefinition wave) {
        if (wave == null) {
            return;
        }
        wave.advanceMode = switch (normalizeAdvanceMode(wave)) {
            case ADVANCE_ALL_DEFEATED -> ADVANCE_PERCENT_KILLED;
            case ADVANCE_PERCENT_KILLED -> ADVANCE_TIMEOUT;
            case ADVANCE_TIMEOUT -> ADVANCE_ANY;
            default -> ADVANCE_ALL_DEFEATED;
        };
    }

    public static String formatAdvanceModeLabel(RaidWaveDefinition wave) {
        return switch (normalizeAdvanceMode(wave)) {
            case ADVANCE_PERCENT_KILLED -> "Advance: % killed";
            case ADVANCE_TIMEOUT -> "Advance: Timeout";
            case ADVANCE_ANY -> "Advance: Any condition";
            default -> "Advance: All defeated";
        };
    }

    /**
     * Kill percent applies to percent killed and any; showsMaxDurationField applies the same idea
     * to timeout and any.
     */
    public static boolean showsKillPercentField(RaidWaveDefinition wave) {
        if (wave == null) {
            return false;
        }
        String mode = normalizeAdvanceMode(wave);
        return ADVANCE_PERCENT_KILLED.equals(mode) || ADVANCE_ANY.equals(mode);
    }

    public static boolean showsMaxDurationField(RaidWaveDefinition wave) {
        if (wave == null) {
            return false;
        }
        String mode = normalizeAdvanceMode(wave);
        return ADVANCE_TIMEOUT.equals(mode) || ADVANCE_ANY.equals(mode);
    }

    public static String formatDespawnRemainingLabel(RaidWaveDefinition wave) {
        return wave != null && wave.despawnRemainingOnNextWave
                ? "Despawn stragglers: On"
                : "Despawn stragglers: Off";
    }

    /**
     * Holds one zombie entry for 1 to 2 spawns and is normalized as index 0, so its id is
     * "wave_1".
     */
    public static RaidWaveDefinition createDefaultWave() {
        RaidWaveDefinition wave = new RaidWaveDefinition();
        wave.spawnEntries = new ArrayList<>();
        wave.spawnEntries.add(createSpawnEntry("minecraft:zombie", 1, 2));
        normalizeWave(wave, 0);
        return wave;
    }

    /**
     * Changes the definition itself. With no waves, the single-entity fields are migrated into
     * root spawn entries, those are normalized, and copies of them become wave 0.
     */
    private static void ensureWaves(RaidTypeDefinition definition) {
        if (definition.waves == null) {
            definition.waves = new ArrayList<>();
        }
        if (definition.waves.isEmpty()) {
            migrateLegacyFields(definition);
            ensureSpawnEntries(definition);
            normalizeSpawnEntries(definition);
            RaidWaveDefinition wave = new RaidWaveDefinition();
            wave.spawnEntries = new ArrayList<>();
            for (RaidSpawnEntry entry : definition.spawnEntries) {
                RaidSpawnEntry copy = new RaidSpawnEntry();
                copy.entityId = entry.entityId;
                copy.minCount = entry.minCount;
                copy.maxCount = entry.maxCount;
                wave.spawnEntries.add(copy);
            }
            normalizeWave(wave, 0);
            definition.waves.add(wave);
        }
    }

    /**
     * Null waves are dropped, but the waves that remain keep the id numbering of their original
     * position, so [null, unnamed] gives "wave_2". A list that ends up empty is replaced by
     * createDefaultWave.
     */
    private static void normalizeWaves(RaidTypeDefinition definition) {
        List<RaidWaveDefinition> normalized = new ArrayList<>();
        for (int i = 0; i < definition.waves.size(); i++) {
            RaidWaveDefinition wave = definition.waves.get(i);
            if (wave == null) {
                continue;
            }
            normalizeWave(wave, i);
            normalized.add(wave);
        }
        if (normalized.isEmpty()) {
            normalized.add(createDefaultWave());
        }
        definition.waves = normalized;
    }

    /**
     * A given id is trimmed and lowercased, with spaces turned into underscores; a blank id takes
     * the one-based index. Duration and delay cannot go below 0, and an empty entry list gets the
     * zombie fallback.
     */
    private static void normalizeWave(RaidWaveDefinition wave, int waveIndex) {
        if (wave.id == null || wave.id.isBlank()) {
            wave.id = "wave_" + (waveIndex + 1);
        } else {
            wave.id = wave.id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        }
        wave.displayName = wave.displayName == null ? "" : wave.displayName.trim();
        wave.advanceMode = normalizeAdvanceMode(wave);
        wave.killPercent = Mth.m_14045_(wave.killPercent, 0, 100);
        wave.maxDurationSeconds = Math.max(0, wave.maxDurationSeconds);
        wave.interWaveDelaySeconds = Math.max(0, wave.interWaveDelaySeconds);
        wave.endMessage = wave.endMessage == null ? "" : wave.endMessage.trim();
        wave.endCommands = normalizeCommandList(wave.endCommands == null ? List.of() : wave.endCommands);
        ensureWaveSpawnEntries(wave);
        normalizeWaveSpawnEntries(wave);
    }

    /**
     * The root list mirrors only the first wave, so code that reads spawnEntries directly sees
     * wave 1 only.
     */
    private static void syncRootSpawnEntriesFromWaves(RaidTypeDefinition definition) {
        ensureWaves(definition);
        definition.spawnEntries = new ArrayList<>();
        RaidWaveDefinition firstWave = definition.waves.get(0);
        ensureWaveSpawnEntries(firstWave);
        for (RaidSpawnEntry entry : firstWave.spawnEntries) {
            RaidSpawnEntry copy = new RaidSpawnEntry();
            copy.entityId = entry.entityId;
            copy.minCount = entry.minCount;
            copy.maxCount = entry.maxCount;
            definition.spawnEntries.add(copy);
        }
        normalizeSpawnEntries(definition);
    }

    private static void ensureWaveSpawnEntries(RaidWaveDefinition wave) {
        if (wave.spawnEntries == null) {
            wave.spawnEntries = new ArrayList<>();
        }
    }

    /**
     * min 3 stays 3. min 0 with max 5 stays 0, so the entry may spawn nothing. min 0 with max 0,
     * or any negative min, becomes 1.
     */
    private static int resolveSpawnMinCount(RaidSpawnEntry entry) {
        if (entry.minCount > 0) {
            return entry.minCount;
        }
        if (entry.minCount == 0 && entry.maxCount > 0) {
            return 0;
        }
        return 1;
    }

    /**
     * A maximum below the resolved minimum is raised to it, so 3-1 becomes 3-3 and 0-0 becomes 1-1
     * once the minimum is 1.
     */
    private static int resolveSpawnMaxCount(RaidSpawnEntry entry, int resolvedMin) {
        int max = entry.maxCount;
        if (max < resolvedMin) {
            max = resolvedMin;
        }
        if (max <= 0) {
            return resolvedMin == 0 ? 2 : Math.max(resolvedMin, 2);
        }
        return max;
    }

    /**
     * Ids are trimmed and lowercased, and a blank id becomes the zombie entity. An empty result
     * gets one zombie entry of 1-2. normalizeSpawnEntries applies the same rules to the root list.
     */
    private static void normalizeWaveSpawnEntries(RaidWaveDefinition wave) {
        List<RaidSpawnEntry> normalized = new ArrayList<>();
        for (RaidSpawnEntry entry : wave.spawnEntries) {
            if (entry == null) {
                continue;
            }
            RaidSpawnEntry copy = new RaidSpawnEntry();
            copy.entityId = entry.entityId == null || entry.entityId.isBlank()
                    ? "minecraft:zombie"
                    : entry.entityId.trim().toLowerCase(Locale.ROOT);
            copy.minCount = resolveSpawnMinCount(entry);
            copy.maxCount = resolveSpawnMaxCount(entry, copy.minCount);
            normalized.add(copy);
        }
        if (normalized.isEmpty()) {
            RaidSpawnEntry fallback = new RaidSpawnEntry();
            fallback.entityId = "minecraft:zombie";
            fallback.minCount = 1;
            fallback.maxCount = 2;
            normalized.add(fallback);
        }
        wave.spawnEntries = normalized;
    }

    /**
     * Runs only when the root list is empty. entityId " Minecraft:Husk " with counts 0 and 0
     * becomes one husk entry of 1-1; counts 3 and 2 become 3-3.
     */
    private static void migrateLegacyFields(RaidTypeDefinition definition) {
        if (definition.spawnEntries != null && !definition.spawnEntries.isEmpty()) {
            return;
        }
        definition.spawnEntries = new ArrayList<>();
        String legacyEntity = definition.entityId == null || definition.entityId.isBlank()
                ? "minecraft:zombie"
                : definition.entityId.trim().toLowerCase(Locale.ROOT);
        int legacyMin = definition.minSpawnCount <= 0 ? 1 : definition.minSpawnCount;
        int legacyMax = definition.maxSpawnCount <= 0 ? legacyMin : definition.maxSpawnCount;
        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = legacyEntity;
        entry.minCount = legacyMin;
        entry.maxCount = Math.max(legacyMin, legacyMax);
        definition.spawnEntries.add(entry);
    }

    private static void ensureSpawnEntries(RaidTypeDefinition definition) {
        if (definition.spawnEntries == null) {
            definition.spawnEntries = new ArrayList<>();
        }
    }

    private static void normalizeSpawnEntries(RaidTypeDefinition definition) {
        List<RaidSpawnEntry> normalized = new ArrayList<>();
        for (RaidSpawnEntry entry : definition.spawnEntries) {
            if (entry == null) {
                continue;
            }
            RaidSpawnEntry copy = new RaidSpawnEntry();
            copy.entityId = entry.entityId == null || entry.entityId.isBlank()
                    ? "minecraft:zombie"
                    : entry.entityId.trim().toLowerCase(Locale.ROOT);
            copy.minCount = resolveSpawnMinCount(entry);
            copy.maxCount = resolveSpawnMaxCount(entry, copy.minCount);
            normalized.add(copy);
        }
        if (normalized.isEmpty()) {
            RaidSpawnEntry fallback = new RaidSpawnEntry();
            fallback.entityId = "minecraft:zombie";
            fallback.minCount = 1;
            fallback.maxCount = 2;
            normalized.add(fallback);
        }
        definition.spawnEntries = normalized;
    }

    /**
     * Builds the entry through normalizeSpawnEntries on a throwaway definition, so it follows the
     * same rules as stored entries. For example, ("Minecraft:Zombie", 0, 0) returns
     * "minecraft:zombie" with 1-1.
     */
    public static RaidSpawnEntry createSpawnEntry(String entityId, int minCount, int maxCount) {
        RaidSpawnEntry entry = new RaidSpawnEntry();
        entry.entityId = entityId;
        entry.minCount = minCount;
        entry.maxCount = maxCount;
        RaidTypeDefinition wrapper = new RaidTypeDefinition();
        wrapper.spawnEntries = new ArrayList<>();
        wrapper.spawnEntries.add(entry);
        normalizeSpawnEntries(wrapper);
        return wrapper.spawnEntries.get(0);
    }

    /**
     * Accents are stripped after NFD decomposition, then the id is trimmed, lowercased, and each
     * space becomes an underscore: "Café Raid" becomes "cafe_raid". Callers check for null before
     * calling.
     */
    private static String normalizeId(String id) {
        String decomposed = Normalizer.normalize(id, Normalizer.Form.NFD);
        String withoutAccents = decomposed.replaceAll("\\p{M}", "");
        return withoutAccents.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * "zombie_raid" becomes "Zombie Raid", and both a null id and a blank one become "Raid".
     */
    private static String humanizeId(String id) {
        String cleaned = id == null ? "raid" : id.trim().replace('_', ' ');
        if (cleaned.isBlank()) {
            return "Raid";
        }
        String[] parts = cleaned.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.toString();
    }

    /**
     * Drops everything up to and including the first colon: "minecraft:zombie" gives "zombie".
     */
    public static String shortEntityName(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return "unknown";
        }
        int colonIndex = entityId.indexOf(':');
        return colonIndex >= 0 ? entityId.substring(colonIndex + 1) : entityId;
    }

    /**
     * The root JSON object; a file without this array fails to load.
     */
    private static class RaidFileData {
        List<RaidTypeDefinition> raidTypes;
    }

    /**
     * After normalize, waves is never empty, and spawnEntries, entityId and the two spawn counts
     * are derived from those waves.
     */
    public static class RaidTypeDefinition {
        public String id;
        public String displayName;
        public String chatMessage;
        public String victoryMessage;
        public String defeatMessage;
        public List<String> victoryCommands = new ArrayList<>();
        public List<String> defeatCommands = new ArrayList<>();
        public List<RaidWaveDefinition> waves = new ArrayList<>();
        public List<RaidSpawnEntry> spawnEntries = new ArrayList<>();
        /**
         * The older single-entity form. It is read only when no spawn entries exist, normalize
         * rewrites it as a summary, and saving clears or resets it.
         */
        public String entityId;
        public int minSpawnCount = 1;
        public int maxSpawnCount = 2;
        public boolean enabled = true;
        /**
         * Consulted only when spawnTimeMode is null or blank.
         */
        public boolean allowDaySpawn = false;
        public String spawnTimeMode = SPAWN_NIGHT_ONLY;
        /**
         * Used only in custom mode; both bounds are clamped to 0..23999 and are inclusive.
         */
        public int spawnTimeStart = 0;
        public int spawnTimeEnd = 12000;
        public int minColonyRaidLevel = 75;
        /**
         * Null means no upper colony level limit.
         */
        public Integer maxColonyRaidLevel;
        /**
         * Normalize floors this at 1, and picking treats it as at least 1.
         */
        public int weight = 5;
        public String minecoloniesRaidType = "none";
    }

    /**
     * After normalization, minCount is at least 0 and maxCount is at least minCount and at least
     * 1.
     */
    public static class RaidSpawnEntry {
        public String entityId;
        public int minCount = 1;
        public int maxCount = 1;
    }

    public static class RaidWaveDefinition {
        public String id;
        /**
         * Left empty after normalization when unset, in which case the generated "Wave N" label is
         * shown.
         */
        public String displayName;
        public List<RaidSpawnEntry> spawnEntries = new ArrayList<>();
        /**
         * Any unrecognized value is read as all_defeated.
         */
        public String advanceMode = ADVANCE_ALL_DEFEATED;
        public int killPercent = 0;
        public int maxDurationSeconds = 0;
        public int interWaveDelaySeconds = 5;
        public boolean despawnRemainingOnNextWave = false;
        public String endMessage = "";
        public List<String> endCommands = new ArrayList<>();
    }

    /**
     * Plans built in this class hold only positive counts.
     */
    public record SpawnInstruction(String entityId, int count) {
    }
}
