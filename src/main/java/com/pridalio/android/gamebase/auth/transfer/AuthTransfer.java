/*
 * Sends account-transfer operations for a user over the Gamebase web socket and turns each reply
 * into a callback result. Each of the four request methods builds a request object that carries
 * the server API version and app ID set at construction, and passes it to
 * GamebaseWebSocket.request. The completion handler then takes one of three paths: it forwards a
 * transport exception unchanged, turns a response whose isSuccess is false into an error built by
 * AuthErrorManager, and parses a successful response into a value object. Renewal is checked
 * locally against the password rules before any request goes out, and both validation methods are
 * public so callers can run the same checks.
 */
package com.pridalio.android.gamebase.auth.transfer;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AskTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state beyond the three final fields set in the constructor; each call sends one request
 * and reports only through the callback it was given.
 */
public final class AuthTransfer implements Transferable {

    /**
     * Tag for logger
     */
    private static final String TAG = AuthTransfer.class.getSimpleName();
    /**
     * 에러 생성 시 사용하는 에러 도메인명
     */
    private static final String DOMAIN = AuthTransfer.class.getCanonicalName();

    /**
     * Key under which transferAccountWithIdPLogin attaches a TransferAccountFailInfo to the
     * exception when the server rejects the transfer; callers read that extra by this key.
     */
    public static final String ERROR_KEY_FAIL_TRANSFER_ACCOUNT = "failTransferAccount";

    /**
     * Whole-string pattern of allowed characters: letters, digits and ! @ # $ % ^ & * ( ) _ + - =
     * ~. Because the class is repeated with * and the check uses matches(), "abc12!" passes, "abc
     * 12" fails on the space, and an empty string passes.
     */
    public static final String REGEX_VALID_PASSWORD = "[a-zA-Z0-9\\!@#\\$%\\^&*()_\\+\\-\\=~]*";

    private final GamebaseWebSocket mGamebaseWebSocket;
    /**
     * Sent with every request this class builds, together with appId; both stay fixed for the life
     * of the instance.
     */
    private final String serverApiVersion;
    private final String appId;

    /**
     * Stores the references as given; nothing is checked here.
     */
    public AuthTransfer(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion= serverApiVersion;
        this.appId = appId;
    }
    
    /**
     * 전달받은 토큰이 바인딩 되어있는 토큰 조회
     *
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param callback Response Callback
     */
    @Override
    public void queryTransferAccount(String userId, String accessToken, final Transferable.OnAskTransferAccount callback) {
        Logger.d(TAG, "askTransferAccount()");
        
        // The result reaches the caller only through callback, from onCompleted below.
        WebSocketRequest request = new AskTransferAccountRequest(userId, accessToken, this.serverApiVersion, this.appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                // Transport-level failure: the exception is passed on unchanged and the response
                // is not read. Every onFail call in this class passes null as the first argument.
                if(exception != null){
                    Logger.d(TAG, "askTransferAccount failed(" + exception.toString() + ").");
                    
                    callback.onFail(null, exception);
                }else if(response.isSuccess() == false) {
                    Logger.v(TAG, "Request askTransferAccount failed (" + response.getResponseData() + ")");
                    
                    // The server answered but reported failure; the error is built from that
                    // response under the label "getTransferAccount".
                    GamebaseException gamebaseException = AuthErrorManager.newErrorByResponse(DOMAIN, "getTransferAccount", response);
                    
                    callback.onFail(null, gamebaseException);
                }else {
                    try {
                        // The transfer object from the response is serialized to JSON text and
                        // then parsed back as TransferAccountInfo. Any exception on this path,
                        // including a parse failure, is reported as INVALID_JSON_FORMAT with the
                        // cause attached, so the callback is still called exactly once.
                        String transferString = JsonUtil.toJSONString(response.getTransfer());
                        
                        TransferAccountInfo transferAccountInfo = ValueObject.fromJson(transferString, TransferAccountInfo.class);
                        
                        callback.onSuccess(transferAccountInfo);
                        
                    }catch(Exception e) {
                        Logger.e(TAG, "An exception occur when try to askTransferAccount : " + e.getMessage());
                        
                        GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                        callback.onFail(null, gamebaseException);
                    }
                }
            }
        });
    }
    
    /**
     * 전달받은 토큰에 대하여 계정이관을 위한 코드 생성
     *
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param callback Response Callback
     */
    @Override
    public void issueTransferAccount(String userId, String accessToken, final Transferable.OnIssueTransferAccount callback){
        Logger.d(TAG, "issueTransferAccount()");

        // Same three-way handling as queryTransferAccount; only the request type and the label
        // "issueTransferAccount" used for server errors differ.
        WebSocketRequest request = new IssueTransferAccountRequest(userId, accessToken, this.serverApiVersion, this.appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if(exception != null) {
                    Logger.d(TAG, "issueTransferAccount failed(" + exception.toString() + ").");

                    callback.onFail(null, exception);
                }
                else if (response.isSuccess() == false) {
                    Logger.v(TAG, "Request issueTransferAccount failed (" + response.getResponseData() + ")");

                    GamebaseException gamebaseException = AuthErrorManager.newErrorByResponse(DOMAIN, "issueTransferAccount", response);
                    callback.onFail(null, gamebaseException);
                }
                else {
                    try {
                        String transferString = JsonUtil.toJSONString(response.getTransfer());

                        TransferAccountInfo transferAccountInfo = ValueObject.fromJson(transferString, TransferAccountInfo.class);

                        callback.onSuccess(transferAccountInfo);
                    }
                    catch (Exception e) {
                        Logger.e(TAG, "An exception occur when try to issueTransferAccount : " + e.getMessage());

                        GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                        callback.onFail(null, gamebaseException);
                    }
                }
            }
        });
    }
    
    /**
     * 비밀번호를 재발급
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param transferAccountRenewConfiguration 재발급 시 설정 정보
     * @param callback Response Callback
     */
    @Override
    public void renewTransferAccount(String userId, String accessToken, TransferAccountRenewConfiguration transferAccountRenewConfiguration, final Transferable.OnRenewTransferAccount callback) {
        
        // These getters run before validation, so the configuration must not be null.
        RenewalModeType renewalModeType = transferAccountRenewConfiguration.getRenewalModeType();
        RenewalTargetType renewalTargetType = transferAccountRenewConfiguration.getRenewalTargetType();
        String accountId = transferAccountRenewConfiguration.getAccountId();
        String accountPassword = transferAccountRenewConfiguration.getAccoutPassword();
        
        Logger.d(TAG, "renewTransferAccount()" );
        
        // Validation comes before any network call. On failure the callback receives
        // INVALID_PARAMETER within this call, and no request is sent.
        if(this.isValidTransferAccountRenewConfiguration(transferAccountRenewConfiguration) == false) {
            GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=.");
            callback.onFail(null, gamebaseException);
            return;
        }
        
        // Mode, target, account ID and password are sent as read from the configuration; in AUTO
        // mode the password may still be null at this point.
        WebSocketRequest request = new RenewTransferAccountRequest(userId, accessToken, renewalModeType, renewalTargetType, accountId, accountPassword, this.serverApiVersion, this.appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if(exception != null) {
                    Logger.d(TAG, "renewTransferAccount failed(" +  exception.toString() + ").");
                    
                    callback.onFail(null, exception);
                } else if(response.isSuccess() == false) {
                    Logger.v(TAG, "renewTransferAccount failed." + "(" + response.getResponseData() + ")" + ".");
                    
                    // A server-reported failure is labelled "renewTransferAccount"; a successful
                    // reply below goes through the same JSON round trip into TransferAccountInfo
                    // as the other transfer calls.
                    GamebaseException gamebaseException = AuthErrorManager.newErrorByResponse(DOMAIN, "renewTransferAccount", response);
                    callback.onFail(null, gamebaseException);
                } else {
                    try {
                        String transferString = JsonUtil.toJSONString(response.getTransfer());
                        TransferAccountInfo transferAccountInfo = ValueObject.fromJson(transferString, TransferAccountInfo.class);
                        
                        callback.onSuccess(transferAccountInfo);
                    }catch (Exception e) {
                        Logger.e(TAG, "An exception occurred from renewTransferAccount : " + e.getMessage());
                        
                        GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                        
                        callback.onFail(null, gamebaseException);
                    }
                }
                
            }
        });
    }
    
    /**
     * IDP 로그인을 이용하여 새로운 토큰 발급 및 계정이관을 처리한다.
     *
     * @param accountId 계정이관 ID
     * @param accountPassword 계정이관 비밀번호
     * @param authProviderConfiguration IDP 설정 정보
     * @param authProviderCredential IDP 인증에 필요한 정보를 포함하는 객체
     * @param callback Response Callback
     */
    @Override
    public void transferAccountWithIdPLogin(String accountId, String accountPassword, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, final Transferable.OnTransferAccountWithIdPLogin callback) {
        Logger.d(TAG, "requestTransferAccountWithIdpLogin()");

        // Unlike the other three requests, this one carries no user ID or access token. The
        // account ID and password, together with the IdP configuration and credential, identify
        // the account and the new login.
        WebSocketRequest request = new TransferAccountWithIdPLoginRequest(accountId, accountPassword, authProviderConfiguration, authProviderCredential, this.serverApiVersion, this.appId);
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if (exception != null) {
                    Logger.d(TAG, "requestTransferAccountWithIdpLogin failed(" + exception.toString() + ").");

                    callback.onFail(null, exception);
                }
                else if (response.isSuccess() == false) {
                    Logger.v(TAG, "requestTransferAccountWithIdpLogin failed." + "(" + response.getResponseData() + ")" + ".");

                    GamebaseException gamebaseException = AuthErrorManager.newErrorByResponse(DOMAIN, "transferAccountWithIdPLogin", response);

                    // Extra failure detail is optional. When the response has a
                    // failTransferAccount object, it is parsed and attached under
                    // ERROR_KEY_FAIL_TRANSFER_ACCOUNT. A parse error here is only logged, so the
                    // caller still gets the server error, just without the extra.
                    try {
                        if (response.getFailTransferAccount() != null) {
                            // The failTransferAccount object is turned into JSON text and then
                            // parsed as TransferAccountFailInfo.
                            TransferAccountFailInfo transferAccountFailInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.getFailTransferAccount()), TransferAccountFailInfo.class);
                            gamebaseException.putExtra(ERROR_KEY_FAIL_TRANSFER_ACCOUNT, transferAccountFailInfo);

                            Logger.d(TAG, transferAccountFailInfo.toString());
                        }
                    }
                    catch (Exception e) {
                        Logger.e(TAG, "Exception occur when parsing requestTransferAccountWithIdpLogin field(" + e.getMessage() + ")");
                    }

                    // Reached whether or not the extra was attached above.
                    callback.onFail(null, gamebaseException);
                }
                else {
                    try {
                        // On success the whole response data, not a transfer field, is parsed as
                        // AuthToken. A parse failure becomes INVALID_JSON_FORMAT.
                        AuthToken authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);

                        callback.onSuccess(authToken);
                    }
                    catch (Exception e) {
                        Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());

                        GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                        callback.onFail(null, gamebaseException);
                    }
                }
            }
        });
    }

    /**
     * 계정이관 비밀번호 재발급 설정의 유효성 체크한다.
     * @param transferAccountRenewConfiguration 계정이관 비밀번호 재발급 설정
     */
    public boolean isValidTransferAccountRenewConfiguration(TransferAccountRenewConfiguration transferAccountRenewConfiguration) {
        // The configuration must not be null; the password and the mode together decide which
        // check applies.
        String password = transferAccountRenewConfiguration.getAccoutPassword();
        
        // AUTO mode with no password is accepted without the pattern check. Every other
        // combination goes to the pattern: AUTO with a password must match it, and any other mode
        // with a null password returns false.
        if(password == null && transferAccountRenewConfiguration.getRenewalModeType() == RenewalModeType.AUTO) {
            return true;
        }
        
        return isValidRenewTransferAccountPassword(transferAccountRenewConfiguration.getAccoutPassword());
    }
    
    /**
     * 비밀번호 재발행에 설정한 비밀번호가 유효한지 체크
     * [유의사항]
     * 1. 비밀번호는 문자와 숫자 및 특수문자(!@#$%^&*()_+-=~) 포함 가능
     * 2. 특수문자를 제외한 다른 문자는 입력 불가능
     * @param password 계정이관 비밀번호
     */
    public boolean isValidRenewTransferAccountPassword(String password) {
        // The pattern is compiled again on each call. A null password is rejected before it can
        // reach matcher.
        Pattern regex = Pattern.compile(REGEX_VALID_PASSWORD);
        
        if (password == null) {
            return false;
        }
        
        Matcher matcher = regex.matcher(password);
        
        // matches() requires the entire string to fit the pattern, so one disallowed character
        // anywhere fails the check. For example, "pw~=1" is true and "pw;1" is false.
        return matcher.matches();
    }
}
