package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 DialogScreen.java:
 a text over the screens: type 1 waits for the program to close it, type 7 asks (OK gives soft
 key 1 to the listener, Back gives 2), the others inform (any soft key gives 2)
 */
public class DialogScreen extends BaseScreen {
	private final int type;
	final String text;
	private final BaseScreen listener;

	public DialogScreen(int type, String text, BaseScreen listener) {
		this.type = type;
		this.text = text;
		this.listener = listener;
		backLabel = type == 7 ? "Back" : null;
		setHint(type == 1 ? null : "OK");
	}

	public int getType() {
		return type;
	}

	public void onKeyEvent(int keyCode, int action) {
		boolean ok = keyCode == Quabedor.getLeftSoftKeyCode() || action == Canvas.FIRE;
		if (type != 1 && (ok || keyCode == Quabedor.getRightSoftKeyCode())) {
			int key = (type == 7 && ok) ? 1 : 2;
			if (listener != null) {
				listener.handleSoftKey(key);
			} else {
				navigator.goBack();
			}
		}
	}

	public void paint(Graphics g) {
		String[] lines = TextUtil.wrapText(text, ImageLoader.defaultFont, displayWidth - 16, displayWidth - 16, true);
		int lineHeight = ImageLoader.defaultFont.getHeight();
		int y = getContentTop() + (displayHeight - lines.length * lineHeight) / 2;
		g.setColor(0x000000);
		g.setFont(ImageLoader.defaultFont);
		for (int i = 0; i < lines.length; i++, y += lineHeight) {
			g.drawString(lines[i], displayWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
