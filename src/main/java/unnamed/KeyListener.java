package unnamed;

/**
 * Receives fire on a list row and the outcome of a text input.
 */
public interface KeyListener {

	public void editSelected();

	public void saveChapterTitle(String text);

	public void onCancel(int reason);

	public void onClose(int reason);
}
