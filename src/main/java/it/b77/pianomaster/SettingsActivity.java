package it.b77.pianomaster;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   // Must run before addPreferencesFromResource so the values bind to PREFS_NAME rather than
	   // the default file.
	   getPreferenceManager().setSharedPreferencesName(PianoMasterActivity.PREFS_NAME);
	   addPreferencesFromResource(R.xml.settings);
	}
}
