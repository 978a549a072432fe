/*
 * Renders one character as bold text into a bitmap, uploads it as a texture, and keeps a
 * four-vertex quad the size of the bitmap, centered on the origin. The quad is ready for
 * GlTextureProgram drawing with this texture's handle.
 */
package com.galvavel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.FloatBuffer;

public class GlLoadedFontTexture {

	private int width;
	private int height;
	private int textureHandle;
	private FloatBuffer glBuffer;

	public GlLoadedFontTexture(int pixels, int color, char c) throws GlException {
		Bitmap bitmap = textAsBitmap("" + c, pixels, color);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		textureHandle = GlTextureHelper.loadTexture(bitmap);
		// The bitmap is not used after loadTexture and is freed here; its width and height were
		// read just before.
		bitmap.recycle();

		glBuffer = GlTextureProgram.allocateBuffer(4);
		// Corners run bottom-left, bottom-right, top-right, top-left for the fan, and v is 1 at
		// the bottom because bitmap rows run from the top down.
		GlTextureProgram.fillBuffer(glBuffer, -width / 2.0f, -height / 2.0f, 0, 0, 1);
		GlTextureProgram.fillBuffer(glBuffer, width / 2.0f, -height / 2.0f, 0, 1, 1);
		GlTextureProgram.fillBuffer(glBuffer, width / 2.0f, height / 2.0f, 0, 1, 0);
		GlTextureProgram.fillBuffer(glBuffer, -width / 2.0f, height / 2.0f, 0, 0, 0);
	}
	
	public void recycle() {
		GlTextureHelper.recycleTexture(textureHandle);
	}

	public int getTextureHandle() {
		return textureHandle;
	}
	
	public FloatBuffer getBuffer() {
		return glBuffer;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private static Bitmap textAsBitmap(String text, float textSize,
			int textColor) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		int width = (int) (paint.measureText(text) + 0.5f); // round
		// With ascent −28.3 and descent 7.4, baseline is (int)(28.3 + 0.5) = 28 and height is
		// (int)(28 + 7.4 + 0.5) = 35.
		int baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Color 0 is fully transparent, so only the glyph shows in the texture.
		image.eraseColor(0);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

}
