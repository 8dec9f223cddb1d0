package com.evretec.woodgrain;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows.
 */
public final class DeviceUtils {
	private DeviceUtils() {
	}

	/**
	 * @return true when the device has no wallpaper or does not let this app change it.
	 */
	public static boolean isWallpaperBlocked() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
		return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
	}
}
