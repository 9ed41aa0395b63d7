package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

/**
 * Static entry point for the SDK. Every member forwards to a shared singleton or helper and keeps
 * no state of its own, so the same state is reached from any caller.
 */
public final class Gamebase {
    /**
     * Determines the initialization state of the Gamebase.
     * <p>
     * {@link Gamebase#initialize(Activity, GamebaseConfiguration, GamebaseDataCallback)}, The return value of {@link #isInitialized()} is {@code true}.<br>
     * (The {@link Gamebase#initialize(Activity, GamebaseConfiguration, GamebaseDataCallback)} should be called at the many of APIs of the Gamebase)
     *
     * @return If Gamebase is initialized, true is returned, otherwise false is returned.
     */
    public static boolean isInitialized() {
        // Reads the flag held by the core singleton. Most other APIs here depend on initialize
        // having completed first.
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Initializes to {@code Gamebase}.<br>
     * <p>
     * You have to call the method {@link #activeApp(Context)} at the {@code onResume} life cycle of the Application.<br>
     *
     * @param activity      the activity that requires initialization
     * @param configuration configuration
     * @param callback      the callback of the initialization result. The result type is {@link LaunchingInfo}.
     * @see LaunchingInfo
     * @see Gamebase#activeApp(Context)
     */
    public static void initialize(Activity activity,
                                  GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        // Initialization result is delivered asynchronously through the callback as LaunchingInfo,
        // not through a return value.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * This method should be called when the {@code Application.ActivityLifecycleCallbacks#onActivityResumed(Activity)} of the {@code Application} is called.
     *
     * @param context application context
     */
    public static void activeApp(Context context) {
        // Meant to be called on every activity resume so the core sees the app return to the
        // foreground.
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * Determines whether or not the result of the parameter(exception) is success.
     * <p>
     * If the result is success, {@code true} is returned but the result is fail, {@code false} is returned.
     *
     * @param exception the result of the API that is type of {@link GamebaseException}
     * @return Returns the result of the API as a Boolean value.
     */
    public static boolean isSuccess(GamebaseException exception) {
        // Starts as failure; only the two cases below turn it into success.
        boolean result = false;
        // A null exception counts as success, as does code 0. For example, isSuccess(null) is
        // true, and an exception whose code is 0 is also true.
        if (exception == null || exception.getCode() == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Check if the Gamebase debug mode is enabled.<br>
     * <b>You should use Gamebase with release mode for your service version.(non-debug mode)</b>
     *
     * @return If the Gamebase debug mode is enabled, TRUE is returned, otherwise FALSE.
     * @see #setDebugMode(boolean)
     */
    public static boolean isDebugMode() {
        // Debug mode is static state on the core's Debugger, not tied to an instance or to
        // initialization.
        return GamebaseCore.Debugger.isDebugMode();
    }

    /**
     * Set the Gamebase debug mode.<br>
     * <b>You should use Gamebase with release mode for your service version.(non-debug mode)</b>
     *
     * @param debugMode If the Gamebase debug mode is set to be enabled, true or false.
     * @see #isDebugMode()
     */
    public static void setDebugMode(boolean debugMode) {
        // Can be toggled before or after initialize, since it does not go through the core
        // singleton instance.
        GamebaseCore.Debugger.setDebugMode(debugMode);
    }

    /**
     * Gets the Gamebase SDK version.
     *
     * @return SDK version
     */
    public static String getSDKVersion() {
        // Reads from the system info singleton rather than the BuildConfig constant directly.
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Utility
     */
    public static final class Util {

        /**
         * show the system default toast
         *
         * @param context  application context
         * @param message  message for display
         * @param duration toast duration ({@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG})
         */
        public static void showToast(Context context, String message, int duration) {
            // Duration is passed through unchanged to the toast helper.
            SimpleToast.showToast(context, message, duration);
        }

        /**
         * show the system default alert dialog
         *
         * @param activity current activity
         * @param title    alert title
         * @param message  alert message
         */
        public static void showAlert(Context activity, String title, String message) {
            // Same as the listener overload below with a null listener. Only the last argument,
            // false, is shared by both overloads.
            SimpleAlertDialog.show(activity, title, message, null, false);
        }

        /**
         * show the system default alert dialog
         *
         * @param activity      current activity
         * @param title         alert title
         * @param message       alert message
         * @param clickListener The callback that is called when the positive button of the dialog is clicked
         */
        public static void showAlert(Context activity, String title, String message, DialogInterface.OnClickListener clickListener) {
            SimpleAlertDialog.show(activity, title, message, clickListener, false);
        }

        /**
         * Requests permissions.
         *
         * @param context             current context
         * @param permissions         The feature name list for requesting permissions. (refer to {@link PermissionsUtil#PERMISSION_NETWORK_STATE} and etc)
         * @param requestPermissionCb the callback that is called with the result of the permission request
         */
        public static void requestPermissions(Context context, List<String> permissions, PermissionsUtil.RequestPermissionCallback requestPermissionCb) {
            // Permission names are passed through unchanged; the result arrives via the callback.
            PermissionsUtil.requestPermissions(context, permissions, requestPermissionCb);
        }

        /**
         * Check whether all specified permissions are granted.
         *
         * @param context     current context
         * @param permissions The feature name list for checking permissions. (refer to {@link PermissionsUtil#PERMISSION_NETWORK_STATE} and etc)
         * @return If All specified permissions are granted
         */
        public static boolean checkPermissions(Context context, List<String> permissions) {
            // Returns true only if every listed permission is granted, as described above.
            return PermissionsUtil.checkPermissions(context, permissions);
        }
    }


    /**
     * Launching
     */
    public static final class Launching {

        /**
         * Gets the status of the launching information.<br>
         * returns one of constants of {@link LaunchingStatusCode}.
         *
         * @return The launching status code.
         */
        public static int getLaunchingStatus() {
            // Status code comes from the launching singleton and reflects the most recently
            // fetched launching data.
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }

        /**
         * Gets the launching informations by calling the Launching API.<br>
         * if the launching information is not ready, returns null.
         *
         * @return information of launching
         */
        public static LaunchingInfo getLaunchingInformations() {
            // May return null while launching data is not ready, so callers should check before
            // use.
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }
    }


    /**
     * Purchase
     * <p>
     * <b>The method asynchronous should be called on the main thread</b>
     */
    public static final class Purchase {
        /**
         * The default store code.
         *
         * @return The value of the default store code
         */
        public static String getStoreCode() {
            // Store code is held by the system info singleton, so a value set below is what later
            // purchase calls read.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * Sets the store code.
         *
         * @param storeCode specified store code
         */
        public static void setStoreCode(String storeCode) {
            // Replaces the stored code; no validation is done here.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * This method should be called when the product purchase is requested.
         * <p>
         * If you call this method, the purchase window will appear.
         *
         * @param activity             the activity performing purchase
         * @param purchasableItemSeq   the Seq of the purchase item to purchase
         * @param purchaseResultlistener the callback that is called when {@link #requestPurchase(Activity, long, GamebaseDataCallback)} is finished.<br>
         *                             The result type is {@link PurchasableReceipt}.
         */
        public static void requestPurchase(Activity activity,
                                           long purchasableItemSeq,
                                           GamebaseDataCallback<PurchasableReceipt> purchaseResultlistener) {
            // Purchase result and any failure both arrive through the callback.
            GamebasePurchase.getInstance().requestPurchase(activity, purchasableItemSeq, purchaseResultlistener);
        }

        /**
         * Returns the list of purchased items that are not consumed, as the list of the purchasable receipts.
         *
         * @param activity             the activity performing purchase
         * @param getPurchasableItemListListener the callback that is called when {@link #requestItemListOfNotConsumed } is finished.<br>
         *                             The result type is {@link PurchasableReceipt}.
         */
        public static void requestItemListOfNotConsumed(Activity activity,
                                                        GamebaseDataCallback<List<PurchasableReceipt>> getPurchasableItemListListener) {
            // to get not-consumed items of nonconsumable
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, getPurchasableItemListListener);
        }

        /**
         * Perform the transaction of the purchase item that does not processed.
         *
         * @param activity                   the activity performing
         * @param retryTransactionListener the callback that is called when {@link #requestRetryTransaction(Activity, GamebaseDataCallback)} is finished.<br>
         *                                   The result type is {@link PurchasableRetryTransactionResult}.
         */
        public static void requestRetryTransaction(Activity activity,
                                                   GamebaseDataCallback<PurchasableRetryTransactionResult> retryTransactionListener) {
            // retry transaction
            GamebasePurchase.getInstance().requestRetryTransaction(activity, retryTransactionListener);
        }

        /**
         * Returns the list of purchasable items of the list of purchasable items registered in the Gamebase console.
         *
         * @param activity                  the activity performing
         * @param listener the callback that is called when {@link #requestItemListPurchasable(Activity, GamebaseDataCallback)} is finished.<br>
         *                                  The result type is {@link PurchasableItem}.
         */
        public static void requestItemListPurchasable(Activity activity,
                                                      GamebaseDataCallback<List<PurchasableItem>> listener) {
            // Both item list requests go to the same purchase singleton and differ only in the
            // source console.
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, listener);
        }

        /**
         * Returns the item list registered in the IAP Console.
         *
         * @param activity                  the activity performing
         * @param listener Listener that gets the item list. The result type is {@link PurchasableItem}.
         */
        public static void requestItemListAtIAPConsole(Activity activity, GamebaseDataCallback<List<PurchasableItem>> listener) {
            // Items returned here come from the IAP console list rather than the Gamebase console
            // list.
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, listener);
        }
    }

    /**
     * Network
     */
    public static final class Network {

        /**
         * return current network status is connected or disconnected.
         *
         * @return <code>true</code> if current network is connected. otherwise it returns <code>false</code>
         */
        public static boolean isConnected() {
            // Connectivity is reported by the network manager singleton.
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        /**
         * return current network type
         *
         * @return current network type. (<code>ConnectivityManager.TYPE_XXX</code>)
         */
        public static int getType() {
            // The int value follows the ConnectivityManager TYPE constants.
            return GamebaseNetworkManager.getInstance().getType();
        }

        /**
         * return current network type
         *
         * @return current network type as string (<code>GamebaseNetworkManager.NETWORK_STATUS_XXX</code>)
         */
        public static String getTypeName() {
            // Same information as getType, as a string constant of the network manager.
            return GamebaseNetworkManager.getInstance().getTypeName();
        }
    }

    /**
     * WebView
     */
    public static final class WebView {
        /**
         * open the web browser.
         *
         * @param activity current activity
         * @param url      url
         */
        public static void openWebBrowser(Activity activity, String url) {
            // Opens the URL outside the SDK's own web view.
            GamebaseWebView.openWebBrowser(activity, url);
        }

        /**
         * show the webview.
         *
         * @param activity referrence gamebase activity
         * @param url      webview url
         */
        public static void showWebView(Activity activity, String url) {
            // Convenience overload: no configuration, no close callback, no scheme list and no
            // message callback, all passed as null.
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * show the webview.
         *
         * @param activity      referrence gamebase activity
         * @param url           webview url
         * @param configuration configuration of the webview
         */
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration) {
            // Same as the full overload with only the configuration supplied.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * Open the webview.
         *
         * @param activity               referrence gamebase activity
         * @param url                    webview url
         * @param configuration          configuration of webview
         * @param onWebViewCloseCallback The callback that is called when webview is closed
         * @param schemeList             The list of scheme filter which is set on management console
         * @param onMessageCallback      The callback that is called with message delivered from the HTML document
         */
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback onWebViewCloseCallback, List<String> schemeList, GamebaseDataCallback<String> onMessageCallback) {
            // All showWebView overloads end here; nulls are forwarded unchanged to
            // GamebaseWebView.
            GamebaseWebView.showWebView(activity, url, configuration, onWebViewCloseCallback, schemeList, onMessageCallback);
        }

        /**
         * close the active webview.
         *
         * @param activity referrence gamebase activity
         */
        public static void closeWebView(Activity activity) {
            // Closes whatever web view GamebaseWebView currently has open for this activity.
            GamebaseWebView.closeWebView(activity);
        }
    }

    /**
     * Push
     */
    public static final class Push {

        /**
         * Register the push
         *
         * @param activity                activity
         * @param pushConfiguration       push configuration
         * @param registerPushTokenListener result callback
         */
        public static void registerPush(Activity activity, PushConfiguration pushConfiguration, GamebaseCallback registerPushTokenListener) {
            // Registration outcome is reported only through the callback.
            GamebasePush.getInstance().registerPush(activity, pushConfiguration, registerPushTokenListener);
        }

        /**
         * Query the last registered push
         *
         * @param activity       activity
         * @param queryPushListener result callback
         */
        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> queryPushListener) {
            // Returns the last registered configuration asynchronously.
            GamebasePush.getInstance().queryPush(activity, queryPushListener);
        }
    }


    /**
     * Server push listeners are kept by the event manager singleton, so they stay registered until
     * removed.
     */
    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    /**
     * Removal uses the same instance that was added.
     */
    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    /**
     * Drops every registered server push listener at once.
     */
    public static void removeAllServerPushEvent() {
        GamebaseServerPushEventManager.getInstance().removeAllServerPushEvent();
    }

    /**
     * Observers live in the observer manager singleton, separate from server push listeners.
     */
    public static void addObserver(Observer observer) {
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    /**
     * Clears every observer, including ones added elsewhere in the app.
     */
    public static void removeAllObserver() {
        GamebaseObserverManager.getInstance().removeAllObserver();
    }

    /**
     * 게임백 엡에 로그인한 사용자 계정 정보를 반환합니다. 게임백에 로그인하지 않은 경우 null을 반환합니다.
     * <p>
     *
     * @return 로그인된 계정 정보
     */
    public static String getUserID() {
        // Returns null when no user is logged in, as documented above.
        return GamebaseAuth.getInstance().getUserId();
    }

    /**
     * 게임백 엡에 로그인한 사용자의 엑세스 토큰을 반환합니다. 게임백에 로그인하지 않은 경우 null을 반환합니다.
     *
     * @return 로그인된 게임백 엑세스 토큰
     */
    public static String getAccessToken() {
        // Token is read from the auth singleton each call, so it reflects the latest login.
        return GamebaseAuth.getInstance().getAccessToken();
    }

    /**
     * 가장 마지막에 로그인한 provider 정보를 반환합니다.
     *
     * @return 마지막 로그인 정보
     */
    public static String getLastLoggedInProvider() {
        // Provider name as stored by the auth singleton.
        return GamebaseAuth.getInstance().getLastLoggedInProvider();
    }

    /**
     * 로그인 되어있는 provider들의 목록입니다. 게임백에 로그인하지 않은 경우 빈 리스트를 반환합니다.
     *
     * @return 로그인한 provider list
     */
    public static List<String> getAuthMappingList() {
        // Empty list when not logged in, per the description above.
        return GamebaseAuth.getInstance().getMappingList();
    }

    /**
     * 로그인에 사용된 provider에 해당하는 유저 아이디를 반환합니다. 로그인되지 않은 경우 null을 반환합니다.
     * <p>
     *
     * @param provider 조회를 원하는 provider
     * @return 로그인한 계정의 UserId
     */
    public static String getAuthProviderUserID(String provider) {
        // A null provider returns null without reaching the auth singleton.
        if (provider == null) {
            return null;
        }
        // Provider names are lowercased with the default locale before lookup, so the lookup
        // ignores the caller's case.
        return GamebaseAuth.getInstance().getAuthProviderUserId(provider.toLowerCase());
    }

    /**
     * 사용된 provider에 해당하는 access token을 반환합니다. 로그인되지 않은 경우 null을 반환합니다.
     * <p>
     *
     * @param provider 조회를 원하는 provider
     * @return 로그인한 계정의 access token
     */
    public static String getAuthProviderAccessToken(String provider) {
        // Same null handling and lowercasing as getAuthProviderUserID.
        if (provider == null) {
            return null;
        }
        return GamebaseAuth.getInstance().getAuthProviderAccessToken(provider.toLowerCase());
    }

    /**
     * 사용된 provider에 해당하는 profile 반환합니다. 로그인되지 않은 경우 null을 반환합니다.
     *
     * @param provider 조회를 원하는 provider
     * @return 조회한 provider에 해당하는 profile
     */
    public static AuthProviderProfile getAuthProviderProfile(String provider) {
        // Same null handling and lowercasing as getAuthProviderUserID.
        if (provider == null) {
            return null;
        }

        return GamebaseAuth.getInstance().getAuthProviderProfile(provider.toLowerCase());
    }

    /**
     * @deprecated
     * 제재 정보를 {@link AuthBanInfo} 형태로 반환합니다. 제재 정보가 없거나 변환에 실패한 경우 null을 반환합니다.
     */
    @Deprecated
    public static AuthBanInfo getAuthBanInfo() {
        // Stays null when there is no ban info or the conversion throws.
        AuthBanInfo authBanInfo = null;
        try {
            // Converts BanInfo to the deprecated AuthBanInfo by a JSON round trip rather than
            // field copying.
            BanInfo banInfo = GamebaseAuth.getInstance().getBanInfo();
            if (banInfo != null) {
                authBanInfo = ValueObject.fromJson(banInfo.toJsonString(), AuthBanInfo.class);
            }
        } catch (Exception e) {
            // Any conversion error is printed and swallowed; the caller sees only null.
            e.printStackTrace();
        }

        return authBanInfo;
    }

    /**
     * 제재 정보를 반환합니다.
     *
     * @return 제재 유저의 경우 제재와 관련된 정보
     */
    public static BanInfo getBanInfo() {
        // Returns the ban info object directly, without the conversion used by getAuthBanInfo.
        return GamebaseAuth.getInstance().getBanInfo();
    }

    /**
     * 글로벌 서비스를 위해 유저 인터페이스의 언어코드를 반환합니다.<br>
     *
     * @deprecated getDeviceLanguageCode 혹은 getDisplayLanguageCode를 사용해주세요.<br>
     * @return 유저 인터페이스의 언어 코드
     */
    @Deprecated
    public static String getLanguageCode() {
        // Deprecated alias; returns exactly what getDeviceLanguageCode returns.
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * 글로벌 서비스를 위해 유저 인터페이스의 언어코드를 반환합니다.<br>
     *
     * @return 유저 인터페이스의 언어 코드
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * 게임백에서 사용하는 언어 코드를 반환합니다.<br>
     *
     * @return 유저 인터페이스의 언어 코드
     */
    public static String getDisplayLanguageCode() {
        // Can differ from the device language once setDisplayLanguageCode has been used.
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /**
     * 게임백에서 사용하는 언어코드를 변경합니다.<br>
     *
     * @param language 지원 언어 코드
     */
    public static void setDisplayLanguageCode(String language) {
        // The setter goes through DisplayLanguage while the getter reads GamebaseSystemInfo.
        DisplayLanguage.getInstance().setDisplayLanguageCode(language);
    }

    /**
     * 통신사 코드를 반환합니다. 값은 MCC 및 MNC로 조합된 통신사 코드입니다.
     *
     * @return 통신사 코드
     */
    public static String getCarrierCode() {
        // Value combines MCC and MNC, as described above.
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * 통신사 이름을 반환합니다.
     *
     * @return 통신사 이름
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * 국가코드를 반환합니다. 값은 단말에서 설정한 국가코드로 two-letter ISO 3166-1코드입니다.
     *
     * @return 국가 코드
     */
    public static String getCountryCode() {
        // Two-letter ISO 3166-1 country code taken from the device settings, per the description
        // above.
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * The USIM-based value and the device-based value below can differ from each other.
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static boolean isSandbox() {
        // Sandbox state comes from the launching data, so it depends on launching having
        // completed.
        return GamebaseLaunching.getInstance().isSandbox();
    }



    /**
     * Activity results must be forwarded here so the core can finish flows started from an
     * activity.
     */
    public static void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void login(Activity activity, String provider, GamebaseDataCallback<AuthToken> authTokenListener) {
        // Unlike the getters above, a null provider throws NullPointerException here. The name is
        // lowercased before login.
        GamebaseAuth.getInstance().login(activity, provider.toLowerCase(), null, authTokenListener);
    }

    public static void login(Activity activity, String provider, Map<String, Object> extraData, GamebaseDataCallback<AuthToken> authTokenListener) {
        // Extra data is passed through unchanged; the overload above sends null.
        GamebaseAuth.getInstance().login(activity, provider.toLowerCase(), extraData, authTokenListener);
    }

    public static void login(Activity activity, Map<String, Object> credential, GamebaseDataCallback<AuthToken> authTokenListener) {
        // The raw credential map is wrapped as given, and the provider name is not lowercased
        // here.
        AuthProviderCredential authProviderCredential = new AuthProviderCredential(credential);
        GamebaseAuth.getInstance().login(activity, authProviderCredential, authTokenListener);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> authTokenListener) {
        // Reuses whichever provider the auth singleton recorded last.
        GamebaseAuth.getInstance().loginForLastLoggedIn(activity, authTokenListener);
    }

    public static void addMapping(Activity activity, String provider, GamebaseDataCallback<AuthToken> authTokenListener) {
        // Every addMapping overload here passes false as the boolean. This one also passes null
        // extra data.
        GamebaseAuth.getInstance().addMapping(activity, provider.toLowerCase(), false, null, authTokenListener);
    }

    public static void addMapping(Activity activity, Map<String, Object> credential, GamebaseDataCallback<AuthToken> authTokenListener) {
        // Credential-based mapping wraps the map the same way credential login does.
        AuthProviderCredential authProviderCredential = new AuthProviderCredential(credential);
        GamebaseAuth.getInstance().addMapping(activity, false, authProviderCredential, authTokenListener);
    }

    public static void addMapping(Activity activity, String provider, Map<String, Object> extraData, GamebaseDataCallback<AuthToken> addMappingListener) {
        GamebaseAuth.getInstance().addMapping(activity, provider.toLowerCase(), false, extraData, addMappingListener);
    }

    public static void addMappingForcibly(Activity activity, String provider, String token, GamebaseDataCallback<AuthToken> addMappingListener) {
        // Delegates with null extra data.
        addMappingForcibly(activity, provider, token, null, addMappingListener);
    }

    public static void addMappingForcibly(Activity activity, String provider, String token, Map<String, Object> extraData, GamebaseDataCallback<AuthToken> addMappingListener) {
        // The provider is passed as given, without the lowercasing the addMapping overloads apply.
        GamebaseCore.Auth.addMappingForcibly(activity, provider, token, extraData, addMappingListener);
    }

    public static void addMappingForcibly(Activity activity, Map<String, Object> credential, String authToken, GamebaseDataCallback<AuthToken> addMappingListener) {
        // Credential variant; the token is forwarded alongside the raw map.
        GamebaseCore.Auth.addMappingForcibly(activity, credential, authToken, addMappingListener);
    }

    public static void removeMapping(Activity activity, String provider, GamebaseCallback removeMappingListener) {
        // Provider is lowercased, so a null provider throws before the call.
        GamebaseAuth.getInstance().removeMapping(activity, provider.toLowerCase(), removeMappingListener);
    }

    public static void logout(Activity activity, GamebaseCallback logoutListener) {
        // Result arrives through the listener only.
        GamebaseAuth.getInstance().logout(activity, logoutListener);
    }

    public static void withdraw(Activity activity, GamebaseCallback withdrawListener) {
        // Result arrives through the listener only.
        GamebaseAuth.getInstance().withdraw(activity, withdrawListener);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> queryTransferAccountListener) {
        // Transfer account operations go through the core's Auth helper rather than the auth
        // singleton.
        GamebaseCore.Auth.queryTransferAccount(queryTransferAccountListener);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> issueTransferAccountListener) {
        GamebaseCore.Auth.issueTransferAccount(issueTransferAccountListener);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> renewTransferAccountListener) {
        GamebaseCore.Auth.renewTransferAccount(configuration, renewTransferAccountListener);
    }

    public static void transferAccountWithIdPLogin(String transferAccountId, String transferAccountPW, GamebaseDataCallback<AuthToken> transferAccountWithIdPLoginListener) {
        // Id and password are forwarded unchanged.
        GamebaseCore.Auth.transferAccountWithIdPLogin(transferAccountId, transferAccountPW, transferAccountWithIdPLoginListener);
    }

    /**
     * Analytics calls here go through the core's Analytics helper, not directly to a
     * GamebaseAnalytics instance.
     */
    public static class Analytics {
        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.Analytics.traceLevelUp(levelUpData);
        }

        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseCore.Analytics.setGameUserData(gameUserData);
        }
    }
}
