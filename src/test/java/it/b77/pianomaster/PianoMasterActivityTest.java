/*
 * Checks the main menu. While sounds load on their own thread the loading layout shows; afterwards
 * the main layout shows with the bar at 100. A key count is also stored in the preferences, and
 * the two buttons open the song list and the settings. The second test shows the settings list
 * writing the preference file that PianoKeyboard reads to size its keys.
 */
package it.b77.pianomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PianoMasterActivityTest {

	@Test
	public void startLoadsSoundsThenOpensSongsAndSettings() throws Exception {
		PianoMasterActivity menu;
		// Holding the SoundManager's lock keeps the loading thread at getInstance() until the
		// loading view has been seen
		synchronized (SoundManager.class) {
			// startMenu clears the SoundManager singleton, so loading starts again for this
			// activity.
			menu = Host.startMenu();
			assertEquals(View.VISIBLE, menu.findViewById(R.id.layLoading).getVisibility());
			assertEquals(View.GONE, menu.findViewById(R.id.layMain).getVisibility());
		}
		Host.awaitSounds();
		assertEquals(View.GONE, menu.findViewById(R.id.layLoading).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layMain).getVisibility());
		// Init reports (i + 1) * 100 / 88, which reaches 100 only after the last key.
		assertEquals(100, ((ProgressBar) menu.findViewById(R.id.progressBar1)).getProgress());

		// The "0" default fails the range check when no count was stored.
		int keys = Integer.parseInt(menu.getSharedPreferences(PianoMasterActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PianoMasterActivity.PREFS_PARAM_KEY_NUMBER, "0"));
		assertTrue(keys >= 7 && keys <= 14);

		menu.findViewById(R.id.btnStart).performClick();
		Host.started(menu, SongSelectionActivity.class);
		menu.findViewById(R.id.btnSettings).performClick();
		Host.started(menu, SettingsActivity.class);
	}

	@Test
	public void settingLandsInPrefsAndSizesTheKeyboard() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListPreference) settings.findPreference(PianoMasterActivity.PREFS_PARAM_KEY_NUMBER)).setValue("12");

		SharedPreferences prefs = settings.getSharedPreferences(PianoMasterActivity.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("12", prefs.getString(PianoMasterActivity.PREFS_PARAM_KEY_NUMBER, null));
		PianoKeyboard keyboard = new PianoKeyboard(Host.gl(), settings);
		// 1200 pixels over the 12 keys set above gives 100 per white key.
		keyboard.setKeyBoardSize(1200, 300);
		assertEquals(100.0f, keyboard.getWhiteKeyWidth(), 0.0f);
	}
}
