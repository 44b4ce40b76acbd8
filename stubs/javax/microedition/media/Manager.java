/*
 * Stand-in (camera): MicroEmulator's Manager gives no player for a locator. This one, ahead of
 * MicroEmulator's jar on the class path, gives the stand-in camera for "capture://video".
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("capture://")) {
			throw new MediaException("no player for " + locator);
		}
		return new CapturePlayer();
	}
}
