package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 AvatarCache.java:
 the avatars asked of the gateway, by bare JID
 */
public class AvatarCache {
	private final Hashtable avatars = new Hashtable();
	private final Vector requests = new Vector();

	public Image getAvatar(String jid) {
		Object avatar = avatars.get(jid);
		return avatar instanceof Image ? (Image) avatar : null;
	}

	/**
	 * Asks the gateway once for a JID whose avatar is not known yet.
	 */
	public void request(String jid) {
		if (!avatars.containsKey(jid) && !requests.contains(jid)) {
			requests.addElement(jid);
			Strings.getPrimaryService().send("AVATAR\t" + jid);
		}
	}

	public void cancelRequests() {
		requests.removeAllElements();
	}

	/**
	 * Keeps the answer to a pending request: the Base64 image, or "" for a JID without one.
	 * Returns true when an image arrived.
	 */
	public boolean receive(String jid, String data) {
		if (!requests.contains(jid)) {
			return false;
		}
		requests.removeElement(jid);
		if (data.length() == 0) {
			avatars.put(jid, "");
			return false;
		}
		byte[] bytes = Base64.decode(data);
		avatars.put(jid, Image.createImage(bytes, 0, bytes.length));
		return true;
	}
}
