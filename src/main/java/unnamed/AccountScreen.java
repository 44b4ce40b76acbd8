/*
 * Shows one account as three text lines: its name, whether it is connected, and online over total
 * contacts. setAccount must run before painting, since paint reads the stored account.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 AccountScreen.java:
 an account: its name, whether it is connected, its contacts online and in all
 */
public class AccountScreen extends BaseScreen {
	private MeItem account;

	public AccountScreen setAccount(Object account) {
		this.account = (MeItem) account;
		setTitle(TextUtil.makeLabel(labelX, displayWidth, this.account.name));
		return this;
	}

	public void paint(Graphics g) {
		// Lines start 8 pixels below the bars and step by font height plus 4: a 16-pixel font puts
		// them at top+8, top+28 and top+48.
		int y = getContentTop() + 8, line = ImageLoader.defaultFont.getHeight() + 4;
		g.setColor(0x000000);
		g.setFont(ImageLoader.defaultFont);
		g.drawString(account.name, labelX, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(account.isConnected() ? "connected" : "not connected", labelX, y + line, Graphics.TOP | Graphics.LEFT);
		g.drawString(account.getOnlineCount() + "/" + account.getContactCount(), labelX, y + 2 * line,
				Graphics.TOP | Graphics.LEFT);
	}
}
