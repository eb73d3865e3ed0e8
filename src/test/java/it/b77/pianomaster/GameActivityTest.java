/*
 * Drives GameActivity's renderer by hand with the GL10 proxy from Host. The tests advance
 * Robolectric's clock and call onDrawFrame, so song time moves by exact steps, and they touch keys
 * to judge notes. Each game starts from a button on the level screen, so its extras are the ones
 * that screen sends. Results are read from the intent the game starts when its last note is
 * judged.
 */
package it.b77.pianomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays Ode to Joy (E4 at 0 and 545 ms, F4 at 1091 ms, ...) as the level screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Song id of Ode to Joy, the twelfth song of the list.
	 */
	private static final int JOY = 12;
	private static final int E4 = 64, F4 = 65, A4 = 69;
	/**
	 * Every GL call returns its type's default, so texture loads and draws do nothing.
	 */
	private final GL10 mGl = Host.gl();
	private GameActivity mGame;

	@Before
	public void loadSounds() throws Exception {
		Host.startMenu();
		Host.awaitSounds();
	}

	private void start(int button) {
		Intent intent = new Intent().putExtra(PianoMasterActivity.KEY_SONG_ID, JOY);
		// The level button click starts GameActivity, and that same intent is used to build the
		// game.
		PlayLevelSelectionActivity levels = Robolectric.buildActivity(PlayLevelSelectionActivity.class, intent).setup().get();
		levels.findViewById(button).performClick();
		mGame = Robolectric.buildActivity(GameActivity.class, Host.started(levels, GameActivity.class)).setup().get();
		// Surface creation builds the keyboard that onSurfaceChanged sizes, so the order matters.
		// 480 high gives a keyboard 144 high. The first frame scrolls the keyboard to the first
		// note's key.
		mGame.onSurfaceCreated(mGl, null);
		mGame.onSurfaceChanged(mGl, 800, 480);
		mGame.onDrawFrame(mGl);
	}

	private void play(long ms, long step) {
		for (long t = 0; t < ms; t += step) {
			// onDrawFrame takes its delta from uptimeMillis, so each step becomes exactly step ms
			// of clock time.
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			mGame.onDrawFrame(mGl);
		}
	}

	// Touches the key near the bottom of the screen, where no black key reaches
	private void press(int midi) {
		// One pixel right of the key's left edge. 470 from the top is 10 from the bottom after
		// mHeight - y, so the touch lands inside the 144-high keyboard.
		float x = mGame.mKeyboard.getPianoKeys()[midi - 21].getxOffset() - mGame.mKeyboardOffset + 1;
		long now = SystemClock.uptimeMillis();
		mGame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 470, 0));
		// Lifting frees the key; a held key refuses another pointer, so a second press of the same
		// note would miss.
		mGame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 470, 0));
	}

	private Bundle results() {
		// advance calls finish once the last note is judged.
		assertTrue(mGame.isFinishing());
		return Host.started(mGame, ViewHighScoresActivity.class).getExtras();
	}

	@Test
	public void playedNotesSoundAreJudgedAndGiveTheResults() {
		start(R.id.btn_play_level_2);
		// Points are 300 + 310 + 300 = 910, the last one with the combo reset by the wrong A4.
		// Rating is 3 hits * 4 / 30 = 0 in integer division.
		press(E4);          // at 0: PERFECT, 300
		play(545, 5);
		press(E4);          // at 545: PERFECT with a combo of 2, 310
		press(A4);          // no A4 near: wrong, the combo breaks
		play(546, 5);
		press(F4);          // at 1091: PERFECT, 300
		play(20000, 20);    // the rest pass unplayed

		Bundle results = results();
		assertEquals(910, results.getLong(PianoMasterActivity.KEY_SCORES));
		assertEquals(2, results.getInt(PianoMasterActivity.KEY_MAX_COMBO));
		assertEquals(0, results.getInt(PianoMasterActivity.KEY_RATING));
		assertEquals(PianoMasterActivity.PLAY_LEVEL_NO_WAIT, results.getInt(PianoMasterActivity.KEY_PLAY_LEVEL));
		assertEquals(JOY, results.getInt(PianoMasterActivity.KEY_SONG_ID));
		assertTrue(shadowOf(SoundManager.getInstance().mSoundPool).wasResourcePlayed(R.raw.note_e4));
		assertTrue(shadowOf(SoundManager.getInstance().mSoundPool).wasResourcePlayed(R.raw.note_a4));
	}

	@Test
	public void waitFlagHoldsTheSongAtEachUnplayedNote() throws Exception {
		List<Integer> notes = new ArrayList<Integer>();
		BufferedReader song = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.joy)));
		for (String line; (line = song.readLine()) != null; ) {
			notes.add(Integer.parseInt(line.split(" ")[0]));
		}
		start(R.id.btn_play_level_0);
		for (int midi : notes) {
			// At speed 0.5 one 3000 ms frame adds 1500 ms of song time. The song is clamped at the
			// next note, and the excess counts as waited time.
			play(3000, 3000);   // far past each note's window, the song waits; GOOD, 100
			press(midi);
		}

		Bundle results = results();
		// 30 notes of 100, and 10 for each note of the combo after the first
		assertEquals(30 * 100 + 10 * (29 * 30 / 2), results.getLong(PianoMasterActivity.KEY_SCORES));
		assertEquals(30, results.getInt(PianoMasterActivity.KEY_MAX_COMBO));
		// 30 hits of 30 notes rate as the last index of the rating array, so that array has five
		// entries.
		assertEquals(4, results.getInt(PianoMasterActivity.KEY_RATING));
	}

	@Test
	public void noteLeftUnplayedIsMissed() {
		start(R.id.btn_play_level_2);
		press(E4);
		// The E4 at 545 leaves its 200 ms window at 745 and is missed, resetting the combo. The F4
		// at 1091 is pressed 9 ms late at 1100: PERFECT, 300 + 300 = 600.
		play(1100, 10);     // the second E4 passes its window
		press(F4);
		play(20000, 20);

		Bundle results = results();
		assertEquals(600, results.getLong(PianoMasterActivity.KEY_SCORES));
		assertEquals(1, results.getInt(PianoMasterActivity.KEY_MAX_COMBO));
	}
}
