package com.evretec.woodgrain;

/**
 * Told when a photo of the index is tapped.
 */
public interface ItemClickListener {
	void openPhotoDetail(int photoItemPosition);
}
