/*
 * Connects the Gamebase Purchasable interface to the in-app purchase SDK. initializePurchase
 * registers the zone, debug mode, app ID, market ID and user ID with the SDK and remembers the
 * store code. Each request method then rejects the "TS" store code and makes one asynchronous SDK
 * call. Its anonymous callback turns an SDK exception into a GamebaseException through
 * getResultError, reports a null result as 4201, and otherwise parses the JSON with
 * IAPResponseJsonUtil before calling onSuccess. Only requestPurchase uses the shared
 * isProcessingPurchase flag, which blocks a second purchase until the first one's callback has
 * run.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.purchase.iap.util.IAPResponseJsonUtil;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseIAPAdapter implements Purchasable {
  private static final String TAG = PurchaseIAPAdapter.class.getSimpleName();
  /**
   * Canonical class name, used as the domain of every GamebaseError this adapter builds.
   */
  private static final String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

  /**
   * Set to true just before the SDK purchase call and reset to false on every exit of that call's
   * callback and on a synchronous exception; while it is true, requestPurchase fails at once with
   * 4003. A path that skipped the reset would block every later purchase.
   */
  private AtomicBoolean isProcessingPurchase = new AtomicBoolean(false);
  /**
   * Store code from the last initializePurchase call, kept even when empty; it stays null until
   * that call, so the "TS" check is false for any request made before initialization.
   */
  private String mStoreCode = null;


  /**
   * Logs the adapter and IAP SDK versions.
   */
  @Override
  public void init() {
    // Only logs; SDK configuration is left to initializePurchase.
    String iapVersion = InAppPurchases.getSdkVersion();
    Logger.d(TAG, "Purchase IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
    Logger.d(TAG, "TOAST Cloud IAP SDK Version: " + iapVersion);
  }

  /**
   * Must run before the request methods, because it both configures the SDK and sets mStoreCode,
   * which their store-code check reads. "alpha" and "beta" select those SDK phases, and any other
   * zone, for example "real" or "", keeps REAL. An empty or null storeCode skips market
   * registration but is still stored, which leaves the "TS" check false.
   */
  @Override
  public void initializePurchase(String zone,
                                 boolean showLog,
                                 long appID,
                                 String storeCode,
                                 String userID) {
    Logger.d(TAG, "initializePurchase(" +
        zone + ", " +
        showLog + ", " +
        appID + ", " +
        storeCode + ", " +
        userID + ")");

    // Registers Server Phase.
    InAppServer serverZone = InAppServer.REAL;
    switch (zone) {
      case "alpha": {
        serverZone = InAppServer.ALPHA;
        break;
      }
      case "beta": {
        serverZone = InAppServer.BETA;
        break;
      }
      default:
        break;
    }
    // Registration runs in the order server phase, debug mode, app ID, market ID, user ID; userID
    // is passed on without any empty or null check.
    InAppPurchases.InAppPurchase.registerServerPhase(serverZone);

    InAppPurchases.InAppPurchase.setDebugMode(showLog);

    // Registers App ID
    InAppPurchases.InAppPurchase.registerAppId(appID);

    // Registers the MarketID.
    if (!TextUtils.isEmpty(storeCode)) {
      InAppPurchases.InAppPurchase.registerMarketId(storeCode);
    }

    // Registers the UserID.
    InAppPurchases.InAppPurchase.registerUserId(userID);

    // If any registration above throws, this line is not reached and the previous store code stays
    // in effect.
    mStoreCode = storeCode;
  }

  /**
   * Starts a purchase of the item with sequence itemSeq and reports the parsed receipt or an error
   * through callback. The in-progress check runs before the store-code check, so while a purchase
   * is pending even store "TS" gets 4003 rather than 4201.
   */
  @Override
  public void requestPurchase(final Activity activity,
                              long itemSeq,
                              final PurchaseCallback<PurchasableReceipt> callback) {
    Logger.d(TAG, "requestPurchase(" + itemSeq + ")");

    // Rejects without touching the flag, so the purchase already running still clears it when it
    // finishes.
    if (getIsProcessingPurchase()) {
      Logger.w(TAG, "Not finished previous purchasing yet.");

      callback.onError(GamebaseError.newError(DOMAIN, 4003));
      return;
    }

    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    // Set before the SDK call because the result arrives later through the callback. Every branch
    // below clears the flag before it notifies callback, so a handler can start a new purchase
    // from inside onSuccess or onError.
    setIsProcessingPurchase(true);
    try {
      InAppPurchases.InAppPurchase.requestPurchase(
          activity, itemSeq, new InAppPurchase.PurchaseCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
              Logger.d(TAG, "requestPurchase.onCallback()");

              // A non-null SDK exception wins even if result is also non-null.
              GamebaseException gamebaseException = getResultError(exception);
              if (gamebaseException != null) {
                setIsProcessingPurchase(false);
                callback.onError(gamebaseException);
                return;
              }

              // Reached only when the SDK gives neither an exception nor a result; the flag is
              // still cleared before the error is reported.
              if (result == null) {
                Logger.w(TAG, "exception/result : null");
                setIsProcessingPurchase(false);

                callback.onError(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 4201,
                        "The 'result(JSONObject)' is null!"));
              } else {
                Logger.i(TAG, "result : " + result.toString());
                PurchasableReceipt receipt;
                try {
                  // Any exception from parsing becomes 4201 with a fixed message; the parse
                  // exception itself is not attached as a cause.
                  receipt = IAPResponseJsonUtil.parsePurchasableReceipt(result);
                } catch (Exception e) {
                  setIsProcessingPurchase(false);
                  callback.onError(
                      GamebaseError.newErrorWithAppendMessage(
                          DOMAIN, 4201,
                          "Can't parse the JSON data to the PurchasableReceipt instance!"));
                  return;
                }
                setIsProcessingPurchase(false);
                callback.onSuccess(receipt);
              }
            }
          });
    } catch (Exception e) {
      // Handles exceptions thrown synchronously by the SDK call itself; the cause is kept on the
      // GamebaseException.
      setIsProcessingPurchase(false);
      GamebaseException gamebaseException =
          new GamebaseException(
              DOMAIN, 4201,
              "Exception occured when calling requestPurchase API", e);
      callback.onError(gamebaseException);
    }
  }

  /**
   * Lists purchases through the SDK's queryPurchases and parses the JSONArray into receipts. It
   * uses the same error mapping as requestPurchase but never reads or changes
   * isProcessingPurchase, so it can run while a purchase is pending.
   */
  @Override
  public void requestItemListOfNotConsumed(Activity activity,
                                           final PurchaseCallback<List<PurchasableReceipt>> callback) {
    Logger.d(TAG, "requestItemListOfNotConsumed()");

    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    try {
      InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
        @Override
        public void onCallback(JSONArray result, InAppPurchaseException exception) {
          Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");

          GamebaseException gamebaseException = getResultError(exception);
          if (gamebaseException != null) {
            callback.onError(gamebaseException);
            return;
          }

          // Only a null array is an error here; an empty array goes on to the parser.
          if (result == null) {
            Logger.w(TAG, "exception/result : null");

            callback.onError(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 4201,
                    "The 'result(JSONArray)' is null!"));
          } else {
            Logger.i(TAG, "result : " + result.toString());
            List<PurchasableReceipt> resultList;
            try {
              // Parse failures are reported as 4201 without the original exception.
              resultList = IAPResponseJsonUtil.parsePurchasableReceiptList(result);
            } catch (Exception e) {
              callback.onError(
                  GamebaseError.newErrorWithAppendMessage(
                      DOMAIN, 4201,
                      "Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!"));
              return;
            }
            callback.onSuccess(resultList);
          }
        }
      });
    } catch (Exception e) {
      // A synchronous exception from queryPurchases is kept as the cause of the 4201 error.
      GamebaseException gamebaseException =
          new GamebaseException(
              DOMAIN, 4201,
              "Exception occured when calling requestItemListOfNotConsumed API", e);
      callback.onError(gamebaseException);
    }
  }

  /**
   * Asks the SDK to process incomplete purchases and returns one PurchasableRetryTransactionResult
   * parsed from a single JSONObject. Like the list queries, it leaves isProcessingPurchase alone.
   */
  @Override
  public void requestRetryTransaction(Activity activity,
                                      final PurchaseCallback<PurchasableRetryTransactionResult> callback) {
    Logger.d(TAG, "requestRetryTransaction()");

    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    try {
      InAppPurchases.InAppPurchase.processesIncompletePurchases(
          activity, new InAppPurchase.IncompletePurchasesCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
              Logger.d(TAG, "requestRetryTransaction.onCallback()");

              // An SDK exception is mapped by getResultError, so a user cancel here also yields
              // 4002.
              GamebaseException gamebaseException = getResultError(exception);
              if (gamebaseException != null) {
                callback.onError(gamebaseException);
                return;
              }

              if (result == null) {
                Logger.w(TAG, "exception/result : null");

                callback.onError(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 4201,
                        "The 'result(JSONObject)' is null!"));
              } else {
                Logger.i(TAG, "result : " + result.toString());
                PurchasableRetryTransactionResult transactionResult;
                try {
                  // Any parse failure becomes 4201; the caller gets no partial result.
                  transactionResult = IAPResponseJsonUtil.parsePurchasableRetryTransactionResult(result);
                } catch (Exception e) {
                  callback.onError(
                      GamebaseError.newErrorWithAppendMessage(
                          DOMAIN, 4201,
                          "Can't parse the JSON data to the PurchasableRetryTransactionResult instance!"));
                  return;
                }
                callback.onSuccess(transactionResult);
              }
            }
          });
    } catch (Exception e) {
      GamebaseException gamebaseException =
          new GamebaseException(
              DOMAIN, 4201,
              "Exception occured when calling requestRetryTransaction API", e);
      callback.onError(gamebaseException);
    }
  }

  /**
   * Uses the same SDK call, queryItems, and the same parser as requestItemListAtMarketConsole, so
   * the two differ only in log text and error-message wording.
   */
  @Override
  public void requestItemListPurchasable(Activity activity,
                                         final PurchaseCallback<List<PurchasableItem>> callback) {
    Logger.d(TAG, "requestItemListPurchasable()");

    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    try {
      InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
        @Override
        public void onCallback(JSONArray result, InAppPurchaseException exception) {
          Logger.d(TAG, "requestItemListPurchasable.onCallback()");

          // A non-null exception is reported before result is inspected, whatever result holds.
          GamebaseException gamebaseException = getResultError(exception);
          if (gamebaseException != null) {
            callback.onError(gamebaseException);
            return;
          }

          if (result == null) {
            Logger.w(TAG, "exception/result : null");

            callback.onError(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 4201,
                    "The 'result(JSONArray)' is null!"));
          } else {
            Logger.i(TAG, "result : " + result.toString());
            List<PurchasableItem> resultList;
            try {
              // The JSONArray is converted by parsePurchasableItemList, the same parser the two
              // other item-list methods use.
              resultList = IAPResponseJsonUtil.parsePurchasableItemList(result);
            } catch (Exception e) {
              callback.onError(
                  GamebaseError.newErrorWithAppendMessage(
                      DOMAIN, 4201,
                      "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
              return;
            }
            callback.onSuccess(resultList);
          }
        }
      });
    } catch (Exception e) {
      GamebaseException gamebaseException =
          new GamebaseException(
              DOMAIN, 4201,
              "Exception occured when calling requestItemListPurchasable API", e);
      callback.onError(gamebaseException);
    }
  }

  /**
   * Differs from requestItemListPurchasable only in calling queryTCConsoleItems instead of
   * queryItems; the result goes through the same parsePurchasableItemList.
   */
  @Override
  public void requestItemListAtIAPConsole(Activity activity,
                                          final PurchaseCallback<List<PurchasableItem>> callback) {
    Logger.d(TAG, "requestItemListAtIAPConsole()");

    // Retrieves Item List registered on IAP Console.
    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    try {
      InAppPurchases.InAppPurchase.queryTCConsoleItems(activity, new InAppPurchase.ItemListCallback() {
        @Override
        public void onCallback(JSONArray result, InAppPurchaseException exception) {
          Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");

          GamebaseException gamebaseException = getResultError(exception);
          if (gamebaseException != null) {
            callback.onError(gamebaseException);
            return;
          }

          if (result == null) {
            Logger.w(TAG, "exception/result : null");

            callback.onError(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 4201,
                    "The 'result(JSONArray)' is null!"));
          } else {
            Logger.i(TAG, "result : " + result.toString());
            List<PurchasableItem> resultList;
            try {
              // Parse failures give the same 4201 message as the other item-list methods, so the
              // message alone does not tell which query failed.
              resultList = IAPResponseJsonUtil.parsePurchasableItemList(result);
            } catch (Exception e) {
              callback.onError(
                  GamebaseError.newErrorWithAppendMessage(
                      DOMAIN, 4201,
                      "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
              return;
            }
            callback.onSuccess(resultList);
          }
        }
      });
    } catch (Exception e) {
      GamebaseException gamebaseException =
          new GamebaseException(
              DOMAIN, 4201,
              "Exception occured when calling requestItemListAtIAPConsole API", e);
      callback.onError(gamebaseException);
    }
  }

  @Override
  public void requestItemListAtMarketConsole(Activity activity,
                                             final PurchaseCallback<List<PurchasableItem>> callback) {
    Logger.d(TAG, "requestItemListAtMarketConsole()");


    // Requests detailed information of the product from the market server.
    if (isStoreCodeIsOneStoreV16()) {
      String msg = "Gamebase does not support OneStore v16 and before. " +
          "Please use the OneStore v17 module.(use the \"iap-onestore-xxx.aar\")";
      callback.onError(GamebaseError.newErrorWithAppendMessage(
          DOMAIN, 4201, msg));
      return;
    }

    try {

      // Same SDK call as requestItemListPurchasable.
      InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
        @Override
        public void onCallback(JSONArray result, InAppPurchaseException exception) {
          Logger.d(TAG, "requestItemListAtMarketConsole.onCallback()");

          GamebaseException gamebaseException = getResultError(exception);
          if (gamebaseException != null) {
            callback.onError(gamebaseException);
            return;
          }

          if (result == null) {
            Logger.w(TAG, "exception/result : null");

            callback.onError(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 4201,
                    "The 'result(JSONArray)' is null!"));
          } else {
            Logger.i(TAG, "result : " + result.toString());
            List<PurchasableItem> resultList;

            try {
              resultList = IAPResponseJsonUtil.parsePurchasableItemList(result);
            } catch (Exception e) {
              callback.onError(
                  GamebaseError.newErrorWithAppendMessage(
                      DOMAIN, 4201,
                      "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
              return;
            }

            callback.onSuccess(resultList);
          }
        }
      });
    } catch (Exception e) {
      // The 4201 error keeps the thrown exception as its cause; only the message names this
      // method.
      GamebaseException gamebaseException =
          new GamebaseException(DOMAIN,
              4201,
              "Exception occured when calling requestItemListAtMarketConsole API", e);
      callback.onError(gamebaseException);
    }
  }

  /**
   * True only for the store code "TS" in any letter case, for example "ts" or "Ts"; null and every
   * other code give false. Every request method checks it before calling the SDK and fails with
   * 4201 and a message pointing to the newer store module.
   */
  private boolean isStoreCodeIsOneStoreV16() {
    return mStoreCode != null && mStoreCode.equalsIgnoreCase("TS");
  }

  private boolean getIsProcessingPurchase() {
    return isProcessingPurchase.get();
  }

  private void setIsProcessingPurchase(boolean isProcessingPurchase) {
    this.isProcessingPurchase.set(isProcessingPurchase);
  }

  /**
   * Maps an SDK exception to a GamebaseException by finding the first InAppExceptionType whose
   * error code equals the exception's. A null input means no error and returns null, and the
   * callbacks then go on to inspect result. User cancel and forced termination both give 4002, and
   * insufficient Ongate cash gives 4004. Any other matched type gives 4201 with the type's
   * message, and a code with no matching constant gives 4201 with the SDK exception as cause.
   */
  private GamebaseException getResultError(InAppPurchaseException exception) {
    if (exception != null) {
      final int errorCode = exception.getErrorCode();

      // Linear scan over all constants; if two shared a code, the one declared first would decide
      // the mapping.
      for (InAppExceptionType errorType : InAppExceptionType.values()) {
        if (errorType.getErrorCode() != errorCode) {
          continue;
        }
        switch (errorType) {
          case USER_CANCEL:
            Logger.d(TAG, "User canceled purchase.");
            return GamebaseError.newError(DOMAIN, 4002);
          case FORCED_TERMINATION_ERROR:
            Logger.d(TAG, "Activity has been forcibly terminated.");
            return GamebaseError.newError(DOMAIN, 4002);
          case INAPP_ONGATE_CASH_INSUFFICIENT_ERROR:
            Logger.w(TAG, "Ongate cash is insufficient.");
            return GamebaseError.newError(DOMAIN, 4004);
          default:
            Logger.w(TAG, "[InAppPurchaseException]"
                + " errorType : " + errorType.getMessage()
                + ", exception : " + exception.getMessage());
            // The nested exception uses the SDK exception's simple class name as its domain and
            // keeps the raw SDK code, so that code is not lost in the mapping to 4201.
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201, errorType.getMessage(),
                new GamebaseException(
                    InAppPurchaseException.class.getSimpleName(), errorCode, exception.getMessage(), exception));
        }
      }
      // Reached only when no constant has this error code.
      return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4201,
          "There is not defined errorType in the InAppPurchaseErrorType.", exception);
    }
    return null;
  }

  /**
   * Callback whose success carries no data and whose failure carries a GamebaseException.
   */
  public interface PermissionCheckCallback {
    void onSuccess();

    void onError(GamebaseException exception);
  }

}
