/*
 * Edits a single wave of one raid type stored by DynamicRaidTypeManager, inside a centred panel
 * with fixed header controls above a scrollable content area. Each edit follows the same path:
 * fetch the raid with copyById, copy the text fields into the selected wave with
 * flushWaveFieldsFromUi, apply the change, write the whole raid back through saveRaid, and on
 * success rebuild every widget with refreshWidgets. waveIndex, the advanced tab flag and
 * contentScroll survive rebuilds, while the field references are reset and reassigned on each
 * build. Widgets registered through addContent are kept in contentWidgets, so scrolling, clipping
 * and click routing can treat them apart from the header buttons.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

public class WaveConfigScreen extends Screen {
    /**
     * Caps for the panel size; a smaller screen shrinks the panel to its own size minus PADDING,
     * so a 500-pixel-wide screen gives a 488-pixel panel.
     */
    private static final int MAX_PANEL_WIDTH = 640;
    private static final int MAX_PANEL_HEIGHT = 440;
    private static final int PADDING = 12;
    private static final int FIELD_HEIGHT = 20;
    /**
     * Vertical advance per labelled field: the label sits at y and the field at y + 12 with
     * FIELD_HEIGHT, which leaves a 6-pixel gap before the next label (12 + 20 + 6 = 38).
     */
    private static final int FIELD_STEP = 38;

    private final Screen parent;
    private final String raidTypeId;
    /**
     * May briefly hold -1 or the wave count after the arrow buttons are used; getWave wraps it
     * back into range.
     */
    private int waveIndex;

    /**
     * Kept only so the Enter key handler can find a row whose mob field has focus.
     */
    private final List<SpawnEntryEditorRow> spawnEntryRows = new ArrayList<>();
    private EditBox waveNameField;
    private EditBox killPercentField;
    private EditBox maxDurationField;
    private EditBox interWaveDelayField;
    private EditBox endMessageField;
    private MultiLineEditBox endCommandsField;

    /**
     * Pixel offset in the range 0 to maxContentScroll. Content widgets are physically moved by it,
     * while cards and labels keep unscrolled coordinates and subtract it when drawn.
     */
    private int contentScroll;
    private int maxContentScroll;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private boolean advanced;
    /**
     * Bounds of the scrollable region, recomputed from the panel on every rebuild.
     */
    private int contentTop;
    private int contentBottom;
    private int contentLeft;
    private int contentRight;
    /**
     * Everything added through addContent; scrolling, visibility culling and click routing all
     * check membership here.
     */
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Labels and cards are drawn by hand in the render override, not registered as widgets.
     */
    private final List<Label> labels = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();

    /**
     * Starts on the first wave and, because advanced defaults to false, on the composition tab.
     */
    public WaveConfigScreen(Screen parent, String raidTypeId) {
        super(text("title"));
        this.parent = parent;
        this.raidTypeId = raidTypeId;
        this.waveIndex = 0;
    }

    /**
     * A null help means no tooltip; addQuantityLabel uses the full text as help only when it had
     * to shorten the label.
     */
    private record Label(Component text, Component help, int x, int y) {}
    private record Card(int x, int y, int width, int height) {}

    @Override
    protected void m_7856_() {
        refreshWidgets();
    }

    /**
     * Read-only lookup through getById, used by rendering and when leaving the screen; editing
     * paths use copyById instead.
     */
    private DynamicRaidTypeManager.RaidTypeDefinition getRaid() {
        return DynamicRaidTypeManager.getById(this.raidTypeId);
    }

    private DynamicRaidTypeManager.RaidWaveDefinition getWave() {
        return getWave(getRaid());
    }

    /**
     * Wraps waveIndex in place with floorMod, so the value stays corrected for later callers: with
     * 3 waves, -1 becomes 2 and 3 becomes 0. Returns null when the raid or its wave list is
     * missing or empty.
     */
    private DynamicRaidTypeManager.RaidWaveDefinition getWave(DynamicRaidTypeManager.RaidTypeDefinition raid) {
        if (raid == null || raid.waves == null || raid.waves.isEmpty()) return null;
        this.waveIndex = Math.floorMod(this.waveIndex, raid.waves.size());
        return raid.waves.get(this.waveIndex);
    }

    /**
     * Rebuilds all widgets and drawn elements from the current raid data. It also re-applies the
     * previous scroll offset, so callers that want the top reset contentScroll first.
     */
    private void refreshWidgets() {
        this.m_7522_(null);
        this.m_7897_(false);
        this.m_169413_();
        this.spawnEntryRows.clear();
        this.contentWidgets.clear();
        this.labels.clear();
        this.cards.clear();
        // Field references are dropped so that flushWaveFieldsFromUi only reads fields belonging
        // to the layout about to be built; fields on the hidden tab stay null.
        this.waveNameField = null;
        this.killPercentField = null;
        this.maxDurationField = null;
        this.interWaveDelayField = null;
        this.endMessageField = null;
        this.endCommandsField = null;

        // Worked layout for an 854 x 480 screen: panel 640 x 440 at (107, 20), contentTop 130,
        // contentBottom 448.
        this.panelWidth = Math.min(MAX_PANEL_WIDTH, this.f_96543_ - PADDING);
        this.panelHeight = Math.min(MAX_PANEL_HEIGHT, this.f_96544_ - PADDING);
        this.panelX = (this.f_96543_ - this.panelWidth) / 2;
        this.panelY = (this.f_96544_ - this.panelHeight) / 2;
        this.contentLeft = this.panelX + PADDING;
        this.contentRight = this.panelX + this.panelWidth - PADDING;
        // 110 places the content below the tab row, which runs from panelY + 84 to panelY + 104,
        // and below the tab underline drawn at panelY + 103.
        this.contentTop = this.panelY + 110;
        this.contentBottom = this.panelY + this.panelHeight - PADDING;
        int x = this.contentLeft;
        int contentWidth = this.contentRight - x;

        // Added before the null check so the back button exists even when the raid or wave is
        // missing; it runs m_7379_.
        this.m_142416_(new RaidEditorButton(text("back"), this.contentRight - 62, this.panelY + 8, 62, FIELD_HEIGHT, false, this::m_7379_));

        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        this.maxContentScroll = 0;
        // With no wave, only the back button is built and maxContentScroll stays 0; the render
        // override then shows the "missing" text.
        if (wave == null) return;

        int selectorY = this.panelY + 34;
        // The arrows pass waveIndex - 1 or + 1 without bounds checks; getWave wraps the result
        // during the rebuild.
        Button previousWave = this.m_142416_(new RaidEditorButton(Component.m_237113_("<"), x, selectorY, 24, FIELD_HEIGHT, false, () -> this.selectWave(this.waveIndex - 1)));
        previousWave.m_257544_(Tooltip.m_257550_(text("previous")));
        Button nextWave = this.m_142416_(new RaidEditorButton(Component.m_237113_(">"), this.contentRight - 24, selectorY, 24, FIELD_HEIGHT, false, () -> this.selectWave(this.waveIndex + 1)));
        nextWave.m_257544_(Tooltip.m_257550_(text("next")));
        // Both arrows and the remove button get this flag only when there is more than one wave;
        // removeWave applies the same limit.
        previousWave.f_93623_ = raid.waves.size() > 1;
        nextWave.f_93623_ = raid.waves.size() > 1;

        int actionsY = this.panelY + 58;
        // Three buttons share the width with two 4-pixel gaps, and the remove button takes what is
        // left, including rounding: contentWidth 616 gives 202, 202 and 204.
        int actionWidth = (contentWidth - 8) / 3;
        this.m_142416_(new RaidEditorButton(text("add_wave"), x, actionsY, actionWidth, FIELD_HEIGHT, false, this::addWave));
        this.m_142416_(new RaidEditorButton(text("duplicate"), x + actionWidth + 4, actionsY, actionWidth, FIELD_HEIGHT, false, this::duplicateWave));
        int removeX = x + 2 * (actionWidth + 4);
        RaidEditorButton remove = this.m_142416_(new RaidEditorButton(text("remove"), removeX, actionsY, this.contentRight - removeX, FIELD_HEIGHT, false, this::removeWave));
        remove.f_93623_ = raid.waves.size() > 1;

        int tabsY = this.panelY + 84;
        int tabWidth = (contentWidth - 4) / 2;
        RaidEditorButton composition = this.m_142416_(new RaidEditorButton(text("composition"), x, tabsY, tabWidth, FIELD_HEIGHT, false, () -> this.selectTab(false)));
        // Each tab button's flag is the opposite of the current tab, so the button for the tab
        // already showing is the one switched off.
        composition.f_93623_ = this.advanced;
        RaidEditorButton advancedTab = this.m_142416_(new RaidEditorButton(text("advanced"), x + tabWidth + 4, tabsY, contentWidth - tabWidth - 4, FIELD_HEIGHT, false, () -> this.selectTab(true)));
        advancedTab.f_93623_ = !this.advanced;

        int endY = this.advanced ? this.buildAdvanced(wave) : this.buildComposition(wave);
        // Scrolling range is how far the built content reaches past contentBottom: content ending
        // at 600 with contentBottom 448 allows 152 pixels.
        this.maxContentScroll = Math.max(0, endY - this.contentBottom);
        // Widgets are rebuilt at their unscrolled positions, so re-apply the previous scroll offset.
        int requestedScroll = this.contentScroll;
        // Zeroing first makes scrollTo compute a shift equal to minus the requested offset, which
        // moves the freshly placed widgets up by exactly that amount and clamps it to the new
        // range.
        this.contentScroll = 0;
        this.scrollTo(requestedScroll);
    }

    /**
     * Lays out a header card with the wave name and an add-mob button, then one card per spawn
     * entry at a 62-pixel step, and returns the y below the last card for the scroll range.
     */
    private int buildComposition(DynamicRaidTypeManager.RaidWaveDefinition wave) {
        int x = this.contentLeft + 8;
        int width = this.contentRight - this.contentLeft - 16;
        int y = this.contentTop + 8;

        this.label("name", "name_help", x, y);
        // The name field leaves room on its right for the 74-pixel add-mob button plus an 8-pixel
        // gap.
        this.waveNameField = this.addField("name", wave.displayName, 64, x, y + 12, width - 74 - 8);

        RaidEditorButton addMob = this.addContent(new RaidEditorButton(text("add_mob"), this.contentRight - 8 - 74, y + 12, 74, FIELD_HEIGHT, true, this::addSpawnEntry));
        addMob.m_257544_(Tooltip.m_257550_(text("composition_help")));

        this.cards.add(new Card(this.contentLeft, this.contentTop, this.contentRight - this.contentLeft, 48));
        // Runs on the fetched copy, so a wave without entries still shows one placeholder row.
        this.ensureWaveSpawnEntries(wave);
        y = this.contentTop + 54;
        for (int i = 0; i < wave.spawnEntries.size(); i++) {
            // Captured in a final local so each row's callbacks keep their own index; those
            // callbacks re-fetch the raid and check the index again before using it.
            int entryIndex = i;
            DynamicRaidTypeManager.RaidSpawnEntry entry = wave.spawnEntries.get(i);
            this.cards.add(new Card(this.contentLeft, y, this.contentRight - this.contentLeft, SpawnEntryEditorRow.HEIGHT));
            SpawnEntryEditorRow row = SpawnEntryEditorRow.create(
                    this::getAllEntities,
                    entityId -> applyEntryEntity(entryIndex, entityId),
                    delta -> adjustEntryMin(entryIndex, delta),
                    delta -> adjustEntryMax(entryIndex, delta),
                    () -> removeEntry(entryIndex)
            );
            spawnEntryRows.add(row);
            // The last argument allows removal only when the wave has more than one entry, which
            // removeEntry also enforces.
            for (AbstractWidget widget : row.buildWidgets(entry, x, y + 6, width, this.f_96547_, wave.spawnEntries.size() > 1)) {
                this.addContent(widget);
            }
            // Each count label gets half the width minus gap and inset; the max label starts one
            // half plus the 8-pixel gap further right than the min label.
            int quantityWidth = (width - 8) / 2;
            this.addQuantityLabel("min_count", entry.minCount, x + 19, y + 34, quantityWidth - 38);
            this.addQuantityLabel("max_count", entry.maxCount, x + quantityWidth + 27, y + 34, quantityWidth - 38);
            y += 62;
        }
        return y;
    }

    /**
     * Builds two cards: the first holds the advance mode, the optional percent and timeout fields,
     * the inter-wave delay and the despawn toggle; the second holds the end message and end
     * commands. Returns the y below the second card.
     */
    private int buildAdvanced(DynamicRaidTypeManager.RaidWaveDefinition wave) {
        int x = this.contentLeft + 8;
        int width = this.contentRight - this.contentLeft - 16;
        int y = this.contentTop + 8;

        this.label("advance", "advance_help", x, y);
        // Any mode value other than the three listed shows the all-defeated label.
        String advanceKey = switch (DynamicRaidTypeManager.normalizeAdvanceMode(wave)) {
            case DynamicRaidTypeManager.ADVANCE_PERCENT_KILLED -> "advance_percent_killed";
            case DynamicRaidTypeManager.ADVANCE_TIMEOUT -> "advance_timeout";
            case DynamicRaidTypeManager.ADVANCE_ANY -> "advance_any";
            default -> "advance_all_defeated";
        };
        // Cycling goes through applyToWave, which saves and rebuilds, so the conditional fields
        // below appear or disappear right after the click.
        this.addContent(Button.m_253074_(text(advanceKey), b -> this.applyToWave(DynamicRaidTypeManager::cycleAdvanceMode))
                .m_257505_(Tooltip.m_257550_(text("advance_help")))
                .m_252987_(x, y + 12, width, FIELD_HEIGHT).m_253136_());
        y += FIELD_STEP;

        // A hidden field keeps its reference null, so flushWaveFieldsFromUi leaves the stored
        // value of that setting untouched.
        if (DynamicRaidTypeManager.showsKillPercentField(wave)) {
            this.label("kill_percent", "kill_percent_help", x, y);
            // Length limits fit the clamps applied when reading: 3 digits for 0 to 100 percent and
            // 4 digits for up to 3600 seconds. The delay also gets 4 digits, although its value is
            // clamped to 600.
            this.killPercentField = this.addNumberField("kill_percent", wave.killPercent, 3, x, y + 12, width);
            y += FIELD_STEP;
        }
        if (DynamicRaidTypeManager.showsMaxDurationField(wave)) {
            this.label("timeout", "timeout_help", x, y);
            this.maxDurationField = this.addNumberField("timeout", wave.maxDurationSeconds, 4, x, y + 12, width);
            y += FIELD_STEP;
        }

        this.label("delay", "delay_help", x, y);
        this.interWaveDelayField = this.addNumberField("delay", wave.interWaveDelaySeconds, 4, x, y + 12, width);
        y += FIELD_STEP;
        this.addContent(Button.m_253074_(text(wave.despawnRemainingOnNextWave ? "despawn_on" : "despawn_off"),
                        b -> this.applyToWave(w -> w.despawnRemainingOnNextWave = !w.despawnRemainingOnNextWave))
                .m_257505_(Tooltip.m_257550_(text("despawn_help")))
                .m_252987_(x, y, width, FIELD_HEIGHT).m_253136_());
        // 28 is the toggle's 20-pixel height plus an 8-pixel gap before the card ends.
        y += 28;

        // The first card is sized after the fact because its height depends on which optional
        // fields were shown.
        this.cards.add(new Card(this.contentLeft, this.contentTop, this.contentRight - this.contentLeft, y - this.contentTop));

        int hooksTop = y + 6;
        y = hooksTop + 8;
        this.label("end_message", "end_message_help", x, y);
        this.endMessageField = this.addField("end_message", wave.endMessage, 200, x, y + 12, width);
        y += FIELD_STEP;
        this.label("end_commands", "end_commands_help", x, y);
        this.endCommandsField = this.addContent(new MultiLineEditBox(this.f_96547_, x, y + 12, width, 50, Component.m_237119_(), text("end_commands")));
        String commands = DynamicRaidTypeManager.formatMultilineCommands(wave.endCommands);
        // The limit is at least 500 characters but never below the loaded text, so existing
        // commands are not cut when loaded.
        this.endCommandsField.m_239313_(Math.max(500, commands.length()));
        this.endCommandsField.m_240159_(commands);
        // Every edit of the command text saves the whole raid without a rebuild, so focus and
        // caret survive typing.
        this.endCommandsField.m_239273_(v -> this.persistRaid());
        // 76 covers the 12-pixel label offset, the 50-pixel box and a 14-pixel gap.
        y += 76;
        this.cards.add(new Card(this.contentLeft, hooksTop, this.contentRight - this.contentLeft, y - hooksTop));
        return y;
    }

    private void label(String key, String help, int x, int y) {
        this.labels.add(new Label(text(key), text(help), x, y));
    }

    /**
     * Measures the formatted text against the width. If it fits, it is added with no tooltip.
     * Otherwise the text is cut to the width minus the width of the ellipsis, so text plus
     * ellipsis still fits, and the full text becomes the tooltip.
     */
    private void addQuantityLabel(String key, int count, int x, int y, int width) {
        Component full = text(key, count);
        if (this.f_96547_.m_92852_(full) <= width) {
            this.labels.add(new Label(full, null, x, y));
            return;
        }
        // Truncated labels keep the full text as their tooltip.
        String cut = this.f_96547_.m_92834_(full.getString(), width - this.f_96547_.m_92895_("\u2026"));
        this.labels.add(new Label(Component.m_237113_(cut + "\u2026"), full, x, y));
    }

    /**
     * A null value is shown as empty. The length limit never drops below the loaded value's
     * length, and every change saves the raid immediately through persistRaid.
     */
    private EditBox addField(String key, String value, int maxLength, int x, int y, int width) {
        EditBox field = new EditBox(this.f_96547_, x, y, width, FIELD_HEIGHT, text(key));
        String clean = value == null ? "" : value;
        field.m_94199_(Math.max(maxLength, clean.length()));
        field.m_94144_(clean);
        field.m_94151_(v -> this.persistRaid());
        return this.addContent(field);
    }

    private EditBox addNumberField(String key, int value, int maxLength, int x, int y, int width) {
        EditBox field = this.addField(key, Integer.toString(value), maxLength, x, y, width);
        // The filter accepts only digits or an empty string, so parseInt later sees either digits
        // or a blank, and a blank keeps the stored value.
        field.m_94153_(s -> s.matches("[0-9]*"));
        return field;
    }

    /**
     * Records the widget for scroll handling, then passes it through m_7787_ and returns it with
     * its own type so callers can keep configuring it.
     */
    private <T extends AbstractWidget> T addContent(T widget) {
        this.contentWidgets.add(widget);
        return this.m_7787_(widget);
    }

    private void selectWave(int index) {
        // The switch happens only if saving the current edits succeeds; on failure the user stays
        // on the current wave with their input still in the fields.
        if (this.persistRaid()) {
            this.waveIndex = index;
            this.contentScroll = 0;
            this.refreshWidgets();
        }
    }

    private void selectTab(boolean showAdvanced) {
        if (this.persistRaid()) {
            this.advanced = showAdvanced;
            this.contentScroll = 0;
            this.refreshWidgets();
        }
    }

    static Component text(String key, Object... args) {
        // Every key gets the "wave_editor." prefix, and the arguments are passed through
        // unchanged.
        return Component.m_237110_("wave_editor." + key, args);
    }

    private void ensureWaveSpawnEntries(DynamicRaidTypeManager.RaidWaveDefinition wave) {
        // A null or empty entry list is replaced with one entry for firstEntity with counts 1 and
        // 2.
        if (wave.spawnEntries == null || wave.spawnEntries.isEmpty()) {
            wave.spawnEntries = new ArrayList<>();
            wave.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(this.firstEntity(), 1, 2));
        }
    }

    private void addWave() {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        if (raid == null) return;
        // Pending text is written into the current wave before the new one is appended, so those
        // edits are saved along with it.
        this.flushWaveFieldsFromUi(getWave(raid));
        raid.waves.add(DynamicRaidTypeManager.createDefaultWave());
        if (this.saveRaid(raid)) {
            // On success the new last wave is selected, on the composition tab and scrolled to the
            // top.
            this.waveIndex = raid.waves.size() - 1;
            this.advanced = false;
            this.contentScroll = 0;
            this.refreshWidgets();
        }
    }

    private void duplicateWave() {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (wave == null) return;
        this.flushWaveFieldsFromUi(wave);
        DynamicRaidTypeManager.RaidWaveDefinition copy = DynamicRaidTypeManager.copyWave(wave);
        // The copy gets a new random id so that the two waves do not share one.
        copy.id = "wave_" + UUID.randomUUID();
        // Inserted right after the source wave; the waveIndex++ on success selects the copy.
        raid.waves.add(this.waveIndex + 1, copy);
        if (this.saveRaid(raid)) {
            this.waveIndex++;
            this.advanced = false;
            this.contentScroll = 0;
            this.refreshWidgets();
        }
    }

    private void removeWave() {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        if (raid == null || raid.waves == null || raid.waves.size() <= 1) return;
        // The index is normalised the same way as in getWave before removal.
        int removedIndex = Math.floorMod(this.waveIndex, raid.waves.size());
        raid.waves.remove(removedIndex);
        if (this.saveRaid(raid)) {
            // Selects the wave before the removed one, or index 0 when the first was removed:
            // removing index 2 of 3 selects 1, and removing index 0 selects the former second
            // wave.
            this.waveIndex = Math.max(0, removedIndex - 1);
            this.refreshWidgets();
        }
    }

    private void addSpawnEntry() {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null) return;
        // Makes sure the list exists before appending to it.
        this.ensureWaveSpawnEntries(wave);
        wave.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(this.firstEntity(), 1, 2));
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    private void removeEntry(int index) {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null || wave.spawnEntries == null || wave.spawnEntries.size() <= 1) return;
        // Row callbacks carry the index captured at build time, so an index outside the current
        // list is ignored.
        if (index < 0 || index >= wave.spawnEntries.size()) return;
        wave.spawnEntries.remove(index);
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    private void applyEntryEntity(int index, String entityId) {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null || wave.spawnEntries == null || index < 0 || index >= wave.spawnEntries.size()) return;
        wave.spawnEntries.get(index).entityId = entityId;
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    private void adjustEntryMin(int index, int delta) {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null || wave.spawnEntries == null || index < 0 || index >= wave.spawnEntries.size()) return;
        DynamicRaidTypeManager.RaidSpawnEntry entry = wave.spawnEntries.get(index);
        // The minimum never goes below 0 and pushes the maximum up with it: min 2 and max 2 with
        // +1 give 3 and 3, while -1 from 0 stays 0.
        entry.minCount = Math.max(0, entry.minCount + delta);
        if (entry.minCount > entry.maxCount) entry.maxCount = entry.minCount;
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    private void adjustEntryMax(int index, int delta) {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null || wave.spawnEntries == null || index < 0 || index >= wave.spawnEntries.size()) return;
        DynamicRaidTypeManager.RaidSpawnEntry entry = wave.spawnEntries.get(index);
        // The maximum never drops below the minimum: min 3 and max 3 with -1 stay at 3.
        entry.maxCount = Math.max(entry.minCount, entry.maxCount + delta);
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    private void applyToWave(Consumer<DynamicRaidTypeManager.RaidWaveDefinition> mutator) {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        DynamicRaidTypeManager.RaidWaveDefinition wave = getWave(raid);
        if (raid == null || wave == null) return;
        // The mutator runs first, then the current text fields are written into the same wave, and
        // the result is saved.
        mutator.accept(wave);
        this.flushWaveFieldsFromUi(wave);
        if (this.saveRaid(raid)) this.refreshWidgets();
    }

    /**
     * Copies only the fields present in the current layout. Text is trimmed; numbers are clamped
     * (kill percent 0 to 100, timeout 0 to 3600, delay 0 to 600), and a blank or unparseable value
     * keeps what was stored.
     */
    private void flushWaveFieldsFromUi(DynamicRaidTypeManager.RaidWaveDefinition wave) {
        if (wave == null) return;
        if (this.waveNameField != null) wave.displayName = this.waveNameField.m_94155_().trim();
        if (this.killPercentField != null) wave.killPercent = this.parseInt(this.killPercentField.m_94155_(), wave.killPercent, 0, 100);
        if (this.maxDurationField != null) wave.maxDurationSeconds = this.parseInt(this.maxDurationField.m_94155_(), wave.maxDurationSeconds, 0, 3600);
        if (this.interWaveDelayField != null) wave.interWaveDelaySeconds = this.parseInt(this.interWaveDelayField.m_94155_(), wave.interWaveDelaySeconds, 0, 600);
        if (this.endMessageField != null) wave.endMessage = this.endMessageField.m_94155_().trim();
        // The command box text is converted by parseMultilineCommands, which pairs with
        // formatMultilineCommands used when the box is filled.
        if (this.endCommandsField != null) wave.endCommands = DynamicRaidTypeManager.parseMultilineCommands(this.endCommandsField.m_239249_());
    }

    /**
     * Fetches the raid, writes the field values into the selected wave and saves. Returns the save
     * result, which gates wave and tab switches.
     */
    private boolean persistRaid() {
        DynamicRaidTypeManager.RaidTypeDefinition raid = DynamicRaidTypeManager.copyById(this.raidTypeId);
        this.flushWaveFieldsFromUi(getWave(raid));
        return this.saveRaid(raid);
    }

    private boolean saveRaid(DynamicRaidTypeManager.RaidTypeDefinition raid) {
        // A null result from addOrReplace counts as failure; the save_error text is then passed to
        // m_93063_ through f_96541_ when that is set.
        if (DynamicRaidTypeManager.addOrReplace(this.raidTypeId, raid) == null) {
            if (this.f_96541_ != null) this.f_96541_.f_91065_.m_93063_(text("save_error"), false);
            return false;
        }
        return true;
    }

    private String firstEntity() {
        List<String> entities = this.getAllEntities();
        // Takes the alphabetically first registry id, falling back to "minecraft:zombie" only when
        // the list is empty.
        return entities.isEmpty() ? "minecraft:zombie" : entities.get(0);
    }

    /**
     * Builds a new sorted list of every key in BuiltInRegistries.f_256780_ as a string on each
     * call; rows receive this method as a supplier.
     */
    private List<String> getAllEntities() {
        List<String> entities = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            entities.add(id.toString());
        }
        Collections.sort(entities);
        return entities;
    }

    private int parseInt(String value, int fallback, int min, int max) {
        if (value == null || value.isBlank()) return fallback;
        try {
            // Clamps after parsing: "150" with a range of 0 to 100 gives 100. A number too large
            // for int throws NumberFormatException and falls back.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    @Override public void m_7379_() {
        // Pending edits are saved only when the raid still exists, and then parent is passed to
        // m_91152_ when f_96541_ is set.
        if (this.getRaid() != null) this.persistRaid();
        if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter commits the typed entity id of the first row whose mob field has focus and
        // consumes the key before normal handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            for (SpawnEntryEditorRow row : this.spawnEntryRows) {
                if (row.isMobFieldFocused()) {
                    row.commitEntityOnEnter();
                    return true;
                }
            }
        }
        boolean handled = super.m_7933_(keyCode, scanCode, modifiers);
        // Keep the focused content widget inside the visible area after keyboard navigation.
        if (this.m_7222_() instanceof AbstractWidget widget && this.contentWidgets.contains(widget)) {
            if (widget.m_252907_() < this.contentTop) {
                // Worked case: a widget at y 120 with contentTop 130 and scroll 40 calls
                // scrollTo(30), which moves it down 10 pixels to 130.
                this.scrollTo(this.contentScroll + widget.m_252907_() - this.contentTop);
            } else if (widget.m_252907_() + widget.m_93694_() > this.contentBottom) {
                this.scrollTo(this.contentScroll + widget.m_252907_() + widget.m_93694_() - this.contentBottom);
            }
        }
        return handled;
    }

    @Override
    public void m_86600_() {
        // The call is forwarded to each EditBox among the content widgets; the multi-line command
        // box gets its own call below.
        for (AbstractWidget widget : this.contentWidgets) {
            if (widget instanceof EditBox field) field.m_94120_();
        }
        if (this.endCommandsField != null) this.endCommandsField.m_239213_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xFF14181F);
        guiGraphics.m_280509_(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 1, 0xFF566272);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280614_(this.f_96547_, this.m_96636_(), this.contentLeft, this.panelY + 14, 0xFFF0F3F7, false);

        DynamicRaidTypeManager.RaidTypeDefinition raid = this.getRaid();
        DynamicRaidTypeManager.RaidWaveDefinition wave = this.getWave(raid);
        if (wave == null) {
            guiGraphics.m_280614_(this.f_96547_, text("missing"), this.contentLeft, this.panelY + 42, 0xFFFFB3B3, false);
            return;
        }

        String waveName = wave.displayName == null ? "" : wave.displayName;
        Component wavePosition = waveName.isBlank()
                ? text("position", this.waveIndex + 1, raid.waves.size())
                : text("named_position", this.waveIndex + 1, raid.waves.size(), waveName);
        // Leaves 60 pixels of the content width for the two 24-pixel arrow buttons at either end.
        String selector = this.f_96547_.m_92834_(wavePosition.getString(), this.contentRight - this.contentLeft - 60);
        guiGraphics.m_280137_(this.f_96547_, selector, (this.contentLeft + this.contentRight) / 2, this.panelY + 40, 0xFFE2E8F0);
        int tabWidth = (this.contentRight - this.contentLeft - 4) / 2;
        // The underline marks the active tab and sits just under the tab buttons, which end at
        // panelY + 104.
        int tabLeft = this.advanced ? this.contentLeft + tabWidth + 4 : this.contentLeft;
        int tabRight = this.advanced ? this.contentRight : this.contentLeft + tabWidth;
        guiGraphics.m_280509_(tabLeft, this.panelY + 103, tabRight, this.panelY + 105, 0xFFA0BFE0);
        // A panel too short to have any content area skips all content drawing.
        if (this.contentTop >= this.contentBottom) return;
        boolean overContent = this.insideContent(mouseX, mouseY);
        guiGraphics.m_280588_(this.contentLeft, this.contentTop, this.contentRight, this.contentBottom);
        guiGraphics.m_280509_(this.contentLeft, this.contentTop, this.contentRight, this.contentBottom, 0xFF101319);
        for (Card card : this.cards) {
            int y = card.y() - this.contentScroll;
            guiGraphics.m_280509_(card.x(), y, card.x() + card.width(), y + card.height(), 0xFF202632);
        }
        for (AbstractWidget widget : this.contentWidgets) {
            // Widget positions already include the scroll shift, so only widgets lying entirely
            // outside the region are skipped.
            if (widget.m_252907_() >= this.contentBottom || widget.m_252907_() + widget.m_93694_() <= this.contentTop) continue;
            // When the mouse is outside the content area, widgets get -1 coordinates, so a widget
            // partly shown under the header does not react to hover.
            widget.m_88315_(guiGraphics, overContent ? mouseX : -1, overContent ? mouseY : -1, partialTick);
        }
        Component tooltip = null;
        for (Label label : this.labels) {
            int y = label.y() - this.contentScroll;
            guiGraphics.m_280614_(this.f_96547_, label.text(), label.x(), y, 0xFFDCE4EE, false);
            // The hit test covers only the label's text width and one line of font height; if
            // several labels match, the last one wins.
            if (label.help() != null && overContent && mouseX >= label.x() && mouseY >= y && mouseX < label.x() + this.f_96547_.m_92852_(label.text()) && mouseY < y + this.f_96547_.f_92714_) {
                tooltip = label.help();
            }
        }
        guiGraphics.m_280618_();
        // The tooltip is wrapped at 228 pixels and drawn after the bracket closes, so it can
        // extend past the content area.
        if (tooltip != null) guiGraphics.m_280245_(this.f_96547_, this.f_96547_.m_92923_(tooltip, 228), mouseX, mouseY);
        this.drawScrollBar(guiGraphics);
    }

    private boolean insideContent(double mouseX, double mouseY) {
        // Half-open bounds, so the bottom and right edges belong to the area outside the content.
        return mouseX >= this.contentLeft && mouseX < this.contentRight && mouseY >= this.contentTop && mouseY < this.contentBottom;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean content = this.insideContent(mouseX, mouseY);
        // Clicks inside the content area only reach content widgets, clicks outside only the fixed widgets.
        for (GuiEventListener child : this.m_6702_()) {
            if (this.contentWidgets.contains(child) != content) continue;
            if (child.m_6375_(mouseX, mouseY, button)) {
                // A click can trigger a rebuild that replaces every child, so the handler is
                // passed to m_7522_, and m_7897_(true) is set for button 0, only if it is still a
                // child.
                if (this.m_6702_().contains(child)) {
                    this.m_7522_(child);
                    if (button == 0) this.m_7897_(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.insideContent(mouseX, mouseY) || delta == 0.0D) return false;
        // The command box gets the first chance to use the wheel when the mouse is over it.
        if (this.endCommandsField != null && this.endCommandsField.m_5953_(mouseX, mouseY) && this.endCommandsField.m_6050_(mouseX, mouseY, delta)) return true;
        if (this.maxContentScroll <= 0) return false;
        // Each notch moves 24 pixels; positive delta scrolls toward the top.
        this.scrollTo(this.contentScroll + (delta > 0.0D ? -24 : 24));
        return true;
    }

    private void scrollTo(int position) {
        // Clamps the target to 0 to maxContentScroll and moves each content widget by the
        // difference: going from 0 to 24 gives a shift of -24, so widgets move up 24 pixels.
        int next = Math.max(0, Math.min(this.maxContentScroll, position));
        int shift = this.contentScroll - next;
        this.contentScroll = next;
        for (AbstractWidget widget : this.contentWidgets) widget.m_253211_(widget.m_252907_() + shift);
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        if (this.maxContentScroll <= 0) return;
        int x = this.contentRight + 3;
        int trackHeight = this.contentBottom - this.contentTop;
        // The thumb shrinks in proportion to the hidden content but is at least 12 pixels: a
        // 318-pixel track with 152 pixels of scroll gives 318 * 318 / 470 = 215.
        int thumbHeight = Math.min(trackHeight, Math.max(12, trackHeight * trackHeight / (trackHeight + this.maxContentScroll)));
        // The thumb travels the track minus its own height: at full scroll of 152 its top is at
        // contentTop + 103, so its bottom meets contentBottom.
        int y = this.contentTop + this.contentScroll * (trackHeight - thumbHeight) / this.maxContentScroll;
        guiGraphics.m_280509_(x, this.contentTop, x + 3, this.contentBottom, 0xFF101319);
        guiGraphics.m_280509_(x, y, x + 3, y + thumbHeight, 0xFF718398);
    }
}
