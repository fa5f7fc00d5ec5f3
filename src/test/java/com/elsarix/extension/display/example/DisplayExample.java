/*
 * Runs the controller once against an activity built by Robolectric and prints the values a few
 * calls produce. The calls cover the flags and cutout mode of immersive mode, the translucent
 * status bar colour, and the brightness. The flags are printed again after a pause and resume, and
 * the controller is disposed at the end. The main looper is idled after the mode change and after
 * resume, so posted and delayed work has run before values are read.
 */
package com.elsarix.extension.display.example;

import android.view.WindowManager;

import com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example: Robolectric is the host. It starts the activity, creates the controller on its
 * extension context and prints what a few calls compute.
 */
@RunWith( RobolectricTestRunner.class )
public class DisplayExample
{
	@Test
	public void run()
	{
		ActivityController<ExampleActivity> host     = Robolectric.buildActivity( ExampleActivity.class ).setup();
		ExampleActivity                     activity = host.get();

		DisplayModeControllerAPI19 controller = new DisplayModeControllerAPI19( activity.extContext, true );

		controller.setDisplayMode( DisplayModeControllerAPI19.IMMERSIVE, "cutout_short_edges" );
		// Runs the tasks the mode change posted, so the printed attributes include the window's
		// report.
		shadowOf( getMainLooper() ).idle();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		System.out.printf( "immersive: system UI flags %s, FLAG_FULLSCREEN %b, cutout mode %d%n",
				Integer.toBinaryString( controller.getSystemUiVisibility() ),
				(lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0,
				lp.layoutInDisplayCutoutMode );

		controller.setStatusBarColour( 0x3366CC, 0.5 );
		// Prints 7F3366CC, since an alpha of 0.5 gives 127, which is 0x7F.
		System.out.printf( "status bar colour: #%08X%n", activity.getWindow().getStatusBarColor() );

		controller.setBrightness( 0.4, false );
		System.out.printf( "brightness: %.3f%n", controller.getBrightness() );

		host.pause();
		host.resume();
		// 300 ms lets the re-application scheduled on resume run before the flags are printed.
		shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 300 ) );
		System.out.printf( "after pause and resume: system UI flags %s%n",
				Integer.toBinaryString( controller.getSystemUiVisibility() ) );

		// Gives the activity back its own window callback and removes the decor view's focus
		// listener.
		controller.dispose();
	}
}
