package it.b77.pianomaster;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/**
 * What the tests share: a GL10 stand-in, the app's start, and the activity a screen started.
 */
class Host {

	// A GL10 stand-in that answers every call with its return type's default; the GL thread
	// draws nothing under Robolectric, so the tests drive the renderers with it
	static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
						? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
	}

	// Starts the app as a first run does, sounds not loaded yet
	static PianoMasterActivity startMenu() throws Exception {
		Field instance = SoundManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return Robolectric.buildActivity(PianoMasterActivity.class).setup().get();
	}

	// Waits for the sound loading thread, then runs what it posted to the UI thread
	static void awaitSounds() throws InterruptedException {
		for (int i = 0; i < 1000 && !SoundManager.getInstance().isInitialized(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
