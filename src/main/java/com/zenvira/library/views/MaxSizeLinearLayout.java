/*
 * LinearLayout that lowers oversized sizes in its incoming measure specs to the maxWidth and
 * maxHeight attributes before the normal LinearLayout measure runs, so its children are measured
 * against the capped sizes.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxSizeLinearLayout extends LinearLayout {
	private MaxSizeMeasureSpec _maxSpec;

	public MaxSizeLinearLayout(Context context) {
		super(context);
		init(context, null);
	}

	public MaxSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MaxSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		_maxSpec = MaxSizeMeasureSpec.withAttrs(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each spec keeps its mode and only a size above the cap is lowered, e.g. EXACTLY 800 with
		// a max width of 500 becomes EXACTLY 500.
		if (_maxSpec != null) {
			widthMeasureSpec = _maxSpec.fromWidthSpec(widthMeasureSpec);
			heightMeasureSpec = _maxSpec.fromHeightSpec(heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
