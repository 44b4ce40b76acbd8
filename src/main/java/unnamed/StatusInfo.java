/*
 * Holds the own status fields; getAvatar looks the picture up by jid in the shared avatar cache on
 * each call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/*
 StatusInfo.java:
 the own status: 0 online, 2 away, 4 busy, 5 invisible
 */
public class StatusInfo {
	public int status;
	public String jid = "";
	public String title = "";
	public String message = "";

	public Image getAvatar() {
		return TextUtil.getAvatarCache().getAvatar(jid);
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
