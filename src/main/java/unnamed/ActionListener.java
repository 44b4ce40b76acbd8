package unnamed;

/**
 * Receives the menu item the user picked.
 */
public interface ActionListener {

	public void onAction(MenuItem item);
}
