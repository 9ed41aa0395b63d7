package com.pridalio.android.launching;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The indicator part of the launching answer: whether the feature and app-detail logs are sent,
 * and the names each of them leaves out.
 */
public class LaunchConfig {
    private final boolean featureLogEnabled;
    private final boolean appDetailLogEnabled;
    private final List<String> featureNames;
    private final List<String> appDetailNames;

    LaunchConfig(JSONObject json) {
        featureLogEnabled = json.optBoolean("featureLogEnabled");
        appDetailLogEnabled = json.optBoolean("appDetailLogEnabled");
        featureNames = strings(json.optJSONArray("featureNames"));
        appDetailNames = strings(json.optJSONArray("appDetailNames"));
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public boolean isFeatureLogEnabled() {
        return featureLogEnabled;
    }

    public boolean isAppDetailLogEnabled() {
        return appDetailLogEnabled;
    }

    /** Feature names that the feature log leaves out. */
    public List<String> getFeatureNames() {
        return featureNames;
    }

    /** Legacy names that the app-detail log leaves out. */
    public List<String> getAppDetailNames() {
        return appDetailNames;
    }
}
