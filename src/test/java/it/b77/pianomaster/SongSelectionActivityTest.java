/*
 * Checks that the song list shows every song with the saved score of each level in its own box,
 * and that a tap passes the song id on. Also checks that each level button sends GameActivity the
 * wait flag, speed, note time and level listed in the tables below. Each Host.started call takes
 * the next started intent, so every button's intent is read once, in order.
 */
package it.b77.pianomaster;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongSelectionActivityTest {
	/**
	 * Ode to Joy's id, the child at index 11 of the list.
	 */
	private static final int JOY = 12;

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEverySongWithItsScoresAndOpensTheLevelChoice() {
		// Scores are read only in onCreate, so the row must be saved before the activity is built.
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		// PLAY_LEVEL_WAIT is the second entry of LEVELS, so its points appear in txtScores1.
		db.updateScore(JOY, 4321, 2, 7, PianoMasterActivity.PLAY_LEVEL_WAIT);
		db.close();

		SongSelectionActivity songs = Robolectric.buildActivity(SongSelectionActivity.class).setup().get();
		ViewGroup list = songs.findViewById(R.id.song_list);
		String[] names = songs.getResources().getStringArray(R.array.song_names);
		// One row per song id, 21 in all.
		assertEquals(21, list.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.txtTitle));
		}
		View joy = list.getChildAt(11);
		assertEquals("Ode to Joy", text(joy, R.id.txtTitle));
		// The boxes follow the buttons of the level screen: Learn, Practice (PLAY_LEVEL_WAIT), Play
		assertEquals("Learn: -", text(joy, R.id.txtScores0));
		assertEquals("Practice: 4321", text(joy, R.id.txtScores1));
		assertEquals("Play: -", text(joy, R.id.txtScores2));

		joy.performClick();
		// The listener sends the songId captured when the row was built.
		assertEquals(JOY, Host.started(songs, PlayLevelSelectionActivity.class).getIntExtra(PianoMasterActivity.KEY_SONG_ID, 0));
	}

	@Test
	public void levelChoiceShowsTheSongAndStartsEachLevel() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayLevelSelectionActivity.class)
				.putExtra(PianoMasterActivity.KEY_SONG_ID, JOY);
		PlayLevelSelectionActivity levels = Robolectric.buildActivity(PlayLevelSelectionActivity.class, intent).setup().get();
		assertEquals("Ode to Joy", text(levels.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("Ludwig van Beethoven", text(levels.getWindow().getDecorView(), R.id.txtAuthor));

		int[] buttons = {R.id.btn_play_level_0, R.id.btn_play_level_1, R.id.btn_play_level_2};
		// Learn waits for the key at half speed with a 300 ms window. Practice waits at full speed
		// with 200 ms. Play does not wait.
		boolean[] wait = {true, true, false};
		double[] speed = {0.5, 1.0, 1.0};
		long[] noteTime = {300, 200, 200};
		int[] level = {PianoMasterActivity.PLAY_LEVEL_SLOWER, PianoMasterActivity.PLAY_LEVEL_WAIT, PianoMasterActivity.PLAY_LEVEL_NO_WAIT};
		for (int i = 0; i < buttons.length; i++) {
			levels.findViewById(buttons[i]).performClick();
			Bundle extras = Host.started(levels, GameActivity.class).getExtras();
			assertEquals(JOY, extras.getInt(PianoMasterActivity.KEY_SONG_ID));
			assertEquals(wait[i], extras.getBoolean(PianoMasterActivity.KEY_WAIT_KEY_PRESS));
			assertEquals(speed[i], extras.getDouble(PianoMasterActivity.KEY_SONG_SPEED), 0.0);
			assertEquals(noteTime[i], extras.getLong(PianoMasterActivity.KEY_NOTE_TIME));
			assertEquals(level[i], extras.getInt(PianoMasterActivity.KEY_PLAY_LEVEL));
		}
	}
}
