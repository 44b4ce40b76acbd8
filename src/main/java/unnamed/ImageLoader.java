/*
 * Supplies shared drawing resources: icons loaded from the program's resources and cached by name,
 * grey copies cached under NAME/grey, the system fonts, and colour gradients for bars and the
 * selected row. All members are static, so the caches last for the whole program.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 ImageLoader.java:
 icons, fonts and the bars and gradients the lists draw
 */
public class ImageLoader {
	private static int fontSize = Font.SIZE_MEDIUM;
	private static final Hashtable icons = new Hashtable();

	/**
	 * Both fonts are made once at class load; setFontSize changes only the stored size, not these
	 * fonts.
	 */
	public static Font defaultFont = createFont(Font.SIZE_MEDIUM);
	public static Font smallFont = createFont(Font.SIZE_SMALL);

	/**
	 * The icon of a name, "/icons/NAME.png" of the program, loaded once.
	 */
	public static Image getIcon(String name) {
		Image icon = (Image) icons.get(name);
		// A failed load is logged and null is returned without caching, so the next call tries
		// again.
		if (icon == null) {
			try {
				icon = Quabedor.loadImage("/icons/" + name + ".png");
				icons.put(name, icon);
			} catch (IOException e) {
				ErrorLog.log(e, "ImageLoader.getIcon(" + name + ")");
			}
		}
		return icon;
	}

	public static Image getImage(String name) {
		return getIcon(name);
	}

	public static Image loadImage(String name) {
		return getIcon(name);
	}

	public static Image getProtocolIcon(String protocol) {
		return getIcon(protocol);
	}

	/**
	 * The protocol icon in grey, for contacts that are not online.
	 */
	public static Image getGreyProtocolIcon(String protocol) {
		Image grey = (Image) icons.get(protocol + "/grey");
		if (grey == null) {
			Image icon = getIcon(protocol);
			int w = icon.getWidth(), h = icon.getHeight();
			int[] rgb = new int[w * h];
			icon.getRGB(rgb, 0, w, 0, 0, w, h);
			for (int i = 0; i < rgb.length; i++) {
				int p = rgb[i];
				// Brightness weights red, green and blue by 30, 59 and 11 percent: pure red 255
				// gives 76.
				int y = (((p >> 16) & 255) * 30 + ((p >> 8) & 255) * 59 + (p & 255) * 11) / 100;
				// The alpha byte is kept, so transparent pixels stay transparent.
				rgb[i] = (p & 0xFF000000) | (y << 16) | (y << 8) | y;
			}
			// processAlpha true keeps the per-pixel alpha of the copied pixels.
			grey = Image.createRGBImage(rgb, w, h, true);
			icons.put(protocol + "/grey", grey);
		}
		return grey;
	}

	public static Font createFont(int size) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
	}

	public static Font getFont(int size) {
		return createFont(size);
	}

	public static int getSmallFontStyle() {
		return Font.SIZE_SMALL;
	}

	public static int getFontSize() {
		return fontSize;
	}

	public static void setFontSize(int size) {
		fontSize = size;
	}

	public static int getBaselineOffset(Font font) {
		return font.getBaselinePosition();
	}

	/**
	 * Fills the area from one colour to the other, top to bottom (left to right when horizontal).
	 */
	public static void drawGradient(Graphics g, int x, int y, int w, int h, int from, int to, boolean horizontal) {
		int steps = horizontal ? w : h;
		for (int i = 0; i < steps; i++) {
			// Each channel is shifted into the low byte and mixed on its own; mix masks away the
			// higher bits.
			int r = mix(from >> 16, to >> 16, i, steps), gr = mix(from >> 8, to >> 8, i, steps), b = mix(from, to, i, steps);
			g.setColor((r << 16) | (gr << 8) | b);
			if (horizontal) {
				g.drawLine(x + i, y, x + i, y + h - 1);
			} else {
				g.drawLine(x, y + i, x + w - 1, y + i);
			}
		}
	}

	private static int mix(int from, int to, int i, int steps) {
		from &= 255;
		to &= 255;
		// Linear step from one value toward the other; i stops at steps-1, so 0 to 255 in 4 steps
		// gives 0, 63, 127, 191.
		return from + (to - from) * i / steps;
	}

	public static void drawBar(Graphics g, int x, int y, int w, int h) {
		drawGradient(g, x, y, w, h, 0x6C87A8, 0x3D5A80, false);
	}

	public static void drawSelectedBar(Graphics g, int x, int y, int w, int h) {
		drawGradient(g, x, y, w, h, 0x4F8FD9, 0x1F5FAF, false);
	}

	/**
	 * An account named by a text id gives that text.
	 */
	public static String localizeName(String name) {
		// A name that is not a number parses to 0, giving text id 0.
		return Strings.get((short) TextUtil.parseInt(name, 0));
	}

	public static String getDefaultSnapshotName() {
		return "snapshot" + System.currentTimeMillis() + ".png";
	}
}
