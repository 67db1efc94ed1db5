/*
 * Picks a power-free downsampling factor for image decoding from the source size held in
 * BitmapFactory.Options and a requested size. The constructor keeps the context and decodes the
 * launcher icon into a field.
 */
package com.norrivik.event.raw.my_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrivik.event.raw.R;

public class BitmapHelper {
    private Bitmap bitmap;
    private Context context;

    /**
     * Utility class for decoding images.
     */

    public BitmapHelper(Context context) {
        this.context = context;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    /**
     * Starts from the smaller of the two rounded size ratios, then raises the factor until the
     * pixel count fits the cap. For example, 1000x1000 into 300x100 gives ratios 10 and 3, so it
     * starts at 3.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        final float totalPixels = width * height;
        // The cap is twice the requested pixel count: 300x100 allows 60000 pixels.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Continuing the example, 1000000/9 and 1000000/16 are both above 60000, but 1000000/25 =
        // 40000 is not, so the result is 5.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
}
