/*
 * Shows a swipeable full-screen gallery of the Photo list passed in the launching intent. It has a
 * page counter, like and comment counts when VK auth is enabled, and a button that writes the
 * visible bitmap to external storage. onCreate reads the extras, builds the pager and, with VK
 * auth on, sends a photos-info request through the DataDroid request manager. That result fills
 * loadedPhotos, which currentPhoto() matches to the visible page. Like taps send a second request
 * whose reply adjusts that Photo's counters before updatePageInfo redraws them. mRequestList holds
 * pending requests across pause and resume, and tapping a photo toggles the top and bottom bars.
 */
package com.valmenex.photoviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vk.group.activities.DataDroidActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.tools.PhotoTools;
import com.android.vk.group.tools.Settings;
import com.flurry.android.FlurryAgent;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.perm.kate.api.Photo;
import com.perm.kate.api.WallMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoViewerActivity extends DataDroidActivity implements RequestManager.RequestListener,ConnectionErrorDialogFragment.ConnectionErrorDialogListener{

	ImageView heart;
	ImageButton heartButton,commentButton,saveButton;
	View  bottomView, topView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ViewPager pager;
	WallMessage mWallMessage;
	public static final String POSITION_KEY = "POSITION";
    public static final String MESSAGE_KEY = "MESSAGE";
    public static final String IMAGES_KEY = "IMAGES";
    /**
     * Raw "position" extra, separate from the pager index; showWallDetail passes it on minus one.
     */
    private int position;
 	private boolean instanceStateSaved;
	DisplayImageOptions options;
	ArrayList<Photo> imageUrls;
	/**
	 * Index of the visible page, updated in onPageSelected; the counter, the like target and the
	 * save task all read it.
	 */
	int currentIndex;
	int imagesCount;
	/**
	 * Null until the photos-info request returns, and it may hold fewer entries than imageUrls,
	 * which currentPhoto handles by matching pid.
	 */
	ArrayList<Photo> loadedPhotos=null;
	ProgressDialog mProgressDialog;
	TextView likeCountTextView,commentCountTextView;
	
	@Override
	protected void onStart() {
		super.onStart();

		// Starts an analytics session only when enabled, paired with the end call in onStop.
		if (Constants.isFlurryEnabled) 
			FlurryAgent.onStartSession(this, Constants.FLURRY_APP_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (Constants.isFlurryEnabled)
			FlurryAgent.onEndSession(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photosviewer);
		
		bottomView = findViewById(R.id.bottomBg);
		topView = findViewById(R.id.topBg);
		// Flips both bars from their layout visibility; without VK auth the bottom bar is set GONE
		// instead of toggled.
		showHideTopBottomBar();

		heart = (ImageView) findViewById(R.id.heart);
		
		//Other buttons
		heartButton = (ImageButton) findViewById(R.id.heartButton);
		commentButton = (ImageButton) findViewById(R.id.commentButton);
		
		likeCountTextView = (TextView) findViewById(R.id.likeCountText);
		commentCountTextView = (TextView) findViewById(R.id.commentCountText);
		
		saveButton = (ImageButton) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 SaveFileAsync saveFileAsync = new SaveFileAsync();
				 // Saves whichever page is on screen at tap time; the task reads the bitmap
				 // already shown rather than downloading it again.
				 saveFileAsync.execute(imageUrls.get(currentIndex));
			}
		});
		// The save control is removed from the layout entirely when the setting is off.
		if(!Settings.savePhotosEnabled(this)) saveButton.setVisibility(View.GONE);
		
		heartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the heart's selected state, so a liked photo gets
				// unliked; the heart and count only change once the request finishes.
				setPhotoLiked(!heart.isSelected());
				
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWallDetail();
				
			}
		});
		
		
		Bundle bundle = getIntent().getExtras();
		mWallMessage = (WallMessage) bundle.getSerializable(MESSAGE_KEY);
		imageUrls = (ArrayList<Photo>) bundle.getSerializable(IMAGES_KEY);
		// Lowercase "position" is a different extra from POSITION_KEY, which picks the starting
		// page and defaults to 0.
		position = bundle.getInt("position");
		int pagerPosition = bundle.getInt(POSITION_KEY, 0);

	    // RGB_565 and in-sample scaling keep decoded bitmaps small; images are cached on disc and
	    // fade in over 300 ms.
	    options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_for_empty_url).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		// Set before the pager exists so the first counter is right, e.g. pagerPosition 2 with ten
		// images shows "3 of 10".
		currentIndex = pagerPosition;
		imagesCount = imageUrls.size();
		
		updatePageInfo();

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				currentIndex = i;
				updatePageInfo();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs on every scroll frame while currentIndex still names the page being left,
				// resetting that page to zoom 1 so it is unzoomed when revisited.
				resetCurrentView();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			private void resetCurrentView(){
				// Pages are found by the integer position tag set in instantiateItem.
				View view=pager.findViewWithTag(currentIndex);
				if(view!=null){
					ImageView imageView = (ImageView) view.findViewById(R.id.image);
					PhotoViewAttacher attacher= new PhotoViewAttacher(imageView);
					attacher.setOnPhotoTapListener(photoTap);
					attacher.zoomTo(1f, 1f, 1f);	
				}
				
			}
		});
		
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Must follow setAdapter, since the pager needs its pages before it can move to the
		// starting one.
		pager.setCurrentItem(pagerPosition);
		
		// Like and comment data is requested only for VK-authenticated use, matching the bottom
		// bar's visibility rule.
		if(Settings.isVkAuthEnabled(this))
			retrievePhotosInfo();
	}
	
	private void showHideTopBottomBar(){
		//Show Controls
		if(topView.getVisibility()==View.VISIBLE) topView.setVisibility(View.INVISIBLE); else topView.setVisibility(View.VISIBLE);
		if(Settings.isVkAuthEnabled(this)){
			if(bottomView.getVisibility()==View.VISIBLE) bottomView.setVisibility(View.INVISIBLE); else bottomView.setVisibility(View.VISIBLE);
		}else
			bottomView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Opens the post's detail screen with the wall message and closes this viewer, so going back
	 * from the detail screen skips it.
	 */
	private void showWallDetail(){
		 Intent wallIntent = new Intent(this,WallPostDetailActivity.class);
		 wallIntent.putExtra("wallMessage", mWallMessage);
		 wallIntent.putExtra("position", position-1);
		 startActivity(wallIntent);
		 finish();
	}
	
	/**
	 * Adding the request to mRequestList is what lets onRequestFinished accept its result and
	 * onResume reattach or replay it.
	 */
	private void retrievePhotosInfo() {
		Request request = RequestFactory.getPhotosInfo(imageUrls);
		mRequestManager.execute(request,this);
		mRequestList.add(request);
	}
	
	/**
	 * Does nothing until photo info has loaded, because currentPhoto returns null before then or
	 * when no pid matches.
	 */
	private void setPhotoLiked(boolean addLike) {
		Photo currentPhoto = currentPhoto();
		if(currentPhoto!=null){
			Request request = RequestFactory.getPhotoLikes(currentPhoto,addLike);
			mRequestManager.execute(request,this);
			mRequestList.add(request);	
		}
		
	}

	/**
	 * Refreshes the "n of m" counter on every call; like and comment counts are written only once
	 * loadedPhotos has arrived and holds the visible photo.
	 */
	private void updatePageInfo() {
		TextView tvCounter=(TextView) findViewById(R.id.counterTextView);
		tvCounter.setText(String.format("%d %s %d", currentIndex + 1,getString(R.string.of), imagesCount));
		if (Settings.isVkAuthEnabled(this)) {
			if(loadedPhotos!=null){
				Photo currentPhoto = currentPhoto();
				if(currentPhoto!=null){
					likeCountTextView.setText(currentPhoto.like_count.toString());
					commentCountTextView.setText(currentPhoto.comments_count.toString());
					setLikesColors(currentPhoto.user_likes);
				}
				
			}		
		}
	}
	
	/**
	 * With equal-length lists the two are taken to share order and indexed directly; otherwise the
	 * visible photo's pid is searched in loadedPhotos, returning null if absent. Example: three
	 * images but two loaded photos falls to the pid search.
	 */
	private Photo currentPhoto(){
		Photo ph=null;
		if(loadedPhotos!=null && loadedPhotos.size()==imageUrls.size()){
			ph=loadedPhotos.get(currentIndex);
		}else if(loadedPhotos!=null){
			Photo photo=imageUrls.get(currentIndex);
			for (Photo photo2 : loadedPhotos) {
				if(photo.pid==photo2.pid){
					ph = photo2;
					break;
				}
			}
		}
		return ph;
	}
	
	/**
	 * The selected state drives both the heart's and the like count's drawable or colour state.
	 */
	private void setLikesColors(boolean isLiked){
		heart.setSelected(isLiked);
		likeCountTextView.setSelected(isLiked);
	}

	/**
	 * Inflates one zoomable page per Photo and loads its image; each page is tagged with its
	 * position so other code can look it up.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Photo> images;
		private LayoutInflater inflater;
		ImagePagerAdapter(ArrayList<Photo> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page view that instantiateItem added to the pager.
			View view=(View)object;
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			BitmapDrawable drawable=(BitmapDrawable)imageView.getDrawable();
			if(drawable!=null){
				Bitmap bitmap=drawable.getBitmap();
				if(bitmap!=null){ 
					if(bitmap.isRecycled()) bitmap.recycle();
				}
			}			
			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			// The position tag lets the page-change listener and the save task find this page
			// through findViewWithTag.
			imageLayout.setTag(position);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The attacher gives the image pinch zoom and routes single taps to photoTap.
			final PhotoViewAttacher attacher= new PhotoViewAttacher(imageView);
			attacher.setOnPhotoTapListener(photoTap);

			// Loads the sharing-size URL chosen by PhotoTools; the listener shows the spinner
			// during the load and calls attacher.update when the drawable changes, so the zoom
			// bounds match the new image.
			imageLoader.displayImage(PhotoTools.sharingSizePhotoImageURL(PhotoViewerActivity.this,images.get(position)), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View targetView) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
							String message = null;
							// I/O and out-of-memory failures get their own messages; every other
							// reason falls through to the unknown-error text.
							switch (failReason.getType()) {
								case IO_ERROR:
									message = getString(R.string.photo_input_output_error);
									break;
								case OUT_OF_MEMORY:
									message = getString(R.string.photo_out_of_memory_error);
									break;
								case UNKNOWN:
								// 1.8 adds DECODING_ERROR and NETWORK_DENIED
								default:
									message =getString(R.string.photo_unknown_error);
									break;
							}
							Toast.makeText(PhotoViewerActivity.this, message, Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
							// The platform delete icon replaces the image so the failed page is
							// not left blank.
							imageView.setImageResource(android.R.drawable.ic_delete);
							attacher.update();
						}

						@Override
						public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							attacher.update();
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The returned view is the key object that isViewFromObject compares against.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	//OnPhotoTapListener
	
	 PhotoViewAttacher.OnPhotoTapListener photoTap=new PhotoViewAttacher.OnPhotoTapListener() {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			// A single tap on any page shows or hides the overlay bars.
			showHideTopBottomBar();
		}
	}; 


	public void onBackButtonClick(View button) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		instanceStateSaved = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < mRequestList.size(); i++) {
			Request request = mRequestList.get(i);

			if (mRequestManager.isRequestInProgress(request)) {
				mRequestManager.addRequestListener(this, request);

			} else {
				// Replayed while still listed, so onRequestFinished accepts it, then removed.
				mRequestManager.callListenerWithCachedData(this, request);
				mRequestList.remove(request);
				// Removing shifts later entries down one slot, so the index steps back to visit
				// the entry that moved into this slot.
				i--;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The listener is detached while paused; onResume then reattaches to, or replays, each
		// listed request.
		if (!mRequestList.isEmpty()) {
			mRequestManager.removeRequestListener(this);
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// Only requests still listed are handled, so replayed or stale callbacks are ignored; the
		// request is dropped before the dialog appears.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			ConnectionErrorDialogFragment.show(this, request,this);
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			showBadDataErrorDialog();
		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
	}

	@Override
	public void connectionErrorDialogCancel(Request request) {
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			// The photos-info reply replaces loadedPhotos wholesale and refreshes the visible
			// page's counts.
			if(request.getRequestType() == RequestFactory.REQUEST_TYPE_PHOTOS_INFO){
				loadedPhotos = (ArrayList<Photo>) resultData.getSerializable("photos");
				updatePageInfo();
			}else if(request.getRequestType() == RequestFactory.REQUEST_TYPE_PHOTO_LIKE){
				// A reply of -1 returns without changes; -230 adds one like and marks it liked;
				// -231 subtracts one and clears it; any other value becomes the new total.
				// Example: a reply of 42 sets like_count to 42.
				long like = resultData.getLong("likes");
				// The photo that was liked, which need not be the one on screen by now.
				Photo currentPhoto = (Photo) request.getSerializable("photo");
				if(currentPhoto!=null){
					if(like==-1l){
						Log.e("wtf", "wtf");
						return;
					}else if(like==-230){
						currentPhoto.like_count = currentPhoto.like_count + 1;
						currentPhoto.user_likes = true;
					}else if(like==-231){
						currentPhoto.like_count = currentPhoto.like_count - 1;
						currentPhoto.user_likes = false;
					}else{
						currentPhoto.like_count = like;
						// The liked state becomes what the request asked for.
						currentPhoto.user_likes = request.getBoolean("isliked");
					}
					// Redraws counts for whatever page is visible now.
					updatePageInfo();
				}
			}
			
			// Dropping a finished request stops a later onResume from replaying it.
			mRequestList.remove(request);
		}
	}

    /**
     * Writes the visible page's decoded bitmap as a JPEG under the configured images folder on
     * external storage. A progress dialog shows meanwhile, and a toast reports the result.
     */
    class SaveFileAsync extends AsyncTask<Photo, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PhotoViewerActivity.this);
            mProgressDialog.setMessage(getString(R.string.saving_image));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Photo... aurl) { 
        	String message;
            try {
            	
            	String path = Environment.getExternalStorageDirectory().toString();  
            	File folder=new File(path, Settings.getImagesFullPath(PhotoViewerActivity.this));
            	// Creates the whole folder chain when it does not exist yet.
            	if(!folder.isDirectory())folder.mkdirs();
            	Photo photo=aurl[0];
            	// The file is named after the photo id, so saving the same photo twice overwrites
            	// one file.
            	File imageToSave=new File(folder, photo.pid+".jpg");
            	//get selected image
            	View view=pager.findViewWithTag(currentIndex);
            	// The page can be missing from the pager, for example after it was destroyed, in
            	// which case an error is reported.
            	if(view==null) return getString(R.string.error_saving_image);
            	ImageView imageView = (ImageView) view.findViewById(R.id.image);
            	BitmapDrawable drawable=(BitmapDrawable)imageView.getDrawable();
				Bitmap bm=drawable.getBitmap();
				if(bm==null) return getString(R.string.image_not_yet_loaded);
				// save the output bitmap to a file
				FileOutputStream out = new FileOutputStream(imageToSave.getAbsolutePath());
				// Quality 100 writes the shown bitmap at the highest JPEG quality, not the source
				// bytes.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				
				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				String filePath=imageToSave.getAbsolutePath();
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filePath }, null,
				        new MediaScannerConnection.OnScanCompletedListener() {
				    public void onScanCompleted(String path, Uri uri) {
				        Log.d("PhotoViewerGallery", "scanned : " + path);
				    }
				});
				message=getString(R.string.successfully_saved_image);
            	
            } catch (Exception e) {
            	// Any exception along the way, including I/O, collapses into the generic error
            	// message.
            	message=getString(R.string.error_saving_image);
            }
            return message;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was saved
            mProgressDialog.dismiss();
            // Shows the message returned by doInBackground, whether success or one of the error
            // texts.
            Toast.makeText(PhotoViewerActivity.this, message , Toast.LENGTH_LONG).show();
        }

    }

}
