package com.pridalio.android.gamebase.ui;

/**
 * Which popups the SDK shows by itself. enablePopup is the master switch (off by default); each
 * kind shows only when the master switch and its own switch are both on.
 */
public class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableLaunchingStatusPopup = true;
    public boolean enableBanPopup = true;
}
