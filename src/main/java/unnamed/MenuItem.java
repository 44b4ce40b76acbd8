/*
 * Pairs the id a screen's onAction switches on with the text shown.
 */
package unnamed;

public class MenuItem {
	public final int id;
	public final String text;

	public MenuItem(int id, String text) {
		this.id = id;
		this.text = text;
	}
}
