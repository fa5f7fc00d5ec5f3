// Stand-in for the maker's core library (com.elsarix.core), which no registry serves:
// only the members this library uses.
package com.elsarix.core;

import android.content.res.Configuration;

/**
 * Told of the activity's lifecycle by the extension context it is registered with.
 */
public abstract class ActivityStateListener
{
	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onConfigurationChanged( Configuration newConfig )
	{
	}
}
