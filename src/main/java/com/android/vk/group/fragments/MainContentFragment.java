/*
 * Shows a group's wall posts in a pull-to-refresh list that pages further on scroll, with a
 * startup splash and several kinds of advertising. onActivityCreated asks for group info; its
 * result stores the group and asks for the first page of posts. Each page of posts is filtered,
 * may get one ad placeholder row appended, and is added to mWallMessages, which backs the adapter.
 * A pull restarts paging at offset zero, and reaching the last row asks for the next page;
 * isRequestInProgress and the footer progress row mark a running load. Requests are kept in
 * mRequestList so callbacks only act on this fragment's own requests, and onResume can rejoin or
 * replay them after a pause.
 */
package com.android.vk.group.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.adapters.WallMessagesAdapter;
import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.dialogs.ErrorDialogFragment;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.misc.GeneralTools;
import com.android.vk.group.model.FavoritesChangeListener;
import com.android.vk.group.model.LoadArrayList;
import com.android.vk.group.model.NotifyAdapterListener;
import com.android.vk.group.tools.FavoritesManager;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.flurry.android.FlurryAgent;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Group;
import com.perm.kate.api.WallMessage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainContentFragment extends DataDroidFragment implements RequestManager.RequestListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener, NotifyAdapterListener,
		FavoritesChangeListener {

	private ListView mListView;
	private View mFooterView;
	private WallMessagesAdapter mListAdapter;
	private LoadArrayList<WallMessage> mWallMessages;
	/**
	 * Number of posts dropped by filterPosts since the last refresh; it is passed to the
	 * all-loaded check because dropped posts never reach the list.
	 */
	private int countOfRemovedItems;
	/**
	 * True from callRequestAsNeeded until the first answer, so that answer clears the old posts
	 * and ends the pull animation.
	 */
	protected boolean isNewLoading;
	/**
	 * Marker stored in WallMessage.online to tag the synthetic ad row; onItemClick skips rows
	 * carrying it.
	 */
	public static final String ADVER_MESSAGE = "adver";
	public static final String POSITION = "position";

	private RelativeLayout splashHolder;
	private ProgressBar splashProgress;

	private static final int HIDE_SPLASH = 131;
	/**
	 * Milliseconds (ten seconds) to wait before retrying a failed custom ad image.
	 */
	private static final int CUSTOM_AD_RETRY_DELAY = 10000;
	/**
	 * Runs the delayed splash hide and also the custom-ad retries, so clearing its queue in
	 * onDestroy cancels both.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_SPLASH:
				hideSplash();
				break;
			default:
				break;
			}
		}
	};

	private String groupDomain;
	private Long groupId;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set only when a posts request starts and cleared on every posts outcome; it blocks a second
	 * pull or page load while one runs.
	 */
	private boolean isRequestInProgress;
	private AdView adView;
	private ImageButton closeAdButton;

	String text = "MainContext";

	@Override
	public void onFavorChange() {
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes onFavorChange redraw the rows when favorites change elsewhere.
		FavoritesManager.listeners.add(this);

		groupId = Settings.getGroupId(getActivity());
		groupDomain = Settings.getGroupDomain(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// What onCreate and bindView registered, the pending splash hide and ad retry end with the
		// fragment.
		FavoritesManager.listeners.remove(this);
		splashHandler.removeCallbacksAndMessages(null);
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Constants.isFlurryEnabled)
			FlurryAgent.onStartSession(getActivity(), Constants.FLURRY_APP_KEY);

	}

	@Override
	public void onStop() {
		super.onStop();
		if (Constants.isFlurryEnabled)
			FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts the load chain with group info, even if a group is already stored; its result
		// then requests the posts.
		callGetInfoWS();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_frame, container, false);
		// The posts page size comes from settings and is stored in the static field before the
		// list is built.
		LoadArrayList.COMMON_LIMIT = Settings.getPostsLimit(getActivity());
		mWallMessages = new LoadArrayList<WallMessage>();

		bindView(view);
		return view;
	}

	private void bindView(final View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull during a running load is ended at once so the indicator does not keep
				// spinning without a request.
				if (!isRequestInProgress) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Resets paging and reloads from the first page.
					callRequestAsNeeded();
				} else {
					mPullRefreshListView.onRefreshComplete();
				}

			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Paging only happens when no load is running and the list says more posts remain,
				// counting the ones filtered out.
				if (!isRequestInProgress && !mWallMessages.checkIsAllElementsLoaded(countOfRemovedItems)) {
					mListView.addFooterView(mFooterView);
					callGetGroupMessageWS();
				}
			}
		});

		// init footerView
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate(R.layout.progress_view, null, false);

		mListView = mPullRefreshListView.getRefreshableView();
		// On older Android a ListView only takes footers after setAdapter if one was present when
		// the adapter was set, so the footer is added here and removed again after setAdapter.
		mListView.addFooterView(mFooterView);
		mListView.setOnItemClickListener(this);

		mListAdapter = new WallMessagesAdapter(getActivity(), R.layout.main_content_list_row, mWallMessages);
		mListAdapter.adverType = Settings.getAdvertisingType(getActivity());
		mListAdapter.initWapStartAdvertising();
		mListAdapter.adverPicURL = Settings.getAdvPicURL(getActivity());
		mListAdapter.adverURL = Settings.getAdvURL(getActivity());
		mListAdapter.IsShowingStar = Settings.showFavoritesEnabled(getActivity());

		mListView.setAdapter(mListAdapter);
		// The footer shows only while a page is loading; it is re-added in onLastItemVisible.
		mListView.removeFooterView(mFooterView);
		mListView.setEmptyView(view.findViewById(android.R.id.empty));

		closeAdButton = (ImageButton) view.findViewById(R.id.closeAdButton);
		closeAdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.findViewById(R.id.adViewPlaceholder).setVisibility(View.GONE);
				view.findViewById(R.id.customAdViewPlaceholder).setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}
		});

		splashHolder = (RelativeLayout) view.findViewById(R.id.rl_spleshLoading_holder);
		splashProgress = (ProgressBar) splashHolder.findViewById(R.id.progressBar1);
		// The splash visibility is kept as a Boolean tag on its holder; other methods read it to
		// skip the progress dialog while the splash covers the screen.
		if (Constants.SHOW_FIRST_TIME_SPLASH) {
			splashHolder.setTag(true);
			splashHolder.setVisibility(View.VISIBLE);
		} else {
			splashHolder.setTag(false);
		}
		
		setUpAdMob(view);
	}

	private void setUpAdMob(final View view) {
		Settings.AdvertisingType adType = Settings.getAdvertisingType(getActivity());
		// These types either show no ad or place ads as rows in the list, so both bottom
		// placeholders are hidden.
		if (adType == Settings.AdvertisingType.AdvertisingTypeNone || 
			adType == Settings.AdvertisingType.AdvertisingTypePost ||
			adType == Settings.AdvertisingType.AdvertisingTypeMocean ||
			adType == Settings.AdvertisingType.AdvertisingTypeWapStart ||
			adType == Settings.AdvertisingType.AdvertisingTypeGooglePost) {
			view.findViewById(R.id.adViewPlaceholder).setVisibility(View.GONE);
			view.findViewById(R.id.customAdViewPlaceholder).setVisibility(View.GONE);
		} else if (adType == Settings.AdvertisingType.AdvertisingTypeFixed) {
			setUpBottomAd(view);
			view.findViewById(R.id.adViewPlaceholder).setVisibility(View.VISIBLE);
			view.findViewById(R.id.customAdViewPlaceholder).setVisibility(View.VISIBLE);
		} else if (adType == Settings.AdvertisingType.AdvertisingTypeCloseable) {
			setUpBottomAd(view);
			closeAdButton.setVisibility(View.VISIBLE);
		}
	}

	private void setUpBottomAd(final View view) {
		String adPublisherId;
		String adImageURL = Settings.getAdvPicURL(getActivity());
		// With no custom image URL an AdMob banner is used; otherwise the custom image is loaded
		// into its own placeholder.
		if (TextTools.nullOrEmpty(adImageURL)) {

			adPublisherId = Settings.getGoogleAdvPublish(getActivity()); 
			
			// An empty publisher id from settings falls back to the id in the string resources.
			if (TextTools.nullOrEmpty(adPublisherId)) {
				adPublisherId = getActivity().getString(R.string.admob_publisher_id);
			}
			
			LinearLayout adViewPlaceholder = (LinearLayout) view.findViewById(R.id.adViewPlaceholder);
	
			adView = new AdView(getActivity(), AdSize.BANNER, adPublisherId);
	        
			// Initiate a generic request to load it with an ad
	        AdRequest request = new AdRequest();
	        adView.loadAd(request);
           
	        adViewPlaceholder.addView(adView);
			
			// The close button is aligned to the top of whichever placeholder holds the ad.
			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) closeAdButton.getLayoutParams();
			relParams.addRule(RelativeLayout.ALIGN_TOP, R.id.adViewPlaceholder);
			closeAdButton.setLayoutParams(relParams);
		} else {
			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) closeAdButton.getLayoutParams();
			relParams.addRule(RelativeLayout.ALIGN_TOP, R.id.customAdViewPlaceholder);
			closeAdButton.setLayoutParams(relParams);
			final ImageView customAdView = (ImageView) view.findViewById(R.id.customAdView);
			loadCustomAd(adImageURL, customAdView);
		}
	}

	private void loadCustomAd(final String url, final ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View targetView) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
				// A failed load starts the same load again with the same URL and view, after a
				// pause; a retry still pending ends with the fragment.
				splashHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadCustomAd(url, view);
					}
				}, CUSTOM_AD_RETRY_DELAY);
			}

			@Override
			public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
				// The click handler is set only after the image loaded and only when a target URL
				// is configured, so tapping a missing or failed ad does nothing.
				final String advURL = Settings.getAdvURL(getActivity());
				if (!TextTools.nullOrEmpty(advURL)) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAdURL(advURL);
						}
					});
				}
			}
		});
	}

	private void showAdURL(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Called when a request sent by this fragment has finished.
	 * 
	 * @param request
	 *            The request sent by the fragment
	 * @param resultData
	 *            A {@link android.os.Bundle} containing the data processed by
	 *            the {@link com.foxykeep.datadroid.requestservice.RequestService}
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		// check if is this asynchron call for this activity
		if (mRequestList.contains(request)) {
			// Only requests this fragment started are handled; answers to other requests are
			// ignored.
			dismissProgressDialog();

			// Remove the request of the list
			mRequestList.remove(request);

			if (request.getRequestType() == RequestFactory.REQUEST_TYPE_GROUP_INFO) {
				if (resultData != null) {

					Group group = (Group) resultData.getSerializable("group");
					app.setGroup(group);
					// The progress dialog is shown only when the splash is not already covering
					// the screen.
					if (!((Boolean) splashHolder.getTag())) {
						showProgressDialog(getActivity().getString(R.string.loading));
					}
					// Group info is only a first step; its success always goes on to load the
					// posts.
					callGetGroupMessageWS();

				} else {
					// A null result is treated as bad data; OK retries the whole load and cancel
					// closes the activity.
					showBadDataErrorDialog(R.string.dialog_error_data_error_title, R.string.dialog_error_data_error_message,
							onErrorOkClickListener, onErrorCancelClickListener);
				}
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_GROUP_MESSAGES) {

				ArrayList<WallMessage> messages =  (ArrayList<WallMessage>) resultData.getSerializable("groupMessages");

				// The first answer after a refresh replaces the list instead of appending, so a
				// pull shows fresh posts instead of duplicates.
				if (isNewLoading) {
					// in each new loading first time we will be here
					isNewLoading = false;
					mPullRefreshListView.onRefreshComplete();
					// we must clear all old elements

					mWallMessages.clear();
				}

				// Filtering runs before the ad row is added, so the ad row is never checked by
				// isInvalidMessage and never counted as removed.
				filterPosts(messages);

				boolean isAdverApply;
				Settings.AdvertisingType adverType = Settings.getAdvertisingType(getActivity());
				// For in-list ad types one fake post marked with ADVER_MESSAGE goes at the end of
				// each page; its id tells the row which network to use: 0 for plain post ads, 1
				// Mocean, 2 WapStart, 3 Google post.
				if (adverType == Settings.AdvertisingType.AdvertisingTypePost ||
					adverType == Settings.AdvertisingType.AdvertisingTypeMocean ||
					adverType == Settings.AdvertisingType.AdvertisingTypeWapStart ||
					adverType == Settings.AdvertisingType.AdvertisingTypeGooglePost) {
					isAdverApply = true;
					WallMessage adMessage = new WallMessage();
					adMessage.online = ADVER_MESSAGE;
					adMessage.id = 0L;
					
					if (adverType == Settings.AdvertisingType.AdvertisingTypeMocean) {
						adMessage.id = 1L;
					} else if (adverType == Settings.AdvertisingType.AdvertisingTypeWapStart) {
						adMessage.id = 2L;
					} else if (adverType == Settings.AdvertisingType.AdvertisingTypeGooglePost) {
						adMessage.id = 3L;
					}
					
					messages.add(adMessage);
				} else {
					isAdverApply = false;
				}

				mWallMessages.addAll(messages);
				
				mListAdapter.notifyDataSetChanged();

				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mFooterView);
				}

				isRequestInProgress = false;
				
				// Audio is handed on only for pages without an ad row.
				if (!isAdverApply) {
					GeneralTools.setAudioFromAttachments(messages);
				}
				
				// The spinner goes at once, but the splash itself goes one second later through
				// the handler.
				splashProgress.setVisibility(View.GONE);
                startHideSplash();
			}
		}
	}

	private void startHideSplash() {
		Message msg = new Message();
        msg.what = HIDE_SPLASH;
        // A 1000 ms delay is posted; onDestroy removes it if the fragment ends first.
        splashHandler.sendMessageDelayed(msg, 1000);
	}
	
	private void hideSplash() {
		final boolean showSplash = (Boolean) splashHolder.getTag();
		// The tag makes this run only once: after the first hide it is false and later page loads
		// do nothing here.
		if (showSplash) {
			splashHolder.setVisibility(View.GONE);
			splashHolder.setTag(false);
			
			((MainSlideActivity)getActivity()).startVpSwipe();
		}
	}
	
	private void filterPosts(ArrayList<WallMessage> messages) {
		int i = 0;
		int size = messages.size();
		// After a removal the index steps back so the element that shifted into slot i is checked
		// too. For [bad, bad, good], both bad posts are removed at index 0, one after another,
		// leaving [good] and countOfRemovedItems raised by 2.
		for (; i < size; i++) {
			if (isInvalidMessage(messages.get(i))) {
				messages.remove(i);
				i--;
				size = messages.size();
				countOfRemovedItems++;
			}
		}
	}

	private boolean isInvalidMessage(WallMessage m) {
		// With reposts turned off, any post copied from another owner is dropped before the other
		// checks.
		if (!Settings.isShowRepostEnabled(getActivity()) && m.copy_owner_id != 0)
			return true;
		
		// Without VK login, posts whose text matches the URL pattern are dropped; null text is
		// checked as an empty string.
		if (!Settings.isVkAuthEnabled(getActivity())) {
			final String input = m.text == null ? "" : m.text;

			final Pattern pattern = Pattern.compile(Constants.URL_REGEXP);
			final Matcher matcher = pattern.matcher(input);

			if(matcher.find())
			    return true;
		}
		boolean hasText = m.text != null && m.text.length() != 0;
		boolean hasVideo = false;
		boolean hasPhoto = false;
		boolean hasAudio = false;
		// Iterates the attachments directly, so m.attachments must not be null; an album
		// attachment rejects the post at once.
		for (Attachment attach : m.attachments) {
			if (attach.type.equals("album"))
				return true;
			if (attach.type.equals("audio"))
				hasAudio = true;
			if (attach.type.equals("photo"))
				hasPhoto = true;
			if (attach.type.equals("video"))
				hasVideo = true;
		}
		
		// Nothing to show
		if (!hasText && !hasPhoto && !hasAudio)
			return true;

		// Text with video only
		if (hasText && hasVideo && !hasPhoto && !hasAudio)
			return true;

		// Video with audio only
		if (!hasText && hasVideo && !hasPhoto && hasAudio)
			return true;

		// Audio only - depends on user setup
		if (!hasText && !hasPhoto && hasAudio) {
			// For audio with no text or photo, the music setting decides whether the post is kept.
			if (!Settings.playMusicEnabled(getActivity()))
				return true;
			else
				return false;
		}

		return false;
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {

		if (mRequestList.contains(request)) {
			dismissProgressDialog();

			// Ends a pull-to-refresh that failed, so the next pull starts a new refresh.
			if (isNewLoading) {
				isNewLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFooterView);
			}

			mRequestList.remove(request);

			// The dialog gets the failed request so a retry can send a request of the same type.
			ConnectionErrorDialogFragment.show(getActivity(), request, this);

			// Clearing the flag lets a later pull or scroll try again.
			isRequestInProgress = false;
		}
	}

	@Override
	public void onRequestDataError(Request request) {

		// Same cleanup as for connection errors, but shows the bad-data dialog, whose OK reruns a
		// full refresh.
		if (mRequestList.contains(request)) {
			dismissProgressDialog();

			if (isNewLoading) {
				isNewLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFooterView);
			}

			mRequestList.remove(request);

			showBadDataErrorDialog(R.string.dialog_error_data_error_title, R.string.dialog_error_data_error_message,
					onErrorOkClickListener, onErrorCancelClickListener);

			isRequestInProgress = false;
		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {

		// Only hides the dialog and clears the load flag; the request stays in mRequestList and no
		// footer or refresh state is reset.
		dismissProgressDialog();

		isRequestInProgress = false;

	}

	private DialogInterface.OnClickListener onErrorOkClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK restarts loading from the first page, asking for group info first if no group is
			// stored.
			callRequestAsNeeded();
		}
	};

	private ErrorDialogFragment.OnCancelListener onErrorCancelClickListener = new ErrorDialogFragment.OnCancelListener() {
		@Override
		public void onCancel() {
			getActivity().finish();
		}
	};

	@Override
	public void connectionErrorDialogCancel(Request request) {
		getActivity().finish();
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
		// Retry sends a new request of the failed type; for posts it uses the current limit and
		// offset, so the failed page is the one loaded.
		if (request.getRequestType() == RequestFactory.REQUEST_TYPE_GROUP_INFO) {
			callGetInfoWS();
		} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_GROUP_MESSAGES) {
			if (!((Boolean) splashHolder.getTag())) {
				showProgressDialog(getActivity().getString(R.string.loading));
			}
			callGetGroupMessageWS();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		int i = 0;
		int size = mRequestList.size();

		/*
		 * Loop on all the asynchronous request launched by this activity to
		 * notify it of its completion. If it is not finished yet, we only add
		 * the activity as a listener. Else, we call the callbacks
		 * notifying the
		 * end of the request and we remove it from the list of requests.
		 */
		while (i < size) {
			Request request = mRequestList.get(i);

			// Requests that finished while paused are delivered now through cached data, so their
			// callbacks run after resume.
			if (mRequestManager.isRequestInProgress(request)) {
				// Request still in progress
				mRequestManager.addRequestListener(this, request); // Add the
																	// fragment as a listener to
																	// the request
			} else {
				// Request is finished
				mRequestList.remove(request); // Remove the request of the list
				// Stepping back after the removal keeps the next request from being skipped, since
				// the list has shifted down by one.
				i--;
				size--;
				mRequestManager.callListenerWithCachedData(this, request); // Call
																			// the callback
			}

			i++;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (!mRequestList.isEmpty()) {
			/*
			 * We remove the activity as a listener for the requests we launched
			 * so that the request service does not call this activity's
			 * callbacks if it delivers a request while the activity is in the
			 * background.
			 */
			mRequestManager.removeRequestListener(this);
		}
	}

	private void callGetGroupMessageWS() {
		// Limit and offset come from the list, so each call fetches the page after what has been
		// loaded so far.
		Request request = RequestFactory.getGroupMessages(mWallMessages.getLimit(), mWallMessages.getOffset());
		isRequestInProgress = true;
		mRequestManager.execute(request, this);
		// Adding to mRequestList is what lets the callbacks and onResume accept this request.
		mRequestList.add(request);
	}

	private void callGetInfoWS() {
		if (!((Boolean) splashHolder.getTag())) {
			showProgressDialog(getActivity().getString(R.string.loading));
		}
		Request request = RequestFactory.getGroupInfo(groupId, groupDomain);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// -1 because of header view
		if (position - 1 != mWallMessages.size()) {
			WallMessage message = mWallMessages.get(position - 1);
			// Ad rows are not opened; every other post is sent to the detail screen with its index
			// in the list.
			if ((message.online == null) || (!message.online.equals(ADVER_MESSAGE))) {
				Intent detailIntent = new Intent(getActivity(), WallPostDetailActivity.class);
				detailIntent.putExtra("wallMessage", message);
				detailIntent.putExtra(POSITION, position - 1);
				startActivity(detailIntent);
			}
		}
	}

	@Override
	public void onNotify() {
		mListAdapter.notifyDataSetChanged();
	}

	private void callRequestAsNeeded() {
		// Resets paging state so the next answer replaces the list and the filter count starts
		// again at zero.
		isNewLoading = true;
		countOfRemovedItems = 0;
		mWallMessages.refresh();

		// Group info is fetched only when none is stored yet; otherwise posts are requested
		// directly.
		if (app.getGroup() != null) {
			callGetGroupMessageWS();
		} else {
			callGetInfoWS();
		}
	}
}
