/*
 * Keeps one score row per song and play level in an SQLite table. open() builds the helper and a
 * writable handle, which getScore and updateScore then use, so it must come before them. close()
 * releases that handle. updateScore replaces whatever row the pair had, whatever its points.
 */
package it.b77.pianomaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the best score of each song and play level.
 */
public class DbAdapter {
	private static final String DATABASE_NAME = "pianomaster";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_SCORES = "scores";
	/**
	 * The order here fixes the cursor indices read in getScore: 0 song_id, 1 points, 2 rating, 3
	 * max_combo, 4 score_date, 5 play_level.
	 */
	private static final String[] COLUMNS = {"song_id", "points", "rating", "max_combo", "score_date", "play_level"};

	private final Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite primary key lets replace in updateScore swap out the earlier row of a
			// song and level instead of adding a second one.
			db.execSQL("CREATE TABLE " + TABLE_SCORES + " (song_id INTEGER NOT NULL, points INTEGER NOT NULL, "
					+ "rating INTEGER NOT NULL, max_combo INTEGER NOT NULL, score_date INTEGER NOT NULL, "
					+ "play_level INTEGER NOT NULL, PRIMARY KEY (song_id, play_level))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DbAdapter(Context context) {
		mContext = context;
	}

	public DbAdapter open() {
		mDbHelper = new DatabaseHelper(mContext);
		// On first use this creates the database file and runs onCreate.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// mDb belongs to the helper, so it is closed with it and must not be used afterwards.
		mDbHelper.close();
	}

	// Returns the saved score of this song and level, or null
	public SavedScore getScore(int songId, int playLevel) {
		Cursor c = mDb.query(TABLE_SCORES, COLUMNS, "song_id = ? AND play_level = ?",
				new String[] {String.valueOf(songId), String.valueOf(playLevel)}, null, null, null);
		try {
			// The key allows at most one matching row, so the first row is the only one; no row
			// gives null.
			if (!c.moveToFirst()) return null;
			return new SavedScore(c.getInt(0), c.getLong(1), c.getInt(2), c.getInt(3), c.getLong(4), c.getInt(5));
		} finally {
			// The cursor is closed on both the null and the found path.
			c.close();
		}
	}

	// Stores the score, with the current date, as the one saved score of this song and level
	public void updateScore(int songId, long points, int rating, int maxCombo, int playLevel) {
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("points", points);
		values.put("rating", rating);
		values.put("max_combo", maxCombo);
		// Milliseconds since the epoch, read back with getLong.
		values.put("score_date", System.currentTimeMillis());
		values.put("play_level", playLevel);
		// A row with the same song_id and play_level is deleted, and this one is inserted in its
		// place.
		mDb.replace(TABLE_SCORES, null, values);
	}
}
