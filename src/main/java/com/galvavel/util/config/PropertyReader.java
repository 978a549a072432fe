package com.galvavel.util.config;

import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class provides a uniform method of reading properties.
 */
public class PropertyReader 
{
	/**
	 * A Logger's getLogger can return null here, so both error helpers below fall back to
	 * System.err when this field is null.
	 */
	private static final Logger logger = Logger.getLogger(PropertyReader.class);
	
	/** The prefix that marks the beginning of a variable.The prefix and the '}' char surrounds a variable. */
	private static final String DELIM_START = "${";
	
	/** The end character for a variable. */
	private static final char   DELIM_STOP  = '}';
	
	/** Caches the properties. */
	private HashMap<String, Properties> propertyMap = new HashMap<String, Properties>();

	/**
	 * This is a super class.
	 */
	protected PropertyReader() { }
	
	/**
	 * This method reads properties from a property file.
	 * 
	 * @param propertyName the name of the property to load.
	 * @return the properties represented by the property file.
	 */
	protected synchronized Properties getProperties( String propertyName ) throws PropertyReaderException
	{
		// Get the property.
		Properties properties = propertyMap.get( propertyName );
		
		// A file is read only once per reader instance; later calls return the same cached
		// Properties object, so changes made by one caller are seen by all others.
		if( properties == null )
		{
			properties = new Properties();

			// Open the property.
			InputStream stream = openProperty( propertyName );
			
			try 
			{
				properties.load( stream );
			} 
			catch( IOException ex ) 
			{
				error( "Cannot load from " + propertyName, ex );
				// When loading fails nothing is cached, so the next call tries to open and read
				// the file again.
				throw new PropertyReaderException( "Cannot load from " + propertyName );
			} 
			finally 
			{
				try 
				{
					// Closing runs even after a load failure. If close itself fails, its exception
					// replaces the one thrown by load.
					stream.close();
				} 
				catch( IOException e ) 
				{
					error( "Cannot close " + propertyName, e );
					throw new PropertyReaderException( "Cannot load " + propertyName );
				}
			}
			
			// Cache the properties.
			propertyMap.put( propertyName, properties );
		}
		
		return properties;
	}	
	
	/**
	 * This method gets an input stream for a property file on the class path.
	 * 
	 * @param propertyName the property file name.
	 * @return a stream to read the property file.
	 * @throws PropertyReaderException 
	 */
	protected InputStream openProperty( String propertyName ) throws PropertyReaderException
	{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		// The context class loader is used, so the lookup depends on the calling thread rather
		// than on this class.
		InputStream stream = classLoader.getResourceAsStream( propertyName );
		
		if( stream == null )
			throw new PropertyReaderException( "Cannot find file " + propertyName );	

		return stream;
	}
	
	/**
	 * This method gets an optional property.
	 * 
	 * @param properties the property contain the information.
	 * @return the property if available, the default value otherwise.
	 */
	protected static String getOptionalProperty( Properties properties, String param, String defaultValue )
	{
		// Get the property.
		String value = (String)properties.get( param );
		
		// Check for default.
		if( value == null ) value = defaultValue;
		
		// Get the value.
		return value;
	}
	
	/**
	 * This method gets an optional property.
	 * 
	 * @param properties the property contain the information.
	 * @return the property as a boolean if available, the default value otherwise.
	 */
	protected static boolean getOptionalProperty( Properties properties, String param, boolean defaultValue )
	{
		// Get the optional property.
		String value = getOptionalProperty( properties, param, Boolean.toString( defaultValue ) );
		
		// Convert the string to boolean.
		return Boolean.parseBoolean( value );
	}	
	
	/**
	 * This method gets an optional property.
	 * 
	 * @param properties the property contain the information.
	 * @return the property if available, null otherwise.
	 */
	protected static String getOptionalProperty( Properties properties, String param ) throws PropertyReaderException
	{
		// Get the property.
		String value = (String)properties.get( param );
		
		// Perform the substitution.
		if( value != null )
			value = substVars( value, properties );
		
		// Get the value.
		return value;
	}
	
	/**
	 * This method gets the required property.
	 * 
	 * @param properties the property contain the information.
	 * @return the property if available.
	 * @throws PropertyReaderException if the property is missing.
	 */
	protected static String getRequiredProperty( Properties properties, String param ) throws PropertyReaderException
	{
		// Get the property.
		String value = (String)properties.get( param );
		
		// Check for existence.
		if( value == null ) 
		{
			// All known keys are logged before throwing, to show what the file did contain when a
			// required key is missing.
			for( Object key : properties.keySet() )
			{
				logger.info( "Key = " + key );
			}
			throw new PropertyReaderException( "Missing configuration " + param );
		}
		
		// Perform the substitution.
		value = substVars( value, properties ); 
		
		// Get the value.
		return value;
	}
	
	/**
	 * This method reads a required property from a property file.
	 * @param propertyFileName the property file to read.
	 * @param param the property to get.
	 * @return the property value.
	 */
	protected String getRequiredProperty( String propertyFileName, String param ) throws PropertyReaderException
	{
		// Read the properties.
		Properties  properties  = getProperties( propertyFileName );
		
		// Get the property.
		return getRequiredProperty( properties, param );
	}
	
	/**
	 * This method reads an optional property from a property file.
	 * @param propertyFileName the property file to read.
	 * @param param the property to get.
	 * @param defaultValue the value used if the property is missing.
	 * @return the property value or the default value.
	 */
	protected String getOptionalProperty( String propertyFileName, String param, String defaultValue ) throws PropertyReaderException
	{
		// Read the properties.
		Properties  properties  = getProperties( propertyFileName );
		
		// Get the property.
		return getOptionalProperty( properties, param, defaultValue );
	}	
	
	/**
	 * This method performs a substitution of variables.
	 * @param val the value to make the sybstituion on.
	 * @param props the properties of the substitions.
	 * @return the substituted value.
	 */
	public static String substVars( String val, Properties props ) throws IllegalArgumentException, PropertyReaderException 
	{
		// Substitution works left to right. A placeholder that matches neither a property nor
		// a system property expands to nothing, so "a${x}b" becomes "ab".
		StringBuffer sbuf = new StringBuffer();

		// Define the substitution points for the value.
		int i = 0;
		while( true ) 
		{
			// Find the value substitution.
			int j = val.indexOf( DELIM_START, i );

			// Check for no substitution.
			if( j == -1 ) 
			{
				// When no placeholder is found, the input string is returned unchanged.
				if( i == 0 ) return val;
				else 
				{
					sbuf.append( val.substring( i, val.length() ) );
					return sbuf.toString();
				}
			}
			else
			{
				sbuf.append( val.substring( i, j ) );
				// The closing brace is searched for from the opening delimiter onward, so
				// nested placeholders are not supported: "${a${b}}" takes "a${b" as its key.
				int k = val.indexOf( DELIM_STOP, j );
				if( k == -1 ) 
				{
					throw new IllegalArgumentException( '"' + val 
							+ "\" has no closing brace. Opening brace at position " + j
							+ '.' );
				} 
				else
				{
					j += DELIM_START.length();
					String key = val.substring( j, k );
					String replacement = null;
					if( props != null )
						replacement = props.getProperty( key );
					// System properties are consulted only when props is non-null. With null
					// props every placeholder is dropped.
					if ( replacement == null && props != null) 
						replacement = getSystemProperty( key, null );
					if ( replacement != null ) 
					{
						// Replacements are expanded again, so chained references resolve. A
						// property that refers to itself recurses until the stack overflows.
						String recursiveReplacement = substVars( replacement, props );
						sbuf.append( recursiveReplacement );
					}
					i = k + 1;
				}
			}
		}    
	}
	
	/**
	 * This method gets a system property.
	 * @param key the key to find in the system.
	 * @param def the default value if key is not found.
	 */
	public static String getSystemProperty( String key, String def ) throws PropertyReaderException 
	{
		String property;
		
		try 
		{
			// System.getProperty may throw SecurityException, which is why any Throwable is caught
			// and reported as null.
			property = System.getProperty( key, def );	
			if (property == null) 
			{
				String error = "Could not read system property \"" + key + "\".";

				error( error );
			}
		}
		catch( Throwable e ) 
		{
			String error = "Was not allowed to read system property \"" + key + "\".";
			
			error( error, e );
			property = null;
		}
		return property;
	}
	
	/**
	 * This method logs errors.
	 * @param error the error to log.
	 */
	private static void error( String error )
	{
		if( logger != null )
			logger.error( error );
		else
			System.err.print( error );
	}
	
	/**
	 * This method logs errors.
	 * @param error the error to log.
	 * @param e the exception.
	 */
	private static void error( String error, Throwable e )
	{
		if( logger != null )
			logger.error( error, e );
		else
		{
			System.err.print( error );
			e.printStackTrace( System.err );
		}
	}
}
