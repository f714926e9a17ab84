/*
 * Builds the widgets for one spawn entry: an entity id field with an inline suggestion, an apply
 * button, a remove button and four plus or minus buttons. Those buttons send -1 or +1 to the min
 * and max callbacks. The object holds no entry data, only its callbacks and the mobField made by
 * the last buildWidgets call. Applying resolves the field text against the current suggestion list
 * and passes the match to onApplyEntity. The suggestion and commit methods do nothing until
 * buildWidgets has created mobField.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class SpawnEntryEditorRow {
	/**
	 * The lowest widgets start at y + 24 and are 18 high, so they end at y + 42 within this 56.
	 */
	public static final int HEIGHT = 56;
	private final Supplier<List<String>> entitySuggestions;
	private final Consumer<String> onApplyEntity;
	private final IntConsumer onAdjustMin;
	private final IntConsumer onAdjustMax;
	private final Runnable onRemove;
	private EditBox mobField;

	private SpawnEntryEditorRow(Supplier<List<String>> entitySuggestions, Consumer<String> onApplyEntity, IntConsumer onAdjustMin, IntConsumer onAdjustMax, Runnable onRemove) {
		this.entitySuggestions = entitySuggestions;
		this.onApplyEntity = onApplyEntity;
		this.onAdjustMin = onAdjustMin;
		this.onAdjustMax = onAdjustMax;
		this.onRemove = onRemove;
	}

	public static SpawnEntryEditorRow create(Supplier<List<String>> entitySuggestions, Consumer<String> onApplyEntity, IntConsumer onAdjustMin, IntConsumer onAdjustMax, Runnable onRemove) {
		return new SpawnEntryEditorRow(entitySuggestions, onApplyEntity, onAdjustMin, onAdjustMax, onRemove);
	}

	public List<AbstractWidget> buildWidgets(DynamicRaidTypeManager.RaidSpawnEntry entry, int x, int y, int width, Font font, boolean allowRemove) {
		List<AbstractWidget> widgets = new ArrayList<>();
		// The 116 reserved covers a 4-pixel gap, the 48-wide apply button, another 4-pixel gap and
		// the 60-wide remove button; with width 300 the field is 184 wide, apply sits at x + 188
		// and remove at x + 240.
		int fieldWidth = width - 116;
		mobField = new EditBox(font, x, y, fieldWidth, 20, WaveConfigScreen.text("mob_id"));
		mobField.m_94199_(128);
		mobField.m_94144_(entry.entityId == null ? "" : entry.entityId);
		// mobField is assigned before this call so that the null guard passes, and the suggestion
		// for the initial text is set before the listener handles later edits.
		updateEntitySuggestion(mobField.m_94155_());
		mobField.m_94151_(this::updateEntitySuggestion);
		widgets.add(mobField);
		widgets.add(Button.m_253074_(WaveConfigScreen.text("apply_mob"), b -> commitEntity()).m_252987_(x + fieldWidth + 4, y, 48, 20).m_253136_());
		Button remove = Button.m_253074_(WaveConfigScreen.text("remove"), b -> onRemove.run()).m_252987_(x + width - 60, y, 60, 20).m_253136_();
		remove.f_93623_ = allowRemove;
		widgets.add(remove);

		// Each quantity half is (width - 8) / 2; with width 300 that is 146, so the min buttons
		// sit at x and x + 130 and the max buttons at x + 154 and x + 284.
		int quantityWidth = (width - 8) / 2;
		int maxX = x + quantityWidth + 8;
		widgets.add(quantityButton("-", "lower_min", onAdjustMin, -1, x, y + 24));
		widgets.add(quantityButton("+", "raise_min", onAdjustMin, 1, x + quantityWidth - 16, y + 24));
		widgets.add(quantityButton("-", "lower_max", onAdjustMax, -1, maxX, y + 24));
		widgets.add(quantityButton("+", "raise_max", onAdjustMax, 1, x + width - 16, y + 24));
		return widgets;
	}

	private static Button quantityButton(String label, String help, IntConsumer adjust, int delta, int x, int y) {
		// Each button sends its fixed delta, and any limits are left to the callback.
		return Button.m_253074_(Component.m_237113_(label), b -> adjust.accept(delta))
				.m_257505_(Tooltip.m_257550_(WaveConfigScreen.text(help))).m_252987_(x, y, 16, 18).m_253136_();
	}

	public boolean isMobFieldFocused() {
		return mobField != null && mobField.m_93696_();
	}

	public void commitEntityOnEnter() {
		commitEntity();
	}

	private void commitEntity() {
		if (mobField == null) return;
		// The suggestion list is read at commit time, and an empty field resolves to its first
		// value; no match or an empty list leaves the entry unchanged.
		String best = findBestMatch(entitySuggestions.get(), mobField.m_94155_());
		if (best.isEmpty()) return;
		onApplyEntity.accept(best);
	}

	private void updateEntitySuggestion(String query) {
		if (mobField == null) return;
		String best = findBestMatch(entitySuggestions.get(), query);
		if (best.isEmpty()) {
			mobField.m_94167_("");
			return;
		}
		String typed = query == null ? "" : query;
		// When the match starts with the typed text, ignoring case, only the rest is shown, so
		// "zom" with "zombie" shows "bie"; otherwise the whole match is shown after an arrow, so
		// "bie" shows " -> zombie".
		if (best.regionMatches(true, 0, typed, 0, Math.min(best.length(), typed.length()))) {
			mobField.m_94167_(best.substring(Math.min(typed.length(), best.length())));
		} else {
			mobField.m_94167_(" -> " + best);
		}
	}

	/**
	 * A blank query returns the first value. Otherwise the first value in list order that starts
	 * with the query wins, then the first that contains it, all ignoring case, else "".
	 */
	private static String findBestMatch(List<String> values, String query) {
		if (values.isEmpty()) return "";
		String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		if (normalized.isEmpty()) return values.get(0);
		for (String value : values) {
			if (value.toLowerCase(Locale.ROOT).startsWith(normalized)) return value;
		}
		for (String value : values) {
			if (value.toLowerCase(Locale.ROOT).contains(normalized)) return value;
		}
		return "";
	}
}
