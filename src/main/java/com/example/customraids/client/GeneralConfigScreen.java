/*
 * Builds a two-page settings panel whose buttons read CustomRaidConfig values and write changes
 * back through their set methods. m_7856_ computes the panel geometry into fields, then
 * refreshWidgets rebuilds every widget from the current page and current config values. Every
 * button handler calls refreshWidgets again after writing, so the labels and captured values
 * follow each change. m_88315_ draws the background and header, then the widgets, then hover hints
 * on page one, and the Done button calls m_7379_, which saves before handing parent to f_96541_.
 */
package com.example.customraids.client;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.integration.MinecoloniesIntegration;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Two-page general settings screen: core raid behaviour, then boss bar,
 * spawn and visibility settings.
 */
public class GeneralConfigScreen extends Screen {
    /**
     * Upper bounds on the panel size; smaller sizes shrink it to 8 less than f_96543_ or f_96544_,
     * leaving 4 px on each side.
     */
    private static final int MAX_PANEL_WIDTH = 420;
    private static final int MAX_PANEL_HEIGHT = 390;
    /**
     * Height of the hover box under each info label, measured from its top y.
     */
    private static final int LINE_HEIGHT = 14;

    private final Screen parent;
    /**
     * Zero or one; it is not reset in m_7856_, so a rebuild of the layout keeps the current page.
     */
    private int page = 0;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int rowWidth;
    private int rowStep;

    public GeneralConfigScreen(Screen parent) {
        super(Component.m_237113_("Minecolonies CustomRaids - General Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Example: f_96543_ of 854 gives panelWidth 420 and panelX (854 - 420) / 2 = 217; f_96543_
        // of 300 gives panelWidth 292 and panelX 4.
        panelWidth = Math.min(MAX_PANEL_WIDTH, f_96543_ - 8);
        panelHeight = Math.min(MAX_PANEL_HEIGHT, f_96544_ - 8);
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
        rowWidth = panelWidth - 24;
        // Reserves 99 px for the header, footer and padding and splits the rest into six steps,
        // capped at 24. Example: panelHeight 390 gives (390 - 99) / 6 = 48, so 24; panelHeight 200
        // gives 16.
        rowStep = Math.min(24, (panelHeight - 99) / 6);

        refreshWidgets();
    }

    private void refreshWidgets() {
        // Called before any widget is added, because each call rebuilds the full set from scratch.
        m_169413_();

        int x = panelX + 12;
        int y = panelY + 34;
        int rowRight = x + rowWidth;
        // Footer buttons sit 28 px above the panel bottom and run right to left from rowRight:
        // Done (72 wide), Raid Editor (94) and the page toggle (90), with 6 px gaps.
        int footerY = panelY + panelHeight - 28;

        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(rowRight - 72, footerY, 72, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Raid Editor"),
                        b -> f_96541_.m_91152_(new RaidConfigScreen(this)))
                .m_252987_(rowRight - 172, footerY, 94, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(page == 0 ? "Page 1/2" : "Page 2/2"), b -> {
                    // Modulo 2 cycles 0 to 1 and back to 0; the rebuild then swaps the rows and
                    // the toggle's label.
                    page = (page + 1) % 2;
                    refreshWidgets();
                })
                .m_252987_(rowRight - 268, footerY, 90, 20)
                .m_253136_());

        if (page == 0) {
            addBooleanRow(x, y, "Enable Custom Raids", CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get(),
                    value -> CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(value));
            y += rowStep;
            addBooleanRow(x, y, "Use MC Night Timing", CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get(),
                    value -> CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(value));
            y += rowStep;
            // The timing toggle decides which pair of rows appears: min and average nights when
            // on, chance and cooldown when off. Either branch adds exactly two rows, so the rows
            // below it keep the same y positions.
            if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
                // Steps by 1 within -1..30. Stepping down from 1 reaches 0, which the hint in
                // m_88315_ also resolves from MineColonies because it only uses values of 1 or
                // more.
                addIntRow(x, y, "Min Nights (-1=MC)", CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get(), -1, 1, -1, 30,
                        value -> CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(value));
                y += rowStep;
                addIntRow(x, y, "Avg Nights (-1=MC)", CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.get(), -1, 1, -1, 50,
                        value -> CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(value));
                y += rowStep;
            } else {
                // Steps of 10 bounded to 1..1000, so from 5 the minus button gives 1 and the plus
                // button gives 15.
                addIntRow(x, y, "Raid Chance (1/X)", CustomRaidConfig.RAID_CHANCE.get(), -10, 10, 1, 1000,
                        value -> CustomRaidConfig.RAID_CHANCE.set(value));
                y += rowStep;
                addIntRow(x, y, "Cooldown (sec)", CustomRaidConfig.RAID_COOLDOWN_SECONDS.get(), -30, 30, 0, 36000,
                        value -> CustomRaidConfig.RAID_COOLDOWN_SECONDS.set(value));
                y += rowStep;
            }
            addIntRow(x, y, "Min Entities", CustomRaidConfig.MIN_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                    value -> CustomRaidConfig.MIN_ENTITIES_PER_RAID.set(value));
            y += rowStep;
            addIntRow(x, y, "Max Entities", CustomRaidConfig.MAX_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                    value -> CustomRaidConfig.MAX_ENTITIES_PER_RAID.set(value));
            y += rowStep;
            // Steps by 0.1 within 0.5..5.0; addDoubleRow rounds each result to one decimal.
            addDoubleRow(x, y, "Difficulty Mult", CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get(), -0.1D, 0.1D, 0.5D, 5.0D,
                    value -> CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.set(value));
        } else {
            // Every page-two row passes its minus step, plus step and range in that order; for
            // example a radius of 1000 plus 16 gives 1016, and 1020 plus 16 is held at 1024.
            addIntRow(x, y, "Boss Bar Radius", CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                    value -> CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.set(value));
            y += rowStep;
            addIntRow(x, y, "Boss Bar Duration (sec)", CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get(), -30, 30, 60, 7200,
                    value -> CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(value));
            y += rowStep;
            addIntRow(x, y, "Guidance Interval (ticks)", CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get(), -5, 5, 5, 200,
                    value -> CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.set(value));
            y += rowStep;
            addIntRow(x, y, "Spawn Search Radius", CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get(), -8, 8, 16, 512,
                    value -> CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.set(value));
            y += rowStep;
            addIntRow(x, y, "Spawn Offset Radius", CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get(), -4, 4, 4, 256,
                    value -> CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.set(value));
            y += rowStep;
            addIntRow(x, y, "Visibility Fallback", CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                    value -> CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.set(value));
            y += rowStep;
            // The only page-two setting whose range reaches 0.
            addIntRow(x, y, "Visibility Margin", CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get(), -4, 4, 0, 256,
                    value -> CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.set(value));
        }
    }

    /**
     * The handler writes the negation of current as captured when the row was built, not a fresh
     * read, so it must rebuild afterwards for the next press to capture the new value.
     */
    private void addBooleanRow(int x, int y, String label, boolean current, Consumer<Boolean> setter) {
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + (current ? "ON" : "OFF")), b -> {
                    setter.accept(!current);
                    refreshWidgets();
                })
                .m_252987_(x, y, rowWidth, 20)
                .m_253136_());
    }

    /**
     * Builds a minus button at the left edge, a label in the middle and a plus button at the right
     * edge, all 20 px tall. Each step button passes current plus its step, with min and max, to
     * Mth.m_14045_ before calling setter.
     */
    private void addIntRow(int x, int y, String label, int current, int minusStep, int plusStep, int min, int max,
            IntConsumer setter) {
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> {
                    setter.accept(Mth.m_14045_(current + minusStep, min, max));
                    refreshWidgets();
                })
                .m_252987_(x, y, 20, 20)
                .m_253136_());
        // The label's press handler is empty, so it only displays the value; it begins 4 px after
        // the minus button and ends 4 px before the plus button.
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + current), b -> {
                })
                .m_252987_(x + 24, y, rowWidth - 48, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
                    setter.accept(Mth.m_14045_(current + plusStep, min, max));
                    refreshWidgets();
                })
                .m_252987_(x + rowWidth - 20, y, 20, 20)
                .m_253136_());
    }

    private void addDoubleRow(int x, int y, String label, double current, double minusStep, double plusStep,
            double min, double max, Consumer<Double> setter) {
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> {
                    double next = Mth.m_14008_(current + minusStep, min, max);
                    // Rounds to one decimal after bounding; for example 1.0 + 0.1 is
                    // 1.1000000000000001 in double arithmetic, and Math.round(11.000000000000002)
                    // / 10.0 stores 1.1.
                    setter.accept(Math.round(next * 10.0D) / 10.0D);
                    refreshWidgets();
                })
                .m_252987_(x, y, 20, 20)
                .m_253136_());
        // Locale.ROOT keeps the decimal separator as a dot in every user locale.
        m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + String.format(Locale.ROOT, "%.1f", current)), b -> {
                })
                .m_252987_(x + 24, y, rowWidth - 48, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
                    double next = Mth.m_14008_(current + plusStep, min, max);
                    setter.accept(Math.round(next * 10.0D) / 10.0D);
                    refreshWidgets();
                })
                .m_252987_(x + rowWidth - 20, y, 20, 20)
                .m_253136_());
    }

    @Override
    public void m_7379_() {
        // Called before switching back, because the row buttons only call set on the config
        // values.
        CustomRaidConfig.save();
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC0A0A0A);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 32, 0xCC202C3A);
        guiGraphics.m_280614_(f_96547_, f_96539_, panelX + 10, panelY + 9, 0xFFF6D58B, false);
        guiGraphics.m_280056_(f_96547_, page == 0 ? "Core behavior" : "Boss bar, spawn and visibility",
                panelX + 10, panelY + 21, 0xFFB8C7D9, false);
        // The panel fills come before super so the widgets draw over them, and the info labels
        // come after so their tooltips draw over the widgets.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        if (page == 0) {
            // Info labels sit below the six control rows of the first page
            int x = panelX + 12;
            // The last row's top is panelY + 34 + 6 * rowStep, so adding 23 places the labels just
            // under that 20 px row.
            int y = panelY + 57 + 6 * rowStep;
            // Measures the first label plus its icon text and adds 16 px, so the second hint sits
            // on the same line to its right.
            int timingHintX = x + f_96547_.m_92895_("MC Night Timing [i]") + 16;
            drawInfoLabel(guiGraphics, "MC Night Timing",
                    "Matches MineColonies raid nights: no raids before minimum nights, random chance until average+2, then guaranteed.",
                    x, y, mouseX, mouseY);
            if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
                int minNights = CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get();
                int avgNights = CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.get();
                // Values of 1 or more are used as set and lower ones are read from
                // MinecoloniesIntegration. A set average is raised to at least min + 1, so min 5
                // with avg 3 shows avg 6, while an average below 1 is read without that
                // adjustment.
                int resolvedMin = minNights >= 1 ? minNights
                        : MinecoloniesIntegration.getMinimumNightsBetweenRaidsFromMc();
                int resolvedAvg = avgNights >= 1 ? Math.max(resolvedMin + 1, avgNights)
                        : MinecoloniesIntegration.getAverageNightsBetweenRaidsFromMc();
                drawInfoLabel(guiGraphics, "Min / Avg Nights",
                        "Resolved: min " + resolvedMin + ", avg " + resolvedAvg
                                + ". Use -1 to read MineColonies server config.",
                        timingHintX, y, mouseX, mouseY);
            } else {
                drawInfoLabel(guiGraphics, "Legacy Timing",
                        "v2.1 behavior: 1/raidChance roll every second plus seconds cooldown between raids.",
                        timingHintX, y, mouseX, mouseY);
            }
        }
    }

    private void drawInfoLabel(GuiGraphics guiGraphics, String label, String tooltip, int x, int y, int mouseX,
            int mouseY) {
        guiGraphics.m_280056_(f_96547_, label, x, y, 0xFFE8F3FF, false);
        String icon = "[i]";
        int iconX = x + f_96547_.m_92895_(label) + 4;
        guiGraphics.m_280056_(f_96547_, icon, iconX, y, 0xFF8FC5FF, false);
        int iconWidth = f_96547_.m_92895_(icon);
        // The hover box extends 1 px past the icon on the left and right, and from y - 1 down to y
        // + LINE_HEIGHT.
        boolean hovered = mouseX >= iconX - 1 && mouseX <= iconX + iconWidth + 1
                && mouseY >= y - 1 && mouseY <= y + LINE_HEIGHT;
        if (hovered) {
            // The tooltip text is wrapped to rowWidth - 12 and drawn at the mouse position.
            guiGraphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(tooltip), rowWidth - 12),
                    mouseX, mouseY);
        }
    }
}
