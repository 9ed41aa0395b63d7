package com.pridalio.android.gamebase.auth.data;

/**
 * The former name of BanInfo, kept for Gamebase.getAuthBanInfo.
 */
@Deprecated
public class AuthBanInfo extends BanInfo {
}
