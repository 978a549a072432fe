/*
 * Uploads a bitmap as a GL texture and keeps its handle and pixel size; the bitmap itself is
 * neither kept nor recycled here, so the caller still owns it.
 */
package com.galvavel.util;

import android.graphics.Bitmap;

public class GlLoadedTexture {
	
	private final int textureHandle;
	
	private final int width;
	private final int height;
	
	public GlLoadedTexture(Bitmap bitmap) throws GlException {
		textureHandle = GlTextureHelper.loadTexture(bitmap);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}
	
	public void recycle() {
		GlTextureHelper.recycleTexture(textureHandle);
	}

	public int getTextureHandle() {
		return textureHandle;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
}
