/*
 * Hosts a selection list in one of two modes chosen by kind: kind 1 offers own-status choices as a
 * single choice and sends the picked status, any other kind shows the given entries as check boxes
 * whose selection is sent to the gateway as acceptances. Keys go first to the frame's menu and
 * soft keys, then to the list, and the menu is rebuilt after every key so it matches the current
 * selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 ChoiceScreen.java:
 a screen that hosts a selection list: kind 1 the own status (one choice, and the status message
 from the chapters), kind 20 the pending contacts (check boxes, to accept)
 */
public class ChoiceScreen extends BaseScreen implements ActionListener, SelectionCallback {
	/**
	 * Parallel arrays: the status at index i gets the text at the same index of STATUS_TEXTS, and
	 * rows are built in this order.
	 */
	private static final int[] STATUSES = { 0, 2, 4, 5 };
	private static final short[] STATUS_TEXTS = { 349, 313, 329, 213 };
	private final int kind;
	private final SelectionListScreen list;

	public ChoiceScreen(int kind, Vector entries) {
		this.kind = kind;
		list = new SelectionListScreen(0, 0, getScreenWidth(), this, null);
		Object[] rows;
		if (kind == 1) {
			rows = new Object[STATUSES.length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new NameEntry(Strings.get(STATUS_TEXTS[i]), null, (String[]) null, new int[] { STATUSES[i] });
			}
			list.setMode((short) 1);
			list.setText(Strings.getStatusInfo().getTitle(), null);
		} else {
			rows = new Object[entries.size()];
			entries.copyInto(rows);
			list.setMode((short) 0);
			list.setText(Strings.get((short) 666, String.valueOf(rows.length)), null);
		}
		list.setItems(rows, (short) 9);
		if (kind == 1) {
			for (int i = 0; i < rows.length; i++) {
				// Marks as selected the row whose status equals the current own status, and clears
				// the others.
				SelectionListScreen.selected[i] = STATUSES[i] == Strings.getStatusInfo().status;
			}
		}
		updateMenu();
	}

	private void updateMenu() {
		if (kind == 1) {
			setMenu(new MenuItem[] { new MenuItem(1, "OK"), new MenuItem(2, Strings.get((short) 583)) });
		} else if (list.allSelected()) {
			setMenu(new MenuItem[] { new MenuItem(2, "Clear"), new MenuItem(3, "Accept") });
		} else {
			setMenu(new MenuItem[] { new MenuItem(1, "Select all"), new MenuItem(2, "Clear"), new MenuItem(3, "Accept") });
		}
	}

	public void onKeyEvent(int keyCode, int action) {
		if (!handleFrameKey(keyCode, action)) {
			list.onKeyEvent(keyCode, action);
		}
		updateMenu();
	}

	public void paint(Graphics g) {
		list.paint(g);
	}

	public void onAction(MenuItem item) {
		if (kind == 1) {
			if (item.id == 1) {
				NameEntry entry = (NameEntry) list.getFirstSelected();
				if (entry != null) {
					// OK sends the picked status with the current message, then calls showScreen
					// with 0 even when no row was picked.
					sendStatus(entry.getIds()[0], Strings.getStatusInfo().getMessage());
				}
				navigator.showScreen((short) 0, false);
			} else {
				TemplateListScreen chooser = new TemplateListScreen(2, this);
				chooser.buildList();
				chooser.show();
			}
		} else if (item.id == 1) {
			list.selectAll();
		} else if (item.id == 2) {
			list.clearSelection();
		} else {
			Object[] chosen = list.getSelectedItems();
			for (int i = 0; i < chosen.length; i++) {
				Strings.getPrimaryService().send("ACCEPT\t" + ((NameEntry) chosen[i]).getAliases()[0]);
			}
			navigator.goBack();
		}
	}

	/**
	 * The chapter chosen for the own status message.
	 */
	public void onSelected(Chapter chapter) {
		if (chapter != null) {
			// A chosen chapter keeps the current status and sends the chapter's title as the new
			// message; a null chapter leaves this screen as it is.
			sendStatus(Strings.getStatusInfo().status, chapter.title);
			navigator.showScreen((short) 0, false);
		}
	}

	private static void sendStatus(int status, String message) {
		// Builds the gateway's STATUS line as the status number and the message, separated by
		// tabs.
		Strings.getPrimaryService().send("STATUS\t" + status + "\t" + message);
	}
}
