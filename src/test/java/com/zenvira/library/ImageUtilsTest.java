package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /** A saved photo tagged "rotate 90" decodes at half size and comes back upright. */
    @Test
    public void saveDecodeAndRotateByExif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, x < 40 ? Color.RED : Color.BLUE);
            }
        }
        String path = new File(app.getCacheDir(), "photo.jpg").getPath();
        assertTrue(ImageUtils.saveBitmap(photo, path, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(6, ImageUtils.getOrientation(path));

        // Asked for 20x10, the decode keeps at least that: inSampleSize 2 gives 40x20.
        Bitmap decoded = ImageUtils.decodeBitmapFile(app, path, 20, 10);
        assertEquals(40, decoded.getWidth());
        assertEquals(20, decoded.getHeight());

        Bitmap upright = ImageUtils.rotateBitmapIfNeeded(path, decoded);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        assertTrue(decoded.isRecycled());
        // Turned clockwise, the red left half is now on top.
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200 && Color.blue(upright.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(upright.getPixel(10, 35)) > 200 && Color.red(upright.getPixel(10, 35)) < 60);

        // An unreadable file has no orientation; a file that cannot be created is not saved.
        assertEquals(0, ImageUtils.getOrientation(new File(app.getCacheDir(), "missing.jpg").getPath()));
        assertFalse(ImageUtils.saveBitmap(photo, new File(app.getCacheDir(), "no/dir/photo.png").getPath(), Bitmap.CompressFormat.PNG));
    }
}
