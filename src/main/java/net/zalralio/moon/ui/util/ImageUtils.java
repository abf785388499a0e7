/*
 * Loads bitmaps either from a content uri, shrunk for size, or from a packaged resource.
 * getImageResized reads the uri twice through decode: once for the dimensions only, then again for
 * the pixels at a power-of-two sample size chosen from them. decode opens a new stream through the
 * content resolver for each pass and turns read failures into a logged null.
 */
package net.zalralio.moon.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import net.zalralio.moon.util.LogHelper;

/**
 * Bitmap loading for uploads and widgets.
 */
public class ImageUtils {

    private static final String TAG = LogHelper.makeLogTag(ImageUtils.class);
    /**
     * Longest side, in pixels, of a resized image.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Decodes the image behind the uri, subsampled by powers of two until its longest side is at
     * most MAX_IMAGE_SIZE. Null only when the uri cannot be read as an image.
     */
    public static Bitmap getImageResized(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and allocates no pixels, so its return
        // value is not needed.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int sampleSize = 1;
        // Integer division: for a 4000x3000 image, 4000 and 2000 are above 1024 but 1000 is not,
        // so the sample size is 4. A 2048-pixel side stops at 2 because 1024 is not above the
        // limit. An unreadable uri leaves no size above the limit, so the loop does not run and
        // the second pass returns null as well.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        // A fresh Options object puts inJustDecodeBounds back to false, so the second pass decodes
        // the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(context, uri, options);
    }

    public static Bitmap getImage(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        // Each pass opens its own stream, since the bounds pass consumes the first one;
        // try-with-resources closes it on every path.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + uri + ": " + e.getMessage());
            return null;
        }
    }
}
