/*
 * Robolectric tests of the gallery grid and its photo screen: they launch the app as the launcher
 * would, wait for the thumbnails to load, then check the grid, a tap that opens one photo, and the
 * long-press menu with its share item. The static helpers launch, photoPath and contextMenuItem
 * are also used by SetWallpaperTest.
 */
package com.evretec.woodgrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Gallery94053Test {

	/** Starts the app at its launcher activity, as Android would, with the grid laid out. */
	static Gallery94053 launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry, and the assert checks that it names
		// the grid activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Gallery94053.class.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible, so the grid is
		// attached before the looper is idled.
		Gallery94053 activity = Robolectric.buildActivity(Gallery94053.class, intent).setup().get();
		// Runs what was posted to the main thread, including the delayed ad call that
		// AndromoActivity posts in onCreate.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Idles the main looper until every thumbnail task has delivered its image, for 10 s at most. */
	static void awaitThumbnails(RecyclerView grid) throws InterruptedException {
		// i moves on to the next cell only once the current one shows a drawable; tries caps the
		// loop at 1000 passes, about 10 s of 10 ms sleeps, after which it returns without failing.
		for (int i = 0, tries = 0; i < grid.getChildCount() && tries < 1000; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
				i++;
			} else {
				// Gives the decoding tasks time to finish before the next idle delivers their
				// results.
				Thread.sleep(10);
			}
		}
	}

	/** The asset path of the photo at that position of Gallery94053_photo_files. */
	static String photoPath(int position) {
		return "Gallery94053/gallery_0/" + RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery94053_photo_files)[position];
	}

	/** The item of the given group in the menu that a long press on the grid's cell at that position opens. */
	static MenuItem contextMenuItem(Gallery94053 activity, int position, int groupId) {
		// Builds the menu the cell would show on a long press and returns the first item of that
		// group, or null when none matches.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == groupId) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void launcherShowsEveryPhotoAsAThumbnailUnderTheTitle() throws InterruptedException {
		// An empty cache, whatever ran before in this sandbox, so that each thumbnail is loaded.
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
		Gallery94053 activity = launch();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		// Counts and cache keys come from the index file list, while photoPath and the photo
		// screen use the photo file list.
		String[] files = activity.getResources().getStringArray(R.array.Gallery94053_photo_index_files);
		assertEquals("Woodgrain Wallpaper", activity.getSupportActionBar().getTitle());
		// One child per file holds only while every cell fits on screen, since RecyclerView lays
		// out only the visible ones.
		assertEquals(files.length, grid.getChildCount());
		awaitThumbnails(grid);
		ImageCache cache = ImageCache.getInstance(activity);
		for (int i = 0; i < files.length; i++) {
			ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
			// With a null task loadImage only returns the cached drawable; a missing entry would
			// call execute on null and throw, so this also proves every thumbnail was cached.
			assertSame(cache.loadImage("Gallery94053/gallery_0/" + files[i], null), thumbnail.getDrawable());
		}
	}

	@Test
	public void tapOnAThumbnailOpensThatPhotoAndUpReturns() throws IOException {
		Gallery94053 activity = launch();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		// Tapping the second cell must start the photo screen with index_position 1; the default
		// of -1 makes a missing extra fail.
		grid.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery94053_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));

		// The started intent is replayed to build the photo screen, whose first pixel is compared
		// with the asset decoded here.
		Gallery94053_Content content = Robolectric.buildActivity(Gallery94053_Content.class, started).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
		try (InputStream stream = activity.getAssets().open(photoPath(1))) {
			assertEquals(BitmapFactory.decodeStream(stream).getPixel(0, 0), shown.getPixel(0, 0));
		}
		// Up arrives as android.R.id.home, which AndromoActivity answers with finish().
		shadowOf(content).clickMenuItem(android.R.id.home);
		assertTrue(content.isFinishing());
	}

	@Test
	public void longPressGivesTheWallpaperAndShareItemsOfThatPhoto() {
		Gallery94053 activity = launch();
		View cell = ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(2);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		cell.createContextMenu(menu);
		assertTrue(cell.isLongClickable());
		assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
		assertEquals(2, menu.size());
		assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
		assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
		// The wallpaper item is group 1 and the share item group 3, both with item id 2, so
		// contextMenuItem and SetWallpaperTest pick them by group.
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(2, menu.getItem(0).getItemId());
		assertEquals(2, menu.getItem(1).getItemId());
	}

	@Test
	public void shareSendsThePhotoFromTheAssetProvider() {
		Gallery94053 activity = launch();
		// Group 3 is the share item in the menu of the third cell.
		activity.onContextItemSelected(contextMenuItem(activity, 2, 3));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream URI is the asset provider's authority followed by that photo's asset path.
		assertEquals(Uri.parse("content://com.evretec.woodgrain.provider.FileAssetProvider/" + photoPath(2)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
