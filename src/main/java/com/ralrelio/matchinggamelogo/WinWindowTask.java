/*
 * Timer task that holds the arguments of one win-window call. When the delay ends, it posts a
 * WinWindowRunnable to the helper's handler, so showWinWindowNow runs on that handler's thread
 * rather than the timer thread.
 */
package com.ralrelio.matchinggamelogo;

import java.util.TimerTask;

class WinWindowTask extends TimerTask {
    final GameHelper helper;
    final int score, elapsedTime, time, bestTime, level;
    final String bonus;

    WinWindowTask(final GameHelper helper, final int score, final int elapsedTime, final String bonus, final int time, final int bestTime, int level) {
        this.helper = helper;
        this.score = score;
        this.elapsedTime = elapsedTime;
        this.bonus = bonus;
        this.time = time;
        this.bestTime = bestTime;
        this.level = level;
    }

    public void run() {
        helper.handler.post(new WinWindowRunnable(this));
    }
}
