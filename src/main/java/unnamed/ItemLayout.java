package unnamed;

import javax.microedition.lcdui.Font;

/*
		 ItemLayout.java:
		 row height measurement for list items
		 */
public class ItemLayout {

    /**
     * Loaded once when the class loads. The static block writes the size back.
     */
    public static int fontSize = ImageLoader.getFontSize();
    public static Font font = ImageLoader.createFont(fontSize);

    static {
        ImageLoader.setFontSize(fontSize);
    }

    /**
     * returns the row height of an item of the given type; bit 1 of pos marks
     * the first row
     */
    public static int measureItem(Object item, short type, int pos) {
        // Only the lowest bit of pos is tested. Type 9 with font height 12 gives 16, or 32 for the
        // first row. Type 10 gives twice the font height, and any other type gives 50.
        boolean first = ((pos & 1) == 1);
        switch (type) {
            case 9: {
                int size = font.getHeight() + 4;
                if (!first) {
                    return size;
                }
                return 2 * size;
            }
            case 10: {
                return 2 * font.getHeight();
            }
        }
        return 50;
    }

    /**
     * reloads the font from the current font size setting
     */
    public static void reloadFont() {
        // Must be called after the size setting changes; font is not updated otherwise.
        int size = ImageLoader.getFontSize();
        font = ImageLoader.createFont(size);
        ImageLoader.setFontSize(size);
    }
}
