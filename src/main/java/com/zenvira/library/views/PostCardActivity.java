/*
 * Shows a postcard as a dimmed, full-window screen. It copies optional intent extras into the
 * postcard view and sends displayed, tapped and dismissed tracking events. It returns its
 * launching intent as the result: RESULT_OK when the card itself is tapped, RESULT_CANCELED when
 * the card is swiped or tapped away. The static showing flag covers the span from onStart to
 * onStop, and the back key and stray touches are swallowed, so the card closes only through its
 * own gestures.
 */
package com.zenvira.library.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvira.library.R;
import com.zenvira.library.helpers.GAHelper;

public class PostCardActivity extends AppCompatActivity {

	public static final int REQUEST_CODE = 2000;
	public static final String EXTRA_POST_TEXT = "post.text";
	public static final String EXTRA_POST_LINK = "post.url";
	public static final String EXTRA_POST_IMAGE = "post.image";
	public static final String EXTRA_POST_ACTION = "post.action";
	public static final String EXTRA_POST_SUBACTION = "post.subaction";
	public static final String EXTRA_POST_NEWS = "post.news";
	public static final String EXTRA_CONTENT_TAG = "content.tag";
	
	public static final String EXTRA_TRACKING_NAME = "tracking.name";
	
	/**
	 * Label sent with every tracking event. It stays empty unless the link extra or the
	 * tracking-name extra sets it.
	 */
	private String mTrackingName = "";
	
	public static final String TAG = "PostCardActivity";
	
	/**
	 * Static, so it is shared across instances. It is true only between onStart and onStop.
	 */
	public static boolean isShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams params = w.getAttributes();
		params.alpha = 1;
		params.dimAmount = 0.5f;
		w.setAttributes(params);
		
		setContentView(R.layout.postcard_activity);
		
		setTitle("");
		
		// Stretches the window to the whole screen, so taps outside the card still land in the
		// postcard view and dismiss it.
		w.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		
		final PostCardView pcv = (PostCardView) findViewById(R.id.postcardView);
		pcv.setDismissListener(new PostCardView.DismissListener() {
			@Override
			public void dismissView(boolean performAction) {
				if (performAction) {
					GAHelper.sendEvent("postcard", "tapped", mTrackingName);
					// The launching intent, with all its extras, goes back as the result data, so
					// the caller can read the link or content tag from it.
					setResult(RESULT_OK, getIntent());
				} else {
					GAHelper.sendEvent("postcard", "dismissed", mTrackingName);
					setResult(RESULT_CANCELED, getIntent());
				}
				finish();
			}
		});
		
		Intent intent = getIntent();
		
		if (intent.hasExtra(EXTRA_POST_TEXT)) {
			pcv.setPostText(intent.getStringExtra(EXTRA_POST_TEXT));
		}
		if (intent.hasExtra(EXTRA_POST_LINK)) {
			String url = intent.getStringExtra(EXTRA_POST_LINK);
			pcv.setPostURL(url);
			// The link is the default tracking label; a tracking-name extra read later replaces
			// it.
			mTrackingName = url;
		}
		
		if (intent.hasExtra(EXTRA_POST_IMAGE)) {
			String filepath = intent.getStringExtra(EXTRA_POST_IMAGE);
			if (filepath != null) {
				// The extra is a file path. If decoding fails, no image is set and the card is
				// drawn without a picture.
				Bitmap b = BitmapFactory.decodeFile(filepath);
				if (b != null) {
					pcv.setPostImageBitmap(b);
				}
			}
		}
		if (intent.hasExtra(EXTRA_POST_ACTION)) {
			pcv.setActionText(intent.getStringExtra(EXTRA_POST_ACTION));
		}
		
		if (intent.hasExtra(EXTRA_POST_SUBACTION)) {
			pcv.setSubActionText(intent.getStringExtra(EXTRA_POST_SUBACTION));
		}
		
		if (intent.hasExtra(EXTRA_CONTENT_TAG)) {
			pcv.setContentTag(intent.getStringExtra(EXTRA_CONTENT_TAG));
		}
		
		if (intent.hasExtra(EXTRA_TRACKING_NAME)) {
			mTrackingName = intent.getStringExtra(EXTRA_TRACKING_NAME);
		}
		
		GAHelper.sendEvent("postcard", "displayed", mTrackingName);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isShowing = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isShowing = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed. Returning false for every other key also skips the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity without being handled by its views.
		return true;
	}
}
