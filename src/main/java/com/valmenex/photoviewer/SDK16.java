/*
 * Isolates the API 16 View.postOnAnimation call behind a Jelly Bean-targeted static helper.
 */
package com.valmenex.photoviewer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
