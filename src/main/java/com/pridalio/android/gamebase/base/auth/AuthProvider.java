package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 인증 IdP의 연동 규격을 정의한 Interface.<br/>
 */
public interface AuthProvider {
    /**
     * AuthProvider 구현체가 가져야 하는 Property 정형화하기 위해 정의.<br/>
     */
    /** Facebook */
    public static final String FACEBOOK = "facebook";
    /** Guest (Gamebase) */
    public static final String GUEST = "guest";
    /** Google */
    public static final String GOOGLE = "google";
    /** Line */
    public static final String LINE = "line";
    /** Naver */
    public static final String NAVER = "naver";
    /** Payco */
    public static final String PAYCO = "payco";
    /** Twitter */
    public static final String TWITTER = "twitter";

    /**
     * login 처리에 대한 결과를 전달할 콜백 인터페이스 입니다.
     * 본 콜백에 대한 처리 결과로 정상적인 경우와 에러가 발생한 경우가 발생할 수 있습니다.
     */
    public static interface LoginCallback {
        /**
         * IdP 로그인에 성공한 경우 호출됩니다.<br/>
         * @param credential 인증 정보 객체 입니다.
         * @param profile 프로필 정보 객체 입니다.
         */
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);
        /** 
         * 사용자가 로그인을 취소할 시에 해당 콜백 메서드를 호출해 주면 됩니다.
         */
        void onCancel();
        /**
         * IdP 로그인이 실패한 경우 호출됩니다.<br/>
         * @param error 오류 메시지 객체 입니다.
         */
        void onError(GamebaseException error);
    }

    /**
     * logout 처리에 대한 결과를 전달할 콜백 인터페이스 입니다.
     * 본 콜백에 대한 처리 결과로 정상적인 경우와 에러가 발생한 경우가 발생할 수 있습니다.
     */
    public static interface LogoutCallback {
        /**
         * IdP에 로그아웃을 정상적으로 처리한 경우 호출됩니다.<br/>
         */
        void onSuccess();
        /** 
         * 사용자가 로그아웃을 취소할 시에 해당 콜백 메서드를 호출해 주면 됩니다.
         */
        void onCancel();
        /**
         * IdP에 로그아웃 중 에러가 발생한 경우 호출됩니다.<br/>
         * @param error 오류 메시지 객체 입니다.
         */
        void onError(GamebaseException error);
    }

    /**
     * withdraw 처리에 대한 결과를 전달할 콜백 인터페이스 입니다.
     * 본 콜백에 대한 처리 결과로 정상적인 경우와 에러가 발생한 경우가 발생할 수 있습니다.
     */
    public static interface WithdrawCallback {
        /**
         * IdP에 회원탈퇴를 정상적으로 처리한 경우 호출됩니다.<br/>
         */
        void onSuccess();
        /** 
         * 사용자가 회원탈퇴를 취소할 시에 해당 콜백 메서드를 호출해 주면 됩니다.
         */
        void onCancel();
        /**
         * IdP에 회원탈퇴 중 에러가 발생한 경우 호출됩니다.<br/>
         * @param error 오류 메시지 객체 입니다.
         */
        void onError(GamebaseException error);
    }

    /**
     * idP의 이름입니다.
     */
    String getProviderName();

    /**
     * idP의 AccessToken 값을 전달합니다.
     */
    String getAccessToken();

    /**
     * idP의 UserID 값을 전달합니다.
     */
    String getUserId();
    
    /**
     * idP의 프로필 정보 값을 전달합니다.
     * @return idP 프로필 정보 객체
     */
    AuthProviderProfile getProfile();

    /**
     * idP의 상태정보를 초기화 하기 위한 메서드<br/>
     * @param context 초기화를 위한 컨텍스트 입니다.
     * @param configuration 초기화에 필요한 각 idP 별 설정 정보입니다.
     */
    void initialize(Context context, AuthProviderConfiguration configuration);
    
    /**
     * idP와 login 처리하는 메서드<br/>
     * 처리 결과를 콜백에 전달해 주어야 합니다.
     * @param activity idp 로그인 처리를 위한 activity 를 전달합니다.
     * @param configuration 각 idP 별 설정 정보입니다.
     * @param callback idp를 통한 결과를 전달하기 위한 콜백 클래스입니다.
     */
    void login(Activity activity, AuthProviderConfiguration configuration, AuthProvider.LoginCallback callback);
    
    /**
     * idP와 logout 처리하는 메서드<br/>
     * idP의 로그아웃 처리를 수행합니다.
     * @param callback idp를 통한 결과를 전달하기 위한 콜백 클래스입니다.
     */
    void logout(AuthProvider.LogoutCallback callback);
    
    /**
     * idP와의 회원 탈퇴 처리하는 메서드<br/>
     * idP와 회원 탈퇴를 수행합니다.
     * @param callback idp를 통한 결과를 전달하기 위한 콜백 클래스입니다.
     */
    void withdraw (AuthProvider.WithdrawCallback callback);
    
    /**
     * 각 IdP 별 SDK 처리를 위해 필요한 ActivityResult 를 전달 받기 위한 메서드입니다.<br/>
     * @param requestCode activity 요청시 전달한 요청 코드입니다.
     * @param resultCode activity 수행 이후 받은 결과 코드입니다.
     * @param data activity 수행 이후 받은 intent 입니다.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
