/*
 * Keeps fixed-size pools of short-lived sprites drawn over the keyboard with OpenGL ES 1.0: rising
 * star particles, fading X marks, a rating message and a combo counter. The constructor loads the
 * textures. setSize must run before any drawing because it builds every vertex, index and
 * texture-coordinate buffer from the screen size. The add and set methods only claim a slot or
 * restart a timer. Each frame the caller advances everything with moveParticles(delta) and then
 * renders with drawParticles. A negative color or age marks a free slot or a hidden element
 * throughout.
 */
package it.b77.pianomaster;

import android.content.Context;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class ParticleManager {
	private Context mContext;
	private int[] mTextureStar;
	private int mTextureWrong;
	private int mTextureString;
	private int mTextureCombo;
	/**
	 * Horizontal scroll of the keyboard. It is added when a star or X is spawned and subtracted
	 * when it is drawn, so particles stay over the key they came from while the offset changes.
	 */
	private float mKeyboardOffset;
	
	private static final int STAR_COUNT = 100;
	private static final int WRONG_COUNT = 20;
	private static final long WRONG_MAX_AGE = 1000;
	// Speed when the wrong indicator moves upwards
	private static final float WRONG_SPEED_NORM = 0.00041666668f;
	private static final long COMBO_MAX_AGE = 2000;
	private static final long STRING_MAX_AGE = 500;
	
	/**
	 * Speeds are per unit of delta and are scaled by screen height in setSize. With height 800 a
	 * star starts at 0.5 upward, varies by about 0.133 on each axis and loses about 0.00133 of
	 * vertical speed per unit to gravity.
	 */
	private static final float STAR_INITIAL_SPEED_NORM = 0.00062500004f;
	private static final float STAR_MAX_SPEED_VARIATION_NORM = 0.00016666666f;
	// Gravity influence on stars that move upwards then down
	private static final float STAR_GRAVITY_NORM = 0.0000016666667f;

	public static final int STAR_GOLD = 0;
	public static final int STAR_SILVER = 1;
	public static final int STAR_BRONZE = 2;
	
	public static final int STRING_MISS = 0;
	public static final int STRING_GOOD = 1;
	public static final int STRING_GREAT = 2;
	public static final int STRING_PERFECT = 3;
	
	/* Star particles:
	 *  - one textured quad for each star
	 *  - particle attributes:
	 *    - color (texture index, -1 when the slot is free)
	 *    - positionX
	 *    - positionY
	 *    - velocityX
	 *    - velocityY
	 */
	private float[][] mStarPosVel = new float[4][STAR_COUNT];
	/**
	 * Colors live here rather than in mStarPosVel, whose four rows hold x, y, vx and vy, each
	 * indexed by slot.
	 */
	private int[] mStarColor = new int[STAR_COUNT];
	private FloatBuffer mVerticesStar;
	private ShortBuffer mIndicesStar;
	private float mStarInitialSpeed;
	private float mStarMaxSpeedVariation;
	private float mStarGravity;
	private int mIndicesStarCount;
	private FloatBuffer mTexCoordsStar;
	
	private float[][] mWrongPos = new float[2][WRONG_COUNT];
	/**
	 * Age of each X mark in delta units, -1 while the slot is free. The mark is dropped once its
	 * age passes WRONG_MAX_AGE.
	 */
	private long[] mWrongAge = new long[WRONG_COUNT];
	private FloatBuffer mVerticesWrong;
	private ShortBuffer mIndicesWrong;
	private float mWrongSpeed;
	private int mIndicesWrongCount;
	private FloatBuffer mTexCoordsWrong;
	
  private FloatBuffer mVerticesString;
  private ShortBuffer mIndicesString;
  private int mIndicesStringCount;
  private FloatBuffer[] mTexCoordsString;
  /**
   * -1 hides the message, and setString restarts it at 0.
   */
  private long mStringAge;
  private int mStringMessage;
  
	private FloatBuffer mVerticesCombo;
	private ShortBuffer mIndicesCombo;
	private int mIndicesComboCount;
	private long mComboAge;
	private FloatBuffer mTexCoordsCombo;
	private FloatBuffer[] mVerticesComboNumber = new FloatBuffer[4];
	private ShortBuffer mIndicesComboNumber;
	private int mIndicesComboNumberCount;
	private FloatBuffer[] mTexCoordsComboNumber = new FloatBuffer[10];
	/**
	 * Up to four decimal digits of the combo, most significant first, with -1 for an unused
	 * position.
	 */
	private int[] mComboNumber = new int[4];
	private float mComboNumberOriginY;
	private float mComboNumberOriginX;

	public ParticleManager(GL10 gl, Context context, boolean waitKeypress) {
		mContext = context;
		
		// Slots start free and both timed sprites start hidden, so nothing draws before something
		// is added.
		Arrays.fill(mStarColor, -1);
		Arrays.fill(mWrongAge, -1);
		mStringAge = -1;
		mComboAge = -1;
		
		mTextureStar = new int[3];
		mTextureStar[STAR_GOLD] = Utils.loadTexture(gl, mContext, R.drawable.star_gold);
		mTextureStar[STAR_SILVER] = Utils.loadTexture(gl, mContext, R.drawable.star_silver);
		mTextureStar[STAR_BRONZE] = Utils.loadTexture(gl, mContext, R.drawable.star_bronze);
		mTextureWrong = Utils.loadTexture(gl, mContext, R.drawable.x);
		// The flag only chooses which message atlas is loaded; both atlases are sliced the same
		// way in setSize.
		if (waitKeypress) {
		  mTextureString = Utils.loadTexture(gl, mContext, R.drawable.strings2);
		} else {
		  mTextureString = Utils.loadTexture(gl, mContext, R.drawable.strings);
		}
		mTextureCombo = Utils.loadTexture(gl, mContext, R.drawable.combo);
	}
	
	public void setKeyboardOffset(float offset) {
		mKeyboardOffset = offset;
	}
	
  /**
   * Must be called before drawParticles and again whenever the surface size changes, since it
   * rebuilds all geometry. keyboardY is the top of the keyboard, so height - keyboardY is the free
   * space above it.
   */
  public void setSize(float width, float height, float keyboardY) {
		// Sizes are relative to the width of the screen

		// Particle size: 4% the width
  	float particleSize = width / 25.0f;
  	// Wrong indicator size: a fifteenth of the width
  	float wrongSize = width / 15.0f;
  	// Speed when the star particle moves from the button to the top
  	mStarInitialSpeed = height * STAR_INITIAL_SPEED_NORM;
  	// Max speed variation when initializing the particles on each key
  	mStarMaxSpeedVariation = height * STAR_MAX_SPEED_VARIATION_NORM;
		// Gravity influence on stars that move upwards then down
  	mStarGravity = height * STAR_GRAVITY_NORM;
  	// Speed when the wrong indicator moves upwards
  	mWrongSpeed = height * WRONG_SPEED_NORM;
  	
  	// Star
  	float vertices[] = {
				-particleSize / 2.0f, -particleSize / 2.0f, 0.0f,  // 0. left-bottom
				particleSize / 2.0f, -particleSize / 2.0f, 0.0f,   // 1. right-bottom
				particleSize / 2.0f,  particleSize / 2.0f, 0.0f,   // 2. right-top
				-particleSize / 2.0f,  particleSize / 2.0f, 0.0f   // 3. left-top
		};
		short indices[] = { 0, 1, 2, 2, 3, 0 };
		float texCoords[] = { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };
	  mVerticesStar = Utils.ArrayToBuffer(vertices);
		mIndicesStar = Utils.ArrayToBuffer(indices);
		mTexCoordsStar = Utils.ArrayToBuffer(texCoords);
		mIndicesStarCount = indices.length;
		
  	// WRONG
		vertices = new float[] {
				-wrongSize / 2.0f, -wrongSize / 2.0f, 0.0f,  // 0. left-bottom
				wrongSize / 2.0f, -wrongSize / 2.0f, 0.0f,   // 1. right-bottom
				wrongSize / 2.0f,  wrongSize / 2.0f, 0.0f,   // 2. right-top
				-wrongSize / 2.0f,  wrongSize / 2.0f, 0.0f   // 3. left-top
		};
	  mVerticesWrong = Utils.ArrayToBuffer(vertices);
		mIndicesWrong = Utils.ArrayToBuffer(indices);
		mTexCoordsWrong = Utils.ArrayToBuffer(texCoords);
		mIndicesWrongCount = indices.length;
		
		// STRINGS
		// Size and position of the message sprite
		// the y position is calculated as a fraction of the
		// space above the keyboard: for example 0.375f means 37.5% up
		float stringHeight = (height - keyboardY) / 4.0f;
		float stringWidth = stringHeight * 4.0f;
		float stringY = keyboardY + (height - keyboardY) * 0.375f;
		float stringX = width / 2.0f - stringWidth / 2.0f;
		vertices = new float[] {
				stringX, stringY, 0.0f,  // 0. left-bottom
				stringX + stringWidth, stringY, 0.0f,   // 1. right-bottom
				stringX + stringWidth, stringY + stringHeight, 0.0f,   // 2. right-top
				stringX, stringY + stringHeight, 0.0f   // 3. left-top
		};
	  mVerticesString = Utils.ArrayToBuffer(vertices);
	  mIndicesString = Utils.ArrayToBuffer(indices);
	  /* the order of the elements in the texture atlas are
	   * - MISS
	   * - GOOD
	   * - GREAT
	   * - PERFECT
	   * this means that to get the message you simply have to change the y coordinate
	   * of the texture using mTexCoordsString[STRING_TYPE]
	   */
	  mTexCoordsString = new FloatBuffer[4];
	  texCoords = new float[] {
	  		0.0f, 0.75f,  // 0. left-bottom
	  		1.0f, 0.75f, // 1. right-bottom
	  		1.0f, 1.0f, // 2. right-top
	  		0.0f, 1.0f   // 3. left-top
	  };
	  // Each of the four buffers is created before the v values are shifted down by a quarter.
	  // Index 0 (MISS) therefore samples v 0.75 to 1.0, and index 3 (PERFECT) samples v 0 to 0.25.
	  for (int i = 0; i < 4; i++) {
		  mTexCoordsString[i] = Utils.ArrayToBuffer(texCoords);
		  // Modify the y values of the array
		  for (int j = 1; j < texCoords.length; j += 2) {
		    texCoords[j] -= 0.25f;
		  }
	  }
	  mIndicesStringCount = indices.length;
		
		// Size and position of the "combo" sprite
	  float comboHeight = (height - keyboardY) / 8.0f;
	  float comboWidth = comboHeight * 4.0f;
	  stringY = keyboardY + (height - keyboardY) * 0.625f;
	  stringX = width / 2.0f - comboWidth / 2.0f - comboHeight * 0.75f;
	  vertices = new float[] {
				stringX, stringY, 0.0f,  // 0. left-bottom
				stringX + comboWidth, stringY, 0.0f,   // 1. right-bottom
				stringX + comboWidth, stringY + comboHeight, 0.0f,   // 2. right-top
				stringX, stringY + comboHeight, 0.0f   // 3. left-top
		};
		mVerticesCombo = Utils.ArrayToBuffer(vertices);
		mIndicesCombo = Utils.ArrayToBuffer(indices);
		texCoords = new float[] {
				0.0f, 0.75f,  // 0. left-bottom
				1.0f, 0.75f, // 1. right-bottom
				1.0f, 1.0f, // 2. right-top
				0.0f, 1.0f   // 3. left-top
		};
	  mTexCoordsCombo = Utils.ArrayToBuffer(texCoords);
	  mIndicesComboCount = indices.length;
	  
	  // Size and position of the number which is inside the "combo" sprite
	  float cnWidth = comboHeight;
	  float cnHeight = cnWidth;
	  // Digits are anchored at 80% of the combo width and at its vertical middle. The digit quad
	  // is centred vertically on that point, so scaling in drawParticles grows it around its left
	  // middle edge.
	  mComboNumberOriginY = stringY + comboHeight / 2.0f;
	  mComboNumberOriginX = stringX + comboWidth * 0.8f;
	  vertices = new float[] {
				0, -cnHeight / 2.0f, 0.0f,  // 0. left-bottom
				cnWidth, -cnHeight / 2.0f, 0.0f,   // 1. right-bottom
				cnWidth, cnHeight / 2.0f, 0.0f,   // 2. right-top
				0, cnHeight / 2.0f, 0.0f   // 3. left-top
		};
	  texCoords = new float[] {
				0.0f, 0.5f,  // 0. left-bottom
				0.25f, 0.5f, // 1. right-bottom
				0.25f, 0.75f, // 2. right-top
				0.0f, 0.75f   // 3. left-top
		};
	  // Each later digit position is shifted right by half a digit width, so neighbouring digits
	  // overlap by half.
	  for (int i = 0; i < mVerticesComboNumber.length; i++) {
		  mVerticesComboNumber[i] = Utils.ArrayToBuffer(vertices);
		  for (int j = 0; j < vertices.length; j += 3) {
		    vertices[j] += cnWidth * 0.5f;
		  }
	  }
	  mIndicesComboNumber = Utils.ArrayToBuffer(indices);
	  // The digit atlas is read as a grid of quarter cells, four per row, starting at v 0.5 and
	  // moving down. Digits 0-3 come from the first row, 4-7 from the second and 8-9 from the
	  // third; the index check skips the last two cells.
	  for (int i = 0; i < 3; i++) {
	    for (int j = 0; j < 4; j++) {
	      if (i * 4 + j < mTexCoordsComboNumber.length) {
		      mTexCoordsComboNumber[i * 4 + j] = Utils.ArrayToBuffer(texCoords);
		      for (int k = 0; k < texCoords.length; k += 2) {
		        texCoords[k] += 0.25f;
		      }
	      }
	    }
	    for (int k = 1; k < texCoords.length; k += 2) {
	    	texCoords[k] -= 0.25f;
	    }
	    // After a row the u values have run past 1.0, so the left u coordinates (indices 0 and 6)
	    // and the right ones (2 and 4) go back to the first column.
	    texCoords[6] = 0.0f;
	    texCoords[0] = 0.0f;
	    texCoords[4] = 0.25f;
	    texCoords[2] = 0.25f;
	  }
	  mIndicesComboNumberCount = indices.length;
	}

	/**
	 * Fills the first free slots in index order with up to count stars. Any stars beyond the free
	 * slots are dropped.
	 */
	public void addStars(float x, float y, int color, int count) {
		for (int i = 0; i < STAR_COUNT; i++) {
			if (mStarColor[i] < 0) {
				mStarColor[i] = color;
				mStarPosVel[0][i] = mKeyboardOffset + x;
				mStarPosVel[1][i] = y;
				// Math.random returns values in [0,1), so vx lies in (-var, var] and vy in
				// (initial - var, initial + var]. With height 800 that is about (-0.133, 0.133]
				// and (0.367, 0.633].
				mStarPosVel[2][i] = mStarMaxSpeedVariation - ((float) Math.random() * mStarMaxSpeedVariation * 2.0f);
				mStarPosVel[3][i] = mStarInitialSpeed + mStarMaxSpeedVariation - ((float) Math.random() * mStarMaxSpeedVariation * 2.0f);
				count--;
				if (count <= 0) break;
			}
		}
	}
	
	/**
	 * Takes only the first free slot; when all twenty slots are busy the call does nothing.
	 */
	public void addWrong(float x, float y) {
		for (int i = 0; i < WRONG_COUNT; i++) {
			if (mWrongAge[i] < 0) {
				mWrongAge[i] = 0;
				mWrongPos[0][i] = mKeyboardOffset + x;
				mWrongPos[1][i] = y;
				break;
			}
		}
	}
	
	public void setString(int type) {
    mStringAge = 0;
    mStringMessage = type;
	}
	
	/**
	 * Restarts the combo display and splits the number into digit indices for the atlas; for
	 * example, 37 gives 3, 7, -1, -1. Only the first four digits of a longer number are kept.
	 */
	public void setCombo(int number) {
	  mComboAge = 0;
	  String n = Integer.toString(number);
	  for (int i = 0; i < mComboNumber.length; i++) {
	    if (i < n.length()) {
	      mComboNumber[i] = n.charAt(i) - '0';
	    } else {
	      mComboNumber[i] = -1;
	    }
	  }
	}
	
	/**
	 * Advances all live elements by delta, measured in the same time unit as the MAX_AGE
	 * constants.
	 */
	public void moveParticles(long delta) {
		for (int i = 0; i < STAR_COUNT; i++) {
			if (mStarColor[i] >= 0) {
				// Position moves with the old velocity before gravity is applied, a simple
				// per-frame Euler step. A star is freed once it falls below y 0.
				mStarPosVel[0][i] += delta * mStarPosVel[2][i];
				mStarPosVel[1][i] += delta * mStarPosVel[3][i];
				mStarPosVel[3][i] -= delta * mStarGravity;
				if (mStarPosVel[1][i] < 0) {
					mStarColor[i] = -1;
				}
			}
		}
		for (int i = 0; i < WRONG_COUNT; i++) {
			if (mWrongAge[i] >= 0) {
				mWrongAge[i] += delta;
				mWrongPos[1][i] += delta * mWrongSpeed;
				// The age check comes after the move, so an X is drawn for ages up to and
				// including WRONG_MAX_AGE.
				if (mWrongAge[i] > WRONG_MAX_AGE) mWrongAge[i] = -1;
			}
		}
		if (mStringAge >= 0) {
		  mStringAge += delta;
		  if (mStringAge > STRING_MAX_AGE) mStringAge = -1;
		}
		if (mComboAge >= 0) {
		  mComboAge += delta;
		  if (mComboAge > COMBO_MAX_AGE) mComboAge = -1;
		}
	}
	
	public void drawParticles(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	  
    // STARS
	  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesStar);
	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsStar);
	  // Textures are rebound only when consecutive live stars differ in color, which saves binds
	  // when a burst fills neighbouring slots with one color.
	  int lastColor = -1;
		for(int i = 0; i < STAR_COUNT; i++) {
			if (mStarColor[i] >= 0) {
				if (mStarColor[i] != lastColor) {
					lastColor = mStarColor[i];
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureStar[lastColor]);
				}
	      // Resetting the matrix before each translate stops translations from piling up between
	      // particles.
	      gl.glLoadIdentity();
	      gl.glTranslatef(mStarPosVel[0][i] - mKeyboardOffset, mStarPosVel[1][i], 0);
	      gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesStarCount, GL10.GL_UNSIGNED_SHORT, mIndicesStar);
			}
	  }
		
		// WRONG
	  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesWrong);
	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsWrong);
	  gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureWrong);
		for(int i = 0; i < WRONG_COUNT; i++) {
			if (mWrongAge[i] >= 0) {
				// The mark is opaque for the first half of its life and then fades linearly. At
				// age 750 of 1000, alpha is (1000-750)*2/1000 = 0.5.
				if (mWrongAge[i] > WRONG_MAX_AGE / 2) {
	        gl.glColor4f(1.0f, 1.0f, 1.0f, (WRONG_MAX_AGE - mWrongAge[i]) * 2.0f / WRONG_MAX_AGE);
				}
			else {
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			gl.glLoadIdentity();
	    gl.glTranslatef(mWrongPos[0][i] - mKeyboardOffset, mWrongPos[1][i], 0);
	    gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesWrongCount, GL10.GL_UNSIGNED_SHORT, mIndicesWrong);
			}
	  }
		
		// STRING
	  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesString);
	  // The pointers and texture are set even when the message is hidden. mStringMessage selects
	  // the atlas row, so it must be one of the STRING_ constants.
	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsString[mStringMessage]);
	  gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureString);
		if (mStringAge >= 0) {
			if (mStringAge > STRING_MAX_AGE / 2) {
        gl.glColor4f(1.0f, 1.0f, 1.0f, (STRING_MAX_AGE - mStringAge) * 2.0f / STRING_MAX_AGE);
			}
		else {
      gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glLoadIdentity();
    gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesStringCount, GL10.GL_UNSIGNED_SHORT, mIndicesString);
		}
		
		// COMBO
	  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesCombo);
	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsCombo);
	  gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureCombo);
		if (mComboAge >= 0) {
			if (mComboAge > COMBO_MAX_AGE / 2) {
        gl.glColor4f(1.0f, 1.0f, 1.0f, (COMBO_MAX_AGE - mComboAge) * 2.0f / COMBO_MAX_AGE);
			}
		else {
      gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glLoadIdentity();
    gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesComboCount, GL10.GL_UNSIGNED_SHORT, mIndicesCombo);
		
    // COMBO NUMBER
    for (int i = 0; i < mComboNumber.length; i++) {
      if (mComboNumber[i] >= 0) {
      	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesComboNumber[i]);
      	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordsComboNumber[mComboNumber[i]]);
  	  	gl.glLoadIdentity();
  	  	gl.glTranslatef(mComboNumberOriginX, mComboNumberOriginY, 0);
  	  	// This is a pop effect: the scale falls from 2 at age 0 to 1.5 at age 250 and reaches 1 at
  	  	// age 500, after which no scaling is applied.
  	  	if (mComboAge < 500.0f) {
  	  		float scale = 1.0f + (500.0f - mComboAge) / 500.0f;
  	  		gl.glScalef(scale, scale, 1.0f);
  	  	}
  	    gl.glDrawElements(GL10.GL_TRIANGLES, mIndicesComboNumberCount, GL10.GL_UNSIGNED_SHORT, mIndicesComboNumber);
      }
    }
		}
		// Opaque white is restored so that later drawing is not tinted by the last fade.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
