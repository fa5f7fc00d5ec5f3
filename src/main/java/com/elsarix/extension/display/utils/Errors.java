package com.elsarix.extension.display.utils;

import android.util.Log;

public class Errors
{
	public static final String TAG = "Errors";

	/**
	 * Logs the exception with its stack trace.
	 */
	public static void handleException( Exception e )
	{
		// The exception goes to the log as well, so its stack trace is written.
		Log.e( TAG, "handleException(): " + e.getMessage(), e );
	}
}
