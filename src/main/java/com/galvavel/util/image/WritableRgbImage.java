package com.galvavel.util.image;

import com.galvavel.util.log.Logger;

/**
 * Holds one ARGB frame and judges whether it differs enough from another frame.
 */
public class WritableRgbImage 
{
	private static final Logger logger = Logger.getLogger( WritableRgbImage.class );
	
	// Total Pixel change threshold.
	private static final double TOTAL_COUNT_CHANGE_THRESHOLD = 0.002; 
	
	// Total RGB change threshold.
	private static final double TOTAL_RGB_CHANGE_THRESHOLD   = 0.001;
	
	// Per pixel change threshold.
	private static final int    PIXEL_RGB_CHANGE_THRESHOLD  = 25;
	
	/** This is the space to place the conversion to RGB directly. */
	private int[]   rgbArray;
	
	/** This is the width of the allocate image. */
	private int width;
	
	/** This is the height of the allocated image. */
	private int height;
	
	/**
	 * This method allocates the RGB array for the given size, reusing
	 * the existing array when its length matches.
	 * 
	 * @param width the image width.
	 * @param height the image height.
	 * @return the RGB array.
	 */
	public int[] initRgbArray( int width, int height )
	{
		// The array is reused only when the pixel count matches, so a 640x480 array also serves a
		// 480x640 frame. Contents are not cleared when it is reused.
		if( rgbArray == null || rgbArray.length != width * height )
			rgbArray = new int[ width * height ];

		this.width  = width;
		this.height = height;
		
		return rgbArray;
	}
	
	/**
	 * This method deplicates the content of this image onto another.
	 * 
	 * @param dest the destination image.
	 */
	public void copyInto( WritableRgbImage dest )
	{
		int[] destArray = dest.initRgbArray( width, height );
		
		// This image must already be in use; it is copied with its own width and height.
		System.arraycopy( rgbArray, 0, destArray, 0, rgbArray.length );
	}
	
	/**
	 * This method check if the size of the image is the same as the other image.
	 * @param other the other image.
	 * @return true if they are the same.
	 */
	public boolean isSizeSame( WritableRgbImage other ) 
	{
		return( width == other.width && height == other.height );
	}
	
	/**
	 * Returns true if the image diff changed too much.
	 * @param otherImage the other image.
	 * @return true if the difference changed too much.
	 */
	public boolean pixelChangedTooMuch( WritableRgbImage otherImage )
	{
		boolean over;
		
		// A null compare performance as if pixel changed too much.
		if( otherImage == null || !otherImage.isInUse() )
			over = true;
		else if( width != otherImage.width )
			over = true;
		else if( height != otherImage.height )
			over = true;
		else
		{
			int diffCount = 0;
			long totalR = 0, totalG = 0, totalB = 0, deltaR = 0, deltaG = 0, deltaB = 0;
			
			for( int i = 0; i < rgbArray.length; i++ )
			{
				int myPixel = rgbArray[ i ];
				int myR        = ColorUtil.red( myPixel );
				int myG      = ColorUtil.green( myPixel );
				int myB       = ColorUtil.blue( myPixel );
				
				int otherPixel  = otherImage.rgbArray[ i ];
				int otherR         = ColorUtil.red( otherPixel );
				int otherG       = ColorUtil.green( otherPixel );
				int otherB        = ColorUtil.blue( otherPixel );
				
				totalR += myR;
				totalG += myG;
				totalB += myB;
				
				// rgbDiff drops channel differences under 25, so sensor noise does not count as
				// change.
				int deltaROnePix = rgbDiff( myR, otherR );
				int deltaGOnePix = rgbDiff( myG, otherG );
				int deltaBOnePix = rgbDiff( myB, otherB );
				
				// Check for change.
				if( deltaROnePix > 0 || deltaGOnePix > 0 || deltaBOnePix > 0 ) 
				{
					deltaR += deltaROnePix;
					deltaG += deltaGOnePix;
					deltaB += deltaBOnePix;
					diffCount++;
				}
			}

			// With 640x480 = 307200 pixels, the count threshold of 0.002 is reached at more than
			// 614 changed pixels.
			float diffCountPortion = diffCount * 1.0f / rgbArray.length;
			// This is a ratio to the current frame's brightness. An all-black frame gives a zero
			// divisor, so the result is NaN or Infinity: NaN compares false, Infinity compares
			// true.
			float diffRgbPortion   = ( deltaR + deltaG + deltaB ) * 1.0f / ( totalR + totalG + totalB );
			// This is a ratio to the largest possible total, 255 for each of three channels per
			// pixel, and it uses the same 0.001 threshold.
			float diffRgbPortionInMax  = ( deltaR + deltaG + deltaB ) * 1.0f / ( 255L * 3 * rgbArray.length );
			
			boolean countChangeOverThreadHold  = ( diffCountPortion > TOTAL_COUNT_CHANGE_THRESHOLD );
			boolean rgbChangeOverThreshold = ( diffRgbPortion > TOTAL_RGB_CHANGE_THRESHOLD );
			boolean rgbChangeOverTotalThreshold  = ( diffRgbPortionInMax > TOTAL_RGB_CHANGE_THRESHOLD );
			
			if( countChangeOverThreadHold || rgbChangeOverThreshold || rgbChangeOverTotalThreshold )
				over = true;
			else
				over = false;
			
			if( over )
				logger.info( "Over. Width = " + width + ", Height = " + height );
			else 
				logger.info( "Under. Width = " + width + ", Height = " + height );
			
			logger.info( "diffCountPortion=" + diffCountPortion + ", countChangeOverThreadHold=" + countChangeOverThreadHold );
			logger.info( "diffRgbPortion=" + diffRgbPortion + ", rgbChangeOverThreshold=" + rgbChangeOverThreshold );
			logger.info( "diffRgbMax=" + diffRgbPortionInMax + ", rgbChangeOverTotalThreshold" + rgbChangeOverTotalThreshold );
		}
		
		return over;
	}
	
	/**
	 * Returns the absolute difference, or 0 when it is below PIXEL_RGB_CHANGE_THRESHOLD.
	 */
	protected int rgbDiff( int myValue, int otherValue )
	{
		int delta;
		
		if( otherValue > myValue )
			delta = otherValue - myValue;
		else
			delta = myValue - otherValue;
		
		if( delta < PIXEL_RGB_CHANGE_THRESHOLD )
			delta = 0;
		
		return delta;
	}

	/**
	 * @return the width
	 */
	public int getWidth() 
	{
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() 
	{
		return height;
	}

	public int[] getRgbArray() 
	{
		return rgbArray;
	}
	
	/**
	 * An image counts as in use once initRgbArray has been called.
	 */
	public boolean isInUse()
	{
		return rgbArray != null;
	}
}
