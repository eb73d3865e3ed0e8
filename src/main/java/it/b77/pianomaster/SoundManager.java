package it.b77.pianomaster;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Holds the sounds of the 88 piano keys, loaded once by the main activity and played by the game.
 */
public class SoundManager {
	private static SoundManager sInstance;

	// Note names as the sound files give them, from C; the octave follows the name
	private static final String[] NOTE_NAMES = {"c", "db", "d", "eb", "e", "f", "gb", "g", "ab", "a", "bb", "b"};
	private static final int FIRST_MIDI = 21;
	private static final int KEY_COUNT = 88;

	SoundPool mSoundPool;
	private int[] mSoundIds = new int[KEY_COUNT];
	private volatile boolean mInitialized = false;

	public static synchronized SoundManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoundManager();
		}
		return sInstance;
	}

	/**
	 * Loads note_a0 (MIDI 21) to note_c8 (MIDI 108), reporting the progress from 0 to 100.
	 */
	public void Init(Context context, PianoMasterActivity activity) {
		mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < KEY_COUNT; i++) {
			int midi = FIRST_MIDI + i;
			int resId = context.getResources().getIdentifier("note_" + NOTE_NAMES[midi % 12] + (midi / 12 - 1), "raw", context.getPackageName());
			mSoundIds[i] = mSoundPool.load(context, resId, 1);
			activity.onProgressUpdate((i + 1) * 100 / KEY_COUNT);
		}
		mInitialized = true;
		activity.onSoundInitComplete();
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void playNote(int midiNumber) {
		mSoundPool.play(mSoundIds[midiNumber - FIRST_MIDI], 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
