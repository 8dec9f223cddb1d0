/*
 * Serves files packed in the app's assets through content URIs by treating the URI path, minus its
 * leading slash, as an asset path opened with the AssetManager taken in onCreate. openAssetFile
 * and openTypedAssetFile return a descriptor on that asset or throw FileNotFoundException with a
 * localized message. query answers with one row holding the display name, the size when it can be
 * read, the MIME type and a data column. getType and the query row both report image/jpeg, and
 * insert, delete, update and openFile change nothing.
 */
package com.evretec.woodgrain;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Generic file content provider for viewing wallpapers from asset stream.
 */
public class FileAssetProvider extends ContentProvider {
	/**
	 * Set in onCreate and read by the open and query methods, so those calls depend on the
	 * provider having been created first.
	 */
	private AssetManager assetManager;

	public FileAssetProvider() {
	}

	/**
	 * Formats the URI into the unable_to_open_file string using the application-wide context from
	 * AndromoApplication rather than the provider's own context.
	 */
	private static String buildErrorMessage(Uri uri) {
		final Context context = AndromoApplication.getInstance();
		return context.getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as image/jpeg, whatever the asset's extension.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		assetManager = context.getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Drops the leading slash: the path /Gallery94053/gallery_0/a.jpg becomes the asset path
		// Gallery94053/gallery_0/a.jpg.
		final String assetPath = uri.getPath().substring(1);
		if (null != assetPath) {
			try {
				// openFd works only for assets stored uncompressed in the package; an IOException
				// falls through to the FileNotFoundException below.
				return assetManager.openFd(assetPath);
			} catch (IOException ioError) {
			}
		}
		throw new FileNotFoundException(buildErrorMessage(uri));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// Resolves the asset exactly like openAssetFile; the MIME filter and options do not change
		// the result.
		final String assetPath = uri.getPath().substring(1);
		if (null != assetPath) {
			try {
				return assetManager.openFd(assetPath);
			} catch (IOException ioError) {
			}
		}
		throw new FileNotFoundException(buildErrorMessage(uri));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Zero marks the length as unknown, either because the asset could not be opened or
		// because it is empty.
		long assetLength = 0;
		final String assetPath = uri.getPath().substring(1);
		if (null != assetPath) {
			try {
				// The descriptor is opened only to read its length and is closed again right away.
				final AssetFileDescriptor afd = assetManager.openFd(assetPath);
				if (null != afd) {
					assetLength = afd.getLength();
					afd.close();
				}
			} catch (IOException ioError) {
			}
		}
		// The size column is only reported when the asset length is known.
		final String[] keys = assetLength == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA}
				: new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
		MatrixCursor cursor = new MatrixCursor(keys);
		// Values must line up with keys; for .../a.jpg of 52000 bytes the row is a.jpg, 52000,
		// image/jpeg, a.jpg.
		final Object[] fields = assetLength == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
				: new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg", uri.getLastPathSegment()};
		cursor.addRow(fields);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
