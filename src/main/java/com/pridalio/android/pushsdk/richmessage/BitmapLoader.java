/*
 * Loads a Bitmap for an ImageLoader.Input, returning a Future the caller waits on for the result.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface BitmapLoader {

    Future<Bitmap> loadBitmap(Context context, ImageLoader.Input source);
}
