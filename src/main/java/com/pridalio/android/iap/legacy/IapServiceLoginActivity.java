/*
 * Runs one login round trip while a progress bar is shown. It creates an Iap service through
 * IapServiceManager, consumes all pending items, then calls checkSetup and hands the result to the
 * login callback held by CallbackRegistry before finishing. onActivityResult forwards screen
 * results back to the service. onDestroy reports FORCED_TERMINATION_ERROR if no result was
 * delivered, then disconnects the service. The loginFinished flag ties these paths together, so
 * onDestroy does not report a second result after a normal one.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.R;

/**
 * 로그인을 요청하고 그 결과를 등록된 로그인 콜백으로 전달하는 Activity.
 */
public class IapServiceLoginActivity extends Activity {

    private static final int LOGIN_REQUEST_CODE = 101;

    private Iap iapService;

    private boolean loginFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_service_login);
        setProgressVisibility(View.VISIBLE);

        iapService = IapServiceManager.getInstance().createService(this);

        iapService.consumeAll(new Iap.ConsumeCallback() {
            @Override
            public void onResult(IapResult response) {
                // checkSetup is started only from the consume callback, whatever result it
                // carries, so login follows consumeAll. LOGIN_REQUEST_CODE is the code the service
                // later matches in handleActivityResult.
                iapService.checkSetup(IapServiceLoginActivity.this, LOGIN_REQUEST_CODE, new Iap.LoginCallback() {
                    @Override
                    public void onResult(IapResult response) {
                        // Login 요청 결과를 사용자에게 전달한다.
                        deliverResult(response);

                        setProgressVisibility(View.GONE);

                        finish();
                    }
                });
            }
        });
    }
 

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 액티비티가 종료되었으나, 로그인 요청 결과를 사용자에게 전달 못 했으면
        // 사용자가 강제 종료한 것으로 간주하고 사용자에게 결과 전달한다.
        if (!loginFinished) {
            deliverResult(new IapResult(
                    InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode()
                    , InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()));
        }

        if (iapService != null) {
            iapService.disconnect();
            iapService = null;
        }
    }


    private void deliverResult(IapResult response) {
        Iap.LoginCallback listener = CallbackRegistry.getInstance().getLoginCallback();
        if (listener != null) {
            listener.onResult(response);
        }

        // The flag is set even when no callback is registered, so onDestroy never adds a
        // forced-termination result after this one.
        loginFinished = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (iapService != null) {
            // The service needs the result of the screen it started for checkSetup. Results that
            // arrive before onCreate creates the service, or after onDestroy clears it, are
            // dropped.
            iapService.handleActivityResult(requestCode, resultCode, data);
        }
    }


    private void setProgressVisibility(int visibility) {
        View progressBar = findViewById(R.id.com_pridalio_iap_onestore_login_progress_bar);
        progressBar.setVisibility(visibility);
    }

}
