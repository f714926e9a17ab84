/*
 * A modal screen that lists raid presets built from the given definitions and filters them by a
 * search query matched against name or id. Each change of the search text runs PresetList.filter,
 * which replaces the rows and picks a selection. The m_6987_ override keeps open.f_93623_ equal to
 * whether a row is selected, and both the Enter key and arrow keys depend on that flag. Choosing
 * passes the selected preset's id to onSelect, while cancel and m_7379_ hand control back to the
 * parent screen. Because query is a field, each m_7856_ call writes the last search text back into
 * the new search box.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

final class RaidPresetPicker extends Screen {
	private final Screen parent;
	private final List<Preset> presets;
	private final String currentId;
	private final Consumer<String> onSelect;
	private EditBox search;
	private PresetList results;
	private Button open;
	/**
	 * Starts empty, so the first filter matches every preset and can preselect currentId.
	 */
	private String query = "";
	private int left;
	private int top;
	private int panelWidth;
	private int panelHeight;

	RaidPresetPicker(Screen parent, List<DynamicRaidTypeManager.RaidTypeDefinition> raids, String currentId, Consumer<String> onSelect) {
		super(RaidConfigScreen.message("choose"));
		this.parent = parent;
		// Presets are converted once, in the order given, and that order is the order in which
		// rows appear.
		this.presets = raids.stream().map(raid -> new Preset(raid.id, raid.displayName)).toList();
		this.currentId = currentId;
		this.onSelect = onSelect;
	}

	@Override
	protected void m_7856_() {
		// The panel is capped at 405 by 265 and otherwise leaves margins, then is centred; a
		// screen 300 wide gives panelWidth 288 and left 6.
		panelWidth = Math.min(this.f_96543_ - 12, 405);
		panelHeight = Math.min(this.f_96544_ - 10, 265);
		left = (this.f_96543_ - panelWidth) / 2;
		top = (this.f_96544_ - panelHeight) / 2;
		int innerWidth = panelWidth - 24;
		// Y of the button row; the list ends 6 pixels above it.
		int footer = top + panelHeight - 27;

		Component searchLabel = RaidConfigScreen.message("picker_search");
		search = new EditBox(this.f_96547_, left + 12, top + 41, innerWidth, 20, searchLabel);
		search.m_94199_(128);
		search.m_94144_(query);
		this.m_142416_(search);

		results = this.m_142416_(new PresetList(left + 12, innerWidth, top + 69, footer - 6));

		open = this.m_142416_(new RaidEditorButton(RaidConfigScreen.message("picker_open"), left + panelWidth - 144, footer, 62, 20, true, this::choose));
		this.m_142416_(new RaidEditorButton(RaidConfigScreen.message("cancel"), left + panelWidth - 76, footer, 64, 20, false, this::m_7379_));

		// This runs after open is assigned, so the first selection updates this screen's open
		// button rather than an earlier one.
		results.filter(query, currentId);
		search.m_94151_(value -> {
			// Unchanged text is skipped so that the rows and selection are not rebuilt needlessly.
			if (!value.equals(query)) {
				query = value;
				results.filter(query, currentId);
			}
		});
		this.m_264313_(search);
	}

	private void choose() {
		// Nothing happens without a selection, and choose itself never changes screen; only
		// onSelect is called.
		PresetList.Row selected = results.m_93511_();
		if (selected != null) {
			onSelect.accept(selected.preset.id());
		}
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Enter and the arrow keys are taken over only while the search box or list is focused,
		// and only when open.f_93623_ shows that a row is selected; otherwise they fall through to
		// super.
		if (this.m_7222_() == search || this.m_7222_() == results) {
			if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && open.f_93623_) {
				choose();
				return true;
			}
			if ((keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) && open.f_93623_) {
				results.moveSelection(keyCode == GLFW.GLFW_KEY_UP ? -1 : 1);
				return true;
			}
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	public void m_7379_() {
		this.f_96541_.m_91152_(parent);
	}

	public void m_86600_() {
		search.m_94120_();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The overlay, the border and the inner fill are drawn before super so that the widgets
		// appear on top, and the labels are drawn after it.
		graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99081119);
		int right = left + panelWidth;
		int bottom = top + panelHeight;
		graphics.m_280509_(left, top, right, bottom, 0xFF354556);
		graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, 0xFF141E2A);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		graphics.m_280614_(this.f_96547_, this.f_96539_, left + 12, top + 13, 0xFFEAF0F6, false);
		graphics.m_280614_(this.f_96547_, RaidConfigScreen.message("picker_search"), left + 12, top + 30, 0xFFACBFD0, false);
		// The empty notice sits just inside the list area, which starts at top + 69.
		if (results.m_6702_().isEmpty()) {
			graphics.m_280614_(this.f_96547_, RaidConfigScreen.message("picker_empty"), left + 12, top + 77, 0xFFACBFD0, false);
		}
	}

	private record Preset(String id, String name) {
	}

	private final class PresetList extends ObjectSelectionList<PresetList.Row> {
		private PresetList(int x, int width, int top, int bottom) {
			// 26 is the item height given to each Row, which fits its two text lines drawn at y +
			// 2 and y + 12.
			super(RaidPresetPicker.this.f_96541_, width, RaidPresetPicker.this.f_96544_, top, bottom, 26);
			this.m_93507_(x);
			this.m_93488_(false);
			this.m_93496_(false);
			this.m_93471_(false);
		}

		private void filter(String input, String selectedId) {
			// The term is stripped and lowercased, and the name is compared lowercased while the
			// id is compared as it stands; the query " Pill " becomes "pill" and matches the name
			// "Pillager Siege".
			String term = input.strip().toLowerCase(Locale.ROOT);
			List<Row> matches = RaidPresetPicker.this.presets.stream()
					.filter(preset -> preset.name().toLowerCase(Locale.ROOT).contains(term) || preset.id().contains(term))
					.map(Row::new)
					.toList();
			this.m_5988_(matches);
			// The first match is the default; only with an empty term is the row whose id equals
			// selectedId preferred, so with presets a and b and currentId "b", row b is selected.
			Row selected = matches.isEmpty() ? null : matches.get(0);
			if (term.isEmpty()) {
				selected = matches.stream().filter(row -> row.preset.id().equals(selectedId)).findFirst().orElse(selected);
			}
			this.m_6987_(selected);
			this.m_93410_(0.0D);
			// m_93494_ is called only for the empty-term case, where the preselected row may not
			// be the first.
			if (selected != null && term.isEmpty()) {
				this.m_93494_(selected);
			}
		}

		@Override
		public void m_6987_(Row row) {
			super.m_6987_(row);
			// open can still be null if a selection is made before the screen has created its
			// button.
			if (RaidPresetPicker.this.open != null) RaidPresetPicker.this.open.f_93623_ = row != null;
		}

		private void moveSelection(int direction) {
			// The list must not be empty, since get(0) would fail; the key handler ensures this by
			// requiring open.f_93623_, which needs a selected row. Movement is clamped: with 3
			// rows at index 2, +1 stays at 2.
			int index = this.m_6702_().indexOf(this.m_93511_());
			int target = Math.max(0, Math.min(this.m_6702_().size() - 1, index + direction));
			Row row = this.m_6702_().get(target);
			// The choice of setter follows m_93696_, the same check that makes the row renderer
			// draw its top and bottom outline.
			if (this.m_93696_()) {
				this.m_7522_(row);
			} else {
				this.m_6987_(row);
			}
			this.m_93498_(row);
		}

		@Override
		public int m_5759_() {
			// Both overrides derive from getWidth, so they follow the width passed into the
			// constructor.
			return this.getWidth() - 22;
		}

		@Override
		protected int m_5756_() {
			return this.f_93393_ + this.getWidth() - 6;
		}

		private final class Row extends ObjectSelectionList.Entry<Row> {
			private final Preset preset;

			private Row(Preset preset) {
				this.preset = preset;
			}

			@Override
			public Component m_142172_() {
				return RaidConfigScreen.message("picker_entry", this.preset.name(), this.preset.id());
			}

			@Override
			public boolean m_6375_(double mouseX, double mouseY, int button) {
				// Only button 0 selects a row; other buttons return false and are left to other
				// handlers. Clicking selects but does not choose.
				if (button != 0) return false;
				PresetList.this.m_6987_(this);
				return true;
			}

			@Override
			public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
				boolean selected = PresetList.this.m_93511_() == this;
				// A selected row gets its own fill and a left strip, a hovered row gets a lighter
				// fill, and the outline is added only when m_93696_ holds.
				graphics.m_280509_(x, y, x + width, y + height, selected ? 0xFF2B4B66 : hovered ? 0xFF263746 : 0xFF1B2835);
				if (selected) {
					graphics.m_280509_(x, y, x + 2, y + height, 0xFF91C9EF);
					if (PresetList.this.m_93696_()) {
						graphics.m_280509_(x, y, x + width, y + 1, 0xFF91C9EF);
						graphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFF91C9EF);
					}
				}
				// The name and id are each passed to m_92834_ with width - 12 before drawing.
				graphics.m_280056_(RaidPresetPicker.this.f_96547_, RaidPresetPicker.this.f_96547_.m_92834_(preset.name(), width - 12), x + 6, y + 2, 0xFFEAF0F6, false);
				graphics.m_280056_(RaidPresetPicker.this.f_96547_, RaidPresetPicker.this.f_96547_.m_92834_(preset.id(), width - 12), x + 6, y + 12, 0xFFACBFD0, false);
			}
		}
	}
}
