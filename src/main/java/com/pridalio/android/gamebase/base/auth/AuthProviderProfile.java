/*
 * Base class for an IdP user profile: subclasses supply getUserId, while all profile fields live
 * in the public information map that get, put and putAll read and change directly. That map is a
 * new empty HashMap, a map the caller passes in, or the result of a Gson round trip of any object.
 */
package com.pridalio.android.gamebase.base.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
    private final String TAG = AuthProviderProfile.class.getSimpleName();
    
    public final Map<String, Object> information;
    
    public AuthProviderProfile() {
        this.information = new HashMap<String, Object>();
    }
    
    public AuthProviderProfile(Object object) {
        Map<String, Object> map;
        
        try {
            Gson gson = new GsonBuilder().create();
            
            // Serializes the object to JSON and parses it back as an untyped Map, so its fields
            // become keys and Gson turns numbers into Double, e.g. 7 becomes 7.0; any exception
            // leaves an empty map.
            String json = gson.toJson(object);
            map = gson.fromJson(json, Map.class);
        } catch (Exception e) {
            Logger.e(TAG, "Exception occured when parsing the object with json.\n" + e.toString());
            map = new HashMap<String, Object>();
        }
        this.information = map;
    }
    
    public AuthProviderProfile(Map<String, Object> json) {
        // The map is stored without copying and may be null, which toString and toJsonString check
        // for.
        this.information = json;
    }
    
    public abstract String getUserId();

    public Object get(String key) {
        return information.get(key);
    }
    
    public void put(String key, Object object) {
        information.put(key, object);
    }
    
    public void putAll(Map<String, Object> params) {
        information.putAll(params);
    }
    
    @Override
    public String toString() {
        return  information == null ? null : information.toString();
    }
    
    public String toJsonString() {
        String result = null;
        // Returns null when information is null or JsonUtil cannot convert it.
        if (information != null) {
            try {
                result = JsonUtil.toJSONString(information);
            } catch (JSONException e) {
            }
        }
        return result;
    }
}
