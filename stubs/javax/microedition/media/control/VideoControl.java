/*
 * Stand-in (camera): the MMAPI video control, which MicroEmulator's jars do not hold; only the
 * members the program calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object canvas);

	void setDisplayLocation(int x, int y);

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
