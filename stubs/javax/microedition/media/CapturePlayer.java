/*
 * Stand-in (camera): a capture player whose snapshot is the bytes of the image file named by
 * the system property quabedor.camera.image; with none named it fails with a MediaException,
 * and with quabedor.camera.denied=true the access is refused with a SecurityException.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.control.VideoControl;

class CapturePlayer implements Player, VideoControl {
	private int state = UNREALIZED;

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (state != STARTED) {
			throw new MediaException("camera not started");
		}
		if (Boolean.getBoolean("quabedor.camera.denied")) {
			throw new SecurityException("camera access denied");
		}
		String image = System.getProperty("quabedor.camera.image", "");
		if (image.length() == 0) {
			throw new MediaException("no camera image");
		}
		try {
			return Files.readAllBytes(new File(image).toPath());
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public Object initDisplayMode(int mode, Object canvas) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setVisible(boolean visible) {
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public void realize() {
		state = Math.max(state, REALIZED);
	}

	public void prefetch() {
		state = Math.max(state, PREFETCHED);
	}

	/**
	 * Jumps to STARTED from any state, even CLOSED, whereas MMAPI's Player throws
	 * IllegalStateException once closed.
	 */
	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long time) {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-raw";
	}

	public void setLoopCount(int count) {
	}

	/**
	 * The listener is dropped, so no player events are ever delivered, unlike MMAPI.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}
}
