/*
 * Keeps one stream connection to the gateway: a background thread reads bytes, cuts them into
 * UTF-8 lines at each newline and queues every line onto the display thread, where handle
 * dispatches on the first tab-separated field to update the shared roster, rooms, pending list,
 * unread messages and avatars. Outgoing lines go through the synchronized send, which writes
 * nothing until the reader has opened the output stream. shutdown clears the connection before
 * closing it, so the read failure that follows is not logged.
 */
package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;

/*
 GatewayClient.java:
 the connection to the messaging gateway named by the JAD's Quabedor-Gateway. One line a
 message, fields split by tabs. The gateway sends:
   ME jid title status message          ACCOUNT name connected(0/1) main(0/1)
   CONTACT account jid name protocol status statusText flags (p pending, b bot, n notifiable,
     h hides status)                    ROOMS groupName      ROOM name joined(0/1) locked(0/1)
   PENDING firstName secondName jid     MSG from(jid or room) text         END
   AVATAR jid base64                    JOINED room          REFUSED room  ACCEPTED jid
 and is sent: AVATAR jid, JOIN room, STATUS status message, ACCEPT jid.
 Each message is handled on the display's thread.
 */
public class GatewayClient implements Runnable {
	private Thread reader;
	private StreamConnection connection;
	private OutputStream out;

	public void start() {
		// Only the first call starts a thread; later calls do nothing, even after the reader has
		// ended.
		if (reader == null) {
			reader = new Thread(this);
			reader.start();
		}
	}

	public void run() {
		try {
			connection = (StreamConnection) Connector.open(Quabedor.readAppProperty("Quabedor-Gateway"));
			InputStream in = connection.openInputStream();
			out = connection.openOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			// Bytes are gathered until a newline before decoding, so multi-byte UTF-8 characters
			// are decoded whole.
			for (int b; (b = in.read()) != -1;) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				// text is final so the queued Runnable can capture it; the buffer is reset after
				// decoding and reused for the next line.
				final String text = new String(line.toByteArray(), "UTF-8");
				line.reset();
				// callSerially runs handle on the display's event thread, one line at a time in
				// arrival order.
				Display.getDisplay(Quabedor.getMidlet()).callSerially(new Runnable() {
					public void run() {
						try {
							handle(TextUtil.split(text, '\t'));
						} catch (RuntimeException e) {
							ErrorLog.log(e, "GatewayClient.handle(" + text + ")");
						}
					}
				});
			}
		} catch (IOException e) {
			// connection is null after shutdown, so a failure caused by closing is silent; a
			// failed open also leaves it null.
			if (connection != null) {
				ErrorLog.log(e, "GatewayClient.run()");
			}
		}
	}

	/**
	 * Synchronized so lines sent from different threads are not interleaved; before the stream is
	 * open the line is dropped without notice.
	 */
	public synchronized void send(String line) {
		try {
			if (out != null) {
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
			}
		} catch (IOException e) {
			ErrorLog.log(e, "GatewayClient.send()");
		}
	}

	public void shutdown() throws IOException {
		StreamConnection open = connection;
		connection = null;
		if (open != null) {
			open.close();
		}
	}

	void handle(String[] f) {
		Vector groups = Strings.getRosterGroups();
		RosterView roster = TextUtil.getApplication().getShownRoster();
		String kind = f[0];
		if (kind.equals("ME")) {
			StatusInfo info = Strings.getStatusInfo();
			info.jid = f[1];
			info.title = f[2];
			info.status = TextUtil.parseInt(f[3], 0);
			info.message = f[4];
		} else if (kind.equals("ACCOUNT")) {
			MeItem account = new MeItem(f[1]);
			account.connected = f[2].equals("1");
			groups.addElement(account);
			if (f[3].equals("1")) {
				Strings.setMainAccount(account);
			} else {
				Strings.getContactGroup().open(account);
			}
		} else if (kind.equals("CONTACT")) {
			// Updates a known contact in place or appends a new one; the account must exist from
			// an earlier ACCOUNT line.
			Vector contacts = findAccount(f[1]).getContacts();
			RosterItem item = findContact(contacts, f[2]);
			boolean added = item == null;
			if (added) {
				item = new RosterItem(f[2], f[3], f[4]);
				contacts.addElement(item);
			}
			item.status = TextUtil.parseInt(f[5], 0);
			item.statusText = f[6];
			// Each flag is a single letter anywhere in field 7, so "pb" marks a pending bot and an
			// empty field clears all four.
			item.pending = f[7].indexOf('p') != -1;
			item.bot = f[7].indexOf('b') != -1;
			item.notifiable = f[7].indexOf('n') != -1;
			item.hidesStatus = f[7].indexOf('h') != -1;
			// With a roster shown, a known contact refreshes only its own row and the display; a
			// new contact also gets the full roster refresh below.
			if (roster != null) {
				roster.refreshContact(item);
				if (!added) {
					TextUtil.refreshDisplay();
					return;
				}
			}
		} else if (kind.equals("ROOMS")) {
			// The room group goes first because ROOM lines and findRoom look only at element 0.
			groups.insertElementAt(new ChatroomItem(f[1]), 0);
		} else if (kind.equals("ROOM")) {
			ChatMessage room = new ChatMessage(f[1]);
			room.joined = f[2].equals("1");
			room.locked = f[3].equals("1");
			((ChatroomItem) groups.elementAt(0)).getChats().addElement(room);
		} else if (kind.equals("PENDING")) {
			Strings.getPendingList().insertSorted(new NameEntry(f[1], f[2], f[3], 0));
		} else if (kind.equals("ACCEPTED")) {
			Vector pending = Strings.getPendingContacts();
			for (int i = 0; pending != null && i < pending.size(); i++) {
				if (((NameEntry) pending.elementAt(i)).getAliases()[0].equals(f[1])) {
					pending.removeElementAt(i);
				}
			}
		} else if (kind.equals("MSG")) {
			// A name matching a room makes a room message; otherwise it is looked up among the
			// main account's contacts and that chat is opened.
			Object from = findRoom(f[1]);
			if (from == null) {
				from = findContact(Strings.getMainAccount().getContacts(), f[1]);
				Strings.getContactGroup().open(from);
			}
			Strings.getContactGroup().addMessage(from, f[2]);
			Quabedor.refresh();
			// Returns early, so MSG, like AVATAR, skips the roster refresh at the end.
			return;
		} else if (kind.equals("AVATAR")) {
			// A missing data field counts as "", recorded as a JID without an avatar.
			if (TextUtil.getAvatarCache().receive(f[1], f.length > 2 ? f[2] : "")) {
				TextUtil.refreshDisplay();
			}
			return;
		} else if (kind.equals("JOINED") || kind.equals("REFUSED")) {
			ChatMessage room = findRoom(f[1]);
			room.joined = kind.equals("JOINED");
			Strings.getContactGroup().getPendingChats().removeElement(room);
			BaseScreen current = TextUtil.getApplication().getCurrent();
			// A type-1 dialog, the kind that waits for the program, is closed once the join is
			// answered.
			if (current instanceof DialogScreen && ((DialogScreen) current).getType() == 1) {
				TextUtil.getApplication().goBack();
			}
		} else if (kind.equals("END")) {
			// END only marks the roster view for refresh; the shared refresh below still runs.
			if (ScreenHolder.rosterView != null) {
				ScreenHolder.rosterView.needsRefresh = true;
			}
		}
		if (roster != null) {
			roster.refresh();
		}
		TextUtil.refreshDisplay();
	}

	private static MeItem findAccount(String name) {
		Vector groups = Strings.getRosterGroups();
		for (int i = 0; i < groups.size(); i++) {
			// Non-account groups such as the room group are skipped; the first account with a
			// matching name wins.
			if (groups.elementAt(i) instanceof MeItem && ((MeItem) groups.elementAt(i)).name.equals(name)) {
				return (MeItem) groups.elementAt(i);
			}
		}
		return null;
	}

	private static RosterItem findContact(Vector contacts, String jid) {
		for (int i = 0; i < contacts.size(); i++) {
			if (((RosterItem) contacts.elementAt(i)).getJid().equals(jid)) {
				return (RosterItem) contacts.elementAt(i);
			}
		}
		return null;
	}

	private static ChatMessage findRoom(String name) {
		Vector groups = Strings.getRosterGroups();
		// Rooms are searched only when element 0 is the room group.
		if (!groups.isEmpty() && groups.elementAt(0) instanceof ChatroomItem) {
			Vector rooms = ((ChatroomItem) groups.elementAt(0)).getChats();
			for (int i = 0; i < rooms.size(); i++) {
				if (((ChatMessage) rooms.elementAt(i)).name.equals(name)) {
					return (ChatMessage) rooms.elementAt(i);
				}
			}
		}
		return null;
	}
}
