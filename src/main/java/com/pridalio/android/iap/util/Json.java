package com.pridalio.android.iap.util;

import java.util.Collection;

import org.json.JSONException;

/**
 * The JSON holder under the name the in-app purchase library uses.
 */
public class Json extends com.pridalio.android.util.Json {

    public Json(Collection<?> collection) throws JSONException {
        super(collection);
    }
}
