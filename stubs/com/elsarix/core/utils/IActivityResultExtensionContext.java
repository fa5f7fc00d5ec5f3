// Stand-in for the maker's core library (com.elsarix.core), which no registry serves:
// only the members this library uses.
package com.elsarix.core.utils;

import android.app.Activity;

import com.elsarix.core.ActivityStateListener;

/**
 * The extension context: implemented by the library's caller and handed in.
 */
public interface IActivityResultExtensionContext
{
	Activity getActivity();

	/**
	 * The listener is told of the activity's pause, resume and configuration changes.
	 */
	void registerActivityStateListener( ActivityStateListener listener );

	void dispatchEvent( String code, String data );
}
