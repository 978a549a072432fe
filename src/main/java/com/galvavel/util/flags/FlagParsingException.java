package com.galvavel.util.flags;

/**
 * This class defines an exception during the parsing of flags.
 */
public class FlagParsingException extends Exception 
{
	/**
	 * The message names the flag or text that could not be parsed.
	 */
	public FlagParsingException( String message )
	{
		super( message );
	}
}
