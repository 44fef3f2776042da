/*
 * Builds DataDroid Request objects, each tagged with one of the type constants below and carrying
 * its parameters under string keys. Whatever handles a type must read the same keys written here;
 * for example, the settings request stores its URL under SettingsOperation.PARAM_SETTINGS_URL.
 * Every builder except getGroupMessages and getGroupInfo enables the memory cache. The private
 * constructor means the class is used only through its static methods.
 */
package com.android.vk.group.managers;

import com.android.vk.group.operations.SettingsOperation;
import com.foxykeep.datadroid.requestmanager.Request;
import com.perm.kate.api.Photo;

import java.io.File;
import java.util.ArrayList;

public final class RequestFactory {

	// types
	public static final int REQUEST_TYPE_PERSON_LIST = 0; 
	/**
	 * Each builder passes one of these codes to the Request constructor, and the values 0 to 17
	 * are each used once.
	 */
	public static final int REQUEST_TYPE_LOGIN = 1;
	public static final int REQUEST_TYPE_OFFERS = 2;
	public static final int REQUEST_TYPE_AUTHENTICATION = 3;
	public static final int REQUEST_TYPE_CUSTOM_REQUEST_EXCEPTION = 4;
	public static final int REQUEST_TYPE_GROUP_MESSAGES = 5;
	public static final int REQUEST_TYPE_GROUP_INFO = 6;
	public static final int REQUEST_TYPE_WALL_COMMENTS = 7;
	public static final int REQUEST_TYPE_WALL_COMMENTS_USERS = 8;
	public static final int REQUEST_TYPE_WALL_CREATE_COMMENTS = 9;
	public static final int REQUEST_TYPE_WALL_MESSAGE_LIKE = 10;
	public static final int REQUEST_TYPE_VK_APP_AUTH = 11;
	public static final int REQUEST_TYPE_WALL_POST = 12;
	public static final int REQUEST_TYPE_PHOTOS_INFO = 13;
	public static final int REQUEST_TYPE_PHOTO_LIKE = 14;
	public static final int REQUEST_TYPE_GET_AUDIO = 15;
	public static final int REQUEST_TYPE_WALL_POST_IMAGE = 16;
	public static final int REQUEST_TYPE_SETTINGS = 17;
	
	//bundles
	public static final String BUNDLE_EXTRA_WALL_COMMENTS = " com.android.vk.group.managers.wallComments";
	/**
	 * Every one of these key strings begins with a space, so readers must use the constants rather
	 * than retyping the text.
	 */
	public static final String BUNDLE_EXTRA_WALL_USERS = " com.android.vk.group.managers.wallUsers";
	public static final String BUNDLE_EXTRA_WALL_COMMENTS_COUNT = " com.android.vk.group.managers.wallCommentsCount";

	//end bundles
	
	// end types

	/**
	 * Private constructor to avoid instantiation
	 */
	private RequestFactory() {
	}
	
	/**
	 * Builds a request of type REQUEST_TYPE_AUTHENTICATION with no parameters.
	 */
	public static Request getCityListRequest() {
			final Request request = new Request(
					RequestFactory.REQUEST_TYPE_AUTHENTICATION);
			request.setMemoryCacheEnabled(true);

			return request;
	}
	
	/**
	 * Stores the URL under the key SettingsOperation defines, which keeps the builder and that
	 * operation in step.
	 */
	public static Request getSettings(String remoteSettingsUrl) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_SETTINGS);
		request.setMemoryCacheEnabled(true);
		request.put(SettingsOperation.PARAM_SETTINGS_URL, remoteSettingsUrl);

		return request;
	}
	
	/**
	 * Carries no parameters; the type alone identifies it.
	 */
	public static Request authorizeVKApp() {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_VK_APP_AUTH);
		request.setMemoryCacheEnabled(true);

		return request;
	}
	
	/**
	 * Photo, API flag and text go under the keys attachmentPhoto, usedApi and postText, and the
	 * wall-post handler must read exactly those names.
	 */
	public static Request postToWall(String postText, boolean useVKApi, Photo photo) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_POST);
		request.setMemoryCacheEnabled(true);
		request.put("attachmentPhoto", photo);
		request.put("usedApi", useVKApi);
		request.put("postText", postText);

		return request;
	}
	
	/**
	 * Uses the same usedApi and postText keys as postToWall, but puts the image File under file
	 * instead of a Photo.
	 */
	public static Request postToWallImage(String postText, boolean useVKApi, File file) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_POST_IMAGE);
		request.setMemoryCacheEnabled(true);
		request.put("file", file);
		request.put("usedApi", useVKApi);
		request.put("postText", postText);

		return request;
	}
	
	/**
	 * Puts the whole Photo list under the single key photoIds.
	 */
	public static Request getPhotosInfo(ArrayList<Photo> photos) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_PHOTOS_INFO);
		request.setMemoryCacheEnabled(true);
		request.put("photoIds", photos);

		return request;
	}
	
	/**
	 * isLiked is stored under the lowercase key isliked, the same key getWallMessageLike uses.
	 */
	public static Request getPhotoLikes(Photo photo, boolean isLiked) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_PHOTO_LIKE);
		request.setMemoryCacheEnabled(true);
		request.put("photo", photo);
		request.put("isliked", isLiked);

		return request;
	}

	public static Request getOffersRequest() {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_OFFERS);
		request.setMemoryCacheEnabled(true);

		return request;
	}
	
	/**
	 * The count is stored under limit. For example, getGroupMessages(20, 40) puts limit=20 and
	 * offset=40.
	 */
	public static Request getGroupMessages(int count, int offset) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_GROUP_MESSAGES);
		// This and getGroupInfo are the only two builders here that turn the memory cache off.
		request.setMemoryCacheEnabled(false);
		request.put("limit", count);
		request.put("offset", offset);

		return request;
	}
	
	public static Request getGroupInfo(Long gId, String groupDomain) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_GROUP_INFO);
		request.setMemoryCacheEnabled(false);
		request.put("groupId", gId);
		request.put("groupDomain", groupDomain);

		return request;
	}
	
	/**
	 * Shares the limit and offset keys with getGroupMessages and adds the wall message id under
	 * messageId.
	 */
	public static Request getComments(Long wallMessageId, int count, int offset) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_COMMENTS);
		request.setMemoryCacheEnabled(true);
		request.put("messageId", wallMessageId);
		
		request.put("limit", count);
		request.put("offset", offset);

		return request;
	}

	/**
	 * usersIds is always stored. The two domain keys are added only when non-null, so the handler
	 * must cope with either key being absent.
	 */
	public static Request getUsersInfo(ArrayList<Long> uIds, ArrayList<Long> udomains, String gdomains) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_COMMENTS_USERS);
		request.setMemoryCacheEnabled(true);
		request.put("usersIds", uIds);
		if (udomains != null) {
			request.put("usersDomains", udomains);
		}
		if (gdomains != null) {
			request.put("groupDomains", gdomains);
		}

		return request;
	}
	
	/**
	 * When replyId is null, the reply_id key is left out rather than stored as null.
	 */
	public static Request getCreateComment(Long gId, Long messageId, Long replyId, String text) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_CREATE_COMMENTS);
		request.setMemoryCacheEnabled(true);
		request.put("Gid", gId);
		request.put("id", messageId);
		if (replyId != null) {
			request.put("reply_id", replyId);
		}
		request.put("text", text);
		
		return request;
	}
	
	/**
	 * Uses the same Gid and id keys as getCreateComment, plus isliked.
	 */
	public static Request getWallMessageLike(Long gId, Long messageId, boolean isLiked) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_WALL_MESSAGE_LIKE);
		request.setMemoryCacheEnabled(true);
		request.put("Gid", gId);
		request.put("id", messageId);
		request.put("isliked", isLiked);
		
		return request;
	}
	
	/**
	 * The stored keys do not follow the argument order: saveFile goes under save, oId under
	 * owner_id and cId under audio_id.
	 */
	public static Request getAudioById(Long oId, Long cId, boolean saveFile) {
		final Request request = new Request(
				RequestFactory.REQUEST_TYPE_GET_AUDIO);
		request.setMemoryCacheEnabled(true);
		request.put("save", saveFile);
		request.put("owner_id", oId);
		request.put("audio_id", cId);
		
		return request;
	}
	
	
}
