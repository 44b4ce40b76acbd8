/*
 * Runs the capture off the UI thread: it takes the file name from the camera screen and falls back
 * to a generated name if allowed. It then asks the video control for a snapshot and reports its
 * size or a failure dialog. The finally block always closes the player and clears the player and
 * control on the camera screen, so each snapshot needs a fresh player.
 */
package unnamed;

import javax.microedition.media.MediaException;

/**
 * Takes a snapshot on its own thread: camera supplies the player and the control, screen receives
 * the dialog callbacks.
 */
class SnapshotThread extends Thread {
    private final VideoScreen screen;
    private final VideoScreen camera;

    SnapshotThread(VideoScreen camera, VideoScreen screen) {
        this.camera = camera;
        this.screen = screen;
    }

    public void run() {
        try {
            String fileName = VideoScreen
                    .getFileName(camera);
            // An empty name stays empty unless the settings allow the generated default name.
            if (fileName.equals("")) {
                if (Strings.getSettings().useDefaultName) {
                    // fall back to a generated name
                    fileName = ImageLoader
                            .getDefaultSnapshotName();
                }
            }
            try {
                final byte[] image = VideoScreen.getVideoControl(camera)
                        .getSnapshot(fileName);

                // report the size of the snapshot
                String args = TextUtil.formatSize(image.length);
                // Message 291 is formatted with the snapshot's size text.
                VideoScreen.getMessageNavigator(camera)
                        .showMessage(Strings.get((short) 291, args),
                                false, false);
            } catch (MediaException e) {
                // A media failure shows dialog 230, whose callbacks go to screen; a permission
                // denial shows 246 instead.
                VideoScreen.getInfoNavigator(camera).showDialog(
                        40, null,
                        Strings.get((short) 230), screen);
            } catch (java.lang.SecurityException e) {
                VideoScreen.getSecurityNavigator(camera).showDialog(
                        40, null,
                        Strings.get((short) 246),
                        screen);
            } catch (OutOfMemoryError err) {
                // Running out of memory is only logged; the finally block still releases the
                // player.
                TextUtil.logOutOfMemory();
            } finally {
                // Closed even after success, so the camera is not held once the snapshot is taken.
                if (VideoScreen.getPlayer(camera) != null) {
                    VideoScreen.getPlayer(
                            camera).close();
                }
                VideoScreen.setPlayer(camera, null);
                VideoScreen.setVideoControl(camera, null);
            }
        } catch (Throwable t) {
            // Catches anything else so the thread ends quietly with a log entry.
            ErrorLog.log(
                    t,
                    "SnapshotThread.run()");
        }
    }
}
