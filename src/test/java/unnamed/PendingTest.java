/*
 * Tests the pending-contacts list, which openPendingList reaches by pressing LEFT, stepping DOWN
 * until the selected roster row is a ShortValue, and firing, which must leave a ChoiceScreen
 * current. The first test ticks two of the three pending entries and accepts them, then checks the
 * account's contacts, the rows and the label. The second test drives SelectionListScreen's two
 * modes through keys and direct calls. Both depend on the program that Phone.start launched and on
 * its static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PendingTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static ChoiceScreen openPendingList() throws Exception {
		Phone.keys(Phone.LEFT);
		// The ShortValue row is the one that opens the pending list, so the loop only ends once
		// DOWN has reached that row.
		while (!(Phone.roster().getItemAt(Phone.roster().getSelectedIndex()) instanceof ShortValue)) {
			Phone.keys(Phone.DOWN);
		}
		Phone.keys(Phone.FIRE);
		assertSame(ChoiceScreen.class, Phone.current().getClass());
		return (ChoiceScreen) Phone.current();
	}

	@Test
	public void twoOfThreeAcceptedJoinTheContacts() throws Exception {
		openPendingList();
		assertEquals(0, SelectionListScreen.mode);
		assertEquals("#666 3", SelectionListScreen.lines[0]);
		// While the list is open, the roster view holds one row per pending entry: three, matching
		// the count in the title.
		assertEquals(3, Phone.roster().getItemCount());
		// Check Kim and Zoe, then accept: the third item of the menu.
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// Accepting is answered by the gateway, so the test polls until the pending list has
		// dropped from 3 to 1 and the contacts have grown from 8 to 10.
		Phone.waitFor(() -> Strings.getPendingContacts().size() == 1 && Strings.getMainAccount().getContactCount() == 10);
		assertSame(ViewState.class, Phone.current().getClass());
		assertEquals("Lou Baker", ((NameEntry) Strings.getPendingContacts().elementAt(0)).getDisplayName());
		Vector contacts = Strings.getMainAccount().getContacts();
		// Accepted contacts are appended after the eight existing ones, at indexes 8 and 9.
		assertEquals("kim@msn", ((RosterItem) contacts.elementAt(8)).getJid());
		assertEquals("zoe@gtalk", ((RosterItem) contacts.elementAt(9)).getJid());
		assertTrue(Phone.roster().getItemAt(9) instanceof ShortValue);
		// The eighteen rows from the start, plus the two new contacts, give 20.
		assertEquals(20, Phone.roster().getItemCount());
		// The gateway sends accepted contacts with status 5, which is outside the online range 1
		// to 4, so the online count stays at 5 out of 10.
		assertEquals("Google Talk (5/10)", Strings.getMainAccount().getLabel().text);
	}

	@Test
	public void selectionRules() throws Exception {
		openPendingList();
		// mode and selected are static, so this screen shares one selection with the open screen,
		// and keys pressed on the open screen show up through list.
		SelectionListScreen list = new SelectionListScreen(0, 0, 240, Phone.current(), null);
		int rows = Phone.roster().getItemCount();
		// Mode 0: fire toggles a row; nothing chosen gives an empty array.
		Phone.keys(Phone.FIRE);
		assertTrue(SelectionListScreen.selected[0]);
		Phone.keys(Phone.FIRE);
		assertEquals(0, list.getSelectedItems().length);
		assertFalse(rows > 1 && list.allSelected());
		list.selectAll();
		assertTrue(list.allSelected());
		assertEquals(rows, list.getSelectedItems().length);
		assertNull("mode 0 has no single choice", list.getFirstSelected());
		list.clearSelection();
		assertEquals(0, list.getSelectedItems().length);
		// Mode 1 keeps one: a new choice clears the old, choosing it again clears it.
		list.setMode((short) 1);
		// FIRE picks row 0, then FIRE on row 1 picks that row and clears row 0.
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertFalse(SelectionListScreen.selected[0]);
		assertSame(list.getItems()[1], list.getFirstSelected());
		assertNull("mode 1 gives no list", list.getSelectedItems());
		Phone.keys(Phone.FIRE);
		assertNull(list.getFirstSelected());
		// RSK leaves the list, and the roster's first row becomes the "Me Area" string again.
		Phone.keys(Phone.RSK);
		assertEquals("Me Area", Phone.roster().getItemAt(0));
	}
}
