/*
 * Scales a bitmap to a 64dp square for the current screen density, ignoring its aspect ratio; at
 * density 2.0 that gives 128 by 128 pixels.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapScaler {
    private BitmapScaler() {}

    public static Bitmap scale(Context context, Bitmap bitmap) {
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        int h= (int)(64 * densityMultiplier);
        int w= (int)(64 * densityMultiplier);

        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
