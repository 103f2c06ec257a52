/*
 * Plays whole games through a Player that drives MemoryActivity in Robolectric: the launch, the
 * new-game dialogs, taps, turn changes, the win overlay, the last level, pausing, reloading and
 * muting. Tiles are found by their faces, so each test works on any shuffle. Checks read the live
 * GameState, the board's displayedBoard array and the texts and visibilities of the activity's
 * views, with Player.idle or Player.waitUntil between an action and the check that depends on it.
 */
package com.ralrelio.matchinggamelogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

    private static String text(Player player, int id) {
        return ((TextView) player.view(id)).getText().toString();
    }

    @Test
    public void startShowsTheBoardAndOffersANewGame() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent names MemoryActivity, so it is the app's entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MemoryActivity.class.getName(), launcher.getComponent().getClassName());

        Player player = new Player();
        // No saved state exists, so onCreate lays out a one-player easy board of category 0 and
        // opens the category list.
        assertEquals("Player 1: 0", text(player, R.id.player1));
        assertEquals(View.GONE, player.view(R.id.player2).getVisibility());
        assertEquals("Sound on", text(player, R.id.mute));
        assertEquals(View.GONE, player.view(R.id.win_layout).getVisibility());
        // the banner is hidden while the category list is up
        assertEquals(View.GONE, player.view(R.id.banner).getVisibility());

        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(categories.isShowing());
        assertEquals(32, categories.getListView().getAdapter().getCount());

        // the logos come through the loader at tile size
        MemoryView.BoardLayout layout = (MemoryView.BoardLayout) Player.read(player.activity.memoryView, "layout");
        Bitmap[] logos = (Bitmap[]) Player.read(player.activity.memoryView, "photoBitmaps");
        // An easy board is 3x4, that is 12 tiles, so it needs 6 logos.
        assertEquals(6, logos.length);
        assertEquals(layout.tileSize, logos[0].getWidth());
    }

    @Test
    public void newGameOffersTheDifficultiesThatTheCategoryCanFill() {
        Player player = new Player();
        // Retro has 8 logos, England 12, All logos 24
        int[][] shown = {{2, View.GONE, View.GONE}, {3, View.VISIBLE, View.GONE}, {1, View.VISIBLE, View.VISIBLE}};
        for (int[] category : shown) {
            Dialog dialog = Player.offerDifficulties(category[0], 1);
            assertEquals("Easy", ((TextView) dialog.findViewById(R.id.memory)).getText().toString());
            assertEquals(category[1], dialog.findViewById(R.id.scratch).getVisibility());
            assertEquals(category[2], dialog.findViewById(R.id.slide_puzzle).getVisibility());
            // The dialog is cancelled and the category list reopened for the next row.
            dialog.cancel();
            Player.idle(100);
            player.activity.chooseCategory();
        }

        player.newGame(3, 2, R.id.scratch);
        assertEquals(3, player.activity.gameState.category);
        assertEquals(GameTypeDialog.MEDIUM_MODE, player.activity.gameState.gameDifficulty);
        // Medium's board is 4x5, from difficulty + 3 by difficulty + 4.
        assertEquals(4, player.game().width);
        assertEquals(5, player.game().height);
        assertEquals(View.VISIBLE, player.view(R.id.player2).getVisibility());
        assertEquals(View.VISIBLE, player.view(R.id.banner).getVisibility());
    }

    /** Finds a tile whose face differs from the one at 0, 0. */
    private static int[] otherFace(Player player) {
        // Searches column by column for the first tile whose face differs from the one at 0, 0;
        // any board with two or more pairs has one.
        for (int x = 0; x < player.game().width; x++)
            for (int y = 0; y < player.game().height; y++)
                if (player.face(x, y) != player.face(0, 0))
                    return new int[]{x, y};
        throw new AssertionError();
    }

    /**
     * Finds the partner of the tile at x0, y0: each face lies under two cells, and the tile itself
     * is skipped.
     */
    private static int[] sameFace(Player player, int x0, int y0) {
        for (int x = 0; x < player.game().width; x++)
            for (int y = 0; y < player.game().height; y++)
                if ((x != x0 || y != y0) && player.face(x, y) == player.face(x0, y0))
                    return new int[]{x, y};
        throw new AssertionError();
    }

    @Test
    public void tapsTurnTilesAndEachPairResolvesAfterTheWait() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        ShadowSoundPool sounds = shadowOf(player.activity.soundManager.soundPool);
        // This is the live array of the board, so later reads see each change.
        int[][] board = player.game().displayedBoard;

        // The easy board is 4 tiles high, so y 4 lies off it; the tap is refused and the clock
        // does not start.
        assertFalse("a tap off the board", player.tap(0, 4));
        assertFalse(player.game().isStarted());

        // The first accepted tap turns the tile, plays the click and starts the clock.
        assertTrue(player.tap(0, 0));
        assertEquals(player.face(0, 0), board[0][0]);
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
        assertTrue(player.game().isStarted());

        int[] other = otherFace(player);
        // Two different faces are up, so the board waits and refuses a third tap, which leaves
        // that tile hidden.
        player.tap(other[0], other[1]);
        assertTrue(player.game().isWaitingForTimeout());
        int[] third = sameFace(player, 0, 0);
        assertFalse("a tap while the pair waits", player.tap(third[0], third[1]));
        assertEquals(-1, board[third[0]][third[1]]);

        // Once the wait is handled, both tiles are hidden again.
        Player.waitUntil(() -> !player.game().isWaitingForTimeout());
        assertEquals(-1, board[0][0]);
        assertEquals(-1, board[other[0]][other[1]]);
        assertEquals("a lone player's mismatch counts", 1, player.activity.gameState.playersScore[0]);

        sounds.clearPlayed();
        // The tile at 0, 0 and its partner match, so the correct sound plays and both turn -2,
        // removed.
        player.turn(0, 0, third[0], third[1]);
        assertTrue(sounds.wasResourcePlayed(R.raw.correct));
        assertEquals(-2, board[0][0]);
        assertEquals(-2, board[third[0]][third[1]]);
        // A lone player's score counts moves, so one mismatch and one match make 2.
        assertEquals("Player 1: 2", text(player, R.id.player1));
    }

    @Test
    public void playersTakeTurnsAndTheWinnerIsMarked() {
        Player player = new Player();
        player.newGame(1, 2, R.id.memory);
        GameState state = player.activity.gameState;

        int[] other = otherFace(player);
        player.turn(0, 0, other[0], other[1]);
        // After the mismatch the turn passes to player 2.
        assertEquals("with several players a mismatch counts nothing", 0, state.playersScore[0]);
        assertEquals(1, state.activePlayer);
        // The active row's colour is not 0, which is Color.TRANSPARENT.
        assertNotEquals(0, ((android.graphics.drawable.ColorDrawable) player.view(R.id.player2).getBackground()).getColor());

        player.solve();
        // On a tie, player 1 is taken as the winner and both rows are marked, so the loser is
        // checked only when the scores differ.
        int winner = state.playersScore[0] >= state.playersScore[1] ? R.id.player1 : R.id.player2;
        int loser = winner == R.id.player1 ? R.id.player2 : R.id.player1;
        assertTrue(text(player, winner).endsWith("winner!"));
        if (state.playersScore[0] != state.playersScore[1])
            assertFalse(text(player, loser).endsWith("winner!"));
        // An easy board has 6 pairs, and with several players only matches score.
        assertEquals(6, state.playersScore[0] + state.playersScore[1]);
    }

    @Test
    public void aFinishedBoardShowsTheWinOverlayAndNextStartsTheNextLevel() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        List<String> firstLogos = new ArrayList<>(player.activity.memoryView.photoNames);
        MemoryHelper first = player.game();

        player.solve();
        // A finished board shows every face, 0 or more, with none left at -1 or -2.
        for (int[] column : first.displayedBoard)
            for (int tile : column)
                assertTrue("all tiles are shown", tile >= 0);
        // The clock stopped with the last pair, so 30 ms later the used time is the same.
        long used = first.getUsedTimeMs();
        Player.sleep(30);
        assertEquals("the clock has stopped", used, first.getUsedTimeMs());

        assertEquals(View.VISIBLE, player.view(R.id.win_layout).getVisibility());
        assertEquals(View.VISIBLE, player.view(R.id.level_completed).getVisibility());
        assertTrue(player.view(R.id.next).isEnabled());
        // Before the last level the overlay offers Next, with no Home and no clock.
        assertEquals(View.GONE, player.view(R.id.home).getVisibility());
        assertEquals(View.GONE, player.view(R.id.win_clock).getVisibility());
        assertEquals(R.drawable.win1, shadowOf(player.view(R.id.win_level_background).getBackground()).getCreatedFromResId());
        int score = player.activity.gameState.playersScore[0];
        assertEquals("Player 1: " + score + " - winner!", text(player, R.id.winscore));

        // Next keeps the scores, the board size and the shuffle's place, and deals a hidden board
        // with the next 6 logos.
        player.view(R.id.next).performClick();
        Player.idle(100);
        assertEquals(2, player.activity.gameState.levelCounter);
        assertEquals(View.GONE, player.view(R.id.win_layout).getVisibility());
        assertEquals(3, player.game().width);
        assertEquals(-1, player.game().displayedBoard[0][0]);
        assertEquals(score, player.activity.gameState.playersScore[0]);
        assertEquals(6, player.activity.memoryView.photoNames.size());
        assertTrue("the next logos of the shuffle", Collections.disjoint(firstLogos, player.activity.memoryView.photoNames));
    }

    @Test
    public void afterTheLastLevelTheOverlayShowsTheTimesAndHome() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        // 10 is LAST_LEVEL, so solving this board ends the game.
        player.activity.gameState.levelCounter = 10;
        player.activity.gameState.timeCounter = 3725;
        player.solve();

        GameState state = player.activity.gameState;
        assertTrue(state.isGameOver);
        assertEquals(View.VISIBLE, player.view(R.id.home).getVisibility());
        assertEquals(View.GONE, player.view(R.id.next).getVisibility());
        assertTrue("the level's seconds are added", state.timeCounter > 3725 && state.timeCounter < 3780);
        // 3725 s shows as 01:02:05, so the seconds field is the counter minus 3720.
        String time = String.format("01:02:%02d", state.timeCounter - 3720);
        assertEquals("Your time: " + time, text(player, R.id.win_clock_value));
        // The first finished game finds no stored best time, reads 0 and stores its own.
        assertEquals("no best time yet", View.GONE, player.view(R.id.win_best_time_value).getVisibility());
        assertEquals(R.drawable.win10, shadowOf(player.view(R.id.win_level_background).getBackground()).getCreatedFromResId());

        // Home opens the category list. The second game ends at 4000 s or more, slower than the
        // first, so the first game's time stays best and is shown.
        player.view(R.id.home).performClick();
        Player.idle(100);
        player.newGame(1, 1, R.id.memory);
        player.activity.gameState.levelCounter = 10;
        player.activity.gameState.timeCounter = 4000;
        player.solve();
        assertEquals(View.VISIBLE, player.view(R.id.win_best_time_value).getVisibility());
        assertEquals("Best time: " + time, text(player, R.id.win_best_time_value));
    }

    @Test
    public void pausingSavesTheGameAndTheNextStartOffersToContinueIt() {
        Player player = new Player();
        player.newGame(1, 2, R.id.memory);
        int[] pair = sameFace(player, 0, 0);
        // Player 1 matches the pair at 0, 0 before the pause.
        player.turn(0, 0, pair[0], pair[1]);
        player.activity.gameState.levelCounter = 3;
        // Continuing keeps the colour scheme, so it must come back unchanged.
        int colors = player.activity.gameState.randomColorArray;
        // Pausing writes the game to the file that the next activity reads.
        player.controller.pause().stop().destroy();

        // The saved game is not over, so the new activity restores its board and offers to
        // continue.
        Player next = new Player();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The game type dialog, in its continuable mode, labels its first two buttons Continue and
        // New game and hides the third.
        assertEquals("Continue", ((TextView) offer.findViewById(R.id.memory)).getText().toString());
        assertEquals("New game", ((TextView) offer.findViewById(R.id.scratch)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.slide_puzzle).getVisibility());
        offer.findViewById(R.id.memory).performClick();
        Player.idle(100);

        GameState state = next.activity.gameState;
        // The removed tiles, scores, turn and level all come back as saved.
        assertEquals(-2, state.game.displayedBoard[0][0]);
        assertEquals(-2, state.game.displayedBoard[pair[0]][pair[1]]);
        assertEquals(1, state.playersScore[0]);
        assertEquals(1, state.activePlayer);
        assertEquals(3, state.levelCounter);
        assertEquals(colors, state.randomColorArray);
        assertEquals("Player 2: 0", text(next, R.id.player2));

        // Pausing again and choosing New game leads to the category list.
        next.controller.pause().stop().destroy();
        new Player();
        ShadowDialog.getLatestDialog().findViewById(R.id.scratch).performClick();
        Player.idle(100);
        assertTrue("New game opens the category list", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aBoardLeftOnTheWinOverlayContinuesWithTheNextLevel() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        player.solve();
        player.controller.pause().stop().destroy();

        Player next = new Player();
        // Continue finds the board done and moves on to level 2 with all tiles hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.memory).performClick();
        Player.idle(100);
        assertEquals(2, next.activity.gameState.levelCounter);
        assertEquals(-1, next.game().displayedBoard[0][0]);
    }

    @Test
    public void aFinishedGameOffersNothing() {
        GameState state = MemoryActivity.newGameState(1, 1, GameTypeDialog.EASY_MODE);
        state.isGameOver = true;
        state.writeToFile(RuntimeEnvironment.getApplication());

        new Player();
        // The latest dialog is the category list, not the continue offer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void theMuteButtonSilencesTheSoundsAndIsSaved() {
        Player player = new Player();
        player.newGame(1, 1, R.id.memory);
        ShadowSoundPool sounds = shadowOf(player.activity.soundManager.soundPool);

        // Muting sets the volume to 0, so the tap plays no click.
        player.view(R.id.mute).performClick();
        assertEquals("Sound off", text(player, R.id.mute));
        player.tap(0, 0);
        assertFalse(sounds.wasResourcePlayed(R.raw.click));

        // The pause saves volume 0, which the next onCreate reads back.
        player.controller.pause();
        assertEquals(0, GameState.readFromFile(player.activity).playerVolume);

        player.view(R.id.mute).performClick();
        assertEquals("Sound on", text(player, R.id.mute));
        player.tap(1, 0);
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
    }
}
