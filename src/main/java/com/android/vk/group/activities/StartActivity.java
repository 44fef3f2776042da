/*
 * Acts as the launch screen. It shows a splash, loads settings from a configured URL or from local
 * values, and then either opens MainSlideActivity or shows an authorize button that starts
 * LoginActivity. Settings requests run through the inherited mRequestManager and mRequestList, and
 * their callbacks feed startHideSplash. startHideSplash posts HIDE_SPLASH to splashHandler, which
 * calls hideSplash once the delay has passed. onPause detaches this listener while requests are
 * pending, and onResume re-attaches it or replays cached results, so a paused screen still
 * receives its settings.
 */
package com.android.vk.group.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.models.Account;
import com.android.vk.group.operations.SettingsOperation;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.legion2app.dom2.R;
import com.mobileapptracker.MobileAppTracker;
import com.perm.kate.api.Api;

public class StartActivity extends DataDroidActivity implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{

	/**
	 * Message code posted by startHideSplash and the only one splashHandler acts on.
	 */
	public static final int HIDE_SPLASH = 131;

	public static final int SPLASH_TIME = 1000; // 1 seconds, in milliseconds
	private static final int FADEIN_TIME = 1000; // 1 seconds, in milliseconds

	/**
	 * Passed to startActivityForResult and matched in onActivityResult so only the login screen's
	 * result is handled.
	 */
	private final int REQUEST_LOGIN = 1;

	VkGroupApplication vkGApp;
	ImageButton authorizeButton;
	Button logoutButton;
	ImageView splashImageView;
	View backgroundView;
	Api api;
	Button postButton;
	EditText messageEditText;
	ProgressBar progressBar;

	public MobileAppTracker mobileAppTracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		// Android requires window features to be requested before setContentView and throws an
		// exception otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// setupUI must run first because loadSettings uses progressBar, which setupUI assigns.
		setupUI();		
		loadSettings();
	}


	/**
	 * Reports the install only once per device, using a flag in private preferences, and reports
	 * an update on every later run. The flag is committed before trackInstall, so it stays set
	 * even if tracking fails.
	 */
	private void manageMAT(){
		if(Constants.isMATEnabled){
			mobileAppTracker = new MobileAppTracker(getBaseContext() , Constants.MAT_ID, Constants.MAT_KEY);
			SharedPreferences matPreferences = getSharedPreferences("MAT_TRACK", Activity.MODE_PRIVATE);
			Boolean installTracked = matPreferences.getBoolean("MAT_INSTALL", false);
			if(installTracked){
				//	track session update
				mobileAppTracker.trackUpdate();
			}else{
				// 	track install
				SharedPreferences.Editor editor = matPreferences.edit();
				editor.putBoolean("MAT_INSTALL", true);
				editor.commit();
				mobileAppTracker.trackInstall();
			}
		}
	}
	
	/**
	 * A null or empty URL means local settings are used and the splash closes after SPLASH_TIME.
	 * Otherwise the flow continues in one of the request callbacks below. The connection-error
	 * retry also comes back here.
	 */
	private void loadSettings(){
		String settingsURL = Settings.getSettingsURL(this);
		
		if(TextTools.nullOrEmpty(settingsURL)){
			Constants.setConstants(this);
			manageMAT();
			startHideSplash(SPLASH_TIME);
		}else{
			progressBar.setVisibility(View.VISIBLE);
			loadRemoteSettings(settingsURL);
		}
	}
	
	/**
	 * The analytics flag is refreshed on each call, so it reflects settings applied just before.
	 * The delay is in milliseconds; for example, 1000 runs hideSplash one second later on the
	 * handler's thread.
	 */
	private void startHideSplash(int splashTime){
		Constants.IS_ANALYTIC_ENABLED = Settings.isGAEnabled(this);
		Message msg = new Message();
		msg.what = HIDE_SPLASH;
		splashHandler.sendMessageDelayed(msg, splashTime);
	}

	/**
	 * Any non-null stored token counts as logged in. In that case this screen closes and the main
	 * screen opens, and false tells hideSplash to show the authorize UI instead.
	 */
	private boolean checkAutoLogin(){
		account.restore(this);
		boolean loginSuccess = false;
		vkGApp = (VkGroupApplication)getApplication();
		if(account.access_token != null){
			loginSuccess = true;
			this.finish();
			startMainSlideActivity();
		}
		
		return loginSuccess;
	}
	
	/**
	 * One account object is shared by auto-login, the login result, logOut and the no-auth branch
	 * of hideSplash. Each of them saves it through account.save.
	 */
	Account account = new Account(false); 

	private void setupUI(){
		splashImageView = (ImageView)findViewById(R.id.splashImageView);
		
		backgroundView = findViewById(R.id.backgroundView);
		
		authorizeButton = (ImageButton)findViewById(R.id.authorize);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		// When VK auth is off no authorize button will appear, so the spinner stays up until the
		// main screen opens.
		if(!Settings.isVkAuthEnabled(this)){
			// VK is hidden, show loading
			progressBar.setVisibility(View.VISIBLE);
		}

		authorizeButton.setOnClickListener(authorizeClick);
		
	}
	
	


	private View.OnClickListener authorizeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		 
			startLoginActivity();
		}
	};

	private void startLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	private void startMainSlideActivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainSlideActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login or any other request code leaves the splash with its authorize button
		// showing. A missing user_id extra is stored as 0.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				account.access_token = data.getStringExtra("token");
				account.user_id = data.getLongExtra("user_id",0);
				account.save(this);
				this.finish();
				startMainSlideActivity();
			}
		}
	}
	
	private void hideSplash() {
			
			if(Settings.isVkAuthEnabled(this)){
				Constants.SHOW_FIRST_TIME_SPLASH = false;
				
				boolean loginSuccess = checkAutoLogin();
	
				if (!loginSuccess) {
					Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
					fadeInAnimation.setInterpolator(new DecelerateInterpolator()); 
					fadeInAnimation.setDuration(FADEIN_TIME);
					
					fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) { }
						public void onAnimationRepeat(Animation animation) { }
						public void onAnimationEnd(Animation animation) { 
							authorizeButton.setVisibility(View.VISIBLE);
						}
					});
					// The background fades from transparent to opaque over FADEIN_TIME. The
					// authorize button becomes visible only when the animation ends.
					backgroundView.startAnimation(fadeInAnimation);
					backgroundView.setVisibility(View.VISIBLE);
					
				}
				
			}else{
				// With auth off, any saved account is wiped so the main screen starts without a
				// token, and an Api is built with a null token and the configured content URL.
				Constants.SHOW_FIRST_TIME_SPLASH = true;
				
				account.user_id = 0;
				account.access_token = null;
				account.save(this);
				
				api = new Api(null, Constants.API_ID);
				api.contentURL = Settings.getContentURL(this);

				vkGApp = (VkGroupApplication)getApplication();
				this.finish();
				startMainSlideActivity();

				
			}
	}

	/**
	 * Shows the login UI again and saves an account with a cleared token and a user id of 0.
	 */
	private void logOut() {
		backgroundView.setVisibility(View.VISIBLE);
		authorizeButton.setVisibility(View.VISIBLE);

		api = null;
		account.access_token = null;
		account.user_id = 0;
		account.save(this);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * hideSplash runs on the UI thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Splash delay elapsed
			if (msg.what == HIDE_SPLASH) {
				hideSplash();
			}
		}
	};
	
	// REQUESTS
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only requests this activity queued are handled. Each one is removed right away so a
		// replay in onResume cannot process it twice.
		if (mRequestList.contains(request)) {
			String settingsFileName = resultData.getString(SettingsOperation.PARAM_SETTINGS_FILE);
			mRequestList.remove(request);
			if(!TextTools.nullOrEmpty(settingsFileName)){
				Settings.setLoadedSettingsFileName(settingsFileName);
			}
			Constants.setConstants(this);
			manageMAT();
			
			// With auth off, the delay is 1 ms and the spinner stays visible until the main screen
			// opens. With auth on, the delay is SPLASH_TIME, 1000 ms, and the spinner is hidden so
			// the authorize button can fade in.
			int delay = 1;
			if(Settings.isVkAuthEnabled(this)){
				delay = SPLASH_TIME;
			}
			
			if(Settings.isVkAuthEnabled(this)){
				progressBar.setVisibility(View.GONE);
			}
			startHideSplash(delay);
		}
	}
	
	
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			progressBar.setVisibility(View.GONE);
			// The splash is still scheduled to close even while the dialog is shown. Retry in the
			// dialog calls loadSettings again and Cancel closes this screen.
			ConnectionErrorDialogFragment.show(this, request, this);
			startHideSplash(SPLASH_TIME);
		}
	}
	
	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			progressBar.setVisibility(View.GONE);
			startHideSplash(SPLASH_TIME);
		}
	}
	
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		// This path does not consult mRequestList. It hides the spinner and continues with
		// whatever settings are already in effect.
		progressBar.setVisibility(View.GONE);
		startHideSplash(SPLASH_TIME);
	}
	
	@Override
	public void connectionErrorDialogCancel(Request request) {
		this.finish();
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
		loadSettings();
	}

	private void loadRemoteSettings(String settingsURL) {
		Request request = RequestFactory.getSettings(settingsURL);
		// The request is tracked after it starts so that onPause and onResume can detach and
		// re-attach this listener for it.
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Requests that finished while paused get their stored result replayed while still listed,
		// so onRequestFinished accepts it, and are then removed. Removing the current entry shifts
		// later ones down, so i is stepped back to avoid skipping one.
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
		super.onPause();
		
		// The listener is removed only while requests are pending. Any result that arrives in the
		// meantime is picked up from cached data in onResume.
		if (!mRequestList.isEmpty()) {
			mRequestManager.removeRequestListener(this);
		}
	}
	
}
