/*
 * Implements the purchase client over HTTP. Each blocking operation resolves the environment from
 * the service zone and debug flag, builds a request, logs it, sends it through executeRequest,
 * logs the reply and throws IapException when the server reports failure. Local failures map to
 * numeric result codes: MalformedURLException gives 9, JSONException 8, an I/O error 1, and a
 * failed reflective response construction 9. Each Async method runs its blocking counterpart on
 * one shared single-thread executor, so queued calls run one at a time in submission order, and it
 * reports to the callback on that worker thread.
 */
package com.pridalio.android.iap.api;

import com.pridalio.android.iap.http.DefaultHttpResponse;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.iap.http.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 인앱결제 API를 제공하는 client. {@link PurchaseClient.PurchaseClientBuilder} 를 이용해서 객체를 생성한다.
 */

class PurchaseClientImpl implements PurchaseClient
{
    private static final String LOG_TAG = "MobillClient";

    /**
     * One worker thread serves the whole client, so a slow request delays every async call queued
     * after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String appSeq;
    private final String storeCode;
    private final String serviceZone;
    /**
     * resolveEnvironment reads this on every call, so a change applies to the next request, not to
     * ones already built.
     */
    private boolean debugMode;


    PurchaseClientImpl(String appSeq, String storeCode, String serviceZone)
    {
        this.appSeq = appSeq;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }


    @Override
    public List<ItemInfo> queryItems(boolean purchasable) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            ItemListRequest request = new ItemListRequest(appSeq, env, purchasable);
            IapLogger2.log(LOG_TAG, "Query items request: " + request);
            ItemListResponse response = executeRequest(request, ItemListResponse.class);
            IapLogger2.log(LOG_TAG, "Query items response: " + response);

            // A reply that parsed but carries a nonzero code becomes an IapException with the
            // server's own code and message.
            if (response.isFailure())
            {
                throw new IapException(response.getCode(), response.getMessage());
            }

            return response.getItemList();
        }
        catch (MalformedURLException e)
        {
            // Raised when the environment's base URL plus the request path cannot form a URL.
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            // Only JSON errors raised outside executeRequest land here, such as while building the
            // request. A body that fails to parse inside executeRequest comes out as code 9
            // instead.
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public List<ItemInfo> queryItems() throws IapException
    {
        // The no-argument form asks for purchasable items only.
        return queryItems(true);
    }


    @Override
    public void queryItemsAsync(final QueryItemsCallback callback, final boolean purchasable)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // The result starts as success and is replaced by the exception's result on
                // failure, in which case the list stays null.
                ApiResult result = new ApiResult(0, "Query items successful.");
                List<ItemInfo> itemInfoList = null;

                try
                {
                    // This calls the blocking method, so the result codes match the synchronous
                    // form exactly.
                    itemInfoList = queryItems(purchasable);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                // The callback runs on the executor thread, not on the caller's thread.
                callback.onItemsQueried(result, itemInfoList);
            }
        });
    }

    @Override
    public void queryItemsAsync(QueryItemsCallback callback)
    {
        queryItemsAsync(callback, true);
    }


    @Override
    public PurchaseInfo2 reservePurchase(final ReserveInfo reserveInfo) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            ReserveRequest request = new ReserveRequest(appSeq, storeCode, env, reserveInfo);
            IapLogger2.log(LOG_TAG, "Reserve purchase request: " + request);
            PurchaseInfoResponse response = executeRequest(request, PurchaseInfoResponse.class);
            IapLogger2.log(LOG_TAG, "Reserve purchase response: " + response);

            if (response.isFailure())
            {
                throw new IapException(response.getCode(), response.getMessage());
            }

            return response.getPurchaseInfo();
        }
        catch (MalformedURLException e)
        {
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public void reservePurchaseAsync(final ReserveInfo reserveInfo, final ReserveCallback callback)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                ApiResult result = new ApiResult(0, "Reservation successful.");
                PurchaseInfo2 purchaseInfo = null;

                try
                {
                    purchaseInfo = reservePurchase(reserveInfo);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                callback.onReserved(result, purchaseInfo);
            }
        });
    }


    @Override
    public PurchaseInfo verifyPurchase(PurchaseVerifyInfo purchaseVerifyInfo) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            // Verify sends only storeCode in the URL and takes appSeq from the verify info,
            // whereas reserve is given both appSeq and storeCode from this client.
            VerifyPurchaseRequest request = new VerifyPurchaseRequest(storeCode, env, purchaseVerifyInfo);
            IapLogger2.log(LOG_TAG, "Verify purchase request: " + request);
            VerifyPurchaseResponse response = executeRequest(request, VerifyPurchaseResponse.class);
            IapLogger2.log(LOG_TAG, "Verify purchase response: " + response);

            if (response.isFailure())
            {
                throw new IapException(response.getCode(), response.getMessage());
            }

            // getResult parses the result object at this point, so a missing one throws
            // JSONException and is reported as code 8.
            return response.getResult();
        }
        catch (MalformedURLException e)
        {
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public void verifyPurchaseAsync(final PurchaseVerifyInfo purchaseVerifyInfo, final VerifyCallback callback)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                ApiResult result = new ApiResult(0, "Verification successful.");
                PurchaseInfo purchaseInfo = null;

                try
                {
                    purchaseInfo = verifyPurchase(purchaseVerifyInfo);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                callback.onVerified(result, purchaseInfo);
            }
        });
    }


    @Override
    public List<PurchaseInfo> queryPurchases(String userId) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            ConsumableListRequest request = new ConsumableListRequest(appSeq, userId, env);
            IapLogger2.log(LOG_TAG, "Query purchases request: " + request);
            QueryPurchasesResponse response = executeRequest(request, QueryPurchasesResponse.class);
            IapLogger2.log(LOG_TAG, "Query purchases response: " + response);

            if (response.isFailure())
            {
                throw new IapException(response.getCode(), response.getMessage());
            }

            return response.getPurchaseList();
        }
        catch (MalformedURLException e)
        {
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public void queryPurchasesAsync(final String userKey, final QueryPurchasesCallback callback)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                ApiResult result = new ApiResult(0, "Query purchases successful.");
                List<PurchaseInfo> purchaseInfoList = null;

                try
                {
                    purchaseInfoList = queryPurchases(userKey);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                callback.onPurchasesQueried(result, purchaseInfoList);
            }
        });
    }


    @Override
    public void consumePurchase(PurchaseInfo purchaseInfo) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            // Consume needs no appSeq or storeCode; everything it sends comes from the purchase
            // info.
            ConsumePurchaseRequest request = new ConsumePurchaseRequest(purchaseInfo, env);
            IapLogger2.log(LOG_TAG, "Consume purchase request: " + request);
            // Consume replies have their own header format, which is why ConsumePurchaseResponse
            // does not extend BaseResponse.
            ConsumePurchaseResponse response = executeRequest(request, ConsumePurchaseResponse.class);
            IapLogger2.log(LOG_TAG, "Consume purchase response: " + response);

            // Success here is the header's isSuccessful flag, not a code comparison, and the
            // thrown result carries resultCode and resultMessage.
            if (!response.isSuccessful())
            {
                throw new IapException(response.getResultCode(), response.getResultMessage());
            }
        }
        catch (MalformedURLException e)
        {
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public void consumePurchaseAsync(final PurchaseInfo purchaseInfo, final ConsumeCallback callback)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                ApiResult result = new ApiResult(0, "Consumption successful.");

                try
                {
                    // No data comes back on success, so the callback receives only the result.
                    consumePurchase(purchaseInfo);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                callback.onConsumed(result);
            }
        });
    }


    @Override
    public void changePurchaseStatus(PurchaseStatusInfo purchaseStatusInfo) throws IapException
    {
        try
        {
            Environment2 env = resolveEnvironment();
            ChangePurchaseStatusRequest request = new ChangePurchaseStatusRequest(env, purchaseStatusInfo);
            IapLogger2.log(LOG_TAG, "Change purchase status request: " + request);
            ChangePurchaseStatusResponse response = executeRequest(request, ChangePurchaseStatusResponse.class);
            IapLogger2.log(LOG_TAG, "Change purchase status response: " + response);

            // This is the same test as isFailure in the other methods: any code other than 0 is an
            // error.
            if (!response.isSuccess())
            {
                throw new IapException(response.getCode(), response.getMessage());
            }
        }
        catch (MalformedURLException e)
        {
            throw new IapException(9, e.toString(), e);
        }
        catch (JSONException e)
        {
            throw new IapException(8, e.toString(), e);
        }
    }


    @Override
    public void changePurchaseStatusAsync(final PurchaseStatusInfo purchaseStatusInfo, final StatusChangeCallback callback)
    {
        executeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                ApiResult result = new ApiResult(0, "Purchase status change successful.");

                try
                {
                    changePurchaseStatus(purchaseStatusInfo);
                }
                catch (IapException e)
                {
                    result = e.getResult();
                }

                callback.onStatusChanged(result);
            }
        });
    }


    /**
     * Sends the request, then builds the requested response type reflectively from the body text,
     * so every class passed here must declare a constructor taking one String. The raw reply is
     * first read as DefaultHttpResponse; when that reports failure, its code and message become
     * the IapException and responseClass is never constructed.
     */
    private <T> T executeRequest(HttpRequest request, Class<T> responseClass) throws IapException
    {
        try
        {
            DefaultHttpResponse simpleResponse = HttpClient.execute(request, DefaultHttpResponse.class);
            if (!simpleResponse.isSuccess())
            {
                // The HTTP-level code is passed straight through, so callers can see codes other
                // than the server's own result codes.
                throw new IapException(simpleResponse.getCode(), simpleResponse.getMessage());
            }

            T response;
            try
            {
                // getDeclaredConstructor finds the package-private constructors the response
                // classes use. newInstance wraps a JSONException thrown by that constructor in
                // InvocationTargetException, which is why parse errors here come out as code 9
                // rather than 8.
                Constructor<T> constructor = responseClass.getDeclaredConstructor(String.class);
                response = constructor.newInstance(simpleResponse.getBody());
            }
            catch (Exception e)
            {
                // Catching Exception also covers a missing constructor and any runtime error
                // raised while parsing.
                throw new IapException(9, e.toString(), e);
            }

            return response;
        }
        catch (IOException e)
        {
            // Network and stream failures from HttpClient map to code 1.
            throw new IapException(1, e.toString(), e);
        }
    }

    /**
     * Maps the service zone string to a server environment, matching case exactly. ALPHA and BETA
     * ignore the debug flag, while REAL and any unrecognised zone give REAL, or REAL_ACC when
     * debug mode is on. For example, a lower-case zone real falls to the default branch and, with
     * debug on, resolves to REAL_ACC. The builder rejects a null or empty zone, which matters
     * because a switch on a null string throws NullPointerException.
     */
    Environment2 resolveEnvironment()
    {
        Environment2 env;
        switch (serviceZone)
        {
            case "ALPHA":
                env = Environment2.ALPHA;
                break;

            case "BETA":
                env = Environment2.BETA;
                break;

            case "REAL":
            default:
                env = isDebugMode() ? Environment2.REAL_ACC : Environment2.REAL;
                break;
        }

        return env;
    }

    private void executeAsync(Runnable task)
    {
        executor.execute(task);
    }


    /**
     * 디버그 모드 여부를 설정한다. 디버그 모드에서는 REAL 서비스존 대신 REAL_ACC 환경을 사용한다.
     *
     * @param debug 디버그 모드 여부(true or false)
     */
    @Override
    public void setDebugMode(boolean debug)
    {
        this.debugMode = debug;
    }


    /**
     * 디버그 모드 여부를 반환한다.
     *
     * @return 디버그 모드 활성화 여부
     */
    @Override
    public boolean isDebugMode()
    {
        return debugMode;
    }
}
