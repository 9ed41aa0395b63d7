package com.pridalio.android.gamebase.auth.transfer;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Account transfer operations. Each call reports its result asynchronously through a callback
 * specific to that operation.
 */
public interface Transferable {

    /**
     * 전달받은 토큰이 바인딩 되어있는 토큰 조회
     *
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param callback callback
     */
    void queryTransferAccount(String userId, String accessToken, OnAskTransferAccount callback);

    /**
     * 전달받은 토큰에 대하여 계정이관을 위한 코드 생성
     *
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param callback callback
     */
    void issueTransferAccount(String userId, String accessToken, Transferable.OnIssueTransferAccount callback);

    /**
     * 비밀번호를 재발급
     * @param userId 사용자 ID
     * @param accessToken Access Token
     * @param transferAccountRenewConfiguration 재발급 시 설정 정보
     * @param callback callback
     */
    void renewTransferAccount(String userId, String accessToken, TransferAccountRenewConfiguration transferAccountRenewConfiguration, OnRenewTransferAccount callback);

    /**
     * IDP 로그인을 이용하여 새로운 토큰 발급 및 계정이관을 처리한다.
     *
     * @param accountId 계정이관 ID
     * @param accountPassword 계정이관 비밀번호
     * @param authProviderConfiguration IDP 설정 정보
     * @param authProviderCredential IDP 인증에 필요한 정보를 포함하는 객체
     * @param callback callback
     */
    void transferAccountWithIdPLogin(String accountId, String accountPassword, AuthProviderConfiguration authProviderConfiguration, AuthProviderCredential authProviderCredential, OnTransferAccountWithIdPLogin callback);

    /**
     * The callback gets either onSuccess or onFail for a request. In onFail, the first argument
     * may be null, and AuthTransfer always passes null there.
     */
    interface OnAskTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);
        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException gamebaseException);
    }


    /**
     * Same contract as OnAskTransferAccount: on success it receives the TransferAccountInfo issued
     * for the given token.
     */
    interface OnIssueTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);
        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException gamebaseException);
    }

    /**
     * On success it receives the TransferAccountInfo after renewal. onFail is also used for
     * configuration checks that fail before any request is sent.
     */
    interface OnRenewTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);
        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException gamebaseException);
    }

    /**
     * On success it receives the AuthToken produced by the login. On failure, the exception may
     * carry TransferAccountFailInfo under the "failTransferAccount" key.
     */
    interface OnTransferAccountWithIdPLogin {
        void onSuccess(AuthToken authToken);
        void onFail(AuthToken authToken, GamebaseException gamebaseException);
    }
}
