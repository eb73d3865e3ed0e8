/*
 * Builds, draws and hit-tests a horizontally scrollable 88-key piano keyboard with OpenGL ES 1.x.
 * The constructor loads four textures, and setKeyBoardSize must run before draw, pointerDown or
 * pointerUp, because it creates the key array, the key sizes and the shared quad buffers. draw
 * paints every visible white key, then the black keys over them, each shifted left by the offset
 * given to setKeyboardOffset. pointerDown marks the key under a touch as pressed and stores the
 * pointer id, pointerUp clears it, and draw reads that same pressed state to pick the texture.
 */
package it.b77.pianomaster;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PianoKeyboard {

	/**
	 * White-key geometry is a single quad shared by all white keys; draw places each key by
	 * translating this quad rather than by keeping per-key vertices.
	 */
	private ShortBuffer mIndicesKeyWhite;
	private FloatBuffer mVerticesKeyWhite;
	private FloatBuffer mTexCoordsKeyWhite;
	private int mIndicesKeyWhiteCount;

	private ShortBuffer mIndicesKeyBlack;
	private FloatBuffer mVerticesKeyBlack;
	private FloatBuffer mTexCoordsKeyBlack;
	private int mIndicesKeyBlackCount;
	
	/**
	 * Texture ids from Utils.loadTexture; draw swaps in the pressed variants only for keys whose
	 * isPressed() is true.
	 */
	private int mTextureKeyWhite;
	private int mTextureKeyWhitePressed;
	private int mTextureKeyBlack;
	private int mTextureKeyBlackPressed;
	


	/**
	 * Horizontal scroll in the same units as key x offsets: draw subtracts it from each key's x,
	 * and pointerDown adds it to the touch x.
	 */
	private float mKeyboardOffset;
	private float mKeyboardHeight;
	private float mKeyboardWidth;

	private PianoKey []	mKeys;

	private Context mContext;
	
	/**
	 * No clamping is done here; the new value is used by the next draw and pointerDown.
	 */
	public void setKeyboardOffset(float offset) {
		mKeyboardOffset = offset;
	}
	
	private float mWhiteKeyWidth;
	private float mBlackKeyWidth;
	private float mBlackKeyHeight;
	
	public PianoKey[] getPianoKeys() {
		return mKeys;
	}
	
	public float getWhiteKeyWidth() {
		return mWhiteKeyWidth;
	}
	
	public float getBlackKeyWidth() {
		return mBlackKeyWidth;
	}
	
	public PianoKeyboard(GL10 gl, Context context) {
		mContext = context;
		//Load textures
		mTextureKeyWhite = Utils.loadTexture(gl, mContext, R.drawable.key_white);
		mTextureKeyBlack = Utils.loadTexture(gl, mContext, R.drawable.key_black);
		mTextureKeyWhitePressed = Utils.loadTexture(gl, mContext, R.drawable.key_white_pressed);
		mTextureKeyBlackPressed = Utils.loadTexture(gl, mContext, R.drawable.key_black_pressed);
	}
	
	//sets the size (width and height) of the white and black keys
	public void setKeyBoardSize(float width, float height) {
		SharedPreferences prefs = mContext.getSharedPreferences(PianoMasterActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// key_number is how many white keys span the given width, stored as a string. With width
		// 800 and the default "10", white keys are 80 wide, black keys 60 wide, and black keys are
		// half the keyboard height.
		int key_number = Integer.parseInt(prefs.getString(PianoMasterActivity.PREFS_PARAM_KEY_NUMBER, "10"));
		mWhiteKeyWidth = width / (key_number);
		mKeyboardHeight = height;
		mKeyboardWidth = width;
		
		
		mBlackKeyWidth = mWhiteKeyWidth * 0.75f;
		mBlackKeyHeight = mKeyboardHeight / 2;
		
		//piano key positions and associations
		
		//88 notes
		mKeys = new PianoKey[88];
		
		//A0 (midi note id: 21)
		mKeys[0] = new PianoKey(PianoKey.WHITE, 21, "A0", 0);
		
		//A#0 (midi note id: 22)
		mKeys[1] = new PianoKey(PianoKey.BLACK, 22, "A#0", mWhiteKeyWidth - mBlackKeyWidth / 2.0f);
		
		//B0 (midi note id: 23)
		mKeys[2] = new PianoKey(PianoKey.WHITE, 23, "B0", mWhiteKeyWidth);
		
		// Fills octaves 1 to 7, 84 keys at indices 3 to 86 with MIDI notes 24 to 107, counting x
		// from A0 at 0. Octave i's C sits 2 + 7i white widths in, and each black key is centred on
		// the border of its two white neighbours. For i = 0 with widths 80/60, C1 spans 160 to 240
		// and C#1 starts at 240 - 30 = 210, spanning 210 to 270.
		for(int i = 0; i < 7; i++) {
			//c1
			mKeys[i * 12 + 3] = new PianoKey(PianoKey.WHITE, 24 + i * 12, "C" + Integer.toString(i + 1), mWhiteKeyWidth * (2 + i * 7));
			//c#1
			mKeys[i * 12 + 3 + 1] = new PianoKey(PianoKey.BLACK, 24 + i * 12 + 1, "C#" + Integer.toString(i + 1), mWhiteKeyWidth * (3 + i * 7) - mBlackKeyWidth / 2.0f);
			//d1
			mKeys[i * 12 + 3 + 2] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 2, "D" + Integer.toString(i + 1), mWhiteKeyWidth * (3 + i * 7));
			//d#1
			mKeys[i * 12 + 3 + 3] = new PianoKey(PianoKey.BLACK, 24 + i * 12 + 3, "D#" + Integer.toString(i + 1), mWhiteKeyWidth * (4 + i * 7) - mBlackKeyWidth / 2.0f);
			//e1
			mKeys[i * 12 + 3 + 4] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 4, "E" + Integer.toString(i + 1), mWhiteKeyWidth * (4 + i * 7));
			//f1
			mKeys[i * 12 + 3 + 5] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 5, "F" + Integer.toString(i + 1), mWhiteKeyWidth * (5 + i * 7));
			//f#1
			mKeys[i * 12 + 3 + 6] = new PianoKey(PianoKey.BLACK, 24 + i * 12 + 6, "F#" + Integer.toString(i + 1), mWhiteKeyWidth * (6 + i * 7) - mBlackKeyWidth / 2.0f);
			//g1
			mKeys[i * 12 + 3 + 7] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 7, "G" + Integer.toString(i + 1), mWhiteKeyWidth * (6 + i * 7));
			//g#1
			mKeys[i * 12 + 3 + 8] = new PianoKey(PianoKey.BLACK, 24 + i * 12 + 8, "G#" + Integer.toString(i + 1), mWhiteKeyWidth * (7 + i * 7) - mBlackKeyWidth / 2.0f);
			//a1
			mKeys[i * 12 + 3 + 9] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 9, "A" + Integer.toString(i + 1), mWhiteKeyWidth * (7 + i * 7));
			//a#1
			mKeys[i * 12 + 3 + 10] = new PianoKey(PianoKey.BLACK, 24 + i * 12 + 10, "A#" + Integer.toString(i + 1), mWhiteKeyWidth * (8 + i * 7) - mBlackKeyWidth / 2.0f);
			//b1
			mKeys[i * 12 + 3 + 11] = new PianoKey(PianoKey.WHITE, 24 + i * 12 + 11, "B" + Integer.toString(i + 1), mWhiteKeyWidth * (8 + i * 7));
		}		
		
		//C8
		mKeys[87] = new PianoKey(PianoKey.WHITE, 108, "C8", mWhiteKeyWidth * (7 * 7 + 2));

		

		//geometry
		float verticesKeyWhite[] = {
				0.0f,0.0f,0.0f,
				mWhiteKeyWidth,0.0f,0.0f,
				mWhiteKeyWidth,mKeyboardHeight,0.0f,
				0.0f,mKeyboardHeight,0.0f
		};
		
		
        // Half-height quad; draw lifts it by mKeyboardHeight - mBlackKeyHeight, so it spans the
        // upper half and shares the white keys' far edge at mKeyboardHeight.
        float verticesKeyBlack[] = {
        		0.0f,0.0f,0.0f,
        		mBlackKeyWidth,0.0f,0.0f,
        		mBlackKeyWidth,mBlackKeyHeight,0.0f,
        		0.0f,mBlackKeyHeight,0.0f
        };
        
        // Two triangles, 0-1-2 and 2-3-0, cover the four quad corners; both key colours use these
        // indices.
        short indices[] = {
        		0,1,2,
        		2,3,0
        };
        
        // Maps the whole texture onto the quad, in the same corner order as the vertex arrays.
        float texCoords[] = 
        		{0.0f,0.0f,
        		 1.0f,0.0f,
        		 1.0f,1.0f,
        		 0.0f,1.0f,};
		

        // Both index counts are 6, the number of indices glDrawElements reads per key.
        mVerticesKeyWhite = Utils.ArrayToBuffer(verticesKeyWhite);
        mIndicesKeyWhite = Utils.ArrayToBuffer(indices);
        mTexCoordsKeyWhite = Utils.ArrayToBuffer(texCoords);
        mIndicesKeyWhiteCount = indices.length;
        
        mVerticesKeyBlack = Utils.ArrayToBuffer(verticesKeyBlack);
        mIndicesKeyBlack = Utils.ArrayToBuffer(indices);
        mTexCoordsKeyBlack = Utils.ArrayToBuffer(texCoords);
        mIndicesKeyBlackCount = indices.length;
        
        
	}
	
	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		//white keys
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesKeyWhite);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsKeyWhite);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyWhite);
		// Tracks which texture is bound, so glBindTexture is called only when consecutive visible
		// keys differ in pressed state.
		boolean pressed = false;
		for(int i = 0; i < mKeys.length; i++) {
			// Culls off-screen keys: with offset 400, white width 80 and keyboard width 800, only
			// white keys whose left edge is between 320 and 1200 are drawn.
			if(mKeys[i].getColor() == PianoKey.WHITE 
					&& mKeys[i].getxOffset() >= mKeyboardOffset - mWhiteKeyWidth
					&& mKeys[i].getxOffset() <= mKeyboardOffset + mKeyboardWidth) {
				if(mKeys[i].isPressed() && pressed == false){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyWhitePressed);
					pressed = true;
				}
				else if(!mKeys[i].isPressed() && pressed == true) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyWhite);
					pressed = false;
				}
				// The current matrix is replaced for every key, so each translation starts from
				// identity instead of accumulating.
				gl.glLoadIdentity();
	
				gl.glTranslatef(mKeys[i].getxOffset() - mKeyboardOffset, 0.0f, 0.0f); 

				gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesKeyWhiteCount, GL10.GL_UNSIGNED_SHORT, mIndicesKeyWhite);
			}
		}
		
		//black keys
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesKeyBlack);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsKeyBlack);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyBlack);
		// The unpressed black texture is bound again here, so the tracker restarts as not pressed.
		pressed = false;
		
		for(int i = 0; i < mKeys.length; i++) {
			if(mKeys[i].getColor() == PianoKey.BLACK 
					&& mKeys[i].getxOffset() >= mKeyboardOffset - mBlackKeyWidth
					&& mKeys[i].getxOffset() <= mKeyboardOffset + mKeyboardWidth) {
				if(mKeys[i].isPressed() && pressed == false){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyBlackPressed);
					pressed = true;
				}
				else if(!mKeys[i].isPressed() && pressed == true) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureKeyBlack);
					pressed = false;
				}
				
				gl.glLoadIdentity();

				gl.glTranslatef(mKeys[i].getxOffset() - mKeyboardOffset, mKeyboardHeight - mBlackKeyHeight, 0.0f); 
				gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesKeyBlackCount, GL10.GL_UNSIGNED_SHORT, mIndicesKeyBlack);
			}
		}
		
	}

	//returns the id of the pressed key (or -1)
	public int pointerDown(int pointerId, float xmap, float ymap) {
		//touches above the keyboard are not key presses
		if(ymap > mKeyboardHeight) return -1;
		//a black key hit takes precedence over the white key below it
		int wPressed = -1;
		// The scan relies on mKeys being ordered by x. A black key found under the touch wins over
		// the white key, because black keys overlap the edges of their white neighbours.
		int bPressed = -1;
		for(int i = 0; i < mKeys.length; i++) {
			if(mKeys[i].getColor() == PianoKey.WHITE) {
				// Reaching the next white key after a white match means no later key can cover the
				// touch.
				if(wPressed >= 0)
					break;
				if(mKeyboardOffset + xmap >= mKeys[i].getxOffset() && mKeyboardOffset + xmap < mKeys[i].getxOffset() + mWhiteKeyWidth) {
					wPressed = i;
				}
			} else {
				// Black keys count only in their own band, from mKeyboardHeight - mBlackKeyHeight
				// upward. Touching x 220 in that band first matches C1 (160 to 240) and then C#1
				// (210 to 270), so C#1 is returned.
				if(mKeyboardOffset + xmap >= mKeys[i].getxOffset() && mKeyboardOffset + xmap < mKeys[i].getxOffset() + mBlackKeyWidth && ymap >= mKeyboardHeight - mBlackKeyHeight) {
					bPressed = i;
					break;
				}
				// The black key right after a matched white key has just been checked for overlap,
				// so the scan can stop.
				if(wPressed >= 0)
					break;
			}
		}
		
		if(bPressed >= 0) wPressed = bPressed;
		if(wPressed >= 0) {
			// A key already held by another pointer yields -1 and keeps its original pointer id.
			if(!mKeys[wPressed].isPressed()) {
				mKeys[wPressed].setPressed(true);
				mKeys[wPressed].setPointerId(pointerId);
				return wPressed;
			}
		}
		return -1;
		
	}

	//pointerup of a specified pointer
	public void pointerUp(int pointerId) {
		// Only the first pressed key owned by this pointer is released, which matches pointerDown
		// assigning at most one key per call.
		for(int i = 0; i < mKeys.length; i++) {
			if(mKeys[i].isPressed() && mKeys[i].getPointerId() == pointerId) {
				mKeys[i].setPressed(false);
				break;
			}
		}
	}
}
