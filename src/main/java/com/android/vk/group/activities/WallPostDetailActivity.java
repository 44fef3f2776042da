/*
 * Shows one wall post with its comments and lets the user like it, comment or reply, and share it.
 * onCreate takes the serialized post from the intent, and bindView builds the header, the comment
 * list and the bottom bar. When VK auth is on, it then loads comments. Each page of comments is
 * held until a second request has fetched the authors of the page, then merged into the list that
 * the adapter shares. commentOffset and commentLimit set the paging window. Every request goes
 * into mRequestList so that its callbacks are accepted here. onPause detaches from pending
 * requests, and onResume reattaches or replays them from cache.
 */
package com.android.vk.group.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.adapters.WallCommentAdapter;
import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.managers.MediaPlayerManager;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.AudioManager;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.misc.GeneralTools;
import com.android.vk.group.model.OnEditTextBack;
import com.android.vk.group.tools.DateFormatter;
import com.android.vk.group.tools.FavoritesManager;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.android.vk.group.twitter.Twitter;
import com.android.vk.group.views.BackEditText;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.perm.kate.api.Comment;
import com.perm.kate.api.User;
import com.perm.kate.api.WallMessage;
import com.valmenex.dialog.FacebookEventObserver;
import com.valmenex.dialog.ShareDialogAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WallPostDetailActivity extends ShareActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener , OnEditTextBack{

	private static final String TAG = "TAG";
	
	private final int REQUEST_LOGIN = 1;
	private static final int TWEET_SIZE = 100;

	public static final String shareAction = "shareaction";
	public static final String TWITTER = "tw";
	public static final String FACEBOOK = "fb";
	public static final String EMAIL = "email";
	private static final int SHARE_DIALOG_TAG = 313;
	public static final String VK = "vk";

	/**
	 * Page size for comment requests. It is static, so every instance shares it, and onCreate
	 * overwrites it from Settings.
	 */
	private static int MESSAGES_LIMIT = 20;
	/**
	 * Paging window. An offset of 0 means a full reload, which rebuilds the list.
	 * showAddMoreButton moves the offset to the old limit and sets the limit to the number of
	 * comments left.
	 */
	private int commentOffset = 0;
	private int commentLimit;

	private PullToRefreshListView mPullRefreshListView;
	private WallMessage mWallMessage;
	private int position;
	private View mHeaderView;
	private ListView mListView;

	private LinearLayout attachContainer;

	private LinearLayout bottomBar;
	private RelativeLayout bottomCommentHolder;
	
	private RelativeLayout showMoreBtn;
	private ProgressBar loadProgress;
	private WallCommentAdapter wallCommentsAdapter;
	private TextView moreCommentsText;
	private ProgressBar moreProgressBar;
	private BackEditText wallCommentEt;
	private Button sendBtn;
	private Button cancelBtn;
	private ProgressBar sendProgress;
	private ImageButton likeImageView;
	private ImageButton commentImageView;
	private ImageButton shareImageView;

	/**
	 * cid of the comment being answered. Null means the new comment goes to the post itself.
	 */
	private Long reply_to;
	/**
	 * Set once a new comment is created, so the reload that follows closes the input and scrolls
	 * to the end.
	 */
	private boolean isCallCreateComment;

	private Dialog shareDialog;
	private FacebookFacade facebook;
	private FacebookEventObserver facebookEventObserver;

	private Twitter twitter;

	/**
	 * commentsArrayList backs the adapter. tempCommentsArrayList holds the newest page until its
	 * authors are loaded.
	 */
	private ArrayList<Comment> commentsArrayList = new ArrayList<Comment>();
	private ArrayList<Comment> tempCommentsArrayList = new ArrayList<Comment>();

	/**
	 * usersHashMap is shared with the adapter. Ids waiting on a request hold an empty User
	 * placeholder, so they are not asked for twice.
	 */
	private ArrayList<Long> needToRequestUsersIds = new ArrayList<Long>();
	private HashMap<Long, User> usersHashMap = new HashMap<Long, User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_post_detail);

		MESSAGES_LIMIT = Settings.getCommentsLimit(this);
		commentLimit = MESSAGES_LIMIT;
		facebookEventObserver = FacebookEventObserver.newInstance();
		facebook = new FacebookFacade(this, getString(R.string.facebook_id));

		// Both outcomes close the progress dialog and show a toast through the observer on the UI
		// thread.
		facebookEventObserver.postListener = new PostListener() {

			@Override
			public void onPostPublishingFailed() {
				dismissProgressDialog();
				facebookEventObserver.showToastOnUIThread(getString(R.string.failed_post_to_facebook));
			}

			@Override
			public void onPostPublished() {
				dismissProgressDialog();
				facebookEventObserver.showToastOnUIThread(getString(R.string.successfully_post_to_facebook));
			}
		};

		// Without this extra nothing is bound and no comments are requested.
		if (getIntent().hasExtra("wallMessage")) {
			// The same post object serves as the share payload and as the displayed post.
			this.sharedMessage = mWallMessage = (WallMessage) getIntent().getSerializableExtra("wallMessage");
			this.position = getIntent().getIntExtra("position", 0);
			bindView();
			if (Settings.isVkAuthEnabled(this)) {
				Log.v("Wall", "call");
				// loadProgress is assigned inside bindView, so it must run first.
				loadProgress.setVisibility(View.VISIBLE);
				callGetWallComments();
			} else {
				loadProgress.setVisibility(View.GONE);
			}
		}
	}

	private void bindView() {
		// With VK auth the comment and like bar shows. Without it, only the share bar is visible.
		if (Settings.isVkAuthEnabled(this)) {
			findViewById(R.id.share_bottom_bar).setVisibility(View.GONE);
			findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.share_bottom_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
		}

		// Order matters: setupPullToRefresh inflates mHeaderView, which setupHeaderView and its
		// loadProgress lookup depend on.
		setupPullToRefresh();
		setupHeaderView();
		setupBottomBar();

		findViewById(R.id.backButton).setOnClickListener(this);
	}

	/**
	 * Without auth, the like and comment holders are hidden and the share holder's weight goes up
	 * to 3 to widen it in the row. With auth, the comment input, send and cancel buttons and the
	 * like button are wired. The share button is wired in both cases.
	 */
	private void setupBottomBar() {
		if (!Settings.isVkAuthEnabled(this)) {
			RelativeLayout bottomHolder = (RelativeLayout) findViewById(R.id.post_like_holder);
			bottomHolder.setVisibility(View.GONE);
			RelativeLayout bottomHolder1 = (RelativeLayout) findViewById(R.id.post_camment_holder);
			bottomHolder1.setVisibility(View.GONE);

			RelativeLayout retweetLayout = (RelativeLayout) findViewById(R.id.post_retweet_holder);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) retweetLayout
					.getLayoutParams();
			lp.weight = 3;
			retweetLayout.setLayoutParams(lp);
		} else {
			bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
			cancelBtn = (Button) findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(this);

			bottomCommentHolder = (RelativeLayout) findViewById(R.id.bottom_bar_comment_holder);

			sendBtn = (Button) findViewById(R.id.wall_send_btn);
			sendBtn.setOnClickListener(this);
			sendProgress = (ProgressBar) findViewById(R.id.wall_send_progress);

			wallCommentEt = (BackEditText) findViewById(R.id.wall_view_comment_edit);
			wallCommentEt.setBackListener(this);

			likeImageView = (ImageButton) findViewById(R.id.post_like);
			commentImageView = (ImageButton) findViewById(R.id.post_camment);

			likeImageView.setOnClickListener(this);
			setUserLikeBtn();
			// When the post does not accept comments, the comment button is disabled and gets no
			// click listener.
			if (!mWallMessage.comment_can_post) {
				commentImageView.setEnabled(false);
			} else {
				commentImageView.setOnClickListener(this);
			}
		}
		shareImageView = (ImageButton) findViewById(R.id.post_retweet);
		shareImageView.setOnClickListener(this);
	}

	/**
	 * The like icon follows mWallMessage.user_like, which is flipped only after a like request
	 * succeeds.
	 */
	private void setUserLikeBtn() {
		if (mWallMessage.user_like) {
			likeImageView.setImageResource(R.drawable.ic_post_like_down);
		} else {
			likeImageView.setImageResource(R.drawable.ic_post_like_up);
		}
	}

	private void setupHeaderView() {
		TextView posterName = (TextView) mHeaderView
				.findViewById(R.id.wall_view_poster_name);
		posterName.setText(app.getGroup().name);
		TextView wallTime = (TextView) mHeaderView
				.findViewById(R.id.wall_view_time);

		// date is in seconds. Casting to long before multiplying by 1000 avoids int overflow; for
		// example, 1400000000 * 1000 exceeds the int range.
		String date = DateFormatter.formattedDateFromMilliseconds(this, ((long) mWallMessage.date * 1000));
		wallTime.setText(date);

		ImageView photoImageView = (ImageView) mHeaderView
				.findViewById(R.id.wall_user_photo);
		ImageLoader.getInstance().displayImage(app.getGroup().photo, photoImageView,
				  VkGroupApplication.options);
		
		TextView wallPost = (TextView) mHeaderView
				.findViewById(R.id.wall_view_post);
		String text = TextTools.filteredPostText(mWallMessage.text);
		wallPost.setText(text);
		if (TextTools.nullOrEmpty(text))
			wallPost.setVisibility(View.GONE);

		attachContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.wall_view_attach);
		// An empty or null attachment list hides the container, but setAttachmentsView still runs
		// on it.
		if (mWallMessage.attachments == null
				|| mWallMessage.attachments.size() == 0) {
			attachContainer.setVisibility(View.GONE);
		}

		GeneralTools.setAttachmentsView(this, mWallMessage, attachContainer, app.attachContainerWidth, position);

		setLikeView();

		// loadProgress lives in the header, so this lookup needs mHeaderView to have been inflated
		// already.
		loadProgress = (ProgressBar) mHeaderView
				.findViewById(R.id.wall_load_messages_progress);
	}
	
	/**
	 * The like line is shown only for a nonzero count with auth on. A count of exactly 1 uses the
	 * first array entry as is. Any other count fills the second entry's format, so 5 becomes that
	 * text with 5.
	 */
	private void setLikeView() {
		if (mWallMessage.like_count != 0 && Settings.isVkAuthEnabled(this)) {
			TextView likeCountTxt = (TextView) mHeaderView
					.findViewById(R.id.wall_view_nlikes);
			mHeaderView.findViewById(R.id.wall_view_nlikesw).setVisibility(
					View.VISIBLE);

			String[] arrays = getResources().getStringArray(
					R.array.wallview_likes);
			if (mWallMessage.like_count == 1) {
				likeCountTxt.setText(arrays[0]);
			} else {
				likeCountTxt.setText(String.format(arrays[1],
						mWallMessage.like_count));
			}
		} else {
			mHeaderView.findViewById(R.id.wall_view_nlikesw).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Pull-to-refresh starts disabled and becomes PULL_FROM_END after the first full load. A pull
	 * while a comments or users request is pending just ends the animation. Otherwise it resets
	 * the window to offset 0 and reloads.
	 */
	public void setupPullToRefresh() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (checkIsRequestInProgressById(RequestFactory.REQUEST_TYPE_WALL_COMMENTS)|| checkIsRequestInProgressById(RequestFactory.REQUEST_TYPE_WALL_COMMENTS_USERS) ) {
							mPullRefreshListView.onRefreshComplete();
						} else {
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							commentOffset = 0;
							commentLimit = MESSAGES_LIMIT;
							callGetWallComments();
						}
					}
				});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.wall_post_header, null, false);

		mListView = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);
		mListView.setOnItemClickListener(commentsListClickListener);

		// The adapter holds the same list and map instances, so changing them and calling
		// notifyDataSetChanged is enough to redraw.
		wallCommentsAdapter = new WallCommentAdapter(this, R.layout.wall_comment,commentsArrayList,usersHashMap);
		mListView.setAdapter(wallCommentsAdapter);

		showMoreBtn =(RelativeLayout) mHeaderView.findViewById(R.id.wall_view_showMore_btn);
		showMoreBtn.setOnClickListener(this);
		moreCommentsText = (TextView) mHeaderView.findViewById(R.id.wall_view_more_comments);
		moreProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.wall_load_messages_progress1);
	}

	private AdapterView.OnItemClickListener commentsListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// List positions include the header rows above the comments
			int index = position - 2;
			// Taps on header rows, or past the last comment, are ignored. For example, position 2
			// gives index 0, the first comment.
			if (index < 0 || index >= commentsArrayList.size()) {
				return;
			}
			Comment comment = commentsArrayList.get(index);
			Log.v(TAG, comment.message);
			// The tapped comment becomes the reply target, and the input bar opens.
			reply_to = comment.cid;
			showCommentBar();
		}
	};

	public void onItemClick(AdapterView<?> adapter, View v,int position, long id) {
		// Only the share dialog's list carries SHARE_DIALOG_TAG. Positions 0 to 4 map to VK,
		// Facebook, Twitter, email and favorites, so this mapping relies on ShareDialogAdapter
		// listing its rows in that order.
		if (adapter != null && adapter.getTag() != null
				&& ((Integer) adapter.getTag()).intValue() == SHARE_DIALOG_TAG) {
			switch (position) {
			case 0:
				shareInVK(null);
				break;
			case 1:
				shareInFacebook(null);
				break;
			case 2:
				shareInTwitter(null);
				break;
			case 3:
				shareViaEmail(null);
				break;
			case 4:
				manageFavorites(null);
				break;

			default:
				break;
			}
			// The dialog closes after any tap on its list, even one at an unmapped position.
			shareDialog.dismiss();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.wall_send_btn:
			String comment = wallCommentEt.getText().toString().trim();
			// Input that is blank after trimming is ignored. The send spinner stays on until the
			// reload after creation finishes.
			if (!comment.equals("")) {
				callCreateComment(comment);
				hideKeyBoard();
				sendProgress.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cancel:
			hideCommentInput();
			v.setVisibility(View.GONE);
			break;
		case R.id.post_like:
			// The current like state is sent so the request can act on it. The local flag is
			// flipped only on success.
			callLikePost(mWallMessage.user_like);
			break;
		case R.id.post_camment:
			reply_to = null;
			showCommentBar();
			break;
		case R.id.post_retweet:
			// A new dialog is built on each press. The tag on its list lets onItemClick tell it
			// apart.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.share_with));
			
			ListView modeList = new ListView(this);
			modeList.setVerticalScrollBarEnabled(false);
			modeList.setClickable(true);
			modeList.setOnItemClickListener(this);
			modeList.setTag(Integer.valueOf(SHARE_DIALOG_TAG));
			
			ShareDialogAdapter modeAdapter = new ShareDialogAdapter(this, mWallMessage);
			modeList.setAdapter(modeAdapter);
			builder.setView(modeList);
			shareDialog = builder.create();	
			shareDialog.show();	
			
			// The dialog still opens when the post has no shareable content. The toast only warns
			// about it.
			if (!ShareDialogAdapter.isMessageWithContent(mWallMessage)){
				Toast.makeText(this, getString(R.string.no_content_for_sharing),
					            Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wall_view_showMore_btn:
			// The spinner replaces the label while the next window, prepared by showAddMoreButton,
			// is fetched.
			moreCommentsText.setVisibility(View.GONE);
			moreProgressBar.setVisibility(View.VISIBLE);
			callGetWallComments();
			break;
			default: 
				break;
		}
	}

	/**
	 * Swaps the action bar for the comment input, focuses it and asks for the soft keyboard. The
	 * views it uses are assigned only in the auth branch of setupBottomBar.
	 */
	private void showCommentBar() {
		bottomBar.setVisibility(View.GONE);
		bottomCommentHolder.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		wallCommentEt.requestFocus();

		// показываем клаву
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(wallCommentEt, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Reverses showCommentBar and clears the typed text. It is used by cancel, by the edit text's
	 * back key and after a posted comment reloads.
	 */
	private void hideCommentInput() {
		cancelBtn.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		bottomCommentHolder.setVisibility(View.GONE);
		hideKeyBoard();
		wallCommentEt.setText("");
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(wallCommentEt.getWindowToken(), 0);
	}

	/**
	 * Only requests this activity placed in mRequestList are handled, and every result is still
	 * passed to super. Comments are handled in two steps: the comments reply reverses the page and
	 * requests unknown authors, and the users reply merges the page into the list.
	 */
	public void onRequestFinished(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_COMMENTS) {
				tempCommentsArrayList.clear();
				tempCommentsArrayList = (ArrayList<Comment>) resultData.getSerializable(RequestFactory.BUNDLE_EXTRA_WALL_COMMENTS);
				// The total comment count from the response drives the show-more arithmetic below.
				mWallMessage.comment_count = resultData.getInt(RequestFactory.BUNDLE_EXTRA_WALL_COMMENTS_COUNT);

				Collections.reverse(tempCommentsArrayList);
				// Ids must be collected before callWallUsers, which sends needToRequestUsersIds.
				getAllUserFromComments();
				callWallUsers();
		
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_COMMENTS_USERS) {
				// No bundle comes back when no author was asked for or found.
				ArrayList<User> users = resultData == null ? null
						: (ArrayList<User>) resultData.getSerializable(RequestFactory.BUNDLE_EXTRA_WALL_USERS);
				Log.v(TAG, String.format("wall comments users %d", commentOffset));
				
				if (users != null) {
					for (User user : users) {
						usersHashMap.put(user.uid, user);
					}
				}
				
				// Offset 0 covers the first load, a pull refresh and the reload after posting. The
				// old list is cleared and pulling from the end is enabled.
				if (commentOffset ==0){
					mPullRefreshListView.onRefreshComplete();
					commentsArrayList.clear();
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				
				// Each page goes in at index 0, so a page loaded later appears above the comments
				// already shown.
				commentsArrayList.addAll(0,tempCommentsArrayList);
				
				loadProgress.setVisibility(View.GONE);
				wallCommentsAdapter.notifyDataSetChanged();
				
				// With limit 20, offset 0 and 50 comments, 20 < 50 shows "more" for 30, and the
				// window becomes offset 20, limit 30. On the next load, 30 + 20 = 50 is not below
				// 50, so the button hides.
				if (commentLimit+commentOffset < mWallMessage.comment_count) {
					showAddMoreButton(mWallMessage.comment_count- (commentLimit+commentOffset));
				} else {
					showMoreBtn.setVisibility(View.GONE);
					loadProgress.setVisibility(View.GONE);
				}
				
				if (isCallCreateComment) {
					sendProgress.setVisibility(View.INVISIBLE);
					hideCommentInput();
					isCallCreateComment = false;
					Log.v(TAG, String.format("count %d", mListView.getCount()));
					// The scroll to the last row is posted 300 ms later, so it runs after the
					// adapter change.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(mListView.getCount() - 1);
						}
					}, 300);
				}
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_CREATE_COMMENTS) {
				// A created comment triggers a full reload. The flag makes the users step close
				// the input once that reload finishes.
				commentOffset = 0;
				commentLimit = MESSAGES_LIMIT;
				callGetWallComments();
				isCallCreateComment = true;
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_MESSAGE_LIKE) {
				// On success, the local like flag is flipped, and the server's like count is
				// stored as an int.
				mWallMessage.user_like = !mWallMessage.user_like;
				setUserLikeBtn();
				mWallMessage.like_count = (int)resultData.getLong("likes");
				setLikeView();
				dismissProgressDialog();
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_POST) {
				dismissProgressDialog();
				boolean status = resultData.getBoolean("postStatus");
				String text;
				if (status) {
					 text = getString(R.string.successfully_posted_to_your_wall);
				} else {
					text = getString(R.string.error_posting_to_wall);
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			} else if (request.getRequestType() == RequestFactory.REQUEST_TYPE_WALL_POST_IMAGE) {
				dismissProgressDialog();
				boolean status = resultData.getBoolean("postStatus");
				String text = status ?  getString(R.string.successfully_posted_to_your_wall) : getString(R.string.error_posting_to_wall) ;
				Toast.makeText(this,text , Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestFinished(request, resultData);
	}

	/**
	 * Only authors not already in the map are queued, and each gets a placeholder at once. Three
	 * comments by the same from_id in one page therefore queue that id once.
	 */
	private void getAllUserFromComments() {
		needToRequestUsersIds.clear();
		for (Comment c : tempCommentsArrayList) {
			if (!usersHashMap.containsKey(c.from_id)) {
				needToRequestUsersIds.add(c.from_id);
				usersHashMap.put(c.from_id, new User());
			}
		}
	}

	/**
	 * count is the number of comments not yet loaded. The window moves so the next request starts
	 * where this one ended and asks for all the rest.
	 */
	private void showAddMoreButton(long count) {
		showMoreBtn.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.GONE);

		moreCommentsText.setVisibility(View.VISIBLE);
		moreProgressBar.setVisibility(View.GONE);

		moreCommentsText.setText(String.format(getResources().getString(R.string.show_more_comments), count));
		commentOffset = commentLimit;
		commentLimit = (int)count;
	}

	public void manageFavorites(View v) {
		super.manageFavorites(v);
		FavoritesManager.isInFavorites(this, Constants.TEMP_USER_ID, mWallMessage);
	}

	/**
	 * On a connection error, the spinners are cleared, the request is dropped from the list so
	 * later callbacks are ignored, and the retry dialog is shown with this activity as its
	 * listener.
	 */
	public void onRequestConnectionError(Request request, int statusCode) {
		if (mRequestList.contains(request)) {
			dismissProgressDialog();
			mPullRefreshListView.onRefreshComplete();
			loadProgress.setVisibility(View.GONE);
			mRequestList.remove(request);
			ConnectionErrorDialogFragment.show(this, request, this);
		}
	}

	/**
	 * A data error gets the same cleanup, followed by the bad-data dialog.
	 */
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			dismissProgressDialog();
			mPullRefreshListView.onRefreshComplete();
			loadProgress.setVisibility(View.GONE);
			mRequestList.remove(request);
			showBadDataErrorDialog();
		}
	}

	/**
	 * A custom error only closes the progress dialog, whether or not the request is in
	 * mRequestList.
	 */
	public void onRequestCustomError(Request request, Bundle resultData) {
		dismissProgressDialog();
	}

	public void connectionErrorDialogCancel(Request request) {
	}

	public void connectionErrorDialogRetry(Request request) {
	}

	/**
	 * Returns true as soon as any tracked request has the given type.
	 */
	private boolean checkIsRequestInProgressById(int requestId) {
		boolean isInProgress = false;
		for (int i = 0; i < mRequestList.size(); i++) {
			Request request = mRequestList.get(i);
			if (request.getRequestType() == requestId) {
				isInProgress = true;
				break;
			}
		}
		return isInProgress;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests that finished while paused are replayed from cache while still listed, so
		// onRequestFinished accepts them, and then removed. The i-- keeps the loop from skipping
		// the element that shifts into the removed slot.
		for (int i = 0; i < mRequestList.size(); i++) {
			Request request = mRequestList.get(i);

			if (mRequestManager.isRequestInProgress(request)) {
				mRequestManager.addRequestListener(this, request);
			} else {
				mRequestManager.callListenerWithCachedData(this, request);
				mRequestList.remove(request);
				i--;
			}
		}
	}

	@Override
	public void onPause() {
		// Detaching here keeps callbacks from arriving while paused; onResume replays them.
		super.onPause();

		// Unregister to all requests if needed
		if (!mRequestList.isEmpty()) {
			mRequestManager.removeRequestListener(this);
		}
	}

	@Override
	public void onStart() {
        super.onStart();
        MediaPlayerManager.currentContext = this;
        AudioManager.isInDetails = true;
        facebookEventObserver.registerListeners(this);
	}

	@Override
	protected void onStop() {
		// The context is cleared only if it still points here, so an activity that has already
		// taken over keeps it.
		if (MediaPlayerManager.currentContext != null
				&& MediaPlayerManager.currentContext.equals(this))
			MediaPlayerManager.currentContext =null;
        super.onStop();
        AudioManager.isInDetails = false;
        notifyListener.onNotify();
        facebookEventObserver.unregisterListeners();
	}

	/**
	 * Fetches with the current window. Adding the request to mRequestList lets onRequestFinished
	 * accept its result.
	 */
	private void callGetWallComments() {
		Request request = RequestFactory.getComments(mWallMessage.id,commentLimit, commentOffset);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	private void callWallUsers() {
		// Sends the ids gathered by getAllUserFromComments. The list may be empty when every
		// author is already known.
		Request request = RequestFactory.getUsersInfo(needToRequestUsersIds, null, null);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	private void callCreateComment(String text) {
		// The group gid, the post id and the reply target (null for the post itself) identify
		// where the comment goes.
		Request request = RequestFactory.getCreateComment(
				app.getGroup().gid, mWallMessage.id, reply_to, text);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	private void callLikePost(boolean isLiked) {
		// The progress dialog shown here is closed on success or on any error callback.
		showProgressDialog(getString(R.string.loading));
		Request request = RequestFactory.getWallMessageLike(app.getGroup().gid, mWallMessage.id, isLiked);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	@Override
	public void notifyAdapter() {
		GeneralTools.setAttachmentsView(this, mWallMessage, attachContainer, app.attachContainerWidth, position);
	}

	@Override
	public void onBackClick() {
		hideCommentInput();
		
	}
}
