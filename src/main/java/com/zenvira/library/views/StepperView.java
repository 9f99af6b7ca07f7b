/*
 * Steps through a list of label and value pairs with previous and next buttons beside a text
 * label. setLabelsAndValues loads both lists and resets the index to the first item. Button taps
 * move the index by one, wrapping at the ends while looping is on, which is the default. Each
 * change goes through refreshView, which rewrites the label and enables or dims the end buttons,
 * and then notifyListener, which reports the index. mCurrentIndex and mTotalItems are shared by
 * all of these methods.
 */
package com.zenvira.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A utility view that is used to emulate discrete stepper controls. Essentially
 * it is a view that has a multi-value picker with the standard next and previous
 * buttons to the right of the text.
 *
 */
public class StepperView extends RelativeLayout implements View.OnClickListener
{
    public static final String TAG = "StepperView";

    private Context mContext;
    private TextView mValueLabel;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;

    /**
     * Parallel lists: the same index gives a label and its value, and setLabelsAndValues only
     * fills them with arrays of equal length.
     */
    private ArrayList<String> mLabels;
    private ArrayList<Object> mValues;

    private OnStepperItemSelectedListener mSelectionListener;

    private int mCurrentIndex = 0;
    /**
     * Updated by setLabelsAndValues and clearData. It bounds every index check in this class.
     */
    private int mTotalItems;
    private boolean mLooping = true;

    public StepperView(Context context) {
        super(context);
        initCommon(context);
    }

    public StepperView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initCommon(context);
    }

    public StepperView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initCommon(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StepperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCommon(context);
    }

    private void initCommon(Context context)
    {
        mContext = context;
        mLooping = true;
        mLabels = new ArrayList<String>();
        mValues = new ArrayList<Object>();

        // Inflates the layout into this view; both buttons send clicks to onClick, which tells
        // them apart by comparing against these fields.
        LayoutInflater.from(mContext).inflate(R.layout.stepper_view, this);
        mValueLabel      = (TextView)findViewById(R.id.stepperValueLabel);
        mPreviousButton  = (ImageButton)findViewById(R.id.stepperPrevButton);
        mNextButton      = (ImageButton)findViewById(R.id.stepperNextButton);

        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == mPreviousButton)
        {
            onPreviousValue();
        }
        else if (v == mNextButton)
        {
            onNextValue();
        }
    }

    public void setOnItemSelectedListener(OnStepperItemSelectedListener listener)
    {
        mSelectionListener = listener;
    }

    public void setTextSize(float fontSize)
    {
        if (mValueLabel != null) {
            // The size is in raw pixels, not sp, so callers must convert scaled sizes themselves.
            mValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    public void setTextColor(int color)
    {
        if (mValueLabel != null) {
            mValueLabel.setTextColor(color);
        }
    }

    public void setTextTypeface(Typeface typeFace)
    {
        if (mValueLabel != null) {
            mValueLabel.setTypeface(typeFace);
        }
    }

    public void setNextButtonDrawable(Drawable buttonDrawable)
    {
        if (mNextButton != null && buttonDrawable != null) {
            mNextButton.setImageDrawable(buttonDrawable);
        }
    }

    public void setPreviousButtonDrawable(Drawable buttonDrawable)
    {
        if (mPreviousButton != null && buttonDrawable != null) {
            mPreviousButton.setImageDrawable(buttonDrawable);
        }
    }

    public void clearData()
    {
        if (mValues != null) mValues.clear();
        if (mLabels != null) mLabels.clear();

        if (mValueLabel != null) mValueLabel.setText("");
        // The count is reset before setCurrentIndex so the clamp sees an empty list; with zero
        // items the clamp yields -1, the getters return null from the empty lists and the listener
        // is not called.
        mTotalItems = 0;
        setCurrentIndex(0);
    }

    public Object getCurrentValue()
    {
        Object currentValue = null;
        if (mValues != null && !mValues.isEmpty()) {
            currentValue = mValues.get(mCurrentIndex);
        }
        return currentValue;
    }

    public String getCurrentLabel()
    {
        String currentLabel = null;
        if (mLabels != null && !mLabels.isEmpty()) {
            currentLabel = mLabels.get(mCurrentIndex);
        }
        return currentLabel;
    }

    /**
     * Set array of labels and values to display on the stepper. Both arrays
     * must be the same length or an exception will be thrown.
     * @param labels
     * @param values
     * @throws IllegalArgumentException
     */
    public void setLabelsAndValues(String[] labels, Object[] values) throws IllegalArgumentException
    {
        // The lengths are checked before the lists are touched, so a mismatched call throws and
        // leaves the previous items and index in place.
        if (labels.length != values.length) {
            String message = String.format(Locale.US, "The number of labels (%d) does not match the number of values (%d).", labels.length, values.length);
            throw new IllegalArgumentException(message);
        }

        mLabels.clear();
        mLabels.addAll(Arrays.asList(labels));

        mValues.clear();
        mValues.addAll(Arrays.asList(values));
        // The array elements are copied into the lists, so later changes to the arrays do not
        // reach the stepper.
        mTotalItems = mValues.size();

        // New data starts at the first item and reports it to the listener with userAction false.
        setCurrentIndex(0);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        // Looping decides whether the end buttons stay enabled, so the view is refreshed at once.
        refreshView();
    }

    public void setCurrentIndex(int index) {
        setCurrentIndex(index, false);
    }

    /**
     * Clamps rather than wraps, even when looping: with 5 items, 7 becomes 4 and -2 becomes 0.
     * userAction is passed through so the listener can tell code changes from button taps.
     */
    public void setCurrentIndex(int index, boolean userAction)
    {
        mCurrentIndex = index;
        if (mCurrentIndex >= mTotalItems) {
            mCurrentIndex = mTotalItems - 1;
        } else if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }

        refreshView();
        notifyListener(mCurrentIndex, userAction);
    }

    private void onPreviousValue()
    {
        // With looping on, stepping back from the first item wraps to the last, e.g. from 0 to 2
        // with 3 items.
        mCurrentIndex -= 1;

        if (mCurrentIndex < 0 && mLooping) {
            if (mLooping) {
                mCurrentIndex = mTotalItems - 1;
            } else {
                mCurrentIndex = 0;
            }
        }
        refreshView();
        notifyListener(mCurrentIndex, true);
    }

    private void onNextValue()
    {
        mCurrentIndex += 1;

        // With 3 items at index 2, next gives 3, which becomes 0 when looping or stays 2
        // otherwise.
        if (mCurrentIndex >= mTotalItems) {
            if (mLooping) {
                mCurrentIndex = 0;
            } else {
                mCurrentIndex = mTotalItems - 1;
            }
        }

        refreshView();
        notifyListener(mCurrentIndex, true);
    }

    private void refreshView()
    {
        // Set the text
        if (mValueLabel != null) {
            String label = getCurrentLabel();
            mValueLabel.setText(label);
        }

        // Enable or disable based on location
        if (mPreviousButton != null && mNextButton != null)
        {
            // At the first item the previous button is disabled and drawn at half alpha only when
            // looping is off; looping keeps both ends active.
            if (mCurrentIndex == 0) {
                mPreviousButton.setEnabled(mLooping);
                mPreviousButton.setAlpha(mLooping ? 1.f : .5f);
            } else {
                mPreviousButton.setEnabled(true);
                mPreviousButton.setAlpha(1.f);
            }
            // The comparison also holds for an empty list, where the index is -1 and the count
            // minus one is -1, so next is treated as being at the end.
            if (mCurrentIndex >= mTotalItems -1) {
                mNextButton.setEnabled(mLooping);
                mNextButton.setAlpha(mLooping ? 1.f : .5f);
            } else {
                mNextButton.setEnabled(true);
                mNextButton.setAlpha(1.f);
            }
        }

    }

    private void notifyListener(int index, boolean userAction)
    {
        if (mSelectionListener != null)
        {
            // An empty stepper sends no callbacks, so a listener never receives an index when
            // there are no items.
            if (mTotalItems > 0)
            {
                mSelectionListener.onStepperItemSelected(this, index, userAction);
            }
        }
    }



    /**
     * Called after each index change with the resulting index; userAction is true for button taps
     * and false for setCurrentIndex calls unless the caller passes true.
     */
    public interface OnStepperItemSelectedListener
    {
        public void onStepperItemSelected(StepperView stepperView, int index, boolean userAction);
    }
}
