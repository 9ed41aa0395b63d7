/*
 * Declares the public OneStore billing surface. A caller gets an instance through
 * newBuilder(context).build(), which yields the package's BillingApiImpl, then calls connect or
 * any operation and receives each outcome through one of the nested callback interfaces. Each
 * callback's first argument is an ErrorInfo, and its payload is filled only on success. Purchase
 * and sign-in open store screens, so their results arrive only when the host Activity forwards its
 * onActivityResult data to handleActivityResult with the same request code it passed in.
 */
package com.pridalio.android.iap.onestore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.iap.onestore.response.ErrorInfo;
import com.pridalio.android.iap.onestore.response.ProductDetail;
import com.pridalio.android.iap.onestore.response.PurchaseData;

import java.util.List;

/**
 * OneStore 결제 SDK의 기능들을 사용하는 데 사용되는 인터페이스를 정의한다.
 *
 * 이 클래스는 정적 팩토리 메소드를 제공하기 위한 abstract 클래스이다.
 */
public abstract class BillingApi {

    /**
     * ClientBuilder 객체를 만든다.
     *
     * @param context 생성될 BillingApi가 사용할 컨텍스트
     * @return ClientBuilder의 새 인스턴스
     */
    public static ClientBuilder newBuilder(Context context) {
        return new ClientBuilder(context);
    }

    /**
     * Reconnects even when already connected; the callback receives RESULT_OK or
     * RESULT_NEED_UPDATE.
     */
    public abstract void connect(final ConnectCallback callback);

    public abstract void showInstallDialog(final Activity activity);

    public abstract void disconnect();

    public abstract void checkSupport(final SupportCallback callback);

    public abstract void requestSignIn(final Activity activity, int requestCode, final SignInCallback callback);

    /**
     * The requestCode is what handleActivityResult later matches; a code shared with a pending
     * sign-in is treated as the purchase's.
     */
    public abstract void purchase(final Activity activity, PurchaseParams params, int requestCode, final PurchaseCallback callback);

    public abstract void queryProductDetails(final ProductQuery productQuery, final ProductDetailsCallback callback);

    public abstract void queryPurchases(final String productType, final PurchaseListCallback callback);

    public abstract void consumePurchase(final PurchaseData purchase, final ConsumeCallback callback);

    /**
     * Returns false when requestCode matches no pending purchase or sign-in, so the host can
     * handle that result itself.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public static final class ClientBuilder {

        private final Context context;
        private ClientBuilder(Context context) {
            this.context = context;
        }
        /**
         * Each call builds a separate instance with its own connection state and pending
         * callbacks.
         */
        public BillingApi build() {
            return new BillingApiImpl(context);
        }
    }

    public interface ConnectCallback {

        void onConnected(ErrorInfo error);
    }

    public interface SupportCallback {

        void onSupportChecked(ErrorInfo error);
    }

    public interface SignInCallback {

        void onResult(ErrorInfo error);
    }

    public interface PurchaseCallback {

        void onPurchased(ErrorInfo error, PurchaseData purchase);
    }

    public interface PurchaseListCallback {

        void onPurchases(ErrorInfo error, List<PurchaseData> purchases);
    }

    public interface ProductDetailsCallback {

        void onProductDetails(ErrorInfo error, List<ProductDetail> productDetails);
    }

    public interface ConsumeCallback {

        void onConsumed(ErrorInfo error, PurchaseData purchase);
    }
}
