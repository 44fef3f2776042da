/*
 * Serves as a pager page that is nothing but a WebView. Each time its view is created, it loads
 * the information address that Settings gives for the current activity, and the plain
 * WebViewClient keeps followed links inside it.
 */
package com.android.vk.group.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vk.group.tools.Settings;

/**
 * Pager page showing the information page of the settings.
 */
public class WebViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Settings.getInformationURL(getActivity()));
		return webView;
	}
}
