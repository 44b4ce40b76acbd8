package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnapshotTest {
	private static final File IMAGE = new File("stubs/gateway/avatar.png");

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void openSnapshotScreen() throws Exception {
		System.setProperty("quabedor.camera.image", IMAGE.getPath());
		System.setProperty("quabedor.camera.denied", "false");
		// The left soft key's menu, with its second item, opens the camera screen.
		Phone.keys(Phone.LSK, Phone.DOWN, Phone.FIRE);
		assertSame(VideoScreen.class, Phone.current().getClass());
	}

	/** Fire, then the dialog that reports the try; OK in it opens the camera again. */
	private static String snapshot() throws Exception {
		VideoScreen screen = (VideoScreen) Phone.current();
		assertEquals(Player.STARTED, VideoScreen.getPlayer(screen).getState());
		Phone.keys(Phone.FIRE);
		// The snapshot thread shows the dialog, then closes the player.
		Phone.waitFor(() -> Phone.current() instanceof DialogScreen && VideoScreen.getPlayer(screen) == null);
		String text = ((DialogScreen) Phone.current()).text;
		Phone.keys(Phone.LSK);
		// OK builds a new VideoScreen rather than showing the old one again.
		Phone.waitFor(() -> Phone.current() instanceof VideoScreen && Phone.current() != screen);
		assertNotSame(screen, Phone.current());
		Phone.keys(Phone.RSK);
		assertSame(ViewState.class, Phone.current().getClass());
		return text;
	}

	@Test
	public void snapshotReportsTheImageSize() throws Exception {
		assertEquals("#291 " + TextUtil.formatSize((int) IMAGE.length()), snapshot());
	}

	@Test
	public void failuresShowTheirDialogs() throws Exception {
		// An empty image path makes the snapshot fail, which gives dialog #230.
		System.setProperty("quabedor.camera.image", "");
		assertEquals("#230", snapshot());
		// snapshot ended on the main view, so the camera screen has to be opened again.
		openSnapshotScreen();
		// Denial is checked before the image path, so this gives dialog #246 whatever image is
		// named.
		System.setProperty("quabedor.camera.denied", "true");
		assertEquals("#246", snapshot());
	}
}
