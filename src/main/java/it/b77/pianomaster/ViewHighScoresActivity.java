/*
 * Shows the result screen after a round. The song id, points, rating, max combo and play level
 * come from the launching intent's extras. They are compared with the saved score for the same
 * song and level. The new score is stored when there is no saved one or when it is higher, and a
 * jingle matching the outcome plays. Both buttons and the back key open another activity with
 * clear-top flags. The player kept in a field lets onStop release the jingle.
 */
package it.b77.pianomaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class ViewHighScoresActivity extends Activity{
	/**
	 * Set once in onCreate to the jingle being played, and released and reset to null in onStop.
	 */
	private MediaPlayer mMediaPlayer = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscores);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Bundle extras = getIntent().getExtras();
		// A key missing from the bundle reads as the default 0.
		int songId = extras.getInt(PianoMasterActivity.KEY_SONG_ID);
		long points = extras.getLong(PianoMasterActivity.KEY_SCORES);
		int rating = extras.getInt(PianoMasterActivity.KEY_RATING);
		int maxCombo = extras.getInt(PianoMasterActivity.KEY_MAX_COMBO);
		int playLevel = extras.getInt(PianoMasterActivity.KEY_PLAY_LEVEL);
		// Rating values index this color array, with transparent as the fallback. It is recycled
		// only at the end of onCreate, after its last use.
		TypedArray ratingColors = getResources().obtainTypedArray(R.array.rating_color);
		
		DbAdapter db = new DbAdapter(getApplicationContext());
		db.open();
		
		// The lookup uses both song and play level, so each level keeps its own best score.
		SavedScore s = db.getScore(songId, playLevel);
		
		// With no saved score, the previous column shows "-" in the color at index 0, and the
		// current round always counts as a top score and is saved.
		if (s==null){
			((TextView)this.findViewById(R.id.txtPreviousPoints)).setText("-");
			((TextView)this.findViewById(R.id.txtPreviousPoints)).setTextColor(ratingColors.getColor(0, Color.TRANSPARENT));
			((TextView)this.findViewById(R.id.txtPreviousMaxCombo)).setText("-");
			((TextView)this.findViewById(R.id.txtPreviousMaxCombo)).setTextColor(ratingColors.getColor(0, Color.TRANSPARENT));
			((TextView)this.findViewById(R.id.txtPreviousRating)).setText("-");
			((TextView)this.findViewById(R.id.txtPreviousRating)).setTextColor(ratingColors.getColor(0, Color.TRANSPARENT));
			
			((TextView)this.findViewById(R.id.txtCurrentScore)).setText(R.string.lbl_current_score_top);
			((TextView)this.findViewById(R.id.txtPreviousScore)).setText(R.string.lbl_previous_score_top);
			
			db.updateScore(songId, points, rating, maxCombo, playLevel);
			// create can return null, so the start call is guarded.
			mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.app_top);
			if (mMediaPlayer != null) mMediaPlayer.start();
		}else{
			((TextView)this.findViewById(R.id.txtPreviousPoints)).setText(String.valueOf(s.getPoints()));
			((TextView)this.findViewById(R.id.txtPreviousPoints)).setTextColor(ratingColors.getColor(s.getRating(), Color.TRANSPARENT));
			((TextView)this.findViewById(R.id.txtPreviousMaxCombo)).setText(String.valueOf(s.getMaxCombo()));
			((TextView)this.findViewById(R.id.txtPreviousMaxCombo)).setTextColor(ratingColors.getColor(s.getRating(), Color.TRANSPARENT));
			((TextView)this.findViewById(R.id.txtPreviousRating)).setText(getResources().getStringArray(R.array.rating)[s.getRating()]);
			((TextView)this.findViewById(R.id.txtPreviousRating)).setTextColor(ratingColors.getColor(s.getRating(), Color.TRANSPARENT));

			// The comparison is strict, so equal points keep the old record and play the no-top
			// jingle. For example, saved 1200 and new 1200 take the else branch.
			if (points > s.getPoints()) {
				((TextView)this.findViewById(R.id.txtCurrentScore)).setText(R.string.lbl_current_score_top);
				((TextView)this.findViewById(R.id.txtPreviousScore)).setText(R.string.lbl_previous_score_top);
				
				db.updateScore(songId, points, rating, maxCombo, playLevel);
				mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.app_top);
				if (mMediaPlayer != null) mMediaPlayer.start();
			}else{
				((TextView)this.findViewById(R.id.txtCurrentScore)).setText(R.string.lbl_current_score_no_top);
				((TextView)this.findViewById(R.id.txtPreviousScore)).setText(R.string.lbl_previous_score_no_top);
				
				mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.app_no_top);
				if (mMediaPlayer != null) mMediaPlayer.start();
			}
		}
		((TextView)this.findViewById(R.id.txtCurrentPoints)).setText(String.valueOf(points));
		((TextView)this.findViewById(R.id.txtCurrentPoints)).setTextColor(ratingColors.getColor(rating, Color.TRANSPARENT));
		((TextView)this.findViewById(R.id.txtCurrentMaxCombo)).setText(String.valueOf(maxCombo));
		((TextView)this.findViewById(R.id.txtCurrentMaxCombo)).setTextColor(ratingColors.getColor(rating, Color.TRANSPARENT));
		((TextView)this.findViewById(R.id.txtCurrentRating)).setText(getResources().getStringArray(R.array.rating)[rating]);
		((TextView)this.findViewById(R.id.txtCurrentRating)).setTextColor(ratingColors.getColor(rating, Color.TRANSPARENT));

		this.findViewById(R.id.btnTryAgain).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ViewHighScoresActivity.this, GameActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// This forwards the original extras so the replay uses the same song and play
				// level.
				i.putExtras(getIntent().getExtras());
				startActivity(i);
			}
		});
		
		this.findViewById(R.id.btnBackToMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ViewHighScoresActivity.this, PianoMasterActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		// Both listeners only start activities, so the database can be closed here.
		db.close();
		ratingColors.recycle();
	}
	
	@Override
    public void onBackPressed () {
		// Back leads to the menu, matching btnBackToMenu, rather than returning to the finished
		// game.
		Intent i = new Intent(ViewHighScoresActivity.this, PianoMasterActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// The jingle is released even if it is still playing, and the null check covers the case
		// where create failed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
