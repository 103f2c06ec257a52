package com.ralrelio.matchinggamelogo;

/**
 * Runs on the handler's thread and passes the captured arguments to showWinWindowNow.
 */
class WinWindowRunnable implements Runnable {
    final WinWindowTask task;

    WinWindowRunnable(final WinWindowTask t) {
        task = t;
    }

    public void run() {
        task.helper.showWinWindowNow(task.score, task.elapsedTime, task.bonus, task.time, task.bestTime, task.level);
    }
}
