/*
 * Draws and steers a vertical list of rows on a MIDP Canvas. The rows are the user's own status,
 * account headers, chat room groups, open chats, joined rooms, contacts, a pending-contacts entry
 * and selectable name entries. reloadItems rebuilds the items vector from the roster groups and
 * open chats, and fills each row's cached label or layout through updateLabel, updateItemLayout
 * and formatMessageLabel, so paint mostly reads precomputed strings and icons. onKeyEvent moves
 * selectedIndex and adjusts scrollY and scrollTarget. afterKeyNavigation then requests the
 * selected avatar and restarts the status-message marquee, whose static offset and timers are
 * shared with the timer tasks through the static accessors at the end. items must be set by
 * initItems or setItems before paint or reloadItems, because both synchronize on it.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The selected row is drawn taller than the others, so every visibility and scroll calculation
 * counts it at double height or avatar height.
 */
public class RosterView extends BaseList {
	/**
	 * Rows in display order; the runtime type of each element, and for some types its state,
	 * decides how paint draws it and what FIRE does.
	 */
	private Vector items;
	private Font labelFont;
	/**
	 * topLimit and bottomLimit bound the content area on screen. scrollTarget is a second scroll
	 * position that moves one rowHeightCache per key step and drives the scrollbar math.
	 * rowHeightCache is copied from rowHeight at the start of each paint.
	 */
	private int rowHeight, textLeftX, iconLeftX,
		topLimit, bottomLimit, itemCount, selectedRowExtra, scrollTarget, rowHeightCache;
	/**
	 * A quarter of the scaled placeholder image width, used as extra left padding for icons and
	 * text.
	 */
	private static int iconPadding;
	/**
	 * scrollTimer steps the marquee of the selected status message; marqueeTimer holds the pause
	 * at the end of the message before it restarts.
	 */
	private static Timer scrollTimer, marqueeTimer;
	private static int scrollDelay = 100;
	private long animStart;
	/**
	 * Horizontal pixel shift of the selected status message. It is static, so all instances share
	 * one marquee position.
	 */
	private static int scrollOffset;
	/**
	 * Shared by all instances; each icon is loaded the first time a RosterView is constructed and
	 * reused afterwards.
	 */
	private static Image awayIcon, dndIcon, onIcon, offIcon, invisibleIcon, unknownIcon, scaledChatroomIcon, chatroomJoinedIcon,
		chatroomUnreadIcon, lockIcon, defaultAvatar, chatIcon, chatCloseIcon, chatUnreadIcon, groupChatIcon, groupChatUnreadIcon, notifiableIcon, botIcon;
	/**
	 * Row of the main account header, recorded during paint. RosterItem rows after it are contacts
	 * and rows before it are open chats; it is -1 until such a header has been painted.
	 */
	private int lastContactIndex;
	private Image statusIcon;
	public int selectedIndex = 0;
	private Object selectedItem;
	public boolean needsRefresh = false;

	public RosterView(int width, int height, int topSoftkeyHeight, int bottomSoftkeyHeight, Font f, BaseScreen screen) {
		// The superclass arguments are passed through as given; the real geometry is assigned to
		// the inherited fields below.
		super(0, 20, 0, 0, 0, 0, screen);
		lastContactIndex = -1;
		statusIcon = null;
		selectedRowExtra = 0;
		scrollTarget = 0;
		rowHeightCache = 0;
		needsRefresh = false;

		Strings.resetStatus();
		this.width = width;
		minimumWidth = this.width;
		measure();
		viewHeight = height;
		topMargin = topSoftkeyHeight;
		bottomMargin = bottomSoftkeyHeight;

		// A null font falls back to the shared default, so labelFont is never null afterwards.
		if (f == null)
			labelFont = ImageLoader.defaultFont;
		else
			labelFont = f;

		// Each icon is fetched only while its static field is still null, so later instances skip
		// the loading.
		if (RosterView.awayIcon == null)
			RosterView.awayIcon = ImageLoader.getIcon("away");
		if (RosterView.dndIcon == null)
			RosterView.dndIcon = ImageLoader.getIcon("dnd");
		if (RosterView.onIcon == null)
			RosterView.onIcon = ImageLoader.getIcon("on");
		if (RosterView.unknownIcon == null)
			RosterView.unknownIcon = ImageLoader.getIcon("unknown");
		if (RosterView.chatroomJoinedIcon == null)
			RosterView.chatroomJoinedIcon = ImageLoader.getIcon("chatroomjoined");
		// The scaled room icon is derived from chatroomJoinedIcon, so it has to come after that
		// icon is loaded.
		if (RosterView.scaledChatroomIcon == null)
			RosterView.scaledChatroomIcon = TextUtil.scaleImage(chatroomJoinedIcon);
		if (RosterView.chatroomUnreadIcon == null)
			RosterView.chatroomUnreadIcon = ImageLoader.getIcon("chatroomunread");
		if (RosterView.offIcon == null)
			RosterView.offIcon = ImageLoader.getIcon("off");
		if (RosterView.invisibleIcon == null)
			RosterView.invisibleIcon = ImageLoader.getIcon("invisible");
		if (RosterView.notifiableIcon == null)
			RosterView.notifiableIcon = ImageLoader.getIcon("notifiable");

		// The scaled placeholder image is used only for measuring: it sets the icon column width
		// and the minimum row height.
		Image ph = ImageLoader.getImage("quabedor");
		ph = TextUtil.scaleImage(ph);

		if (RosterView.botIcon == null)
			RosterView.botIcon = ImageLoader.getIcon("bot");

		// Example: a placeholder 32 pixels wide gives iconPadding 8 and textLeftX 4 + 32 + 4 + 8 =
		// 48.
		iconPadding = ph.getWidth() / 4;
		iconLeftX = 4;
		textLeftX = iconLeftX + ph.getWidth() + iconLeftX + iconPadding;

		defaultAvatar = Strings.defaultAvatar;

		// rowHeight is the larger of image height + 4 and font height + 4; a 32-pixel image with
		// an 18-pixel font gives 36.
		rowHeight = ph.getHeight() + 4;
		if (rowHeight < (labelFont.getHeight() + 4)) {
			rowHeight = labelFont.getHeight() + 4;
		}
		if (RosterView.chatIcon == null)
			RosterView.chatIcon = ImageLoader.getIcon("chat");

		if (RosterView.chatCloseIcon == null)
			RosterView.chatCloseIcon = ImageLoader.getIcon("chat_close");

		if (RosterView.chatUnreadIcon == null)
			RosterView.chatUnreadIcon = ImageLoader.getIcon("chatunread");

		if (RosterView.groupChatIcon == null)
			RosterView.groupChatIcon = ImageLoader.getIcon("groupchat");

		if (RosterView.groupChatUnreadIcon == null)
			RosterView.groupChatUnreadIcon = ImageLoader.getIcon("groupchatunread");

		// Runs after onIcon, awayIcon, dndIcon and invisibleIcon are loaded; otherwise statusIcon
		// would be set to null.
		updateStatusIcon();
		// The limits are read from the screen once, so later size changes of the screen are not
		// reflected here.
		topLimit = this.screen.getContentTop();
		bottomLimit = this.screen.getScreenHeight() - this.screen.getBottomBarHeight();
	}

	public boolean isInteractive() {
		return false;
	}

	/**
	 * Truncates the room name to the text column width minus 4 and stores it as the row label. The
	 * unread preview is set to an empty string when nothing is unread, and paint's joined-room
	 * case treats an empty preview as "no unread messages".
	 */
	public void formatMessageLabel(ChatMessage msg, String display, String base) {
		Strings strings = msg.getStrings();
		StringBuffer msgText = new StringBuffer(msg.name);
		String sizedText = TextUtil.truncate(labelFont, width - 4 - textLeftX, msgText.toString());
		msg.getStrings().label = sizedText;
		if (msg.hasUnread()) {
			strings.unreadPreview = TextUtil.getApplication().getChatManager().getUnreadPreview(msg);
		} else
			strings.unreadPreview = "";
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getSelectedIndex() {
		synchronized (this) {
			return selectedIndex;
		}
	}

	/**
	 * Only the upper bound is checked; callers must pass a non-negative index, because elementAt
	 * throws on a negative one.
	 */
	public Object getItemAt(int index) {
		synchronized (this) {
			if (items != null && index < items.size()) {
				return items.elementAt(index);
			} else
				return null;
		}
	}

	/**
	 * indexOf compares with equals and returns -1 for an absent object, which lands in the
	 * fallback that selects row 0. The list must then hold at least one element. A null items
	 * leaves the selection unchanged.
	 */
	public void selectItem(Object obj) {
		if (items != null) {
			int index = items.indexOf(obj);
			int length = items.size();
			if (index < 0 || index > length - 1) {
				if (index >= 0) {
					selectedIndex = length - 1;
					selectedItem = items.elementAt(selectedIndex);
				} else {
					selectedIndex = 0;
					selectedItem = items.elementAt(selectedIndex);
				}
			} else {
				selectedItem = obj;
				selectedIndex = index;
			}
		}
	}

	/**
	 * Scrolls back to the top. With select, it also selects row 0, which requires a non-empty
	 * list.
	 */
	private void resetScroll(boolean select) {
		scrollY = 0;
		scrollTarget = 0;
		if (select) {
			selectedIndex = 0;
			selectedItem = items.elementAt(selectedIndex);
		}
	}

	public void setTopMargin(int margin) {
		topMargin = margin;
	}

	/**
	 * An index outside 0..size-1 is ignored silently, which lets paint step past an undrawable row
	 * without range checks.
	 */
	public synchronized void setSelectedIndex(int index) {
		if (items != null && index >= 0 && index < items.size()) {
			selectedIndex = index;
			selectedItem = items.elementAt(selectedIndex);
		}
	}

	public int getItemCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	public void setViewHeight(int height) {
		viewHeight = height;
	}

	/**
	 * A fresh vector is created first because reloadItems synchronizes on items. Example: 10 rows
	 * of 36 pixels give a viewSize of 360.
	 */
	public void initItems() {
		items = new Vector();
		reloadItems(false);
		if (items.size() > 0) {
			scrollY = 0;
			selectedIndex = 0;
			selectedItem = items.elementAt(0);
		}
		viewSize = items.size() * rowHeight;
	}

	/**
	 * An empty array leaves the previous items, selection and viewSize untouched. Here viewSize
	 * reserves one extra row, so 5 items of 36 pixels give 216.
	 */
	public void setItems(Object[] itemArray) {
		Vector vector = new Vector();
		for (int i = 0; i < itemArray.length; i++)
			vector.addElement(itemArray[i]);
		if (vector.size() > 0) {
			items = vector;

			if (items.size() > 0) {
				scrollY = 0;
				selectedIndex = 0;
				selectedItem = items.elementAt(selectedIndex);
			}
			viewSize = rowHeight + (items.size() * rowHeight);
		}
	}

	/**
	 * Maps the own status codes 0, 2, 4 and 5 to icons; any other code keeps the icon chosen last
	 * time.
	 */
	public void updateStatusIcon() {
		StatusInfo info = Strings.getStatusInfo();
		switch (info.status) {
		case 0:
			statusIcon = RosterView.onIcon;
			break;
		case 2:
			statusIcon = RosterView.awayIcon;
			break;
		case 4:
			statusIcon = RosterView.dndIcon;
			break;
		case 5:
			statusIcon = RosterView.invisibleIcon;
			break;
		}
	}

	/**
	 * Restarts the status marquee for the new selection. It resets the shared offset, cancels any
	 * running step timer, and starts a new one only for a contact row after lastContactIndex whose
	 * status message is wider than its layout's statusWidth.
	 */
	private void startMarquee() {
		scrollOffset = 0;
		stopScrollTimer();
		if (selectedIndex != -1) {
			if (items.elementAt(selectedIndex) instanceof RosterItem && selectedIndex > lastContactIndex) {
				RosterItem rItem = (RosterItem) items.elementAt(selectedIndex);
				String rosterTextString = rItem.getLayout().statusMessage;

				// scroll the status message only when it does not fit
				if (labelFont.stringWidth(rosterTextString) > rItem.getLayout().statusWidth) {
					scrollTimer = new Timer();
					TextScrollTask rosterScrollTask = new TextScrollTask(this);
					// The first step runs after 1000 ms and the following ones every 25 ms.
					scrollTimer.schedule(rosterScrollTask, 1000, 25);
				}
			}
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so the field is nulled and startMarquee
	 * creates a fresh one.
	 */
	public void stopScrollTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	/**
	 * Brings the selected row into view. Row 0, or a negative index, resets to the top, and an
	 * index past the end jumps to the last row. For a hidden MeItem, RosterItem or NameEntry,
	 * scrollY is shifted by exactly the overflow: the row's bottom edge is aligned to viewHeight
	 * when it lies below, and its top to offsetY when it lies above.
	 */
	public void scrollToSelection() {
		synchronized (items) {
			if (selectedIndex > 0) {
				if (selectedIndex > 0 && selectedIndex > items.size() - 1) {
					scrollToEnd(true);
				} else {
					if (!isRowVisible(selectedIndex) && (selectedItem instanceof MeItem || selectedItem instanceof RosterItem || selectedItem instanceof NameEntry)) {
						// Example: viewY 300, rowHeight 36 and a RosterItem (counted as 72) in a
						// 320-pixel view give scrollY -= 300 + 72 - 320, that is 52 pixels up.
						int viewY = offsetY + scrollY + (selectedIndex * rowHeight);
						int rowHeight2 = rowHeight;
						if (selectedItem instanceof RosterItem || selectedItem instanceof NameEntry)
							rowHeight2 = rowHeight * 2;
						if (viewY >= 0) {
							scrollY -= viewY + rowHeight2 - viewHeight;
							if (selectedItem instanceof NameEntry)
								scrollY -= 10;
							// scrollTarget mirrors the new position in whole cached rows. For the
							// last row it is pinned to the content height minus the view height,
							// plus 3.
							scrollTarget = -(rowHeightCache * selectedIndex);
							if (selectedIndex == items.size() - 1)
								scrollTarget = -((viewSize - viewHeight) + 3);
						} else {
							scrollY = scrollY + -viewY + offsetY;
							scrollTarget = rowHeightCache * selectedIndex;
							if (selectedIndex == 0)
								scrollTarget = 0;
						}
					}

					// When the last row is selected and neither end of the list is visible, its
					// bottom is aligned with the view bottom. Otherwise, if the first row is
					// visible, scrolling snaps back to 0.
					if (!isRowVisible(0) && !isRowVisible(items.size() - 1) && selectedIndex == items.size() - 1) {
						int viewY = offsetY + scrollY + (items.size() - 1) * rowHeight;
						int rowHeight2 = rowHeight;
						if (selectedItem instanceof RosterItem)
							rowHeight2 = rowHeight * 2;
						scrollY = offsetY + viewHeight - viewY - rowHeight2 + scrollY;
					} else if (isRowVisible(0))
						scrollY = 0;
				}
			} else {
				resetScroll(true);
			}
		}
	}

	/**
	 * Scrolls so that the last row shows. measured is the height of the whole list plus the status
	 * bar, and endY is the room between the limits. Example: status bar 20, offsetY 0, topMargin
	 * 10 and 12 rows of 36 give measured 463. With limits 30..300, endY is 268, so on a 320-pixel
	 * canvas with a 20-pixel bottom bar scrollY becomes 320 - 20 - 463 - 10 = -173.
	 */
	public void scrollToEnd(boolean scroll) {
		// space needed to show the whole list below the status bar
		int measured = controller.getStatusBarHeight() + 1 + (offsetY + topMargin + (items.size() * rowHeight));

		// space available between the top and bottom limits
		int endY = bottomLimit - topLimit - 2;

		boolean isRowVisible = false;
		int selIndex = items.size() - 1;
		int top = offsetY + topMargin;
		int currentScroll;
		// An unscrolled list is treated as scrolled by -(offsetY + topMargin), so the last row is
		// tested at selIndex * rowHeight from the top.
		if (scrollY != 0)
			currentScroll = scrollY;
		else
			currentScroll = -(offsetY + topMargin);
		int y = top + currentScroll + selIndex * rowHeight;
		int selectedHeight = rowHeight * 2;
		// A list with a single row always counts as visible, so it is never scrolled.
		if ((y >= offsetY + topMargin && y + selectedHeight <= viewHeight) || selIndex == 0)
			isRowVisible = true;

		if (!isRowVisible) {
			if (measured > endY) {
				scrollY = controller.getCanvasHeight() - screen.getBottomBarHeight() - measured;
				if (selectedItem instanceof NameEntry)
					scrollY = scrollY - 10;
				scrollY = scrollY - 10;
			} else
				scrollY = 0;
		}
		scrollTarget = -((viewSize - viewHeight) + 3);
		// With scroll false only the scroll position is recomputed and the selection is kept,
		// which is how DOWN uses it.
		if (scroll) {
			selectedIndex = items.size() - 1;
			selectedItem = items.elementAt(selectedIndex);
		}
	}

	/**
	 * A row counts as visible only if it lies entirely between the top margin and viewHeight.
	 * Example: offsetY 0, topMargin 10, scrollY -36 and row 5 of 36 pixels give viewY 154;
	 * unselected it ends at 190, inside a 300-pixel view.
	 */
	private boolean isRowVisible(int index) {
		int viewY = offsetY + topMargin + scrollY + (index * rowHeight);
		if (selectedIndex == index && index == items.size() - 1 && scrollY == 0)
			viewY -= offsetY + topMargin;
		int height = rowHeight;
		// the selected row is drawn at double height
		if (index == selectedIndex)
			height = rowHeight * 2;

		if (viewY < offsetY + topMargin || viewY + height > viewHeight)
			return false;
		return true;
	}

	/**
	 * A positive scrollY would push the list below its top, so it is clamped to 0 before the
	 * avatar request and the marquee restart for the new selection.
	 */
	private void afterKeyNavigation() {
		if (scrollY > 0) {
			scrollY = 0;
			scrollTarget = 0;
		}
		showSelectedStatus();
		startMarquee();
	}

	/**
	 * Returns false only when the list is empty or unset. Every other key is reported as handled,
	 * even when no branch below acts on it.
	 */
	public boolean onKeyEvent(int keyCode, int eventType) {
		if (items != null && items.size() > 0) {
			// A stale selection left after the list shrank is reset to row 0 before any movement.
			if (selectedIndex == -1 || selectedIndex >= items.size()) {
				selectedIndex = 0;
			}

			synchronized (items) {
				// down
				if (eventType == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
					int statusBarRowHeight = controller.getStatusBarHeight() + 1;
					int nextIndex = selectedIndex + 1;
					// Moves down only while the next row is before the last one. Reaching the last
					// row goes through scrollToEnd(true), and stepping past it wraps to row 0.
					// Example: with 5 rows, selection 3 moves to 4 through scrollToEnd, and
					// selection 4 wraps to 0.
					if (nextIndex < items.size() - 1) {
						selectedIndex++;
						selectedItem = items.elementAt(selectedIndex);

						// skip chat rooms that are not joined and chat room groups
						if ((selectedItem instanceof ChatMessage && !((ChatMessage) selectedItem).joined) || selectedItem instanceof ChatroomItem) {
							onKeyEvent(keyCode, eventType);
						}

						if (!isRowVisible(nextIndex)) {
							// The first row is taller than the others, so the difference between
							// the status-bar row height and a normal row is added to the position.
							int viewY = offsetY + topMargin + scrollY + (nextIndex * rowHeight) + (statusBarRowHeight - rowHeight);
							int rowHeight2 = rowHeight;
							if (nextIndex == selectedIndex)
								rowHeight2 = rowHeight * 2;
							int off = viewY + rowHeight2 - bottomLimit;
							scrollY -= off;
							if (viewY + rowHeight2 > viewHeight) {
								scrollY -= (viewY + rowHeight2) - viewHeight;
							}

							scrollTarget = scrollTarget - rowHeightCache;
							// Maps scrollTarget onto the scrollbar track to get the thumb's bottom
							// edge. Example: topLimit 30, scrollTarget -144, track 250, viewSize
							// 720 and thumb 60 give 30 + 50 + 60 = 140. Once this reaches
							// bottomLimit - 1, the view snaps to the end.
							int scrollBottomEdge = topLimit - ((scrollTarget * screen.getScrollTrackSize()) / viewSize) + screen.getScrollThumbSize();
							if (bottomLimit - 1 <= scrollBottomEdge)
								scrollToEnd(false);
						}
					} else if (nextIndex != items.size() - 1) {
						resetScroll(true);
					} else
						scrollToEnd(true);
					afterKeyNavigation();
					return true;
				}

				// up
				else if (eventType == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
					int rowOffset = rowHeight;
					int statusBarRowHeight = controller.getStatusBarHeight() + 1;
					int prevIndex = selectedIndex - 1;
					// Moves up while the previous row is after row 0. Reaching row 0 resets to the
					// top, and pressing UP on row 0 wraps to the last row.
					if (prevIndex > 0) {
						selectedIndex--;
						selectedItem = items.elementAt(selectedIndex);
						if ((selectedItem instanceof ChatMessage && !((ChatMessage) selectedItem).joined) || selectedItem instanceof ChatroomItem) {
							onKeyEvent(keyCode, eventType);
						}

						if (!isRowVisible(prevIndex)) {
							int viewY = offsetY + topMargin + scrollY + (prevIndex * rowHeight) + (statusBarRowHeight - rowHeight);
							int top = offsetY + topMargin;
							// A row above the top edge scrolls by exactly its overflow; otherwise
							// the list scrolls by one row height.
							if (viewY < top)
								rowOffset = top - viewY;
							scrollY += rowOffset;
							scrollTarget = scrollTarget + rowHeightCache;
							// If the row would be visible with no scrolling at all, scrolling
							// resets to the top and the new selection is kept.
							int selectedIndexViewY = offsetY + topMargin + (prevIndex * rowHeight);
							int selectedIndexRowHeight = rowHeight * 2;
							boolean isRowVisible;
							if (selectedIndexViewY >= offsetY + topMargin && selectedIndexViewY + selectedIndexRowHeight <= viewHeight) {
								isRowVisible = true;
							} else
								isRowVisible = false;
							if (isRowVisible)
								resetScroll(false);
						}
					} else if (prevIndex == 0)
						resetScroll(true);
					else
						scrollToEnd(true);
					afterKeyNavigation();
					return true;
				}

				// left: jump to the top
				else if (eventType == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
					resetScroll(true);
					afterKeyNavigation();
					return true;
				}

				// right: jump to the end
				else if (eventType == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
					scrollToEnd(true);
					afterKeyNavigation();
					return true;
				}

				// select
				else if (eventType == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
					// In a list built by reloadItems row 0 is a String, so after opening the
					// own-status area none of the branches below match it.
					if (selectedIndex == 0) {
						((ViewState) screen).showMeArea();
					}
					Object obj = items.elementAt(selectedIndex);
					if (obj instanceof ChatroomItem) {
						ChatroomItem group = (ChatroomItem) obj;
						group.expanded = !group.expanded;
					}

					else if (obj instanceof ChatMessage) {
						ChatMessage msg = (ChatMessage) obj;

						if (msg.joined) {
							controller.openChat(msg);
						} else {
							// For an unjoined room, a dialog is shown, the room is stored and
							// saved as the pending chat, and only then is the join requested.
							controller.showDialog(1, null, null, Strings.get((short) 127, msg.name), screen);
							Strings.setPendingChat(msg);
							Strings.save();
							TextUtil.joinChat(msg.name);
						}
					}

					else if (obj instanceof MeItem) {
						if (obj != Strings.getMainAccount()) {
							ErrorLog.log(1);
							controller.getAccountScreen().setAccount(obj);
							controller.getAccountScreen().show();
						} else {
							controller.switchTo(2);
						}
					}

					else if (obj instanceof ShortValue) {
						ShortValue text = (ShortValue) obj;
						switch (text.getValue()) {
						case 1:
							controller.showScreen(20, Strings.getPendingContacts());
							break;
						}
					}

					else if (obj instanceof RosterItem) {
						// Rows at or after the main account header are contacts. The marquee is
						// stopped before the contact opens. Earlier RosterItem rows are open chats
						// and are reopened only if the chat manager still lists them.
						if (selectedIndex >= lastContactIndex) {
							RosterItem rItem = (RosterItem) obj;
							((ViewState) screen).setCurrentItem(rItem);
							((ViewState) screen).closeMenu();
							stopScrollTimer();
							((ViewState) screen).openContact(rItem);
						} else {
							int chatIndex = -1;
							if (controller.getChatManager() != null)
								chatIndex = controller.getChatManager().getOpenChats().indexOf(obj);
							if (chatIndex != -1)
								controller.openChat(obj);
						}
					}
				}

				return true;
			}
		} else
			return false;
	}

	/**
	 * Repaints every row that overlaps the view, choosing a row type from each element's class and
	 * state. The row heights that are drawn also decide where the following rows start. measure
	 * runs on every paint so later size calculations see the current geometry.
	 */
	public void paint(Graphics g) {

		synchronized (items) {
			measure();
			if (items != null && items.size() > 0) {
				// y of the first row
				int viewY = offsetY + scrollY + topMargin;

				int size = items.size();
				rowHeightCache = rowHeight;
				// With avatars on and a contact selected, selectedRowExtra becomes the avatar
				// height, or twice the row height minus 6 when there is no default avatar. With
				// avatars on and no contact selected, the previous value is kept.
				if (Strings.avatarsEnabled()) {
					int selectedRowHeight = rowHeight * 2 - 6;
					if (defaultAvatar != null) {
						selectedRowHeight = defaultAvatar.getHeight();
					}
					if (selectedItem != null && selectedItem instanceof RosterItem)
						selectedRowExtra = selectedRowHeight;
				} else
					selectedRowExtra = 0;

				// true until the main account row has been passed
				boolean beforeMainAccount = true;
				int clipHeight = screen.getScreenHeight() - topMargin;
				// true once the list header has been drawn
				boolean headerDrawn = false;

				// Clips to the area below the top margin so rows scrolled upward do not draw over
				// the header.
				g.setClip(0, offsetY + topMargin, screen.getScreenWidth(), clipHeight);
				int txHeight = labelFont.getHeight();

				for (int row = 0; row < size; row++) {
					// type of row being painted:
					// 0 = own status ("Me Area")
					// 1 = chat room group with chats
					// 2 = open chat with a contact
					// 3 = other account
					// 4 = joined chat room
					// 5 = main account
					// 6 = contact
					// 7 = pending list header
					// 9 = selectable entry
					int rowType = -1;
					Object obj = items.elementAt(row);

					// Unjoined rooms and room groups with a zero count keep type -1 and draw
					// nothing.
					if (obj instanceof NameEntry)
						rowType = 9;
					else if (obj instanceof String) {
						rowType = 0;
					} else if (obj instanceof ChatroomItem && ((ChatroomItem) obj).getLabel().count != 0) {
						rowType = 1;
					} else if (!(obj instanceof RosterItem)) {
						if (!(obj instanceof MeItem)) {
							if ((obj instanceof ChatMessage) && ((ChatMessage) obj).joined) {
								rowType = 4;
							} else if (obj instanceof ShortValue) {
								rowType = 7;
							}
						} else {
							if (obj != Strings.getMainAccount())
								rowType = 3;
							else
								rowType = 5;
						}
					} else {
						if (!beforeMainAccount) {
							rowType = 6;
						} else
							rowType = 2;
					}

					int currentRowHeight = rowHeight;
					// The first row is sized to the status bar plus 8, so a 20-pixel status bar
					// gives a 28-pixel row.
					if (row == 0 && rowType != 10 && rowType != 9)
						currentRowHeight = controller.getStatusBarHeight() + 8;
					boolean advance = true;

					switch (rowType) {

					case 10:
					case 9:
						// list header, drawn once above the first entry
						if (SelectionListScreen.lines != null && !headerDrawn) {
							ImageLoader.drawGradient(g, offsetX + 1, viewY, width - 2, SelectionListScreen.totalHeight, 0xFFFFFF, 0xCECECE, false);

							g.setColor(0x000000);
							g.setFont(SelectionListScreen.font);
							for (int i = 0; i < SelectionListScreen.lines.length; i++, viewY += SelectionListScreen.font.getHeight()) {
								// Only lines that overlap the view are drawn. Anchor 65 is
								// HCENTER|BASELINE, so each line is centered on the given x.
								if (viewY + SelectionListScreen.font.getHeight() > offsetY && viewY < offsetY + viewHeight) {
									g.drawString(SelectionListScreen.lines[i],
											verticalScrollBarWidth / 2,
											viewY + ImageLoader.getBaselineOffset(SelectionListScreen.font),
											65);
								}
							}

							headerDrawn = true;
							int lineY = viewY + SelectionListScreen.padding;
							viewY = lineY + 1;

							// grey underline
							g.setColor(0x999999);
							g.drawLine(offsetX + 1, lineY, width - 2, lineY);
						}
						break;
					}

					// The test passes for any row that overlaps the band from offsetY to offsetY +
					// viewHeight; rows outside it only advance viewY.
					if (viewY + currentRowHeight > offsetY && viewY < offsetY + viewHeight) {
						if (row == selectedIndex) {
							switch (rowType) {
							// A selected contact grows to the avatar height plus 8, so a 48-pixel
							// avatar gives a 56-pixel row; this relies on defaultAvatar being set.
							case 6:
								if (row != 0 && !beforeMainAccount)
									currentRowHeight = defaultAvatar.getHeight() + 8;
								break;
							case 9:
							case 10:
								currentRowHeight = defaultAvatar.getHeight() + 8;
								break;
							}
							// The pending-contacts row draws its own selection bar, so the plain
							// highlight is skipped for it.
							if (rowType != 7) {
								g.setColor(0xB5CEEB);
								g.fillRect(offsetX + 1, viewY, width - 2, currentRowHeight);
							}
						}

						g.setColor(0x000000);
						int labelX = offsetX + iconLeftX;
						// Centers the font in the base row: a 36-pixel row with an 18-pixel font
						// gives viewY + 8.
						int textY = viewY + (rowHeight - txHeight) / 2 - 1;
						// rows that cannot be painted are skipped by the selection
						if (row == selectedIndex && rowType == -1) {
							setSelectedIndex(selectedIndex + 1);
						}

						int halfRowHeight = currentRowHeight / 2;
						switch (rowType) {
						case 0: {
							// own avatar, name and status
							int ownStatusY = offsetY + scrollY + topMargin;

							StatusInfo info = Strings.getStatusInfo();

							Image avatar = info.getAvatar();
							if (avatar != null) {
								// If the own avatar exists but the selected contact's avatar is
								// not cached yet, the request for the selection is sent again.
								if (selectedItem != null && selectedItem instanceof RosterItem && TextUtil.getAvatarCache() != null
										&& TextUtil.getAvatarCache().getAvatar(((RosterItem) selectedItem).getJid()) == null) {
									showSelectedStatus();
								}
							} else {
								avatar = defaultAvatar;
							}

							int iconY = ownStatusY + 4;
							drawIcon(g, avatar, 4, iconY);

							int iconRight = 4 + avatar.getWidth();
							// The title is centered on the first quarter line of the avatar and
							// the status text on the third. A 48-pixel avatar puts them at iconY +
							// 12 and iconY + 36.
							int quarter = avatar.getHeight() / 4;
							int firstDivider = iconY + quarter;
							int thirdDivider = iconY + 3 * quarter;

							final Font smallFont = ImageLoader.getFont(ImageLoader.getSmallFontStyle());
							final int smallFontHeight = smallFont.getHeight();
							g.setFont(smallFont);

							int maxPixelsAvailable = screen.getScreenWidth() - iconRight - 4;
							// Four more pixels are reserved when a scroll thumb is shown.
							if (screen.getScrollThumbSize() > 0)
								maxPixelsAvailable = maxPixelsAvailable - 4;

							g.drawString(TextUtil.truncate(smallFont, maxPixelsAvailable, info.getTitle()),
									iconRight + 4, firstDivider - (smallFontHeight / 2), 20);

							updateStatusIcon();

							if (statusIcon != null) {
								int statusIconXStart = iconRight - (statusIcon.getWidth() / 2);
								int iconHeight = statusIcon.getHeight();
								g.drawImage(statusIcon, statusIconXStart, iconY + ((avatar.getHeight() - iconHeight) / 2), 20);
							}

							g.setFont(labelFont);

							int statMsgHeight = labelFont.getHeight();
							String line2 = "";

							// Status 5 always shows the default text for its code, even when a
							// status message is set.
							if (info.getMessage().compareTo("") != 0 && info.status != 5)
								line2 = TextUtil.truncate(labelFont, maxPixelsAvailable, info.getMessage());
							else {
								switch (info.status) {
								case 0:
									line2 = Strings.get((short) 349);
									break;
								case 2:
									line2 = Strings.get((short) 313);
									break;
								case 4:
									line2 = Strings.get((short) 329);
									break;
								case 5:
									line2 = Strings.get((short) 213);
									break;
								}
							}
							g.drawString(line2, iconRight + 4, thirdDivider - (statMsgHeight / 2), 20);
						}
							break;

						case 1:
						case 5: {
							final Labeled lbl = (Labeled) obj;

							// Reaching the main account header ends the open-chat section and
							// records its row for key handling and avatar requests.
							if (lbl instanceof MeItem) {
								beforeMainAccount = false;
								lastContactIndex = row;
							}

							if (row == selectedIndex)
								ImageLoader.drawSelectedBar(g, offsetX + 1, viewY, width - 3, currentRowHeight - 1);
							else
								ImageLoader.drawBar(g, offsetX + 1, viewY, width - 3, currentRowHeight - 1);

							g.setColor(0xFFFFFF);
							g.setFont(labelFont);

							g.drawString(lbl.getLabel().text, labelX, textY, 20);
						}
							break;
						case 2: {
							final RosterItem chat = (RosterItem) obj;
							final RowLayout layout = chat.getLayout();

							// The chat icon is centered in the base row height, while the name and
							// preview share the row's middle line; their x positions come from
							// updateItemLayout.
							int chatIconY = viewY + (rowHeight - layout.chatIcon.getHeight()) / 2;
							int nickY = viewY + halfRowHeight - (txHeight / 2);

							g.drawImage(layout.chatIcon, 4, chatIconY, 20);
							g.setFont(labelFont);

							if (row != selectedIndex)
								g.setColor(0x000000);
							else
								g.setColor(0xFFFFFF);

							g.drawString(layout.chatName, layout.chatNameX, nickY, 20);
							if (row != selectedIndex)
								g.setColor(0xCECECE);
							else
								g.setColor(0xFFFFFF);
							g.drawString(layout.chatPreview, layout.chatPreviewX, nickY, 20);
						}
							break;
						case 3: {
							final MeItem account = (MeItem) obj;
							final int groupchatX = offsetX + 2 + iconPadding;

							Image groupchatLineIcon;
							if (!account.hasUnread())
								groupchatLineIcon = RosterView.groupChatIcon;
							else
								groupchatLineIcon = groupChatUnreadIcon;

							// Anchor 6 is VCENTER|LEFT, so the icon's vertical middle sits on the
							// row's middle line.
							g.drawImage(groupchatLineIcon, groupchatX, viewY + (rowHeight / 2) - 1, 6);

							g.setFont(labelFont);

							StringBuffer sb = new StringBuffer(100);
							sb.append(Strings.get((short) 260));
							sb.append(": ");
							sb.append(account.name);
							String s = TextUtil.truncate(labelFont, width - textLeftX, sb.toString());

							g.drawString(s, textLeftX, textY, 20);
						}
							break;
						case 4: {
							final ChatMessage chatMsg = (ChatMessage) obj;
							final Strings strings = chatMsg.getStrings();

							boolean empty = true;
							if (strings.unreadPreview.compareTo("") != 0)
								empty = false;

							final int startPixel = offsetX + 2 + iconPadding;

							final Image icon;
							// Rows of this type are always joined, so without unread text the
							// joined icon is used; unread text switches to the unread icon.
							if (empty) {
								if (chatMsg.joined)
									icon = chatroomJoinedIcon;
								else
									icon = scaledChatroomIcon;
							} else
								icon = chatroomUnreadIcon;

							if (icon != null) {
								g.drawImage(icon, startPixel, viewY + (rowHeight / 2) - 1, 6);
								// The lock is drawn over the room icon at the same anchor point.
								if (chatMsg.locked) {
									if (lockIcon == null)
										lockIcon = ImageLoader.getIcon("lock");
									g.drawImage(lockIcon, startPixel, viewY + (rowHeight / 2) - 1, 6);
								}
							}

							g.setFont(labelFont);
							if (row != selectedIndex)
								g.setColor(0x000000);
							else
								g.setColor(0xFFFFFF);

							g.drawString(strings.label, textLeftX, textY, 20);

							// unread messages are shown to the right of the chat title
							final StringBuffer strb = new StringBuffer();
							if (!empty) {
								strb.append(strings.label);
								strb.append(" ");
								int strWidth = labelFont.stringWidth(strb.toString());
								// The space left for the unread text is what remains after the
								// icon, the label, a space and the scrollbar width.
								int xPixel = startPixel + chatIcon.getWidth() + strWidth;
								int unreadWidth = width - (xPixel + BaseScreen.getScrollBarWidth());

								String unreadMessageString = TextUtil.truncate(labelFont, unreadWidth, strings.unreadPreview);

								if (row == selectedIndex)
									g.setColor(0xFFFFFF);
								else
									g.setColor(0xCECECE);
								g.drawString(unreadMessageString, textLeftX + labelFont.stringWidth(strb.toString()), textY, 20);
							}
						}
							break;

						case 6: {
							final RosterItem rosterItem = (RosterItem) obj;
							final RowLayout layout = rosterItem.getLayout();
							final boolean selected = row == selectedIndex;
							final boolean isBot = rosterItem.isBot();
							int y = viewY + (currentRowHeight - layout.protocolIcon.getHeight()) / 2;
							int nickX = 8 + layout.protocolIcon.getWidth();
							int midY = viewY + halfRowHeight;
							int protocolIconAnchor = 20;

							g.setFont(labelFont);

							int iconX = 4;
							int statusTextY;
							// Only the selected contact shows an avatar, a full status line and a
							// marquee; other contacts get a separator line and a one-line preview.
							if (selected) {
								if (Strings.avatarsEnabled()) {
									Image avatar = TextUtil.getAvatarCache().getAvatar(rosterItem.getJid());
									final int avatarDisplayY = viewY + 4;
									if (avatar == null)
										avatar = defaultAvatar;
									drawIcon(g, avatar, 4, avatarDisplayY);

									iconX = 4 + avatar.getWidth();
									y = avatarDisplayY + avatar.getHeight();
									nickX = 4 + avatar.getWidth() + 4;

									// the protocol icon sits at the avatar's bottom right corner
									protocolIconAnchor = 40;
								}
								if (!layout.statusMessage.equals("")) {
									// With a status message, the name moves up to the first
									// quarter of the row and the message takes the third quarter.
									statusTextY = viewY + currentRowHeight / 4;
								} else {
									statusTextY = midY;
								}
							} else {
								// separator line
								g.setColor(0xCECECE);
								statusTextY = midY;
								g.drawLine(1, viewY + rowHeight, (width - 2), viewY + rowHeight);
							}

							if (layout.protocolIcon != null) {
								g.drawImage(layout.protocolIcon, iconX, y, protocolIconAnchor);
							}

							if (layout.presenceIcon != null) {
								// Anchor 10 is VCENTER|RIGHT, so the presence icon is
								// right-aligned at presenceIconX and centered on the row.
								g.drawImage(layout.presenceIcon, layout.presenceIconX, viewY + halfRowHeight, 10);
							}
							if (rosterItem.isPending())
								g.setColor(0xA8A8A8);
							else
								g.setColor(0x000000);
							g.drawString(layout.getName(selected), nickX, statusTextY - (txHeight / 2), 20);

							if (isBot) {
								final int x = nickX + 4 + labelFont.stringWidth(layout.getName(selected));
								g.drawImage(botIcon, x, statusTextY - (botIcon.getHeight() / 2), 20);
							}

							if (selected) {
								if (!layout.statusMessage.equals("")) {
									int statusY = viewY + (currentRowHeight * 3 / 4);
									g.setColor(0xFFFFFF);
									String statusMessage = layout.statusMessage;
									int statusMessageWidth = g.getFont().stringWidth(statusMessage);
									if (statusMessageWidth > layout.statusWidth) {
										// when the end of the message is reached, wait before starting over
										if (scrollOffset >= 0 && scrollOffset < statusMessageWidth) {
											if (statusMessageWidth - scrollOffset < layout.statusWidth) {
												stopScrollTimer();
												if (marqueeTimer == null) {
													marqueeTimer = new Timer();
													RosterWaitingTask waitingTask = new RosterWaitingTask(this);
													marqueeTimer.schedule(waitingTask, 1500);
												}
											}
										} else {
											stopScrollTimer();
										}

										// The clip limits the shifted text to the status area.
										// Resetting it to the full canvas afterwards also drops
										// the top-margin clip for the rest of this pass.
										g.setClip(nickX, statusY - (txHeight / 2), layout.statusWidth, statusY + rowHeight);
										g.drawString(statusMessage, nickX - scrollOffset, statusY - (txHeight / 2), 20);
										g.setClip(0, 0, controller.getCanvasWidth(), controller.getCanvasHeight());
									} else
										g.drawString(statusMessage, nickX, statusY - (txHeight / 2), 20);
								}
							} else {
								if (!layout.statusPreview.equals("")) {
									g.setColor(0x255B90);

									// Contacts with status 0 show their preview in the lighter
									// color.
									if (rosterItem.getStatus() == 0)
										g.setColor(0xCECECE);

									// The preview starts 4 pixels after the truncated short name.
									int previewX = nickX + labelFont.stringWidth(layout.shortName) + 4;
									g.drawString(layout.statusPreview, previewX, midY - (txHeight / 2), 20);
								}
							}
						}
							break;

						case 7: {
							g.setColor(0xB9B596);
							g.drawLine(offsetX + 1, viewY - 1, width - 2, viewY - 1);

							String str = Strings.get((short) 666, String.valueOf(Strings.getPendingContacts().size()));
							if (row == selectedIndex) {
								// A selected pending row wraps its message and adds a small hint
								// line. Two 18-pixel lines with a 14-pixel small font give a
								// height of 36 + 3 + 14 + 3 = 56.
								final String[] rows = TextUtil.wrapText(str, labelFont, verticalScrollBarWidth, verticalScrollBarWidth, true);

								final Font smallFont = ImageLoader.smallFont;
								final String text = TextUtil.truncate(smallFont,
										verticalScrollBarWidth, Strings.get((short) 638));
								int tempViewY = viewY;
								currentRowHeight = rows.length * txHeight + 3 + smallFont.getHeight() + 3;
								ImageLoader.drawSelectedBar(g, offsetX + 1, viewY, width - 3,
										currentRowHeight - 1);
								g.setColor(0xFFFFFF);

								for (int num = 0; num < rows.length; num++) {
									g.drawString(rows[num],
											verticalScrollBarWidth / 2,
											tempViewY + labelFont.getBaselinePosition() + 1,
											65);
									tempViewY = tempViewY + txHeight + 1;
								}
								g.setFont(smallFont);
								g.drawString(text,
										verticalScrollBarWidth / 2,
										tempViewY + smallFont.getBaselinePosition() + 1,
										65);
								g.setFont(labelFont);
							} else {
								// An unselected pending row is two text lines tall and shows a
								// single truncated line. Anchor 17 is HCENTER|TOP.
								currentRowHeight = txHeight * 2;
								g.setColor(0xF5EEBC);
								g.fillRect(offsetX + 1, viewY, width - 2, currentRowHeight - 1);
								g.setColor(0x000000);
								String line = TextUtil.truncate(labelFont, verticalScrollBarWidth, str);
								g.setFont(labelFont);
								g.drawString(line,
										verticalScrollBarWidth / 2,
										viewY + (currentRowHeight - txHeight) / 2,
										17);
							}
						}
							break;

						case 9: {
							final NameEntry entry = (NameEntry) obj;
							final boolean selected = (row == selectedIndex);
							// Entries are looked up by list row, so row indexes must match the
							// indexes of SelectionListScreen.selected.
							final boolean checked = SelectionListScreen.selected[row];
							int textX = 0;
							switch (SelectionListScreen.mode) {
							case 0: {
								// check box
								int boxSize = txHeight * 3 / 4;
								if (boxSize % 2 != 0) {
									boxSize--;
								}
								int boxX = offsetX + 4;
								g.setColor(0x000000);
								int boxY = viewY + (currentRowHeight - boxSize) / 2;
								g.drawRect(boxX, boxY, boxSize, boxSize);
								g.setColor(0xFFFFFF);
								g.fillRect(boxX + 1, boxY + 1, boxSize - 1, boxSize - 1);
								if (checked) {
									int right = boxX + boxSize;
									int bottom = boxY + boxSize;
									g.setColor(0xFF6600);
									// Each diagonal of the cross is drawn as three adjacent lines
									// so it reads as a thick mark.
									g.drawLine(boxX + 3, boxY + 3, right - 3, bottom - 3);
									g.drawLine(boxX + 4, boxY + 3, right - 3, bottom - 4);
									g.drawLine(boxX + 3, boxY + 4, right - 4, bottom - 3);
									g.drawLine(boxX + 3, bottom - 3, right - 3, boxY + 3);
									g.drawLine(boxX + 3, bottom - 4, right - 4, boxY + 3);
									g.drawLine(boxX + 4, bottom - 3, right - 3, boxY + 4);
								}
								textX = boxSize + 8;
								break;
							}
							case 1: {
								// radio button
								int boxSize = txHeight * 3 / 4;
								if (boxSize % 2 != 0) {
									boxSize--;
								}
								int boxX = offsetX + 4;
								int boxY = viewY + (currentRowHeight - boxSize) / 2;
								g.setColor(0xFFFFFF);
								g.fillRoundRect(boxX, boxY, boxSize, boxSize, boxSize, boxSize);
								g.setColor(0x000000);
								g.drawRoundRect(boxX, boxY, boxSize, boxSize, boxSize, boxSize);
								if (checked) {
									g.setColor(0xFF6600);
									// The filled dot is inset by a quarter of the box: a 12-pixel
									// box gives an inset of 3 and a 7-pixel dot.
									int inset = boxSize / 4;
									int shrink = inset * 2 - 1;
									g.fillRoundRect(boxX + inset, boxY + inset, boxSize - shrink, boxSize - shrink, boxSize - shrink,
											boxSize - shrink);
								}
								textX = boxSize + 8;
								break;
							}
							// Other modes draw no marker and start the text at the left edge.
							default:
								break;
							}
							if (selected)
								g.setColor(0xFFFFFF);
							else
								g.setColor(0x000000);
							g.setFont(labelFont);
							String title = TextUtil.truncate(labelFont, width - textX, entry.getDisplayName());
							g.drawString(title, offsetX + textX, viewY + 4, 20);
							String[] details = entry.getAliases();
							if (details != null && details.length > 0) {
								g.setFont(labelFont);
								if (selected)
									g.setColor(0xFFFFFF);
								else
									g.setColor(0x666666);
								String detail = TextUtil.truncate(labelFont, width, details[0]);
								// An unselected entry puts its first alias after the title on the
								// same line. A selected entry puts it at the row bottom minus 4,
								// using anchor 36, BOTTOM|LEFT.
								if (!selected) {
									// first detail goes on the title line
									int titleWidth = labelFont.stringWidth(title) + 4;
									g.drawString(TextUtil.truncate(labelFont, width - (textX + titleWidth), details[0]), offsetX + textX + titleWidth, viewY + 4, 20);
								} else {
									g.drawString(detail, offsetX + textX, viewY + currentRowHeight - 4, 36);
								}
							}
							g.setColor(0xCECECE);
							g.drawLine(offsetX + 1, viewY + currentRowHeight, offsetX + width - 2, viewY + currentRowHeight);
						}
							break;

						case 10: {
							String s = (String) obj;
							if (row != selectedIndex)
								g.setColor(0x000000);
							else
								g.setColor(0xFFFFFF);
							g.setFont(labelFont);
							g.drawString(TextUtil.truncate(labelFont, width - 2, s), 2, 2, 20);
						}
							break;

						default:
							advance = false;
							break;
						}
					}

					// This runs even when the header is outside the view, so rows below it are
					// classified correctly after it scrolls out.
					if (rowType == 5) {
						lastContactIndex = row;
						beforeMainAccount = false;
					}

					// Type -1 rows clear advance only inside the visibility test, so they take up
					// space only while they lie outside the view.
					if (advance)
						viewY += currentRowHeight;
				}

				// clear clipping region
				g.setClip(0, 0, screen.getScreenWidth(), screen.getScreenHeight());
			}
		}

		// Scrolling, the avatar request and the marquee restart are deferred to after drawing,
		// because they need the row positions and lastContactIndex this pass recorded.
		if (needsRefresh) {
			scrollToSelection();
			showSelectedStatus();
			startMarquee();
			needsRefresh = false;
		}
	}

	/**
	 * Rebuilds the list while holding the items lock and then the roster-groups lock. Row 0 is
	 * always the "Me Area" string. A label or layout is rebuilt when it is missing, or for every
	 * row when isUserRequest is set. The previous selection is restored by identity afterwards,
	 * and row 0 is selected if that object is gone.
	 */
	public void reloadItems(boolean isUserRequest) {
		Object curSelectedItem = selectedItem;
		Vector rosterGroups = Strings.getRosterGroups();
		synchronized (items) {
			synchronized (rosterGroups) {
				items.removeAllElements();

				items.addElement("Me Area");

				if (rosterGroups.size() > 0) {
					itemCount = rosterGroups.size();

					for (int i = 0; i < itemCount; i++) {
						boolean noLayout = false;

						Labeled group = (Labeled) rosterGroups.elementAt(i);
						if (group instanceof MeItem) {
							MeItem meAccount = (MeItem) group;
							if (meAccount.equals(Strings.getMainAccount())) {
								// The main account header and the pending entry appear only while
								// the account is connected or has contacts. Its contacts are added
								// in either case.
								if (meAccount.isConnected() || meAccount.getContactCount() > 0) {
									items.addElement(meAccount);
									if (meAccount.getLabel() == null)
										noLayout = true;

									if (noLayout) {
										meAccount.createLabel();
									}

									if (noLayout || isUserRequest)
										updateLabel(meAccount);

									Vector pendingContacts = Strings.getPendingContacts();
									if (pendingContacts != null && pendingContacts.size() > 0) {
										// The ShortValue with 1 marks the pending-contacts row
										// that paint and FIRE recognise.
										items.addElement(new ShortValue((short) 1));
									}
								}

								Vector contacts = meAccount.getContacts();
								if (contacts != null) {
									for (int j = 0; j < contacts.size(); j++) {
										RosterItem contact = (RosterItem) contacts.elementAt(j);
										items.addElement(contact);

										if (contact.getLayout() == null)
											noLayout = true;
										else
											noLayout = false;

										if (noLayout)
											contact.createLayout();

										if (noLayout || isUserRequest)
											updateItemLayout(contact);
									}
								}
							}
						} else if (group instanceof ChatroomItem) {
							ChatroomItem cRoom = (ChatroomItem) group;
							items.addElement(cRoom);
							if (cRoom.getLabel() == null)
								noLayout = true;
							else
								noLayout = false;
							if (noLayout) {
								cRoom.createLabel();
							}
							if (noLayout || isUserRequest)
								updateLabel(cRoom);

							// Open chats are listed under the room group, right after its header,
							// ahead of the group's rooms.
							if (TextUtil.getApplication().getChatManager() != null) {
								Vector openChats = TextUtil.getApplication().getChatManager().getOpenChats();
								if (openChats != null && openChats.size() > 0) {
									for (int j = 0; j < openChats.size(); j++) {
										Object chat = openChats.elementAt(j);
										if (chat instanceof RosterItem) {
											RosterItem item = (RosterItem) chat;
											if (item.getLayout() == null)
												noLayout = true;
											else
												noLayout = false;
											if (noLayout)
												item.createLayout();
											if (noLayout || isUserRequest)
												updateItemLayout(item);
											items.addElement(item);
										} else if (chat instanceof MeItem) {
											MeItem item = (MeItem) chat;
											if (item.getLabel() == null)
												noLayout = true;
											else
												noLayout = false;
											if (noLayout)
												item.createLabel();
											if (noLayout || isUserRequest)
												updateLabel(item);
											items.addElement(item);
										}
									}
								}
							}

							Vector rooms = cRoom.getChats();
							for (int j = 0; j < rooms.size(); j++) {

								ChatMessage room = (ChatMessage) rooms.elementAt(j);
								items.addElement(room);
								if (room.getStrings() == null)
									noLayout = true;
								else
									noLayout = false;
								if (noLayout)
									room.createStrings();
								if (noLayout || isUserRequest) {
									formatMessageLabel(room, null, null);
								}
							}
						}
					}

					// viewSize is recomputed only when there are roster groups; otherwise the old
					// value stays.
					viewSize = items.size() * rowHeight;
				}
				rebuildLayout();
			}
		}
		if (curSelectedItem != null) {
			selectItem(curSelectedItem);
			scrollToSelection();
		}
	}

	public void refresh() {
		reloadItems(false);
	}

	/**
	 * Rebuilds one contact's layout and every account label, since online counts may have changed.
	 * The items list itself is not rebuilt.
	 */
	public void refreshContact(RosterItem rItem) {
		if (rItem.getLayout() == null)
			rItem.createLayout();

		updateItemLayout(rItem);

		Vector cGroupList = Strings.getRosterGroups();
		synchronized (cGroupList) {
			for (int i = 0; i < cGroupList.size(); i++) {
				Labeled obj = (Labeled) cGroupList.elementAt(i);
				if (obj.getLabel() == null) {
					obj.createLabel();
				}
				if (obj instanceof MeItem) {
					updateLabel((MeItem) obj);
				}
			}
		}
	}

	/**
	 * Fills the contact's cached layout with its icons, truncated names, status texts and chat
	 * preview, so paint draws no more than these values.
	 */
	public void updateItemLayout(RosterItem item) {
		if (item.getLayout() == null)
			item.createLayout();

		RowLayout layout = item.getLayout();
		Image icon;

		String protocol = item.protocol;
		// Statuses 1 to 4 use the colored protocol icon. Other statuses use the grey one unless
		// the contact is notifiable.
		switch (item.getStatus()) {
		case 1:
		case 2:
		case 3:
		case 4:
			icon = ImageLoader.getProtocolIcon(protocol);
			break;
		default:
			if (!item.isNotifiable())
				icon = ImageLoader.getGreyProtocolIcon(protocol);
			else {
				icon = ImageLoader.getProtocolIcon(protocol);
			}
		}

		layout.protocolIcon = icon;

		Image presenceIcon = null;
		switch (item.getStatus()) {
		case 0:
			// Status 0 shows the unknown icon except for one protocol name, which gets no presence
			// icon.
			if (!("gtalk".equals(item.protocol)))
				presenceIcon = unknownIcon;
			break;
		case 1:
			presenceIcon = onIcon;
			break;
		case 2:
		case 3:
			presenceIcon = awayIcon;
			break;
		case 4:
			presenceIcon = dndIcon;
			break;
		case 5:
			if (!item.isNotifiable())
				presenceIcon = offIcon;
			else
				presenceIcon = notifiableIcon;
			break;
		}

		layout.presenceIcon = presenceIcon;
		layout.presenceIconX = width - 4;

		// calculate display area of name
		int rightNamePadding = onIcon.getWidth();
		int leftNamePadding = layout.protocolIcon.getWidth();
		// Example: with verticalScrollBarWidth 240, a 12-pixel presence icon and a 16-pixel
		// protocol icon, nameWidth is 240 - 8 - 12 - 8 - 16 = 196.
		layout.nameWidth = verticalScrollBarWidth - 8 - rightNamePadding - 8 - leftNamePadding;
		if (Strings.avatarsEnabled()) {
			layout.statusWidth = verticalScrollBarWidth - 8 - rightNamePadding - 8 - defaultAvatar.getWidth();
		} else
			layout.statusWidth = layout.nameWidth;

		String name = item.getDisplayName();

		layout.fullName = TextUtil.truncate(labelFont, layout.statusWidth, name);
		layout.shortName = TextUtil.truncate(labelFont, layout.nameWidth, name);

		String statusText = item.getStatusText().trim();

		if (item.getStatus() == 0)
			statusText = Strings.get((short) 756);

		// Contacts with an empty status, a hidden status or a bot flag show no status line or
		// preview at all.
		if (statusText.equals("") || item.hidesStatus() || item.isBot()) {
			layout.statusMessage = "";
			layout.statusPreview = "";
		} else {
			String statusLine = TextUtil.replace(statusText, "\n", " ");

			int availWidth = layout.nameWidth
					- labelFont.stringWidth(layout.shortName) - 4;

			// The preview fills the space after the short name. When even "..." does not fit
			// there, it is left empty rather than truncated.
			if (availWidth < labelFont.stringWidth(statusLine)) {
				if (availWidth > labelFont.stringWidth("..."))
					layout.statusPreview = TextUtil.truncate(labelFont, availWidth, statusLine);
				else
					layout.statusPreview = "";
			} else {
				layout.statusPreview = statusLine;
			}

			layout.statusMessage = statusLine;
		}

		Image chatIndicator;
		if (item.hasUnreadChat()) {
			chatIndicator = RosterView.chatUnreadIcon;
		} else
			chatIndicator = RosterView.chatIcon;
		layout.chatIcon = chatIndicator;
		int chatIndicatorWidth = layout.chatIcon.getWidth();
		int availWidth = verticalScrollBarWidth - 1 - 8 - chatIndicatorWidth;
		layout.chatNameWidth = availWidth;

		layout.chatNameX = offsetX + 8 + chatIndicatorWidth;
		layout.chatName = TextUtil.truncate(labelFont, layout.chatNameWidth, item.getDisplayName());
		if (item.hasUnreadChat()) {
			String unread = TextUtil.getApplication().getChatManager().getUnreadPreview(item);
			int availableAreaWidth = availWidth - labelFont.stringWidth(layout.chatName) - 4;
			layout.chatPreviewX = layout.chatNameX + 4 + labelFont.stringWidth(layout.chatName);
			if (availableAreaWidth < labelFont.stringWidth(unread)) {
				if (availableAreaWidth > labelFont.stringWidth("..."))
					layout.chatPreview = TextUtil.truncate(labelFont, availableAreaWidth, unread);
				else
					layout.chatPreview = "";
			} else
				layout.chatPreview = unread;

		} else {
			layout.chatPreview = "";
		}
	}

	/**
	 * Pending avatar requests are cancelled first, so only the current selection's avatar is
	 * fetched. Row 0 (a String) requests the own avatar even with avatars off. Contacts after the
	 * main account request by bare JID only when avatars are enabled.
	 */
	private void showSelectedStatus() {
		TextUtil.getAvatarCache().cancelRequests();

		if (selectedItem != null) {
			String avatarJid = null;
			boolean requestAvatar = true;
			if (!(selectedItem instanceof String)) {
				if (Strings.avatarsEnabled()) {
					if (selectedItem instanceof RosterItem && selectedIndex > lastContactIndex) {
						avatarJid = RosterItem.bareJid(((RosterItem) selectedItem).getJid());
					} else {
						requestAvatar = false;
					}
				} else {
					requestAvatar = false;
				}
			} else {
				avatarJid = Strings.getOwnJid();
			}
			if (requestAvatar) {
				if (avatarJid != null) {
					TextUtil.getAvatarCache().request(avatarJid);
				}
			}
		}
	}

	/** Builds the display label of an account, a chat room group or a list row. **/
	private void updateLabel(Labeled lbl) {
		if (lbl instanceof MeItem) {
			final MeItem me = (MeItem) lbl;
			final StringBuffer sb = new StringBuffer();
			// The count is built first so that the name can be truncated to leave room for it.
			// Example: 3 of 10 online gives " (3/10)".
			sb.append(" (");
			sb.append(me.getOnlineCount());
			sb.append("/");
			sb.append(me.getContactCount());
			sb.append(")");
			final String count = sb.toString();

			final int countWidth = labelFont.stringWidth(count);

			String name;
			if (!me.usesResourceName()) {
				name = lbl.name;
			} else {
				name = ImageLoader.localizeName(lbl.name);
			}
			final String label = new StringBuffer().append(TextUtil.truncate(labelFont, width - offsetX - iconLeftX - countWidth, name)).append(count).toString();
			me.getLabel().text = label;
		} else if (lbl instanceof ChatroomItem) {
			final ChatroomItem chatroomItem = (ChatroomItem) lbl;

			String finalMessage = TextUtil.truncate(labelFont, width - offsetX - iconLeftX, chatroomItem.name);

			Vector contacts = null;
			// The group count adds the pending chats to the group's own chats. Paint draws a room
			// group only when this count is non-zero.
			int memberCount = chatroomItem.getChatCount();
			if (TextUtil.getApplication().getChatManager() != null)
				contacts = TextUtil.getApplication().getChatManager().getPendingChats();
			if (contacts != null)
				memberCount += contacts.size();
			chatroomItem.getLabel().count = memberCount;

			StringBuffer finalString = new StringBuffer();
			finalString.append(finalMessage);
			finalString.append(" (");
			finalString.append(memberCount);
			finalString.append(")");

			chatroomItem.getLabel().text = finalString.toString();
		} else if (lbl instanceof SortedItemList) {
			final Labeled sfList = (SortedItemList) lbl;

			String finalMessage = TextUtil.truncate(labelFont, width - offsetX - iconLeftX, sfList.name);
			sfList.getLabel().text = finalMessage;
		}
	}

	private void drawIcon(Graphics g, Image im, int x, int y) {
		// Anchor 20 is TOP|LEFT.
		g.drawImage(im, x, y, 20);
	}

	static long setAnimStart(RosterView view, long animStart) {
		view.animStart = animStart;
		return animStart;
	}

	static long getAnimStart(RosterView view) {
		return view.animStart;
	}

	static int getScrollDelay() {
		return scrollDelay;
	}

	/**
	 * Returns the new offset after adding delta.
	 */
	static int addScrollOffset(int delta) {
		return scrollOffset += delta;
	}

	static int setScrollOffset(int offset) {
		scrollOffset = offset;
		return offset;
	}

	static void relayout(RosterView view) {
		view.rebuildLayout();
	}

	/**
	 * The pause timer is cancelled and cleared so paint may schedule a new pause, then the marquee
	 * starts over from offset 0.
	 */
	static void restartMarquee(RosterView view) {
		if (marqueeTimer != null) {
			marqueeTimer.cancel();
			marqueeTimer = null;
		}
		view.startMarquee();
	}
}
