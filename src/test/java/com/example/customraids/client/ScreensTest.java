/*
 * Drives the mod's screens in one shared game through text commands. Each test checks both what
 * the look dump shows and what is saved to the raids JSON and the common TOML. The game starts
 * once for the class. Before each test the raids file is rewritten to the defaults captured at
 * start and reloaded, so raid edits do not leak between tests; the common TOML is not reset. The
 * helpers find widgets by quoted label, click their centres and read raids back from the file.
 */
package com.example.customraids.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.TestGames;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Launcher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreensTest {
    private static final Path DIR = Path.of("target", "games", "ScreensTest");
    private static final Path RAIDS = DIR.resolve("config/mccustomraids-raids.json");
    private static final Minecraft MC = Minecraft.m_91087_();
    private static Launcher game;
    private static String defaults;

    @BeforeAll
    static void start() throws IOException {
        // Removes a previous run's folder so that the freshly seeded raids file becomes the
        // defaults.
        TestGames.deleteTree(DIR);
        game = new Launcher(DIR);
        game.run("/customraids reload");
        // Captured after the first reload so later tests restore exactly this seeded content.
        defaults = Files.readString(RAIDS);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @BeforeEach
    void freshRaids() throws IOException {
        MC.m_91152_(null);
        // The file is rewritten before the reload so the reload picks up the defaults rather than
        // the last test's saves.
        Files.writeString(RAIDS, defaults);
        game.run("/customraids reload");
    }

    private static List<String> look() {
        return game.run("look");
    }

    private static boolean shows(String part) {
        return look().stream().anyMatch(line -> line.contains(part));
    }

    private static List<String> click(String label, int nth) {
        // A line matches only when the quoted label is followed by a space, so "Remove" does not
        // match "Remove leftover mobs: Off". nth picks among same-named widgets in dump order, as
        // with the several "+" and "-" buttons.
        String[] w = look().stream().filter(l -> l.startsWith("[widget] ") && l.contains(" \"" + label + "\" "))
                .skip(nth).findFirst().orElseThrow(() -> new AssertionError("no widget " + label)).split(" ");
        // Splitting on spaces puts x, y, width and height at positions 2 to 5, and the click lands
        // on the centre. For "[widget] Button 26 136 588 20" that is 26 + 294 = 320 and 136 + 10 =
        // 146.
        return game.run("click " + (Integer.parseInt(w[2]) + Integer.parseInt(w[4]) / 2) + " "
                + (Integer.parseInt(w[3]) + Integer.parseInt(w[5]) / 2));
    }

    private static List<String> click(String label) {
        return click(label, 0);
    }

    /**
     * Finds a field by its current text, deletes that many characters, then types the new text. An
     * empty text leaves the field blank, which the validation test relies on.
     */
    private static void retype(String value, String text) {
        click(value);
        for (int i = 0; i < value.length(); i++) game.run("key backspace");
        if (!text.isEmpty()) game.run("type " + text);
    }

    private static JsonObject raid(String id) throws IOException {
        // Reads the file on every call, so it sees what the screens last saved; returns null when
        // no raid has the id.
        for (JsonElement e : JsonParser.parseString(Files.readString(RAIDS)).getAsJsonObject().getAsJsonArray("raidTypes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject wave(String id, int index) throws IOException {
        return raid(id).getAsJsonArray("waves").get(index).getAsJsonObject();
    }

    @Test
    void settingsScreenTogglesStepsWithinBoundsAndSavesOnDoneAndEscape() throws IOException {
        Path toml = DIR.resolve("config/mccustomraids-common.toml");
        game.run("config");
        assertTrue(shows("[screen] Minecolonies CustomRaids - General Settings"));
        click("Enable Custom Raids: ON");
        // Index 0 of "-" is the minimum nights, already at its -1 floor, so it stays -1.
        click("-", 0);
        // The third "-" is minimum entities, held at its floor of 1; the fourth "+" raises maximum
        // entities from 3 to 4.
        click("-", 2);
        click("+", 3);
        assertTrue(shows("\"Min Nights (-1=MC): -1\"") && shows("\"Min Entities: 1\"") && shows("\"Max Entities: 4\""));
        click("Done");
        assertNull(MC.f_91080_);
        String saved = Files.readString(toml);
        assertTrue(saved.contains("enableCustomRaids = false") && saved.contains("maxEntitiesPerRaid = 4"), saved);

        game.run("config");
        click("Page 1/2");
        assertTrue(shows("\"Boss Bar Radius: 128\""));
        // One step raises the boss bar radius by 16, from 128 to 144, and Escape saves it just as
        // Done does.
        click("+", 0);
        game.run("key escape");
        assertTrue(Files.readString(toml).contains("raidBossBarRadiusBlocks = 144"));

        game.run("config");
        // The editor opened from settings returns to the settings screen on Close rather than
        // closing.
        click("Raid Editor");
        assertTrue(shows("[screen] Raid Editor"));
        click("Close");
        assertTrue(shows("[screen] Minecolonies CustomRaids - General Settings"));
    }

    @Test
    void raidEditorShowsPlainTextAndSavesTheRaidTab() throws IOException {
        // Key h opens the raid editor on the seeded Zombie Raid.
        game.run("key h");
        List<String> look = look();
        for (String label : List.of("New", "Raid", "Schedule", "Messages", "Commands", "Zombie Raid", "Delete", "Enable",
                "Waves (1)", "Test", "Save", "Close")) {
            assertTrue(look.stream().anyMatch(l -> l.contains(" \"" + label + "\" ")), label);
        }
        // No line may show a raw translation key, so every label must be plain text.
        assertTrue(look.stream().noneMatch(l -> l.contains("raid_editor.") || l.contains("wave_editor.")), look.toString());
        click("Zombie Raid");
        // Typing appends to the clicked name field, giving "Zombie Raid II".
        game.run("type  II");
        click("Enable");
        // The first empty-labelled widget is the blank maximum level field, as the saved value of
        // 60 shows. The minimum stays 25, hence "Levels 25 to 60".
        click("", 0);
        game.run("type 60");
        // Weight goes from 5 to 9.
        retype("5", "9");
        click("Save");
        assertTrue(shows("Saved.") && shows("Levels 25 to 60") && shows("\"Disable\""));
        JsonObject raid = raid("zombie_raid");
        assertEquals("Zombie Raid II", raid.get("displayName").getAsString());
        assertTrue(raid.get("enabled").getAsBoolean());
        assertEquals(60, raid.get("maxColonyRaidLevel").getAsInt());
        assertEquals(9, raid.get("weight").getAsInt());
    }

    @Test
    void scheduleMessagesAndCommandsTabsSave() throws IOException {
        game.run("key h");
        click("Schedule");
        // The mode button cycles through night only, day only, and day and night, then a custom
        // window whose start 0 and end 12000 fields are edited next; it is saved as custom.
        click("Night only");
        click("Day only");
        click("Day and night");
        // A window from 22000 to 2000 wraps past midnight.
        retype("0", "22000");
        retype("12000", "2000");
        click("Messages");
        click("A {raid} has begun near your colony!");
        // Appended to the existing chat message.
        game.run("type  Hold!");
        click("Commands");
        click("", 0);
        game.run("type say hi");
        // Enter starts a new line in the commands field, and each line is saved as one array
        // element.
        game.run("key enter");
        game.run("type say bye");
        click("Save");
        JsonObject raid = raid("zombie_raid");
        assertEquals("custom", raid.get("spawnTimeMode").getAsString());
        assertEquals(22000, raid.get("spawnTimeStart").getAsInt());
        assertEquals(2000, raid.get("spawnTimeEnd").getAsInt());
        assertEquals("A {raid} has begun near your colony! Hold!", raid.get("chatMessage").getAsString());
        assertEquals("[\"say hi\",\"say bye\"]", raid.get("victoryCommands").toString());
    }

    @Test
    void newChooseAndDeleteWithConfirmation() throws IOException {
        game.run("key h");
        click("New");
        // New saves the raid at once: custom_raid_1 is in the file before any Save.
        assertTrue(shows("\"Custom Raid 1\"") && raid("custom_raid_1") != null);
        click("Choose Raid");
        assertTrue(shows("[screen] Choose Raid"));
        String row = look().stream().filter(l -> l.endsWith(" Zombie Raid")).findFirst().orElseThrow();
        // Fields 1 and 2 of the row line serve as the click point.
        game.run("click " + row.split(" ")[1] + " " + row.split(" ")[2]);
        click("Open");
        assertTrue(shows("\"Zombie Raid\""));
        // The first Delete only opens a confirmation and Cancel keeps the raid. Later, the second
        // Delete, pressed on the confirmation, removes it.
        click("Delete");
        assertTrue(shows("[screen] Delete Zombie Raid?"));
        click("Cancel");
        assertTrue(raid("zombie_raid") != null && shows("\"Zombie Raid\""));
        click("Delete");
        click("Delete");
        assertNull(raid("zombie_raid"));
        // After the deletion, the editor moves to the remaining raid.
        assertTrue(shows("[screen] Raid Editor") && shows("\"Custom Raid 1\""));
    }

    @Test
    void testButtonSavesAndSendsTheForceCommand() throws IOException {
        game.run("key h");
        // Test is inactive while the raid is disabled.
        assertTrue(shows("\"Test\" inactive"));
        click("Enable");
        // One click both saves the enabled raid and starts it; the returned output holds a chat
        // line naming zombie.
        List<String> out = click("Test");
        assertNull(MC.f_91080_);
        assertTrue(raid("zombie_raid").get("enabled").getAsBoolean());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] ") && l.toLowerCase().contains("zombie")), out.toString());
        game.run("kill");
    }

    @Test
    void waveEditorAddsDuplicatesRemovesNamesAndWrapsWaves() throws IOException {
        game.run("key h");
        click("New");
        // A new raid starts with a single wave.
        click("Waves (1)");
        assertTrue(shows("[screen] Wave Editor") && shows("Wave 1 of 1"));
        click("Add wave");
        // Adding a wave is saved immediately.
        assertEquals(2, raid("custom_raid_1").getAsJsonArray("waves").size());
        click("", 0);
        game.run("type Second");
        // Duplicate copies the current wave, now named Second, to the end as wave 3.
        click("Duplicate");
        assertTrue(shows("Wave 3 of 3: Second"));
        assertEquals("Second", wave("custom_raid_1", 2).get("displayName").getAsString());
        // Navigation wraps both ways: > from 3 goes to 1, and < from 1 goes back to 3.
        click(">");
        assertTrue(shows("Wave 1 of 3"));
        click("<");
        assertTrue(shows("Wave 3 of 3"));
        // Removing wave 3 leaves 2 of 2, which is the original Second.
        click("Remove", 0);
        assertTrue(shows("Wave 2 of 2: Second"));
        assertEquals(2, raid("custom_raid_1").getAsJsonArray("waves").size());
    }

    @Test
    void compositionRowsSuggestApplyAndStepCounts() throws IOException {
        game.run("key h");
        click("Waves (1)");
        // Replacing zombie with the fragment ske shows a suggestion, and Enter takes it and saves
        // the full id.
        retype("minecraft:zombie", "ske");
        assertTrue(shows(" -> minecraft:skeleton"));
        game.run("key enter");
        assertEquals("minecraft:skeleton", wave("zombie_raid", 0).getAsJsonArray("spawnEntries").get(0).getAsJsonObject().get("entityId").getAsString());
        retype("minecraft:skeleton", "minecraft:hu");
        assertTrue(look().stream().anyMatch(l -> l.endsWith(" sk")));
        // Apply saves the typed id as husk.
        click("Apply");
        click("+", 0);
        click("-", 1);
        click("-", 1);
        assertTrue(shows("Min: 3") && shows("Max: 3"));
        // With both counts at 3, raising the minimum to 4 also raises the maximum to 4, as the
        // saved entry shows.
        click("+", 0);
        JsonObject entry = wave("zombie_raid", 0).getAsJsonArray("spawnEntries").get(0).getAsJsonObject();
        assertEquals("minecraft:husk", entry.get("entityId").getAsString());
        assertEquals(4, entry.get("minCount").getAsInt());
        assertEquals(4, entry.get("maxCount").getAsInt());
        click("Add mob");
        assertEquals(2, wave("zombie_raid", 0).getAsJsonArray("spawnEntries").size());
        // The second Remove takes out the husk row, leaving one entry.
        click("Remove", 1);
        assertEquals(1, wave("zombie_raid", 0).getAsJsonArray("spawnEntries").size());
        assertFalse(shows("minecraft:husk"));
    }

    @Test
    void advancedTabSavesEachFieldAndScrolls() throws IOException {
        game.run("key h");
        click("Waves (1)");
        click("Advanced");
        // The advance mode cycles through its labels to "Whichever comes first", which is saved as
        // any.
        click("All mobs are defeated");
        click("Enough mobs are killed");
        click("The time limit is up");
        // The 250 typed here is saved as a killPercent of 100.
        retype("0", "250");
        retype("0", "90");
        retype("5", "12");
        click("Remove leftover mobs: Off");
        assertTrue(shows("[widget] Button 26 136 588 20 \"Whichever comes first\""));
        // Three scroll notches move the same button from y 136 to y 64, which is 72 pixels or 24
        // per notch.
        for (int i = 0; i < 3; i++) game.run("scroll 300 300 -1");
        assertTrue(shows("[widget] Button 26 64 588 20 \"Whichever comes first\""));
        // The first empty field is the wave's end message; once it is filled, the next empty one
        // is the end commands field.
        click("", 0);
        game.run("type Wave {wave} done");
        click("", 0);
        game.run("type say one");
        game.run("key enter");
        game.run("type say two");
        // Escape leaves the wave editor for the raid editor and keeps the wave edits, which are
        // read back from the file below.
        game.run("key escape");
        assertTrue(shows("[screen] Raid Editor"));
        JsonObject wave = wave("zombie_raid", 0);
        assertEquals("any", wave.get("advanceMode").getAsString());
        assertEquals(100, wave.get("killPercent").getAsInt());
        assertEquals(90, wave.get("maxDurationSeconds").getAsInt());
        assertEquals(12, wave.get("interWaveDelaySeconds").getAsInt());
        assertTrue(wave.get("despawnRemainingOnNextWave").getAsBoolean());
        assertEquals("Wave {wave} done", wave.get("endMessage").getAsString());
        assertEquals("[\"say one\",\"say two\"]", wave.get("endCommands").toString());
    }

    @Test
    void invalidNumbersRangesAndTicksRefuseToSaveAndSwitchTab() throws IOException {
        game.run("key h");
        // Clearing the minimum level makes the Raid tab invalid. Save from the Schedule tab then
        // switches back to the Raid tab, shows the message and writes nothing.
        retype("25", "");
        click("Schedule");
        click("Save");
        assertTrue(shows("\"Raid\" inactive") && shows("Enter whole numbers; weight must be 1 or more."));
        click("", 0);
        game.run("type 50");
        // With a minimum of 50 and a maximum of 10, the range check fails.
        click("", 0);
        game.run("type 10");
        click("Messages");
        click("Save");
        assertTrue(shows("\"Raid\" inactive") && shows(" The maximum level is below the minimum."));
        // A blank maximum passes, so the next failure comes from the schedule.
        retype("10", "");
        click("Schedule");
        click("Night only");
        click("Day only");
        click("Day and night");
        // 24000 is one past the last valid tick, so Save from the Raid tab jumps to Schedule.
        retype("0", "24000");
        click("Raid");
        click("Save");
        assertTrue(shows("\"Schedule\" inactive") && shows("Ticks must be whole numbers from 0 to 23999."));
        // None of the refused saves reached the file: the level and the night-only mode are still
        // the seeded values.
        assertEquals(25, raid("zombie_raid").get("minColonyRaidLevel").getAsInt());
        assertEquals("night_only", raid("zombie_raid").get("spawnTimeMode").getAsString());
    }

    @Test
    void closingWithUnsavedChangesAsksBeforeDiscarding() throws IOException {
        game.run("key h");
        click("Close");
        assertNull(MC.f_91080_);
        game.run("key h");
        // Close without edits closes at once; after typing, Escape asks first.
        click("Zombie Raid");
        game.run("type !");
        assertTrue(shows("Unsaved changes"));
        game.run("key escape");
        assertTrue(shows("[screen] Discard changes?"));
        click("Cancel");
        assertTrue(shows("\"Zombie Raid!\""));
        click("Close");
        // Discard closes without saving, so the file keeps the old name.
        click("Discard");
        assertNull(MC.f_91080_);
        assertEquals("Zombie Raid", raid("zombie_raid").get("displayName").getAsString());
    }

    @Test
    void pickerFiltersByNameOrIdAndTakesEnterUpAndDown() {
        game.run("key h");
        click("New");
        click("New");
        click("Choose Raid");
        // The picker opens with three raids and the newest one selected.
        assertTrue(shows("rows 3 selected \"Custom Raid 2 (custom_raid_2)\""));
        game.run("key up");
        assertTrue(shows("selected \"Custom Raid 1 (custom_raid_1)\""));
        game.run("key down");
        game.run("key down");
        assertTrue(shows("selected \"Custom Raid 2 (custom_raid_2)\""));
        // Typed text filters by id as well as by name.
        game.run("type raid_2");
        assertTrue(shows("rows 1 selected \"Custom Raid 2 (custom_raid_2)\""));
        // Six backspaces remove raid_2.
        for (int i = 0; i < 6; i++) game.run("key backspace");
        game.run("type zomx");
        assertTrue(shows("rows 0 selected \"none\"") && shows("No raids match.") && shows("\"Open\" inactive"));
        // Enter does nothing while no row matches; after one backspace, zom matches Zombie Raid
        // and Enter opens it.
        game.run("key enter");
        assertTrue(shows("[screen] Choose Raid"));
        game.run("key backspace");
        game.run("key enter");
        assertTrue(shows("[screen] Raid Editor") && shows("\"Zombie Raid\""));
    }

    @Test
    void remoteConnectionGetsAnAlertAndAMessage() {
        // Runs the client without the shared server, the remote case this test covers; the finally
        // block restores that server so later tests run as before.
        MC.startIntegrated(null, game.player());
        try {
            game.run("config");
            // Config shows only an alert screen, and key h opens nothing but an overlay message.
            assertTrue(shows("[screen] CustomRaids") && shows("Raid settings can only be edited in single-player."));
            click("Back");
            assertNull(MC.f_91080_);
            game.run("key h");
            assertNull(MC.f_91080_);
            assertTrue(shows("[overlay] Raid settings can only be edited in single-player."));
        } finally {
            MC.startIntegrated(game.server(), game.player());
        }
    }
}
