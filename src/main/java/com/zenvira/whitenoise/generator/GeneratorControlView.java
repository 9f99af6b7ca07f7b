/*
 * Edits one integer value through a seek bar, plus and minus buttons, a value label and a title
 * label on a single row. clamp keeps currentValue inside both the scale range (scaleMin..scaleMax)
 * and the value range (lowerBound..upperBound). Every change goes through applyValue, which posts
 * onValueChanged and calls updateViews to rebuild the seek bar max and progress, the labels and
 * the button states. Seek bar progress counts steps from scaleMin, optionally through an
 * exponential curve that gives low values more travel. Start and stop notifications bracket a drag
 * or a burst of clicks, a burst ending 300 ms after its last click; all listener calls are posted
 * to the handler made in initView.
 */
package com.zenvira.whitenoise.generator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvira.library.Utils;
import com.zenvira.whitenoise.library.AppResources;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Provides a custom control view that can be used to set a value using a SeekBar, PlusButton, and MinusButton control taking up one row.
 */

public class GeneratorControlView extends FrameLayout implements View.OnClickListener,
                                                                 SeekBar.OnSeekBarChangeListener
{
    public interface ValueChangeListener
    {
        void onValueChanged(GeneratorControlView controlView, int value, boolean fromUser);
        void onValueChangeStart(GeneratorControlView controlView);
        void onValueChangeStop(GeneratorControlView controlView);
    }

    private SeekBar seekBar;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private ViewGroup colorLabelGroup;
    private TextView valueLabel;
    private TextView label;

    /**
     * Created on the constructing thread, so every listener callback runs on that thread's looper,
     * even when triggered from the Timer thread.
     */
    private Handler handler;
    /**
     * At most one pending click-end timer; each click cancels the previous one and starts a new
     * one.
     */
    private Timer timer;
    /**
     * Copies installed on the seek bar the first time a color filter is applied; later filters are
     * set on these copies.
     */
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private ValueChangeListener valueChangeListener;

    /**
     * Set by the first button click of a burst. The timer clears it 300 ms after the last click,
     * or the end of a drag that cancels the timer.
     */
    private boolean valueChangePending;
    /**
     * With the defaults, clamp limits values to 20..100: 5 becomes 20 from the scale range, and
     * 30000 becomes 22050 from the scale range, then 100 from the value range.
     */
    private int lowerBound = 0;
    private int upperBound = 100;
    private int scaleMin = 20;
    private int scaleMax = 22050;
    private int currentValue = 100;
    /**
     * Used as a divisor in initView, onProgressChanged and updateViews, so zero throws
     * ArithmeticException.
     */
    private int stepInterval = 1;
    private String labelText = "Label";
    private String valueTextFormat = "%d Hz";
    /**
     * When true, valueTextFormat is shown as-is instead of being formatted with the value.
     */
    private boolean useStaticValueLabel = false;
    private boolean useExponentialScale = false;
    /**
     * The k in the normalize and denormalize formulas; larger values bend the mapping more.
     */
    private float exponentialCurve = 5.9f;
    private boolean enabled = true;
    private ColorFilter seekBarColorFilter = null;
    private boolean showIncrementButtons = true;
    private boolean showColorLabels = false;

    public GeneratorControlView(Context context)
    {
        super(context);
        initView(context);
    }

    public GeneratorControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public GeneratorControlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GeneratorControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context)
    {
        handler = new Handler();

        LayoutInflater.from(context).inflate(AppResources.LayoutRes.generator_control_view, this, true);

        seekBar = (SeekBar)findViewById(AppResources.IdRes.seekBar);

        if (seekBar != null)
        {
            // With the defaults this gives (22050 - 20) / 1 = 22030 steps.
            int max = (scaleMax - scaleMin) / stepInterval;
            seekBar.setMax(max);
            seekBar.setOnSeekBarChangeListener(this);
        }


        plusButton = (ImageButton)findViewById(AppResources.IdRes.plusButton);

        if (plusButton != null)
        {
            plusButton.setOnClickListener(this);
        }

        minusButton = (ImageButton)findViewById(AppResources.IdRes.minusButton);

        if (minusButton != null)
        {
            minusButton.setOnClickListener(this);
        }

        valueLabel = (TextView)findViewById(AppResources.IdRes.valueLabel);
        label = (TextView)findViewById(AppResources.IdRes.label);
        colorLabelGroup = (ViewGroup)findViewById(AppResources.IdRes.colorLabelGroup);

        // Runs after the child views are found so the labels, seek bar and buttons show the field
        // defaults at once.
        updateViews();
    }

    public void setOnValueChangeListener(ValueChangeListener listener)
    {
        valueChangeListener = listener;
        // Posts the current value with fromUser false, so a newly set listener learns the initial
        // state.
        notifyValueChanged(false);
    }

    public void setLabelText(String label)
    {
        labelText = label;
        updateViews();
    }

    public void setValueTextFormat(String format)
    {
        valueTextFormat = format;
        updateViews();
    }

    public void setSeekBarColorFilter(ColorFilter colorFilter)
    {
        seekBarColorFilter = colorFilter;
        updateViews();
    }

    /**
     * Every call posts onValueChanged, even from setCurrentValue, where notify becomes fromUser
     * false. The posted runnable reads currentValue when it runs, so rapid changes can report the
     * latest value more than once.
     */
    private void applyValue(int value, boolean notify)
    {
        currentValue = clamp(value);
        notifyValueChanged(notify);
        updateViews();
    }

    public void setCurrentValue(int value)
    {
        applyValue(value, false);
    }

    public void setShowIncrementButtons(boolean shouldShow)
    {
        showIncrementButtons = shouldShow;

        if (plusButton != null && minusButton != null)
        {
            // INVISIBLE keeps the buttons' space, so hiding them does not shift the row's layout.
            final int visible = ((showIncrementButtons) ? View.VISIBLE : View.INVISIBLE);
            plusButton.setVisibility(visible);
            minusButton.setVisibility(visible);
        }
    }

    /**
     * The scale range is applied first and the value range second, so when the two ranges do not
     * overlap the value range wins.
     */
    private int clamp(int value)
    {
        int newValue = value;
        if (value > scaleMax)
        {
            newValue = scaleMax;
        }
        else if (value < scaleMin)
        {
            newValue = scaleMin;
        }

        value = newValue;

        if (value > upperBound)
        {
            newValue = upperBound;
        }
        else if (value < lowerBound)
        {
            newValue = lowerBound;
        }

        return newValue;
    }

    public int getCurrentValue()
    {
        return currentValue;
    }

    /**
     * Under the exponential scale this returns the seek bar's linear position, not the stored
     * value: with the defaults and k 5.9, a value of 1000 maps to about 10640, near the middle of
     * 20..22050.
     */
    public int getNormalizedValue()
    {
        if (useExponentialScale)
        {
            return normalize(currentValue);
        }

        // no exponential curve, just return the current value.
        return currentValue;
    }

    /**
     * Only redraws; currentValue is not re-clamped into the new range until the next change.
     */
    public void setScaleRange(int minValue, int maxValue)
    {
        if (minValue > maxValue)
        {
            throw new IllegalArgumentException(String.format(Locale.US, "Min value of %d must not be greater than max value of %d", minValue, maxValue));
        }

        scaleMin = minValue;
        scaleMax = maxValue;
        updateViews();
    }

    public void setValueRange(int minValue, int maxValue)
    {
        if (minValue > maxValue)
        {
            throw new IllegalArgumentException(String.format(Locale.US, "Min value of %d must not be greater than max value of %d", minValue, maxValue));
        }

        lowerBound = minValue;
        upperBound = maxValue;
        updateViews();
    }

    public void setStepInterval(int value)
    {
        stepInterval = value;
        updateViews();
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        super.setEnabled(isEnabled);
        enabled = isEnabled;
        updateViews();
    }

    public void setShowColorLabels(boolean isShown)
    {
        showColorLabels = isShown;
        updateViews();
    }

    public void setUseStaticValueLabel(boolean useStaticValueLabel)
    {
        this.useStaticValueLabel = useStaticValueLabel;
        updateViews();
    }

    public void setUseExponentialScale(boolean useExponentialScale)
    {
        this.useExponentialScale = useExponentialScale;
        updateViews();
    }

    public void setExponentialCurve(float exponentialCurve)
    {
        this.exponentialCurve = exponentialCurve;
        updateViews();
    }

    /**
     * Maps a linear position to a value with c = (e^(k*x) - 1) / (e^k - 1), where x is the
     * position's fraction of the scale. With the defaults, the middle position 11035 gives x = 0.5
     * and c ≈ 0.0497, so about 1116.
     */
    private int denormalize(float value)
    {
        final double curve = exponentialCurve;
        double b = Math.exp(curve);
        double normalized = (value - scaleMin) / (scaleMax - scaleMin);
        double c = (Math.exp(normalized*curve) - 1)/(b - 1);
        return (int)Math.round(scaleMin + ((scaleMax-scaleMin)*c));
    }

    /**
     * Inverse of denormalize: a value goes back to its linear position through log(1 + x*(e^k -
     * 1)) / k, the fraction then scaled onto scaleMin..scaleMax.
     */
    private int normalize(float value)
    {
        final double curve = exponentialCurve;
        double normalized = (value - scaleMin) / (scaleMax - scaleMin);
        double b = Math.exp(curve);
        return (int)Math.round(scaleMin + (scaleMax-scaleMin)*(Math.log(1 + normalized*(b-1))/curve));
    }

    /**
     * Synchronized with the timer task so that a click and the end of a burst never interleave.
     * Only the first click of a burst posts onValueChangeStart.
     */
    @Override
    public synchronized void onClick(View v)
    {
        if (!valueChangePending)
        {
            notifyChangeStart();
            valueChangePending = true;
        }

        final int id = v.getId();
        if (id == AppResources.IdRes.plusButton)
        {
            // Bounded here by scaleMax only; applyValue's clamp also applies upperBound, e.g. 99 +
            // 5 with an upperBound of 100 ends at 100.
            int intValue = Math.min(currentValue + stepInterval, scaleMax);
            applyValue(intValue, true);
        }
        else if (id == AppResources.IdRes.minusButton)
        {
            int intValue = Math.max(currentValue - stepInterval, scaleMin);
            applyValue(intValue, true);
        }

        scheduleClickEnd();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            // Progress counts steps from scaleMin, e.g. step 10 and progress 3 give 20 + 30 = 50.
            int valueOfProgress = scaleMin + (progress * stepInterval);

            if (useExponentialScale)
            {
                valueOfProgress = denormalize(valueOfProgress);
            }

            // align the value with the step interval.
            int alignWithStep = (valueOfProgress / stepInterval) * stepInterval;
            applyValue(Math.round(alignWithStep), true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Drag start and stop post the same start and stop callbacks as a click burst.
        notifyChangeStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        notifyChangeStop();
    }

    private void notifyChangeStart()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (valueChangeListener != null)
                {
                    valueChangeListener.onValueChangeStart(GeneratorControlView.this);
                }
            }
        });
    }

    /**
     * Synchronized to share the lock that onClick and the timer task hold.
     */
    private synchronized void notifyChangeStop()
    {
        // Also ends a pending click burst, whose timer is cancelled here.
        cancelTimer();
        valueChangePending = false;

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (valueChangeListener != null)
                {
                    valueChangeListener.onValueChangeStop(GeneratorControlView.this);
                }
            }
        });
    }

    private void notifyValueChanged(final boolean fromUser)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (valueChangeListener != null)
                {
                    valueChangeListener.onValueChanged(GeneratorControlView.this, currentValue, fromUser);
                }
            }
        });
    }

    /**
     * The timer task runs on the Timer's own thread; notifyChangeStop posts the callback back to
     * the handler's thread.
     */
    private void scheduleClickEnd()
    {
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs under the same lock as onClick, so a click and the stop never interleave.
                synchronized (GeneratorControlView.this)
                {
                    if (valueChangePending)
                    {
                        notifyChangeStop();
                        valueChangePending = false;
                    }
                }
            }
        }, 300);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void updateViews()
    {
        int value = getCurrentValue();

        if (seekBar != null)
        {
            // The max and progress are recomputed on every update because scale range, step and
            // curve can all change. For example, a value of 1000 with step 1 gives progress 980 on
            // the linear scale and about 10621 on the exponential one.
            int max = (scaleMax - scaleMin) / stepInterval;
            seekBar.setMax(max);

            int toProgress = (useExponentialScale ? normalize(currentValue) : currentValue);

            int newProgress = (toProgress - scaleMin) / stepInterval;
            // setProgress is called only when the progress differs, so repeated updates don't
            // re-set the same position.
            if (newProgress != seekBar.getProgress())
            {
                seekBar.setProgress(newProgress);
            }

            tintSeekBar(seekBar, seekBarColorFilter);
            seekBar.setEnabled(enabled);
        }

        if (valueLabel != null)
        {
            if (!useStaticValueLabel)
            {
                // The format receives the value as its integer argument, e.g. "%d Hz" with 440
                // gives "440 Hz".
                String valueString = String.format(Locale.US, valueTextFormat, value);
                valueLabel.setText(valueString);
            }
            else
            {
                valueLabel.setText(valueTextFormat);
            }
        }

        if (label != null)
        {
            label.setText(labelText);
        }

        if (colorLabelGroup != null)
        {
            colorLabelGroup.setVisibility(showColorLabels ? View.VISIBLE : View.GONE);
        }

        // Each button is disabled at whichever edge is tighter; with the defaults, plus turns off
        // at 100 because upperBound is 100, well below scaleMax.
        setButtonEnabled(plusButton, enabled && (value < scaleMax && value < upperBound));
        setButtonEnabled(minusButton, enabled && (value > scaleMin && value > lowerBound));
    }

    private void setButtonEnabled(ImageButton button, boolean enable)
    {
        if (button != null)
        {
            button.setEnabled(enable);
            // Disabled buttons are also drawn at half alpha.
            button.setAlpha(enable ? 1.0f : 0.5f);
        }
    }

    private void tintSeekBar(SeekBar seekBar, ColorFilter filter)
    {
        // A null filter leaves any earlier tint in place instead of clearing it.
        if (seekBar == null || filter == null)
        {
            return;
        }

        // tinting is only applied on LOLLIPOP and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        // The copies are made once, only when the seek bar has both a thumb and a progress
        // drawable; otherwise no tint is applied.
        if (thumbDrawable == null || progressDrawable == null)
        {
            Drawable baseThumb = seekBar.getThumb();
            Drawable baseProgress = seekBar.getProgressDrawable();

            if (baseThumb == null || baseProgress == null)
            {
                return;
            }

            thumbDrawable = Utils.mutableCopy(baseThumb);
            progressDrawable = Utils.mutableCopy(baseProgress);

            seekBar.setThumb(thumbDrawable);
            seekBar.setProgressDrawable(progressDrawable);
        }

        if (thumbDrawable != null && progressDrawable != null)
        {
            thumbDrawable.setColorFilter(filter);
            progressDrawable.setColorFilter(filter);
        }
    }
}
