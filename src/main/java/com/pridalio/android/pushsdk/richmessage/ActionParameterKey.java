package com.pridalio.android.pushsdk.richmessage;

/**
 * Parameters that a notification action carries as intent extras, keyed by name.
 */
public enum ActionParameterKey {
    REPLY_INPUT_ID, URL
}
