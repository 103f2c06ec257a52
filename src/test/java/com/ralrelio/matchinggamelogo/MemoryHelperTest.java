/*
 * Tests the memory game's rules straight on MemoryHelper, with no screen: dealing faces in pairs,
 * turning tiles, resolving a pair, finishing the game with its clock, and a GameState written to
 * and read back from a file. The private hidden board is read by reflection, so each test can find
 * where a face lies and turn known pairs. Each test calls afterTimeout itself to resolve a waiting
 * pair without any real delay.
 */
package com.ralrelio.matchinggamelogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemoryHelperTest {

    /**
     * Reads the private board of faces under the tiles, unlike displayedBoard, which holds what
     * the player sees.
     */
    private static int face(MemoryHelper game, int x, int y) {
        return ((int[][]) Player.read(game, "board"))[x][y];
    }

    /** The cells of a 3x4 board, [x, y] pairs, that hold the given face. */
    private static int[][] cellsOf(MemoryHelper game, int face) {
        // There is room for two cells because each face is dealt twice; a third match throws
        // ArrayIndexOutOfBoundsException, and a face that is absent leaves both entries null.
        int[][] cells = new int[2][];
        int found = 0;
        for (int x = 0; x < game.width; x++)
            for (int y = 0; y < game.height; y++)
                if (face(game, x, y) == face)
                    cells[found++] = new int[]{x, y};
        return cells;
    }

    @Test
    public void eachFaceLiesUnderExactlyTwoHiddenTiles() {
        MemoryHelper game = new MemoryHelper(5, 6);
        // A 5x6 board has 30 tiles and so 15 faces, 0 to 14; a face outside that range would throw
        // here.
        int[] count = new int[15];
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 6; y++) {
                // -1 marks a hidden tile.
                assertEquals(-1, game.displayedBoard[x][y]);
                count[face(game, x, y)]++;
            }
        for (int n : count)
            assertEquals(2, n);
    }

    @Test
    public void onlyHiddenTilesTurnAndNoneWhileAPairWaits() {
        MemoryHelper game = new MemoryHelper(3, 4);
        int[][] zero = cellsOf(game, 0), one = cellsOf(game, 1);

        assertTrue(game.click(zero[0][0], zero[0][1]));
        assertEquals(0, game.displayedBoard[zero[0][0]][zero[0][1]]);
        assertFalse("a turned tile", game.click(zero[0][0], zero[0][1]));
        // A single turned tile does not start the wait; only a second one does.
        assertFalse(game.isWaitingForTimeout());

        // A face-1 tile after a face-0 tile completes a mismatched pair.
        assertTrue(game.click(one[0][0], one[0][1]));
        assertTrue(game.isWaitingForTimeout());
        assertTrue(game.wasLastClickIncorrect());
        // While the pair waits, click refuses even a hidden tile, which stays at -1.
        assertFalse("a tile while the pair waits", game.click(zero[1][0], zero[1][1]));
        assertEquals(-1, game.displayedBoard[zero[1][0]][zero[1][1]]);
    }

    @Test
    public void afterTheWaitAMismatchTurnsBackAndAMatchIsRemoved() {
        MemoryHelper game = new MemoryHelper(3, 4);
        int[][] zero = cellsOf(game, 0), one = cellsOf(game, 1);

        game.click(zero[0][0], zero[0][1]);
        game.click(one[0][0], one[0][1]);
        // Resolving the mismatch hides both tiles again, to -1.
        game.afterTimeout();
        assertFalse(game.isWaitingForTimeout());
        assertEquals(-1, game.displayedBoard[zero[0][0]][zero[0][1]]);
        assertEquals(-1, game.displayedBoard[one[0][0]][one[0][1]]);

        game.click(zero[0][0], zero[0][1]);
        game.click(zero[1][0], zero[1][1]);
        assertFalse(game.wasLastClickIncorrect());
        game.afterTimeout();
        // -2 marks a removed tile, which click no longer accepts.
        assertEquals(-2, game.displayedBoard[zero[0][0]][zero[0][1]]);
        assertEquals(-2, game.displayedBoard[zero[1][0]][zero[1][1]]);
        assertFalse("a removed tile", game.click(zero[0][0], zero[0][1]));
        // Only one of the 3x4 board's six pairs is gone.
        assertFalse(game.isDone());
    }

    @Test
    public void theGameIsDoneWhenEveryPairIsRemovedAndTheClockStopsThen() {
        MemoryHelper game = new MemoryHelper(3, 4);
        assertFalse(game.isStarted());
        // The clock reads 0 until start is called.
        assertEquals(0, game.getUsedTimeMs());
        game.start();
        assertTrue(game.isStarted());

        for (int face = 0; face < 6; face++) {
            int[][] cells = cellsOf(game, face);
            game.click(cells[0][0], cells[0][1]);
            game.click(cells[1][0], cells[1][1]);
            game.afterTimeout();
            // Only the sixth pair, face 5, ends the game.
            assertEquals(face == 5, game.isDone());
            // The 30 ms pause before the last pair makes the time used at least 30 ms when that
            // pair stops the clock.
            if (face == 4)
                Player.sleep(30);
        }
        long used = game.getUsedTimeMs();
        assertTrue(used >= 30);
        // After another 30 ms the time is unchanged, so the clock stopped at the end.
        Player.sleep(30);
        assertEquals(used, game.getUsedTimeMs());

        // Every cell shows its face afterwards, even removed ones that held -2, and the game stays
        // done.
        game.showAllTiles();
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 4; y++)
                assertEquals(face(game, x, y), game.displayedBoard[x][y]);
        assertTrue(game.isDone());
    }

    @Test
    public void aSavedGameIsReadBackWhole() {
        // The first argument comes back as category 3.
        GameState state = MemoryActivity.newGameState(3, 2, GameTypeDialog.MEDIUM_MODE);
        int[][] zero = cellsOf(state.game, 0);
        // One tile is turned so that displayedBoard holds a face and not only -1.
        state.game.click(zero[0][0], zero[0][1]);
        // Values other than the defaults, so that each field's round trip is tested.
        state.playersScore[1] = 4;
        state.levelCounter = 7;
        state.randomColorArray = 12;
        state.shuffleList.add(5);
        state.shuffleList.add(2);
        state.shufflePosition = 1;
        // The 0 passed here comes back as playerVolume.
        state.writeToFile(RuntimeEnvironment.getApplication(), 0);

        GameState read = GameState.readFromFile(RuntimeEnvironment.getApplication());
        for (int x = 0; x < 4; x++)
            assertArrayEquals(state.game.displayedBoard[x], read.game.displayedBoard[x]);
        assertEquals(face(state.game, 2, 3), face(read.game, 2, 3));
        assertEquals(0, read.playerVolume);
        assertEquals(4, read.playersScore[1]);
        assertEquals(7, read.levelCounter);
        assertEquals(12, read.randomColorArray);
        assertEquals(state.shuffleList, read.shuffleList);
        assertEquals(1, read.shufflePosition);
        assertEquals(3, read.category);
        assertEquals(GameTypeDialog.MEDIUM_MODE, read.gameDifficulty);
    }
}
