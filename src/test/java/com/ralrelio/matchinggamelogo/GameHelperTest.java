/*
 * Exercises score saving after a game's last level, reading each dialog as the one Robolectric
 * showed last. The tests check that the save dialog fills in the remembered name and the place
 * from the database, and that the banner stays hidden while a dialog is up and returns when it
 * closes. They also check that OK, Enter and Cancel store or skip the entry, and that a signed-in
 * player's final score goes to the leaderboard and the local list at once.
 */
package com.ralrelio.matchinggamelogo;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    /**
     * Level 10 equals MemoryActivity.LAST_LEVEL, so solving this board makes showWin treat the
     * game as over.
     */
    private static Player finishLastLevel(Player player) {
        player.newGame(1, 1, R.id.memory);
        player.activity.gameState.levelCounter = 10;
        player.solve();
        return player;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The adapter's items are score holders, and their score is compared as text below.
     */
    private static GameHighscoreDialog.ScoreListHolder row(ListView list, int position) {
        return (GameHighscoreDialog.ScoreListHolder) list.getAdapter().getItem(position);
    }

    @Test
    public void saveStoresTheScoreAndOpensTheList() {
        Player player = new Player();
        // Seeds the name that the save dialog starts with.
        player.activity.getPreferences(Context.MODE_PRIVATE).edit().putString("last_name", "Ann").commit();
        finishLastLevel(player);
        int score = player.activity.gameState.playersScore[0];

        player.view(R.id.saveHighscore).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = (EditText) save.findViewById(R.id.editText);
        assertEquals("Ann", name.getText().toString());
        // The list is empty here, so no stored score ranks before this one and the place is 1.
        assertEquals("1", text(save, R.id.place));
        assertEquals("" + score, text(save, R.id.score));
        assertEquals(View.GONE, player.view(R.id.banner).getVisibility());
        // Forty characters are typed and thirty kept, because the field limits the name's length.
        name.setText("0123456789012345678901234567890123456789");
        assertEquals(30, name.length());

        name.setText("Zoe");
        save.findViewById(R.id.btnOk).performClick();
        Player.idle(100);
        // Once saved, the overlay's save button hides, so the same score can't be stored twice.
        assertEquals(View.GONE, player.view(R.id.saveHighscore).getVisibility());
        GameHighscoreDialog list = (GameHighscoreDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // One entry is stored, yet the list has 99 rows; the rows after the stored ones show ten
        // dashes as the name.
        assertEquals(99, rows.getAdapter().getCount());
        assertEquals("Zoe", row(rows, 0).name);
        assertEquals("----------", row(rows, 1).name);
        // A row built with no view to reuse shows the position and score text.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("1", ((TextView) first.findViewById(R.id.scoreListItemPos)).getText().toString());
        assertEquals("" + score, ((TextView) first.findViewById(R.id.scoreListItemValue)).getText().toString());
        list.dismiss();
        Player.idle(100);
        assertEquals(View.VISIBLE, player.view(R.id.banner).getVisibility());

        // a better score, stored with Enter under an empty name, lands above
        player.activity.gameHelper.storeScore(score - 1);
        // The name field now starts with the last name saved, not the seeded one.
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("Zoe", text(second, R.id.editText));
        ((EditText) second.findViewById(R.id.editText)).setText("");
        // Releasing Enter submits like OK, and an empty name is stored as it is.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Player.idle(100);
        rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("", row(rows, 0).name);
        // A lower score ranks first, so it goes above Zoe's.
        assertEquals("" + (score - 1), row(rows, 0).score);
        assertEquals("Zoe", row(rows, 1).name);
    }

    @Test
    public void cancelStoresNothingAndBringsTheBannerBack() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        // storeScore opens the save dialog even on an unfinished board.
        player.activity.gameHelper.storeScore(7);
        assertEquals(View.GONE, player.view(R.id.banner).getVisibility());

        // Cancel closes the dialog, which then no longer counts as the one up, and the banner
        // returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        Player.idle(100);
        assertEquals(View.VISIBLE, player.view(R.id.banner).getVisibility());
        assertNull(player.activity.mModelessDialog);
        // The easy game's list is game type 0, difficulty 0, and Cancel left it empty.
        assertTrue(HighScoreDatabase.getDatabase(player.activity).getSortedHighScores(0, 0).isEmpty());
    }

    @Test
    public void signedInTheFinalScoreGoesToTheLeaderboardAndTheLocalList() {
        Player player = new Player();
        player.activity.mGoogleApiClient.signIn("Bob");
        finishLastLevel(player);
        int score = player.activity.gameState.playersScore[0];

        // Signed in, the last level's score is submitted under the easy leaderboard's key, the
        // sign-in name becomes the remembered name, and one local entry is written.
        assertEquals(Long.valueOf(score), player.activity.mGoogleApiClient.submittedScores.get("leaderboard_easy"));
        assertEquals("Bob", player.activity.getPreferences(Context.MODE_PRIVATE).getString("last_name", null));
        List<HighScoreDatabase.HighScoreEntry> entries = HighScoreDatabase.getDatabase(player.activity).getSortedHighScores(0, 0);
        assertEquals(1, entries.size());
        assertEquals("Bob", entries.get(0).name);
        assertEquals(score, entries.get(0).score);
        assertEquals("the entry is stored already", View.GONE, player.view(R.id.saveHighscore).getVisibility());
    }
}
