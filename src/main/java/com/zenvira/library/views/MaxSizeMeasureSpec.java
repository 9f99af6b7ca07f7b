/*
 * Holds a maximum width and height and rewrites measure specs so their size does not exceed them,
 * keeping the original mode. Layouts build one from XML attributes with withAttrs and pass each
 * onMeasure spec through fromWidthSpec and fromHeightSpec.
 */
package com.zenvira.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zenvira.library.R;

public class MaxSizeMeasureSpec extends View.MeasureSpec {
	private int _maxWidth = 0;
	private int _maxHeight = 0;

	protected MaxSizeMeasureSpec(int maxWidth, int maxHeight) {
		this._maxWidth = maxWidth;
		this._maxHeight = maxHeight;
	}

	public static int[] attrs() {
		return R.styleable.MaxSizeMeasureSpec;
	}

	public static int widthAttr() {
		return R.styleable.MaxSizeMeasureSpec_maxWidth;
	}

	public static int heightAttr() {
		return R.styleable.MaxSizeMeasureSpec_maxHeight;
	}

	public static MaxSizeMeasureSpec withAttrs(Context context, AttributeSet attrs) {
		final int width, height;

		// A missing attribute defaults to Integer.MAX_VALUE, which no spec size exceeds, and no
		// attribute set at all gives 0, which the > 0 checks treat as no limit; both leave specs
		// unclamped.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, MaxSizeMeasureSpec.attrs());
			width = a.getDimensionPixelSize(MaxSizeMeasureSpec.widthAttr(), Integer.MAX_VALUE);
			height = a.getDimensionPixelSize(MaxSizeMeasureSpec.heightAttr(), Integer.MAX_VALUE);
			a.recycle();
		} else {
			width = 0;
			height = 0;
		}

		return withMaxSize(width, height);
	}

	public static MaxSizeMeasureSpec withMaxSize(int maxWidth, int maxHeight) {
		return new MaxSizeMeasureSpec(maxWidth, maxHeight);
	}

	public int fromWidthSpec(int originalSpec) {
		int specSize = View.MeasureSpec.getSize(originalSpec);
		// Example: max 500 with AT_MOST 800 gives AT_MOST 500; a size of 300 or a max of 0 returns
		// the spec unchanged.
		if (_maxWidth > 0 && specSize > _maxWidth) {
			int specMode = View.MeasureSpec.getMode(originalSpec);
			originalSpec = View.MeasureSpec.makeMeasureSpec(_maxWidth, specMode);
		}
		return originalSpec;
	}

	public int fromHeightSpec(int originalSpec) {
		int specSize = View.MeasureSpec.getSize(originalSpec);
		if (_maxHeight > 0 && specSize > _maxHeight) {
			int specMode = View.MeasureSpec.getMode(originalSpec);
			originalSpec = View.MeasureSpec.makeMeasureSpec(_maxHeight, specMode);
		}
		return originalSpec;
	}
}
