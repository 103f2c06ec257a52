package com.ralrelio.matchinggamelogo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local highscores, one list per game type and difficulty. A lower score ranks first, and a
 * score equal to stored ones ranks after them.
 */
public class HighScoreDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "highscores";
    /**
     * Its two placeholders take the game type and then the difficulty, in that order, in every
     * query that uses it.
     */
    private static final String WHERE_LIST = "gametype = ? AND difficulty = ?";
    /**
     * Package-visible. Setting it to null makes the next getDatabase build a new helper.
     */
    static HighScoreDatabase instance = null;

    public static class HighScoreEntry {
        public final String name;
        public final int score;

        HighScoreEntry(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    /** One instance for the application, whatever context asks for it. */
    public static synchronized HighScoreDatabase getDatabase(Context context) {
        // Synchronized, so two threads asking at once still share one helper. The application
        // context keeps the helper from holding an activity.
        if (instance == null)
            instance = new HighScoreDatabase(context.getApplicationContext());
        return instance;
    }

    private HighScoreDatabase(Context context) {
        // Version 1. onUpgrade leaves the table as it is, so raising this number alone changes no
        // schema.
        super(context, "highscores.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes _id grow with every insert, which is what orders equal scores by
        // storage time.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " score INTEGER NOT NULL, gametype INTEGER NOT NULL, difficulty INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEntry(String name, int score, int gameType, int difficulty) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("score", score);
        values.put("gametype", gameType);
        values.put("difficulty", difficulty);
        // Nothing limits a list's length; every call adds a row.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The place the score would take in its list: 1 plus the entries that rank before it. */
    public int getPositionForScore(int score, int gameType, int difficulty) {
        // "<=" counts equal stored scores as ranking first, so a tie goes after them. With 10 and
        // 20 stored, 9 gives 1, 10 gives 2 and 20 gives 3.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + WHERE_LIST
                + " AND score <= ?", new String[]{"" + gameType, "" + difficulty, "" + score});
        try {
            // COUNT(*) always yields one row, 0 for an empty list, so the lowest place returned is
            // 1.
            cursor.moveToFirst();
            return cursor.getInt(0) + 1;
        } finally {
            cursor.close();
        }
    }

    /** The list's entries, best first; equal scores in the order they were stored. */
    public List<HighScoreEntry> getSortedHighScores(int gameType, int difficulty) {
        List<HighScoreEntry> entries = new ArrayList<HighScoreEntry>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "score"}, WHERE_LIST,
                new String[]{"" + gameType, "" + difficulty}, null, null, "score ASC, _id ASC");
        try {
            while (cursor.moveToNext())
                entries.add(new HighScoreEntry(cursor.getString(0), cursor.getInt(1)));
        } finally {
            cursor.close();
        }
        return entries;
    }
}
