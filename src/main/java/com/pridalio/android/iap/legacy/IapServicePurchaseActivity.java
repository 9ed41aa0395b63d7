/*
 * Runs one purchase round trip for the product sequence and user id passed as intent extras, and
 * reports the outcome to the purchase callback held by CallbackRegistry. When a callback is
 * registered and both extras are present, it creates an Iap service, consumes all pending items
 * and then launches the purchase flow. The flow's result is delivered, the progress bar is hidden
 * and the activity finishes. Missing extras are reported as errors at once. onActivityResult
 * forwards screen results to the service. onDestroy reports FORCED_TERMINATION_ERROR unless
 * purchaseFinished shows a result already went out, then disconnects.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.Iap;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.Purchase;
import com.pridalio.android.iap.onestore.R;

/**
 * 상품 구매를 요청하고 그 결과를 등록된 구매 콜백으로 전달하는 Activity.
 */
public class IapServicePurchaseActivity extends Activity {
    /**
     * These are the intent extra keys a caller uses to pass the product sequence and user id. Both
     * values are read as strings.
     */
    public static final String EXTRA_PRODUCT_SEQ = "productSeq";
    public static final String EXTRA_USER_ID = "userId";

    private static final int PURCHASE_REQUEST_CODE = 101;

    private Iap iapService;

    private boolean purchaseFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_service_purchase);
        setProgressVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // 구매할 상품 일련번호
        final String productSeq = intent.getStringExtra(EXTRA_PRODUCT_SEQ);
        // 유저 아이디
        final String userId = intent.getStringExtra(EXTRA_USER_ID);

        Iap.PurchaseCallback listener =
                CallbackRegistry.getInstance().getPurchaseCallback();
        // All work, including the checks on the extras, happens only when a purchase callback is
        // registered at creation time.
        if (listener != null) {

            // The user id is checked first, so with both extras empty the caller gets
            // AUTHORIZATION_ERROR, not the product error. These early paths leave iapService null,
            // so onDestroy skips disconnect. deliverResult sets purchaseFinished, so no
            // forced-termination result follows.
            if (TextUtils.isEmpty(userId)) {
                int errCode = InAppExceptionType.AUTHORIZATION_ERROR
                        .getErrorCode();
                String errMsg = InAppExceptionType.AUTHORIZATION_ERROR
                        .getMessage();

                deliverResult(new IapResult(errCode, errMsg), null);
                finish();
            } else if (TextUtils.isEmpty(productSeq)) {
                int errCode = InAppExceptionType.INAPP_INITIALIZED_ERROR
                        .getErrorCode();
                String errMsg = "Product sequence cannot be null or empty.";

                deliverResult(new IapResult(errCode, errMsg), null);
                finish();
            } else {
                iapService = IapServiceManager.getInstance().createService(this);

                // launchPurchaseFlow is called only inside the consume callback, whatever
                // consumeAll reports, so the purchase starts after consumption has finished.
                // PURCHASE_REQUEST_CODE is the code the service later matches in
                // handleActivityResult.
                iapService.consumeAll(new Iap.ConsumeCallback() {
                    @Override
                    public void onResult(IapResult response) {
                        iapService.launchPurchaseFlow(
                                IapServicePurchaseActivity.this,
                                productSeq, userId, PURCHASE_REQUEST_CODE,
                                new Iap.PurchaseCallback() {
                                    @Override
                                    public void onResult(IapResult response, Purchase purchase) {
                                        // 사용자에게 구매 요청에 대한 결과를 전달한다.
                                        deliverResult(response, purchase);

                                        setProgressVisibility(View.GONE);

                                        finish();
                                    }
                                });
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 액티비티가 종료되었으나, iap 결제 요청 결과를 사용자에게 전달 못 했으면
        // 사용자가 강제 종료한 것으로 간주하고 사용자에게 결과 전달한다.
        if (!purchaseFinished) {
            deliverResult(new IapResult(
                            InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode()
                            , InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage())
                    , null);
        }

        if (iapService != null) {
            iapService.disconnect();
            iapService = null;
        }
    }

    /**
     * Every error result built in this class is paired with a null purchase. The flag is set even
     * when no callback is registered, which keeps onDestroy from sending a second result.
     */
    private void deliverResult(IapResult response, Purchase purchase) {
        Iap.PurchaseCallback listener =
                CallbackRegistry.getInstance().getPurchaseCallback();
        if (listener != null) {
            listener.onResult(response, purchase);
        }

        purchaseFinished = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (iapService != null) {
            iapService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void setProgressVisibility(int visibility) {
        View progressBar = findViewById(R.id.com_pridalio_iap_onestore_purchase_progress_bar);
        progressBar.setVisibility(visibility);
    }
}
