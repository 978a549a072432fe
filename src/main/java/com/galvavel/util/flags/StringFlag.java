/*
 * Looks up one flag by key in a FlagParser and substitutes the default whenever the parsed value
 * is null.
 */
package com.galvavel.util.flags;

public class StringFlag 
{
	private String key;
	private String defaultValue;
	
	public StringFlag( String key, String defaultValue ) 
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	public StringFlag( String key )
	{
		this( key, null );
	}
	
	public String getValue( FlagParser parser ) throws FlagParsingException 
	{
		String value = parser.getString( key );
		
		if( value == null )
		{
			// A null default makes the flag required, so a missing or valueless flag throws here.
			if( defaultValue == null )
				throw new FlagParsingException( "Cannot get value for " + key );
			
			value = defaultValue;
		}
		
		return value;
	}
}
