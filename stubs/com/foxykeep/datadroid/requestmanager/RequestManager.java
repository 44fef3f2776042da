// Stand-in for DataDroid's RequestManager (the library is not served by any registry).
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends requests to a RequestService and hands each result, which the service sends on the main
 * thread, to the listeners of that request. An equal request already in progress is not sent again.
 */
public abstract class RequestManager {

	public interface RequestListener {
		void onRequestFinished(Request request, Bundle resultData);

		void onRequestConnectionError(Request request, int statusCode);

		void onRequestDataError(Request request);

		void onRequestCustomError(Request request, Bundle resultData);
	}

	private final Context mContext;
	private final Class<? extends RequestService> mRequestService;
	/**
	 * Listeners are held strongly until their result arrives, unlike DataDroid, which holds them
	 * by weak reference.
	 */
	private final Map<Request, Set<RequestListener>> mInProgress = new HashMap<Request, Set<RequestListener>>();
	private final Map<Request, Bundle> mMemoryCache = new HashMap<Request, Bundle>();

	protected RequestManager(Context context, Class<? extends RequestService> requestService) {
		mContext = context.getApplicationContext();
		mRequestService = requestService;
	}

	public final void execute(final Request request, RequestListener listener) {
		Set<RequestListener> listeners = mInProgress.get(request);
		if (listeners != null) {
			if (listener != null) {
				listeners.add(listener);
			}
			return;
		}
		listeners = new HashSet<RequestListener>();
		if (listener != null) {
			listeners.add(listener);
		}
		mInProgress.put(request, listeners);

		Intent intent = new Intent(mContext, mRequestService);
		intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
		intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				deliver(request, resultCode, resultData);
			}
		});
		mContext.startService(intent);
	}

	private void deliver(Request request, int resultCode, Bundle resultData) {
		Set<RequestListener> listeners = mInProgress.remove(request);
		if (resultCode == RequestService.SUCCESS_CODE && request.isMemoryCacheEnabled()) {
			mMemoryCache.put(request, resultData);
		}
		if (listeners == null) {
			return;
		}
		for (RequestListener listener : listeners.toArray(new RequestListener[0])) {
			switch (resultCode) {
			case RequestService.SUCCESS_CODE:
				listener.onRequestFinished(request, resultData);
				break;
			case RequestService.ERROR_CODE_CONNECTION:
				listener.onRequestConnectionError(request, resultData.getInt(RequestService.RESULT_EXTRA_STATUS_CODE));
				break;
			// Every failure that is not a connection error lands here, so onRequestCustomError is
			// never called; DataDroid calls it for a custom request exception.
			default:
				listener.onRequestDataError(request);
				break;
			}
		}
	}

	public final boolean isRequestInProgress(Request request) {
		return mInProgress.containsKey(request);
	}

	public final void addRequestListener(RequestListener listener, Request request) {
		Set<RequestListener> listeners = mInProgress.get(request);
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	public final void removeRequestListener(RequestListener listener) {
		for (Set<RequestListener> listeners : mInProgress.values()) {
			listeners.remove(listener);
		}
	}

	/**
	 * Hands a finished request's kept result to the listener; without one, nothing is called.
	 */
	public final void callListenerWithCachedData(RequestListener listener, Request request) {
		if (request.isMemoryCacheEnabled() && mMemoryCache.containsKey(request)) {
			listener.onRequestFinished(request, mMemoryCache.get(request));
		}
	}
}
