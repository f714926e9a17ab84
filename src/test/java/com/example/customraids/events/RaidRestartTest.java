/*
 * Checks that a raid saved to the active-raids data file carries on after a server restart, that
 * one bad snapshot makes the whole restore fail, and that a file of another version or one that
 * cannot be read is left alone. Each test first calls savedRaid to build a fresh world, then edits
 * or replaces the data file and starts a new Launcher on the same game directory through restart.
 * Run holds the printed lines and the count of non-player entities, and bars counts the boss-bar
 * lines, which the tests read as the number of raids in play.
 */
package com.example.customraids.events;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.example.customraids.TestGames.deleteTree;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.main.Launcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RaidRestartTest {
    /**
     * All tests share this directory; it is deleted once before they run, so each test rebuilds
     * its world through savedRaid.
     */
    private static final Path GAME = Path.of("target", "games", "RaidRestartTest");
    private static final Path DAT = GAME.resolve("world/data/mccustomraids_active_raids.dat");

    /**
     * mobs counts every non-player entity in the level after the last line, so zombies of both
     * restored and newly forced raids add to it.
     */
    private record Run(List<String> out, long mobs) {
        long bars() {
            return out.stream().filter(line -> line.startsWith("[bossbar] ")).count();
        }
    }

    @BeforeAll
    static void clean() throws IOException {
        deleteTree(GAME);
    }

    /** A new world where a 3-zombie raid runs for 40 ticks before the server stops; its saved raid. */
    private static CompoundTag savedRaid() throws IOException {
        // Only the world folder is deleted, so whatever else sits under GAME carries over between
        // tests.
        deleteTree(GAME.resolve("world"));
        Launcher launcher = new Launcher(GAME);
        launcher.run("/customraids raidtype enable zombie_raid true");
        launcher.run("/customraids force zombie_raid 3");
        launcher.run("tick 40");
        launcher.close();
        // The file is written when the launcher closes; the tests take the first entry of its
        // raids list as the one forced raid.
        return ((ListTag) NbtIo.read(DAT).m_128423_("raids")).m_128728_(0);
    }

    private static Run restart(String... lines) {
        Launcher launcher = new Launcher(GAME);
        List<String> out = new ArrayList<>();
        try {
            for (String line : lines) out.addAll(launcher.run(line));
            // Entities are counted before the finally block, since closing the launcher stops the
            // server.
            return new Run(out, launcher.server().m_129783_().getAllEntities().stream()
                    .filter(entity -> !(entity instanceof Player)).count());
        } finally {
            launcher.close();
        }
    }

    /**
     * Returns the exact bytes written, so a later check can compare the file byte for byte.
     */
    private static byte[] writeRaids(CompoundTag... raids) throws IOException {
        CompoundTag data = new CompoundTag();
        data.m_128405_("version", 1);
        data.m_128365_("raids", list(raids));
        NbtIo.write(data, DAT);
        return Files.readAllBytes(DAT);
    }

    private static ListTag list(Object... tags) {
        ListTag list = new ListTag();
        // UUIDs are turned into tags through NbtUtils.m_129226_; any other argument must be a
        // CompoundTag or the cast throws.
        for (Object tag : tags) list.add(tag instanceof UUID id ? NbtUtils.m_129226_(id) : (CompoundTag) tag);
        return list;
    }

    @Test
    void aRaidGoesOnToVictoryAfterTheServerRestarts() throws IOException {
        savedRaid();
        Launcher launcher = new Launcher(GAME);
        try {
            launcher.run("tick 20");
            List<String> before = launcher.run("look");
            // Twenty ticks after the restart the restored raid's boss bar must still end in 1.0.
            assertTrue(before.stream().anyMatch(line -> line.matches("\\[bossbar] Zombie Raid - .* 1\\.0")), before.toString());
            launcher.run("kill");
            List<String> after = new ArrayList<>(launcher.run("tick 40"));
            after.addAll(launcher.run("look"));
            assertTrue(after.stream().anyMatch(line -> line.matches("\\[chat] Zombie Raid - .* has been defeated!")), after.toString());
            assertTrue(after.stream().noneMatch(line -> line.startsWith("[bossbar]")), after.toString());
        } finally {
            launcher.close();
        }
        // After the victory and the server stop, the raids list is empty, so a defeated raid is
        // not saved again.
        assertEquals(List.of(), NbtIo.read(DAT).m_128423_("raids"));
    }

    @Test
    void aBadSnapshotRefusesTheWholeRestoreAndLeavesTheFileAsItWas() throws IOException {
        CompoundTag good = savedRaid();
        // other becomes a second raid that passes on its own: a new uuid, no members, living mobs
        // or behavior starts, waiting between waves until tick 1,000,000, and a definition whose
        // first wave is appended once more.
        CompoundTag other = good.m_6426_();
        other.m_128362_("raidUuid", UUID.randomUUID());
        for (String key : List.of("members", "livingCombatMobs", "behaviorStarts")) other.m_128365_(key, list());
        other.m_128359_("waveState", "INTERSTITIAL");
        other.m_128356_("interWaveUntilTick", 1_000_000L);
        JsonObject definition = JsonParser.parseString(other.m_128461_("definition")).getAsJsonObject();
        definition.getAsJsonArray("waves").add(definition.getAsJsonArray("waves").get(0));
        other.m_128359_("definition", definition.toString());
        writeRaids(good, other);
        // Baseline: both raids restore and show 2 bars, so any refusal below comes from the added
        // fault alone.
        Run restored = restart("tick 20", "look");
        assertEquals(2, restored.bars(), restored.out().toString());

        // Each fault changes one copy of other while good stays as it is, yet 0 bars are expected,
        // so a single bad snapshot blocks every raid in the file.
        Map<String, Consumer<CompoundTag>> faults = Map.of(
                "duplicate raid", raid -> raid.m_128365_("raidUuid", good.m_128423_("raidUuid")),
                "duplicate member", raid -> raid.m_128365_("retainedMembers", good.m_128423_("members").m_6426_()),
                "wrong tag type", raid -> raid.m_128365_("waveIndex", new StringTag("0")),
                "unknown dimension", raid -> raid.m_128359_("dimension", "minecraft:the_nether"),
                "interstitial with members", raid -> raid.m_128365_("members", list(UUID.randomUUID())));
        for (Map.Entry<String, Consumer<CompoundTag>> fault : faults.entrySet()) {
            CompoundTag bad = other.m_6426_();
            fault.getValue().accept(bad);
            byte[] before = writeRaids(good, bad);
            Run refused = restart("tick 20", "look");
            assertEquals(0, refused.bars(), fault.getKey());
            // The 3 zombies saved with the world still load as entities even though no raid takes
            // them back.
            assertEquals(3, refused.mobs(), fault.getKey());
            assertArrayEquals(before, Files.readAllBytes(DAT), fault.getKey());
        }
    }

    @Test
    void anotherVersionsOrUnreadableFileStaysReadOnlyAndUntouched() throws IOException {
        savedRaid();
        CompoundTag data = NbtIo.read(DAT);
        data.m_128405_("version", 2);
        NbtIo.write(data, DAT);
        // Starts at the 3 zombies saved with the world; each pass forces 3 more without a reset,
        // so the expected counts are 6, then 9.
        long mobs = 3;
        for (byte[] before : List.of(Files.readAllBytes(DAT), "not a tag".getBytes(StandardCharsets.UTF_8))) {
            Files.write(DAT, before);
            Run run = restart("/customraids force zombie_raid 3", "tick 20", "look");
            assertEquals(1, run.bars(), run.out().toString());
            assertEquals(mobs += 3, run.mobs());
            // The file keeps its bytes even though a raid ran, so nothing is saved over a file the
            // code cannot use.
            assertArrayEquals(before, Files.readAllBytes(DAT));
        }
    }

    @Test
    void anOrphanMemberIsDiscardedWhenItJoins() throws IOException {
        savedRaid();
        // Without the data file, the saved zombies have no raid to own them; after one tick none
        // are left.
        Files.delete(DAT);
        assertEquals(0, restart("tick 1").mobs());
    }
}
