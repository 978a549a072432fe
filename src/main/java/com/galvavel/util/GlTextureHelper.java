/*
 * Creates and deletes 2D textures through OpenGL ES 2.0 on the GL context current on the calling
 * thread; recycleTexture takes the handle that loadTexture returns.
 */
package com.galvavel.util;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

public class GlTextureHelper {
	/**
	 * Uploads the bitmap as a 2D texture with linear filters and clamp-to-edge; the bitmap is not
	 * recycled.
	 */
	public static int loadTexture(Bitmap bitmap) throws GlException {
		final int[] textureHandle = new int[1];
		glGenTextures(1, textureHandle, 0);
		// Zero is never a valid texture name, so it means no name was generated.
		if (textureHandle[0] == 0) {
			throw new GlException("Error generating texture handle.");
		}
		// Binding first makes the parameter and upload calls below apply to this new texture,
		// which stays bound afterwards.
		glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		// Uploads as mip level 0 with no border, with format and type taken from the bitmap.
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		return textureHandle[0];
	}

	public static void recycleTexture(int textureHandle) {
		glDeleteTextures(1, new int[] { textureHandle }, 0);
	}
}
