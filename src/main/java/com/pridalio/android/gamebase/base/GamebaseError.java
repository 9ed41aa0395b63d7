/*
 * Turns integer error codes into exceptions and maps server error codes onto the client codes
 * declared here; everything is static and no state is kept between calls. The constants are
 * grouped by number range: 0 to 15 general, 31 and 32 Android, 51 iOS, 101, 110 and 999 socket,
 * 2001 to 2004 launching, 3001 to 3999 auth, 4001 to 4999 purchase, 5101 to 5999 push, 6999 UI,
 * 7999 web view and 8001 to 8999 server. newError and its overloads all funnel into
 * newErrorWithAppendMessage, which gets its text from newErrorMessage. newErrorByServerError first
 * translates the server code with newClientErrorCode, then builds a client exception whose cause
 * holds the raw server code and message.
 */
package com.pridalio.android.gamebase.base;

import android.text.TextUtils;

import java.util.Map;

/**
 * Code values are public API, so renumbering a constant changes what callers and
 * newClientErrorCode hand out; every value must stay distinct from the others used in the same
 * switch or that switch will not compile.
 */
public class GamebaseError {
    /**
     * 작업 성공
     */
    public static final int SUCCESS = 0;

	/** 
	 * SDK가 초기화되어 있지 않음 
	 */
	public static final int NOT_INITIALIZED = 1;
	
	/** 
	 * 유저가 로그인 되어 있지 않음
	 */
	public static final int NOT_LOGGED_IN = 2;

	/**
	 * 잘못된 인자를 전달함
	 */
	public static final int INVALID_PARAMETER = 3;
	
	/** 
	 * 유효하지 않은 Json 형식임 
	 */
	public static final int INVALID_JSON_FORMAT = 4;

	/**
	 * 권한 없음
	 */
	public static final int USER_PERMISSION = 5;

	/** 
	 * 유효하지 않은 유저임 
	 */
	public static final int INVALID_MEMBER = 6;

	/**
	 * 차단된 유저임
	 */
	public static final int BANNED_MEMBER = 7;

	/** 
	 * 같은 유저임 
	 */
	public static final int SAME_REQUESTOR = 8;

	/**
	 * 회원 가입된 유저가 아니거나 다른 GB 계정에 매핑 되어 있는 Provider임
	 */
	public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

	/**
	 * 지원하지 않음
	 */
	public static final int NOT_SUPPORTED = 10;

	/**
	 * Android 에서 지원하지 않음
	 */
	public static final int NOT_SUPPORTED_ANDROID = 11;
	
	/**
	 * iOS 에서 지원하지 않음
	 */
	public static final int NOT_SUPPORTED_IOS = 12;
	
	/**
	 * UnityEditor 에서 지원하지 않음
	 */
	public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;
	
	/**
	 * Unity Player for Window, OSX, Linux 에서 지원하지 않음
	 */
	public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;
	
	/**
	 * Unity Player for WebGL 에서 지원하지 않음
	 */
	public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;

	/**
	 * Socket 일반 에러
	 */
	public static final int SOCKET_ERROR = 110;

	/**
	 * Socket 응답 시간 초과
	 */
	public static final int SOCKET_RESPONSE_TIMEOUT = 101;

	/**
	 * Socket Unknwon error
	 */
	public static final int SOCKET_UNKNOWN_ERROR = 999;

	/**
	 * Launching 서버 에러
	 */
	public static final int LAUNCHING_SERVER_ERROR = 2001;
	/**
	 * 클라이언트 ID가 Launching 서버에 존재하지 않음
	 */
	public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;
	/**
	 * Launching 서버에 등록되지 않은 App임
	 */
	public static final int LAUNCHING_UNREGISTERED_APP = 2003;
	/**
	 * Launching 서버에 등록되지 않은 Client임
	 */
	public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

	/******************************** AUTH ***************************************/

	/**
	 * Auth 유저가 취소
	 */
	public static final int AUTH_USER_CANCELED = 3001;

	/**
	 * 지원하지 않는 Provider
	 */
	public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;

	/**
	 * 존재하지 않는 Member임
	 */
	public static final int AUTH_NOT_EXIST_MEMBER = 3003;

	/**
	 * Auth external 라이브러리 에러
	 */
	public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

	/**
	 * Auth API 이미 사용 중 (실행 중)
	 */
	public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 3010;

	/**
	 * 플레이 불가
	 */
	public static final int AUTH_NOT_PLAYABLE = 3701;

	/**
	 * 인증 Unknown error
	 */
	public static final int AUTH_UNKNOWN_ERROR = 3999;

	/******************************** AUTH_TRANSFERACCOUNT ***************************************/
	/**
	 * 유효 기간 만료
	 */
	public static final int AUTH_TRANSFERACCOUNT_EXPIRED = 3041;

	/**
	 * 잘못된 아이디/비밀번호 시도가 반복되어 차단됨
	 */
	public static final int AUTH_TRANSFERACCOUNT_BLOCK = 3042;

	/**
	 * 유효하지 않은 아이디
	 */
	public static final int AUTH_TRANSFERACCOUNT_INVALID_ID = 3043;

	/**
	 * 유효하지 않은 비밀번호
	 */
	public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD = 3044;

	/**
	 * 계정 이전 Configuration 생성안됨
	 */
	public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION = 3045;
	/**
	 * 발급된 계정 이전 정보가 존재하지 않음
	 */
	public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST = 3046;
	/**
	 * 계정이전 ID가 이미 존재
	 */
	public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID = 3047;

	/**
	 * 이미 사용된 계정 이전 정보
	 */
	public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED = 3048;

	/******************************** AUTH_TOKEN_LOGIN ***************************************/
	/**
	 * TokenLogin 실패
	 */
	public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;
	/**
	 * 잘못된 token
	 */
	public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
	/**
	 * 로그인 유저의 Provider가 잘못됨
	 */
	public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

	/******************************** AUTH_IDP_LOGIN ***************************************/
	/**
	 * IdPLogin 실패
	 */
	public static final int AUTH_IDP_LOGIN_FAILED = 3201;
	/**
	 * 잘못된 provider
	 */
	public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

	/******************************** AUTH_ADD_MAPPING ***************************************/
	/**
	 * AddMapping 실패
	 */
	public static final int AUTH_ADD_MAPPING_FAILED = 3301;
	/**
	 * 해당 Provider가 다른 멤버에 매핑됨
	 */
	public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
	/**
	 * 해당 Provider를 이미 가지고 있음
	 */
	public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
	/**
	 * 유효하지 않은 Provider 정보임
	 */
	public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;
	/**
	 * guest Provider로는 매핑할 수 없음
	 */
	public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;
	/**
	 * forcingMappingKey가 존재하지 않음
	 */
	public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY = 3311;
	/**
	 * forcingMappingKey가 이미 사용됨
	 */
	public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY = 3312;
	/**
	 * forcingMappingKey가 만료됨
	 */
	public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY = 3313;
	/**
	 * forcingMappingKey를 통한 매핑 시 IdP가 다름
	 */
	public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP = 3314;
	/**
	 * forcingMappingKey를 통한 매핑 시 authKey(account)가 다름
	 */
	public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;

	/******************************** AUTH_REMOVE_MAPPING ***************************************/
	/**
	 * RemoveMapping 실패
	 */
	public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;
	/**
	 * 마지막으로 매핑된 Idp
	 */
	public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;
	/**
	 * 현재 로그인 한 Provider라 매핑을 해제 할 수 없음
	 */
	public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

	/******************************** AUTH_LOGOUT ***************************************/
	/**
	 * Logout 실패
	 */
	public static final int AUTH_LOGOUT_FAILED = 3501;

	/******************************** AUTH_WITHDRAW ***************************************/
	/**
	 * Withdraw 실패
	 */
	public static final int AUTH_WITHDRAW_FAILED = 3601;

	/******************************** PURCHASE ***************************************/
	/**
	 * Purchase API가 초기화 되지 않음
	 */
	public static final int PURCHASE_NOT_INITIALIZED = 4001;
	/**
	 * Purchase 유저가 취소
	 */
	public static final int PURCHASE_USER_CANCELED = 4002;
	/**
	 * 이전 구매 진행 상태가 완료되지 않음
	 */
	public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;
	/**
	 * Cash가 충분하지 않음
	 */
	public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;
	/**
	 * 해당 스토어는 지원하지 않음
	 */
	public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;
	/**
	 * 스토어 오류
	 */
	public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;
	/**
	 * Purchase UnKnown Error
	 */
	public static final int PURCHASE_UNKNOWN_ERROR = 4999;

	/******************************** PUSH ***************************************/
	/**
	 * Push 스토어 오류
	 */
	public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
	/**
	 * Push 이미 함수 호출 중
	 */
	public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;
	/**
	 * Push UnKnown error
	 */
	public static final int PUSH_UNKNOWN_ERROR = 5999;

	/******************************** Server Error Code ***************************************/
	public static final int SERVER_INTERNAL_ERROR = 8001;
	/**
	 * newClientErrorCode returns this for GamebaseServerError.REMOTE_SYSTEM alone; it gets its own
	 * code apart from the internal-error group mapped to 8001.
	 */
	public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;
	/**
	 * newClientErrorCode starts from this value and its default case sets it again, so any server
	 * code without a matching case becomes 8999.
	 */
	public static final int SERVER_UNKNOWN_ERROR = 8999;

	/******************************** WebView, UI Error Code ***************************************/
	/**
	 * WebView, WebPopup Unknwon error
	 */
	public static final int WEBVIEW_UNKNOWN_ERROR = 7999;

	/**
	 * UI Unknwon error
	 */
	public static final int UI_UNKNOWN_ERROR = 6999;

	/******************************** Android Error Code ***************************************/

	/**
	 * Activity 사용 불가 상태
	 */
	public static final int ANDROID_ACTIVITY_DESTROYED = 31;
	/**
	 * activeApp API이 사용 하기 전에 호출돼야 함
	 */
	public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

	/******************************** iOS Error Code ***************************************/

	/**
	 * Gamecenter 접근 권한 취소
	 */
	public static final int IOS_GAMECENTER_DENIED = 51;



    /**
     * Shortest form: no extra text and no cause, so the message is exactly what newErrorMessage
     * returns for errorCode.
     */
    public static GamebaseException newError(String domains, int errorCode) {
        return newErrorWithAppendMessage(domains, errorCode, null, null);
    }

    /**
     * Keeps the given throwable as the cause; newErrorByServerError uses this overload to chain
     * the server-side exception under the client one.
     */
    public static GamebaseException newError(String domains, int errorCode, Throwable cause) {
        return newErrorWithAppendMessage(domains, errorCode, null, cause);
    }

    /**
     * Adds caller text to the standard message but sets no cause.
     */
    public static GamebaseException newErrorWithAppendMessage(String domains, int errorCode, String appendMessage) {
        return newErrorWithAppendMessage(domains, errorCode, appendMessage, null);
    }

    /**
     * All factory overloads end here. The standard text comes from newErrorMessage and is
     * optionally extended with the caller's detail before the exception is built with domain,
     * code, message and cause.
     */
    public static GamebaseException newErrorWithAppendMessage(String domains, int errorCode, String appendMessage, Throwable cause) {
        String errorMessage = newErrorMessage(errorCode);
        // TextUtils.isEmpty is true for both null and an empty string, so either one leaves the
        // standard message unchanged with no empty brackets.
        if (!TextUtils.isEmpty(appendMessage)) {
            // For example, INVALID_PARAMETER with appendMessage "userId" gives "Invalid parameter
            // (userId)".
            errorMessage = new StringBuilder(errorMessage).append(" (").append(appendMessage).append(")").toString();
        }
        // The code passed in is stored as given even when newErrorMessage had no text for it and
        // fell back to "Unknown error".
        return new GamebaseException(domains, errorCode, errorMessage, cause);
    }
    
    /**
     * Builds a client-side exception from a server reply: the server code is translated to a
     * client code using apiId where needed, and the raw server exception is kept as the cause so
     * its original code and message stay reachable.
     */
    public static GamebaseException newErrorByServerError(String domains, String apiId, int serverErrorCode, String serverErrorMessage, Map<String, Object> extras) {
		// This exception keeps the server's own numbers and text untouched; it is never thrown
		// here, only wrapped.
		GamebaseException serverGamebaseException = new GamebaseException(domains, serverErrorCode, serverErrorMessage);
		// apiId must not be null when serverErrorCode is MEMBER_INVALID_AUTH, because that branch
		// calls equalsIgnoreCase on it and would throw NullPointerException; for every other
		// server code apiId is not read.
		int newClientErrorCode = newClientErrorCode(serverErrorCode, apiId);
        // The outer message comes from newErrorMessage for the translated code, not from the
        // server message, which lives only in the cause.
        GamebaseException gamebaseException = newError(domains, newClientErrorCode, serverGamebaseException);
		// Extras go on the outer client exception, the one callers receive, and are added after
		// construction.
		gamebaseException.putExtras(extras);

		return gamebaseException;
	}

	/**
	 * Looks up a fixed English message for a client error code. Several codes share the same text,
	 * for example "Login failed" for 3101 and 3201 and "External library error" for 3009, 4201 and
	 * 5101, so the text alone does not identify the code.
	 */
	public static String newErrorMessage(int errorCode) {
        // Any code that matches no case below keeps this text.
        String errorMessage = "Unknown error";
        
        // Every case ends in break, so the order of cases has no effect on the result; a case
        // label repeated with the same value would stop compilation.
        switch (errorCode) {
			case SUCCESS:
				break;

			case NOT_INITIALIZED:
				errorMessage = "The Gamebase SDK must be initialized";
				break;

			case NOT_LOGGED_IN:
				errorMessage = "Call this API after log in";
				break;

			case INVALID_PARAMETER:
				errorMessage = "Invalid parameter";
				break;

			case INVALID_JSON_FORMAT:
				errorMessage = "Invalid JSON format";
				break;

			case USER_PERMISSION:
				errorMessage = "Permission error";
				break;

			case INVALID_MEMBER:
				errorMessage = "This user is invalid";
				break;

			case BANNED_MEMBER:
				errorMessage = "This user is banned";
				break;

			case NOT_SUPPORTED:
				errorMessage = "Not supported";
				break;
				
			// Socket timeout is 101 and the general socket error is 110; both are separate cases
			// and are matched by value, not by position.
			case SOCKET_RESPONSE_TIMEOUT:
				errorMessage = "Socket response timeout";
				break;

			case SOCKET_ERROR:
				errorMessage = "Socket error";
				break;

			case SOCKET_UNKNOWN_ERROR:
				errorMessage = "Socket unknown error";
				break;
				
			case LAUNCHING_SERVER_ERROR:
				errorMessage = "Launching server error";
				break;
				
			case LAUNCHING_NOT_EXIST_CLIENT_ID:
				errorMessage = "The client ID does not exist.";
				break;

			case LAUNCHING_UNREGISTERED_APP:
				errorMessage = "This app is not registered.";
				break;

			case LAUNCHING_UNREGISTERED_CLIENT:
				errorMessage = "This client is not registered.";
				break;
				
			// Auth
			case AUTH_USER_CANCELED:
				errorMessage = "User cancel";
				break;

			case AUTH_NOT_SUPPORTED_PROVIDER:
				errorMessage = "Not supported provider";
				break;

			case AUTH_NOT_EXIST_MEMBER:
				errorMessage = "Not exist member";
				break;

			case AUTH_EXTERNAL_LIBRARY_ERROR:
				errorMessage = "External library error";
				break;

			case AUTH_ALREADY_IN_PROGRESS_ERROR:
				// Matches AUTH_ALREADY_IN_PROGRESS_ERROR, raised when a second auth call starts
				// before the first one ends.
				errorMessage = "Previous authentication process is not finished yet.";
				break;
				
			// AUTH_TRANSFERACCOUNT
			case AUTH_TRANSFERACCOUNT_EXPIRED:
				errorMessage = "The transfer account has expired.";
				break;

			case AUTH_TRANSFERACCOUNT_BLOCK:
				errorMessage = "The transfer account has been blocked due to multiple trials of invalid id and password.";
				break;

			case AUTH_TRANSFERACCOUNT_INVALID_ID:
				errorMessage = "Invalid ID";
				break;

			case AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
				errorMessage = "Invalid Password";
				break;

			case AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
				// Text for the case where no transfer-account configuration exists on the console
				// side; newClientErrorCode yields this code from MEMBER_CONSOLE_NO_CONDITION.
				errorMessage = "The transfer account configuration is not set in TOAST console.";
				break;

			case AUTH_TRANSFERACCOUNT_NOT_EXIST:
				errorMessage = "There does not exist issued transfer account. Please issue it first.";
				break;

			case AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
				errorMessage = "Transfer Account already exists.";
				break;

			case AUTH_TRANSFERACCOUNT_ALREADY_USED:
				errorMessage = "This transfer account was already used.";
				break;

			// AUTH_TOKEN_LOGIN
			case AUTH_TOKEN_LOGIN_FAILED:
				errorMessage = "Login failed";
				break;

			case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
				errorMessage = "Invalid token info";
				break;

			case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
				errorMessage = "Invalid last logged in provider";
				break;

			// AUTH_IDP_LOGIN
			case AUTH_IDP_LOGIN_FAILED:
				// Same text as AUTH_TOKEN_LOGIN_FAILED above; only the code tells a token login
				// from an IdP login.
				errorMessage = "Login failed";
				break;

			case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
				errorMessage = "Invalid IDP information";
				break;

			//AUTH_ADD_MAPPING
			case AUTH_ADD_MAPPING_FAILED:
				errorMessage = "Mapping failed";
				break;

			case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
				errorMessage = "Already mapped to other member";
				break;

			case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
				errorMessage = "Already has same IDP";
				break;

			case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
				// Same text as AUTH_IDP_LOGIN_INVALID_IDP_INFO; the two differ only in code, 3304
				// against 3202.
				errorMessage = "Invalid IDP information";
				break;

			case AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
				errorMessage = "Mapping with guest IdP is unavailable";
				break;

			case AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
				errorMessage = "The forcingMappingKey does not exist.";
				break;

			case AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
				errorMessage = "This forcingMappingKey was already used.";
				break;

			case AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
				errorMessage = "This forcingMappingKey has expired.";
				break;

			case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
				errorMessage = "Failed as trying to mapping with different idP.";
				break;

			case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
				errorMessage = "Failed as trying to mapping with different authKey(account).";
				break;

			//AUTH_REMOVE_MAPPING
			case AUTH_REMOVE_MAPPING_FAILED:
				errorMessage = "Remove mapping failed";
				break;

			case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
				errorMessage = "Remove mapping failed because this provider is last mapped IDP";
				break;

			case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
				errorMessage = "Currently logged-in provider can not be remove mapping";
				break;

			//AUTH_LOGOUT
			case AUTH_LOGOUT_FAILED:
				errorMessage = "Logout failed";
				break;

			//AUTH_WITHDRAW
			case AUTH_WITHDRAW_FAILED:
				errorMessage = "Withdraw failed";
				break;

			// Placed after the withdraw case although its value, 3701, is outside that group;
			// since every case breaks, placement does not matter.
			case AUTH_NOT_PLAYABLE:
				errorMessage = "Not playable";
				break;

			case AUTH_UNKNOWN_ERROR:
				errorMessage = "Auth unknown error";
				break;
				
			case PURCHASE_NOT_INITIALIZED:
				errorMessage = "Purchase not initialized";
				break;

			case PURCHASE_USER_CANCELED:
				errorMessage = "User canceled purchase";
				break;
				
			case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
				errorMessage = "Not finished previous purchasing yet";
				break;
				
			case PURCHASE_NOT_ENOUGH_CASH:
				errorMessage = "Not enough cash";
				break;
				
			case PURCHASE_NOT_SUPPORTED_MARKET:
				// PURCHASE_NOT_SUPPORTED_MARKET is reported to users as an invalid store code.
				errorMessage = "Store code is invalid";
				break;
				
			case PURCHASE_EXTERNAL_LIBRARY_ERROR:
				errorMessage = "External library error";
				break;
				
			case PURCHASE_UNKNOWN_ERROR:
				errorMessage = "Purchase unknown error";
				break;
				
			case PUSH_EXTERNAL_LIBRARY_ERROR:
				errorMessage = "External library error";
				break;
				
			case PUSH_ALREADY_IN_PROGRESS_ERROR:
				errorMessage = "Push API already in progress";
				break;
				
			case PUSH_UNKNOWN_ERROR:
				errorMessage = "Push unknown error";
				break;

			// Codes declared above but without a case here, such as SAME_REQUESTOR,
			// NOT_GUEST_OR_HAS_OTHERS, the NOT_SUPPORTED platform variants, the SERVER, UI,
			// WEBVIEW, ANDROID and IOS codes, reach this branch and return "Unknown error".
			default:
				break;
		}

		return errorMessage;
	}

	/**
	 * Translates a server error code into one of the client codes above. Most server codes map one
	 * to one or in groups; only MEMBER_INVALID_AUTH also looks at apiId to pick the code of the
	 * API that failed.
	 */
	public static int newClientErrorCode(int serverErrorCode, String apiId) {
		// Starting value, so the result is defined even if a future case forgets to assign.
		int clientErrorCode = SERVER_UNKNOWN_ERROR;
		// Each GamebaseServerError label must be a compile-time int constant with a value distinct
		// from the others in this switch.
		switch (serverErrorCode) {
			// SERVER_INTERNAL_ERROR
			case GamebaseServerError.MEMBER_NEOID_CONNECTION:
			case GamebaseServerError.MEMBER_NEOID_CHECK_PASSWORD_UNKNOWN:
			case GamebaseServerError.MEMBER_NEOID_CREATE_PASSWORD:
			case GamebaseServerError.MEMBER_NEOID_QUERY_INFO:
			case GamebaseServerError.MEMBER_NEOID_SIGNUP_UNKNOWN:
			case GamebaseServerError.MEMBER_NEOID_QUERY:
			case GamebaseServerError.GATEWAY_GB_ID_SYSTEM_ERROR:
			case GamebaseServerError.GATEWAY_QUEUE_CAPACITY_FULL:
			case GamebaseServerError.GATEWAY_QUEUE_TIME_OUT:
			case GamebaseServerError.GATEWAY_REQUEST_WORKER_ERROR:
			case GamebaseServerError.LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR:
			case GamebaseServerError.UNKNOWN_SYSTEM:
				// Twelve server codes fall through to this one client code, so callers see only
				// 8001; which of them occurred is kept in the cause built by
				// newErrorByServerError.
				clientErrorCode = SERVER_INTERNAL_ERROR;
				break;

			// SERVER_REMOTE_SYSTEM_ERROR
			case GamebaseServerError.REMOTE_SYSTEM:
				clientErrorCode = SERVER_REMOTE_SYSTEM_ERROR;
				break;

			// Unknown Error
			case GamebaseServerError.GATEWAY_UNKNOWN_SYSTEM:
				// Listed explicitly but gives the same result as the default case.
				clientErrorCode = SERVER_UNKNOWN_ERROR;
				break;

			// LAUNCHING_SERVER_ERROR
			case GamebaseServerError.GATEWAY_GB_LNC_SYSTEM_ERROR:
				clientErrorCode = LAUNCHING_SERVER_ERROR;
				break;


			//NOT LOGGED IN
			case GamebaseServerError.LIGHT_HOUSE_NOT_AUTHENTICATED:
			case GamebaseServerError.NOT_AUTHENTICATED:
				// Both an unauthenticated reply from the gateway and from the member side appear
				// to callers as NOT_LOGGED_IN.
				clientErrorCode = NOT_LOGGED_IN;
				break;


			// NOT_SUPPORTED
			case GamebaseServerError.LIGHT_HOUSE_NO_SUCH_REQUEST_API:
			case GamebaseServerError.GATEWAY_REQUEST_API_NOT_FOUND:
				// An API the server does not recognise is reported as NOT_SUPPORTED rather than as
				// a server error.
				clientErrorCode = NOT_SUPPORTED;
				break;


			// INVALID_PARAMETER
			case GamebaseServerError.TYPE_MISS_MATCH:
			case GamebaseServerError.ILLEGAL_ARGUMENT:
			case GamebaseServerError.HTTP_MESSAGE_NOT_READABLE:
			case GamebaseServerError.MISSING_SERVLET_REQUEST_PARAMETER:
			case GamebaseServerError.METHOD_ARGUMENT_NOT_VALID:
			case GamebaseServerError.METHOD_ARGUMENT_TYPE_MISMATCH:
			case GamebaseServerError.GATEWAY_MISSING_REQUEST_PARAMETER:
			case GamebaseServerError.MEMBER_APP_ID_MISS_MATCH:
			case GamebaseServerError.INVALID_APP_ID:
			case GamebaseServerError.INVALID_APP_KEY:
			case GamebaseServerError.INVALID_SECRET_KEY:
			case GamebaseServerError.GATEWAY_INVALID_APP_ID:
			case GamebaseServerError.GATEWAY_PRODUCT_DATA_NOT_FOUND:
				// Thirteen server codes, covering request parsing, argument checks and app id, app
				// key and secret key checks, all collapse to INVALID_PARAMETER.
				clientErrorCode = INVALID_PARAMETER;
				break;


			// INVALID_JSON_FORMAT
			case GamebaseServerError.GATEWAY_JSON_PARSING_ERROR:
			case GamebaseServerError.LIGHT_HOUSE_JSON_PARSING_ERROR:
				// JSON parsing failures on either server side map to INVALID_JSON_FORMAT.
				clientErrorCode = INVALID_JSON_FORMAT;
				break;

			// BANNED_MEMBER
			case GamebaseServerError.MEMBER_BANNED_MEMBER_LOGIN:
			case GamebaseServerError.MEMBER_AUTHKEY_BELONG_TO_BANNED_MEMBER:
			case GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER:
				// Three server codes mean a banned member, all reported as BANNED_MEMBER.
				clientErrorCode = BANNED_MEMBER;
				break;


			//INVALID MEMBER
			case GamebaseServerError.MEMBER_USER_ID_MISS_MATCH:
			case GamebaseServerError.MEMBER_INVALID_MEMBER:
			case GamebaseServerError.LIGHT_HOUSE_INVALID_MEMBER:
				// Three server codes map to INVALID_MEMBER, including a user id mismatch.
				clientErrorCode = INVALID_MEMBER;
				break;

			case GamebaseServerError.MEMBER_SAME_REQUESTOR:
				// This is the only place here that produces SAME_REQUESTOR.
				clientErrorCode = SAME_REQUESTOR;
				break;


			//AUTH
			case GamebaseServerError.MEMBER_INVALID_AUTH:
				// The comparison ignores case, so "TokenLogin" and "tokenlogin" both give
				// AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO, 3102; the checks run in order and the first
				// match wins.
				if (apiId.equalsIgnoreCase("tokenLogin")) {
					clientErrorCode = AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
				} else if (apiId.equalsIgnoreCase("idPLogin")) {
					// For an IdP login the general failure code 3201 is used, not
					// AUTH_IDP_LOGIN_INVALID_IDP_INFO.
					clientErrorCode = AUTH_IDP_LOGIN_FAILED;
				} else if (apiId.equalsIgnoreCase("addMapping")) {
					clientErrorCode = AUTH_ADD_MAPPING_FAILED;
				} else if (apiId.equalsIgnoreCase("removeMapping")) {
					clientErrorCode = AUTH_REMOVE_MAPPING_FAILED;
				} else if (apiId.equalsIgnoreCase("withdraw")) {
					clientErrorCode = AUTH_WITHDRAW_FAILED;
				} else if (apiId.equalsIgnoreCase("logout")) {
					clientErrorCode = AUTH_LOGOUT_FAILED;
				} else {
					// Any other apiId, for example "purchase", yields AUTH_UNKNOWN_ERROR, 3999.
					clientErrorCode = AUTH_UNKNOWN_ERROR;
				}
				break;

			case GamebaseServerError.MEMBER_NOT_EXIST:
				clientErrorCode = AUTH_NOT_EXIST_MEMBER;
				break;

			// AUTH_TOKEN_LOGIN
			case GamebaseServerError.GATEWAY_INVALID_ACCESS_TOKEN:
				// Gives the same client code as MEMBER_INVALID_AUTH under the tokenLogin branch,
				// so callers cannot tell the two server causes apart by code alone.
				clientErrorCode = AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
				break;

			case GamebaseServerError.MEMBER_IDP_CODE_MISS_MATCH_FOR_FORCING_MAPPING:
				// The two forced-mapping mismatch codes map to 3314 for a different IdP and 3315
				// for a different authKey.
				clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;
				break;

			case GamebaseServerError.MEMBER_AUTHKEY_MISS_MATCH_FOR_FORCING_MAPPING:
				clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;
				break;

			// AUTH_TRANSFERACCOUNT
			case GamebaseServerError.MEMBER_BLOCK_ID:
				// Repeated wrong id or password attempts on a transfer account surface as
				// AUTH_TRANSFERACCOUNT_BLOCK.
				clientErrorCode = AUTH_TRANSFERACCOUNT_BLOCK;
				break;

			case GamebaseServerError.MEMBER_NEOID_SIGNUP_ALREADY_EXIST_ID:
				clientErrorCode = AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;
				break;

			case GamebaseServerError.MEMBER_NEOID_CHECK_PASSWORD_INVALID_PASSWORD:
				clientErrorCode = AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;
				break;

			case GamebaseServerError.MEMBER_NEOID_CHECK_PASSWORD_NOT_EXIST_ID:
				// A password check against an id that does not exist is reported as an invalid id,
				// 3043, not as an invalid password.
				clientErrorCode = AUTH_TRANSFERACCOUNT_INVALID_ID;
				break;

			case GamebaseServerError.MEMBER_CONSOLE_NO_CONDITION:
				clientErrorCode = AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;
				break;

			case GamebaseServerError.MEMBER_TRANSFERACCOUNT_NOT_EXIST:
				clientErrorCode = AUTH_TRANSFERACCOUNT_NOT_EXIST;
				break;

			case GamebaseServerError.MEMBER_TRANSFERACCOUNT_EXPIRED:
				clientErrorCode = AUTH_TRANSFERACCOUNT_EXPIRED;
				break;

			case GamebaseServerError.MEMBER_TRANSFERACCOUNT_ALREADY_USED:
				clientErrorCode = AUTH_TRANSFERACCOUNT_ALREADY_USED;
				break;


			//AUTH_ADD_MAPPING
			case GamebaseServerError.MEMBER_ALREADY_MAPPED_MEMBER:
				clientErrorCode = AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
				break;

			case GamebaseServerError.MEMBER_ALREADY_MAPPED_IDP:
				clientErrorCode = AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
				break;

			case GamebaseServerError.MEMBER_IS_NOT_GUEST:
			case GamebaseServerError.GATEWAY_USER_MUST_HAVE_ONLY_GUEST_IDP:
				// Both a non-guest member and a user holding more than the guest IdP map to
				// NOT_GUEST_OR_HAS_OTHERS.
				clientErrorCode = NOT_GUEST_OR_HAS_OTHERS;
				break;

			case GamebaseServerError.CAN_NOT_ADD_GUEST_AUTH:
				clientErrorCode = AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
				break;

			// forcingMappingKey
			case GamebaseServerError.MEMBER_FORCING_MAPPING_TICKET_NOT_EXIST:
				// The three forcingMappingKey cases map in order to 3311 for a missing key, 3312
				// for a used key and 3313 for an expired key.
				clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;
				break;
			case GamebaseServerError.MEMBER_CONSUMED_FORCING_MAPPING_TICKET:
				clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;
				break;
			case GamebaseServerError.MEMBER_EXPIRED_FORCING_MAPPING_TICKET:
				clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;
				break;

			//AUTH_REMOVE_MAPPING
			case GamebaseServerError.MEMBER_LAST_MAPPED_IDP:
				clientErrorCode = AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
				break;

			// Trying to unmap the IdP currently logged in gives 3403, distinct from the
			// last-mapped case 3402 above.
			case GamebaseServerError.GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED:
				clientErrorCode = AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
				break;

			//AUTH_WITHDRAW
			case GamebaseServerError.MEMBER_ALREADY_WITHDRAWN:
				// An already withdrawn member is reported as the general withdraw failure 3601.
				clientErrorCode = AUTH_WITHDRAW_FAILED;
				break;


			// Launching
			case GamebaseServerError.LAUNCHING_NOT_EXIST_CLIENT_ID:
				// Launching codes keep their meaning under client constants of the same name, 2002
				// to 2004.
				clientErrorCode = LAUNCHING_NOT_EXIST_CLIENT_ID;
				break;

			case GamebaseServerError.LAUNCHING_UNREGISTERED_APP:
				clientErrorCode = LAUNCHING_UNREGISTERED_APP;
				break;

			case GamebaseServerError.LAUNCHING_UNREGISTERED_CLIENT:
				clientErrorCode = LAUNCHING_UNREGISTERED_CLIENT;
				break;

			default:
				// Any server code not listed above becomes SERVER_UNKNOWN_ERROR, 8999.
				clientErrorCode = SERVER_UNKNOWN_ERROR;
				break;
		}

		// The result is always one of the client constants declared in this class.
		return clientErrorCode;
	}
}
