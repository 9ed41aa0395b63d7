package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Single-method callback that receives the launching info after each update.
 */
public interface LaunchingInfoUpdateListener {
    /**
     * LaunchingInfo 정보 업데이트 시 호출되는 리스너
     * @param launchingInfo 업데이트된 LaunchingInfo 객체
     */
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
