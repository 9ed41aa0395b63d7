/*
 * Base for modules that receive launching info updates; init is an empty hook that subclasses may
 * override.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

/**
 * 구동 정보 갱신을 받는 Gamebase 모듈의 추상클래스
 */
abstract class GamebaseModule implements LaunchingInfoUpdateListener {
    public void init() {}
	
    @Override
	public abstract void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
