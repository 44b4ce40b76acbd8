package unnamed;

/*
 Chapter.java:
 a stored text, such as an own status message
 */
public class Chapter {
	public String name;
	public String title;

	public Chapter(String name, String title) {
		this.name = name;
		this.title = title;
	}
}
