/*
 * Picks which URL of a photo to load from the connection in use: larger sizes on Wi-Fi and faster
 * mobile networks, smaller ones on GPRS. preferSizePhotoImageURL walks down from the requested
 * size to the next smaller one whenever a URL is null or empty, ending at src. Wall images and
 * sharing images use separate rule sets.
 */
package com.android.vk.group.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.perm.kate.api.Photo;

public class PhotoTools {

	/**
	 * PhotoSizeSmall and PhotoSizeSource both resolve to src, and PhotoSizeXXXBig is reached only
	 * when a caller asks for it.
	 */
	public enum PhotoSize {
		PhotoSizeSmall, PhotoSizeSource, PhotoSizeBig, PhotoSizeXBig, PhotoSizeXXBig, PhotoSizeXXXBig
	}
	
	/**
	 * isSingle chooses between the single-photo and multi-photo rules; mobile is checked before
	 * Wi-Fi, so when both report connected the mobile rules apply, and with neither connected the
	 * result is src.
	 */
	public static String wallSizePhotoImageURL(Context context, Photo photo, boolean isSingle)
	{
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (isSingle == true) {
			
			if(mobNetInfo != null && mobNetInfo.getState() == State.CONNECTED)
			{
				int type = mobNetInfo.getSubtype();
				
				if(type == TelephonyManager.NETWORK_TYPE_GPRS) {		
					return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeBig);
				}
				
				// any other mobile network type
				else {
					return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeXBig);
				}
			}
			else if(wi != null && wi.getState() == State.CONNECTED)
			{
				return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeBig);
			}

		}
		else {
			if(mobNetInfo != null && mobNetInfo.getState() == State.CONNECTED)
			{
				int type = mobNetInfo.getSubtype();
				
				// In the multi-photo case GPRS gets src, LTE the big size, and every other mobile
				// type src without trying a bigger size.
				if(type == TelephonyManager.NETWORK_TYPE_GPRS) {
					return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeSmall);
				}
				
				// preferSize = photo.src_big
				else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
					return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeBig);
				}
				
				// preferSize = photo.src
				else {
					return photo.src;
				}
			}
			else if(wi != null && wi.getState() == State.CONNECTED)
			{
				return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeBig);
			}			
		}
		
		return photo.src;
	}

	/**
	 * Unlike wallSizePhotoImageURL, Wi-Fi is checked first here, so it wins when both networks
	 * report connected.
	 */
	public static String sharingSizePhotoImageURL(Context context,Photo photo)
	{
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(wi != null && wi.getState() == State.CONNECTED)
		{
			return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeXXBig);
		}
		else if(mobNetInfo != null && mobNetInfo.getState() == State.CONNECTED)
		{
			int type = mobNetInfo.getSubtype();
			
			if(type == TelephonyManager.NETWORK_TYPE_LTE) {
				return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeXXBig);
			}
			else if(type == TelephonyManager.NETWORK_TYPE_GPRS) {
				return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeBig);
			}
			else {
				return preferSizePhotoImageURL(photo,PhotoSize.PhotoSizeXBig);
			}
		}
		return photo.src;
	}
	
	/**
	 * Fallback chain example: asking for PhotoSizeXXXBig when src_xxxbig and src_xxbig are empty
	 * but src_xbig is set returns src_xbig; an empty src_big falls back to src.
	 */
	public static String preferSizePhotoImageURL(Photo photo, PhotoSize preferSize) {
		switch (preferSize) {
		case PhotoSizeBig:
			if (TextTools.nullOrEmpty(photo.src_big))
				return photo.src;
			else
				return photo.src_big;
		case PhotoSizeXBig:
			if (TextTools.nullOrEmpty(photo.src_xbig))
				return preferSizePhotoImageURL(photo, PhotoSize.PhotoSizeBig);
			else
				return photo.src_xbig;
		case PhotoSizeXXBig:
			if (TextTools.nullOrEmpty(photo.src_xxbig))
				return preferSizePhotoImageURL(photo, PhotoSize.PhotoSizeXBig);
			else
				return photo.src_xxbig;
		case PhotoSizeXXXBig:
			if (TextTools.nullOrEmpty(photo.src_xxxbig))
				return preferSizePhotoImageURL(photo, PhotoSize.PhotoSizeXXBig);
			else
				return photo.src_xxxbig;
		default: // PhotoSizeSmall, PhotoSizeSource
			return photo.src;

		}
	}
}
