/*
 * Builds the attachment area shown under a wall post. setAttachmentsView clears a container, lays
 * out the post's first photos as a one- or two-row mosaic, and then adds audio rows and link
 * labels. Separate helpers add ad banners or a tappable ad picture to the same kind of container.
 * Audio rows share static playback state kept in AudioManager and MediaPlayerManager: the selected
 * row id, isSelected, isPlaying and a cache of full audio info. When a row is rebuilt with the
 * selected id, it reattaches itself to the player. getAudioId and setAudioFromAttachments must
 * produce the same ids for the same attachment so that the rows and the playlist agree.
 */
package com.android.vk.group.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MASTAdView.MASTAdView;
import com.android.vk.group.activities.DataDroidActivity;
import com.android.vk.group.activities.WebViewActivity;
import com.android.vk.group.managers.MediaPlayerManager;
import com.android.vk.group.model.AudioModel;
import com.android.vk.group.tools.PhotoTools;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Audio;
import com.perm.kate.api.Link;
import com.perm.kate.api.Photo;
import com.perm.kate.api.WallMessage;
import com.valmenex.photoviewer.PhotoViewerActivity;

import java.util.ArrayList;

public class GeneralTools {
	/**
	 * Cap on mosaic photos when the mosaic setting is on; with the setting off only one photo is
	 * shown.
	 */
	private static int MAX_SHOWED_MOSAIC_IMAGES = 8;
	/**
	 * The gutter and margins are passed straight to setMargins and setPadding, so they are raw
	 * pixels and not dips.
	 */
	private static int IMAGES_GUTTER = 2;
	private static int IMAGES_TOP_MARGIN = 7;
	private static int IMAGES_BOTTOM_MARGIN = 3;

	/**
	 * Shrinks the view to the parent width while keeping the aspect ratio, and never enlarges it.
	 * For example, a parent of 400 and a 800x600 bitmap give a ratio of 0.5 and a 400x300 view; a
	 * 300x200 bitmap keeps 300x200.
	 */
	public static void setImageViewLayoutParams(int parentWidth, int bitmapWidth, int bitmapHeight, ImageView imageView) {

		if (bitmapWidth > parentWidth) {
			double viewWidthToBitmapWidthRatio = (double) parentWidth / (double) bitmapWidth;

			imageView.getLayoutParams().width = parentWidth;
			imageView.getLayoutParams().height = (int) (bitmapHeight * viewWidthToBitmapWidthRatio);
		} else {
			imageView.getLayoutParams().width = bitmapWidth;
			imageView.getLayoutParams().height = bitmapHeight;
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive values; 3 dip at
	 * density 1.5 gives 4.5 and then 5.
	 */
	public static int dipToPx(Context context, int dip) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) (px + 0.5);
	}

	/**
	 * Hours appear only when nonzero. 125 gives "2:05" and 3725 gives "1:02:05"; minutes are
	 * padded only when hours are shown.
	 */
	public static String timeInSecToString(Long totalSecs) {
		long hours = totalSecs / 3600;
		long minutes = (totalSecs % 3600) / 60;
		long seconds = totalSecs % 60;

		if (hours == 0) {
			return minutes + ":" + twoDigitString(seconds);
		} else {
			return hours + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero, so 7 gives "07" and 42 gives "42".
	 */
	private static String twoDigitString(long number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	/**
	 * Expects a non-empty photos list, because photos.get(0) is read unconditionally;
	 * setAttachmentsView calls this only when at least one photo exists. Each row gets one height,
	 * and each photo gets a width proportional to its raw pixel width, so every row spans
	 * attachContainerWidth.
	 */
	public static LinearLayout mosaicImagesLayout(final Context context, int attachContainerWidth, ArrayList<Photo> photos, final ArrayList<Photo> allPhotos, final WallMessage wallMessage, int position) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mosaic = (LinearLayout) inflater.inflate(R.layout.images_placeholder, null);

		LinearLayout firstRowView = (LinearLayout) mosaic.findViewById(R.id.firstImagesRow);
		LinearLayout secondRowView = (LinearLayout) mosaic.findViewById(R.id.secondImagesRow);

		int firstRowCount;

		// With one or two photos everything goes in the first row; otherwise the first row gets
		// size/2 photos (integer division). So 3 photos split 1+2, 5 split 2+3 and 8 split 4+4.
		if (photos.size() > 2) {
			firstRowCount = photos.size() / 2;
		} else {
			firstRowCount = photos.size();
		}

		int firstRowWidth = 0;
		int secondRowWidth = 0;

		for (int i = 0; i < photos.size(); i++) {
			Photo photo = photos.get(i);

			if (i < firstRowCount) {
				firstRowWidth += photo.width;
			} else {
				secondRowWidth += photo.width;
			}
		}

		// Row widths with every photo scaled to the height of the row's first photo
		int sum1 = photos.get(0).width;
		int h1 = photos.get(0).height;

		int sum2 = 0;
		int h2 = 0;

		if (photos.size() > firstRowCount) {
			sum2 = photos.get(firstRowCount).width;
			h2 = photos.get(firstRowCount).height;
		}

		// The photo at firstRowCount is skipped because it already seeds sum2. Every other photo's
		// width is rescaled to its row's first height with integer division.
		for (int i = 1; i < photos.size(); i++) {
			Photo photo = photos.get(i);

			int scW = photo.width;
			int scH = photo.height;

			if (i < firstRowCount) {
				sum1 += (scW * h1) / scH;
			} else if (i > firstRowCount) {
				sum2 += (scW * h2) / scH;
			}
		}

		int height1 = 0;

		// The two steps reduce to about attachContainerWidth*h1/sum1. Example: photos of 400x300
		// and 300x300 with a width of 350 give h1=300 and sum1=700, then 300, then 350/700*300 =
		// 150.
		if (sum1 != 0) {
			height1 = (firstRowWidth * h1) / sum1;
			height1 = (int) (((float) 1 * attachContainerWidth / firstRowWidth) * height1);
		} else {
			Log.e("GeneralTools", "sum1 = 0, pid = " + photos.get(0).pid);
		}

		int height2 = 0;

		if (sum2 != 0) {
			height2 = (secondRowWidth * h2) / sum2;
			height2 = (int) (((float) 1 * attachContainerWidth / secondRowWidth) * height2);
		}

		ScaleType scaleType;

		// Several photos are cropped to fill their boxes; a lone photo is letterboxed inside its
		// box instead.
		if (photos.size() > 1) {
			scaleType = ScaleType.CENTER_CROP;
		} else {
			scaleType = ScaleType.FIT_CENTER;
		}

		for (int i = 0; i < photos.size(); i++) {
			Photo photo = photos.get(i);

			boolean single;

			// A photo counts as single when it is the only one, or the first of three, which alone
			// fills the first row; the flag goes to PhotoTools.wallSizePhotoImageURL when the URL
			// is built.
			if (photos.size() == 1 || photos.size() == 3 && i == 0) {
				single = true;
			} else {
				single = false;
			}

			ImageView imageView;

			if (i < firstRowCount) {
				// Continuing the example above, the widths are 400/700*350 = 200 and 300/700*350 =
				// 150, so the row totals 350 before the gutters are added.
				int width = (int) (((float) 1 * photo.width / firstRowWidth) * attachContainerWidth);
				imageView = imageViewWithParams(context, height1, width, i, photo, single, (i != 0) ? IMAGES_GUTTER : 0, IMAGES_TOP_MARGIN, scaleType);
				firstRowView.addView(imageView);
			} else {
				int width = (int) (((float) 1 * photo.width / secondRowWidth) * attachContainerWidth);
				// Only the second row's first image has no left gutter, and this row is separated
				// from the first by IMAGES_GUTTER rather than the top margin.
				imageView = imageViewWithParams(context, height2, width, i, photo, single, (i != firstRowCount) ? IMAGES_GUTTER : 0, IMAGES_GUTTER, scaleType);
				secondRowView.addView(imageView);
			}

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PhotoViewerActivity.class);
					intent.putExtra("MESSAGE", wallMessage);
					intent.putExtra("IMAGES", allPhotos);
					intent.putExtra("position", position);
					// photos is always a prefix of allPhotos, so the displayed index stored in the
					// tag also indexes allPhotos; "position" is the post's position, not the
					// photo's.
					intent.putExtra("POSITION", (Integer) v.getTag(R.id.IMAGE_INDEX));
					context.startActivity(intent);

				}
			});
		}

		return mosaic;
	}

	/**
	 * Sizes the view exactly to the computed box with left and top margins only, then starts an
	 * asynchronous load cached in memory and on disc.
	 */
	public static ImageView imageViewWithParams(Context context, int height, int width, int index, Photo photo, boolean single, int leftMargin, int topMargin, ScaleType scaleType) {
		ImageView mPostImage = new ImageView(context);

		LayoutParams vp = new LayoutParams(width, height);

		vp.setMargins(leftMargin, topMargin, 0, 0);

		mPostImage.setLayoutParams(vp);
		mPostImage.setScaleType(scaleType);
		mPostImage.setBackgroundColor(context.getResources().getColor(R.color.gray01));
		// The click listener in mosaicImagesLayout reads this tag to tell the viewer which photo
		// was tapped.
		mPostImage.setTag(R.id.IMAGE_INDEX, Integer.valueOf(index));
		mPostImage.setImageDrawable(null);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoader.getInstance().displayImage(PhotoTools.wallSizePhotoImageURL(context, photo, single), mPostImage, options);

		return mPostImage;
	}

	/**
	 * The ad picture spans the parent width and FIT_XY stretches the bitmap to fill the view.
	 */
	public static ImageView adverImageView(Context context, String adverPicURL, String adverURL) {
		ImageView mPostImage = new ImageView(context);

		LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		vp.setMargins(0, IMAGES_TOP_MARGIN, 0, IMAGES_BOTTOM_MARGIN);

		mPostImage.setLayoutParams(vp);
		mPostImage.setScaleType(ScaleType.FIT_XY);
		mPostImage.setBackgroundColor(context.getResources().getColor(R.color.gray01));
		mPostImage.setImageDrawable(null);

		loadCustomAd(context, mPostImage, adverPicURL, adverURL);

		return mPostImage;
	}

	/**
	 * The click handler is attached only in onLoadingComplete and only for a non-empty ad URL, so
	 * a failed or still-loading picture cannot be tapped.
	 */
	public static void loadCustomAd(final Context context, final ImageView v, String adverPicURL, final String advURL) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoader.getInstance().displayImage(adverPicURL, v, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View targetView) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {

				// The ad becomes clickable only once its picture has loaded
				if (!TextTools.nullOrEmpty(advURL)) {
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAdURL(context, advURL);
						}
					});
				}
			}
		});
	}

	public static void showAdURL(Context context, String url) {
		String fixUrl = url;

		if (!fixUrl.startsWith("http://") && !fixUrl.startsWith("https://")) {
			fixUrl = "http://" + fixUrl;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(fixUrl));
		context.startActivity(i);
	}

	public static void setWapStartAdvertising(Context context, LinearLayout attachContainer, View bannerViewPlaceholder) {
		// There is one banner: it moves to the row bound now, whichever row held it before.
		if (bannerViewPlaceholder.getParent() != null) {
			((ViewGroup) bannerViewPlaceholder.getParent()).removeView(bannerViewPlaceholder);
		}
		attachContainer.addView(bannerViewPlaceholder);
	}

	/**
	 * Layout params are set before the view is added so the container measures it at the computed
	 * banner height; update then starts the ad request.
	 */
	public static void setMoceanAdvertising(Context context, LinearLayout attachContainer) {
		MASTAdView adView = new MASTAdView(context, Constants.MOCEAN_SITE_ID, Constants.MOCEAN_ZONE_ID);

		adView.setUpdateTime(60);

		setAdLayoutParams(context, adView);

		attachContainer.addView(adView);

		adView.update();
	}

	/**
	 * Requires the context to be an Activity because of the cast; a publisher id from Settings
	 * wins over the one in resources.
	 */
	public static void setGoogleAdvertising(Context context, LinearLayout attachContainer, int attachContainerWidth) {
		String adPublisher = Settings.getGoogleAdvPublish(context);

		if (TextTools.nullOrEmpty(adPublisher)) {
			adPublisher = context.getString(R.string.admob_publisher_id);
		}

		AdSize size;

		// Containers narrower than 240 get a custom size of their own width with automatic height;
		// wider ones get the standard banner.
		if (attachContainerWidth < 240) {
			size = new AdSize(attachContainerWidth, AdSize.AUTO_HEIGHT);
		} else {
			size = AdSize.BANNER;
		}

		AdView adView = new AdView((Activity) context, size, adPublisher);

		adView.setGravity(Gravity.CENTER_HORIZONTAL);
		adView.setPadding(0, IMAGES_TOP_MARGIN, 0, IMAGES_BOTTOM_MARGIN);

		AdRequest request = new AdRequest();
		adView.loadAd(request);

		attachContainer.addView(adView);
	}

	/**
	 * Chooses the banner height from the larger screen side: up to 480 gives 50, 481 to 800 gives
	 * 100, and above 800 gives 120. For example, 720x1280 gives 1280 and so 120.
	 */
	public static void setAdLayoutParams(Context context, MASTAdView adserverView) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Banner height chosen from the larger screen dimension
		int height = 50;
		int maxSize = metrics.heightPixels;

		if (maxSize < metrics.widthPixels) {
			maxSize = metrics.widthPixels;
		}

		if (maxSize <= 480) {
			height = 50;
		} else if (maxSize > 480 && maxSize <= 800) {
			height = 100;
		} else if (maxSize > 800) {
			height = 120;
		}

		// Params already set on the view are kept unchanged, so a reused view keeps its first
		// height.
		LayoutParams lp = (LayoutParams) adserverView.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.setMargins(0, IMAGES_TOP_MARGIN, 0, IMAGES_BOTTOM_MARGIN);
			adserverView.setLayoutParams(lp);

		}

		// The ad request always gets the screen width and the freshly chosen height, even when the
		// existing layout params differ.
		adserverView.getAdRequest().setProperty("size_x", metrics.widthPixels);
		adserverView.getAdRequest().setProperty("size_y", height);

		adserverView.requestLayout();
	}

	public static void setAdvertisingAttachments(Context context, String adverPicURL, String adverURL, LinearLayout attachContainer) {
		attachContainer.addView(adverImageView(context, adverPicURL, adverURL));
	}

	/**
	 * Rebuilds the container from scratch each call, so a reused container never keeps views from
	 * an earlier post. Photos come first, then audio and links in attachment order; videos are
	 * skipped.
	 */
	public static void setAttachmentsView(final Context context, final WallMessage wallMessage, LinearLayout attachContainer, int attachContainerWidth, final int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		attachContainer.removeAllViews();

		int maxImagesCount;

		// The mosaic setting decides between up to MAX_SHOWED_MOSAIC_IMAGES photos and a single
		// photo.
		if (Settings.isShowMosaicEnabled(context)) {
			maxImagesCount = MAX_SHOWED_MOSAIC_IMAGES;
		} else {
			maxImagesCount = 1;
		}

		ArrayList<Photo> photos = new ArrayList<Photo>(maxImagesCount);
		final ArrayList<Photo> allPhotos = new ArrayList<Photo>();

		// allPhotos collects every photo for the viewer, while photos keeps only the first
		// maxImagesCount of them, in the same order.
		for (Attachment attachment : wallMessage.attachments) {

			if (attachment.type.equals("photo")) {
				allPhotos.add(attachment.photo);

				if (photos.size() < maxImagesCount) {
					photos.add(attachment.photo);
				}
			}
		}

		if (photos.size() > 0) {
			attachContainer.addView(mosaicImagesLayout(context, attachContainerWidth, photos, allPhotos, wallMessage, position));
		}

		int index = 0;

		for (Attachment attachment : wallMessage.attachments) {
			// index is incremented before the video skip, so it is the 1-based position among all
			// attachments, matching j + 1 in setAudioFromAttachments; moving it would make row ids
			// differ from playlist ids.
			index++;

			if (attachment.type.equals("video")) {
				continue;
			}

			// Audio rows appear only while music playback is enabled in Settings; otherwise the
			// attachment is silently dropped.
			if (attachment.type.equals("audio") && Settings.playMusicEnabled(context)) {
				final Audio audio = attachment.audio;

				View attachAudio = inflater.inflate(R.layout.attach_audio, null);

				TextView groupName = (TextView) attachAudio.findViewById(R.id.aa_group_name);
				groupName.setText(audio.artist);

				TextView title = (TextView) attachAudio.findViewById(R.id.aa_title);
				title.setText(audio.title);

				final String audioId = getAudioId(audio, position, index);

				setupPlayerState(context, audio, attachAudio, audioId);

				TextView time = (TextView) attachAudio.findViewById(R.id.aa_time);
				time.setText(GeneralTools.timeInSecToString(Long.valueOf(audio.duration)));

				attachContainer.addView(attachAudio);
			} else if (attachment.type.equals("link") && Settings.isShowLinkPostEnabled(context)) {
				final Link link = attachment.link;

				final TextView textView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				// The label shows only the host, while the tag keeps the full URL that the click
				// handler opens.
				textView.setText(Uri.parse(attachment.link.url).getHost());
				textView.setTextColor(context.getResources().getColor(R.color.link));
				textView.setTag(link.url);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The setting is read at click time, so changing it affects rows that are
						// already built.
						if (Settings.isInternalLinkOpenEnabled(context)) {
							Intent i = new Intent(context, WebViewActivity.class);
							i.putExtra("URL", (String) textView.getTag());
							context.startActivity(i);
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse((String) textView.getTag()));
							context.startActivity(i);
						}

					}
				});
				attachContainer.addView(textView);
			}
		}

		AudioManager.check();
	}

	// Format: ownerId_audioId|postPosition_attachmentPosition
	private static String getAudioId(Audio audio, int position, int positionInAttachments) {
		// For owner 5, audio 7, post 3 and attachment 2 this gives "5_7|3_2".
		return String.format("%d_%d|%d_%d", audio.owner_id, audio.aid, position, positionInAttachments);
	}

	/**
	 * Restores a freshly inflated row from the shared player state and wires its save and play
	 * buttons. Only the row whose id equals AudioManager.currentSelectedId is bound to the player.
	 */
	private static void setupPlayerState(final Context context, final Audio audio, final View audioView, final String audioId) {
		final ImageView buttonsSave = (ImageView) audioView.findViewById(R.id.saveButton);
		final ImageView buttonPlayPause = (ImageView) audioView.findViewById(R.id.aa_icon);
		final ProgressBar seekBar = (ProgressBar) audioView.findViewById(R.id.aa_seekbar);
		final ProgressBar progressBar = (ProgressBar) audioView.findViewById(R.id.progressBar);
		// This owner_aid key without positions is the one fullAudioInfo and play use, while
		// audioId tracks which row is selected.
		final String audio_id = String.format("%d_%d", audio.owner_id, audio.aid);

		// Unselected rows are reset to the idle look, because the inflated layout carries no state
		// of its own.
		if (!AudioManager.currentSelectedId.equals(audioId)) {
			buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
			progressBar.setVisibility(View.GONE);
		} else {
			// The selected row has been rebuilt, so the player's progress updates must be pointed
			// at this new view.
			AudioManager.setupAudioView(audioView);
			MediaPlayerManager.getInstance().setMediaPlayerView(audioView);

			// Playback is resumed or paused to match isSelected; the spinner stays visible until
			// MediaPlayerManager reports the track is prepared.
			if (AudioManager.isSelected) {

				if (!MediaPlayerManager.isPrepared) {
					progressBar.setVisibility(View.VISIBLE);
				}

				buttonPlayPause.setImageResource(R.drawable.ic_audio_stop);

				if (!AudioManager.isPlaying) {
					AudioManager.play(audio_id);
				}
			} else {
				if (AudioManager.isPlaying) {
					AudioManager.pause(audio_id);
				}

				progressBar.setVisibility(View.GONE);
				buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
			}
		}

		// Without cached info, the activity is asked to fetch the audio with a true flag, so the
		// context must be a DataDroidActivity. Otherwise the cached URL is opened.
		buttonsSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!AudioManager.fullAudioInfo.containsKey(audio_id)) {
					((DataDroidActivity) context).callGetAudioById(audio.owner_id, audio.aid, true);
				} else {
					String fixUrl = AudioManager.fullAudioInfo.get(audio_id).url;

					if (!fixUrl.startsWith("http://") && !fixUrl.startsWith("https://")) {
						fixUrl = "http://" + fixUrl;
					}

					fixUrl += "?dl=1";

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(fixUrl));
					context.startActivity(i);
				}
			}
		});

		// Tapping another row switches the selection and stops current playback first; tapping the
		// selected row toggles play and pause.
		buttonPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Playback starts directly when the info is cached; otherwise the activity fetch
				// is started with a false flag.
				if (!AudioManager.currentSelectedId.equals(audioId)) {
					AudioManager.currentSelectedId = audioId;

					AudioManager.setupAudioView(audioView);
					MediaPlayerManager.getInstance().setMediaPlayerView(audioView);

					if (AudioManager.isPlaying) {
						MediaPlayerManager.getInstance().sendPause();
						AudioManager.isPlaying = false;
					}

					if (!AudioManager.fullAudioInfo.containsKey(audio_id)) {
						((DataDroidActivity) context).callGetAudioById(audio.owner_id, audio.aid, false);
					} else {
						AudioManager.play(audio_id);
					}

					AudioManager.isSelected = true;

					progressBar.setVisibility(View.VISIBLE);
					buttonPlayPause.setImageResource(R.drawable.ic_audio_stop);
				} else {

					// Play or pause toggles only if the info is cached, but the icon and
					// isSelected flip either way.
					if (AudioManager.fullAudioInfo.containsKey(audio_id)) {
						if (!AudioManager.isPlaying) {
							AudioManager.play(audio_id);
						} else {
							MediaPlayerManager.getInstance().sendPause();
							AudioManager.isPlaying = false;
						}
					}

					if (AudioManager.isSelected) {
						buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
						progressBar.setVisibility(View.GONE);
					} else {
						buttonPlayPause.setImageResource(R.drawable.ic_audio_stop);
						progressBar.setVisibility(View.VISIBLE);
					}

					AudioManager.isSelected = !AudioManager.isSelected;
				}
			}
		});
	}

	/**
	 * Rebuilds the shared playlist from every audio attachment of every message, without checking
	 * the music setting. The message index serves as the post position, so ids match
	 * setAttachmentsView rows only when the two positions agree.
	 */
	public static void setAudioFromAttachments(ArrayList<WallMessage> messages) {
		ArrayList<AudioModel> audioModels = new ArrayList<AudioModel>();

		int length = messages.size();

		for (int i = 0; i < length; i++) {
			WallMessage wm = messages.get(i);

			int attachSize = wm.attachments.size();

			for (int j = 0; j < attachSize; j++) {
				Attachment attachment = wm.attachments.get(j);

				if (attachment.type.equals("audio")) {
					Audio audio = attachment.audio;
					AudioModel am = new AudioModel();
					am.audio = audio;
					// j + 1 mirrors the 1-based index used in setAttachmentsView; attachmentNumber
					// stores the message index i.
					am.id = getAudioId(audio, i, j + 1);
					am.attachmentNumber = i;

					audioModels.add(am);
				}
			}
		}

		// The list is built first and then replaces AudioManager.audios in one clear-and-add step.
		AudioManager.audios.clear();
		AudioManager.audios.addAll(audioModels);
	}
}
