/*
 * Thread that asks the screen's navigator to show screen 8 off the calling thread.
 */
package unnamed;

class ScreenRefreshThread extends Thread {
    private final VideoScreen screen;

    ScreenRefreshThread(VideoScreen screen) {
        this.screen = screen;
    }

    public void run() {
        VideoScreen.getNavigator(screen).showScreen(
                (short) 8);
    }
}
