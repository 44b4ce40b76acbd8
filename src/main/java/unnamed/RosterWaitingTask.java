/*
 * Timer task that resets the shared scroll offset to 0, restarts the marquee and relays out the
 * roster view.
 */
package unnamed;

import java.util.TimerTask;

class RosterWaitingTask extends TimerTask {
    private final RosterView screen;

    RosterWaitingTask(final RosterView screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            RosterView.setScrollOffset(0);
            RosterView.restartMarquee(screen);

            RosterView.relayout(screen);
        } catch (Throwable t) {
            ErrorLog.log(t, "RosterWaitingTask.run()");
        }
    }
}
