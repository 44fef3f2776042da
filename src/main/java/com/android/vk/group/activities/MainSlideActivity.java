/*
 * Main screen: a swipeable pager holding favorites, main content and a web view, where the first
 * and last depend on settings, plus the Chartboost interstitials, analytics, Flurry and push
 * startup. Back handling is a small state machine shared between onBackPressed and the
 * ChartboostDelegate callbacks, built on wasBackClick, preventDoubleCall and the two "showed"
 * flags. After an exit ad closes, didCloseInterstitial calls onBackPressed again to finish.
 * notifyAdapter forwards audio-data changes to the MainContentFragment through the static
 * notifyListener that the pager adapter sets. cb must be created in onCreate before onStart,
 * onStop and onBackPressed use it.
 */
package com.android.vk.group.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vk.group.fragments.FavoritesFragment;
import com.android.vk.group.fragments.MainContentFragment;
import com.android.vk.group.fragments.WebViewFragment;
import com.android.vk.group.managers.MediaPlayerManager;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.model.NotifyAdapterListener;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.views.CustomViewPager;
import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.socialsharing.twitter.extpack.winterwell.json.JSONObject;

import java.util.ArrayList;

public class MainSlideActivity extends ShareActivity {
	private static final String TAG = "Chartboost";
	/* Chartboost */
	private Chartboost cb;
	/**
	 * Set when the enter or exit ad was shown or failed to load; in both cases the back logic
	 * stops waiting for it.
	 */
	private boolean isEnterChartboostShowed = false;
	private boolean isExitChartboostShowed = false;
	/**
	 * Becomes true on the first back press, or when an enter ad closes before any back press.
	 */
	private boolean wasBackClick = false;
	/**
	 * Set just before forwarding back to Chartboost, so a close event caused by that forward does
	 * not call onBackPressed again.
	 */
	private boolean preventDoubleCall = false;
	protected ListFragment mFrag;
	private CustomViewPager vp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get ids
		Constants.MOCEAN_SITE_ID = Settings.getMoceanSiteID(this);
		// These are static, so other classes see the IDs loaded from Settings for this creation.
		Constants.MOCEAN_ZONE_ID = Settings.getMoceanZoneID(this);
		Constants.WAPSTART_KEY = Settings.getWapStart(this);
		/* Init Chartboost */
		cb = Chartboost.sharedChartboost();
		cb.onCreate(this, Constants.CHARTBOOST_APPID,
				Constants.CHARTBOOST_SIGNATURE, chartboostDelegate);
		cb.startSession();

		if (Constants.IS_ANALYTIC_ENABLED) {
			EasyTracker.getInstance().setContext(this);
		}

		vp = new CustomViewPager(this);
		// The pager is built in code and has no layout id, yet FragmentPagerAdapter needs a
		// container id to attach its fragments.
		vp.setId("VP".hashCode());
		ColorPagerAdapter sp = new ColorPagerAdapter(
				getSupportFragmentManager());

		vp.setAdapter(sp);
		// A limit of 3 keeps up to three pages alive, so no fragment is torn down while swiping.
		vp.setOffscreenPageLimit(3);

		setContentView(vp);
		if (Constants.isPWEnabled) {
			// generate push
			PushManager manager = new PushManager(this, Constants.PW_APPCODE,
					Constants.GCM_PROJECT_ID);

			manager.onStartup(this);

			// handle messages from notification bar
			checkMessage(getIntent());
		}

		// Called here for its side effect of creating the manager with this activity.
		MediaPlayerManager.getInstance(this);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Main content sits at index 1 when favorites come first and at 0 otherwise, so the pager
		// always opens on it.
		if (Settings.showFavoritesEnabled(this)) {
			vp.setCurrentItem(1);
		} else {
			vp.setCurrentItem(0);
		}

		// During the splash, paging is off and the window is full screen; startVpSwipe undoes both
		// and shows the enter ad instead.
		if (Constants.SHOW_FIRST_TIME_SPLASH) {
			stopVPSwipe();
			// FULL SCR
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			showChartboostForStart(true);
		}
	}

	/**
	 * isStart selects the enter flag, and false selects the exit flag. For example, isStart false
	 * with exit enabled caches and shows an ad, then returns true.
	 */
	private boolean showChartboostForStart(boolean isStart) {
		boolean shown = false;
		boolean isEnter = isStart && Constants.isChartboostEnterEnabled == true;
		boolean isExit = !isStart
				&& Constants.isChartboostExitEnabled == true;
		if (isEnter || isExit) {
			cb.cacheInterstitial();
			cb.showInterstitial();
			shown = true;
		}
		return shown;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Constants.IS_ANALYTIC_ENABLED) {
			EasyTracker.getInstance().activityStart(this);
		}
		if (Constants.isFlurryEnabled) {
			FlurryAgent.onStartSession(this, Constants.FLURRY_APP_KEY);
		}
		MediaPlayerManager.currentContext = this;
		/* Chartboost */
		cb.onStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared only if this activity is still the registered context, so one registered later
		// is kept.
		if (MediaPlayerManager.currentContext.equals(this)) {
			Log.v("on", "1stop");
			MediaPlayerManager.currentContext = null;
		}
		if (Constants.IS_ANALYTIC_ENABLED) {
			EasyTracker.getInstance().activityStop(this);
		}
		if (Constants.isFlurryEnabled) {
			FlurryAgent.onEndSession(this);
		}
		cb.onStop(this);
	}

	/** Shows the exit interstitial, when enabled, before leaving */
	@Override
	public void onBackPressed() {

		// First press with enter ads on: if the enter ad was shown, only forward to Chartboost;
		// otherwise also finish. With only exit ads on, show the exit ad and let its close
		// callback re-enter here.
		if (!wasBackClick) {
			wasBackClick = true;
			if (Constants.isChartboostEnterEnabled) {
				if (isEnterChartboostShowed) {
					preventDoubleCall = true;
					cb.onBackPressed();
				} else {
					preventDoubleCall = true;
					cb.onBackPressed();
					super.onBackPressed();
				}
			} else if (Constants.isChartboostExitEnabled) {
				showChartboostForStart(false);
			} else {
				preventDoubleCall = true;
				cb.onBackPressed();
				super.onBackPressed();
			}
		} else {
			// Second press, including one made by didCloseInterstitial: finish once the exit ad
			// has been shown or failed; otherwise try showing it again.
			if (Constants.isChartboostExitEnabled) {
				if (isExitChartboostShowed) {
					// close activity and page
					preventDoubleCall = true;
					cb.onBackPressed();
					super.onBackPressed();
				} else {
					showChartboostForStart(false);
				}
			} else {
				preventDoubleCall = true;
				cb.onBackPressed();
				super.onBackPressed();
			}
		}
	}

	/** Listening to Chartboost events */
	private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
		@Override
		public void didCacheInterstitial(String location) {
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			// A failed load is counted as "shown" so back presses are never stuck waiting for an
			// ad.
			if (wasBackClick) {
				isExitChartboostShowed = true;
			} else {
				if (Constants.isChartboostEnterEnabled) {
					isEnterChartboostShowed = true;
				} else {
					isExitChartboostShowed = true;
				}
			}
		}

		@Override
		public void didDismissInterstitial(String location) {
			// Re-caching after dismissal keeps the next interstitial ready.
			cb.cacheInterstitial(location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			// Closing the enter ad before any back press marks the first press as used, so the
			// next press takes the exit branch.
			if (!wasBackClick && Constants.isChartboostEnterEnabled) {
				wasBackClick = true;
			} else {
				// A close that came from a forwarded back press only clears the flag. A close by
				// the user calls onBackPressed, which finishes because isExitChartboostShowed is
				// set by then.
				if (preventDoubleCall) {
					preventDoubleCall = false;
				} else {
					wasBackClick = true;
					onBackPressed();
				}
			}
		}

		// Every should* hook returns true, so the delegate never holds back a request or a
		// display.
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public void didDismissMoreApps() {
		}

		@Override
		public void didCloseMoreApps() {
		}

		@Override
		public void didClickInterstitial(String location) {
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public void didShowMoreApps() {
		}

		@Override
		public void didFailToLoadMoreApps() {
		}

		@Override
		public void didCacheMoreApps() {
		}

		@Override
		public void didClickMoreApps() {
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public void didShowInterstitial(String location) {
			if (wasBackClick) {
				isExitChartboostShowed = true;
			} else {
				if (Constants.isChartboostEnterEnabled) {
					isEnterChartboostShowed = true;
				} else {
					isExitChartboostShowed = true;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerManager.unBind();
	};

	@Override
	public void notifyAdapter() {
		// Reaches the MainContentFragment created by the most recent adapter.
		notifyListener.onNotify();
	}

	/**
	 * The fragment list is fixed at construction and holds one to three fragments: favorites, main
	 * content, then web view.
	 */
	public class ColorPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public ColorPagerAdapter(FragmentManager fm) {
			super(fm);
			if (Settings.showFavoritesEnabled(MainSlideActivity.this)) {
				mFragments.add(new FavoritesFragment());
			}
			Fragment mainContent = new MainContentFragment();
			// The cast requires MainContentFragment to implement NotifyAdapterListener.
			notifyListener = (NotifyAdapterListener) mainContent;
			mFragments.add(mainContent);
			if (Settings.isShowWebViewEnabled(MainSlideActivity.this)) {
				mFragments.add(new WebViewFragment());
			}

		}

		// Return how many Fragments there are
		@Override
		public int getCount() {
			return mFragments.size();
		}

		// Return a specific Fragment
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

	}

	public void stopVPSwipe() {
		vp.setPagingEnabled(false);
	}

	public void startVpSwipe() {
		showChartboostForStart(true);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vp.setPagingEnabled(true);
	}

	public void changeVpPosition(int position) {
		vp.setCurrentItem(position, true);
	}

	/** This method to receive push message */
	private void checkMessage(Intent intent) {

		// Only a received push is acted on: its payload is JSON, and a non-null "title" is shown
		// as a long toast.
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				String message = intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT");

				JSONObject msg = new JSONObject(message);
				String title = msg.getString("title");

				if (title != null)
					showMessage(title);
			} else if (intent.hasExtra("REGISTER_EVENT")) {

			} else if (intent.hasExtra("UNREGISTER_EVENT")) {

			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {

			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {

			}
		}
	}

	private void showMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent becomes current only while the message is handled, and an empty one then
		// replaces it, so later getIntent calls see no push extras.
		setIntent(intent);

		checkMessage(intent);

		setIntent(new Intent());
	}
}
