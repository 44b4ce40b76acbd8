/*
 * Base for the screens drawn on the one canvas: it derives the content area from the bar heights,
 * draws title, subtitle and soft key bars around what subclasses paint, and owns a pop-up menu
 * opened by the left soft key. Keys go first to handleFrameKey for the menu and soft keys, then to
 * an attached list widget. A screen given a menu must also implement ActionListener, because
 * chosen items are delivered by casting this.
 */
package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 BaseScreen.java:
 a screen of the program's canvas: title bar, content, soft key bar and menu
 */
public class BaseScreen {
	/**
	 * Static and set by init in each screen's constructor, so they hold the content size of the
	 * latest screen built, not necessarily the one shown.
	 */
	public static int displayWidth, displayHeight;
	public int labelX = 4;
	public int listStyle;
	public boolean interactive;
	protected TextUtil navigator;
	/** The right soft key's label; null where it does nothing. */
	protected String backLabel = "Back";
	protected boolean menuOpen;
	private int menuIndex;
	private MenuItem[] menu;
	private String title, subtitle, hint;
	private ListWidget widget;

	public BaseScreen() {
		navigator = TextUtil.getApplication();
		init();
	}

	public void init() {
		displayWidth = getScreenWidth();
		displayHeight = getBottomLimit() - getContentTop();
	}

	public void show() {
		navigator.show(this);
	}

	public void onShow() {
	}

	public static int getScrollBarWidth() {
		return 4;
	}

	private static int barHeight() {
		return ImageLoader.defaultFont.getHeight() + 4;
	}

	public int getContentTop() {
		// A subtitle adds a small-font row plus 2 pixels: with a 16-pixel default font and
		// 12-pixel small font, content starts at 20, or 34 with a subtitle.
		return subtitle == null ? barHeight() : barHeight() + ImageLoader.smallFont.getHeight() + 2;
	}

	public int getScreenWidth() {
		return navigator.getCanvasWidth();
	}

	public int getScreenHeight() {
		return navigator.getCanvasHeight();
	}

	public int getBottomBarHeight() {
		return barHeight();
	}

	private int getBottomLimit() {
		return getScreenHeight() - getBottomBarHeight();
	}

	public int getScrollTrackSize() {
		return getBottomLimit() - getContentTop();
	}

	public int getScrollThumbSize() {
		return 0;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/** The left soft key's label where there is no menu: it adds an item. */
	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setMenu(MenuItem[] menu) {
		this.menu = menu;
	}

	public void addWidget(ListWidget widget) {
		this.widget = widget;
	}

	public void clearWidgets() {
		widget = null;
	}

	public void addItem() {
	}

	/**
	 * A dialog's soft key: this screen goes back unless it has more to do.
	 */
	public void handleSoftKey(int key) {
		navigator.goBack();
	}

	/**
	 * Keys of the menu and the soft keys; true when they were used here.
	 */
	protected boolean handleFrameKey(int keyCode, int action) {
		boolean left = keyCode == Quabedor.getLeftSoftKeyCode();
		// While the menu is open it takes every key, so neither the widget nor back navigation
		// sees keys until it closes.
		if (menuOpen) {
			if (action == Canvas.UP || action == Canvas.DOWN) {
				// Adding length-1 instead of subtracting 1 keeps the index non-negative: UP from 0
				// in a 3-item menu gives (0+2)%3 = 2, the last item.
				menuIndex = (menuIndex + (action == Canvas.UP ? menu.length - 1 : 1)) % menu.length;
			} else if (left || action == Canvas.FIRE) {
				// The menu is closed before onAction runs, so the action sees the screen without
				// its menu.
				menuOpen = false;
				((ActionListener) this).onAction(menu[menuIndex]);
			} else if (keyCode == Quabedor.getRightSoftKeyCode()) {
				menuOpen = false;
			}
			return true;
		}
		if (left) {
			// A menu wins over a hint: with both set, the left key opens the menu and addItem is
			// not reached.
			if (menu != null) {
				menuOpen = true;
				menuIndex = 0;
			} else if (hint != null) {
				addItem();
			}
			return true;
		}
		if (keyCode == Quabedor.getRightSoftKeyCode()) {
			navigator.goBack();
			return true;
		}
		return false;
	}

	public void onKeyEvent(int keyCode, int action) {
		if (!handleFrameKey(keyCode, action) && widget != null) {
			widget.onKeyEvent(action);
		}
	}

	/**
	 * The content of the screen, drawn below the bars.
	 */
	public void paint(Graphics g) {
	}

	public void draw(Graphics g) {
		final int w = getScreenWidth(), h = getScreenHeight(), top = getContentTop(), bottom = getBottomLimit();
		final Font font = ImageLoader.defaultFont;
		// The canvas is cleared white, widget and subclass content are drawn, and the bars come
		// last so content scrolled beneath them is covered.
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		if (widget != null) {
			widget.paint(g, top);
		}
		paint(g);
		// Resets the clip, since the widget narrows it to its own area.
		g.setClip(0, 0, w, h);
		ImageLoader.drawBar(g, 0, 0, w, top);
		ImageLoader.drawBar(g, 0, bottom, w, h - bottom);
		g.setColor(0xFFFFFF);
		g.setFont(font);
		if (title != null) {
			g.drawString(title, labelX, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (subtitle != null) {
			g.setFont(ImageLoader.smallFont);
			g.drawString(subtitle, labelX, barHeight(), Graphics.TOP | Graphics.LEFT);
			g.setFont(font);
		}
		// The left label is "Menu" when a menu exists, else the hint; with neither, nothing is
		// drawn there.
		String left = menu != null ? "Menu" : hint;
		if (left != null) {
			g.drawString(left, 4, bottom + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (backLabel != null) {
			g.drawString(backLabel, w - 4, bottom + 2, Graphics.TOP | Graphics.RIGHT);
		}
		if (menuOpen) {
			int rowHeight = font.getHeight() + 4;
			// The menu grows upward from the bottom bar, one row per item, over the left two
			// thirds: 3 items of 20-pixel rows start 60 pixels above it.
			int y = bottom - menu.length * rowHeight;
			g.setColor(0xF0F0F0);
			g.fillRect(0, y, w * 2 / 3, bottom - y);
			for (int i = 0; i < menu.length; i++, y += rowHeight) {
				if (i == menuIndex) {
					ImageLoader.drawSelectedBar(g, 0, y, w * 2 / 3, rowHeight);
				}
				g.setColor(i == menuIndex ? 0xFFFFFF : 0x000000);
				g.drawString(menu[i].text, 4, y + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
