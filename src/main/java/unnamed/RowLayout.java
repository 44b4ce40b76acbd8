package unnamed;

import javax.microedition.lcdui.Image;

/*
 RowLayout.java:
 the measured texts and icons of a contact's row
 */
public class RowLayout {
	public Image protocolIcon, presenceIcon, chatIcon;
	public int presenceIconX, nameWidth, statusWidth, chatNameX, chatNameWidth, chatPreviewX;
	public String fullName = "", shortName = "", statusMessage = "", statusPreview = "", chatName = "", chatPreview = "";

	/**
	 * The selected row has the room of the avatar's row, the others the short name.
	 */
	public String getName(boolean selected) {
		return selected ? fullName : shortName;
	}
}
