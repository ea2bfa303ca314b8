/*
 * Runs on the SetTimerMain timer thread: each tick posts OnTimer, adds the time since the previous
 * tick to elapsedMillis, and once a non-zero timeout is reached clears login info on this thread
 * and posts a restart.
 */
package app.grid2;

import java.util.TimerTask;

class MainTimerTask extends TimerTask {
    final EditWindow window;
    final int id;

    MainTimerTask(EditWindow window, int id) {
        this.window = window;
        this.id = id;
    }

    @Override
    public void run() {
        window.mainHandler.post(new OnTimerRunnable(this));
        if (EditWindow.lastTickMillis > 0) {
            EditWindow.elapsedMillis += (System.currentTimeMillis() - EditWindow.lastTickMillis);
        }

        EditWindow.lastTickMillis = System.currentTimeMillis();
        if ((EditWindow.timeoutMillis != 0) && (EditWindow.elapsedMillis >= EditWindow.timeoutMillis)) {
            window.ResetLoginInfo();
            window.mainHandler.post(new RestartAppRunnable(this));
        }
    }
}
