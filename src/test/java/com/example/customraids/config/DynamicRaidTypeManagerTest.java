/*
 * Tests the raid type store against a real raids file in its own game folder. It covers first-load
 * seeding, refusing edits while the file is broken, legacy fields and id normalising, spawn count
 * rules and spawn plans, weighted picking, time windows and message placeholders. Only the first
 * test carries an order, so it runs first and sees the freshly seeded file. The other tests set
 * their data through writeFile, which also asserts that the reload succeeded. rolling builds a
 * random source with fixed results, so every pick is predictable.
 */
package com.example.customraids.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DynamicRaidTypeManager.RaidSpawnEntry;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;
import com.example.customraids.config.DynamicRaidTypeManager.SpawnInstruction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DynamicRaidTypeManagerTest {
    private static final Path GAME = Path.of("target", "games", "DynamicRaidTypeManagerTest");
    private static final Path FILE = GAME.resolve("config").resolve("mccustomraids-raids.json");

    @BeforeAll
    static void load() throws Exception {
        // Deleting the file before loading makes the mod seed a new one.
        Files.deleteIfExists(FILE);
        FMLLoader.loadMods(GAME);
    }

    private static void writeFile(String raidTypes) throws Exception {
        Files.writeString(FILE, "{\"raidTypes\":[" + raidTypes + "]}");
        // Any test that calls writeFile therefore fails at once if its JSON is refused.
        assertTrue(DynamicRaidTypeManager.reload());
    }

    private static RandomSource rolling(int roll) {
        // The int draw returns roll whatever bound is passed, the double draw returns 0 and the
        // long draw returns roll.
        return new RandomSource() {
            public double m_188500_() { return 0; }
            public int m_188503_(int bound) { return roll; }
            public long m_188505_() { return roll; }
        };
    }

    private static RaidTypeDefinition type(String id, String entity, int weight) {
        RaidTypeDefinition def = new RaidTypeDefinition();
        def.id = id;
        def.minColonyRaidLevel = 0;
        def.weight = weight;
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(entity, 1, 1));
        return def;
    }

    @Test
    @Order(1)
    void firstLoadSeedsTheDisabledZombieRaid() throws Exception {
        List<RaidTypeDefinition> all = DynamicRaidTypeManager.listAll();
        assertEquals(1, all.size());
        assertEquals("zombie_raid", all.get(0).id);
        // The seeded raid is disabled, so no pick is possible even at level 100.
        assertFalse(all.get(0).enabled);
        assertTrue(Files.readString(FILE).contains("\"zombie_raid\""));
        assertNull(DynamicRaidTypeManager.pickRandomEligible(rolling(0), 100));
    }

    @Test
    void brokenFileRefusesEveryEditUntilAReloadSucceeds() throws Exception {
        writeFile("{\"id\":\"a\"}");
        // Trailing text after the JSON makes the whole file invalid.
        Files.writeString(FILE, "{\"raidTypes\":[{\"id\":\"a\"}]} trailing");
        assertFalse(DynamicRaidTypeManager.reload());
        // While the last reload has failed, adding and removing are both refused and the broken
        // file is left unchanged.
        assertNull(DynamicRaidTypeManager.addOrReplace(type("b", "minecraft:husk", 1)));
        assertFalse(DynamicRaidTypeManager.remove("a"));
        assertEquals("{\"raidTypes\":[{\"id\":\"a\"}]} trailing", Files.readString(FILE));

        // "Zombie Raid" normalises to zombie_raid and clashes with the second entry, so the reload
        // fails; a minimum level above the maximum fails as well.
        Files.writeString(FILE, "{\"raidTypes\":[{\"id\":\"Zombie Raid\"},{\"id\":\"zombie_raid\"}]}");
        assertFalse(DynamicRaidTypeManager.reload());
        Files.writeString(FILE, "{\"raidTypes\":[{\"id\":\"a\",\"minColonyRaidLevel\":20,\"maxColonyRaidLevel\":10}]}");
        assertFalse(DynamicRaidTypeManager.reload());
        // Failed reloads keep the last good data, the single raid a.
        assertEquals("a", DynamicRaidTypeManager.listAll().get(0).id);

        writeFile("{\"id\":\"a\"}");
        assertNotNull(DynamicRaidTypeManager.addOrReplace(type("b", "minecraft:husk", 1)));
        assertTrue(Files.readString(FILE).contains("\"b\""));
        // A blank or a null id is refused.
        assertNull(DynamicRaidTypeManager.addOrReplace(type(" ", "minecraft:husk", 1)));
        assertNull(DynamicRaidTypeManager.addOrReplace(type(null, "minecraft:husk", 1)));
        assertTrue(DynamicRaidTypeManager.reload());
    }

    @Test
    void legacyFieldsBecomeWaveOneAndIdsNormalize() throws Exception {
        // The legacy single-entity fields become one wave with the id wave_1. The id loses its
        // accent, is lowercased and has spaces turned into underscores, while the display name
        // only loses the accent.
        writeFile("{\"id\":\"Crème Raid\",\"entityId\":\" Minecraft:Skeleton \",\"minSpawnCount\":3,\"maxSpawnCount\":1}");
        // Lookup by the raw id still finds the raid stored as creme_raid.
        RaidTypeDefinition def = DynamicRaidTypeManager.getById("Crème Raid");
        assertEquals("creme_raid", def.id);
        assertEquals("Creme Raid", def.displayName);
        assertEquals(1, def.waves.size());
        RaidSpawnEntry entry = def.waves.get(0).spawnEntries.get(0);
        // The entity id is trimmed and lowercased, and the inverted count 3..1 becomes 3..3.
        assertEquals("minecraft:skeleton", entry.entityId);
        assertEquals(3, entry.minCount);
        assertEquals(3, entry.maxCount);
        assertEquals("wave_1", def.waves.get(0).id);
    }

    @Test
    void spawnCountsNormalize() {
        // A minimum of 0 is kept, so an entry can spawn nothing.
        RaidSpawnEntry optional = DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", 0, 3);
        RaidSpawnEntry empty = DynamicRaidTypeManager.createSpawnEntry(" ", 0, 0);
        RaidSpawnEntry inverted = DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", 3, 1);
        RaidSpawnEntry negative = DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", -2, 5);
        // Traced: 0..3 stays as it is; a blank entity with 0..0 becomes zombie with 1..1; 3..1
        // becomes 3..3; and -2..5 becomes 1..5.
        assertEquals(List.of(0, 3, 1, 1, 3, 3, 1, 5), List.of(optional.minCount, optional.maxCount,
                empty.minCount, empty.maxCount, inverted.minCount, inverted.maxCount, negative.minCount, negative.maxCount));
        assertEquals("minecraft:zombie", empty.entityId);

        RaidTypeDefinition def = type("mixed", "minecraft:zombie", 1);
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:husk", 0, 2));
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:nothing", 4, 4));
        // With roll 0, the zombie entry gives its one mob, the 0..2 husk entry gives none and is
        // left out, and the unknown entity is skipped.
        assertEquals(List.of(new SpawnInstruction("minecraft:zombie", 1)),
                DynamicRaidTypeManager.resolveSpawnPlan(def, rolling(0), false));
        // A forced count of 7 goes entirely to zombie.
        assertEquals(List.of(new SpawnInstruction("minecraft:zombie", 7)),
                DynamicRaidTypeManager.resolveForcedSpawnPlan(def, 7));
        // The totals skip the unknown entity: the minimum is 1 + 0 = 1 and the maximum is 1 + 2 =
        // 3.
        assertEquals(1, DynamicRaidTypeManager.getTotalMinSpawnCount(def));
        assertEquals(3, DynamicRaidTypeManager.getTotalMaxSpawnCount(def));
    }

    @Test
    void weightedPickHonoursWeightsLevelsAndTime() throws Exception {
        writeFile("{\"id\":\"light\",\"entityId\":\"minecraft:zombie\",\"weight\":1,\"minColonyRaidLevel\":0},"
                + "{\"id\":\"heavy\",\"entityId\":\"minecraft:husk\",\"weight\":3,\"minColonyRaidLevel\":0,\"maxColonyRaidLevel\":50},"
                + "{\"id\":\"off\",\"entityId\":\"minecraft:husk\",\"enabled\":false,\"minColonyRaidLevel\":0},"
                + "{\"id\":\"bad\",\"entityId\":\"minecraft:nothing\",\"minColonyRaidLevel\":0}");
        // At level 10, only light (weight 1) and heavy (weight 3) qualify: off is disabled and bad
        // names an unknown entity. Of the four weight units, roll 0 lands on light and rolls 1 to
        // 3 land on heavy.
        assertEquals("light", DynamicRaidTypeManager.pickRandomEligible(rolling(0), 10).id);
        assertEquals("heavy", DynamicRaidTypeManager.pickRandomEligible(rolling(1), 10).id);
        assertEquals("heavy", DynamicRaidTypeManager.pickRandomEligible(rolling(3), 10).id);
        // Level 51 is above heavy's maximum of 50, which leaves only light.
        assertEquals("light", DynamicRaidTypeManager.pickRandomEligible(rolling(0), 51).id);
        // At world time 6000, none of these raids is allowed by its default time window.
        assertNull(DynamicRaidTypeManager.pickRandomEligible(rolling(0), 10, 6000));
    }

    @Test
    void spawnWindowsSplitTheDayAndWrapPastMidnight() {
        RaidTypeDefinition def = new RaidTypeDefinition();
        // The mode text is trimmed and its case is ignored.
        def.spawnTimeMode = "NIGHT_ONLY ";
        // Night starts at tick 13000, and times past one day wrap, so 37000 counts as 13000.
        assertEquals(List.of(false, true, true), List.of(DynamicRaidTypeManager.isAllowedAtWorldTime(def, 12999),
                DynamicRaidTypeManager.isAllowedAtWorldTime(def, 13000), DynamicRaidTypeManager.isAllowedAtWorldTime(def, 37000)));
        def.spawnTimeMode = "day_only";
        // -1000 wraps to 23000, which is night, so day only refuses it.
        assertEquals(List.of(true, false, false), List.of(DynamicRaidTypeManager.isAllowedAtWorldTime(def, 12999),
                DynamicRaidTypeManager.isAllowedAtWorldTime(def, 13000), DynamicRaidTypeManager.isAllowedAtWorldTime(def, -1000)));
        def.spawnTimeMode = null;
        // With no mode set, allowDaySpawn decides and lets tick 6000 through.
        def.allowDaySpawn = true;
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(def, 6000));
        def.spawnTimeMode = "custom";
        def.spawnTimeStart = 22000;
        def.spawnTimeEnd = 2000;
        // The custom window includes both ends and wraps: 22000, 23999 and 2000 pass, but 2001
        // does not.
        assertEquals(List.of(true, true, true, false), List.of(DynamicRaidTypeManager.isAllowedAtWorldTime(def, 22000),
                DynamicRaidTypeManager.isAllowedAtWorldTime(def, 23999), DynamicRaidTypeManager.isAllowedAtWorldTime(def, 2000),
                DynamicRaidTypeManager.isAllowedAtWorldTime(def, 2001)));
        // With an end past one day, 999 still falls before the start and 23999 is let in.
        def.spawnTimeStart = 1000;
        def.spawnTimeEnd = 30000;
        assertEquals(List.of(false, true), List.of(DynamicRaidTypeManager.isAllowedAtWorldTime(def, 999),
                DynamicRaidTypeManager.isAllowedAtWorldTime(def, 23999)));
    }

    @Test
    void messagePlaceholdersAreFilled() {
        RaidTypeDefinition def = type("night_raid", "minecraft:zombie", 1);
        def.displayName = "Night Raid";
        String template = "{raid}|{location}|{title}|{entity}|{count}|{level}|{wave}|{wave_total}|{wave_name}|{wave_progress}";
        // Traced: title joins the raid name and location with a dash, and entity lists each id
        // without its namespace and with its count. Level -5 shows as 0, wave index 1 shows as 2
        // of 3, and the unnamed wave 2 shows as Wave 2. With 20 initial mobs and 5 alive, 15 are
        // killed, which gives 75.
        assertEquals("Night Raid|North|Night - North|zombie x3, husk x1|4|0|2|3|Wave 2|75",
                DynamicRaidTypeManager.formatRaidMessage(def, template, "Night", "North", -5, 4,
                        List.of(new SpawnInstruction("minecraft:zombie", 3), new SpawnInstruction("minecraft:husk", 1)), 1, 3, 20, 5));
        // With an empty plan, entity falls back to the definition's own entry followed by the
        // total count.
        assertEquals("zombie 1 (4 total)", DynamicRaidTypeManager.formatRaidMessage(def, "{entity}", null, null, 0, 4, List.of()));
        // A blank template falls back to the display name and the location.
        assertEquals("Night Raid - North", DynamicRaidTypeManager.formatRaidMessage(def, " ", null, "North", 0, 0, null));
        // Without a definition, the end message shows unknown for the entity and 1 for the wave
        // total.
        assertEquals("Night|unknown|1", DynamicRaidTypeManager.formatRaidEndMessage(null, "{raid}|{entity}|{wave_total}", "Night", null));
    }
}
