/*
 * Holds the adapter's build string, logged when the Facebook provider initializes.
 */
package com.pridalio.android.gamebase.auth.facebook;

public class AuthAdapterVersion {

    /**
     * Plugin version info. 
     */
    public static final String BUILD = "2.0.0";

}
