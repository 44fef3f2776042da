/*
 * Adds nothing to BaseImageDownloader: the constructor only passes the context on, so every kind
 * of source is handled as the base class does.
 */
package com.android.vk.group.misc;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader of the app's image loader: http(s), files, content, assets and drawables.
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}
}
