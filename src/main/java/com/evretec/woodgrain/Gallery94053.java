/*
 * Shows the photos listed in resource arrays as a grid of square thumbnails and offers per-photo
 * actions through a long-press context menu. onCreate sizes the grid from the display width,
 * GalleryAdapter binds each asset through ImageCache, and PhotoViewHolder forwards taps to
 * openPhotoDetail and builds the menu, whose group id selects the action and whose item id carries
 * the adapter position. Setting a wallpaper first asks for storage write permission. It then
 * either streams the asset into WallpaperManager, or copies it into public Pictures storage,
 * registers it with MediaStore and offers an ATTACH_DATA chooser. Sharing sends a
 * FileAssetProvider content URI, and wallpaperInProgress, set by the wallpaper paths and cleared
 * by WallpaperChangeReceiver, decides whether a success toast appears.
 */
package com.evretec.woodgrain;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Displays the photo index as a grid of thumbnails.
 */
public class Gallery94053 extends AndromoActivity implements ItemClickListener {

	/**
	 * Evaluated once per process; when false no wallpaper menu item is added, and setWallpaper and
	 * launchSetAsChooser return without acting.
	 */
	private static boolean canSetWallpaper = !DeviceUtils.isWallpaperBlocked();
	/**
	 * Controls whether the share item is added to the context menu and whether share requests are
	 * handled.
	 */
	private static boolean canShare = true;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	GalleryAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code handed to requestPermissions; the value 2 set for wallpapers matches the case
	 * handled in onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	/**
	 * Remembers the photo while the permission request is pending, so onRequestPermissionsResult
	 * can set that same photo once access is granted.
	 */
	private int selectedPosition;
	/**
	 * -1 means the color has not been resolved yet; onCreate then asks ThemeResolver for it.
	 */
	int themeColor = -1;
	private int lastSelectedIndex = -1;
	/**
	 * Set just before a wallpaper stream is applied and cleared on failure or by
	 * WallpaperChangeReceiver, so only changes started here produce the success toast.
	 */
	private boolean wallpaperInProgress = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls have to stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Both values are computed in onCreate from the display width; thumbnailSize is the side
	 * length of each square tile in pixels.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	private int layoutType = 1; /* 0 is for linear; 1 is for grid. */

	private Uri saveImageToGallery(int selectedPosition, boolean isWallpaper) {
		String imagePath = getPhotoPath(selectedPosition);
		File file = null;
		if (imagePath != "") {
			Uri uri = Uri.parse(imagePath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension runs from the last dot onward, so a.b.jpg yields .jpg; the name
				// needs a dot, because otherwise lastIndexOf gives -1 and substring throws.
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				// Mark special cases.
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExt = ".jpg";
				}

				File storageDirectory = null;
				// From API 8 on, the public Pictures directory comes from Environment; older
				// releases build the same path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Woodgrain Wallpaper");
				} else {
					storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Woodgrain Wallpaper");
				}
				if (!storageDirectory.exists()) {
					storageDirectory.mkdirs();
				}
				String storageDirUrl = storageDirectory.getAbsolutePath();
				String exportFileUrl = null;
				if (storageDirUrl != null) {
					exportFileUrl = buildUniqueFileUrl(storageDirUrl, fileName, fileExt);
				}
				Uri fileUri = null;
				if (exportFileUrl != null) {
					fileUri = Uri.parse(exportFileUrl);
					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				}

				// Copy the asset out and let the media scanner pick it up.
				if (file != null) {
					try {
						AssetManager assetManager = getResources().getAssets();
						// imagePath is relative to the asset root, for example
						// Gallery94053/gallery_0/a.jpg.
						AssetFileDescriptor fileDescriptor = assetManager.openFd(imagePath);
						copyAssetToFile(fileDescriptor, file);
						// The scan broadcast gets the new file into MediaStore, where
						// getOrInsertMediaUri later looks it up by path.
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						this.sendBroadcast(scanFileIntent);
					} catch (IOException ioError) {
						ioError.printStackTrace();
						// Removes the partly written copy so that no truncated image is left in
						// the Pictures folder.
						file.delete();
					}
				}
				return fileUri;
			}
		}
		return null;
	}

	/**
	 * Get the content:// style URI for a given file.
	 */
	private static Uri getOrInsertMediaUri(Context context, File imageFile) {
		// Looks for a MediaStore image row whose DATA column equals the file's absolute path. On a
		// match it returns EXTERNAL_CONTENT_URI with the row id appended; otherwise it inserts a
		// row for the file if the file exists, or returns null if it does not. The cursor is
		// closed on every branch.
		final String where = MediaStore.Images.Media.DATA + "=? ";
		final String[] selectionArgs = new String[]{imageFile.getAbsolutePath()};
		final ContentResolver contentResolver = context.getContentResolver();
		final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, where, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
				return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Builds the URL of a file in the given directory whose name is not taken yet.
	 *
	 * @param storageDir directory for the file
	 * @param fileName   Name of the file NOT including name extension ("image")
	 * @param nameExt    Name extension for the file (".bmp")
	 * @return file:// URL of the proposed file.
	 */
	private static String buildUniqueFileUrl(String storageDir, String fileName, String nameExt) {
		String uniqueName = fileName + nameExt;
		File testFile = new File(storageDir, uniqueName);
		int copyNumber = 0;
		// Tries the plain name first, then inserts 1, 2 and so on before the extension; with
		// image.jpg and image1.jpg already present, the result is image2.jpg. The file is only
		// checked, never created here.
		while (testFile.exists()) {
			copyNumber++;
			uniqueName = fileName + copyNumber + nameExt;
			testFile = new File(storageDir, uniqueName);
		}
		return "file://" + storageDir + File.separator + uniqueName;
	}

	/**
	 * Streams the asset's bytes into outputFile through buffered streams in 8 KB chunks, replacing
	 * any existing content. An IOException is printed and rethrown, so saveImageToGallery can
	 * delete the partial file. Both streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File outputFile) throws IOException {
		InputStream inputStream = null;
		OutputStream fileOutputStream = null;

		try {
			byte[] buffer = new byte[8192];

			inputStream = new BufferedInputStream(fileDescriptor.createInputStream());
			fileOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

			// read returns -1 at end of stream; each write copies only the bytes actually read in
			// that pass.
			for (int length; (length = inputStream.read(buffer)) != -1; ) {
				fileOutputStream.write(buffer, 0, length);
			}
		} catch (IOException ioError) {
			ioError.printStackTrace();
			throw ioError;
		} finally {
			try {
				if (null != inputStream) {
					inputStream.close();
				}
				// Closing the buffered output stream flushes its last bytes to the file, so the
				// copy is complete only after this close.
				if (null != fileOutputStream) {
					fileOutputStream.close();
				}
			} catch (IOException ioError) {
				ioError.printStackTrace();
				throw ioError;
			}
		}
	}

	/**
	 * Maps a position to an asset path by indexing the Gallery94053_photo_files array and adding
	 * the Gallery94053/gallery_0/ prefix, so the entry a.jpg gives Gallery94053/gallery_0/a.jpg.
	 * An empty entry yields "". The position must be within the array, and it is the same position
	 * used by the adapter's photo_index_files array.
	 */
	private String getPhotoPath(int selectedPosition) {
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery94053_photo_files);
		String imagePath = "";
		String imageFile = photoFiles[selectedPosition];
		if (imageFile != "") {
			imagePath = "Gallery94053/gallery_0/" + imageFile;
		}
		return imagePath;
	}

	/**
	 * Resolves the detail activity by class name at run time and passes the tapped position as the
	 * index_position extra; if the class cannot be loaded, nothing is launched.
	 */
	@Override
	public final void openPhotoDetail(int photoItemPosition) {
		final String contentActivityClass = "com.evretec.woodgrain.Gallery94053_Content";
		Intent contentActivityIntent = null;
		try {
			final Class<?> contentClass = Class.forName(contentActivityClass);
			contentActivityIntent = new Intent(this, contentClass);
			// CLEAR_TOP brings back an existing detail activity in the task and drops the
			// activities above it, instead of stacking a new one.
			contentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} catch (final ClassNotFoundException contentClassNotFound) {
			// Nothing special to do.
		}
		if (null != contentActivityIntent) {
			contentActivityIntent.putExtra("index_position", photoItemPosition);
			ActivityLauncher.startActivity(this, contentActivityIntent);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery94053_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.check(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reads back the values onCreateContextMenu stored: group 1 sets a wallpaper, group 3 shares,
	 * and group 2 is accepted but does nothing. Any other group, or a missing position, goes to
	 * the superclass. Handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position.
		int position = item.getItemId();
		// The item id is the holder's adapter position, which is NO_POSITION (-1) if the holder
		// had none when the menu was built.
		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
			case 1: // Set as wallpaper
				if (canSetWallpaper) {
					pendingRequestCode = 2;
					selectedPosition = position;
					int permissionCheck = ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

						// Both dialog buttons share one listener, and only the positive button
						// goes on to request the permission.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Explain why the permission is needed before asking again.
							DialogInterface.OnClickListener saveFileRequest = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
										ActivityCompat.requestPermissions(Gallery94053.this, permissions, pendingRequestCode);
									}
								}
							};
							String saveFileRequestMessage = getString(R.string.file_save_permission_request);
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(saveFileRequestMessage)
									.setPositiveButton(android.R.string.ok, saveFileRequest)
									.setNegativeButton(android.R.string.cancel, saveFileRequest)
									.create()
									.show();
							// Leaves the switch; the wallpaper is set later, only from
							// onRequestPermissionsResult once the user grants access.
							break;
						} else {
							String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
							ActivityCompat.requestPermissions(this, permissions, pendingRequestCode);
						}
					} else {
						// Permission already granted.
						setWallpaper(selectedPosition);
					}
				}
				break;
			case 2: // Save Photo
				break;
			case 3: // Share
				if (canShare) {
					Intent shareChooserIntent = null;
					if (canShare) {
						Intent manualShareIntent = new Intent(Intent.ACTION_SEND);
						manualShareIntent.setType("image/jpeg");
						String imagePath = getPhotoPath(position);
						if (imagePath != "") {
							// FileAssetProvider drops the leading slash of this URI's path to
							// recover the asset path, e.g. Gallery94053/gallery_0/a.jpg.
							Uri fileUri = Uri.parse("content://com.evretec.woodgrain.provider.FileAssetProvider/" + imagePath);
							manualShareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

							shareChooserIntent = Intent.createChooser(manualShareIntent, getString(R.string.share_using));
						}
					}
					if (shareChooserIntent != null) {
						startActivity(shareChooserIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangedFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// WALLPAPER_CHANGED broadcasts reach WallpaperChangeReceiver for as long as the activity
		// exists, until onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		if (themeColor == -1) {
			themeColor = ThemeResolver.getThemeColor(this);
		}
		setToolbarTitle(R.string.Gallery94053_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (null != recyclerView) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			// On a 1080x1920 screen the size is min(360, 640) = 360, giving 3 columns of 360 px.
			// On 1920x1080 it is 360, and 1920/360 = 5.33 rounds up to 6 columns, which makes
			// thumbnailSize 1920/6 = 320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3); // Three thumbnails per row.
			spanCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width does not divide evenly, then shrinks the
			// tiles so the columns fill the width.
			if (spanCount < (double) display.getWidth() / thumbnailSize) {
				spanCount++;
			}
			thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0 : // List form
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1 : // Grid form
				layoutManager = new GridLayoutManager(this, spanCount);
					break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this, thumbnailSize, this);

			if (layoutType == 1) {
				// Spacing is added only to the grid layout; the list layout gets none.
				SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(this, 4.0F);
				recyclerView.addItemDecoration(spacingItemDecoration);
			}
			recyclerView.setAdapter(adapter);
		}
		// Ads fill contentAdLayout once the grid is set up; onDelayedAdLoad repeats the same load
		// later.
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 sets the remembered photo as wallpaper only when the first result is a grant. An
		// empty result array, as after a cancelled request, does nothing, and other codes go to
		// the superclass.
		switch (requestCode) {
		case 2: // set wallpaper
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(selectedPosition);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout; without a
		// recycler, no grid is built.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Below Gingerbread, unless WallpaperHelper is preferred, the asset is streamed straight into
	 * WallpaperManager; otherwise launchSetAsChooser takes over. wallpaperInProgress is raised
	 * before setStream so that the WALLPAPER_CHANGED broadcast shows the success toast, and a
	 * failure lowers it and shows the failure toast.
	 */
	private void setWallpaper(int selectedPosition) {
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isPreferred()) {
				// Set the wallpaper directly through WallpaperManager.
				String imagePath = getPhotoPath(selectedPosition);
				if (imagePath != "") {
					InputStream imageStream = null;
					try {
						wallpaperInProgress = true;
						imageStream = getResources().getAssets().open(imagePath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(imageStream);
					} catch (IOException ioe) {
						wallpaperInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					} finally {
						try {
							// The asset stream is closed whether setStream succeeded or threw.
							if (null != imageStream) {
								imageStream.close();
							}
						} catch (IOException ioError) {
							ioError.printStackTrace();
						}
					}
				}
			} else {
				launchSetAsChooser(selectedPosition);
			}
		}
	}

	/**
	 * Saves a copy through saveImageToGallery, passing canSetWallpaper, which is true here, so the
	 * copy is named wallpaper with the photo's extension. It then finds or creates the copy's
	 * MediaStore content URI and offers an ATTACH_DATA chooser with read and write grants. When no
	 * activity can handle the chooser, it opens WallpaperHelper if available, or else streams the
	 * asset directly as setWallpaper does.
	 */
	private void launchSetAsChooser(int selectedPosition) {
		if (canSetWallpaper) {
			String imagePath = getPhotoPath(selectedPosition);
			if (imagePath != "") {
				Uri imageUri = saveImageToGallery(selectedPosition, canSetWallpaper);
				File jpegFile = new File(imageUri.getPath());
				Uri contentUri = getOrInsertMediaUri(this, jpegFile);

				if (contentUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(contentUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException anfe) {
						if (WallpaperHelper.isAvailable()) {
							WallpaperHelper.open(this);
						} else {
							// Fall back to setting the wallpaper directly.
							try {
								if (imagePath != "") {
									InputStream imageStream = null;
									try {
										// Raised before the stream is applied so that the
										// resulting WALLPAPER_CHANGED broadcast produces the
										// success toast.
										wallpaperInProgress = true;
										imageStream = getResources().getAssets().open(imagePath);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										wallpaperManager.setStream(imageStream);
									} catch (IOException ioe) {
										wallpaperInProgress = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									} finally {
										try {
											if (null != imageStream) {
												imageStream.close();
											}
										} catch (IOException ioError) {
											ioError.printStackTrace();
										}
									}
								}
							} catch (NullPointerException npe) {
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Shows a toast once a wallpaper change started here has gone through.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperInProgress) { // Only toast while we are in the middle of changing the wallpaper.
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Lowered so that later wallpaper changes show no toast until a wallpaper path
				// here raises the flag again.
				wallpaperInProgress = false;
			}
		}

	}

	/**
	 * Supplies one item per entry in Gallery94053_photo_index_files and binds each to a square
	 * thumbnail loaded through the shared ImageCache. Clicks and context-menu requests are passed
	 * to the ItemClickListener given at construction.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {

		/**
		 * A separate array from the photo_files array read by getPhotoPath; both are indexed by
		 * the same adapter position.
		 */
		int photoArrayResId = R.array.Gallery94053_photo_index_files;
		String[] photoFiles;
		Resources resources;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		private ItemClickListener clickListener;
		private int thumbnailSize;

		/**
		 * @param context The context we're running in, used for the inflater and resources.
		 */
		public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
			super();
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);

			// Set up resource array.
			resources = context.getResources();
			// The array is read once here, so getItemCount reflects the resource contents at
			// construction.
			photoFiles = resources.getStringArray(photoArrayResId);
			this.thumbnailSize = thumbnailSize;
			clickListener = itemClickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if (photoHolder != null) {
				if (photoHolder.thumbnail != null) {
					// The tag holds the asset path while loading. When imageCache.loadImage
					// returns a drawable, it is shown at once and the tag is cleared; when it
					// returns null, the tag stays set to the path.
					final String file = "Gallery94053/gallery_0/" + photoFiles[position];
					final ImageLoadTask newTask = new ImageLoadTask(photoHolder.thumbnail, file);
					photoHolder.thumbnail.setTag(file);
					final BitmapDrawable cachedDrawable = imageCache.loadImage(file, newTask);
					if (cachedDrawable != null) {
						photoHolder.thumbnail.setImageDrawable(cachedDrawable);
						photoHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
			LayoutInflater inflater = LayoutInflater.from(vg.getContext());
			View mainView = inflater.inflate(R.layout.index_grid_entry, vg, false);
			// Each holder receives the tile size so that its thumbnail is laid out as a square of
			// that many pixels.
			return new PhotoViewHolder(mainView, this.thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private ItemClickListener listener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener itemClickListener) {
				super(itemView);
				listener = itemClickListener;
				itemView.setOnClickListener(this);
				// The context menu listener is installed only when at least one menu action is
				// enabled, so a long press otherwise opens no menu.
				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (null != thumbnail) {
					// Square LayoutParams of thumbnailSize on each side; the LinearLayout type
					// matches the thumbnail's parent in index_grid_entry.
					LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(thumbLayoutParams);
				}
			}

			@Override
			public final void onClick(View someView) {
				if (null != listener) {

					// The position is read at click time, so it follows later adapter changes; it
					// is passed on unchanged even when it is NO_POSITION.
					int photoItemPosition = getAdapterPosition();
					listener.openPhotoDetail(photoItemPosition);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the item id and the action becomes the group id (1
				// wallpaper, 3 share), both read back in onContextItemSelected; group 2 is never
				// added here.
				final int photoItemPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, photoItemPosition, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, photoItemPosition, 0, R.string.photo_context_menu_share);
				}
			}
		}

	}
}
