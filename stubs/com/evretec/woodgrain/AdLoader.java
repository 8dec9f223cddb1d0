package com.evretec.woodgrain;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this project: it serves no ads and leaves
 * the ad area empty.
 */
public final class AdLoader {
	private AdLoader() {
	}

	public static void loadAds(Activity activity, LinearLayout adLayout) {
	}
}
