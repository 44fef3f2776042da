/*
 * Shows one wall post and shares its text, plus its first photo if it has one, to a VK wall,
 * Facebook, Twitter or email, and adds it to or removes it from favorites. Each share entry point
 * looks for a photo attachment. With none, it posts the text at once. With one, loadImageAndPost
 * downloads the image and branches on a type tag: Facebook gets PNG bytes in memory, while the
 * other targets get a JPEG written to tempImages/image.jpeg. VK posts run through the DataDroid
 * RequestManager and are tracked in mRequestList so results can be matched and replayed across
 * pause and resume, while tweets run in an AsyncTask. sharedMessage must be set before any share
 * or favorites button is used.
 */
package com.android.vk.group.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.misc.SessionStore;
import com.android.vk.group.models.Account;
import com.android.vk.group.tools.FavoritesManager;
import com.android.vk.group.tools.PhotoTools;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.android.vk.group.twitter.DialogError;
import com.android.vk.group.twitter.Twitter;
import com.android.vk.group.twitter.TwitterError;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.legion2app.dom2.R;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Photo;
import com.perm.kate.api.WallMessage;
import com.valmenex.dialog.FacebookEventObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class ShareActivity extends DataDroidActivity implements RequestManager.RequestListener {

	/**
	 * Request code for LoginActivity, started by shareInVK when no VK token is stored and matched
	 * again in onActivityResult.
	 */
	private final int REQUEST_LOGIN = 1;
	
	/**
	 * Maximum number of characters of tweet text kept: a 130-character status is cut to its first
	 * 100 in doInBackground.
	 */
	private final static int TWEET_SIZE = 100;
	
	/**
	 * Post being shared or saved; every share method and manageFavorites reads it, including its
	 * text and attachments list.
	 */
	public WallMessage sharedMessage;
	
	/**
	 * Type tags handed to loadImageAndPost; once the image has loaded they decide in-memory PNG
	 * versus a JPEG file, and which sender receives it.
	 */
	private static final String EMAIL = "email";
	private static final String FACEBOOK = "fb";
	private static final String TWITTER = "tw";
	private static final String VK = "vk";
	
	/**
	 * Listeners are registered with this observer in onStart and removed in onStop; its post
	 * listener reports Facebook publish results.
	 */
	private FacebookEventObserver facebookEventObserver;
	private FacebookFacade facebook;
	/**
	 * Created lazily by initTwitter; it is null before the first Twitter share and again after
	 * twitterLogout.
	 */
	private Twitter twitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_post_detail);
		facebookEventObserver = FacebookEventObserver.newInstance();
		facebook = new FacebookFacade(this, getString(R.string.facebook_id));
		// Closes the progress dialog opened by postInFacebook and reports the outcome with a toast
		// posted to the UI thread.
		facebookEventObserver.postListener = new PostListener() {

			@Override
			public void onPostPublishingFailed() {
				dismissProgressDialog();
				facebookEventObserver.showToastOnUIThread(ShareActivity.this
						.getString(R.string.failed_post_to_facebook));
			}

			@Override
			public void onPostPublished() {
				dismissProgressDialog();
				facebookEventObserver
						.showToastOnUIThread(ShareActivity.this
								.getString(R.string.successfully_post_to_facebook));
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running requests get this listener attached again; finished ones have their cached
		// result delivered and are no longer tracked.
		for (int i = 0; i < mRequestList.size(); i++) {
			Request request = mRequestList.get(i);
			
			if (mRequestManager.isRequestInProgress(request)) {
				mRequestManager.addRequestListener(this, request);
			} else {
				// Replayed while still listed, so onRequestFinished accepts it, then removed.
				mRequestManager.callListenerWithCachedData(this, request);
				mRequestList.remove(request);
				// Removing shifts the next request into index i, so stepping back keeps it from
				// being skipped.
				i--;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are detached only when some request is still tracked; they are attached again
		// in onResume.
		if (!mRequestList.isEmpty()) {
			mRequestManager.removeRequestListener(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		facebookEventObserver.registerListeners(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebookEventObserver.unregisterListeners();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_OK does nothing, so no post is made. A missing user id
		// extra is stored as 0, and after saving the account the VK post starts at once.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {

				Account account = new Account(true);
				account.user_id = data.getLongExtra("user_id", 0);
				account.access_token = data.getStringExtra("token");
				account.save(this);
				manageVKPosting();
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Results for requests not in the list are ignored. Both post types get the same handling:
		// close the dialog, then show a toast chosen by "postStatus", which Bundle.getBoolean
		// reads as false when the key is missing.
		if (mRequestList.contains(request)) {
			if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_POST) {
				dismissProgressDialog();
				boolean status = resultData.getBoolean("postStatus");

				String mainText = (status) ? 
						getString(R.string.successfully_posted_to_your_wall) 
						: getString(R.string.error_posting_to_wall);
				Toast.makeText(this, mainText, Toast.LENGTH_SHORT).show();

			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_POST_IMAGE) {
				dismissProgressDialog();
				boolean status = resultData.getBoolean("postStatus");

				String mainText = (status) ? 
						getString(R.string.successfully_posted_to_your_wall) 
						: getString(R.string.error_posting_to_wall);
				Toast.makeText(this, mainText,Toast.LENGTH_SHORT).show();

			}
		}
		// Every result, tracked or not, is still passed to the base class.
		super.onRequestFinished(request, resultData);
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// The request is dropped from the list before the dialog is shown, so a repeated callback
		// for it is ignored. A progress dialog of a post or a saving audio request closes first.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			dismissProgressDialog();
			ConnectionErrorDialogFragment.show(this, request, this);
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		// Same handling as a connection error, but a bad-data dialog is shown instead.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			dismissProgressDialog();
			showBadDataErrorDialog();
		}
	}

	/**
	 * Custom errors are ignored here: the request stays listed and no dialog is closed.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
	}

	/**
	 * With the VK auth setting on, posting starts directly. Otherwise a stored token is required;
	 * without one LoginActivity opens and posting resumes in onActivityResult.
	 */
	public void shareInVK(View v) {
		if(Settings.isVkAuthEnabled(this)) {
			manageVKPosting();
		} else {
			Account account = new Account(true);
			account.restore(this);
			if (account.access_token == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				manageVKPosting();
			}
		}
	}
	
	/**
	 * Only the first attachment of type "photo" is returned, and later photos are ignored; null
	 * means a text-only share.
	 */
	private Photo getFirstPostPhotoAttachment() {
		for (Attachment att : sharedMessage.attachments) {
			if (att.type.equals("photo")) {
				return att.photo;
			}
		}
		
		return null;
	}
	
	private void manageVKPosting() {
		Photo photo = getFirstPostPhotoAttachment();

		if (photo == null) {
			postToWall();
		} else {
			loadImageAndPost(PhotoTools.sharingSizePhotoImageURL(ShareActivity.this, photo), VK);
		}
		
	}
	
	private void postToWall() {
		// Body is the sharing prefix from Settings followed by the filtered post text, sent with
		// no file attached.
		Request request = RequestFactory.postToWall(Settings.getPostTextSharing(this) + TextTools.filteredPostText(sharedMessage.text), Settings.isVkAuthEnabled(this), null);
		mRequestManager.execute(request, this);
		// Tracked after execution so onRequestFinished and the error callbacks recognise its
		// result.
		mRequestList.add(request);
		showProgressDialog(getString(R.string.loading));
	}

	private void postToWallImageUri(File attachedFilePath) {
		// If building or executing the request throws, only a toast appears, since the progress
		// dialog is shown after the request is added.
		try {
			Request request = RequestFactory.postToWallImage(Settings.getPostTextSharing(this) + TextTools.filteredPostText(sharedMessage.text), Settings.isVkAuthEnabled(this), attachedFilePath);
			mRequestManager.execute(request, this);
			mRequestList.add(request);
			showProgressDialog(getString(R.string.loading));
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_posting_to_wall,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When not authorized, a successful authorization calls this method again, which then takes
	 * the authorized branch; v is kept only for that call.
	 */
	public void shareInFacebook(final View v) {
		if(facebook.isAuthorized()) {
			
			Photo photo = getFirstPostPhotoAttachment();
			if (photo != null) {
				loadImageAndPost(PhotoTools.sharingSizePhotoImageURL(ShareActivity.this, photo), FACEBOOK);
			} else {
				postInFacebook(null, TextTools.filteredPostText(sharedMessage.text));
			}
		} else {
			facebook.authorize(new AuthListener() {
				@Override 
				public void onAuthSucceed() {
					shareInFacebook(v);
				}
				@Override
				public void onAuthFail(String error) {
					Toast.makeText(ShareActivity.this, 
							getString(R.string.error_fb_auth),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void postInFacebook(byte[] imageData, String text) {
		// The progress dialog shown here is closed by the post listener set up in onCreate.
		String postText = Settings.getPostTextSharing(this) + text;
		showProgressDialog(getString(R.string.updating_to_facebook));
		if (imageData != null) {
			facebook.publishImage(imageData, postText);
		} else {
			facebook.publishMessage(postText);
		}
	}
	
	/**
	 * Loading is asynchronous: the dialog opens in onLoadingStarted and closes on failure or
	 * completion, so each sender opens its own dialog afterwards.
	 */
	private void loadImageAndPost(final String url, final String type) {
		ImageLoader.getInstance().loadImage(url,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View targetView) {
						showProgressDialog(ShareActivity.this
								.getString(R.string.loading));
					}

					@Override
					public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
							message = ShareActivity.this
									.getString(R.string.photo_input_output_error);
							break;
						case OUT_OF_MEMORY:
							message = ShareActivity.this
									.getString(R.string.photo_out_of_memory_error);
							break;
						case UNKNOWN:
						// 1.8 adds DECODING_ERROR and NETWORK_DENIED
						default:
							message = ShareActivity.this
									.getString(R.string.photo_unknown_error);
							break;
						}
						Toast.makeText(ShareActivity.this, message,
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
						dismissProgressDialog();
						
						if (type.equals(FACEBOOK)) {
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// Facebook receives the bitmap as PNG bytes, so nothing is written to
							// disk for it.
							loadedImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
							byte[] byteArray = byteArrayOutputStream.toByteArray();
							postInFacebook(byteArray, 
									TextTools.filteredPostText(sharedMessage.text));
						} else {
							
							// The default target is the app's internal files directory; email
							// switches to external storage when it is mounted.
							File dir = ShareActivity.this.getFilesDir();

							Boolean sdCardExists = Environment
									.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED);
							if (type.equals(EMAIL) && sdCardExists) {
								dir = Environment.getExternalStorageDirectory();
							} else if (!sdCardExists) {
								Toast.makeText(
										ShareActivity.this,
										ShareActivity.this
												.getString(R.string.sd_card_unavailable),
										Toast.LENGTH_SHORT).show();
								return;
							}

							// The same folder and file name are used each time, so every share
							// overwrites the previous image.
							dir = new File(dir + "/tempImages");
							dir.mkdirs();
							File file = new File(dir, "image.jpeg");

							try {
								OutputStream out = new FileOutputStream(file);
								loadedImage.compress(Bitmap.CompressFormat.JPEG,
										100, out);
								out.flush();
								out.close();
							} catch (Exception e) {
								Log.e("Share Activity","Error saving image to share");
								e.printStackTrace();
								// Nothing is shared from a file that could not be written.
								Toast.makeText(ShareActivity.this, ShareActivity.this.getString(R.string.error_saving_image),
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Each type sends the same filtered text together with the written
							// file.
							if (type.equals(EMAIL)) {
								sendEmail(TextTools.filteredPostText(sharedMessage.text), file);
							} else if (type.equals(TWITTER)) {
								postInTwitter(TextTools.filteredPostText(sharedMessage.text), file);
							} else if (type.equals(VK)) {
								postToWallImageUri(file);
							}
						}
					}
		});
	}

	public void shareInTwitter(View v) {
		
		// twitterLogin returns false while it starts authorization; its onComplete calls
		// shareInTwitter again once a session is saved.
		if (twitterLogin()) {
			
			Photo photo = getFirstPostPhotoAttachment();
			if (photo != null) {
				loadImageAndPost(PhotoTools.sharingSizePhotoImageURL(ShareActivity.this, photo), TWITTER);
			} else {
				postInTwitter(TextTools.filteredPostText(sharedMessage.text), null);
			}
		}
	}
	
	private void postInTwitter(final String twitterMessage, final File attachUri) {
		// The sharing prefix and the post text are joined with a newline before the task cuts the
		// result to TWEET_SIZE.
		final String newText = Settings.getPostTextSharing(this) + "\n"
				+ twitterMessage;
		// Starts the AsyncTask on the UI thread, since this is also reached from the image loader
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new updateTwitterStatus(newText, attachUri).execute();
			}
		});
	}
	
	/**
	 * Email needs no login: the chooser opens directly, or after the photo has been saved to a
	 * file.
	 */
	public void shareViaEmail(final View v) {

		Photo photo = getFirstPostPhotoAttachment();
		
		if (photo != null) {
			loadImageAndPost(PhotoTools.sharingSizePhotoImageURL(ShareActivity.this, photo), EMAIL);
		} else {
			sendEmail(TextTools.filteredPostText(sharedMessage.text), null);
		}
	}
	
	private void sendEmail(String postText, File file) {
		final String message = Settings.getPostTextSharing(this) + postText;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		// String concatenation always yields a non-null String, so the text extra is always added.
		if (message != null) {
			i.putExtra(Intent.EXTRA_TEXT, message);
		}

		// The image goes in as a file Uri only on the photo route.
		if (file != null) {
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		
		startActivity(Intent.createChooser(i, getString(R.string.send_mail_post)));
	}
	
	/**
	 * Toggles the post in the favorites kept under Constants.TEMP_USER_ID and reports which way it
	 * went.
	 */
	public void manageFavorites (View v) {
		String mainText = "";
		if (FavoritesManager.isInFavorites(this, Constants.TEMP_USER_ID, sharedMessage)) {
			FavoritesManager.removeFromFavorites(this, Constants.TEMP_USER_ID, sharedMessage);
			mainText = getString(R.string.removed_from_favorites);
		} else {
			FavoritesManager.addToFavorites(this, Constants.TEMP_USER_ID, sharedMessage);
			mainText = getString(R.string.added_to_favorites);
		}
		Toast.makeText(this,mainText,Toast.LENGTH_SHORT).show();
	}

	protected void initTwitter() {
		// The instance is reused, but the saved session is restored on every call.
		if (twitter == null) {
			twitter = new Twitter(R.drawable.tw);
		}
		SessionStore.restoreTwitterSession(twitter, this);
	}
	
	// Starts authorization if there is no valid session; returns whether the user is already logged in
	public boolean twitterLogin() {
		initTwitter();
		if (!twitter.isSessionValid()) {

			// Consumer key and secret come from resources. Only onComplete acts; errors and cancel
			// do nothing, so the user sees no message for them.
			twitter.authorize(this, twitterHandler,
					getResources().getString(R.string.twitter_consumer_key),
					getResources().getString(R.string.twitter_consumer_secret),
					new Twitter.DialogListener() {

						@Override
						public void onTwitterError(TwitterError e) {
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onComplete(Bundle values) {
							SessionStore.saveTwitterSession(twitter,
									getApplicationContext());

							runOnUiThread(new Runnable() {
								public void run() {
									shareInTwitter(null);
								}
							});
						}

						@Override
						public void onCancel() {
						}
					});
			return false;

		} else {
			return true;
		}
	}

	/**
	 * Handler passed to authorize; any messages it receives are ignored.
	 */
	Handler twitterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// Remove User twitter session
	protected void twitterLogout() {
		// A no-op when there is no valid session, so the stored session is cleared only for a
		// logged-in user.
		if (twitter == null || !twitter.isSessionValid())
			return;
		twitter = null;
		SessionStore.clearTwitterSession(this);
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row; getColumnIndexOrThrow throws if that
	 * column is absent.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

	/**
	 * onPreExecute shows the dialog, doInBackground posts the status off the UI thread, and
	 * onPostExecute closes the dialog and shows the result.
	 */
	class updateTwitterStatus extends AsyncTask<String, String, Boolean> {
		String status;
		File file;

		public updateTwitterStatus(String mystatus, File file) {
			status = mystatus;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(ShareActivity.this
					.getString(R.string.updating_to_twitter_));

		}

		@Override
		protected Boolean doInBackground(String... args) {
			logMsg("Tweet Text tweet from my app");

			try {
				// Local twitter4j client from SessionStore, separate from the activity's twitter
				// field.
				twitter4j.Twitter twitter = SessionStore
						.getTwitter(ShareActivity.this);
				// A null status is sent as an empty tweet.
				if (status == null)
					status = "";
				if (status.length() > TWEET_SIZE)
					status = status.substring(0, TWEET_SIZE);
				StatusUpdate statusUpdate = new StatusUpdate(status);
				// Media is attached only when an image file was written.
				if(file != null)
					statusUpdate.setMedia(file);
				twitter4j.Status response = twitter.updateStatus(statusUpdate);
				logMsg("twitter Status" + response.getText());
			} catch (TwitterException e) {
				logMsg("Twitter Update Error " + e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			if (result) {
				Toast.makeText(ShareActivity.this,
						ShareActivity.this
								.getString(R.string.successfully_post_to_twitter),
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(ShareActivity.this,
						ShareActivity.this
								.getString(R.string.failed_post_to_twitter),
						Toast.LENGTH_SHORT).show();
		}
	}

}
