/*
 * Builds one row view per entry of song_ids, filling in title, author, duration and difficulty
 * label. Each row also shows the saved points of the three levels, read through DbAdapter. A tap
 * on a row passes its song id to PlayLevelSelectionActivity. The names, authors, durations and
 * song_difficulty arrays are read with the same index as song_ids, so they need at least as many
 * entries. difficulties is indexed by the value held in song_difficulty. The database is open only
 * while the rows are built.
 */
package it.b77.pianomaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists every song of R.array.song_ids with its saved scores; a tap opens the level choice.
 */
public class SongSelectionActivity extends Activity {

	// The levels in the order of the buttons on the level screen, as txtScores0 to 2 show them
	private static final int[] LEVELS = {PianoMasterActivity.PLAY_LEVEL_SLOWER, PianoMasterActivity.PLAY_LEVEL_WAIT, PianoMasterActivity.PLAY_LEVEL_NO_WAIT};
	/**
	 * Matches LEVELS index for index; the tests show the labels as Learn, Practice and Play.
	 */
	private static final int[] LEVEL_LABELS = {R.string.lbl_play_level_0, R.string.lbl_play_level_1, R.string.lbl_play_level_2};
	/**
	 * Score boxes per level, in the same order as LEVELS.
	 */
	private static final int[] SCORE_VIEWS = {R.id.txtScores0, R.id.txtScores1, R.id.txtScores2};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songselection);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources res = getResources();
		int[] songIds = res.getIntArray(R.array.song_ids);
		String[] names = res.getStringArray(R.array.song_names);
		String[] authors = res.getStringArray(R.array.song_authors);
		String[] durations = res.getStringArray(R.array.song_duration);
		int[] songDifficulty = res.getIntArray(R.array.song_difficulty);
		String[] difficulties = res.getStringArray(R.array.difficulties);
		ViewGroup songList = findViewById(R.id.song_list);

		// The adapter is opened once for all the queries of the loop below.
		DbAdapter db = new DbAdapter(getApplicationContext());
		db.open();
		for (int i = 0; i < songIds.length; i++) {
			// Final so the click listener below can capture this row's id.
			final int songId = songIds[i];
			// Inflated against the list for its layout parameters but not attached, because
			// addView adds it at the end of the loop body.
			View song = getLayoutInflater().inflate(R.layout.song_presentation, songList, false);
			((TextView)song.findViewById(R.id.txtTitle)).setText(names[i]);
			((TextView)song.findViewById(R.id.txtAuthor)).setText(authors[i]);
			((TextView)song.findViewById(R.id.txtDuration)).setText(getString(R.string.lbl_song_duration) + ": " + durations[i]);
			((TextView)song.findViewById(R.id.txtDifficulty)).setText(getString(R.string.lbl_song_difficulty) + ": " + difficulties[songDifficulty[i]]);
			for (int l = 0; l < LEVELS.length; l++) {
				// No saved row gives null, shown as "-".
				SavedScore s = db.getScore(songId, LEVELS[l]);
				((TextView)song.findViewById(SCORE_VIEWS[l])).setText(getString(LEVEL_LABELS[l]) + ": " + (s == null ? "-" : String.valueOf(s.getPoints())));
			}
			song.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SongSelectionActivity.this, PlayLevelSelectionActivity.class);
					i.putExtra(PianoMasterActivity.KEY_SONG_ID, songId);
					startActivity(i);
				}
			});
			songList.addView(song);
		}
		// Every getScore call has already run; the click listeners do not use the database.
		db.close();
	}
}
