package com.evretec.woodgrain;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker.
 */
public final class WallpaperHelper {
	private WallpaperHelper() {
	}

	/**
	 * @return true when the picker is the preferred way to change the wallpaper, that is when
	 * there is one.
	 */
	public static boolean isPreferred() {
		return isAvailable();
	}

	public static boolean isAvailable() {
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
	}

	public static void open(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
