package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one IdP's settings in a single map under fixed keys such as EXTRA_KEY_SDK and
 * EXTRA_KEY_LAUNCHING_IDP. The getters read back from that map, so an entry that was never set
 * reads as null, or false for the boolean getters.
 */
public final class  AuthProviderConfiguration {

    private static final String TAG = AuthProviderConfiguration.class.getSimpleName();

    private final Map<String, Object> mExtras = new HashMap<String, Object>();
    private final String mProviderName;

    /**
     * LaunchingIdP 데이터의 KEY값<br/>
     * ex - clientId , clientSecret ...
     */
    public static final String EXTRA_KEY_LAUNCHING_IDP  = "launching.app.idP";

    /**
     * sdk 데이터의 KEY값<br/>
     * ex - displayLanguageCode , zoneType ...
     */
    public static final String EXTRA_KEY_SDK  = "sdk";

    /**
     * UserAdditionalInfo 데이터의 KEY값<br/>
     */
    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO = "user.additionalInfo";

    /**
     * UserAdditionalInfo 내 표시 언어의 KEY값<br/>
     */
    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO_DISPLAYLANGUAGE = "displayLanguage";

    /**
     * sdk 데이터 내 KEY값
     * 앱명
     */
    public static final String EXTRA_KEY_SDK_APP_NAME = "appName";

    /**
     * sdk 데이터 내 KEY값
     * 기기 언어
     */
    public static final String EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE = "deviceLanguageCode";

    /**
     * sdk 데이터 내 KEY값
     * 표시 언어
     */
    public static final String EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE = "displayLanguageCode";

    /**
     * sdk 데이터 내 KEY값
     * zone 타입
     */
    public static final String EXTRA_KEY_SDK_ZONE_TYPE = "zoneType";

    /**
     * sdk 데이터 내 KEY값
     * guest 접근을 위한 accesstoken
     */
    public static final String EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN = "guestAccessToken";

    /**
     * sdk 데이터 내 KEY값
     * 샌드박스 여부
     */
    public static final String EXTRA_KEY_SDK_IS_SANDBOX = "isSandbox";

    /**
     * sdk 데이터 내 KEY값
     * 디버그 모드
     */
    public static final String EXTRA_KEY_SDK_IS_DEBUG_MODE = "isDebugMode";

    /**
     * guest accessToken 을 위한 접두어
     */
    public static final String GUEST_IDP_ACCESS_TOKEN_PREFIX = "GAMEBASE";

    /**
     * RemoteSettings 데이터의 KEY값
     */
    public static final String EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";

    /**
     * 생성자
     *
     * @param providerName  IDP 이름
     * @param sdk           sdk 데이터
     * @param launchingIdP  launchingIdP 데이터
     * @param remoteSettings        remoteSettings 데이터
     */
    public AuthProviderConfiguration(String providerName, Map<String, Object> sdk, Map<String, Object> launchingIdP,
                                     Map<String, Object> remoteSettings) {
        // providerName is checked before any field or map entry is set.
        Validate.notNullOrEmpty(providerName, "providerName");

        mProviderName = providerName;
        // A null map passed to any of these setters is skipped, so its key stays absent and the
        // matching getter returns null.
        setSdkInfo(sdk);
        setLaunchingIdP(launchingIdP);
        setRemoteSettings(remoteSettings);
    }

    /**
     * AuthProviderConfiguration 에 등록된 모든 값 반환\n
     * @return Map<String, Object>
     */
    public Map<String, Object> getExtras() {
        // This returns the live map, not a copy. Changes the caller makes here change this
        // configuration and every getter result.
        return mExtras;
    }

    /**
     * mExtras Key-Value 값 설정\n
     * @param key String
     * @param data Object
     */
    public void putExtras(String key, Object data) {
        // A null value, or a null or empty key, is silently ignored. An existing key is
        // overwritten, including the fixed keys used by the typed setters.
        if (data != null && key != null && !key.isEmpty()) {
            mExtras.put(key, data);
        }
    }

    /**
     * AdditionalInfoMap 데이터 설정\n
     * @param userAdditionalInfo Map<String, Object>
     */
    public void setUserAdditionalInfo(Map<String, Object> userAdditionalInfo) {
        if (userAdditionalInfo == null) {
            return;
        }
        // The caller's map is stored by reference, so later edits to it are visible through
        // getUserAdditionalInfo().
        mExtras.put(EXTRA_KEY_USER_ADDITIONAL_INFO, userAdditionalInfo);
    }

    /**
     *  UserAdditionalInfo 반환\n
     *  @return Map<String, Object>
     */
    public Map<String, Object> getUserAdditionalInfo() {
        return (Map<String, Object>)mExtras.get(EXTRA_KEY_USER_ADDITIONAL_INFO);
    }

    /**
     * LaunchingIdP 데이터 설정\n
     * @param launchingIdpMap   Map<String, Object>
     */
    public void setLaunchingIdP(Map<String, Object> launchingIdpMap) {
        if (launchingIdpMap == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_LAUNCHING_IDP, launchingIdpMap);
    }

    /**
     * LaunchingIdP 반환\n
     * @return Map<String, Object>
     */
    public Map<String, Object> getLaunchingIdP() {
        return (Map<String, Object>)mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
    }

    public String getClientId(){
        String result = null;
        Object launchIdpObject = mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
        // This returns null when no launching IdP map is stored or it is not a Map. The same rule
        // applies to getClientSecret and getConsoleAdditionalInfo.
        if(mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && launchIdpObject instanceof  Map) {
            result = (String)((Map)launchIdpObject).get("clientId");
        }
        return result;
    }
    public String getClientSecret(){
        String result = null;
        Object launchIdpObject = mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
        if(mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && launchIdpObject instanceof  Map) {
            result = (String)((Map)launchIdpObject).get("clientSecret");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getConsoleAdditionalInfo(){
        Map<String, Object> result = null;
        Object launchIdpObject = mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
        if(mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && launchIdpObject instanceof  Map) {
            // "additional" holds a JSON string from the console, and it is parsed again on every
            // call.
            String consoleAdditionalString = (String)((Map) launchIdpObject).get("additional");
            // A parse failure or NullPointerException is logged, not thrown, and the method
            // returns null.
            try {
                result = JsonUtil.toMap(consoleAdditionalString);
            } catch (JSONException e) {
                Logger.e(TAG, "Launching Idp Console Additional Information is invalid.");
                Logger.e(TAG, e.toString());
            } catch (NullPointerException e) {
                Logger.e(TAG, "Launching Idp Console doesn't have \"additional\" field.");
                Logger.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * RemoteSettings 데이터 설정\n
     * @param remoteSettings    Map<String, Object>
     */
    public void setRemoteSettings(Map<String, Object> remoteSettings) {
        if (remoteSettings == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS, remoteSettings);
    }

    /**
     * RemoteSettings 반환\n
     * @return Map<String, Object>
     */
    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>)mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getRemoteSettingLogPolicy() {
        Map<String,Object> remoteSettings = null;
        Map<String,Object> logMap = null;

        // This returns the "log" entry of the remote settings. It is null when remote settings are
        // absent, not a Map, or have no "log" key.
        if(mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) != null
                && mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) instanceof  Map){
            remoteSettings = (Map<String, Object>)mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS);
            if(remoteSettings != null){
                logMap = (Map<String,Object>)remoteSettings.get("log");
            }
        }

        return logMap;
    }
    /**
     * SDK 데이터 설정\n
     * @param sdk   Map<String, Object>
     */
    public void setSdkInfo(Map<String, Object> sdk) {
        if (sdk == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_SDK, sdk);
    }

    /**
     * SDK 데이터 반환\n
     * @return Map<String, Object>
     */
    public Map<String, Object> getSdkInfo() {
        return (Map<String, Object>)mExtras.get(EXTRA_KEY_SDK);
    }

    public String getAppName(){
        String result = null;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        // Each SDK getter returns null (or false for isSandbox and isDebugMode) when no SDK map is
        // stored or it is not a Map.
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = (String)((Map) sdkObject).get(EXTRA_KEY_SDK_APP_NAME);
        }
        return result;
    }

    public String getDeviceLanguageCode(){
        String result = null;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = (String)((Map) sdkObject).get(EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE);
        }
        return result;
    }

    public String getDisplayLanguageCode(){
        String result = null;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = (String)((Map) sdkObject).get(EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE);
        }
        return result;
    }

    public String getZoneType(){
        String result = null;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = (String)((Map)sdkObject).get(EXTRA_KEY_SDK_ZONE_TYPE);
        }
        return result;
    }

    public String getGuestAccessToken(){
        String result = null;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = (String)((Map) sdkObject).get(EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN);
        }
        return result;
    }

    public boolean isSandbox(){
        boolean result = false;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = Boolean.TRUE.equals(((Map) sdkObject).get(EXTRA_KEY_SDK_IS_SANDBOX));
        }
        return result;
    }

    public boolean isDebugMode(){
        boolean result = false;
        Object sdkObject = mExtras.get(EXTRA_KEY_SDK);
        if(mExtras.get(EXTRA_KEY_SDK) != null && sdkObject instanceof  Map) {
            result = Boolean.TRUE.equals(((Map) sdkObject).get(EXTRA_KEY_SDK_IS_DEBUG_MODE));
        }
        return result;
    }

    /**
     * IDP 이름 반환\n
     * @return String
     */
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * 콘솔에 설정한 An object in JSON format 과 SDK에 설정한 Additional (Map 형태) 의 내용을 merge 해서 반환한다.
     * 만약 둘의 Key 값이 같다면 콘솔 정보를 우선한다.
     * @return merge 된 정보.
     */
    public Map<String, Object> mergeAdditionalInfoWithConsolePriority() {
        // Console values win on a shared key. With user {a:1, b:2} and console {b:3}, the result
        // is {a:1, b:3}.
        Map<String, Object> mergedAdditionalInfo;
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();
        if(userAdditionalInfo != null) {
            // The result is a new top-level map, so changing it leaves the stored maps untouched.
            mergedAdditionalInfo = new HashMap<>(userAdditionalInfo);
        } else {
            mergedAdditionalInfo = new HashMap<>();
        }

        if (consoleAdditionalInfo != null) {
            mergedAdditionalInfo.putAll(consoleAdditionalInfo);
        }

        return mergedAdditionalInfo;
    }

    /**
     * 콘솔에 설정한 An object in JSON format 과 SDK에 설정한 Additional (Map 형태) 의 내용을 merge 해서 반환한다.
     * 만약 둘의 Key 값이 같다면 SDK 정보를 우선한다.
     * @return merge 된 정보.
     */
    public Map<String, Object> mergeAdditionalInfoWithUserPriority() {
        // User values win on a shared key. With user {a:1, b:2} and console {b:3}, the result is
        // {a:1, b:2}.
        Map<String, Object> mergedAdditionalInfo;
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();
        if (consoleAdditionalInfo != null) {
            mergedAdditionalInfo = new HashMap<>(consoleAdditionalInfo);
        } else {
            mergedAdditionalInfo = new HashMap<>();
        }
        if(userAdditionalInfo != null) {
            mergedAdditionalInfo.putAll(userAdditionalInfo);
        }
        return mergedAdditionalInfo;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            // This returns null when the map cannot be turned into JSON.
            JSONObject jsonObject = (JSONObject) JsonUtil.toJSONObject(mExtras);
            result = jsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }
}
