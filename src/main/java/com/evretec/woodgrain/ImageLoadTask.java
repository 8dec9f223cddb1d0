package com.evretec.woodgrain;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, caches it, and shows it on the view if the view still
 * expects that file.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView imageView;
	private final String file;

	public ImageLoadTask(ImageView imageView, String file) {
		this.imageView = imageView;
		this.file = file;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream stream = imageView.getContext().getAssets().open(file)) {
			return new BitmapDrawable(imageView.getResources(), BitmapFactory.decodeStream(stream));
		} catch (IOException ioError) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null) {
			ImageCache.getInstance(imageView.getContext()).put(file, drawable);
			// The view may have been rebound to another photo meanwhile.
			if (file.equals(imageView.getTag())) {
				imageView.setImageDrawable(drawable);
				imageView.setTag(null);
			}
		}
	}
}
