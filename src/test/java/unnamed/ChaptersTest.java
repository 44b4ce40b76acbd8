package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChaptersTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void empty() throws Exception {
		Phone.ui(() -> {
			Strings.clearChapters();
			TextUtil.getApplication().showScreen((short) 0, false);
			return null;
		});
	}

	/** Types the text into the phone's text box and presses OK. */
	private static void enter(String text) throws Exception {
		Phone.ui(() -> {
			TextUtil engine = TextUtil.getApplication();
			engine.getInput().setString(text);
			engine.commandAction(new Command("OK", Command.OK, 1), engine.getInput());
			return null;
		});
	}

	private static String title(int index) {
		return ((Chapter) Strings.getChapters().elementAt(index)).title;
	}

	@Test
	public void chaptersAreAddedEditedRemovedAndKept() throws Exception {
		// Main menu, first item: the chapter list. Empty, its left soft key adds.
		Phone.keys(Phone.LSK, Phone.FIRE);
		assertSame(TemplateListScreen.class, Phone.current().getClass());
		Phone.keys(Phone.LSK);
		enter("At work");
		Phone.keys(Phone.LSK, Phone.FIRE);
		enter("Gone fishing");
		assertEquals(2, Strings.getChapters().size());
		Phone.keys(Phone.DOWN, Phone.FIRE);
		enter("Gone sailing");
		assertEquals("Gone sailing", title(1));
		// The list was built again, the first row has the focus: remove it (menu item 2, OK).
		Phone.keys(Phone.LSK, Phone.DOWN, Phone.FIRE);
		assertSame(DialogScreen.class, Phone.current().getClass());
		Phone.keys(Phone.LSK);
		assertSame(TemplateListScreen.class, Phone.current().getClass());
		assertEquals(1, Strings.getChapters().size());
		assertEquals("Gone sailing", title(0));
		// The store is closed and read again, as at the next start.
		Phone.ui(() -> {
			Strings.getSecondaryService().close();
			Strings.initialize();
			return null;
		});
		assertEquals("Gone sailing", title(0));
		// Clear all: menu item 3; back in the dialog keeps them, OK clears.
		Phone.keys(Phone.LSK, Phone.UP, Phone.FIRE, Phone.RSK);
		assertEquals(1, Strings.getChapters().size());
		Phone.keys(Phone.LSK, Phone.UP, Phone.FIRE, Phone.LSK);
		assertEquals(0, Strings.getChapters().size());
	}

	@Test
	public void addingStopsAtFifty() throws Exception {
		for (int i = 0; i < 50; i++) {
			Strings.addChapters(new Chapter[] { new Chapter("", "chapter " + i) });
		}
		Phone.keys(Phone.LSK, Phone.FIRE, Phone.LSK, Phone.FIRE);
		assertSame(DialogScreen.class, Phone.current().getClass());
		assertEquals(3, ((DialogScreen) Phone.current()).getType());
		Phone.keys(Phone.LSK);
		Phone.ui(() -> {
			((TemplateListScreen) Phone.current()).addItem();
			return null;
		});
		assertNull(TextUtil.getApplication().getInput());
		assertEquals(50, Strings.getChapters().size());
	}

	@Test
	public void chosenChapterBecomesTheOwnStatusMessage() throws Exception {
		Strings.addChapters(new Chapter[] { new Chapter("", "In the garden"), new Chapter("", "On the train") });
		// Row 0, the own-status area; its menu's second item chooses from the chapters.
		Phone.keys(Phone.LEFT, Phone.FIRE, Phone.LSK, Phone.DOWN, Phone.FIRE);
		assertEquals(2, ((TemplateListScreen) Phone.current()).getType());
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(() -> Strings.getStatusInfo().getMessage().equals("On the train"));
		assertSame(ViewState.class, Phone.current().getClass());
		// onSelect reports the focused row too.
		Phone.keys(Phone.LEFT, Phone.FIRE, Phone.LSK, Phone.DOWN, Phone.FIRE);
		Phone.ui(() -> {
			((TemplateListScreen) Phone.current()).onSelect();
			return null;
		});
		Phone.waitFor(() -> Strings.getStatusInfo().getMessage().equals("In the garden"));
	}
}
