/*
 * Extends an EditText so it calls its OnEditTextBack listener when the back key is released.
 * onKeyPreIme receives keys before the input method does, so this fires even while the soft
 * keyboard is up.
 */
package com.android.vk.group.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.vk.group.model.OnEditTextBack;

/**
 * An EditText that tells its listener when back is pressed while it has the keyboard.
 */
public class BackEditText extends EditText {

	private OnEditTextBack backListener;

	public BackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackListener(OnEditTextBack listener) {
		backListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
			backListener.onBackClick();
		}
		// The key still goes on to the default handling, so the keyboard reacts to back as usual.
		return super.onKeyPreIme(keyCode, event);
	}
}
