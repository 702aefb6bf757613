package com.ix47.renvonix.ImageProcessor;

/**
 * A sampled pixel of the test strip image: its position and colour components.
 */
public class Pixel {

	private int mX;
	private int mY;
	private int mRed;
	private int mGreen;
	private int mBlue;

	public Pixel(int x, int y, int red, int green, int blue) {
		mX = x;
		mY = y;
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getRed() {
		return mRed;
	}

	public int getGreen() {
		return mGreen;
	}

	public int getBlue() {
		return mBlue;
	}
}
