package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void mainScreenShowsOwnStatusRowAndTakesKeys() throws Exception {
		assertSame(ViewState.class, Phone.current().getClass());
		Image screen = Phone.screenshot();
		int top = Phone.current().getContentTop();
		// Row 0, the own status: selected, with the own avatar (a blue image from the gateway).
		assertEquals(0x3060C0, Phone.pixel(screen, 8, top + 8));
		assertEquals(0xB5CEEB, Phone.pixel(screen, 200, top + 4));
		Phone.keys(Phone.DOWN);
		assertEquals(2, Phone.roster().getSelectedIndex());
	}
}
