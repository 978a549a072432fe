package com.galvavel.util.sdcard;

/** 
 * Checked exception signalling a failed SDCARD access, so that every
 * caller has to handle it.
 */
public class SdCardAccessException extends Exception
{

}
