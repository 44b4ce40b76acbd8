package unnamed;

/*
 ErrorLog.java:
 writes failures and events to the error output
 */
public class ErrorLog {

	public static void log(Throwable t, String where) {
		System.err.println(where + ": " + t);
		t.printStackTrace();
	}

	public static void log(int event) {
		System.err.println("event " + event);
	}
}
