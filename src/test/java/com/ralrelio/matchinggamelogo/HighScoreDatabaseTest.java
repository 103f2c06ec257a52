/*
 * Checks the highscore ranking and the split into one list per game type and difficulty, on a
 * fresh helper for each test.
 */
package com.ralrelio.matchinggamelogo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HighScoreDatabaseTest {
    private HighScoreDatabase database;

    @Before
    public void openDatabase() {
        // Clearing the shared instance makes getDatabase build a new helper for this test's
        // application.
        HighScoreDatabase.instance = null;
        database = HighScoreDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lowerScoresRankFirstAndEqualScoresAfterTheStoredOnes() {
        assertEquals(1, database.getPositionForScore(20, 0, 0));
        database.addEntry("Ann", 20, 0, 0);
        database.addEntry("Bob", 10, 0, 0);
        // With 10 and 20 stored, 9 has no entry at or below it, so it takes place 1; 10 has one,
        // place 2; 20 has two, place 3.
        assertEquals(1, database.getPositionForScore(9, 0, 0));
        assertEquals(2, database.getPositionForScore(10, 0, 0));
        assertEquals(3, database.getPositionForScore(20, 0, 0));

        database.addEntry("Cid", 10, 0, 0);
        List<HighScoreDatabase.HighScoreEntry> list = database.getSortedHighScores(0, 0);
        assertEquals(3, list.size());
        // Bob and Cid tie at 10; Bob was stored first, so his lower _id puts him first.
        assertEquals("Bob", list.get(0).name);
        assertEquals("Cid", list.get(1).name);
        assertEquals("Ann", list.get(2).name);
        assertEquals(20, list.get(2).score);
    }

    @Test
    public void eachGameTypeAndDifficultyHasItsOwnList() {
        database.addEntry("Ann", 5, 0, 1);
        database.addEntry("Bob", 5, 1, 0);
        assertEquals(1, database.getPositionForScore(5, 0, 0));
        assertTrue(database.getSortedHighScores(0, 0).isEmpty());
        assertEquals("Ann", database.getSortedHighScores(0, 1).get(0).name);
        // Bob's 5 ties the new 5 in its own list, so the new score takes place 2.
        assertEquals(2, database.getPositionForScore(5, 1, 0));
    }
}
