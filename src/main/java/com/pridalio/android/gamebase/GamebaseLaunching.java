package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A singleton that owns the LaunchingManager, shows the notice and status popups, and passes
 * status and info changes on to observers and listeners.
 */
final class GamebaseLaunching implements
        ActivityLifecycleTracker.ActivityLifecycleListener,
        LaunchingClientAdapter,
        LaunchingInfoUpdateListener,
        LaunchingStatusUpdateListener {
    private static final String TAG = GamebaseLaunching.class.getSimpleName();

    /**
     * 구동 정보 만료 주기 (ms)
     */
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * 구동 서버의 요청 처리주기 (ms)
     */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS = 120 * 1000;

    /**
     * 구동 리스너 관리 리스트
     */
    private final Set<LaunchingStatusUpdateListener> mListeners = new HashSet<>();

    /**
     * 구동 관리자 객체
     */
    private LaunchingManager mLaunchingManager;

    /**
     * 구동 상태 알림 팝업 표시여부
     */
    private boolean mEnableLaunchingStatusPopup;

    /**
     * Activity WeakReference - GamebaseLaunching 객체는 Singleton 이므로 static 으로 메모리 누수가 발생하지 않도록 weak reference 사용함.
     */
    private WeakReference<Activity> mWeakActivity;

    /**
     * Launching Info 정보 관리
     */
    private final Set<LaunchingInfoUpdateListener> launchingInfoUpdateListeners = new CopyOnWriteArraySet<>();

    /**
     * 구동 상태 팝업 표시를 위해 필요한 객체
     */
    private final LaunchingStatusPopup mLaunchingStatusPopup = new LaunchingStatusPopup();

    /**
     * 구동 공지 관리를 위해 필요한 NoticePopup
     */
    private final NoticePopup mNoticePopup = new NoticePopup();

    /**
     * 구동 공지를 마지막으로 체크한 시간
     */
    private long mLastCheckedNoticeTimeMillis;

    /**
     * 구동 정보 갱신의 리스너 추가
     * @param listener 리스너 객체
     */
    public void addLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        // A null listener is ignored. A listener added twice is notified only once.
        if (listener != null) {
            launchingInfoUpdateListeners.add(listener);
        }
    }

    /**
     * 구동 정보 갱신의 리스너 추가
     * @param listeners 리스너 객체 List
     */
    public void addLaunchingInfoUpdateListener(List<LaunchingInfoUpdateListener> listeners) {
        // Only a null list is rejected. Its elements are added as given.
        if (listeners != null) {
            launchingInfoUpdateListeners.addAll(listeners);
        }
    }

    /**
     * 구동 정보 갱신의 리스너 삭제
     * @param listener 리스너 객체
     */
    public void removeLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        launchingInfoUpdateListeners.remove(listener);
    }

    /**
     * 구동 정보 갱신의 리스너 삭제
     */
    public void removeAllLaunchingInfoUpdateListener() {
        launchingInfoUpdateListeners.clear();
    }

    /**
     * 구동 정보 갱신의 Event를 Notify
     * @param launchingInfo 구동 정보
     */
    private void notifyLaunchingInfoUpdateEvent(LaunchingInfo launchingInfo){
        for (LaunchingInfoUpdateListener listener : launchingInfoUpdateListeners) {
            // Each listener gets its own try/catch, so one failing listener does not keep the rest
            // from being notified.
            try{
                listener.onLaunchingInfoUpdate(launchingInfo);
            }catch (Exception e){
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * 싱글톤 객체 반환되는 홀더 클래스
     */
    private static class Singleton {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    /**
     * 싱글톤 객체 반환
     *
     * @return 싱글톤 객체 참조
     */
    public static GamebaseLaunching getInstance() {
        return GamebaseLaunching.Singleton.INSTANCE;
    }

    /**
     * 생성자 외부 사용 불가, Singleton 홀더 클래스를 통해서만 생성됨.
     */
    private GamebaseLaunching() {
        // The value is restored from preferences and is 0 if it was never saved.
        mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();
    }

    /**
     * 구동 관련 정보 초기화 처리.
     *
     * @param enableLaunchingStatusPopup 구동 상태 팝업 표시 여부
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        // A second initialize() stops the previous manager before it is replaced.
        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        ScheduledExecutorService scheduledExecutorService = GamebaseCore.getInstance().getScheduledThreadPool();
        // Schedule period is 120 000 ms and expiry is 30 000 ms. This instance is passed as both
        // listener arguments and as the client adapter.
        mLaunchingManager = new LaunchingManager(scheduledExecutorService,
                LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS,
                this, this);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    /**
     * 구동 시작 함수. 구동 정보 생성 및 구동데이터 갱신을 처리.
     *
     * @param activity 호출한 {@link Activity}
     * @param callback GamebaseDataCallback 객체
     */
    void startLaunching(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        // mLaunchingManager is null until initialize() runs, so calling this first throws
        // NullPointerException. Only a weak reference to the activity is kept here. The callbacks
        // below capture the activity directly.
        mWeakActivity = new WeakReference<>(activity);
        mLaunchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, GamebaseException error) {
                // On error the caller is told at once. There is no lifecycle registration, toast
                // or popup.
                if (error != null) {
                    if (callback != null) {
                        callback.onCallback(launchingInfo, error);
                    }
                }
                else {
                    // Lifecycle events restart the manager only after a first successful launch.
                    // The tracker keeps a set, so registering again on a later success adds
                    // nothing.
                    GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseLaunching.this);

                    // Show Sandbox toast message.
                    if (isSandbox()) {
                        SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                    }

                    // Show notice information
                    NoticePopup.OnCloseListener listener = new NoticePopup.OnCloseListener() {
                        @Override
                        public void onClose() {
                            showLaunchingStatusPopup(activity, launchingInfo, null);

                            if (callback != null) {
                                callback.onCallback(launchingInfo, null);
                            }
                        }
                    };
                    showNotice(activity, launchingInfo, listener);
                }
            }
        });
    }

    /**
     * 구동정보 갱신필요 여부를 확인함. <br>
     * 구동정보 갱신이 필요할 경우 서버에 요청, 요청 이후 {@link #onUpdate(LaunchingStatus)} 함수가 호출됨. <br>
     * {@link GamebaseDataCallback} 에 구동정보를 전달하며 오류 정보 처리.
     *
     * @param callback GamebaseDataCallback 객체
     */
    void requestGetLaunchingStatusIfNeedUpdate(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        // Requires initialize(). While the manager reports no update is needed, the cached status
        // is returned without a server request.
        if (mLaunchingManager.isNeedsUpdate() == false) {
            // 서버에 요청하기 위한 expire time 하지 않았으니 callback호출
            if (callback != null) {
                // This can be null if no launching info is held yet.
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        // The manager takes over the callback from here on.
        mLaunchingManager.updateLaunchingStatus(callback);
    }

    ///////////////////////////////////////////////////////////////////
    ///////            Change status 관련 처리               //////////
    ///////////////////////////////////////////////////////////////////

    /**
     * ObserverManager 를 사용하여 등록된 observer 호출
     *
     * @param status 변경된 구동 정보
     */
    private void onChangedLaunchingStatus(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        // status must not be null. Its code and message are sent to observers under "launching".
        ObserverData notification = new ObserverData.Builder("launching")
                .code(status.getCode()).message(status.getMessage()).build();
        GamebaseObserverManager.getInstance().onUpdate(notification);
    }

    /**
     * 구동 정지/점검/패치 상태를 다이얼로그로 표시한다.
     *
     * @param activity 호출된 Activity
     * @param launchingInfo 팝업에 표시할 구동정보
     * @param listener listener 팝업 close 이벤트 리스너
     */
    private void showLaunchingStatusPopup(final Activity activity,
                                          final LaunchingInfo launchingInfo,
                                          final LaunchingStatusPopup.OnCloseListener listener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // With popups disabled, the close listener still runs at once, so the caller follows the
        // same path.
        if (mEnableLaunchingStatusPopup == false) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        LaunchingStatusPopup.OnCloseListener onCloseListener = new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                // 서버의 변경사항을 확인하여 게임이 구동불가능하면 다시 한번 status 팝업 나오게 한다.
                final LaunchingInfo launchingInfo = mLaunchingManager.getLaunchingInfo();
                LaunchingStatus status = launchingInfo.getStatus();
                // While the game stays unplayable, the popup reopens after every close. Posting
                // lets the current popup finish closing first. new Handler() uses the calling
                // thread's Looper. The reopened popup gets no listener, so the outer listener is
                // not called a second time by it.
                if (status.isPlayable() == false) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, launchingInfo, null);
                        }
                    });
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        };

        mLaunchingStatusPopup.show(activity, launchingInfo, onCloseListener);
    }

    /**
     * 구동 정보를 통해서 Notice Popup을 표시.
     *
     * @param activity 노티스를 표시할 Activity
     * @param launchingInfo 구동 정보 주입
     * @param listener Popup Close 시 호출될 리스너
     */
    private void showNotice(Activity activity, LaunchingInfo launchingInfo, NoticePopup.OnCloseListener listener) {
        // With no notice info, the listener runs at once.
        if (launchingInfo.hasNoticeInfo() == false) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The check time is saved before the popup shows, so it is recorded even if the popup is
        // never closed. The manager reads it through getLastCheckedNoticeTimeMillis().
        setLastCheckedNoticeTime(currentTimeMillis);

        mNoticePopup.show(activity, launchingInfo.getNoticeInfo(), listener);
    }

    /**
     * 공지정보 마지막으로 확인한 시각 저장 및 업데이트
     *
     * @param checkedTimeMillis 마지막으로 확인한 시각 (milliseconds)
     */
    private void setLastCheckedNoticeTime(long checkedTimeMillis) {
        mLastCheckedNoticeTimeMillis = checkedTimeMillis;
        saveLastCheckedNoticeTime(checkedTimeMillis);
    }

    /**
     * 마지막으로 확인한 공지시각 로컬에 저장
     * @param checkedTimeMillis 저장할 시각값
     */
    private void saveLastCheckedNoticeTime(long checkedTimeMillis) {
        PreferencesUtil.putLong(
                "launching_last_checked_notice_time", checkedTimeMillis);
    }

    /**
     * 로컬에 저장되어 있는 마지막으로 확인한 공지시각 가져옴
     *
     * @return 마지막으로 확인한 공지시각 (milliseconds)
     */
    private long loadLastCheckedNoticeTime() {
        // 0 means no notice has ever been checked on this device.
        return PreferencesUtil.getLong(
                "launching_last_checked_notice_time", 0l);
    }

    ///////////////////////////////////////////////////////////////////
    ///////            Getter 함수 정의                       //////////
    ///////////////////////////////////////////////////////////////////

    /**
     * {@link android.app.Activity#onActivityResult(int, int, Intent)} 함수에서 호출할 필요 있음.
     * 구동 상태가 뭔가 추가 조치가 필요할때 Activity가 Result를 받을 수 있도록 처리한다.
     *
     * @param requestCode 상태 확인한 request 값
     * @param resultCode onActivityResult 함수에서 받은 result code
     * @param data onActivityResult 함수에서 받은 data {@link  Intent}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to both popups regardless of requestCode.
        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        mNoticePopup.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 마지막 업데이트한 시간을 0으로 만들어서 즉각적으로 다음 업데이트를 호출하도록 한다.
     */
    public void resetLastUpdateTimeToZero() {
        if (mLaunchingManager != null) {
            mLaunchingManager.resetLastUpdateTimeToZero();
        }
    }

    /**
     * 구동 정보 이력을 반환함.
     *
     * @return 구동 정보 이력 객체
     */
    LaunchingInfo getLaunchingInfo() {
        // This returns null instead of throwing when not initialized. The log says whether SDK
        // initialization or this class's initialize() has not run.
        if (mLaunchingManager == null) {
            String errorLog = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            if (GamebaseCore.getInstance().isInitialized() == false) {
                errorLog = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            }
            Logger.e(TAG, errorLog);
            return null;
        }

        return mLaunchingManager.getLaunchingInfo();
    }

    /**
     * 구동정보 획득. 정보이력이 없으면 null 반환
     *
     * @return LaunchingStatus 반환
     */
    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return launchingInfo != null ? launchingInfo.getStatus() : null;
    }

    /**
     * 구동상태정보의 상태코드값을 획득.
     *
     * @return 구동정보의 상태코드 반환, 정보가 없으면 0
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        // This is 0 when no launching info is held.
        return status != null ? status.getCode() : 0;
    }

    /**
     * 현재 Launching Server가 Sandbox 타입인지 Sandbox 타입의 구동정보인지 확인한다.
     *
     * @throws IllegalStateException Gamebase SDK가 초기화되기 전에 호출된 경우
     */
    boolean isSandbox() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        // Unlike the other getters here, this throws when no launching info is available.
        if (launchingInfo == null) {
            throw new IllegalStateException(
                    "Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        final String appTypeCode = launchingInfo.getAppTypeCode();
        // The comparison ignores case. A null app type code gives false.
        return "SANDBOX".equalsIgnoreCase(appTypeCode);
    }

    /**
     * 구동 서버로부터 받은 IDP 정보 반환.
     *
     * @return IDP 정보 반환, 사용안하면 null 반환
     */
    Map<String, Object> getIdpInfo() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return launchingInfo != null ? launchingInfo.getIdpInfo() : null;
    }

    /**
     * 구동 서버로부터 받은 특정 IDP Key 정보 반환.
     *
     * @param providerName Identity Provider Name (ex. T, P, F, L, ...)
     * @return IDP 정보 반환, 사용안하면 null 반환
     */
    Object getIdpInfo(String providerName) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return launchingInfo != null ? launchingInfo.getIdpInfo(providerName) : null;
    }

    /**
     * 구동 서버로부터 받은 AppKey 반환.
     */
    String getAppKey(String tcProductType) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return launchingInfo != null ? launchingInfo.getAppKey(tcProductType) : null;
    }

    ///////////////////////////////////////////////////////////////////
    ///////           LaunchingClientAdapter 구현 부분      //////////
    ///////////////////////////////////////////////////////////////////

    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        return mLastCheckedNoticeTimeMillis;
    }

    ///////////////////////////////////////////////////////////////////
    ///////       LaunchingStatusUpdateListener 구현 부분    //////////
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onUpdate(LaunchingStatus status) {
        onChangedLaunchingStatus(status);
    }

    ///////////////////////////////////////////////////////////////////
    ///////        LaunchingInfoUpdateListener 구현 부분    //////////
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdateEvent(launchingInfo);
    }

    ///////////////////////////////////////////////////////////////////
    ///////             Activity Lifecycle 처리 함수          //////////
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Only reached after a successful startLaunching, so the manager exists. There is no
        // callback on resume.
        mLaunchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // Stops the manager's polling while the app is in the background.
        mLaunchingManager.stop();
    }
}
