package com.galvavel.util.flags;

import java.util.HashMap;

/**
 * This class parses command line arguments.
 */
public class FlagParser 
{
	private HashMap<String, String> map = new HashMap<String, String>();
	
	public FlagParser( String[] args ) throws FlagParsingException
	{
		// Arguments are read as key/value pairs, so "-w 640 -h 480" gives w=640 and h=480. A value
		// starting with '-' is still taken as a value.
		for( int i = 0; i < args.length; i += 2 )
		{
			String key   = args[ i     ];
			// A trailing key without a value maps to null.
			String value = i + 1 < args.length ? args[ i + 1 ] : null;
			
			if( !key.startsWith( "-" ) )
				throw new FlagParsingException( "Cannot parse flag key " + key );
			
			// The leading '-' is removed from the key. A repeated key keeps the last value given.
			map.put( key.substring( 1 ), value );
		}
	}
	
	/**
	 * This method gets the string of the parsed value.
	 * @param key the key of the value.
	 * @return the string representing the value.
	 */
	String getString( String key ) throws FlagParsingException 
	{
		return map.get( key );
	}
	
	/**
	 * This method gets the integer of the parsed value.
	 * @param key the key of the value.
	 * @return the integer representing the value.
	 */
	Integer getInt( String key ) throws FlagParsingException 
	{
		String value = map.get( key );
		Integer anInt;
		
		try {
			// A missing key passes null to the parser, which throws NumberFormatException, so it
			// is reported as a parse failure.
			anInt = Integer.parseInt( value );
		}
		catch (NumberFormatException e) 
		{
			throw new FlagParsingException( "Cannot parse number " + value );
		}
		
		return anInt;
	}
	
	/**
	 * This method gets the long of the parsed value.
	 * @param key the key of the value.
	 * @return the long representing the value.
	 */
	Long getLong( String key ) throws FlagParsingException
	{
		String value = map.get( key );
		Long aLong;
		
		try {
			aLong = Long.parseLong( value );
		}
		catch( NumberFormatException e ) 
		{
			throw new FlagParsingException( "Cannot parse number " + value );
		}
		
		return aLong;
	}
}
