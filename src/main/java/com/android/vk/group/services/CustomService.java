/*
 * Maps each request type from RequestFactory to the operation that carries it out, for
 * RequestService, which asks for an operation per request and runs them on a limited number of
 * threads. Each type gets its own operation class, covering wall posts, comments, likes, photos,
 * audio, group info, app authentication and settings.
 */
package com.android.vk.group.services;

import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.operations.AppAuthOperation;
import com.android.vk.group.operations.CreateWallCommentOperation;
import com.android.vk.group.operations.GetAudioOperation;
import com.android.vk.group.operations.GetPhotoInfoOperation;
import com.android.vk.group.operations.GetWallMessagesOperation;
import com.android.vk.group.operations.GroupInfoOperation;
import com.android.vk.group.operations.LikePhotoOperation;
import com.android.vk.group.operations.LikeWallMessageOperation;
import com.android.vk.group.operations.PostImageToWallOperation;
import com.android.vk.group.operations.PostToWallOperation;
import com.android.vk.group.operations.SettingsOperation;
import com.android.vk.group.operations.UsersInfoOperation;
import com.android.vk.group.operations.WallCommentsOperation;
import com.foxykeep.datadroid.service.RequestService;

public final class CustomService extends RequestService {

	@Override
	public Operation getOperationForType(int requestType) {

		Operation operation = null;

		switch (requestType) {
		case RequestFactory.REQUEST_TYPE_GROUP_MESSAGES:
			operation = new GetWallMessagesOperation();
			break;

		case RequestFactory.REQUEST_TYPE_GROUP_INFO:
			operation = new GroupInfoOperation();
			break;

		case RequestFactory.REQUEST_TYPE_WALL_COMMENTS:
			operation = new WallCommentsOperation();
			break;
		case RequestFactory.REQUEST_TYPE_WALL_COMMENTS_USERS:
			// Comment authors are loaded by the same user-info operation, under their own request
			// type.
			operation = new UsersInfoOperation();
			break;

		case RequestFactory.REQUEST_TYPE_WALL_CREATE_COMMENTS:
			operation = new CreateWallCommentOperation();
			break;
		case RequestFactory.REQUEST_TYPE_WALL_MESSAGE_LIKE:
			operation = new LikeWallMessageOperation();
			break;
		case RequestFactory.REQUEST_TYPE_VK_APP_AUTH:
			operation = new AppAuthOperation();
			break;
		case RequestFactory.REQUEST_TYPE_WALL_POST:
			operation = new PostToWallOperation();
			break;
		case RequestFactory.REQUEST_TYPE_PHOTOS_INFO:
			operation = new GetPhotoInfoOperation();
			break;
		case RequestFactory.REQUEST_TYPE_PHOTO_LIKE:
			operation = new LikePhotoOperation();
			break;
		case RequestFactory.REQUEST_TYPE_GET_AUDIO:
			operation = new GetAudioOperation();
			break;
		case RequestFactory.REQUEST_TYPE_WALL_POST_IMAGE:
			operation = new PostImageToWallOperation();
			break;
		case RequestFactory.REQUEST_TYPE_SETTINGS:
			operation = new SettingsOperation();
			break;
		}

		return operation;
	}

	@Override
	protected int getMaximumNumberOfThreads() {
		// Thread cap handed to RequestService, so at most three of these operations are meant to
		// run at once.
		return 3;
	}

}
