package it.b77.pianomaster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Piano Master Main Activity
 * Start from here ;)
 * 
 * Here the start button and the settings button takes you to the song selection and
 * settings activities. 
 * 
 * This is also the first interface of PianoMaster you see when you start the application,
 * therefore this activity is in charge of the initialization of the SoundManager
 * (onSoundInitComplete is invoked after its initialization)
 * and of the keyNumber value.
 * 
 *
 */

public class PianoMasterActivity extends Activity {
	 
	private ProgressBar mProgress;
	
	private Button mBtnStart;
	private Button mBtnSettings;
	
	private View mViewLoading;
	private View mViewMain;
	
	
	//Preferences name and parameter keys
	public static final String PREFS_NAME = "PMPrefs";
	/**
	 * The key count is saved as a string, and every reader parses it with Integer.parseInt, so it
	 * must stay a string.
	 */
	public static final String PREFS_PARAM_KEY_NUMBER = "KeyNumber";
	public static final String PREFS_PARAM_SHOW_STARS = "ShowStars";
	public static final String PREFS_PARAM_SHOW_COMBO = "ShowCombo";
	public static final String PREFS_PARAM_SHOW_HIT = "ShowHit";
	public static final String PREFS_PARAM_SHOW_WRONG = "ShowWrong";
	
	
	//Intent extra keys
	public static final String KEY_SONG_ID = "it.b77.pianomaster.song_id";
	public static final String KEY_RATING = "it.b77.pianomaster.rating";
	public static final String KEY_MAX_COMBO = "it.b77.pianomaster.max_combo";
	public static final String KEY_SCORES = "it.b77.pianomaster.scores";
	public static final String KEY_PLAY_LEVEL = "it.b77.pianomaster.play_level";
	public static final String KEY_WAIT_KEY_PRESS = "it.b77.pianomaster.wait_key_press";
	public static final String KEY_SONG_SPEED = "it.b77.pianomaster.song_speed";
	public static final String KEY_NOTE_TIME = "it.b77.pianomaster.note_time";
	
	/**
	 * These values are passed through KEY_PLAY_LEVEL. Their numbers do not follow the button order
	 * on the level screen.
	 */
	public static final int PLAY_LEVEL_WAIT = 0;
	public static final int PLAY_LEVEL_NO_WAIT = 1;
	public static final int PLAY_LEVEL_SLOWER = 2;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        

        //Gets preferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        //If it's the first time the user starts the app, it must compute the number of keys needed
        //by checking the screen resolution
        if(Integer.parseInt(prefs.getString(PREFS_PARAM_KEY_NUMBER, "0")) == 0) {
        	// "0" marks the first run. The key count comes from the longer screen side at 0.35
        	// inch per white key, clamped to 7..14. For example, 4.0 inches gives round(11.43) =
        	// 11.
        	DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	float xInches = dm.widthPixels / dm.xdpi;
        	float yInches = dm.heightPixels / dm.ydpi;
        	int nKey = (int) Math.round(Math.max(xInches, yInches) / 0.35);
        	if(nKey < 7) nKey = 7;
        	if(nKey > 14) nKey = 14;
    		Editor eprefs = prefs.edit();
    		eprefs.putString(PREFS_PARAM_KEY_NUMBER, String.valueOf(nKey));
    		// commit() writes synchronously, so the value is stored before any keyboard reads it.
    		eprefs.commit();
        }
        
        
       mBtnStart = findViewById(R.id.btnStart);
       mBtnSettings = findViewById(R.id.btnSettings);
       mViewLoading = findViewById(R.id.layLoading);
       mViewMain = findViewById(R.id.layMain);
       mProgress = findViewById(R.id.progressBar1);
       mProgress.setProgress(0);
       
       // On a later creation, with sound already loaded, the loading view is skipped.
       if(SoundManager.getInstance().isInitialized()) {
    	   mViewLoading.setVisibility(View.GONE);
    	   mViewMain.setVisibility(View.VISIBLE);
       } else {
    	   mViewLoading.setVisibility(View.VISIBLE);
    	   mViewMain.setVisibility(View.GONE);
       }
       
       mBtnStart.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(PianoMasterActivity.this, SongSelectionActivity.class);
				PianoMasterActivity.this.startActivity(myIntent);
			}
       });
       
       mBtnSettings.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(PianoMasterActivity.this, SettingsActivity.class);
				PianoMasterActivity.this.startActivity(intent);
			}
       });
        
      //Launch the sound initialization thread if not already done
      if(!SoundManager.getInstance().isInitialized()) {
    	  (new SoundInitTask()).start();
      }
    }
    
    /**
     * Init runs off the UI thread. It reports back through onProgressUpdate and
     * onSoundInitComplete from this thread.
     */
    private class SoundInitTask extends Thread {
         @Override
         public void run() {
        	 SoundManager.getInstance().Init(getApplicationContext(), PianoMasterActivity.this);
         }
    }
    
    //invoked by SoundInit task after each progress step
    public void onProgressUpdate(final int progress) {
    	// This is called from the init thread, so the view update is posted to the UI thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			mProgress.setProgress(progress);
    	   }
    	 });
    }    
    
    //invoked after sound initialization is complete
    public void onSoundInitComplete() {
    	// Swaps the loading view for the menu on the UI thread, because this is called from the
    	// init thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			mViewLoading.setVisibility(View.GONE);
         	   mViewMain.setVisibility(View.VISIBLE);
    	   }
    	 });
    }

}
