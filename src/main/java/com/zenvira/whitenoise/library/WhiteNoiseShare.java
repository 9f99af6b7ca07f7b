package com.zenvira.whitenoise.library;

import com.zenvira.whitenoise.generator.noisf.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zenvira.library.AppDefs;
import com.zenvira.library.ImageUtils;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.library.helpers.GAHelper;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundParser;
import com.zenvira.whitenoise.common.SoundScene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WhiteNoiseShare {

    private static final String INSTALLED_CACHE_FILE = "installedCache.txt";

    // A list of installed imports
    private static ArrayList<String> installedImports;

    /**
     * Runs the multi-step import process starting at the current step
     * of the import data and completes the import once all checks pass.
     * You can check for exceptions and retry the process if they are
     * recoverable.
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return A new ImportData object based on the updated information
     */
    public static ImportData runImport(Context context, ImportData importData) throws Exception {
        if (importData == null) {
            throw new IllegalArgumentException("Invalid import data. Data must not be null.");
        }

        if (context == null) {
            // importData is checked first because closing its stream needs it; the stream is
            // closed before every early throw so a failed call does not leave it open.
            importData.closeStream();
            throw new IllegalArgumentException("Invalid context. Context must not be null.");
        }

        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        final boolean allowSingleSounds = engine.isSingleImportAllowed();
        final boolean allowMixes = engine.isMixImportAllowed();

        // Make sure we're actually allowed to import something right now.
        if (!allowSingleSounds && !allowMixes) {
            importData.closeStream();
            final String errUnsupported = context.getString(R.string.error_importing_unsupported);
            throw new Exception(errUnsupported);
        }

        if (importData.getStep() == 0) {
            // Step 0 start by extracting the zip and loading the soundInfo
            importData = extractArchive(context, importData);
            importData = readSceneInfo(context, importData);
            importData.nextStep();
        }

        if (importData.getStep() == 1) {
            // Step 1 check the version and contentType for compatibility
            importData = checkImportCompatibility(context, importData);
            importData.nextStep();
        }

        // The checks in this step do not call cleanupImport before throwing, so the extracted
        // files stay in place and the import can continue after the user accepts the warning.
        if (importData.getStep() == 2) {
            // Step 2 check for errors with upgrade/downgrade of mixed content
            // throws a recoverable exception if one is found
            importData = checkMixQuality(context, importData);
            // nextStep only runs when a step returns normally, so after any exception the step is
            // unchanged and calling runImport again repeats that same check.
            importData.nextStep();
        }

        if (importData.getStep() == 3) {
            // completeImport re-runs the limit checks, so a recoverable "scene exists" error (code
            // 2) can still be thrown here while the step stays at 3.
            final ImportData completed = completeImport(context, importData);
            completed.setErrorCode(0); // clears all errors
            return completed;
        }

        // This import process has an error
        if (importData.getStep() > 3 || importData.getStep() < 0) {
            Log.e("WhiteNoiseShare", "Import process reached an unknown step: " + importData.getStep());
        }

        return importData;
    }

    /**
     * Private implementation to extract the wnd (zip) archive
     * into the proper directory
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The new import data
     * @throws IOException
     */
    private static ImportData extractArchive(Context context, ImportData importData) throws Exception {
        // Ensure the SD card is available
        if (!Utils.isExternalStorageAvailable()) {
            // The input stream is still open before extraction, so it is closed here; failures
            // after extraction clean up files instead.
            importData.closeStream();
            final String errStorage = context.getString(R.string.android_error_storage_unavailable);
            throw new IOException(errStorage);
        }

        // Make a temporary directory if one is not provided
        String outputDir = importData.getOutputDir();
        if (outputDir == null || outputDir.length() == 0) {
            final String dataDir = Utils.getDataDir(context);
            // The default output directory is "<data dir>/tmp/" with a trailing separator and is
            // stored back so later steps find the extracted files there.
            outputDir = dataDir + File.separator + "tmp" + File.separator;
            importData.setOutputDir(outputDir);
        }

        // Make sure we can actually extract data to this directory
        final File dir = new File(outputDir);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                importData.closeStream();
                final String errCreateDir = context.getString(R.string.error_create_data_directory);
                throw new IOException(errCreateDir);
            }
        }

        // Create a zip stream reader and extract to the current directory
        final ZipInputStream zipStream = new ZipInputStream(importData.getStream());
        final ArrayList<ZipEntry> entries = extractZipEntries(zipStream, dir.getAbsolutePath());
        zipStream.close();
        importData.closeStream();

        // Build a file list with full paths
        final ArrayList<String> files = new ArrayList<>(entries.size());
        for (ZipEntry entry : entries) {
            final String filename = entry.getName();
            final File filePath = new File(dir, filename);
            files.add(filePath.getAbsolutePath());
        }

        importData.setFiles(files);
        return importData;
    }

    /**
     * Private implementation to read the scene info from the plist data
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The new import data
     * @throws IOException
     */
    private static ImportData readSceneInfo(Context context, ImportData importData) throws Exception {
        // Find file path with .plist extension
        String infoFile = null;
        for (String path : importData.getFiles()) {
            // The first path ending in ".plist" wins; the match is case-sensitive.
            if (path.endsWith(".plist")) {
                infoFile = path;
                break;
            }
        }

        // Missing .plist is an error we can not recover from
        if (infoFile == null) {
            // The extracted files are deleted here because this step cannot be retried without
            // extracting again.
            cleanupImport(context, importData);
            final String errMissingInfo = context.getString(R.string.error_sound_info_missing);
            throw new IOException(errMissingInfo);
        }

        // Error reading .plist is also an error we can not recover from
        SoundScene importScene = SoundParser.readSceneFile(new File(infoFile));
        if (importScene == null) {
            cleanupImport(context, importData);
            final String errReadingInfo = context.getString(R.string.error_sound_info_reading);
            throw new IOException(errReadingInfo);
        }

        // Fall back to the last path segment of the URI for the filename
        String curFilename = importData.getFilename();
        if (curFilename == null || curFilename.length() == 0) {
            final Uri uri = importData.getUri();
            if (uri != null) {
                curFilename = uri.getLastPathSegment();
            }
        }

        // If we have a filename value for a wna file we'll add it to the scene
        if (curFilename != null) {
            // The extension match is case-sensitive and accepts only ".wna" or ".WNA"; otherwise
            // completeImport later builds a name from the scene labels.
            if (curFilename.endsWith(".wna") || curFilename.endsWith(".WNA")) {
                importScene.getDict().put("importFilename", curFilename);
            }
        }

        importData.setScene(importScene);
        return importData;
    }

    /**
     * Private implementation to check if a scene can be imported
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The new import data
     * @throws ImportException
     */
    private static ImportData checkImportCompatibility(final Context context, final ImportData importData) throws ImportException {
        final SoundScene scene = importData.getScene();
        final int contentType = scene.getContentType();
        final int version = scene.getVersion();
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

        Log.d("WhiteNoiseShare", "Created import scene with version = " + version + " contentType = " + contentType);

        // NEW_CONTENT_VERSION is the newest content version this build can import
        final int NEW_CONTENT_VERSION = 2;

        final String curAppName = Utils.getAppName(context);
        final String errNewerVersion = String.format(context.getString(R.string.error_newer_version), curAppName);

        // Determine the type of audio
        final boolean isMixContent = contentType == 1;
        final boolean isSoundContent = contentType == 0;

        // Is this a scene or a sound?
        if (!isSoundContent && !isMixContent) {
            // Can't import unknown audio types
            Log.e("WhiteNoiseShare", "Failing import for unknown contentType = " + contentType);

            // Fail to import because this is unknown content
            // Propose a newer version because they may be using the wrong app to import?
            cleanupImport(context, importData);
            importData.setErrorCode(5);
            throw new ImportException(importData, errNewerVersion);
        }

        if (isSoundContent) {
            if (!engine.isSingleImportAllowed()) {
                // Sound content is not allowed to be imported right now
                cleanupImport(context, importData);
                final String errSoundUnsupported = context.getString(R.string.error_sound_importing_unsupported);
                importData.setErrorCode(8);
                throw new ImportException(importData, errSoundUnsupported);
            }
        } else if (isMixContent) {
            if (!engine.isMixImportAllowed()) {
                // Mix content is not allowed to be imported right now
                cleanupImport(context, importData);
                final String errMixUnsupported = context.getString(R.string.error_mix_importing_unsupported);
                importData.setErrorCode(8);
                throw new ImportException(importData, errMixUnsupported);
            }
        }

        // Is this one of the free sounds that comes with the app?
        if (SoundInfoUtils.isSceneOwned(context, scene)) {
            cleanupImport(context, importData);
            importData.setErrorCode(8);
            final String errInvalid = String.format(context.getString(R.string.error_import_stock_sound), importData.getFilename());
            throw new ImportException(importData, errInvalid);
        }

        // Is this a compatible sound file format?
        if (!SoundInfoUtils.isSceneAvailableWithFilter(context, scene, importData.getOutputDir())) {
            // Cannot determine the file extension or bad file format?
            cleanupImport(context, importData);
            importData.setErrorCode(8);
            throw new ImportException(importData, context.getString(R.string.error_file_invalid));
        }

        // The version is only checked after the type, ownership and format checks, so an unknown
        // content type is reported as needing a newer app (code 5) before any version is read.
        if (version > NEW_CONTENT_VERSION) {
            // Version is newer than what I was built for. Need new version
            Log.d("WhiteNoiseShare", "Failing import for unknown version = " + version + " wnd version = 2");
            cleanupImport(context, importData);
            importData.setErrorCode(5);
            throw new ImportException(importData, errNewerVersion);
        }

        if (isSoundContent) {
            if (scene.getSoundCount() <= 0) {
                // Missing sound information
                cleanupImport(context, importData);
                final String errMissingInfo = context.getString(R.string.error_sound_info_incomplete);
                importData.setErrorCode(8);
                throw new ImportException(importData, errMissingInfo);
            }

            // Get the single sound Info inside this scene
            final SoundInfo soundInfo = scene.getSound(0);

            // Find the absolute file path to this sound asset
            final String soundFile = SoundInfoUtils.findFileInDir(importData.getOutputDir(), soundInfo.getFilename());

            // Sanity check for null and empty values
            if (soundFile == null || soundFile.length() == 0) {
                // Missing sound file
                cleanupImport(context, importData);
                final String errMissingSound = context.getString(R.string.error_sound_missing);
                importData.setErrorCode(8);
                throw new ImportException(importData, errMissingSound);
            }

            if (SoundInfoUtils.isInvalidAudioFile(context, soundFile)) {
                // Audio file format is not supported or corrupt
                cleanupImport(context, importData);
                final String errCorruptSound = context.getString(R.string.error_sound_corrupt);
                importData.setErrorCode(8);
                throw new ImportException(importData, errCorruptSound);
            }

            if (!SoundInfoUtils.isSupportedChannelCount(context, soundFile)) {
                // Audio file is not supported by this version
                cleanupImport(context, importData);
                importData.setErrorCode(5);
                throw new ImportException(importData, errNewerVersion);
            }

            // Check the export flag of this sound
            if (!SoundInfoUtils.isMonoAudioFile(context, soundFile) || SoundInfoUtils.hasAudioAsset(context, soundInfo)) {
                // Exported. Cannot import.
                cleanupImport(context, importData);
                final String errExportFlag = context.getString(R.string.error_sound_export_flag);
                importData.setErrorCode(8);
                throw new ImportException(importData, errExportFlag);
            }
        }

        return importData;
    }

    /**
     * Checks to see if we have compatible sounds or can attempt
     * a recovery by replacing the bad sound with a good one we have
     * locally.
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The new import data
     * @throws ImportException
     */
    private static ImportData checkMixQuality(final Context context, final ImportData importData) throws ImportException {
        final SoundScene scene = importData.getScene();
        final int contentType = scene.getContentType();
        scene.getVersion();
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

        // Check single import and modify actual library data if needed
        if (contentType == 0) {
            // getSound(0) is guaranteed to exist here because checkImportCompatibility rejected
            // sound content with no sounds.
            SoundInfo soundInfo = scene.getSound(0);
            String soundFile = SoundInfoUtils.findFileInDir(importData.getOutputDir(), soundInfo.getFilename());
            boolean checkForStereo = engine.isMonoPlayback();

            // See if this sound is stereo
            if (SoundInfoUtils.isSceneStereo(context, scene, soundFile) && checkForStereo) {
                // This sound requires sound processing
                String errSoundMono = String.format(context.getString(R.string.error_import_sound_quality_mono), scene.getLabels());
                importData.setErrorCode(4);
                throw new ImportException(importData, errSoundMono);
            }

        } else if (contentType == 1) {
            // Check all sounds in a mix for upgraded or downgraded versions
            final List<SoundInfo> sounds = scene.getSounds();
            for (int i = 0; i < sounds.size(); i++) {
                SoundInfo soundInfo = sounds.get(i);

                // Don't bother checking if we already have this sound
                if (engine.findSceneByUid(soundInfo.getUid()) != null) {
                    continue;
                }

                // Find upgraded and downgraded versions of this sound
                SoundInfo update = engine.findUpgrade(soundInfo);
                SoundInfo downgrade = engine.findDowngrade(soundInfo);

                // An upgrade is applied silently and the loop continues; a downgrade is applied
                // and then stops the loop with recoverable code 3, so only the first downgrade in
                // the mix is reported per pass.
                if (update != null) {
                    // Switch the sounds to the updated version if possible
                    Log.d("WhiteNoiseShare", "Upgrading sound in mix.");
                    scene.replaceSound(soundInfo, update);
                } else if (downgrade != null) {
                    // Switch the sounds to the downgrade version if possible
                    Log.d("WhiteNoiseShare", "Downgrading sound in mix.");
                    scene.replaceSound(soundInfo, downgrade);
                    String errSoundQuality = String.format(context.getString(R.string.error_import_sound_quality_downgrade), scene.getLabels());
                    importData.setErrorCode(3);
                    throw new ImportException(importData, errSoundQuality);
                }
            }

            // This scene has missing sounds and they are available unbundled
            final String outputDir = importData.getOutputDir();
            // Missing sounds are only reported (recoverable code 1) when a matching unbundled copy
            // exists in the output directory.
            if (SoundInfoUtils.hasMissingSound(context, scene) && SoundInfoUtils.hasUnbundledSoundMatching(context, scene, outputDir)) {
                String errSoundQuality = String.format(context.getString(R.string.warning_missing_sounds), scene.getLabels());
                importData.setErrorCode(1);
                throw new ImportException(importData, errSoundQuality);
            }
        }

        return importData;
    }

    /**
     * Check to see if the import will exceed any system limitations
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The new import data
     * @throws ImportException
     */
    private static ImportData checkImportLimits(final Context context, final ImportData importData) throws ImportException {
        final SoundScene scene = importData.getScene();
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

        // Limits are checked unless we're just previewing the import
        if (!importData.isPreviewOnly()) {
            if (scene.getContentType() == 0) {
                // Check for import/export limits on sound types
                if (engine.getSceneList("sounds").contains(scene)) {
                    // User already imported/recorded this sound scene
                    String errMulti = String.format(context.getString(R.string.warning_scene_exists), scene.getLabels());
                    importData.setErrorCode(2);
                    throw new ImportException(importData, errMulti);
                }

                if (SoundInfoUtils.isSceneRecording(context, scene) && SoundInfoUtils.isMonoScene(context, scene)) {
                    // Too many exports
                    int maxExports = engine.getMaxExports();
                    int currentExports = engine.countValidSounds();
                    // A maximum of zero or less means no limit. For example, with maxExports 10
                    // and 10 valid sounds the import is rejected with code 6; with maxExports 0 it
                    // is never rejected.
                    if (currentExports >= maxExports && maxExports > 0) {
                        // Import exceeds the max exports limit?
                        cleanupImport(context, importData);
                        final String errMaxExports = String.format(context.getString(R.string.error_max_recordings), maxExports);
                        importData.setErrorCode(6);
                        throw new ImportException(importData, errMaxExports);
                    }
                } else {
                    // Too many imports
                    int maxImports = engine.getMaxImports();
                    int currentImports = engine.countMissingSounds();
                    if (currentImports >= maxImports && maxImports > 0) {
                        // Import exceeds the max downloads limit?
                        cleanupImport(context, importData);
                        final String errMaxImports = String.format(context.getString(R.string.error_max_downloads), maxImports);
                        importData.setErrorCode(6);
                        throw new ImportException(importData, errMaxImports);
                    }
                }

            } else if (scene.getContentType() == 1) {
                // Check for import/export limits on mixes
                if (engine.getSceneList("mixes").contains(scene)) {
                    // User already imported/recorded this mixed scene
                    String errMulti = String.format(context.getString(R.string.warning_scene_exists), scene.getLabels());
                    importData.setErrorCode(2);
                    throw new ImportException(importData, errMulti);
                }

                int currentMixes = engine.getSceneList("mixes").size();
                int maxMixes = engine.getMaxRecordings();
                // Unlike the sound limits there is no "greater than zero" guard here, so a
                // maxRecordings of 0 rejects every mix.
                if (currentMixes >= maxMixes) {
                    // Max number of mixes exceeded
                    cleanupImport(context, importData);
                    String errMaxMixes = String.format(context.getString(R.string.error_max_mixes), maxMixes);
                    importData.setErrorCode(7);
                    throw new ImportException(importData, errMaxMixes);
                }
            } else {
                String errUnknown = context.getString(R.string.error_unknown);
                importData.setErrorCode(8);
                throw new ImportException(importData, errUnknown);
            }
        }

        return importData;
    }

    /**
     * Add sounds from a mix scene to the library if they are missing from it
     *
     * @param context    The parent activity
     * @param importData The current import data
     */
    private static void addMixSoundsToLibrary(Context context, ImportData importData) {
        final SoundScene scene = importData.getScene();
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

        final List<SoundInfo> sounds = scene.getSounds();
        for (SoundInfo info : sounds) {
            // Only sounds that are mono and downloaded are restored into the sounds list from a
            // mix.
            if (SoundInfoUtils.isMonoDownloaded(context, info)) {
                boolean allowImport = true;

                if (SoundInfoUtils.isRecordingWithoutAsset(context, info) && SoundInfoUtils.isAvailableOnDevice(context, info)) {
                    // See if user can restore any more recordings
                    int maxRecordings = engine.getMaxExports();
                    int totalRecordings = engine.countValidSounds();

                    // Limits of zero or less mean unlimited; a sound at the limit is skipped but
                    // the rest of the mix is still processed.
                    if (maxRecordings > 0 && totalRecordings >= maxRecordings) {
                        Log.d("WhiteNoiseShare", "Skipping single scene from mix: at max recordings.");
                        allowImport = false;
                    }

                } else {
                    // See if user can download any more sounds
                    int maxImports = engine.getMaxImports();
                    int totalImports = engine.countMissingSounds();

                    if (maxImports > 0 && totalImports >= maxImports) {
                        Log.d("WhiteNoiseShare", "Skipping single scene from mix: at max imports.");
                        allowImport = false;
                    }
                }

                if (allowImport) {
                    // Skip missing components when restoring
                    if (SoundInfoUtils.isMissing(context, info)) {
                        Log.d("WhiteNoiseShare", "Skipping single scene from mix: sound is missing.");
                        continue;
                    }

                    // Add the sound to the user's collection
                    final SoundInfo copy = new SoundInfo(info);
                    copy.applyDefaults();
                    final SoundScene restored = new SoundScene(copy);

                    final List<SoundScene> library = engine.getSceneList("sounds");
                    if (!library.contains(restored)) {
                        engine.addScene(restored, 0, "sounds");
                    }
                }
            }
        }
    }

    /**
     * This method will finish the import process and complete
     * all of the required changes to the application.
     *
     * @param context    The parent activity
     * @param importData The current import data
     * @return The updated import data
     * @throws ImportException
     */
    public static ImportData completeImport(final Context context, final ImportData importData) throws ImportException {
        // First check the import limits again
        final ImportData checked = checkImportLimits(context, importData);

        // Pull the scene out for processing
        final SoundScene curImport = checked.getScene();
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

        // Engine must not be playing the scene we're about to remove the old version of
        final SoundScene crossFadeScene = engine.getCrossFadeScene();
        // Playback of the same scene is stopped before the old files are overwritten by the move
        // below.
        if (crossFadeScene != null && crossFadeScene.equals(curImport)) {
            engine.stop();
        }

        // Move all the files in the output directory into the data directory
        for (String file : checked.getFiles()) {
            // Files are moved by their last path segment only, so an entry "a/b.m4a" lands in the
            // data directory as "b.m4a", and two entries with the same name in different folders
            // end up as one file.
            int pos = file.lastIndexOf(File.separator);
            if (pos >= 0) {
                final String filename = file.substring(pos + 1, file.length());
                final String output = Utils.getDataDirWithFile(context, filename);

                // Move the file to the application's data directory
                boolean result = Utils.fileMove(file, output);
                Log.d("WhiteNoiseShare", "Moved " + file + " to " + output + " result: " + result);
            }
        }

        // Clear the photo/thumb cache
        SoundInfoUtils.deleteCachedPhotos(context, curImport);

        // Save the preference file and add to the correct category
        engine.saveScene(curImport, false);

        // Cache the photo and thumb size
        if (SoundInfoUtils.findScenePhotoFile(context, curImport) != null) {
            // Only cache the photos if one exists
            SoundInfoUtils.getScenePhotoDrawable(context, curImport);
            SoundInfoUtils.getThumbnailDrawable(context, curImport);
        }

        if (curImport.isTypeSound()) {
            engine.addScene(curImport, 0, "sounds");

            // Save the sound info entry
            SoundInfo soundInfo = curImport.getSound(0);
            if (soundInfo != null) {
                engine.saveSound(soundInfo);
            }
        } else if (curImport.isTypeScene()) {
            engine.addScene(curImport, 0, "mixes");

            // Restore any recordings/downloads missing from the library?
            addMixSoundsToLibrary(context, checked);
        }

        // Move filename to the known property for import
        String newImportFilename = curImport.getString("importFilename");
        if (newImportFilename == null || newImportFilename.length() == 0) {
            // Fall back to a filename built from the scene
            newImportFilename = buildSceneFileName(curImport, ".wna");
        }

        // Add this import to the installed list
        addInstalledImport(context, newImportFilename);

        // Reset any error code stored here
        checked.setErrorCode(0);
        return checked;
    }

    /**
     * Clears out all imported files from the directory
     *
     * @param context    The parent activty
     * @param importData The current import data
     */
    public static void cleanupImport(Context context, ImportData importData) {
        // A failed removal is logged and the loop continues, so one stuck file does not stop the
        // others from being deleted.
        for (String file : importData.getFiles()) {
            boolean result = Utils.fileRemove(file);
            if (!result) {
                Log.e("WhiteNoiseShare", "Failed to remove file: " + file);
            }
            Log.d("WhiteNoiseShare", "Remove file " + file + " result: " + result);
        }

        // Remove any files that never replaced an old version
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        // Files that never replaced an old version are removed through the engine.
        engine.removeOrphanedFiles();
    }

    // Used by extractArchive to process zip data
    private static ArrayList<ZipEntry> extractZipEntries(ZipInputStream zipIn, String jobDir) throws IOException {
        final ArrayList<ZipEntry> files = new ArrayList<ZipEntry>();
        final String jobDirPath = new File(jobDir).getCanonicalPath() + File.separator;

        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            final String name = entry.getName();

            // This only matches an entry named exactly "../"; other entries that climb out of the
            // directory are caught by the canonical path check below.
            if (name.equalsIgnoreCase(".." + File.separator)) {
                continue; // Skip parent directory entries
            }

            // Skip entries that would be written outside of the output directory
            if (!new File(jobDir, name).getCanonicalPath().startsWith(jobDirPath)) {
                Log.e("WhiteNoiseShare", "Skipping zip entry outside of output directory: " + name);
                continue;
            }

            if (entry.isDirectory()) {
                continue; // Folders are made below for the files inside them
            }

            files.add(entry);
            new File(jobDir, name).getParentFile().mkdirs();
            final FileOutputStream fout = new FileOutputStream(jobDir + File.separator + name);
            final byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = zipIn.read(buffer)) != -1) {
                fout.write(buffer, 0, count);
            }
            fout.close();
            Log.d("WhiteNoiseShare", "Extracted " + name + " to " + jobDir + File.separator + name);
        }

        return files;
    }

    /////////////////////////////////////////////////////////////////////////
    // Export/Download helper methods
    /////////////////////////////////////////////////////////////////////////

    /**
     * Removes the things we don't want in the final export file names
     * such as commas, spaces, dots and separators, then URI encodes the result.
     *
     * @param name The raw name string
     * @return The sanitized version of the name.
     */
    public static String sanitizeName(final String name) {
        // A null name gives an empty string, so a scene with no labels gets a filename made only
        // of its suffix and extension.
        if (name == null) {
            return "";
        }

        // Commas, spaces, dots, the path separator and the path list separator are removed before
        // encoding. For example, "Rain on Tent." becomes "RainonTent", and "Rain & Fire" becomes
        // "Rain%26Fire".
        return Uri.encode(name.replace(",", "").replace(" ", "")
                .replace(".", "").replace(File.separator, "").replace(File.pathSeparator, ""));
    }

    /**
     * Builds the base name of the scene from its labels.
     * Mixes get a "Mix" suffix.
     *
     * @param scene A SoundScene object
     * @return A sanitized filename based on the content type
     */
    public static String getSceneBaseName(final SoundScene scene) {
        String filename = WhiteNoiseShare.sanitizeName(scene.getLabels());

        // Only mix content (type 1) gets the "Mix" suffix, so a sound and a mix with the same
        // labels get different names.
        if (scene.getContentType() == 1) {
            filename += "Mix";
        }

        return filename;
    }

    /**
     * Builds the scene name and adds the extension if one is provided
     *
     * @param scene     A SoundScene to convert a filename out of
     * @param extension A file extension like '.wnd'
     * @return A name based on the scene content type and label
     */
    public static String buildSceneFileName(final SoundScene scene, final String extension) {
        String filename = getSceneBaseName(scene);

        if (extension != null && extension.length() > 0) {
            // A missing dot is added, so "wnd" and ".wnd" both produce "Name.wnd"; a null or empty
            // extension leaves the base name unchanged.
            if (extension.charAt(0) != '.') {
                filename += ".";
            }

            filename += extension;
        }

        return filename;
    }

    /////////////////////////////////////////////////////////////////////////
    // Share helpers
    /////////////////////////////////////////////////////////////////////////

    /**
     * Helper method to build the share message
     * based on whether or not the sound is a store item
     * and whether it is a single/mixed sound.
     *
     * @param context A valid application context
     * @param scene   An optional SoundScene to check for store data
     * @return A share message to sound to other application
     */
    public static String buildShareMessage(final Context context, final SoundScene scene) {
        final String appName = Utils.getAppName(context);
        final String appURL = AppDefs.SHARE_URL;
        String shareText = String.format(context.getString(R.string.share_message_default), "sounds");

        SoundScene sound = scene;
        // Without a scene the engine's active scene is used; if there is none either, the default
        // message is returned.
        if (sound == null) {
            // Get the current active scene (sound or mix)
            WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
            sound = engine.getActiveScene();
        }

        if (sound != null) {
            String soundName = sound.getLabels();

            // Content types other than 0 and 1 keep the default message built above.
            if (sound.getContentType() == 1) {
                // Support a different format for sharing mixed scenes
                String mixMessage = String.format(context.getString(R.string.share_message_mix), soundName, appName);
                shareText = String.format("%1$s  %2$s", mixMessage, appURL);
            } else if (sound.getContentType() == 0) {

                // Simple custom share messages for sounds
                String soundURL = AppDefs.SHARE_URL;
                // The store page URL is used only for store scenes with a non-empty slug;
                // otherwise the default share URL is kept.
                if (SoundInfoUtils.isStoreScene(sound)) {
                    // Build a URL to the store page
                    final String slug = SoundInfoUtils.sceneSlug(sound);
                    final String uid = sound.getUid();

                    if (slug.length() > 0) {
                        // Build out the store page based on the slug and UID
                        soundURL = "http://market.example/sound/" + slug + "?id=" + uid;
                    }
                }

                String soundMessage = String.format(context.getString(R.string.share_message_sound), soundName, appName);
                shareText = String.format("%1$s  %2$s", soundMessage, soundURL);
            }
        }

        return shareText;
    }

    /**
     * Shares a scene with other applications and is aware of
     * being able to attach sound scenes and their photos to share
     * context with other applications and social networks.
     *
     * @param context   A valid activity context
     * @param scene     A sound scene to share text and photo with
     * @param shareFile Whether or not to include the photo with the scene
     */
    public static void shareScene(final Activity context, final SoundScene scene, final boolean shareFile) {
        try {
            String shareText = buildShareMessage(context, scene);
            final String appName = Utils.getAppName(context);

            // Share sheet is sent text/plain and optional attachment
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            sendIntent.setType("text/plain");

            String soundTag = "";
            if (shareFile && scene != null) {
                final String soundName = scene.getLabels();
                soundTag = soundName;

                final String fileId = scene.getFilename();
                String photoFile = SoundInfoUtils.findPhotoFile(context, fileId);

                if (photoFile == null) {
                    // There is no photo file but a photo is available?
                    Bitmap photo = SoundInfoUtils.getScenePhoto(context, scene);
                    if (photo != null) {
                        // Save the photo to a file so we can share it
                        photoFile = context.getCacheDir().getAbsolutePath() + File.separator + "photos" +
                                File.separator + fileId + ".jpg";
                        new File(photoFile).getParentFile().mkdirs();
                        boolean result = ImageUtils.saveBitmap(photo, photoFile, Bitmap.CompressFormat.JPEG);
                        Log.d("WhiteNoiseShare", "Save share photo to path: " + photoFile + " result: " + result);
                    }
                }

                // After all that build a URI for the photo file
                if (photoFile != null) {
                    // There is a photo to share with people
                    File pic = new File(photoFile);

                    // Send fileprovider path to activities we intend to share with
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pic);

                    if (uri != null) {
                        sendIntent.setType("image/*");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        if (AppDefs.isAmazon()) {
                            Utils.grantUriPermissionToInstalledApps(context, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
            }

            // Track social sharing to see what people are sharing
            GAHelper.sendEvent("social", "share_message", soundTag);

            // Let the user pick a share target
            final String chooserTitle = context.getString(R.string.share_to);
            context.startActivity(Intent.createChooser(sendIntent, chooserTitle));

        } catch (Exception e) {
            Log.e("WhiteNoiseShare", "Failed to send share message: " + e.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Import methods
    /////////////////////////////////////////////////////////////////////////

    /**
     * Makes sure that the sound file is a proper mono sound file that
     * we can use for importing.
     *
     * @param context  A valid activity context
     * @param filePath The sound filename with extension
     * @return True if this file can be imported
     */
    public static boolean isSoundImportable(final Context context, final String filePath) {
        // A null or empty path is never importable.
        if (filePath != null && filePath.length() != 0) {
            return SoundInfoUtils.isMonoAudioFile(context, filePath);
        }
        return false;
    }

    /**
     * Determines if the sound scene can be imported based on its metadata
     * and the ability to find a local file associated with the filename.
     *
     * @param context A valid application context
     * @param scene   A SoundScene object to check
     * @return True if the scene can be imported from store
     */
    public static boolean canImportSound(final Context context, final SoundScene scene) {
        // This check is for single sounds. Checking mix downloads does not current apply.
        if (scene.getContentType() == 0) {
            // Scene object does not store/import correctly
            final List<SoundInfo> sounds = scene.getSounds();
            if (sounds.size() > 0) {
                // Reference sound exists on device
                if (!isSoundImportable(context, SoundInfoUtils.findDataFile(context, sounds.get(0).getFilename()))) {
                    Log.e("WhiteNoiseShare", "Sound does not support importing");
                    return false;
                }
            } else {
                Log.e("WhiteNoiseShare", "No sounds found to import");
                return false;
            }
        }

        return true;
    }

    /**
     * Checks to see if a scene is not one we already own and if
     * it can be downloaded or imported from their device.
     *
     * @param context A valid application context
     * @param scene   The SoundScene to check
     * @return True if this scene is valid for import
     */
    public static boolean isImportableScene(final Context context, final SoundScene scene) {
        // If the scene is owned already (bundled or downloaded) we don't want it
        if (SoundInfoUtils.isSceneOwned(context, scene)) {
            return false;
        }

        // Ensure that export object can be imported correctly
        return canImportSound(context, scene);
    }

    /**
     * Removes any invalid scenes from the library.
     *
     * @param context A valid activity context
     * @param library The library to filter
     * @return Whether or not any changes were made to the library
     */
    public static boolean removeInvalidScenes(Context context, ArrayList<SoundScene> library) {
        // Can't look for invalid entries if the library doesn't exist
        if (library == null) {
            Log.e("WhiteNoiseShare", "Sound list is null and not valid");
            return false;
        }

        boolean dirty = false;

        // Remove all downloadable scenes that can not be imported
        Iterator<SoundScene> iter = library.iterator();
        while (iter.hasNext()) {
            SoundScene scene = iter.next();
            // Only scenes that need a download are considered; a scene is removed if it is already
            // owned or if its single sound file is not importable. The list is changed in place.
            if (SoundInfoUtils.isSceneNeedsDownload(context, scene) && !isImportableScene(context, scene)) {
                // This scene is invalid so we'll remove it
                Log.e("WhiteNoiseShare", "Removing invalid scene: " + scene.getLabels() + " (" + scene.getUid() + ")");
                iter.remove();
                dirty = true;
            }
        }

        return dirty;
    }

    /**
     * Trims the downloads in the library to the maximum number of downloads allowed.
     *
     * @param context A valid application activity
     * @param library The library to filter
     * @return Whether or not any changes were made to the library
     */
    public static boolean trimExcessImports(Context context, ArrayList<SoundScene> library) {
        // If we are unlimited we don't have to trim downloads
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        final int maxImports = engine.getMaxImports();
        // A maximum of zero or less means unlimited, so nothing is trimmed.
        if (maxImports <= 0) {
            return false;
        }

        boolean dirty = false;
        int count = 0;

        // Remove downloads up to the max allowed by user
        Iterator<SoundScene> iter = library.iterator();
        // Qualifying scenes are counted in list order; the first maxImports are kept and each
        // later one is removed. The count is lowered after a removal so it stays at the maximum.
        // For example, with a maximum of 3 and 5 downloads, the 4th and 5th are removed.
        while (iter.hasNext()) {
            SoundScene scene = iter.next();
            // Only count downloads that are not recordings
            if (!SoundInfoUtils.isSceneNeedsDownload(context, scene) || SoundInfoUtils.isSceneRecording(context, scene)) {
                continue;
            }

            count++;

            if (count > engine.getMaxImports()) {
                Log.d("WhiteNoiseShare", "User has over max imports (" + engine.getMaxImports() + ") Removing " + scene.getLabels() + ".");
                iter.remove();
                count--;

                dirty = true;
            }
        }

        return dirty;
    }

    /**
     * Trims the recordings in the library to the maximum number of recordings allowed.
     *
     * @param context A valid application activity
     * @param library The library to filter
     * @return Whether or not any changes were made to the library
     */
    public static boolean trimExcessRecordings(Context context, ArrayList<SoundScene> library) {
        // If we are unlimited we don't have to trim exports
        final WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        int maxRecordings = engine.getMaxExports();
        if (maxRecordings <= 0) {
            return false;
        }

        boolean dirty = false;
        int count = 0;

        // Remove recordings up to the max allowed by user
        Iterator<SoundScene> iter = library.iterator();
        while (iter.hasNext()) {
            SoundScene scene = iter.next();
            // Only count mono recordings
            if (!SoundInfoUtils.isSceneNeedsDownload(context, scene)|| !SoundInfoUtils.isSceneRecording(context, scene)
                    || !SoundInfoUtils.isMonoScene(context, scene)) {
                continue;
            }

            count++;

            if (count > engine.getMaxExports()) {
                Log.d("WhiteNoiseShare", "User has over max recordings (" + engine.getMaxExports() + ") Removing " + scene.getLabels() + ".");
                iter.remove();
                count--;

                dirty = true;
            }
        }

        return dirty;
    }

    /**
     * Adds an import package filename to the cache of installed items.
     *
     * @param context   A valid application context
     * @param importWnd The filename of the imported sound scene
     */
    public static void addInstalledImport(final Context context, final String importWnd) {
        Log.d("WhiteNoiseShare", "Adding import file " + importWnd + " to installed list.");
        // The returned list is the shared cache, so adding to it updates memory even if the save
        // below fails.
        ArrayList<String> list = loadInstalledImports(context);

        // Only write if this file does not exist in list
        if (!list.contains(importWnd)) {
            list.add(importWnd);
            saveInstalledImports(context, list);
        }
    }

    /**
     * Removes an import package filename from the cache of installed items
     * so that we can delete installed items.
     *
     * @param context   A valid application context
     * @param importWnd The filename of the imported sound scene
     */
    public static void removeInstalledImport(Context context, String importWnd) {
        Log.d("WhiteNoiseShare", "Removing import file " + importWnd + " to installed list.");
        ArrayList<String> list = loadInstalledImports(context);

        // Only write if this file exists in list
        if (list.contains(importWnd)) {
            list.remove(importWnd);
            saveInstalledImports(context, list);
        }
    }

    /**
     * Reads in all the filenames from the cache file and stores
     * them in memory so that we don't have to read off the filesystem
     * every time.
     *
     * @param context A valid application context
     * @return The list of installed filenames in the cache.
     */
    private static ArrayList<String> loadInstalledImports(final Context context) {
        // The list is loaded from disk once and then kept in a static field, so later calls never
        // reread the file. If reading fails partway, the partial list is kept and used from then
        // on.
        if (installedImports != null) {
            return installedImports;
        }

        try {
            Log.d("WhiteNoiseShare", "Loading installed imports cache.");
            installedImports = new ArrayList<>();

            // Create the file if it doesn't exist
            final File file = context.getFileStreamPath(INSTALLED_CACHE_FILE);
            if (file != null && !file.exists()) {
                boolean result = file.createNewFile();
                if (!result) {
                    // Writing to the file probably won't work
                    Log.e("WhiteNoiseShare", "Failed to create file at path: " + file.getAbsolutePath());
                }
            }

            FileInputStream fis = context.openFileInput(INSTALLED_CACHE_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            String line;
            while ((line = reader.readLine()) != null) {
                installedImports.add(line);
            }

            reader.close();
            fis.close();
        } catch (Exception e) {
            Log.e("WhiteNoiseShare", "Failed to load installed imports cache: " + e.getMessage());
        }

        return installedImports;
    }

    /**
     * Stores the in-memory cached file list into a file so that
     * we can load it at a later time.
     *
     * @param context A valid application context
     * @param imports A list of filenames
     */
    private static void saveInstalledImports(final Context context, final List<String> imports) {
        try {
            Log.d("WhiteNoiseShare", "Saving installed imports cache.");
            // Mode 0 is Context.MODE_PRIVATE, which replaces the whole file; each name is written
            // on its own line, matching the line-by-line read in loadInstalledImports.
            FileOutputStream fos = context.openFileOutput(INSTALLED_CACHE_FILE, 0);
            OutputStreamWriter writer = new OutputStreamWriter(fos);

            for (int i = 0; i < imports.size(); i++) {
                writer.write(imports.get(i) + "\n");
            }
            writer.close();
            fos.close();
        } catch (Exception e) {
            Log.e("WhiteNoiseShare", "Failed to save installed imports cache: " + e.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // ImportData class
    /////////////////////////////////////////////////////////////////////////

    /**
     * ImportData wraps the data needed for importing sound scenes
     * one step at a time.
     */
    public static class ImportData {
        private InputStream stream;
        private String filename;
        private Uri uri;
        /**
         * Step starts at 0 (extract and read the scene info); runImport advances it through 3
         * (complete).
         */
        private int step = 0;
        private boolean cancelled = false;
        private boolean previewOnly;
        /**
         * An empty output directory makes extractArchive choose the default temporary directory.
         */
        private String outputDir = "";
        /**
         * Starts empty so cleanupImport before extraction deletes nothing.
         */
        private List<String> files = new ArrayList<String>();
        private SoundScene scene;
        private int errorCode;
        private ArrayList<ImportException> importErrors = new ArrayList<ImportException>();

        public ImportData() {
            resetStep();
        }

        public void setStream(InputStream input) {
            stream = input;
        }

        public InputStream getStream() {
            return stream;
        }

        public void closeStream() {
            try {
                stream.close();
                stream = null;
            } catch (Exception e) {
                Log.e("WhiteNoiseShare", "Failed to close stream: " + e.getMessage());
            }
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public int getStep() {
            return step;
        }

        public void nextStep() {
            step++;
        }

        public void resetStep() {
            step = 0;
        }

        public void setPreviewOnly(boolean previewOnly) {
            this.previewOnly = previewOnly;
        }

        public boolean isPreviewOnly() {
            return previewOnly;
        }

        public void setOutputDir(String outputDir) {
            this.outputDir = outputDir;
        }

        public String getOutputDir() {
            return outputDir;
        }

        public void setFiles(List<String> files) {
            this.files = files;
        }

        public List<String> getFiles() {
            return files;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setScene(SoundScene scene) {
            this.scene = scene;
        }

        public SoundScene getScene() {
            return scene;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

    }

    /////////////////////////////////////////////////////////////////////////
    // ImportException class
    /////////////////////////////////////////////////////////////////////////

    /**
     * ImportException defines an exception that can occur during
     * the import process. Some exceptions are considered recoverable
     * and others are not.
     */
    public static class ImportException extends Exception {
        private ImportData importData;

        /**
         * The exception keeps a reference to the same ImportData, so the caller can inspect or
         * advance it and pass it back to runImport.
         */
        public ImportException(ImportData info, String msg) {
            super(msg);
            importData = info;
        }

        public boolean isRecoverable() {
            // Missing sounds, scene exists, downgrade and mono warnings can be recovered from
            int errorCode = importData.getErrorCode();
            // The answer is read from the ImportData's current error code, not from the code at
            // the time of the throw, so a later setErrorCode (runImport sets 0 on success) changes
            // what an older exception reports. Codes 1 to 4 are recoverable; 5 to 8 are not.
            if (errorCode == 1 || errorCode == 3 ||
                    errorCode == 4 || errorCode == 2) {
                return true;
            }
            return false;
        }

        public ImportData getImportData() {
            return importData;
        }
    }
}
