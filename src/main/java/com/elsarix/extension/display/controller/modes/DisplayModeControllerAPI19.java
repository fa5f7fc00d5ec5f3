/*
 * Controls how an Android activity shows its system bars, display cutout, bar colours and screen
 * brightness for an extension context. A caller picks a named mode with setDisplayMode; the mode
 * is kept in _displayMode and turned by systemUiVisibilityForDisplayMode into decor-view flags
 * plus the window's FLAG_FULLSCREEN, which updateVisibility applies on the UI thread. Window
 * focus, decor-view focus, keyboard changes, resume, configuration changes and system changes to
 * the decor flags all lead back through updateDisplayMode or updateVisibility, so the chosen mode
 * is put back after the system alters the bars. The constructor installs the decor-view listeners
 * and a forwarding window callback, and dispose removes them.
 */
package com.elsarix.extension.display.controller.modes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.extension.display.events.UserInterfaceStyleEvent;
import com.elsarix.extension.display.utils.Errors;
import com.elsarix.extension.display.utils.Logger;

import java.util.List;

/**
 * Implements DisplayModeController with the View system UI flag API, and is both an activity state
 * listener and a decor-view focus listener so lifecycle and focus events can trigger
 * re-application of the mode.
 */
public class DisplayModeControllerAPI19
		extends ActivityStateListener
		implements
		View.OnFocusChangeListener,
		DisplayModeController
{
	public final static String TAG     = "DisplayModeControllerAPI19";

	/**
	 * Display-mode names accepted by setDisplayMode; UNKNOWN is the starting value and, like
	 * MANUAL, stops updateVisibility and updateDisplayMode from touching the bars.
	 */
	public final static String  NORMAL                   = "normal";
	public final static String  FULLSCREEN               = "fullscreen";
	public static final String  FULLSCREEN_WITH_STATUSBAR = "fullscreenStatusBar";
	public final static String  IMMERSIVE                = "immersive";
	public final static String  MANUAL                   = "manual";
	public final static String  UNKNOWN                  = "unknown";



	//////////////////////////////////////////////////
	// Constructor
	//
	public DisplayModeControllerAPI19( IActivityResultExtensionContext extContext, boolean fullscreenFlag )
	{
		// Registers for activity lifecycle callbacks and snapshots the current interface style so
		// onResume can later detect a change, then does the view and window setup on the UI
		// thread.
		Logger.d( TAG, "DisplayModeControllerAPI19()" );

		_extContext = extContext;
		_extContext.registerActivityStateListener( this );
		_fullscreenFlag = fullscreenFlag;

		_userInterfaceStyle = userInterfaceStyle();

		// Bound to the main looper, so delayed restores posted through it run on the UI thread
		// where view flags may be changed.
		_handler = new Handler( Looper.getMainLooper() );

		final Activity   activity = _extContext.getActivity();
		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				final View dcv = getSystemUiVisibilityView( activity );
				dcv.setOnFocusChangeListener( DisplayModeControllerAPI19.this );
				dcv.setOnSystemUiVisibilityChangeListener( _systemUiVisibilityChangeListener );

				// The existing callback must be saved before the wrapper is installed, because
				// every method of _windowCallback forwards to _originalWindowCallback; dispose
				// puts it back.
				_originalWindowCallback = activity.getWindow().getCallback();
				activity.getWindow().setCallback( _windowCallback );

				// When the fullscreen flag is false the window starts non-fullscreen: cutout mode
				// never, the NORMAL flags (0 while no mode-independent flags are set) and
				// FLAG_FULLSCREEN cleared. _displayMode stays UNKNOWN, so nothing re-applies this
				// until setDisplayMode is called.
				if ( !_fullscreenFlag )
				{
					Logger.d( TAG, "fullscreen mode fix" );
					setLayoutMode( "cutout_never" );

					Window window = activity.getWindow();
					dcv.setSystemUiVisibility( systemUiVisibilityForDisplayMode( NORMAL ) );
					window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				}

			}
		} );


	}

	/**
	 * Cancels pending delayed restores, then on the UI thread puts back the saved window callback
	 * and detaches both decor-view listeners, swallowing any error during that teardown.
	 */
	public void dispose()
	{
		if ( _handler != null )
		{
			_handler.removeCallbacksAndMessages( null );
			_handler = null;
		}

		if ( _extContext != null )
		{
			final Activity activity = _extContext.getActivity();
			// The runnable uses the captured activity rather than _extContext, which is set to
			// null straight after posting and may already be null when the runnable runs.
			activity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					try
					{
						activity.getWindow().setCallback( _originalWindowCallback );

						View dcv = getSystemUiVisibilityView( activity );

						dcv.setOnFocusChangeListener( null );
						dcv.setOnSystemUiVisibilityChangeListener( null );
					}
					catch ( Exception e )
					{
						// do nothing
					}
				}
			} );
		}
		_extContext = null;
	}

	/**
	 * Source of the activity and of event dispatch; set to null by dispose. updateVisibility
	 * checks for null, while the other methods use it directly.
	 */
	private IActivityResultExtensionContext _extContext;







	//////////////////////////////////////////////////
	// System UI flags - direct access
	//


	/**
	 * Returns the visibility of the system bars.
	 * <p>
	 * The result may be:
	 * </p>
	 * <ul>
	 * <li>{@link View#SYSTEM_UI_FLAG_VISIBLE},</li>
	 * <li>{@link View#SYSTEM_UI_FLAG_LOW_PROFILE},</li>
	 * <li>{@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION}, or</li>
	 * <li>{@link View#SYSTEM_UI_FLAG_FULLSCREEN}.</li>
	 * </ul>
	 *
	 * @return the current System UI visibility flags value
	 */
	public int getSystemUiVisibility()
	{
		Logger.d( TAG, "getSystemUiVisibility()" );
		try
		{
			final Activity   activity = _extContext.getActivity();
			// On the UI thread the flags are read directly; posting there would run the runnable
			// at once under the caller's own monitor, so its notify would come before the caller's
			// wait() and the caller would never wake.
			if ( Looper.getMainLooper().getThread() == Thread.currentThread() )
			{
				Logger.d( TAG, "getSystemUiVisibility() - ui thread" );
				return getSystemUiVisibilityView( activity ).getSystemUiVisibility();
			}
			// A one-element array carries the value out of the anonymous runnable, since a local
			// it captures must be effectively final.
			final int[]    result = new int[1];
			final Runnable readVisibility = new Runnable()
			{
				public void run()
				{
					try
					{
						Logger.d( TAG, "getSystemUiVisibility() - run" );
						result[ 0 ] = getSystemUiVisibilityView( activity ).getSystemUiVisibility();
						Logger.d( TAG, "getSystemUiVisibility() - run - complete" );
						// The runnable holds its own monitor, waits up to 100 ms, then notifies.
						// This wakes the caller blocked in readVisibility.wait() below.
						synchronized ( this )
						{
							wait( 100 );
							Logger.d( TAG, "getSystemUiVisibility() - run - notify" );
							notify();
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			};
			// The caller holds the runnable's monitor while posting it, so the runnable cannot
			// enter its synchronized block until wait() below releases that monitor; the notify
			// therefore cannot arrive before the caller is waiting.
			synchronized ( readVisibility )
			{
				activity.runOnUiThread( readVisibility );
				Logger.d( TAG, "getSystemUiVisibility() - wait" );
				readVisibility.wait();
			}
			// Read only after the notify, so it holds the value written on the UI thread; any
			// exception, including an interrupt, ends in a return of 0.
			return result[ 0 ];
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		return 0;
	}


	/**
	 * Configure the visibility of the system bars. It is important to note,
	 * that a call to this method can be overridden by the system if necessary
	 * and the resulting visibility st can be determined by calling
	 * {@link #getSystemUiVisibility}.
	 *
	 * @param visibility Bitwise-or of flags
	 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_STABLE},
	 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION},
	 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN},
	 *                   {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION},
	 *                   {@link View#SYSTEM_UI_FLAG_FULLSCREEN},
	 *                   {@link View#SYSTEM_UI_FLAG_LOW_PROFILE},
	 * @return true if successful.
	 */
	public boolean setSystemUiVisibility( final int visibility )
	{
		Logger.d(
				TAG,
				"setSystemUiVisibility( %16s )",
				Integer.toBinaryString( visibility )
		);
		try
		{
			// Storing MANUAL before posting means the decor listener, which fires once the new
			// flags land, calls updateVisibility but finds MANUAL and leaves these flags alone;
			// already queued and later restores are skipped the same way.
			_displayMode = MANUAL;

			final Activity activity = _extContext.getActivity();
			// Applied asynchronously, so true only means the change was posted, not that the
			// system kept these flags.
			activity.runOnUiThread( () -> getSystemUiVisibilityView( activity ).setSystemUiVisibility( visibility ) );

			return true;
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		return false;
	}


	/**
	 * Configure layout mode for the display cutout
	 *
	 * @param layoutMode cutout layout
	 * @return true if successful.
	 */
	@Override
	public boolean setLayoutMode( final String layoutMode )
	{
		Logger.d( TAG, "setLayoutMode( %s )", layoutMode );
		// The name is stored even below P, where nothing is applied and false is returned.
		_layoutMode = layoutMode;

		try
		{
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
			{
				int cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
				// Names are matched exactly and anything unmatched falls to DEFAULT;
				// "cutout_always" maps to ALWAYS on R and later and to SHORT_EDGES on P and Q. A
				// null name makes the string switch throw, which the catch turns into false.
				switch ( layoutMode )
				{
					case "cutout_default":
						cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
						break;
					case "cutout_always":
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
						{
							cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
						}
						else
						{
							cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
						}
						break;
					case "cutout_never":
						cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
						break;
					case "cutout_short_edges":
						cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
						break;
					default:
						cutoutLayoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
						break;
				}
				// The cutout mode is written into the window's attributes and handed back to the window.
				WindowManager.LayoutParams lp                = _extContext.getActivity().getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = cutoutLayoutMode;
				_extContext.getActivity().getWindow().setAttributes( lp );
				return true;
			}
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		// Reached below P or after an exception, so false means the window's cutout mode was not
		// changed.
		return false;
	}

	/**
	 * Configure the visibility of the system bars for the layouts specified through the API.
	 *
	 * @param displayMode one of
	 *                    {@link DisplayModeControllerAPI19#NORMAL},
	 *                    {@link DisplayModeControllerAPI19#FULLSCREEN},
	 *                    {@link DisplayModeControllerAPI19#FULLSCREEN_WITH_STATUSBAR},
	 *                    {@link DisplayModeControllerAPI19#IMMERSIVE},
	 *                    {@link DisplayModeControllerAPI19#MANUAL},
	 * @param cutoutMode  cutout layout mode, see {@link #setLayoutMode(String)}, may be null
	 * @return true if successful.
	 */
	@Override
	public boolean setDisplayMode( String displayMode, String cutoutMode )
	{
		Logger.d( TAG, "setDisplayMode( %s, %s )", displayMode, cutoutMode == null ? "null" : cutoutMode );

		try
		{
			// A null cutoutMode leaves the window's cutout setting as it is.
			if ( cutoutMode != null )
			{
				setLayoutMode( cutoutMode );
			}

			// The mode is stored before updateVisibility posts its work, and true means only that
			// it was posted; an unrecognised name is stored as is, gets the NORMAL flags and
			// leaves FLAG_FULLSCREEN untouched.
			_displayMode = displayMode;
			updateVisibility();

			return true;
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		return false;
	}


	private void updateVisibility()
	{
		Logger.d( TAG, "updateVisibility(): %s", _displayMode );
		// Does nothing for UNKNOWN or MANUAL, or when the context or its activity is gone;
		// otherwise all the work happens in a UI-thread runnable.
		if ( !_displayMode.equals( UNKNOWN ) && !_displayMode.equals( MANUAL ) )
		{
			if ( _extContext == null || _extContext.getActivity() == null )
			{
				return;
			}
			try
			{
				final Activity activity = _extContext.getActivity();
				activity.runOnUiThread( new Runnable()
				{
					public void run()
					{
						try
						{
							final Window window  = activity.getWindow();
							final View   dcv     = getSystemUiVisibilityView( activity );
							// Any restore still queued is dropped because this pass applies the
							// current mode now.
							_handler.removeCallbacksAndMessages( null );

							// Reinstalled on every pass, since onPause removes it.
							setupAIRSurfaceViewOverride();

							int visibility       = dcv.getSystemUiVisibility();
							int targetVisibility = systemUiVisibilityForDisplayMode( _displayMode );



							Logger.d(
									TAG,
									"setDisplayMode(): DCV SYSTEM UI VIS: %16s",
									Integer.toBinaryString( visibility )
							);



							// Flags, window flag and listener are only touched when the decor view
							// differs from the target; in FULLSCREEN with no mode-independent
							// flags the target is 0x504, and a decor value already at 0x504 leaves
							// everything, including FLAG_FULLSCREEN, as it is.
							if ( targetVisibility != visibility )
							{
								Logger.d(
										TAG,
										"setDisplayMode(): CHANGING TO: %16s",
										Integer.toBinaryString( targetVisibility )
								);
								dcv.setSystemUiVisibility( targetVisibility );
								// FLAG_FULLSCREEN follows the mode: set for FULLSCREEN and
								// IMMERSIVE, cleared for FULLSCREEN_WITH_STATUSBAR and NORMAL, and
								// left unchanged for any other name.
								switch ( _displayMode )
								{
									case FULLSCREEN:
										window.setFlags(
												WindowManager.LayoutParams.FLAG_FULLSCREEN,
												WindowManager.LayoutParams.FLAG_FULLSCREEN
										);
										break;

									case FULLSCREEN_WITH_STATUSBAR:
										window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
										break;

									case IMMERSIVE:
										window.setFlags(
												WindowManager.LayoutParams.FLAG_FULLSCREEN,
												WindowManager.LayoutParams.FLAG_FULLSCREEN
										);
										break;

									case NORMAL:
										window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
										break;
								}

								// The listener receives the target flags that were requested, not
								// a value read back from the system, and only when a change was
								// written.
								if ( _updateSystemUiVisibilityListener != null )
								{
									_updateSystemUiVisibilityListener.onUpdateSystemUiVisibility( targetVisibility );
								}
							}
						}
						catch ( Exception e )
						{
							Errors.handleException( e );
						}
					}
				} );


			}
			catch ( Exception e )
			{
				Errors.handleException( e );
			}
		}
	}

	/**
	 * Only one listener is held; a later call replaces it and null removes it.
	 */
	public void setUpdateSystemUiVisibilityListener( UpdateSystemUiVisibilityListener updateSystemUiVisibilityListener )
	{
		_updateSystemUiVisibilityListener = updateSystemUiVisibilityListener;
	}

	/**
	 * Called from updateVisibility on the UI thread right after it writes new decor flags.
	 */
	public interface UpdateSystemUiVisibilityListener
	{
		/**
		 * Called when the set of visible system bars changes.
		 *
		 * @param visibility Bitwise-or of flags
		 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_STABLE},
		 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION},
		 *                   {@link View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN},
		 *                   {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION},
		 *                   {@link View#SYSTEM_UI_FLAG_FULLSCREEN},
		 *                   {@link View#SYSTEM_UI_FLAG_LOW_PROFILE},
		 */
		public void onUpdateSystemUiVisibility( int visibility );
	}

	//////////////////////////////////////////////////
	// SystemUiVisibility
	//
	/**
	 * The int flags to pass the the system UI for different modes
	 *
	 * @param displayMode DisplayModeControllerAPI19 mode
	 * @return the system UI visibility flags
	 */
	private int systemUiVisibilityForDisplayMode( final String displayMode )
	{
		int targetVisibility;
		// Each mode adds bits on top of _displayModeIndependentVisibilityFlags, which nothing in
		// this class changes from 0. With that 0, IMMERSIVE gives 0x100|0x200|0x400|0x2|0x4|0x1000
		// = 0x1706, FULLSCREEN gives 0x504, FULLSCREEN_WITH_STATUSBAR gives 0x500, and NORMAL or
		// any other name gives 0.
		switch ( displayMode )
		{
			case IMMERSIVE:
				targetVisibility = _displayModeIndependentVisibilityFlags |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				break;

			case FULLSCREEN:
				targetVisibility = _displayModeIndependentVisibilityFlags |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN;

				break;

			case FULLSCREEN_WITH_STATUSBAR:
				targetVisibility = _displayModeIndependentVisibilityFlags |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				break;

			case NORMAL:

			default:
				targetVisibility = _displayModeIndependentVisibilityFlags;
				break;
		}

		return targetVisibility;
	}






	//////////////////////////////////////////////////
	// Depending on status bar color
	//


	/**
	 * @return Obtains the system bars insets.
	 * @internal
	 */
	public Insets getSystemBarsInsets()
	{
		Logger.d(
				TAG,
				"getSystemBarsInsets()"
		);

		Insets           insets   = null;
		final Activity   activity = _extContext.getActivity();
		// Insets come from the AIR surface view's root insets: the systemBars type on R and later,
		// the older system-window insets on Q, and null below Q, so callers must handle null.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
		{
			insets = FREUtils.getAIRWindowSurfaceView( activity ).getRootWindowInsets().getInsets( WindowInsets.Type.systemBars() );
		}
		else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			insets = FREUtils.getAIRWindowSurfaceView( activity ).getRootWindowInsets().getSystemWindowInsets();
		}

		return insets;
	}


	/**
	 * @return Gets the DisplayCutout (if present) from the root view
	 * @internal
	 */
	public DisplayCutout getDisplayCutout()
	{
		Logger.d(
				TAG,
				"getDisplayCutout()"
		);

		// Null below P or when the root insets carry no cutout; on R and later the tappable,
		// system bar, gesture, cutout, keyboard and navigation insets are only logged and do not
		// affect the result.
		DisplayCutout    displayCutout = null;

		final Activity activity = _extContext.getActivity();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
		{
			WindowInsets insets = FREUtils.getAIRWindowSurfaceView( activity ).getRootWindowInsets();
			displayCutout = insets.getDisplayCutout();
			if ( displayCutout != null )
			{
				Logger.d(
						TAG,
						"getDisplayCutout(): DisplayCutout: [%d, %d, %d, %d]",
						displayCutout.getSafeInsetTop(),
						displayCutout.getSafeInsetBottom(),
						displayCutout.getSafeInsetLeft(),
						displayCutout.getSafeInsetRight()
				);
				List<Rect> notches = displayCutout.getBoundingRects();
				for ( Rect r : notches )
				{
					Logger.d(
							TAG,
							"getDisplayCutout(): Notch: %s",
							r.toShortString()
					);
				}
			}



			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
			{
				Insets i;
				i = insets.getInsets( WindowInsets.Type.tappableElement() );
				Logger.d(
						TAG,
						"getDisplayCutout(): tappable: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
				i = insets.getInsets( WindowInsets.Type.systemBars() );
				Logger.d(
						TAG,
						"getDisplayCutout(): systemBars: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
				i = insets.getInsets( WindowInsets.Type.systemGestures() );
				Logger.d(
						TAG,
						"getDisplayCutout(): systemGestures: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
				i = insets.getInsets( WindowInsets.Type.displayCutout() );
				Logger.d(
						TAG,
						"getDisplayCutout(): displayCutout: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
				i = insets.getInsets( WindowInsets.Type.ime() );
				Logger.d(
						TAG,
						"getDisplayCutout(): ime: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
				i = insets.getInsets( WindowInsets.Type.navigationBars() );
				Logger.d(
						TAG,
						"getDisplayCutout(): navigationBars: [%d, %d, %d, %d]",
						i.top,
						i.bottom,
						i.left,
						i.right
				);
			}
		}

		return displayCutout;
	}


	/**
	 * @return Whether the cutout is likely to affect the displayed GLView
	 * @internal
	 */
	public boolean willCutoutAffectView()
	{
		Logger.d(
				TAG,
				"willCutoutAffectView()"
		);
		final Activity activity = _extContext.getActivity();
		// From P the answer is whether the cutout has at least one bounding rectangle; no cutout
		// means false.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
		{
			DisplayCutout dc = FREUtils.getAIRWindowSurfaceView( activity ).getRootWindowInsets().getDisplayCutout();
			if ( dc != null )
			{
				Logger.d(
						TAG,
						"willCutoutAffectView(): DisplayCutout.getBoundingRects(): %d",
						dc.getBoundingRects().size()
				);

				return (!dc.getBoundingRects().isEmpty());
			}
			else
			{
				Logger.d(
						TAG,
						"willCutoutAffectView(): DisplayCutout is null"
				);
			}
			return false;
		}
		else
		{
			//
			// Here we get the height of the status bar
			//

			int statusBarHeight    = 0;
			// Below P there is no cutout API, so a status bar taller than 24 dp is taken as the
			// sign of one; at 480 dpi the threshold is 72 px and a 96 px status_bar_height gives
			// true. A missing resource leaves the height at 0 and gives false.
			int resourceId = activity.getResources().getIdentifier( "status_bar_height", "dimen", "android" );
			if ( resourceId > 0 )
			{
				statusBarHeight = activity.getResources().getDimensionPixelSize( resourceId );
			}
			int defaultHeight    = convertDpToPixel( 24.0f );
			Logger.d(
					TAG,
					"willCutoutAffectView(): %d > %d",
					statusBarHeight,
					defaultHeight
			);
			return statusBarHeight > defaultHeight;
		}
	}


	public static int convertDpToPixel( float dp )
	{
		// Scales by densityDpi over DENSITY_DEFAULT (160) and rounds; 24 dp at 420 dpi is 24 ×
		// 2.625 = 63 px. The metrics come from Resources.getSystem(), not from an activity.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float          px      = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return Math.round( px );
	}


	/**
	 * Returns the status bar height.
	 *
	 * @return the status bar height in pixels
	 */
	public int getStatusBarHeight()
	{
		Logger.d(
				TAG,
				"getStatusBarHeight()"
		);
		// The top of the decor view's visible display frame is taken as the status bar height; the
		// title bar height, the content view's top minus that value, is only logged. This runs on
		// the calling thread.
		Rect           rectangle  = new Rect();
		Window         window     = _extContext.getActivity().getWindow();
		View           view       = window.getDecorView();
		view.getWindowVisibleDisplayFrame( rectangle );
		int            statusBarHeight = rectangle.top;
		int            titleBarHeight  = window.findViewById( Window.ID_ANDROID_CONTENT ).getTop() - statusBarHeight;
		Logger.d(
				TAG,
				"getStatusBarHeight() : statusBarHeight=%d titleBarHeight=%d",
				statusBarHeight,
				titleBarHeight
		);
		return statusBarHeight;
	}


	/**
	 * Configure the color of the status bar. Set transparent to display visually beneath the bar
	 * <p>This method will add the {@link WindowManager.LayoutParams#FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS} window flag,
	 * and clear the {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} flag
	 *
	 * @param color   bitwise RGB
	 * @param opacity double between 0 and 1
	 * @return true if successful
	 */
	public boolean setStatusBarColour( int color, double opacity )
	{
		Logger.d(
				TAG,
				"setStatusBarColour( #%06X, %f )",
				color,
				opacity
		);

		// Opacity is scaled and truncated to an alpha byte, and only the low 24 bits of color are
		// kept; 0x336699 at 0.5 gives alpha 127 and a final colour of 0x7F336699.
		final int       alpha      = (int) (255.0 * opacity);
		final int       finalColor = Color.argb( alpha, Color.red( color ), Color.green( color ), Color.blue( color ) );

		Logger.d(
				TAG,
				"setStatusBarColor(): #%08X",
				finalColor
		);

		Activity  activity   = _extContext.getActivity();
		// Posted to the UI thread, so true is returned before the colour is applied;
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared are what let
		// setStatusBarColor take effect.
		activity.runOnUiThread( () -> {
			Window  window   = activity.getWindow();
			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			window.setStatusBarColor( finalColor );
		} );
		return true;
	}


	/**
	 * Configure the style of the status bar.
	 *
	 * @param style
	 */
	@Override
	public boolean setStatusBarStyle( int style )
	{
		Logger.d(
				TAG,
				"setStatusBarStyle( %d )",
				style
		);

		// Unlike the colour setters, this runs on the calling thread instead of posting to the UI
		// thread, and returns true whenever it completes.
		Window                    window       = _extContext.getActivity().getWindow();
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
				window,
				getSystemUiVisibilityView( _extContext.getActivity() )
		);

		window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
		window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		switch ( style )
		{
			case 4:
				// dark content on a white status bar
				insetsController.setAppearanceLightStatusBars( true );
				window.setStatusBarColor( Color.WHITE );
				break;

			// Every style other than 4 turns the light-bar appearance off and paints the bar
			// black.
			default:
				insetsController.setAppearanceLightStatusBars( false );
				window.setStatusBarColor( Color.BLACK );
				break;
		}
		return true;
	}

	/**
	 * Configure the color of the navigation bar.
	 * <p><strong>Note:</strong> This function will not be effective when gesture navigation is available. This
	 * method will add the {@link WindowManager.LayoutParams#FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS} window flag,
	 * and clear the {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} flag
	 *
	 * @param color bitwise RGB
	 * @return true if successful
	 */
	public boolean setNavigationBarColour( final int color )
	{
		Logger.d(
				TAG,
				"setNavigationBarColour( #%06X )",
				color
		);

		// Alpha is forced to 255, so the top byte of color is ignored and the navigation bar comes
		// out opaque; 0x80112233 becomes 0xFF112233.
		final int finalColor = Color.argb( 255, Color.red( color ), Color.green( color ), Color.blue( color ) );

		Activity  activity   = _extContext.getActivity();
		// Posted to the UI thread, so true is returned before the colour is applied.
		activity.runOnUiThread( () -> {
			Window  window   = activity.getWindow();
			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			window.setNavigationBarColor( finalColor );
		} );

		return true;
	}

	/**
	 * Configure the style of the navigation bar.
	 * <p>This method will add the {@link WindowManager.LayoutParams#FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS} window flag,
	 * and clear the {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} flag
	 * Resets the color to {@link Color#TRANSPARENT} (see {@link android.view.Window#setNavigationBarColor(int)})
	 *
	 * @param style
	 */
	@Override
	public boolean setNavigationBarStyle( int style )
	{
		Logger.d(
				TAG,
				"setNavigationBarStyle( %d )",
				style
		);

		// Runs on the calling thread, and resets the navigation bar colour to transparent whatever
		// the style.
		Window                    window       = _extContext.getActivity().getWindow();
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
				window,
				getSystemUiVisibilityView( _extContext.getActivity() )
		);

		window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
		window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		window.setNavigationBarColor( Color.TRANSPARENT );

		// Only style 2 turns the light navigation bar appearance on; every other value turns it
		// off.
		switch ( style )
		{
			case 2:
				// light navigation bar appearance
				insetsController.setAppearanceLightNavigationBars( true );
				break;

			default:
				insetsController.setAppearanceLightNavigationBars( false );
				break;
		}

		return true;
	}


	/**
	 * The night-mode bits are read only from API 29 (Q). Older versions and unmatched values
	 * report "light".
	 */
	@Override
	public String userInterfaceStyle()
	{
		Logger.d( TAG, "userInterfaceStyle()" );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			// uiMode also carries device-type bits, so the night bits are masked out before the
			// switch.
			int nightModeFlags = _extContext.getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch ( nightModeFlags )
			{
				case Configuration.UI_MODE_NIGHT_YES:
					return "dark";

				case Configuration.UI_MODE_NIGHT_NO:
					return "light";

				case Configuration.UI_MODE_NIGHT_UNDEFINED:
					return "unspecified";
			}
		}
		return "light";
	}



	//////////////////////////////////////////////////
	// Brightness
	//


	public double getBrightness()
	{
		Logger.d( TAG, "getBrightness()" );

		try
		{
			ContentResolver cr   = _extContext.getActivity().getContentResolver();
			// SCREEN_BRIGHTNESS_MODE is read without a default, so a missing setting throws
			// Settings.SettingNotFoundException and the method returns 0 through the catch; the
			// mode itself is only logged.
			int             mode = Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE );
			/** The screen backlight brightness between 0 and 255. */
			double systemBrightness =Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS, 1) / 255.0;

			// A negative window brightness means the window does not override the system level, so
			// the system value scaled to 0..1 is returned; a system level of 128 with no override
			// gives 128 / 255 ≈ 0.502, and a missing SCREEN_BRIGHTNESS reads as 1.
			double screenBrightness = _extContext.getActivity().getWindow().getAttributes().screenBrightness;

			Logger.d( TAG, "getBrightness(): mode: %d system: %f screen: %f", mode, systemBrightness, screenBrightness );

			return screenBrightness < 0 ? systemBrightness : screenBrightness;
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		return 0;
	}


	/**
	 * Set the screen brightness
	 * <p>
	 * NOTE: In order to set the brightness permissions {@code android.permission.WRITE_SETTINGS}
	 * must be added to the AndroidManifest.xml using
	 * {@code
	 * <uses-permission android:name="android.permission.WRITE_SETTINGS" ></uses-permission>
	 * }
	 *
	 * @param brightness double between 0 and 1
	 * @param animate    currently not used
	 * @return true, if successful
	 */
	public boolean setBrightness( double brightness, boolean animate )
	{
		Logger.d(
				TAG,
				"setBrightness( %f, %b )",
				brightness,
				animate
		);
		// Scaled to 0..255 and floored; 0.5 gives 127, which the window later receives as 127 /
		// 255 ≈ 0.498. The value is not clamped, so input outside 0..1 passes through scaled.
		final int b = (int) Math.floor( 255.0 * brightness );

		try
		{
			Logger.d(
					TAG,
					"setBrightness(): brightness=%d",
					b
			);
			Logger.d(
					TAG,
					"setBrightness(): api=%d",
					Build.VERSION.SDK_INT
			);

			ContentResolver resolver  = _extContext.getActivity().getContentResolver();
			// The system setting is written only with write-settings permission, switching the
			// brightness mode to manual first; without it the permission dialog is shown. The
			// window override below is applied in both cases.
			if ( Settings.System.canWrite( _extContext.getActivity() ) )
			{
				Logger.d(
						TAG,
						"setBrightness(): setting brightness mode"
				);
				Settings.System.putInt( resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
				Settings.System.putInt( resolver, Settings.System.SCREEN_BRIGHTNESS, b );
			}
			else
			{
				showBrightnessPermissionDialog( _extContext.getActivity() );
			}

			Activity  activity  = _extContext.getActivity();
			// Posted to the UI thread, so true is returned before the window brightness changes.
			activity.runOnUiThread( () -> {
				Window              w        = activity.getWindow();
				WindowManager.LayoutParams lp       = w.getAttributes();
				lp.screenBrightness = b / 255.0f;
				w.setAttributes( lp );
			} );

			return true;
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		return false;
	}


	/**
	 * Built and shown on the calling thread; setCancelable(false) keeps back from dismissing it,
	 * and OK opens the system write-settings screen for this package through a package: URI before
	 * dismissing.
	 */
	private static void showBrightnessPermissionDialog( final Context context )
	{
		Logger.d( TAG, "showBrightnessPermissionDialog()" );

		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		String              message = "Please give the permission to change brightness. \n Thanks ";

		builder.setMessage( message ).setCancelable( false ).setPositiveButton( "OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
						intent.setData( Uri.parse( "package:" + context.getPackageName() ) );
						context.startActivity( intent );
						dialog.dismiss();
					}
				}
		);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	//////////////////////////////////////////////////
	// Focus
	//	

	private boolean             _fullscreenFlag                             = true;
	/**
	 * Bits ORed into every mode's target flags; nothing in this class assigns it, so it stays 0.
	 */
	private int                 _displayModeIndependentVisibilityFlags      = 0;
	/**
	 * UNKNOWN until setDisplayMode or setSystemUiVisibility assigns it; UNKNOWN and MANUAL both
	 * switch off automatic re-application.
	 */
	private String              _displayMode                                = UNKNOWN;
	/**
	 * Last name passed to setLayoutMode, stored whether or not it was applied.
	 */
	private String              _layoutMode                                 = "cutout_default";
	/**
	 * Window focus as last reported through the window callback; restores are scheduled only while
	 * it is true.
	 */
	private boolean             _hasFocus                                   = true;
	private boolean             _active                                     = true;
	private boolean             _keyboardVisible                            = false;
	/**
	 * Main-looper handler whose queued work is the delayed restore from updateDisplayMode; its
	 * queue is cleared when a new restore is scheduled, when updateVisibility applies a pass, on
	 * pause and on dispose.
	 */
	private Handler             _handler;
	/**
	 * Style seen at construction or at the last resume, compared in onResume to detect a change.
	 */
	private String              _userInterfaceStyle                         = "unspecified";

	private UpdateSystemUiVisibilityListener       _updateSystemUiVisibilityListener = null;

	/**
	 * Fires whenever the decor flags change, including when the system brings bars back;
	 * updateVisibility writes only when the flags differ from the target, so its own write does
	 * not cause another write.
	 */
	private View.OnSystemUiVisibilityChangeListener _systemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener()
	{
		@Override
		public void onSystemUiVisibilityChange( int visibility )
		{
			Logger.d(
					TAG,
					"onSystemUiVisibilityChange( %d )",
					visibility
			);
			updateVisibility();
		}
	};

	/**
	 * Callback that was on the window before the constructor swapped in _windowCallback; every
	 * wrapper method delegates to it.
	 */
	private Window.Callback _originalWindowCallback;
	/**
	 * Whenever the AIR surface view's own flags change, they are reset to SYSTEM_UI_FLAG_VISIBLE.
	 * Only the decor view flags then decide bar visibility.
	 */
	private final View.OnSystemUiVisibilityChangeListener _airSurfaceViewVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener()
	{
		@Override
		public void onSystemUiVisibilityChange( int visibility )
		{
			try
			{
				Logger.d( TAG, "ASV::onSystemUiVisibilityChange::OVERRIDE" );
				View v = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
				if ( v != null )
				{
					v.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	};



	// Wraps the original window callback to track window focus changes
	private Window.Callback _windowCallback = new Window.Callback()
	{
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{

			return _originalWindowCallback.dispatchKeyEvent(event);

		}

		@Override
		public boolean dispatchKeyShortcutEvent(KeyEvent event)
		{

			return _originalWindowCallback.dispatchKeyShortcutEvent(event);

		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{

			return _originalWindowCallback.dispatchTouchEvent(event);

		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent event)
		{

			return _originalWindowCallback.dispatchTrackballEvent(event);

		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event)
		{

			return _originalWindowCallback.dispatchGenericMotionEvent(event);

		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
		{

			return _originalWindowCallback.dispatchPopulateAccessibilityEvent(event);

		}

		@Override
		public View onCreatePanelView(int featureId)
		{

			return _originalWindowCallback.onCreatePanelView(featureId);

		}

		@Override
		public boolean onCreatePanelMenu(int featureId, Menu menu)
		{

			return _originalWindowCallback.onCreatePanelMenu(featureId, menu);

		}

		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu)
		{

			return _originalWindowCallback.onPreparePanel(featureId, view, menu);

		}

		@Override
		public boolean onMenuOpened(int featureId, Menu menu)
		{

			return _originalWindowCallback.onMenuOpened(featureId, menu);

		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item)
		{

			return _originalWindowCallback.onMenuItemSelected(featureId, item);

		}

		@Override
		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
		{

			_originalWindowCallback.onWindowAttributesChanged(attrs);

		}

		@Override
		public void onContentChanged()
		{

			_originalWindowCallback.onContentChanged();

		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus)
		{
			Logger.d( TAG, "onWindowFocusChanged( %b )", hasFocus );

			// The original callback sees the focus change first; the new focus is then stored and
			// a restore scheduled, or only cancelled when focus was lost.
			_originalWindowCallback.onWindowFocusChanged(hasFocus);

			_hasFocus = hasFocus;
			updateDisplayMode();
		}

		@Override
		public void onAttachedToWindow()
		{

			_originalWindowCallback.onAttachedToWindow();

		}

		@Override
		public void onDetachedFromWindow()
		{

			_originalWindowCallback.onDetachedFromWindow();

		}

		@Override
		public void onPanelClosed(int featureId, Menu menu)
		{

			_originalWindowCallback.onPanelClosed(featureId, menu);

		}

		@Override
		public boolean onSearchRequested()
		{

			return _originalWindowCallback.onSearchRequested();

		}

		@Override
		public boolean onSearchRequested(SearchEvent searchEvent)
		{

			return _originalWindowCallback.onSearchRequested(searchEvent);

		}

		@Nullable
		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback)
		{

			return _originalWindowCallback.onWindowStartingActionMode(callback);

		}

		@Nullable
		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type)
		{

			return _originalWindowCallback.onWindowStartingActionMode(callback, type);

		}

		@Override
		public void onActionModeStarted(ActionMode mode)
		{

			_originalWindowCallback.onActionModeStarted(mode);

		}

		@Override
		public void onActionModeFinished(ActionMode mode)
		{

			_originalWindowCallback.onActionModeFinished(mode);

		}
	};









	//////////////////////////////////////////////////
	// Events
	//


	@Override
	public void onFocusChange( View v, boolean hasFocus )
	{
		// Focus changes of the decor view only reschedule a restore; _hasFocus is updated solely
		// by the window callback.
		Logger.d( TAG, "onFocusChange( ..., %b )", hasFocus );
		updateDisplayMode();
	}
	
	
	public void onKeyboardHeightChanged( final int keyboardState, final int keyboardHeight )
	{
		Logger.d(
				TAG,
				"onKeyboardSizeChanged( %d, %d )",
				keyboardState,
				keyboardHeight
		);
		// Any positive keyboardState counts as visible; the call then reschedules a restore like a
		// focus change.
		_keyboardVisible = keyboardState > 0;
		updateDisplayMode();
	}
	
	
	@Override
	public void onPause()
	{
		_active = false;
		// Override removal and cancelling of pending restores run on the UI thread, where the
		// override is installed and the restores run.
		_extContext.getActivity().runOnUiThread( () -> {
			removeAIRSurfaceViewOverride();
			_handler.removeCallbacksAndMessages( null );
		} );

	}
	
	
	@Override
	public void onResume()
	{
		_active = true;
		// The override and a restore are posted to the UI thread, while the style check runs on
		// the calling thread and dispatches userinterfacestyle_changed only on a difference; light
		// at construction and dark now sends one event and caches dark.
		_extContext.getActivity().runOnUiThread( () -> {
			setupAIRSurfaceViewOverride();
			updateDisplayMode();
		} );
		if ( !_userInterfaceStyle.equals( userInterfaceStyle() ) )
		{
			Logger.d( TAG, "User Interface Style Changed - %s", userInterfaceStyle() );
			_userInterfaceStyle = userInterfaceStyle();
			_extContext.dispatchEvent(
					"userinterfacestyle_changed",
					UserInterfaceStyleEvent.formatForEvent( _userInterfaceStyle )
			);
		}
	}
	
	
	private void updateDisplayMode()
	{
		// Each call cancels the pending restore before posting a new one, so a burst of events
		// collapses into one updateVisibility 300 ms after the last; focus at 0 ms and a keyboard
		// change at 100 ms yield one pass at 400 ms.
		Logger.d( TAG, "updateDisplayMode(): focus=%b", _hasFocus );
		
		// Remove any pending restoration of the display mode
		_handler.removeCallbacksAndMessages( null );
		
		if ( !_displayMode.equals( UNKNOWN ) &&
				!_displayMode.equals( MANUAL ) )
		{
			if ( _hasFocus )
			{
				// Re-apply the display mode after a short delay
				final int restoreDelay = 300;
				_handler.postDelayed( new Runnable()
				{
					public void run()
					{
						updateVisibility();
					}
				}, restoreDelay );
			}
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		Logger.d( TAG, "onConfigurationChanged()" );

		final Activity activity = _extContext.getActivity();
		// The decor view takes focus again on the UI thread and a restore is scheduled, so the
		// mode is re-applied after the configuration change.
		activity.runOnUiThread( () -> {
			View dcv = getSystemUiVisibilityView( activity );
			dcv.requestFocus();
			updateDisplayMode();
		} );
	}



	//////////////////////////////////////////////////
	// Helpers
	//

	/**
	 * Returns the view used to get the system visibility information
	 *
	 * @param activity activity
	 * @return The view used to access system visibility information
	 */
	private View getSystemUiVisibilityView( Activity activity )
	{
		// Every read and write of visibility flags and both decor listeners go through the decor
		// view, so changing this view moves all of them together.
		return activity.getWindow().getDecorView();
	}

	private void setupAIRSurfaceViewOverride()
	{
		// Besides installing the reset listener, nonzero flags already on the surface view are
		// cleared at once, because the listener only reacts to later changes.
		if ( shouldOverrideAIRSurfaceView() )
		{
			View v = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
			if ( v != null )
			{
				v.setOnSystemUiVisibilityChangeListener( _airSurfaceViewVisibilityChangeListener );
				if ( v.getSystemUiVisibility() != 0 )
				{
					Logger.d(
							TAG,
							"ASV::setupAIRSurfaceViewOverride():: SYSTEM UI VIS: %16s",
							Integer.toBinaryString( v.getSystemUiVisibility() )
					);
					v.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
				}
			}
			else
			{
				Logger.d( TAG, "setupAIRSurfaceViewOverride():: AIR Surface View not found" );
			}
		}
	}

	private void removeAIRSurfaceViewOverride()
	{
		// Only the listener is removed; flags already on the surface view stay as they are.
		if ( shouldOverrideAIRSurfaceView() )
		{
			View v = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
			if ( v != null )
			{
				v.setOnSystemUiVisibilityChangeListener( null );
			}
		}
	}

	private boolean shouldOverrideAIRSurfaceView()
	{
		// Constant true, so the surface-view override is set up and removed on every call.
		return true;
	}
}
