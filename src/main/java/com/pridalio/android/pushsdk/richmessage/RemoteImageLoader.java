/*
 * Downloads an image from a URL with a bounded number of attempts and wraps the decoded bitmap, or
 * null, in an already-completed Future. All work is synchronous, so the returned Future is already
 * done when loadBitmap returns.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridalio.android.pushsdk.concurrent.FutureUtils;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * 서버로부터 이미지를 로딩합니다.<br>
 * <b>반드시 Background Thread</b>에서 실행되어야 합니다.
 */
public final class RemoteImageLoader implements BitmapLoader {
    /**
     * Loop bound for downloadBitmap, which makes retryCount + 1 attempts; the no-arg constructor
     * gives 2 attempts, and new RemoteImageLoader(1) stores 2 and gives 3.
     */
    private final int retryCount;

    public RemoteImageLoader() {
        this.retryCount = 1;
    }

    public RemoteImageLoader(int retryCount) {
        this.retryCount = retryCount + 1;
    }

    /**
     * Trace for retryCount 2: across three failed tries retry goes 1, 0, -1, and the loop exits
     * once it drops below 0, while a non-null decode stops it early. A stream that decodes to null
     * also counts as a failed try. An IOException thrown by close() escapes to loadBitmap.
     */
    private Bitmap downloadBitmap(URL url) throws IOException {
        int retry = retryCount;
        Bitmap bitmap = null;
        do {
            InputStream in = null;
            try {
                retry -= 1;
                in = ((HttpURLConnection) url.openConnection()).getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger2.logException("Fail to request a image", e);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap != null) {
                break;
            }
        } while (retry >= 0);

        return bitmap;
    }

    /**
     * 이미지 Fetch By URL(서버로부터 이미지 로딩)
     * @param context {@link android.content.Context} 객체
     * @param input {@link ImageLoader.Input} 이미지 Resource의 경로
     * @return 비트맵을 담은 Future 객체
     */
    @Override
    public final Future<Bitmap> loadBitmap(Context context, ImageLoader.Input input) {
        Future<Bitmap> future;
        try {
            URL url = new URL(input.getSource());
            final Bitmap bitmap = downloadBitmap(url);

            future = FutureUtils.completedFuture(bitmap);
        } catch (IOException e) {
            future = FutureUtils.completedFuture(null);
        }
        return future;
    }
}
