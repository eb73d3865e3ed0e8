/*
 * Shows the title and author of the song whose id arrives in the intent, and offers three buttons.
 * Each button starts GameActivity with that song id and a fixed bundle of play settings. The first
 * waits for key presses at 0.5 speed with note time 300 and PLAY_LEVEL_SLOWER. The second waits at
 * speed 1.0 with note time 200 and PLAY_LEVEL_WAIT. The third has the same speed and note time but
 * does not wait, and uses PLAY_LEVEL_NO_WAIT.
 */
package it.b77.pianomaster;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class PlayLevelSelectionActivity extends Activity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.play_level_selection);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);


      Bundle extras = getIntent().getExtras();
      // Bundle.getInt returns 0 if KEY_SONG_ID was not put by the caller.
      final int songId = extras.getInt(PianoMasterActivity.KEY_SONG_ID);
      
      // The id's position in song_ids indexes song_names and song_authors, so the three resource
      // arrays must stay aligned. An id not in the list leaves songIndex at 0 and shows the first
      // song.
      int []songIds = getResources().getIntArray(R.array.song_ids);
      int songIndex = 0;
      for(int i = 0; i < songIds.length; i++) {
    	  if(songIds[i] == songId) {
    		  songIndex = i;
    		  break;
    	  }
      }
      
      TextView txtTitle = findViewById(R.id.txtTitle);
      txtTitle.setText(getResources().getStringArray(R.array.song_names)[songIndex]);
      
      TextView txtAuthor = findViewById(R.id.txtAuthor);
      txtAuthor.setText(getResources().getStringArray(R.array.song_authors)[songIndex]);
      
      
      Button btnPlayLevel0 = findViewById(R.id.btn_play_level_0);
      btnPlayLevel0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlayLevelSelectionActivity.this, GameActivity.class);
				i.putExtra(PianoMasterActivity.KEY_SONG_ID, songId);
				i.putExtra(PianoMasterActivity.KEY_WAIT_KEY_PRESS, true);
				// The speed is stored as a double extra and the note time as a long extra, so the
				// reader must use the matching getters.
				i.putExtra(PianoMasterActivity.KEY_SONG_SPEED, 0.5);
				i.putExtra(PianoMasterActivity.KEY_NOTE_TIME, 300L);
				i.putExtra(PianoMasterActivity.KEY_PLAY_LEVEL, PianoMasterActivity.PLAY_LEVEL_SLOWER);
				PlayLevelSelectionActivity.this.startActivity(i);
			}
      });
      
      Button btnPlayLevel1 = findViewById(R.id.btn_play_level_1);
      btnPlayLevel1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlayLevelSelectionActivity.this, GameActivity.class);
				i.putExtra(PianoMasterActivity.KEY_SONG_ID, songId);
				i.putExtra(PianoMasterActivity.KEY_WAIT_KEY_PRESS, true);
				i.putExtra(PianoMasterActivity.KEY_SONG_SPEED, 1.0);
				i.putExtra(PianoMasterActivity.KEY_NOTE_TIME, 200L);
				i.putExtra(PianoMasterActivity.KEY_PLAY_LEVEL, PianoMasterActivity.PLAY_LEVEL_WAIT);
				PlayLevelSelectionActivity.this.startActivity(i);
			}
      });
      
      Button btnPlayLevel2 = findViewById(R.id.btn_play_level_2);
      btnPlayLevel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlayLevelSelectionActivity.this, GameActivity.class);
				i.putExtra(PianoMasterActivity.KEY_SONG_ID, songId);
				i.putExtra(PianoMasterActivity.KEY_WAIT_KEY_PRESS, false);
				i.putExtra(PianoMasterActivity.KEY_SONG_SPEED, 1.0);
				i.putExtra(PianoMasterActivity.KEY_NOTE_TIME, 200L);
				i.putExtra(PianoMasterActivity.KEY_PLAY_LEVEL, PianoMasterActivity.PLAY_LEVEL_NO_WAIT);
				PlayLevelSelectionActivity.this.startActivity(i);
			}
      });
      
	}
}
