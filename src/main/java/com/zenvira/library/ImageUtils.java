package com.zenvira.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {

    // Debugging Support
    public static final String TAG = "ImageUtils";

    /**
     * Accepts null and already recycled bitmaps, so calling it twice does no harm.
     */
    public static void recycleBitmapIfNeeded(Bitmap bitmap) {
        if (bitmap == null) return;

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap rotateBitmapIfNeeded(String imagePath, Bitmap bitmap) {

        try {

            // Get the orientation from the image
            int orientation = getOrientation(imagePath);
            if (orientation == -1) return bitmap;

            // Set the rotation degrees to the orientation retrieved
            int rotation = 0;

            // Exif orientation values: 8 = rotate 270, 3 = rotate 180, 6 = rotate 90
            switch (orientation) {
                // Any other value, including the 0 that getOrientation returns for a missing or
                // unreadable tag, leaves rotation at 0 and returns the bitmap unchanged.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                default:
                    break;
            }

            // Rotate the bitmap and return it
            return rotateBitmapIfNeeded(bitmap, rotation);

        } catch (Exception e) {
            Log.e(TAG, "Failed to create rotated bitmap: " + e.getMessage());
        }

        return bitmap;

    }

    /**
     * On success the passed bitmap is recycled and a new one returned, so callers must use only
     * the return value. On any failure the original comes back still usable.
     */
    public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, int rotation) {

        // If no rotation then just return the bitmap
        if (rotation == 0) return bitmap;

        // Rotate the bitmap
        try {

            // Create a new matrix for the rotation
            Matrix matrix = new Matrix();

            // Set the rotation
            matrix.postRotate(rotation);

            // Create a new bitmap with the rotation applied
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (rotated != null) {
                recycleBitmapIfNeeded(bitmap);
                return rotated;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to create rotated bitmap: " + e.getMessage());
        }

        return bitmap;
    }

    /**
     * Returns 0 when the file can't be read, so a read failure and a missing tag look the same to
     * callers.
     */
    public static int getOrientation(String imagePath) {
        // Determine the orientation from the image
        int orientation;

        try {
            // Read the orientation from the exif data
            orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        } catch (Exception e) {
            Log.w(TAG, "Failed to read image orientation: " + e.getMessage());
            return 0;
        }

        // Missing orientation is treated as undefined
        if (orientation == -1) return 0;

        return orientation;
    }

    public static class Size {
        public int width = 0;
        public int height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Quality is fixed at 80; PNG ignores it. An existing file is overwritten from the start. A
     * failed compression or any exception returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try {
            Log.d(TAG, "Caching image to " + path);

            // Create the file where the cached version will be stored
            File file = new File(path);
            if (!file.exists() && !file.createNewFile()) {
                Log.e(TAG, "Failed to create file: " + path);
                return false;
            }

            // Create an output stream to the actual file
            FileOutputStream ostream = new FileOutputStream(path);

            // Compress the bitmap and write into file
            boolean saved;
            try {
                saved = bitmap.compress(format, 80, ostream);
            } finally {
                // Close the output stream
                ostream.close();
            }

            return saved;

        } catch (Exception e) {
            Log.e(TAG, "Failed to save image to " + path);
        }

        return false;
    }

    /**
     * Doubles from 1 while both halved dimensions still exceed the request, so the decoded image
     * stays at least as large as requested. Example: raw 4000x3000, request 1000x750: halves
     * 2000x1500 give 2, since 1500/2 = 750 is not above 750, and the decode is 2000x1500. A zero
     * or negative request, or an image already within it, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        if (width > 0 && height > 0 && (rawHeight > height || rawWidth > width)) {

            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > height
                    && (halfWidth / inSampleSize) > width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeBitmapStream(Context context, InputStream inputStream, int width, int height) {
        try {

            // Nudge the garbage collector
            System.gc();

            // Get a reference to the display metrics
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // Create new options for the bitmap
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // TODO: Look into inDensity and inTargetDensity

            // We want to know image size ahead of time
            options.inJustDecodeBounds = true;
            options.inTargetDensity = dm.densityDpi;
            // Bounds-only pass: it fills outWidth and outHeight and consumes the stream without
            // returning a bitmap.
            BitmapFactory.decodeStream(inputStream, null, options);

            options.inSampleSize = calculateInSampleSize(options, width, height);
            if (options.inSampleSize <= 0) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;

            // The bounds pass read the stream, so it must support reset to where decoding began.
            // If reset throws, null is returned.
            inputStream.reset();

            // Actually create the bitmap
            return BitmapFactory.decodeStream(inputStream, null, options);

        } catch (Exception e) {
            Log.e(TAG, "Failed to decode bitmap stream: " + e.getMessage());
        }
        return null;
    }

    public static Bitmap decodeBitmapResource(Context context, int resourceId, int width, int height) {

        // Nudge the garbage collector
        System.gc();

        // Get a reference to the display metrics
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Create new options for the bitmap
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // TODO: Look into inDensity and inTargetDensity

        // We want to know image size ahead of time
        options.inJustDecodeBounds = true;
        options.inTargetDensity = dm.densityDpi;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16 * 1024];
        options.inPurgeable = true;

        // Actually create the bitmap
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    public static Bitmap decodeBitmapFile(Context context, String imagePath, int width, int height) {

        // Nudge the garbage collector
        System.gc();

        // Get a reference to the display metrics
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Create new options for the bitmap
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // TODO: Look into inDensity and inTargetDensity

        // We want to know image size ahead of time
        options.inJustDecodeBounds = true;
        options.inTargetDensity = dm.densityDpi;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }

        // Images larger than 320x480 in both dimensions are treated as 320 dpi, others as 160 dpi.
        // The decode scales by inTargetDensity / inDensity, so on a 480 dpi screen a small image
        // grows 3x and a large one 1.5x, on top of inSampleSize.
        if (options.outWidth > 320 && options.outHeight > 480) {
            options.inDensity = 320;
        } else {
            options.inDensity = 160;
        }

        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16 * 1024];
        options.inPurgeable = true;

        // Actually create the bitmap
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
