/*
 * Static helpers that find a sound's audio and photo, judge scene state, build audio players and
 * produce scene images. Lookups try bundled assets under the "sounds" and "alarms" folders, then
 * files in the data, files and legacy directories, and for images also the cache. Audio is typed
 * from a 4-byte header, and createPlayer turns that type into a configured AudioThread. Scene
 * photos and thumbnails go through a chain: cached file, bundled asset, composed collage, then a
 * placeholder, with results saved to the cache for later calls. The static importFilter and
 * sampleRate are shared by every caller.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.dd.plist.NSDictionary;
import com.zenvira.library.ImageUtils;
import com.zenvira.library.ImageUtils.Size;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.PlistBacked;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.common.WhiteNoiseData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundInfoUtils {
    private static final String TAG = "SoundInfoUtils";

    /**
     * Empty turns filtering off in isSoundAvailable. Otherwise the key "import" or the sound's
     * filename must appear somewhere in this string, matched as a substring. It is public and
     * mutable, so a change is seen by every later call.
     */
    public static String importFilter = "";
    /**
     * Playback rate used for WAV sources. CAF and WND sources replace it with the rate read from
     * their own headers.
     */
    public static int sampleRate;
    /**
     * Search order matters: findAudioAssetPath and findFileInDir return the first match, so a .wnd
     * file wins over a .caf or .wav with the same base name.
     */
    private static final String[] audioExtensions = new String[] { ".wnd", ".caf", ".wav" };
    /**
     * Order also sets priority: the photo and thumb lookups try every directory for .jpg before
     * any directory for .jpeg or .png.
     */
    private static final String[] imageExtensions = new String[] { ".jpg", ".jpeg", ".png" };

    static {
        sampleRate = 22050;
    }

    /**
     * Content type 1 is never asset-backed. For other types only the first sound is checked, and
     * an empty list gives false.
     */
    public static boolean hasSceneAsset(Context context, SoundScene scene) {
        if (scene.getContentType() == 1) {
            return false;
        }

        List<SoundInfo> sounds = scene.getSounds();
        if (sounds.size() > 0) {
            SoundInfo info = sounds.get(0);
            if (info != null) {
                return hasAudioAsset(context, info);
            }
        }

        return false;
    }

    /**
     * Close errors are only logged, so callers can use this in cleanup paths without a try block.
     */
    public static void closeFd(AssetFileDescriptor afd) {
        if (afd != null) {
            try { afd.close(); } catch (Exception e) {
                Log.e(TAG, "Failed to close asset file descriptor: "+e.getMessage());
            }
        }
    }

    /**
     * Any failure, including a missing asset, is logged and gives null, so callers must check the
     * result before use.
     */
    public static AssetFileDescriptor openAssetFd(Context context, String path) {
        try {
            return context.getAssets().openFd(path);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open asset at path: "+path+"\n" + e.getMessage());
        }
        return null;
    }

    /**
     * Failures give null with no log, which lets assetExists use it as a quiet probe. The caller
     * owns and must close the returned stream.
     */
    public static InputStream openAssetStream(Context context, String path) {
        InputStream input;
        try {
            input = context.getAssets().open(path);
        } catch (Exception e) {
            input = null;
        }
        return input;
    }

    /**
     * Existence is tested by opening and closing the asset, so each probe costs one asset open.
     */
    private static boolean assetExists(Context context, String path) {
        InputStream input;
        try {
            input = openAssetStream(context, path);
            if (input != null) {
                input.close();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open asset: "+e.getMessage());
        }
        return false;
    }

    /**
     * Returns a stream only for a content type 0 scene whose first sound has a bundled audio asset
     * and a matching sounds/<filename>.jpg. Every other case, and any exception, gives null. The
     * caller must close the stream.
     */
    public static InputStream openScenePhotoStream(Context context, SoundScene scene) {
        InputStream stream = null;

        if (scene == null) {
            return null;
        }

        try {
            if (scene.getContentType() != 0) {
                return null;
            }

            if (!hasSceneAsset(context, scene)) {
                return null;
            }

            SoundInfo info = scene.getSound(0);
            if (info == null) {
                return null;
            }

            String assetPath = findPhotoAssetPath(context, info);
            if (assetPath != null && assetPath.length() > 0) {
                stream = openAssetStream(context, assetPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open asset photo: "+e.getMessage());
        }

        return stream;
    }

    public static String findAudioAssetPath(Context context, SoundInfo info) {
        // For filename "rain" the probes run sounds/rain.wnd, alarms/rain.wnd, sounds/rain.caf,
        // alarms/rain.caf, then the .wav pair. That is up to six asset opens before null is
        // returned.
        for (int i = 0; i < audioExtensions.length; i++) {
            String audioFile = info.getFilename() + audioExtensions[i];
            String assetPath = "sounds" + '/' + audioFile;
            String alarmPath = "alarms" + '/' + audioFile;
            if (assetExists(context, assetPath)) {
                return assetPath;
            }
            if (assetExists(context, alarmPath)) {
                return alarmPath;
            }
        }
        return null;
    }

    /**
     * Only a .jpg in the sounds folder counts. Alarm folders and other image extensions are not
     * searched.
     */
    public static String findPhotoAssetPath(Context context, SoundInfo info) {
        String photoFile = info.getFilename() + ".jpg";
        String assetPath = "sounds" + '/' + photoFile;
        if (assetExists(context, assetPath)) {
            return assetPath;
        }
        return null;
    }

    /**
     * Example: ("beach", 640, 960) gives "beach-640w-960h". A null filename gives "-640w-960h".
     * These keys name cached photo files in the photo lookups and saves.
     */
    public static String buildSizeKey(String filename, int width, int height) {
        if (filename == null) {
            filename = "";
        }
        filename += "-" + width + "w-" + height + "h";
        return filename;
    }

    public static boolean hasAudioAsset(Context context, SoundInfo info) {
        return findAudioAssetPath(context, info) != null;
    }

    /**
     * Same shape as hasSceneAsset: content type 1 is false, and otherwise only the first sound
     * decides.
     */
    public static boolean isSceneRecording(Context context, SoundScene scene) {
        if (scene.getContentType() == 1) {
            return false;
        }

        List<SoundInfo> sounds = scene.getSounds();
        if (sounds.size() > 0) {
            SoundInfo info = sounds.get(0);
            if (info != null) {
                return isRecordingWithoutAsset(context, info);
            }
        }

        return false;
    }

    /**
     * A bundled sound never counts as a recording. Otherwise any non-empty "recordingVersion"
     * value is enough, whatever it holds.
     */
    public static boolean isRecordingWithoutAsset(Context context, SoundInfo info) {
        if (!hasAudioAsset(context, info)) {
            String value = info.getString("recordingVersion");
            return value != null && value.length() > 0;
        }
        return false;
    }

    /**
     * Only the presence of a "market" or "tags" key is tested, not its value.
     */
    public static boolean isStoreItem(SoundInfo info) {
        if (info == null) {
            return false;
        }
        return hasMarketOrTags(info.getDict());
    }

    /**
     * Content type 0 is judged by its only sound and gives false for zero or several sounds. Every
     * other type is judged by the scene's own dictionary.
     */
    public static boolean isStoreScene(SoundScene scene) {
        if (scene.getContentType() == 0) {
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() == 1) {
                SoundInfo info = sounds.get(0);
                return isStoreItem(info);
            }
            return false;
        }
        return hasMarketOrTags(scene.getDict());
    }

    private static boolean hasMarketOrTags(NSDictionary item) {
        if (item == null) {
            return false;
        }
        return item.containsKey("market") || item.containsKey("tags");
    }

    /**
     * The checks run in order of precedence: a "stock" key answers outright, even when it is
     * false; a non-empty "upgrade" id means owned; otherwise owning means being bundled as an
     * asset.
     */
    public static boolean isOwned(Context context, SoundInfo info) {
        if (info == null) {
            return false;
        }

        NSDictionary dict = info.getDict();

        // the stock flag decides ownership when present
        if (dict.containsKey("stock")) {
            return info.getBoolean("stock");
        }

        // a sound with an upgrade id counts as owned
        if (dict.containsKey("upgrade")) {
            String upgradeId = info.getString("upgrade");
            if (upgradeId != null && upgradeId.length() > 0) {
                return true;
            }
        }

        return hasAudioAsset(context, info);
    }

    /**
     * Only a content type 0 scene with exactly one sound can be owned. Every other scene gives
     * false.
     */
    public static boolean isSceneOwned(Context context, SoundScene scene) {
        if (scene == null) {
            return false;
        }

        if (scene.getContentType() == 0) {
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() == 1) {
                SoundInfo info = sounds.get(0);
                return isOwned(context, info);
            }
            return false;
        }

        return false;
    }

    /**
     * Labels are joined with no separator, so "Light Rain" and "Thunder" give "light-rainthunder".
     * Locale.US keeps lowercasing the same whatever the device locale. A null scene gives "".
     */
    public static String sceneSlug(SoundScene scene) {
        if (scene == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<SoundInfo> sounds = scene.getSounds();
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo info = sounds.get(i);
            sb.append(info.getLabel().toLowerCase(Locale.US).replace(' ', '-'));
        }
        return sb.toString();
    }

    /**
     * Returns true for a broken WND pack, for a read error, or for a type-3 (unrecognised) file.
     * WAV and CAF files are accepted from the header alone. An empty path counts as valid here.
     */
    public static boolean isInvalidAudioFile(Context context, String path) {
        if (path == null || path.length() == 0) {
            return false;
        }

        // getAudioType opens and closes the file itself, so the WND branch below opens it a second
        // time.
        int audioType = getAudioType(path);

        if (audioType == 2) {
            InputStream input = null;

            try {
                input = openFileStream(path);
                WhiteNoiseData helper = new WhiteNoiseData(context, input);
                return !helper.isValid();
            } catch (Exception e) {
                Log.logException(TAG, "Error reading file", e);
                return true;
            } finally {
                try { if (input != null) input.close(); } catch (Exception e) {
                    Log.e(TAG, "Failed to close file: "+e.getMessage());
                }
            }
        }

        return audioType == 3;
    }

    /**
     * A content type 0 scene with one sound needs a download when that sound is a downloaded mono
     * pack. Content type 1 always does. Anything else does not.
     */
    public static boolean isSceneNeedsDownload(Context context, SoundScene scene) {
        if (scene.getContentType() == 0) {
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() == 1) {
                SoundInfo info = sounds.get(0);
                return isMonoDownloaded(context, info);
            }
        }

        return scene.getContentType() == 1;
    }

    /**
     * A bundled asset is always available. Otherwise baseUrl, when given, is the only directory
     * searched; without it the data directories are searched. Example: with importFilter
     * "ocean,rain" a non-mono file named "rain" passes, and a mono pack needs "import" in the
     * filter.
     */
    public static boolean isSoundAvailable(Context context, SoundInfo info, String baseUrl) {
        if (hasAudioAsset(context, info)) {
            return true;
        }

        String path;

        if (baseUrl != null) {
            path = findFileInDir(baseUrl, info.getFilename());
        } else {
            path = findDataFile(context, info.getFilename());
        }

        if (path == null) {
            return false;
        }

        if (importFilter.length() > 0) {
            String filterKey;
            // Mono WND packs share the single key "import", and every other file is keyed by its
            // own filename.
            if (isMonoAudioFile(context, path)) {
                filterKey = "import";
            } else {
                filterKey = info.getFilename();
            }
            if (!importFilter.contains(filterKey)) {
                Log.d(TAG, "Failed to find "+filterKey+" in filter.");
                return false;
            }
        }

        return true;
    }

    /**
     * True only for a valid WND pack whose getMonoFlag() is 1. Every other type and any read
     * error give false.
     */
    public static boolean isMonoAudioFile(Context context, String path) {
        if (context == null || path == null || path.length() == 0) {
            return false;
        }

        int audioType = getAudioType(path);

        if (audioType == 2) {
            InputStream input = null;

            try {
                input = openFileStream(path);
                WhiteNoiseData helper = new WhiteNoiseData(context, input);
                // A pack that fails validation gives false here, not an exception.
                if (!helper.isValid()) {
                    return false;
                }
                return helper.getMonoFlag() == 1;
            } catch (Exception e) {
                // The exception is logged and the method falls through to return false once the
                // finally block has closed the stream.
                Log.logException(TAG, "Error reading file", e);
            } finally {
                try { if (input != null) input.close(); } catch (Exception e) {
                    Log.e(TAG, "Failed to close file: "+e.getMessage());
                }
            }
        }

        return false;
    }

    /**
     * Bundled sounds are never counted as downloaded. When no data file exists, the null path
     * makes isMonoAudioFile return false.
     */
    public static boolean isMonoDownloaded(Context context, SoundInfo info) {
        if (hasAudioAsset(context, info)) {
            return false;
        }

        String path = findDataFile(context, info.getFilename());
        return isMonoAudioFile(context, path);
    }

    /**
     * A null or unopenable path is typed 3 and gives false. WAV and CAF pass without their channel
     * count being read. WND packs must be valid and report at most two channels.
     */
    public static boolean isSupportedChannelCount(Context context, String path) {
        int audioType = getAudioType(path);
        if (audioType == 2) {
            InputStream input = null;
            try {
                input = openFileStream(path);
                WhiteNoiseData helper = new WhiteNoiseData(context, input);
                if (!helper.isValid()) {
                    return false;
                }
                // we can max support only 2 channels right now!
                return helper.getChannelCount() <= 2;
            } catch (Exception e) {
                Log.logException(TAG, "Error reading file", e);
            } finally {
                try { if (input != null) input.close(); } catch (Exception e) {
                    Log.e(TAG, "Failed to close file: "+e.getMessage());
                }
            }
            return false;
        }
        // allow caf and wav for now
        return audioType != 3;
    }

    /**
     * Bundled assets are assumed supported. Downloaded files need a data file and a channel count
     * that passes isSupportedChannelCount.
     */
    public static boolean isSupportedSound(Context context, SoundInfo info) {
        if (hasAudioAsset(context, info)) {
            return true;
        }

        String path = findDataFile(context, info.getFilename());
        if (path == null || path.length() == 0) {
            return false;
        }

        return isSupportedChannelCount(context, path);
    }

    /**
     * A content type 0 scene with one sound qualifies when that sound is available only on this
     * device. Content type 1 always qualifies.
     */
    public static boolean isMonoScene(Context context, SoundScene scene) {
        if (scene.getContentType() == 0) {
            if (scene.getSoundCount() == 1) {
                SoundInfo info = scene.getSound(0);
                return isAvailableOnDevice(context, info);
            }
        }

        return scene.getContentType() == 1;
    }

    /**
     * Requires a data file that is neither owned nor a store item. A stored "deviceid" must then
     * match this device, ignoring case. Sounds with no device id qualify only as recordings
     * without an asset.
     */
    public static boolean isAvailableOnDevice(Context context, SoundInfo info) {

        if (!hasLocalFile(context, info)) {
            return false;
        }

        if (isOwned(context, info)) {
            return false;
        }

        if (isStoreItem(info)) {
            return false;
        }

        // Because isOwned falls back to hasAudioAsset, bundled sounds have already returned false
        // before this point.
        String deviceId = PlistBacked.getString(info.getDict(), "deviceid");
        if (deviceId != null && deviceId.length() > 0) {
            return Utils.getDeviceId(context).equalsIgnoreCase(deviceId);
        }

        return isRecordingWithoutAsset(context, info);
    }

    /**
     * Only the data, files and legacy directories are searched; bundled assets do not count here.
     */
    public static boolean hasLocalFile(Context context, SoundInfo info) {
        String path = findDataFile(context, info.getFilename());
        return (path != null && path.length() > 0);
    }

    /**
     * Content type 0 needs exactly one sound, checked with isSoundAvailable against baseUrl and
     * importFilter. Content type 1 needs between 1 and 5 sounds and does no file checks. Any other
     * type gives false.
     */
    public static boolean isSceneAvailableWithFilter(Context context, SoundScene scene, String baseUrl) {
        if (scene.getContentType() == 0) {
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() < 1 || sounds.size() > 1) {
                return false;
            }

            SoundInfo info = sounds.get(0);
            return isSoundAvailable(context, info, baseUrl);
        }

        if (scene.getContentType() == 1) {
            List<SoundInfo> sounds = scene.getSounds();
            return sounds.size() <= 5 && sounds.size() >= 1;
        }

        return false;
    }

    public static boolean isSceneAvailable(Context context, SoundScene scene) {
        return isSceneAvailableWithFilter(context, scene, null);
    }

    /**
     * The third argument reaches isStereo as the file path to probe. Only a content type 0 scene
     * with one sound can be stereo.
     */
    public static boolean isSceneStereo(Context context, SoundScene scene, String baseUrl) {
        if (scene.getContentType() == 0) {
            if (scene.getSoundCount() == 1) {
                SoundInfo info = scene.getSound(0);
                return isStereo(context, info, baseUrl);
            }

            return false;
        }

        return false;
    }

    /**
     * A positive "channels" value in the dict answers without opening the file. Otherwise a WND
     * file is read and its entry's channel count is stored under "channels" for later calls.
     */
    public static boolean isStereo(Context context, SoundInfo info, String path) {
        try {
            // The default of 0 means "unknown", so the file is read. Any stored positive count
            // answers directly, with 2 or more meaning stereo.
            int channels = PlistBacked.getInt(info.getDict(), "channels", 0);
            if (channels > 0) {
                return (channels >= 2);
            }

            int audioType = getAudioType(path);
            if (audioType == 2) {
                // A missing file gives a null stream and therefore false.
                InputStream stream = openFileStream(path);
                if (stream == null) {
                    return false;
                }

                WhiteNoiseData helper = new WhiteNoiseData(context, stream);
                if (helper.isValid()) {
                    // The pack is probed at this sound's own pack index, not at entry 0.
                    WhiteNoiseData.Entry entry = helper.getEntry(info.getPackSoundIndex());
                    stream.close();
                    // The count is written into the sound's dictionary, so later calls take the
                    // fast path above without reopening the file.
                    info.getDict().put("channels", entry.channels);
                    return entry.channels >= 2;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to query channels for sound: "+e.getMessage());
        }

        return false;
    }

    /**
     * True when findFileInDir finds no file in baseUrl named after the sound's filename with any
     * of the audio extensions.
     */
    public static boolean hasNoPhoto(String baseUrl, SoundInfo info) {
        String key = findFileInDir(baseUrl, info.getFilename());
        return (key == null || key.length() == 0);
    }

    /**
     * True as soon as one sound is neither bundled nor present in the data directories. A null
     * scene gives false.
     */
    public static boolean hasMissingSound(Context context, SoundScene scene) {
        if (scene == null) {
            return false;
        }

        for (SoundInfo info : scene.getSounds()) {
            if (!hasAudioAsset(context, info)) {
                if (isMissing(context, info)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True as soon as one non-bundled sound has no audio file in baseUrl. A null scene or an empty
     * baseUrl gives false.
     */
    public static boolean hasUnbundledSoundMatching(Context context, SoundScene scene, String baseUrl) {
        if (scene == null) {
            return false;
        }

        if (baseUrl == null || baseUrl.length() == 0) {
            return false;
        }

        for (SoundInfo info : scene.getSounds()) {
            if (!hasAudioAsset(context, info)) {
                if (hasNoPhoto(baseUrl, info)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only a content type 0 scene with exactly one sound can report its single sound as missing.
     */
    public static boolean isSingleMissing(Context context, SoundScene scene) {
        if (scene.getContentType() == 0) {
            if (scene.getSoundCount() == 1) {
                SoundInfo info = scene.getSound(0);
                return isMissing(context, info);
            }

            return false;
        }

        return false;
    }

    /**
     * A sound is missing when it is not bundled and no data, files or legacy directory holds an
     * audio file for it.
     */
    public static boolean isMissing(Context context, SoundInfo info) {
        if (hasAudioAsset(context, info)) {
            return false;
        }

        return !hasLocalFile(context, info);
    }

    /**
     * Keeps the scene's order. Duplicates in getSounds are added as many times as they appear, and
     * an empty scene gives an empty list.
     */
    public static List<SoundInfo> getMissingSounds(Context context, SoundScene scene) {
        List<SoundInfo> missing = new ArrayList<>();
        for (SoundInfo info : scene.getSounds()) {
            if (isMissing(context, info)) {
                missing.add(info);
            }
        }
        return missing;
    }

    /**
     * Saved as PNG in the cache's thumbs folder, where findThumbFile looks under the same base
     * name.
     */
    private static void saveThumbnail(Context context, Bitmap bitmap, String baseName) {
        ImageUtils.saveBitmap(bitmap, Utils.getCacheDirWithFile(context, "thumbs", baseName + ".png"), Bitmap.CompressFormat.PNG);
    }

    /**
     * Saved as JPEG in the cache's photos folder, where findPhotoFile looks and deleteCachedPhotos
     * removes.
     */
    private static void savePhoto(Context context, Bitmap bitmap, String baseName) {
        ImageUtils.saveBitmap(bitmap, Utils.getCacheDirWithFile(context, "photos", baseName + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saved as JPEG in the data directory, where findPhotoFile and findDataPhotoFile find it and
     * the cache cleanup does not reach.
     */
    private static void saveDataPhoto(Context context, Bitmap bitmap, String baseName) {
        ImageUtils.saveBitmap(bitmap, Utils.getDataDirWithFile(context, baseName + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    public static Bitmap getThumbnail(Context context, SoundScene scene) {
        // 48 is a size in density-independent units; makeThumbnailFromPath and
        // makeThumbnailFromBitmap turn it into pixels.
        return getSceneThumbnail(context, scene, 48, false);
    }

    public static Bitmap getSceneThumbnail(Context context, SoundScene scene, int size, boolean rounded) {
        Bitmap bitmap = null;
        if (scene == null) {
            return null;
        }

        // The crop focus starts at the centre and is replaced by the first sound's focus only for
        // content type 0 scenes.
        float fpX = 0.5f;
        float fpY = 0.5f;

        String filename = scene.getFilename();
        String imageKey;
        String imagePath;

        if (size <= 0) {
            size = 48;
        }

        // Example: scene "beach" at size 48 with rounding gives the cache key "beach-48-rounded".
        // Different sizes and shapes therefore keep separate cached thumbnails.
        imageKey = filename + "-" + size;
        if (rounded) {
            imageKey += "-rounded";
        }

        // A cached thumbnail is decoded as it is, with no resizing, so a stale file under this key
        // is returned unchanged.
        imagePath = findThumbFile(context, imageKey);
        if (imagePath != null) {
            return BitmapFactory.decodeFile(imagePath);
        }

        if (scene.getContentType() == 0) {
            List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() > 0) {
                SoundInfo info = sounds.get(0);
                fpX = info.getFocusX();
                fpY = info.getFocusY();
            }
        }

        // look for scene thumbnail
        imagePath = findScenePhotoFile(context, scene);
        if (imagePath != null) {
            bitmap = makeThumbnailFromPath(context, imagePath, size, fpX, fpY, rounded);
            if (bitmap != null) {
                saveThumbnail(context, bitmap, imageKey);
                return bitmap;
            }
        }

        Size imageSize = getPhotoSize(context);

        // look for data screen size image
        String photoKey = buildSizeKey(filename, imageSize.width, imageSize.height);

        imagePath = findPhotoFile(context, photoKey);
        if (imagePath != null) {
            bitmap = makeThumbnailFromPath(context, imagePath, size, fpX, fpY, rounded);
            if (bitmap != null) {
                saveThumbnail(context, bitmap, imageKey);
                return bitmap;
            }
        }

        // The fixed 320x480 key is tried second, so a photo cached at that size can still serve as
        // a thumbnail source.
        photoKey = buildSizeKey(filename, 320, 480);

        imagePath = findPhotoFile(context, photoKey);
        if (imagePath != null) {
            bitmap = makeThumbnailFromPath(context, imagePath, size, fpX, fpY, rounded);
            if (bitmap != null) {
                saveThumbnail(context, bitmap, imageKey);
                return bitmap;
            }
        }

        // ok, so there are no photos on the system to load
        // lets attempt it via our assets
        bitmap = getSceneBitmap(context, scene, 320, 480);
        if (bitmap != null) {
            Bitmap thumbBitmap = makeThumbnailFromBitmap(context, bitmap, size, fpX, fpY, rounded);
            if (thumbBitmap != null) {
                saveThumbnail(context, thumbBitmap, imageKey);
                return thumbBitmap;
            }
        }

        // The default thumbnail is returned without being saved, so the whole chain runs again on
        // the next call.
        return BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableRes.default_thumb);
    }

    public static BitmapDrawable getThumbnailDrawable(Context context, SoundScene scene) {
        Bitmap bitmap = getThumbnail(context, scene);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The stream is first decoded for bounds only. An exact match with expectedSize is decoded at
     * targetSize, or at expectedSize when targetSize is missing or zero. Any other size is
     * re-cropped around the centre, and the stream is then used for nothing but its bounds.
     * getPhotoBitmap passes its target as expectedSize here.
     */
    public static Bitmap loadAssetPhoto(Context context, String baseName, Size expectedSize, Size targetSize) {
        String photoFile = "sounds" + '/' + baseName + ".jpg";
        try {
            InputStream stream = openAssetStream(context, photoFile);
            if (stream == null)
                return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // reset is called so the following decode reads the image from the start again instead
            // of from where the bounds pass stopped.
            stream.reset();

            if (options.outWidth == expectedSize.width && options.outHeight == expectedSize.height) {
                Log.d(TAG, "Found asset photo with correct size: "+expectedSize.width+"x"+expectedSize.height);
                if (targetSize == null || targetSize.width == 0 || targetSize.height == 0) {
                    targetSize = new Size(expectedSize.width, expectedSize.height);
                }
                Bitmap bitmap = ImageUtils.decodeBitmapStream(context, stream, targetSize.width, targetSize.height);
                stream.close();
                return bitmap;
            }

            Log.d(TAG, "Regenerating asset photo for size: "+expectedSize.width+"x"+expectedSize.height+" from "+options.outWidth+"x"+options.outHeight);
            // loadAssetPhotoCropped opens its own stream from the same asset path, so this one
            // only has to be closed afterwards.
            Bitmap bitmap = loadAssetPhotoCropped(context, baseName, expectedSize, 0.5f, 0.5f);

            stream.close();

            return bitmap;
        } catch(Exception e) {
            Log.e(TAG, "Failed to get asset photo: "+e.getMessage());
        }

        return null;
    }

    /**
     * Works like loadAssetPhoto, but the source is the scene's first sound's bundled photo, found
     * through openScenePhotoStream. Null is returned when no such asset exists or the first sound
     * is null.
     */
    public static Bitmap loadScenePhoto(Context context, SoundScene scene, Size expectedSize, Size targetSize) {
        try {
            InputStream stream = openScenePhotoStream(context, scene);
            if (stream == null)
                return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.reset();

            if (options.outWidth == expectedSize.width && options.outHeight == expectedSize.height) {
                Log.d(TAG, "Found asset photo with correct size: "+expectedSize.width+"x"+expectedSize.height);
                if (targetSize == null || targetSize.width == 0 || targetSize.height == 0) {
                    targetSize = new Size(expectedSize.width, expectedSize.height);
                }
                Bitmap bitmap = ImageUtils.decodeBitmapStream(context, stream, targetSize.width, targetSize.height);
                stream.close();
                return bitmap;
            }

            // On a size mismatch the photo is re-cropped from the asset named by the scene's
            // getFilename, around the first sound's focus point.
            SoundInfo info = scene.getSound(0);
            if (info != null) {
                Log.d(TAG, "Regenerating asset photo for size: " + expectedSize.width + "x" + expectedSize.height + " from " + options.outWidth + "x" + options.outHeight);
                Bitmap bitmap = loadAssetPhotoCropped(context, scene.getFilename(), expectedSize, info.getFocusX(), info.getFocusY());
                stream.close();
                return bitmap;
            }

        } catch(Exception e) {
            Log.e(TAG, "Failed to get asset photo: "+e.getMessage());
        }

        return null;
    }

    public static Bitmap getPhotoBitmap(Context context, String baseName, Size inTargetSize, Size inExpectedSize) {
        String imagePath;
        Bitmap bitmap;

        // When inTargetSize is given, its fields below are overwritten in place, so a caller's
        // Size with zero width or height comes back filled with the screen default.
        Size defaultSize = getPhotoSize(context);
        Size targetSize = defaultSize;
        if (inTargetSize != null) {
            targetSize = inTargetSize;
        }

        // set defaults
        if (targetSize.width <= 0) { targetSize.width = defaultSize.width; }
        if (targetSize.height <= 0) { targetSize.height = defaultSize.height; }

        if (inExpectedSize == null) {
            inExpectedSize = new Size(0, 0);
        }

        // look for cached screen size image
        String imageKey = buildSizeKey(baseName, targetSize.width, targetSize.height);

        imagePath = findPhotoFile(context, imageKey);
        if (imagePath != null) {
            return ImageUtils.decodeBitmapFile(context, imagePath, targetSize.width, targetSize.height);
        }

        // ok, so there are no photos on the system to load
        // lets attempt it via our assets
        bitmap = loadAssetPhoto(context, baseName, targetSize, inExpectedSize);
        if (bitmap != null) {
            savePhoto(context, bitmap, imageKey);
            return bitmap;
        }

        // last resort just load the default resource and resize that
        Size finalSize = inExpectedSize;
        if (finalSize.width <= 0 || finalSize.height <= 0) {
            finalSize = targetSize;
        }

        return ImageUtils.decodeBitmapResource(context, AppResources.DrawableRes.default_photo, finalSize.width, finalSize.height);
    }

    /**
     * Same first steps as getPhotoBitmap, keyed by the scene's filename. On a miss it tries the
     * bundled scene photo, then a collage of the scene's sounds, and each success is saved to the
     * cache.
     */
    public static Bitmap getScenePhotoBitmap(Context context, SoundScene scene, Size inTargetSize, Size inExpectedSize) {
        String imagePath;
        Bitmap bitmap;

        Size defaultSize = getPhotoSize(context);
        Size targetSize = defaultSize;
        if (inTargetSize != null) {
            targetSize = inTargetSize;
        }

        // set defaults
        if (targetSize.width <= 0) { targetSize.width = defaultSize.width; }
        if (targetSize.height <= 0) { targetSize.height = defaultSize.height; }

        if (inExpectedSize == null) {
            inExpectedSize = new Size(0, 0);
        }

        String filename = scene.getFilename();

        // look for cached screen size image
        String imageKey = buildSizeKey(filename, targetSize.width, targetSize.height);

        imagePath = findPhotoFile(context, imageKey);
        if (imagePath != null) {
            return ImageUtils.decodeBitmapFile(context, imagePath, targetSize.width, targetSize.height);
        }

        // ok, so there are no photos on the system to load
        // lets attempt it via our assets
        bitmap = loadScenePhoto(context, scene, targetSize, inExpectedSize);
        if (bitmap != null) {
            savePhoto(context, bitmap, imageKey);
            return bitmap;
        }

        // as a second option lets try to build one from multiple sound info's photos
        bitmap = composeSceneImage(context, scene, targetSize);
        if (bitmap != null) {
            savePhoto(context, bitmap, imageKey);
            return bitmap;
        }

        // last resort just load the default resource and resize that
        String defaultAsset = "default_photo";
        if (isSingleMissing(context, scene)) {
            defaultAsset = "missing_photo";
        }

        return getPhotoBitmap(context, defaultAsset, targetSize, inExpectedSize);
    }

    public static Bitmap getScenePhoto(Context context, SoundScene scene) {
        // The screen photo size is passed as the target, so it can be changed in place by
        // getScenePhotoBitmap.
        Size size = getPhotoSize(context);
        return getScenePhotoBitmap(context, scene, size, null);
    }

    public static Bitmap getSceneBitmap(Context context, SoundScene scene, int width, int height) {
        Size size = new Size(width, height);
        return getScenePhotoBitmap(context, scene, size, null);
    }

    public static BitmapDrawable getScenePhotoDrawable(Context context, SoundScene scene) {
        Bitmap photo = getScenePhoto(context, scene);
        return new BitmapDrawable(context.getResources(), photo);
    }

    // returns 1 for wav, 0 for caf, 2 for a wnd pack and 3 for anything else
    public static int getAudioType(String path) {
        // The file stream opened here is closed by the private overload after its header is read.
        return getAudioType(openFileStream(path), path);
    }

    /**
     * Reads up to 4 header bytes and trims them, which drops any bytes at or below a space. A
     * 3-letter tag followed by such a byte can therefore match "wnd". A null stream or read error
     * leaves mime empty, giving 3.
     */
    private static int getAudioType(InputStream input, String path) {
        String mime = "";
        try {
            byte[] buffer = new byte[4];
            if (input != null) {
                input.read(buffer);
                mime = new String(buffer).trim();
                input.close();
            }
        } catch (Exception e) {
            Log.logException(TAG, "Error reading sound type for " + path, e);
        }

        if (mime.equalsIgnoreCase("riff")) {
            return 1;
        } else if (mime.equalsIgnoreCase("caff")) {
            return 0;
        } else if (mime.equalsIgnoreCase("wnd")) {
            return 2;
        }

        return 3;
    }

    public static int getAudioTypeOf(Context context, SoundInfo info) {
        // Bundled sounds are typed from their asset; the data directory holds no copy of them.
        if (hasAudioAsset(context, info)) {
            return getAudioType(openAudioStream(context, info), info.getFilename());
        }
        // A sound with no data file gives a null path, which getAudioType types as 3.
        String path = findDataFile(context, info.getFilename());
        return getAudioType(path);
    }

    /**
     * A null or empty path gives null without logging. An open failure is logged and also gives
     * null. The caller must close the returned stream.
     */
    public static InputStream openFileStream(String path) {
        InputStream stream = null;
        try {
            if (path == null || path.length() == 0) {
                return null;
            }
            RandomAccessFile rafs = new RandomAccessFile(path, "r");
            stream = new RandomAccessFileInputStream(rafs);
        } catch (Exception e) {
            Log.logException(TAG, "Failed to open audio stream for: "+path, e);
        }
        return stream;
    }

    /**
     * The bundled asset is preferred over any data file. The asset path is searched twice, once by
     * hasAudioAsset and once for the open. Failures are logged and give null.
     */
    public static InputStream openAudioStream(Context context, SoundInfo info) {
        InputStream stream = null;
        try {
            if (hasAudioAsset(context, info)) {
                stream = context.getAssets().open(findAudioAssetPath(context, info));
            } else {
                String audioPath = findDataFile(context, info.getFilename());
                stream = openFileStream(audioPath);
            }
        } catch (Exception e) {
            Log.logException(TAG, "Failed to open audio stream for: "+info.getLabel(), e);
        }
        return stream;
    }

    /**
     * The type is probed on one stream and playback reads from a second, fresh stream. The
     * returned thread has not been started here. Any type, stream or format failure throws instead
     * of returning null.
     */
    public static AudioThread createPlayer(Context context, SoundInfo soundInfo, int bufferSizeMultiplier) throws Exception
    {
        int audioType = getAudioTypeOf(context, soundInfo);
        if (audioType == 3) {
            throw new Exception("Failed to get audio type");
        }

        InputStream audio = openAudioStream(context, soundInfo);
        if (audio == null) {
            throw new Exception("Failed to get audio stream");
        }

        int rate = sampleRate;
        // The length starts as the byte count the stream reports as available. WAV narrows it
        // below, WND replaces it with the entry's decoded length, and CAF keeps it whole.
        int audioLength = audio.available();
        double requestedDelay = 0.0;

        if (audioType == 1)
        {
            // skip the 44 byte wav header
            audioLength -= 44;
            audio = new PartialInputStream(audio, 44, audioLength);
        }
        else if (audioType == 0)
        {
            CafInputStream chain = new CafInputStream(audio);
            audio = chain;

            // The rate comes from the CAF header read by CafInputStream, replacing the static
            // default.
            rate = chain.sampleRate;
        }
        else if (audioType == 2)
        {
            // Only entry 0 of the pack is played. Its duration is passed to setDelay further down.
            WhiteNoiseData data = new WhiteNoiseData(context, audio);
            WhiteNoiseData.Entry entry = data.getEntry(0);
            rate = entry.sampleRate;
            audioLength = entry.decodedLength;
            requestedDelay = data.getDuration(0);
            // format selects how the pack entry is read: 1 reads its PCM data as it is,
            // 2 reads it as CAF, and any other value aborts.
            if (entry.format == 1)
            {
                PartialInputStream chunk = new PartialInputStream(audio, entry.dataOffset, entry.dataLength);
                audio = chunk;
            }
            else if (entry.format == 2)
            {
                CafInputStream chain = new CafInputStream(entry, audio);
                audio = chain;
            }
            else
            {
                Log.e(TAG, "Attempted to play unknown format: "+entry.format);
                throw new Exception("Unknown audio format");
            }
        }

        // The rate chosen above is fixed into the thread here, so it must be settled before this
        // point.
        AudioThread soundThread = new AudioThread(soundInfo, bufferSizeMultiplier, rate);
        int minBufferSize = soundThread.getBufferSize();

        soundThread.createTrack(audioLength);

        soundThread.setDelay(requestedDelay);

        // The buffer holds four times the thread's minimum buffer size, and it wraps the
        // already-narrowed stream.
        LoggingBufferedInputStream bufferingAudio = new LoggingBufferedInputStream(audio, minBufferSize*4);

        int priority = soundThread.getPriority();
        // The priority is raised before the thread starts; the old value is kept only for the log
        // line.
        soundThread.setPriority(Thread.MAX_PRIORITY);
        soundThread.setInput(bufferingAudio);

        Log.d(TAG, "AudioThread priority changed from: "+priority+" to: "+Thread.MAX_PRIORITY);

        return soundThread;
    }

    /**
     * Returns the absolute path of the first existing file named filename plus an audio extension,
     * in .wnd, .caf, .wav order, or null when there is none.
     */
    public static String findFileInDir(String baseUrl, String filename) {
        for (int i = 0; i < audioExtensions.length; i++) {
            String downloadFileName = filename + audioExtensions[i];

            File urlCheck = new File(baseUrl, downloadFileName);
            if (urlCheck.exists()) {
                return urlCheck.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * The directories are searched in order: data directory, then the app's files directory, then
     * the legacy directory. The first hit wins. A null context or an empty filename gives null.
     */
    public static String findDataFile(Context context, String filename) {

        if (context == null || filename == null || filename.length() == 0) {
            return null;
        }

        String old = Utils.getLegacyDataDir(context);
        String dir = Utils.getDataDir(context);
        String base = context.getFilesDir().getAbsolutePath();

        String path;
        path = findFileInDir(dir, filename);
        if (path != null) {
            return path;
        }

        path = findFileInDir(base, filename);
        if (path != null) {
            return path;
        }

        path = findFileInDir(old, filename);
        if (path != null) {
            return path;
        }

        return null;
    }

    public static String findPhotoFile(Context context, String filename) {
        String path;

        if (context == null || filename == null || filename.length() == 0) {
            return null;
        }

        // These are full paths that already include the base name; an image extension is added to
        // each below.
        String old = Utils.getLegacyDataDirWithFile(context, filename);
        String base = Utils.getDataDirWithFile(context, filename);
        String cache = Utils.getCacheDirWithFile(context, "photos", filename);

        // For each extension the data, legacy and cache copies are tried in that order. A .jpg in
        // any directory therefore wins over a .png in the data directory.
        for (int i = 0; i < imageExtensions.length; i++) {

            path = base + imageExtensions[i];

            File urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }

            path = old + imageExtensions[i];
            urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }

            path = cache+imageExtensions[i];
            urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }
        }

        return null;
    }

    /**
     * Only data and legacy dirs are searched, not the cache, so photos generated into the cache
     * are never found here. Tries getFilename first, then getFilenames.
     */
    public static String findScenePhotoFile(Context context, SoundScene scene) {
        if (context == null || scene == null) {
            return null;
        }

        String filename = scene.getFilename();
        String filenames = scene.getFilenames();

        String result;
        result = findDataPhotoFile(context, filename);
        if (result != null && result.length() > 0) {
            return result;
        }
        // The second name is tried only when the first finds nothing in the data or legacy
        // directories.
        result = findDataPhotoFile(context, filenames);
        if (result != null && result.length() > 0) {
            return result;
        }
        return null;
    }

    /**
     * Looks only in the data and legacy directories, for the sound's own filename with an image
     * extension.
     */
    public static String findSoundPhotoFile(Context context, SoundInfo info) {
        if (context == null || info == null) {
            return null;
        }

        String filename = info.getFilename();
        return findDataPhotoFile(context, filename);
    }

    /**
     * Same search as findPhotoFile without the cache directory, so only photos written to data
     * storage, such as those from saveDataPhoto, are found.
     */
    private static String findDataPhotoFile(Context context, String filename) {

        String path;

        if (context == null || filename == null || filename.length() == 0) {
            return null;
        }

        String old = Utils.getLegacyDataDirWithFile(context, filename);
        String base = Utils.getDataDirWithFile(context, filename);

        for (int i = 0; i < imageExtensions.length; i++) {

            path = base + imageExtensions[i];

            File urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }

            path = old + imageExtensions[i];
            urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }
        }

        return null;
    }

    /**
     * saveThumbnail writes .png files into the cache thumbs folder. A .jpg or .jpeg under the same
     * name in the data or legacy directories is found before them.
     */
    public static String findThumbFile(Context context, String filename) {
        String path;

        if (context == null || filename == null || filename.length() == 0) {
            return null;
        }

        String old = Utils.getLegacyDataDirWithFile(context, filename);
        String base = Utils.getDataDirWithFile(context, filename);
        String cache = Utils.getCacheDirWithFile(context, "thumbs", filename);

        for (int i = 0; i < imageExtensions.length; i++) {
            path = base + imageExtensions[i];

            File urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }

            path = old + imageExtensions[i];

            urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }

            path = cache + imageExtensions[i];

            urlCheck = new File(path);
            if (urlCheck.exists()) {
                return path;
            }
        }

        return null;
    }

    /**
     * Screens at or below DENSITY_HIGH get 640x960. Denser screens, and a null context, keep
     * 576x1024.
     */
    public static Size getPhotoSize(Context context) {
        Size finalSize = new Size(576, 1024);

        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                finalSize.width = 640;
                finalSize.height = 960;
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
            {
                finalSize.width = 320;
                finalSize.height = 480;
            }
        }

        return finalSize;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Size size, float focusX, float focusY, int rotation) {
        // The gc call only asks for a collection before bitmap work; nothing later depends on it
        // having run.
        System.gc();

        if (bitmap == null) {
            return null;
        }

        // An Options object is used only to carry the bitmap's size into getRotatedBounds.
        // Rotation changes just those bounds, not the pixels drawn.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = bitmap.getWidth();
        options.outHeight = bitmap.getHeight();
        RectF imageBounds = getRotatedBounds(options, rotation);

        Rect frame = computeCropFrame(imageBounds, size, focusX, focusY);
        if (frame == null) {
            return null;
        }

        Rect destination = new Rect(0, 0, size.width, size.height);

        // The source bitmap is not recycled here; composeSceneImage recycles its own input after
        // this call.
        return drawCropped(bitmap, destination, frame);
    }

    public static Bitmap loadAssetPhotoCropped(Context context, String baseName, Size size, float focusX, float focusY) {
        return loadAssetPhotoFiltered(context, baseName, size, focusX, focusY, null);
    }

    /**
     * Decodes in three passes over one asset stream: bounds, sampled bounds and pixels. The crop
     * frame is therefore computed from the sampled size that the final decode produces. Images
     * under 100 pixels on either side, and any exception, give null.
     */
    public static Bitmap loadAssetPhotoFiltered(Context context, String baseName, Size size, float focusX, float focusY, ColorFilter filter) {
        try {
            String photoFile = "sounds" + '/' + baseName + ".jpg";

            System.gc();

            InputStream stream = openAssetStream(context, photoFile);
            if (stream == null)
                return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Turning off density scaling keeps the reported bounds equal to the file's real pixel
            // size, so the sample size and the crop frame agree.
            options.inScaled = false;
            BitmapFactory.decodeStream(stream, null, options);

            stream.reset();

            if (options.outWidth < 100 || options.outHeight < 100) {
                return null;
            }

            options.inSampleSize = ImageUtils.calculateInSampleSize(options, size.width, size.height);
            // inJustDecodeBounds is still true, so this pass only updates outWidth and outHeight
            // to the sampled size.
            BitmapFactory.decodeStream(stream, null, options);
            stream.reset();

            RectF imageBounds = getRotatedBounds(options, 0);
            Rect frame = computeCropFrame(imageBounds, size, focusX, focusY);
            if (frame == null) {
                stream.close();
                return null;
            }

            Rect destination = new Rect(0, 0, size.width, size.height);

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            Bitmap originalBitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.reset();

            Bitmap scaledBitmap = drawCroppedFiltered(originalBitmap, destination, frame, filter);

            // The full decoded bitmap is released once drawCroppedFiltered has copied the crop
            // into a new bitmap.
            ImageUtils.recycleBitmapIfNeeded(originalBitmap);
            stream.close();

            return scaledBitmap;

        } catch (Exception e) {
            Log.e(TAG, "Failed to load asset image: "+e.getMessage());
            return null;
        }
    }

    /**
     * mapRect returns the axis-aligned box of the rotated rectangle. Example: 400x300 rotated by
     * 90 gives a box 300 wide and 400 high, and only width and height are used by
     * computeCropFrame.
     */
    private static RectF getRotatedBounds(BitmapFactory.Options options, int rotation) {
        RectF imageBounds = new RectF(0, 0, options.outWidth, options.outHeight);
        Matrix transform = new Matrix();
        transform.setRotate(rotation);
        transform.mapRect(imageBounds);
        return imageBounds;
    }

    /**
     * Same three-pass decode as loadAssetPhotoFiltered, but reading a file. EXIF rotation is
     * applied before cropping. Files under 100 pixels on either side, or files that fail to
     * decode, give null.
     */
    public static Bitmap loadFilePhoto(String path, Size size, float focusX, float focusY) {
        System.gc();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeFile(path, options);

        if (options.outWidth < 100 || options.outHeight < 100) {
            return null;
        }

        options.inSampleSize = ImageUtils.calculateInSampleSize(options, size.width, size.height);
        BitmapFactory.decodeFile(path, options);

        int orientation = ImageUtils.getOrientation(path);
        int rotation = 0;

        // Only the three pure rotations are mapped. Any other EXIF orientation leaves rotation at
        // 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }

        // The bounds are rotated so that the crop frame matches the bitmap after
        // rotateBitmapIfNeeded.
        RectF imageBounds = getRotatedBounds(options, rotation);
        Rect frame = computeCropFrame(imageBounds, size, focusX, focusY);

        if (frame == null) {
            return null;
        }

        Rect destination = new Rect(0, 0, size.width, size.height);
        options.inJustDecodeBounds = false;
        Bitmap originalBitmap = BitmapFactory.decodeFile(path, options);

        if (originalBitmap == null) {
            return null;
        }

        Bitmap rotatedBitmap = ImageUtils.rotateBitmapIfNeeded(originalBitmap, rotation);
        Bitmap scaledBitmap = drawCropped(rotatedBitmap, destination, frame);
        ImageUtils.recycleBitmapIfNeeded(originalBitmap);

        return scaledBitmap;
    }

    /**
     * Finds the largest rectangle with the target's aspect ratio that fits in the bounds, centres
     * it on the focus point and clamps it inside. Example: bounds 1000x800, size 100x100, focus
     * 0.5: the scale is min(10, 8) = 8, the frame is 800x800, and the raw origin (100, 0) gives
     * the frame (100, 0, 900, 800).
     */
    public static Rect computeCropFrame(RectF bounds, Size size, float focusX, float focusY) {
        int bitmapWidth = (int) bounds.width();
        int bitmapHeight = (int) bounds.height();

        if (bitmapWidth <= 0 || bitmapHeight <= 0 || size == null || size.width <= 0 || size.height <= 0) {
            Log.e(TAG, "Failed to calculate image frame: invalid bitmap options or size parameters!");
            return null;
        }

        float fpY = focusY;
        float fpX = focusX;

        // Focus values outside 0 to 1 are treated as the centre instead of being rejected.
        if (fpY > 1.0f || fpY < 0.0f) {
            fpY = 0.5f;
        }
        if (fpX > 1.0f || fpX < 0.0f) {
            fpX = 0.5f;
        }

        int focusProjectionX = Math.round(fpX * (float)bitmapWidth);
        int focusProjectionY = Math.round(fpY * (float)bitmapHeight);

        float scaleX = (float)bitmapWidth / (float)size.width;
        float scaleY = (float)bitmapHeight / (float)size.height;
        // Taking the smaller scale keeps the frame inside both dimensions, so one axis always
        // spans the full image.
        float freeScale = (scaleX < scaleY) ? scaleX : scaleY;

        Rect freeBounds = new Rect(0, 0,
                Math.round((float)size.width * freeScale),
                Math.round((float)size.height * freeScale));

        int maxOriginX = bitmapWidth - freeBounds.width();
        int maxOriginY = bitmapHeight - freeBounds.height();
        int originX = 0;
        int originY = 0;

        int freeCX = freeBounds.centerX();
        int freeCY = freeBounds.centerY();

        int rawOriginX = (focusProjectionX - freeCX);
        int rawOriginY = (focusProjectionY - freeCY);

        // Example, continued: a focus X of 0.9 projects to 900 and gives a raw origin of 500,
        // which is clamped to maxOriginX = 200.
        if (rawOriginX < 0) {
            originX = 0;
        } else if (rawOriginX > maxOriginX) {
            originX = maxOriginX;
        } else {
            originX = rawOriginX;
        }

        if (rawOriginY < 0) {
            originY = 0;
        } else if (rawOriginY > maxOriginY) {
            originY = maxOriginY;
        } else {
            originY = rawOriginY;
        }

        freeBounds.offsetTo(originX, originY);

        // Rounding can leave the frame a pixel past an edge; these checks keep it within the
        // bitmap.
        if (freeBounds.left < 0) {
            freeBounds.left = 0;
        }
        if (freeBounds.top < 0) {
            freeBounds.top = 0;
        }
        if (freeBounds.right > bitmapWidth) {
            freeBounds.right = bitmapWidth;
        }
        if (freeBounds.bottom > bitmapHeight) {
            freeBounds.bottom = bitmapHeight;
        }

        return freeBounds;
    }

    public static Bitmap drawCropped(Bitmap source, Rect destination, Rect crop) {
        return drawCroppedFiltered(source, destination, crop, null);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the destination size with the crop scaled into it, leaving
     * the source untouched. A null destination or crop gives null.
     */
    public static Bitmap drawCroppedFiltered(Bitmap source, Rect destination, Rect crop, ColorFilter filter) {
        if (destination == null || crop == null) {
            return null;
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(destination.width(), destination.height(), Bitmap.Config.ARGB_8888);
        if (scaledBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(scaledBitmap);
        // A grey fill shows through wherever the drawn bitmap has transparent pixels.
        canvas.drawColor(0xff888888);

        Paint paint = new Paint();
        if (filter != null) {
            paint.setColorFilter(filter);
        }

        canvas.drawBitmap(source, crop, destination, paint);

        return scaledBitmap;
    }

    /**
     * Draws the source into a square whose side is targetSize.width, masked to a circle when
     * rounded. A width of 0 or less becomes 80. The source bitmap is recycled here, so callers
     * must not use it afterwards.
     */
    private static Bitmap makeThumbnail(Bitmap srcBitmap, Size targetSize, boolean rounded) {
        if (srcBitmap == null) {
            return null;
        }

        if (targetSize.width <= 0) {
            targetSize.width = 80;
        }

        if (targetSize.height <= 0) {
            targetSize.height = 80;
        }

        Bitmap thumbnailBitmap = Bitmap.createBitmap(targetSize.width, targetSize.width, Bitmap.Config.ARGB_8888);
        if (thumbnailBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(thumbnailBitmap);
        // The almost transparent fill gives an alpha-capable starting canvas without visible
        // colour.
        canvas.drawARGB(1, 0, 0, 0);

        Paint paint = new Paint();

        if (rounded) {
            paint.setColor(0xff505050);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawCircle(targetSize.width / 2.0f, targetSize.width / 2.f, targetSize.width / 2.f, paint);
            // SRC_IN keeps later drawing only where the circle was painted, which is what clips
            // the photo to a disc.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        Rect destinationRect = new Rect(0, 0, targetSize.width, targetSize.width);

        canvas.drawBitmap(srcBitmap, null, destinationRect, paint);

        if (!srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        return thumbnailBitmap;
    }

    /**
     * The size is in density-independent units, with 0 meaning 48, and becomes a square pixel
     * size. The input bitmap is consumed by makeThumbnail.
     */
    public static Bitmap makeThumbnailFromBitmap(Context context, Bitmap srcBitmap, int size, float focusX, float focusY, boolean rounded) {
        Size targetSize;
        int dp = size;
        if (size == 0) {
            dp = 48;
        }
        int pixels = (int) Utils.getPixelsForDensity(context, dp);

        targetSize = new Size(pixels, pixels);

        return makeThumbnail(srcBitmap, targetSize, rounded);
    }

    /**
     * loadFilePhoto crops the file to the square size around the focus before scaling. When it
     * fails, makeThumbnail receives null and returns null.
     */
    public static Bitmap makeThumbnailFromPath(Context context, String srcFilename, int size, float focusX, float focusY, boolean rounded) {
        Size targetSize = null;
        int pixels = (int) Utils.getPixelsForDensity(context, size>0?size:48);
        targetSize = new Size(pixels, pixels);

        Bitmap bitmap = loadFilePhoto(srcFilename, targetSize, focusX, focusY);

        return makeThumbnail(bitmap, targetSize, rounded);
    }

    /**
     * Loads the bundled photo at screen size with the filter applied. When uid is not null, the
     * result is saved as <uid>.jpg in the data directory, where findPhotoFile and
     * findDataPhotoFile find it by that uid.
     */
    public static Bitmap loadAndCacheThumb(Context context, String uid, String baseName, ColorFilter filter) {
        Size screenSize = getPhotoSize(context);
        Bitmap bitmap = SoundInfoUtils.loadAssetPhotoFiltered(context, baseName, screenSize, 0.5f, 0.5f, filter);

        if (bitmap != null && uid != null) {
            SoundInfoUtils.saveDataPhoto(context, bitmap, uid);
        }

        return bitmap;
    }

    /**
     * Builds a collage of the scene's unique sounds on black: one sound fills the image, two are
     * split side by side, three are stacked, and four or more get quadrants plus a centred fifth
     * square. Each tile comes from a bundled photo, a data photo or a placeholder. An empty scene
     * gives null.
     */
    public static Bitmap composeSceneImage(Context context, SoundScene scene, Size photoSize) {
        List<SoundInfo> sounds = scene.getUniqueSounds();

        if (sounds.size() <= 0) {
            return null;
        }

        int destWidth = photoSize.width;
        int destHeight = photoSize.height;

        int imageWidth = photoSize.width;
        int imageHeight = photoSize.height;

        Log.d(TAG, "Creating image for "+scene.getLabels()+" of size "+imageWidth+"x"+imageHeight+" sounds: "+sounds.size());

        // The gap between tiles is one density-independent pixel. Example: at density 2.0 strokeW
        // is 2.
        int strokeW = (int) (1.0f * context.getResources().getDisplayMetrics().density);

        List<Rect> bounds = new ArrayList<Rect>();

        // Example: 640x960 at strokeW 2 gives 320x480 quadrants, with the right and bottom tiles
        // starting at 322 and 482. Their last pixels fall outside the canvas and are clipped.
        if (sounds.size() >= 4) {
            int boundsW = imageWidth / 2;
            int boundsH = imageHeight / 2;
            Rect one = new Rect(0, 0, boundsW, boundsH);
            Rect two = new Rect(one.width() + strokeW, 0, one.width() + strokeW + boundsW, boundsH);
            Rect three = new Rect(0, one.height() + strokeW, boundsW, one.height()+strokeW + boundsH);
            Rect four = new Rect( one.width() + strokeW, one.height()+strokeW, one.width()+strokeW + boundsW, one.height()+strokeW + boundsH);
            Rect five = new Rect();
            // square centered on the whole image
            int shortestEdge = Math.min(boundsW, boundsH);
            int cX = boundsW - (shortestEdge/2);
            int cY = boundsH - (shortestEdge/2);
            five.left = cX;
            five.top = cY;
            five.right = five.left + shortestEdge;
            five.bottom = five.top + shortestEdge;
            bounds.add(one);
            bounds.add(two);
            bounds.add(three);
            bounds.add(four);
            bounds.add(five);
        } else if (sounds.size() == 3) {
            int boundsW = imageWidth;
            // Example: 960 high and three sounds give strips 320 high at y = 0, 322 and 644, and
            // the last strip is clipped at the bottom edge.
            int boundsH = imageHeight / sounds.size();
            Rect one = new Rect(0, 0, boundsW, boundsH);
            Rect two = new Rect(0, one.height() + strokeW, boundsW, one.height() + strokeW + boundsH);
            Rect three = new Rect(0, (one.height()+strokeW)*2, boundsW, boundsH + (one.height()+strokeW)*2);
            bounds.add(one);
            bounds.add(two);
            bounds.add(three);
        } else if (sounds.size() == 2) {
            // Three rectangles are built, but the loop below reads only as many as there are
            // sounds.
            int boundsW = imageWidth / sounds.size();
            int boundsH = imageHeight;
            Rect one = new Rect(0, 0, boundsW, boundsH);
            Rect two = new Rect(one.width() + strokeW, 0, one.width()+strokeW + boundsW, boundsH);
            Rect three = new Rect((one.width()+strokeW)*2, 0, (one.width()+strokeW)*2 + boundsW, boundsH);
            bounds.add(one);
            bounds.add(two);
            bounds.add(three);
        } else {
            Rect rect = new Rect(0, 0, imageWidth, imageHeight);
            bounds.add(rect);
        }

        Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xff000000);

        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo info = sounds.get(i);
            Bitmap image = null;
            Rect target = bounds.get(i);

            Size targetSize = new Size(target.width(), target.height());

            // Bundled sounds crop their asset photo, other sounds use a data-directory photo, and
            // a sound with neither gets the "missing_photo" or "default_photo" placeholder cropped
            // around its centre.
            if (hasAudioAsset(context, info)) {
                image = loadAssetPhotoCropped(context, info.getFilename(), targetSize, info.getFocusX(), info.getFocusY());
            } else {
                String localFile = findSoundPhotoFile(context, info);
                if (localFile != null) {
                    image = SoundInfoUtils.loadFilePhoto(localFile, targetSize, info.getFocusX(), info.getFocusY());
                } else {
                    String placeHolder = "default_photo";
                    if (isMissing(context, info)) {
                        placeHolder = "missing_photo";
                    }
                    Bitmap baseImage = getPhotoBitmap(context, placeHolder, targetSize, null);
                    if (baseImage != null) {
                        image = cropBitmap(baseImage, targetSize, 0.5f, 0.5f, 0);
                        ImageUtils.recycleBitmapIfNeeded(baseImage);
                    }
                }
            }

            if (image != null) {
                // The fifth tile is outlined in black before its image is drawn. The stroke
                // straddles the tile edge, so its outer half stays visible as a border.
                if (i + 1 == 5) {
                    Paint pRect = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pRect.setStyle(Paint.Style.STROKE);
                    pRect.setStrokeWidth(strokeW * 2);
                    pRect.setColor(0xff000000);
                    canvas.save();
                    canvas.drawRect(target, pRect);
                    canvas.restore();
                }

                canvas.save();
                canvas.drawBitmap(image, null, target, null);
                canvas.restore();
                // Each tile bitmap is released right after drawing to limit peak memory on large
                // collages.
                ImageUtils.recycleBitmapIfNeeded(image);
            } else {
                Log.w(TAG, "Failed to find photo for sound: "+info.getUid()+"!");
            }
        }

        return result;
    }

    /**
     * Deletes every cached photo and thumbnail whose name contains the scene's filename or
     * filenames as a substring. A short name can therefore also remove caches of other scenes
     * whose names contain it. Files in the data directory are not touched.
     */
    public static void deleteCachedPhotos(Context context, final SoundScene scene) {
        if (context == null || scene == null) {
            return;
        }

        // Delete cached photos
        String photoDir = Utils.getCacheDirWithFile(context, "photos", null);
        String thumbDir = Utils.getCacheDirWithFile(context, "thumbs", null);

        FilenameFilter fileFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                String scenePrefix = scene.getFilename();
                String sceneBasePrefix = scene.getFilenames();
                return filename.contains(scenePrefix) || filename.contains(sceneBasePrefix);
            }
        };

        // listFiles gives null when the directory is missing or unreadable, and that case is
        // skipped.
        File[] toRemove = new File(photoDir).listFiles(fileFilter);
        if (toRemove != null) {
            for (File file : toRemove) {
                boolean result = file.delete();
                Log.d(TAG, "Removing cached photo: "+file.getAbsolutePath()+" result: "+result);
            }
        }

        toRemove = new File(thumbDir).listFiles(fileFilter);
        if (toRemove != null) {
            for (File file : toRemove) {
                boolean result = file.delete();
                Log.d(TAG, "Removing cached thumbnail: "+file.getAbsolutePath()+" result: "+result);
            }
        }
    }

    /**
     * Creates an in-memory sound with a fresh uid, a filename of "." plus that uid, this device's
     * id, and an optional language and import source. Nothing is saved here. The device id is what
     * isAvailableOnDevice later compares.
     */
    public static SoundInfo createNewSound(Context context, String importPath) {
        String uid = Utils.genUUID();
        String filename = "."+uid;

        SoundInfo sound = new SoundInfo();
        sound.getDict().put("uid", uid);
        sound.getDict().put("filename", filename);

        // associate this sound with the current device
        sound.getDict().put("deviceid", Utils.getDeviceId(context));

        // An empty language id leaves the "language" key out instead of storing an empty value.
        String languageId = Utils.getCurrentLanguageId();
        if (!languageId.isEmpty()) {
            sound.getDict().put("language", languageId);
        }

        // if a import path was supplied, add a marker for that as well
        if (importPath != null && !importPath.isEmpty()) {
            sound.getDict().put("source", importPath);
        }

        return sound;
    }

    /**
     * Looks up a string resource by a name built from the filename. Example: filename "rain" gives
     * the name "sound_title_rain". A null context or sound gives "".
     */
    public static String getSoundTitle(Context context, SoundInfo info) {
        if (context == null || info == null) {
            return "";
        }

        return Utils.getStringByName(context, "sound_title_" + info.getFilename());
    }

    /**
     * Same lookup with the "sound_label_" prefix.
     */
    public static String getSoundLabel(Context context, SoundInfo info) {
        if (context == null || info == null) {
            return "";
        }

        return Utils.getStringByName(context, "sound_label_" + info.getFilename());
    }

    /**
     * Same lookup with the "sound_description_" prefix.
     */
    public static String getSoundDescription(Context context, SoundInfo info) {
        if (context == null || info == null) {
            return "";
        }

        return Utils.getStringByName(context, "sound_description_" + info.getFilename());
    }

    /**
     * Unlike the lookups above, this key is built from the label: lowercased, with spaces turned
     * into underscores. Example: "Morning Bells" gives "alarm_title_morning_bells".
     */
    public static String getAlarmTitle(Context context, SoundInfo info) {
        if (context == null || info == null) {
            return "";
        }

        return Utils.getStringByName(context, "alarm_title_" + info.getLabel().toLowerCase().replace(" ", "_"));
    }
}
