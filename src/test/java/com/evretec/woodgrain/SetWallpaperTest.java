/*
 * Covers the wallpaper item of the grid's long-press menu: with storage permission the photo is
 * copied to Pictures, scanned and offered to a set-as chooser; without it the permission is asked
 * for, after a rationale dialog when the system calls for one; with no set-as app the wallpaper is
 * set directly or a picker opens; and DeviceUtils reports blocked wallpapers. Each test starts
 * with a media store provider registered and a freshly launched grid.
 */
package com.evretec.woodgrain;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {

	/** Stands in for the device's media store: a row per file path, its id counting from 1. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Paths in insert order; a path's row id is its index plus one, so the first copy gets id
		 * 1.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID});
			// Only the first selection argument is read, as the file path; a known path gives one
			// row with its id, any other an empty cursor.
			if (paths.contains(selectionArgs[0])) {
				cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// The returned URI ends in the new row count, the same id that query later reports for
			// that path.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private Gallery94053 activity;

	@Before
	public void setUp() {
		// Registers this provider under the media store authority, so the app's lookups and
		// inserts reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		activity = Gallery94053Test.launch();
	}

	private void chooseSetAsWallpaper(int position) {
		// Group 1 is the wallpaper item; idling runs whatever the selection posted to the main
		// thread before the asserts.
		activity.onContextItemSelected(Gallery94053Test.contextMenuItem(activity, position, 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent startedSetAs() {
		// The started intent carries the set-as intent in EXTRA_INTENT, as a chooser does.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private InputStream photo(int position) throws IOException {
		return app.getAssets().open(Gallery94053Test.photoPath(position));
	}

	@Test
	public void grantedCopiesThePhotoToPicturesAndOffersItToSetAs() throws IOException {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		chooseSetAsWallpaper(1);
		// The copy goes to an app-named folder under the public Pictures directory as
		// wallpaper.jpg.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Woodgrain Wallpaper");
		File copy = new File(folder, "wallpaper.jpg");
		assertArrayEquals(ProvidersTest.read(photo(1)), Files.readAllBytes(copy.toPath()));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast asks the media scanner to index the copy.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
		assertEquals(copy.getPath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());
		Intent setAs = startedSetAs();
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// With an empty store the copy is inserted as row 1, so the set-as intent points at id 1.
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), setAs.getData());

		// Choosing again writes wallpaper1.jpg next to the first copy, with the same length, and
		// the store gives it id 2.
		chooseSetAsWallpaper(1);
		assertEquals(new File(folder, "wallpaper1.jpg").length(), copy.length());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), startedSetAs().getData());
	}

	@Test
	public void withoutPermissionItIsAskedAtOnceOrAfterTheRationaleAndOnlyAGrantGoesOn() {
		// Without the permission and with no rationale wanted, the permission is requested at once
		// and no dialog is shown.
		chooseSetAsWallpaper(0);
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		// Once the system wants a rationale, a dialog with file_save_permission_request comes
		// first, and its positive button requests the permission with request code 2.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		chooseSetAsWallpaper(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		// Clearing lets the asserts below see only what the permission results start.
		shadowOf(activity).clearNextStartedActivities();

		// A denial starts nothing, while a grant with the same code goes on to the set-as intent.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, startedSetAs().getAction());
	}

	@Test
	public void withNoSetAsAppThePickerOpensOrTheWallpaperIsSetFromThePhoto() throws IOException {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// checkActivities makes startActivity fail when nothing resolves the intent, as on a
		// device with no set-as app, so the wallpaper must be set from the photo instead.
		shadowOf(app).checkActivities(true);
		chooseSetAsWallpaper(2);
		try (InputStream photo = photo(2)) {
			// The system wallpaper's first pixel must match the photo decoded from the assets.
			assertEquals(BitmapFactory.decodeStream(photo).getPixel(0, 0),
					shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
		}
		// The system's wallpaper-changed broadcast is sent by hand; the app answers it with the
		// success toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// Registers an activity that handles ACTION_SET_WALLPAPER in the default category, so
		// WallpaperHelper finds a picker and the same choice now opens it.
		ComponentName picker = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Picker");
		IntentFilter pickerFilter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		pickerFilter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickerFilter);
		chooseSetAsWallpaper(2);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void wallpapersAreBlockedWhereTheDeviceHasNoneOrForbidsChangingThem() {
		ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(app));
		// By default the shadow supports and allows wallpapers; turning off either one makes them
		// blocked.
		assertFalse(DeviceUtils.isWallpaperBlocked());
		wallpaperManager.setIsSetWallpaperAllowed(false);
		assertTrue(DeviceUtils.isWallpaperBlocked());
		wallpaperManager.setIsSetWallpaperAllowed(true);
		wallpaperManager.setIsWallpaperSupported(false);
		assertTrue(DeviceUtils.isWallpaperBlocked());
	}
}
