/*
 * Prints what a user sees on launch and asserts nothing, so it fails only when a screen cannot be
 * resolved or built. Each intent is resolved through the manifest and the activity is built
 * through its full start-up. The view tree is then walked from the content root.
 */
package com.velbevel.smartcallvolume;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the phone. It launches the launcher activity that the manifest
 * declares and prints the screen's title and the text of each view it shows, then the same for
 * the screen that the launch opens (the walkthrough, on first launch).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Restricting the package makes this app's own launcher entry resolve, and not another
		// app's.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = show(launch);
		// Pops the first activity the launcher started during set-up; this is null when it started
		// none, as on later launches.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next != null) {
			show(next);
		}
	}

	private static Activity show(Intent intent) throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		System.out.println("[" + activity.getTitle() + "]");
		print(activity.findViewById(android.R.id.content));
		return activity;
	}

	private static void print(View view) {
		// A hidden view prints nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels print too; images and other leaf views print
		// nothing.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
