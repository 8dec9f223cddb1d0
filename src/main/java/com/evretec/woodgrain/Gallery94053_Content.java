/*
 * Shows one photo full screen: onCreate reads the position extra, looks up that file name in the
 * photo list and decodes the asset into the photo view.
 */
package com.evretec.woodgrain;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo at the "index_position" extra in full; Up or back returns to the grid.
 */
public class Gallery94053_Content extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate calls the setContentView hook first, so findViewById below can find the
		// photo view.
		super.onCreate(savedInstanceState);
		// Without the extra the first photo is shown, and a position past the list's end throws.
		int position = getIntent().getIntExtra("index_position", 0);
		String imagePath = "Gallery94053/gallery_0/" + getResources().getStringArray(R.array.Gallery94053_photo_files)[position];
		// The stream is closed after decoding; a missing asset only prints its stack trace and
		// leaves the view as the layout set it.
		try (InputStream imageStream = getAssets().open(imagePath)) {
			((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(imageStream));
		} catch (IOException ioError) {
			ioError.printStackTrace();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
}
