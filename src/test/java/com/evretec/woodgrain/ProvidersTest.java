/*
 * Checks the app's two content providers through the ContentResolver: the asset provider must
 * report a photo's name, size, type and path, serve its bytes, refuse writes and unknown names,
 * and the FileProvider wrapper must serve a file under the app's files directory.
 */
package com.evretec.woodgrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private static final String ASSETS = "content://com.evretec.woodgrain.provider.FileAssetProvider/Gallery94053/gallery_0/";
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Assumes available() gives the whole length; the assert fails if a single read returns fewer
	 * bytes.
	 */
	static byte[] read(InputStream stream) throws IOException {
		try (InputStream in = stream) {
			byte[] bytes = new byte[in.available()];
			assertEquals(bytes.length, in.read(bytes));
			return bytes;
		}
	}

	@Test
	public void assetProviderServesThePhotoAndChangesNothing() throws IOException {
		Uri uri = Uri.parse(ASSETS + "oak.jpg");
		byte[] photo = read(context.getAssets().open("Gallery94053/gallery_0/oak.jpg"));
		// The query is expected to return one row, which moveToFirst selects before the columns
		// are read.
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("oak.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
			// DATA holds the bare file name, not a full path.
			assertEquals("oak.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		}
		assertArrayEquals(photo, read(resolver.openInputStream(uri)));
		assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
		assertEquals("image/jpeg", resolver.getType(uri));
		// Writes are refused: insert gives null, update and delete give 0, and the final read
		// shows the asset unchanged.
		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(uri, null, null));
		assertArrayEquals(photo, read(resolver.openInputStream(uri)));
	}

	@Test
	public void assetProviderRefusesAnUnknownAsset() {
		Uri uri = Uri.parse(ASSETS + "pine.jpg");
		try {
			resolver.openInputStream(uri);
			fail();
		} catch (FileNotFoundException expected) {
			// The message is the unable_to_open_file string formatted with the URI.
			assertEquals(context.getString(R.string.unable_to_open_file, uri), expected.getMessage());
		}
	}

	@Test
	public void fileProviderOpensAFileUnderItsPath() throws IOException {
		File file = new File(context.getFilesDir(), "note.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[]{1, 2, 3});
		}
		// The authority must match the app's declared FileProvider and a path it exposes, or
		// getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, "com.evretec.woodgrain.provider.FileProviderWrapper", file);
		assertArrayEquals(new byte[]{1, 2, 3}, read(resolver.openInputStream(uri)));
	}
}
