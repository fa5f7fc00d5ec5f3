// Stand-in for the maker's core library (com.elsarix.core), which no registry serves:
// only the members this library uses.
package com.elsarix.core.utils;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class FREUtils
{
	/**
	 * @return the SurfaceView the AIR runtime renders into, found by walking the activity
	 * window's view tree; null when there is none.
	 */
	public static SurfaceView getAIRWindowSurfaceView( Activity activity )
	{
		return findSurfaceView( activity.getWindow().getDecorView() );
	}

	private static SurfaceView findSurfaceView( View view )
	{
		if ( view instanceof SurfaceView )
		{
			return (SurfaceView) view;
		}
		if ( view instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup) view;
			for ( int i = 0; i < group.getChildCount(); i++ )
			{
				SurfaceView found = findSurfaceView( group.getChildAt( i ) );
				if ( found != null )
				{
					return found;
				}
			}
		}
		return null;
	}
}
