package unnamed;

/**
 * Receives the chapter chosen in a chooser list, or null.
 */
public interface SelectionCallback {

	public void onSelected(Chapter chapter);
}
