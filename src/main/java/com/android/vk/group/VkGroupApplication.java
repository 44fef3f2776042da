/*
 * Sets up process-wide image loading and screen metrics at startup, then lazily builds and caches
 * three VK API clients and the selected group. getApi and getExtraApi each restore an Account,
 * built with false and true respectively, for its access token, while getExtraAudioApi takes its
 * token from Settings. setGroup keeps the group in memory and also writes it as JSON to the
 * "groupStore" preferences. getGroup reads that JSON back whenever the field is null, so a group
 * chosen earlier is found again in a new process.
 */
package com.android.vk.group;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.WindowManager;

import com.android.vk.group.misc.Constants;
import com.android.vk.group.misc.ExtendedImageDownloader;
import com.android.vk.group.misc.GeneralTools;
import com.android.vk.group.models.Account;
import com.android.vk.group.tools.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.perm.kate.api.Api;
import com.perm.kate.api.Group;

public class VkGroupApplication extends Application {
	private Api api;
	private Api extraAudioApi;
	private Api extraApi;
	private Group group;
	public static DisplayImageOptions options;
	/**
	 * Margin in dip; onCreate converts it to pixels before subtracting it from the screen width.
	 */
	private static final int ATTACH_CONTAINER_MARGIN = 14;
	public int displayHeight;
	public int displayWidth;
	public int attachContainerWidth;

	@Override
	public void onCreate() {
		super.onCreate();
		// Loader threads run at MIN_PRIORITY + 2 (1 + 2 = 3) and share a 2 * 1024 * 1024 =
		// 2,097,152-byte memory cache. LIFO ordering starts the most recently requested image
		// first, which suits fast scrolling.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(
				Thread.MIN_PRIORITY + 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(
						new ExtendedImageDownloader(getApplicationContext()))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// The options are static and shared by every caller; the loading drawable covers both the
		// wait and an empty URI.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_loading)
				.showImageForEmptyUri(R.drawable.photo_loading).cacheInMemory()
				.cacheOnDisc().build();
		WindowManager w = ((WindowManager) getSystemService(WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		// Height and width are read only here, so they stay at their startup values.
		displayHeight = d.getHeight();
		displayWidth = d.getWidth();
		// Screen width minus the 14-dip margin, converted to pixels for this display.
		attachContainerWidth = displayWidth
				- GeneralTools.dipToPx(getApplicationContext(),
						ATTACH_CONTAINER_MARGIN);
		EasyTracker.getInstance();
	}

	public Api getExtraAudioApi() {
		if (extraAudioApi == null) {
			// The client is built on the first call and reused afterwards, so a token saved later
			// is not seen until the process restarts.
			extraAudioApi = new Api(Settings.getToken(this), Constants.API_ID);

		}
		return extraAudioApi;
	}

	public Api getExtraApi() {
		if (extraApi == null) {
			Account acc = new Account(true);
			acc.restore(this);
			extraApi = new Api(acc.access_token, Constants.API_ID);

		}
		return extraApi;
	}

	public Api getApi() {
		if (api == null) {
			Account acc = new Account(false);
			acc.restore(this);
			api = new Api(acc.access_token, Constants.API_ID);
			// The content URL is copied from Settings only when the client is first created.
			api.contentURL = Settings.getContentURL(this);

		}
		return api;
	}

	public void setGroup(Group group) {
		this.group = group;
		Gson gson = new Gson();
		String jsGroup = gson.toJson(group);
		SharedPreferences mGroupData = getSharedPreferences("groupStore", 0);
		SharedPreferences.Editor editor = mGroupData.edit();
		editor.putString("savedGroup", jsGroup);
		// commit() writes synchronously, so getGroup in a later process can read the value.
		editor.commit();

	}

	public Group getGroup() {
		if (group == null) {
			Gson gson = new Gson();
			SharedPreferences mGroupData = getSharedPreferences("groupStore", 0);
			String json = mGroupData.getString("savedGroup", "");
			// Preferences are read only while the field is null; once a group is parsed it is
			// kept.
			group = gson.fromJson(json, Group.class);
		}
		return group;

	}

}
