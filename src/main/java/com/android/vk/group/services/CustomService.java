package com.android.vk.group.services;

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

/**
 * DataDroid service that maps each numeric request type to a new Operation instance.
 */
public final class CustomService extends RequestService {

	@Override
	public Operation getOperationForType(int requestType) {

		// Types with no case, including 1 to 4, return null.
		Operation operation = null;

		// These numbers must match the request types used by whoever builds the requests.
		switch (requestType) {
		case 5:
			operation = new GetWallMessagesOperation();
			break;

		case 6:
			operation = new GroupInfoOperation();
			break;

		case 7:
			operation = new WallCommentsOperation();
			break;
		case 8:
			operation = new UsersInfoOperation();
			break;

		case 9:
			operation = new CreateWallCommentOperation();
			break;
		case 10:
			operation = new LikeWallMessageOperation();
			break;
		case 11:
			operation = new AppAuthOperation();
			break;
		case 12:
			operation = new PostToWallOperation();
			break;
		case 13:
			operation = new GetPhotoInfoOperation();
			break;
		case 14:
			operation = new LikePhotoOperation();
			break;
		case 15:
			operation = new GetAudioOperation();
			break;
		case 16:
			operation = new PostImageToWallOperation();
			break;
		case 17:
			operation = new SettingsOperation();
			break;
		}

		return operation;
	}

	@Override
	protected int getMaximumNumberOfThreads() {
		// At most three requests run at the same time.
		return 3;
	}

}
