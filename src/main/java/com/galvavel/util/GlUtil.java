/*
 * Static GL ES 2.0 helpers: a device capability check, adding a GLSurfaceView to a layout, and the
 * compile and link steps that GlProgram runs in order (vertex shader, fragment shader, then
 * program). Each compile step throws GlException instead of returning 0, so callers never get an
 * invalid handle back. recycleProgram deletes all three objects again.
 */
package com.galvavel.util;

import static android.opengl.GLES20.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.widget.LinearLayout;

import com.galvavel.util.log.Logger;

public class GlUtil {

	private static final Logger logger = Logger.getLogger(GlUtil.class);
	
	public static void assertGl2(Activity activity) throws GlException {
		final ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0, and
		// 0x30000 passes as well.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		if (!supportsEs2) {
			throw new GlException("Device does not support GL V2");
		}
	}

	public static void addGlView(Activity activity, int layoutId,
			GLSurfaceView glSurfaceView) {
		// The id must name a LinearLayout or the cast fails; the GL view fills that layout in both
		// directions.
		final LinearLayout glLayout = (LinearLayout) activity
				.findViewById(layoutId);
		LinearLayout.LayoutParams glParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		glLayout.addView(glSurfaceView, glParams);
	}

	public static int compileProgramFromHandles(Context context,
			int vertexShaderHandle, int fragmentShaderHandle)
			throws GlException {
		// Create a new program object
		int programHandle = glCreateProgram();

		// glCreateProgram returns 0 on failure, which skips straight to the exception below.
		if (programHandle != 0) {
			// Bind the vertex shader
			glAttachShader(programHandle, vertexShaderHandle);

			// Bind the fragment shader
			glAttachShader(programHandle, fragmentShaderHandle);

			// a_Position
			glBindAttribLocation(programHandle, 0, "a_Position");
			
			// a_Color
			glBindAttribLocation(programHandle, 1, "a_Color");

			// Link the two shaders together into a program
			glLinkProgram(programHandle);

			// Get link status.
			final int[] linkStatus = new int[1];
			glGetProgramiv(programHandle, GL_LINK_STATUS, linkStatus, 0);

			// Check the link status.
			if (linkStatus[0] == 0) {
				// A program that fails to link is deleted and set to 0, so the single check below
				// throws; the shaders it was given are left to the caller.
				glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		if (programHandle == 0) {
			throw new GlException("Error creating program.");
		} else {
			return programHandle;
		}
	}

	public static int compileFragmentShader(Context context,
			int resourceIdFragment) throws GlException {
		// Load in the fragment shader.
		int fragmentShaderHandle = glCreateShader(GL_FRAGMENT_SHADER);

		if (fragmentShaderHandle == 0) {
			throw new GlException("Error creating fragment shader.");
		}

		// Pass in the shader source.
		final String fragmentShader = RawResourceReader
				.readTextFileFromRawResource(context, resourceIdFragment);
		glShaderSource(fragmentShaderHandle, fragmentShader);

		// Compile the shader.
		glCompileShader(fragmentShaderHandle);

		// Get the compilation status.
		final int[] compileStatus = new int[1];
		glGetShaderiv(fragmentShaderHandle, GL_COMPILE_STATUS, compileStatus, 0);

		// If the compilation failed, delete the shader.
		if (compileStatus[0] == 0) {
			// The info log is read before glDeleteShader, since it cannot be fetched from a
			// deleted shader.
			String log = GLES20.glGetShaderInfoLog(fragmentShaderHandle);
			glDeleteShader(fragmentShaderHandle);
			logger.error("Status == 0, detail = " + log);
			fragmentShaderHandle = 0;
		}

		if (fragmentShaderHandle == 0) {
			throw new GlException("Error compiling fragment shader.");
		} else {
			return fragmentShaderHandle;
		}
	}

	public static int compileVertexShader(Context context,
			int resourceIdVertex) throws GlException {
		// Load in the vertex shader.
		int vertexShaderHandle = glCreateShader(GL_VERTEX_SHADER);

		if (vertexShaderHandle == 0) {
			throw new GlException("Error creating vertex shader.");
		}

		// Pass in the shader source.
		String vertexShader = RawResourceReader.readTextFileFromRawResource(
				context, resourceIdVertex);

		glShaderSource(vertexShaderHandle, vertexShader);

		// Compile the shader.
		glCompileShader(vertexShaderHandle);

		// Get the compilation status.
		final int[] compileStatus = new int[1];
		glGetShaderiv(vertexShaderHandle, GL_COMPILE_STATUS, compileStatus, 0);

		// If the compilation failed, delete the shader.
		if (compileStatus[0] == 0) {
			glDeleteShader(vertexShaderHandle);
			vertexShaderHandle = 0;
		}

		if (vertexShaderHandle == 0) {
			throw new GlException("Error compiling vertex shader.");
		} else {
			return vertexShaderHandle;
		}
	}

	public static void recycleProgram(int programHandle, int vertexShaderHandle, int fragmentShaderHandle) {
		// Under GL ES, shaders still attached to a program are only flagged for deletion and are
		// freed once that program is deleted next.
		glDeleteShader(vertexShaderHandle);
		glDeleteShader(fragmentShaderHandle);
		glDeleteProgram(programHandle);
	}

}
