package it.b77.pianomaster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game screen. The notes of the song fall towards their keys; a key pressed within the note
 * time of a note's arrival hits it. Once every note is judged the results are shown.
 * 
 * Drawing runs on the GL thread and touches on the UI thread, so both hold the activity's lock.
 */
public class GameActivity extends Activity implements GLSurfaceView.Renderer {

	// The song files, in the order of R.array.song_ids. Each line of a file is one note: MIDI
	// number, start and length in ms.
	private static final int[] SONG_FILES = {R.raw.air_g, R.raw.alabama, R.raw.cancan, R.raw.canon_d,
			R.raw.danube, R.raw.elise, R.raw.entertainer, R.raw.flower_waltz, R.raw.good_fellow,
			R.raw.greensleeves, R.raw.happy_birthday, R.raw.joy, R.raw.kalinka, R.raw.merry_c,
			R.raw.mex_hat, R.raw.minuet, R.raw.moonlight1, R.raw.moonlight2, R.raw.moonlight3,
			R.raw.nocturne, R.raw.turca};
	private static final int FIRST_MIDI = 21;
	// Share of the screen's height that the keyboard takes
	private static final float KEYBOARD_HEIGHT_SHARE = 0.3f;
	// Song time, in ms, that a note takes to fall from the top of the screen to the keyboard
	private static final float FALL_TIME = 2000.0f;
	private static final int STARS_PER_HIT = 10;

	private static class Note {
		int midi;
		long start;
		long length;
		boolean judged;
	}

	private GLSurfaceView mGLView;
	PianoKeyboard mKeyboard;
	private ParticleManager mParticles;
	private int mTextureNoteWhite;
	private int mTextureNoteBlack;
	private FloatBuffer mVerticesNote;
	private ShortBuffer mIndicesNote;
	private FloatBuffer mTexCoordsNote;
	private float mWidth;
	private float mHeight;
	private float mKeyboardHeight;
	float mKeyboardOffset;

	private boolean mWaitKeyPress;
	private double mSongSpeed;
	private long mNoteTime;
	private boolean mShowStars;
	private boolean mShowWrong;
	private boolean mShowHit;
	private boolean mShowCombo;

	private Note[] mNotes;
	// The first note not judged yet
	private int mNextNote;
	private double mSongTime;
	// Song time that the song has stood still at the next note, with the wait flag
	private double mWaited;
	private long mLastFrame;
	private int mHits;
	private int mCombo;
	private int mMaxCombo;
	private long mPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle extras = getIntent().getExtras();
		int songId = extras.getInt(PianoMasterActivity.KEY_SONG_ID);
		mWaitKeyPress = extras.getBoolean(PianoMasterActivity.KEY_WAIT_KEY_PRESS);
		mSongSpeed = extras.getDouble(PianoMasterActivity.KEY_SONG_SPEED);
		mNoteTime = extras.getLong(PianoMasterActivity.KEY_NOTE_TIME);

		SharedPreferences prefs = getSharedPreferences(PianoMasterActivity.PREFS_NAME, MODE_PRIVATE);
		mShowStars = prefs.getBoolean(PianoMasterActivity.PREFS_PARAM_SHOW_STARS, true);
		mShowWrong = prefs.getBoolean(PianoMasterActivity.PREFS_PARAM_SHOW_WRONG, true);
		mShowHit = prefs.getBoolean(PianoMasterActivity.PREFS_PARAM_SHOW_HIT, true);
		mShowCombo = prefs.getBoolean(PianoMasterActivity.PREFS_PARAM_SHOW_COMBO, true);

		int[] songIds = getResources().getIntArray(R.array.song_ids);
		int songIndex = 0;
		for (int i = 0; i < songIds.length; i++) {
			if (songIds[i] == songId) {
				songIndex = i;
				break;
			}
		}
		mNotes = readSong(SONG_FILES[songIndex]);

		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(this);
		setContentView(mGLView);
	}

	private Note[] readSong(int resId) {
		ArrayList<Note> notes = new ArrayList<Note>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resId)));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(" ");
				Note note = new Note();
				note.midi = Integer.parseInt(fields[0]);
				note.start = Long.parseLong(fields[1]);
				note.length = Long.parseLong(fields[2]);
				notes.add(note);
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return notes.toArray(new Note[notes.size()]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		mKeyboard = new PianoKeyboard(gl, this);
		mParticles = new ParticleManager(gl, this, mWaitKeyPress);
		mTextureNoteWhite = Utils.loadTexture(gl, this, R.drawable.note_white);
		mTextureNoteBlack = Utils.loadTexture(gl, this, R.drawable.note_black);
		// A unit quad, scaled to each note
		mVerticesNote = Utils.ArrayToBuffer(new float[] {0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f});
		mIndicesNote = Utils.ArrayToBuffer(new short[] {0, 1, 2, 2, 3, 0});
		mTexCoordsNote = Utils.ArrayToBuffer(new float[] {0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f});
		mLastFrame = SystemClock.uptimeMillis();
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		// Pixel projection, y running up from the bottom
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, width, 0.0f, height, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		mWidth = width;
		mHeight = height;
		mKeyboardHeight = height * KEYBOARD_HEIGHT_SHARE;
		mKeyboard.setKeyBoardSize(width, mKeyboardHeight);
		mParticles.setSize(width, height, mKeyboardHeight);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		long delta = now - mLastFrame;
		mLastFrame = now;

		mSongTime += delta * mSongSpeed;
		// With the wait flag the song stands still at the next note until its key is pressed
		if (mWaitKeyPress && mNextNote < mNotes.length && mSongTime > mNotes[mNextNote].start) {
			mWaited += mSongTime - mNotes[mNextNote].start;
			mSongTime = mNotes[mNextNote].start;
		}
		// A note that passes its window unplayed is missed
		for (int i = mNextNote; i < mNotes.length && mNotes[i].start + mNoteTime < mSongTime; i++) {
			if (!mNotes[i].judged) {
				mNotes[i].judged = true;
				mParticles.setString(ParticleManager.STRING_MISS);
				mCombo = 0;
			}
		}
		advance();

		PianoKey[] keys = mKeyboard.getPianoKeys();
		float whiteKeyWidth = mKeyboard.getWhiteKeyWidth();
		// The keyboard scrolls just enough to show the key of the next note
		if (mNextNote < mNotes.length) {
			float x = keys[mNotes[mNextNote].midi - FIRST_MIDI].getxOffset();
			if (x < mKeyboardOffset) mKeyboardOffset = x;
			if (x + whiteKeyWidth > mKeyboardOffset + mWidth) mKeyboardOffset = x + whiteKeyWidth - mWidth;
			mKeyboard.setKeyboardOffset(mKeyboardOffset);
			mParticles.setKeyboardOffset(mKeyboardOffset);
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesNote);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsNote);
		float pixelsPerMs = (mHeight - mKeyboardHeight) / FALL_TIME;
		for (int i = mNextNote; i < mNotes.length && mNotes[i].start - mSongTime < FALL_TIME; i++) {
			if (!mNotes[i].judged) {
				PianoKey key = keys[mNotes[i].midi - FIRST_MIDI];
				boolean white = key.getColor() == PianoKey.WHITE;
				gl.glBindTexture(GL10.GL_TEXTURE_2D, white ? mTextureNoteWhite : mTextureNoteBlack);
				gl.glLoadIdentity();
				gl.glTranslatef(key.getxOffset() - mKeyboardOffset, mKeyboardHeight + (float) (mNotes[i].start - mSongTime) * pixelsPerMs, 0.0f);
				gl.glScalef(white ? whiteKeyWidth : mKeyboard.getBlackKeyWidth(), mNotes[i].length * pixelsPerMs, 1.0f);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, mIndicesNote);
			}
		}
		mKeyboard.draw(gl);
		mParticles.moveParticles(delta);
		mParticles.drawParticles(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerId = event.getPointerId(event.getActionIndex());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			keyDown(pointerId, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			synchronized (this) {
				mKeyboard.pointerUp(pointerId);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	// Plays the touched key and judges it against the notes within reach
	private synchronized void keyDown(int pointerId, float x, float y) {
		int index = mKeyboard.pointerDown(pointerId, x, mHeight - y);
		if (index < 0) return;
		PianoKey key = mKeyboard.getPianoKeys()[index];
		SoundManager.getInstance().playNote(key.getMidiNumber());
		float keyWidth = key.getColor() == PianoKey.WHITE ? mKeyboard.getWhiteKeyWidth() : mKeyboard.getBlackKeyWidth();
		float keyX = key.getxOffset() - mKeyboardOffset + keyWidth / 2.0f;

		for (int i = mNextNote; i < mNotes.length && mNotes[i].start <= mSongTime + mNoteTime; i++) {
			Note note = mNotes[i];
			// Before the note stops the song this is how near its time the press is; after, how
			// long the song stood waiting for it
			double distance = Math.abs(mSongTime - note.start) + (i == mNextNote ? mWaited : 0);
			if (!note.judged && note.midi == key.getMidiNumber() && (distance <= mNoteTime || mWaitKeyPress)) {
				int grade = distance <= mNoteTime / 3.0 ? ParticleManager.STRING_PERFECT
						: distance <= mNoteTime * 2 / 3.0 ? ParticleManager.STRING_GREAT : ParticleManager.STRING_GOOD;
				note.judged = true;
				mHits++;
				mCombo++;
				mMaxCombo = Math.max(mMaxCombo, mCombo);
				mPoints += grade * 100 + (mCombo - 1) * 10;
				if (mShowHit) mParticles.setString(grade);
				// PERFECT, GREAT and GOOD give gold, silver and bronze stars
				if (mShowStars) mParticles.addStars(keyX, mKeyboardHeight, ParticleManager.STRING_PERFECT - grade, STARS_PER_HIT);
				if (mShowCombo) mParticles.setCombo(mCombo);
				advance();
				return;
			}
		}
		if (mShowWrong) mParticles.addWrong(keyX, mKeyboardHeight);
		mCombo = 0;
	}

	// Moves past the judged notes; once the last one is judged the results are shown
	private void advance() {
		while (mNextNote < mNotes.length && mNotes[mNextNote].judged) {
			mNextNote++;
			mWaited = 0;
			if (mNextNote == mNotes.length) {
				Intent i = new Intent(this, ViewHighScoresActivity.class);
				i.putExtras(getIntent().getExtras());
				i.putExtra(PianoMasterActivity.KEY_SCORES, mPoints);
				i.putExtra(PianoMasterActivity.KEY_RATING, mHits * (getResources().getStringArray(R.array.rating).length - 1) / mNotes.length);
				i.putExtra(PianoMasterActivity.KEY_MAX_COMBO, mMaxCombo);
				startActivity(i);
				finish();
			}
		}
	}
}
