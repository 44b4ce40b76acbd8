package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RosterTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static String row(int index) {
		Object item = Phone.roster().getItemAt(index);
		if (item instanceof RosterItem) {
			return ((RosterItem) item).getJid();
		} else if (item instanceof Labeled) {
			return ((Labeled) item).name;
		} else if (item instanceof ChatMessage) {
			return ((ChatMessage) item).name;
		}
		return item.getClass().getSimpleName();
	}

	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void gatewayRosterReachesTheRowsInOrder() throws Exception {
		String[] expected = { "String", "Chat rooms", "Work MSN", "ann@gtalk", "lobby", "staff", "music", "secret",
				"Google Talk", "ShortValue", "ann@gtalk", "bob@msn", "cy@icq", "dee@jabber", "eve@gtalk", "fay@msn",
				"gus@icq", "helpbot@jabber" };
		assertEquals(expected.length, Phone.roster().getItemCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], row(i));
		}
	}

	@Test
	public void countsOrderAndUnreadSum() throws Exception {
		// Online is status 1 to 4: five of the eight contacts.
		assertEquals("Google Talk (5/8)", Strings.getMainAccount().getLabel().text);
		assertEquals(4, ((ChatroomItem) Strings.getRosterGroups().elementAt(0)).getLabel().count);
		Vector pending = Strings.getPendingContacts();
		assertEquals("Kim Adams", ((NameEntry) pending.elementAt(0)).getDisplayName());
		assertEquals("Lou Baker", ((NameEntry) pending.elementAt(1)).getDisplayName());
		assertEquals("Zoe Winter", ((NameEntry) pending.elementAt(2)).getDisplayName());
		// One message from Ann and one in the lobby; the table's entry 257 shows the sum.
		assertEquals(2, TextUtil.getUnreadCount());
		assertEquals("2 unread", Strings.get((short) 257, "2"));
		assertEquals("Are you coming tonight?", Phone.ui(() -> ((RosterItem) Phone.roster().getItemAt(3)).getLayout().chatPreview));
	}

	@Test
	public void longStatusMessageScrollsWaitsAndStartsAgain() throws Exception {
		Phone.keys(Phone.RIGHT);
		Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals("bob@msn", row(Phone.roster().getSelectedIndex()));
		Phone.waitFor(() -> RosterView.addScrollOffset(0) > 20);
		int timers = timerThreads();
		// 2 px each 100 ms to the end of the message, then 1.5 s of rest before it starts again.
		for (int i = 0; i < 800 && RosterView.addScrollOffset(0) != 0; i++) {
			Phone.screenshot();
			Thread.sleep(50);
		}
		assertEquals(0, RosterView.addScrollOffset(0));
		// The rest is one timer, however often the row is painted meanwhile.
		assertTrue(timerThreads() <= timers + 1);
		Phone.waitFor(() -> RosterView.addScrollOffset(0) > 0);
		// The contact selected next gets its avatar from the gateway.
		Phone.keys(Phone.UP);
		assertEquals("ann@gtalk", row(Phone.roster().getSelectedIndex()));
		Phone.waitFor(() -> TextUtil.getAvatarCache().getAvatar("ann@gtalk") != null);
	}
}
