/*
 * Runs custom colony raids on a Forge server. Each server tick queues and checks marked raid
 * members, and once per second it advances every active raid and may start a new one. A raid
 * starts either at daily time windows paced by MineColonies nights or through a cooldown plus a
 * random roll. runRaidFlow resolves the target colony, raid type and spawn point, and
 * startCustomRaidBar spawns the first wave and registers an ActiveCustomRaidBar. Each spawned
 * member carries a persistent mark naming its raid UUID, and the raid list is rewritten to saved
 * data whenever a dirty flag is set and read back on server start. Operator commands under two
 * root names edit raid type definitions and force raids, and all shared state is static and reset
 * when the server stops.
 */
package com.example.customraids.events;

import com.example.customraids.CustomRaidsMod;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.RaidCommandExecutor;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.google.gson.Gson;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = CustomRaidsMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RaidEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Used only to turn an active raid's definition into the "definition" JSON string of a
     * snapshot and to parse that string back when snapshots are restored.
     */
    private static final Gson RAID_SNAPSHOT_JSON = new Gson();
    
    // Timing state
    private static int tickCounter = 0;
    /**
     * Game time in ticks before which tryLegacyTimedRaid will not roll. It is set after every
     * successful runRaidFlow, and after a forced raid resetRaidTimingAfterForcedRaid sets it back
     * to 0.
     */
    private static long nextRaidAllowedGameTime = 0L;
    /**
     * Goes up by one at each handled nightfall window and by the number of days skipped when time
     * jumps ahead. It is passed to MinecoloniesIntegration.shouldRaidThisNight and reset to 0
     * after a successful scheduled or forced raid.
     */
    private static int nightsSinceLastCustomRaid = 0;
    /**
     * Day number (dayTime / 24000) on which the nightfall window was last handled, with -1 meaning
     * none yet. Checks run every 20 ticks and a window is 100 ticks wide, so without this day
     * guard one window would fire about five times.
     */
    private static long lastNightfallDay = -1L;
    /**
     * Same one-trigger-per-day guard as lastNightfallDay, but for the daytime check window.
     */
    private static long lastDaySpawnCheckDay = -1L;
    /**
     * dayTime seen at the previous scheduled check. A value of -1 means no check has run yet, and
     * that value routes the first check into the inside-window branch.
     */
    private static long lastObservedDayTime = -1L;
    /**
     * For each custom spawn window start tick, the day it last triggered. A start with no entry is
     * treated as day -1, so it can trigger on any day.
     */
    private static final Map<Integer, Long> lastCustomSpawnCheckDayByStart = new HashMap<>();
    
    // Spawn window detection - check window around spawn time to catch ticks
    private static final long SPAWN_CHECK_WINDOW_TICKS = 100L; // Check within 5 seconds of spawn time
    
    // Persistent boss bar for custom raids
    private static int nextCustomRaidBarId = 1;
    /**
     * Active raids keyed by a run-local id from nextCustomRaidBarId. The linked order means
     * ticking and saving follow the order raids were registered, with restored raids first in
     * their saved order.
     */
    private static final Map<Integer, ActiveCustomRaidBar> ACTIVE_CUSTOM_RAID_BARS = new LinkedHashMap<>();
    /**
     * Key under each entity's persistent data that holds the raid mark. Because the mark is
     * persistent, it stays on an entity that is unloaded and loaded again.
     */
    private static final String RAID_MEMBER_TAG = "mccustomraids:raid_member";
    /**
     * Marks with any other version number are treated as unmarked by getRaidOwner.
     */
    private static final int RAID_MEMBER_VERSION = 1;
    /**
     * Set when the server starts. It is null before that and again after the server stops.
     */
    private static RaidSavedData raidSavedData;
    /**
     * Set only after every saved snapshot was read without error. While it is false,
     * publishRaidSnapshots writes nothing and joined members are not checked, so a failed restore
     * never overwrites the saved raids during this run.
     */
    private static boolean raidSnapshotsRestored;
    /**
     * Set by any change to raid state that is saved. publishRaidSnapshots clears it after
     * rewriting the saved list.
     */
    private static boolean raidSnapshotsDirty;
    /**
     * Maps a member's entity UUID to its owning raid, for current-wave and retained members alike.
     * reconcileJoinedRaidMembers uses it to tell live members from leftovers of raids that no
     * longer exist.
     */
    private static final Map<UUID, ActiveCustomRaidBar> RAID_BY_MEMBER = new HashMap<>();
    /**
     * Filled by onRaidEntityJoin and emptied on every tick by reconcileJoinedRaidMembers, so
     * entries live for at most one tick.
     */
    private static final List<Entity> JOINED_RAID_MEMBERS = new ArrayList<>();
    
    // Command suggestions
    private static final SuggestionProvider<CommandSourceStack> ENTITY_ID_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_256780_.m_6566_(), builder);

    /**
     * Suggests the ids of all loaded raid type definitions, whether enabled or not.
     */
    private static final SuggestionProvider<CommandSourceStack> RAID_TYPE_ID_SUGGESTIONS = (ctx, builder) ->
        SharedSuggestionProvider.m_82981_(DynamicRaidTypeManager.listAll().stream().map(def -> def.id), builder);

    /**
     * Suggests the fixed list MinecoloniesIntegration.DEFAULT_MINECOLONIES_RAID_TYPES. The command
     * argument is a free word, so other values are accepted too.
     */
    private static final SuggestionProvider<CommandSourceStack> MC_RAID_TYPE_SUGGESTIONS = (ctx, builder) ->
        SharedSuggestionProvider.m_82970_(Arrays.asList(MinecoloniesIntegration.DEFAULT_MINECOLONIES_RAID_TYPES), builder);

    /**
     * Suggests the ids of the colonies known in the command source's level, turned to strings
     * because the suggestion helper takes text.
     */
    private static final SuggestionProvider<CommandSourceStack> COLONY_ID_SUGGESTIONS = (ctx, builder) -> {
        ServerLevel level = ctx.getSource().m_81372_();
        List<Integer> colonyIds = MinecoloniesIntegration.getAllColonyIds(level);
        List<String> suggestions = new ArrayList<>();
        for (Integer id : colonyIds) {
            suggestions.add(String.valueOf(id));
        }
        return SharedSuggestionProvider.m_82970_(suggestions, builder);
    };

    // ==================== Server Tick Event ====================
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only run on server tick END
        if (event.phase != TickEvent.Phase.END) return;
        // If this level lookup on the server returns null, the whole tick is skipped, including
        // reconciliation and publishing.
        if (event.getServer().m_129783_() == null) return;

        // Runs on every tick, before the 20-tick gate, so an entity queued by a join event is
        // checked on the next END phase rather than up to a second later.
        reconcileJoinedRaidMembers(event.getServer());
        
        // Every 20 ticks (1 second), check if we should trigger a raid
        if (++tickCounter % 20 == 0) {
            ServerLevel world = event.getServer().m_129783_();

            // Existing raids are advanced before a new one may start, so a raid started in this
            // pass is first ticked one second later.
            tickActiveCustomRaidBars(event.getServer());
            
            // The toggle only gates new automatic raids. Active raids keep ticking and forced
            // commands still work while it is off.
            if (CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get()) {
                // Check if we should trigger a raid based on mode (timed vs. MineColonies-aligned)
                if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
                    tryMinecoloniesScheduledRaids(world);
                } else {
                    tryLegacyTimedRaid(world);
                }
            }
        }
        // Called on every tick but writes only when some change set raidSnapshotsDirty, and only
        // after a successful restore.
        publishRaidSnapshots();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Must run before any raid can be saved: publishRaidSnapshots and
        // reconcileJoinedRaidMembers do nothing until the restore succeeds.
        restoreRaidSnapshots(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Forces one last write of the live raid state even if nothing changed since the last
        // tick. It still writes nothing if the restore never succeeded.
        raidSnapshotsDirty = true;
        publishRaidSnapshots();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Only boss bars are closed here; raid entities are left in the world with their marks, so
        // a later start can restore the saved raids and find them again.
        ACTIVE_CUSTOM_RAID_BARS.values().forEach(RaidEventHandler::closeBossBar);
        ACTIVE_CUSTOM_RAID_BARS.clear();
        RAID_BY_MEMBER.clear();
        JOINED_RAID_MEMBERS.clear();
        raidSavedData = null;
        raidSnapshotsRestored = false;
        raidSnapshotsDirty = false;
        tickCounter = 0;
        nextRaidAllowedGameTime = 0L;
        nightsSinceLastCustomRaid = 0;
        lastNightfallDay = -1L;
        lastDaySpawnCheckDay = -1L;
        lastObservedDayTime = -1L;
        lastCustomSpawnCheckDayByStart.clear();
        nextCustomRaidBarId = 1;
    }

    @SubscribeEvent
    public static void onRaidEntityLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(event.getLevel() instanceof ServerLevel level)
                || entity.m_146911_() != Entity.RemovalReason.KILLED)
            return;

        UUID id = entity.m_20148_();
        ActiveCustomRaidBar active = RAID_BY_MEMBER.get(id);
        // The raid must be registered for this UUID, on the same server, and the entity's own mark
        // must name that raid. An entity whose mark differs from the index is left alone.
        if (active == null
                || active.level.m_7654_() != level.m_7654_()
                || !active.raidUuid.equals(getRaidOwner(entity))) return;

        // Removing the UUID from livingWaveCombatMobs is what lowers a wave's alive count. That
        // count drives the boss bar progress and wave advancement.
        RAID_BY_MEMBER.remove(id);
        active.entityUuids.remove(id);
        active.livingWaveCombatMobs.remove(id);
        active.retainedEntityUuids.remove(id);
        active.behaviorCycleStartTime.remove(id);
        // The kill changes saved membership, so the next publish rewrites the snapshot.
        raidSnapshotsDirty = true;
    }

    @SubscribeEvent
    public static void onRaidEntityJoin(EntityJoinLevelEvent event) {
        // Marked raid members are queued here and reconciled on the next server tick.
        if (event.getLevel() instanceof ServerLevel
                && getRaidOwner(event.getEntity()) != null)
            JOINED_RAID_MEMBERS.add(event.getEntity());
    }

    /**
     * Entities queued before a successful restore are dropped without any check. After restore,
     * each still-present entity is discarded when its mark names a raid that does not own it in
     * RAID_BY_MEMBER. That covers members of raids that ended while they were unloaded, because
     * discardRaidMembers can only remove loaded entities.
     */
    private static void reconcileJoinedRaidMembers(MinecraftServer server) {
        if (!raidSnapshotsRestored || JOINED_RAID_MEMBERS.isEmpty()) {
            JOINED_RAID_MEMBERS.clear();
            return;
        }

        // The list is copied and cleared first, so any joins that happen while these entities are
        // processed wait for the next tick.
        List<Entity> joined = List.copyOf(JOINED_RAID_MEMBERS);
        JOINED_RAID_MEMBERS.clear();
        for (Entity entity : joined) {
            // Skips entities already removed, not in a ServerLevel of this server, or not the
            // object the level returns for their UUID (for example a second entity sharing that
            // UUID). These checks keep the discard limited to the live instance.
            if (entity.m_213877_()
                    || !(entity.m_9236_() instanceof ServerLevel level)
                    || level.m_7654_() != server
                    || level.m_8791_(entity.m_20148_()) != entity)
                continue;
            UUID owner = getRaidOwner(entity);
            ActiveCustomRaidBar active = RAID_BY_MEMBER.get(entity.m_20148_());
            // The entity is discarded if it has no index entry or its entry points to a different
            // raid than its mark.
            if (owner != null && (active == null || !owner.equals(active.raidUuid)))
                entity.m_146870_();
        }
    }

    /**
     * Returns the raid UUID only when the tag is a compound whose "version" entry is an int tag
     * (NBT type 3) equal to RAID_MEMBER_VERSION and which holds a "raidUuid" UUID. Any other
     * shape, or no tag, yields null.
     */
    private static UUID getRaidOwner(Entity entity) {
        return entity.getPersistentData().m_128423_(RAID_MEMBER_TAG)
                instanceof CompoundTag mark
                && mark.m_128425_("version", 3)
                && mark.m_128451_("version") == RAID_MEMBER_VERSION
                && mark.m_128403_("raidUuid")
                ? mark.m_128342_("raidUuid") : null;
    }

    /**
     * Marks an entity as a member of the raid and indexes it. Every tracked entity joins
     * entityUuids, but only Mob instances join livingWaveCombatMobs, so other entity kinds never
     * count toward the alive total or the progress bar.
     */
    private static void trackRaidMember(ActiveCustomRaidBar active, Entity entity) {
        CompoundTag mark = new CompoundTag();
        mark.m_128405_("version", RAID_MEMBER_VERSION);
        mark.m_128362_("raidUuid", active.raidUuid);
        // Persist the stable owner before exposing the member through runtime indexes.
        entity.getPersistentData().m_128365_(RAID_MEMBER_TAG, mark);
        UUID id = entity.m_20148_();
        RAID_BY_MEMBER.put(id, active);
        active.entityUuids.add(id);
        if (entity instanceof Mob) active.livingWaveCombatMobs.add(id);
    }
    
    // ==================== MineColonies-Aligned Raid Scheduling ====================
    
    private static void tryMinecoloniesScheduledRaids(ServerLevel world) {
        // Worked example: dayTime 37,010 gives day 1 and timeOfDay 13,010.
        long dayTime = world.m_46468_();
        long day = dayTime / 24000L;
        long timeOfDay = dayTime % 24000L;
        // The previous value is captured before being overwritten, so the branch test below
        // compares this check with the last one.
        long previousDayTime = lastObservedDayTime;
        lastObservedDayTime = dayTime;
        boolean shouldAttempt = false;
        
        // This covers the first check after start (previous is -1), time set backwards, time
        // that did not advance, and the plain 20 ticks since the last check, even past midnight.
        // Only the inside-window test is used: the windows are 100 ticks wide.
        if (previousDayTime < 0L || dayTime <= previousDayTime || dayTime - previousDayTime <= 20L) {
            // Rewind/reset: at least process current-time custom windows instead of skipping.
            if (detectTimedSpawnWindow(day, timeOfDay, DynamicRaidTypeManager.NIGHT_START_TICK, lastNightfallDay)) {
                // The window is recorded as handled as soon as it matches, even if the raid roll
                // or spawn later fails, so each window gives at most one attempt per day.
                lastNightfallDay = day;
                nightsSinceLastCustomRaid++;
                shouldAttempt = true;
            }
            
            // The day window counts only when some raid type can run at the day check tick.
            // Otherwise lastDaySpawnCheckDay stays unchanged, and the window can still trigger on
            // a later check that same day.
            if (detectTimedSpawnWindow(day, timeOfDay, DynamicRaidTypeManager.DAY_CHECK_TICK, lastDaySpawnCheckDay)
                    && DynamicRaidTypeManager.hasEligibleRaidsAtTime(DynamicRaidTypeManager.DAY_CHECK_TICK)) {
                lastDaySpawnCheckDay = day;
                shouldAttempt = true;
            }
            
            // Stops at the first custom window that triggers. Other custom windows that match in
            // this same check stay unmarked and can trigger on a later check inside their own 100
            // ticks.
            for (int customStart : DynamicRaidTypeManager.getCustomSpawnWindowStarts()) {
                long lastCustomDay = lastCustomSpawnCheckDayByStart.getOrDefault(customStart, -1L);
                if (detectTimedSpawnWindow(day, timeOfDay, customStart, lastCustomDay)
                        && DynamicRaidTypeManager.hasEligibleRaidsAtTime(customStart)) {
                    lastCustomSpawnCheckDayByStart.put(customStart, day);
                    shouldAttempt = true;
                    break;
                }
            }
        } else {
            // Reached when time moved forward by more than 20 ticks, for example after a time
            // command or sleeping, so a window may have been stepped over entirely.
            long previousDay = previousDayTime / 24000L;
            // Still the same day: shouldTriggerSpawnWindow also accepts a window that lies between
            // the two times. Example: previous 12,900 and now 14,000 with a window start of 13,000
            // gives not-inside (14,000 >= 13,100) but crossed (12,900 < 13,000 <= 14,000).
            if (day <= previousDay) {
                if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, DynamicRaidTypeManager.NIGHT_START_TICK, lastNightfallDay)) {
                    lastNightfallDay = day;
                    nightsSinceLastCustomRaid++;
                    shouldAttempt = true;
                }
                
                if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, DynamicRaidTypeManager.DAY_CHECK_TICK, lastDaySpawnCheckDay)
                        && DynamicRaidTypeManager.hasEligibleRaidsAtTime(DynamicRaidTypeManager.DAY_CHECK_TICK)) {
                    lastDaySpawnCheckDay = day;
                    shouldAttempt = true;
                }
                
                for (int customStart : DynamicRaidTypeManager.getCustomSpawnWindowStarts()) {
                    long lastCustomDay = lastCustomSpawnCheckDayByStart.getOrDefault(customStart, -1L);
                    if (shouldTriggerSpawnWindow(previousDayTime, dayTime, day, timeOfDay, customStart, lastCustomDay)
                            && DynamicRaidTypeManager.hasEligibleRaidsAtTime(customStart)) {
                        lastCustomSpawnCheckDayByStart.put(customStart, day);
                        shouldAttempt = true;
                        break;
                    }
                }
            } else {
                // Day jumped ahead: count the skipped nights and attempt a raid if one is eligible now.
                nightsSinceLastCustomRaid += (int) Math.min(day - previousDay, Integer.MAX_VALUE);
                // The new day's nightfall and midday are marked as handled once its time has passed
                // them. Custom window starts are not marked, and skipped nights are added with the
                // sum capped at Integer.MAX_VALUE.
                if (timeOfDay >= DynamicRaidTypeManager.NIGHT_START_TICK) lastNightfallDay = day;
                // A window still ahead in the new day is left unmarked, so it can trigger later
                // that day.
                if (timeOfDay >= DynamicRaidTypeManager.DAY_CHECK_TICK) lastDaySpawnCheckDay = day;
                // After a day jump the attempt depends only on whether some type is eligible at
                // the current time of day, not on any window.
                if (DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) {
                    shouldAttempt = true;
                }
            }
        }
        
        // Nothing matched on this check, so the raid roll and player choice are skipped.
        if (!shouldAttempt) {
            return;
        }
        
        // Check if this is a raid night
        if (!MinecoloniesIntegration.shouldRaidThisNight(nightsSinceLastCustomRaid, world.m_213780_())) {
            // The night roll uses the accumulated night count. A failed roll does not reset the
            // count, so later nights keep building on it.
            return;
        }
        
        // Eligibility is checked again at the actual current time. A window matched by crossing
        // can be a few thousand ticks behind the current time, and types allowed at the window
        // start may not be allowed now.
        if (!DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) {
            return;
        }
        
        // Execute the raid
        RandomSource random = world.m_213780_();
        ServerPlayer anchor = getRandomPlayer(world, random);
        // With no player in this level the attempt ends here, and the window already marked above
        // is not retried that day.
        if (anchor == null) return;
        
        // Passing no preferred type, no forced count or colony, and manual = false means the
        // anchor must stand inside a colony, the type is picked at random and a native
        // MineColonies raid may also be triggered.
        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, -1, false);
        if (result.success) {
            // Only a success resets the night count. A failed attempt keeps it, which can raise
            // the chance passed to shouldRaidThisNight on later nights.
            nightsSinceLastCustomRaid = 0;
        } else {
            LOGGER.debug("Scheduled custom raid attempt failed: {}", result.message.getString());
        }
    }
    
    /**
     * Checks if we should trigger a spawn based on window around spawn time.
     * Prevents duplicate triggers by checking if we haven't already processed this spawn today.
     */
    private static boolean shouldTriggerSpawnWindow(long previousDayTime, long dayTime, long day, long timeOfDay, long windowStart, long lastCheckDay) {
        // Prevent duplicate triggers on same day
        if (day == lastCheckDay) {
            return false;
        }

        // Any check that lands inside the 100-tick window counts, however far time moved.
        if (isInsideSpawnWindow(timeOfDay, windowStart)) {
            return true;
        }

        // Otherwise the window must lie between the previous and current times. crossedSpawnWindow
        // treats a later day as crossing every window, so the day guard above is what stops
        // repeats.
        return crossedSpawnWindow(previousDayTime, dayTime, windowStart);
    }

    private static boolean isInsideSpawnWindow(long timeOfDay, long windowStart) {
        // Half-open range: a window starting at 6,000 covers times of day 6,000 through 6,099.
        // timeOfDay never reaches 24,000, so a window starting within 100 ticks of the day's end
        // is cut short.
        return timeOfDay >= windowStart && timeOfDay < windowStart + SPAWN_CHECK_WINDOW_TICKS;
    }

    private static boolean crossedSpawnWindow(long previousDayTime, long currentDayTime, long windowStart) {
        // Time that did not move forward, or moved backward, never crosses a window.
        if (currentDayTime <= previousDayTime) {
            return false;
        }

        long previousDay = previousDayTime / 24000L;
        long currentDay = currentDayTime / 24000L;
        if (currentDay > previousDay) {
            // Any day change counts as crossing, whatever the window start.
            return true;
        }

        long previousTimeOfDay = previousDayTime % 24000L;
        long currentTimeOfDay = currentDayTime % 24000L;
        if (previousTimeOfDay < currentTimeOfDay) {
            // The start must lie strictly after the previous time, because a start equal to it was
            // already inside the window at that check. Example: previous 5,000 and current 5,500
            // cross a start of 5,200 but not one of 5,000.
            return windowStart > previousTimeOfDay && windowStart <= currentTimeOfDay;
        }

        return false;
    }
    
    /**
     * Inside-only test for steps of 20 ticks or fewer. A 100-tick window cannot be stepped over by
     * such a step, so no crossing check is needed.
     */
    private static boolean detectTimedSpawnWindow(long day, long timeOfDay, long windowStart, long lastTriggeredDay) {
        if (day == lastTriggeredDay) {
            return false;
        }
        return isInsideSpawnWindow(timeOfDay, windowStart);
    }
    
    // ==================== Legacy Timed Raid ====================
    
    private static void tryLegacyTimedRaid(ServerLevel world) {
        // This mode uses total game time rather than day time, so setting the clock back does not
        // shorten the cooldown.
        long gameTime = world.m_46467_();
        
        // Check cooldown
        if (gameTime < nextRaidAllowedGameTime) return;
        
        RandomSource random = world.m_213780_();
        long timeOfDay = world.m_46468_() % 24000L;
        // Checked before the roll, so no random draw is used while no type can run at this time of
        // day.
        if (!DynamicRaidTypeManager.hasEligibleRaidsAtTime(timeOfDay)) return;
        
        // Random chance
        int chance = CustomRaidConfig.RAID_CHANCE.get();
        // One check per second passes with probability 1 / chance. With a chance of 20, the
        // expected wait once eligible is about 20 seconds.
        if (random.m_188503_(chance) != 0) return;
        
        ServerPlayer anchor = getRandomPlayer(world, random);
        if (anchor == null) return;
        
        // Legacy raids also run with manual = false, so the anchor player must be inside a colony
        // and a native MineColonies raid may be triggered.
        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, -1, false);
        if (result.success) {
            int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
            // Example: a 600-second cooldown blocks rolls for 12,000 ticks. A failed flow sets no
            // cooldown, so the roll repeats on the next second.
            nextRaidAllowedGameTime = gameTime + (cooldownSeconds * 20L);
        }
    }

    // ==================== Command Registration ====================
    
    private static void resetRaidTimingAfterForcedRaid() {
        // Called after a successful forced raid, which has just set nextRaidAllowedGameTime
        // through runRaidFlow. Zeroing it lets automatic raids resume at once.
        nightsSinceLastCustomRaid = 0;
        // Manual/forced overrides should not lock out automatic timing behavior.
        nextRaidAllowedGameTime = 0L;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both root names get the identical command tree.
        registerCommands(event, "minecoloniescustomraids");
        registerCommands(event, "customraids");
    }

    /**
     * Builds one root literal that requires permission level 2 and holds every subcommand. Its
     * branches are reload, colonyinfo <colonyId>, force [count | typeId [count]], forcecolony
     * <colonyId> [count | typeId [count]], and the raidtype group of list, add, remove, enable and
     * per-field setters. Counts are limited to 1–50, spawn counts to 1–100, weights to 1–1000 and
     * entry indexes to 0–99. Every executor returns the integer its helper returns, with 0
     * signalling failure to the dispatcher.
     */
    private static void registerCommands(RegisterCommandsEvent event, String baseCommand) {
        // Root command
        event.getDispatcher().register(
            Commands.m_82127_(baseCommand)
                .requires(source -> source.m_6761_(2)) // Op level 2
                
                .then(Commands.m_82127_("reload")
                    .executes(ctx -> reloadRaidTypes(ctx.getSource())))
                
                // Colony info
                .then(Commands.m_82127_("colonyinfo")
                    .then(Commands.m_82129_("colonyId", IntegerArgumentType.integer(1))
                        .suggests(COLONY_ID_SUGGESTIONS)
                        .executes(ctx -> colonyInfo(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "colonyId")))))
                
                // Force raid
                .then(Commands.m_82127_("force")
                    .executes(ctx -> forceRaid(ctx.getSource(), null, -1, null))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> forceRaid(ctx.getSource(), null,
                            IntegerArgumentType.getInteger(ctx, "count"), null)))
                    .then(Commands.m_82129_("typeId", StringArgumentType.word())
                        .suggests(RAID_TYPE_ID_SUGGESTIONS)
                        .executes(ctx -> forceRaid(ctx.getSource(), StringArgumentType.getString(ctx, "typeId"), -1, null))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                            .executes(ctx -> forceRaid(ctx.getSource(),
                                StringArgumentType.getString(ctx, "typeId"),
                                IntegerArgumentType.getInteger(ctx, "count"),
                                null)))))

                .then(Commands.m_82127_("forcecolony")
                    .then(Commands.m_82129_("colonyId", IntegerArgumentType.integer(1))
                        .executes(ctx -> forceRaid(ctx.getSource(), null, -1, IntegerArgumentType.getInteger(ctx, "colonyId")))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                            .executes(ctx -> forceRaid(ctx.getSource(), null,
                                IntegerArgumentType.getInteger(ctx, "count"),
                                IntegerArgumentType.getInteger(ctx, "colonyId"))))
                        .then(Commands.m_82129_("typeId", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .executes(ctx -> forceRaid(ctx.getSource(), StringArgumentType.getString(ctx, "typeId"), -1,
                                IntegerArgumentType.getInteger(ctx, "colonyId")))
                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> forceRaid(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "typeId"),
                                    IntegerArgumentType.getInteger(ctx, "count"),
                                    IntegerArgumentType.getInteger(ctx, "colonyId")))))))
                
                // Raid type management
                .then(Commands.m_82127_("raidtype")
                    .then(Commands.m_82127_("list")
                        .executes(ctx -> listRaidTypes(ctx.getSource())))
                    
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("entityId", ResourceLocationArgument.m_106984_())
                                .suggests(ENTITY_ID_SUGGESTIONS)
                                .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                    .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                        .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                            .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                                    .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                    .executes(ctx -> addRaidType(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        ResourceLocationArgument.m_107011_(ctx, "entityId").toString(),
                                                        IntegerArgumentType.getInteger(ctx, "minRaidLevel"),
                                                        IntegerArgumentType.getInteger(ctx, "weight"),
                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn"),
                                                        StringArgumentType.getString(ctx, "minecoloniesRaidType")
                                                    ))))))))))
                    
                    .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .executes(ctx -> removeRaidType(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    
                    .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> setRaidTypeEnabled(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    BoolArgumentType.getBool(ctx, "enabled"))))))
                    
                    .then(Commands.m_82127_("addentry")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("entityId", ResourceLocationArgument.m_106984_())
                                .suggests(ENTITY_ID_SUGGESTIONS)
                                .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                    .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> addRaidTypeEntry(
                                            ctx.getSource(),
                                            StringArgumentType.getString(ctx, "id"),
                                            ResourceLocationArgument.m_107011_(ctx, "entityId").toString(),
                                            IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                            IntegerArgumentType.getInteger(ctx, "maxSpawn"))))))))
                    
                    .then(Commands.m_82127_("removeentry")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("index", IntegerArgumentType.integer(0, 99))
                                .executes(ctx -> removeRaidTypeEntry(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "index"))))))
                    
                    .then(Commands.m_82127_("setentry")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("index", IntegerArgumentType.integer(0, 99))
                                .then(Commands.m_82129_("entityId", ResourceLocationArgument.m_106984_())
                                    .suggests(ENTITY_ID_SUGGESTIONS)
                                    .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                        .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                            .executes(ctx -> setRaidTypeEntry(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                IntegerArgumentType.getInteger(ctx, "index"),
                                                ResourceLocationArgument.m_107011_(ctx, "entityId").toString(),
                                                IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                IntegerArgumentType.getInteger(ctx, "maxSpawn")))))))))
                    
                    // Legacy compatibility: update first entry's entity type
                    .then(Commands.m_82127_("setentity")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("entityId", ResourceLocationArgument.m_106984_())
                                .suggests(ENTITY_ID_SUGGESTIONS)
                                .executes(ctx -> setRaidTypeEntity(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    ResourceLocationArgument.m_107011_(ctx, "entityId").toString())))))
                    
                    .then(Commands.m_82127_("setlevel")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                .executes(ctx -> setRaidTypeLevel(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "minRaidLevel"))))))

                    .then(Commands.m_82127_("setmaxlevel")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82127_("unlimited")
                                .executes(ctx -> setRaidTypeMaxLevel(
                                    ctx.getSource(), StringArgumentType.getString(ctx, "id"), null)))
                            .then(Commands.m_82129_("maxRaidLevel", IntegerArgumentType.integer(0))
                                .executes(ctx -> setRaidTypeMaxLevel(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "maxRaidLevel"))))))
                    
                    .then(Commands.m_82127_("setweight")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                .executes(ctx -> setRaidTypeWeight(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "weight"))))))
                    
                    .then(Commands.m_82127_("setcount")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                    .executes(ctx -> setRaidTypeCount(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id"),
                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                        IntegerArgumentType.getInteger(ctx, "maxSpawn")))))))
                    
                    .then(Commands.m_82127_("setmcraid")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests(RAID_TYPE_ID_SUGGESTIONS)
                            .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                .executes(ctx -> setRaidTypeMinecoloniesType(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    StringArgumentType.getString(ctx, "minecoloniesRaidType")))))))
        );
    }
    
    // ==================== Command Implementations ====================
    
    private static int reloadRaidTypes(CommandSourceStack source) {
        // A false result from DynamicRaidTypeManager.reload is reported as an error and makes the
        // command fail with 0.
        if (!DynamicRaidTypeManager.reload()) {
            source.m_81352_(Component.m_237113_("Could not reload raid types. Check the server log and configuration."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Custom raid types reloaded."), false);
        return 1;
    }
    
    private static int colonyInfo(CommandSourceStack source, int colonyId) {
        ServerLevel level = source.m_81372_();
        // A negative level is how MinecoloniesIntegration reports a colony it could not find.
        int raidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, colonyId);

        if (raidLevel < 0) {
            source.m_81352_(Component.m_237113_("Could not find colony with ID: " + colonyId));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(
            "\u00a76=== Colony Info (ID: " + colonyId + ") ===" +
            "\n\u00a7eRaid Level: \u00a7a" + raidLevel
        ), false);

        // The same value is logged, so console runs leave a record even if the chat feedback is
        // not seen.
        LOGGER.info("Colony {} raid level: {}", colonyId, raidLevel);
        return 1;
    }
    
    private static int listRaidTypes(CommandSourceStack source) {
        List<DynamicRaidTypeManager.RaidTypeDefinition> list = DynamicRaidTypeManager.listAll();
        // An empty list counts as failure, with result 0, so other commands or scripts can detect
        // it.
        if (list.isEmpty()) {
            source.m_81352_(Component.m_237113_("No raid types configured."));
            return 0;
        }
        
        source.m_288197_(() -> Component.m_237113_("Configured raid types: " + list.size()), false);
        for (DynamicRaidTypeManager.RaidTypeDefinition def : list) {
            // One feedback line per type. The max level shows "unlimited" when it is null, and the
            // count range shows the definition's overall min and max spawn counts.
            source.m_288197_(() -> Component.m_237113_(
                "- " + def.id + " name=\"" + def.displayName + "\"" +
                " composition=" + DynamicRaidTypeManager.formatCompositionSummary(def) +
                " enabled=" + def.enabled +
                " minLevel=" + def.minColonyRaidLevel +
                    " maxLevel=" + (def.maxColonyRaidLevel == null ? "unlimited" : def.maxColonyRaidLevel) +
                " weight=" + def.weight +
                    " totalCount=" + def.minSpawnCount + "-" + def.maxSpawnCount +
                " mcRaid=" + def.minecoloniesRaidType
            ), false);
        }
        // The command result is the number of types listed.
        return list.size();
    }

    private static boolean saveRaidType(CommandSourceStack source, DynamicRaidTypeManager.RaidTypeDefinition def) {
        // A null result from addOrReplace is treated as a failed save. Every editing command
        // returns 0 in that case, before sending its success feedback.
        if (DynamicRaidTypeManager.addOrReplace(def) != null) return true;
        source.m_81352_(Component.m_237113_("Could not save raid types. Check the server log and configuration."));
        return false;
    }

    private static int addRaidType(CommandSourceStack source, String id, String entityId,
                                   int minLevel, int weight, int minSpawn, int maxSpawn, String mcRaidType) {
        // The entity id is validated before anything is built, so an unknown id leaves the stored
        // types unchanged.
        if (!isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }
        
        // Only the fields set below come from the command. All others keep the defaults of
        // RaidTypeDefinition's constructor.
        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.id = id;
        def.enabled = true;
        def.displayName = id;
        def.chatMessage = "A {raid} has begun near your colony!";
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minecoloniesRaidType = mcRaidType;
        def.spawnEntries = new ArrayList<>();
        // The single entry goes into the definition's spawnEntries list, not into a wave. How that
        // becomes a wave is left to DynamicRaidTypeManager.
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Added raid type: " + id), true);
        return 1;
    }
    
    private static int removeRaidType(CommandSourceStack source, String id) {
        // When remove fails, a second lookup tells an unknown id apart from an id that exists but
        // could not be saved.
        if (!DynamicRaidTypeManager.remove(id)) {
            if (DynamicRaidTypeManager.getById(id) == null) {
                source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            } else {
                source.m_81352_(Component.m_237113_("Could not remove raid type. Check the server log and configuration."));
            }
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Removed raid type: " + id), true);
        return 1;
    }
    
    private static int setRaidTypeEnabled(CommandSourceStack source, String id, boolean enabled) {
        // The definition returned by copyById is edited here and passed to saveRaidType. A null
        // result means the id is unknown.
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.enabled = enabled;
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Updated enabled=" + enabled + " for " + def.id), true);
        return 1;
    }
    
    private static int addRaidTypeEntry(CommandSourceStack source, String id, String entityId, int minSpawn, int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }
        
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        
        // New entries always go into the first wave. Later waves cannot be edited through
        // commands.
        def.waves.get(0).spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entityId, minSpawn, maxSpawn));
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Added entry to " + def.id + ": " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }
    
    private static int removeRaidTypeEntry(CommandSourceStack source, String id, int index) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        
        List<DynamicRaidTypeManager.RaidSpawnEntry> entries = def.waves.get(0).spawnEntries;
        // The index must point at an existing entry. The command accepts 0–99, but the list can be
        // shorter.
        if (index < 0 || index >= entries.size()) {
            source.m_81352_(Component.m_237113_("Entry index out of range: " + index));
            return 0;
        }
        
        // A first wave must keep at least one entry, so its last entry cannot be removed.
        if (entries.size() <= 1) {
            source.m_81352_(Component.m_237113_("Cannot remove the last spawn entry from " + def.id));
            return 0;
        }
        
        DynamicRaidTypeManager.RaidSpawnEntry removed = entries.remove(index);
        if (!saveRaidType(source, def)) return 0;

        source.m_288197_(() -> Component.m_237113_("Removed entry " + index + " from " + def.id + ": " + removed.entityId), true);
        return 1;
    }
    
    private static int setRaidTypeEntry(CommandSourceStack source, String id, int index, String entityId, int minSpawn, int maxSpawn) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }
        
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        
        List<DynamicRaidTypeManager.RaidSpawnEntry> entries = def.waves.get(0).spawnEntries;
        // Same bounds rule as removeentry. The entry is then changed in place, with no check that
        // minSpawn is not above maxSpawn.
        if (index < 0 || index >= entries.size()) {
            source.m_81352_(Component.m_237113_("Entry index out of range: " + index));
            return 0;
        }
        
        DynamicRaidTypeManager.RaidSpawnEntry entry = entries.get(index);
        entry.entityId = entityId;
        entry.minCount = minSpawn;
        entry.maxCount = maxSpawn;
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Updated entry " + index + " for " + def.id + " => " + entityId + " " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }
    
    // Legacy command for updating first entry's entity type
    private static int setRaidTypeEntity(CommandSourceStack source, String id, String entityId) {
        if (!DynamicRaidTypeManager.isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }
        
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        
        // Update first entry for backward compatibility
        def.waves.get(0).spawnEntries.get(0).entityId = entityId;
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Updated first entry entity for " + def.id + " => " + entityId + " (deprecated: use setentry)"), true);
        return 1;
    }
    
    private static int setRaidTypeLevel(CommandSourceStack source, String id, int level) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        // The new minimum is applied first so the range check sees the pair as it would be saved.
        // On failure nothing is saved.
        def.minColonyRaidLevel = level;
        if (!DynamicRaidTypeManager.isValidColonyRaidLevelRange(def)) {
            source.m_81352_(Component.m_237113_("Minimum colony raid level must be at most " + def.maxColonyRaidLevel + "."));
            return 0;
        }
        if (!saveRaidType(source, def)) return 0;
        source.m_288197_(() -> Component.m_237113_("Updated minColonyRaidLevel for " + def.id + " => " + level), true);
        return 1;
    }

    private static int setRaidTypeMaxLevel(CommandSourceStack source, String id, Integer level) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        // A null maximum means unlimited. The range check runs on the changed definition before
        // saving.
        def.maxColonyRaidLevel = level;
        if (!DynamicRaidTypeManager.isValidColonyRaidLevelRange(def)) {
            source.m_81352_(Component.m_237113_("Maximum colony raid level must be at least " + def.minColonyRaidLevel + "."));
            return 0;
        }
        if (!saveRaidType(source, def)) return 0;
        source.m_288197_(() -> Component.m_237113_("Updated maxColonyRaidLevel for " + def.id + " => " +
            (level == null ? "unlimited" : level)), true);
        return 1;
    }
    
    private static int setRaidTypeWeight(CommandSourceStack source, String id, int weight) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.weight = weight;
        if (!saveRaidType(source, def)) return 0;
        source.m_288197_(() -> Component.m_237113_("Updated weight for " + def.id + " => " + weight), true);
        return 1;
    }
    
    private static int setRaidTypeCount(CommandSourceStack source, String id, int minSpawn, int maxSpawn) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        // Update first entry for backward compatibility
        DynamicRaidTypeManager.RaidSpawnEntry entry = def.waves.get(0).spawnEntries.get(0);
        entry.minCount = minSpawn;
        entry.maxCount = maxSpawn;
        if (!saveRaidType(source, def)) return 0;
        
        source.m_288197_(() -> Component.m_237113_("Updated first entry count for " + def.id + " => " + minSpawn + "-" + maxSpawn + " (deprecated: use setentry)"), true);
        return 1;
    }
    
    private static int setRaidTypeMinecoloniesType(CommandSourceStack source, String id, String mcRaidType) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.copyById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.minecoloniesRaidType = mcRaidType;
        if (!saveRaidType(source, def)) return 0;
        source.m_288197_(() -> Component.m_237113_("Updated minecolonies raid type for " + def.id + " => " + mcRaidType), true);
        return 1;
    }
    
    /**
     * Forces a raid from a command. The anchor is the player running the command, or a random
     * player in the command's level when the source is not a player (for example the console). The
     * raid runs as manual, which skips the time-of-day rule and the native MineColonies raid. The
     * command result is the number of entities spawned.
     */
    private static int forceRaid(CommandSourceStack source, String preferredTypeId, int forcedCount, Integer forcedColonyId) {
        ServerLevel level = source.m_81372_();
        RandomSource random = level.m_213780_();
        
        ServerPlayer anchor = source.m_230896_();
        if (anchor == null) {
            anchor = getRandomPlayer(level, random);
        }
        if (anchor == null) {
            source.m_81352_(Component.m_237113_("No online player found to anchor the raid."));
            return 0;
        }
        
        RaidExecutionResult result = runRaidFlow(level, anchor, random, preferredTypeId, forcedCount, 
                forcedColonyId == null ? -1 : forcedColonyId, true);
        if (!result.success) {
            source.m_81352_(result.message);
            return 0;
        }
        source.m_288197_(() -> result.message, true);
        // Timing is reset only after a success, so a failed force leaves the automatic schedule
        // alone.
        resetRaidTimingAfterForcedRaid();
        return result.spawned;
    }
    
    // ==================== Raid Flow Execution ====================
    
    private static RaidExecutionResult runRaidFlow(
            ServerLevel level,
            ServerPlayer anchor,
            RandomSource random,
            String preferredTypeId,
            int forcedCount,
            int forcedColonyId,
            boolean manual
    ) {
        // Makes sure the raid type definitions are loaded before any lookup or random pick below.
        DynamicRaidTypeManager.ensureLoaded();
        
        // Resolve target colony
        BlockPos townHallPos;
        int colonyRaidLevel;
        
        // A positive forced colony id targets that colony's centre and raid level, wherever the
        // anchor player stands.
        if (forcedColonyId > 0) {
            townHallPos = MinecoloniesIntegration.findColonyCenterById(level, forcedColonyId);
            if (townHallPos == null) {
                return RaidExecutionResult.fail("Could not resolve MineColonies colony by id: " + forcedColonyId);
            }
            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevelById(level, forcedColonyId);
        } else {
            // Without a forced colony the anchor must stand inside the closest colony. If no
            // centre can be found, the anchor's own position stands in as the target.
            if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, anchor.m_20183_())) {
                return RaidExecutionResult.fail("Player is not inside a MineColonies colony area.");
            }
            townHallPos = MinecoloniesIntegration.findClosestColonyCenter(level, anchor.m_20183_());
            if (townHallPos == null) {
                townHallPos = anchor.m_20183_();
            }
            colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevel(level, anchor.m_20183_());
        }
        
        // Covers both paths: the forced id lookup and the lookup at the anchor's position both
        // report failure with a negative level.
        if (colonyRaidLevel < 0) {
            return RaidExecutionResult.fail("Could not read MineColonies colony raid level.");
        }
        
        // Select raid type
        DynamicRaidTypeManager.RaidTypeDefinition selected;
        // A named type must exist, be enabled, meet its minimum colony level and have valid
        // first-wave spawns. Only automatic runs also need it to be allowed at the current time of
        // day. Each failure returns its own message.
        if (preferredTypeId != null && !preferredTypeId.isBlank()) {
            selected = DynamicRaidTypeManager.getById(preferredTypeId);
            if (selected == null) {
                return RaidExecutionResult.fail("Raid type not found: " + preferredTypeId);
            }
            if (!selected.enabled) {
                return RaidExecutionResult.fail(Component.m_264642_(
                    "commands.mccustomraids.raidtype.disabled",
                    "Raid type is disabled: %s",
                    preferredTypeId
                ));
            }
            if (colonyRaidLevel < selected.minColonyRaidLevel) {
                return RaidExecutionResult.fail("Raid type requires colony raid level " + selected.minColonyRaidLevel + ", current=" + colonyRaidLevel);
            }
            if (!DynamicRaidTypeManager.isEligible(selected)) {
                return RaidExecutionResult.fail(Component.m_264642_(
                    "commands.mccustomraids.raidtype.no_valid_first_wave_spawns",
                    "Raid type has no valid spawn entries in its first wave: %s",
                    preferredTypeId
                ));
            }
            long timeOfDay = level.m_46468_() % 24000L;
            if (!manual && !DynamicRaidTypeManager.isAllowedAtWorldTime(selected, timeOfDay)) {
                return RaidExecutionResult.fail("Raid type " + preferredTypeId + " cannot spawn at current world time (" + timeOfDay + " ticks).");
            }
        } else {
            long timeOfDay = level.m_46468_() % 24000L;
            // The random pick is filtered by colony level and time of day. A null result means no
            // type qualifies.
            selected = DynamicRaidTypeManager.pickRandomEligible(random, colonyRaidLevel, timeOfDay);
            if (selected == null) {
                return RaidExecutionResult.fail("No eligible raid type for colony raid level " + colonyRaidLevel + ". Use /customraids raidtype list.");
            }
        }
        
        // Find raid location
        BlockPos raidCenter = findRaidSpawnOutsideColony(level, townHallPos, random);
        // Used when all 72 points tried outside the colony were inside it. A random surface point
        // within the search radius of the town hall is used instead, even though it may lie inside
        // the colony.
        if (raidCenter == null) {
            raidCenter = findRaidLocationNearPosition(level, townHallPos, random);
        }
        if (raidCenter == null) {
            return RaidExecutionResult.fail("Could not resolve raid center.");
        }
        
        // Trigger native MineColonies raid if configured
        Integer nativeCount = forcedCount > 0 ? Integer.valueOf(forcedCount) : null;
        // Stays false for manual runs, so the summary reports nativeRaid=false for every forced
        // raid.
        boolean nativeRaid = false;
        // Only automatic runs trigger a native raid, and only when the type names a non-blank
        // MineColonies raid type other than "none" (compared without case). A forced count is
        // passed on, otherwise null.
        if (!manual && selected.minecoloniesRaidType != null 
            && !selected.minecoloniesRaidType.isBlank() 
            && !"none".equalsIgnoreCase(selected.minecoloniesRaidType)) {
            nativeRaid = MinecoloniesIntegration.triggerNativeRaid(level, townHallPos, raidCenter, selected.minecoloniesRaidType, nativeCount);
        }
        
        // Determine raid name
        String raidName = selected.displayName != null && !selected.displayName.isBlank() 
            ? selected.displayName 
            : selected.id;
        
        String locationLabel = computeRaidLocationLabel(townHallPos, raidCenter);
        // The colony id stored with the raid is the forced id, or the id of the colony closest to
        // the anchor.
        ActiveCustomRaidBar active = startCustomRaidBar(
            level,
            raidCenter,
            townHallPos,
            selected,
            raidName,
            colonyRaidLevel,
            locationLabel,
            random,
            forcedCount,
            forcedColonyId > 0 ? forcedColonyId : MinecoloniesIntegration.findClosestColonyId(level, anchor.m_20183_())
        );

        // A null result means the first wave spawned nothing, and the raid was not registered.
        if (active == null || active.waveInitialCount <= 0) {
            return RaidExecutionResult.fail("Could not spawn any entities for raid type " + selected.id);
        }

        // Right after the first wave, the total spawned count equals that wave's accepted spawns.
        int spawned = active.totalSpawnedCount;
        String chatTemplate = selected.chatMessage != null && !selected.chatMessage.isBlank()
                ? selected.chatMessage
                : "A {raid} has begun near your colony!";
        String chatMessage = DynamicRaidTypeManager.formatRaidMessage(selected, chatTemplate, raidName,
            locationLabel, colonyRaidLevel, spawned, active.executedPlan);
        // The start message goes to every player in the level. Later wave, victory and defeat
        // messages only reach players inside the raid's visibility radius.
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_(chatMessage));
        }

        String message = "Custom raid type=" + selected.id 
            + " name=\"" + raidName + "\""
            + " composition=" + DynamicRaidTypeManager.formatEntityPlaceholder(selected, spawned, active.executedPlan)
            + " targetColony=" + (forcedColonyId > 0 ? forcedColonyId : "nearest")
            + " colonyLevel=" + colonyRaidLevel
            + " spawned=" + spawned
            + " center=" + raidCenter.m_123341_() + "," + raidCenter.m_123342_() + "," + raidCenter.m_123343_()
            + " nativeRaid=" + nativeRaid
            + (manual ? " (manual)" : "");

        LOGGER.info(message);

        int cooldownSeconds = CustomRaidConfig.RAID_COOLDOWN_SECONDS.get();
        // Set after every successful flow, from this level's game time. forceRaid then sets it
        // back to 0.
        nextRaidAllowedGameTime = level.m_46467_() + (cooldownSeconds * 20L);

        return RaidExecutionResult.ok(spawned, message);
    }

    /**
     * ACTIVE while a wave's members are being tracked. INTERSTITIAL during the pause before the
     * next wave, when the current-wave sets are empty and interWaveUntilTick holds the resume
     * time.
     */
    private enum WaveState {
        ACTIVE,
        INTERSTITIAL
    }
    
    // ==================== Entity Spawning ====================
    
    private static int spawnEntities(ActiveCustomRaidBar active, String entityId, int count) {
        // Each of the count spawns is tried on its own. Rejected or failed spawns are not retried,
        // so the result can be lower than count.
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            Entity entity = spawnSingleEntity(active.level, active.center, active.raidRandom, entityId);
            if (entity != null) {
                // Each accepted entity is marked and indexed right away, before the next spawn is
                // tried.
                trackRaidMember(active, entity);
                spawned++;
            }
        }
        return spawned;
    }
    
    private static Entity spawnSingleEntity(ServerLevel level, BlockPos center, RandomSource random, String entityId) {
        try {
            // An id that cannot be parsed returns null here, and the caller counts it as a failed
            // spawn.
            ResourceLocation entityLocation = ResourceLocation.m_135820_(entityId);
            if (entityLocation == null) {
                LOGGER.warn("Invalid entity location: {}", entityId);
                return null;
            }
            
            EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(entityLocation);
            if (entityType == null) {
                LOGGER.warn("Entity type not found: {}", entityId);
                return null;
            }
            
            double offsetRadius = CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get();
            // The offset on each axis is (random - 0.5) × radius, cut toward zero. With a radius
            // of 16, each offset falls between -7 and 7 blocks.
            double offsetX = (random.m_188500_() - 0.5) * offsetRadius;
            double offsetZ = (random.m_188500_() - 0.5) * offsetRadius;
            // The search starts 20 blocks above the raid centre so it can come down onto terrain
            // that is higher than the centre.
            BlockPos spawnPos = center.m_7918_((int) offsetX, 20, (int) offsetZ);
            
            // Find solid ground
            while (spawnPos.m_123342_() > level.m_141937_()
                && !level.m_8055_(spawnPos.m_7495_()).m_280296_()) {
                // Steps down one block at a time while the block beneath is not solid, and stops
                // at the level's minimum height. The position is then moved one block up, above
                // the ground that was found.
                spawnPos = spawnPos.m_7495_();
            }
            spawnPos = spawnPos.m_7494_();
            
            Entity entity = entityType.m_20615_(level);
            if (entity == null) return null;
            
            entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            
            // Only Mob entities are finalized for the local difficulty, with the SPAWNER reason,
            // before being added. Other entity kinds are added as created.
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWNER, null, null);
                mob.m_21530_();
            }
            
            // A refused add returns null, so the entity is neither marked nor counted.
            if (!level.m_7967_(entity)) {
                LOGGER.debug("Raid spawn was rejected for {} at {}", entityId, spawnPos);
                return null;
            }
            
            LOGGER.info("Spawned {} at {}", entityId, spawnPos);
            return entity;
        } catch (Exception ex) {
            LOGGER.error("Error spawning entity {}", entityId, ex);
            return null;
        }
    }

    private static boolean isEntityTypeValid(String entityId) {
        return DynamicRaidTypeManager.isEntityTypeValid(entityId);
    }

    /**
     * Reads every saved raid snapshot into new objects first, and touches no live state until all
     * of them are valid. Any invalid field, unknown dimension, duplicate raid UUID, or member UUID
     * listed twice (in one raid or across raids) aborts the whole restore. In that case
     * raidSnapshotsRestored stays false, so nothing is published and joined members are not
     * checked for the rest of the run.
     */
    private static void restoreRaidSnapshots(MinecraftServer server) {
        raidSavedData = RaidSavedData.get(server);
        // If the saved data reports it cannot be written, the restore stops here and the same
        // no-publish, no-reconcile state follows.
        if (!raidSavedData.canWrite()) return;

        List<ActiveCustomRaidBar> restored = new ArrayList<>();
        Map<UUID, ActiveCustomRaidBar> restoredMembers = new HashMap<>();
        Set<UUID> raidIds = new HashSet<>();
        try {
            for (CompoundTag tag : raidSavedData.getRaids()) {
                ActiveCustomRaidBar active = loadRaidSnapshot(server, tag);
                if (!raidIds.add(active.raidUuid))
                    throw new IllegalArgumentException("Duplicate raid UUID " + active.raidUuid);
                for (UUID member : active.entityUuids)
                    indexRestoredMember(restoredMembers, member, active);
                for (UUID member : active.retainedEntityUuids)
                    indexRestoredMember(restoredMembers, member, active);
                restored.add(active);
            }
        } catch (RuntimeException ex) {
            // Any invalid snapshot leaves all saved raids untouched.
            LOGGER.warn("Could not restore active custom raids. Saved raids and marked entities were left intact.", ex);
            return;
        }

        // Fresh run-local ids are handed out only after every snapshot loaded, so a failed restore
        // uses none.
        for (ActiveCustomRaidBar active : restored) {
            active.id = nextCustomRaidBarId++;
            ACTIVE_CUSTOM_RAID_BARS.put(active.id, active);
        }
        // Members are indexed only now, after the whole set passed validation, so
        // reconcileJoinedRaidMembers never sees a partial index.
        RAID_BY_MEMBER.putAll(restoredMembers);
        raidSnapshotsRestored = true;
    }

    private static void indexRestoredMember(Map<UUID, ActiveCustomRaidBar> members,
                                            UUID member, ActiveCustomRaidBar active) {
        if (members.putIfAbsent(member, active) != null)
            throw new IllegalArgumentException("Duplicate raid member UUID " + member);
    }

    private static void publishRaidSnapshots() {
        // No write before a successful restore or when nothing changed.
        if (!raidSnapshotsRestored || !raidSnapshotsDirty) return;
        // The whole saved list is replaced with the current raids, so a raid removed since the
        // last write disappears from the saved data. An empty map writes an empty list.
        raidSavedData.replaceRaids(ACTIVE_CUSTOM_RAID_BARS.values().stream()
                .map(RaidEventHandler::saveRaidSnapshot).toList());
        raidSnapshotsDirty = false;
    }

    /**
     * Writes one raid as a compound tag. Positions are stored as packed longs, the definition as
     * JSON, and member sets as lists of UUID int arrays. raidRandom, forcedFirstWaveCount,
     * totalWaveCount and initialCount are not written, and loadRaidSnapshot derives or recreates
     * them.
     */
    private static CompoundTag saveRaidSnapshot(ActiveCustomRaidBar active) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("raidUuid", active.raidUuid);
        tag.m_128359_("dimension", active.level.m_46472_().m_135782_().toString());
        tag.m_128356_("center", active.center.m_121878_());
        tag.m_128356_("targetPos", active.targetPos.m_121878_());
        tag.m_128405_("colonyId", active.colonyId);
        tag.m_128359_("raidName", active.raidName);
        tag.m_128359_("locationLabel", active.raidLocationLabel);
        tag.m_128359_("definition", RAID_SNAPSHOT_JSON.toJson(active.definition));
        tag.m_128405_("colonyRaidLevel", active.colonyRaidLevel);
        tag.m_128405_("visibilityRadius", active.visibilityRadiusBlocks);
        tag.m_128405_("totalSpawnedCount", active.totalSpawnedCount);
        tag.m_128405_("waveIndex", active.currentWaveIndex);
        tag.m_128405_("waveInitialCount", active.waveInitialCount);
        tag.m_128405_("waveCombatInitialCount", active.waveCombatInitialCount);
        tag.m_128356_("startGameTime", active.startGameTime);
        tag.m_128356_("waveStartGameTime", active.waveStartGameTime);
        tag.m_128356_("interWaveUntilTick", active.interWaveUntilTick);
        tag.m_128356_("lastGuidanceTick", active.lastGuidanceTick);
        tag.m_128359_("waveState", active.waveState.name());
        tag.m_128365_("executedPlan", saveExecutedPlan(active.executedPlan));
        tag.m_128365_("waveExecutedPlan", saveExecutedPlan(active.waveExecutedPlan));
        tag.m_128365_("members", saveMemberIds(active.entityUuids));
        tag.m_128365_("retainedMembers", saveMemberIds(active.retainedEntityUuids));
        tag.m_128365_("livingCombatMobs", saveMemberIds(active.livingWaveCombatMobs));
        // Each behaviour entry pairs a member UUID with the tick its guidance cycle started, so a
        // restored raid keeps each mob's inject/free rhythm.
        ListTag behaviorStarts = new ListTag();
        for (Map.Entry<UUID, Long> entry : active.behaviorCycleStartTime.entrySet()) {
            CompoundTag behavior = new CompoundTag();
            behavior.m_128362_("member", entry.getKey());
            behavior.m_128356_("start", entry.getValue());
            behaviorStarts.add(behavior);
        }
        tag.m_128365_("behaviorStarts", behaviorStarts);
        return tag;
    }

    /**
     * Rebuilds one raid from its tag and throws IllegalArgumentException on anything invalid. It
     * checks that every required field has the right NBT type, that the dimension exists on this
     * server, that the definition has an id and non-empty waves with entity ids, and that the wave
     * state fits the member sets.
     */
    private static ActiveCustomRaidBar loadRaidSnapshot(MinecraftServer server, CompoundTag tag) {
        // NBT type ids: 3 = int, 4 = long, 8 = string, 10 = compound, 11 = int array.
        for (String key : List.of("dimension", "raidName", "locationLabel", "definition", "waveState"))
            requireRaidTag(tag, key, 8);
        for (String key : List.of("colonyRaidLevel", "visibilityRadius", "totalSpawnedCount",
                "waveIndex", "waveInitialCount", "waveCombatInitialCount"))
            requireRaidTag(tag, key, 3);
        for (String key : List.of("center", "targetPos", "startGameTime", "waveStartGameTime",
                "interWaveUntilTick", "lastGuidanceTick"))
            requireRaidTag(tag, key, 4);
        ActiveCustomRaidBar active = new ActiveCustomRaidBar();
        // The raid UUID is read before the type checks of the optional fields, so error messages
        // below can name it.
        active.raidUuid = tag.m_128342_("raidUuid");
        ResourceLocation dimensionId = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
        if (dimensionId == null)
            throw new IllegalArgumentException("Invalid saved raid dimension " + tag.m_128461_("dimension"));
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        active.level = server.m_129880_(dimension);
        if (active.level == null)
            throw new IllegalArgumentException("Missing raid dimension " + dimension.m_135782_());
        active.center = BlockPos.m_122022_(tag.m_128454_("center"));
        active.targetPos = BlockPos.m_122022_(tag.m_128454_("targetPos"));
        // Snapshots without a colonyId fall back to the colony closest to the saved target
        // position. A stored id must be an int and not negative.
        if (tag.m_128441_("colonyId")) {
            requireRaidTag(tag, "colonyId", 3);
            active.colonyId = tag.m_128451_("colonyId");
            if (active.colonyId < 0)
                throw new IllegalArgumentException("Invalid saved raid colony ID " + active.colonyId);
        } else {
            active.colonyId = MinecoloniesIntegration.findClosestColonyId(active.level, active.targetPos);
        }
        active.raidName = tag.m_128461_("raidName");
        active.raidLocationLabel = tag.m_128461_("locationLabel");
        active.definition = RAID_SNAPSHOT_JSON.fromJson(tag.m_128461_("definition"),
                DynamicRaidTypeManager.RaidTypeDefinition.class);
        if (active.definition == null || active.definition.id == null || active.definition.id.isBlank()
                || active.definition.waves == null || active.definition.waves.isEmpty()
                || active.definition.waves.stream().anyMatch(wave -> wave == null
                        || wave.spawnEntries == null
                        || wave.spawnEntries.stream().anyMatch(entry -> entry == null
                                || entry.entityId == null)))
            throw new IllegalArgumentException("Invalid saved raid definition " + active.raidUuid);
        // The wave count is derived from the restored definition rather than stored, so the index
        // checks below use the definition's own length.
        active.totalWaveCount = active.definition.waves.size();
        active.colonyRaidLevel = tag.m_128451_("colonyRaidLevel");
        active.visibilityRadiusBlocks = tag.m_128451_("visibilityRadius");
        // Squared as a double, because an int square overflows once the radius passes 46,340
        // blocks.
        active.visibilityRadiusSq = (double) active.visibilityRadiusBlocks * active.visibilityRadiusBlocks;
        active.totalSpawnedCount = tag.m_128451_("totalSpawnedCount");
        // Kept equal to the total spawned count, as beginWave does.
        active.initialCount = active.totalSpawnedCount;
        active.currentWaveIndex = tag.m_128451_("waveIndex");
        active.waveInitialCount = tag.m_128451_("waveInitialCount");
        active.waveCombatInitialCount = tag.m_128451_("waveCombatInitialCount");
        active.startGameTime = tag.m_128454_("startGameTime");
        active.waveStartGameTime = tag.m_128454_("waveStartGameTime");
        active.interWaveUntilTick = tag.m_128454_("interWaveUntilTick");
        active.lastGuidanceTick = tag.m_128454_("lastGuidanceTick");
        active.waveState = WaveState.valueOf(tag.m_128461_("waveState"));
        active.executedPlan = loadExecutedPlan(tag, "executedPlan");
        active.waveExecutedPlan = loadExecutedPlan(tag, "waveExecutedPlan");
        loadMemberIds(tag, "members", active.entityUuids);
        loadMemberIds(tag, "retainedMembers", active.retainedEntityUuids);
        loadMemberIds(tag, "livingCombatMobs", active.livingWaveCombatMobs);
        // Rejects states that ticking could not handle. These are a wave index outside the
        // definition, a non-positive radius or wave size, more total spawns than the wave alone,
        // combat counts outside 0..waveInitialCount, living combat mobs that are not members, and
        // an interstitial pause that still has members or sits on the last wave, which has no next
        // wave to start.
        if (active.currentWaveIndex < 0 || active.currentWaveIndex >= active.totalWaveCount
                || active.visibilityRadiusBlocks <= 0 || active.waveInitialCount <= 0
                || active.totalSpawnedCount < active.waveInitialCount
                || active.waveCombatInitialCount < 0
                || active.waveCombatInitialCount > active.waveInitialCount
                || active.livingWaveCombatMobs.size() > active.waveCombatInitialCount
                || !active.entityUuids.containsAll(active.livingWaveCombatMobs)
                || active.waveState == WaveState.INTERSTITIAL
                        && (!active.entityUuids.isEmpty()
                                || active.currentWaveIndex == active.totalWaveCount - 1))
            throw new IllegalArgumentException("Invalid saved raid state " + active.raidUuid);
        // Each behaviour entry must belong to a living combat mob and appear only once.
        for (Tag entry : readRaidList(tag, "behaviorStarts", 10)) {
            CompoundTag behavior = (CompoundTag) entry;
            requireRaidTag(behavior, "start", 4);
            UUID member = behavior.m_128342_("member");
            if (!active.livingWaveCombatMobs.contains(member)
                    || active.behaviorCycleStartTime.putIfAbsent(member,
                            behavior.m_128454_("start")) != null)
                throw new IllegalArgumentException("Invalid raid behavior entry " + member);
        }
        // A new random source is created because the raid's random is not saved. After a restart,
        // later waves' random spawn plans differ from those of an uninterrupted run.
        active.raidRandom = RandomSource.m_216327_();
        createRaidBossBar(active);
        updateBossBarTitle(active);
        // Progress is alive / initial combat mobs, or 0 during a pause. Example: 3 of 8 alive
        // gives 0.375, and an initial count of 0 is divided as 1.
        active.bossBar.m_142711_(active.waveState == WaveState.INTERSTITIAL ? 0f
                : (float) active.livingWaveCombatMobs.size()
                        / Math.max(1, active.waveCombatInitialCount));
        return active;
    }

    /**
     * Stores each instruction as an entityId string and a count int, in list order.
     */
    private static ListTag saveExecutedPlan(List<DynamicRaidTypeManager.SpawnInstruction> plan) {
        ListTag list = new ListTag();
        for (DynamicRaidTypeManager.SpawnInstruction instruction : plan) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("entityId", instruction.entityId());
            entry.m_128405_("count", instruction.count());
            list.add(entry);
        }
        return list;
    }

    private static List<DynamicRaidTypeManager.SpawnInstruction> loadExecutedPlan(
            CompoundTag tag, String key) {
        List<DynamicRaidTypeManager.SpawnInstruction> plan = new ArrayList<>();
        for (Tag rawEntry : readRaidList(tag, key, 10)) {
            CompoundTag entry = (CompoundTag) rawEntry;
            requireRaidTag(entry, "entityId", 8);
            requireRaidTag(entry, "count", 3);
            String entityId = entry.m_128461_("entityId");
            int count = entry.m_128451_("count");
            // Each instruction must have an id that parses and a positive count.
            if (ResourceLocation.m_135820_(entityId) == null || count <= 0)
                throw new IllegalArgumentException("Invalid raid spawn instruction " + entityId);
            plan.add(new DynamicRaidTypeManager.SpawnInstruction(entityId, count));
        }
        return plan;
    }

    private static ListTag saveMemberIds(Set<UUID> members) {
        ListTag list = new ListTag();
        // Sorted so the saved order does not depend on HashSet iteration. Each UUID becomes an int
        // array tag, which matches the type 11 the loader requires.
        members.stream().sorted().map(NbtUtils::m_129226_).forEach(list::add);
        return list;
    }

    private static void loadMemberIds(CompoundTag tag, String key, Set<UUID> members) {
        for (Tag raw : readRaidList(tag, key, 11))
            if (!members.add(NbtUtils.m_129233_(raw)))
                throw new IllegalArgumentException("Duplicate member in " + key);
    }

    private static ListTag readRaidList(CompoundTag tag, String key, int elementType) {
        // A missing key or a non-list tag fails. An empty list is accepted whatever its element
        // type, because an empty ListTag records no element type.
        if (!(tag.m_128423_(key) instanceof ListTag list)
                || !(list.isEmpty() || list.m_7264_() == elementType))
            throw new IllegalArgumentException("Invalid saved raid list " + key);
        return list;
    }

    private static void requireRaidTag(CompoundTag tag, String key, int type) {
        // Fails when the key is absent or holds a tag of another NBT type.
        if (!tag.m_128425_(key, type))
            throw new IllegalArgumentException("Missing or invalid saved raid field " + key);
    }
    
    private static ActiveCustomRaidBar startCustomRaidBar(ServerLevel level, BlockPos center, BlockPos townHallPos, 
                                             DynamicRaidTypeManager.RaidTypeDefinition raidDef, String raidName,
                                             int colonyRaidLevel, String locationLabel, RandomSource random,
                                             int forcedFirstWaveCount) {
        // Passes 0 as the colony id.
        return startCustomRaidBar(level, center, townHallPos, raidDef, raidName, colonyRaidLevel, locationLabel, random, forcedFirstWaveCount, 0);
    }
    
    /**
     * Creates a raid, spawns wave 0 and registers it. Registration and the first viewer sync
     * happen only when that wave spawned something. On failure the boss bar is closed and null is
     * returned, but the id taken from nextCustomRaidBarId stays used.
     */
    private static ActiveCustomRaidBar startCustomRaidBar(ServerLevel level, BlockPos center, BlockPos townHallPos, 
                                                    DynamicRaidTypeManager.RaidTypeDefinition raidDef, String raidName,
                                                    int colonyRaidLevel, String locationLabel, RandomSource random,
                                                    int forcedFirstWaveCount, int colonyId) {
        ActiveCustomRaidBar active = new ActiveCustomRaidBar();
        active.id = nextCustomRaidBarId++;
        active.raidUuid = UUID.randomUUID();
        active.level = level;
        active.center = center.m_7949_();
        active.targetPos = townHallPos.m_7949_();
        active.colonyId = colonyId;
        active.colonyRaidLevel = colonyRaidLevel;
        active.startGameTime = level.m_46467_();
        active.raidName = (raidName == null || raidName.isBlank()) ? "Raid" : raidName;
        // The raid keeps the definition returned by copyDefinition, and its waves are read from it
        // for the rest of the raid.
        active.definition = DynamicRaidTypeManager.copyDefinition(raidDef);
        active.raidLocationLabel = (locationLabel == null || locationLabel.isBlank())
                ? computeRaidLocationLabel(townHallPos, center) : locationLabel;
        // At least 1 block, because loadRaidSnapshot rejects a radius of 0 or less.
        active.visibilityRadiusBlocks = Math.max(1, estimateRaidVisibilityRadius(level, townHallPos));
        active.visibilityRadiusSq = (double) active.visibilityRadiusBlocks * active.visibilityRadiusBlocks;
        active.totalWaveCount = DynamicRaidTypeManager.getWaveCount(active.definition);
        active.raidRandom = random;
        // Negative or zero forced counts are stored as 0, which beginWave reads as not forced.
        active.forcedFirstWaveCount = Math.max(0, forcedFirstWaveCount);

        createRaidBossBar(active);
        active.bossBar.m_142711_(1.0f);
        if (!beginWave(active, 0)) {
            closeBossBar(active);
            return null;
        }
        ACTIVE_CUSTOM_RAID_BARS.put(active.id, active);
        raidSnapshotsDirty = true;
        syncBossBarPlayers(active);
        return active;
    }

    private static void createRaidBossBar(ActiveCustomRaidBar active) {
        // The title set here is later replaced by the wave-aware title from updateBossBarTitle.
        active.bossBar = new ServerBossEvent(
            Component.m_237113_(DynamicRaidTypeManager.formatRaidTitle(active.raidName, active.raidLocationLabel)),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10
        );
        // This flag is set to true here and to false in closeBossBar, the only two places that
        // change it.
        active.bossBar.m_8321_(true);
    }

    /**
     * Spawns one wave and makes it current. Wave 0 uses the forced count plan when one was given.
     * Current-wave tracking is cleared, but retainedEntityUuids from earlier waves stay. Only
     * accepted spawns are recorded, in both the wave's plan and the raid's merged plan. If nothing
     * spawned it returns false and leaves the wave index and state unchanged.
     */
    private static boolean beginWave(ActiveCustomRaidBar active, int waveIndex) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        if (def == null) return false;
        DynamicRaidTypeManager.RaidWaveDefinition wave = DynamicRaidTypeManager.getWave(def, waveIndex);
        if (wave == null) return false;

        List<DynamicRaidTypeManager.SpawnInstruction> spawnPlan;
        if (waveIndex == 0 && active.forcedFirstWaveCount > 0) {
            spawnPlan = DynamicRaidTypeManager.resolveForcedSpawnPlanForWave(def, waveIndex, active.forcedFirstWaveCount);
        } else {
            spawnPlan = DynamicRaidTypeManager.resolveSpawnPlanForWave(def, waveIndex, active.raidRandom, false);
        }
        active.entityUuids.clear();
        active.livingWaveCombatMobs.clear();
        active.behaviorCycleStartTime.clear();
        active.waveExecutedPlan = new ArrayList<>();
        int spawned = 0;
        for (DynamicRaidTypeManager.SpawnInstruction instruction : spawnPlan) {
            int accepted = spawnEntities(active, instruction.entityId(), instruction.count());
            // Instructions with no accepted spawns leave no entry in either plan.
            if (accepted <= 0) continue;
            active.waveExecutedPlan.add(new DynamicRaidTypeManager.SpawnInstruction(
                    instruction.entityId(), accepted));
            spawned += accepted;
            active.totalSpawnedCount += accepted;
            mergeExecutedPlan(active.executedPlan, instruction.entityId(), accepted);
        }
        if (spawned <= 0) return false;

        active.currentWaveIndex = waveIndex;
        active.waveInitialCount = Math.max(1, spawned);
        // Only Mob members are counted. Example: 5 zombies plus 2 non-mob entities give a wave
        // count of 7 and a combat count of 5. A wave with no Mob members has a combat count of 0,
        // so in the default mode it advances on the next tick.
        active.waveCombatInitialCount = active.livingWaveCombatMobs.size();
        active.initialCount = active.totalSpawnedCount;
        active.waveStartGameTime = active.level.m_46467_();
        active.waveState = WaveState.ACTIVE;
        active.interWaveUntilTick = 0L;
        raidSnapshotsDirty = true;
        updateBossBarTitle(active);
        active.bossBar.m_142711_(1.0f);
        syncBossBarPlayers(active);
        return true;
    }

    /**
     * Adds count to the instruction with the same entity id, or appends a new one. Example:
     * [zombie 3] plus zombie 2 becomes [zombie 5], and a skeleton 1 is then appended.
     */
    private static void mergeExecutedPlan(List<DynamicRaidTypeManager.SpawnInstruction> executedPlan, String entityId, int count) {
        for (int i = 0; i < executedPlan.size(); i++) {
            DynamicRaidTypeManager.SpawnInstruction existing = executedPlan.get(i);
            if (!existing.entityId().equals(entityId)) continue;
            executedPlan.set(i, new DynamicRaidTypeManager.SpawnInstruction(entityId, existing.count() + count));
            return;
        }
        executedPlan.add(new DynamicRaidTypeManager.SpawnInstruction(entityId, count));
    }

    private static void updateBossBarTitle(ActiveCustomRaidBar active) {
        String title = DynamicRaidTypeManager.formatRaidTitleWithWave(
            active.definition,
            active.raidName,
            active.raidLocationLabel,
            active.currentWaveIndex,
            active.totalWaveCount
        );
        active.bossBar.m_6456_(Component.m_237113_(title));
    }
    
    private static void tickActiveCustomRaidBars(MinecraftServer server) {
        if (ACTIVE_CUSTOM_RAID_BARS.isEmpty()) return;

        // Iterates over a copy because raids are removed from the map inside the loop.
        for (ActiveCustomRaidBar active : List.copyOf(ACTIVE_CUSTOM_RAID_BARS.values())) {
            ServerLevel world = active.level;
            // Raids belonging to another server are skipped.
            if (world.m_7654_() != server) continue;
            
            // Check timeout
            long maxDurationTicks = CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get() * 20L;
            // The time limit counts from the raid's start, not the current wave. Example: 1,800
            // seconds gives 36,000 ticks, after which all members are discarded and the raid ends
            // with no message.
            if (world.m_46467_() - active.startGameTime > maxDurationTicks) {
                cleanupRaidEntities(active);
                closeBossBar(active);
                ACTIVE_CUSTOM_RAID_BARS.remove(active.id);
                raidSnapshotsDirty = true;
                continue;
            }

            if (active.waveState == WaveState.INTERSTITIAL) {
                long remainingTicks = active.interWaveUntilTick - world.m_46467_();
                if (remainingTicks > 0L) {
                    // Rounded up so the countdown never shows 0 s while ticks remain. Example: 41
                    // ticks is 2.05 s, shown as 3 s.
                    int remainingSeconds = (int) Math.ceil(remainingTicks / 20.0);
                    active.bossBar.m_6456_(Component.m_237113_(
                            DynamicRaidTypeManager.formatRaidTitleWithWave(active.definition, active.raidName,
                                    active.raidLocationLabel, active.currentWaveIndex, active.totalWaveCount)
                                    + " \u2014 Next wave in " + remainingSeconds + "s"));
                    active.bossBar.m_142711_(0f);
                    syncBossBarPlayers(active);
                    continue;
                }
                // When the pause is over the next wave starts. If it spawns nothing, the raid ends
                // with no victory or defeat message.
                if (!beginWave(active, active.currentWaveIndex + 1)) {
                    cleanupRaidEntities(active);
                    closeBossBar(active);
                    ACTIVE_CUSTOM_RAID_BARS.remove(active.id);
                    raidSnapshotsDirty = true;
                }
                continue;
            }
            
            // Drops only through onRaidEntityLeave with the KILLED reason, so despawned or
            // unloaded mobs still count as alive.
            int alive = active.livingWaveCombatMobs.size();
            
            // Guide raid mobs toward town hall
            if (world.m_46467_() - active.lastGuidanceTick >= CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get()) {
                guideRaidMobsTowardTownHall(active);
                active.lastGuidanceTick = world.m_46467_();
                // The guidance time and any new behaviour cycle starts are saved state, so this
                // marks the snapshot dirty.
                raidSnapshotsDirty = true;
            }
            
            syncBossBarPlayers(active);

            // When a wave ends, its hooks run first. On the last wave the raid ends in victory;
            // otherwise the pause before the next wave begins.
            AdvanceDecision advance = shouldAdvanceWave(active, alive);
            if (advance != AdvanceDecision.NONE) {
                runWaveEndHooks(active, alive);
                boolean isLastWave = active.currentWaveIndex >= active.totalWaveCount - 1;
                if (isLastWave) {
                    announceCustomRaidVictory(active);
                    cleanupRaidEntities(active);
                    closeBossBar(active);
                    ACTIVE_CUSTOM_RAID_BARS.remove(active.id);
                    raidSnapshotsDirty = true;
                } else {
                    startWaveInterstitial(active);
                }
                continue;
            }

            LivingEntity anyTarget = findPreferredColonyTarget(active);
            // Defeat is checked only when no guard or citizen is found near the town hall and some
            // combat mob is alive. It is defeat if any live member still marked for this raid is
            // within 16 blocks of the town hall centre (squared distance under 256).
            if (anyTarget == null && alive > 0) {
                boolean raidFailed = false;
                for (UUID uuid : active.entityUuids) {
                    Entity e = active.level.m_8791_(uuid);
                    if (e instanceof Mob mob && mob.m_6084_()
                            && active.raidUuid.equals(getRaidOwner(mob))) {
                        double distToTownHall = mob.m_20275_(active.targetPos.m_123341_() + 0.5, active.targetPos.m_123342_(), active.targetPos.m_123343_() + 0.5);
                        if (distToTownHall < 256) {
                            announceCustomRaidDefeat(active);
                            cleanupRaidEntities(active);
                            closeBossBar(active);
                            ACTIVE_CUSTOM_RAID_BARS.remove(active.id);
                            raidSnapshotsDirty = true;
                            raidFailed = true;
                            break;
                        }
                    }
                }
                if (raidFailed) continue;
            }

            // Shown as alive divided by the wave's initial combat count, clamped to 0..1, so the
            // bar empties as mobs die.
            float progress = Mth.m_14036_((float) alive / Math.max(1, active.waveCombatInitialCount), 0f, 1f);
            active.bossBar.m_142711_(progress);
            updateBossBarTitle(active);
        }
    }

    /**
     * Why a wave ends. NONE keeps it running. Callers only compare the result with NONE, so the
     * other values do not change behaviour.
     */
    private enum AdvanceDecision {
        NONE,
        ALL_DEFEATED,
        PERCENT_KILLED,
        TIMEOUT
    }

    /**
     * Chooses how a wave ends from its normalized advance mode. Percent mode needs the kill share,
     * timeout mode needs the wave time limit, "any" takes the first of all defeated, percent or
     * timeout, and any other mode needs all combat mobs dead. Without a wave definition it falls
     * back to all defeated.
     */
    private static AdvanceDecision shouldAdvanceWave(ActiveCustomRaidBar active, int alive) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        DynamicRaidTypeManager.RaidWaveDefinition wave = def != null
                ? DynamicRaidTypeManager.getWave(def, active.currentWaveIndex) : null;
        if (wave == null) {
            return alive <= 0 ? AdvanceDecision.ALL_DEFEATED : AdvanceDecision.NONE;
        }

        String mode = DynamicRaidTypeManager.normalizeAdvanceMode(wave);
        boolean allDefeated = alive <= 0;
        boolean percentReached = false;
        if (wave.killPercent > 0 && active.waveCombatInitialCount > 0) {
            int killed = active.waveCombatInitialCount - alive;
            // Integer percentage, rounded down. Example: 8 combat mobs with 5 alive gives 3 × 100
            // / 8 = 37, which does not reach a killPercent of 50.
            int percent = (int) (killed * 100L / active.waveCombatInitialCount);
            percentReached = percent >= wave.killPercent;
        }
        // Counted from the wave's own start. A maxDurationSeconds of 0 or less disables it.
        boolean timedOut = wave.maxDurationSeconds > 0
                && active.level.m_46467_() - active.waveStartGameTime >= wave.maxDurationSeconds * 20L;

        return switch (mode) {
            case DynamicRaidTypeManager.ADVANCE_PERCENT_KILLED -> percentReached ? AdvanceDecision.PERCENT_KILLED : AdvanceDecision.NONE;
            case DynamicRaidTypeManager.ADVANCE_TIMEOUT -> timedOut ? AdvanceDecision.TIMEOUT : AdvanceDecision.NONE;
            case DynamicRaidTypeManager.ADVANCE_ANY -> allDefeated ? AdvanceDecision.ALL_DEFEATED
                    : percentReached ? AdvanceDecision.PERCENT_KILLED
                    : timedOut ? AdvanceDecision.TIMEOUT : AdvanceDecision.NONE;
            default -> allDefeated ? AdvanceDecision.ALL_DEFEATED : AdvanceDecision.NONE;
        };
    }

    private static void startWaveInterstitial(ActiveCustomRaidBar active) {
        // Leftover members are either discarded or moved to the retained set, where they stay
        // indexed until the raid ends.
        clearWaveMobTracking(active, shouldDespawnRemainingOnNextWave(active));
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        DynamicRaidTypeManager.RaidWaveDefinition wave = def != null
                ? DynamicRaidTypeManager.getWave(def, active.currentWaveIndex) : null;
        // A negative delay becomes 0. A missing wave definition gives 5 seconds.
        int delaySeconds = wave != null ? Math.max(0, wave.interWaveDelaySeconds) : 5;
        active.waveState = WaveState.INTERSTITIAL;
        active.interWaveUntilTick = active.level.m_46467_() + delaySeconds * 20L;
        raidSnapshotsDirty = true;
        active.bossBar.m_142711_(0f);
        syncBossBarPlayers(active);
    }

    private static void runWaveEndHooks(ActiveCustomRaidBar active, int alive) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        DynamicRaidTypeManager.RaidWaveDefinition wave = def != null
                ? DynamicRaidTypeManager.getWave(def, active.currentWaveIndex) : null;
        if (wave == null) return;

        // The context uses this wave's executed plan and the given alive count.
        RaidCommandExecutor.RaidMessageContext ctx = buildMessageContext(active, alive, true);
        if (wave.endMessage != null && !wave.endMessage.isBlank()) {
            String message = RaidCommandExecutor.substitutePlaceholders(wave.endMessage, ctx);
            Component component = Component.m_237113_(message);
            for (ServerPlayer player : active.level.m_6907_()) {
                // Only players within the visibility radius of the town hall get the wave-end
                // message.
                if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                    player.m_213846_(component);
                }
            }
        }
        // End commands run even when the wave has no end message.
        RaidCommandExecutor.runCommands(active.level, active.targetPos, active.visibilityRadiusBlocks, wave.endCommands, ctx);
    }

    private static RaidCommandExecutor.RaidMessageContext buildMessageContext(ActiveCustomRaidBar active, int waveAliveCount, boolean waveScoped) {
        // Wave-scoped contexts use the current wave's plan. Raid-wide ones use the merged plan of
        // all waves.
        List<DynamicRaidTypeManager.SpawnInstruction> plan = waveScoped
                ? active.waveExecutedPlan : active.executedPlan;
        return new RaidCommandExecutor.RaidMessageContext(
                active.definition,
                active.raidName,
                active.raidLocationLabel,
                active.colonyRaidLevel,
                active.totalSpawnedCount,
                plan,
                active.currentWaveIndex,
                active.totalWaveCount,
                active.waveInitialCount,
                waveAliveCount
        );
    }

    private static boolean shouldDespawnRemainingOnNextWave(ActiveCustomRaidBar active) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        DynamicRaidTypeManager.RaidWaveDefinition wave = def != null
                ? DynamicRaidTypeManager.getWave(def, active.currentWaveIndex) : null;
        // Defaults to false, so leftovers are kept, when the wave definition is missing.
        return wave != null && wave.despawnRemainingOnNextWave;
    }

    private static void clearWaveMobTracking(ActiveCustomRaidBar active, boolean despawn) {
        if (despawn) {
            discardRaidMembers(active, active.entityUuids);
        } else {
            // Kept members remain in RAID_BY_MEMBER and are discarded with the rest of the raid by
            // cleanupRaidEntities.
            active.retainedEntityUuids.addAll(active.entityUuids);
            active.entityUuids.clear();
        }
        active.livingWaveCombatMobs.clear();
        active.behaviorCycleStartTime.clear();
    }

    /**
     * Removes the index entry only if it still points to this raid, then looks for the entity in
     * the raid's level and then every other level. An entity is discarded only if it is alive and
     * its mark names this raid. Unloaded members are not found; they keep their mark and
     * reconcileJoinedRaidMembers discards them when they load, since their index entry is gone.
     */
    private static void discardRaidMembers(ActiveCustomRaidBar active, Set<UUID> members) {
        for (UUID uuid : Set.copyOf(members)) {
            RAID_BY_MEMBER.remove(uuid, active);
            Entity entity = active.level.m_8791_(uuid);
            if (entity == null) {
                for (ServerLevel level : active.level.m_7654_().m_129785_()) {
                    if (level == active.level) continue;
                    entity = level.m_8791_(uuid);
                    if (entity != null) break;
                }
            }
            if (entity != null && entity.m_6084_()
                    && active.raidUuid.equals(getRaidOwner(entity))) {
                entity.m_146870_();
            }
        }
        // The set is cleared whether or not each entity was found.
        members.clear();
    }
    
    private static void guideRaidMobsTowardTownHall(ActiveCustomRaidBar active) {
        if (active.targetPos == null) return;
        
        // Moves toward the chosen colony target if there is one, otherwise toward the centre of
        // the town hall block.
        LivingEntity preferredTarget = findPreferredColonyTarget(active);
        double targetX = preferredTarget != null ? preferredTarget.m_20185_() : active.targetPos.m_123341_() + 0.5;
        double targetY = preferredTarget != null ? preferredTarget.m_20186_() : active.targetPos.m_123342_();
        double targetZ = preferredTarget != null ? preferredTarget.m_20189_() : active.targetPos.m_123343_() + 0.5;
        long currentTick = active.level.m_46467_();
        
        for (UUID uuid : active.entityUuids) {
            Entity entity = active.level.m_8791_(uuid);
            if (entity instanceof Mob mob && mob.m_6084_()
                    && active.raidUuid.equals(getRaidOwner(mob))) {
                // Each mob is steered only in the inject half of its own 200-tick cycle. In its
                // free half it keeps whatever its own AI chose.
                if (active.shouldInjectBehavior(uuid, currentTick)) {
                    // With a target, the mob attacks and moves to it at speed 1.25. Without one,
                    // its attack target is cleared and it walks to the town hall at 1.15.
                    if (preferredTarget != null) {
                        mob.m_6710_(preferredTarget);
                        mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.25);
                        mob.m_21563_().m_24960_(preferredTarget, 30.0f, 30.0f);
                    } else {
                        mob.m_6710_(null);
                        mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.15);
                        mob.m_21563_().m_24950_(targetX, targetY, targetZ, 30.0f, 30.0f);
                    }
                }
            }
        }
    }

    private static LivingEntity findPreferredColonyTarget(ActiveCustomRaidBar active) {
        // Searches a box 160 blocks either way horizontally and 80 vertically around the town
        // hall, leaving out this raid's own current and retained members.
        AABB searchArea = new AABB(active.targetPos).m_82377_(160, 80, 160);
        List<LivingEntity> candidates = active.level.m_6443_(LivingEntity.class, searchArea,
            entity -> entity.m_6084_()
                && !active.entityUuids.contains(entity.m_20148_())
                && !active.retainedEntityUuids.contains(entity.m_20148_()));

        LivingEntity nearestGuard = null;
        double nearestGuardDistance = Double.MAX_VALUE;
        LivingEntity nearestCitizen = null;
        double nearestCitizenDistance = Double.MAX_VALUE;

        for (LivingEntity entity : candidates) {
            // Distance is measured from the town hall, not from any raid mob, so the choice is the
            // same for every mob in the raid.
            double distance = entity.m_20275_(active.targetPos.m_123341_() + 0.5, active.targetPos.m_123342_(), active.targetPos.m_123343_() + 0.5);
            if (MinecoloniesIntegration.isMineColoniesGuard(entity)) {
                if (distance < nearestGuardDistance) {
                    nearestGuardDistance = distance;
                    nearestGuard = entity;
                }
                continue;
            }
            if (MinecoloniesIntegration.isMineColoniesCitizen(entity) && distance < nearestCitizenDistance) {
                nearestCitizenDistance = distance;
                nearestCitizen = entity;
            }
        }

        // Any guard wins over every citizen, however close the citizen is. Entities that are
        // neither are ignored, so null means no guard or citizen is in range.
        if (nearestGuard != null) return nearestGuard;
        return nearestCitizen;
    }
    
    private static void syncBossBarPlayers(ActiveCustomRaidBar active) {
        // Iterates over a copy of the viewer list because viewers are removed inside the loop.
        // Viewers who are removed, in another level, or beyond the radius are dropped; the radius
        // test uses squares, so 100 blocks compares with 10,000.
        for (ServerPlayer viewer : List.copyOf(active.bossBar.m_8324_())) {
            if (viewer.m_213877_() || viewer.m_9236_() != active.level
                    || viewer.m_20183_().m_123331_(active.targetPos) > active.visibilityRadiusSq) {
                active.bossBar.m_6539_(viewer);
            }
        }
        // Adds every player in the raid's level who is within the radius, including those already
        // watching.
        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                active.bossBar.m_6543_(player);
            }
        }
    }
    
    private static void closeBossBar(ActiveCustomRaidBar active) {
        active.bossBar.m_8321_(false);
        // Removes every viewer from the bar.
        active.bossBar.m_7706_();
    }
    
    private static void cleanupRaidEntities(ActiveCustomRaidBar active) {
        // Both current and retained members are discarded and the combat and behaviour tracking is
        // cleared. After this, nothing in the raid's sets refers to an entity.
        discardRaidMembers(active, active.entityUuids);
        discardRaidMembers(active, active.retainedEntityUuids);
        active.livingWaveCombatMobs.clear();
        active.behaviorCycleStartTime.clear();
    }
    
    private static void announceCustomRaidVictory(ActiveCustomRaidBar active) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        // The definition's victory template is used even if it is null. The built-in text is used
        // only when the definition itself is missing.
        String template = def != null ? def.victoryMessage : "{title} has been defeated!";
        // Uses raid-wide totals with an alive count of 0.
        RaidCommandExecutor.RaidMessageContext ctx = buildMessageContext(active, 0, false);
        String message = RaidCommandExecutor.substitutePlaceholders(template, ctx);
        Component victoryMessage = Component.m_237113_(message);
        
        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                player.m_213846_(victoryMessage);
            }
        }
        
        if (def != null) {
            RaidCommandExecutor.runCommands(active.level, active.targetPos, active.visibilityRadiusBlocks, def.victoryCommands, ctx);
        }
        
        // The sound plays at the raid's spawn centre, unlike the defeat sound, which plays at the
        // town hall.
        active.level.m_5594_(null, active.center, SoundEvents.f_12496_, SoundSource.MASTER, 1.0f, 1.0f);
    }
    
    private static void announceCustomRaidDefeat(ActiveCustomRaidBar active) {
        DynamicRaidTypeManager.RaidTypeDefinition def = active.definition;
        String template = def != null ? def.defeatMessage : "{title} has breached your colony!";
        // The alive count at the moment of the breach goes into the message context.
        int alive = active.livingWaveCombatMobs.size();
        RaidCommandExecutor.RaidMessageContext ctx = buildMessageContext(active, alive, false);
        String message = RaidCommandExecutor.substitutePlaceholders(template, ctx);
        Component defeatMessage = Component.m_237113_(message);
        
        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                player.m_213846_(defeatMessage);
            }
        }
        
        if (def != null) {
            RaidCommandExecutor.runCommands(active.level, active.targetPos, active.visibilityRadiusBlocks, def.defeatCommands, ctx);
        }
        
        // Plays at the town hall with pitch 0.5.
        active.level.m_5594_(null, active.targetPos, SoundEvents.f_12556_, SoundSource.MASTER, 1.0f, 0.5f);
    }
    
    // ==================== Helper Methods ====================
    
    private static ServerPlayer getRandomPlayer(ServerLevel world, RandomSource random) {
        List<ServerPlayer> players = world.m_6907_();
        // Null when no player is in this level. Callers treat that as no raid.
        if (players.isEmpty()) return null;
        return players.get(random.m_188503_(players.size()));
    }
    
    private static BlockPos findRaidLocationNearPlayer(ServerLevel world, ServerPlayer anchor, RandomSource random) {
        if (anchor == null) return null;
        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        // Adds a random offset from -radius to radius on each axis. Example: a radius of 32 draws
        // nextInt(65), giving 0..64, minus 32. The height is the surface from the heightmap plus
        // one.
        int x = anchor.m_20183_().m_123341_() + random.m_188503_(radius * 2 + 1) - radius;
        int z = anchor.m_20183_().m_123343_() + random.m_188503_(radius * 2 + 1) - radius;
        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        return new BlockPos(x, y, z);
    }
    
    private static BlockPos findRaidLocationNearPosition(ServerLevel world, BlockPos center, RandomSource random) {
        if (center == null) return null;
        int radius = CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get();
        // Same random surface point, but centred on a position instead of a player. It is the
        // fallback when no point outside the colony was found.
        int x = center.m_123341_() + random.m_188503_(radius * 2 + 1) - radius;
        int z = center.m_123343_() + random.m_188503_(radius * 2 + 1) - radius;
        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        return new BlockPos(x, y, z);
    }
    
    /**
     * Tries 8 directions, starting from a random one and wrapping. In each it steps out 6 to 14
     * chunks (96–224 blocks per axis, farther on diagonals) and takes the first point that the
     * colony check reports as outside. Candidates are tested at the town hall's height before the
     * surface height is looked up. Null means all 72 points were inside.
     */
    private static BlockPos findRaidSpawnOutsideColony(ServerLevel world, BlockPos townHallPos, RandomSource random) {
        if (townHallPos == null) return null;
        int[][] directions = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };
        int start = random.m_188503_(directions.length);
        for (int i = 0; i < directions.length; i++) {
            int[] direction = directions[(start + i) % directions.length];
            for (int chunkDistance = 6; chunkDistance <= 14; chunkDistance++) {
                int x = townHallPos.m_123341_() + direction[0] * chunkDistance * 16;
                int z = townHallPos.m_123343_() + direction[1] * chunkDistance * 16;
                BlockPos candidate = new BlockPos(x, townHallPos.m_123342_(), z);
                if (MinecoloniesIntegration.isPlayerInsideClosestColony(world, candidate)) continue;
                int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
                return new BlockPos(x, y, z);
            }
        }
        return null;
    }

    private static String formatRaidBarTitle(String raidName, String locationLabel) {
        // A blank or missing label leaves just the raid name.
        if (locationLabel == null || locationLabel.isBlank()) return raidName;
        return raidName + " - " + locationLabel;
    }

    /**
     * Names the raid's direction from the town hall. Negative Z is North and negative X is West,
     * and an axis counts only when it is at least 8 blocks away. Example: dx -120 and dz 5 give
     * "West"; dx 3 and dz -2 give "Center".
     */
    private static String computeRaidLocationLabel(BlockPos townHallPos, BlockPos raidPos) {
        int dx = raidPos.m_123341_() - townHallPos.m_123341_();
        int dz = raidPos.m_123343_() - townHallPos.m_123343_();

        String northSouth = "";
        if (Math.abs(dz) >= 8) {
            northSouth = dz < 0 ? "North" : "South";
        }

        String eastWest = "";
        if (Math.abs(dx) >= 8) {
            eastWest = dx < 0 ? "West" : "East";
        }

        if (northSouth.isEmpty() && eastWest.isEmpty()) return "Center";
        if (northSouth.isEmpty()) return eastWest;
        if (eastWest.isEmpty()) return northSouth;
        return northSouth + " " + eastWest;
    }

    /**
     * Estimates the colony's size by probing the four axis directions in 16-block steps, up to 24
     * chunks (384 blocks). The first probe outside the colony gives that direction's distance, and
     * the largest over all directions is kept. Example: east first outside at chunk 5 (80 blocks)
     * and the others sooner gives 80 plus the configured margin.
     */
    private static int estimateRaidVisibilityRadius(ServerLevel level, BlockPos townHallPos) {
        int estimatedColonyRadius = 0;
        int step = 16;
        int maxProbeChunks = 24;
        int[][] directions = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };

        for (int[] direction : directions) {
            for (int chunks = 1; chunks <= maxProbeChunks; chunks++) {
                int x = townHallPos.m_123341_() + direction[0] * chunks * step;
                int z = townHallPos.m_123343_() + direction[1] * chunks * step;
                BlockPos probe = new BlockPos(x, townHallPos.m_123342_(), z);
                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, probe)) {
                    estimatedColonyRadius = Math.max(estimatedColonyRadius, chunks * step);
                    break;
                }
            }
        }

        // Stays 0 only if every probe in every direction was inside the colony. The configured
        // fallback radius then replaces it.
        if (estimatedColonyRadius <= 0) {
            estimatedColonyRadius = CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get();
        }

        return estimatedColonyRadius + CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get();
    }
    
    /**
     * Result of runRaidFlow. ok carries the spawned count and summary text, while fail always
     * reports 0 spawned with a player-facing message.
     */
    private static final class RaidExecutionResult {
        final boolean success;
        final int spawned;
        final Component message;
        
        private RaidExecutionResult(boolean success, int spawned, Component message) {
            this.success = success;
            this.spawned = spawned;
            this.message = message;
        }
        
        static RaidExecutionResult ok(int spawned, String message) {
            return new RaidExecutionResult(true, spawned, Component.m_237113_(message));
        }
        
        static RaidExecutionResult fail(String message) {
            return fail(Component.m_237113_(message));
        }
        
        static RaidExecutionResult fail(Component message) {
            return new RaidExecutionResult(false, 0, message);
        }
    }
    
    /**
     * State of one running raid, shared by the tick loop, the event handlers and snapshot saving.
     * It holds the target and spawn points, a copy of its definition, wave progress and timers,
     * its boss bar, and the member sets. The raidUuid stays the same across restarts and is
     * written into every member's mark, while id only keys the active map for this run.
     */
    private static final class ActiveCustomRaidBar {
        /**
         * Run-local key into ACTIVE_CUSTOM_RAID_BARS. It is reassigned on restore and never saved.
         */
        int id;
        UUID raidUuid;
        ServerLevel level;
        /**
         * Spawn point of the raid's waves. Victory sounds also play here.
         */
        BlockPos center;
        /**
         * Town hall position. Guidance, visibility, messages, command hooks and the breach test
         * are all measured from here.
         */
        BlockPos targetPos;
        String raidName;
        DynamicRaidTypeManager.RaidTypeDefinition definition;
        String raidLocationLabel;
        /**
         * Always equal to totalSpawnedCount after a wave starts or a raid is restored.
         */
        int initialCount;
        int totalSpawnedCount;
        int colonyRaidLevel;
        int colonyId;
        /**
         * Entity counts actually spawned, merged by id across all waves. Raid-wide messages read
         * it.
         */
        List<DynamicRaidTypeManager.SpawnInstruction> executedPlan = new ArrayList<>();
        /**
         * Entity counts accepted in the current wave only. Wave-end messages read it.
         */
        List<DynamicRaidTypeManager.SpawnInstruction> waveExecutedPlan = new ArrayList<>();
        long startGameTime;
        long lastGuidanceTick;
        long waveStartGameTime;
        long interWaveUntilTick;
        int visibilityRadiusBlocks;
        /**
         * Square of the radius, so distance checks can compare squared distances without a square
         * root.
         */
        double visibilityRadiusSq;
        ServerBossEvent bossBar;
        /**
         * Members of the current wave. It is emptied when the pause between waves begins.
         */
        final Set<UUID> entityUuids = new HashSet<>();
        /**
         * Mob members of the current wave that have not been reported killed. Its size is the
         * alive count.
         */
        final Set<UUID> livingWaveCombatMobs = new HashSet<>();
        /**
         * Members kept from earlier waves. They are ignored for progress but excluded from colony
         * targets and discarded when the raid ends.
         */
        final Set<UUID> retainedEntityUuids = new HashSet<>();
        /**
         * Tick at which each mob's guidance cycle began. Entries are added on first guidance and
         * cleared when a wave ends or starts.
         */
        final Map<UUID, Long> behaviorCycleStartTime = new HashMap<>();
        int currentWaveIndex;
        int waveInitialCount;
        int waveCombatInitialCount;
        int totalWaveCount;
        /**
         * Applies to wave 0 only. 0 means the wave uses its normal random plan.
         */
        int forcedFirstWaveCount;
        /**
         * Random source for wave spawn plans and spawn offsets. It is the level random for new
         * raids and a new source after a restore.
         */
        RandomSource raidRandom;
        WaveState waveState = WaveState.ACTIVE;
        
        // Behavior cycle: inject for 100 ticks, leave free for 100 ticks (200 tick cycle)
        private static final int BEHAVIOR_INJECT_TICKS = 100;
        /**
         * Together with the inject period, this gives a 200-tick cycle in which guidance applies
         * only during the first half.
         */
        private static final int BEHAVIOR_FREE_TICKS = 100;
        private static final int BEHAVIOR_CYCLE_LENGTH = BEHAVIOR_INJECT_TICKS + BEHAVIOR_FREE_TICKS;
        
        /**
         * Determines if an entity should have guidance behavior injected this cycle.
         * Entities get a 100-tick active window followed by 100 ticks of free movement.
         */
        boolean shouldInjectBehavior(UUID entityUuid, long currentTick) {
            // The first query for a mob records the current tick, so its first 100 ticks are
            // guided. Example: a start of 1,000 and a current tick of 1,150 give 150 % 200 = 150,
            // which is free; 1,230 gives 30, which is guided. Because it is only asked when
            // guidance runs, the guidance interval decides which ticks are actually sampled.
            long startTime = behaviorCycleStartTime.getOrDefault(entityUuid, currentTick);
            if (!behaviorCycleStartTime.containsKey(entityUuid)) {
                // Initialize with current tick if not set
                behaviorCycleStartTime.put(entityUuid, startTime);
            }
            
            long ticksSinceStart = (currentTick - startTime);
            long cyclePosition = ticksSinceStart % BEHAVIOR_CYCLE_LENGTH;
            
            // Inject for first 100 ticks, then free for last 100 ticks
            return cyclePosition < BEHAVIOR_INJECT_TICKS;
        }
    }
}
