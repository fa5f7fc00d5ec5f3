package com.elsarix.extension.display.controller.modes;

/**
 * Controls the display mode, cutout layout and system bar styles of the activity.
 */
public interface DisplayModeController
{
	/**
	 * @param layoutMode cutout layout: cutout_default, cutout_always, cutout_never or cutout_short_edges
	 * @return true if successful.
	 */
	boolean setLayoutMode( String layoutMode );

	/**
	 * @param displayMode normal, fullscreen, fullscreenStatusBar or immersive
	 * @param cutoutMode  cutout layout mode, may be null
	 * @return true if successful.
	 */
	boolean setDisplayMode( String displayMode, String cutoutMode );

	/**
	 * In DisplayModeControllerAPI19, 4 gives a white bar with the light-bar appearance and 0 a
	 * black bar without it.
	 */
	boolean setStatusBarStyle( int style );

	/**
	 * There 2 sets colour 0 with the light appearance, and 0 clears it.
	 */
	boolean setNavigationBarStyle( int style );

	/**
	 * @return dark, light or unspecified
	 */
	String userInterfaceStyle();
}
