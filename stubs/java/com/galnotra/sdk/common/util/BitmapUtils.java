// Stand-in for the publisher SDK's core: bitmap helpers.
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * The image a picker returned (its data URI), scaled down by powers of two until it fits in
     * maxWidth x maxHeight; null when there is none or it cannot be read.
     */
    public static Bitmap handleImagePickResult(Activity activity, Intent data, int maxWidth, int maxHeight) {
        Uri uri = data == null ? null : data.getData();
        if (activity == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LLog.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
