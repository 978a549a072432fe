/*
 * Draws textured polygons with the texture shader pair. Callers allocate a buffer, write five
 * floats per vertex with fillBuffer, and pass the buffer with a texture handle to drawRect or
 * drawPolygon. Those methods bind the attributes, put the texture on unit 0, set alpha and the
 * matrix, and draw a triangle fan.
 */
package com.galvavel.util;

import static android.opengl.GLES20.*;

import android.content.Context;

import com.galvavel.androidUtil.R;
import com.galvavel.util.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTextureProgram extends GlProgram {

	private static final Logger logger = Logger.getLogger(GlTextureProgram.class);
	
	private int mvpMatrixHandle;
	private int positionHandle;
	private int texCoordinateHandle;
	private int texHandle;
	private int alphaHandle;	
			
	
	private static final int mBytesPerFloat = 4; 

    private static final int mPositionDataSize = 3;
    private static final int mTexPositionSize = 2;
	
	private static final int mPositionOffset = 0;
	private static final int mTexPositionOffset = mPositionOffset + mPositionDataSize;
	/**
	 * Each vertex is x y z u v, so texture coordinates start at float 3 and the stride is 5 × 4 =
	 * 20 bytes.
	 */
	private static final int mStrideBytes = (mPositionDataSize + mTexPositionSize) * mBytesPerFloat;

	public GlTextureProgram(Context context) throws GlException {
		super(context, R.raw.simple_tex_vertex_shader, R.raw.simple_tex_fragment_shader);
		logger.info("Loaded texture program " + programHandle);
		mvpMatrixHandle = glGetUniformLocation(programHandle, "u_MVPMatrix");
		positionHandle = glGetAttribLocation(programHandle, "a_Position");
		texCoordinateHandle = glGetAttribLocation(programHandle, "a_TexCoordinate");
		texHandle = glGetUniformLocation(programHandle, "u_Texture");
		alphaHandle = glGetUniformLocation(programHandle, "u_alpha");
	}
	
	/**
	 * Four vertices need 4 × 5 × 4 = 80 bytes; the buffer is direct and in native byte order
	 * because GL reads its memory as it is.
	 */
	public static FloatBuffer allocateBuffer(int countVertices) {
		final int chunk = (mPositionDataSize + mTexPositionSize);
		return ByteBuffer
				.allocateDirect(countVertices * chunk * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Appends at the current position and advances it by five floats; drawPolygon repositions the
	 * buffer before reading it.
	 */
	public static void fillBuffer(FloatBuffer glBuffer, float x, float y, float z, float u, float v) {
		glBuffer.put(x);
		glBuffer.put(y);
		glBuffer.put(z);
		glBuffer.put(u);
		glBuffer.put(v);	
	}
	
	public void drawRect(FloatBuffer glBuffer, float[] mvpMatrix, int textureHandle, int alpha) {
		// Expects exactly four vertices, which the fan draws as two triangles.
		drawPolygon(glBuffer, mvpMatrix, 4, textureHandle, alpha);
	}
	
	public void drawPolygon(FloatBuffer glBuffer, float[] mvpMatrix, int countVertices, int textureHandle, int alpha) {
		use();
		
        // Pass in the position information
		glBuffer.position(mPositionOffset);
		glVertexAttribPointer(positionHandle, mPositionDataSize, GL_FLOAT, false, mStrideBytes, glBuffer);
        
        glEnableVertexAttribArray(positionHandle);        
        
        // Pass in the texture information
		glBuffer.position(mTexPositionOffset);
		glVertexAttribPointer(texCoordinateHandle, mTexPositionSize, GL_FLOAT, false, mStrideBytes, glBuffer);        
        glEnableVertexAttribArray(texCoordinateHandle);        

		// Set the active texture unit to texture unit 0.
		glActiveTexture(GL_TEXTURE0);

		// Bind the texture to this unit.
		glBindTexture(GL_TEXTURE_2D, textureHandle);

		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		glUniform1i(texHandle, 0);
		
		// alpha runs from 0 to 255 and becomes 0.0 to 1.0; for example, 255 gives 1.0.
		glUniform1f(alphaHandle, alpha / 255.0f);
        		
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);        
        glDrawArrays(GL_TRIANGLE_FAN, 0, countVertices);
        
	}
	
}
