/*
 * Timer task that moves the roster view's marquee text along. On each tick it advances the shared
 * scroll offset by 2 and relays out the view, but only once the scroll delay has passed since the
 * last step.
 */
package unnamed;

import java.util.TimerTask;

class TextScrollTask extends TimerTask {
    private final RosterView screen;
    private boolean started;

    TextScrollTask(final RosterView screen) {
        this.screen = screen;
        started = true;
    }

    public void run() {
        final long current = System.currentTimeMillis();
        try {
            if (started) {
                // Example: with a delay of 300 and the last step at 1000, a tick at 1200 does
                // nothing and a tick at 1300 steps and records the new start time.
                if (current - RosterView.getAnimStart(screen) >= RosterView
                        .getScrollDelay()) {
                    RosterView.setAnimStart(screen, System.currentTimeMillis());
                    RosterView.addScrollOffset(2);
                    RosterView.relayout(screen);
                }
            }
        } catch (Throwable t) {
            ErrorLog.log(t, "TextScrollTask.run()");
        }
    }
}
