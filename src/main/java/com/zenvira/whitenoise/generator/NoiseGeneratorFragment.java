/*
 * Shows three sliders for noise color, low cut and high cut, restores their values from AppPrefs,
 * saves each change the user makes, and turns the current values into a GeneratorConfig for the
 * SoundGenerator. onCreateView sets up the sliders, onViewCreated colors the labels and refreshes
 * them, and the slider callbacks save values and keep the two cut ranges from crossing.
 * buildSettings reads the sliders, or the saved values when a slider field is null. The keys
 * "genNoiseColor", "genLowCut" and "genHighCut" use the defaults 50, 20 and 22000 wherever they
 * are read or reset.
 */
package com.zenvira.whitenoise.generator;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvira.library.Utils;
import com.zenvira.library.helpers.GAHelper;
import com.zenvira.whitenoise.library.AppResources;

/**
 * Displays and controls the noise generator settings (color, low cut and high cut).
 */
public class NoiseGeneratorFragment extends GeneratorBaseFragment {

    private GeneratorControlView colorView;
    private GeneratorControlView lowCutView;
    private GeneratorControlView highCutView;



    /**
     * Stores the two flags in the argument bundle under "show_audio_view" and "show_tips_view", so
     * code reading the arguments must use those exact keys.
     */
    public static NoiseGeneratorFragment newInstance(boolean showAudioView, boolean showTipsView) {

        Bundle args = new Bundle();
        args.putBoolean("show_audio_view", showAudioView);
        args.putBoolean("show_tips_view", showTipsView);

        NoiseGeneratorFragment fragment = new NoiseGeneratorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //region Base Fragment Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutRes.generator_noise, container, false);

        AppPrefs prefs = AppPrefs.getInstance(getActivity());
        // One variable is reused to carry each slider's saved value in turn.
        int value = 0;

        colorView = (GeneratorControlView) view.findViewById(AppResources.IdRes.colorWidget);
        if(colorView != null) {
            colorView.setOnValueChangeListener(this);
            colorView.setScaleRange(0, 100);
            colorView.setValueRange(0, 100);
            colorView.setStepInterval(1);
            colorView.setLabelText(getString(AppResources.StringRes.generator_sound_color));
            colorView.setUseStaticValueLabel(true);

            // Color names are drawn only when Utils.isScreenWidthAtLeast reports a width of at
            // least 320.
            boolean drawColorNames = Utils.isScreenWidthAtLeast(getActivity(), 320f);
            colorView.setShowColorLabels(drawColorNames);

            // The default of 50 is the slider midpoint, which toGainDb maps to 0 dB.
            value = prefs.getInt("genNoiseColor", 50);
            colorView.setCurrentValue(value);
        }

        lowCutView = (GeneratorControlView) view.findViewById(AppResources.IdRes.lowCutWidget);
        if(lowCutView != null) {

            lowCutView.setOnValueChangeListener(this);
            lowCutView.setScaleRange(20, 22000);
            lowCutView.setValueRange(20, 22000);
            lowCutView.setStepInterval(10);
            lowCutView.setLabelText(getString(AppResources.StringRes.generator_low_cut));
            lowCutView.setValueTextFormat(getString(AppResources.StringRes.generator_frequency_value_format));
            // Both cut sliders use the same 20 to 22000 scale and exponential curve, so their
            // positions can be compared when each one bounds the other.
            lowCutView.setUseExponentialScale(true);
            lowCutView.setExponentialCurve(5.9f);
            lowCutView.setShowColorLabels(false);

            value = prefs.getInt("genLowCut", 20);
            lowCutView.setCurrentValue(value);
        }

        highCutView = (GeneratorControlView) view.findViewById(AppResources.IdRes.highCutWidget);
        if(highCutView != null) {

            highCutView.setOnValueChangeListener(this);
            highCutView.setScaleRange(20, 22000);
            highCutView.setValueRange(20, 22000);
            highCutView.setCurrentValue(22000);
            highCutView.setStepInterval(10);
            highCutView.setUseExponentialScale(true);
            highCutView.setExponentialCurve(5.9f);
            highCutView.setLabelText(getString(AppResources.StringRes.generator_high_cut));
            highCutView.setValueTextFormat(getString(AppResources.StringRes.generator_frequency_value_format));
            highCutView.setShowColorLabels(false);

            value = prefs.getInt("genHighCut", 22000);
            highCutView.setCurrentValue(value);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView has returned the view, so getView() in updateLabelColors
        // and refreshWidgets is non-null and the restored slider values are already set.
        updateLabelColors();
        refreshWidgets();
    }

    @Override
    public void onStart() {
        super.onStart();

        GAHelper.sendView("Generator: Noise");
    }

    /**
     * Tints the five color-name labels with the matching GeneratorColors values; any label that is
     * absent from the layout is skipped.
     */
    private void updateLabelColors() {

        View view = getView();
        if(view == null)
            return;

        TextView brownLabel = (TextView) view.findViewById(AppResources.IdRes.brownLabel);
        if(brownLabel != null) {
            brownLabel.setTextColor(GeneratorColors.getBrownColor());
        }

        TextView pinkLabel = (TextView) view.findViewById(AppResources.IdRes.pinkLabel);
        if(pinkLabel != null) {
            pinkLabel.setTextColor(GeneratorColors.getPinkColor());
        }

        TextView whiteLabel = (TextView) view.findViewById(AppResources.IdRes.whiteLabel);
        if(whiteLabel != null) {
            whiteLabel.setTextColor(GeneratorColors.getWhiteColor());
        }

        TextView blueLabel = (TextView) view.findViewById(AppResources.IdRes.blueLabel);
        if(blueLabel != null) {
            blueLabel.setTextColor(GeneratorColors.getBlueColor());
        }

        TextView violetLabel = (TextView) view.findViewById(AppResources.IdRes.violetLabel);
        if(violetLabel != null) {
            violetLabel.setTextColor(GeneratorColors.getVioletColor());
        }
    }

    @Override
    protected void setControlsEnabled(boolean enabled) {

        // Returns early when there is no view, even if the slider fields still point at sliders
        // from an earlier view.
        View view = getView();
        if(view == null)
            return;

        if(colorView != null)
            colorView.setEnabled(enabled);

        if(lowCutView != null)
            lowCutView.setEnabled(enabled);

        if(highCutView != null)
            highCutView.setEnabled(enabled);
    }

    @Override
    public void applyState(SoundGenerator generator, boolean preview, boolean isPlaying) {
        super.applyState(generator, preview, isPlaying);

        // A preview gets no preset image or filter. Otherwise the preset image and a multiply
        // color filter are attached.
        generator.applySettings(buildSettings(preview, !preview, isPlaying));
    }

    @Override
    public void resetSettings(SoundGenerator generator) {
        super.resetSettings(generator);

        // Controls are enabled again before the defaults are written, so the user can move them
        // right after a reset.
        setControlsEnabled(true);

        AppPrefs prefs = AppPrefs.getInstance(getActivity());
        if(colorView != null) {
            colorView.setCurrentValue(50);
            prefs.setInt("genNoiseColor", 50);
        }

        if(lowCutView != null) {
            // The range goes back to the full 20 to 22000 before the default is set, because an
            // earlier drag of the other slider may have narrowed it so the default no longer fits.
            lowCutView.setValueRange(20, 22000);
            lowCutView.setCurrentValue(20);
            prefs.setInt("genLowCut", 20);
        }

        if(highCutView != null) {
            highCutView.setValueRange(20, 22000);
            highCutView.setCurrentValue(22000);
            prefs.setInt("genHighCut", 22000);
        }

        // Narrows the ranges again around the new defaults and updates the color label and tint.
        refreshWidgets();
    }

    @Override
    public GeneratorConfig buildSettings(boolean preview, boolean changePreset, boolean isPlaying) {

        AppPrefs prefs = AppPrefs.getInstance(getContext());

        float gain = 0;

        // Uses the live slider value when the view exists; otherwise it falls back to the saved
        // value, so settings can still be built with no UI.
        if(colorView != null) {
            int progress = colorView.getCurrentValue();
            gain = toGainDb(progress);
        } else
            gain = toGainDb(prefs.getInt("genNoiseColor", 50));

        int lowCut = 20;
        if(lowCutView != null) {
            lowCut = lowCutView.getCurrentValue();
        } else
            lowCut = prefs.getInt("genLowCut", 20);

        int highCut = 22000;
        if(highCutView != null) {
            highCut = highCutView.getCurrentValue();
        } else
            highCut = prefs.getInt("genHighCut", 22000);

        GeneratorConfig cfg = createSettings(0, preview);
        cfg.setGain(gain);
        cfg.setLowPass(lowCut);
        cfg.setHighPass(highCut);
        cfg.setAutoPlay(isPlaying);

        // getNoiseColor returns 0 when there is no color slider, so the tint is 0 in that case.
        int color = getNoiseColor();
        cfg.setTintColor(color);

        // Only when changePreset is set are the preset image and a MULTIPLY filter in the noise
        // color attached; applyState passes !preview here.
        if(changePreset) {
            cfg.setImageName("noise_white");
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            cfg.setColorFilter(filter);
        }
        return  cfg;
    }
    //endregion

    //region Slider Events
    @Override
    public void onValueChangeStart(GeneratorControlView view) {
        super.onValueChangeStart(view);
    }

    @Override
    public void onValueChanged(GeneratorControlView view, int progress, boolean fromUser) {
        super.onValueChanged(view, progress, fromUser);

        // Values set in code also fire this callback; only drags by the user are saved and allowed
        // to move the other slider's range.
        if(!fromUser)
            return;

        AppPrefs prefs = AppPrefs.getInstance(getActivity());

        String key = null;
        if(view == colorView) {

            key = "genNoiseColor";

        } else if(view == lowCutView) {

            view.setCurrentValue(progress);

            // The low cut becomes the high cut's new minimum; for example, dragging the low cut to
            // 500 limits the high cut to 500 to 22000.
            highCutView.setValueRange(progress, 22000);

            key = "genLowCut";

        } else if(view == highCutView) {

            view.setCurrentValue(progress);

            // The high cut becomes the low cut's new maximum, so the two values cannot cross.
            lowCutView.setValueRange(20, progress);

            key = "genHighCut";
        }

        // key stays null when the view is not one of the three sliders, and then nothing is saved.
        if(key != null && key.length() > 0)
            prefs.setInt(key, progress);

        refreshWidgets();
    }

    @Override
    public void onValueChangeStop(GeneratorControlView view) {
        super.onValueChangeStop(view);
    }

    /**
     * Updates the color slider's value text to the color name for its gain and tints its seek bar
     * with SRC_IN, so only the bar's drawn pixels take the color.
     */
    private void refreshWidgets() {

        if(colorView != null) {

            float gain = toGainDb(colorView.getCurrentValue());

            String valueText = GeneratorColors.getColorLabel(getResources(), gain);
            colorView.setValueTextFormat(valueText);

            int color = getNoiseColor();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            colorView.setSeekBarColorFilter(filter);
        }

        // Keep the low cut below the high cut and vice versa
        if(lowCutView != null && highCutView != null) {
            // For example, a low cut of 200 and a high cut of 8000 give ranges of 20 to 8000 and
            // 200 to 22000.
            lowCutView.setValueRange(20, highCutView.getCurrentValue());
            highCutView.setValueRange(lowCutView.getCurrentValue(), 22000);
        }
    }

    private int getNoiseColor() {

        int color = 0;
        if(colorView != null) {
            // The gain is cut to one decimal, rounding toward zero, before the color lookup:
            // progress 63 gives 1.56 dB, then 15.6, then 15, then 1.5; progress 37 gives -1.5.
            float newGain = ((int)(toGainDb(colorView.getCurrentValue()) * 10.0f)) / 10.0f;
            SoundGenerator gen = SoundGenerator.getInstance(getActivity());
            color = gen.getColorForFrequency(0, newGain);
        }

        return color;
    }

    // Maps slider progress (0-100) to a gain in dB, clamped to +/-6
    private float toGainDb(int progress) {
        // The 12 dB span is spread across 0 to 100, so progress 75 gives (25 / 100) * 12 = 3.0 dB;
        // the clamps only apply to progress outside 0 to 100.
        float gain = (((float)progress - 50.0f) / 100.0f) * 2.0f * 6.0f;
        if(gain > 6.0f)
            gain = 6.0f;

        if(gain < -6.0f)
            gain = -6.0f;

        return gain;
    }
    //endregion
}
