/*
 * Shows the end-of-level win screen and keeps high scores for one game type and difficulty; init
 * must run first, because every method reads the activity it sets. showWinWindow saves a finished
 * game's score to the leaderboard, the stored display name and the local list. After 1500 ms, a
 * WinWindowTask on the daemon timer posts to the handler, which calls showWinWindowNow to lay out
 * and fade in the win panel. storeScore asks for a name when offline and then opens
 * showGameHighscoreDialog. Both dialogs register as the activity's modeless dialog and hide the
 * banner while shown.
 */
package com.ralrelio.matchinggamelogo;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Timer;

public class GameHelper {
    private BaseActivity activity = null;
    /**
     * A daemon timer, so a pending win-window task does not keep the process alive; its tasks run
     * on the timer's own thread, not the UI thread.
     */
    final Timer timer = new Timer(true);
    /**
     * Created with no looper argument, this binds to the looper of the thread that constructs
     * GameHelper; view updates posted here only work if that is the UI thread.
     */
    final Handler handler = new Handler();

    private int gameType;
    private int difficulty;

    protected GoogleApiClient mGoogleApiClient = null;

    /**
     * Asks the local database where the score would rank for the current gameType and difficulty;
     * both callers keep a score whose position is 100 or less.
     */
    public int checkScorePosition(int score) {
        HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
        return database.getPositionForScore(score, gameType, difficulty);

    }

    public void init(BaseActivity activity, int gameType, int difficulty, GoogleApiClient mGoogleApiClient) {
        this.activity = activity;
        this.gameType = gameType;
        this.difficulty = difficulty;
        this.mGoogleApiClient = mGoogleApiClient;
    }

    public void showWinWindow(int score, int elapsedTime, String bonus, int time, int bestTime, int level) {
        // submit the final score to the leaderboard and keep it in the local highscore list
        if (level >= MemoryActivity.LAST_LEVEL && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

            // Picks the leaderboard from the difficulty; a value other than the three modes
            // submits nothing.
            switch (difficulty) {
                case GameTypeDialog.EASY_MODE:
                    Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.EASY_LEADERBOARD_ID), score);
                    break;
                case GameTypeDialog.MEDIUM_MODE:
                    Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.MEDIUM_LEADERBOARD_ID), score);
                    break;
                case GameTypeDialog.HARD_MODE:
                    Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.HARD_LEADERBOARD_ID), score);
                default:
            }

            // The signed-in player's display name becomes the local entry name and also the
            // default name that storeScore offers later.
            String name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("last_name", name);
            ed.commit();

            HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
            int pos = checkScorePosition(score);
            // The score is saved locally only when it ranks in the top 100; with a connected
            // client this is the only save, so showWinWindowNow hides the save button in that
            // case.
            if (pos <= 100) {
                database.addEntry(name, score, gameType, difficulty);
            }

        }

        // The 1500 ms wait runs on the timer thread; WinWindowTask then posts back through
        // handler, so showWinWindowNow changes views on the handler's thread.
        timer.schedule(new WinWindowTask(this, score, elapsedTime, bonus, time, bestTime, level), 1500);
    }

    public void showWinWindowNow(int score, int elapsedTime, String bonus, int time, int bestTime, int level) {

        TextView scoreView = (TextView) activity.findViewById(R.id.winscore);
        scoreView.setText(bonus);
        TextView clockView = (TextView) activity.findViewById(R.id.win_clock_value);
        TextView bestTimeView = (TextView) activity.findViewById(R.id.win_best_time_value);
        LinearLayout winClock = (LinearLayout) activity.findViewById(R.id.win_clock);
        RecyclingImageView recycleImage = (RecyclingImageView) activity.findViewById(R.id.win_level_background);

        // Looks up the background drawable by name, e.g. level 3 gives "win3"; getIdentifier
        // returns 0 when no such drawable exists.
        recycleImage.setBackgroundResource(activity.getResources().getIdentifier(
                "win" + level, "drawable", activity.getPackageName()));

        // The final screen, with clock, home button and a possible save button, appears only for
        // the last level when elapsedTime is 1; every other case gets the next-level layout.
        if (level >= MemoryActivity.LAST_LEVEL && elapsedTime == 1) {
            // compare your score with the previous best scores
            // if so then notify the user and ask for a name to register the highscore

            int pos = checkScorePosition(score);

            if (pos <= 100) {
                // Manual saving is offered only when offline, since a connected client already
                // stored the score in showWinWindow.
                if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                    activity.findViewById(R.id.saveHighscore).setVisibility(View.VISIBLE);
                else
                    activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
            } else
                activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);

            activity.findViewById(R.id.next).setVisibility(View.GONE);
            activity.findViewById(R.id.home).setVisibility(View.VISIBLE);
            winClock.setVisibility(View.VISIBLE);

            // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, then 62 % 60 = 2,
            // then 5, shown as "01:02:05".
            String myTime = String.format("%02d:%02d:%02d", time / 3600, (time / 60 % 60), time % 60);
            clockView.setText("Your time: " + myTime);

            // A best time of 0 hides its row, though its text is still set below.
            if (bestTime == 0) {
                bestTimeView.setVisibility(View.GONE);
            } else {
                bestTimeView.setVisibility(View.VISIBLE);
            }
            String bestTimeString = String.format("%02d:%02d:%02d", bestTime / 3600, (bestTime / 60 % 60), bestTime % 60);
            bestTimeView.setText("Best time: " + bestTimeString);
        } else {
            winClock.setVisibility(View.GONE);
            activity.findViewById(R.id.next).setVisibility(View.VISIBLE);
            // Next stays disabled until the fade-in ends, so it cannot be pressed while the panel
            // is half shown.
            activity.findViewById(R.id.next).setEnabled(false);
            activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
            activity.findViewById(R.id.home).setVisibility(View.GONE);

        }
        activity.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);
        final ImageView levelCompleted = (ImageView) activity.findViewById(R.id.level_completed);
        // The level-completed badge stays hidden during the 500 ms fade and appears, with its zoom
        // animation, only in onAnimationEnd.
        levelCompleted.setVisibility(View.GONE);

        final AnimatorSet zoomAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.zoom_over);
        zoomAnimator.setTarget(levelCompleted);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                zoomAnimator.start();
                levelCompleted.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.next).setEnabled(true);
            }
        });

        activity.findViewById(R.id.win_layout).startAnimation(anim);
    }

    /**
     * Opens the name-entry dialog. OK and Enter both save the same way: they store the name as the
     * next default, add the database entry, hide the save button and open the high-score list.
     * mRestoreBanner is set true here and cleared only by the save paths, so the dismiss listener
     * brings the banner back only after a cancel. After a save, the list dialog keeps the banner
     * hidden until it closes.
     */
    public void storeScore(final int score) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        final String lastName = prefs.getString("last_name", "");
        final Dialog dialog;

        final HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
        // The position is read before saving, so the dialog shows the place the score will take.
        int pos = database.getPositionForScore(score, gameType, difficulty);

        activity.mRestoreBanner = true;
        activity.mModelessDialog = dialog = new Dialog(BaseActivity.getContextThemeWrapper(activity), R.style.quitDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.highscore_save_dlg, null);
        dialog.setContentView(layout);

        final EditText nameEditText = (EditText) dialog.findViewById(R.id.editText);

        nameEditText.setText(lastName);
        nameEditText.setTextColor(Color.rgb(57, 103, 255));
        // Names are capped at 30 characters as they are typed.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        TextView place = (TextView) dialog.findViewById(R.id.place);
        place.setText("" + pos);
        TextView scoreValue = (TextView) dialog.findViewById(R.id.score);
        scoreValue.setText("" + score);

        Button okButton = (Button) dialog.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.mRestoreBanner = false;
                final String name = nameEditText.getText().toString();
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("last_name", name);
                ed.commit();
                database.addEntry(name, score, gameType, difficulty);
                activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
                dialog.dismiss();
                GameHelper.showGameHighscoreDialog(activity, gameType, difficulty);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Reacting only on key release saves once per press; returning false leaves the
                // event for normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            activity.mRestoreBanner = false;
                            final String name = nameEditText.getText().toString();
                            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putString("last_name", name);
                            ed.commit();
                            database.addEntry(name, score, gameType, difficulty);
                            activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
                            dialog.dismiss();
                            GameHelper.showGameHighscoreDialog(activity, gameType, difficulty);
                            break;
                    }
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on both dismiss and cancel, so the activity's modeless-dialog reference is
                // cleared on every close.
                activity.mModelessDialog = null;
                if (activity.mRestoreBanner == true) {
                    activity.showBanner();
                }
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also dismisses, so the dismiss listener runs with mRestoreBanner still
                // true and the banner comes back.
                dialog.cancel();
            }
        });

        // Only OK, Enter, Cancel or Back close this dialog, so a stray touch cannot lose the typed
        // name.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(activity);
        activity.hideBanner();
        dialog.show();
    }  //storeScore

    /**
     * Static, so it can open without a GameHelper; it needs only the activity plus the gameType
     * and difficulty to list. On dismiss it resets the mute button, clears the modeless reference
     * and shows the banner again.
     */
    public static void showGameHighscoreDialog(final BaseActivity activity, final int gameType, final int difficulty) {
        GameHighscoreDialog gameHighscoreDialog = null;

        activity.mModelessDialog = gameHighscoreDialog = new GameHighscoreDialog(BaseActivity.getContextThemeWrapper(activity), R.style.quitDialogTheme, gameType, difficulty);
        gameHighscoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                activity.setMuteButton();
                activity.mModelessDialog = null;
                activity.showBanner();
            }
        });
        // Unlike the name dialog, a touch outside closes this read-only list.
        gameHighscoreDialog.setCanceledOnTouchOutside(true);
        gameHighscoreDialog.setOwnerActivity(activity);
        activity.hideBanner();
        gameHighscoreDialog.show();
    }
}
