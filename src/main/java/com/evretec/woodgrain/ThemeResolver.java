package com.evretec.woodgrain;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the current theme.
 */
public final class ThemeResolver {
	private ThemeResolver() {
	}

	/**
	 * @return the theme's colorPrimary.
	 */
	public static int getThemeColor(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
