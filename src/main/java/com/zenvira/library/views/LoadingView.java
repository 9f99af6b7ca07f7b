/*
 * Compound view that inflates the loading_view layout into itself and keeps handles to a label and
 * a progress indicator found by id. setText changes the label, startAnimating and stopAnimating
 * only toggle the indicator's visibility, and show and hide toggle the whole view. Each method
 * touching a child checks for null, so a layout lacking either id leaves those calls doing
 * nothing.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.library.R;

public class LoadingView extends RelativeLayout {
	public static final String TAG = "LoadingView";

	private Context mContext;
	private ProgressBar mLoadingIndicator;
	private TextView mLoadingTextView;

	public LoadingView(Context context) {
		super(context);
		initLoadingView(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingView(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadingView(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLoadingView(context, attrs);
	}

	private void initLoadingView(Context context, AttributeSet attrs) {
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Attaching to this makes the inflated views direct children of this RelativeLayout.
		inflater.inflate(R.layout.loading_view, this);

		mLoadingTextView = (TextView) findViewById(R.id.loadingLabel);
		mLoadingIndicator = (ProgressBar) findViewById(R.id.loadingProgress);
	}

	public void setText(String text) {
		if (mLoadingTextView != null) {
			mLoadingTextView.setText(text);
		}
	}

	public void startAnimating() {
		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the indicator's space so the label does not shift, unlike hide, whose GONE
	 * frees the whole view's space.
	 */
	public void stopAnimating() {
		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.INVISIBLE);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
