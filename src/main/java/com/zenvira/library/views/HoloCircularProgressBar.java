/*
 * Draws a circular progress indicator made of a filled disc, a background ring, a progress arc
 * starting at twelve o'clock, an optional radial marker line and an optional diamond thumb at the
 * arc's end. The constructor reads styled attributes and builds the paints. onMeasure derives the
 * radius, the bounds and the canvas offsets, using computeInsets for gravity. onDraw then
 * translates the canvas so the circle centre is the origin and draws in those coordinates.
 * Progress values are fractions of a turn, and the two progress values and two colors round-trip
 * through a Bundle.
 */
package com.zenvira.library.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.zenvira.library.R;

public class HoloCircularProgressBar extends View {
	public static final String TAG = "HoloCircularProgressBar";

	// Default Values for custom attributes
	private static final int DEFAULT_STROKE_WIDTH = 10;

	// Instance state constants
	private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";
	private static final String INSTANCE_STATE_PROGRESS = "progress";

	private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
	private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
	private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";

	// Paints and geometry objects
	private Paint mBackgroundColorPaint = new Paint();
	private Paint mBackgroundFillColorPaint = new Paint();
	private int mBackgroundFillColor;
	/**
	 * Replaced in the constructor by the stroke_width attribute; paints only see a new value when
	 * an update method rebuilds them.
	 */
	private int mCircleStrokeWidth = 10; // DEFAULT_STROKE_WIDTH

	/**
	 * Room kept between the circle and the view edge for the thumb and marker; the constructor
	 * resets it to twice the stroke width, so 10 gives 20.
	 */
	private int mThumbRadius = 20; // DEFAULT_STROKE_WIDTH * 2

	private float mRadius;
	/**
	 * Square centred on the origin with half-side mRadius, set in onMeasure; onDraw's canvas
	 * translation moves it into place.
	 */
	private final RectF mCircleBounds = new RectF();

	// Progress value
	private float mProgress = 0.3f;

	// Progress indicator
	private Paint mProgressColorPaint;
	private int mProgressColor;

	// Indicator Thumb
	private Paint mThumbColorPaint = new Paint();
	/**
	 * Thumb point before rotation is (mRadius, 0), three o'clock; onDraw rotates the canvas to
	 * move it along the circle.
	 */
	private float mThumbPosX;
	private float mThumbPosY;

	// Indicator Marker
	private float mMarkerProgress = 0.0f;
	private Paint mMarkerColorPaint;
	private int mProgressBackgroundColor;
	private boolean mIsMarkerEnabled = false;

	// Gravity such as left, right, center vertical and horizontal
	private final int mGravity;

	// Suppresses invalidation while the constructor runs
	private boolean mIsInitializing = true;

	// Layout offsets
	private int mHorizontalInset = 0;
	private int mVerticalInset = 0;
	private float mTranslationOffsetX;
	private float mTranslationOffsetY;

	// Progress has passed a full turn, so the whole circle is drawn
	private boolean mOverrdraw = false;

	// Box for the thumb square
	private final RectF mSquareRect = new RectF();
	
	// Is the thumb displayed?
	private boolean mIsThumbEnabled = true;

	public void setBackgroundFillColor(int fillColor) {
		mBackgroundFillColor = fillColor;
		updateBackgroundFillColor();
	}

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attribute initialization
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);

		// These setters build paints while mCircleStrokeWidth still holds its field default; the
		// update calls further down rebuild them once the width is read.
		setProgressColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_color, 0xFF00ffff));
		setProgressBackgroundColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_background_color, 0xFFff00ff));
		setProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_progress, 0.0f));
		// setMarkerProgress turns the marker on, so the marker_visible read must come after it to
		// have the last word.
		setMarkerProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0.0f));
		setWheelSize((int) attributes.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, DEFAULT_STROKE_WIDTH));
		mIsThumbEnabled = attributes.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true);
		mIsMarkerEnabled = attributes.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true);

		// Gravity
		mGravity = attributes.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);

		// Recycle
		attributes.recycle();

		// Must follow setWheelSize so the thumb radius tracks the stroke width read from
		// attributes.
		mThumbRadius = mCircleStrokeWidth * 2;

		// Initialize the paints
		updateBackgroundColor();
		// Rebuilding the paints applies the attribute stroke width that the earlier setter calls
		// could not see.
		updateMarkerColor();
		updateProgressColor();

		setBackgroundFillColor(Color.argb(0xFF, 0x6d, 0x6d, 0x6d));
		updateBackgroundFillColor();

		mIsInitializing = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All of our positions are using our internal coordinate system.
		// Instead of translating
		// them we let Canvas do the work for us.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

		// Draw the background
		canvas.drawCircle(mCircleBounds.centerX(), mCircleBounds.centerY(), mRadius, mBackgroundFillColorPaint);

		final float angle = getCurrentRotation();

		// Draw circle background outline
		if (!mOverrdraw) {
			// Android counts angles clockwise from three o'clock, so 270 is twelve o'clock; the
			// negative sweep runs counter-clockwise over the part not yet covered, e.g. progress
			// 0.25 gives angle 90 and a sweep of -270.
			canvas.drawArc(mCircleBounds, 270, -(360 - angle), false, mBackgroundColorPaint);
		}

		// Draw progress arc
		if (mOverrdraw) {
			// Progress past a full turn paints the whole ring in the progress color, and the
			// background ring above was skipped.
			canvas.drawArc(mCircleBounds, 270, 360, false, mProgressColorPaint);
		} else {
			canvas.drawArc(mCircleBounds, 270, angle, false, mProgressColorPaint);
		}

		// Draw the thumb marker
		if (mIsMarkerEnabled) {
			float thumbAngle = getMarkerRotation();
			canvas.save();
			// Subtracting 90 turns the three o'clock thumb point to twelve o'clock at marker 0, so
			// marker angles count from the top like the arc.
			canvas.rotate(thumbAngle - 90.0f);
			// Horizontal line through the thumb point, radial after rotation; each half is
			// mThumbRadius / 2 (integer division) times 1.4, so a radius of 20 gives 14 px per
			// side.
			canvas.drawLine((float) (mThumbPosX + (mThumbRadius / 2 * 1.4)), mThumbPosY, (float) (mThumbPosX - (mThumbRadius / 2 * 1.4)), mThumbPosY, mMarkerColorPaint);
			canvas.restore();
		}

		// Draw the thumb square
		if (isThumbEnabled()) {
			// rotate to the correct location
			// rotate the size since it looks better that way
			canvas.save();
			canvas.rotate(angle - 90.0f);
			// The extra 45 degree turn about the thumb point makes the square sit as a diamond.
			canvas.rotate(45.0f, mThumbPosX, mThumbPosY);
			// Half-side uses integer division: a thumb radius of 20 gives 6, a 12 px square.
			mSquareRect.left = mThumbPosX - (mThumbRadius / 3);
			mSquareRect.right = mThumbPosX + (mThumbRadius / 3);
			mSquareRect.top = mThumbPosY - (mThumbRadius / 3);
			mSquareRect.bottom = mThumbPosY + (mThumbRadius / 3);
			canvas.drawRect(mSquareRect, mThumbColorPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		// The main thing is to keep the progress bar in a square view.
		final int min = Math.min(widthSize, heightSize);

		// Width shrinks to the smaller side while the measured height stays as given; the spare
		// height is absorbed by the vertical inset.
		setMeasuredDimension(min, heightSize);

		// Lay out
		final float halfWidth = min * 0.5f;

		// A 300 px side with thumb radius 20 gives half-width 150 and radius 130.
		mRadius = halfWidth - mThumbRadius;
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
		double angle = 0.0;
		mThumbPosX = (float) (mRadius * Math.cos(angle));
		mThumbPosY = (float) (mRadius * Math.sin(angle));

		// One of these is always zero, since min equals one of the two sizes.
		final int diffWidth = widthSize - min;
		final int difHeight = heightSize - min;

		// Example: width 300, height 400 and centre gravity give insets 0 and 50, so the origin
		// moves to (150, 200).
		computeInsets(diffWidth, difHeight);
		mTranslationOffsetX = halfWidth + mHorizontalInset;
		mTranslationOffsetY = halfWidth + mVerticalInset;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;

			// set progress
			setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));

			// setMarkerProgress also enables the marker, so a restored view shows it whatever its
			// visibility was before.
			setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));

			// set progress color
			final int progressColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
			if (progressColor != mProgressColor) {
				mProgressColor = progressColor;
				updateProgressColor();
			}

			// set progress background color
			final int progressBackgroundColor = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
			if (progressBackgroundColor != mProgressBackgroundColor) {
				mProgressBackgroundColor = progressBackgroundColor;
				updateBackgroundColor();
			}

			// restore the superclass state
			super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVEDSTATE));
			return;
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Superclass state is nested under its own key so onRestoreInstanceState can hand it back
		// unchanged.
		bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE, super.onSaveInstanceState());
		bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
		bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
		bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
		bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
		return bundle;
	}

	@SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
		int absoluteGravity = mGravity;
		// Resolves START/END gravity against the current layout direction, which exists from API 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int layoutDirection = this.getLayoutDirection();
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity, layoutDirection);
		}

		// Missing or unknown gravity falls to centring; dx / 2 rounds down, so 101 gives 50.
		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			mHorizontalInset = 0;
			break;
		case Gravity.RIGHT:
			mHorizontalInset = dx;
			break;
		case Gravity.CENTER_HORIZONTAL:
		default:
			mHorizontalInset = dx / 2;
			break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			mVerticalInset = 0;
			break;
		case Gravity.BOTTOM:
			mVerticalInset = dy;
			break;
		case Gravity.CENTER_VERTICAL:
		default:
			mVerticalInset = dy / 2;
			break;
		}
	}

	private float getCurrentRotation() {
		return mProgress * 360f;
	}

	private float getMarkerRotation() {
		return mMarkerProgress * 360f;
	}

	private void setWheelSize(int wheelSize) {
		// Only stores the width; paints pick it up the next time an update method rebuilds them.
		mCircleStrokeWidth = wheelSize;
	}

	private void updateBackgroundColor() {
		// Update the paint
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);

		// When the color is changed we need to invalidate
		invalidate();
	}

	private void updateBackgroundFillColor() {
		mBackgroundFillColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundFillColorPaint.setColor(mBackgroundFillColor);

		// When the color is changed we need to invalidate
		invalidate();
	}
	
	private void updateMarkerColor() {
		// Update the paint
		mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The marker shares the progress background color and uses half the ring's stroke width,
		// rounded down.
		mMarkerColorPaint.setColor(mProgressBackgroundColor);
		mMarkerColorPaint.setStyle(Paint.Style.STROKE);
		mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);

		// When the color is changed we need to invalidate
		invalidate();
	}
	
	private void updateProgressColor() {
		// Update the paint
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);

		// When the color is changed we need to invalidate
		invalidate();
	}

	public float getMarkerProgress() {
		return mMarkerProgress;
	}

	public float getProgress() {
		return mProgress;
	}

	public int getProgressColor() {
		return mProgressColor;
	}

	public boolean isMarkerEnabled() {
		return mIsMarkerEnabled;
	}

	public boolean isThumbEnabled() {
		return mIsThumbEnabled;
	}

	public void setMarkerEnabled(boolean markerEnabled) {
		this.mIsMarkerEnabled = markerEnabled;
	}

	public void setMarkerProgress(float markerProgress) {
		this.mIsMarkerEnabled = true;
		this.mMarkerProgress = markerProgress;
	}

	public void setProgress(float progress) {
		// Exact float comparison; repeating the current value returns early without invalidating.
		if (progress == this.mProgress) {
			return;
		}

		// Exactly 1 keeps mProgress at 1 for a full 360 degree arc; the modulo below would turn it
		// into 0.
		if (progress == 1) {
			this.mOverrdraw = false;
			mProgress = 1;
		} else {
			// Above 1 the overdraw flag is set and only the fraction is kept, so 1.25 stores 0.25
			// while onDraw paints the full ring.
			this.mOverrdraw = progress >= 1;
			this.mProgress = progress % 1.0f;
		}

		if (!mIsInitializing) {
			invalidate();
		}
	}

	public void setProgressBackgroundColor(int progressBackgroundColor) {
		this.mProgressBackgroundColor = progressBackgroundColor;
		// The marker paint also takes this color, so both paints are rebuilt.
		updateMarkerColor();
		updateBackgroundColor();
	}

	public void setProgressColor(int progressColor) {
		this.mProgressColor = progressColor;
		updateProgressColor();
	}

	public void setThumbEnabled(boolean isThumbEnabled) {
		this.mIsThumbEnabled = isThumbEnabled;
	}
}
