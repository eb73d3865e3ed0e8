package it.b77.pianomaster;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PianoKeyboardTest {

	@Test
	public void touchesFindTheKeyAndHoldItUntilTheirPointerLifts() {
		RuntimeEnvironment.getApplication().getSharedPreferences(PianoMasterActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PianoMasterActivity.PREFS_PARAM_KEY_NUMBER, "10").commit();
		PianoKeyboard keyboard = new PianoKeyboard(Host.gl(), RuntimeEnvironment.getApplication());
		// White keys 80 wide, 200 high; black keys 60 wide over the upper 100
		keyboard.setKeyBoardSize(800, 200);
		keyboard.setKeyboardOffset(160);

		assertEquals(-1, keyboard.pointerDown(0, 10, 250));     // above the keyboard
		assertEquals(4, keyboard.pointerDown(0, 70, 150));      // C#1 over the edge of C1 and D1
		assertEquals(3, keyboard.pointerDown(1, 70, 50));       // C1 below C#1
		assertEquals(-1, keyboard.pointerDown(2, 70, 50));      // C1 is held
		keyboard.pointerUp(2);
		assertEquals(-1, keyboard.pointerDown(2, 70, 50));      // by pointer 1, not 2
		keyboard.pointerUp(1);
		assertEquals(3, keyboard.pointerDown(2, 70, 50));
	}
}
