package unnamed;

/*
 ScreenHolder.java:
 the one roster view, made by the main screen and shared by the selection lists
 */
public class ScreenHolder {
	public static RosterView rosterView;
}
