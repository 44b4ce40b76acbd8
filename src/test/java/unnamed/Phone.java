package unnamed;

import com.quabedor.Quabedor;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * The program started in headless MicroEmulator from the README's JAD, with the gateway stand-in
 * serving the example roster and a language table holding entry 257 served over HTTP.
 * Keys and checks run on the display's thread, in turn with the gateway's messages.
 */
public class Phone {
	/**
	 * Negative codes handed straight to the handler's keyPressed, named for the four directions,
	 * fire and the left and right soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	static GatewayServer gateway;

	static void start() throws Exception {
		// Port 0 lets the system pick a free port; getPort reads it back for the JAD.
		gateway = new GatewayServer(new File("stubs/gateway/roster.txt"), 0);
		// run blocks while it accepts connections, so it needs its own thread for start to
		// continue.
		new Thread(gateway).start();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/lang.txt", exchange -> {
			byte[] table = "257=%s unread\n".getBytes(StandardCharsets.UTF_8);
			// The declared length must match the bytes written, which here is the UTF-8 length of
			// the single table line.
			exchange.sendResponseHeaders(200, table.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(table);
			}
		});
		http.start();
		// Points the JAD's gateway address at the chosen port and appends the property that gives
		// the language table's URL.
		String jad = new String(Files.readAllBytes(new File("quabedor.jad").toPath()), StandardCharsets.UTF_8)
				.replace("127.0.0.1:5222", "127.0.0.1:" + gateway.getPort())
				+ "Quabedor-Lang-URL: http://127.0.0.1:" + http.getAddress().getPort() + "/lang.txt\n";
		File file = new File("target/test.jad");
		Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
		// The system class loader makes the MIDlet's static fields the same ones the tests read.
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"com.quabedor.Quabedor", "--propertiesjad", file.getPath() });
		// Polls for up to 10 s until the gateway's data has fully arrived: two unread messages and
		// the avatar for me@gtalk.
		waitFor(() -> ScreenHolder.rosterView != null && Strings.getPendingContacts() != null
				&& Strings.getContactGroup().getUnreadCount() == 2 && TextUtil.getAvatarCache().getAvatar("me@gtalk") != null);
	}

	/** Runs on the display's thread and waits for it. */
	static <T> T ui(Callable<T> job) throws Exception {
		// Slot 0 holds the job's result and slot 1 any Throwable it threw, both handed from the
		// display thread to the caller.
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Quabedor.getMidlet()).callSerially(() -> {
			try {
				result[0] = job.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
		});
		// Waits with no timeout until the display thread has run the job.
		done.await();
		if (result[1] != null) {
			// Rethrows a failure from the display thread so that it fails the test on the calling
			// thread.
			throw new AssertionError(result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			ui(() -> {
				// Each key is its own queued job, so display events queued between keys run in
				// between.
				Quabedor.handler.keyPressed(code);
				return null;
			});
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tests the condition on the display thread every 50 ms and fails once 10 000 ms have
		// passed.
		for (long end = System.currentTimeMillis() + 10000; !ui(condition);) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	static BaseScreen current() {
		return TextUtil.getApplication().getCurrent();
	}

	static RosterView roster() {
		return ScreenHolder.rosterView;
	}

	/** The screen as the canvas paints it. */
	static Image screenshot() throws Exception {
		return ui(() -> {
			// Paints into an offscreen image the size of the canvas, without touching the real
			// screen.
			Image image = Image.createImage(Quabedor.handler.getWidth(), Quabedor.handler.getHeight());
			Quabedor.handler.paint(image.getGraphics());
			return image;
		});
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha, leaving 0xRRGGBB, for example 0x3060C0.
		return rgb[0] & 0xFFFFFF;
	}
}
