package unnamed;

/*
 ChatMessage.java:
 a chat room: joined or not, locked or not, with the texts its row shows
 */
public class ChatMessage {
	public String name;
	public boolean joined;
	public boolean locked;
	private Strings strings;

	public ChatMessage(String name) {
		this.name = name;
	}

	public Strings getStrings() {
		return strings;
	}

	public void createStrings() {
		strings = new Strings();
	}

	public boolean hasUnread() {
		return Strings.getContactGroup().hasUnread(this);
	}
}
