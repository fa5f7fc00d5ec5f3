package com.elsarix.extension.display.utils;

import android.util.Log;

public class Logger
{
	/**
	 * Writes the message, formatted with its arguments, to the Android log at debug level.
	 */
	public static void d( String tag, String message, Object... args )
	{
		// With no arguments a % in the message is logged as it stands.
		Log.d( tag, args.length == 0 ? message : String.format( message, args ) );
	}
}
