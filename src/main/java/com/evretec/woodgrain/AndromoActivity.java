package com.evretec.woodgrain;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets each one up from the hooks it overrides, with the theme's
 * action bar as the toolbar.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells whether a screen has a parent that Up can return to.
	 */
	public static class ParentChecker {
		/**
		 * @return true when one of the activity's parent classes exists in the app.
		 */
		public boolean check(AndromoActivity activity, String navigationStyle) {
			for (String parentClassName : activity.getParentClassNamesArray()) {
				try {
					Class.forName(parentClassName);
					return true;
				} catch (ClassNotFoundException parentClassNotFound) {
					// Try the next one.
				}
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
			} else {
				actionBar.hide();
			}
		}
		// Ads are asked for again once the screen has been laid out.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	public void onDelayedAdLoad() {
	}

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isParentReachable() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}
}
