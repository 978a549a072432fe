package com.galvavel.util.image;

public class WritableYuvImage 
{
	/** This is the YUV 420 SP image content. */
	private byte[] yuv420sp;
	
	/** This is the width of the allocate image. */
	private int width;
	
	/** This is the height of the allocated image. */
	private int height;
	
	public void copyContent( byte[] bytes, int width, int height )
	{
		// The buffer is reused when the byte length matches. Unlike reuseContent, the caller may
		// change its own array afterwards without affecting this image.
		if( yuv420sp == null || yuv420sp.length != bytes.length )
			yuv420sp = new byte[ bytes.length ];

		this.width  = width;
		this.height = height;

		System.arraycopy( bytes, 0, yuv420sp, 0, bytes.length );
	}
	
	public void reuseContent( byte[] bytes, int width, int height )
	{
		// This keeps the caller's array without copying it, so later writes to that array change
		// this image.
		yuv420sp   = bytes;

		this.width  = width;
		this.height = height;
	}
		
	/**
	 * This method decodes the Y, U, and V values of the YUV 420 SP buffer into an RGB image.
	 * 
	 * @param image
	 *            the outgoing RGB image
	 */
	public void decodeYUV420SP( WritableRgbImage image )
	{
		final int frameSize = width * height;
		
		int[] rgb = image.initRgbArray( width, height );
		
		int yp = 0;
		
		for( int j = 0; j < height; j++ ) 
		{
			// In YUV 420 SP, the interleaved chroma plane follows the width*height luma bytes.
			// Each row of chroma serves two luma rows, so the row index j is halved.
			int uvp = frameSize + ( j >> 1 ) * width, u = 0, v = 0;
			
			for( int i = 0; i < width; i++, yp++ ) 
			{
				int y = ( 0xff & ( (int) yuv420sp[ yp ] ) ) - 16;
				
				if( y < 0 ) y = 0;
				
				// One V,U byte pair (V first) is shared by two horizontal pixels.
				if( ( i & 1 ) == 0) 
				{
					v = ( 0xff & yuv420sp[ uvp++ ] ) - 128;
					u = ( 0xff & yuv420sp[ uvp++ ] ) - 128;
				}

				// These are the color conversion coefficients scaled by 1024. For example,
				// 1192/1024 ≈ 1.164.
				int y1192 = 1192 * y;
				int r = ( y1192 + 1634 * v );
				int g = ( y1192 -  833 * v - 400 * u );
				int b = ( y1192 + 2066 * u );
				
				// Clamping to 262143 (18 bits) keeps each channel within 0..255 after the shift by
				// 10.
				if( r < 0 ) r = 0; else if( r > 262143) r = 262143;
				if( g < 0 ) g = 0; else if( g > 262143) g = 262143;
				if( b < 0 ) b = 0; else if( b > 262143) b = 262143;
				
				// Alpha is fully opaque. Shifting the 18-bit values left by 6, right by 2 and
				// right by 10 places the top 8 bits into the R, G and B positions.
				rgb[ yp ] = 
						( 0xff000000 ) | 
						( ( r << 6 ) & 0xff0000 ) | 
						( ( g >> 2 ) &   0xff00 ) | 
						( ( b >> 10) &     0xff );
			}
		}
	}
	
	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
}
