/*
 * Draws filled polygons with a color per vertex, using the color shader pair. Callers build a
 * buffer with allocateBuffer, write one vertex per fillBuffer call, and pass the buffer to
 * drawPolygon. drawPolygon points the position and color attributes at the interleaved data, sets
 * alpha and the matrix, and draws a triangle fan.
 */
package com.galvavel.util;

import static android.opengl.GLES20.*;

import android.content.Context;

import com.galvavel.androidUtil.R;
import com.galvavel.util.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlColorPolygonProgram extends GlProgram {

	private static final Logger logger = Logger.getLogger(GlColorPolygonProgram.class);
	
	private int mvpMatrixHandle;
	private int positionHandle;
	private int colorHandle;
	private int alphaHandle;	
	
	private static final int mBytesPerFloat = 4; 

    private static final int mPositionDataSize = 3;
    private static final int mColorDataSize = 4;
	
	private static final int mPositionOffset = 0;
	/**
	 * Color starts after the three position floats, so each vertex is x y z r g b a and the stride
	 * is 7 × 4 = 28 bytes.
	 */
	private static final int mColorOffset = mPositionOffset + mPositionDataSize;
	private static final int mStrideBytes = (mPositionDataSize + mColorDataSize) * mBytesPerFloat;
	
	public GlColorPolygonProgram(Context context) throws GlException {
		super(context, R.raw.color_vertex_shader, R.raw.color_fragment_shader);
		logger.info("Loaded polygon program " + programHandle);
		mvpMatrixHandle = glGetUniformLocation(programHandle, "u_MVPMatrix");
		positionHandle = glGetAttribLocation(programHandle, "a_Position");
		colorHandle = glGetAttribLocation(programHandle, "a_Color");
		alphaHandle = glGetUniformLocation(programHandle, "u_alpha");
	}
	
	/**
	 * Sizes for countVertices * 7 floats; 4 gives 28 floats, 112 bytes. GL
	 * reads it directly, so it is a direct buffer in native order.
	 */
	public static FloatBuffer allocateBuffer(int countVertices) {
		final int chunk = (mPositionDataSize + mColorDataSize);
		return ByteBuffer
				.allocateDirect(countVertices * chunk * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Appends at the buffer's current position and advances it by seven floats, so vertices must
	 * be written in drawing order; drawPolygon sets the position itself before reading.
	 */
	public static void fillBuffer(FloatBuffer glBuffer, float x, float y, float z, float r, float g, float b, float a) {
		glBuffer.put(x);
		glBuffer.put(y);
		glBuffer.put(z);
		glBuffer.put(r);
		glBuffer.put(g);
		glBuffer.put(b);
		glBuffer.put(a);
	}
	
	public void drawPolygon(FloatBuffer glBuffer, float[] mvpMatrix, int countVertices, int alpha) {
		use();
		
        // Pass in the position information
		glBuffer.position(mPositionOffset);
		glVertexAttribPointer(positionHandle, mPositionDataSize, GL_FLOAT, false, mStrideBytes, glBuffer);
                
        glEnableVertexAttribArray(positionHandle);        
        
        // Pass in the color information
		glBuffer.position(mColorOffset);
        glVertexAttribPointer(colorHandle, mColorDataSize, GL_FLOAT, false, mStrideBytes, glBuffer);        
        
        glEnableVertexAttribArray(colorHandle);          
        
        // alpha runs from 0 to 255 and becomes 0.0 to 1.0; for example, 128 gives about 0.502.
        glUniform1f(alphaHandle, alpha / 255.0f);
        		
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);        

        // A fan shares its first vertex, so 4 vertices give 2 triangles.
        glDrawArrays(GL_TRIANGLE_FAN, 0, countVertices);
        
	}
	
}
