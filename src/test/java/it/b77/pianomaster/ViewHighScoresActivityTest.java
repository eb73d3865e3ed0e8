/*
 * Robolectric tests for the high-score screen, each building it from an Intent that carries a game
 * result. The first test feeds three results in turn and checks the eight score text views and the
 * stored top score after each, so each step depends on what the earlier ones left in the database.
 * The second clicks the two buttons and sends a back key, checking which activity is started each
 * time.
 */
package it.b77.pianomaster;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHighScoresActivityTest {
	/**
	 * Used both in the result extras and in the stored score lookup, so the lookup reads the row
	 * the screen just wrote.
	 */
	private static final int JOY = 12;

	// The extras that GameActivity sends: the level screen's, then the result
	private static Intent result(long points, int rating, int maxCombo) {
		return new Intent(RuntimeEnvironment.getApplication(), ViewHighScoresActivity.class)
				.putExtra(PianoMasterActivity.KEY_SONG_ID, JOY)
				.putExtra(PianoMasterActivity.KEY_WAIT_KEY_PRESS, false)
				.putExtra(PianoMasterActivity.KEY_SONG_SPEED, 1.0)
				.putExtra(PianoMasterActivity.KEY_NOTE_TIME, 200L)
				.putExtra(PianoMasterActivity.KEY_PLAY_LEVEL, PianoMasterActivity.PLAY_LEVEL_NO_WAIT)
				.putExtra(PianoMasterActivity.KEY_SCORES, points)
				.putExtra(PianoMasterActivity.KEY_RATING, rating)
				.putExtra(PianoMasterActivity.KEY_MAX_COMBO, maxCombo);
	}

	private static String[] show(long points, int rating, int maxCombo) {
		ViewHighScoresActivity a = Robolectric.buildActivity(ViewHighScoresActivity.class, result(points, rating, maxCombo)).setup().get();
		// Current four then previous four, each as label, points, max combo, rating; the expected
		// strings follow this order.
		int[] ids = {R.id.txtCurrentScore, R.id.txtCurrentPoints, R.id.txtCurrentMaxCombo, R.id.txtCurrentRating,
				R.id.txtPreviousScore, R.id.txtPreviousPoints, R.id.txtPreviousMaxCombo, R.id.txtPreviousRating};
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = ((TextView) a.findViewById(ids[i])).getText().toString();
		}
		return texts;
	}

	/**
	 * Reads the top score for this song at the no-wait level, then closes the adapter.
	 */
	private static long stored() {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		long points = db.getScore(JOY, PianoMasterActivity.PLAY_LEVEL_NO_WAIT).getPoints();
		db.close();
		return points;
	}

	@Test
	public void firstHigherAndLowerResults() {
		// With nothing stored yet, the previous column shows dashes.
		assertEquals(String.join("|", "New top score!", "500", "5", "Fair", "Previous top score", "-", "-", "-"),
				String.join("|", show(500, 1, 5)));
		assertEquals(500, stored());

		assertEquals(String.join("|", "New top score!", "900", "9", "Great", "Previous top score", "500", "5", "Fair"),
				String.join("|", show(900, 3, 9)));
		assertEquals(900, stored());

		// A lower result is labelled as yours, and the 900 stays stored.
		assertEquals(String.join("|", "Your score", "700", "6", "Good", "Top score", "900", "9", "Great"),
				String.join("|", show(700, 2, 6)));
		assertEquals(900, stored());
	}

	@Test
	public void tryAgainReplaysTheLevelAndBackOpensTheMenu() {
		ViewHighScoresActivity a = Robolectric.buildActivity(ViewHighScoresActivity.class, result(500, 1, 5)).setup().get();
		a.findViewById(R.id.btnTryAgain).performClick();
		Intent again = Host.started(a, GameActivity.class);
		// Bundle text is compared, so replay must pass on every extra, result fields included.
		assertEquals(result(500, 1, 5).getExtras().toString(), again.getExtras().toString());

		a.findViewById(R.id.btnBackToMenu).performClick();
		Host.started(a, PianoMasterActivity.class);
		// A full back press, down then up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.started(a, PianoMasterActivity.class);
	}
}
