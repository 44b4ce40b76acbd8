/*
 * Groups the chat rooms under one named roster entry, in a Vector that callers fill directly
 * through getChats.
 */
package unnamed;

import java.util.Vector;

/*
 ChatroomItem.java:
 the group of chat rooms
 */
public class ChatroomItem extends Labeled {
	private final Vector chats = new Vector();

	public ChatroomItem(String name) {
		super(name);
	}

	public Vector getChats() {
		return chats;
	}

	public int getChatCount() {
		return chats.size();
	}
}
