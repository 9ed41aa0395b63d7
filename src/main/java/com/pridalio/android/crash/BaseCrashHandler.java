package com.pridalio.android.crash;

import android.util.Log;

import com.pridalio.android.ToastLog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses implement onCrash. start() replaces the process-wide default handler.
 */
public abstract class BaseCrashHandler {
    private static final String TAG = BaseCrashHandler.class.getSimpleName();

    private AtomicBoolean handled = new AtomicBoolean(false);
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String errorId;

    protected BaseCrashHandler() {
    }

    /**
     * 크래시 처리를 시작
     */
    public void start() {
        // Calling this twice would capture the first UncaughtHandler as the "previous" handler.
        installHandler();
    }

    /**
     * 기본 UncaughtExceptionHandler를 재설정
     */
    private void installHandler() {
        // 기본 Crash Handler를 가져오고 새롭게 정의된 Crash Handler를 추가
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept so the crash is still passed on after onCrash runs.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
    }

    protected String getErrorId() {
        return errorId;
    }

    /**
     * 처리되지 않은 예외가 발생했을 때의 처리
     *
     * @param throwable 처리되지 않은 예외
     * @param errorId   에러 아이디(UUID)
     */
    protected abstract void onCrash(final Throwable throwable, String errorId);

    private class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            ToastLog.i(TAG, "uncaughtException: {" +
                    "\nThread: " + thread +
                    "\nThrowable: " + throwable +
                    "\nStackTrace: " + Log.getStackTraceString(throwable) +
                    "\n}");
            // getAndSet lets only the first uncaught exception, on any thread, run onCrash and
            // reach the previous handler. Later ones are only logged.
            if (!handled.getAndSet(true)) {
                // This is set before onCrash, so getErrorId() already returns it while onCrash
                // runs.
                errorId = UUID.randomUUID().toString();
                onCrash(throwable, errorId);
                // 단말에 디폴트 핸들러가 있다면 보낸다
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        }
    }
}
