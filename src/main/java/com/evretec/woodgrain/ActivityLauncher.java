/*
 * A static helper that hands an intent straight to the given activity's startActivity, adding
 * nothing.
 */
package com.evretec.woodgrain;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public final class ActivityLauncher {
	private ActivityLauncher() {
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
