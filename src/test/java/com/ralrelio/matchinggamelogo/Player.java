package com.ralrelio.matchinggamelogo;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays MemoryActivity in the tests as a person would: through its dialogs and taps on the board. */
class Player {
    final ActivityController<MemoryActivity> controller;
    final MemoryActivity activity;

    Player() {
        // The database is one instance for the application, and each test has a new application.
        HighScoreDatabase.instance = null;
        controller = Robolectric.buildActivity(MemoryActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    /** Runs what is due on the UI thread after the given time (animations, layout, posts). */
    static void idle(long ms) {
        // Advances the main looper's clock and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits the given real time for the game's timers, then runs what they posted. */
    static void sleep(long ms) {
        try {
            // Real time, since the game's timers do not run on the main looper's clock.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Fails the test without every caller declaring InterruptedException.
            throw new AssertionError(e);
        }
        idle(100);
    }

    /** Waits in real time, 5 s at the most, until the game's timers have brought about the condition. */
    static void waitUntil(BooleanSupplier condition) {
        // 100 tries of 50 ms each. On timeout it returns without failing, so the caller's own
        // checks must catch that.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            sleep(50);
    }

    /** Picks a category and the number of players in the new-game dialogs; gives the difficulty dialog. */
    static Dialog offerDifficulties(int category, int players) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(category);
        idle(100);
        // Items count from 0, so one player is item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(players - 1);
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Category, number of players and a difficulty button, through the new-game dialogs. */
    void newGame(int category, int players, int difficultyButton) {
        offerDifficulties(category, players).findViewById(difficultyButton).performClick();
        idle(100);
    }

    MemoryHelper game() {
        return activity.gameState.game;
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Taps the board at the centre of tile x, y (the tile may lie outside the board). */
    boolean tap(int x, int y) {
        MemoryView.BoardLayout layout = (MemoryView.BoardLayout) read(activity.memoryView, "layout");
        // The centre of tile x. For example, offsetX 10, tileSize 100, gap 4 and x 2 give 10 + 2 *
        // 104 + 50 = 268.
        float left = layout.offsetX + x * (layout.tileSize + layout.gap) + layout.tileSize / 2f;
        float top = layout.offsetY + y * (layout.tileSize + layout.gap) + layout.tileSize / 2f;
        // Only a down event is sent, so the view must act on ACTION_DOWN for the tap to count.
        boolean handled = activity.memoryView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top, 0));
        idle(10);
        return handled;
    }

    /** The face under a tile, turned or not. */
    int face(int x, int y) {
        return ((int[][]) read(game(), "board"))[x][y];
    }

    /** Turns two tiles and waits the 600 ms until the pair is resolved. */
    void turn(int x1, int y1, int x2, int y2) {
        tap(x1, y1);
        tap(x2, y2);
        waitUntil(() -> !game().isWaitingForTimeout());
    }

    /** Turns every pair of the board, then waits 1.5 s for the win overlay and its fade. */
    void solve() {
        MemoryHelper game = game();
        for (int x = 0; x < game.width; x++)
            for (int y = 0; y < game.height; y++)
                for (int x2 = 0; x2 < game.width; x2++)
                    for (int y2 = 0; y2 < game.height; y2++)
                        if ((x2 != x || y2 != y) && game.displayedBoard[x][y] == -1 && face(x, y) == face(x2, y2))
                            turn(x, y, x2, y2);
        waitUntil(() -> view(R.id.win_layout).getVisibility() == View.VISIBLE);
        idle(1000);
    }

    static Object read(Object object, String name) {
        try {
            // Looks only in the object's own class; a field declared in a superclass gives an
            // AssertionError.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
