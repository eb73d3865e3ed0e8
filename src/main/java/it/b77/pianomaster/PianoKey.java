/*
 * Holds one keyboard key's fixed data (WHITE or BLACK color, MIDI number, name, horizontal offset)
 * together with its changeable pressed flag and pointer id.
 */
package it.b77.pianomaster;

public class PianoKey {
	public static final int WHITE = 0;
	public static final int BLACK = 1;
	
	private int color, midiNumber;
	private String name;
	private float xOffset;
	private boolean pressed;
	/**
	 * The constructor does not set this, so it reads 0 until setPointerId is called.
	 */
	private int pointerId;
	
	public PianoKey(int color, int midiNumber, String name, float xOffset) {
		this.color = color;
		this.midiNumber = midiNumber;
		this.name = name;
		this.xOffset = xOffset;
		this.pressed = false;
	}

	public int getColor() {
		return color;
	}

	public int getMidiNumber() {
		return midiNumber;
	}

	public String getName() { 
		return name;
	}

	public float getxOffset() {
		return xOffset;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public void setPointerId(int pointerId) {
		this.pointerId = pointerId;
	}
	
	public int getPointerId() {
		return pointerId;
	}
}
