/*
 * Runs the custom raid features end to end in one in-process game, created fresh in
 * target/games/ForcedRaidTest before any test. Tests send chat commands and tick steps through
 * run, then check the chat replies, the boss bar lines from look, the tagged raid members in the
 * level and the captured log. Each test first writes its own raid types with types(), built from
 * the nested JSON helpers type, wave and mob, so it does not depend on the file an earlier test
 * left. The game, level and far player are shared statics, and endRaids clears every raid after
 * each test so the next one starts with none active. Config values that a test changes are put
 * back in finally blocks.
 */
package com.example.customraids.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.TestGames;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.main.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ForcedRaidTest {
    /**
     * The tree is deleted in start, so every run begins from a new world and config folder.
     */
    private static final Path GAME = Path.of("target", "games", "ForcedRaidTest");
    /**
     * Log lines gathered during the run; endRaids clears them, so a log assertion sees only the
     * current test's lines.
     */
    private static final List<String> LOG = TestGames.captureLog();
    private static Launcher game;
    private static ServerLevel level;
    /**
     * A second player far from the colony, used to check which raid messages reach everyone: the
     * start message does and the defeat message does not.
     */
    private static ServerPlayer far;

    @BeforeAll
    static void start() throws Exception {
        TestGames.deleteTree(GAME);
        game = new Launcher(GAME);
        level = game.server().m_129783_();
        far = game.server().addPlayer("Far", 0, 1000, 64, 1000);
        // Scheduled raids are off for the class, so a raid starts only when a test forces one,
        // except in forcedRaidLeavesTimedRaidsFreeToStart.
        CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(false);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @AfterEach
    void endRaids() {
        game.player().m_6034_(0, 64, 0);
        // At most 30 rounds of kill plus 20 ticks, so 600 ticks in all. The loop stops as soon as
        // there are no members and no bars, and it checks both because a bar can still be shown
        // when its mobs are gone.
        for (int i = 0; i < 30 && !(members().isEmpty() && bars().isEmpty()); i++) run("kill", "tick 20");
        far.drainMessages();
        LOG.clear();
    }

    private static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(game.run(line));
        return out;
    }

    private static List<String> bars() {
        // Ten characters are cut, the length of "[bossbar] ", so each entry is the bar text
        // followed by its progress, such as "Zombie Raid - North 1.0".
        return game.run("look").stream().filter(line -> line.startsWith("[bossbar] ")).map(line -> line.substring(10)).toList();
    }

    private static void types(String... types) throws Exception {
        // Replaces the whole raid file. Types are joined with commas inside the raidTypes array.
        Files.writeString(GAME.resolve("config/mccustomraids-raids.json"), "{\"raidTypes\":[" + String.join(",", types) + "]}");
        // The exact reload reply must come back before the test goes on, so a malformed document
        // fails here instead of later.
        assertEquals(List.of("[chat] Custom raid types reloaded."), run("/customraids reload"));
    }

    private static String type(String id, String extra, String... waves) {
        // A non-empty extra must begin with a comma, because it is spliced in right after the
        // minColonyRaidLevel field.
        return "{\"id\":\"" + id + "\",\"minColonyRaidLevel\":0" + extra + ",\"waves\":[" + String.join(",", waves) + "]}";
    }

    private static String wave(String extra, String... entries) {
        return "{\"spawnEntries\":[" + String.join(",", entries) + "]" + extra + "}";
    }

    private static String mob(String id, int count) {
        // minCount and maxCount are equal, so a wave's default size is fixed rather than random.
        return "{\"entityId\":\"minecraft:" + id + "\",\"minCount\":" + count + ",\"maxCount\":" + count + "}";
    }

    private static List<Entity> members() {
        // Raid members are the entities whose persistent data passes m_128441_ for the
        // "mccustomraids:raid_member" key.
        return level.getAllEntities().stream().filter(e -> e.getPersistentData().m_128441_("mccustomraids:raid_member")).toList();
    }

    private static Map<String, Long> counts() {
        // Groups members by type path. substring(10) drops "minecraft:", so "minecraft:zombie" is
        // counted under "zombie".
        return members().stream().collect(Collectors.groupingBy(e -> EntityType.getKey(e.getType()).toString().substring(10), Collectors.counting()));
    }

    private static EntityCitizen citizen(String job, int x, int z) {
        EntityCitizen citizen = new EntityCitizen(level, job);
        citizen.m_6034_(x, 64, z);
        level.m_7967_(citizen);
        return citizen;
    }

    /** Stands for the game's guardian, a hostile sea mob, by its class name. */
    private static final class Guardian extends Mob {
        Guardian() {
            super(new EntityType<Guardian>("minecraft:guardian", null), level);
        }
    }

    private static double distance(Entity a, double x, double z) {
        // Distance is horizontal only, from x and z, so the spawn height has no effect on the
        // checks.
        return Math.hypot(a.m_20185_() - x, a.m_20189_() - z);
    }

    @Test
    void forcedRaidSpawnsOutsideTheColonyAndEndsInVictory() throws Exception {
        // The type starts disabled with a minimum level. Its victory command writes the {count}
        // placeholder into the type's weight, so the test can read the value back.
        types(type("zombie_raid", ",\"displayName\":\"Zombie Raid\",\"enabled\":false,\"minColonyRaidLevel\":25,"
                + "\"victoryCommands\":[\"customraids raidtype setweight zombie_raid {count}\"]", wave("", mob("zombie", 2))));
        assertEquals(List.of("[chat] Raid type is disabled: zombie_raid"), run("/customraids force zombie_raid"));
        run("/customraids raidtype enable zombie_raid true");
        // The count argument overrides the wave's own two zombies. The reply reports spawned=3,
        // and three zombies are counted.
        List<String> out = run("/customraids force zombie_raid 3");
        assertEquals("[chat] A Zombie Raid has begun near your colony!", out.get(0));
        assertTrue(out.get(1).contains("spawned=3 "), out.toString());
        assertTrue(far.drainMessages().contains("A Zombie Raid has begun near your colony!"));
        List<Entity> zombies = members();
        assertEquals(Map.of("zombie", 3L), counts());
        // Every spawn lands more than 80 blocks from the origin, outside the colony area.
        for (Entity zombie : zombies) assertTrue(distance(zombie, 0, 0) > 80);
        String bar = bars().get(0);
        assertTrue(bar.matches("Zombie Raid - (North|South|East|West|North East|North West|South East|South West) 1\\.0"), bar);
        // Dropping the last four characters removes " 1.0" and leaves the title, such as "Zombie
        // Raid - East".
        String title = bar.substring(0, bar.length() - 4);
        double before = distance(zombies.get(0), 0.5, 0.5);
        run("tick 40");
        // After 40 ticks the first zombie is more than 4 blocks closer to 0.5, 0.5, so the mobs
        // march inward.
        assertTrue(distance(zombies.get(0), 0.5, 0.5) < before - 4);
        out = run("kill", "tick 40");
        assertEquals(List.of("[chat] " + title + " has been defeated!"), out);
        assertEquals(List.of(), bars());
        assertTrue(LOG.stream().anyMatch(l -> l.startsWith("Sound minecraft:ui.toast.challenge_complete (MASTER)")));
        // {count} became 3, the forced count, so the victory command set the weight to 3.
        assertEquals(3, DynamicRaidTypeManager.getById("zombie_raid").weight);
        assertFalse(far.drainMessages().contains(title + " has been defeated!"));
    }

    @Test
    void colonyRaidByIdEndsInDefeatWithItsCommands() throws Exception {
        types(type("zombie_raid", ",\"displayName\":\"Zombie Raid\",\"defeatCommands\":[\"customraids raidtype setweight zombie_raid {level}\","
                + "\"customraids raidtype setlevel zombie_raid {radius}\"]", wave("", mob("zombie", 2))));
        game.player().m_6034_(1000, 64, 1000);
        // forcecolony picks colony 2 by id, so the player's position does not choose the colony
        // here.
        List<String> out = run("/customraids forcecolony 2 zombie_raid");
        // The reply reports colony 2 at raid level 80, the value {level} later takes.
        assertTrue(out.get(1).contains("targetColony=2 colonyLevel=80 spawned=2 "), out.toString());
        String title = bars().get(0).replace(" 1.0", "");
        // With nothing killed for 800 ticks, the zombies breach the colony and the raid ends in
        // defeat.
        out = run("tick 800");
        assertEquals(List.of("[chat] " + title + " has breached your colony!"), out);
        assertEquals(List.of(), bars());
        assertEquals(List.of(), members());
        assertTrue(LOG.stream().anyMatch(l -> l.startsWith("Sound minecraft:entity.wither.death (MASTER) at BlockPos{x=1000, y=64, z=1000}")));
        assertEquals(80, DynamicRaidTypeManager.getById("zombie_raid").weight);
        game.player().m_6034_(0, 64, 0);
        // The second defeat command set the minimum level to {radius}, which was 112. Colony 1, at
        // level 30, is now too low.
        assertEquals(List.of("[chat] Raid type requires colony raid level 112, current=30"), run("/customraids force zombie_raid"));
    }

    @Test
    void wavesAdvanceByTheirModeAndDespawnOrKeepSurvivors() throws Exception {
        types(type("modes", ",\"displayName\":\"Modes\"",
                wave(",\"advanceMode\":\"percent_killed\",\"killPercent\":50,\"interWaveDelaySeconds\":0,\"despawnRemainingOnNextWave\":true,"
                        + "\"endMessage\":\"{wave_name} ended at {wave_progress}%\",\"endCommands\":[\"customraids raidtype setweight modes {wave_progress}\"]",
                        mob("zombie", 1)),
                wave(",\"advanceMode\":\"timeout\",\"maxDurationSeconds\":1,\"interWaveDelaySeconds\":2", mob("skeleton", 2)),
                wave(",\"interWaveDelaySeconds\":0", mob("armor_stand", 1), mob("spider", 1)),
                wave(",\"advanceMode\":\"any\",\"maxDurationSeconds\":1", mob("husk", 1))));
        // The count 4 applies to wave 1, which spawns 4 zombies. Wave 2 later spawns its own 2
        // skeletons.
        run("/customraids force modes 4");
        far.drainMessages();
        assertEquals(Map.of("zombie", 4L), counts());
        String title = bars().get(0).replace(" \u2014 Wave 1 (1/4) 1.0", "");
        members().get(0).kill();
        run("tick 20");
        // One of four killed leaves the bar at 0.75.
        assertEquals(List.of(title + " \u2014 Wave 1 (1/4) 0.75"), bars());
        members().get(0).kill();
        // The second kill reaches killPercent 50. The end message fills {wave_name} and
        // {wave_progress}.
        assertEquals(List.of("[chat] Wave 1 ended at 50%"), run("tick 20"));
        // Wave end messages go only to the local chat, not to the far player.
        assertEquals(List.of(), far.drainMessages());
        // despawnRemainingOnNextWave removes the two zombies that are still alive.
        assertEquals(Map.of(), counts());
        assertEquals(50, DynamicRaidTypeManager.getById("modes").weight);
        run("tick 20");
        assertEquals(Map.of("skeleton", 2L), counts());
        assertEquals(List.of(title + " \u2014 Wave 2 (2/4) 1.0"), bars());
        run("tick 20", "tick 20");
        // The one-second timeout has ended wave 2. During the two-second interwave delay, the bar
        // shows a countdown at progress 0.0.
        assertEquals(List.of(title + " \u2014 Wave 2 (2/4) \u2014 Next wave in 1s 0.0"), bars());
        run("tick 20", "tick 20", "tick 20");
        // Wave 2 has no despawn flag, so its skeletons stay alive next to wave 3's mobs.
        assertEquals(Map.of("skeleton", 2L, "armor_stand", 1L, "spider", 1L), counts());
        assertEquals(List.of(title + " \u2014 Wave 3 (3/4) 1.0"), bars());
        members().stream().filter(e -> EntityType.getKey(e.getType()).toString().endsWith("spider")).findFirst().get().kill();
        // Killing only the spider moves the raid to wave 4 while the armor stand is still alive.
        run("tick 20", "tick 20");
        assertEquals(Map.of("skeleton", 2L, "armor_stand", 1L, "husk", 1L), counts());
        // Wave 4 uses mode any with a one-second limit, so it ends the raid in victory with the
        // husk still alive.
        assertEquals(List.of("[chat] " + title + " has been defeated!"), run("tick 20"));
        assertEquals(List.of(), members());
    }

    @Test
    void bossBarReachesPlayersWithinTheProbedColonyRadiusPlusMargin() throws Exception {
        types(type("one", "", wave("", mob("zombie", 1))));
        run("/customraids force one");
        // Each row is x, z and the expected bar count. 112 on either axis is inside, and 113 is
        // outside. (-80, -80) is 113.1 away by hypot, so it gets no bar, which shows the check is
        // circular.
        for (int[] at : new int[][] {{112, 0, 1}, {113, 0, 0}, {0, -112, 1}, {-80, -80, 0}}) {
            game.player().m_6034_(at[0], 64, at[1]);
            run("tick 20");
            assertEquals(at[2], bars().size(), at[0] + "," + at[1]);
        }
    }

    @Test
    void locationLabelNamesTheSideOfTheRaid() throws Exception {
        // The private static method is reached by reflection.
        Method label = RaidEventHandler.class.getDeclaredMethod("computeRaidLocationLabel", BlockPos.class, BlockPos.class);
        label.setAccessible(true);
        BlockPos hall = new BlockPos(0, 64, 0);
        assertEquals("East", label.invoke(null, hall, new BlockPos(100, 65, -5)));
        assertEquals("South West", label.invoke(null, hall, new BlockPos(-20, 65, 30)));
        // Offsets are measured from the hall in x and z. A small offset such as (-7, 7) gives
        // Center, while (7, -8) already gives North. Negative z is north and positive z is south.
        assertEquals("North", label.invoke(null, hall, new BlockPos(7, 65, -8)));
        assertEquals("Center", label.invoke(null, hall, new BlockPos(-7, 65, 7)));
    }

    @Test
    void mobsHeadForAGuardThenACitizenThenTheTownHallWhereTheyWin() throws Exception {
        types(type("one", ",\"displayName\":\"One\"", wave("", mob("zombie", 1))));
        // The guard stands 40 blocks north, the builder 5 blocks south, and the Guardian mob 20
        // blocks south.
        EntityCitizen guard = citizen("guard", 0, -40), builder = citizen("builder", 0, 5);
        Guardian guardian = new Guardian();
        guardian.m_6034_(0, 64, 20);
        level.m_7967_(guardian);
        run("/customraids force one");
        Entity zombie = members().get(0);
        String title = bars().get(0).replace(" 1.0", "");
        run("tick 700");
        // After 700 ticks the zombie is within one block of the guard, not the nearer Guardian mob
        // or builder.
        assertTrue(distance(zombie, 0, -40) < 1, zombie.m_20183_().toString());
        guard.m_146870_();
        run("tick 400");
        assertTrue(distance(zombie, 0, 5) < 1, zombie.m_20183_().toString());
        // The raid is still running after it reaches the builder.
        assertEquals(1, bars().size());
        builder.m_146870_();
        assertEquals(List.of("[chat] " + title + " has breached your colony!"), run("tick 20"));
    }

    @Test
    void raidOlderThanTheBarDurationEndsWithNeitherVictoryNorDefeat() throws Exception {
        types(type("one", "", wave("", mob("zombie", 1))));
        CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(60);
        try {
            citizen(null, 0, 0);
            run("/customraids force one");
            // 1200 ticks is 60 seconds at 20 ticks per second, the configured limit. Until then
            // there is no message and the bar stays.
            assertEquals(List.of(), run("tick 1200"));
            assertEquals(1, bars().size());
            // Once past the limit, the raid ends silently and both its bar and its mobs are
            // removed.
            assertEquals(List.of(), run("tick 20"));
            assertEquals(List.of(), bars());
            assertEquals(List.of(), members());
        } finally {
            CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(1200);
        }
    }

    @Test
    void forceFailuresReachThePlayer() throws Exception {
        // "ghost" is not a valid entity id, so the ghosts type's first wave has no mobs it can
        // spawn.
        types(type("ghosts", "", wave("", mob("ghost", 2))), type("one", "", wave("", mob("zombie", 1))));
        assertEquals(List.of("[chat] Raid type not found: nothing"), run("/customraids force nothing"));
        assertEquals(List.of("[chat] Raid type has no valid mobs in its first wave: ghosts"), run("/customraids force ghosts"));
        assertEquals(List.of("[chat] Could not resolve MineColonies colony by id: 9"), run("/customraids forcecolony 9 one"));
        game.player().m_6034_(500, 64, 500);
        assertEquals(List.of("[chat] Player is not inside a MineColonies colony area."), run("/customraids force one"));
        assertEquals(List.of(), members());
    }

    @Test
    void forcedRaidLeavesTimedRaidsFreeToStart() throws Exception {
        // A timed raid can be picked at any time of day because spawnTimeMode is both, and chance
        // 1 with MineColonies timing turned off lets one start on the next check.
        types(type("day", ",\"spawnTimeMode\":\"both\"", wave("", mob("zombie", 1))));
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(false);
        CustomRaidConfig.RAID_CHANCE.set(1);
        CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(true);
        try {
            run("/customraids force day");
            assertTrue(run("tick 20").contains("[chat] A Day has begun near your colony!"));
            // Only one timed raid starts in the following 60 ticks.
            assertFalse(run("tick 60").contains("[chat] A Day has begun near your colony!"));
        } finally {
            CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(false);
            CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(true);
            CustomRaidConfig.RAID_CHANCE.set(100);
        }
    }
}
