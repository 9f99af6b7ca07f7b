/*
 * Plays a sound scene through one of two back ends, chosen by nativeEnabled: a native mixer
 * reached through NativeAudio calls, or a list of AudioThread players, one per sound. play first
 * stops whatever was running, then loads up to maxSounds sounds of the scene into the chosen back
 * end and pushes each sound's parameters through updateSounds. Volume, pitch, balance and fade
 * settings are clamped, stored in fields and forwarded where the active back end takes them. A
 * separate music track runs through an AudioPlayer whose callbacks arrive through the
 * PlayerListener methods. A shared timer calls updateAnimation every 50 ms to advance native
 * animation, keep the music volume at getScaledVolume and animate registered effects, while a
 * SoundPool holds short named effects until release.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.whitenoise.generator.noisf.R;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.common.audio.AudioPlayer;
import com.zenvira.whitenoise.common.audio.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Music state is guarded by this instance's monitor and native calls by lock; these are two
 * separate monitors.
 */
public class AudioEngine implements AudioPlayer.PlayerListener {

    /**
     * updateAnimation passes the tick length in seconds, a fixed 1/30 on each timer tick.
     */
    public interface Animatable {
        void animate(float deltaTime);
    }

    private final String TAG = "AudioEngine";

    private Context appContext;
    private boolean animationEnabled = true;
    private Timer animationTimer;
    private boolean nativeEnabled = false;

    /**
     * Each NativeAudio call in this class is made while holding this monitor.
     */
    private final Object lock = new Object();
    /**
     * Kept in 0..1; it caps the fade factor in setFadeFactor and the starting level of a native
     * cross-fade.
     */
    private float masterVolume;
    /**
     * Gain given to each Java player and mirrored to the native engine; kept in 0..masterVolume.
     */
    private float fadeFactor;

    /**
     * Kept in -1..1, as is balance.
     */
    private float pitch;
    private float balance;
    private float volume;
    /**
     * Per-channel volumes in 0..1; setVolume sets both to the same value.
     */
    private float volumeRight;
    /**
     * Passed to each Java player when it is built and to the native buffer setup; setBufferFactor
     * keeps it at 1 or more.
     */
    private int bufferFactor;
    private String appName;
    /**
     * Caps how many sounds of a scene are started; entries past this count are ignored in both
     * modes.
     */
    private int maxSounds;

    /**
     * Holds the short effects loaded by loadEffect, with up to 10 streams at once; null after
     * release.
     */
    private SoundPool soundPool = null;
    private boolean monoPlayback = false;
    /**
     * Animated on each tick by updateAnimation; release leaves it null, which updateAnimation
     * checks.
     */
    private ArrayList<Animatable> effects;

    /**
     * Java-mode players for the current scene; playJava fills it and stop empties it.
     */
    private ArrayList<AudioThread> soundThreads;
    /**
     * Maps an effect name to its SoundPool sample id, so each name is loaded once.
     */
    private Map<String, Integer> effectIds;
    /**
     * Non-null only between playMusic and releaseMusic.
     */
    private AudioPlayer musicPlayer;

    /**
     * Uses the application context for assets, system services and strings. Starts at unity master
     * volume, fade and volume with neutral pitch and balance, and builds the SoundPool with the
     * attribute builder on API 21 and above or with the stream-type constructor below that.
     */
    public AudioEngine(Context context)
    {
        appContext = context.getApplicationContext();
        masterVolume = 1.0f;
        fadeFactor = 1.0f;
        pitch = 0.0f;
        balance = 0.0f;
        volume = 1.0f;
        volumeRight = 1.0f;
        bufferFactor = 2;
        maxSounds = 5;
        effects = new ArrayList<>();
        soundThreads = new ArrayList<>();
        effectIds = new HashMap<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            builder.setUsage(AudioAttributes.USAGE_MEDIA);
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(10);
            poolBuilder.setAudioAttributes(builder.build());
            soundPool = poolBuilder.build();
        }
        else {

            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // Passed to the music player factory in createMusicPlayer.
        appName = appContext.getString(R.string.app_name);
    }

    public void release() {

        // Scene threads, the music player and the animation timer end before the engine goes.
        stop();
        stopMusic();

        // The native shutdown is called only while native mode is on; turning the flag off
        // beforehand skips it.
        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.shutdown();
            }
        }

        if (effects != null) {
            effects.clear();
            effects = null;
        }

        if (soundPool != null) {
            // Each loaded effect is unloaded before the pool itself is released, and effectIds
            // ends up empty.
            Iterator<Map.Entry<String, Integer>> it = effectIds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> pair = (Map.Entry<String, Integer>)it.next();
                soundPool.unload(pair.getValue());
                it.remove(); // avoids a ConcurrentModificationException
            }
            soundPool.release();
            soundPool = null;
        }

    }

    /**
     * Enabling creates the native engine on every such call; disabling only clears the flag and
     * shuts nothing down.
     */
    public synchronized void setNativeEnabled(boolean enabled)
    {
        nativeEnabled = enabled;
        if (isNativeEnabled()) {
            synchronized (lock) {
                Log.d(TAG, "Attempting to use native audio.");
                NativeAudio.createEngine();
            }
        }
    }

    public boolean isNativeEnabled()
    {
        return nativeEnabled;
    }

    /**
     * Reads the device's preferred output rate from AudioManager on API 17 and above. On older
     * devices, on a parse failure (a null property makes parseInt throw, which is caught) or on a
     * non-positive value, it returns 44100.
     */
    private int getNativeSampleRate()
    {
        int rate = 44100;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {


            try {

                AudioManager service = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                String postfix = AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE;
                String sampleRate = service.getProperty(postfix);
                rate = Integer.parseInt(sampleRate);
            }
            catch (Exception exc) {
                Log.e(TAG, "Failed to query native sample rate: " + exc.getMessage());
            }

        }

        if (rate <= 0) {
            rate = 44100;
        }

        return rate;
    }

    /**
     * Same query for frames per buffer, but it returns 0 when the value is unknown rather than a
     * default.
     */
    private int getNativeFramesPerBuffer()
    {
        int frames = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try {
                AudioManager service = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
                String postfix = AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER;
                String framesPerBuffer = service.getProperty(postfix);
                frames = Integer.parseInt(framesPerBuffer);
            }
            catch (Exception exc) {
                Log.e(TAG, "Failed to query native output frames per buffer: " + exc.getMessage());
            }
        }

        return frames;
    }

    private void applyThreadedPlayback(int threadCount) {

        synchronized (lock) {
            NativeAudio.setThreadedPlayback(threadCount);
        }
    }

    /**
     * Ignored unless native audio is enabled.
     */
    public void setThreadedPlayback(int threadCount) {

        if (!isNativeEnabled()) {
            return;
        }
        applyThreadedPlayback(threadCount);
    }

    /**
     * The device values are queried first; then frames, sample rate, the fixed default (1024) and
     * max (8192) buffer sizes and the factor are sent under one hold of lock, so no other native
     * call can come between them.
     */
    private void applyBufferFactor(int factor)
    {
        // Query
        int frames = getNativeFramesPerBuffer();
        int sampleRate = getNativeSampleRate();

        int defaultBufferSize = 1024;
        int maxBufferSize = 8192;

        synchronized (lock) {
            NativeAudio.setNativeOutputFrames(frames);
            NativeAudio.setNativeSampleRate(sampleRate);
            NativeAudio.setDefaultBufferSize(defaultBufferSize);
            NativeAudio.setMaxBufferSize(maxBufferSize);
            NativeAudio.setBufferFactor(factor);
        }
    }

    /**
     * The flag is stored in Java mode too, but only the native engine receives it.
     */
    public void setMonoPlayback(boolean mono) {

        monoPlayback = mono;

        if (isNativeEnabled()) {

            synchronized (lock) {
                NativeAudio.setMonoPlayback(monoPlayback);
            }

        }
    }

    public boolean isMonoPlayback()
    {
       return monoPlayback;
    }

    /// SoundBank ///

    private boolean loadSound(SoundInfo sound, int index, boolean isEffect)
    {
        boolean success = true;
        String path = "";

        long offset = 0;
        long length = 0;

        if (SoundInfoUtils.hasAudioAsset(appContext, sound)) {
            try {
                String assetPath = SoundInfoUtils.findAudioAssetPath(appContext, sound);
                if (assetPath != null && assetPath.length() > 0) {

                    AssetManager mgr = appContext.getAssets();
                    AssetFileDescriptor fd = mgr.openFd(assetPath);

                    path = Utils.getAPKPath(appContext);
                    offset = fd.getStartOffset();
                    length = fd.getLength();
                    // Only the path, offset and length are passed on, so the descriptor is closed
                    // here.
                    fd.close();
                }
                else {

                    Log.e(TAG, "Failed to read file from assets: " + sound.getFilename());
                    success = false;
                }
            }
            catch (Exception exc) {

                Log.e(TAG, "Failed to open sound: " + exc.getMessage());
                success = false;
            }
        }
        else {

            path = SoundInfoUtils.findDataFile(appContext, sound.getFilename());
        }

        if (!success) {
            return false;
        }

        // Reached with an empty path when findDataFile returns null or an empty string.
        if (path != null && path.length() > 0) {

            synchronized (lock) {

                if (isEffect) {

                    if (NativeAudio.loadEffect(path, sound.getPackSoundIndex(), index, offset, length) == false) {
                        Log.e(TAG, "Failed to load effect at path: " + path);
                        success = false;
                    }
                }
                else {

                    if (NativeAudio.addSound(path, sound.getUid(), sound.getPackSoundIndex(), -1, offset, length) == false) {
                        Log.e(TAG, "Failed to load sound at path: " + path);
                        success = false;
                    }
                }
            }

        }
        else {
            Log.e(TAG, "Failed to find path for file: " + sound.getFilename());
            success = false;
        }
        return success;
    }

    /**
     * Loads up to maxSounds available sounds and numbers only those that load, so indices stay
     * dense: for sounds A, B and C with B unavailable, A gets 0 and C gets 1. updateSounds uses
     * these stored indices. Returns the number loaded, or 0 if the native engine does not start.
     */
    private int playNative(SoundScene scene, boolean allSounds) {

        int count = 0;
        int index = 0;

        List<SoundInfo> sounds = scene.getSounds();
        int max = sounds.size();
        if (max > maxSounds) {
            max = maxSounds;
        }

        for (int i=0; i<max; i++) {

            SoundInfo info = sounds.get(i);
            boolean allowed = SoundInfoUtils.isSoundAvailable(appContext, info, null);
            if (allowed) {

                if (loadSound(info, index, false)) {
                    info.setIndex(index);
                    index++;
                    count++;
                }
            }

        }

        if (animationEnabled) {
            startAnimationTimer();
        }

        // Sends each sound's volume, pitch and pan before play starts.
        updateSounds(scene);

        boolean started = false;
        synchronized (lock) {
            started = NativeAudio.play();
        }
        if (started == false) {
            count = 0;
        }
        return count;
    }

    /**
     * Players are built in one loop and started in a second; a failure in either loop is logged
     * and the loop goes on. With allSounds false each player takes the engine's pitch and volumes;
     * with true it gets full volume and no speed is set. Every player gets fadeFactor as its gain.
     * The count is of players built, not of players started.
     */
    private int playJava(SoundScene scene, boolean allSounds) {

        int count = 0;

        // Normal Playback
        List<SoundInfo> sounds = scene.getSounds();
        int max = sounds.size();
        if (max > maxSounds) {
            max = maxSounds;
        }

        for (int i = 0; i < max; i++) {

            SoundInfo info = sounds.get(i);
            try {

                AudioThread thread = SoundInfoUtils.createPlayer(appContext, info, bufferFactor);
                thread.setGain(fadeFactor);
                if (!allSounds) {
                    thread.setSpeed(pitch);
                    thread.setVolume(volume, volumeRight);
                }
                else {
                    thread.setVolume(1.0f,1.0f);
                }
                soundThreads.add(thread);
                count++;
            }
            catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        for (int i=0; i<soundThreads.size(); i++) {
            try {
                AudioThread thread = soundThreads.get(i);
                thread.start();
            }
            catch( Exception e ) {
                Log.e(TAG, "Exception trying to start thread: " + e.getMessage());
            }
        }

        return count;
    }

    /**
     * stop also ends any music track. Returns the number of sounds set up, where 0 means nothing
     * plays.
     */
    public int play(SoundScene scene, boolean allSounds) {
        
        stop();
        resume();

        if (isNativeEnabled()) {
            return playNative(scene, allSounds);
        }

        return playJava(scene, allSounds);
    }

    /**
     * Native mode also stops the animation timer. Java mode quits each thread and clears the list,
     * even when a quit throws.
     */
    public void stop() {

        if (isNativeEnabled()) {
            stopAnimationTimer();
            synchronized (lock) {
                NativeAudio.stop();
            }
        }
        else {
            for (int i = 0; i < soundThreads.size(); i++) {
                try {
                    AudioThread sound = soundThreads.get(i);
                    sound.quit();
                } catch (Exception e) {
                    Log.e(TAG, "Exception on thread quit: " + e.getMessage());
                }
            }
            soundThreads.clear();
        }

        if (isMusicPlaying()) {
            stopMusic();
        }
    }

    /**
     * In Java mode the engine counts as playing while any thread reports input.
     */
    public boolean isPlaying() {

        boolean result = false;
        if (isNativeEnabled()) {

            synchronized (lock) {
                result = NativeAudio.isPlaying();
            }
        }
        else {
            for (int i = 0; i < soundThreads.size(); i++) {

                AudioThread sound = soundThreads.get(i);

                if (sound.hasInput()) {

                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /// SoundBox Controls ///
    
    public void setVolumes(float volume, float volumeRight) {
        
        // Both channels are clamped to 0..1. In native mode only the fields change, since this
        // method sends nothing to the native engine.
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }

        if (volumeRight < 0.0f) {
            volumeRight = 0.0f;
        }
        if (volumeRight > 1.0f) {
            volumeRight = 1.0f;
        }

        this.volume = volume;
        this.volumeRight = volumeRight;

        if (!isNativeEnabled()) {
            for (int i = 0; i < soundThreads.size(); i++) {
                AudioThread sound = soundThreads.get(i);
                sound.setVolume(volume, volumeRight);
            }
        }
    }

    /**
     * Sets both channels to one clamped level. Native mode sends one volume; Java mode goes
     * through setVolumes to update every thread.
     */
    public void setVolume(float volume) {

        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }

        this.volume = volume;
        this.volumeRight = volume;

        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.setVolume(volume);
            }
        }
        else {
            setVolumes(this.volume, volumeRight);
        }
    }

    /**
     * This is the level the music player follows; in Java mode a volume of 0.8 with a fade of 0.5
     * gives 0.4.
     */
    public float getScaledVolume() {
        if (isNativeEnabled()) {
            synchronized (lock) {
                return NativeAudio.getScaledVolume();
            }
        }
        // Without native audio the music follows the Java volume scaled by the fade factor.
        return volume * fadeFactor;
    }

    /**
     * In native mode both ends are clamped to 0..1 and from is capped at masterVolume. The step
     * per 1/30 s tick is the distance times 1/30 divided by dt: from 1.0 to 0.0 over 2 s gives
     * about 0.0167 per tick, or 60 ticks. A non-positive dt counts as one second. With applyFade
     * the cross-fade factor is set to to and aimed at from; otherwise the fade factor is set to to
     * and the native fade factor aimed at from. Java mode only sets the fade factor to from, with
     * no ramp.
     */
    public void crossFade(float from, float to, float dt, boolean applyFade) {

        if (isNativeEnabled()) {

            if (from > 1.0f) from = 1.0f;
            if (from < 0.0f) from = 0.0f;
            if (to > 1.0f) to = 1.0f;
            if (to < 0.0f) to = 0.0f;

            float scaledFrom = masterVolume;
            if (from > masterVolume) {
                from = scaledFrom;
            }
            float secondsToFade = dt;
            if (secondsToFade <= 0) {
                secondsToFade = 1.0f;
            }

            // Fade step per 1/30 second tick
            float delta = 0.033333333f;
            float velocity = Math.abs(to - from) * (delta / secondsToFade);

            if (applyFade) {

                synchronized (lock) {
                    NativeAudio.setCrossFadeFactor(to);
                    NativeAudio.setTargetCrossFade(from, velocity);
                }
            }
            else {
                this.setFadeFactor(to);

                synchronized (lock) {
                    NativeAudio.setTargetFadeFactor(from, velocity);
                }
            }
        }
        else {
            this.setFadeFactor(from);
        }
    }

    /**
     * Returns 0 in Java mode, as getTargetCrossFade does.
     */
    public float getCrossFadeFactor() {
        if (isNativeEnabled()) {
            synchronized (lock) {
                return NativeAudio.getCrossFadeFactor();
            }
        }
        return 0;
    }

    public float getTargetCrossFade() {
        if (isNativeEnabled()) {
            synchronized (lock) {
                return NativeAudio.getTargetCrossFade();
            }
        }
        return 0;
    }

    public float getVolume() {
        return volume;
    }

    public float getVolumeRight() {
        return volumeRight;
    }

    /**
     * Clamped to -1..1; Java threads receive the value as their speed.
     */
    public void setPitch(float pitch) {

        float p = pitch;

        if (p > 1) {
            p = 1;
        }
        if (p < -1) {
            p = -1;
        }

        this.pitch = p;

        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.setPitch(this.pitch);
            }
        }
        else {
            for (int i = 0; i < soundThreads.size(); i++) {
                AudioThread sound = soundThreads.get(i);
                sound.setSpeed(p);
            }
        }
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * Clamped and stored in either mode, but only the native engine receives it.
     */
    public void setBalance(float balance) {

        float b = balance;
        if (b > 1) {
            b = 1;
        }
        if (b < -1) {
            b = -1;
        }

        this.balance = b;

        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.setBalance(this.balance);
            }
        }
    }

    /**
     * Clamped to 0..masterVolume, so a fade of 0.9 with master 0.6 becomes 0.6. setMasterVolume
     * does not re-clamp a fade factor already stored.
     */
    public void setFadeFactor(float fadeFactor) {
        
        float f = fadeFactor;
        if (f < 0.0f) {
            f = 0.0f;
        }
        if (f > masterVolume) {
            f = masterVolume;
        }

        this.fadeFactor = f;

        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.setFadeFactor(this.fadeFactor);
            }
        }
        else {
            for (int j = 0; j < soundThreads.size(); j++) {
                AudioThread sound = soundThreads.get(j);
                sound.setGain(f);
            }
        }
    }

    /**
     * Only bounds later fade factors and cross-fade starts; nothing is sent to a back end here.
     */
    public void setMasterVolume(float volume) {

        float v = volume;
        if (v > 1.0f) {
            v = 1.0f;
        }
        if (v < 0.0f) {
            v = 0.0f;
        }

        masterVolume = v;
    }

    public float getMasterVolume() {

        return masterVolume;
    }

    /**
     * Native mode reads the engine's current value rather than the stored field.
     */
    public float getFadeFactor() {
        if (isNativeEnabled()) {

            synchronized (lock) {
                return NativeAudio.getFadeFactor();
            }
        }
        return fadeFactor;
    }

    /**
     * Values of 0 or less become 1. In Java mode the value reaches only players built by the next
     * play.
     */
    public void setBufferFactor(int bufferFactor) {

        this.bufferFactor = bufferFactor;
        if (this.bufferFactor <= 0)
            this.bufferFactor = 1;

        if (isNativeEnabled()) {
            // applyBufferFactor takes lock again; Java monitors are reentrant, so the thread
            // simply holds it twice.
            synchronized (lock) {
                applyBufferFactor(this.bufferFactor);
            }
        }
    }

    public boolean isAnimationEnabled() {

        return animationEnabled;
    }

    /**
     * True while a timer exists, whether it was started for a scene or for music.
     */
    public boolean isAnimating() {
        return animationTimer != null;
    }

    public void pause() {

    }

    public void resume() {

    }

    /**
     * Does nothing when no timer exists. A cancelled Timer cannot be scheduled again, so
     * startAnimationTimer always builds a new one.
     */
    public void stopAnimationTimer() {

        try {
            if (animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }
        }
        catch (Exception exc) {
            Log.e(TAG, "Failed to stop animation timer: " + exc.getMessage());
        }
    }

    public void startAnimationTimer() {

        stopAnimationTimer();

        // Ticks every 50 ms from the start; each tick reports a fixed delta of 1/30 s rather than
        // the measured time.
        double seconds = 0.05;

        TimerTask animationTimerTask = new TimerTask() {
            @Override
            public void run() {
                float delta = 1.0f / 30.0f;
                updateAnimation(delta);
            }
        };


        animationTimer = new Timer();
        // The task runs on the Timer's own background thread, which is why updateAnimation takes
        // its monitors.
        animationTimer.scheduleAtFixedRate(animationTimerTask, 0, (long)(seconds * 1000));
    }

    public void updateAnimation(float deltaTime) {

        if (isNativeEnabled()) {
            synchronized (lock) {
                NativeAudio.animate(deltaTime);
            }
        }

        // Held across the check and the call, so stopMusic cannot drop the player in between.
        synchronized (this) {
            if (isMusicPlaying()) {
                musicPlayer.setVolume(getScaledVolume());
            }
        }

        // release leaves effects null, and null entries are skipped.
        if (effects != null) {
            for (int i=0; i<effects.size(); i++) {
                Animatable effect = effects.get(i);
                if (effect == null) {
                    continue;
                }
                effect.animate(deltaTime);
            }
        }
    }

    /**
     * For scenes of the sound type, applyMuted runs on each sound first. Native mode sends each
     * sound's parameters by the index that playNative stored, mapping X to pitch variation, Y to
     * pan, radius to gain and speed to detune. Java mode finds the first thread whose group
     * matches the sound's uid, ignoring case, and hands it the whole SoundInfo; a sound with no
     * thread is skipped.
     */
    public void updateSounds(SoundScene scene) {

        List<SoundInfo> sounds = scene.getSounds();
        for (int i=0; i<sounds.size(); i++) {

            SoundInfo info = sounds.get(i);

            // Update Mutes
            if (scene.isTypeSound()) {
                info.applyMuted();
            }

            if (isNativeEnabled()) {

                float volume = info.getVolume();
                float pitch = info.getPitch();
                float pitchVar = info.getX();
                float pan = info.getY();
                float gain = info.getRadius();
                float detune = info.getSpeed();

                synchronized (lock) {
                    NativeAudio.applySoundParams(info.getIndex(), volume, pitch, pitchVar, pan, detune, gain);
                }
            }
            else {
                for (int j = 0; j < soundThreads.size(); j++) {

                    AudioThread sound = soundThreads.get(j);
                    if (sound.getGroup().equalsIgnoreCase(info.getUid())) {

                        sound.setSoundInfo(info);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Loads each name at most once; a repeated name keeps the first sample and ignores the new
     * descriptor. SoundPool.load is given priority 1.
     */
    public void loadEffect(String name, AssetFileDescriptor afd) {

        if (!effectIds.containsKey(name)) {
            Log.d(TAG, "Loading sound effect with name: " + name);
            int id = soundPool.load(afd, 1);
            effectIds.put(name, id);
        }
        else {
            Log.d(TAG, "Sound effect already loaded for name: " + name);
        }
    }

    /// Music ///

    public synchronized boolean playMusic(String uri) {

        // Music needs API 21 or above; below that nothing starts and false is returned.
        if (!isSdkSupported())
            return false;

        int loops = -1;

        // Any existing player is stopped and released first, so at most one music player exists.
        stopMusic();

        Log.d(TAG, "Creating music player for URI: " + uri);

        musicPlayer = createMusicPlayer(appName);
        // Playback starts later, in onPrepared; true here only means preparation was requested.
        musicPlayer.prepare(uri, loops);
        // The timer keeps the music volume following getScaledVolume.
        startAnimationTimer();

        return true;
    }

    /**
     * On supported SDKs this pauses a playing track, releases the player and stops the shared
     * animation timer, which also halts the native animation ticks of a running scene.
     */
    public synchronized void stopMusic() {

        if (!isSdkSupported() )
            return;

        if (musicPlayer != null) {

            Log.d(TAG, "Stopping music player.");
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }

            releaseMusic();
        }

        stopAnimationTimer();
    }

    /**
     * A second call finds musicPlayer null and does nothing, so it can be reached from both
     * stopMusic and onPaused.
     */
    private synchronized void releaseMusic() {

        if (!isSdkSupported())
            return;

        if (musicPlayer != null) {
            Log.d(TAG, "Releasing music player.");
            musicPlayer.releaseAll();
            musicPlayer = null;
        }
    }

    public synchronized int getMusicPosition() {

        // -1 means there is no music player, as for a released one.
        if (musicPlayer != null) {
            return musicPlayer.getPosition();
        }
        return -1;
    }

    public synchronized boolean isMusicPlaying() {

        if (!isSdkSupported())
            return false;

        return musicPlayer != null && musicPlayer.isPlaying();
    }


    /**
     * API 21 is the floor for each music method here.
     */
    public boolean isSdkSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The engine registers itself as listener, so the callbacks below all concern this player.
     */
    private AudioPlayer createMusicPlayer(String appName) {
        SimpleAudioPlayer player = SimpleAudioPlayer.create(appContext, appName);
        player.setListener(this);
        return player;
    }

    /*
     * AudioPlayer.PlayerListener
    */

    @Override
    public synchronized void onPrepared(AudioPlayer player) {
        Log.d(TAG, "Music Player is prepared.");
        // The player may have been released before this callback, hence the null check; the volume
        // is set before play so the track starts at the scaled level.
        if (musicPlayer != null) {
            musicPlayer.setVolume(getScaledVolume());
            musicPlayer.play();
        }
    }

    @Override
    public void onBuffering(AudioPlayer player) {

    }

    @Override
    public void onPrepareFailed(AudioPlayer player) {
        Log.e(TAG, "Failed to prepare Music player.");
        stopMusic();
    }

    @Override
    public void onPlaying(AudioPlayer player) {
        Log.d(TAG, "Music track started.");
    }

    @Override
    public void onError(AudioPlayer player, Exception error) {
        Log.e(TAG, "Music Player failed: " + error.getMessage());
        stopMusic();
    }

    /**
     * A pause reported by the player releases it, so a paused track is not resumed; playMusic has
     * to build a new player.
     */
    @Override
    public void onPaused(AudioPlayer player) {
        Log.d(TAG, "Music player has stopped.");
        releaseMusic();
    }

    @Override
    public void onCompleted(AudioPlayer player) {
        // Completion also stops the shared animation timer through stopMusic.
        Log.d(TAG, "Music player has ended.");
        stopMusic();
    }

}
