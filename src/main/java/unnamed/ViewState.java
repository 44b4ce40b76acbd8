package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import javax.microedition.lcdui.Graphics;

/*
 ViewState.java:
 the main screen (screen 0): the roster, with the unread count in its title bar
 */
public class ViewState extends BaseScreen implements ActionListener {
	private RosterItem currentItem;

	public ViewState() {
		backLabel = null;
		setMenu(new MenuItem[] { new MenuItem(7, Strings.get((short) 584)), new MenuItem(8, "Snapshot"),
				new MenuItem(9, "Exit") });
		ScreenHolder.rosterView = new RosterView(getScreenWidth(), getScreenHeight() - getBottomBarHeight(),
				getContentTop(), getBottomBarHeight(), null, this);
		ScreenHolder.rosterView.initItems();
	}

	/**
	 * The roster shows its own rows again after a selection list borrowed it.
	 */
	public void onShow() {
		ScreenHolder.rosterView.reloadItems(true);
	}

	public void onKeyEvent(int keyCode, int action) {
		if (!handleFrameKey(keyCode, action)) {
			ScreenHolder.rosterView.onKeyEvent(keyCode, action);
		}
	}

	public void onAction(MenuItem item) {
		switch (item.id) {
		case 7:
		case 8:
			navigator.showScreen((short) item.id);
			break;
		case 9:
			Quabedor.quit();
			break;
		}
	}

	public int getScrollThumbSize() {
		RosterView view = ScreenHolder.rosterView;
		int track = getScrollTrackSize();
		return view.viewSize <= track ? 0 : track * track / view.viewSize;
	}

	public void paint(Graphics g) {
		int unread = TextUtil.getUnreadCount();
		setTitle(unread > 0 ? Strings.get((short) 257, String.valueOf(unread)) : null);
		ScreenHolder.rosterView.paint(g);
	}

	/** Row 0: the own status area. */
	public void showMeArea() {
		new ChoiceScreen(1, null).show();
	}

	public void setCurrentItem(RosterItem item) {
		currentItem = item;
	}

	public void closeMenu() {
		menuOpen = false;
	}

	/**
	 * Opens a chat with the contact: it stands among the open chats, selected.
	 */
	public void openContact(RosterItem item) {
		navigator.getChatManager().open(item);
		navigator.openChat(item);
		ScreenHolder.rosterView.selectItem(item);
	}
}
