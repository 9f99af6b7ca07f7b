/*
 * Inflates the logo_button layout, reads its attributes once at construction and places the logo
 * and label with RelativeLayout rules. setLogoAlign positions only the logo; setTextAlign sets the
 * label's gravity and, when the stored logo and text alignments match on one side, puts the label
 * beside the logo with a small margin.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.library.R;
import com.zenvira.library.Utils;

/**
 * Clickable View with logo and text. The logo and text can be aligned left,
 * right or centered through xml attributes or in code.
 */
public class LogoButton extends RelativeLayout {

	public static final String TAG = "LogoButton";
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_CENTER = 2;

	private Context mContext;
	private TextView mButtonTextView;
	private ImageView mLogoImageView;

	/**
	 * Stored alignments that setTextAlign reads to place the label; only the attribute path in
	 * initLogoButton writes them.
	 */
	private int mLogoAlign = ALIGN_LEFT;
	private int mTextAlign = ALIGN_CENTER;

	public LogoButton(Context context) {
		super(context);
		initLogoButton(context, null);
	}

	public LogoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLogoButton(context, attrs);
	}

	public LogoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLogoButton(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LogoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLogoButton(context, attrs);
	}

	private void initLogoButton(Context context, AttributeSet attrs) {
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.logo_button, this);

		mLogoImageView = (ImageView) findViewById(R.id.logoImage);
		mButtonTextView = (TextView) findViewById(R.id.buttonText);

		// A button created in code without attributes keeps the layout's defaults and is not made
		// clickable here.
		if (attrs != null) {
			TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.LogoButton, 0, 0);
			try {
				setClickable(true);

				boolean showLogo = a.getBoolean(R.styleable.LogoButton_showLogo, true);
				mLogoImageView.setVisibility(showLogo ? View.VISIBLE : View.GONE);

				// mLogoAlign is stored before setTextAlign runs, because the placement there
				// compares the two fields.
				mLogoAlign = a.getInteger(R.styleable.LogoButton_logoAlign, LogoButton.ALIGN_LEFT);
				setLogoAlign(mLogoAlign);

				Drawable drawable = a.getDrawable(R.styleable.LogoButton_logoSrc);
				mLogoImageView.setImageDrawable(drawable);

				String text = a.getString(R.styleable.LogoButton_text);
				mButtonTextView.setText(text);

				mTextAlign = a.getInteger(R.styleable.LogoButton_textAlign, LogoButton.ALIGN_CENTER);
				setTextAlign(mTextAlign);

				int textColor = a.getColor(R.styleable.LogoButton_textColor, 0xFFFFFFFF);
				mButtonTextView.setTextColor(textColor);

				// Read as an integer and applied only when positive, so 0 keeps the layout's size;
				// TextView.setTextSize(float) takes scaled pixels.
				int textSize = a.getInteger(R.styleable.LogoButton_textSize, 0);
				if (textSize > 0) {
					mButtonTextView.setTextSize(textSize);
				}
			} finally {
				a.recycle();
			}
		}
	}

	/**
	 * Does not update mLogoAlign. ALIGN_CENTER centres the logo horizontally.
	 */
	public void setLogoAlign(int align) {
		if (mLogoImageView != null) {
			// Any value other than the three constants adds no rule, leaving the logo at
			// RelativeLayout's default top-left place.
			RelativeLayout.LayoutParams params = newLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (align == ALIGN_LEFT) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (align == ALIGN_RIGHT) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (align == ALIGN_CENTER) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			mLogoImageView.setLayoutParams(params);
		}
	}

	public void setTextAlign(int align) {
		if (mButtonTextView != null && mLogoImageView != null) {

			if (align == ALIGN_LEFT) {
				mButtonTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			} else if (align == ALIGN_RIGHT) {
				mButtonTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			} else if (align == ALIGN_CENTER) {
				mButtonTextView.setGravity(Gravity.CENTER);
			}

			// Placement below follows the fields mLogoAlign and mTextAlign rather than the
			// argument, so a call from code only changes where the label sits if those fields
			// already match.
			RelativeLayout.LayoutParams params = newLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Example: both left puts the label right of the logo with a left margin of
			// Utils.getPixelsForDensity(mContext, 5.0f) cast to int; if they differ or both are
			// centred, the label fills the parent and relies on gravity alone.
			if (mLogoAlign == mTextAlign) {
				
				if (mTextAlign == LogoButton.ALIGN_RIGHT) {
					params.addRule(RelativeLayout.LEFT_OF, mLogoImageView.getId());
					params.rightMargin = (int)Utils.getPixelsForDensity(mContext, 5.0f);
				} else if (mTextAlign == LogoButton.ALIGN_LEFT) {
					params.addRule(RelativeLayout.RIGHT_OF, mLogoImageView.getId());
					params.leftMargin = (int)Utils.getPixelsForDensity(mContext, 5.0f);
				}
			}
			mButtonTextView.setLayoutParams(params);
		}
	}

	public void setText(String text) {
		if (mButtonTextView != null) {
			mButtonTextView.setText(text);
		}
	}

	public void setLogoResourceId(int resourceId) {
		if (mLogoImageView != null) {
			mLogoImageView.setImageResource(resourceId);
		}
	}

	private RelativeLayout.LayoutParams newLayoutParams(int width, int height) {
		// Inside this subclass LayoutParams resolves to RelativeLayout.LayoutParams, which
		// supports addRule.
		return new LayoutParams(width, height);
	}
}
