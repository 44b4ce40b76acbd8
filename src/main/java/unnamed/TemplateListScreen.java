/*
 * Lists the stored chapters and either manages them (type 1) or lets the user pick one (type 2).
 * buildList reads the chapters from Strings into a ListWidget and sets the title, subtitle and
 * menu by type. Menu actions open an input or confirmation dialog. The callbacks saveChapterTitle
 * and handleSoftKey change the stored chapters and call reloadList, which rebuilds the whole
 * screen. editItem and clearAll carry state from the action that opened a dialog to the callback
 * that completes it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TemplateListScreen extends BaseScreen implements ActionListener, KeyListener {

	private Chapter selectedItem;
	private ListWidget itemList;
	private SelectionCallback listener;
	private Vector items;
	private Chapter editItem;

	/**
	 * Type 1 opens the manage flow; type 2 reports the chosen chapter to listener.
	 */
	public TemplateListScreen(int type, SelectionCallback listener) {
		this.type = type;
		this.listener = listener;
		interactive = true;
	}

	public boolean handleKey(int keyCode, int eventType) {
		return false;
	}

	public void paint(Graphics g) {
	}

	public void onCancel(int reason) {
		navigator.goBack();
	}

	public void onClose(int reason) {
		navigator.goBack();
	}

	public int getType() {
		return type;
	}

	protected int getFocusIndex() {
		if (itemList != null) {
			return itemList.getFocusIndex();
		}
		return 0;
	}

	protected int getScrollOffset() {
		if (itemList != null) {
			return itemList.getScrollOffset();
		}
		return 0;
	}

	/**
	 * After the base handling, the shared roster view is scrolled to its end.
	 */
	public void onKeyEvent(int keyCode, int eventType) {
		super.onKeyEvent(keyCode, eventType);
		if (ScreenHolder.rosterView != null) {
			ScreenHolder.rosterView.scrollToEnd(true);
		}
	}

	/**
	 * selectedItem is reset first, so type 2 passes null to the listener when the list is empty or
	 * has no selection.
	 */
	public void onSelect() {
		selectedItem = null;
		if (items != null && items.size() > 0) {
			final int selectedIndex = itemList.getSelectedIndex();
			if (selectedIndex != -1) {
				selectedItem = ((Chapter) items.elementAt(selectedIndex));
			}
		}
		switch (type) {
		case 1:
			navigator.showScreen((short) 7);
			return;
		case 2:
			if (listener != null) {
				listener.onSelected(selectedItem);
			}
			return;
		}
	}

	/**
	 * Soft key 2 only goes back. Any other key confirms the pending removal: clearAll, set by
	 * menu items 2 and 3, chooses between removing the selected chapter and clearing all of them.
	 */
	public void handleSoftKey(int key) {
		if (key == 2) {
			navigator.goBack();
			return;
		}
		if (!clearAll) {
			Strings.removeChapter(selectedItem);
			reloadList();
		} else {
			Strings.clearChapters();
			reloadList();
		}
		navigator.goBack();
	}

	/**
	 * A null or empty title changes nothing, but the input is closed either way. With editItem
	 * set, the existing chapter is renamed in place and passed to addChapters again.
	 */
	public void saveChapterTitle(final String title) {
		if (title != null && title.length() > 0) {
			Chapter chapter;
			if (editItem != null) {
				chapter = editItem;
				chapter.title = title;
			} else {
				chapter = new Chapter("", title);
			}
			Strings.addChapters(new Chapter[] { chapter });
			reloadList();
		}
		navigator.closeInput();
	}

	/**
	 * With no chapters, no ListWidget is created and the screen turns non-interactive; only type 1
	 * then shows the add hint.
	 */
	public void buildList() {
		items = Strings.getChapters();
		if (items != null && items.size() > 0) {
			final Image icon = ImageLoader.loadImage("template");
			itemList = new ListWidget(BaseScreen.displayWidth, displayHeight,
					0, this, icon, icon, listStyle);
			addWidget(itemList);
			String[] titles = new String[items.size()];
			for (int i = 0, j = items.size(); i < j; i++) {
				final Chapter chapter = (Chapter) items.elementAt(i);
				titles[i] = chapter.title;
			}
			itemList.setItems(titles);
		} else {
			interactive = false;
		}
		switch (type) {
		case 1:
			setTitle(TextUtil.makeLabel(labelX, displayWidth, Strings
					.get((short) 584)));
			break;

		case 2:
			setTitle(TextUtil.makeLabel(labelX, displayWidth, Strings
					.get((short) 583)));
			break;
		}
		setSubtitle(Strings.get((short) 6));
		if (type == 1) {
			if (items != null && items.size() > 0) {
				setMenu(new MenuItem[] {
						new MenuItem(1, Strings.get((short) 4)),
						new MenuItem(2, Strings.get((short) 15)),
						new MenuItem(3, Strings.get((short) 16)), });
			} else {
				setMenu(null);
				setHint(Strings.get((short) 4));
			}
		} else {
			setMenu(null);
		}
	}

	/**
	 * At 50 or more chapters nothing happens here, while onAction shows dialog 483 for the same
	 * limit.
	 */
	public void addItem() {
		switch (type) {
		case 1:
			if (items != null && items.size() >= 50) {
			} else {
				editItem = null;
				navigator.showInput(null, this, Strings
						.get((short) 488), null, 250,
						0, false, null, null, false);
			}
			return;
		}
	}

	public void onAction(MenuItem m) {
		switch (m.id) {
		case 1:
			if (items != null && items.size() >= 50) {
				navigator.showDialog(3, null, Strings
						.get((short) 483), this);
			} else {
				editItem = null;
				navigator.showInput(null, this, Strings
						.get((short) 488), null, 250,
						0, false, null, null, false);
			}
			return;
		case 2:
			// Remembers which chapter to remove, so handleSoftKey can act on it once the dialog is
			// confirmed.
			clearAll = false;
			final int selectedIndex = itemList.getSelectedIndex();
			if (selectedIndex != -1) {
				selectedItem = ((Chapter) items.elementAt(selectedIndex));
				navigator.showDialog(7, null,
						Strings.get((short) 482), this);
			}
			return;
		case 3:
			// Confirming dialog 481 then clears every chapter.
			clearAll = true;
			navigator.showDialog(7, null,
					Strings.get((short) 481), this);
			return;
		}
	}

	private int type;
	private boolean clearAll;

	/**
	 * Builds the screen again from the stored chapters.
	 */
	private void reloadList() {
		// The old widgets are dropped before buildList so the new list widget is not added beside
		// the old one.
		itemList = null;
		interactive = true;
		clearWidgets();
		buildList();
		navigator.update();
	}

	/**
	 * Type 1 opens the input prefilled with the chapter title and sets editItem so saving renames
	 * it; type 2 acts like onSelect.
	 */
	public void editSelected() {
		selectedItem = null;
		if (items != null && items.size() > 0) {
			final int selectedIndex = itemList.getSelectedIndex();
			if (selectedIndex != -1) {
				selectedItem = ((Chapter) items.elementAt(selectedIndex));
			}
		}
		switch (type) {
		case 1:
			if (selectedItem != null) {
				editItem = selectedItem;
				navigator.showInput(null, this, Strings
						.get((short) 488), editItem.title, 250,
						0, false, null, null, false);
			}
			return;
		case 2:
			if (listener != null) {
				listener.onSelected(selectedItem);
			}
			return;
		}
	}
}
