package com.elsarix.extension.display.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The host's activity. Its content holds a plain SurfaceView, standing for the surface view the
 * AIR runtime renders into, and it tells its extension context of its lifecycle.
 */
public class ExampleActivity extends Activity
{
	public final ExampleExtensionContext extContext = new ExampleExtensionContext( this );

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FrameLayout content = new FrameLayout( this );
		// FREUtils finds the first SurfaceView in the window's tree, so this one is what the
		// controller overrides.
		content.addView( new SurfaceView( this ) );
		setContentView( content );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Listeners are told of resume after the activity has resumed, and of pause before it
		// pauses.
		extContext.onResume();
	}

	@Override
	protected void onPause()
	{
		extContext.onPause();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		extContext.onConfigurationChanged( newConfig );
	}
}
