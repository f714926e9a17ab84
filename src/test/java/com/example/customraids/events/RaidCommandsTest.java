/*
 * Checks the customraids and minecoloniescustomraids command trees against one game created in
 * target/games/RaidCommandsTest. It covers replies, tab completions, the saved raid JSON,
 * Brigadier parse errors and permission levels. run keeps only chat lines without their prefix,
 * and saved and entries read the raid file back with Gson to confirm each edit was written. The
 * game and file are shared by all tests, so most tests make their own t_* type ids, and the first
 * test sees the default file before others add to it.
 */
package com.example.customraids.events;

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
import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.client.main.Launcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Only issueLinesOnANewWorld has an Order, so it runs before the others while the file still holds
 * the default zombie_raid type.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RaidCommandsTest {
    private static final Path DIR = Path.of("target", "games", "RaidCommandsTest");
    private static final Path FILE = DIR.resolve("config/mccustomraids-raids.json");
    private static final String RT = "/customraids raidtype ";
    private static Launcher game;

    @BeforeAll
    static void start() throws IOException {
        TestGames.deleteTree(DIR);
        game = new Launcher(DIR);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    private static List<String> run(String line) {
        // Seven characters are cut, the length of "[chat] ". Lines that are not chat are dropped.
        return game.run(line).stream().filter(s -> s.startsWith("[chat] ")).map(s -> s.substring(7)).toList();
    }

    private static void assertSays(String expected, String line) {
        assertEquals(List.of(expected), run(line), line);
    }

    private static List<String> suggest(String line, CommandSourceStack source) {
        // Gets completions from the dispatcher reached through m_129892_().m_82094_() and waits on
        // join for the result. Lines passed here have no leading slash.
        return game.server().m_129892_().m_82094_().getCompletionSuggestions(line, source).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    private static List<String> suggest(String line) {
        // By default, suggestions are those the main player would see.
        return suggest(line, game.player().createCommandSourceStack());
    }

    /** The raid type with that id as the raid file holds it, or null. */
    private static JsonObject saved(String id) throws IOException {
        // Returns the first raidTypes element whose id matches. It returns null for an unknown id,
        // which lets tests assert a type was not saved.
        for (JsonElement type : JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().getAsJsonArray("raidTypes")) {
            if (type.getAsJsonObject().get("id").getAsString().equals(id)) {
                return type.getAsJsonObject();
            }
        }
        return null;
    }

    /** Wave 1's entries of a saved type, as "entity min-max". */
    private static List<String> entries(String id) throws IOException {
        // Reads wave 0 only. The counts print through JsonElement's toString, so 2 and 4 become
        // "2-4".
        return saved(id).getAsJsonArray("waves").get(0).getAsJsonObject().getAsJsonArray("spawnEntries").asList().stream()
                .map(JsonElement::getAsJsonObject)
                .map(e -> e.get("entityId").getAsString() + " " + e.get("minCount") + "-" + e.get("maxCount")).toList();
    }

    private static void add(String id) {
        // The arguments are id, entity, minimum level 10, weight 3, count 2 to 4 and no
        // MineColonies raid, as the list line in the first test shows.
        assertSays("Added raid type: " + id, RT + "add " + id + " minecraft:zombie 10 3 2 4 none");
    }

    @Test
    @Order(1)
    void issueLinesOnANewWorld() throws IOException {
        String zombie = "- zombie_raid name=\"Zombie Raid\" composition=zombie 2-4 enabled=false minLevel=25"
                + " maxLevel=unlimited weight=5 totalCount=2-4 mcRaid=none";
        assertEquals(List.of("Configured raid types: 1", zombie), run(RT + "list"));
        // The id is saved in lower case as skeleton_night, while the display name keeps
        // "Skeleton_Night".
        assertSays("Added raid type: Skeleton_Night", RT + "add Skeleton_Night minecraft:skeleton 10 3 2 4 none");
        // The long root alias edits the same types as customraids.
        assertSays("Added entry to skeleton_night: minecraft:husk 1-2",
                "/minecoloniescustomraids raidtype addentry skeleton_night minecraft:husk 1 2");
        // A maximum below the type's minimum of 10 is rejected.
        assertSays("Maximum colony raid level must be at least 10.", RT + "setmaxlevel skeleton_night 5");
        assertSays("Entry index out of range: 7", RT + "setentry skeleton_night 7 minecraft:zombie 1 1");
        // The reply uses section-sign colour codes. Colony 1 is at raid level 30.
        assertSays("\u00a76=== Colony Info (ID: 1) ===\n\u00a7eRaid Level: \u00a7a30", "/customraids colonyinfo 1");
        assertSays("Could not find colony with ID: 9", "/customraids colonyinfo 9");
        assertSays("Raid type not found: nothing", RT + "remove nothing");
        // totalCount adds the entries' ranges: 2-4 plus 1-2 gives 3-6.
        assertEquals(List.of("Configured raid types: 2", zombie, "- skeleton_night name=\"Skeleton_Night\""
                + " composition=skeleton 2-4, husk 1-2 enabled=true minLevel=10 maxLevel=unlimited weight=3"
                + " totalCount=3-6 mcRaid=none"), run(RT + "list"));
        JsonObject saved = saved("skeleton_night");
        assertEquals(List.of("minecraft:skeleton 2-4", "minecraft:husk 1-2"), entries("skeleton_night"));
        assertEquals(10, saved.get("minColonyRaidLevel").getAsInt());
        assertEquals(3, saved.get("weight").getAsInt());
        // An unlimited maximum is stored by leaving the key out.
        assertFalse(saved.has("maxColonyRaidLevel"));
    }

    @Test
    void addRefusesAnUnknownEntityAndSuggestsIdsAndRaidTypes() throws IOException {
        assertSays("Invalid entity id: minecraft:nothing", RT + "add t_bad minecraft:nothing 10 3 2 4 none");
        assertNull(saved("t_bad"));
        // The typed prefix "hu" narrows the entity suggestions to husk.
        assertEquals(List.of("minecraft:husk"), suggest("customraids raidtype add t_bad hu"));
        assertTrue(suggest("customraids raidtype add t_bad ").containsAll(List.of("minecraft:zombie", "minecraft:witch")));
        // The last argument suggests MineColonies raid names filtered by "pir".
        assertEquals(List.of("drowned_pirate_raid", "pirate_ground_raid", "pirate_raid"),
                suggest("customraids raidtype add t_bad minecraft:zombie 1 1 1 1 pir"));
    }

    @Test
    void colonyInfoSuggestsTheColonies() {
        // Colony ids 1 and 2 exist in the test world.
        assertEquals(List.of("1", "2"), suggest("minecoloniescustomraids colonyinfo "));
    }

    @Test
    void removeDropsTheTypeAndSuggestsIds() throws IOException {
        add("t_remove");
        assertEquals(List.of("t_remove"), suggest("customraids raidtype remove t_r"));
        assertSays("Removed raid type: t_remove", RT + "remove t_remove");
        assertNull(saved("t_remove"));
        assertFalse(suggest("customraids raidtype remove ").contains("t_remove"));
    }

    @Test
    void enableSetsTheFlag() throws IOException {
        add("t_enable");
        assertEquals(List.of("false", "true"), suggest("customraids raidtype enable t_enable "));
        assertSays("Updated enabled=false for t_enable", RT + "enable t_enable false");
        assertFalse(saved("t_enable").get("enabled").getAsBoolean());
        assertSays("Raid type not found: nope", RT + "enable nope true");
    }

    @Test
    void entriesAreAddedRemovedAndReplacedInWaveOne() throws IOException {
        add("t_entries");
        assertSays("Invalid entity id: minecraft:nothing", RT + "addentry t_entries minecraft:nothing 1 2");
        assertSays("Raid type not found: nope", RT + "addentry nope minecraft:husk 1 2");
        assertSays("Added entry to t_entries: minecraft:husk 1-2", RT + "addentry t_entries minecraft:husk 1 2");
        // Indexes start at 0, so entry 1 is the husk added above, now replaced.
        assertSays("Updated entry 1 for t_entries => minecraft:spider 3-5", RT + "setentry t_entries 1 minecraft:spider 3 5");
        assertSays("Invalid entity id: minecraft:nothing", RT + "setentry t_entries 0 minecraft:nothing 3 5");
        assertEquals(List.of("minecraft:zombie 2-4", "minecraft:spider 3-5"), entries("t_entries"));
        // With two entries, 2 is past the end.
        assertSays("Entry index out of range: 2", RT + "removeentry t_entries 2");
        assertSays("Removed entry 0 from t_entries: minecraft:zombie", RT + "removeentry t_entries 0");
        // A wave must keep at least one spawn entry.
        assertSays("Cannot remove the last spawn entry from t_entries", RT + "removeentry t_entries 0");
        assertEquals(List.of("minecraft:spider 3-5"), entries("t_entries"));
    }

    @Test
    void setEntityAndSetCountChangeTheFirstEntry() throws IOException {
        add("t_first");
        assertSays("Added entry to t_first: minecraft:husk 1-2", RT + "addentry t_first minecraft:husk 1 2");
        assertSays("Updated first entry entity for t_first => minecraft:creeper (deprecated: use setentry)",
                RT + "setentity t_first minecraft:creeper");
        assertSays("Updated first entry count for t_first => 4-6 (deprecated: use setentry)", RT + "setcount t_first 4 6");
        // setentity and setcount change only entry 0, and entry 1 keeps husk 1-2.
        assertEquals(List.of("minecraft:creeper 4-6", "minecraft:husk 1-2"), entries("t_first"));
        assertSays("Invalid entity id: minecraft:nothing", RT + "setentity t_first minecraft:nothing");
    }

    @Test
    void levelsKeepMinAtOrBelowMax() throws IOException {
        add("t_level");
        // unlimited is the only word offered where a number can also be typed.
        assertEquals(List.of("unlimited"), suggest("customraids raidtype setmaxlevel t_level "));
        assertSays("Updated minColonyRaidLevel for t_level => 40", RT + "setlevel t_level 40");
        assertSays("Updated maxColonyRaidLevel for t_level => 50", RT + "setmaxlevel t_level 50");
        // The minimum cannot go above the maximum of 50, and the saved values stay at 40 and 50.
        assertSays("Minimum colony raid level must be at most 50.", RT + "setlevel t_level 60");
        assertEquals(40, saved("t_level").get("minColonyRaidLevel").getAsInt());
        assertEquals(50, saved("t_level").get("maxColonyRaidLevel").getAsInt());
        assertSays("Updated maxColonyRaidLevel for t_level => unlimited", RT + "setmaxlevel t_level unlimited");
        assertFalse(saved("t_level").has("maxColonyRaidLevel"));
    }

    @Test
    void weightAndMineColoniesRaidType() throws IOException {
        add("t_misc");
        assertSays("Updated weight for t_misc => 7", RT + "setweight t_misc 7");
        assertEquals(List.of("barbarian_raid"), suggest("customraids raidtype setmcraid t_misc bar"));
        // The reply echoes the input as typed, but the file stores the name in lower case.
        assertSays("Updated minecolonies raid type for t_misc => Pirate_Raid", RT + "setmcraid t_misc Pirate_Raid");
        assertEquals(7, saved("t_misc").get("weight").getAsInt());
        assertEquals("pirate_raid", saved("t_misc").get("minecoloniesRaidType").getAsString());
    }

    @Test
    void reloadReadsTheFileAndABrokenFileBlocksEdits() throws IOException {
        // A type with only an id and a weight gets defaults on reload: name "Hand Made", zombie
        // 1-2, minimum level 75.
        Files.writeString(FILE, "{\"raidTypes\":[{\"id\":\"hand_made\",\"weight\":9}]}");
        assertSays("Custom raid types reloaded.", "/customraids reload");
        assertEquals(List.of("Configured raid types: 1", "- hand_made name=\"Hand Made\" composition=zombie 1-2"
                + " enabled=true minLevel=75 maxLevel=unlimited weight=9 totalCount=1-2 mcRaid=none"), run(RT + "list"));
        String broken = "{\"raidTypes\": [";
        Files.writeString(FILE, broken);
        // A malformed file makes reload fail. Edits and removals then refuse to save, and the file
        // is left byte for byte as it was.
        assertSays("Could not reload raid types. Check the server log and configuration.", "/customraids reload");
        assertSays("Could not save raid types. Check the server log and configuration.", RT + "setweight hand_made 2");
        assertSays("Could not remove raid type. Check the server log and configuration.", RT + "remove hand_made");
        assertEquals(broken, Files.readString(FILE));
        // An empty valid list restores a loadable file for later tests.
        Files.writeString(FILE, "{\"raidTypes\":[]}");
        assertSays("Custom raid types reloaded.", "/customraids reload");
        assertSays("No raid types configured.", RT + "list");
    }

    @Test
    void theParserRefusesBadNumbersAndUnknownWords() {
        // Parser bounds are checked: colonyinfo at least 1, weight at most 1000, entry index at
        // most 99 and maxlevel at least 0.
        assertEquals(List.of("Integer must not be less than 1, found 0", "...olonyinfo 0<--[HERE]"),
                run("/customraids colonyinfo 0"));
        assertEquals("Integer must not be more than 1000, found 1001", run(RT + "setweight x 1001").get(0));
        assertEquals("Integer must not be more than 99, found 100", run(RT + "removeentry x 100").get(0));
        assertEquals("Integer must not be less than 0, found -1", run(RT + "setmaxlevel x -1").get(0));
        assertEquals("Expected integer", run("/customraids colonyinfo abc").get(0));
        assertEquals("Invalid boolean, expected 'true' or 'false' but found 'maybe'", run(RT + "enable x maybe").get(0));
        // An unknown literal after raidtype fails at that word.
        assertEquals(List.of("Incorrect argument for command", "... raidtype frob<--[HERE]"), run(RT + "frob"));
        assertEquals("Unknown or incomplete command, see below for error", run(RT + "add x").get(0));
    }

    @Test
    void onlyLevelTwoMayUseEitherRoot() {
        // Guest is added with permission level 1 and Mod with level 2.
        ServerPlayer guest = game.server().addPlayer("Guest", 1, 0, 64, 0);
        ServerPlayer mod = game.server().addPlayer("Mod", 2, 0, 64, 0);
        for (String root : List.of("customraids", "minecoloniescustomraids")) {
            // For the guest, m_230957_ returns 0 and the reply says unknown command, so the tree
            // is hidden rather than refused. For Mod it returns 1.
            assertEquals(0, game.server().m_129892_().m_230957_(guest.createCommandSourceStack(), root + " reload"));
            assertEquals(List.of("Unknown or incomplete command, see below for error", root + " reload<--[HERE]"),
                    guest.drainMessages());
            assertEquals(1, game.server().m_129892_().m_230957_(mod.createCommandSourceStack(), root + " reload"));
            assertEquals(List.of("Custom raid types reloaded."), mod.drainMessages());
            // Mod is offered the five subcommands in alphabetical order. The guest is offered
            // none.
            assertEquals(List.of("colonyinfo", "force", "forcecolony", "raidtype", "reload"),
                    suggest(root + " ", mod.createCommandSourceStack()));
            assertEquals(List.of(), suggest(root + " ", guest.createCommandSourceStack()));
        }
        // From an empty line, Mod's suggestions are just the two roots, and the guest gets none.
        assertEquals(List.of("customraids", "minecoloniescustomraids"), suggest("", mod.createCommandSourceStack()));
        assertEquals(List.of(), suggest("", guest.createCommandSourceStack()));
    }
}
