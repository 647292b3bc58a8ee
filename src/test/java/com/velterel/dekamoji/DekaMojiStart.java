/*
 * Launches the app the way the launcher would and prints what the first screen shows. It looks up
 * the manifest's launch intent, loads that activity by reflection and sets it up, then waits up to
 * 5 s for any first-start dialog to close. It prints the title, the dialog's state, and each text
 * view under the content root.
 */
package com.velterel.dekamoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is this app's host here. Launches the manifest's MAIN/LAUNCHER activity
 * as Android does, lets the first-start unpacking finish and prints what the screen shows.
 * Run with: mvn -q test -Dtest=DekaMojiStart
 */
@RunWith(RobolectricTestRunner.class)
public class DekaMojiStart {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the launch intent's component, not named directly, so whichever
		// activity the manifest marks as launcher is the one started.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null dialog skips the wait. Otherwise idling the main looper lets the background
		// extraction's dismissal run.
		for (int i = 0; i < 500 && dialog != null && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getTitle() + " (" + main.getSimpleName() + ") ==");
		System.out.println("dialog: " + (dialog == null ? "none" : "\"" + shadowOf(dialog).getTitle() + "\", showing now: " + dialog.isShowing()));
		print(activity.findViewById(android.R.id.content));
	}

	/**
	 * Walks the tree depth-first and prints only views that are not groups, so EditText and
	 * Button, which are TextView subclasses, are printed too.
	 */
	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": \"" + text.getText()
					+ "\" size " + text.getTextSize() + "px, font " + shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		}
	}
}
