/*
 * Draws a swipeable postcard centred in the view and reports how it leaves. Setters store the post
 * text, an image, the action lines and a tag; these are laid out on the first draw. The card
 * bitmap, paddings, text sizes and swipe distance are chosen once from the display width. Touches
 * go first to a gesture detector: a tap on the card scales it out as an accepted action, and a tap
 * elsewhere slides it out. Remaining touches drive a drag that moves the card by offsets onDraw
 * applies; on release the card either snaps back or slides out. When an exit animation ends, the
 * dismiss listener is told whether the action was chosen.
 */
package com.zenvira.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.zenvira.library.Log;
import com.zenvira.library.R;

import java.io.IOException;
import java.io.InputStream;

public class PostCardView extends View {
	
	public static final String TAG = "PostCardView";
	
	/**
	 * Called once an exit animation ends. The argument is true only after a tap on the card.
	 */
	public interface DismissListener {
		public void dismissView(boolean performAction);
	}
	
	private DismissListener mDismissListener;
	
	private Context mAppContext;
	private Bitmap mPostcardImage;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Distance in pixels from the card's top edge to the top of the post text.
	 */
	private int mRightTopPadding;
	private int mPadding;
	/**
	 * Drag distance in pixels, on either axis, beyond which releasing the card slides it out
	 * instead of snapping it back.
	 */
	private int mSwipeOffset;
	
	private TextPaint mTextPaint;
	private TextPaint mActionTextPaint;
	private TextPaint mSubActionTextPaint;
	private Paint mDebugPaint;
	private Typeface mHandwritingType;
	
	private String mPostText;
	private String mPostUrl;
	private Bitmap mPostImage;
	private String mActionText;
	private String mSubActionText;
	private String mContentTag;
	
	private Rect mCardRect;
	private Rect mDstImageRect;
	private Rect mTextRect;
	private Rect mActionTextRect;
	private Rect mSubActionTextRect;
	
	private StaticLayout mTextLayout;
	private StaticLayout mActionTextLayout;
	private StaticLayout mSubActionTextLayout;
	
	private float mDownX = 0;
	private float mDownY = 0;
	private boolean mIsTouchingCard = false;
	/**
	 * Set when an exit animation starts and cleared when it ends.
	 */
	private boolean mIsAnimating;
	
	private GestureDetector mDetector;
	
	/**
	 * Drag displacement, measured as the press point minus the current point. A drag to the right
	 * or downward gives negative values, and onDraw subtracts them from the card position.
	 */
	private int mOffsetX;
	private int mOffsetY;
	
	public PostCardView(Context context) {
		super(context);
		initCommon(context);
	}
	
	public PostCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCommon(context);
	}
	
	public PostCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCommon(context);
	}
	
	private void initCommon(Context c) {
		mAppContext = c.getApplicationContext();
		WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplayMetrics = new DisplayMetrics();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(mDisplayMetrics);
		
		String postcardAssetName = "postcard-small.png";
		int textSize = 15;
		int actionTextSize = 20;
		int subActionTextSize = 13;
		
		mRightTopPadding = 80;
		mPadding = 15;
		mSwipeOffset = 75;
		
		// Tiers are checked from widest down. For example, a 1080-pixel-wide display fails the
		// 1280 test and takes the 960 tier: the large asset, padding 40 and swipe distance 200.
		if (mDisplayMetrics.widthPixels >= 1280) {
			postcardAssetName = "postcard-xlarge.png";
			mRightTopPadding = 286;
			mPadding = 52;
			textSize = 42;
			actionTextSize = 40;
			subActionTextSize = 36;
			mSwipeOffset = 260;
		} else if (mDisplayMetrics.widthPixels >= 960) {
			postcardAssetName = "postcard-large.png";
			mRightTopPadding = 220;
			mPadding = 40;
			textSize = 32;
			actionTextSize = 30;
			subActionTextSize = 26;
			mSwipeOffset = 200;
		} else if (mDisplayMetrics.widthPixels >= 640) {
			postcardAssetName = "postcard-medium.png";
			mRightTopPadding = 110;
			mPadding = 20;
			textSize = 22;
			actionTextSize = 20;
			subActionTextSize = 16;
			mSwipeOffset = 100;
		} else {
			// Displays narrower than 640 pixels keep the small defaults, except for a smaller
			// action text size.
			actionTextSize = 14;
		}
		
		try (InputStream in = mAppContext.getResources().getAssets().open("images/" + postcardAssetName)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The asset is not density-scaled, so the card is drawn at the bitmap's own pixel
			// size.
			opts.inScaled = false;
			mPostcardImage = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			Log.e(TAG, "Error opening image: " + e.getMessage());
		}
		
		mHandwritingType = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/handwriting.ttf");
		
		mTextPaint = new TextPaint();
		mTextPaint.setTypeface(mHandwritingType);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setAntiAlias(true);
		
		mActionTextPaint = new TextPaint();
		mActionTextPaint.setTypeface(mHandwritingType);
		mActionTextPaint.setColor(Color.BLUE);
		mActionTextPaint.setTextSize(actionTextSize);
		mActionTextPaint.setAntiAlias(true);
		
		mSubActionTextPaint = new TextPaint();
		mSubActionTextPaint.setTypeface(mHandwritingType);
		mSubActionTextPaint.setColor(Color.BLUE);
		mSubActionTextPaint.setTextSize(subActionTextSize);
		mSubActionTextPaint.setAntiAlias(true);
		
		mDebugPaint = new Paint();
		mDebugPaint.setColor(Color.RED);
		
		mTextRect = new Rect();
		mActionTextRect = new Rect();
		mSubActionTextRect = new Rect();
		mDstImageRect = new Rect();
		mCardRect = new Rect();
		
		mDetector = new GestureDetector(mAppContext, new SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				
				// mCardRect comes from the last draw, so it already includes any current drag
				// offset.
				if (mCardRect.contains(x, y)) {
					Log.d(TAG, "Tapped card, performing action.");
					animateOutScale(true);
				} else {
					Log.d(TAG, "Dismissing from tap outside of card.");
					// Without a drag, mOffsetX is 0, so the slide-out goes to the right.
					animateOutSlide(true, false);
				}
				return true;
			}
		});
	}
	
	public void setPostText(String text) {
		mPostText = text;
	}
	
	public void setPostURL(String url) {
		mPostUrl = url;
	}
	
	public void setPostImageBitmap(Bitmap bitmap) {
		mPostImage = bitmap;
	}
	
	public void setActionText(String text) {
		mActionText = text;
	}
	
	public void setSubActionText(String text) {
		mSubActionText = text;
	}
	
	public void setContentTag(String value) {
		mContentTag = value;
	}
	
	public String getContentTag() {
		return mContentTag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps and drags are ignored once an exit animation is running.
		if (mIsAnimating) {
			return true;
		}
		
		// A recognised single tap is consumed here, and the drag branches below do not see that
		// event.
		if (mDetector.onTouchEvent(event)) {
			return true;
		}
		
		int action = event.getAction();
		
		float x = event.getX();
		float y = event.getY();
		
		if (action == MotionEvent.ACTION_DOWN) {
			// Only a press inside the card starts a drag. Presses elsewhere leave mIsTouchingCard
			// false, so later moves are ignored.
			if (mCardRect.contains((int) x, (int) y)) {
				mIsTouchingCard = true;
				mDownX = x;
				mDownY = y;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mIsTouchingCard) {
				// Example: pressed at x=300 and now at x=420 gives mOffsetX = -120, so the card is
				// drawn 120 pixels further right.
				mOffsetX = (int) (mDownX - x);
				mOffsetY = (int) (mDownY - y);
				postInvalidate();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (mIsTouchingCard) {
				// Continuing the example with a swipe distance of 100: -120 <= -100 sets removeH,
				// so the card slides out horizontally.
				boolean removeH = mOffsetX >= mSwipeOffset || mOffsetX <= -mSwipeOffset;
				boolean removeV = mOffsetY >= mSwipeOffset || mOffsetY <= -mSwipeOffset;
				
				if (removeH || removeV) {
					animateOutSlide(removeH, removeV);
				} else {
					animateSnapBack();
				}
				// Offsets are left untouched. After a slide-out the card stays where it was
				// dropped while the exit runs; after a snap-back they are already zero.
				clearTouch();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			if (mIsTouchingCard) {
				// A cancelled gesture always returns the card to the centre.
				animateSnapBack();
				clearTouch();
			}
		}
		
		return true;
	}
	
	/**
	 * Resets only the press state, not the drag offsets.
	 */
	private void clearTouch() {
		mIsTouchingCard = false;
		mDownX = 0;
		mDownY = 0;
	}
	
	/**
	 * Not animated: the offsets are reset, and the next draw moves the card straight back to the
	 * centre.
	 */
	private void animateSnapBack() {
		mOffsetX = 0;
		mOffsetY = 0;
		postInvalidate();
	}
	
	private void animateOutSlide(boolean removeHorizontal, boolean removeVertical) {
		Animation animH = null;
		Animation animV = null;
		
		if (removeHorizontal) {
			// A zero or negative X offset (dragged right, or not dragged) exits right; a positive
			// one exits left.
			if (mOffsetX <= 0) {
				animH = AnimationUtils.loadAnimation(mAppContext, R.anim.pc_out_right);
			} else {
				animH = AnimationUtils.loadAnimation(mAppContext, R.anim.pc_out_left);
			}
		}
		
		if (removeVertical) {
			// A zero or positive Y offset (dragged up, or not dragged vertically) exits through
			// the top; a negative one exits through the bottom.
			if (mOffsetY >= 0) {
				animV = AnimationUtils.loadAnimation(mAppContext, R.anim.pc_out_top);
			} else {
				animV = AnimationUtils.loadAnimation(mAppContext, R.anim.pc_out_bottom);
			}
		}
		
		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimating = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimating = false;
				if (mDismissListener != null) {
					mDismissListener.dismissView(false);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		};
		
		// Passing false keeps each animation's own interpolator. The horizontal and vertical parts
		// run together for a diagonal exit.
		AnimationSet as = new AnimationSet(false);
		// Holds the card at its final off-screen state until the host reacts to the listener.
		as.setFillAfter(true);
		as.setAnimationListener(al);
		if (animH != null) {
			as.addAnimation(animH);
		}
		if (animV != null) {
			as.addAnimation(animV);
		}
		// The listener is attached to the set, so the dismiss callback runs once even when two
		// animations are combined.
		startAnimation(as);
	}
	
	private void animateOutScale(final boolean openLink) {
		// Used only for a tap on the card. When it ends, the listener passes openLink on to the
		// host.
		Animation a = AnimationUtils.loadAnimation(mAppContext, R.anim.pc_out_scale);
		a.setFillAfter(true);
		a.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimating = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimating = false;
				if (mDismissListener != null) {
					mDismissListener.dismissView(openLink);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		startAnimation(a);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int x = width / 2;
		int y = height / 2;
		
		int imageWidth = mPostcardImage.getWidth();
		int imageHeight = mPostcardImage.getHeight();
		int halfImageWidth = imageWidth / 2;
		int halfImageHeight = imageHeight / 2;
		
		// Example: a 1080x1920 view with an 800x500 card and offset (-120, 0) gives left =
		// 540-400+120 = 260, top = 960-250 = 710, right = 1060, bottom = 1210.
		mCardRect.left = x - halfImageWidth - mOffsetX;
		mCardRect.top = y - halfImageHeight - mOffsetY;
		mCardRect.right = mCardRect.left + imageWidth;
		mCardRect.bottom = mCardRect.top + imageHeight;
		
		canvas.drawBitmap(mPostcardImage, null, mCardRect, null);
		
		// The post image fills the card's left half, inset by mPadding on every side except its
		// right edge at the centre, where the inset is also mPadding.
		mDstImageRect.left = mCardRect.left + mPadding;
		mDstImageRect.top = mCardRect.top + mPadding;
		mDstImageRect.right = mCardRect.left + halfImageWidth - mPadding;
		mDstImageRect.bottom = mCardRect.top + imageHeight - mPadding;
		
		int textLeft = mCardRect.left + mPadding;
		int textRight = mCardRect.left + imageWidth - mPadding;
		int textTop = mCardRect.top + mRightTopPadding;
		int textBottom = mCardRect.top + imageHeight - (mPadding);
		
		if (mPostImage != null) {
			// With an image, text starts at the card's horizontal middle with no extra inset, to
			// the right of the picture.
			textLeft = mCardRect.left + halfImageWidth;
			textRight = mCardRect.left + imageWidth - mPadding;
			canvas.drawBitmap(mPostImage, null, mDstImageRect, null);
		}
		
		mTextRect.left = textLeft;
		mTextRect.top = textTop;
		mTextRect.right = mTextRect.left + (textRight - textLeft);
		mTextRect.bottom = mTextRect.top + (textBottom - textTop);
		
		if (mSubActionText != null) {
			// Each layout is built on the first draw that has its text and then reused. Text set
			// afterwards does not change what is drawn, so the setters belong before the first
			// draw.
			if (mSubActionTextLayout == null) {
				mSubActionTextLayout = new StaticLayout(mSubActionText, mSubActionTextPaint, mTextRect.width(), Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
			}
			
			// The sub-action line sits on the bottom edge of the text area.
			int subActionTop = textBottom - mSubActionTextLayout.getHeight();
			
			mSubActionTextRect.left = textLeft;
			mSubActionTextRect.top = subActionTop;
			mSubActionTextRect.right = mSubActionTextRect.left + mSubActionTextLayout.getWidth();
			mSubActionTextRect.bottom = mSubActionTextRect.top + mSubActionTextLayout.getHeight();
			
			// Shrinks the space left for the post text by the height of the sub-action line.
			mTextRect.bottom -= mSubActionTextLayout.getHeight();
			
			canvas.save();
			canvas.translate(textLeft, subActionTop);
			mSubActionTextLayout.draw(canvas);
			canvas.restore();
		}
		
		if (mActionText != null) {
			if (mActionTextLayout == null) {
				mActionTextLayout = new StaticLayout(mActionText, mActionTextPaint, mTextRect.width(), Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
			}
			
			int actionTop = textBottom - mActionTextLayout.getHeight();
			
			if (mSubActionTextLayout != null) {
				// When both lines are present, the action line sits directly above the sub-action
				// line.
				actionTop -= mSubActionTextLayout.getHeight();
			}
			
			mActionTextRect.left = textLeft;
			mActionTextRect.top = actionTop;
			mActionTextRect.right = mActionTextRect.left + mActionTextLayout.getWidth();
			mActionTextRect.bottom = mActionTextRect.top + mActionTextLayout.getHeight();
			
			// Shrinks the post-text space again, so the post text only gets what remains above the
			// action lines.
			mTextRect.bottom -= mActionTextLayout.getHeight();
			
			canvas.save();
			canvas.translate(textLeft, actionTop);
			mActionTextLayout.draw(canvas);
			canvas.restore();
		}
		
		if (mPostText != null) {
			if (mTextLayout == null) {
				// Drop trailing words until the text fits the remaining space
				String cutText = mPostText;
				while (true) {
					mTextLayout = new StaticLayout(cutText, mTextPaint, mTextRect.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
					// Compares against the height left after the action lines. Because the test is
					// >=, an exact fit is cut as well.
					if (mTextLayout.getHeight() >= mTextRect.height()) {
						int idx = cutText.lastIndexOf(" ");
						// With no space left to cut at, the last layout is kept even though it is
						// as tall as or taller than the space.
						if (idx < 0) {
							break;
						}
						// After the first cut the text ends in "...", and lastIndexOf finds the
						// space before the last kept word, so each pass drops one more word.
						cutText = cutText.substring(0, idx) + "...";
					} else {
						break;
					}
				}
			}
			
			canvas.save();
			// Drawn from textTop, the top of the text area; the action lines were placed at its
			// bottom.
			canvas.translate(textLeft, textTop);
			mTextLayout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Needs to be set before an exit animation ends; otherwise the dismissal is not reported.
	 */
	public void setDismissListener(DismissListener dismissListener) {
		mDismissListener = dismissListener;
	}
}
