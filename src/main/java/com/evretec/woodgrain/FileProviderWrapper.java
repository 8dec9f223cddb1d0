package com.evretec.woodgrain;

import android.support.v4.content.FileProvider;

/**
 * Static subclass for file provider.
 */
public class FileProviderWrapper extends FileProvider {
}
