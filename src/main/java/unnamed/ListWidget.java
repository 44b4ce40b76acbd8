/*
 * Keeps a focus index and a pixel scroll offset over an array of texts, and draws the rows inside
 * a clipped area starting at the given top. Up and down wrap around and scroll just enough to keep
 * the focused row visible; fire calls the listener's editSelected. The plain icon sets every row's
 * height and the width left for text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 ListWidget.java:
 a list of texts with an icon each; up and down move the focus, fire reports the row
 */
public class ListWidget {
	private final int width, height;
	private final KeyListener listener;
	private final Image icon, focusIcon;
	private String[] items = new String[0];
	private int focus, scrollOffset;

	public ListWidget(int width, int height, int style, KeyListener listener, Image icon, Image focusIcon, int listStyle) {
		this.width = width;
		this.height = height;
		this.listener = listener;
		this.icon = icon;
		this.focusIcon = focusIcon;
	}

	public void setItems(String[] items) {
		this.items = items;
		// Focus and scroll restart at the top for each new array.
		focus = 0;
		scrollOffset = 0;
	}

	/** The focused row, -1 when there is none. */
	public int getSelectedIndex() {
		return items.length > 0 ? focus : -1;
	}

	public int getFocusIndex() {
		return focus;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	private int rowHeight() {
		// Each row fits the taller of font and icon, plus 4 pixels.
		return Math.max(ImageLoader.defaultFont.getHeight(), icon.getHeight()) + 4;
	}

	public void onKeyEvent(int action) {
		if (items.length == 0) {
			return;
		}
		if (action == Canvas.UP || action == Canvas.DOWN) {
			focus = (focus + (action == Canvas.UP ? items.length - 1 : 1)) % items.length;
			int row = rowHeight();
			// Scrolls just enough to keep the focused row in view: with 20-pixel rows and a
			// 60-pixel view, focus 4 needs offset (4+1)*20-60 = 40.
			if (focus * row < scrollOffset) {
				scrollOffset = focus * row;
			} else if ((focus + 1) * row > scrollOffset + height) {
				scrollOffset = (focus + 1) * row - height;
			}
		} else if (action == Canvas.FIRE) {
			listener.editSelected();
		}
	}

	public void paint(Graphics g, int top) {
		int row = rowHeight();
		g.setClip(0, top, width, height);
		g.setFont(ImageLoader.defaultFont);
		for (int i = 0, y = top - scrollOffset; i < items.length; i++, y += row) {
			if (i == focus) {
				ImageLoader.drawSelectedBar(g, 0, y, width, row);
			}
			// Icons are centred vertically in their row.
			g.drawImage(i == focus ? focusIcon : icon, 4, y + row / 2, Graphics.VCENTER | Graphics.LEFT);
			g.setColor(i == focus ? 0xFFFFFF : 0x000000);
			g.drawString(TextUtil.truncate(ImageLoader.defaultFont, width - icon.getWidth() - 12, items[i]),
					icon.getWidth() + 8, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}
}
