/*
 * Reads app configuration from a plain text source of key=value lines and exposes each key through
 * a typed static getter. Every getter goes through parseValue, which re-reads the whole source on
 * each call. Values are therefore never cached, and a call to setLoadedSettingsFileName changes
 * what later getters return. Text getters pass the raw value through wrappedString to swap null or
 * empty text for a default, flag getters go through getBoolValue, and numeric getters parse the
 * text as int or long. The settings and information URL getters also append group, device and
 * package parameters through urlWithParams.
 */
package com.android.vk.group.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Settings {

	/**
	 * When null, parseValue reads the bundled asset SETTINGS_FILE_NAME; otherwise it opens this
	 * path on the file system. This static state is set by setLoadedSettingsFileName and read on
	 * every lookup.
	 */
	private static String LoadedSettingsFileName = null;
	
	/**
	 * Returned by getGroupId when groupId is missing or empty; urlWithParams then sends the group
	 * domain instead of an id.
	 */
	public final static int GROUP_ID_NOT_DEFINED = -1;
	private final static String SETTINGS_FILE_NAME = "pixel.png";
	private final static String INFORMATION_URL_KEY = "informationURL";
	private final static String SETTINGS_URL_KEY = "settingsURL";
	private final static String CONTENT_URL_KEY = "contentURL";
	private final static String ADV_URL_KEY = "reklamaURL";
	private final static String ADV_PIC_URL_KEY = "reklamaPicURL";
	private final static String ADV_GOOGLE_KEY = "reklamaGoogle";
	private final static String GROUP_ID_KEY = "groupId";
    /**
     * Used by getPostsLimit and getCommentsLimit when their key is missing or empty.
     */
    private static int DEFAULT_LOAD_LIMIT = 20;

	private final static String USE_VK_AUTH_KEY = "useVKAuth";
	private final static String GROUP_DOMAIN_KEY = "groupDomain";
	private final static String SHOW_MOSAIC_KEY = "showMosaic";
	private final static String TOKEN_KEY = "audioToken";
	private final static String PHOTO_ALBUM_KEY = "photoAlbumName";
	private final static String PUBLIC_URL_KEY = "publicURL";
	
	private final static String ADVERTISING_KEY = "advertisingType";
	private final static String POST_LIMIT_KEY = "postsLimit";
	private final static String COMMENTS_LIMIT_KEY = "commentsLimit";
	private final static String OPEN_LINK_KEY = "internalLinkOpen";
	private final static String GOOGLE_ANALYTICS_KEY = "googleAnalytics";
	private final static String WEBVIEW_KEY = "showWebView";
	private final static String REPOST_KEY = "showRepost";
	private final static String SHOW_LINK_POST_KEY = "showLinkPost";
		
	private final static String PUSHWOOSH_KEY = "pushwoosh";
	private final static String PUSHWOOSH_APPCODE_KEY = "pushwooshAppCode";
	private final static String GCM_ID_KEY = "gcmID";
	
	private final static String WAP_START_KEY = "wapstartKey";	
	private final static String MOCEAN_SITEID = "moceanSiteID";
	private final static String MOCEAN_ZONEID = "moceanZoneID";
	
	private final static String MAT_KEY = "mat";
	private final static String MAT_ID_KEY = "matID";
	private final static String MAT_APP_KEY = "matKey";
	
	private final static String FLURRY_KEY = "flurry";
	private final static String FLURRY_APPLICATION_KEY = "flurryKey";
	
	private final static String CHARTBOOST_ENTER_KEY = "chartboostVhod";
	private final static String CHARTBOOST_EXIT_KEY = "chartboostVyhod";
	
	private final static String CHARTBOOST_APPID_KEY = "chartboostKeyID";
	private final static String CHARTBOOST_SIGNATURE_KEY = "chartboostKeySignature";
	
	/**
	 * Codes compared by getAdvertisingType against the advertisingType value; any text matching
	 * none of them leaves the type at AdvertisingTypeNone.
	 */
	private final static String NONE_ADVERTISING = "3";
	private final static String FIXED_ADVERTISING = "2";
	private final static String CLOSEABLE_ADVERTISING = "1";
	private final static String POST_ADVERTISING = "4";
	private final static String MOCEAN_ADVERTISING = "5";
	private final static String WAP_START_ADVERTISING = "6";
	
	/**
	 * Album name that getPhotoAlbumName, and so getImagesFullPath, falls back to when
	 * photoAlbumName is missing or empty.
	 */
	private final static String DEFAULT_ALBUM_NAME = "vk_photos";
	
	private static final String FAVORITES_KEY = "showFavorites";
	private static final String PLAY_MUSIC_KEY = "playMusic";
	private static final String PLAY_VIDEOS_KEY = "playVideo";
	private static final String SHOW_POST_DATE_KEY = "showPostDate";
	private static final String SAVE_PHOTOS_KEY = "savePhotos";

	private static final String POST_TEXT_SHARING = "postTextSharing";
	
	public static boolean isPWEnabled(Context context) {
		return Settings.getBoolValue(context, PUSHWOOSH_KEY, false);
	}
	
	public static final String getPWAppCode(Context context) {
		String value = parseValue(context, PUSHWOOSH_APPCODE_KEY);
		return wrappedString(value, "");
	}
	
	public static final String getGCMID(Context context) {
		String value = parseValue(context, GCM_ID_KEY);
		return wrappedString(value, "");
	}
	
	public static boolean isMatEnabled(Context context) {
		return Settings.getBoolValue(context, MAT_KEY, false);
	}
	
	public static final String getMATID(Context context) {
		String value = parseValue(context, MAT_ID_KEY);
		return wrappedString(value, "");
	}
	
	public static final String getMatKey(Context context) {
		String value = parseValue(context, MAT_APP_KEY);
		return wrappedString(value, "");
	}

	public static boolean isFlurryEnabled(Context context) {
		return Settings.getBoolValue(context, FLURRY_KEY, false);
	}
	
	public static final String getFlurryKey(Context context) {
		String value = parseValue(context, FLURRY_APPLICATION_KEY);
		return wrappedString(value, "");
	}	

	public static boolean isChartboostEnterEnabled(Context context) {
		return Settings.getBoolValue(context, CHARTBOOST_ENTER_KEY, false);
	}
	
	public static boolean isChartboostExitEnabled(Context context) {
		return Settings.getBoolValue(context, CHARTBOOST_EXIT_KEY, false);
	}
	
	public static final String getChartboostAppID(Context context) {
		String value = parseValue(context, CHARTBOOST_APPID_KEY);
		return wrappedString(value, "");
	}
	
	public static final String getChartboostSignature(Context context) {
		String value = parseValue(context, CHARTBOOST_SIGNATURE_KEY);
		return wrappedString(value, "");
	}
	
	/**
	 * A missing or empty value becomes "0", so the result is 0 instead of a parse of empty text;
	 * the two Mocean getters below follow the same rule.
	 */
	public static final int getWapStart(Context context) {
		String strValue = parseValue(context, WAP_START_KEY);
		strValue = wrappedString(strValue, "0");
		return  Integer.parseInt(strValue);
	}
	
	public static final int getMoceanSiteID(Context context) {
		String strValue = parseValue(context, MOCEAN_SITEID);
		strValue = wrappedString(strValue, "0");
		return  Integer.parseInt(strValue);
	}
	
	public static final int getMoceanZoneID(Context context) {
		String strValue = parseValue(context, MOCEAN_ZONEID);
		strValue = wrappedString(strValue, "0");
		return  Integer.parseInt(strValue);
	}
		
	/**
	 * Returns null rather than "" when the key is missing or empty, so callers can test for
	 * absence.
	 */
	public static final String getGoogleAdvPublish(Context context) {
		String value = parseValue(context, ADV_GOOGLE_KEY);
		return wrappedString(value, null);
	}
	
	public static final String getAdvURL(Context context) {
		String value = parseValue(context, ADV_URL_KEY);
		return wrappedString(value, null);
	}
	
	public static final String getAdvPicURL(Context context) {
		String value = parseValue(context, ADV_PIC_URL_KEY);
		value = wrappedString(value, null);
		
		if (null != value) {
			DisplayMetrics metrics = new DisplayMetrics(); 
			WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			
			value = value + String.format("&width=%d&height=%d", width, height);
		}
		return value;
	}
	
	public static final void setLoadedSettingsFileName(String fileName) {
		LoadedSettingsFileName = fileName;
	}
	
	/**
	 * Only null and "" count as empty; whitespace-only text is returned unchanged, and a null
	 * defaultString makes the result null.
	 */
	public static final String wrappedString(String string, String defaultString) {
		boolean isEmpty = string == null;
		if (!isEmpty)
			isEmpty = string.equals("");
		
		if (isEmpty) {
			 string = defaultString;
		}
		return string;
	}
	
	public static final boolean isShowMosaicEnabled(Context context) {
		return Settings.getBoolValue(context, SHOW_MOSAIC_KEY, true);
	}
	
	public static final String getToken(Context context) {
		String token = parseValue(context, TOKEN_KEY);
		token = wrappedString(token, null);
		return token;
	}
	
	public static final String getPhotoAlbumName(Context context) {
		String name = parseValue(context, PHOTO_ALBUM_KEY);
		return wrappedString(name, DEFAULT_ALBUM_NAME);
	}
	
	/**
	 * Builds "/<app label>/media/<album>/", e.g. label "Club" with the default album gives
	 * "/Club/media/vk_photos/". If the package lookup throws NameNotFoundException, the label part
	 * is "(unknown)".
	 */
	public static final String getImagesFullPath(Context context) {
		PackageManager manager = context.getApplicationContext().getPackageManager();
		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) (info != null ? manager.getApplicationLabel(info) : "(unknown)");
	    
		String name = getPhotoAlbumName(context);
		return String.format("/%s/media/%s/", applicationName, name);
	}
	
	public static final String getPublicURL(Context context) {
		String url = parseValue(context, PUBLIC_URL_KEY);
		return wrappedString(url, "");
	}
	
	/**
	 * A missing value becomes "", for which urlWithParams returns "" instead of appending
	 * parameters.
	 */
	public static final String getInformationURL(Context context) {
		String url = parseValue(context, INFORMATION_URL_KEY);
		String value = wrappedString(url, "");
		return urlWithParams(context, value);
	}

	/**
	 * Returns "" for an empty url, or when building the parameters throws NullPointerException or
	 * IllegalArgumentException. Otherwise it appends three parameters, e.g. "p?a=1" with group 42
	 * becomes "p?a=1&public=42&uid=<android id>&packageName=<package>"; the url itself is kept as
	 * it is, "%" included.
	 */
	public static final String urlWithParams(Context context, String url) {
		String formattedURL = "";
		
		if (!TextTools.nullOrEmpty(url)) {
			try {
				String groupID;
				Long value = getGroupId(context);
				// value is unboxed and compared with -1, so a configured groupId of -1 is also
				// treated as undefined.
				if (value != GROUP_ID_NOT_DEFINED) {
					groupID = value.toString();
				} else {
					groupID = getGroupDomain(context);
				}
				
				// ANDROID_ID can be null, and "-1" is sent in its place.
				String udid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
				if (udid == null)
					udid = "-1";
				
				String packageName = context.getApplicationContext().getPackageName();
				
				formattedURL = url + String.format("&public=%s&uid=%s&packageName=%s", groupID, udid, packageName);
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException ex) {
			}	
		}
		
		return formattedURL;
	}
	
	public static final String getContentURL(Context context) {
		String url = parseValue(context, CONTENT_URL_KEY);
		return wrappedString(url, null);
	}
	
	public static final String getSettingsURL(Context context) {
		String url = parseValue(context, SETTINGS_URL_KEY);
		String value = wrappedString(url, "");
		return urlWithParams(context, value);
	}
	
	public static final String getGroupDomain(Context context) {
		String url = parseValue(context, GROUP_DOMAIN_KEY);
		return wrappedString(url, "");
	}
	
	/**
	 * Missing or empty text gives GROUP_ID_NOT_DEFINED as -1L; anything else goes through
	 * Long.parseLong as is.
	 */
	public static final Long getGroupId(Context context) {
		Long value = (long) GROUP_ID_NOT_DEFINED;
		String strValue = parseValue(context, GROUP_ID_KEY);
		if (null != strValue && !strValue.equals("")) {
			value = Long.parseLong(strValue);
		}
		return value;
	}
	
	public static final boolean isVkAuthEnabled(Context context) {
		return Settings.getBoolValue(context, USE_VK_AUTH_KEY, false);
	}

	public static final boolean showFavoritesEnabled(Context context) {
		return Settings.getBoolValue(context, FAVORITES_KEY, true);
	}
	
	public static final boolean playMusicEnabled(Context context) {
		return Settings.getBoolValue(context, PLAY_MUSIC_KEY, false);
	}
	
	public static final boolean playVideoEnabled(Context context) {
		return Settings.getBoolValue(context, PLAY_VIDEOS_KEY, false);
	}
	
	public static final boolean showPostDateEnabled(Context context) {
		return Settings.getBoolValue(context, SHOW_POST_DATE_KEY, true);
	}
	
	public static final boolean savePhotosEnabled(Context context) {
		return Settings.getBoolValue(context, SAVE_PHOTOS_KEY, false);
	}
	
	public static final boolean isShowWebViewEnabled(Context context) {
		return Settings.getBoolValue(context, WEBVIEW_KEY, false);
	}
	
	public static final boolean isShowRepostEnabled(Context context) {
		return Settings.getBoolValue(context, REPOST_KEY, false);
	}
	
	public static final boolean isShowLinkPostEnabled(Context context) {
		return Settings.getBoolValue(context, SHOW_LINK_POST_KEY, false);
	}
	
	public static final boolean isInternalLinkOpenEnabled(Context context) {
		// True whenever useVKAuth is "1", whatever internalLinkOpen says.
		return Settings.getBoolValue(context, OPEN_LINK_KEY, false) || isVkAuthEnabled(context);
	}
	
	public static final boolean isGAEnabled(Context context) {
		return Settings.getBoolValue(context, GOOGLE_ANALYTICS_KEY, false);
	}

	/**
	 * Result of getAdvertisingType. AdvertisingTypeGooglePost has no code of its own; it is chosen
	 * only for code "2" when no picture URL is configured.
	 */
	public  enum AdvertisingType {
		AdvertisingTypeNone,
		AdvertisingTypeFixed,
		AdvertisingTypeCloseable,
		AdvertisingTypePost,
		AdvertisingTypeMocean,
		AdvertisingTypeWapStart,
		AdvertisingTypeGooglePost
	}
	
	public static final AdvertisingType getAdvertisingType(Context context) {
		AdvertisingType type = AdvertisingType.AdvertisingTypeNone;
		String value = parseValue(context, ADVERTISING_KEY);
		// A missing or empty value takes code "3" and so lands in the None branch.
		value = wrappedString(value, NONE_ADVERTISING);
		
		if (value.equals(NONE_ADVERTISING)) {
			type = AdvertisingType.AdvertisingTypeNone;
			
		} else if (value.equals(CLOSEABLE_ADVERTISING)) {
			type = AdvertisingType.AdvertisingTypeCloseable;
			
		} else if (value.equals(FIXED_ADVERTISING)) {
			// Code "2" splits on the picture URL: with one configured the type is
			// AdvertisingTypeFixed, and without it the type is AdvertisingTypeGooglePost. The call
			// also reads display metrics, but only whether the result is null matters here.
			String picURL = getAdvPicURL(context);
			
			if (null == picURL) {
				type = AdvertisingType.AdvertisingTypeGooglePost;
				
			} else {
				type = AdvertisingType.AdvertisingTypeFixed;
			}
			
		} else if (value.equals(POST_ADVERTISING)) {
			type = AdvertisingType.AdvertisingTypePost;
			
		} else if (value.equals(MOCEAN_ADVERTISING)) {
			type = AdvertisingType.AdvertisingTypeMocean;
			
		} else if (value.equals(WAP_START_ADVERTISING)) {
			type = AdvertisingType.AdvertisingTypeWapStart;
		}
		
		return type;
	}
	
	/**
	 * Falls back to 20 when postsLimit is missing or empty; otherwise the text is parsed as is, so
	 * "50" gives 50.
	 */
	public static final int getPostsLimit(Context context) {
		int limit = DEFAULT_LOAD_LIMIT;
		
		String value = parseValue(context, POST_LIMIT_KEY);
		if (value != null && !value.equals("")) {
			limit = Integer.parseInt(value);
		}
		return limit;
	}
	
	public static final int getCommentsLimit(Context context) {
		int limit = DEFAULT_LOAD_LIMIT;
		
		String value = parseValue(context, COMMENTS_LIMIT_KEY);
		if (value != null && !value.equals("")) {
			limit = Integer.parseInt(value);
		}
	
		return limit;
	}
	
	/**
	 * Only the exact text "1" means true. Missing or empty text gives defaultValue, and any other
	 * text, such as "true" or "0", gives false.
	 */
	private final static boolean getBoolValue(Context context, String key, boolean defaultValue) {
		String value = parseValue(context, key);
		if (value == null || value.equals("")) {
			return defaultValue;
		}
		return value.equals("1");
	}
	
	// вспомогательный метод
	// загружает и парсит файл настроек
	// эмулирует реализацию метода из HashMap
	
	private final static String parseValue(Context context, String key) {
		
		// Opens the source anew on every call, scans lines in order and closes it again. The first
		// line that yields a value wins, so later duplicates of a key are ignored. Returns null when
		// the key is absent or reading fails.
		AssetManager assetsManager = context.getAssets();

		try {
			InputStream inputStream;
			
			if (null == LoadedSettingsFileName) {
				inputStream = assetsManager.open(SETTINGS_FILE_NAME);
			} else {
				inputStream = new FileInputStream(new File(LoadedSettingsFileName));
			}
			
			// InputStreamReader without a charset decodes with the platform default.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			
			String value = null;
			
			do {
				String string = bufferReader.readLine();
				
				if (null == string)
					break;
				
				value = parseValueFromString(string, key);
				
			} while (null == value);
			
			bufferReader.close();
			return value;
			
		} catch (IOException e) {	
			// The failure is only logged, with an empty tag; the caller gets null and applies its
			// own default.
			Log.e("", String.format("Settings: Exception %s", e.getMessage()));
		}
		
		return null;
	}
	
	// ищет значение по ключу
	// если ключ не первый, выдает null
	
	private final static String parseValueFromString(String string, String key) {
		 
		// The key and its '=' must start the line, so "mat" does not match a "matID=" line. For
		// example, "groupId=123;x" yields "123".
		int keyPos = string.indexOf(key + "=");
		
		if (keyPos == 0) {
			int firstEqualPos = string.indexOf('=');
			int firstSemicolonPos = string.indexOf(';');
			
			// With no ';' the value runs to the end of the line.
			if (firstSemicolonPos == -1) {
				firstSemicolonPos = string.length();
			}
			
			// For a line "groupId=" this returns "", not null, so the loop in parseValue stops
			// there and callers apply their empty-value defaults.
			if (firstEqualPos != -1 && firstSemicolonPos >= firstEqualPos) {
				return string.substring(firstEqualPos + 1, firstSemicolonPos);
			}
		}
		
		return null;
	}
	
	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private Settings() {
	
	}
	
	/**
	 * Non-empty text gets two newlines appended, e.g. "Shared" becomes "Shared\n\n", so whatever
	 * follows starts after a blank line; empty or missing text stays "".
	 */
	public static final String getPostTextSharing(Context context) {
		String result = parseValue(context, POST_TEXT_SHARING);
		String text = wrappedString(result, "");
		if (text.length() > 0)
			text += "\n\n";
		
		return text;
	}
}
