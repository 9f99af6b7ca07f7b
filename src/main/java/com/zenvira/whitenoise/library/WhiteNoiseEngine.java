/*
 * Runs the app's sound playback as one shared engine object. It loads the single-sound, mix,
 * playlist and music scene lists from bundled assets and saved plist files, keeps a current
 * category and active index into those lists, and drives an AudioEngine to play, stop and
 * cross-fade them. Timer events from EventScheduler arrive through onEventStateChanged and go to a
 * playlist or sound handler, which ramps volume, advances the playlist, starts alarms or stops
 * playback. getInstance must come first, because it builds the engine and runs init, whose load
 * order feeds the version check and the category restore. State is saved through saveState to
 * plist files and EnginePreferences, and other parts of the app hear about changes through local
 * broadcasts.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.whitenoise.generator.noisf.R;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.library.UtilsJNI;
import com.zenvira.whitenoise.common.PlistBacked;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.library.media.MediaSessionHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to three sources at once: audio focus changes, media session transport buttons, and
 * scheduler event state changes. All three end up calling play, stop or the index setters below,
 * so they share the same category, index, alarm and playback state held in these fields.
 */
public class WhiteNoiseEngine implements AudioManager.OnAudioFocusChangeListener, MediaSessionHelper.Listener, EventScheduler.SchedulerListener {
    /**
     * The single shared engine. getInstance sets it, and shutdown clears it so the next
     * getInstance call builds and initializes a fresh one.
     */
    private static WhiteNoiseEngine instance;

    private Context context;
    private EventScheduler scheduler;
    /**
     * Single-sound scenes whose files are unavailable. filterInvalidScenes takes them out of
     * singleScenes, but saveState still writes them into sounds.plist, so they are read back on
     * the next load and can return once their files are available again.
     */
    private ArrayList<SoundScene> missingScenes;
    private MediaSessionHelper mediaSession;
    private StatsEngine stats;
    private AudioEngine engine;

    /**
     * Scenes built from the bundled sounds/sounds.plist asset, merged into the saved single-sound
     * list on every load.
     */
    private ArrayList<SoundScene> assetSounds;
    private ArrayList<SoundScene> singleScenes;
    private ArrayList<SoundScene> mixScenes;
    private ArrayList<SoundScene> favoriteScenes;
    private ArrayList<SoundScene> playlistScenes;
    private ArrayList<SoundScene> musicScenes;
    /**
     * Built from upgrades.plist. upgradeMap maps an old sound uid to its replacement and
     * downgradeMap maps the other way. Both are non-null, possibly empty, once loadSceneLists has
     * run.
     */
    private Map<String, String> upgradeMap;
    private Map<String, String> downgradeMap;
    /**
     * Alarm sounds from alarms/alarms.plist. playDefaultAlarm and sound alarm events pick entries
     * from this list by index.
     */
    private ArrayList<SoundInfo> alarmSounds;
    /**
     * Saved timer events. addTimer keeps them sorted, and snoozed ones are left out when saved.
     */
    private ArrayList<Event> timers;

    /**
     * Name of the list currently selected and played: sounds, mixes, favorites, playlist or music.
     * getSceneList returns a new empty list for any other name.
     */
    private String category;
    /**
     * Position in the current category's list. setActiveIndex clamps it to the list, so it becomes
     * -1 when that list is empty.
     */
    private int activeIndex;
    /**
     * The scene at the active index the last time setActiveIndex ran. adjustActiveIndex follows
     * this scene when lists are edited.
     */
    private SoundScene lastScene;
    private boolean dirty;
    /**
     * Passed to playlist Event constructors and used as the denominator of the playlist volume
     * ramps. With 10, a numerator of 6 ramps to 0.6.
     */
    private int repeatCount = 10;
    private String soundFilter = "";
    /**
     * Set when a call-related focus loss stopped playback that was running. The next focus gain
     * checks it and clears it.
     */
    private boolean resumeAfterInterruption = false;

    /**
     * Counts consecutive engine.play calls that started no sound. When it reaches 3,
     * ERROR_AUDIO_FAIL is broadcast and the count restarts.
     */
    private int audioErrorCount = 0;
    /**
     * The running fade thread, if any. fadeIn and fadeOut cancel the previous one through
     * stopCrossFade, so only one is tracked at a time.
     */
    private CrossFadeThread crossFade = null;
    private int defaultSoundIndex = 0;
    private int defaultAlarmIndex = 0;
    private boolean newInstall;
    private boolean minorUpgrade;
    private boolean majorUpgrade;
    /**
     * True while a scene plays with repeat, which is how alarms play. stopPlayback clears it and,
     * when it was set, removes active alarm events instead of saving play time.
     */
    private boolean alarmActive;
    private int maxMissingScenes = 0;
    private int maxImports = 0;
    private int maxExports = 0;
    private int maxRecordings = 100;
    private int volumeCeiling = 100;
    /**
     * The scene last handed to the engine by playScene. It can differ from getActiveScene, for
     * example when an alarm event plays a scene or sound directly.
     */
    private SoundScene playingScene;

    private boolean allowMixImport = false;
    private boolean allowMixExport = false;
    private boolean allowSingleImport = false;
    private boolean allowSingleExport = false;
    private boolean backgroundAudio = false;
    private EnginePreferences prefs;
    private boolean silenceRingerEnabled = false;
    /**
     * Static, so a second engine built after shutdown sees the library as already loaded and skips
     * System.loadLibrary.
     */
    private static boolean nativeLoaded;
    private boolean initialized = false;
    /**
     * handlePlaylistEvent sets this around its play call, so that the stopPlayback inside play
     * keeps the playlist group events in the scheduler.
     */
    private boolean advancingPlaylist = false;

    /**
     * Square edge length for scene art in the media session. 0 means the full scene photo is used
     * instead of a scaled bitmap.
     */
    private int mediaArtSize = 0;
    private Bitmap mediaArt = null;

    /**
     * Only builds collaborators and defaults; lists, config values and saved state are loaded
     * later by init. The application context is the one stored, while EventScheduler and
     * AudioEngine receive the context that was passed in.
     */
    private WhiteNoiseEngine(Context context) {
        Log.init(context, true);
        Log.d("WhiteNoiseEngine", "Creating Engine...");
        initialized = false;
        this.context = context.getApplicationContext();
        soundFilter = "";
        missingScenes = new ArrayList<SoundScene>();
        scheduler = new EventScheduler(context);
        scheduler.addListener(this);
        mediaSession = new MediaSessionHelper(this.context);
        stats = new StatsEngine(this.context);
        engine = new AudioEngine(context);
        activeIndex = 0;
        category = "sounds";
        alarmActive = false;
        defaultSoundIndex = 0;
        defaultAlarmIndex = 0;
        maxMissingScenes = 5;
        maxImports = 0;
        allowSingleExport = false;
        allowSingleImport = false;
        allowMixExport = false;
        allowMixImport = false;
        backgroundAudio = false;
        audioErrorCount = 0;
        prefs = EnginePreferences.getInstance(this.context);
        // SoundInfoUtils keeps the filter in a static field, so the constructor and setSoundFilter
        // both copy each new value there.
        SoundInfoUtils.importFilter = soundFilter;
    }

    /**
     * Synchronized, so concurrent first callers get one instance, and init has finished before any
     * of them receives it. Any Context works because only its application context is kept in the
     * field.
     */
    public static synchronized WhiteNoiseEngine getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteNoiseEngine(context);
            instance.init();
        }
        return instance;
    }

    /**
     * Reads optional overrides from app resources by name at runtime. getIdentifier returns 0 for
     * a resource that does not exist. In that case the field keeps its constructor default and a
     * warning is logged, except for native audio, which is switched off, and media art, which is
     * silently skipped.
     */
    private void loadConfigValues() {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        int cfg;

        // Sound library
        cfg = res.getIdentifier("sound_filter", "string", packageName);
        if (cfg != 0) {
            setSoundFilter(res.getString(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load filter from config file.");
        }

        cfg = res.getIdentifier("max_imports", "integer", packageName);
        if (cfg != 0) {
            setMaxImports(res.getInteger(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load max imports from config file.");
        }

        cfg = res.getIdentifier("max_recordings", "integer", packageName);
        if (cfg != 0) {
            setMaxExports(res.getInteger(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load max recordings from config file.");
        }

        cfg = res.getIdentifier("default_sound", "integer", packageName);
        if (cfg != 0) {
            setDefaultSoundIndex(res.getInteger(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load default sound from config file.");
        }

        cfg = res.getIdentifier("default_alarm", "integer", packageName);
        if (cfg != 0) {
            setDefaultAlarmIndex(res.getInteger(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load default alarm from config file.");
        }

        cfg = res.getIdentifier("allow_single_import", "bool", packageName);
        if (cfg != 0) {
            allowSingleImport = res.getBoolean(cfg);
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load single import from config file.");
        }

        cfg = res.getIdentifier("allow_single_export", "bool", packageName);
        if (cfg != 0) {
            allowSingleExport = res.getBoolean(cfg);
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load single export from config file.");
        }

        cfg = res.getIdentifier("allow_mix_import", "bool", packageName);
        if (cfg != 0) {
            allowMixImport = res.getBoolean(cfg);
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load mix import from config file.");
        }

        cfg = res.getIdentifier("allow_mix_export", "bool", packageName);
        if (cfg != 0) {
            allowMixExport = res.getBoolean(cfg);
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load mix export from config file.");
        }

        cfg = res.getIdentifier("allow_bg_audio", "bool", packageName);
        if (cfg != 0) {
            backgroundAudio = res.getBoolean(cfg);
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load bgaudio from config file.");
        }

        // Audio Engine
        cfg = res.getIdentifier("use_native_audio", "bool", packageName);
        // Native audio needs both the config flag and a loaded library. With use_native_audio true
        // but a failed library load, native playback stays disabled.
        if (cfg != 0) {
            boolean nativeAudio = res.getBoolean(cfg);
            engine.setNativeEnabled(nativeAudio && isNativeLoaded());
        } else {
            engine.setNativeEnabled(false); // disable if configuration is missing
        }

        cfg = res.getIdentifier("force_mono_playback", "bool", packageName);
        if (cfg != 0) {
            setMonoPlayback(res.getBoolean(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load mono playback from config file.");
        }

        // Media Session
        cfg = res.getIdentifier("media_art_size", "integer", packageName);
        if (cfg != 0) {
            setMediaArtSize(res.getInteger(cfg));
        } else {
            Log.w("WhiteNoiseEngine", "Failed to load media art size from config file.");
        }

        // When present, this bitmap replaces per-scene art in updateMediaSession. Its absence is
        // not logged because it is optional.
        cfg = res.getIdentifier("media_art_drawable", "drawable", packageName);
        if (cfg != 0) {
            setMediaArt(BitmapFactory.decodeResource(res, cfg));
        }
    }

    /**
     * Loads the native whitenoise library once per process. init ignores the return value; the
     * outcome is read later through isNativeLoaded, for example when loadConfigValues decides
     * whether native audio may be enabled.
     */
    private boolean loadNativeLibrary() {
        if (WhiteNoiseEngine.isNativeLoaded()) {
            Log.v("WhiteNoiseEngine", "White Noise library already loaded");
            return true;
        }

        try {
            System.loadLibrary("whitenoise");
            Log.d("WhiteNoiseEngine", "White Noise library successfully loaded");
            nativeLoaded = true;
            // Hands the context to the native side right after a successful load, before init
            // passes it the cache path.
            UtilsJNI.setNativeContext(context);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("WhiteNoiseEngine", "White Noise library failed to load: " + e.getMessage());
            nativeLoaded = false;
            return false;
        }
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    /**
     * Both mono accessors do nothing after shutdown, when engine is null; isMonoPlayback then
     * reports false.
     */
    public void setMonoPlayback(boolean enabled) {
        if (engine != null)
            engine.setMonoPlayback(enabled);
    }

    public boolean isMonoPlayback() {
        if (engine != null)
            return engine.isMonoPlayback();
        return false;
    }

    /**
     * Moves each top-level regular file from the legacy data directory into the current one by
     * renaming; subdirectories stay where they are. A missing legacy directory makes listFiles
     * return null and nothing happens. A failed rename is only logged and leaves the file in the
     * old place, and any other exception is caught so init continues.
     */
    private void migrateLegacyFiles() {
        //move legacy files to new data directory
        try {
            String oldFiles = Utils.getLegacyDataDir(context);
            File oldFileDir = new File(oldFiles);
            String newFiles = Utils.getDataDir(context);
            File[] files = oldFileDir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File legacy = files[i];
                    if (legacy.isDirectory()) {
                        Log.d("WhiteNoiseEngine", "Skipping directory " + legacy);
                        continue;
                    }
                    File newFile = new File(newFiles, legacy.getName());
                    boolean result = legacy.renameTo(newFile);
                    Log.d("WhiteNoiseEngine", "Moved file from " + legacy + " to " + newFile + " result=" + result);
                }
            }
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to migrate files (this shouldn't happen)! - " + e.getMessage());
        }
    }

    /**
     * Order matters here. The native library is loaded before the cache path is passed to it and
     * before loadConfigValues asks isNativeLoaded. All lists, alarms and timers are loaded before
     * checkVersion, whose upgrade step adds default mixes and timers and rewrites sound ids inside
     * them. The category is restored only after the lists exist, because setActiveIndex clamps
     * against them.
     */
    public void init() {
        Log.d("WhiteNoiseEngine", "Init WhiteNoiseEngine for " + Utils.buildInitString(context));

        loadNativeLibrary();

        String cachePath = Utils.getCacheDir(context);
        // The free space at the cache path goes along with it. A failure here is logged and init
        // carries on without the native cache setup.
        long freeSpace = Utils.getFreeSpaceAtPath(cachePath);
        try {
            UtilsJNI.setGlobalCachePath(cachePath, freeSpace);
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to set global cache path for native library: " + e.getMessage());
        }

        migrateLegacyFiles();
        loadConfigValues();
        loadSceneLists();
        loadAlarmSounds();
        loadTimers();
        loadSoundEffects();

        checkVersion(prefs);

        // The saved list name defaults to sounds. The index read on the next lines belongs to the
        // starting category, which the constructor set to sounds, so defaultSoundIndex is its
        // fallback.
        String listName = prefs.getString("soundlist", "sounds");
        int savedIndex = category.equalsIgnoreCase("sounds") ? defaultSoundIndex : 0;
        savedIndex = prefs.getInt(category + "_index", savedIndex);
        // This restores the initial "sounds" list's own index, which setCategory saves back before
        // it loads the saved index for listName and clamps it to that list.
        setActiveIndex(savedIndex);
        setCategory(listName);

        Log.d("WhiteNoiseEngine", "Loaded: " + singleScenes.size() + " single scenes "
                + musicScenes.size() + " music scenes "
                + favoriteScenes.size() + " favorite scenes "
                + mixScenes.size() + " mix scenes "
                + playlistScenes.size() + " playlist scenes "
                + alarmSounds.size() + " alarm sounds "
                + timers.size() + " timer events.");

        // Runs before anything plays, so the engine already holds the saved levels when the first
        // scene starts.
        applySavedVolume();
        applySavedPitch();

        // Set last, so isInitialized stays false if any step above throws.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Tears the engine down in dependency order. State is saved while the lists are intact,
     * playback is stopped while scheduler and engine still exist, and then both are released and
     * nulled. Clearing instance makes the next getInstance build a new engine. Later calls on this
     * old object find engine and scheduler null, which most methods check before using them.
     */
    public void shutdown() {
        Log.d("WhiteNoiseEngine", "Shutting down engine");
        saveState();
        stop();
        stopCrossFade();
        scheduler.removeListener(this);
        scheduler.clearAllEvents();
        scheduler.release();
        scheduler = null;
        // stopPlayback pauses the engine while timers are active, so it is resumed before release.
        engine.resume();
        engine.release();
        engine = null;
        instance = null;
    }

    public void setSoundFilter(String filter) {
        soundFilter = filter;
        SoundInfoUtils.importFilter = filter;
    }

    public void setDefaultSoundIndex(int index) {
        defaultSoundIndex = index;
    }

    public void setDefaultAlarmIndex(int index) {
        defaultAlarmIndex = index;
    }

    public int getDefaultAlarmIndex() {
        return defaultAlarmIndex;
    }

    /**
     * Drops scenes whose uid matches another scene's uid, ignoring case, and keeps the last copy.
     * Each scene counts matches over the whole current list and is removed through the iterator
     * once a second match is seen. Example: uids [a, b, A]. The scene at index 0 matches indices 0
     * and 2 and is removed. The later A then matches only itself and stays, leaving [b, A].
     */
    private void removeDuplicateScenes(ArrayList<SoundScene> scenes) {
        Iterator<SoundScene> scene_iter = scenes.iterator();
        while (scene_iter.hasNext()) {
            int count = 0;
            SoundScene scene = scene_iter.next();
            String uid = scene.getUid();
            String filename = scene.getFilename();
            for (int i = 0; i < scenes.size(); i++) {
                SoundScene s = scenes.get(i);
                String otherUid = s.getUid();
                if (uid.equalsIgnoreCase(otherUid))
                    count++;
                if (count > 1) {
                    Log.e("WhiteNoiseEngine", "Removing duplicate sound with id: " + uid + " filename: " + filename);
                    scene_iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Removes every scene that SoundInfoUtils reports as unavailable and raises its missing count
     * each time. Available scenes have their count reset and leave missingScenes. With
     * convertToMissing, an unavailable scene is kept in missingScenes, which saveState writes back
     * to sounds.plist, so it is checked again on later loads. A null list is logged and ignored.
     */
    private void filterInvalidScenes(ArrayList<SoundScene> scenes, boolean convertToMissing) {
        if (scenes == null) {
            Log.e("WhiteNoiseEngine", "Failed to filter invalid scenes, list is null.");
            return;
        }
        Iterator<SoundScene> scene_iter = scenes.iterator();
        while (scene_iter.hasNext()) {
            SoundScene scene = scene_iter.next();
            if (!SoundInfoUtils.isSceneAvailable(context, scene)) {
                scene.incrementMissingCount();
                // Once the count reaches 10, the scene is removed without being added to
                // missingScenes. Example: a scene loaded with a count of 9 that is still
                // unavailable becomes 10 here and is dropped.
                if (scene.getMissingCount() >= 10) {
                    Log.e("WhiteNoiseEngine", "Removing invalid scene " + scene.getLabels() + " (" + scene.getUid() + ") with missing count of " + scene.getMissingCount());
                    scene_iter.remove();
                    continue;
                }
                // contains relies on SoundScene.equals, so a scene already recorded there is not
                // added twice across reloadScenes calls.
                if (convertToMissing && !missingScenes.contains(scene)) {
                    Log.e("WhiteNoiseEngine", "Moving invalid scene to missing list: " + scene.getLabels() + " (uid=" + scene.getUid() + " filename=" + scene.getFilename() + ")");
                    missingScenes.add(scene);
                }

                // The entry leaves the list in every unavailable case, so after this method the
                // caller's list holds only scenes that were available at this check.
                scene_iter.remove();

            } else {
                if(missingScenes.contains(scene)) {
                    // Scene is available again, drop it from the missing list.
                    missingScenes.remove(scene);
                }

                scene.resetMissingCount();
            }
        }
    }

    /**
     * Makes the saved list contain every bundled scene. Bundled scenes absent from importedScenes,
     * compared with equals, are appended. Ones already present keep their saved entry, but its
     * first sound is swapped for the bundled first sound. importedScenes is changed in place and
     * returned, so callers get the same list object back.
     */
    private ArrayList<SoundScene> mergeMissingScenes(ArrayList<SoundScene> assetScenes, ArrayList<SoundScene> importedScenes) {
        for (SoundScene scene : assetScenes) {

            if (importedScenes.contains(scene) == false) {
                Log.d("WhiteNoiseEngine", "Adding missing sound scene: " + scene.getLabels() + " (" + scene.getUid() + ")");
                importedScenes.add(scene);
            } else {
                // Already imported: replace the sound info with the asset version.
                SoundScene importedScene = importedScenes.get(importedScenes.indexOf(scene));
                List<SoundInfo> newSounds = scene.getSounds();
                List<SoundInfo> oldSounds = importedScene.getSounds();
                if (newSounds.size() > 0 && oldSounds.size() > 0) {
                    SoundInfo newSound = newSounds.get(0);
                    SoundInfo oldSound = oldSounds.get(0);

                    // Only the first sound is swapped. A scene with an empty sound list on either
                    // side is left as saved and logged.
                    importedScene.removeSound(oldSound);
                    importedScene.addSound(newSound);
                } else {
                    Log.e("WhiteNoiseEngine", "Failed to update music scene. Invalid SoundInfo. (stockSounds = " + newSounds.size() + " localSounds = " + oldSounds.size());
                }
            }
        }
        return importedScenes;
    }

    private ArrayList<SoundScene> loadAssetScenes(String file) {
        ArrayList<SoundInfo> result;
        String filename = file + ".plist";
        try {
            InputStream stream = context.getAssets().open("sounds/" + filename);
            result = com.zenvira.whitenoise.common.SoundParser.readSounds(stream);
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to open " + filename + " from assets: " + e.getMessage());
            return new ArrayList<SoundScene>();
        }

        ArrayList<SoundScene> scenes = new ArrayList<SoundScene>();
        for (SoundInfo info : result) {
            String title = SoundInfoUtils.getSoundTitle(context, info);
            if (title.length() > 0)
                info.setTitle(title);

            String label = SoundInfoUtils.getSoundLabel(context, info);
            if (label.length() > 0)
                info.setLabel(label);

            String desc = SoundInfoUtils.getSoundDescription(context, info);
            if (desc.length() > 0)
                info.setDescription(desc);

            SoundScene scene = new SoundScene(info);

            scenes.add(scene);
        }
        return scenes;
    }

    /**
     * Loads a saved scene list by name. It tries the plist format first and falls back to the xml
     * format when the plist gives null or no scenes. The result goes through
     * WhiteNoiseShare.removeInvalidScenes and is copied into a new ArrayList.
     */
    private ArrayList<SoundScene> loadScenes(String file) {
        ArrayList<SoundScene> loadedScenes = new ArrayList<SoundScene>();

        Log.d("WhiteNoiseEngine", "Attempting to load " + file);
        ArrayList<SoundScene> scenes = com.zenvira.whitenoise.common.SoundParser.loadScenesPlist(context, file);
        if (scenes == null || scenes.size() == 0) {
            Log.i("WhiteNoiseEngine", "Attempting to load plist " + file + " failed.  Fallback to xml format.");
            scenes = com.zenvira.whitenoise.common.SoundParser.loadScenesXml(context, file);
        }
        WhiteNoiseShare.removeInvalidScenes(context, scenes);
        loadedScenes.addAll(scenes);
        return loadedScenes;
    }

    /**
     * Rebuilds every list from scratch. Bundled sounds and music are merged into the saved lists.
     * Scenes saved as single plist files in the data directory but missing from the sounds or
     * mixes list are recovered. Then duplicates, invalid entries, excess imports and recordings
     * are trimmed and unavailable scenes are filtered out. Favorites are rebuilt last from the
     * final singles and mixes, and a broadcast goes out when any single scenes are recorded as
     * missing.
     */
    private void loadSceneLists() {
        assetSounds = loadAssetScenes("sounds");

        // The upgrade maps are reloaded with the lists, so findUpgrade and findDowngrade see the
        // current asset mapping.
        loadUpgradeMaps();

        // Load sounds.plist
        ArrayList<SoundScene> importedSounds = loadScenes("sounds");
        // Merge assets into imported, placing missing assets into importedScenes
        singleScenes = mergeMissingScenes(assetSounds, importedSounds);

        // Same procedure for music
        ArrayList<SoundScene> stockMusic = loadAssetScenes("music");
        ArrayList<SoundScene> importedMusic = loadScenes("music");
        musicScenes = mergeMissingScenes(stockMusic, importedMusic);

        mixScenes = loadScenes("mixes");
        playlistScenes = loadScenes("playlist");

        // Scene files of content type 0 are recovered into singles and those of type 1 into mixes.
        scanMissingScenes(singleScenes, 0);
        scanMissingScenes(mixScenes, 1);

        // Deduplication covers only singles and music; mixes and playlist keep repeated uids.
        removeDuplicateScenes(singleScenes);
        removeDuplicateScenes(musicScenes);
        WhiteNoiseShare.removeInvalidScenes(context, singleScenes);
        WhiteNoiseShare.trimExcessImports(context, singleScenes);
        WhiteNoiseShare.trimExcessRecordings(context, singleScenes);
        // Only singles pass true, so only unavailable single scenes are kept in missingScenes for
        // saving.
        filterInvalidScenes(singleScenes, true);
        filterInvalidScenes(mixScenes, false);
        filterInvalidScenes(playlistScenes, false);
        filterInvalidScenes(musicScenes, false);
        // Built after filtering, so favorites hold only scenes that passed the availability check.
        // A scene flagged favorite in both singles and mixes appears once, because of the contains
        // checks.
        buildFavorites();

        if(missingScenes.size() > 0)
            sendBroadcast("com.zenvira.whitenoise.base.ERROR_MISSING_SOUNDS", null);
    }

    /**
     * Recovers scenes that exist as plist files in the data directory but are absent from the
     * given list. The filter matches any name containing .plist, not only names ending with it.
     * Files that fail to parse, have a version above 2, or have a content type other than 0 or 1
     * are skipped. The rest are added only if available, importable, not already present by
     * equals, and of the requested content type. Each call rereads every file, so loadSceneLists
     * parses them twice.
     */
    private void scanMissingScenes(ArrayList<SoundScene> scenes, int contentType) {
        Log.d("WhiteNoiseEngine", "Scanning for missing scenes for content type: " + contentType);

        String filesDir = Utils.getDataDir(context);
        File rootDir = new File(filesDir);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().contains(".plist");
            }
        };
        File[] files = rootDir.listFiles(filter);

        if (files == null || files.length <= 0)
            return;

        for (int i = 0; i < files.length; i++) {
            File current = files[i];

            // Handle sound scenes and mixes
            SoundScene scene = com.zenvira.whitenoise.common.SoundParser.readSceneFile(current);
            if (scene == null)
                continue;
            if (scene.getVersion() > 2) {
                Log.d("WhiteNoiseEngine", "Skipping scene with unknown version: " + scene.getVersion());
                continue;
            }
            if (scene.getContentType() != 1 && scene.getContentType() != 0) {
                Log.d("WhiteNoiseEngine", "Skipping scene with unknown content type: " + scene.getContentType());
                continue;
            }

            if (SoundInfoUtils.isSceneAvailable(context, scene) &&
                    WhiteNoiseShare.isImportableScene(context, scene) &&
                    scenes.contains(scene) == false && scene.getContentType() == contentType) {
                Log.d("WhiteNoiseEngine", "Adding missing SoundScene: " + scene.getLabels() + " (" + scene.getUid() + ")");
                scenes.add(scene);
            }
        }
    }

    /**
     * Replaces each sound in the scene that findUpgrade maps to a replacement. Sounds with no
     * mapping, or whose target uid belongs to a loaded scene of a content type other than 0, stay
     * as they are.
     */
    private void upgradeSounds(SoundScene scene) {
        for (int i = 0; i < scene.getSoundCount(); i++) {
            SoundInfo old = scene.getSound(i);
            SoundInfo upgrade = findUpgrade(old);
            if (upgrade != null) {
                Log.d("WhiteNoiseEngine", "Upgrading sound from: " + old.getUid() + " to: " + upgrade.getUid());
                scene.replaceSound(old, upgrade);
            }
        }
    }

    /**
     * Reads assets/sounds/upgrades.plist, expected to hold an array of dictionaries with old and
     * new uid strings. Entries missing either value, or with an empty one, are skipped, and a
     * later entry with the same key overwrites an earlier one. If the file is missing or
     * malformed, the error is logged and the maps keep whatever was added before the failure.
     */
    private void loadUpgradeMaps() {
        upgradeMap = new HashMap<String, String>();
        downgradeMap = new HashMap<String, String>();
        try {
            InputStream stream = context.getAssets().open("sounds/" + "upgrades.plist");
            if (stream == null)
                return;

            NSObject root = PropertyListParser.parse(stream);
            stream.close();

            if (root == null)
                return;

            if (root instanceof NSArray) {
                NSArray array = (NSArray) root;
                NSObject[] entries = array.getArray();
                for (NSObject entry : entries) {
                    if (entry instanceof NSDictionary) {
                        NSDictionary upgrade = (NSDictionary) entry;
                        String oldUid = PlistBacked.getString(upgrade, "old");
                        String newUid = PlistBacked.getString(upgrade, "new");
                        if (oldUid == null || newUid == null || oldUid.length() == 0 || newUid.length() == 0)
                            continue;
                        downgradeMap.put(newUid, oldUid);
                        upgradeMap.put(oldUid, newUid);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to read upgrades.plist: " + e.getMessage());
        }
        Log.d("WhiteNoiseEngine", String.format(Locale.US, "Loaded %d downgrade ids and %d upgrade ids", downgradeMap.size(), upgradeMap.size()));
    }

    /**
     * Always builds a new list from the isFavorite flags of singles first, then mixes. saveState
     * does not write this list, so scenes added to it directly are gone at the next load unless
     * the scene itself is flagged favorite.
     */
    private void buildFavorites() {
        favoriteScenes = new ArrayList<SoundScene>();
        for (int i = 0; i < singleScenes.size(); i++) {
            SoundScene scene = singleScenes.get(i);
            if (scene.isFavorite() && !favoriteScenes.contains(scene))
                favoriteScenes.add(scene);
        }
        for (int i = 0; i < mixScenes.size(); i++) {
            SoundScene scene = mixScenes.get(i);
            if (scene.isFavorite() && !favoriteScenes.contains(scene))
                favoriteScenes.add(scene);
        }
    }

    /**
     * Reloads all lists from disk and assets without saving first. missingScenes is not cleared;
     * filterInvalidScenes only adds to it or removes scenes that became available.
     */
    public void reloadScenes() {
        loadSceneLists();
    }

    /**
     * Forgets every missing scene and saves. They are then no longer written to sounds.plist and
     * will not come back on a later load unless scanMissingScenes finds their plist files
     * available.
     */
    public void clearFailedScenes() {
        missingScenes.clear();
        saveState();
    }

    /**
     * One-time conversion: when the old timers.xml exists in the app's files directory, its events
     * are written to timers.plist and the xml file is deleted, so later starts skip this step.
     */
    private void migrateTimersFile() {
        File legacyFile = context.getFileStreamPath("timers.xml");
        if (legacyFile.exists()) {
            Log.d("WhiteNoiseEngine", "Migrating timers from timers.xml to timers.plist...");
            ArrayList<Event> legacyTimers = TimerStorage.loadTimersLegacy(context, "timers.xml");
            TimerStorage.saveTimers(context, "timers.plist", legacyTimers);
            boolean removeResult = Utils.fileRemove(legacyFile.getAbsolutePath());
            Log.d("WhiteNoiseEngine", "Removing legacy timer file result: " + removeResult);
        }
    }

    /**
     * Migration runs first, so timers.plist already holds any legacy events when it is read.
     */
    private void loadTimers() {

        migrateTimersFile();

        timers = TimerStorage.loadTimers(context, "timers.plist");
        Log.d("WhiteNoiseEngine", "Loaded " + timers.size() + " from timers.plist");
    }

    /**
     * Reads assets/alarms/alarms.plist. A localized alarm title, when non-empty, replaces the
     * label of each sound, not its title. A missing or unreadable file leaves the list empty.
     */
    private void loadAlarmSounds() {
        alarmSounds = new ArrayList<SoundInfo>();
        ArrayList<SoundInfo> result;
        try {
            InputStream stream = context.getAssets().open("alarms/alarms.plist");
            result = com.zenvira.whitenoise.common.SoundParser.readSounds(stream);
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Unable to open alarms.plist: " + e.getMessage());
            result = new ArrayList<SoundInfo>();
        }

        for (SoundInfo info : result) {
            String title = SoundInfoUtils.getAlarmTitle(context, info);
            if (title.length() > 0)
                info.setLabel(title);
        }
        alarmSounds.addAll(result);
    }

    /**
     * Hands four bundled wav effects to the engine under their file names. An effect that fails to
     * open is skipped. Each descriptor is closed right after loadEffect returns.
     */
    private void loadSoundEffects() {
        if (engine == null)
            return;

        AssetFileDescriptor effect;
        effect = SoundInfoUtils.openAssetFd(context, "soundfx/enable.wav");
        if (effect != null) {
            engine.loadEffect("enable.wav", effect);
            SoundInfoUtils.closeFd(effect);
        }
        effect = SoundInfoUtils.openAssetFd(context, "soundfx/disable.wav");
        if (effect != null) {
            engine.loadEffect("disable.wav", effect);
            SoundInfoUtils.closeFd(effect);
        }
        effect = SoundInfoUtils.openAssetFd(context, "soundfx/postcard.wav");
        if (effect != null) {
            engine.loadEffect("postcard.wav", effect);
            SoundInfoUtils.closeFd(effect);
        }
        effect = SoundInfoUtils.openAssetFd(context, "soundfx/market.wav");
        if (effect != null) {
            engine.loadEffect("market.wav", effect);
            SoundInfoUtils.closeFd(effect);
        }
    }

    /**
     * Writes all persistent state. Missing single scenes go into sounds.plist together with
     * singleScenes so they survive a restart. Favorites are not written because buildFavorites
     * derives them. Timers without snoozed events go to timers.plist, and the category and active
     * index go to preferences.
     */
    public synchronized void saveState() {
        ArrayList<SoundScene> totalList = new ArrayList<SoundScene>();
        totalList.addAll(singleScenes);
        totalList.addAll(missingScenes);

        com.zenvira.whitenoise.common.SoundParser.saveScenes(context, "sounds.plist", totalList);
        com.zenvira.whitenoise.common.SoundParser.saveScenes(context, "mixes.plist", mixScenes);
        com.zenvira.whitenoise.common.SoundParser.saveScenes(context, "playlist.plist", playlistScenes);
        com.zenvira.whitenoise.common.SoundParser.saveScenes(context, "music.plist", musicScenes);

        ArrayList<Event> validList = new ArrayList<Event>();
        for (Event e : timers) {
            if (e.isSnoozed()) continue; // never save snoozed events
            validList.add(e);
        }
        TimerStorage.saveTimers(context, "timers.plist", validList);

        prefs.setString("soundlist", getCategory());
        // getActiveIndex may clamp the index first, and the clamped value is the one stored.
        prefs.setInt(getCategory() + "_index", getActiveIndex());
    }

    /**
     * Returns the replacement for a sound whose uid is in upgradeMap. If no loaded single, mix or
     * music scene has the new uid, it returns a copy of the old sound with the uid changed and
     * label and title kept. If a content type 0 scene has the uid, that scene's first sound is
     * returned. A match of any other content type gives null, as does an unmapped uid.
     */
    public SoundInfo findUpgrade(SoundInfo old) {
        if (upgradeMap == null)
            return null;
        String oldId = old.getUid();
        if (!upgradeMap.containsKey(oldId))
            return null;
        String newId = upgradeMap.get(oldId);
        SoundScene validUpgrade = findSceneByUid(newId);
        if (validUpgrade == null) {
            SoundInfo upgrade = new SoundInfo(old);
            upgrade.getDict().put("uid", newId);
            upgrade.getDict().put("label", old.getLabel());
            upgrade.getDict().put("title", old.getTitle());
            return upgrade;
        } else {
            if (validUpgrade.getContentType() == 0)
                return validUpgrade.getSound(0);
        }
        return null;
    }

    /**
     * Mirrors findUpgrade through downgradeMap. The one difference: when no loaded scene has the
     * target uid, it returns a new SoundInfo holding only uid, label and title, not a copy of the
     * old sound.
     */
    public SoundInfo findDowngrade(SoundInfo old) {
        if (downgradeMap == null)
            return null;
        String oldId = old.getUid();
        if (!downgradeMap.containsKey(oldId))
            return null;
        String downgrade = downgradeMap.get(oldId);
        SoundScene validDowngrade = findSceneByUid(downgrade);
        if (validDowngrade == null) {
            SoundInfo info = new SoundInfo();
            info.getDict().put("uid", downgrade);
            info.getDict().put("label", old.getLabel());
            info.getDict().put("title", old.getTitle());
            return info;
        } else {
            if (validDowngrade.getContentType() == 0)
                return validDowngrade.getSound(0);
        }
        return null;
    }


    public int getMaxRecordings() {
        return this.maxRecordings;
    }

    public int getMaxImports() {
        return maxImports;
    }

    public void setMaxImports(int maxImports) {
        this.maxImports = maxImports;
    }

    public void setMaxExports(int maxExports) {
        this.maxExports = maxExports;
    }

    public int getMaxExports() {
        return maxExports;
    }

    /**
     * Counts single scenes whose first sound is a recording without an asset and is available on
     * the device; every other scene is skipped by the first check. Each scene must have at least
     * one sound, since the first is read without a check.
     */
    public int countValidSounds() {
        List<SoundScene> scenes = getSceneList("sounds");
        int count = 0;
        for (int i = 0; i < scenes.size(); i++) {
            SoundScene scene = scenes.get(i);
            SoundInfo sound = scene.getSounds().get(0);
            if (!SoundInfoUtils.isRecordingWithoutAsset(context, sound)) continue;
            if (SoundInfoUtils.isAvailableOnDevice(context, sound)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts single scenes that need a download, leaving out those whose first sound is a
     * recording without an asset.
     */
    public int countMissingSounds() {
        List<SoundScene> scenes = getSceneList("sounds");
        int missingSounds = 0;
        for (int i = 0; i < scenes.size(); i++) {
            SoundScene scene = scenes.get(i);
            SoundInfo sound = scene.getSounds().get(0);
            if (SoundInfoUtils.isSceneNeedsDownload(context, scene)) {
                if (SoundInfoUtils.isRecordingWithoutAsset(context, sound))
                    continue;
                missingSounds++;
            }
        }
        return missingSounds;
    }

    public boolean isSingleImportAllowed() {
        return allowSingleImport;
    }

    public boolean isMixImportAllowed() {
        return allowMixImport;
    }

    public void setBackgroundAudio(boolean allow) {
        backgroundAudio = allow;
    }

    /**
     * Background playback needs both the build's allow_bg_audio config and the user's
     * background_audio preference, which defaults to off.
     */
    public boolean isBackgroundAudioEnabled() {
        boolean config = prefs.getBoolean("background_audio", false); // allow background playback setting
        return backgroundAudio && config;
    }

    /**
     * Appends the scene to the named list, then moves it to the requested position, clamped to
     * 0..size-1 after the append. Example: a list of 3 grows to 4, index 10 becomes 3, and
     * moveScene returns at once because the scene is already last; index 1 shifts the old entries
     * 1 and 2 down by one. Unknown names and null arguments do nothing, and music cannot be the
     * target. Afterwards the active index is pointed back at the previously active scene and all
     * state is saved.
     */
    public void addScene(SoundScene scene, int index, String category) {
        if (scene == null)
            return;
        if (category == null)
            return;

        ArrayList<SoundScene> currentList = null;
        if (category.equalsIgnoreCase("mixes"))
            currentList = mixScenes;
        else if (category.equalsIgnoreCase("sounds"))
            currentList = singleScenes;
        else if (category.equalsIgnoreCase("favorites"))
            currentList = favoriteScenes;
        else if (category.equalsIgnoreCase("playlist"))
            currentList = playlistScenes;

        if (currentList == null)
            return;

        if (currentList.add(scene)) {
            if (index < 0)
                index = 0;

            if (index >= currentList.size())
                index = currentList.size() - 1;

            moveScene(currentList.size() - 1, index, category);

        } else {
            Log.e("WhiteNoiseEngine", "Failed to add scene " + scene.getLabels() + " to list " + category);
        }

        dirty = true;
        adjustActiveIndex();
        saveState();
    }

    /**
     * Appends without repositioning. Names other than mixes, sounds, favorites and playlist add
     * nothing and are logged. applyVersionUpgrade uses this to load default mixes, so state is
     * saved once per added mix.
     */
    public void addScene(SoundScene scene, String listName) {
        boolean added;
        if (listName.equalsIgnoreCase("mixes"))
            added = mixScenes.add(scene);
        else if (listName.equalsIgnoreCase("sounds"))
            added = singleScenes.add(scene);
        else if (listName.equalsIgnoreCase("favorites"))
            added = favoriteScenes.add(scene);
        else if (listName.equalsIgnoreCase("playlist"))
            added = playlistScenes.add(scene);
        else
            added = false;

        if (!added)
            Log.e("WhiteNoiseEngine", "Failed to add scene " + scene.getLabels() + " to list " + listName);

        dirty = true;
        adjustActiveIndex();
        saveState();
    }

    /**
     * Removes the scene from singles, mixes, favorites and playlist, compared with equals; music
     * is untouched. If it is the active scene, playback stops and the index resets to 0 first.
     * With removeFiles, its plist files are deleted and an orphan sweep runs. The installed import
     * file is removed in every case, and all state is saved at the end.
     */
    public void removeScene(SoundScene scene, boolean removeFiles) {
        SoundScene active = getActiveScene();
        if (active != null) {
            if (scene.equals(active)) {
                stop();
                setActiveIndex(0);
            }
        }

        singleScenes.remove(scene);
        mixScenes.remove(scene);
        favoriteScenes.remove(scene);
        playlistScenes.remove(scene);

        dirty = true;
        adjustActiveIndex();

        SoundInfoUtils.deleteCachedPhotos(context, scene);

        if (removeFiles) {
            String currPlist = Utils.getDataDirWithFile(context, scene.getFilename() + ".plist");
            // The legacy plist path is built from getFilenames instead of getFilename, so both
            // possible file names are tried.
            String legPlist = Utils.getDataDirWithFile(context, scene.getFilenames() + ".plist");

            boolean removed = Utils.fileRemove(currPlist);
            if (removed)
                Log.d("WhiteNoiseEngine", "Removed plist file for scene: " + scene.getLabels());
            removed = Utils.fileRemove(legPlist);
            if (removed)
                Log.d("WhiteNoiseEngine", "Removed legacy plist file for scene: " + scene.getLabels());

            // Scene plist is removed, run the removal code to clean orphaned files now..
            removeOrphanedFiles();
        }
        // Always remove the installed import file.
        String destinationFilename = scene.getString("importFilename");
        // When the scene records no importFilename, the name is rebuilt from the scene with the
        // .wna extension.
        if (destinationFilename == null || destinationFilename.length() == 0) {
            destinationFilename = WhiteNoiseShare.buildSceneFileName(scene, ".wna");
        }
        WhiteNoiseShare.removeInstalledImport(context, destinationFilename);

        saveState();
    }

    /**
     * Writes the scene's plist to the data directory file that removeScene deletes and
     * scanMissingScenes recovers; with saveLists the scene lists are saved too.
     */
    public void saveScene(SoundScene scene, boolean saveLists) {
        // A write failure is only logged; the lists are still saved when saveLists is true.
        String path = Utils.getDataDirWithFile(context, scene.getFilename() + ".plist");
        try {
            PropertyListParser.saveAsXML(scene.toPlist(), new File(path));
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to save scene " + scene.getLabels() + ": " + e.getMessage());
        }
        if (saveLists)
            saveState();
    }

    /**
     * Mixes and playlist scenes holding this sound take the saved copy, and the lists are saved.
     */
    public void saveSound(SoundInfo sound) {
        removeSoundFromScenes(sound);
        saveState();
    }

    /**
     * Looks only in mixes and playlist and uses List.contains, so matching depends on
     * SoundInfo.equals.
     */
    private List<SoundScene> findScenesContaining(SoundInfo sound) {
        ArrayList<SoundScene> foundScenes = new ArrayList<SoundScene>();
        for (int i = 0; i < mixScenes.size(); i++) {
            SoundScene scene = mixScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.contains(sound))
                foundScenes.add(scene);
        }

        for (int i = 0; i < playlistScenes.size(); i++) {
            SoundScene scene = playlistScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.contains(sound))
                foundScenes.add(scene);
        }
        return foundScenes;
    }

    /**
     * Scenes stay in their lists. In each mix or playlist scene holding the sound, the scene's
     * cached photos are deleted and every entry that findMatching returns is replaced by the given
     * sound.
     */
    public void removeSoundFromScenes(SoundInfo sound) {
        List<SoundScene> containing = findScenesContaining(sound);
        for (SoundScene scene : containing) {
            SoundInfoUtils.deleteCachedPhotos(context, scene);
            List<SoundInfo> existing = scene.findMatching(sound);
            for (SoundInfo match : existing)
                scene.replaceSound(match, sound);
        }
    }

    /**
     * First position of the scene in the named list, compared with equals, or -1 for a null scene,
     * an unknown list name or no match.
     */
    public int indexOfScene(SoundScene scene, String listName) {
        if (scene == null)
            return -1;
        List<SoundScene> scenes = getSceneList(listName);
        for (int i = 0; i < scenes.size(); i++) {
            if (scene.equals(scenes.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * Searches singles, then mixes, then music, and returns the first exact, case-sensitive uid
     * match. Playlist and favorites are not searched, and null comes back when nothing matches.
     */
    public SoundScene findSceneByUid(String uid) {
        List<SoundScene> scenes = getSceneList("sounds");
        for (SoundScene scene : scenes) {
            if (scene.getUid().equals(uid))
                return scene;
        }
        scenes = getSceneList("mixes");
        for (SoundScene scene : scenes) {
            if (scene.getUid().equals(uid))
                return scene;
        }
        scenes = getSceneList("music");
        for (SoundScene scene : scenes) {
            if (scene.getUid().equals(uid))
                return scene;
        }
        return null;
    }

    /**
     * Returns the scene at the given position of the current category, or null when the position
     * is outside the list. adjustActiveIndex uses it to compare against lastScene.
     */
    public SoundScene getSavedIndex(int index) {
        List<SoundScene> scenes = getSceneList(getCategory());
        if (scenes == null)
            return null;
        if (index >= scenes.size() || index < 0)
            return null;
        return scenes.get(index);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change engine state. Names are
     * matched exactly by the switch, unlike the case-insensitive checks elsewhere: "Sounds" or an
     * unknown name gives a new empty list, and a null name throws NullPointerException.
     */
    public List<SoundScene> getSceneList(String listName) {
        List<SoundScene> list;
        switch (listName) {
            case "sounds":
                return singleScenes;
            case "mixes":
                return mixScenes;
            case "favorites":
                return favoriteScenes;
            case "playlist":
                return playlistScenes;
            case "music":
                return musicScenes;
            default:
                list = new ArrayList<SoundScene>();
                break;
        }
        return list;
    }

    /**
     * Switches the current list. The outgoing category's index is saved first. Then the incoming
     * one's saved index (defaultSoundIndex for sounds, else 0) is clamped to its list and made
     * active. Example: a saved mixes index of 7 with 3 mixes gives 2, and an empty list gives -1.
     * CATEGORY_CHANGE is broadcast only when the name differs, ignoring case.
     */
    public void setCategory(String category) {
        // Must run before this.category is replaced, or the old index would be stored under the
        // new name.
        prefs.setInt(this.category + "_index", activeIndex);
        boolean changed = !category.equalsIgnoreCase(this.category);
        this.category = category;
        int savedIndex = this.category.equalsIgnoreCase("sounds") ? defaultSoundIndex : 0;
        savedIndex = prefs.getInt(this.category + "_index", savedIndex);
        List<SoundScene> scenes = getSceneList(this.category);
        savedIndex = savedIndex >= 0 ? savedIndex : 0;
        savedIndex = savedIndex >= scenes.size() ? scenes.size() - 1 : savedIndex;
        setActiveIndex(savedIndex);
        prefs.setString("soundlist", this.category);
        if (changed)
            sendBroadcast("com.zenvira.whitenoise.base.CATEGORY_CHANGE", null);
    }

    public String getCategory() {
        return category;
    }

    /**
     * Null when the list is empty or the clamped index falls outside it.
     */
    public SoundScene getActiveScene() {
        List<SoundScene> scenes = getSceneList(category);
        int index = getActiveIndex();
        if (scenes == null || scenes.size() <= 0)
            return null;
        if (index >= scenes.size() || index < 0)
            return null;
        return scenes.get(index);
    }

    /**
     * Returns the scene last started by playScene, not the selected one.
     */
    public SoundScene getCrossFadeScene() {
        return playingScene;
    }

    /**
     * Clamps the stored index to the current list before returning it. A corrected value is
     * written back through setActiveIndex, which also refreshes lastScene and the saved
     * preference. Example: index 5 after the list shrinks to 3 becomes 2.
     */
    public int getActiveIndex() {
        List<SoundScene> scenes = getSceneList(category);
        int index = activeIndex;
        index = index >= 0 ? index : 0;
        index = index >= scenes.size() ? scenes.size() - 1 : index;
        if (index != activeIndex)
            setActiveIndex(index);
        return activeIndex;
    }

    /**
     * Clamps to 0..size-1: -3 becomes 0, 9 in a list of 4 becomes 3, and any index in an empty
     * list becomes -1. The result is saved as <category>_index, and lastScene is refreshed as the
     * scene adjustActiveIndex follows later.
     */
    public void setActiveIndex(int index) {
        List<SoundScene> scenes = getSceneList(category);
        index = index >= 0 ? index : 0;
        index = index >= scenes.size() ? scenes.size() - 1 : index;
        activeIndex = index;
        prefs.setInt(category + "_index", activeIndex);
        lastScene = getActiveScene();
    }

    /**
     * Unlike setActiveIndex, this wraps: -1 becomes the last index, and an index at or past the
     * end becomes 0. The value is saved for the given mode even when it is not the current
     * category, and becomes active only when it is.
     */
    public void saveIndex(int index, String mode) {
        if (index < 0)
            index = getSceneList(mode).size() - 1;
        else if (index >= getSceneList(mode).size())
            index = 0;
        if (category.equalsIgnoreCase(mode))
            setActiveIndex(index);
        prefs.setInt(mode + "_index", index);
    }

    /**
     * Reads the saved preference only and ignores activeIndex. Sounds defaults to
     * defaultSoundIndex and other lists to 0.
     */
    public int getSavedIndexFor(String category) {
        int defIndex = category.equalsIgnoreCase("sounds") ? defaultSoundIndex : 0;
        return prefs.getInt(category + "_index", defIndex);
    }

    /**
     * Moves one entry by shifting the entries between the two positions one step toward oldIndex,
     * then keeps the category's saved active index on the same scene. The active index comes from
     * preferences, not the activeIndex field, which the local variable hides. Unknown names act on
     * the playlist. Example: [A,B,C,D] moving 0 to 2 with C active gives [B,C,A,D] and active
     * index 1.
     */
    public void moveScene(int oldIndex, int newIndex, String category) {
        if (oldIndex == newIndex)
            return;
        ArrayList<SoundScene> list;
        // Any category other than "sounds", "mixes" or "favorites" is treated as the playlist list.
        if (category.equalsIgnoreCase("sounds"))
            list = singleScenes;
        else if (category.equalsIgnoreCase("mixes"))
            list = mixScenes;
        else if (category.equalsIgnoreCase("favorites"))
            list = favoriteScenes;
        else list = playlistScenes;

        int direction = oldIndex < newIndex ? 1 : -1;
        int activeIndex = getSavedIndexFor(category);
        int newActive = activeIndex;

        SoundScene replacement = list.get(oldIndex);
        for (int i = oldIndex; i != newIndex; i += direction) {
            SoundScene newScene = list.get(i + direction);
            list.set(i, newScene);
            // The scene at i + direction moves to i, so an active scene there follows it to i.
            if (i + direction == activeIndex)
                newActive = i;
        }
        list.set(newIndex, replacement);
        // When the moved scene was the active one, the active mark goes with it to its new
        // position.
        if (oldIndex == activeIndex)
            newActive = newIndex;
        // Goes through saveIndex, so when this list is the current category, the live active index
        // changes too.
        saveIndex(newActive, category);
        dirty = true;
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
        Log.d("WhiteNoiseEngine", "Moved scene: " + replacement.getLabels() + "(" + replacement.getUid() + ") from: " + oldIndex + " to: " + newIndex + " active: " + activeIndex + " newActive: " + newActive);
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Points the active index back at lastScene when the scene now at that index is a different
     * one, for example after an insert pushed the previously active scene down. If lastScene is no
     * longer in the list, the index stays as clamped.
     */
    private void adjustActiveIndex() {
        if (lastScene != null) {
            SoundScene scene = getSavedIndex(getActiveIndex());
            if (scene == null || !lastScene.equals(scene)) {
                int index = indexOfScene(lastScene, getCategory());
                if (index >= 0) {
                    Log.d("WhiteNoiseEngine", "Adjusting active index for " + lastScene.getLabels() + " to " + index);
                    setActiveIndex(index);
                }
            }
        }
    }

    /**
     * Background thread for one fade. Its target field is passed to crossFade as the duration
     * argument. Mode 1 starts a crossfade from the current factor toward 0, and mode 0 toward 1.
     * The thread then polls the engine until the factor reaches the engine's target, calls the
     * callback once and exits. cancel ends the polling without calling the callback.
     */
    private class CrossFadeThread extends Thread {
        private boolean running = true;
        private float target = 0f;
        private int mode = 0;
        private FadeCallback callback;

        public CrossFadeThread(int mode, float target, FadeCallback callback) {
            this.mode = mode;
            this.target = target;
            this.callback = callback;
        }

        public void startFade() {
            running = true;
            start();
        }

        public void cancel() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            try {
                // A fade started after shutdown ends at once without calling the callback.
                if (engine == null)
                    return;
                if (mode == 1) {
                    float from = engine.getCrossFadeFactor();
                    setVolumeLevels(0.0f, from, target, true);
                } else if (mode == 0) {
                    float from = engine.getCrossFadeFactor();
                    setVolumeLevels(1.0f, from, target, true);
                }

                // Completion depends on direction: mode 1 finishes when the factor is at or below
                // the target, mode 0 when it is at or above.
                while (running) {
                    float crossFadeFactor = engine.getCrossFadeFactor();
                    float crossFadeTarget = engine.getTargetCrossFade();
                    if (mode == 1) {
                        if (crossFadeFactor <= crossFadeTarget) {
                            if (callback != null)
                                callback.onComplete();
                            break;
                        }
                    } else if (mode == 0) {
                        if (crossFadeFactor >= crossFadeTarget) {
                            if (callback != null)
                                callback.onComplete();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from the engine or the callback ends the thread with only a log
                // entry, so the steps after the failure in the callback do not run.
                Log.e("WhiteNoiseEngine", "Cross fade error: " + e.getMessage());
            }
        }
    }

    /**
     * Called on the fade thread, not on the caller's thread, once a fade reaches its target.
     */
    private interface FadeCallback {
        void onComplete();
    }

    /**
     * Cancels any fade in progress, then starts a mode 1 thread, which moves the crossfade toward
     * 0, and the engine's animation timer. The duration is passed straight through as the thread's
     * target field.
     */
    private synchronized void fadeIn(float duration, FadeCallback callback) {
        stopCrossFade();
        crossFade = new CrossFadeThread(1, duration, callback);
        crossFade.startFade();
        if (engine != null) {
            engine.startAnimationTimer();
        }
    }

    /**
     * Same as fadeIn but with mode 0, so the crossfade factor moves toward 1.
     */
    private synchronized void fadeOut(float duration, FadeCallback callback) {
        stopCrossFade();
        crossFade = new CrossFadeThread(0, duration, callback);
        crossFade.startFade();
        if (engine != null) {
            engine.startAnimationTimer();
        }
    }

    /**
     * Cancels and forgets the current fade thread. The animation timer is stopped unless something
     * is still playing with animation enabled.
     */
    private synchronized void stopCrossFade() {
        if (crossFade != null) {
            if (crossFade.isRunning()) {
                Log.d("WhiteNoiseEngine", "Stopping cross fade");
                crossFade.cancel();
            }
            crossFade = null;
        }
        if (engine != null) {
            if (!isPlaying() || !engine.isAnimationEnabled())
                engine.stopAnimationTimer();
        }
    }

    /**
     * Changes category and index with a fade split evenly around the switch: duration 4 gives 2
     * for the ramp down and 2 for the ramp up, and a negative duration counts as 0. When playing,
     * the switch and play happen in the fade thread's callback once the crossfade reaches 0. When
     * idle, the crossfade is set to 0 at once, the new scene starts, and only the ramp up runs.
     */
    public synchronized void switchCategoryAt(final int index, final String category, float duration) {
        if (duration < 0) duration = 0;
        final float dur = duration / 2;
        stopCrossFade();
        if (isPlaying()) {
            fadeIn(dur, new FadeCallback() {
                @Override
                public void onComplete() {
                    Log.d("WhiteNoiseEngine", "Fade out complete");
                    // Clears the finished thread's reference, so the fade started below is the
                    // only one tracked.
                    stopCrossFade();

                    setCategory(category);
                    setActiveIndex(index);
                    play();
                    fadeOut(dur, new FadeCallback() {
                        @Override
                        public void onComplete() {
                            Log.d("WhiteNoiseEngine", "Fade in complete");
                            stopCrossFade();
                        }
                    });

                    sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                }
            });
        } else {
            // Sets the crossfade factor to 0 instantly, matching where the playing branch's ramp
            // ends, before the new scene starts and ramps back up.
            setVolumeLevels(0.0f, 0.0f, 0.0f, true);
            setCategory(category);
            setActiveIndex(index);
            play();
            fadeOut(dur, new FadeCallback() {
                @Override
                public void onComplete() {
                    stopCrossFade();
                }
            });
            sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
        }
    }

    /**
     * Arguments are target, start, duration and instant, passed straight to engine.crossFade.
     * Nothing happens after shutdown.
     */
    public void setVolumeLevels(float target, float start, float duration, boolean instant) {
        if (engine != null)
            engine.crossFade(target, start, duration, instant);
    }

    /**
     * Takes volume and balance on a 0–100 scale. With native audio, volume becomes 0..1 and
     * balance -1..1 around 50: v 80 and b 75 give 0.8 and 0.5, and b 0 gives -1. Otherwise
     * AudioThread.computeVolumes turns the pair into the two values passed to setVolumes.
     */
    public void applyVolumeAndBalance(int v, int b) {
        if (engine != null) {
            if(engine.isNativeEnabled()) {
                float vol = v / 100.0f;
                float bal = ((b - 50) / 100f) * 2f;
                engine.setVolume(vol);
                engine.setBalance(bal);
            } else {
                float[] volumes = AudioThread.computeVolumes(v, b);
                engine.setVolumes(volumes[0], volumes[1]);
            }
        }
    }

    /**
     * Reports the engine's master volume, or 1 after shutdown.
     */
    public float getVolume() {
        if (engine != null)
            return engine.getMasterVolume();
        return 1.0f;
    }

    public void setFadeFactor(float factor) {
        if (engine != null)
            engine.setFadeFactor(factor);
    }

    /**
     * The audible level of the playing scene: the fade factor, capped at the master volume.
     */
    public void setVolume(float volume) {
        setFadeFactor(volume);
    }

    /**
     * Turning cross-fading off stops a running fade and saves the choice.
     */
    public void setCrossFadeEnabled(boolean enabled) {
        prefs.setBoolean("crossFadeVolume", enabled);
        if (!enabled)
            stopCrossFade();
    }

    /**
     * Maps a 0–100 setting to -1..1 with 50 as 0: p 75 gives 0.5, p 0 gives -1, p 100 gives 1.
     */
    public void applyPitch(int p) {
        if (engine != null) {
            float pitch = ((p - 50) / 100f) * 2f;
            engine.setPitch(pitch);
        }
    }

    /**
     * Defaults are volume 100 and centered balance 50 when the preferences were never written.
     */
    public void applySavedVolume() {
        int v = prefs.getInt("sound_volume", 100);
        int b = prefs.getInt("sound_balance", 50);
        applyVolumeAndBalance(v, b);
    }

    /**
     * The default of 50 maps to pitch 0 in applyPitch.
     */
    public void applySavedPitch() {
        int p = prefs.getInt("sound_pitch", 50);
        applyPitch(p);
    }

    /**
     * Remote controls are attached only when the disable_remote_controls preference is explicitly
     * false, because it defaults to true. The media session metadata is refreshed either way.
     */
    public void registerRemoteControls() {
        boolean disable = prefs.getBoolean("disable_remote_controls", true);
        if (!disable) {
            RemoteControlReceiver.ignoreEvents = false;
            ComponentName eventReceiver = new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName());
            mediaSession.setMediaButtonReceiver(eventReceiver);
            mediaSession.setListener(this);
        }
        updateMediaSession();
    }

    /**
     * Sets the static ignore flag first, then releases the session and detaches this engine as its
     * listener.
     */
    public void unregisterRemoteControls() {
        RemoteControlReceiver.ignoreEvents = true;
        mediaSession.release();
        mediaSession.setListener((MediaSessionHelper.Listener) null);
    }

    /**
     * Publishes title, app name and artwork to the media session. Outside an alarm, the title is
     * the active scene's labels. The art is, in order of preference, the configured media art, a
     * scene bitmap scaled to mediaArtSize, or the full scene photo, and the playback state follows
     * isPlaying. During an alarm, the art comes from the first alarm sound and the title is Alarm.
     * The notification is refreshed afterwards through ServiceController.
     */
    public void updateMediaSession() {
        String appName = Utils.getAppName(context);
        SoundScene activeScene = getActiveScene();
        String title = "";
        boolean isAlarmActive = isAlarmPlaying();
        Bitmap icon = null;
        if (!isAlarmActive) {
            mediaSession.setFlags(137);
            if (activeScene != null) {
                title = activeScene.getLabels();
                if (mediaArt != null) {
                    Log.d("WhiteNoiseEngine", "Using supplied media art.");
                    icon = mediaArt;
                } else {
                    Log.d("WhiteNoiseEngine", "Fetching media art for scene");
                    icon = mediaArtSize > 0 ? SoundInfoUtils.getSceneBitmap(context, activeScene, mediaArtSize, mediaArtSize) : SoundInfoUtils.getScenePhoto(context, activeScene);
                }
            }
            if (isPlaying())
                mediaSession.setPlaybackState(1);
            else mediaSession.setPlaybackState(0);
        } else {
            if (alarmSounds != null && alarmSounds.size() > 0) {
                Log.d("WhiteNoiseEngine", "Fetching media art for alarm");
                SoundInfo alarm = alarmSounds.get(0);
                SoundScene scene = new SoundScene(alarm);
                icon = SoundInfoUtils.getScenePhoto(context, scene);
            }
            title = "Alarm";
            mediaSession.setFlags(32);
            mediaSession.setPlaybackState(1);
        }
        mediaSession.setMetadata(title, appName, icon);
        ServiceController.getInstance(context).updateNotification();
    }

    /**
     * Non-positive sizes are ignored, so mediaArtSize keeps its last positive value or stays 0.
     */
    public void setMediaArtSize(int size) {
        if (size > 0)
            mediaArtSize = size;
    }

    public void setMediaArt(Bitmap b) {
        mediaArt = b;
    }

    /**
     * Null only when the helper is missing; otherwise the token comes straight from
     * MediaSessionHelper.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        if (mediaSession == null)
            return null;
        return mediaSession.getSessionToken();
    }

    @Override
    public void onMediaPlay() {
        Log.d("WhiteNoiseEngine", "Media Session Play");
        play();
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    @Override
    public void onMediaStop() {
        Log.d("WhiteNoiseEngine", "Media Session Stop");
        stop();
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    /**
     * Stops without clearing the media session, moves to the next scene with wrap-around, and
     * plays it. play updates the media session itself through playScene.
     */
    @Override
    public void onMediaNext() {
        Log.d("WhiteNoiseEngine", "Media Session Next");
        stopPlayback(false);
        skipToNextScene();
        play();
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    /**
     * Same pattern as onMediaNext, moving backward with wrap-around from the first scene to the
     * last.
     */
    @Override
    public void onMediaPrevious() {
        Log.d("WhiteNoiseEngine", "Media Session Previous");
        stopPlayback(false);
        skipToPreviousScene();
        play();
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    /**
     * The first switch only names the change for the log. Permanent and transient loss stop
     * playback only when a call is in progress or ringing, judged by the AudioManager mode or the
     * TelephonyManager call state. Other losses, and any loss while the ignore_events preference
     * is on, leave playback running. Ducking loss and GAIN_TRANSIENT_MAY_DUCK have no case in the
     * second switch and do nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        String state = "Unknown";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                state = "AUDIOFOCUS_GAIN";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                state = "AUDIOFOCUS_GAIN_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                state = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                state = "AUDIOFOCUS_LOSS";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                state = "AUDIOFOCUS_LOSS_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                state = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
        }
        Log.d("WhiteNoiseEngine", "AudioFocus changed to " + state + "(" + focusChange + ")");
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                try {
                    boolean ignoreEvents = prefs.getBoolean("ignore_events", false);
                    if (ignoreEvents) {
                        Log.d("WhiteNoiseEngine", "Ignoring audio interruption " + state + " (ignoreEvents = " + ignoreEvents + ")");
                        return;
                    }
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int audioMode = audio.getMode();
                    int telephonyState = telephony.getCallState();
                    boolean stopPlayback = false;
                    if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_RINGTONE) {
                        Log.d("WhiteNoiseEngine", "Lost audio focus. AM state (" + audio.getMode() + ")");
                        stopPlayback = true;
                    } else if (telephonyState == TelephonyManager.CALL_STATE_OFFHOOK || telephonyState == TelephonyManager.CALL_STATE_RINGING) {
                        Log.d("WhiteNoiseEngine", "Lost audio focus. TM state (" + telephony.getCallState() + ")");
                        stopPlayback = true;
                    }
                    if (stopPlayback) {
                        // Recorded before stop so the next gain knows whether anything was
                        // interrupted. If nothing was playing, the flag stays false and no
                        // interruption broadcast is sent.
                        resumeAfterInterruption = isPlaying();
                        stop();
                        if (resumeAfterInterruption) {
                            sendBroadcast("com.zenvira.whitenoise.base.BEGIN_AUDIO_INTERRUPTION", null);
                            sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading audio or call state is logged, and playback is
                    // left as it was.
                    Log.e("WhiteNoiseEngine", "Error reading audio state: " + e.getMessage());
                }
            }
            break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                Log.d("WhiteNoiseEngine", "Gained audio focus. Should Resume: " + resumeAfterInterruption);
                // Playback restarts only when background audio is allowed, but
                // END_AUDIO_INTERRUPTION is sent either way with audio_interrupted true. The flag
                // is then cleared, so a later gain does nothing.
                if (resumeAfterInterruption) {
                    if (isBackgroundAudioEnabled()) {
                        Log.d("WhiteNoiseEngine", "Resuming audio after interruption.");
                        play();
                    }
                    Bundle data = new Bundle();
                    data.putBoolean("audio_interrupted", resumeAfterInterruption);
                    sendBroadcast("com.zenvira.whitenoise.base.END_AUDIO_INTERRUPTION", data);
                    sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                    resumeAfterInterruption = false;
                }
            }
            break;
        }
    }

    public boolean shouldResumeAfterInterruption() {
        return resumeAfterInterruption;
    }

    /**
     * Requests permanent focus on the music stream with this engine as listener, so later focus
     * changes arrive at onAudioFocusChange. Returns whether the request was granted.
     */
    public boolean requestAudioFocus() {
        Log.d("WhiteNoiseEngine", "Requesting Audio focus");
        boolean hasFocus;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        hasFocus = audio.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Log.d("WhiteNoiseEngine", "Audio Focus Granted: " + hasFocus);
        return hasFocus;
    }

    /**
     * Returns true only when the system reports the release as granted.
     */
    public boolean abandonAudioFocus() {
        Log.d("WhiteNoiseEngine", "Releasing Audio Focus");
        boolean released;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        released = audio.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Log.d("WhiteNoiseEngine", "Audio Focus Released: " + released);
        return released;
    }

    /**
     * On devices that can make calls, the current ringer mode is stored unless it is already
     * silent, prev_ringer_silent records which case applied, and the ringer is switched to silent.
     * On other devices, the notification volume, ring volume and ringer mode are stored, then the
     * ringer goes silent and both streams go to 0. The music volume read first is written back
     * last, so these steps leave the playback level unchanged.
     */
    public void silenceRinger() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (Utils.canMakePhoneCalls(context)) {
            int should_save = audioManager.getRingerMode();
            if (should_save != AudioManager.RINGER_MODE_SILENT) {
                prefs.setInt("prev_ringer_mode", should_save);
                prefs.setBoolean("prev_ringer_silent", false);
            } else {
                prefs.setBoolean("prev_ringer_silent", true);
            }
            Log.d("WhiteNoiseEngine", "Silencing ringer");
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            Log.d("WhiteNoiseEngine", "Silencing stream volumes");
            int note_volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int ring_volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int ringer_mode = audioManager.getRingerMode();
            prefs.setInt("prev_note_volume", note_volume);
            prefs.setInt("prev_ring_volume", ring_volume);
            prefs.setInt("prev_ringer_mode", ringer_mode);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
    }

    /**
     * Undoes silenceRinger using the same device test. With calling, the stored mode is restored
     * only if the ringer was not already silent, with normal as default. Without calling, the
     * stored volumes are restored, each defaulting to its stream's maximum, and the stored ringer
     * mode is restored with normal as default.
     */
    public void restoreRinger() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Utils.canMakePhoneCalls(context)) {
            boolean wasSilent = prefs.getBoolean("prev_ringer_silent", false);
            if (!wasSilent) {
                Log.d("WhiteNoiseEngine", "Restoring ringer");
                int desired_mode = prefs.getInt("prev_ringer_mode", AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(desired_mode);
            }
        } else {
            Log.d("WhiteNoiseEngine", "Restoring stream volumes");
            int max_notify = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            int max_ring = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

            int note_volume = prefs.getInt("prev_note_volume", max_notify);
            int ring_volume = prefs.getInt("prev_ring_volume", max_ring);
            int ringer_volume = prefs.getInt("prev_ringer_mode", AudioManager.RINGER_MODE_NORMAL);

            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, note_volume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, ring_volume, 0);
            audioManager.setRingerMode(ringer_volume);
        }
    }

    /**
     * Plays the active scene of the current category from a clean state. Current playback is
     * stopped without clearing the media session, the engine is resumed in case timers paused it,
     * and saved volume and pitch are applied again. In the playlist category, the next advance
     * event is scheduled afterwards. With no active scene, playScene logs and returns.
     */
    public void play() {
        if (engine == null)
            return;
        stopPlayback(false);
        engine.resume();
        applySavedVolume();
        applySavedPitch();
        SoundScene active = getActiveScene();
        playScene(active, false);
        if (category.equalsIgnoreCase("playlist")) scheduleNextPlaylistEvent();
    }

    /**
     * Removes every active alarm event in the sound group except the one passed, compared by
     * reference. A null exclude removes all of them.
     */
    private void removeActiveAlarmEvents(Event exclude) {
        if (scheduler == null) return;
        List<Event> active = scheduler.getEventsByGroup(GROUP_SOUND);
        for (int i = 0; i < active.size(); i++) {
            Event event = active.get(i);
            int action = Event.getInt(event.getEventExtras(), "eventAction", 0);
            if (action == WhiteNoiseEngine.EVENT_ALARM) {
                if (event.isActive() && exclude != event) {
                    Log.d("WhiteNoiseEngine", "Removing active event: " + event);
                    scheduler.removeEvent(event);
                }
            }
        }
    }

    /**
     * Stops the engine and resets per-play state. Each sound of the playing scene gets index -1,
     * master volume goes back to 1, and either active alarm events are removed (when an alarm was
     * playing) or play time is saved to stats. Playlist events are removed unless a playlist
     * advance is in progress, and engine_playing is cleared in preferences.
     */
    public void stopPlayback(boolean clearMediaSession) {
        if (engine == null)
            return;
        if (playingScene != null && isPlaying()) {
            Log.d("WhiteNoiseEngine", "Stopping sound scene: " + playingScene.getLabels());
            for (SoundInfo info : playingScene.getSounds()) {
                info.setIndex(-1);
            }
        }
        engine.stop();
        engine.setMasterVolume(1.0f);
        if (alarmActive) {
            alarmActive = false;
            removeActiveAlarmEvents(null);
        } else stats.savePlayTime();

        // The engine stays paused while sound-group timers exist; handleSoundEvent resumes it once
        // none remain.
        if (hasActiveTimers()) engine.pause();
        // play and the media next and previous handlers pass false, and playScene then updates the
        // session once the new scene starts.
        if (clearMediaSession)
            updateMediaSession();
        if (!advancingPlaylist && scheduler != null)
            scheduler.removeEventsByGroup(GROUP_PLAYLIST);
        if (silenceRingerEnabled) {
            Log.d("WhiteNoiseEngine", "Restoring ringer because playback has stopped.");
            restoreRinger();
        }
        prefs.setBoolean("engine_playing", false);
        sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    /**
     * Full stop that also refreshes the media session to the stopped state.
     */
    public void stop() {
        stopPlayback(true);
    }

    /**
     * The preference is stored as a string. A value that does not parse as an integer is logged
     * and 2 is used, while a missing one parses from its default as 0.
     */
    private int getThreadedPlaybackSetting() {
        try {
            return Integer.parseInt(prefs.getString("threadedPlayback2", "0"));
        } catch(Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to look up threaded playback setting: " + e.getMessage());
        }
        return 2;
    }

    /**
     * Starts a scene on the engine and refuses a scene whose sounds are all missing. The repeat
     * flag also marks an alarm: repeat plays set alarmActive and skip stats and index adjustment.
     * engine.play returns how many sounds started. Zero counts as an error, three zero results in
     * a row raise ERROR_AUDIO_FAIL and reset the count, a full start resets it, and a partial
     * start is only logged.
     */
    public void playScene(SoundScene scene, boolean repeat) {
        if (engine == null)
            return;
        if (scene == null) {
            Log.e("WhiteNoiseEngine", "playSoundScene called with null scene");
            return;
        }
        int toLoad = scene.getSoundCount();
        List<SoundInfo> missing = SoundInfoUtils.getMissingSounds(context, scene);
        if (missing.size() == toLoad) {
            Log.e("WhiteNoiseEngine", "Failed to play scene: all sounds are missing.");
            return;
        }
        applySavedPitch();
        playingScene = scene;
        float fade = engine.getFadeFactor();
        float mix = engine.getMasterVolume();
        float pitch = engine.getPitch();
        float vleft = engine.getVolume();
        float vright = engine.getVolumeRight();
        Log.d("WhiteNoiseEngine", "Playing sound scene: " + playingScene.getLabels() + " Volume L:" + vleft + " R:" + vright + " Pitch:" + pitch + " fade factor:" + fade + " max fade factor:" + mix);
        // The buffer factor is read from the string preference bufferSize_str3, default 2.
        int bufferFactor = Integer.parseInt(prefs.getString("bufferSize_str3", "2"));
        engine.setBufferFactor(bufferFactor);
        int threadedPlayback = getThreadedPlaybackSetting();
        engine.setThreadedPlayback(threadedPlayback);
        // Set before play, so that stopPlayback later knows whether to remove alarm events or save
        // play time.
        alarmActive = repeat;
        int result = engine.play(scene, repeat);
        if (result == 0) {
            System.gc();
            audioErrorCount++;
            Log.e("WhiteNoiseEngine", "Failed to initialize one or more AudioThreads! Error count: " + audioErrorCount);
            // Example: results 0, 0, 0 in a row broadcast on the third. The sequence 0, 0, full, 0
            // never broadcasts, because the full start resets the count.
            if (audioErrorCount >= 3) {
                sendBroadcast("com.zenvira.whitenoise.base.ERROR_AUDIO_FAIL", null);
                audioErrorCount = 0;
            }
        } else if (result != toLoad) {
            Log.e("WhiteNoiseEngine", String.format(Locale.US, "Failed to play all sounds. Started %d of %d sounds.", result, toLoad));
        } else {
            audioErrorCount = 0;
        }
        if (!alarmActive) {
            stats.startPlayback(playingScene);
            // Moves the active index back onto lastScene if the lists changed since it was chosen.
            adjustActiveIndex();
        }
        updateMediaSession();
        if (silenceRingerEnabled) {
            Log.d("WhiteNoiseEngine", "Silencing ringer because playback has started.");
            silenceRinger();
        }
        prefs.setBoolean("engine_playing", true);
    }

    /**
     * Wraps a single sound in a temporary scene that is not added to any list.
     */
    public void playSoundInfo(SoundInfo info, boolean repeat) {
        SoundScene scene = new SoundScene(info);
        playScene(scene, repeat);
    }

    public void togglePlayback() {
        if (isPlaying())
            stop();
        else play();
    }

    /**
     * Computes the index after the active one with wrap-around, without changing any state: with 3
     * scenes, index 2 gives 0.
     */
    public int getNextIndex() {
        int index = getActiveIndex();
        List<SoundScene> scenes = getSceneList(category);
        int newIndex = index + 1;
        newIndex = newIndex >= scenes.size() ? 0 : newIndex;
        newIndex = newIndex < 0 ? scenes.size() - 1 : newIndex;
        return newIndex;
    }

    /**
     * Same calculation as getNextIndex, but the result is made active through setActiveIndex.
     */
    public void skipToNextScene() {
        int index = getActiveIndex();
        List<SoundScene> scenes = getSceneList(category);
        int newIndex = index + 1;
        newIndex = newIndex >= scenes.size() ? 0 : newIndex;
        newIndex = newIndex < 0 ? scenes.size() - 1 : newIndex;
        setActiveIndex(newIndex);
    }

    /**
     * Wraps backward: index 0 of 3 becomes 2, which is then made active.
     */
    public void skipToPreviousScene() {
        int index = getActiveIndex();
        List<SoundScene> scenes = getSceneList(category);
        int newIndex = index - 1;
        newIndex = newIndex >= scenes.size() ? 0 : newIndex;
        newIndex = newIndex < 0 ? scenes.size() - 1 : newIndex;
        setActiveIndex(newIndex);
    }

    /**
     * Read-only counterpart of skipToPreviousScene with the same wrap-around.
     */
    public int getPreviousIndex() {
        int index = getActiveIndex();
        List<SoundScene> sounds = getSceneList(category);
        int newIndex = index - 1;
        newIndex = newIndex >= sounds.size() ? 0 : newIndex;
        newIndex = newIndex < 0 ? sounds.size() - 1 : newIndex;
        return newIndex;
    }

    public boolean isPlaying() {
        return engine != null && engine.isPlaying();
    }

    /**
     * True only while alarmActive is set and either scene sound or music is actually playing.
     */
    public boolean isAlarmPlaying() {
        return (isPlaying() || isMusicPlaying()) && alarmActive;
    }

    public boolean isMusicPlaying() {
        return engine != null && engine.isMusicPlaying();
    }

    /**
     * Plays the configured default alarm sound on repeat, falling back to the first alarm sound
     * when the index is outside the list.
     */
    public void playDefaultAlarm() {
        if (defaultAlarmIndex < alarmSounds.size() && defaultAlarmIndex >= 0)
            playSoundInfo(alarmSounds.get(defaultAlarmIndex), true);
        else
            playSoundInfo(alarmSounds.get(0), true);
    }

    /**
     * Required by SchedulerListener; the engine takes no action when the scheduler becomes ready
     * or stops.
     */
    public void onSchedulerReady() {

    }

    public void onSchedulerStopped() {

    }

    /**
     * Null after shutdown.
     */
    public EventScheduler getScheduler() {
        return scheduler;
    }

    public StatsEngine getStatsEngine() {
        return stats;
    }

    /**
     * Keeps timers sorted in Event's natural order after every add, and saves all engine state,
     * not just timers.
     */
    public boolean addTimer(Event event) {
        boolean added = timers.add(event);
        Collections.sort(timers);
        saveState();
        return added;
    }

    /**
     * Clears the scheduler only; the saved timers list keeps its entries.
     */
    public void killAllTimers() {
        if (scheduler == null) return;
        Log.d("WhiteNoiseEngine", "Killing all timers.");
        scheduler.clearAllEvents();
    }

    /**
     * Returns a new list, so callers can reorder or shorten it freely. The Event objects
     * themselves are shared with the engine.
     */
    public List<Event> getEvents() {
        ArrayList<Event> copy = new ArrayList<Event>(timers.size());
        copy.addAll(timers);
        return copy;
    }

    /**
     * After shutdown the scheduler is null, and the call is only logged.
     */
    public void scheduleEvent(Event event) {
        if (scheduler == null) {
            Log.e("WhiteNoiseEngine", "Attemped to schedule event when scheduler has been destroyed");
            return;
        }
        scheduler.addEvent(event);
    }

    public void unscheduleEvent(Event event) {
        if (scheduler == null) {
            Log.e("WhiteNoiseEngine", "Attemped to unschedule event when scheduler has been destroyed");
            return;
        }
        scheduler.removeEvent(event);
    }

    /**
     * True when the scheduler holds any sound-group event. stopPlayback and the event handlers use
     * it to decide whether the engine is paused or resumed.
     */
    public boolean hasActiveTimers() {
        if (scheduler == null) return false;
        List<Event> active = scheduler.getEventsByGroup(GROUP_SOUND);
        return active.size() > 0;
    }

    /**
     * Ramps toward numerator/denominator with a duration of 0.5, never above the current master
     * volume. Example: 15/30 gives 0.5. A non-positive denominator gives 1, which is then capped
     * at the master volume.
     */
    public void setVolumeFromRatio(int numerator, int denominator) {
        if (engine == null) return;
        float ratio = 1f;
        if (denominator > 0)
            ratio = numerator / ((float) denominator);
        if (ratio > engine.getMasterVolume())
            ratio = engine.getMasterVolume();
        engine.crossFade(ratio, engine.getFadeFactor(), 0.5f, false);
        // Starts the animation timer only if it is not already running, so the ramp is animated.
        if (!engine.isAnimating())
            engine.startAnimationTimer();
    }

    /**
     * Restores master volume and fade factor to 1, and stops the animation timer unless playback
     * with animation enabled continues.
     */
    public void resetVolume() {
        if (engine == null) return;
        engine.setMasterVolume(1.0f);
        engine.setFadeFactor(1.0f);
        if (!isPlaying() || !engine.isAnimationEnabled())
            engine.stopAnimationTimer();
    }

    /**
     * Registers a wakeup broadcast with AlarmManager 5 seconds after the event's date, so an event
     * at 7:00:00 is backed up at 7:00:05. Alarm events use the package-prefixed ALARM_START action
     * and others use BACKUP_EVENT, each with the event as an extra. PendingIntent matching ignores
     * extras and the request code is always 0, so a new backup of the same kind replaces the
     * previous one.
     */
    public void scheduleBackupAlarm(Event event) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(event.getDate());
        cal.add(Calendar.SECOND, 5);
        Log.d("WhiteNoiseEngine", "Scheduled backup alarm at: " + cal.getTime().toString());
        Intent alarmIntent;
        int action = Event.getInt(event.getEventExtras(), "eventAction", 0);
        if (action == WhiteNoiseEngine.EVENT_ALARM) {
            alarmIntent = new Intent(context.getPackageName() + ".com.zenvira.whitenoise.base.ALARM_START");
            alarmIntent.putExtra("com.zenvira.whitenoise.library.Event", event);
        } else {
            alarmIntent = new Intent("com.zenvira.whitenoise.service.BACKUP_EVENT");
            alarmIntent.putExtra("com.zenvira.whitenoise.library.Event", event);
        }
        Log.d("WhiteNoiseEngine", "Alarm backup intent = " + alarmIntent);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
    }

    /**
     * Builds the same action as scheduleBackupAlarm, so the PendingIntent matches the registered
     * one and AlarmManager cancels it. The event extra plays no part in the match.
     */
    public void cancelBackupAlarm(Event event) {
        Log.d("WhiteNoiseEngine", "Unregistering event from alarm manager.");
        Intent alarmIntent;
        int action = Event.getInt(event.getEventExtras(), "eventAction", 0);
        if (action == WhiteNoiseEngine.EVENT_ALARM) {
            alarmIntent = new Intent(context.getPackageName() + ".com.zenvira.whitenoise.base.ALARM_START");
            alarmIntent.putExtra("com.zenvira.whitenoise.library.Event", event);
        } else {
            alarmIntent = new Intent("com.zenvira.whitenoise.service.BACKUP_EVENT");
            alarmIntent.putExtra("com.zenvira.whitenoise.library.Event", event);
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
    }

    /**
     * Schedules the event that advances the playlist after the active scene's play duration.
     * Durations under 60 or over 86400 fall back to 600, so 30 becomes 600 and 3600 stays. A
     * following scene gets an event titled with its labels. The last scene gets an end-of-playlist
     * event whose last argument is repeatCount with loop_playlist on and 0 otherwise. Nothing is
     * scheduled outside the playlist category, without an active scene, or after shutdown.
     */
    private void scheduleNextPlaylistEvent() {
        if (scheduler == null) {
            Log.e("WhiteNoiseEngine", "Attemped to schedule next playlist event after scheduler has been destroyed");
            return;
        }
        if (!category.equalsIgnoreCase("playlist")) {
            Log.d("WhiteNoiseEngine", "Skipping scheduling nextPlayListEvent, not Playlist category.");
            return;
        }

        SoundScene scene = getActiveScene();
        if (scene == null) {
            Log.d("WhiteNoiseEngine", "Scheduling playlist event failed to retrieve the active scene.");
            return;
        }
        int index = getActiveIndex();
        int duration = scene.getPlayDuration();

        duration = duration < 60 ? 600 : duration;
        duration = duration > 86400 ? 600 : duration;

        if (index >= 0 && index + 1 < playlistScenes.size()) {
            SoundScene nextScene = playlistScenes.get(index + 1);
            String title = nextScene.getLabels();
            Event pe = new Event(duration, title, GROUP_PLAYLIST, repeatCount + 1, repeatCount);
            scheduler.addEvent(pe);

        } else {
            if (index == playlistScenes.size() - 1) {
                boolean restartPlaylist = prefs.getBoolean("loop_playlist", false);
                String title = context.getString(R.string.end_of_playlist);
                Event pe = new Event(duration, title, GROUP_PLAYLIST, repeatCount + 1, restartPlaylist ? repeatCount : 0);
                scheduler.addEvent(pe);
            } else {
                Log.d("WhiteNoiseEngine", "Unable to determine the next playlist event.");
            }
        }
    }

    /**
     * Only play-sound and play-mix events depend on content. They count as available when their
     * eventSoundId uid is found among singles, mixes or music. Every other action, alarms
     * included, counts as available.
     */
    public boolean isEventSoundAvailable(Event event) {
        NSDictionary eventExtras = event.getEventExtras();
        int action = Event.getInt(eventExtras, "eventAction", 0);
        if (action == WhiteNoiseEngine.EVENT_PLAY_MIX || action == WhiteNoiseEngine.EVENT_PLAY_SOUND) {
            String uid = Event.getString(eventExtras, "eventSoundId");
            if (uid == null) uid = "";

            SoundScene foundScene = findSceneByUid(uid);
            if (foundScene == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts clock-based timers back into the scheduler. Entries with a countdown, entries not
     * flagged for the scheduler, and entries already pending are skipped. Each remaining event has
     * its date updated before it is added.
     */
    public void refreshClockTimers() {
        if (scheduler == null) {
            Log.e("WhiteNoiseEngine", "Attempted to refresh clock timers after scheduler has been destroyed");
            return;
        }
        int count = 0;
        for (int i = 0; i < timers.size(); i++) {
            Event event = timers.get(i);
            if (event.getCountdown() > 0 || !event.isAddToScheduler() || event.isPending())
                continue;
            event.updateDate();
            scheduler.addEvent(event);
            count++;
        }
        Log.d("WhiteNoiseEngine", "Scheduled " + count + " repeating clock timers.");
    }

    /**
     * Handles playlist-group events by state: states 0 and 2 ramp the volume over repeatCount
     * steps, state 1 advances or ends the playlist, state 3 restores the fade factor, and other
     * states are ignored.
     */
    private void handlePlaylistEvent(Event event, int newState) {
        switch (newState) {
            case 0: {
                // The ratio is (repeatCount + seconds until pre-alert) / repeatCount. With
                // repeatCount 10 and -4 seconds, that is 6/10, so the volume ramps toward 0.6.
                setVolumeFromRatio(repeatCount + event.getSecondsUntilPreAlert(), repeatCount);
            }
            break;
            case 1: {
                // If the user has left the playlist or playback has stopped, the pending playlist
                // events are dropped and the playlist does not advance.
                if (!category.equalsIgnoreCase("playlist") || !isPlaying()) {
                    if (scheduler != null)
                        scheduler.removeEventsByGroup(GROUP_PLAYLIST);
                    break;
                }

                boolean repeat = prefs.getBoolean("loop_playlist", false);
                List<SoundScene> scenes = getSceneList("playlist");
                int newIndex = getActiveIndex() + 1;
                // At the end without looping, advancingPlaylist is false, so stop also clears the
                // playlist events. With looping, the index wraps to 0.
                if (newIndex >= scenes.size() && !repeat) {
                    advancingPlaylist = false;
                    stop();
                } else {
                    // The flag keeps the stopPlayback inside play from removing playlist events,
                    // and play then schedules the next one.
                    advancingPlaylist = true;
                    newIndex = repeat && newIndex >= scenes.size() ? 0 : newIndex;
                    setActiveIndex(newIndex);
                    play();
                    advancingPlaylist = false;
                }
                sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
            }
            break;
            case 2: {
                // The ratio is (repeatCount - time left) / repeatCount: 3 left out of 10 gives
                // 0.7.
                setVolumeFromRatio(repeatCount - event.getTimeLeft(), repeatCount);
            }
            break;
            case 3: {
                // While a playlist event with a nonzero post-alert is handled in the playlist
                // category, the fade factor is left as it is. Otherwise it is set back to the
                // master volume.
                if (category.equalsIgnoreCase("playlist") && event.getPostAlert() != 0)
                    break;
                if (engine == null)
                    break;
                engine.setFadeFactor(engine.getMasterVolume());
            }
            break;
            default:
        }
    }

    /**
     * Handles sound-group events: the eventAction extra picks what to do and the state picks when.
     * State 4 registers the backup alarm and pauses an idle engine. State 0 lowers the volume by
     * the time remaining. State 1 performs the action. State 2 makes sure an alarm is audible and
     * ramps the volume. State 3 cleans up and resumes the engine once no sound timers remain.
     */
    private void handleSoundEvent(Event event, int newState) {
        NSDictionary eventExtras = event.getEventExtras();
        int action = Event.getInt(eventExtras, "eventAction", 0);

        switch (newState) {
            case 4: {
                if (action == WhiteNoiseEngine.EVENT_ALARM)
                    scheduleBackupAlarm(event);
                if (!isPlaying() && engine != null)
                    engine.pause();
            }
            break;
            case 0: {
                if (action == WhiteNoiseEngine.EVENT_SHUT_DOWN || action == WhiteNoiseEngine.EVENT_STOP_MUSIC || action == WhiteNoiseEngine.EVENT_PLAY_SOUND || action == WhiteNoiseEngine.EVENT_PLAY_MIX || action == WhiteNoiseEngine.EVENT_PLAY_PLAYLIST) {
                    int duration = Event.getInt(eventExtras, "eventFade", WhiteNoiseEngine.FADE_DURATION);
                    if (duration != 0 && engine != null) {
                        // Master volume only goes down here: with a 30-second fade and 15 seconds
                        // remaining, it is capped at 0.5, and a zero fade skips this step.
                        // setVolumeFromRatio then ramps toward the same ratio, or toward the
                        // master volume when the duration is 0.
                        float fade = event.getSecondsRemaining() / (float) duration;
                        if (fade < engine.getMasterVolume())
                            engine.setMasterVolume(fade);
                    }
                    setVolumeFromRatio(event.getSecondsRemaining(), duration);
                }
            }
            break;
            case 1: {
                if (action == WhiteNoiseEngine.EVENT_STOP_MUSIC) {
                    // Stop the current playback
                    stop();
                    sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                } else if (action == WhiteNoiseEngine.EVENT_SHUT_DOWN) {
                    // Shutdown the application
                    stop();
                    sendBroadcast("com.zenvira.whitenoise.base.EXIT_APP", null);
                } else if (action == WhiteNoiseEngine.EVENT_ALARM) {
                    // Other alarms still marked active are removed first, keeping this event.
                    if (alarmActive) {
                        removeActiveAlarmEvents(event);
                        alarmActive = false;
                    }
                    stop();
                    cancelBackupAlarm(event);
                    resetVolume();
                    int duration = Event.getInt(eventExtras, "eventFade", WhiteNoiseEngine.FADE_DURATION);
                    if (engine != null) {
                        // A nonzero fade starts the alarm at fade factor 0, and the later state 2
                        // ramps raise it. A zero fade starts at full level.
                        if (duration != 0)
                            engine.setFadeFactor(0.0f);
                        else
                            engine.setFadeFactor(1.0f);
                    }
                    int alarmType = Event.getInt(eventExtras, "eventAlarmType", WhiteNoiseEngine.DEFAULT_ALARM);
                    boolean playingAlarm = false;
                    // Sound alarms use the eventAlarmIndex entry of alarmSounds, defaulting to
                    // defaultAlarmIndex. Scene alarms need the uid to resolve to a loaded scene.
                    // Music alarms hand the uid to engine.playMusic.
                    if (alarmType == WhiteNoiseEngine.ALARM_TYPE_SOUND) {
                        int alarmIndex = Event.getInt(eventExtras, "eventAlarmIndex", defaultAlarmIndex);
                        playSoundInfo(alarmSounds.get(alarmIndex), true);
                        playingAlarm = true;
                    } else if (alarmType == WhiteNoiseEngine.ALARM_TYPE_SCENE) {
                        String uid = Event.getString(eventExtras, "eventSoundId");
                        if (uid == null)
                            uid = "";
                        SoundScene scene = findSceneByUid(uid);
                        if (scene != null) {
                            playScene(scene, true);
                            playingAlarm = true;
                        }
                    } else if (alarmType == WhiteNoiseEngine.ALARM_TYPE_MUSIC) {
                        String uid = Event.getString(eventExtras, "eventSoundId");
                        if (uid != null && uid.length() > 0) {
                            Log.d("WhiteNoiseEngine", "Attempting to play music content: " + uid);
                            // Set here by hand because music playback does not go through
                            // playScene, which is where alarmActive is normally set.
                            alarmActive = true;
                            boolean result = engine == null ? false : engine.playMusic(uid);
                            if (result)
                                playingAlarm = true;
                            else
                                Log.e("WhiteNoiseEngine", "Failed to play music content: " + uid);
                        }
                    }

                    // If playback failed, default to the alarm
                    if (!playingAlarm)
                        playDefaultAlarm();

                    // Always emit the alarm start event, even for music playback.
                    Bundle alarmData = new Bundle();
                    alarmData.putParcelable("com.zenvira.whitenoise.library.Event", event);
                    sendBroadcast("com.zenvira.whitenoise.base.ALARM_START", alarmData);
                } else if (action == WhiteNoiseEngine.EVENT_PLAY_SOUND || action == WhiteNoiseEngine.EVENT_PLAY_MIX) {
                    // Play a given scene from this list.
                    stop();
                    if (engine != null) {
                        int duration = Event.getInt(eventExtras, "eventFade", WhiteNoiseEngine.FADE_DURATION);
                        if (duration != 0)
                            engine.setFadeFactor(0.0f);
                        else
                            engine.setFadeFactor(1.0f);
                    }
                    // A missing scene turns the event itself into a default sound alarm. Its
                    // extras and dictionary are rewritten in place, postAlert becomes 3600, the
                    // name becomes the alarm label, and the default alarm plays.
                    if (!isEventSoundAvailable(event)) {
                        eventExtras.put("eventAction", Integer.valueOf(WhiteNoiseEngine.EVENT_ALARM));
                        eventExtras.put("eventAlarmType", Integer.valueOf(WhiteNoiseEngine.ALARM_TYPE_SOUND));
                        eventExtras.put("eventAlarmIndex", Integer.valueOf(getDefaultAlarmIndex()));
                        event.getDict().put("postAlert", Integer.valueOf(3600));
                        event.getDict().put("name", context.getString(R.string.event_sound_alarm));

                        playDefaultAlarm();
                        Bundle alarmData = new Bundle();
                        alarmData.putParcelable("com.zenvira.whitenoise.library.Event", event);
                        sendBroadcast("com.zenvira.whitenoise.base.ALARM_START", alarmData);
                    } else {
                        String uid = Event.getString(eventExtras, "eventSoundId");
                        if (uid == null) uid = "";
                        SoundScene scene = findSceneByUid(uid);
                        if (scene != null) {
                            String categoryName = "sounds";
                            if (action == WhiteNoiseEngine.EVENT_PLAY_MIX)
                                categoryName = "mixes";
                            String categoryOverride = Event.getString(eventExtras, "eventCategoryOverride");
                            if (categoryOverride != null && categoryOverride.length() > 0)
                                categoryName = categoryOverride;
                            int index = indexOfScene(scene, categoryName);
                            // The chosen index is stored before setCategory so that it is loaded
                            // as the new category's index. When the current category already has
                            // that name, setCategory first writes the old index over it, which is
                            // why setActiveIndex follows.
                            prefs.setString("soundlist", categoryName);
                            prefs.setInt(categoryName + "_index", index);
                            setCategory(categoryName);
                            setActiveIndex(index);
                            // Calls playScene directly instead of play, so no playlist advance is
                            // scheduled here.
                            playScene(scene, false);
                        } else {
                            Log.e("WhiteNoiseEngine", "Valid event triggered, but no scene was found for play sound / mix event!");
                            resetVolume();
                        }
                    }
                    sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                } else if (action == WhiteNoiseEngine.EVENT_PLAY_PLAYLIST) {
                    // Start the playlist from its first scene.
                    stop();
                    if (engine != null) {
                        if (Event.getInt(eventExtras, "eventFade", WhiteNoiseEngine.FADE_DURATION) != 0)
                            engine.setFadeFactor(0.0f);
                        else
                            engine.setFadeFactor(1.0f);
                    }
                    // Always starts from the first playlist scene. With an empty playlist, the
                    // category still switches but nothing plays.
                    prefs.setString("soundlist", "playlist");
                    prefs.setInt("playlist_index", 0);
                    setCategory("playlist");
                    setActiveIndex(0);
                    sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                    if (playlistScenes.size() > 0) {
                        playScene(playlistScenes.get(0), false);
                        scheduleNextPlaylistEvent();
                    }
                }
            }
            break;
            case 2: {
                // After firing, a silent alarm, or a music alarm whose position reads -1 with
                // nothing playing, falls back to the default alarm. Any of these actions still
                // playing then ramps the volume by the negated seconds remaining over the fade:
                // -20 remaining with a 60 fade gives 20/60.
                if (action == WhiteNoiseEngine.EVENT_ALARM || action == WhiteNoiseEngine.EVENT_PLAY_SOUND || action == WhiteNoiseEngine.EVENT_PLAY_MIX || action == WhiteNoiseEngine.EVENT_PLAY_PLAYLIST) {
                    boolean isAlarm = action == WhiteNoiseEngine.EVENT_ALARM;
                    if (isAlarm) {
                        int alarmType = Event.getInt(eventExtras, "eventAlarmType", WhiteNoiseEngine.DEFAULT_ALARM);
                        if (alarmType == WhiteNoiseEngine.ALARM_TYPE_MUSIC) {
                            int playbackPosition = engine == null ? -1 : engine.getMusicPosition();
                            boolean isMusicPlaying = playbackPosition != -1;
                            if (!isMusicPlaying && !isAlarmPlaying()) {
                                Log.d("WhiteNoiseEngine", "Detected that music is not playing during music alarm post-fire. Playing default alarm.");
                                playDefaultAlarm();
                            }
                        } else {
                            if (!isAlarmPlaying()) {
                                Log.d("WhiteNoiseEngine", "Detected that alarm is not playing during alarm post-fire. Playing default alarm.");
                                playDefaultAlarm();
                            }
                        }
                    }

                    if (isPlaying() || isMusicPlaying()) {
                        int duration = Event.getInt(eventExtras, "eventFade", WhiteNoiseEngine.FADE_DURATION);
                        setVolumeFromRatio(-event.getSecondsRemaining(), duration);
                    }
                }
            }
            break;
            case 3: {
                if (action == WhiteNoiseEngine.EVENT_ALARM) {
                    // Only an alarm still marked active is stopped and announced with ALARM_STOP;
                    // the backup is cancelled either way.
                    if (alarmActive) {
                        alarmActive = false;
                        stop();
                        sendBroadcast("com.zenvira.whitenoise.base.ALARM_STOP", null);
                    }
                    cancelBackupAlarm(event);
                }
                // An active event triggers rescheduling of the clock timers and a volume reset.
                if (event.isActive()) {
                    refreshClockTimers();
                    resetVolume();
                }
                if (!hasActiveTimers()) {
                    if (engine != null)
                        engine.resume(); // resume the engine paused for pending timers
                }
            }
            break;
            default:
        }
    }

    /**
     * Scheduler callback. Routes by the event's group tag to the playlist or sound handler, then
     * always broadcasts EVENT_SCHEDULER_UPDATE with the state and the event, whatever the tag.
     */
    @Override
    public void onEventStateChanged(Event event, int newState) {
        Log.d("WhiteNoiseEngine", event.describe() + " state: " + newState);
        if (event.getTag() == GROUP_PLAYLIST)
            handlePlaylistEvent(event, newState);
        else if (event.getTag() == GROUP_SOUND)
            handleSoundEvent(event, newState);

        Bundle data = new Bundle();
        data.putInt("eventState", newState);
        data.putParcelable("com.zenvira.whitenoise.library.Event", event);
        sendBroadcast("com.zenvira.whitenoise.base.EVENT_SCHEDULER_UPDATE", data);
    }

    // Event groups used with the scheduler
    private static final int GROUP_SOUND = 1;
    private static final int GROUP_PLAYLIST = 2;

    /**
     * Values of the eventAction extra stored in sound-group events.
     */
    private static final int EVENT_ALARM = 3;
    private static final int EVENT_SHUT_DOWN = 2;
    private static final int EVENT_STOP_MUSIC = 1;
    private static final int EVENT_PLAY_MIX = 5;
    private static final int EVENT_PLAY_SOUND = 4;
    private static final int EVENT_PLAY_PLAYLIST = 6;

    /**
     * Values of the eventAlarmType extra. Events without one are treated as DEFAULT_ALARM.
     */
    private static final int ALARM_TYPE_SOUND = 0;
    private static final int ALARM_TYPE_SCENE = 1;
    private static final int ALARM_TYPE_MUSIC = 2;
    private static final int DEFAULT_ALARM = ALARM_TYPE_SOUND;
    /**
     * Fade length used when an event has no eventFade extra.
     */
    private static final int FADE_DURATION = 30;

    /**
     * Deletes files in the data directory that no loaded sound refers to. Names in the keep list
     * below are never touched, matched ignoring case. Any other file survives only if its name
     * contains the filename of a sound from singles, favorites, mixes or missing scenes. Example:
     * a sound with filename rain keeps rain.plist and rain.wav. The sweep is skipped until
     * singles, favorites and mixes are all loaded.
     */
    public void removeOrphanedFiles() {
        if (singleScenes == null || favoriteScenes == null || mixScenes == null) {
            Log.d("WhiteNoiseEngine", "Skipping clean, all sounds not yet loaded.");
            return;
        }

        List<String> eligableFiles = new ArrayList<String>();
        eligableFiles.add(".nomedia");
        eligableFiles.add("cache");
        eligableFiles.add("files");
        eligableFiles.add("log.txt");
        eligableFiles.add("log2.txt");
        eligableFiles.add("recording.jpg");
        eligableFiles.add("recording.wnd");
        eligableFiles.add("recording.wav");
        eligableFiles.add("shared");
        eligableFiles.add("tmp");

        String filesDir = Utils.getDataDir(context);
        File rootDir = new File(filesDir);
        File[] files = rootDir.listFiles();
        if (files == null)
            return;

        ArrayList<SoundInfo> active = new ArrayList<SoundInfo>();
        for (int i = 0; i < singleScenes.size(); i++) {
            SoundScene scene = singleScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            for (int s = 0; s < sounds.size(); s++) active.add(sounds.get(s));
        }
        for (int i = 0; i < favoriteScenes.size(); i++) {
            SoundScene scene = favoriteScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            for (int s = 0; s < sounds.size(); s++) active.add(sounds.get(s));
        }
        for (int i = 0; i < mixScenes.size(); i++) {
            SoundScene scene = mixScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            for (int s = 0; s < sounds.size(); s++) active.add(sounds.get(s));
        }
        for (int i = 0; i < missingScenes.size(); i++) {
            SoundScene scene = missingScenes.get(i);
            List<SoundInfo> sounds = scene.getSounds();
            for (int s = 0; s < sounds.size(); s++) active.add(sounds.get(s));
        }

        for (File file : files) {
            boolean eligible = false;
            for (String name : eligableFiles) {
                if (file.getName().equalsIgnoreCase(name)) {
                    eligible = true;
                    break;
                }
            }
            if (eligible)
                continue;

            boolean isUsed = false;
            for (SoundInfo sound : active) {
                if (file.getName().contains(sound.getFilename())) {
                    isUsed = true;
                    break;
                }
            }

            if (!isUsed) {
                Log.d("WhiteNoiseEngine", file.getName() + " is orphaned, removing.");
                boolean deleted = file.delete();
                if (!deleted)
                    Log.e("WhiteNoiseEngine", "Failed to remove file: " + file.getName());
            }
        }

    }

    /**
     * Uses LocalBroadcastManager, so the intent reaches only receivers registered inside this
     * app's process. Extras are attached only when given.
     */
    public void sendBroadcast(String action, Bundle extras) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        if (extras != null)
            intent.putExtras(extras);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Compares the installed version with the one stored in preferences. A stored 0 means a new
     * install. A higher versionCode is an upgrade, also marked major when the stored name is empty
     * or its first character differs, so 2.1 to 2.4 is minor only and 2.9 to 3.0 is both. New
     * installs and upgrades store the current version and run applyVersionUpgrade; an equal or
     * lower versionCode does nothing.
     */
    private void checkVersion(EnginePreferences prefs) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int storedVersion = prefs.getInt("lastversion", 0);
            String storedVersionName = prefs.getString("lastversionname", "");
            if (storedVersion == 0) {
                Log.i("WhiteNoiseEngine", "New installation of version " + versionCode + " (" + versionName + ")");
                newInstall = true;
            } else {
                if (versionCode > storedVersion) {
                    minorUpgrade = true;
                    if (storedVersionName.length() != 0 && storedVersionName.charAt(0) == versionName.charAt(0)) {
                        Log.i("WhiteNoiseEngine", "Performing minor upgrade from version " + storedVersion + " (" + storedVersionName + ") to version " + versionCode + " (" + versionName + ")");
                    } else {
                        Log.i("WhiteNoiseEngine", "Performing MAJOR upgrade from version " + storedVersion + " (" + storedVersionName + ") to version " + versionCode + " (" + versionName + ")");
                        majorUpgrade = true;
                    }
                }
            }
            if (newInstall || minorUpgrade) {
                // Stored before the upgrade step runs, so a failure inside it is caught below and
                // the step is not tried again on the next start.
                this.prefs.setInt("lastversion", versionCode);
                this.prefs.setString("lastversionname", versionName);
                applyVersionUpgrade();
            }
        } catch (Exception e) {
            Log.e("WhiteNoiseEngine", "Failed to check version information: " + e.getMessage());
        }
    }

    /**
     * Brings saved data up to the current build. Default mixes are loaded from assets when there
     * are none, every mix and playlist sound with an upgrade mapping is replaced, timers are
     * seeded or cleaned, total play time is reset, and the cache directory is removed.
     */
    private void applyVersionUpgrade() {
        List<SoundScene> mixList = getSceneList("mixes");
        if (mixList.size() <= 0) {
            try {
                InputStream stream = context.getAssets().open("sounds/mixes.plist");
                ArrayList<SoundScene> arrayList = com.zenvira.whitenoise.common.SoundParser.readScenes(stream);
                // addScene saves all state after each mix it adds.
                for (int i = 0; i < arrayList.size(); i++)
                    addScene(arrayList.get(i), "mixes");
            } catch (Exception e) {
                Log.e("WhiteNoiseEngine", "Failed to parse default mixes: " + e.getMessage());
            }
        }
        mixList = getSceneList("mixes");
        for (SoundScene mix : mixList) {
            upgradeSounds(mix);
        }
        List<SoundScene> plist = getSceneList("playlist");
        for (SoundScene playlist : plist) {
            upgradeSounds(playlist);
        }

        // With no timers yet, three defaults are added: a 2700-second (45 × 60) alarm, a
        // 28800-second stop with a 60-second fade, and a second alarm built with the other Event
        // constructor from 8 and 0. Each addTimer call sorts and saves.
        List<Event> timers = getEvents();
        if (timers.size() <= 0) {
            // No timers yet: add the default ones.
            Event event;

            event = new Event(45 * 60, context.getString(R.string.event_sound_alarm), GROUP_SOUND, 0, 3600);
            NSDictionary eventExtras = event.getEventExtras();
            eventExtras.put("eventAction", Integer.valueOf(EVENT_ALARM));
            eventExtras.put("eventFade", Integer.valueOf(60));
            eventExtras.put("eventAlarmIndex", Integer.valueOf(0));
            eventExtras.put("eventAlarmType", Integer.valueOf(ALARM_TYPE_SOUND));
            addTimer(event);

            event = new Event(8 * 60 * 60, context.getString(R.string.event_sound_stops), GROUP_SOUND, 60, 0);
            eventExtras = event.getEventExtras();
            eventExtras.put("eventAction", Integer.valueOf(EVENT_STOP_MUSIC));
            eventExtras.put("eventFade", Integer.valueOf(60));
            addTimer(event);

            event = new Event(8, 0, context.getString(R.string.event_sound_alarm), GROUP_SOUND, 0, 3600);
            eventExtras = event.getEventExtras();
            eventExtras.put("eventAction", Integer.valueOf(EVENT_ALARM));
            eventExtras.put("eventFade", Integer.valueOf(60));
            eventExtras.put("eventAlarmIndex", Integer.valueOf(0));
            eventExtras.put("eventAlarmType", Integer.valueOf(ALARM_TYPE_SOUND));
            addTimer(event);

        } else {
            // Existing sound and playlist timers lose any description override.
            for (Event event : timers) {
                int tag = event.getTag();
                if (tag == GROUP_SOUND || tag == GROUP_PLAYLIST) {
                    Log.d("WhiteNoiseEngine", "Removing description override from event.");
                    event.setDescriptionOverride(null);
                }
            }
        }

        getStatsEngine().resetTotalPlayTime();

        // Clear the cache directory
        Utils.fileRemove(Utils.getCacheDir(context));

    }
}
