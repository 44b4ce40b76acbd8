package unnamed;

/*
 Labeled.java:
 a roster group with a name and the label its row shows
 */
public class Labeled {

	/** The text of a row and the count behind it. */
	public static class Label {
		public String text = "";
		public int count;
	}

	public String name;
	public boolean expanded;
	private Label label;

	public Labeled(String name) {
		this.name = name;
	}

	public Label getLabel() {
		return label;
	}

	public void createLabel() {
		label = new Label();
	}

	public boolean hasUnread() {
		return false;
	}
}
