/*
 * Checks when raids start by themselves: under MineColonies-style timing, which picks raid nights
 * and starts at nightfall; under the older chance-and-cooldown timing; in custom and daytime spawn
 * windows; across clock jumps; and how nights-between-raids settings resolve. One Launcher is kept
 * in a static field. world closes the previous one and builds a fresh world and raid config before
 * each test, and close shuts the last one after all tests. raids runs one command line and counts
 * the raid-start lines it printed, and LOG collects log lines so tests can check what the mod and
 * the colony raid manager logged.
 */
package com.example.customraids.events;

import static com.example.customraids.integration.MinecoloniesIntegration.resolveAverageNightsBetweenRaids;
import static com.example.customraids.integration.MinecoloniesIntegration.resolveMinimumNightsBetweenRaids;
import static com.example.customraids.integration.MinecoloniesIntegration.shouldRaidThisNight;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.example.customraids.TestGames.deleteTree;

import com.example.customraids.TestGames;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.minecolonies.api.configuration.ServerConfiguration;
import com.minecolonies.core.MineColonies;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.main.Launcher;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScheduledRaidTest {
    private static final Path GAME = Path.of("target", "games", "ScheduledRaidTest");
    /**
     * Tests clear LOG just before the step whose log lines they check.
     */
    private static final List<String> LOG = TestGames.captureLog();
    private static Launcher launcher;

    @BeforeAll
    static void clean() throws IOException {
        deleteTree(GAME);
    }

    @AfterAll
    static void close() {
        launcher.close();
    }

    /** A new world at day time 0 with the default raid types, zombie_raid (night only) enabled. */
    private static void world(boolean minecoloniesTiming, int minimumNights, int averageNights) throws IOException {
        if (launcher != null) launcher.close();
        deleteTree(GAME.resolve("world"));
        // Deleting the raid-type file lets reload bring back the default raid types, dropping
        // types such as dawn_raid that an earlier test added.
        Files.deleteIfExists(GAME.resolve("config/mccustomraids-raids.json"));
        launcher = new Launcher(GAME);
        launcher.run("/customraids reload");
        launcher.run("/customraids raidtype enable zombie_raid true");
        // Set after the server starts; every test passes its own values, so none leak from the
        // test before.
        CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(minecoloniesTiming);
        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(minimumNights);
        CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(averageNights);
    }

    /** Raids that began while running the line. */
    private static long raids(String line) {
        // Counts each start line, so one command that starts several raids counts several.
        return launcher.run(line).stream().filter(out -> out.endsWith("has begun near your colony!")).count();
    }

    private static void setDayTime(long dayTime) {
        // Sets the time directly, as a clock jump, without running the ticks in between.
        launcher.server().m_129783_().setDayTime(dayTime);
    }

    private static String logLine(String part) {
        // Returns "" when no line matches, which lets assertEquals("", ...) check that a line was
        // never logged.
        return LOG.stream().filter(line -> line.contains(part)).findFirst().orElse("");
    }

    /**
     * A RandomSource whose m_188500_ always gives value, so shouldRaidThisNight can be tested at a
     * chosen draw.
     */
    private static RandomSource fixed(double value) {
        return new RandomSource() {
            public double m_188500_() {
                return value;
            }

            public int m_188503_(int bound) {
                return 0;
            }

            public long m_188505_() {
                return 0;
            }
        };
    }

    @Test
    void raidStartsByItselfAtNightfallOfARaidNight() throws IOException {
        world(true, 1, 2);
        assertEquals(0, raids("tick 12999"));
        // From time 0, 12999 ticks bring no raid; the next 20 pass 13000, and one raid begins.
        assertEquals(1, raids("tick 20"));
    }

    @Test
    void legacyTimingStartsARaidByChanceThenWaitsForTheCooldown() throws IOException {
        world(false, 1, 2);
        // A chance of 1 always hits; 60 seconds of cooldown is 1200 ticks.
        CustomRaidConfig.RAID_CHANCE.set(1);
        CustomRaidConfig.RAID_COOLDOWN_SECONDS.set(60);
        assertEquals(0, raids("tick 12999"));
        assertEquals(1, raids("tick 20"));
        // The raid began at 13000, so the cooldown runs to 14200: 13019 + 1180 = 14199 gives none,
        // and one more tick gives a raid.
        assertEquals(0, raids("tick 1180"));
        assertEquals(1, raids("tick 1"));
    }

    @Test
    void scheduledRaidAsksForTheMappedNativeRaidAtItsSpawnPointAndAForcedOneNever() throws IOException {
        world(true, 1, 2);
        launcher.run("/customraids raidtype setmcraid zombie_raid custom_raid");
        LOG.clear();
        assertEquals(1, raids("/customraids force zombie_raid"));
        // A forced raid makes no MineColonies request, and its log line says nativeRaid=false
        // (manual).
        assertEquals("", logLine("raid requested"));
        assertTrue(logLine("Custom raid type=zombie_raid").contains("nativeRaid=false (manual)"));

        LOG.clear();
        assertEquals(1, raids("tick 13000"));
        String raid = logLine("Custom raid type=zombie_raid");
        // The center in the mod's log line must equal the spawn position in colony 1's raid
        // request, which the test expects to name barbarian_raid.
        Matcher center = Pattern.compile("center=(-?\\d+),(-?\\d+),(-?\\d+) nativeRaid=true$").matcher(raid);
        assertTrue(center.find(), raid);
        assertTrue(logLine("raid requested in colony 1").contains("type barbarian_raid at BlockPos{x=" + center.group(1)
                + ", y=" + center.group(2) + ", z=" + center.group(3) + "}"), LOG.toString());

        // A leading space and mixed case still resolve " Pirate_Ground_Raid" to pirate_raid; a
        // name that is already native passes through, and "none" gives null.
        assertEquals("pirate_raid", MinecoloniesIntegration.resolveNativeSpawnType(" Pirate_Ground_Raid"));
        assertEquals("amazon_raid", MinecoloniesIntegration.resolveNativeSpawnType("amazon_raid"));
        assertNull(MinecoloniesIntegration.resolveNativeSpawnType("none"));
    }

    @Test
    void aNightIsCountedOnceADay() throws IOException {
        world(true, 2, 3);
        // With a minimum of 2 nights, nightfall at 13000 counts one night, and the 100 ticks after
        // it do not count again; 13100 + 23899 = 36999, and the next 20 ticks cross 37000, the
        // second nightfall.
        assertEquals(0, raids("tick 13100"));
        assertEquals(0, raids("tick 23899"));
        assertEquals(1, raids("tick 20"));
    }

    @Test
    void middayAndCustomWindowStartsLeadToAttempts() throws IOException {
        world(true, 1, 2);
        DynamicRaidTypeManager.RaidTypeDefinition dawn = DynamicRaidTypeManager.copyById("zombie_raid");
        dawn.id = "dawn_raid";
        dawn.spawnTimeMode = DynamicRaidTypeManager.SPAWN_CUSTOM;
        // dawn_raid may start from 3000 to 4000 each day, and zombie_raid is replaced by a
        // day-only version.
        dawn.spawnTimeStart = 3000;
        dawn.spawnTimeEnd = 4000;
        DynamicRaidTypeManager.addOrReplace(dawn);
        DynamicRaidTypeManager.RaidTypeDefinition day = DynamicRaidTypeManager.copyById("zombie_raid");
        day.spawnTimeMode = DynamicRaidTypeManager.SPAWN_DAY_ONLY;
        DynamicRaidTypeManager.addOrReplace(day);

        assertEquals(0, raids("tick 26999"));
        // 26999 + 20 crosses 27000, which is 3000 on day 1, when dawn_raid's window opens; day 0's
        // 3000 brought no raid.
        assertEquals(1, raids("tick 20"));
        launcher.run("/customraids raidtype enable dawn_raid false");
        assertEquals(0, raids("tick 26980"));
        // With dawn_raid off, 27019 + 26980 = 53999, and the next 20 ticks cross 54000, midday of
        // day 2, where the day-only zombie_raid starts.
        assertEquals(1, raids("tick 20"));
    }

    @Test
    void clockJumpsForwardAndBackAreHandled() throws IOException {
        world(true, 1, 2);
        launcher.run("tick 12900");
        // Jumping from 12900 over nightfall to 13200 still starts that night's raid.
        setDayTime(13200);
        assertEquals(1, raids("tick 20"));

        // Moving back to 13010 in the night that already raided gives no second raid.
        setDayTime(13010);
        assertEquals(0, raids("tick 100"));

        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(3);
        CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(4);
        // 3 * 24000 + 13500 - 20 = 85480; 20 ticks reach 13500 on day 3, and with the minimum now
        // 3 the jump over the nightfalls since day 0 still starts a raid.
        setDayTime(3 * 24000 + 13500 - 20);
        assertEquals(1, raids("tick 20"));

        // Sleeping to morning leaves that day's nightfall to raid.
        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(1);
        CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(2);
        // 96000 is the start of day 4: 12980 ticks reach 108980 with no raid, and 40 more cross
        // 109000, that day's nightfall.
        setDayTime(4 * 24000);
        assertEquals(0, raids("tick 12980"));
        assertEquals(1, raids("tick 40"));
    }

    @Test
    void nightsBetweenRaidsResolveFromTheModThenMineColoniesThenDefaults() throws IOException {
        world(true, 3, 2);
        assertEquals(3, resolveMinimumNightsBetweenRaids());
        // An average of 2, below the minimum of 3, resolves to 4.
        assertEquals(4, resolveAverageNightsBetweenRaids(3));

        ServerConfiguration colonies = MineColonies.getConfig().getServer();
        colonies.minimumNumberOfNightsBetweenRaids.set(5);
        colonies.averageNumberOfNightsBetweenRaids.set(8);
        // -1 and 0 here make both values come from the MineColonies config, 5 and 8.
        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(-1);
        CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(0);
        assertEquals(5, resolveMinimumNightsBetweenRaids());
        assertEquals(8, resolveAverageNightsBetweenRaids(5));

        colonies.averageNumberOfNightsBetweenRaids.set(0);
        // With the colony average at 0, both values fall back to 10 and 14, even though the colony
        // minimum is still 5.
        assertEquals(10, resolveMinimumNightsBetweenRaids());
        assertEquals(14, resolveAverageNightsBetweenRaids(10));

        // With a minimum of 10 and an average of 14 in force, 9 nights never raid; at 16 nights
        // the cut falls between draws of 0.24 and 0.25, and 17 nights raid even at 0.99.
        assertFalse(shouldRaidThisNight(9, fixed(0)));
        assertTrue(shouldRaidThisNight(16, fixed(0.24)));
        assertFalse(shouldRaidThisNight(16, fixed(0.25)));
        assertTrue(shouldRaidThisNight(17, fixed(0.99)));
    }
}
