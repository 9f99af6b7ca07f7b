/*
 * ScrollView that shares MaxSizeMeasureSpec with MaxSizeLinearLayout: the maxWidth and maxHeight
 * attributes are read once at construction, and each measure pass lowers an oversized width or
 * height spec to them before ScrollView measures.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxSizeScrollView extends ScrollView {
	private MaxSizeMeasureSpec _maxSpec;

	public MaxSizeScrollView(Context context) {
		super(context);
		init(context, null);
	}

	public MaxSizeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MaxSizeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxSizeScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		_maxSpec = MaxSizeMeasureSpec.withAttrs(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a max height of 400 and an AT_MOST 1000 height spec, ScrollView measures with
		// AT_MOST 400; a smaller spec passes through untouched.
		if (_maxSpec != null) {
			widthMeasureSpec = _maxSpec.fromWidthSpec(widthMeasureSpec);
			heightMeasureSpec = _maxSpec.fromHeightSpec(heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
