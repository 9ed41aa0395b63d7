package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preference 를 통한 키-밸류 값 저장/읽기/삭제 등 기능이 들어 있는 유틸리티 클래스.
 * 최초 한번은 {@link #initialize(Context, String)} 를 호출하여야 함.
 */
public class PreferencesUtil {

    /** 싱글톤 인스턴스 */
    private static PreferencesUtil sInstance;

    /** Shared preference */
    private final SharedPreferences mSharedPreference;

    /**
     * Public, but the static methods use only the singleton built by initialize.
     */
    public PreferencesUtil(Context context, String preferencesName) {
        mSharedPreference = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * 프리퍼런스 초기화 함수
     *
     * @param context application context
     * @param name    sharedpreference 저장 공간 이름
     */
    public static synchronized void initialize(Context context, String name) {
        // Only the first call takes effect. A later call with another name keeps the first file
        // and does not re-run EncryptUtil.initialize.
        if (sInstance == null) {
            sInstance = new PreferencesUtil(context, name);

            // 암호화 유틸리티도 함께 초기화.
            EncryptUtil.initialize(context);
        }
    }

    /**
     * 싱글톤 인스턴스를 반환하는 함수. 초기화 전이면 IllegalStateException 발생.
     *
     * @return 싱글톤 인스턴스.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (sInstance == null) {
            // Every static accessor passes through here, so any read or write before initialize
            // throws.
            throw new IllegalStateException(PreferencesUtil.class.getSimpleName() + " is not initialized, call initialize(..) method first.");
        }
        return sInstance;
    }

    /**
     * 암호화된 스트링. string 저장 함수
     *
     * @param key   key
     * @param value 저장할 값
     */
    public static void putEncryptedString(String key, String value) {
        // The stored string is the EncryptUtil output. Plain getString returns it still encrypted;
        // read it back with getEncryptedString.
        value = EncryptUtil.encryptWithAES(value);
        putString(key, value);
    }

    /**
     * 암호화된 스트링. string 읽는 함수
     *
     * @param key          key 값
     * @param defaultValue 기본값
     * @return 복호화된 값. 만약 없을 경우 default value 를 복호화하여 리턴
     */
    public static String getEncryptedString(String key, String defaultValue) {
        // A missing key makes the default go through decryptWithAES just like a stored value.
        final String value = getInstance().getPreferences().getString(key, defaultValue);

        return EncryptUtil.decryptWithAES(value);
    }

    /**
     * 스트링. 저장 함수
     *
     * @param key   key 값
     * @param value 저장할 값
     */
    public static void putString(String key, String value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk asynchronously, so a
        // following read already sees the new value.
        editor.apply();
    }

    /**
     * Int. 저장 함수
     *
     * @param key   key 값
     * @param value 저장할 값
     */
    public static void putInt(String key, int value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Long. 저장 함수
     *
     * @param key   key 값
     * @param value 저장할 값
     */
    public static void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Float. 저장 함수
     *
     * @param key   key 값
     * @param value 저장할 값
     */
    public static void putFloat(String key, float value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Boolean. 저장 함수
     *
     * @param key   key 값
     * @param value 저장할 값
     */
    public static void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Map. 저장 함수
     * <p>
     * 내부적으로 json 으로 변환하여 value 에 json string 을 저장.
     *
     * @param key    key 값
     * @param object Map object
     * @throws JSONException - json 변환중 에러 발생시
     */
    public static void putMap(String key, Map<String, Object> object) throws JSONException {
        // Stored as a JSON string, so getMap and getJsonObject can read it back.
        final String jsonString = JsonUtil.jsonStringFromMap(object);
        putString(key, jsonString);
    }

    /**
     * Json. 저장 함수
     * <p>
     * 내부적으로 json 을 string 으로 변환하여 value 에 저장.
     *
     * @param key    key 값
     * @param object Json object
     */
    public static void putJsonObject(String key, JSONObject object) {
        final String jsonString = object.toString();
        putString(key, jsonString);
    }

    /**
     * 저장된 모든 key/value 쌍을 반환하는 함수
     *
     * @return all key/value map
     */
    public static Map<String, ?> getAll() {
        // Entries written by putEncryptedString appear here in encrypted form.
        return getInstance().getPreferences().getAll();
    }

    /**
     * String 값을 리턴하는 함수
     *
     * @param key          key 값
     * @param defaultValue 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static String getString(String key, String defaultValue) {
        return getInstance().getPreferences().getString(key, defaultValue);
    }

    /**
     * String set 을 리턴하는 함수
     *
     * @param key           key 값
     * @param defaultValues 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static Set<String> getStringSet(String key, Set<String> defaultValues) {
        return getInstance().getPreferences().getStringSet(key, defaultValues);
    }

    /**
     * Int 값을 리턴하는 함수
     *
     * @param key          key 값
     * @param defaultValue 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static int getInt(String key, int defaultValue) {
        // Typed getters throw ClassCastException when the key holds another type, e.g. a string
        // written by putString.
        return getInstance().getPreferences().getInt(key, defaultValue);
    }

    /**
     * Long 값을 리턴하는 함수
     *
     * @param key          key 값
     * @param defaultValue 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static long getLong(String key, long defaultValue) {
        return getInstance().getPreferences().getLong(key, defaultValue);
    }

    /**
     * Float 값을 리턴하는 함수
     *
     * @param key          key 값
     * @param defaultValue 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static float getFloat(String key, float defaultValue) {
        return getInstance().getPreferences().getFloat(key, defaultValue);
    }

    /**
     * Boolean 값을 리턴하는 함수
     *
     * @param key          key 값
     * @param defaultValue 저장된 값이 없는 경우 return 할 기본값
     * @return value 가져오는 값. 만약 없을 경우 default value 를 리턴
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Map 을 리턴하는 함수
     * <p>
     * 이 함수를 사용하기 위해서는 putMap을 통해 저장하시는 것을 권장
     *
     * @param key Map 값을 저장하고 있는 키값
     * @return value 가져오는 값. 만약 없을 경우 null을 리턴
     * @throws JSONException - json 파싱중 에러 발생시
     */
    public static Map<String, Object> getMap(String key) throws JSONException {
        JSONObject object = getJsonObject(key);
        // Null when the key is absent. A stored string that is not a JSON object throws
        // JSONException.
        return (object != null) ? JsonUtil.jsonObjectToMap(object) : null;
    }

    /**
     * JsonObject 를 리턴하는 함수
     *
     * @param key JsonObject 값을 저장하고 있는 키값
     * @return value 가져오는 값. 만약 없을 경우 null을 리턴
     * @throws JSONException - json 파싱중 에러 발생시
     */
    public static JSONObject getJsonObject(String key) throws JSONException {
        final String jsonString = getString(key, null);
        return (jsonString != null) ? new JSONObject(jsonString) : null;
    }

    /**
     * 특정 key 의 값이 존재하는지 여부를 체크하는 함수
     *
     * @param key 키 값
     * @return 해당 key 값이 있으면 true, 없으면 false
     */
    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    /**
     * 값 삭제
     *
     * @param context 사용되지 않음
     * @param key     삭제시킬 key 값
     */
    public static void remove(Context context, String key) {
        // The context argument is ignored; the singleton's file is used.
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 저장된 모든 값 삭제
     *
     * @param context 사용되지 않음
     */
    public static void clearAll(Context context) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        // Removes every entry in the file, encrypted ones included.
        editor.clear();
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return mSharedPreference;
    }
}
