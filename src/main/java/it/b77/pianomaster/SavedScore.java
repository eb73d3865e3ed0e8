/*
 * Holds one saved result for a song (points, rating, max combo, date and play level), set once in
 * the constructor and then only read through getters, since no setters exist.
 */
package it.b77.pianomaster;

public class SavedScore {

	private int mSongID;
	public int getSongID() {
		return mSongID;
	}
	
	public long getPoints() {
		return mPoints;
	}
	
	public int getRating() {
		return mRating;
	}
	
	public int getMaxCombo() {
		return mMaxCombo;
	}
	
	public long getScoreDate() {
		return mScoreDate;
	}
	
	public int getPlayLevel() {
		return mPlayLevel;
	}
	
	private long mPoints;
	private int mRating;
	private int mMaxCombo;
	private long mScoreDate;
	private int mPlayLevel;
	
	/**
	 * Stores each argument exactly as given, with no range checks, so callers decide what values
	 * are valid.
	 */
	public SavedScore(int songID, long points, int rating, int maxCombo, long scoreDate, int playLevel) {
		super();
		mSongID = songID;
		mPoints = points;
		mRating = rating;
		mMaxCombo = maxCombo;
		mScoreDate = scoreDate;
		mPlayLevel = playLevel;
	}
}
