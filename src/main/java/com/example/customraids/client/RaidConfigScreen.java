/*
 * Edits raid type definitions. It loads a working copy (draft) of one definition from
 * DynamicRaidTypeManager and shows one of four tabs. Edits go straight into the draft or into
 * string fields, and saveDraft validates them and writes them back with addOrReplace. rebuild
 * throws away and recreates every widget and label, and recomputes the layout fields that m_88315_
 * reads later. The dirty flag controls whether m_7856_ reloads, whether saving does anything and
 * whether closing asks first. Leaving the current raid through waves, the picker, a new raid or a
 * test calls saveDraft first and stops if it fails.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class RaidConfigScreen extends Screen {
    /**
     * Offsets are measured from top: tab buttons span top+39 to top+59 and the underline sits just
     * below them, so the body starts at top+69.
     */
    private static final int GUTTER = 6, FIELD_HEIGHT = 20, TAB_OFFSET = 39, BODY_OFFSET = 20 + 49;
    private static final int TEXT = 0xFFEAF0F6, MUTED = 0xFFACBFD0, ACCENT = 0xFF91C9EF, ERROR = 0xFFFF9D9D;
    private final Screen parent;
    private enum Tab { RAID("raid"), SCHEDULE("schedule"), MESSAGES("messages"), COMMANDS("commands");
        private final String key;
        Tab(String key) { this.key = key; }
    }
    private record Label(Component text, int x, int y) {}
    private final List<Label> labels = new ArrayList<>();
    private List<RaidTypeDefinition> raids = List.of();
    private RaidTypeDefinition draft;
    /**
     * The numeric values are kept as raw text and parsed into draft only by saveDraft, so
     * half-typed or invalid input survives rebuilds.
     */
    private String selectedId, minimum, maximum, weight, startTick, endTick;
    private Tab tab = Tab.RAID;
    private boolean dirty;
    private Button saveButton;
    private Component levelPreview = Component.m_237119_(), feedback = Component.m_237119_();
    private int feedbackColor = MUTED, left, top, panelWidth, panelHeight, contentX, contentWidth, footerY;

    public RaidConfigScreen() { this(null); }
    public RaidConfigScreen(Screen parent) { super(message("title")); this.parent = parent; }
    /**
     * Reloading only when clean keeps unsaved edits in draft and the string fields across calls.
     */
    @Override protected void m_7856_() { if (!dirty) reloadSelection(selectedId); rebuild(); }

    /**
     * Falls back to the first listed raid when id is null or copyById returns null; with no raids
     * draft stays null and the string fields keep their old values.
     */
    private void reloadSelection(String id) {
        raids = DynamicRaidTypeManager.listAll();
        draft = id == null ? null : DynamicRaidTypeManager.copyById(id);
        if (draft == null && !raids.isEmpty()) draft = DynamicRaidTypeManager.copyById(raids.get(0).id);
        selectedId = draft == null ? null : draft.id;
        if (draft != null) {
            minimum = Integer.toString(draft.minColonyRaidLevel);
            // An empty maximum string stands for no upper limit; saveDraft turns it back into
            // null.
            maximum = draft.maxColonyRaidLevel == null ? "" : draft.maxColonyRaidLevel.toString();
            weight = Integer.toString(draft.weight);
            startTick = Integer.toString(draft.spawnTimeStart);
            endTick = Integer.toString(draft.spawnTimeEnd);
        }
    }

    private void rebuild() {
        m_7522_(null); m_169413_(); labels.clear();
        // The panel is capped at 465x265 and centred; for a width of 480, panelWidth is 465 and
        // left is 7.
        panelWidth = Math.min(this.f_96543_ - 12, 465); panelHeight = Math.min(this.f_96544_ - 10, 265);
        left = (this.f_96543_ - panelWidth) / 2; top = (this.f_96544_ - panelHeight) / 2;
        contentX = left + 12; contentWidth = panelWidth - 24; footerY = top + panelHeight - 27;
        int right = contentX + contentWidth;
        button(message("new"), right - 74, top + 7, 74, this::createRaid);
        // The picker button appears only when there is more than one raid to choose from.
        if (raids.size() > 1) button(message("choose"), right - 174, top + 7, 94, this::openPicker);
        if (draft != null) {
            for (Tab candidate : Tab.values()) {
                // The 18 is the three 6-pixel gaps between four tabs; for contentWidth 441 each
                // tab is 105 wide, at offsets 0, 111, 222 and 333.
                int tabWidth = (contentWidth - 18) / Tab.values().length;
                Button selector = button(message(candidate.key), contentX + candidate.ordinal() * (tabWidth + GUTTER), top + TAB_OFFSET, tabWidth, () -> switchTab(candidate));
                // Only the current tab's button has f_93623_ false.
                selector.f_93623_ = candidate != tab;
            }
            buildTab(top + BODY_OFFSET);
        } else labels.add(new Label(message("empty"), contentX, top + 44));
        // changed() writes to saveButton, which is replaced here on every rebuild.
        saveButton = this.m_142416_(new RaidEditorButton(message("save"), right - 130, footerY, 64, 20, true, this::saveDraft));
        saveButton.f_93623_ = dirty;
        button(message("close"), right - 60, footerY, 60, this::m_7379_);
    }

    private void buildTab(int bodyY) {
        // Tabs other than RAID show the display name, trimmed to contentWidth, as a header and
        // push their body down 13 pixels.
        if (tab != Tab.RAID) labels.add(new Label(Component.m_237113_(this.f_96547_.m_92834_(draft.displayName, contentWidth)), contentX, bodyY));
        if (tab != Tab.RAID) bodyY += 13;
        switch (tab) { case RAID -> buildRaidTab(bodyY); case SCHEDULE -> buildScheduleTab(bodyY); case MESSAGES -> buildMessagesTab(bodyY); case COMMANDS -> buildCommandsTab(bodyY); }
    }

    private void buildRaidTab(int y) {
        Component delete = message("delete_preset");
        // The delete link takes its text width plus 6, but at most a third of the row, and the
        // name field gets what is left.
        int deleteWidth = Math.min(this.f_96547_.m_92852_(delete) + 6, contentWidth / 3);
        field("name", draft.displayName, contentX, y, contentWidth - deleteWidth - GUTTER, 64, false, value -> draft.displayName = value);
        this.m_142416_(new PlainTextButton(contentX + contentWidth - deleteWidth, y + 11, deleteWidth, FIELD_HEIGHT, delete, ignored -> confirmDelete(), this.f_96547_));
        int column = (contentWidth - GUTTER * 2) / 3, second = contentX + column + GUTTER, third = second + column + GUTTER;
        // Rebuilds after toggling so the button text, the test button state and the status label
        // follow the new value.
        button(message(draft.enabled ? "disable" : "enable"), contentX, y + 36, column, () -> { draft.enabled = !draft.enabled; changed(); rebuild(); });
        // The wave editor opens only after a successful save, so it is given a selectedId that
        // exists in the manager.
        button(message("waves", DynamicRaidTypeManager.getWaveCount(draft)), second, y + 36, column, () -> { if (saveDraft()) this.f_96541_.m_91152_(new WaveConfigScreen(this, selectedId)); });
        Component testBlocker = testBlocker();
        Button test = this.m_142416_(new RaidEditorButton(message("test"), third, y + 36, contentX + contentWidth - third, FIELD_HEIGHT, true, this::testRaid));
        test.f_93623_ = testBlocker == null;
        test.m_257544_(Tooltip.m_257550_(testBlocker == null ? message("test_help") : testBlocker));
        // A disabled raid shows test_disabled, an enabled raid with a blocker shows the blocker,
        // and otherwise enabled is shown.
        Component testStatus = draft.enabled ? testBlocker == null ? message("enabled") : testBlocker : message("test_disabled");
        labels.add(new Label(testStatus, contentX, y + 59));
        labels.add(new Label(message("level_range"), contentX, y + 73));
        // The preview is computed here from the current strings so it matches the fields before
        // any typing.
        int levelY = y + 85; updateLevelPreview();
        field("minimum", minimum, contentX, levelY, column, 10, true, value -> { minimum = value; updateLevelPreview(); });
        EditBox maxBox = field("maximum", maximum, second, levelY, column, 10, true, value -> { maximum = value; updateLevelPreview(); }); maxBox.m_257771_(message("unlimited")); maxBox.m_257544_(Tooltip.m_257550_(message("maximum_help")));
        EditBox weightBox = field("weight", weight, third, levelY, contentX + contentWidth - third, 10, true, value -> weight = value); weightBox.m_257544_(Tooltip.m_257550_(message("weight_help")));
        labels.add(new Label(message("weight_inline"), third, y + 119));
    }
    /**
     * Checks run in order and the first failure wins: disabled raid, then a null m_91092_() or
     * player, then m_20310_(2) failing.
     */
    private Component testBlocker() { if (!draft.enabled) return message("test_disabled"); if (this.f_96541_.m_91092_() == null || this.f_96541_.f_91074_ == null) return message("test_local_world"); if (!this.f_96541_.f_91074_.m_20310_(2)) return message("test_permissions"); return null; }

    private void buildScheduleTab(int y) {
        labels.add(new Label(message("schedule_label"), contentX, y));
        // Rebuilds after cycling so the start and end fields appear or disappear with the custom
        // mode.
        button(scheduleLabel(), contentX, y + 11, contentWidth, () -> { DynamicRaidTypeManager.cycleSpawnTimeMode(draft); changed(); rebuild(); });
        if (DynamicRaidTypeManager.SPAWN_CUSTOM.equals(DynamicRaidTypeManager.normalizeSpawnTimeMode(draft))) {
            int half = (contentWidth - GUTTER) / 2; field("start", startTick, contentX, y + 42, half, 5, true, value -> startTick = value); field("end", endTick, contentX + half + GUTTER, y + 42, half, 5, true, value -> endTick = value);
            labels.add(new Label(message("schedule_help"), contentX, y + 79)); labels.add(new Label(message("schedule_wrap"), contentX, y + 92));
        }
    }
    /**
     * Any mode not named here falls to "night".
     */
    private Component scheduleLabel() { return message(switch (DynamicRaidTypeManager.normalizeSpawnTimeMode(draft)) { case DynamicRaidTypeManager.SPAWN_DAY_ONLY -> "day"; case DynamicRaidTypeManager.SPAWN_BOTH -> "any_time"; case DynamicRaidTypeManager.SPAWN_CUSTOM -> "custom_time"; default -> "night"; }); }

    private void buildMessagesTab(int y) {
        field("announcement", draft.chatMessage, contentX, y, contentWidth, 200, false, value -> draft.chatMessage = value).m_257544_(Tooltip.m_257550_(message("placeholders")));
        field("victory", draft.victoryMessage, contentX, y + 34, contentWidth, 200, false, value -> draft.victoryMessage = value).m_257544_(Tooltip.m_257550_(message("placeholders")));
        field("defeat", draft.defeatMessage, contentX, y + 68, contentWidth, 200, false, value -> draft.defeatMessage = value).m_257544_(Tooltip.m_257550_(message("placeholders")));
    }
    private void buildCommandsTab(int y) {
        labels.add(new Label(message("commands_help"), contentX, y));
        // Each command box gets half of the space between y and the footer, less 56, but at least
        // 28; for footerY - y = 180 each is 62 tall.
        int fieldHeight = Math.max(28, (footerY - y - 56) / 2);
        commandField("victory_commands", draft.victoryCommands, y + 14, fieldHeight, value -> draft.victoryCommands = value);
        commandField("defeat_commands", draft.defeatCommands, y + 14 + fieldHeight + 15, fieldHeight, value -> draft.defeatCommands = value);
    }
    private void commandField(String key, List<String> commands, int y, int height, Consumer<List<String>> update) {
        Component label = message(key); labels.add(new Label(label, contentX, y));
        MultiLineEditBox field = new MultiLineEditBox(this.f_96547_, contentX, y + 10, contentWidth - GUTTER, height, message("no_commands"), label);
        // The limit is at least 500 or the current text length, so long saved command lists are
        // not cut off. The responder is attached after the value is set, so filling the box does
        // not mark the draft dirty.
        String value = DynamicRaidTypeManager.formatMultilineCommands(commands); field.m_239313_(Math.max(500, value.length())); field.m_240159_(value); field.m_239273_(text -> { update.accept(DynamicRaidTypeManager.parseMultilineCommands(text)); changed(); }); field.m_257544_(Tooltip.m_257550_(message("placeholders"))); this.m_142416_(field);
    }

    private EditBox field(String key, String value, int x, int y, int width, int maxLength, boolean numeric, Consumer<String> update) {
        Component label = message(key); labels.add(new Label(label, x, y));
        EditBox field = new EditBox(this.f_96547_, x, y + 11, width, FIELD_HEIGHT, label);
        // The digit-only filter blocks minus signs and allows an empty string, which saveDraft
        // rejects. The length limit never drops below the existing value.
        field.m_94199_(Math.max(maxLength, value.length())); if (numeric) field.m_94153_(input -> input.matches("[0-9]*")); field.m_94144_(value);
        // Only real text changes mark the draft as modified
        field.m_94151_(new Consumer<>() { private String previous = field.m_94155_(); public void accept(String text) { if (!text.equals(previous)) { previous = text; update.accept(text); changed(); } } });
        return this.m_142416_(field);
    }
    private Button button(Component label, int x, int y, int width, Runnable action) { return this.m_142416_(new RaidEditorButton(label, x, y, width, FIELD_HEIGHT, false, action)); }
    /**
     * Clearing feedback lets the footer show the unsaved notice instead of an old message.
     */
    private void changed() { dirty = true; feedback = Component.m_237119_(); saveButton.f_93623_ = true; }
    private void switchTab(Tab next) { tab = next; rebuild(); }
    /**
     * The selection moves only to a different id and only after a successful save; in every case
     * the callback ends by passing this screen to m_91152_.
     */
    private void openPicker() { this.f_96541_.m_91152_(new RaidPresetPicker(this, raids, selectedId, id -> { if (!id.equals(selectedId) && saveDraft()) { reloadSelection(id); feedback = Component.m_237119_(); } this.f_96541_.m_91152_(this); })); }
    /**
     * Picks the lowest free custom_raid_N: with 1 and 2 taken it creates custom_raid_3 with one
     * default wave. It is stored right away, so it is not marked dirty.
     */
    private void createRaid() { if (!saveDraft()) return; int number = 1; while (DynamicRaidTypeManager.getById("custom_raid_" + number) != null) number++; RaidTypeDefinition created = new RaidTypeDefinition(); created.id = "custom_raid_" + number; created.displayName = message("default_name", number).getString(); created.waves.add(DynamicRaidTypeManager.createDefaultWave()); if (DynamicRaidTypeManager.addOrReplace(created) == null) { setError("save_error"); return; } reloadSelection(created.id); tab = Tab.RAID; feedback = Component.m_237119_(); rebuild(); }
    /**
     * Runs only after the blockers clear and the save succeeds, then sends the force command with
     * selectedId and passes null to m_91152_.
     */
    private void testRaid() { if (testBlocker() != null || !saveDraft()) return; if (this.f_96541_.f_91074_.f_108617_ != null) { this.f_96541_.f_91074_.f_108617_.m_246623_("minecoloniescustomraids force " + selectedId); this.f_96541_.m_91152_(null); } }
    /**
     * id and name are captured before leaving. A successful delete clears dirty and selectedId, so
     * the next m_7856_ reloads and falls back to the first remaining raid.
     */
    private void confirmDelete() { String id = selectedId; Component name = Component.m_237113_(draft.displayName); this.f_96541_.m_91152_(new ConfirmScreen(confirmed -> { if (confirmed) { if (DynamicRaidTypeManager.remove(id)) { dirty = false; selectedId = null; feedback = Component.m_237119_(); } else setError("save_error"); } this.f_96541_.m_91152_(this); }, message("delete_title", name), message("delete_help"), message("delete"), message("cancel"))); }

    /**
     * A clean draft returns true without writing. Checks run in order: integer parsing, weight at
     * least 1, max not below min, then ticks in custom mode. Each failure switches to the tab
     * holding the bad field and rebuilds so the error shows, and draft is written only after all
     * checks pass. For example, minimum "5" with maximum "3" gives invalid_range, and a 10-digit
     * "9999999999" overflows int and gives invalid_numbers.
     */
    private boolean saveDraft() {
        if (!dirty) return true;
        int min, selectionWeight; Integer max;
        try { min = Integer.parseInt(minimum); max = maximum.isEmpty() ? null : Integer.valueOf(maximum); selectionWeight = Integer.parseInt(weight); if (selectionWeight < 1) throw new NumberFormatException(); }
        catch (NumberFormatException ex) { tab = Tab.RAID; setError("invalid_numbers"); rebuild(); return false; }
        if (max != null && max < min) { tab = Tab.RAID; setError("invalid_range"); rebuild(); return false; }
        // Ticks are parsed only in custom mode; other modes keep the stored start and end.
        if (DynamicRaidTypeManager.SPAWN_CUSTOM.equals(DynamicRaidTypeManager.normalizeSpawnTimeMode(draft))) try { draft.spawnTimeStart = parseTick(startTick); draft.spawnTimeEnd = parseTick(endTick); } catch (NumberFormatException ex) { tab = Tab.SCHEDULE; setError("invalid_ticks"); rebuild(); return false; }
        draft.minColonyRaidLevel = min; draft.maxColonyRaidLevel = max; draft.weight = selectionWeight;
        if (DynamicRaidTypeManager.addOrReplace(draft) == null) { setError("save_error"); return false; }
        // Reloading after the save swaps draft for a new copy from the manager, so later edits do
        // not touch the stored object.
        dirty = false; feedback = message("saved"); feedbackColor = ACCENT; reloadSelection(selectedId); rebuild(); return true;
    }
    // Day time ticks run from 0 to 23999
    private static int parseTick(String value) { int tick = Integer.parseInt(value); if (tick > DynamicRaidTypeManager.MAX_WORLD_TIME_TICK) throw new NumberFormatException(); return tick; }
    /**
     * feedbackColor is only used while feedback is non-empty.
     */
    private void setError(String key) { feedback = message(key); feedbackColor = ERROR; }
    /**
     * When dirty, a confirmation decides: discard clears dirty and passes the parent, which may be
     * null, to m_91152_; cancel passes this screen back.
     */
    @Override public void m_7379_() { if (!dirty) { this.f_96541_.m_91152_(this.parent); return; } this.f_96541_.m_91152_(new ConfirmScreen(discard -> { if (discard) { dirty = false; this.f_96541_.m_91152_(this.parent); } else this.f_96541_.m_91152_(this); }, message("discard_title"), message("discard_help"), message("discard"), message("cancel"))); }
    @Override public void m_86600_() { for (var widget : this.m_6702_()) { if (widget instanceof EditBox field) field.m_94120_(); else if (widget instanceof MultiLineEditBox field) field.m_239213_(); } }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Panel rectangles are drawn before super, and the title, underline, preview, labels and
        // status after it, so text lies on top of the widgets.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99081119); int right = left + panelWidth, bottom = top + panelHeight;
        g.m_280509_(left, top, right, bottom, 0xFF354556); g.m_280509_(left + 1, top + 1, right - 1, bottom - 1, 0xFF141E2A); g.m_280509_(left + 1, top + 1, right - 1, top + 29, 0xFF203245);
        g.m_280509_(contentX, footerY - 5, right - 12, footerY - 5 + 1, 0xFF354556); super.m_88315_(g, mouseX, mouseY, delta);
        g.m_280614_(this.f_96547_, this.f_96539_, contentX, top + 13, TEXT, false);
        // The tab underline repeats rebuild's tab width formula, so the two must
        // change together. The preview is clipped to two columns so it can't run into the weight
        // label in the third.
        if (draft != null) { int tabWidth = (contentWidth - 18) / Tab.values().length, tabX = contentX + tab.ordinal() * (tabWidth + GUTTER); g.m_280509_(tabX, top + TAB_OFFSET + 20, tabX + tabWidth, top + TAB_OFFSET + 22, ACCENT); if (tab == Tab.RAID) { int rangeWidth = ((contentWidth - GUTTER * 2) / 3) * 2 + GUTTER; g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(levelPreview.getString(), rangeWidth), contentX, top + BODY_OFFSET + 119, MUTED, false); } }
        for (Label label : labels) g.m_280614_(this.f_96547_, label.text(), label.x(), label.y(), MUTED, false);
        // When dirty with no feedback, the unsaved notice shows in MUTED. The width is
        // contentWidth less 137, which clears the save and close buttons that take the rightmost
        // 130 pixels.
        Component status = feedback.getString().isEmpty() && dirty ? message("unsaved") : feedback; int available = contentWidth - 137;
        // A single line is dropped 6 pixels to centre it; wrapped lines start 1 pixel down and are
        // 9 apart.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(status, available); int statusY = footerY + (lines.size() == 1 ? 6 : 1);
        for (FormattedCharSequence line : lines) { g.m_280649_(this.f_96547_, line, contentX, statusY, feedback.getString().isEmpty() ? MUTED : feedbackColor, false); statusY += 9; }
    }
    /**
     * Minimum "3" with an empty maximum gives range_unlimited 3, "3" and "7" give range_limited,
     * "8" and "7" give invalid_range, and an empty or overflowing minimum gives range_help.
     */
    private void updateLevelPreview() { try { int min = Integer.parseInt(minimum); if (maximum.isEmpty()) { levelPreview = message("range_unlimited", min); return; } int max = Integer.parseInt(maximum); levelPreview = max >= min ? message("range_limited", min, max) : message("invalid_range"); } catch (NumberFormatException ex) { levelPreview = message("range_help"); } }
    /**
     * Every key gets the same prefix, so callers pass only the last part.
     */
    static Component message(String key, Object... args) { return Component.m_237110_("raid_editor.mccustomraids." + key, args); }
}
