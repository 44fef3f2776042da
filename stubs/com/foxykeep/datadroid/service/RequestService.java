// Stand-in for DataDroid's RequestService (the library is not served by any registry).
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the Operation of each started request on a pool of getMaximumNumberOfThreads() threads
 * and sends its result back through the request's ResultReceiver.
 */
public abstract class RequestService extends Service {

	public interface Operation {
		Bundle execute(Context context, Request request) throws ConnectionException, DataException;
	}

	public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
	public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
	public static final String RESULT_EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";

	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE_CONNECTION = 1;
	public static final int ERROR_CODE_DATA = 2;

	private static final String TAG = RequestService.class.getSimpleName();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	private int mPending;

	public abstract Operation getOperationForType(int requestType);

	protected int getMaximumNumberOfThreads() {
		return 1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		synchronized (this) {
			mPending++;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				handle(intent);
				synchronized (RequestService.this) {
					if (--mPending == 0) {
						stopSelf(startId);
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	private void handle(Intent intent) {
		Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
		ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
		try {
			send(receiver, SUCCESS_CODE, getOperationForType(request.getRequestType()).execute(this, request));
		} catch (ConnectionException e) {
			Bundle result = new Bundle();
			result.putInt(RESULT_EXTRA_STATUS_CODE, e.getStatusCode());
			send(receiver, ERROR_CODE_CONNECTION, result);
		} catch (DataException e) {
			send(receiver, ERROR_CODE_DATA, null);
		} catch (RuntimeException e) {
			Log.e(TAG, "operation of type " + request.getRequestType() + " failed", e);
			send(receiver, ERROR_CODE_DATA, null);
		}
	}

	/** Results reach the receiver on the main thread. */
	private void send(final ResultReceiver receiver, final int resultCode, final Bundle resultData) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				receiver.send(resultCode, resultData);
			}
		});
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
