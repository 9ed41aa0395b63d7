package com.pridalio.android.gamebase;

import android.app.Application;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Gamebase 모듈 전반에서 Lifecycle Track 필요한 부분을 위해 사용하는 Wrapper 클래스.
 */
final class GamebaseLifecycleTracker implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = GamebaseLifecycleTracker.class.getSimpleName();

    /**
     * Activity lifecycle 이 변경되는 event 리스너 관리 셋
     */
    private final Set<ActivityLifecycleTracker.ActivityLifecycleListener> mListeners = new HashSet<>();

    /**
     * 싱글톤 객체 반환
     *
     * @return 싱글톤 객체 참조
     */
    public static GamebaseLifecycleTracker getInstance() {
        return GamebaseLifecycleTracker.Singleton.INSTANCE;
    }

    /**
     * 싱글톤 객체 반환되는 홀더 클래스
     */
    private static class Singleton {
        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    /**
     * 생성자 외부 사용 불가, Singleton 홀더 클래스를 통해서만 생성됨.
     */
    private GamebaseLifecycleTracker() {}

    /**
     * {@link ActivityLifecycleTracker} 모듈의 Tracking Start 함수 호출
     *
     * @param application {@link Application} 객체 전달
     */
    public void startTracking(final Application application) {
        Logger.d(TAG, "startTracking()");

        // Tracking starts first, then this wrapper becomes the single listener that passes every
        // event on to mListeners.
        ActivityLifecycleTracker.startTracking(application);
        ActivityLifecycleTracker.setActivityLifecycleListener(this);
    }

    /**
     * {@link ActivityLifecycleTracker} 모듈의 Listener 정보 추가
     *
     * @param listener Listener 정보
     * @return true: 성공적으로 추가, false: 추가 실패
     */
    public boolean registerActivityLifecycleListener(ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        // Set semantics apply: registering the same listener twice returns false and it is still
        // called once per event.
        return mListeners.add(listener);
    }

    /**
     * {@link ActivityLifecycleTracker} 모듈과 설정한 Listener 해제.
     *
     * @param listener Listener 정보
     * @return true: 성공적으로 해제, false: 해제 실패
     */
    public boolean unregisterActivityLifecycleListener(ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        // Returns false when the listener was not registered.
        return mListeners.remove(listener);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Listeners must not register or unregister from inside these callbacks. Changing the
        // HashSet during this loop throws ConcurrentModificationException. Call order is
        // unspecified.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // The same rules apply as for onEnterForeground.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
}
