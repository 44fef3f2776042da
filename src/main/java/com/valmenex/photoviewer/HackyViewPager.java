/*
 * Returning false for an event that made the base intercept throw leaves that event to the child
 * page. A zoom gesture that ends between pages therefore goes on in the photo view instead of
 * failing in the pager.
 */
package com.valmenex.photoviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable pages: a pinch that ends between pages can make ViewPager's intercept
 * throw (pointer index out of range); such an event is just not intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
