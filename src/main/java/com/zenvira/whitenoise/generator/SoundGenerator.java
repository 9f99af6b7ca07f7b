/*
 * Turns generator settings for noise, binaural-style beat and pure tone into playable sounds and
 * into rendered sound files, and maps a frequency or gain value onto a display colour. A single
 * shared instance keeps the beat-band table, the listener list and the colour stops. play() builds
 * a SoundInfo and hands it straight to WhiteNoiseEngine. generate() clamps the config, renders to
 * a temporary file through GeneratorNative, moves the file into place, and reports back to
 * listeners through a Handler message. Volume fades run on a Timer whose ticks share this object's
 * monitor with stopFade().
 */
package com.zenvira.whitenoise.generator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvira.library.Log;
import com.zenvira.library.Profiler;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.library.AppResources;
import com.zenvira.whitenoise.library.SoundInfoUtils;
import com.zenvira.whitenoise.library.WhiteNoiseEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SoundGenerator {

    /**
     * Created lazily by getInstance(); after that, every caller gets the same object, whatever
     * context it passes.
     */
    private static SoundGenerator instance;

    private Context context;
    /**
     * Set before the work is posted and cleared on every exit path of that work, so a second
     * generate() call made while one is pending is dropped rather than queued.
     */
    private boolean generating = false;
    private Resources resources;
    /**
     * Nulls are refused by addListener(), but the same listener can be added twice and would then
     * be notified twice.
     */
    private ArrayList<GenerationListener> listeners;
    /**
     * Six Bundles filled once by initBands(), in ascending frequency order; findBeatBand() returns
     * the first match, so the order matters only if ranges overlap.
     */
    private ArrayList<Bundle> beatBands;
    /**
     * Serialises the body of generation runs; it is separate from the monitor on this object that
     * the fade methods use.
     */
    private final Object lock = new Object();

    /**
     * Parallel lists: colors.get(i) belongs to colorStops.get(i), and loadColorStops() refills
     * both together before each lookup.
     */
    private ArrayList<Integer> colors;
    private ArrayList<Float> colorStops;
    private boolean interpolateColors;

    /**
     * Zero means no fade is active; a fade tick that sees zero returns without touching the
     * volume.
     */
    private long fadeStartTime;
    private Timer fadeTimer;

    /**
     * Keeps the application context so the singleton does not hold an Activity, but reads
     * Resources from the context it was given; the beat bands are built here because their titles
     * come from those resources.
     */
    private SoundGenerator(Context context) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
        this.listeners = new ArrayList<>();
        this.beatBands = new ArrayList<>();
        this.colors = new ArrayList<>();
        this.colorStops = new ArrayList<>();
        this.interpolateColors = false;

        this.initBands();
    }

    /**
     * Synchronised so two threads cannot both see null and build two instances; the context
     * argument is ignored once the instance exists.
     */
    public static synchronized SoundGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new SoundGenerator(context);
        }

        return instance;
    }

    /**
     * Both callbacks get the same config object; onGenerationEnd is delivered through the Handler
     * created in generate(), on that Handler's thread.
     */
    public interface GenerationListener {
        void onGenerationStart(SoundGenerator generator, GeneratorConfig config);
        void onGenerationEnd(SoundGenerator generator, GeneratorConfig config);
    }

    public void addListener(GenerationListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public boolean removeListener(GenerationListener listener) {
        if (listener != null) {
            return this.listeners.remove(listener);
        }
        return false;
    }

    /**
     * Linear scan over inclusive [minfrequency, maxfrequency] ranges; for example 12 Hz falls in
     * the 11-13 band, while 0 or 51 match nothing and give null.
     */
    public Bundle findBeatBand(int hz) {
        for (int i = 0; i < this.beatBands.size(); i++) {
            Bundle band = this.beatBands.get(i);
            int max = band.getInt("maxfrequency");
            int min = band.getInt("minfrequency");
            if (hz <= max && hz >= min) {
                return band;
            }
        }

        return null;
    }

    /**
     * An empty string stands for a frequency outside every band, so callers never receive null
     * from this method.
     */
    public String getBandTitle(int hz) {
        Bundle band = this.findBeatBand(hz);
        if (band == null) {
            return "";
        }
        return band.getString("title");
    }

    public String getBandDescription(int hz) {
        Bundle band = this.findBeatBand(hz);
        if (band == null) {
            return "";
        }
        return band.getString("description");
    }

    /**
     * The config is used as given, without clampConfig(); the scene plays from the SoundInfo
     * without any call to generate().
     */
    public void play(GeneratorConfig config) {
        // Cancels any running fade and restores the volume to 1, so a fade begun by
        // stopPlaying(true) cannot mute the new scene.
        stopFade();
        SoundInfo sound = buildSoundInfo(config);
        if (sound != null) {
            SoundScene scene = new SoundScene(sound);
            WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this.context);
            engine.playScene(scene, false);
        }
    }

    /**
     * Regenerates the sound from the given settings; see generate.
     */
    public void applySettings(GeneratorConfig config) {
        generate(config);
    }

    public boolean isPlaying() {
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this.context);
        return engine.isPlaying();
    }

    /**
     * Does nothing when the engine reports that it is not playing; with fade set, the engine is
     * stopped by the last fade tick rather than here.
     */
    public void stopPlaying(boolean fade) {
        if (isPlaying()) {
            if (fade) {
                this.fadeVolume(0.2f);
            } else {
                WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this.context);
                engine.stop();
            }
        }
    }

    /**
     * Lowers the volume linearly by one unit for every duration seconds of wall-clock time,
     * ticking every 16 ms from no delay. Starting from volume 1 with duration 0.2, the volume is
     * 0.5 at 0.1 s and reaches 0 at 0.2 s, about a dozen ticks.
     */
    private synchronized void fadeVolume(final float duration) {
        stopFade();

        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this.context);
        // Read after stopFade() has set the volume back to 1, so the fade starts from whatever the
        // engine reports after that reset.
        final float startVolume = engine.getVolume();
        fadeTimer = new Timer();
        fadeStartTime = System.currentTimeMillis();
        fadeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A tick runs under the same lock as stopFade(); one that stopFade() ended while
                // it waited (fadeStartTime back at 0) leaves the next scene alone.
                synchronized (SoundGenerator.this) {
                    if (fadeStartTime == 0) return;
                    float elapsed = (System.currentTimeMillis() - fadeStartTime) / 1000.0f;
                    // Based on elapsed time rather than on a count of ticks, so late or skipped
                    // Timer runs do not slow the fade down.
                    float newVolume = startVolume - (elapsed / duration);
                    if (newVolume < 0) newVolume = 0;
                    else if (newVolume > 1) newVolume = 1;

                    engine.setVolume(newVolume);
                    // Stops the engine, then cancels this same Timer from inside its own task and
                    // puts the volume back to 1 for the next playback.
                    if (newVolume <= 0) {
                        engine.stop();
                        stopFade();
                    }
                }
            }
        }, 0, 16);
    }

    /**
     * Safe to call when no fade is running; it always resets the volume to 1, even without a timer
     * to cancel.
     */
    private synchronized void stopFade() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }

        fadeStartTime = 0;
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this.context);
        engine.setVolume(1);
    }

    /**
     * Returns null only for a null config; an unknown type still gives a SoundInfo, holding only
     * the new-sound defaults and any filename.
     */
    private SoundInfo buildSoundInfo(GeneratorConfig config) {
        if (config != null) {
            // A fresh SoundInfo is created on each call, so play() and generate() each get their
            // own dictionary.
            SoundInfo sound = SoundInfoUtils.createNewSound(this.context, "generator");

            String filename = config.getFileName();
            if (filename != null && filename.length() > 0) {
                sound.getDict().put("filename", filename);
            }

            // Type codes used throughout: 0 is noise, 1 is beat, 2 is tone.
            if (config.getType() == 0) { // noise
                float gain = config.getGain();
                int lp = config.getLowPass();
                int hp = config.getHighPass();
                String color = GeneratorColors.getColorLabel(this.resources, gain);
                String title = String.format(this.resources.getString(AppResources.StringRes.generator_noise_title_format), color);
                // Puts the low-pass value first, so a config with a low pass of 20 and a high pass
                // of 22000 reads as the colour label followed by "20-22000 Hz".
                String desc = color + " " + lp + "-" + hp + " Hz";

                sound.getDict().put("label", title);
                sound.getDict().put("description", desc);
                sound.getDict().put("generatorType", config.getTypeName());
                sound.getDict().put("generatorRawColor", config.getTintColor());
                sound.getDict().put("generatorColor", color);
                sound.getDict().put("generatorLowPass", lp);
                sound.getDict().put("generatorHighPass", hp);

            } else if (config.getType() == 1) { // beat
                int band = config.getBeat();
                int center = config.getTone();
                String beat = this.getBandTitle(band);
                String desc = this.getBandDescription(band);
                String title = String.format(this.resources.getString(AppResources.StringRes.generator_title_beat_format), beat);

                sound.getDict().put("label", title);
                sound.getDict().put("description", desc);
                sound.getDict().put("generatorType", config.getTypeName());
                sound.getDict().put("generatorTone", center);
                sound.getDict().put("generatorBeat", band);
            } else if (config.getType() == 2) { // tone
                int tone = config.getTone();
                String title = String.format(this.resources.getString(AppResources.StringRes.generator_title_tone_format), tone);
                String desc = String.format(this.resources.getString(AppResources.StringRes.generator_tone_tip), tone);

                sound.getDict().put("label", title);
                sound.getDict().put("description", desc);
                sound.getDict().put("generatorType", config.getTypeName());
                sound.getDict().put("generatorTone", tone);
            }

            return sound;
        }

        return null;
    }

    /**
     * Notifies listeners at once, then posts the work to a Handler bound to the calling thread's
     * Looper, so the rendering itself runs later on that same thread. Every path through the work,
     * success or failure, posts the config back so onGenerationEnd follows onGenerationStart; an
     * error code of -1 marks a failure and 0 marks success.
     */
    public void generate(final GeneratorConfig config) {
        if (config == null) return;

        // Checked before notifyStart(), so a rejected request produces no listener callbacks at
        // all.
        if (this.generating) {
            Log.d("WhiteNoiseGenerator", "Ignoring generate request, already busy.");
            return;
        }

        this.generating = true;
        this.notifyStart(config);
        // The Handler(Callback) constructor takes the current thread's Looper, so generate() must
        // be called from a thread that has one.
        final Handler handler = new Handler(new NotifyCallback());
        Runnable work = new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    // Runs before buildSoundInfo(), so the titles and dictionary values match the
                    // values actually rendered; after clamping, any beat value from 1 to 50 always
                    // finds a band.
                    clampConfig(config);

                    String dir = config.getDirectory();
                    if (dir == null || dir.length() == 0) {
                        Log.e("WhiteNoiseGenerator", "Invalid file path provided in GeneratorConfig.");
                        generating = false;
                        config.setErrorCode(-1);
                        postResult(handler, config);
                        return;
                    }

                    // Adds a trailing separator so that the directory, filename and extension join
                    // into a valid path.
                    char last = dir.charAt(dir.length() - 1);
                    if (last != File.separatorChar) {
                        dir += File.separatorChar;
                    }

                    SoundInfo info = buildSoundInfo(config);
                    String filename = config.getFileName();
                    if (filename != null && filename.length() > 0) {
                        info.getDict().put("filename", filename);
                    }
                    // The final name comes from the SoundInfo, which carries the config's filename
                    // when one is set.
                    String path = dir + info.getFilename() + ".wnd";
                    // Rendering goes to this fixed hidden file, and the finished file appears at
                    // path only after rendering returns true and the move succeeds.
                    String temp = dir + ".generator_working.wnd";
                    Profiler prof = new Profiler();
                    prof.start("Generate Sound");

                    boolean result = false;
                    if (config.getType() == 0) { // noise
                        float gain = config.getGain();
                        int lp = config.getLowPass();
                        int hp = config.getHighPass();

                        // The gain is cast to int, which truncates toward zero, so a clamped gain
                        // of 2.7 is rendered as 2 and -2.7 as -2.
                        result = GeneratorNative.generateNoise(temp, config.isStereo(), (int)gain, lp, hp);
                    } else if (config.getType() == 2) { // tone
                        int tone = config.getTone();
                        double duration = 2.0;
                        result = GeneratorNative.generateTone(temp, duration, tone, tone);
                    } else if (config.getType() == 1) { // beat
                        int band = config.getBeat();
                        float tone = config.getTone();
                        // Splits the beat width evenly around the carrier: a tone of 200 with a
                        // beat of 10 gives 195 and 205, whose difference is the beat frequency.
                        float low = tone - (band * 0.5f);
                        float high = tone + (band * 0.5f);
                        double duration = 2.0;
                        result = GeneratorNative.generateTone(temp, duration, low, high);
                    } else {
                        Log.e("WhiteNoiseGenerator", "Unknown type in WhiteNoiseGenerator Config: " + config.getType());
                    }

                    prof.stop();

                    // An unknown type leaves result false, so it also ends here with error code
                    // -1.
                    if (!result) {
                        generating = false;
                        config.setErrorCode(-1);
                        postResult(handler, config);
                        return;
                    }

                    Log.d("WhiteNoiseGenerator", "Successfully generated sound.");

                    // If the move fails, the rendered data stays in the temporary file and the
                    // result is reported as a failure.
                    if (!Utils.fileMove(temp, path)) {
                        Log.e("WhiteNoiseGenerator", "Failed to move completed file to final path.");
                        generating = false;
                        config.setErrorCode(-1);
                        postResult(handler, config);
                        return;
                    }

                    // The error code and scene are set before image generation, so a failed
                    // thumbnail does not turn a successful sound into a failure.
                    config.setErrorCode(0);
                    SoundScene scene = new SoundScene(info);
                    config.setScene(scene);

                    // Thumbnails are made only for mono output, and only when an image name is
                    // present.
                    if (!config.isStereo()) {
                        String imageName = config.getImageName();
                        if (imageName != null && imageName.length() > 0) {
                            prof.start("Generate Image");

                            boolean generated = generateImage(config);
                            Log.d("WhiteNoiseGenerator", "Sound Image generation result: " + generated);
                            prof.stop();
                        } else {
                            Log.e("WhiteNoiseGenerator", "Config requests an image to be generated, but no valid image name was provided.");
                        }
                    }

                    generating = false;
                    postResult(handler, config);
                }
            }
        };

        handler.post(work);
    }

    /**
     * Needs the scene stored by generate() just before; reports success only when
     * loadAndCacheThumb returns a non-null object.
     */
    private boolean generateImage(GeneratorConfig config) {
        if (config == null) return false;

        SoundScene scene = config.getScene();
        if (scene == null) return false;

        String imageName = config.getImageName();
        ColorFilter filter = config.getColorFilter();

        Object output = SoundInfoUtils.loadAndCacheThumb(this.context, scene.getFilename(), imageName, filter);

        return (output != null);
    }

    /**
     * Clamps in place with inclusive bounds: noise gain to [-6, 6], low pass and high pass to [20,
     * 22000]; beat tone to [20, 1500] and beat to [1, 50]; tone to [20, 22000]. For example, a
     * beat of 0 becomes 1.
     */
    private void clampConfig(GeneratorConfig config) {
        if (config == null) return;

        if (config.getType() == 0) { // noise
            if (config.getGain() > 6) {
                config.setGain(6);
            } else if (config.getGain() < -6) {
                config.setGain(-6);
            }

            if (config.getLowPass() > 22000) {
                config.setLowPass(22000);
            } else if (config.getLowPass() < 20) {
                config.setLowPass(20);
            }

            if (config.getHighPass() > 22000) {
                config.setHighPass(22000);
            } else if (config.getHighPass() < 20) {
                config.setHighPass(20);
            }
        } else if (config.getType() == 1) { // beat
            if (config.getTone() > 1500) {
                config.setTone(1500);
            } else if (config.getTone() < 20) {
                config.setTone(20);
            }

            if (config.getBeat() > 50) {
                config.setBeat(50);
            } else if (config.getBeat() < 1) {
                config.setBeat(1);
            }
        } else if (config.getType() == 2) { // tone
            if (config.getTone() > 22000) {
                config.setTone(22000);
            } else if (config.getTone() < 20) {
                config.setTone(20);
            }
        }
    }

    /**
     * Rebuilds both lists from nothing on each call; the ui flag matters only for beats, where it
     * picks the "uicolor" entry instead of "color".
     */
    private void loadColorStops(int type, boolean ui, boolean interpolate) {
        this.colors.clear();
        this.colorStops.clear();

        this.interpolateColors = interpolate;

        // Tone stops are fractions from 0 to 0.8, so the value passed in for tones is expected on
        // that scale rather than in Hz.
        if (type == 2) { // tone
            this.colors.add(GeneratorColors.deltaUi());
            this.colorStops.add(0.0f);
            this.colors.add(GeneratorColors.thetaUi());
            this.colorStops.add(0.15f);
            this.colors.add(GeneratorColors.muUi());
            this.colorStops.add(0.3f);
            this.colors.add(GeneratorColors.alphaUi());
            this.colorStops.add(0.45f);
            this.colors.add(GeneratorColors.betaUi());
            this.colorStops.add(0.6f);
            this.colors.add(GeneratorColors.gammaUi());
            this.colorStops.add(0.8f);
        } else if (type == 1) { // beat
            // Each band contributes its lower bound as its stop, giving stops of 1, 4, 8, 11, 14
            // and 30.
            for (int i = 0; i < this.beatBands.size(); i++) {
                Bundle band = this.beatBands.get(i);
                float stop =  band.getInt("minfrequency");
                int color = band.getInt(ui ? "uicolor" : "color");
                this.colors.add(color);
                this.colorStops.add(stop);
            }
        } else {
            this.colors.add(GeneratorColors.gainLowest());
            this.colorStops.add(-6.0f);
            this.colors.add(GeneratorColors.gainLow());
            this.colorStops.add(-3.0f);
            this.colors.add(GeneratorColors.gainZero());
            this.colorStops.add(0.0f);
            this.colors.add(GeneratorColors.betaUi());
            this.colorStops.add(3.0f);
            this.colors.add(GeneratorColors.gammaUi());
            this.colorStops.add(6.0f);
        }
        // Guards the parallel-list invariant that interpolateColor() depends on; a mismatch throws
        // instead of indexing past the end of a list.
        if (colorStops.size() != colors.size()) {
            String error = String.format(Locale.US,"Number of color values (%d) does not match number of color ranges (%d).", colors.size(), colorStops.size());
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Always loads non-UI colours with interpolation turned on, so the result is a blend between
     * the two stops around the value.
     */
    public int getColorForFrequency(final int type, final float value) {
        loadColorStops(type, false, true);
        return interpolateColor(value);
    }

    /**
     * Picks the colour at a value from the loaded stops, which must be in ascending order and
     * non-empty.
     */
    private int interpolateColor(final float value) {
        if (interpolateColors) {
            // Values at or beyond either end take the end colour, which also means the loop below
            // always finds a top index of at least 1.
            if (value <= colorStops.get(0)) return colors.get(0);
            if (value >= colorStops.get(colorStops.size()-1)) return colors.get(colors.size()-1);

            int top = 0;
            int bottom = 0;

            // Finds the first stop at or above the value. For noise with a value of 1.5, the top
            // is the stop at 3.0 and the bottom is the stop at 0.0, giving an offset of 1.5 / 3 =
            // 0.5, an even mix of the two colours.
            for (int i = 0; i < colorStops.size(); i++) {
                Float stopValue = colorStops.get(i);
                if (stopValue >= value) {
                    top = i;
                    bottom = Math.max(0, i-1);
                    break;
                }
            }

            // Stops differ strictly here, because equal end values returned earlier and the stops
            // climb, so the divisor is never zero.
            float distance = (value - colorStops.get(bottom));
            float maximum = colorStops.get(top) - colorStops.get(bottom);
            float offset = distance / maximum;

            int c1 = colors.get(bottom);
            int c2 = colors.get(top);

            int[] lower = GeneratorColors.toRgbComponents(c1);
            int[] upper = GeneratorColors.toRgbComponents(c2);

            int r = (int)(lower[0] * (1.0f-offset) + (upper[0] * offset));
            int g = (int)(lower[1] * (1.0f-offset) + (upper[1] * offset));
            int b = (int)(lower[2] * (1.0f-offset) + (upper[2] * offset));

            return GeneratorColors.rgb(r, g, b);
        } else {
            // Without interpolation, the value takes the colour of the highest stop at or below
            // it; values under the first stop fall back to the first colour.
            for (int i = colorStops.size()-1; i >= 0; i--) {
                if (colorStops.get(i) <= value) {
                    return colors.get(i);
                }
            }

            return colors.get(0);
        }
    }

    /**
     * Builds the six beat bands, whose integer ranges run from 1 to 50 with no gaps, so any
     * whole-number beat from 1 to 50 maps to exactly one band.
     */
    private void initBands() {
        Bundle delta = new Bundle();
        delta.putString("char", "\u258C");
        delta.putString("title", resources.getString(AppResources.StringRes.generator_beat_delta_short_title));
        delta.putString("description", resources.getString(AppResources.StringRes.generator_beat_delta_tip));
        delta.putInt("color", GeneratorColors.deltaColor());
        delta.putInt("uicolor", GeneratorColors.deltaUi());
        // The minimum frequencies also serve as the beat colour stops in loadColorStops().
        delta.putInt("minfrequency", 1);
        delta.putInt("maxfrequency", 3);
        this.beatBands.add(delta);

        Bundle theta = new Bundle();
        theta.putString("char", "\u258C");
        theta.putString("title", resources.getString(AppResources.StringRes.generator_beat_theta_short_title));
        theta.putString("description", resources.getString(AppResources.StringRes.generator_beat_theta_tip));
        theta.putInt("color", GeneratorColors.thetaColor());
        theta.putInt("uicolor", GeneratorColors.thetaUi());
        theta.putInt("minfrequency", 4);
        theta.putInt("maxfrequency", 7);
        this.beatBands.add(theta);

        Bundle mu = new Bundle();
        mu.putString("char", "\u258C");
        mu.putString("title", resources.getString(AppResources.StringRes.generator_beat_mu_short_title));
        mu.putString("description", resources.getString(AppResources.StringRes.generator_beat_mu_tip));
        mu.putInt("color", GeneratorColors.muColor());
        mu.putInt("uicolor", GeneratorColors.muUi());
        mu.putInt("minfrequency", 8);
        mu.putInt("maxfrequency", 10);
        this.beatBands.add(mu);

        Bundle alpha = new Bundle();
        alpha.putString("char", "\u258C");
        alpha.putString("title", resources.getString(AppResources.StringRes.generator_beat_alpha_short_title));
        alpha.putString("description", resources.getString(AppResources.StringRes.generator_beat_alpha_tip));
        alpha.putInt("color", GeneratorColors.alphaColor());
        alpha.putInt("uicolor", GeneratorColors.alphaUi());
        alpha.putInt("minfrequency", 11);
        alpha.putInt("maxfrequency", 13);
        this.beatBands.add(alpha);

        Bundle beta = new Bundle();
        beta.putString("char", "\u258C");
        beta.putString("title", resources.getString(AppResources.StringRes.generator_beat_beta_short_title));
        beta.putString("description", resources.getString(AppResources.StringRes.generator_beat_beta_tip));
        beta.putInt("color", GeneratorColors.betaColor());
        beta.putInt("uicolor", GeneratorColors.betaUi());
        beta.putInt("minfrequency", 14);
        beta.putInt("maxfrequency", 29);
        this.beatBands.add(beta);

        Bundle gamma = new Bundle();
        gamma.putString("char", "\u258C");
        gamma.putString("title", resources.getString(AppResources.StringRes.generator_beat_gamma_short_title));
        gamma.putString("description", resources.getString(AppResources.StringRes.generator_beat_gamma_tip));
        gamma.putInt("color", GeneratorColors.gammaColor());
        gamma.putInt("uicolor", GeneratorColors.gammaUi());
        gamma.putInt("minfrequency", 30);
        gamma.putInt("maxfrequency", 50);
        this.beatBands.add(gamma);
    }

    /**
     * Walks the list by index and skips null entries.
     */
    private void notifyStart(GeneratorConfig config) {
        for (int i = 0; i < listeners.size(); i++) {
            GenerationListener listener = listeners.get(i);
            if (listener != null) {
                listener.onGenerationStart(this, config);
            }
        }
    }

    private void notifyEnd(GeneratorConfig config) {
        for (int i = 0; i < listeners.size(); i++) {
            GenerationListener listener = listeners.get(i);
            if (listener != null) {
                listener.onGenerationEnd(this, config);
            }
        }
    }

    /**
     * Carries the config in the message's obj field, where NotifyCallback reads it back to pass to
     * the listeners.
     */
    private void postResult(Handler h, GeneratorConfig config) {
        if (h == null || config == null) return;

        Message m = h.obtainMessage();
        m.obj = config;
        h.sendMessage(m);
    }

    /**
     * Runs on the Handler's thread and returns true, marking the message as handled.
     */
    private class NotifyCallback implements Handler.Callback {


        @Override
        public boolean handleMessage(Message message) {
            GeneratorConfig config = (GeneratorConfig)message.obj;
            notifyEnd(config);
            return true;
        }
    }

}
