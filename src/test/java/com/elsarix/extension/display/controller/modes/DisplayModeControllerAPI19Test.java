/*
 * Tests drive DisplayModeControllerAPI19 as the example does: an activity set up per test
 * instance, a controller built on its extension context, and the paused main looper idled by hand.
 * Idling by hand lets delayed re-application be observed to the millisecond. Each test starts the
 * controller through start or startFullscreen, and _updates keeps every value passed to the update
 * listener. Assertions read back the decor view's system UI flags and the window's attribute
 * flags, cutout mode, bar colours and appearance. Other tests read settings values, the dialog
 * shown and the events dispatched on the extension context. JUnit builds a new instance per test,
 * so every test gets a fresh activity and window.
 */
package com.elsarix.extension.display.controller.modes;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.display.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;
import static android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
import static com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19.FULLSCREEN;
import static com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19.FULLSCREEN_WITH_STATUSBAR;
import static com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19.IMMERSIVE;
import static com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19.NORMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controller joined as the example joins it: on the example's activity, through its
 * extension context.
 */
@RunWith( RobolectricTestRunner.class )
public class DisplayModeControllerAPI19Test
{
	/**
	 * These are the decor flags FULLSCREEN is expected to write; the IMMERSIVE row adds the
	 * navigation and sticky bits to them.
	 */
	private static final int FULLSCREEN_FLAGS = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_FULLSCREEN;
	/**
	 * FULLSCREEN_FLAGS less the stable layout bit. The window reports a change of the bars or of
	 * low profile back to the decor view, which re-applies the mode at once; it does not report
	 * this one, so only a delayed re-application restores it.
	 */
	private static final int UNSTABLE_FLAGS   = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_FULLSCREEN;

	/**
	 * The example's activity, noting the cutout mode of the last window attributes it is told of.
	 */
	public static class RecordingActivity extends ExampleActivity
	{
		/**
		 * -1 is no valid cutout mode, so resetting to it before each call shows that the value
		 * read afterwards came from that call's report.
		 */
		int _appliedCutoutMode = -1;

		@Override
		public void onWindowAttributesChanged( WindowManager.LayoutParams params )
		{
			// Set from the params the window hands its callback when its attributes change, so a
			// match shows the new cutout mode was pushed to the window itself and not only written
			// into the attributes object.
			_appliedCutoutMode = params.layoutInDisplayCutoutMode;
			super.onWindowAttributesChanged( params );
		}
	}

	/**
	 * setup() takes the activity through create, start and resume, so the window and decor view
	 * exist before the controller is built.
	 */
	private final ActivityController<RecordingActivity> _host     = Robolectric.buildActivity( RecordingActivity.class ).setup();
	private final RecordingActivity                     _activity = _host.get();
	private final Window                              _window   = _activity.getWindow();
	private final View                                _decor    = _window.getDecorView();
	private final List<Integer>                       _updates  = new ArrayList<>();
	private DisplayModeControllerAPI19                _controller;

	private void start( boolean fullscreenFlag )
	{
		// The constructor already acts on the window, as the first test shows: it clears
		// fullscreen state and installs its focus listener and callback wrapper.
		_controller = new DisplayModeControllerAPI19( _activity.extContext, fullscreenFlag );
		// Registered after the constructor returns, so _updates holds only the updates of calls
		// the test makes afterwards.
		_controller.setUpdateSystemUiVisibilityListener( _updates::add );
	}

	/**
	 * Applies FULLSCREEN and lets the window report the hidden status bar back.
	 */
	private void startFullscreen()
	{
		start( true );
		_controller.setDisplayMode( FULLSCREEN, null );
		// Idling zero milliseconds runs only tasks already due, so any delayed re-application
		// stays pending for the test to time.
		idle( 0 );
	}

	private void idle( long ms )
	{
		// Advances the main looper's clock by ms and runs every task due by then, for example
		// idle(299) followed by idle(1) lands exactly on a 300 ms delay.
		shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
	}

	private boolean hasWindowFlag( int flag )
	{
		// Reads the window's attribute flags, such as FLAG_FULLSCREEN, which are separate from the
		// decor view's system UI flags.
		return (_window.getAttributes().flags & flag) != 0;
	}

	private boolean hasAppearance( int appearance )
	{
		return (_window.getInsetsController().getSystemBarsAppearance() & appearance) != 0;
	}

	@Test
	public void startShowsTheBarsWrapsTheCallbackAndDisposeRestoresIt()
	{
		// Fullscreen state is put in place before construction so the assertions below can show
		// that construction clears it.
		_window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		_decor.setSystemUiVisibility( SYSTEM_UI_FLAG_FULLSCREEN );
		start( false );

		// Construction is expected to reset the decor flags to 0, drop FLAG_FULLSCREEN, set the
		// cutout mode to never and make the controller the decor view's focus listener.
		assertEquals( 0, _decor.getSystemUiVisibility() );
		assertFalse( hasWindowFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, _window.getAttributes().layoutInDisplayCutoutMode );
		assertSame( _controller, _decor.getOnFocusChangeListener() );

		// The controller replaces the window callback with its own wrapper; a full back key press
		// through it finishing the activity shows that keys still reach the activity.
		Window.Callback wrapper = _window.getCallback();
		assertNotSame( _activity, wrapper );
		wrapper.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		wrapper.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		assertTrue( _activity.isFinishing() );

		// dispose is expected to put the activity back as the callback and remove the focus
		// listener.
		_controller.dispose();
		assertSame( _activity, _window.getCallback() );
		assertNull( _decor.getOnFocusChangeListener() );
	}

	@Test
	public void eachDisplayModeAppliesItsFlagsAndTellsTheListener()
	{
		start( true );
		// Columns are the mode name, the decor flags it should write and whether it should set
		// FLAG_FULLSCREEN on the window.
		Object[][] modes = {
				{ FULLSCREEN, FULLSCREEN_FLAGS, true },
				{ FULLSCREEN_WITH_STATUSBAR, SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, false },
				{ IMMERSIVE, FULLSCREEN_FLAGS | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true },
				{ NORMAL, 0, false },
		};
		for ( Object[] mode : modes )
		{
			assertTrue( _controller.setDisplayMode( (String) mode[ 0 ], "cutout_short_edges" ) );
			assertEquals( (String) mode[ 0 ], mode[ 1 ], _decor.getSystemUiVisibility() );
			assertEquals( (String) mode[ 0 ], mode[ 2 ], hasWindowFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
			assertEquals( mode[ 1 ], _updates.get( _updates.size() - 1 ) );
		}
		// Each mode's flags differ from the previous mode's, so each of the four calls adds
		// exactly one update.
		assertEquals( 4, _updates.size() );
		// The cutout name passed alongside every mode ends as the window's cutout mode.
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, _window.getAttributes().layoutInDisplayCutoutMode );
	}

	@Test
	public void modeIsReappliedAfterFocusKeyboardConfigurationAndVisibilityChanges()
	{
		startFullscreen();
		// Each trigger should schedule re-application 300 ms later: decor focus, window focus
		// through the wrapped callback, a keyboard height change and a configuration change.
		Runnable[] delayedTriggers = {
				() -> _decor.getOnFocusChangeListener().onFocusChange( _decor, true ),
				() -> _window.getCallback().onWindowFocusChanged( true ),
				() -> _controller.onKeyboardHeightChanged( 1, 300 ),
				() -> _activity.onConfigurationChanged( _activity.getResources().getConfiguration() ),
		};
		for ( Runnable trigger : delayedTriggers )
		{
			// Dropping only the stable bit leaves a state the window does not report back, so only
			// the delayed re-application can restore it.
			_decor.setSystemUiVisibility( UNSTABLE_FLAGS );
			trigger.run();
			// Still unchanged at 299 ms and restored at 300 ms, so the delay counts from the
			// trigger itself.
			idle( 299 );
			assertEquals( UNSTABLE_FLAGS, _decor.getSystemUiVisibility() );
			idle( 1 );
			assertEquals( FULLSCREEN_FLAGS, _decor.getSystemUiVisibility() );
		}

		_decor.setSystemUiVisibility( UNSTABLE_FLAGS );
		// A reported visibility change is expected to re-apply the mode at once, with no idling.
		_decor.dispatchSystemUiVisibilityChanged( UNSTABLE_FLAGS );
		assertEquals( FULLSCREEN_FLAGS, _decor.getSystemUiVisibility() );
	}

	@Test
	public void unknownAndManualModesAreNeverReapplied()
	{
		start( true );
		// No mode has been set yet, so neither a keyboard change nor a visibility report may
		// restore anything.
		_decor.setSystemUiVisibility( SYSTEM_UI_FLAG_LOW_PROFILE );
		_controller.onKeyboardHeightChanged( 1, 300 );
		_decor.dispatchSystemUiVisibilityChanged( 0 );
		idle( 300 );
		assertEquals( SYSTEM_UI_FLAG_LOW_PROFILE, _decor.getSystemUiVisibility() );

		_controller.setDisplayMode( FULLSCREEN, null );
		// Writing flags by hand after FULLSCREEN is expected to stop re-application, so low
		// profile survives both triggers.
		_controller.setSystemUiVisibility( SYSTEM_UI_FLAG_LOW_PROFILE );
		_controller.onKeyboardHeightChanged( 1, 300 );
		_decor.dispatchSystemUiVisibilityChanged( 0 );
		idle( 300 );
		assertEquals( SYSTEM_UI_FLAG_LOW_PROFILE, _decor.getSystemUiVisibility() );
	}

	@Test
	public void nothingIsScheduledWhileTheWindowLacksFocus()
	{
		startFullscreen();
		// With the window out of focus the keyboard trigger should schedule nothing; after 300 ms
		// the unstable flags are still there.
		_window.getCallback().onWindowFocusChanged( false );
		_decor.setSystemUiVisibility( UNSTABLE_FLAGS );
		_controller.onKeyboardHeightChanged( 1, 300 );
		idle( 300 );
		assertEquals( UNSTABLE_FLAGS, _decor.getSystemUiVisibility() );
	}

	@Test
	public void flagsAreWrittenAndTheListenerToldOnlyWhenTheyDiffer()
	{
		start( true );
		_controller.setDisplayMode( FULLSCREEN, null );
		// FLAG_FULLSCREEN is cleared between two identical calls; because the decor flags already
		// match, the second call is expected to write nothing, leaving the window flag cleared and
		// adding no second update.
		_window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		_controller.setDisplayMode( FULLSCREEN, null );
		assertEquals( Collections.singletonList( FULLSCREEN_FLAGS ), _updates );
		assertFalse( hasWindowFlag( WindowManager.LayoutParams.FLAG_FULLSCREEN ) );
	}

	@Test
	public void manualFlagsAreWrittenAndReadOnAnyThread() throws InterruptedException
	{
		start( true );
		int flags = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LOW_PROFILE;
		assertTrue( _controller.setSystemUiVisibility( flags ) );
		assertEquals( flags, _decor.getSystemUiVisibility() );
		assertEquals( flags, _controller.getSystemUiVisibility() );

		// The main looper is idled while the reader runs, so the read completes even if it waits
		// on a task posted to the main thread; joining 10 ms at a time keeps this loop from
		// blocking the looper.
		int[]  read   = new int[ 1 ];
		Thread reader = new Thread( () -> read[ 0 ] = _controller.getSystemUiVisibility() );
		reader.start();
		while ( reader.isAlive() )
		{
			shadowOf( getMainLooper() ).idle();
			reader.join( 10 );
		}
		assertEquals( flags, read[ 0 ] );
	}

	@Test
	public void eachCutoutNameSetsItsModeAndAnUnknownNameTheDefault()
	{
		start( true );
		// Columns are the cutout name and the window cutout mode it should give; an unknown name
		// falls back to the default mode.
		Object[][] cutouts = {
				{ "cutout_always", WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS },
				{ "cutout_default", WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT },
				{ "cutout_never", WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER },
				{ "cutout_short_edges", WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES },
				{ "cutout_unknown", WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT },
		};
		for ( Object[] cutout : cutouts )
		{
			_activity._appliedCutoutMode = -1;
			assertTrue( _controller.setLayoutMode( (String) cutout[ 0 ] ) );
			assertEquals( (String) cutout[ 0 ], cutout[ 1 ], _window.getAttributes().layoutInDisplayCutoutMode );
			assertEquals( (String) cutout[ 0 ], cutout[ 1 ], _activity._appliedCutoutMode );
		}
	}

	@Test
	public void statusBarColourAndStyle()
	{
		start( true );
		// Translucent status is switched on first so the colour call can be seen clearing it.
		_window.addFlags( FLAG_TRANSLUCENT_STATUS );
		assertTrue( _controller.setStatusBarColour( 0x3366CC, 0.5 ) );
		// The alpha of 0.5 becomes 0.5 × 255 = 127.5, kept as 0x7F, in front of the RGB 0x3366CC.
		assertEquals( 0x7F3366CC, _window.getStatusBarColor() );
		assertTrue( hasWindowFlag( FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS ) );
		assertFalse( hasWindowFlag( FLAG_TRANSLUCENT_STATUS ) );

		// Style 4 is expected to give a white bar with light status bar appearance, and style 0 a
		// black bar with that appearance cleared.
		assertTrue( _controller.setStatusBarStyle( 4 ) );
		assertEquals( Color.WHITE, _window.getStatusBarColor() );
		assertTrue( hasAppearance( WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS ) );

		assertTrue( _controller.setStatusBarStyle( 0 ) );
		assertEquals( Color.BLACK, _window.getStatusBarColor() );
		assertFalse( hasAppearance( WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS ) );
	}

	@Test
	public void navigationBarColourAndStyle()
	{
		start( true );
		assertTrue( _controller.setNavigationBarColour( 0x123456 ) );
		// An RGB value alone is expected to come back fully opaque: 0x123456 becomes 0xFF123456.
		assertEquals( 0xFF123456, _window.getNavigationBarColor() );
		assertTrue( hasWindowFlag( FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS ) );

		// Style 2 is expected to set the bar colour to 0 and switch on light navigation bar
		// appearance; style 0 switches it off.
		assertTrue( _controller.setNavigationBarStyle( 2 ) );
		assertEquals( 0, _window.getNavigationBarColor() );
		assertTrue( hasAppearance( WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS ) );

		assertTrue( _controller.setNavigationBarStyle( 0 ) );
		assertFalse( hasAppearance( WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS ) );
	}

	// Robolectric's window has no system bars and no cutout
	@Test
	@Config( qualifiers = "xxhdpi" )
	public void geometryOfTheSurfaceViewWindow()
	{
		start( true );
		assertEquals( Insets.NONE, _controller.getSystemBarsInsets() );
		assertNull( _controller.getDisplayCutout() );
		assertFalse( _controller.willCutoutAffectView() );
		assertEquals( 0, _controller.getStatusBarHeight() );
		// xxhdpi has a density of 3, so 24 dp converts to 24 × 3 = 72 pixels.
		assertEquals( 72, DisplayModeControllerAPI19.convertDpToPixel( 24.0f ) );
	}

	@Test
	public void brightnessWithPermissionIsStoredInTheSettings() throws Exception
	{
		start( true );
		ContentResolver resolver = _activity.getContentResolver();
		Settings.System.putInt( resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC );
		Settings.System.putInt( resolver, Settings.System.SCREEN_BRIGHTNESS, 51 );
		// Stored brightness runs from 0 to 255, so 51 reads back as 0.2.
		assertEquals( 51 / 255.0, _controller.getBrightness(), 1e-6 );
		// 0.4 × 255 = 102 is expected in the settings, and automatic mode is switched to manual so
		// the value takes effect; with the permission granted, no dialog appears.
		assertTrue( _controller.setBrightness( 0.4, false ) );
		assertEquals( Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt( resolver, Settings.System.SCREEN_BRIGHTNESS_MODE ) );
		assertEquals( 102, Settings.System.getInt( resolver, Settings.System.SCREEN_BRIGHTNESS ) );
		assertEquals( 102 / 255.0, _controller.getBrightness(), 1e-6 );
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );
	}

	@Test
	public void brightnessWithoutPermissionShowsTheDialogAndSetsTheWindow() throws Exception
	{
		start( true );
		AppOpsManager appOps = (AppOpsManager) _activity.getSystemService( Context.APP_OPS_SERVICE );
		// Refusing the write-settings app op is expected to leave the stored value at 200 and
		// apply 102/255 to the window's own screenBrightness instead.
		shadowOf( appOps ).setMode( AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), _activity.getPackageName(), AppOpsManager.MODE_ERRORED );
		ContentResolver resolver = _activity.getContentResolver();
		Settings.System.putInt( resolver, Settings.System.SCREEN_BRIGHTNESS, 200 );

		assertTrue( _controller.setBrightness( 0.4, false ) );
		assertEquals( 200, Settings.System.getInt( resolver, Settings.System.SCREEN_BRIGHTNESS ) );
		assertEquals( 102 / 255.0f, _window.getAttributes().screenBrightness, 0 );

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		// The positive button is expected to close the dialog and open the write-settings screen
		// for this package; idle(0) runs what the click posts.
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		idle( 0 );
		Intent intent = shadowOf( _activity ).getNextStartedActivity();
		assertEquals( Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction() );
		assertEquals( "package:" + _activity.getPackageName(), intent.getDataString() );
		assertFalse( dialog.isShowing() );
	}

	@Test
	@Config( qualifiers = "night" )
	public void styleChangeIsDispatchedOnResume()
	{
		start( true );
		// The night qualifier makes the current style dark; a pause and resume with no change must
		// dispatch nothing.
		assertEquals( "dark", _controller.userInterfaceStyle() );
		_host.pause();
		_host.resume();
		assertTrue( _activity.extContext.events.isEmpty() );

		_host.pause();
		Configuration light = new Configuration( _activity.getResources().getConfiguration() );
		light.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
		// Switching to night off while paused is expected to produce exactly one event on resume,
		// carrying the new style as JSON.
		_activity.getResources().updateConfiguration( light, null );
		_host.resume();
		assertEquals( Collections.singletonList( "userinterfacestyle_changed {\"style\":\"light\"}" ), _activity.extContext.events );
	}

	@Test
	public void undefinedNightModeIsUnspecified()
	{
		start( true );
		// A configuration update keeps the night mode when the new one leaves it undefined
		_activity.getResources().getConfiguration().uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_UNDEFINED;
		// A night mode left undefined is expected to read as unspecified.
		assertEquals( "unspecified", _controller.userInterfaceStyle() );
	}

	@Test
	public void resumeInstallsTheSurfaceViewOverrideAndReappliesTheMode()
	{
		startFullscreen();
		SurfaceView surface = FREUtils.getAIRWindowSurfaceView( _activity );
		_host.pause();
		// Both views are disturbed while paused; resume should clear the surface view's flags at
		// once and restore the decor flags after 300 ms.
		surface.setSystemUiVisibility( SYSTEM_UI_FLAG_LOW_PROFILE );
		_decor.setSystemUiVisibility( UNSTABLE_FLAGS );
		_host.resume();
		assertEquals( 0, surface.getSystemUiVisibility() );
		idle( 300 );
		assertEquals( FULLSCREEN_FLAGS, _decor.getSystemUiVisibility() );

		surface.setSystemUiVisibility( SYSTEM_UI_FLAG_LOW_PROFILE );
		// After resume, a visibility change on the surface view is expected to be reset at once.
		surface.dispatchSystemUiVisibilityChanged( SYSTEM_UI_FLAG_LOW_PROFILE );
		assertEquals( 0, surface.getSystemUiVisibility() );
	}

	@Test
	public void pauseRemovesTheOverrideAndCancelsPendingReapplication()
	{
		startFullscreen();
		SurfaceView surface = FREUtils.getAIRWindowSurfaceView( _activity );
		_decor.setSystemUiVisibility( UNSTABLE_FLAGS );
		// A re-application is scheduled and the activity paused before it is due; pause should
		// cancel it, so the unstable flags remain.
		_controller.onKeyboardHeightChanged( 1, 300 );
		_host.pause();
		idle( 300 );
		assertEquals( UNSTABLE_FLAGS, _decor.getSystemUiVisibility() );

		surface.setSystemUiVisibility( SYSTEM_UI_FLAG_LOW_PROFILE );
		// With the override removed on pause, low profile on the surface view stays.
		surface.dispatchSystemUiVisibilityChanged( SYSTEM_UI_FLAG_LOW_PROFILE );
		assertEquals( SYSTEM_UI_FLAG_LOW_PROFILE, surface.getSystemUiVisibility() );
	}
}
