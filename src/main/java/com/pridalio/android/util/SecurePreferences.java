/*
 * Stores strings and longs in a named private SharedPreferences file in a scrambled form. Each key
 * is replaced by Hash.md5 of it. Each value is encrypted with Crypto under secretKey and stored as
 * Base64 text. When no key is given, the key is Hash.md5 of the app's first signing certificate,
 * with a fixed fallback constant. getLong and putLong are layered on getString and putString as
 * decimal text.
 */
package com.pridalio.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crypto.Crypto;
import com.pridalio.android.security.Hash;

public class SecurePreferences {

    private static final String TAG = "SecurePreferences";
    private static final String DEFAULT_SECRET_KEY = "DEFAULT_SECRET_KEY_PLACEHOLDER";

    private final Context context;
    private final String name;
    private final String secretKey;

    public SecurePreferences(Context context, String name, String secretKey) {
        this.context = context;
        this.name = name;
        this.secretKey = secretKey;
    }

    public SecurePreferences(Context context, String name) {
        this(context, name, defaultSecretKey(context));
    }

    /**
     * Needs package info with signatures; a NameNotFoundException, a missing signature array or an
     * empty one leads to the fixed fallback instead of an error.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static String defaultSecretKey(Context context) {
        String packageName = context.getPackageName();

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0) {
            ToastLog.w(TAG, "Failed to get application information or signature.");
            return DEFAULT_SECRET_KEY;
        }

        return Hash.md5(packageInfo.signatures[0].toByteArray());
    }

    /**
     * NO_WRAP keeps the Base64 on one line. decrypt undoes the steps in reverse order, and both
     * sides use the platform default charset for the string and key bytes.
     */
    private String encrypt(String value) {
        return Base64.encodeToString(Crypto.encrypt(value.getBytes(), secretKey.getBytes()), Base64.NO_WRAP);
    }

    private String decrypt(String value) {
        return new String(Crypto.decrypt(Base64.decode(value, Base64.NO_WRAP), secretKey.getBytes()));
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The key is hashed the same way as in putString so that lookups match. An absent entry
     * returns defValue without any decryption.
     */
    public String getString(String key, String defValue) {
        String result = getPreferences().getString(Hash.md5(key), null);
        return result != null ? decrypt(result) : defValue;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(Hash.md5(key), encrypt(value));

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no result.
        editor.apply();
    }

    /**
     * Values are stored as decimal text, so putLong(k, 42) stores the encrypted "42". Stored text
     * that is not a number makes Long.valueOf throw NumberFormatException.
     */
    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        return value != null ? Long.valueOf(value) : defValue;
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }
}
