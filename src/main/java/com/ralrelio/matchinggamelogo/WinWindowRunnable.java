package com.ralrelio.matchinggamelogo;

/**
 * Runs on the handler's thread and passes the captured arguments to showWinWindow1.
 */
class WinWindowRunnable implements Runnable {
    final WinWindowTask task;

    WinWindowRunnable(final WinWindowTask t) {
        task = t;
    }

    public void run() {
        task.helper.showWinWindow1(task.score, task.elapsedTime, task.bonus, task.time, task.bestTime, task.level);
    }
}
