package it.b77.pianomaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL helpers shared by the keyboard, the particles and the game screen.
 */
public class Utils {

	/**
	 * Uploads a drawable as a texture and returns its name. The bitmap is decoded unscaled, so
	 * its power-of-two sides stay as drawn.
	 */
	public static int loadTexture(GL10 gl, Context context, int resId) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return textures[0];
	}

	// Direct buffers in native order, as glVertexPointer and glTexCoordPointer need
	public static FloatBuffer ArrayToBuffer(float[] array) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(array).position(0);
		return buffer;
	}

	// Direct buffer in native order, as glDrawElements needs
	public static ShortBuffer ArrayToBuffer(short[] array) {
		ShortBuffer buffer = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(array).position(0);
		return buffer;
	}
}
