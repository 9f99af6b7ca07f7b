/*
 * Drives sharing and .wna import through CoreActivity under Robolectric. Each import test writes a
 * zip holding scene.plist and the scene's .wnd sound into the data dir, then starts the activity
 * with an ACTION_VIEW intent for it. The activity goes through permission prompts, dialogs and
 * background work, so the tests click dialog buttons and idle the main looper in 20 ms steps until
 * a dialog shows or the engine plays. setUp grants storage and mounts external storage, and reset
 * runs before and after each test.
 */
package com.zenvira.whitenoise.library;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.generator.noisf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a scene, and importing .wna files opened with the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineShareTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WhiteNoiseEngine engine;

    @Before
    public void setUp() throws Exception {
        EngineTestFiles.reset();
        // Storage starts granted and mounted, so only the test that denies it meets the permission
        // prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        engine = WhiteNoiseEngine.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        EngineTestFiles.reset();
    }

    @Test
    public void shareSendsTheSceneTextAndPhoto() throws Exception {
        SoundScene scene = EngineTestFiles.sound(context, "shared", false);
        engine.addScene(scene, 0, "sounds");
        // The activity starts without an intent, so no import runs and it only provides the
        // context the share needs.
        CoreActivity activity = start(null);
        WhiteNoiseShare.shareScene(activity, scene, true);

        // shareScene starts a chooser that wraps the send intent, which is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(scene.getLabels()));
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is sent as a content URI whose authority is the package name plus
        // ".fileprovider".
        assertEquals(context.getPackageName() + ".fileprovider", photo.getAuthority());
        // The photo was written where the provider serves it (closing the stream trips a JDK
        // module check under Robolectric, so it is left to the collector).
        assertTrue(context.getContentResolver().openInputStream(photo).read() >= 0);
    }

    @Test
    public void aSoundFileOpenedWithTheAppIsImportedOnceStorageIsGrantedAndPlays() throws Exception {
        // Permission is denied first, so the import has to ask for it before going on.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundInfo sound = sound("imported");
        SoundScene scene = new SoundScene(sound);
        CoreActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(wna("Imported.wna", scene, sound))));
        // The app says why it asks; OK asks Android, and the user grants the permission.
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The request is read back so its request code can be echoed in the result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand after the grant, as Android would deliver it when the
        // user allows.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntilPlaying();
        // The activity has cleared the intent's data once it took the file.
        assertNull(activity.getIntent().getData());
        assertEquals(1, engine.getSceneList("sounds").size());
        assertEquals(scene.getUid(), engine.getActiveScene().getUid());
        assertEquals("sounds", engine.getCategory());
        // The sound is stored as its filename, "." + uid, plus ".wnd", and the scene as a plist
        // named after its filename.
        assertTrue(new File(Utils.getDataDirWithFile(context, ".imported.wnd")).exists());
        assertTrue(new File(Utils.getDataDirWithFile(context, scene.getFilename() + ".plist")).exists());
    }

    @Test
    public void aMixFileOpenedWithTheAppIsImportedAndPlays() throws Exception {
        SoundScene owned = EngineTestFiles.sound(context, "owned", false);
        engine.addScene(owned, 0, "sounds");
        SoundInfo extra = sound("extra");
        SoundScene mix = new SoundScene();
        mix.setContentType(1);
        // The mix holds owned's sound, which the library has, and extra, which it lacks; only
        // extra's .wnd goes into the archive.
        mix.addSound(owned.getSound(0));
        mix.addSound(extra);
        importFile(wna("Mix.wna", mix, extra));
        // The mix brings a sound the library lacks: the warning's Continue adds it.
        AlertDialog warning = waitForDialog();
        // The message is warning_missing_sounds formatted with the mix's labels.
        assertEquals(context.getString(R.string.warning_missing_sounds, mix.getLabels()), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilPlaying();
        // The imported mix is filed under "mixes" rather than "sounds".
        assertEquals("mixes", engine.getCategory());
        assertEquals(mix.getUid(), engine.getActiveScene().getUid());
        assertEquals(2, engine.getActiveScene().getSoundCount());
        // Continue also adds extra to the library, where it can be found by uid.
        assertTrue(engine.findSceneByUid("extra") != null);
    }

    @Test
    public void aSoundFileWithAFolderInsideIsImported() throws Exception {
        SoundInfo sound = sound("foldered");
        SoundScene scene = new SoundScene(sound);
        File file = new File(Utils.getDataDir(context), "Folder.wna");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("scene.plist"));
        zip.write(scene.toPlist().toXMLPropertyList().getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry(sound.getFilename() + ".wnd"));
        zip.write(EngineTestFiles.wnd(4410));
        zip.putNextEntry(new ZipEntry("notes/"));            // a folder, as zip tools add them
        zip.putNextEntry(new ZipEntry("notes/readme.txt"));
        zip.write("Rain".getBytes("UTF-8"));
        zip.close();
        // The folder entry and the text file inside it must not stop the import.
        importFile(file);
        waitUntilPlaying();
        assertEquals(scene.getUid(), engine.getActiveScene().getUid());
    }

    @Test
    public void aDamagedFileShowsItsError() throws Exception {
        File bad = new File(Utils.getDataDir(context), "Broken.wna");
        FileOutputStream out = new FileOutputStream(bad);
        // The file is plain text rather than a zip, so no scene.plist can be read and the
        // sound-info error shows.
        out.write("not a zip archive".getBytes());
        out.close();
        importFile(bad);
        AlertDialog dialog = waitForDialog();
        assertEquals(context.getString(R.string.error_sound_info_missing), shadowOf(dialog).getMessage().toString());
        assertEquals(0, engine.getSceneList("sounds").size());
    }

    private CoreActivity start(Intent intent) {
        // setTheme is applied to the controller's activity before setup runs onCreate, so the
        // theme is in place when the activity builds its views and dialogs.
        ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class, intent);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** Opens the file with the app the way a file manager does: the activity starts its import. */
    private void importFile(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        CoreActivity activity = start(view);
        // The data is already cleared when start returns, so the import began during setup.
        assertNull(activity.getIntent().getData());
    }

    /** A mono, importable sound as the generator makes it. */
    private static SoundInfo sound(String uid) {
        SoundInfo info = new SoundInfo();
        info.getDict().put("uid", uid);
        // The filename is the uid with a leading dot, and it names the .wnd file both in the
        // archive and in the data dir.
        info.getDict().put("filename", "." + uid);
        info.getDict().put("label", "Sound " + uid);
        return info;
    }

    /** A .wna archive: the scene's plist and the sound file it brings along. */
    private File wna(String name, SoundScene scene, SoundInfo sound) throws Exception {
        // The archive is written to the data dir, so Uri.fromFile gives a file URI the activity
        // can open.
        File file = new File(Utils.getDataDir(context), name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("scene.plist"));
        zip.write(scene.toPlist().toXMLPropertyList().getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry(sound.getFilename() + ".wnd"));
        // 4410 samples of .wnd data go in under the sound's filename, beside the plist.
        zip.write(EngineTestFiles.wnd(4410));
        zip.close();
        return file;
    }

    private static AlertDialog waitForDialog() throws Exception {
        // The loop settles up to 250 times, about 5 s, and stops as soon as any alert dialog
        // exists. If none appears, dialog is null and the next line fails.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void waitUntilPlaying() throws Exception {
        // The wait has the same 250-round limit, about 5 s, and then asserts so a timeout fails
        // the test.
        for (int i = 0; i < 250 && !engine.isPlaying(); i++) settle();
        assertTrue(engine.isPlaying());
    }

    private static void settle() throws Exception {
        // The main looper is idled, then a 20 ms sleep gives background threads time to post more
        // work for the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
