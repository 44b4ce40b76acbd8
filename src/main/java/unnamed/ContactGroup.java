package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 ContactGroup.java:
 the chat manager: the open chats (and the other accounts listed with them), the rooms being
 joined, and the unread messages of each contact or room
 */
public class ContactGroup {
	private final Vector openChats = new Vector();
	private final Vector pendingChats = new Vector();
	private final Hashtable unread = new Hashtable();

	public Vector getOpenChats() {
		return openChats;
	}

	public Vector getPendingChats() {
		return pendingChats;
	}

	public void open(Object item) {
		if (!openChats.contains(item)) {
			openChats.addElement(item);
		}
	}

	public void addMessage(Object item, String text) {
		Vector messages = (Vector) unread.get(item);
		if (messages == null) {
			messages = new Vector();
			unread.put(item, messages);
		}
		messages.addElement(text);
	}

	public void clear(Object item) {
		unread.remove(item);
	}

	public boolean hasUnread(Object item) {
		return unread.containsKey(item);
	}

	/**
	 * The newest unread message of a contact or room, "" when there is none.
	 */
	public String getUnreadPreview(Object item) {
		Vector messages = (Vector) unread.get(item);
		return messages == null ? "" : (String) messages.lastElement();
	}

	public int getUnreadCount() {
		int count = 0;
		for (Enumeration e = unread.elements(); e.hasMoreElements();) {
			count += ((Vector) e.nextElement()).size();
		}
		return count;
	}
}
