/*
 * Extracts 8-bit channels from packed pixel ints by shifting and masking with 0xff.
 */
package com.galvavel.util.image;

/**
 * Channels of an 0xAARRGGBB pixel.
 */
public class ColorUtil {
	public static int red(int pixel) {
		// 0xFF3366CC gives 0x33.
		return (pixel >> 16) & 0xff;
	}

	public static int green(int pixel) {
		return (pixel >> 8) & 0xff;
	}

	public static int blue(int pixel) {
		return pixel & 0xff;
	}
}
