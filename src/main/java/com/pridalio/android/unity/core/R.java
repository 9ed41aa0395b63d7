package com.pridalio.android.unity.core;

/**
 * 자동으로 생성되는 RES ID 클래스를 대신하여 Unity SDK 에서 사용될 Resource ID 들을 정의한다.
 */
public final class R
{
    /**
     * 자동으로 생성되는 {@code R.string}를 대체할 클래스이다.
     */
    public static final class string
    {
        public static final int app_name = 2131492893;
    }
}
