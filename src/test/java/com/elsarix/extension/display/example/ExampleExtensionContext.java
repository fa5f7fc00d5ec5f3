package com.elsarix.extension.display.example;

import android.app.Activity;
import android.content.res.Configuration;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IActivityResultExtensionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The extension context of the host: hands its activity in, forwards the activity's pause,
 * resume and configuration changes to the registered listeners and prints each dispatched event.
 */
public class ExampleExtensionContext implements IActivityResultExtensionContext
{
	/** Each dispatched event, as "code data". */
	public final List<String> events = new ArrayList<>();

	private final Activity                    _activity;
	private final List<ActivityStateListener> _listeners = new ArrayList<>();

	public ExampleExtensionContext( Activity activity )
	{
		_activity = activity;
	}

	@Override
	public Activity getActivity()
	{
		return _activity;
	}

	@Override
	public void registerActivityStateListener( ActivityStateListener listener )
	{
		// No duplicate check: a listener registered twice is told twice.
		_listeners.add( listener );
	}

	@Override
	public void dispatchEvent( String code, String data )
	{
		System.out.println( "event: " + code + " " + data );
		// Tests compare these strings exactly, as code, one space, data.
		events.add( code + " " + data );
	}

	void onPause()
	{
		// A listener that registers another while being told would make this loop throw
		// ConcurrentModificationException.
		for ( ActivityStateListener listener : _listeners ) listener.onPause();
	}

	void onResume()
	{
		for ( ActivityStateListener listener : _listeners ) listener.onResume();
	}

	void onConfigurationChanged( Configuration newConfig )
	{
		for ( ActivityStateListener listener : _listeners ) listener.onConfigurationChanged( newConfig );
	}
}
