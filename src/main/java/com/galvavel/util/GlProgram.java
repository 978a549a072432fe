/*
 * Compiles a vertex and a fragment shader from raw resources and links them into a program.
 * Subclasses read programHandle to look up their attributes and uniforms and call use before
 * drawing, and recycle deletes all three GL objects.
 */
package com.galvavel.util;

import android.content.Context;
import android.opengl.GLES20;

public class GlProgram {
	
	private final int vertexShaderHandle;
	private final int fragmentShaderHandle;
	protected final int programHandle;

	public GlProgram(Context context, int resourceIdVertex, int resourceIdFragment) throws GlException {
		vertexShaderHandle = GlUtil.compileVertexShader(context, resourceIdVertex);
		fragmentShaderHandle = GlUtil.compileFragmentShader(context, resourceIdFragment);
		programHandle = GlUtil.compileProgramFromHandles(context, vertexShaderHandle, fragmentShaderHandle);
	}
	
	public void use() {
		// Start using the shader		
        GLES20.glUseProgram(programHandle);			
	}
	
	public void recycle() {
		GlUtil.recycleProgram(programHandle, vertexShaderHandle, fragmentShaderHandle);
	}
	
}
