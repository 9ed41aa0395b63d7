package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseServerError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Heartbeat handling module. (Keep WebSocket alive)
 */
public final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = GamebaseHeartbeat.class.getSimpleName();
    private static final String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    /**
     * Heartbeat 처리주기 (ms)
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 120 * 1000;

    /**
     * Heartbeat 처리를 주기적으로 하기 위한 정보
     */
    private ScheduledFuture mScheduledHeartbeat;

    /**
     * Heartbeat 마지막 요청 시각
     */
    private long mLastRequestTimeMillis;

    /**
     * 싱글톤 객체 반환
     *
     * @return 싱글톤 객체 참조
     */
    public static GamebaseHeartbeat getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 싱글톤 객체 반환되는 홀더 클래스
     */
    private static class Singleton {
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    /**
     * 생성자 외부 사용 불가, Singleton 홀더 클래스를 통해서만 생성됨.
     */
    private GamebaseHeartbeat() {
        // Registering here ties the singleton to foreground and background events from its first
        // getInstance() call on; this class never unregisters it.
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }

    /**
     * Heartbeat 스케줄링 시작
     */
    public void start() {
        Logger.d(TAG, "start()");

        // A non-null future means a periodic task already exists; returning keeps repeated
        // foreground events from stacking a second one.
        if (isScheduled()) {
            return;
        }

        // No schedule is created, so the next start() or foreground event tries again.
        if (!GamebaseAuth.getInstance().isLogin()) {
            // Heartbeat API는 로그인을 한 이후에 동작하도록 되어 있다.
            Logger.d(TAG, "Login is required.");
            return;
        }

        // The first scheduled tick only comes one full period later, so a heartbeat that is
        // already overdue is sent now. mLastRequestTimeMillis starts at 0, so the first start
        // always sends one.
        if (isNeedsRequest()) {
            requestHeartbeat();
        }

        startSchedule();
    }

    /**
     * Heartbeat 스케줄 처리 중지
     */
    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    /**
     * Heartbeat 처리 스케줄값 설정 및 ScheduledExecutorService 에 주기적으로 동작하도록 설정
     */
    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        long delay = HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
        ScheduledExecutorService executorService = GamebaseCore.getInstance().getScheduledThreadPool();
        // Ticks run at start + 120 s, 240 s, and so on. If a run throws, the executor suppresses
        // every later run of this task.
        mScheduledHeartbeat = executorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                GamebaseHeartbeat.this.onHeartbeat();
            }
        }, delay, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * ScheduledExecutorService 의 스케줄링 Task 취소
     */
    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");
        if (mScheduledHeartbeat != null) {
            // cancel(false) lets a heartbeat that is already running finish. Clearing the field is
            // what lets start() schedule again.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    /**
     * Future 의 설정값 정보로 스케줄이 설정되었는지 여부 확인
     *
     * @return true: 설정됨, false: 설정되지 않음
     */
    private boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    /**
     * Timer 로 설정해 놓은 Heartbeat callback
     */
    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");
        requestHeartbeat();
    }

    /**
     * {@link #requestHeartbeat()} 함수의 응답 처리
     *
     * @param response 응답 데이터
     * @param exception 에러 발생 정보, 에러발생이 없으면 null 입력
     */
    private void onHeartbeatResponse(WebSocketResponse response, GamebaseException exception) {
        // Socket errors are only logged and never reach observers.
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
        }
        else {
            Validate.notNull(response, "response");

            if (response.isSuccess()) {
                Logger.v(TAG, "Request heartbeat successful.");
            }
            else {
                Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
            }

            // Observers are told about two result codes only, whether or not isSuccess() is true.
            if (shouldNotifyHeartbeatChange(response)) {
                int code = response.getResultCode() == GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER
                        ? GamebaseError.BANNED_MEMBER : GamebaseError.INVALID_MEMBER;

                ObserverData notification = new ObserverData.Builder("heartbeat")
                        .code(code).build();
                GamebaseObserverManager.getInstance().onUpdate(notification);
            }
        }
    }

    /**
     * Heartbeat 응답값 확인하여 Callback 호출해야하는 bool 값 설정
     *
     * @param response 응답데이터
     * @return true: heartbeat 변경사항 알림 필요, false: heartbeat 변경사항 알림 불필요
     */
    private boolean shouldNotifyHeartbeatChange(final WebSocketResponse response) {
        // Only -4010204 and -4010205 return true. Every other code, including success, returns
        // false.
        int resultCode = response.getResultCode();
        switch (resultCode) {
            case GamebaseServerError.LIGHT_HOUSE_INVALID_MEMBER: {
                return true;
            }
            case GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * WebSocket Heartbeat Request
     */
    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        WebSocketRequestCallback callback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket socket, WebSocketResponse webSocketResponse, GamebaseException exception) {
                GamebaseHeartbeat.this.onHeartbeatResponse(webSocketResponse, exception);
            }
        };

        String userId = GamebaseAuth.getInstance().getUserId();
        String accessToken = GamebaseAuth.getInstance().getAccessToken();
        GamebaseWebSocket.getInstance().request(new HeartbeatRequest(userId, accessToken), callback);
        // The time is recorded when the request is sent, not when it is answered, so a failed
        // request still counts as sent.
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    /**
     * Heartbeat 를 요청할 필요가 있는지 확인
     *
     * @return true: 호출 필요, false: 필요 안함
     */
    private boolean isNeedsRequest() {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater than. For example, last send at 1 000 ms and now 121 500 ms
        // gives 120 500 > 120 000, so a request is due. Exactly 120 000 ms is not due.
        return (currentTime - mLastRequestTimeMillis) > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
    }

    ///////////////////////////////////////////////////////////////////
    ///////                    ActivityLifecycleListener     //////////
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Every foreground event resumes the schedule, subject to the login check in start().
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // Going to the background cancels the periodic task. mLastRequestTimeMillis is kept, so
        // the next start() decides whether to send at once.
        stop();
    }
}
