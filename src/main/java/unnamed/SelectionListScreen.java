/*
 * A selectable list whose items, selection flags, mode and text layout are static and so shared by
 * every instance. Painting, cursor movement and scrolling are delegated to the shared
 * ScreenHolder.rosterView, while this class keeps the selected flags and the total height.
 * setItems or setText must run before selection calls, since selected is only created in setItems.
 * Mode 0 allows many selections; mode 1 keeps at most one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SelectionListScreen extends BaseList {

	/**
	 * Static, so a second instance replaces the items the first one shows.
	 */
	private static Object[] items;

	public void setCursor(int item) {
		// The cursor lives in the shared roster view, cut to a short.
		ScreenHolder.rosterView.selectedIndex = (short) item;
		return;
	}

	public void setMode(short m) {
		SelectionListScreen.mode = m;
	}

	public Object[] getItems() {
		return items;
	}

	public int getSpacing() {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public boolean hasItems() {
		if (items == null) {
			return false;
		}
		return true;
	}

	public int getCount() {
		if (items != null) {
			return items.length;
		}
		return 0;
	}

	public void onShow() {
		ScreenHolder.rosterView.scrollToSelection();
	}

	public void paint(Graphics g) {

		if (items != null && items.length > 0) {
			ScreenHolder.rosterView.paint(g);
		}
	}

	public String[] getItemStrings() {
		if (items != null && items.length > 0) {
			String[] result = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				result[i] = items[i].toString();
			}
			return result;
		}
		return null;
	}

	private static short itemType = -1;

	public boolean onKeyEvent(int keyCode, int type) {
		// fire on any key but 5 changes the selection
		if (type != Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			ScreenHolder.rosterView.onKeyEvent(keyCode, type);
			return true;
		} else {
			// In mode 1, picking an unselected row clears all the others, e.g. [T,F,F] with cursor
			// 2 becomes [F,F,T]; picking the selected row clears it. Mode 0 toggles the cursor row
			// only.
			switch (mode) {
			case 1:
				if (!selected[ScreenHolder.rosterView.selectedIndex]) {
					for (int i = 0; i < selected.length; i++) {
						if (i == ScreenHolder.rosterView.selectedIndex) {
							selected[i] = true;
						} else {
							selected[i] = false;
						}
					}
				} else {
					selected[ScreenHolder.rosterView.selectedIndex] = false;
				}
				break;
			case 0:
				selected[ScreenHolder.rosterView.selectedIndex] = !selected[ScreenHolder.rosterView.selectedIndex];
				break;
			}

			return true;
		}
	}

	/**
	 * A null or empty array leaves the previous items and selection in place, but the height is
	 * still recomputed.
	 */
	public void setItems(Object[] items, short itemType) {
		if (items != null && items.length > 0) {
			SelectionListScreen.items = items;
			SelectionListScreen.itemType = itemType;
			// A new array starts all false, so any earlier selection is dropped.
			selected = new boolean[SelectionListScreen.items.length];
			ScreenHolder.rosterView.setItems(items);
		}
		recalculateHeight();
	}

	public SelectionListScreen(int x, int y, int width, BaseScreen parent,
			Font f) {
		super(0, 20, 0, 0, 0, 0, parent);
		height = 0;
		parent.init();
		scroller.reset();
		scroller.layout();
		if (f == null) {
			f = ImageLoader.defaultFont;
		}
	}

	/**
	 * recalculates the height of the list considering the current row height
	 */
	private void recalculateHeight() {
		// Adds the wrapped text block, if any, to the per-item heights from ItemLayout; only index
		// 0 is passed as the first row. Example: three type-9 items at font height 12 give
		// 32+16+16 = 64.
		boolean first;
		height = 0;
		scrollY = 0;
		if (lines != null && lines.length > 0) {
			totalHeight = TOPMARGIN + lines.length * font.getHeight() + padding;
			height += totalHeight + 1;
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				first = (0 == i);
				height += ItemLayout.measureItem(items[i], itemType,
						(first ? 1 : 0));
			}
		}
		// contentEnd sits 2 past the computed height.
		contentEnd = (height + 2);
	}

	/**
	 * Only mode 0 yields a result, in index order; e.g. flags [F,T,T] return items 1 and 2. With
	 * nothing selected, the result is an empty array, and mode 1 gives null.
	 */
	public Object[] getSelectedItems() {
		boolean[] selected = this.selected;
		Object[] results = null;
		int[] indices = null;
		int selectCount = 0;
		if (mode == 0) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					selectCount++;
				}
			}
			int selectedSoFar = 0;
			indices = new int[selectCount];
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					indices[selectedSoFar] = i;
					selectedSoFar++;
				}
				// Stops scanning once every counted selection has been recorded.
				if (selectedSoFar == selectCount) {
					break;
				}
			}
		}

		if (indices != null) {
			results = new Object[indices.length];
			for (int i = 0; i < indices.length; i++) {
				results[i] = items[indices[i]];
			}
			return results;
		}
		return null;
	}

	/**
	 * Only answers in mode 1, returning the lowest selected index's item, or null.
	 */
	public Object getFirstSelected() {
		boolean[] selected = this.selected;
		int index = -1;
		if (mode == 1) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					index = i;
					break;
				}
			}
		}
		if (index != -1) {
			return items[index];
		}
		return null;
	}

	/**
	 * Returns true in mode 1 and when there are no flags, so callers get true without any real
	 * selection.
	 */
	public boolean allSelected() {
		if (mode == 0) {
			if (selected != null && selected.length > 0) {
				for (int i = 0; i < selected.length; i++) {
					if (!selected[i]) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only in mode 0; afterwards the view is refreshed so the marks appear.
	 */
	public void selectAll() {
		if (mode == 0) {
			if (selected != null && selected.length > 0) {
				for (int i = 0; i < selected.length; i++) {
					selected[i] = true;
				}
				refreshView();
			}
		}
	}

	public void clearSelection() {
		if (selected != null && selected.length > 0) {
			for (int i = 0; i < selected.length; i++) {
				selected[i] = false;
			}
			refreshView();
		}
	}

	/**
	 * Wraps text to the list width with the chosen font, then recomputes the height so the items
	 * sit below the text.
	 */
	public void setText(String text, Font f) {
		if (f == null) {
			f = ImageLoader.defaultFont;
		}
		font = f;

		lines = TextUtil.wrapText(text, font, width, width, true);
		recalculateHeight();
	}

	// 0: multiple selection, 1: single selection
	public static short mode;
	/**
	 * One flag per item, indexed like items and by the roster view's selectedIndex.
	 */
	public static boolean[] selected;

	// Layout properties
	public static short padding = 4;
	public static int totalHeight;
	public static String[] lines;
	public static Font font;
}
