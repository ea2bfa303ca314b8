/*
 * Posted by MainTimerTask; calls the window's OnTimer with the task's id.
 */
package app.grid2;

class OnTimerRunnable implements Runnable {
    final MainTimerTask mainTask;

    OnTimerRunnable(MainTimerTask task) {
        mainTask = task;
    }

    @Override
    public void run() {
        mainTask.window.OnTimer(mainTask.id);
    }
}
