package unnamed;

import com.quabedor.Quabedor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/*
 Strings.java:
 the texts of the program and its model: own status, roster groups, pending contacts, chapters
 */
public class Strings {
	/** Texts of a chat room's row. */
	public String label;
	public String unreadPreview = "";
	/** Settings: snapshots without a name get a generated one. */
	public boolean useDefaultName;

	public static Image defaultAvatar;

	private static Hashtable texts = new Hashtable();
	private static final Vector rosterGroups = new Vector();
	private static Vector chapters = new Vector();
	private static final SortedItemList pendingContacts = new SortedItemList("pending");
	private static final StatusInfo statusInfo = new StatusInfo();
	private static final ContactGroup contactGroup = new ContactGroup();
	private static final Strings settings = new Strings();
	private static final LocalStore store = new LocalStore();
	private static GatewayClient gateway = new GatewayClient();
	private static MeItem mainAccount;
	private static Object activeItem;
	private static ChatMessage pendingChat;
	private static boolean avatars;

	/**
	 * Reads the language table the JAD names (lines "id=text") and the saved state.
	 */
	public static void initialize() {
		texts = new Hashtable();
		String url = Quabedor.getLangUrl();
		if (url != null && url.length() > 0) {
			try {
				InputStream in = Connector.openInputStream(url);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					out.write(b);
				}
				in.close();
				String[] lines = TextUtil.split(new String(out.toByteArray(), "UTF-8"), '\n');
				for (int i = 0; i < lines.length; i++) {
					int eq = lines[i].indexOf('=');
					if (eq > 0) {
						texts.put(new Integer(TextUtil.parseInt(lines[i].substring(0, eq).trim(), -1)), lines[i].substring(eq + 1).trim());
					}
				}
			} catch (Exception e) {
				ErrorLog.log(e, "Strings.initialize()");
			}
		}
		settings.useDefaultName = "true".equals(Quabedor.readAppProperty("Quabedor-Default-Name"));
		avatars = !"false".equals(Quabedor.readAppProperty("Quabedor-Avatars"));
		defaultAvatar = Image.createImage(32, 32);
		chapters = new Vector();
		try {
			byte[] data = store.read();
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// the room that was being joined: a new start joins none
				in.readUTF();
				for (int i = in.readInt(); i > 0; i--) {
					chapters.addElement(new Chapter(in.readUTF(), in.readUTF()));
				}
			}
		} catch (Exception e) {
			ErrorLog.log(e, "Strings.initialize()");
		}
	}

	/**
	 * Writes the chapters and the room being joined to the record store.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(pendingChat == null ? "" : pendingChat.name);
			out.writeInt(chapters.size());
			for (int i = 0; i < chapters.size(); i++) {
				Chapter c = (Chapter) chapters.elementAt(i);
				out.writeUTF(c.name);
				out.writeUTF(c.title);
			}
			store.write(bytes.toByteArray());
		} catch (Exception e) {
			ErrorLog.log(e, "Strings.save()");
		}
	}

	/**
	 * The text of an id in the language table, else a token of the id.
	 */
	public static String get(short id) {
		String text = getEntry(id);
		return text != null ? text : "#" + id;
	}

	/**
	 * As get(id), with the argument in place of "%s" (or after the token).
	 */
	public static String get(short id, String arg) {
		String text = getEntry(id);
		return text != null ? TextUtil.replace(text, "%s", arg) : "#" + id + " " + arg;
	}

	public static String getEntry(short id) {
		return (String) texts.get(new Integer(id));
	}

	public static Strings getSettings() {
		return settings;
	}

	public static Vector getChapters() {
		return chapters;
	}

	/**
	 * Adds the chapters not stored yet (an edited one is stored already) and saves.
	 */
	public static void addChapters(Chapter[] list) {
		for (int i = 0; i < list.length; i++) {
			if (!chapters.contains(list[i])) {
				chapters.addElement(list[i]);
			}
		}
		save();
	}

	public static void removeChapter(Chapter chapter) {
		chapters.removeElement(chapter);
		save();
	}

	public static void clearChapters() {
		chapters.removeAllElements();
		save();
	}

	/**
	 * The chat room group, then the accounts, the main one among them.
	 */
	public static Vector getRosterGroups() {
		return rosterGroups;
	}

	public static MeItem getMainAccount() {
		return mainAccount;
	}

	public static void setMainAccount(MeItem account) {
		mainAccount = account;
	}

	public static SortedItemList getPendingList() {
		return pendingContacts;
	}

	public static Vector getPendingContacts() {
		return pendingContacts.getItems();
	}

	public static StatusInfo getStatusInfo() {
		return statusInfo;
	}

	public static void resetStatus() {
		statusInfo.status = 0;
		statusInfo.message = "";
	}

	public static String getOwnJid() {
		return statusInfo.jid;
	}

	public static boolean avatarsEnabled() {
		return avatars;
	}

	public static void setPendingChat(ChatMessage chat) {
		pendingChat = chat;
		contactGroup.getPendingChats().addElement(chat);
	}

	public static ContactGroup getContactGroup() {
		return contactGroup;
	}

	public static Object getActiveItem() {
		return activeItem;
	}

	public static void setActiveItem(Object item) {
		activeItem = item;
	}

	/**
	 * Shows a change of the item (and of any other row) on the roster, when it is on screen.
	 */
	public static void refreshItem(Object item) {
		RosterView view = TextUtil.getApplication().getShownRoster();
		if (view != null) {
			view.reloadItems(true);
		}
	}

	public static GatewayClient getPrimaryService() {
		return gateway;
	}

	public static LocalStore getSecondaryService() {
		return store;
	}
}
