/*
 * Holds the one shared core object that brings up the SDK modules and guards calls into them.
 * Startup has two steps in a fixed order. activeApp takes the Application context and sets up
 * system info, preferences, lifecycle tracking and networking. initialize then stores the
 * configuration, connects the web socket, runs launching, and only after launching succeeds sets
 * up auth, purchase, push and analytics and marks the core initialized. The static nested classes
 * Debugger, Auth and Analytics are entry points that check that flag. Most login and mapping calls
 * also require a playable launching status before they hand the request to the auth module.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Only reachable through getInstance; the private constructor and the Singleton holder keep
 * exactly one instance per process.
 */
final class GamebaseCore {
    private static final String TAG = GamebaseCore.class.getSimpleName();
    /**
     * Holds the same text as TAG but is passed as the error domain when NOT_INITIALIZED errors are
     * built.
     */
    private static final String DOMAIN = GamebaseCore.class.getSimpleName();

    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count, e.g. 4 available processors give a core pool of 5
     * threads.
     */
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Set only at the end of activeApp; initialize checks it for null to find out whether
     * activeApp ran.
     */
    private Context mApplicationContext;
    /**
     * Becomes true only inside the launching success callback of initialize, and is reset to false
     * when initialize is called again.
     */
    private boolean mIsInitialized = false;
    /**
     * Created on first use by getScheduledThreadPool and then shared with the web socket module.
     */
    private ScheduledExecutorService mScheduledThreadPool;

    /**
     * These module references stay null until initialize reaches makeGamebaseModuleInstances; code
     * that may run earlier, like onActivityResult, has to null-check them.
     */
    private GamebaseLaunching launching;
    private GamebaseWebSocket websocket;
    private GamebaseAnalytics analytics;
    private GamebaseAuth auth;
    private GamebasePush push;
    private GamebasePurchase purchase;

    /**
     * Created with the core rather than during initialize, so the Debugger facade works even
     * before initialization.
     */
    private final GamebaseDebugger debugger = new GamebaseDebugger();
    private final GamebaseLogger logger = new GamebaseLogger();

    /**
     * Registers the logger with the debugger so that debug mode changes made through
     * Debugger.setDebugMode also reach the logger.
     */
    private GamebaseCore() {
        debugger.addDebuggableListener(logger);
    }

    /**
     * The holder class is loaded on first access, so the JVM's class initialization gives a lazy
     * instance that is built once even when threads race.
     */
    public static GamebaseCore getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Must run before initialize; it throws on a null context, and throws IllegalStateException if
     * the given context is not itself an Application instance.
     */
    public void activeApp(Context applicationContext) {
        Validate.notNull(applicationContext, "applicationContext");
        
        Validate.hasInternetPermissions(applicationContext, false);

        // Required because the context is cast to Application for lifecycle tracking below; an
        // Activity or other Context fails here before any setup is done.
        if (Application.class.isInstance(applicationContext) == false) {
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }    
        
        GamebaseSystemInfo.getInstance().initialize(applicationContext);

        // Preferences are bound to this application context under a fixed file name, so later
        // PreferencesUtil calls depend on activeApp having run.
        PreferencesUtil.initialize(applicationContext, "com.pridalio.gamebase");
        GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);

        GamebaseNetworkManager.getInstance().initialize(applicationContext);
        
        // Assigned last, so if any earlier step throws, mApplicationContext stays null and
        // initialize keeps reporting that activeApp was not called.
        mApplicationContext = applicationContext;
    }

    /**
     * Runs asynchronously and reports through callback once. The result carries null LaunchingInfo
     * if activeApp was skipped or the socket failed, and carries launching info with an error if
     * launching failed. activity and configuration are used without null checks past the first
     * line, so configuration must not be null.
     */
    public void initialize(final Activity activity,
                           final GamebaseConfiguration configuration,
                           final GamebaseDataCallback<LaunchingInfo> callback) {
        Validate.notNull(activity, "activity");

        // This error goes to the callback instead of being thrown, so a caller with a null
        // callback only sees the log line.
        if (mApplicationContext == null) {
            Logger.e(TAG, "You must call 'activeApp()' before calling initialize().");

            final IllegalStateException exception = new IllegalStateException("You must call 'activeApp()' before calling initialize().");
            final GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(TAG, GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED, "You must be called 'activeApp()' before initialization.", exception);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            return;
        }

        // A repeated call starts the full sequence again; clearing the flag makes facade calls
        // fail with NOT_INITIALIZED until the new launching succeeds.
        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            mIsInitialized = false; // reset initialization state
        }

        // Print SDK version.
        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        
        // The display language is set before any launching popup can be shown.
        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());

        // All configuration values are pushed into the shared system info before the web socket is
        // set up, since its server URL is read from there on the next steps.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());

        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // Forwards activity lifecycle events to the server push event manager; this registration
        // happens on every initialize call.
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseServerPushEventManager.getInstance().getLifeCycleListener());

        // The web socket gets the core's shared scheduled pool, which creates the pool here on the
        // first initialize.
        GamebaseWebSocket.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(), this.getScheduledThreadPool());

        makeGamebaseModuleInstances();

        // The launching status popup is enabled only when both the general popup switch and the
        // launching status popup switch are on.
        launching.initialize(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        // Existing listeners are cleared first so that calling initialize again does not register
        // debugger, logger, auth, purchase and push twice.
        launching.removeAllLaunchingInfoUpdateListener();
        launching.addLaunchingInfoUpdateListener(debugger);
        launching.addLaunchingInfoUpdateListener(logger);
        launching.addLaunchingInfoUpdateListener(auth);
        launching.addLaunchingInfoUpdateListener(purchase);
        launching.addLaunchingInfoUpdateListener(push);

        // Launching starts only after the socket connects; if the connection fails, the error goes
        // straight to the caller and the core stays uninitialized.
        websocket.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(final WebSocket webSocket, final GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }

                    return;
                }

                // The launching result decides the outcome: an error is passed on together with
                // whatever launching info arrived, and no modules are initialized.
                launching.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException exception) {
                        if (exception != null) {
                            if (callback != null) {
                                callback.onCallback(launchingInfo, exception);
                            }
                        } else {
                            // Modules are set up before the flag is set and before the callback
                            // fires, so the caller can use auth or analytics from within its own
                            // callback.
                            initializeModules(activity, configuration);

                            mIsInitialized = true;

                            if (callback != null) {
                                callback.onCallback(launchingInfo, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Most modules are process-wide singletons and are the same objects on every call; only
     * analytics is built new each time, tied to the current web socket.
     */
    private void makeGamebaseModuleInstances() {
        // Instantiate Modules
        launching = GamebaseLaunching.getInstance();
        
        websocket = GamebaseWebSocket.getInstance();
        auth = GamebaseAuth.getInstance();
        push = GamebasePush.getInstance();
        purchase = GamebasePurchase.getInstance();
        
        analytics = new GamebaseAnalytics(websocket);
    }
    
    /**
     * Called only from the launching success path, so launching.isSandbox reflects the launching
     * response that was just received.
     */
    private void initializeModules(final Activity activity,
                                   final GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");
        
        auth.initialize(mApplicationContext,
                        launching.isSandbox(),
                        configuration.getUIPopupConfiguration().enablePopup,
                        configuration.getUIPopupConfiguration().enableBanPopup);
        purchase.init(activity);
        push.initialize(configuration);
        analytics.initialize(configuration);
        
        // Clears listeners registered by an earlier initialize before adding them again, so each
        // auth or purchase event reaches the current analytics object only once.
        clearAllSubModuleDependencies();
        
        // Analytics learns of token updates and completed purchases through these listeners, so
        // analytics has to be initialized before they are attached.
        auth.addOnAuthListener(analytics.getOnAuthTokenUpdateListener());
        purchase.addOnPurchaseListener(analytics.getOnPurchaseCompleteListener());
    }

    /**
     * Removes every auth and purchase listener, including any that code outside this class may
     * have added.
     */
    private void clearAllSubModuleDependencies() {
        auth.removeAllOnAuthListener();
        purchase.removeAllOnPurchaseListener();
    }
    
    // region Getter / Setter
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * The pool is built on the first call and reused afterwards; with 8 processors it has a core
     * size of 9.
     */
    public ScheduledExecutorService getScheduledThreadPool() {
        if (mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }

        return mScheduledThreadPool;
    }
    // endregion

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (auth != null) {
            auth.onActivityResult(requestCode, resultCode, data);
        }

        if (launching != null) {
            launching.onActivityResult(requestCode, resultCode, data);
        }

        GamebaseWebView.onActivityResult(requestCode, resultCode, data);
    }

    // region Static class
    public final static class Debugger {

        public static boolean isDebugMode() {
            return GamebaseCore.getInstance().debugger.isDebugModeBySDK();
        }

        public static void setDebugMode(final boolean enableDebugMode) {
            GamebaseCore.getInstance().debugger.setDebugModeBySDK(enableDebugMode);
        }
    }
    
    /**
     * Static entry points for auth. Each first checks the initialized flag and returns
     * NOT_INITIALIZED through the callback if it is unset. Login and mapping calls also check that
     * launching is playable; logout, withdraw and transfer calls skip that check.
     */
    public final static class Auth {

        /**
         * Unlike loginV2, this uses the launching status already held by the launching module
         * instead of requesting it again, so the result can be as old as the last status update.
         */
        public static void loginForLastLoggedInProviderV2(final Activity activity,
                                                          final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }
                
                return;
            }
            
            // Safe to dereference here because the flag can only be true after initialize has
            // created the launching module.
            final LaunchingStatus lastLaunchingStatus = GamebaseCore.getInstance().launching.getLaunchingStatus();
            if (lastLaunchingStatus.isPlayable() == false) {
                // The launching status code and message are wrapped as the cause of a new
                // Launching error with code 3701, so the caller receives one error with the
                // launching reason inside it.
                final GamebaseException launchingException = new GamebaseException("Launching", lastLaunchingStatus.getCode(), lastLaunchingStatus.getMessage());
                final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, launchingException);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }
                return;
            }
            
            // Calls the auth singleton directly; it is the same object that initialize stores in
            // the auth field.
            GamebaseAuth.getInstance().loginForLastLoggedInV2(activity, callback);
        }

        /**
         * The launching status is checked first, then the provider name is lowercased before it is
         * passed to auth, so "Google" and "google" reach auth as the same name.
         */
        public static void loginV2(final Activity activity,
                                   final String providerName,
                                   final Map<String, Object> additionalInfo,
                                   final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            // The status arrives in a callback, so everything below runs asynchronously and the
            // method returns before login starts.
            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    // A failed status request is passed to the caller unchanged, without the 3701
                    // wrapping used for a non-playable status.
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }
                        
                        return;
                    }
                    
                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }
                        
                        return;
                    }
                    
                    // A null providerName throws NullPointerException here, inside the launching
                    // callback, and not at the call site.
                    String lowercaseProviderName = providerName.toLowerCase();
                    
                    GamebaseCore.getInstance().auth.loginV2(activity, lowercaseProviderName, additionalInfo, callback);
                }
            });
        }

        /**
         * Same launching guard as the provider-name login, but the credential map is wrapped in an
         * AuthProviderCredential and no name is lowercased.
         */
        public static void loginV2(final Activity activity,
                                   final Map<String, Object> credentialInfo,
                                   final GamebaseDataCallback<AuthToken> callback) {
            
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                
                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }
                
                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }
                        
                        return;
                    }
                    
                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }
                        
                        return;
                    }
                    
                    final AuthProviderCredential providerCredential = new AuthProviderCredential(credentialInfo);
                    
                    GamebaseCore.getInstance().auth.loginV2(activity, providerCredential, callback);
                }
            });
        }

        /**
         * Logout only needs the core to be initialized; it does not look at the launching status.
         */
        public static void logoutV2(final Activity activity, final GamebaseCallback callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().auth.logoutV2(activity, callback);
        }

        /**
         * Like logout, withdraw does not look at the launching status and delegates straight to
         * auth once the core is initialized.
         */
        public static void withdrawV2(final Activity activity, final GamebaseCallback callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().auth.withdrawV2(activity, callback);
        }

        /**
         * Credential-map version of adding a mapping; after the same initialization and launching
         * checks, the map is wrapped in an AuthProviderCredential and sent to auth with false as
         * the second argument.
         */
        public static void addMappingV2(final Activity activity,
                                        final Map<String, Object> credentialInfo,
                                        final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }

                        return;
                    }

                    final AuthProviderCredential authProviderCredential = new AuthProviderCredential(credentialInfo);

                    GamebaseCore.getInstance().auth.addMappingV2(activity, false, authProviderCredential, callback);
                }
            });
        }

        /**
         * Provider-name version of adding a mapping; unlike loginV2, the provider name is passed
         * on as given, without lowercasing.
         */
        public static void addMappingV2(final Activity activity,
                                        final String providerName,
                                        final Map<String, Object> additionalInfo,
                                        final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }

                        return;
                    }

                    GamebaseCore.getInstance().auth.addMappingV2(activity, providerName, false, additionalInfo, callback);
                }
            });
        }

        /**
         * Uses the single-argument GamebaseCallback, so both launching errors and NOT_INITIALIZED
         * are delivered as the only argument.
         */
        public static void removeMappingV2(final Activity activity,
                                           final String providerName,
                                           final GamebaseCallback callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(launchingException);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(gamebaseException);
                        }

                        return;
                    }

                    GamebaseCore.getInstance().auth.removeMappingV2(activity, providerName, callback);
                }
            });
        }

        /**
         * Forwards the forcing mapping key to auth together with the provider name and extra info
         * once launching is playable.
         */
        public static void addMappingForcibly(final Activity activity,
                                              final String providerName,
                                              final String forcingMappingKey,
                                              final Map<String, Object> additionalInfo,
                                              final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }

                        return;
                    }

                    GamebaseCore.getInstance().auth.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
                }
            });
        }

        /**
         * Same as the provider-name forced mapping, except that the credential map is first
         * wrapped in an AuthProviderCredential.
         */
        public static void addMappingForcibly(final Activity activity,
                                              final Map<String, Object> credentialInfo,
                                              final String forcingMappingKey,
                                              final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(final LaunchingStatus launchingStatus, final GamebaseException launchingException) {
                    if (launchingException != null) {
                        if (callback != null) {
                            callback.onCallback(null, launchingException);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                        final GamebaseException gamebaseException = GamebaseError.newError("Launching", 3701, exception);
                        if (callback != null) {
                            callback.onCallback(null, gamebaseException);
                        }

                        return;
                    }

                    final AuthProviderCredential authProviderCredential = new AuthProviderCredential(credentialInfo);

                    GamebaseCore.getInstance().auth.addMappingForcibly(activity, authProviderCredential, forcingMappingKey, callback);
                }
            });
        }

        // region Transfer Account
        public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            // Transfer account calls only check initialization; none of them consults the
            // launching status before delegating to auth.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            GamebaseCore.getInstance().auth.queryTransferAccount(callback);
        }

        public static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            GamebaseCore.getInstance().auth.issueTransferAccount(callback);
        }

        /**
         * The renew configuration is passed to auth as given, without any check here.
         */
        public static void renewTransferAccount(final TransferAccountRenewConfiguration configuration,
                                                final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            GamebaseCore.getInstance().auth.renewTransferAccount(configuration, callback);
        }

        /**
         * Account ID and password go to auth unchanged; no launching or argument checks happen in
         * this layer.
         */
        public static void transferAccountWithIdPLogin(final String accountId,
                                                       final String accountPassword,
                                                       final GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            GamebaseCore.getInstance().auth.transferAccountWithIdPLogin(accountId, accountPassword, callback);
        }
    // endregion
    }

    /**
     * Analytics entry points take no callback, so before initialization a call is dropped with
     * just a warning in the log.
     */
    public static class Analytics {

        public static void setGameUserData(final GameUserData userData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            // Game user data is passed to analytics as the level data for the logged-in user.
            GamebaseCore.getInstance().analytics.setLevelDataOnLogin(userData);
        }

        public static void traceLevelUp(final LevelUpData levelUpData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            // The level-up data is stored on the analytics object created by the last successful
            // initialize.
            GamebaseCore.getInstance().analytics.setLevelUpData(levelUpData);
        }
    }
    
    /**
     * Initialization-on-demand holder: INSTANCE is built when this class is first touched, which
     * is the first getInstance call.
     */
    private static class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }
    // endregion
}
