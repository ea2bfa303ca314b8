/*
 * Posted by MainTimerTask on timeout; calls the window's ReStartApplication.
 */
package app.grid2;

class RestartAppRunnable implements Runnable {
    final MainTimerTask mainTask;

    RestartAppRunnable(MainTimerTask task) {
        mainTask = task;
    }

    @Override
    public void run() {
        mainTask.window.ReStartApplication();
    }
}
