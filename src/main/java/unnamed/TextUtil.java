package unnamed;

import com.quabedor.Quabedor;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/*
 TextUtil.java:
 the engine: the screens shown on the program's canvas and the way between them, and the text
 and image helpers of the lists
 */
public class TextUtil implements CommandListener {
	private static TextUtil application;
	private static final AvatarCache avatarCache = new AvatarCache();
	private static int unreadCount;
	private static boolean flurryDisabled;

	private final Quabedor midlet;
	private final Vector screens = new Vector();
	private Hashtable attributes;
	private boolean paused;
	private ViewState mainScreen;
	private AccountScreen accountScreen;
	private TextBox input;
	private KeyListener inputListener;

	public TextUtil(Quabedor midlet) {
		this.midlet = midlet;
		application = this;
	}

	public static void initialize() {
		unreadCount = 0;
	}

	public static void shutdown() {
		if (ScreenHolder.rosterView != null) {
			ScreenHolder.rosterView.stopScrollTimer();
		}
	}

	public static void onPause() {
		shutdown();
	}

	public static TextUtil getApplication() {
		return application;
	}

	public static AvatarCache getAvatarCache() {
		return avatarCache;
	}

	/** Analytics are switched off by the device property noFlurry; none are sent here. */
	public static void disableFlurry() {
		flurryDisabled = true;
	}

	public static void setUnreadCount(int count) {
		unreadCount = count;
	}

	public static int getUnreadCount() {
		return unreadCount;
	}

	public static void refreshDisplay() {
		if (Quabedor.handler != null) {
			Quabedor.handler.repaint();
		}
	}

	public static void joinChat(String name) {
		Strings.getPrimaryService().send("JOIN\t" + name);
	}

	public static void logOutOfMemory() {
		ErrorLog.log(new OutOfMemoryError(), "out of memory");
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static String[] split(String s, char c) {
		Vector parts = new Vector();
		int start = 0;
		for (int i; (i = s.indexOf(c, start)) != -1; start = i + 1) {
			parts.addElement(s.substring(start, i));
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (int i; (i = s.indexOf(from, start)) != -1; start = i + from.length()) {
			sb.append(s.substring(start, i)).append(to);
		}
		return sb.append(s.substring(start)).toString();
	}

	/**
	 * The text as it fits the width, cut and ended with "..." where it is wider.
	 */
	public static String truncate(Font font, int width, String s) {
		if (s == null || font.stringWidth(s) <= width) {
			return s;
		}
		int end = s.length();
		while (end > 0 && font.stringWidth(s.substring(0, end) + "...") > width) {
			end--;
		}
		return s.substring(0, end) + "...";
	}

	/**
	 * Breaks the text into lines: the first as wide as firstWidth, the others as wide as width.
	 * Lines break at spaces (and at newlines when breakLines is set), a word wider than a line
	 * wherever it must.
	 */
	public static String[] wrapText(String text, Font font, int firstWidth, int width, boolean breakLines) {
		Vector lines = new Vector();
		String[] paragraphs = breakLines ? split(text, '\n') : new String[] { replace(text, "\n", " ") };
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			do {
				int max = lines.isEmpty() ? firstWidth : width;
				int end = rest.length();
				while (end > 1 && font.stringWidth(rest.substring(0, end)) > max) {
					int space = rest.lastIndexOf(' ', end - 1);
					end = space > 0 ? space : end - 1;
				}
				lines.addElement(rest.substring(0, end));
				rest = rest.substring(end).trim();
			} while (rest.length() > 0);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The image scaled to the height of the default font, so icons keep to a text row.
	 */
	public static Image scaleImage(Image image) {
		int size = ImageLoader.defaultFont.getHeight();
		int w = image.getWidth(), h = image.getHeight();
		if (h == size) {
			return image;
		}
		int sw = w * size / h;
		int[] from = new int[w * h], to = new int[sw * size];
		image.getRGB(from, 0, w, 0, 0, w, h);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < sw; x++) {
				to[y * sw + x] = from[(y * h / size) * w + x * w / sw];
			}
		}
		return Image.createRGBImage(to, sw, size, true);
	}

	public static String makeLabel(int x, int width, String text) {
		return truncate(ImageLoader.defaultFont, width - x, text);
	}

	/**
	 * A size for people: "512 B", "12 KB", "3 MB".
	 */
	public static String formatSize(int bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		} else if (bytes < 1024 * 1024) {
			return (bytes + 512) / 1024 + " KB";
		}
		return (bytes + 512 * 1024) / (1024 * 1024) + " MB";
	}

	/**
	 * The device attributes of the JAD, "" where one is not set.
	 */
	public Hashtable readAttributes() {
		Hashtable attrs = new Hashtable();
		attrs.put("vendor", orEmpty(Quabedor.getDeviceBrand()));
		attrs.put("model", orEmpty(Quabedor.getDeviceModel()));
		attrs.put("Properties", orEmpty(Quabedor.getDeviceProperties()));
		return attrs;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public void setAttributes(Hashtable attrs) {
		attributes = attrs;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			update();
		}
	}

	public void update() {
		refreshDisplay();
	}

	/**
	 * Shows screen 0 (the roster), 7 (the chapters) or 8 (the snapshot), over the screens shown
	 * before when keep is set, else alone. The gateway is reached once the roster shows.
	 */
	public void showScreen(short id, boolean keep) {
		BaseScreen screen;
		switch (id) {
		case 0:
			if (mainScreen == null) {
				mainScreen = new ViewState();
				Strings.getPrimaryService().start();
			}
			screen = mainScreen;
			break;
		case 7:
			TemplateListScreen chapters = new TemplateListScreen(1, null);
			chapters.buildList();
			screen = chapters;
			break;
		case 8:
			screen = new VideoScreen();
			break;
		default:
			return;
		}
		if (!keep) {
			screens.removeAllElements();
		}
		show(screen);
	}

	public void showScreen(short id) {
		showScreen(id, true);
	}

	/**
	 * Screen 20: the pending contacts, to accept.
	 */
	public void showScreen(int id, Vector items) {
		if (id == 20) {
			show(new ChoiceScreen(20, items));
		}
	}

	/**
	 * Puts the screen on top; a screen of the same kind on top gives way to it.
	 */
	public void show(BaseScreen screen) {
		if (!screens.isEmpty() && screens.lastElement().getClass() == screen.getClass()) {
			screens.removeElementAt(screens.size() - 1);
		}
		screens.addElement(screen);
		screen.onShow();
		refreshDisplay();
	}

	public BaseScreen getCurrent() {
		return screens.isEmpty() ? null : (BaseScreen) screens.lastElement();
	}

	/**
	 * The roster view while it shows the roster (a selection list may borrow it).
	 */
	public RosterView getShownRoster() {
		RosterView view = ScreenHolder.rosterView;
		return view != null && getCurrent() == view.screen && input == null ? view : null;
	}

	/**
	 * Closes the text input when it shows, else the screen on top.
	 */
	public void goBack() {
		if (input != null) {
			closeInput();
		} else if (screens.size() > 1) {
			screens.removeElementAt(screens.size() - 1);
			getCurrent().onShow();
			refreshDisplay();
		}
	}

	public void switchTo(int id) {
		if (id == 2) {
			getAccountScreen().setAccount(Strings.getMainAccount()).show();
		}
	}

	public AccountScreen getAccountScreen() {
		if (accountScreen == null) {
			accountScreen = new AccountScreen();
		}
		return accountScreen;
	}

	public ContactGroup getChatManager() {
		return Strings.getContactGroup();
	}

	/**
	 * Makes a chat or a joined room the active item and reads its messages.
	 */
	public void openChat(Object item) {
		Strings.setActiveItem(item);
		getChatManager().clear(item);
		Quabedor.refresh();
	}

	public void showDialog(int type, Object icon, Object title, String text, BaseScreen listener) {
		show(new DialogScreen(type, text, listener));
	}

	public void showDialog(int type, Object icon, String text, BaseScreen listener) {
		show(new DialogScreen(type, text, listener));
	}

	public void showMessage(String text, boolean modal, boolean wait) {
		showDialog(40, null, text, getCurrent());
	}

	/**
	 * Asks for a text in the phone's text box; OK hands it to saveChapterTitle, Cancel calls
	 * onCancel and Back onClose. The engine pauses while the text box covers the canvas, so the
	 * canvas shown again resumes it where it was.
	 */
	public void showInput(Object icon, KeyListener listener, String title, String text, int max, int constraints,
			boolean password, Object a, Object b, boolean c) {
		inputListener = listener;
		input = new TextBox(title, text, max, constraints);
		input.addCommand(new Command("OK", Command.OK, 1));
		input.addCommand(new Command("Cancel", Command.CANCEL, 2));
		input.addCommand(new Command("Back", Command.BACK, 3));
		input.setCommandListener(this);
		paused = true;
		Display.getDisplay(midlet).setCurrent(input);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			inputListener.saveChapterTitle(input.getString());
		} else if (c.getCommandType() == Command.CANCEL) {
			inputListener.onCancel(0);
		} else {
			inputListener.onClose(0);
		}
	}

	public void closeInput() {
		input = null;
		Display.getDisplay(midlet).setCurrent(Quabedor.handler);
	}

	public TextBox getInput() {
		return input;
	}

	public int getStatusBarHeight() {
		return Strings.defaultAvatar.getHeight();
	}

	public int getCanvasWidth() {
		return Quabedor.handler.getWidth();
	}

	public int getCanvasHeight() {
		return Quabedor.handler.getHeight();
	}
}
