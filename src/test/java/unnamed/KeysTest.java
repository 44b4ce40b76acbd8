/*
 * Drives the running program with simulated key presses and checks the selected row, the screen on
 * top and the model in Strings after each step. Phone.start runs once for the whole class. The
 * tests depend on the fixed roster the phone starts with, whose last selectable row is index 17
 * and which holds bob@msn, ann's unread chat and the rooms music, secret and a joined one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabedor.controller.datatypes.RosterItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeysTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Left jumps to row 0, so each test starts from the own-status row whatever the previous test
	 * left selected.
	 */
	@Before
	public void top() throws Exception {
		Phone.keys(Phone.LEFT);
	}

	private static int selected() {
		return Phone.roster().getSelectedIndex();
	}

	@Test
	public void navigationWrapsSkipsAndJumps() throws Exception {
		Phone.keys(Phone.DOWN);
		assertEquals("the group row is skipped", 2, selected());
		Phone.keys(Phone.UP);
		assertEquals(0, selected());
		Phone.keys(Phone.UP);
		assertEquals("up from the top wraps to the end", 17, selected());
		Phone.keys(Phone.DOWN);
		assertEquals("down from the end wraps to the top", 0, selected());
		Phone.keys(Phone.RIGHT);
		assertEquals(17, selected());
		// From row 0 the four downs go 2, 3, 4, 5, since row 1 is skipped.
		Phone.keys(Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(5, selected());
		Phone.keys(Phone.DOWN);
		assertEquals("rooms not joined are skipped", 8, selected());
		Phone.keys(Phone.UP);
		assertEquals(5, selected());
	}

	@Test
	public void ownStatusIsChosenAndSentToTheGateway() throws Exception {
		// Fire on row 0 opens the own-status choice list, which borrows the roster view, so
		// Phone.roster() now lists its rows.
		Phone.keys(Phone.FIRE);
		assertSame(ChoiceScreen.class, Phone.current().getClass());
		assertEquals(1, SelectionListScreen.mode);
		// The four own statuses; the current one (away) is chosen. Busy is the third.
		assertEquals(4, Phone.roster().getItemCount());
		assertTrue(SelectionListScreen.selected[1]);
		// Busy, the third row, ends as status 4 in StatusInfo; the change is not immediate, hence
		// waitFor.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LSK, Phone.FIRE);
		Phone.waitFor(() -> Strings.getStatusInfo().status == 4);
		assertSame(ViewState.class, Phone.current().getClass());
		// Back on the main screen, row 0 is the own-status area again.
		assertEquals("Me Area", Phone.roster().getItemAt(0));
	}

	@Test
	public void contactOpensAChatAmongTheOpenChats() throws Exception {
		// From the last row, six ups reach bob's contact row.
		Phone.keys(Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		RosterItem bob = (RosterItem) Phone.roster().getItemAt(selected());
		assertEquals("bob@msn", bob.getJid());
		Phone.keys(Phone.FIRE);
		// Opening puts bob among the open chats at row 4 and selects him there, as openContact
		// does through selectItem.
		assertEquals(4, selected());
		assertSame(bob, Phone.roster().getItemAt(4));
		assertSame(bob, Strings.getActiveItem());
	}

	@Test
	public void openChatAndJoinedRoomAreReadAndActive() throws Exception {
		// Two downs from row 0 reach row 3, ann's chat with unread messages.
		Phone.keys(Phone.DOWN, Phone.DOWN);
		Object ann = Phone.roster().getItemAt(selected());
		assertTrue(ann instanceof RosterItem && ((RosterItem) ann).hasUnreadChat());
		int unread = TextUtil.getUnreadCount();
		Phone.keys(Phone.FIRE);
		assertSame(ann, Strings.getActiveItem());
		assertFalse(((RosterItem) ann).hasUnreadChat());
		// Reading ann's chat lowers the global unread count by exactly one.
		assertEquals(unread - 1, TextUtil.getUnreadCount());
		// Steps down to the first room row the keys can reach; rooms not joined are skipped by the
		// keys.
		while (!(Phone.roster().getItemAt(selected()) instanceof ChatMessage)) {
			Phone.keys(Phone.DOWN);
		}
		ChatMessage lobby = (ChatMessage) Phone.roster().getItemAt(selected());
		Phone.keys(Phone.FIRE);
		assertSame(lobby, Strings.getActiveItem());
		assertFalse(lobby.hasUnread());
	}

	/** Keys skip rooms not joined, so the test selects them as the program's selectItem does. */
	private static ChatMessage fireOnRoom(String name) throws Exception {
		// Runs on the UI thread and gives null when no room of that name is listed.
		Object room = Phone.ui(() -> {
			for (int i = 0; i < Phone.roster().getItemCount(); i++) {
				Object item = Phone.roster().getItemAt(i);
				if (item instanceof ChatMessage && ((ChatMessage) item).name.equals(name)) {
					Phone.roster().selectItem(item);
					return item;
				}
			}
			return null;
		});
		Phone.keys(Phone.FIRE);
		return (ChatMessage) room;
	}

	@Test
	public void roomIsJoinedThroughTheWaitDialog() throws Exception {
		ChatMessage music = fireOnRoom("music");
		// Joining goes through a wait dialog, so the test waits for the joined flag and the main
		// screen; the pending chats must then be empty.
		Phone.waitFor(() -> music.joined && Phone.current() instanceof ViewState);
		assertTrue(Strings.getContactGroup().getPendingChats().isEmpty());
	}

	@Test
	public void lockedRoomIsRefusedAndStaysNotJoined() throws Exception {
		ChatMessage secret = fireOnRoom("secret");
		// A refused join also ends on the main screen, and the room stays not joined.
		Phone.waitFor(() -> Phone.current() instanceof ViewState);
		assertFalse(secret.joined);
	}

	@Test
	public void accountsShowTheirScreen() throws Exception {
		// The first row down opens AccountScreen; the right soft key goes back.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		assertSame(AccountScreen.class, Phone.current().getClass());
		Phone.keys(Phone.RSK);
		assertSame(ViewState.class, Phone.current().getClass());
		// The main account is selected directly, then fire must open the same screen.
		Phone.ui(() -> {
			Phone.roster().selectItem(Strings.getMainAccount());
			return null;
		});
		Phone.keys(Phone.FIRE);
		assertSame(AccountScreen.class, Phone.current().getClass());
		Phone.keys(Phone.RSK);
	}
}
