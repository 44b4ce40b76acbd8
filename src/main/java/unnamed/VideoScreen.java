/*
 * Shows the camera's viewfinder on the program's canvas, below the title bar, and starts a
 * SnapshotThread when fire is pressed. The constructor realizes a capture player and puts its
 * direct video on the canvas. When a step fails the error is logged and videoControl can stay
 * null, which the key handler checks before a snapshot and paint shows as a grey box. The static
 * accessors let helper threads read and replace the screen's private player, control and
 * navigator.
 */
package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/*
 VideoScreen.java:
 the snapshot screen (screen 8): the camera's viewfinder; fire takes a snapshot
 */
public class VideoScreen extends BaseScreen {
	private String fileName = "";
	private Player player;
	private VideoControl videoControl;

	public VideoScreen() {
		setTitle("Snapshot");
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Quabedor.handler);
			videoControl.setDisplayLocation(0, getContentTop());
			videoControl.setVisible(true);
			player.start();
		} catch (Exception e) {
			ErrorLog.log(e, "VideoScreen()");
		}
	}

	public void onKeyEvent(int keyCode, int action) {
		// The frame's own keys are handled first; a snapshot starts only on an unhandled fire with
		// a camera.
		if (!handleFrameKey(keyCode, action) && action == Canvas.FIRE && videoControl != null) {
			new SnapshotThread(this, this).start();
		}
	}

	/**
	 * The result or the failure was read: the camera starts again.
	 */
	public void handleSoftKey(int key) {
		// goBack runs first, so this screen is on top again before the refresh thread starts.
		navigator.goBack();
		new ScreenRefreshThread(this).start();
	}

	public void paint(Graphics g) {
		g.setColor(videoControl != null ? 0x202020 : 0x808080);
		g.fillRect(8, getContentTop() + 8, displayWidth - 16, displayHeight - 16);
	}

	static String getFileName(VideoScreen screen) {
		return screen.fileName;
	}

	static VideoControl getVideoControl(VideoScreen screen) {
		return screen.videoControl;
	}

	static void setVideoControl(VideoScreen screen, VideoControl control) {
		screen.videoControl = control;
	}

	static Player getPlayer(VideoScreen screen) {
		return screen.player;
	}

	static void setPlayer(VideoScreen screen, Player player) {
		screen.player = player;
	}

	static TextUtil getNavigator(VideoScreen screen) {
		return screen.navigator;
	}

	static TextUtil getMessageNavigator(VideoScreen screen) {
		return screen.navigator;
	}

	static TextUtil getInfoNavigator(VideoScreen screen) {
		return screen.navigator;
	}

	static TextUtil getSecurityNavigator(VideoScreen screen) {
		return screen.navigator;
	}
}
