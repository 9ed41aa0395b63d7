/*
 * Resolves an image bundled with the app by its resource name and returns it as an already
 * completed Future, so callers can handle it the same way as a loaded remote image.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridalio.android.pushsdk.concurrent.FutureUtils;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.util.concurrent.Future;

/**
 * Loads an image that the app carries: the source names a drawable (or mipmap) resource.
 */
public final class LocalImageLoader implements BitmapLoader {
    @Override
    public final Future<Bitmap> loadBitmap(Context context, ImageLoader.Input input) {
        String name = input.getSource();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no resource matches, so a name not found among drawables is
        // looked up among mipmaps; if neither has it, the future completes with null.
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        Bitmap bitmap = id != 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
        if (bitmap == null) {
            Logger2.logWarning("Fail to find a local image : " + name);
        }
        return FutureUtils.completedFuture(bitmap);
    }
}
