/*
 * ViewPager whose swipe handling can be switched off: while locked, the starting state, both touch
 * handlers return false without calling the superclass, so the pager neither intercepts nor
 * consumes touches and its children still receive them.
 */
package com.zenvira.library.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockedViewPager extends ViewPager {
	public static final String TAG = "LockedViewPager";

	private boolean _isLocked = true;

	public void setLocked(boolean isLocked) {
		this._isLocked = isLocked;
	}

	public LockedViewPager(Context context) {
		super(context);
	}

	public LockedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_isLocked) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (_isLocked) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
