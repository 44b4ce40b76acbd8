/*
 * Holds an account's contacts as RosterItem entries in one Vector that callers fill through
 * getContacts. The counts and the unread check scan the whole list on each call and keep no
 * totals.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

/*
 MeItem.java:
 an account of the user, with its contacts
 */
public class MeItem extends Labeled {
	public boolean connected;
	public boolean resourceName;
	private final Vector contacts = new Vector();

	public MeItem(String name) {
		super(name);
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean usesResourceName() {
		return resourceName;
	}

	public Vector getContacts() {
		return contacts;
	}

	public int getContactCount() {
		return contacts.size();
	}

	/**
	 * Contacts in status 1 to 4 are online; 0 is unknown and 5 offline.
	 */
	public int getOnlineCount() {
		int count = 0;
		for (int i = 0; i < contacts.size(); i++) {
			int status = ((RosterItem) contacts.elementAt(i)).getStatus();
			if (status >= 1 && status <= 4) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns at the first contact with an unread chat; an empty list gives false.
	 */
	public boolean hasUnread() {
		for (int i = 0; i < contacts.size(); i++) {
			if (((RosterItem) contacts.elementAt(i)).hasUnreadChat()) {
				return true;
			}
		}
		return false;
	}
}
