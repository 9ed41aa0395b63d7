/*
 * Picks a BitmapLoader by the input's source type, local or remote, and returns its Future. The
 * remote loader downloads on the calling thread, so a remote load blocks its caller until all
 * attempts finish.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;

import com.pridalio.android.pushsdk.concurrent.FutureUtils;

import java.util.concurrent.Future;

import lombok.Data;
import lombok.NonNull;

public final class ImageLoader {
    private static final int MAX_RETRIES = 2;

    /**
     * Image 로딩 시 필요한 입력 데이터
     */
    @Data
    public static final class Input {
        @NonNull
        SourceType sourceType;

        @NonNull
        String source;
    }

    private Input input;

    public ImageLoader(Input input) {
        this.input = input;
    }

    /**
     * Future 형태로 비트맵 반환
     * @param context {@link Context} 객체
     */
    public final Future<Bitmap> load(Context context) {
        BitmapLoader loader = null;
        switch (input.getSourceType()) {
            case LOCAL:
                loader = new LocalImageLoader();
                break;
            case REMOTE:
                // An argument of 1 yields up to three download attempts, as traced in
                // RemoteImageLoader.
                loader = new RemoteImageLoader(1);
                break;
        }

        Future<Bitmap> future = null;
        // Any exception from the loader becomes an already-completed future holding null, so
        // callers check the bitmap for null rather than catching.
        try {
            future = loader.loadBitmap(context, input);
        } catch (Exception e) {
            future = FutureUtils.completedFuture(null);
        }
        return future;
    }
}
